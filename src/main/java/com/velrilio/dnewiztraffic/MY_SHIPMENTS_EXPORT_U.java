/*
 * Shows the user's export shipments one calendar month at a time, loaded page by page from a
 * server. Each resume clears the loaded rows, sets PAGE to 1 and runs LoadJobs, whose background
 * step (updateJSONdata) posts the request and appends parsed rows to mCommentList; onPostExecute
 * then calls displayMonthly. displayMonthly filters those rows to currentMonth and currentYear,
 * sorts them by ETA, requests the month's total volume and has updateList1 rebuild the adapter.
 * Scrolling to the end loads the next page until isComplete is set, and the month arrows and sort
 * button redraw from rows already loaded without a new list request.
 */
package com.velrilio.dnewiztraffic;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MY_SHIPMENTS_EXPORT_U extends ListActivity {

    /**
     * makeHttpRequest returns the parsed reply directly, which is why it is called only from
     * updateJSONdata on LoadJobs' background thread.
     */
    JSONParser jsonParser = new JSONParser();
    /**
     * Replaced on every updateList1, so selectMany reads the checkbox state of the rows now on
     * screen.
     */
    simpleCustomAdapteru adapter;
    List listA = new ArrayList();
    Calendar cal;
    Button sort;
    ListView lv;
    /**
     * Chooses the order of the next displayMonthly: false sorts newest ETA first, true oldest
     * first, and each call flips it. Prev, next, resume and paging set it false, so those redraws
     * come out newest first.
     */
    boolean sorting = false;
    /**
     * Set once the server answers anything but success or the reply can't be read; it stops
     * onLoadMore from asking for more pages and makes updateList1 drop the footer. Only onResume
     * clears it.
     */
    boolean isComplete;

    boolean mNextMonth = true;
    /**
     * Inflated once in onCreate and shown under the rows while more pages may still come.
     */
    View loadingFooter;

    // Progress Dialog
    private ProgressDialog pDialog;

    /**
     * Holds only the data array of the latest page.
     */
    private JSONArray shipment = null;


    /**
     * Every row loaded since the last resume, across all pages and months, in server order;
     * displayMonthly only reads it and never reorders it.
     */
    private ArrayList<HashMap<String, String>> mCommentList;

    private Button cancel, selectMany;
    private ArrayList<HashMap<String,String>> selectedList = new ArrayList<HashMap<String, String>>();
    private boolean longTap = false, sortAsc = true, sortName = false;
    /**
     * 1-based page number sent with each list request; onLoadMore adds one before each further
     * load, and onResume sets it back to 1.
     */
    private int PAGE = 1;


    /**
     * Reallocated for each page, so they hold only the latest page's values, indexed as in that
     * page's data array.
     */
    private String[] job_bkg, job_vol, job_pol, job_pod, job_eta, job_desc, job_ids, job_pol_cod, job_pod_cod, job_last_day;

    /**
     * currentMonth runs 1 to 12 (Calendar.MONTH plus one) and, with currentYear, picks which
     * loaded rows displayMonthly shows and which month totalVol asks about.
     */
    int currentMonth, currentYear;


    private static final String TYPE = "EXPORT";
    private static final String KEY = "ms";

    /**
     * Static, so shared by every instance; refreshed from the "id_export" preference at each list
     * request, falling back to the string "null".
     */
    private static String USER_ID = "NULL";
    private static String IP_ADDRESS;
    /**
     * Set to the same value as IP_ADDRESS, so the list and total-volume requests go to one
     * endpoint, told apart by their KEY parameter ("ms" versus "cvol").
     */
    private static String READ_SHIPMENT_URL;

    private static final String TAG_POSTS = "data";
    private static final String TAG_ID = "id";
    private static final String TAG_BKG_NO = "bkg_no";
    private static final String TAG_VESSEL_NAME = "vessel_name";
    private static final String TAG_ETA = "eta";
    private static final String TAG_VOL = "vol";
    private static final String TAG_POL_CODE = "pol_code";
    private static final String TAG_POD_CODE = "pod_code";
    private static final String TAG_LAST_DAY = "last_day";
    /**
     * Lets only the first LoadJobs of this instance show the progress dialog; later pages rely on
     * the footer instead.
     */
    boolean isFirstLoad = true;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_activity_u);

        // Initialize Progress Dialog properties
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading shipment...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        loadingFooter = getLayoutInflater().inflate(R.layout.loadingfooter, null, false);
        lv = getListView();


        mCommentList = new ArrayList<>();

        // The server address comes from the IPADDRESS preference, with a built-in default when it
        // is unset.
        IP_ADDRESS = prefs.getString("IPADDRESS", "http://shipping.example/service");
        READ_SHIPMENT_URL = IP_ADDRESS;

        TextView title = (TextView) findViewById(R.id.ship_import_label);
        title.setText("My Shipment - Export");

        sort = (Button) findViewById(R.id.sort);
        sort.setClickable(true);


        TextView prev = (TextView) findViewById(R.id.prev_month_s);
        TextView next = (TextView) findViewById(R.id.next_month_s);

        cancel = (Button) findViewById(R.id.cancel);
        cancel.setVisibility(View.INVISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting a fresh copy of this screen and finishing this one discards all state
                // here (loaded pages, chosen month, sort order, checkbox mode), so the new screen
                // loads from page 1 for the present month.
                Intent i = new Intent(MY_SHIPMENTS_EXPORT_U.this, MY_SHIPMENTS_EXPORT_U.class);
                startActivity(i);
                finish();
            }
        });
        selectMany = (Button) findViewById(R.id.selectMany);
        selectMany.setVisibility(View.INVISIBLE);
        selectMany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // checkBoxState is parallel to mJobListMonthly, so index a selects the
                // matching row of the current month view.
                for (int a = 0; a < adapter.checkBoxState.length; a++) {
                    if (adapter.checkBoxState[a]) {
                        selectedList.add(mJobListMonthly.get(a));
                    }
                }
                // An empty selectedList after the loop means no box was checked, so a dialog asks
                // for one and nothing opens.
                if (selectedList.size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MY_SHIPMENTS_EXPORT_U.this);
                    builder.setMessage("Please check at least one box to update.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    // The chosen rows travel as a Serializable ArrayList extra together with the
                    // type KEY ("ms"); this screen stays open below, with the two buttons hidden
                    // again.
                    longTap = false;
                    Intent i = new Intent(MY_SHIPMENTS_EXPORT_U.this, PC_Status_U_Activity.class);
                    i.putExtra("selectedList", selectedList);
                    i.putExtra("type", KEY);
                    startActivity(i);
                    cancel.setVisibility(View.INVISIBLE);
                    selectMany.setVisibility(View.INVISIBLE);
                    adapter.changeVisibility(false);

                }
            }
        });
        // Final so both arrow listeners share and move the same Calendar; it starts at today and
        // tracks the shown month, and currentMonth adds one because Calendar.MONTH runs 0 to 11.
        final Calendar c = Calendar.getInstance();
        currentMonth = c.get(Calendar.MONTH) + 1;
        currentYear = c.get(Calendar.YEAR);


        Log.d("Current", String.valueOf(currentMonth));


        prev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentMonth >= 1) {

                    mNextMonth = false;

                    // Setting sorting false before displayMonthly makes the new month appear
                    // newest first.
                    sorting = false;
                    sort.setBackgroundResource(R.drawable.desc_arrow);
                    // Calendar rolls the year: from January of year Y, adding -1 gives December of
                    // Y minus 1, so currentMonth becomes 12 and currentYear drops by one.
                    c.add(Calendar.MONTH, -1);

                    currentMonth = c.get(Calendar.MONTH) + 1;
                    currentYear = c.get(Calendar.YEAR);

                    System.out.println("currentMonth " + currentMonth);
                    System.out.println("currentYear " + currentYear);

                    // Only rows already loaded are filtered; changing month sends no list request,
                    // though displayMonthly does ask for the new month's total volume.
                    displayMonthly();
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (currentMonth <= 12) {
                    mNextMonth = true;
                    sorting = false;
                    sort.setBackgroundResource(R.drawable.desc_arrow);

                    // December likewise rolls forward to January of the next year, giving
                    // currentMonth 1 and currentYear plus one.
                    c.add(Calendar.MONTH, 1);

                    currentMonth = c.get(Calendar.MONTH) + 1;
                    currentYear = c.get(Calendar.YEAR);

                    System.out.println("currentMonth " + currentMonth);
                    System.out.println("currentYear " + currentYear);

                    displayMonthly();
                }
            }

        });

        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap reverses the order, because displayMonthly flips sorting after using
                // it.
                displayMonthly();
            }
        });
    }

    protected void onResume() {
        super.onResume();
        // False so the reloaded month comes out newest first.
        sorting = false;
        // Reload from page 1 in place of the rows already loaded, so each row shows once.
        mCommentList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
        TaskHelper.execute(new LoadJobs());

    }

    public void addComment(View view) {
        // Opens another instance of this screen on top of this one, without finishing it.
        Intent intent = new Intent(this, MY_SHIPMENTS_EXPORT_U.class);
        startActivity(intent);

    }

    private ArrayList<HashMap<String, String>> mJobListMonthly;

    private void displayMonthly() {
        // A fresh list on each call, so rows never pile up across redraws; its indices are the
        // adapter positions used by item taps and checkbox selection.
        mJobListMonthly = new ArrayList<HashMap<String, String>>();
        int i;

        if (mCommentList != null) {
            for (i = 0; i < mCommentList.size(); i++) {
                try {
                    // An ETA that doesn't match "dd/M/yy HH:mm" makes stringToDate return null,
                    // and cal.setTime(null) then throws; the empty catch leaves that row out of
                    // the month view but keeps it in mCommentList.
                    Date date = stringToDate(mCommentList.get(i).get(TAG_ETA));

                    Log.d("55555555555555555", Arrays.toString(job_eta));
                    Log.d("Datevvvvvvvvvv", String.valueOf(date));

                    cal = Calendar.getInstance();
                    cal.setTime(date);

                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH) + 1;

                    Log.d("Date1", String.valueOf(month) + " " + String.valueOf(year));

                    // Both parts must match: an ETA whose month field is 3 gives Calendar.MONTH 2,
                    // so month 3, and shows only while currentMonth is 3 and the years agree.
                    if (month == currentMonth && year == currentYear) {
                        mJobListMonthly.add(mCommentList.get(i));
                    }
                } catch (Exception e) {
                }
            }

        }
        if (sorting) {
            // sorting true: oldest ETA first. An ETA that fails to parse makes compare return 0,
            // so that pair counts as equal.
            Collections.sort(mJobListMonthly, new Comparator<HashMap<String, String>>() {
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat f = new SimpleDateFormat("dd/M/yy HH:mm");
                @Override
                public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                    try {
                        return f.parse(lhs.get(TAG_ETA)).compareTo(f.parse(rhs.get(TAG_ETA)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
            // Flipped so the next call sorts the other way.
            sorting = false;
            sort.setBackgroundResource(R.drawable.desc_arrow);

        } else {
            // sorting false: newest ETA first, since rhs is compared against lhs.
            Collections.sort(mJobListMonthly, new Comparator<HashMap<String, String>>() {
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat f = new SimpleDateFormat("dd/M/yy HH:mm");
                @Override
                public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                    try {
                        return f.parse(rhs.get(TAG_ETA)).compareTo(f.parse(lhs.get(TAG_ETA)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    return 0;
                }

            });
            // After the newest-first sort, sorting becomes true so the next tap gives oldest
            // first; the icon set here is asc_arrow.
            sorting = true;
            sort.setBackgroundResource(R.drawable.asc_arrow);

        }
        // The total-volume request goes out on every redraw, a sort tap included, and Volley
        // delivers its reply later on the main thread.
        totalVol();
        updateList1();

    }


    private void totalVol() {

        // Posted to the same address as the list; the reply's "response" field is shown as text,
        // unchanged.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, IP_ADDRESS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("Login response", response); // this is the response

                    JSONObject jsonObject = new JSONObject(response);

                    // A reply without a "response" field throws here, and the catch leaves the
                    // label as it was.
                    String res = jsonObject.getString("response");
                    // Tapping the label shows the whole value in a dialog; each reply sets a new
                    // listener in place of the previous one.
                    if (res != null) {
                        ((TextView) findViewById(R.id.totalVol)).setText(res);
                        ((TextView) findViewById(R.id.totalVol)).setSelected(true);
                        ((TextView) findViewById(R.id.totalVol)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MY_SHIPMENTS_EXPORT_U.this);
                                builder.setTitle("Total Volume");
                                builder.setMessage(res)
                                        .setCancelable(false)
                                        .setPositiveButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    // The button needs no action of its own, since an
                                                    // AlertDialog button dismisses the dialog after its
                                                    // listener runs.
                                                    public void onClick(
                                                            DialogInterface dialog, int id) {
                                                    }
                                                });

                                AlertDialog alert = builder.create();
                                alert.show();


                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the month and year
                // sent are the values at that moment.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MY_SHIPMENTS_EXPORT_U.this);
                String id = prefs.getString("id_export", "null");
                Map<String, String> params = new HashMap<>();
                params.put("KEY", "cvol");
                params.put("USER_ID", id);
                params.put("TYPE", "ms");
                params.put("TYPE1", TYPE);
                params.put("DATA", "eta_date");
                // MON is zero-padded to two digits, so month 3 is sent as "03"; YR is the full
                // year.
                params.put("MON", String.format("%02d", currentMonth));
                params.put("YR", String.valueOf(currentYear));
                return params;
            }
        };

        MySingleton.getInstance(MY_SHIPMENTS_EXPORT_U.this).addToRequestQueue(stringRequest);
    }


    public void updateJSONdata() {
        // The list this load fills; a return to the screen starts a new one.
        ArrayList<HashMap<String, String>> list = mCommentList;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Read again for every page, so the user id comes from the preference at request time.
            USER_ID = prefs.getString("id_export", "null");
            List<NameValuePair> params = new ArrayList<>();

            params.add(new BasicNameValuePair("KEY", KEY));
            params.add(new BasicNameValuePair("USER_ID", USER_ID));
            params.add(new BasicNameValuePair("TYPE", TYPE));
            // The server returns one page per call, and PAGE selects which one.
            params.add(new BasicNameValuePair("PAGE", String.valueOf(PAGE)));
            Log.d("aaa", KEY);
            Log.d("baa", USER_ID);
            Log.d("caa", TYPE);

            Log.d("request!", "starting");
            JSONObject json = jsonParser.makeHttpRequest(
                    getApplicationContext(), READ_SHIPMENT_URL, "POST", params);
            // If onResume replaced mCommentList while this request was in flight, the reply
            // belongs to an old load and is dropped instead of being mixed into the new list;
            // isComplete and PAGE keep the values onResume gave them.
            if (list != mCommentList)
                return;
            // Any answer other than "success" (case ignored) counts as the end of the pages. A
            // null json makes getString throw, landing in the outer catch.
            if (json.getString("response").equalsIgnoreCase("success")) {

                shipment = json.getJSONArray(TAG_POSTS);
                // All ten arrays take the page's length, so index i matches row i of the data
                // array.
                job_ids = new String[shipment.length()];
                job_bkg = new String[shipment.length()];
                job_vol = new String[shipment.length()];
                job_desc = new String[shipment.length()];
                job_eta = new String[shipment.length()];
                job_pol = new String[shipment.length()];
                job_pod = new String[shipment.length()];
                job_pol_cod = new String[shipment.length()];
                job_pod_cod = new String[shipment.length()];
                job_last_day = new String[shipment.length()];

                for (int i = 0; i < shipment.length(); i++) {
                    // getJSONObject sits outside the row try, so an element that isn't an object
                    // goes to the outer catch and ends paging, unlike a row with a missing key.
                    JSONObject c = shipment.getJSONObject(i);
                    try { // a row that can't be read is left out, not the rest of the page

                    // getString throws when a key is missing; all of these run before list.add, so
                    // a row lacking any one of them, vessel_name and last_day included, is never
                    // added.
                    String pod = c.getString(TAG_POD_CODE);
                    String vol = c.getString(TAG_VOL);
                    String pol = c.getString(TAG_POL_CODE);
                    String eta = c.getString(TAG_ETA);
                    String bkg = c.getString(TAG_BKG_NO);

                    job_ids[i] = c.getString(TAG_ID);
                    job_bkg[i] = c.getString(TAG_BKG_NO);
                    job_vol[i] = c.getString(TAG_VOL);
                    job_pol[i] = c.getString(TAG_POL_CODE);
                    job_pod[i] = c.getString(TAG_POD_CODE);
                    job_desc[i] = c.getString(TAG_VESSEL_NAME);
                    job_eta[i] = c.getString(TAG_ETA);
                    job_pol_cod[i] = c.getString(TAG_POL_CODE);
                    job_pod_cod[i] = c.getString(TAG_POD_CODE);
                    job_last_day[i] = c.getString(TAG_LAST_DAY);

                    // These keys are rewritten for every row, so after the loop they hold the
                    // values of the last row in the page.
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putString("pod", pod);
                    ed.putString("pol", pol);
                    ed.putString("eta", eta);
                    ed.putString("vol", vol);
                    ed.putString("bkg", bkg);
                    ed.putString("iss", job_ids[i]);
                    ed.commit();

                    HashMap<String, String> map = new HashMap<>();
                    // Loading and discharge ports share one cell: pol "AAA" and pod "BBB" become
                    // "AAA\nBBB", stored under the pod_code key and bound to R.id.pol by the
                    // adapter.
                    String pol_pod = pol+"\n"+pod;

                    map.put(TAG_VOL, vol);
                    map.put(TAG_BKG_NO, bkg);
                    map.put(TAG_POD_CODE, pol_pod);
                    // optString yields "" for a missing key instead of throwing, so jc_id and the
                    // vessel name stored here can't drop the row.
                    map.put(TAG_VESSEL_NAME, c.optString(TAG_VESSEL_NAME));
                    map.put(TAG_ETA, eta);
                    map.put("id", c.getString("id"));
                    map.put("jc_id", c.optString("jc_id"));
                    // optString gives the text "null" for a JSON null, so that text, in any letter
                    // case, becomes an empty remark.
                    map.put("remarks",
                            !c.optString("container_remark").equalsIgnoreCase("null") ? c
                                    .optString("container_remark")
                                    : "");

                    Log.d("eta eta eta", job_eta[i]);
                    // Rows are appended, so each page adds to the data already loaded (a return to
                    // the screen starts a new list). displayMonthly filters this whole set by month.
                    list.add(map);

                    Log.d("ffffffffffffffff", Arrays.toString(job_eta));
                    Log.d("gggggggggggggggg", job_ids[i]);
                    } catch (Exception rowError) {
                        rowError.printStackTrace();
                    }
                }
            } else {
                isComplete = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A reply that can't be read ends paging and is said, so no page is skipped unseen.
            isComplete = true;
            TaskHelper.showUnreachable(MY_SHIPMENTS_EXPORT_U.this);
        }
    }


    /**
     * Builds a new SimpleDateFormat on each call and returns null when the text doesn't parse,
     * leaving callers to handle null; displayMonthly does so through its catch.
     */
    private Date stringToDate(String dateText) {

        Date date = null;
        SimpleDateFormat format =
                new SimpleDateFormat("dd/M/yy HH:mm");

        try {
            date = format.parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d("date", dateText);
        Log.d("datee", String.valueOf(date));

        return date;
    }

    /**
     * Runs updateJSONdata off the main thread, then redraws on the main thread in onPostExecute,
     * where the views may be touched.
     */
    public class LoadJobs extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // The dialog is cancelable, and cancelling it only dismisses it; the load keeps
            // running.
            if (isFirstLoad) {
                isFirstLoad = false;
                pDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            updateJSONdata();

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
			// The footer is removed first; updateList1, reached through displayMonthly, adds it
			// back only while more pages can come and the month has rows.
			lv.removeFooterView(loadingFooter);
            displayMonthly();
            pDialog.dismiss();
        }
    }



    private void updateList1() {

		// Once isComplete is set there are no more pages, so the footer goes.
		if (isComplete)
			lv.removeFooterView(loadingFooter);
		else if (lv.getFooterViewsCount() == 0) {
			// Sort and the month arrows redraw with the footer still there, so it is added once,
			// and not as a row that a tap opens.
			lv.addFooterView(loadingFooter, null, false);
		}
        // An empty month shows the no-record text and removes the footer, even while more pages
        // could still exist.
        if (mJobListMonthly.size() == 0) {
            TextView norecord = (TextView) findViewById(R.id.norecord);
            norecord.setVisibility(View.VISIBLE);
            lv.removeFooterView(loadingFooter);
        } else {
            TextView norecord = (TextView) findViewById(R.id.norecord);
            norecord.setVisibility(View.GONE);
        }

		// Taken before the adapter is replaced and restored after layout through post, so a redraw
		// after a new page keeps the list near where it was instead of jumping to the top.
		final int currentPosition = lv.getFirstVisiblePosition();

		// The key array and the view ids pair by position, so bkg_no fills R.id.bkg, vol R.id.vol,
		// the combined pod_code R.id.pol, vessel_name R.id.vessel and eta R.id.eta.
		adapter = new simpleCustomAdapteru(
				MY_SHIPMENTS_EXPORT_U.this,
				R.layout.multiple_data_u,
				mJobListMonthly,
				new String[]{TAG_BKG_NO, TAG_VOL, TAG_POD_CODE, TAG_VESSEL_NAME, TAG_ETA},
				new int[]{R.id.bkg, R.id.vol, R.id.pol, R.id.vessel, R.id.eta}
		);
		setListAdapter(adapter);
		lv.post(new Runnable() {
			@Override
			public void run() {
				lv.setSelection(currentPosition);
			}
		});


        AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Backlogs_Details_Activity_U.isMyShipment = true;

                Intent i = new Intent(getApplicationContext(),
                        Backlogs_Details_Activity_U.class);

                i.putExtra("section", "My Shipments - Export");
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MY_SHIPMENTS_EXPORT_U.this);
                SharedPreferences.Editor edit = prefs.edit();

                // position indexes the filtered, sorted monthly list, the same list the adapter was
                // built from. The footer comes after every row, so it never shifts the indices.
                edit.putString("bj_ii", mJobListMonthly.get(position).get("id"));
                // The row id goes to the details screen through shared preferences under "bj_ii",
                // with jc_id fixed to "000", rather than as intent extras; commit writes
                // synchronously, so both are stored before the screen starts.
                edit.putString("jc_id", "000");
                edit.commit();

                startActivity(i);

                Log.d("ffffffffffffffff", Arrays.toString(job_ids));

            }
        };
        // Built but never attached to the list
        AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectMany.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
                if (selectedList != null) {
                    selectedList.clear();
                    adapter.changeVisibility(true);
                }
                longTap = true;
                return true;
            }
        };

        lv.setOnItemClickListener(clickListener);
        // Each new page is appended to mCommentList and the month redrawn; setting sorting false
        // makes that redraw newest first. Nothing loads once isComplete is set.
        lv.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                if (!isComplete) {
                    sorting = false;
                    // PAGE goes up before the task starts, so the first scroll to the end after a
                    // resume asks for page 2.
                    PAGE += 1;
                    new LoadJobs().execute();
                }
                return true;
            }
        });


    }

    /**
     * Orders by dateTime; when either side's dateTime is null, compareTo returns 0 and treats the
     * pair as equal.
     */
    public static class MyObject implements Comparable<MyObject> {
        private Date dateTime;

        public Date getDateTime() {
            return dateTime;
        }

        public void setDateTime(Date dateTime) {
            this.dateTime = dateTime;
        }

        @Override
        public int compareTo(MyObject o) {
            if (getDateTime() == null || o.getDateTime() == null)
                return 0;
            return getDateTime().compareTo(o.getDateTime());
        }
    }

}
