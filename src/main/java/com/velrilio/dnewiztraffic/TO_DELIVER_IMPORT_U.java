/*
 * Shows a paged list of import containers to deliver, fetched from a server by POST, filtered to
 * one calendar month by ETA and sorted by ETA. onResume resets the list to page 1 and starts
 * LoadJobs, whose background step updateJSONdata appends parsed rows to mToDeliverList. Back on
 * the main thread, displayMonthly copies that month's rows into mToDeliverListMonthly, sorts them,
 * asks the server for the month's total volume and redraws through updateList. Scrolling to the
 * end asks for the next page until the server stops answering success. A long press turns on
 * multi-select, and the update button sends the checked rows to another screen; a plain tap opens
 * one row's details.
 */
package com.velrilio.dnewiztraffic;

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

public class TO_DELIVER_IMPORT_U extends ListActivity {

    /**
     * Read from preferences in onCreate. The paged list request and the volume request both post
     * to this one address and are told apart by their KEY parameter.
     */
    private static String IP_ADDRESS;
    private static String READ_TO_DELIVER_URL;

    // JSON Node names
    private static final String TAG_POSTS = "data";
    private static final String TAG_ID = "id";
    private static final String TAG_CONTAINER_NO = "container_name";
    private static final String TAG_CONTAINER_ID = "container_id";
    private static final String TAG_CODE = "code";
    private static final String TAG_CONTAINER_TYPE = "container_type";
    private static final String TAG_CONTAINER_STATUS = "container_status";
    private static final String TAG_RFD = "rfd";
    /**
     * Sent as KEY on each list page request; the volume request sends "cvol" instead.
     */
    private static final String TAG_KEY = "td";
    /**
     * Sent as the TYPE parameter of each list page request.
     */
    private static final String TYPE = "IMPORT";
    /**
     * The month on show, 1 to 12 rather than Calendar's 0-based value, and its year. Both are
     * compared with each row's ETA and sent with the volume request.
     */
    int currentMonth;
    int currentYear;
    private ProgressDialog pDialog;
    // Creating JSON Parser object
    JSONParser jsonParser_to_deliver = new JSONParser();
    /**
     * Set once the server answers anything but "success", or a reply can't be read. After that no
     * further pages are requested and the loading footer is removed.
     */
    boolean isComplete;
    /**
     * Picks the next sort direction in displayMonthly, which flips it on each run: false gives
     * newest ETA first, true gives oldest first. Month changes, page loads and onResume set it
     * back to false.
     */
    boolean sorting = false;
    boolean mNextMonth = true;
    private ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String, String>>();
    /**
     * Every row loaded so far across all pages. onResume swaps in a new list, so a load still
     * running writes to the old one and its rows are dropped.
     */
    private ArrayList<HashMap<String, String>> mToDeliverList;
    /**
     * The rows of mToDeliverList whose ETA falls in currentMonth and currentYear, in sorted order.
     * It backs the adapter, so list positions and adapter.checkBoxState indexes both refer into
     * it.
     */
    private ArrayList<HashMap<String, String>> mToDeliverListMonthly;
    private JSONArray to_deliver = null;
    /**
     * These arrays are sized to each page and refilled on every page, so they hold only the last
     * page's values. A row left out by a parse error leaves its slot null.
     */
    private String[] c_ids;
    private String[] c_no;
    private String[] rfd;
    ListView lv;
    View loadingFooter;
    private String[] job_ids;
    Button sort;
    Calendar cal;
    simpleCustomAdapter adapter;
    private Button selectMany;
    private Button cancel;
    private boolean longTap = false;
    private boolean sortAsc = true;
    private boolean sortName = false;
    /**
     * Page number sent to the server. It starts at 1, is reset in onResume and is raised by one
     * before each further load.
     */
    private int PAGE = 1;
    /**
     * Makes LoadJobs show the progress dialog only for the first load, not for later pages or for
     * returns to the screen.
     */
    boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.import_activity);
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Created once here and shown only by the first LoadJobs. Because it is cancelable, the
        // back key can dismiss it while the first page is still loading.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading to deliver...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);

        // Inflated once and reused. updateList adds it as a footer while more pages may come and
        // removes it when paging ends.
        loadingFooter = getLayoutInflater().inflate(R.layout.loadingfooter,
                null, false);

        lv = getListView();
        mToDeliverList = new ArrayList<HashMap<String, String>>();

        // server address can be overridden in the preferences
        IP_ADDRESS = sharedPrefs.getString("IPADDRESS",
                "http://tracking-service.example/service");

        // READ_TO_DELIVER_URL is the same address as IP_ADDRESS, with no path added.
        READ_TO_DELIVER_URL = IP_ADDRESS;
        TextView ship_label = (TextView) findViewById(R.id.ship_import_label);
        ship_label.setText("To Deliver - Import Laden");

        TextView prev_month = (TextView) findViewById(R.id.prev_month);
        TextView next_month = (TextView) findViewById(R.id.next_month);
        TextView closingLabel = (TextView) findViewById(R.id.item5_b);

        TextView etaLabel = (TextView) findViewById(R.id.item2_b);
        closingLabel.setText("LAST DAY\nHAULIER");
        etaLabel.setText("POD ETA\n# Days");

        // The sort button only reruns displayMonthly, which filters the month again and reverses
        // the current sort order.
        sort = (Button) findViewById(R.id.sort);
        sort.setClickable(true);
        sort.setBackgroundResource(R.drawable.desc_arrow);
        sort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                displayMonthly();
            }
        });

        cancel = (Button) findViewById(R.id.cancel);
        cancel.setVisibility(View.INVISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                // Starting a new copy of this screen and finishing this one leaves selection mode.
                // The new copy starts with its buttons hidden and reloads every row.
                Intent i = new Intent(TO_DELIVER_IMPORT_U.this,
                        TO_DELIVER_IMPORT_U.class);
                startActivity(i);
                finish();
            }
        });
        selectMany = (Button) findViewById(R.id.update);
        selectMany.setVisibility(View.INVISIBLE);

        // update multiple
        selectMany.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {

                // checkBoxState is indexed like mToDeliverListMonthly, because the adapter was
                // built from that list, so index i is the same row in both.
                for (int i = 0; i < adapter.checkBoxState.length; i++) {
                    if (adapter.checkBoxState[i]) {
                        selectedList.add(mToDeliverListMonthly.get(i));
                    }
                }
                // With nothing checked, only a dialog is shown and selection mode stays on.
                if (selectedList.size() == 0) {
                    // AlertDialog
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            TO_DELIVER_IMPORT_U.this);
                    alertDialog.setMessage("Please check at least one box to update.");

                    alertDialog.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    // Showing Alert Message
                    alertDialog.create().show();

                } else {
                    longTap = false;
                    // The checked rows go to the status screen as an ArrayList of HashMaps, which
                    // is Serializable, together with type "bli". Afterwards the selection controls
                    // and checkboxes are hidden.
                    Intent details = new Intent(TO_DELIVER_IMPORT_U.this,
                            PC_Status_U_Activity.class);
                    details.putExtra("selectedList", selectedList);
                    details.putExtra("type", "bli");
                    startActivity(details);
                    cancel.setVisibility(View.INVISIBLE);
                    selectMany.setVisibility(View.INVISIBLE);
                    adapter.changeVisibility(false);

                }
            }
        });

        // Both month listeners capture this Calendar, and it holds the month on show. add(MONTH,
        // ±1) rolls the year, so stepping back from month 1 gives month 12 of the year before.
        Calendar c = Calendar.getInstance();
        currentMonth = c.get(Calendar.MONTH) + 1;
        currentYear = c.get(Calendar.YEAR);
        Log.d("Current", String.valueOf(currentMonth));

        // month textview
        prev_month.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (currentMonth >= 1) {

                    // A month change resets sorting, so the new month is drawn newest first.
                    mNextMonth = false;
                    sorting = false;
                    sort.setBackgroundResource(R.drawable.desc_arrow);
                    c.add(Calendar.MONTH, -1);
                    // Calendar.MONTH is 0-based, hence the +1 to match the 1-based month read from
                    // each row's ETA.
                    currentMonth = c.get(Calendar.MONTH) + 1;
                    currentYear = c.get(Calendar.YEAR);
                    System.out.println("currentMonth " + currentMonth);
                    System.out.println("currentYear " + currentYear);
                    displayMonthly();
                }

            }
        });

        next_month.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (currentMonth <= 12) {

                    mNextMonth = true;
                    sorting = false;
                    sort.setBackgroundResource(R.drawable.desc_arrow);
                    c.add(Calendar.MONTH, 1);

                    // Same conversion as for the previous month: going forward from month 12 gives
                    // month 1 of the next year.
                    currentMonth = c.get(Calendar.MONTH) + 1;
                    currentYear = c.get(Calendar.YEAR);
                    System.out.println("currentMonth " + currentMonth);
                    System.out.println("currentYear " + currentYear);
                    displayMonthly();
                }

            }
        });
    }    // end on create

    @Override
    protected void onResume() {
        super.onResume();
        // Reset first so that the reloaded page is drawn newest first.
        sorting = false;
        // Reload from page 1 in place of the rows already loaded, so each row shows once.
        mToDeliverList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
        // This runs on every return to the screen, including straight after onCreate, so the list
        // is fetched fresh from page 1 each time.
        TaskHelper.execute(new LoadJobs());
    }

    /**
     * Opens a new copy of this same screen on top of the current one, which stays on the back
     * stack.
     */
    public void addComment(View view) {
        Intent i = new Intent(this, TO_DELIVER_IMPORT_U.class);
        startActivity(i);
    }

    // filters the loaded items to the selected month and toggles the date sort order
    private void displayMonthly() {

        // Rebuilt from scratch on each call, so rows from an earlier month never carry over.
        mToDeliverListMonthly = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < mToDeliverList.size(); i++) {

            // eta_date was stored as "dd/M/yy HH:mm", so it is parsed back here with the same
            // pattern to read its month and year.
            Date date = stringToDate(mToDeliverList.get(i).get("eta_date"));
            Log.d("55555555555555555", Arrays.toString(rfd));
            Log.d("Date", String.valueOf(date));
            cal = Calendar.getInstance();
            cal.setTime(date);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            Log.d("Date2", String.valueOf(month) + " " + String.valueOf(year));
            // add dates to array -
            if (month == currentMonth && year == currentYear) {
                mToDeliverListMonthly.add(mToDeliverList.get(i));
            }

        }

        // When sorting is true the oldest ETA comes first; when false the newest comes first. The
        // flag is flipped afterwards, so each call reverses the last order, and the arrow icon
        // shows the direction the next press will give.
        if (sorting == true) {
            Collections.sort(mToDeliverListMonthly,
                    new Comparator<HashMap<String, String>>() {
                        SimpleDateFormat f = new SimpleDateFormat(
                                "dd/M/yy HH:mm");

                        @Override
                        public int compare(HashMap<String, String> lhs,
                                           HashMap<String, String> rhs) {
                            // If either date fails to parse, the pair compares as equal and the
                            // sort goes on.
                            try {
                                return f.parse(lhs.get("eta_date")).compareTo(
                                        f.parse(rhs.get("eta_date")));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return 0;
                        }
                    });
            sorting = false;
            sort.setBackgroundResource(R.drawable.desc_arrow);
        } else {
            Collections.sort(mToDeliverListMonthly,
                    new Comparator<HashMap<String, String>>() {
                        SimpleDateFormat f = new SimpleDateFormat(
                                "dd/M/yy HH:mm");

                        @Override
                        public int compare(HashMap<String, String> lhs,
                                           HashMap<String, String> rhs) {
                            try {
                                return f.parse(rhs.get("eta_date")).compareTo(
                                        f.parse(lhs.get("eta_date")));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return 0;
                        }
                    });
            sorting = true;
            sort.setBackgroundResource(R.drawable.asc_arrow);
        }
        // update list
        totalVol();
        updateList();

    } // end display monthly

    private void totalVol() {
        // Volley posts this asynchronously and delivers the reply later on the main thread, so the
        // header can update after the list has been drawn.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                IP_ADDRESS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("Login response", response);
                            JSONObject jobj = new JSONObject(response);
                            // getString throws when the reply has no "response" key. The catch
                            // below swallows that, and the header keeps its old text.
                            String res = jobj.getString("response");

                            if (res != null) {
                                // The header shows the total, and tapping it opens the same text
                                // in a dialog for values too long to fit.
                                TextView header = (TextView) findViewById(R.id.totalVol);
                                header.setText(res);
                                ((TextView) findViewById(R.id.totalVol))
                                        .setSelected(true);

                                ((TextView) findViewById(R.id.totalVol))
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(TO_DELIVER_IMPORT_U.this);
                                                builder.setTitle("Total Volume");
                                                builder.setMessage(res)
                                                        .setCancelable(false)
                                                        .setPositiveButton("OK",
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(
                                                                            DialogInterface dialog,
                                                                            int which) {

                                                                    }
                                                                });
                                                builder.create().show();
                                            }
                                        });


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                SharedPreferences sharedPrefs = PreferenceManager
                        .getDefaultSharedPreferences(TO_DELIVER_IMPORT_U.this);
                // The "id_export" preference identifies the user. When it is absent, the literal
                // text "null" is sent.
                String userId = sharedPrefs.getString("id_export", "null");
                Map<String, String> params = new HashMap<String, String>();
                params.put("KEY", "cvol");
                params.put("USER_ID", userId);
                params.put("TYPE", "td");
                params.put("TYPE1", "IMPORT");
                params.put("DATA", "eta_date");
                // The month is zero-padded to two digits, so month 3 is sent as "03".
                params.put("MON", String.format("%02d", currentMonth));
                params.put("YR", String.valueOf(currentYear));
                return params;
            }
        };
        MySingleton.getInstance(TO_DELIVER_IMPORT_U.this).addToRequestQueue(
                stringRequest);

    }

    /**
     * Fetches page PAGE and appends its rows to mToDeliverList. It runs on the LoadJobs
     * background thread, so it must not touch views. A row with a bad date or a missing field is
     * left out alone; a reply that can't be read ends paging and is said. A return to the screen
     * starts a new list, which a load still running from before leaves alone.
     */
    public void updateJSONdata() {
        // Keeps a reference to the list this load began with, because onResume may replace
        // mToDeliverList while the request is out.
        ArrayList<HashMap<String, String>> list = mToDeliverList;

        // Getting JSON from URL
        try {
            SharedPreferences sharedPrefs = PreferenceManager
                    .getDefaultSharedPreferences(this);
            String userId = sharedPrefs.getString("id_export", "null");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("KEY", TAG_KEY));
            params.add(new BasicNameValuePair("USER_ID", userId));
            params.add(new BasicNameValuePair("TYPE", TYPE));
            params.add(new BasicNameValuePair("PAGE", String.valueOf(PAGE)));
            System.out.println(TAG_KEY);
            Log.d("request!", "starting");

            // Posting user data to script
            JSONObject json = jsonParser_to_deliver.makeHttpRequest(
                    getApplicationContext(), READ_TO_DELIVER_URL, "POST", params);
            // full json response
            Log.d("to deliver attempt", json.toString());
            // This compares references. If onResume has started a new list in the meantime, this
            // page belongs to the old load and its rows are dropped.
            if (list != mToDeliverList)
                return;

            // Any value other than "success", in any letter case, is taken as the end of the
            // pages.
            String response = json.getString("response");

            if (response.equalsIgnoreCase("success")) {
                // posts found
                // Getting Array of Posts
                to_deliver = json.getJSONArray(TAG_POSTS);

                c_ids = new String[to_deliver.length()];
                c_no = new String[to_deliver.length()];
                job_ids = new String[to_deliver.length()];
                rfd = new String[to_deliver.length()];

                for (int i = 0; i < to_deliver.length(); i++) {
                    JSONObject c = to_deliver.getJSONObject(i);
                    try { // a row that can't be read is left out, not the rest of the page
                    String code = c.getString(TAG_CODE);
                    String container_type = c
                            .getString(TAG_CONTAINER_TYPE);
                    String container_status = c
                            .getString(TAG_CONTAINER_STATUS);
                    String customer_name = c.getString("customer_name");
                    String rfdValue = c.getString(TAG_RFD);
                    c_ids[i] = c.getString(TAG_CONTAINER_ID);
                    c_no[i] = c.getString(TAG_CONTAINER_NO);

                    job_ids[i] = c.getString(TAG_ID);

                    // Each row's dates arrive as "yyyy-MM-dd HH:mm:ss" and are rewritten as
                    // "dd/M/yy HH:mm", the pattern that stringToDate and the sort comparators
                    // parse.
                    SimpleDateFormat oldFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat newFormat = new SimpleDateFormat(
                            "dd/M/yy HH:mm");
                    // Server dates use "yyyy-MM-dd HH:mm:ss". A missing eta_date gives an empty
                    // string, which fails to parse and leaves this row out.
                    Date date = oldFormat.parse(c.optString("eta_date"));
                    rfd[i] = newFormat.format(date);
                    String container_type_n = code + "/\n" + container_type;
                    String container_status_n = rfdValue + "/\n" + container_status;

                    // creating new HashMap
                    HashMap<String, String> map = new HashMap<String, String>();
                    String bookingNo = c.getString("bkg_no");

                    map.put("bkg_no", bookingNo);
                    // The "code" entry holds the customer name, not the code field; the code
                    // itself goes into container_type and contr_size.
                    map.put("code", customer_name);
                    map.put(TAG_ID, c.getString(TAG_ID));
                    map.put(TAG_CONTAINER_TYPE, container_type_n);
                    map.put(TAG_CONTAINER_STATUS, container_status_n);
                    map.put("jc_id", c.optString("jc_id"));
                    map.put(TAG_CONTAINER_NO,
                            c.getString(TAG_CONTAINER_NO));
                    map.put(TAG_CONTAINER_ID,
                            c.getString(TAG_CONTAINER_ID));
                    SimpleDateFormat oldFormatTwo = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat newFormatTwo = new SimpleDateFormat(
                            "dd/M/yy HH:mm");
                    // The rfd field must parse too, or the row is left out.
                    Date rfdDate = oldFormatTwo.parse(c.optString("rfd"));
                    map.put(TAG_RFD, newFormatTwo.format(rfdDate));
                    map.put("vol", c.optString("vol"));
                    map.put("pod", c.optString("pol_code") + "\n"
                            + c.optString("pod_code"));
                    map.put("vessel", c.optString("vessel_name"));
                    Date etaDate = oldFormatTwo.parse(c
                            .optString("eta_date"));
                    map.put("eta", newFormatTwo.format(etaDate));
                    map.put("name", c.getString("customer_name"));
                    // org.json returns the text "null" for a JSON null, so such a remark is shown
                    // as empty.
                    map.put("remarks",
                            !c.getString("container_remark").equalsIgnoreCase(
                                    "null") ? c.getString("container_remark")
                                    : "");
                    map.put("rot_bkg", c.getString("rot_no") + "\n"
                            + bookingNo);
                    SimpleDateFormat oldF = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat newF = new SimpleDateFormat("dd/MM/yy HH:mm");
                    // Despite its key, this entry holds the ETA, with a two-digit month, above the
                    // days count. It matches the "POD ETA / # Days" column label.
                    map.put("rfd_days",
                            newF.format(oldF.parse(c
                                    .getString("eta_date")))
                                    + "\n" + c.optString("days"));
                    SimpleDateFormat oldFormatthree = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat newFormatthree = new SimpleDateFormat(
                            "dd/M/yy HH:mm");
                    Date datethree = oldFormatthree.parse(c
                            .optString("eta_date"));
                    map.put("eta_date", newFormatthree.format(datethree));
                    map.put("contr_size", c.getString("container_name")
                            + "\n" + c.getString("code"));
                    // last_day must parse as well. It is shown above the haulier name in the LAST
                    // DAY / HAULIER column.
                    map.put("closing_haulier",
                            newF.format(oldF.parse(c.getString("last_day")))
                                    + "\n" + c.optString("haulier"));
                    map.put("date_delivered",
                            c.getString("date_delivered"));

                    // adding HashList to ArrayList
                    list.add(map);
                    } catch (Exception rowError) {
                        // Only the failing row is lost; the loop goes on with the next one.
                        rowError.printStackTrace();
                    }
                }

            } else {
                // no more pages
                isComplete = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A reply that can't be read ends paging and is said, so no page is skipped unseen.
            isComplete = true;
            TaskHelper.showUnreachable(TO_DELIVER_IMPORT_U.this);
        }
    }

    // date time sort
    private Date stringToDate(String aDate) {

        // Returns null when aDate doesn't match "dd/M/yy HH:mm". Two-digit years resolve within
        // SimpleDateFormat's window, from 80 years before to 20 years after the present.
        SimpleDateFormat simpledateformat = new SimpleDateFormat(
                "dd/M/yy HH:mm");
        Date date = null;
        try {
            date = simpledateformat.parse(aDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d("date", aDate);
        Log.d("datee", String.valueOf(date));
        return date;

    }

    /**
     * Updating parsed JSON data into ListView
     */
    private void updateList() {
        // The footer shows while more pages may still come.
        // Sort and the month arrows redraw with the footer still there, so it is added once, and
        // not as a row that a tap opens.
        if (isComplete)
            lv.removeFooterView(loadingFooter);
        else if (lv.getFooterViewsCount() == 0)
            lv.addFooterView(loadingFooter, null, false);

        // An empty month shows the no-record text and drops the footer, even while more pages may
        // still come.
        if (mToDeliverListMonthly.size() == 0) {
            ((TextView) findViewById(R.id.norecord))
                    .setVisibility(View.VISIBLE);
            lv.removeFooterView(loadingFooter);
        } else
            ((TextView) findViewById(R.id.norecord)).setVisibility(View.GONE);
        // The adapter is replaced on each redraw, which would jump the list to the top, so the
        // first visible position is saved here and restored afterwards.
        final int currentPosition = lv.getFirstVisiblePosition();

        adapter = new simpleCustomAdapter(this, R.layout.multiple_data,
                mToDeliverListMonthly,

                new String[]{"name", "rfd_days", "rot_bkg",
                        "contr_size", "closing_haulier"},

                new int[]{R.id.name, R.id.rfd_days, R.id.rot_bkg,
                        R.id.contr_size, R.id.closing_haulier});

        setListAdapter(adapter);
        // Posted so that the selection is set after the list has taken the new adapter.
        lv.post(new Runnable() {
            @Override
            public void run() {
                lv.setSelection(currentPosition);
            }
        });
        // Launching new screen on Selecting Single ListItem
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // A static flag on the details screen, set before that screen starts.
                Backlogs_Details_Activity_U.isMyShipment = false;
                Intent in = new Intent(getApplicationContext(),
                        Backlogs_Details_Activity_U.class);
                // send the intent whether its a to deliver or to collect
                // item
                in.putExtra("section", "To Deliver - Import Laden");
                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(TO_DELIVER_IMPORT_U.this);
                SharedPreferences.Editor spe = sharedPreferences.edit();

                // The row's id and jc_id are passed through shared preferences rather than the
                // Intent. commit writes them synchronously before the details screen starts.
                spe.putString("bj_ii", mToDeliverListMonthly.get(position)
                        .get("id"));
                spe.putString("jc_id", mToDeliverListMonthly.get(position)
                        .get("jc_id"));

                spe.commit();
                startActivity(in);

            }
        };
        AdapterView.OnItemLongClickListener longListener = new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                selectMany.setVisibility(View.VISIBLE);

                cancel.setVisibility(View.VISIBLE);
                // Each long press starts a fresh selection: earlier picks and check marks are
                // cleared and the checkboxes are shown.
                if (selectedList != null) {
                    selectedList.clear();
                    adapter.changeVisibility(true);
                    adapter.clearCheck();
                }

                longTap = true;
                // Returning true consumes the press, so no item click follows it.
                return true;
            }
        };
        lv.setOnItemClickListener(listener);
        lv.setOnItemLongClickListener(longListener);
        lv.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                if (!isComplete) {
                    // Resetting sorting means the grown list comes back newest first once the page
                    // has loaded.
                    sorting = false;
                    PAGE++;
                    // Each further page runs in its own LoadJobs task, and PAGE is already raised
                    // when it starts.
                    new LoadJobs().execute();
                }

                return true;
            }
        });
    }

    /**
     * Runs updateJSONdata off the main thread, then redraws on the main thread. The Boolean result
     * from doInBackground is not used.
     */
    public class LoadJobs extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            if (isFirstLoad) {
                isFirstLoad = false;
                pDialog.show();
            }
        }

        protected Boolean doInBackground(Void... params) {

            updateJSONdata();
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The footer is removed here and put back by updateList unless paging has ended.
            lv.removeFooterView(loadingFooter);

            displayMonthly();
            // Calling dismiss on a dialog that isn't showing, as happens on later pages, does
            // nothing.
            pDialog.dismiss();
        }

    }
}
