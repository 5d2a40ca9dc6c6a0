/*
 * Loads a paged list of import containers to collect from a server, shows the rows delivered in
 * one chosen month sorted by delivery time, and shows that month's total volume. onResume resets
 * to page 1 and starts LoadJobs, whose background step updateJSONdata appends parsed rows to
 * mToCollectList. Back on the main thread, displayMonthly filters those rows by
 * currentMonth/currentYear, sorts them, asks for the total volume and hands the result to
 * updateList, which rebuilds the adapter. Scrolling to the end fetches the next PAGE until
 * isComplete is set. The month arrows move a shared Calendar, and a long tap switches to checkbox
 * mode so checked rows can be sent to the update screen.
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

public class TO_COLLECT_IMPORT_U extends ListActivity {

    /**
     * Static, so it is shared by every instance of this screen; each onCreate overwrites it from
     * preferences.
     */
    private static String READ_TO_COLLECT_URL;
    private static String IP_ADDRESS;
    /**
     * Keys of the fields in each server reply object. Several are also keys in the row maps,
     * though the value stored there can differ from the server field: TAG_CODE holds the customer
     * name, for example.
     */
    private static final String TAG_POSTS = "data";
    private static final String TAG_ID = "id";
    private static final String TAG_CODE = "code";
    private static final String TAG_CONTAINER_ID = "container_id";
    private static final String TAG_CONTAINER_TYPE = "container_type";
    private static final String TAG_CONTAINER_STATUS = "container_status";
    private static final String TAG_RFC = "rfc";
    private static final String TAG_CONTAINER_NO = "container_name";
    /**
     * Sent as the KEY parameter of each page request, with TYPE sent as its TYPE parameter.
     */
    private static final String TAG_KEY = "tc";
    private static final String TYPE = "IMPORT";
    JSONParser jsonParser_to_collect = new JSONParser();
    /**
     * Every row loaded so far, across all pages. updateJSONdata appends to it, and onResume
     * replaces it with a new empty list.
     */
    private ArrayList<HashMap<String, String>> mToCollectList;
    /**
     * Rows of mToCollectList whose date_delivered falls in currentMonth/currentYear, in the
     * current sort order. It backs the adapter, so list positions and checkbox indexes point into
     * it.
     */
    private ArrayList<HashMap<String, String>> mToCollectListMonthly;
    private JSONArray to_collect = null;
    /**
     * Per-page arrays sized to the latest page and overwritten by each page; the rfc array is
     * filled with date_delivered values.
     */
    private String[] c_ids;
    private String[] c_no;
    private String[] job_ids;
    private String[] rfc;
    private ProgressDialog pDialog;
    private Button cancel;
    private Button selectMany;
    private boolean longTap = false;
    /**
     * Checked rows collected for the update screen. Only a long tap clears it.
     */
    private ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String, String>>();
    View loadingFooter;
    ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_activity);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading to collect...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        // Inflated once and reused as the list footer while more pages may follow; updateList adds
        // and removes this same view.
        loadingFooter = getLayoutInflater().inflate(R.layout.loadingfooter, null, false);

        lv = getListView();
        mToCollectList = new ArrayList<HashMap<String, String>>();
        // Both request URLs come from the IPADDRESS preference, with a built-in default when it is
        // unset.
        IP_ADDRESS = settings.getString("IPADDRESS", "http://traffic.example/service");
        READ_TO_COLLECT_URL = IP_ADDRESS;

        TextView txt_label = (TextView) findViewById(R.id.ship_import_label);
        txt_label.setText("To Collect - Import MT");

        final TextView prevBtn = (TextView) findViewById(R.id.prev_month);
        final TextView nextBtn = (TextView) findViewById(R.id.next_month);

        TextView item5B = (TextView) findViewById(R.id.item5_b);
        TextView item2B = (TextView) findViewById(R.id.item2_b);

        item5B.setText("DAYS BACKLOG\nHAULIER");
        item2B.setText("DELIVERED\nMT RFC");

        // Each tap re-sorts the shown month in the opposite order, because displayMonthly flips
        // sorting on every call.
        sort = (Button) findViewById(R.id.sort);
        sort.setClickable(true);
        sort.setBackgroundResource(R.drawable.desc_arrow);
        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayMonthly();
            }
        });

        cancel = (Button) findViewById(R.id.cancel);
        cancel.setVisibility(View.INVISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting a new instance and finishing this one leaves selection mode and drops
                // the checks and the loaded rows in one step.
                Intent intent = new Intent(TO_COLLECT_IMPORT_U.this, TO_COLLECT_IMPORT_U.class);
                TO_COLLECT_IMPORT_U.this.startActivity(intent);
                TO_COLLECT_IMPORT_U.this.finish();
            }
        });

        selectMany = (Button) findViewById(R.id.update);
        selectMany.setVisibility(View.INVISIBLE);
        selectMany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkBoxState indexes line up with mToCollectListMonthly only because updateList
                // builds the adapter from that same list. Rebuilding the list without rebuilding
                // the adapter would select the wrong rows.
                for (int i = 0; i < adapter.checkBoxState.length; i++) {
                    if (adapter.checkBoxState[i] == true) {
                        selectedList.add(mToCollectListMonthly.get(i));
                    }
                }

                // No box is checked: ask for one and stay in selection mode.
                if (selectedList.size() == 0)
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TO_COLLECT_IMPORT_U.this);
                    alertDialogBuilder.setMessage("Please check at least one box to update.");
                    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    // The rows travel as a Serializable extra. The buttons and checkboxes are
                    // hidden, so the list looks normal when the update screen closes.
                    longTap =false;
                    Intent intent = new Intent(TO_COLLECT_IMPORT_U.this, PC_Status_U_Activity.class);
                    intent.putExtra("selectedList", selectedList);
                    intent.putExtra("type", "tci");
                    TO_COLLECT_IMPORT_U.this.startActivity(intent);
                    cancel.setVisibility(View.INVISIBLE);
                    selectMany.setVisibility(View.INVISIBLE);
                    adapter.changeVisibility(false);
                }
            }
        });

        // c is captured by both month arrows and holds the shown month. Calendar.MONTH is 0-based,
        // so adding 1 gives 1 for January through 12 for December.
        final Calendar c = Calendar.getInstance();
        currentMonth = c.get(Calendar.MONTH) + 1;
        currentYear = c.get(Calendar.YEAR);
        Log.d("Current", String.valueOf(currentMonth));

        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentMonth >= 1) {
                    // sorting is reset so that displayMonthly sorts newest first. Calendar.add
                    // rolls the year: from month 1, adding -1 gives month 12 with currentYear one
                    // lower.
                    mNextMonth = false;
                    sorting = false;
                    sort.setBackgroundResource(R.drawable.desc_arrow);

                    c.add(Calendar.MONTH, -1);
                    currentMonth = c.get(Calendar.MONTH) + 1;
                    currentYear = c.get(Calendar.YEAR);

                    System.out.println("currentMonth " + currentMonth);
                    System.out.println("currentYear " + currentYear);
                    displayMonthly();
                }
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentMonth <= 12) {
                    // From month 12, adding 1 gives month 1 with currentYear one higher.
                    mNextMonth = true;
                    sorting = false;
                    sort.setBackgroundResource(R.drawable.desc_arrow);

                    c.add(Calendar.MONTH, 1);
                    currentMonth = c.get(Calendar.MONTH) + 1;
                    currentYear = c.get(Calendar.YEAR);

                    System.out.println("currentMonth " + currentMonth);
                    System.out.println("currentYear " + currentYear);
                    displayMonthly();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With sorting false, the displayMonthly call after the load sorts newest first.
        sorting = false;

        // Reload from page 1 in place of the rows already loaded, so each row shows once.
        mToCollectList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
        TaskHelper.execute(new LoadJobs());
    }

    /**
     * Opens a new instance of this screen on top of this one. This one stays on the back stack
     * because finish is not called here.
     */
    public void addComment(View v) {
        Intent intent = new Intent(TO_COLLECT_IMPORT_U.this, TO_COLLECT_IMPORT_U.class);
        TO_COLLECT_IMPORT_U.this.startActivity(intent);
    }

    /**
     * One page load: fetch in the background, then redraw on the main thread. The Boolean result
     * is not read.
     */
    public class LoadJobs extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Only the first load of this instance shows the progress dialog; later pages rely on
            // the footer instead.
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
            // The footer is removed before the redraw. updateList adds it back when paging is not
            // complete and the month has rows.
            lv.removeFooterView(loadingFooter);
            displayMonthly();
            pDialog.dismiss();
        }
    }

    /**
     * Rebuilds mToCollectListMonthly from all loaded rows, sorts it by date_delivered and redraws.
     * Each call flips sorting. When it is false, rows sort newest first, it becomes true and
     * asc_arrow is shown. When it is true, rows sort oldest first, it becomes false and desc_arrow
     * is shown.
     */
    private void displayMonthly()
    {
        mToCollectListMonthly = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < mToCollectList.size(); i++) {
            // date_delivered uses yyyy-MM-dd HH:mm:ss. A value whose month field is 03 and whose
            // year is currentYear is kept when currentMonth is 3.
            Date date = stringToDate(mToCollectList.get(i).get("date_delivered"));
            Log.d("55555555555555555", Arrays.toString(rfc));
            Log.d("Date", String.valueOf(date));
            // The shared cal field is reset for each row before its month and year are read.
            cal = Calendar.getInstance();
            cal.setTime(date);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;

            Log.d("Date1", String.valueOf(month) + " " + String.valueOf(year));

            if (month == currentMonth && year == currentYear) {
                mToCollectListMonthly.add(mToCollectList.get(i));
            }
        }

        if (sorting) {
            Collections.sort(mToCollectListMonthly, new Comparator<HashMap<String, String>>() {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                @Override
                public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
                    try {
                        // Earlier delivery sorts first. If either value can't be parsed, the pair
                        // compares as equal.
                        return f.parse(o1.get("date_delivered")).compareTo(f.parse(o2.get("date_delivered")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
            sorting = false;
            sort.setBackgroundResource(R.drawable.desc_arrow);
        } else {
            Collections.sort(mToCollectListMonthly, new Comparator<HashMap<String, String>>() {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                @Override
                public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
                    try {
                        // The arguments are swapped, so later delivery sorts first.
                        return f.parse(o2.get("date_delivered")).compareTo(f.parse(o1.get("date_delivered")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
            sorting = true;
            sort.setBackgroundResource(R.drawable.asc_arrow);
        }
        // The total is requested for the same month. Its reply arrives later and fills the label
        // separately from the list.
        totalVol();
        updateList();
    }

    /**
     * Asks the server for the total volume of the displayed month and shows it in totalVol.
     * Tapping the label repeats the value in a dialog.
     */
    private void totalVol()
    {
        // Volley delivers the listener on the main thread, so the TextView can be changed
        // directly. If the response key is missing, getString throws inside the try and the label
        // keeps its old text.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                IP_ADDRESS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("Login response", response);
                            JSONObject jObj = new JSONObject(response);
                            final String res = jObj.getString("response");
                            if (res != null) {
                                ((TextView)findViewById(R.id.totalVol)).setText(res);
                                ((TextView)findViewById(R.id.totalVol)).setSelected(true);
                                ((TextView)findViewById(R.id.totalVol)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        AlertDialog.Builder aBuilder = new AlertDialog.Builder(TO_COLLECT_IMPORT_U.this);
                                        aBuilder.setTitle("Total Volume");
                                        aBuilder.setMessage(res)
                                                .setCancelable(false)
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                });
                                        AlertDialog alertDialog = aBuilder.create();
                                        alertDialog.show();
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
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(TO_COLLECT_IMPORT_U.this);
                // The id_export preference supplies USER_ID; the text null is sent when it is
                // unset.
                String userId = settings.getString("id_export", "null");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("KEY", "cvol");
                params.put("USER_ID", userId);
                params.put("TYPE", "tc");
                params.put("TYPE1", "IMPORT");
                params.put("DATA", "date_delivered");
                // MON is zero-padded to two digits, so month 3 is sent as 03.
                params.put("MON", String.format("%02d", currentMonth));
                params.put("YR", String.valueOf(currentYear));
                return params;
            }
        };
        // The request goes on the shared queue. Every call sends a new request, so each month
        // change or re-sort asks again.
        MySingleton.getInstance(TO_COLLECT_IMPORT_U.this).addToRequestQueue(stringRequest);
    }

    /**
     * Runs on the AsyncTask background thread. It fetches one page (PAGE) of import containers and
     * turns each into a row map keyed by the names the adapter and detail screen read. A return to
     * the screen starts a new list, which a load still running from before leaves alone.
     */
    public void updateJSONdata() {
        // The list is captured before the request. If onResume swaps mToCollectList in the
        // meantime, the reference check below drops this reply instead of mixing it into the new
        // list.
        ArrayList<HashMap<String, String>> list = mToCollectList;
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            String userId = settings.getString("id_export", "null");

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("KEY", TAG_KEY));
            params.add(new BasicNameValuePair("USER_ID", userId));
            params.add(new BasicNameValuePair("TYPE", TYPE));
            // PAGE is read here on the background thread; onLoadMore raises it before starting the
            // next load.
            params.add(new BasicNameValuePair("PAGE", String.valueOf(PAGE)));
            System.out.println(TAG_KEY);
            Log.d("request!", "starting");
            JSONObject json = jsonParser_to_collect.makeHttpRequest(
                    getApplicationContext(), READ_TO_COLLECT_URL, "POST", params);
            Log.d("to deliver attempt", json.toString());
            if (list != mToCollectList)
                return;

            // json success tag
            String response = json.getString("response");
            // Any response other than success, in any letter case, marks paging complete, so
            // onLoadMore stops asking for pages.
            if (response.equalsIgnoreCase("success")) {
                to_collect = json.getJSONArray(TAG_POSTS);
                // The arrays are sized to this page alone, so a later page replaces what an
                // earlier one put there.
                c_ids = new String[to_collect.length()];
                c_no = new String[to_collect.length()];
                job_ids = new String[to_collect.length()];
                rfc = new String[to_collect.length()];

                for (int i = 0; i < to_collect.length(); i++) {
                    JSONObject c = to_collect.getJSONObject(i);
                    try { // a row that can't be read is left out, not the rest of the page
                    String code = c.getString(TAG_CODE);
                    String type = c.getString(TAG_CONTAINER_TYPE);
                    String status = c.getString(TAG_CONTAINER_STATUS);
                    String customerName = c.getString("customer_name");
                    // This local rfc shadows the field of the same name, so the field is written
                    // through this.rfc below.
                    String rfc = c.getString(TAG_RFC);

                    c_ids[i] = c.getString(TAG_CONTAINER_ID);
                    c_no[i] = c.getString(TAG_CONTAINER_NO);
                    job_ids[i] = c.getString(TAG_ID);
                    // optString gives an empty string when the key is absent, so this line can't
                    // drop the row.
                    this.rfc[i] = c.optString("date_delivered");

                    // Cells hold two lines. With code X and type Y, the cell reads X/ on the first
                    // line and Y on the second.
                    String codetype = code + "/" + "\n" + type;
                    String rfcStatus = rfc + "/" + "\n" + status;
                    HashMap<String, String> map = new HashMap<String, String>();
                    String bkgNo = c.getString("bkg_no");

                    map.put("bkg_no", bkgNo);

                    // Under TAG_CODE the row map stores the customer name, not the code.
                    map.put(TAG_CODE, customerName);
                    map.put(TAG_CONTAINER_TYPE, codetype);
                    map.put(TAG_CONTAINER_STATUS, rfcStatus);

                    map.put(TAG_ID, c.getString(TAG_ID));
                    map.put("jc_id", c.optString("jc_id"));
                    map.put(TAG_CONTAINER_NO, c.getString(TAG_CONTAINER_NO));
                    map.put(TAG_CONTAINER_ID, c.getString(TAG_CONTAINER_ID));

                    // The single M in dd/M/yy drops the month's leading zero, so month 03 prints
                    // as 3.
                    SimpleDateFormat outputFormat = new SimpleDateFormat("dd/M/yy HH:mm");
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date tmpDate = inputFormat.parse(c.optString("rfc"));
                    String shownDate = outputFormat.format(tmpDate);
                    map.put(TAG_RFC, shownDate);

                    map.put(TAG_CONTAINER_NO, c.getString(TAG_CONTAINER_NO));
                    map.put("vol", c.optString("vol"));
                    map.put("pod", c.optString("pol_code") + "\n" + c.optString("pod_code"));
                    map.put("vessel", c.optString("vessel_name"));

                    outputFormat = new SimpleDateFormat("dd/M/yy HH:mm");
                    inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    tmpDate = inputFormat.parse(c.optString("eta_date"));
                    shownDate = outputFormat.format(tmpDate);
                    map.put("eta", shownDate);

                    map.put("name", c.getString("customer_name"));
                    // The literal text null from the server becomes an empty remark.
                    map.put("remarks", !c.getString("container_remark").equalsIgnoreCase("null") ? c.getString("container_remark") : "");
                    map.put("rot_bkg", c.getString("rot_no") + "\n" + bkgNo);

                    String delivered = c.getString("date_delivered");
                    SimpleDateFormat mDateFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    String rfcText = c.getString("rfc");
                    SimpleDateFormat mDateFormat2 = new SimpleDateFormat("dd/MM/yy HH:mm");
                    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    // rfd_days shows the delivery time above the rfc time, both with two-digit
                    // months.
                    map.put("rfd_days", mDateFormat.format(dateFormat.parse(delivered)) + "\n" + mDateFormat2.format(dateFormat2.parse(rfcText)));
                    map.put("contr_size", c.getString("container_name") + "\n" + c.getString("code"));
                    // optString leaves a missing days or haulier value as an empty line instead of
                    // dropping the row.
                    map.put("closing_haulier", c.optString("days") + "\n" + c.optString("haulier"));

                    // The raw date_delivered string is kept for the month filter and the sort in
                    // displayMonthly.
                    map.put("date_delivered", c.getString("date_delivered"));
                    Log.d("ffffffffffffffff", Arrays.toString(this.rfc));

                    // Rows are appended and the list is never cleared here, so each page adds to
                    // what earlier pages loaded. A failing getString or date parse leaves out this
                    // row alone.
                    list.add(map);
                    } catch (Exception rowError) {
                        rowError.printStackTrace();
                    }
                }
            } else {
                // Setting isComplete here stops paging and tells updateList to drop the footer.
                isComplete = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A reply that can't be read ends paging and is said, so no page is skipped unseen.
            isComplete = true;
            TaskHelper.showUnreachable(TO_COLLECT_IMPORT_U.this);
        }
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss. On a parse failure it prints the stack trace and returns null.
     */
    private Date stringToDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date parsed = null;
        try {
            parsed = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d("date", date);
        Log.d("datee", String.valueOf(parsed));
        return parsed;
    }

    /**
     * Set when the server stops answering success or a request fails, and reset in onResume. It
     * decides whether the footer shows and whether onLoadMore loads another page.
     */
    boolean isComplete;
    private void updateList() {
        if (isComplete) {
            lv.removeFooterView(loadingFooter);
        } else if (lv.getFooterViewsCount() == 0) {
            // Sort and the month arrows redraw with the footer still there, so it is added once,
            // and not as a row that a tap opens.
            lv.addFooterView(loadingFooter, null, false);
        }
        // An empty month shows the no-record label and drops the footer, even when later pages
        // might still hold rows for that month.
        if (mToCollectListMonthly.size() == 0) {
            TextView noRecord = (TextView)findViewById(R.id.norecord);
            noRecord.setVisibility(View.VISIBLE);
            lv.removeFooterView(loadingFooter);
        } else {
            TextView noRecord = (TextView)findViewById(R.id.norecord);
            noRecord.setVisibility(View.GONE);
        }

        // setListAdapter with a new adapter resets the scroll, so the first visible position is
        // saved here and restored after layout through post.
        final int currentPosition = lv.getFirstVisiblePosition();

        // A new adapter is built from mToCollectListMonthly on every redraw, so positions in both
        // listeners index that list.
        adapter = new simpleCustomAdapter(this,
                R.layout.multiple_data, mToCollectListMonthly, new String[]{
                "name", "rfd_days", "rot_bkg", "contr_size", "closing_haulier"}, new int[]{R.id.name, R.id.rfd_days, R.id.rot_bkg, R.id.contr_size, R.id.closing_haulier});

        setListAdapter(adapter);
        lv.post(new Runnable() {

            @Override
            public void run() {
                lv.setSelection(currentPosition);
            }
        });

        AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The static flag on the detail screen is set before that screen is started.
                Backlogs_Details_Activity_U.isMyShipment = false;
                Intent intent = new Intent(getApplicationContext(), Backlogs_Details_Activity_U.class);
                intent.putExtra("section", "To Collect - Import MT");
                // The row's id and jc_id go through default preferences under bj_ii and jc_id, not
                // as extras. commit writes them synchronously, so they are stored before the
                // detail screen starts.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(TO_COLLECT_IMPORT_U.this).edit();
                editor.putString("bj_ii", mToCollectListMonthly.get(position).get("id"));
                editor.putString("jc_id", mToCollectListMonthly.get(position).get("jc_id"));
                editor.commit();
                startActivity(intent);
            }
        };

        AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // A long tap shows both buttons, empties selectedList and clears the checks.
                // Returning true consumes the tap, so the short-click listener does not also open
                // the details.
                selectMany.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
                if (selectedList != null) {
                    selectedList.clear();
                    adapter.changeVisibility(true);
                    adapter.clearCheck();
                }

                longTap = true;
                return true;
            }
        };

        lv.setOnItemClickListener(mItemClickListener);
        lv.setOnItemLongClickListener(mItemLongClickListener);

        // A new scroll listener is attached on each redraw. It loads another page only while
        // isComplete is false. sorting is reset so that the redraw after that page sorts newest
        // first.
        lv.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                if (!isComplete) {
                    sorting = false;
                    PAGE += 1;
                    // This call starts the task with execute, while onResume goes through
                    // TaskHelper.
                    new LoadJobs().execute();
                }
                return true;
            }
        });
    }

    /**
     * Replaced by each updateList. The update button reads its checkBoxState by position in
     * mToCollectListMonthly.
     */
    simpleCustomAdapter adapter;
    Calendar cal;
    Button sort;
    /**
     * currentMonth runs from 1 to 12 and currentYear is the full year. Both start at today in
     * onCreate and move with the arrows.
     */
    int currentMonth;
    int currentYear;
    /**
     * Flipped by each displayMonthly call; when it is false, the next redraw sorts newest first.
     */
    boolean sorting = false;
    boolean mNextMonth = true;
    private boolean sortAsc = true;
    private boolean sortName = false;
    /**
     * Page number sent with each load. onResume resets it to 1 and onLoadMore raises it.
     */
    private int PAGE = 1;
    /**
     * Cleared by the first LoadJobs, so only that load shows the progress dialog.
     */
    boolean isFirstLoad = true;
}
