/*
 * Shows import backlog rows for one calendar month of ETA date, loading them page by page from the
 * server and letting the user re-sort, step between months and tick rows for a bulk status update.
 * onResume resets to page 1 and starts LoadJobs, whose background step updateJSONdata appends each
 * page to mJobList; onPostExecute then calls displayMonthly. displayMonthly filters mJobList into
 * mJobListMonthly by currentMonth and currentYear, sorts it, requests the month's total volume and
 * rebuilds the list through updateList. Scrolling near the end adds one to PAGE and runs LoadJobs
 * again until isComplete is set. displayMonthly replaces mJobListMonthly and updateList then
 * builds a new adapter from it, which keeps adapter positions, checkbox states and the tap
 * handlers' indexes in step.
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

public class BACKLOGS_IMPORT_U extends ListActivity {

    Calendar cal;
    JSONParser jsonParser = new JSONParser();
    ListView lv;
    /**
     * IP_ADDRESS and SERVER_URL are static, so onCreate's value from the "IPADDRESS" preference is
     * shared by every instance; both hold the same URL, IP_ADDRESS for the Volley total request
     * and SERVER_URL for the paged job request.
     */
    private static String IP_ADDRESS;
    private ProgressDialog pDialog;
    private static String SERVER_URL;
    private Button cancel, selectMany;
    private static final String TAG_CODE = "code";
    private static final String TAG_CONTAINER_TYPE = "container_type";
    private static final String TAG_CONTAINER_STATUS = "container_status";
    private static final String TAG_C_NAME = "customer_name";
    /**
     * Per-page scratch arrays, reallocated to the row count of each successful page, so they only
     * ever hold the latest page's values.
     */
    private String[] c_names, c_ids, c_no, job_ids, job_container_status;
    private static final String TAG_POSTS = "data";
    private static final String TAG_RFC = "rfc";
    private static final String TAG_CONTAINER_NO = "container_name";
    private static final String TAG_CONTAINER_ID = "container_id";
    private static final String TAG_ID = "id";
    private static final String TAG_BKG_NO = "bkg_no";
    private static final String TAG_KEY = "bl";
    private static final String TYPE = "IMPORT";
    /**
     * Counts of rows with status "TO COL" or "TO DEL"; doInBackground zeroes both before each
     * page, so they count one page at a time.
     */
    private int to_col = 0, to_del = 0;
    private JSONArray jobs = null;
    /**
     * mJobList holds every row loaded so far across pages; selectedList gathers the ticked rows
     * for a bulk update and is emptied on each long press.
     */
    private ArrayList<HashMap<String, String>> mJobList, selectedList = new ArrayList<HashMap<String, String>>();
    /**
     * The rows of mJobList whose ETA falls in currentMonth of currentYear, in the current sort
     * order; the adapter, its checkbox states and the tap handlers all index into this list.
     */
    private ArrayList<HashMap<String, String>> mJobListMonthly;
    simpleCustomAdapter adapter;
    private boolean sortAsc = true;
    View loadingFooter;
    String name;
    private boolean sortName = false;
    private boolean longTap = false;
    /**
     * Page number sent to the server, starting at 1; onResume resets it and onLoadMore adds one
     * before each further load.
     */
    private int PAGE = 1;
    boolean isFirstLoad = true;
    /**
     * Once set, onLoadMore starts no more loads and updateList removes the loading footer.
     */
    boolean isComplete;
    /**
     * currentMonth runs 1 to 12 (January is 1), matching the month read from each row and the
     * two-digit MON parameter.
     */
    int currentMonth;
    int currentYear;
    TextView total;
    boolean mNextMonth = true;
    /**
     * Chooses the direction of the next displayMonthly call: false sorts newest ETA first and sets
     * it true, true sorts oldest first and sets it false, so repeated calls alternate.
     */
    boolean sorting = false;
    Button sort;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_activity);

        // Created once and reused; being cancelable, the back key closes it while the load keeps
        // running.
        pDialog = new ProgressDialog(BACKLOGS_IMPORT_U.this);
        pDialog.setMessage("Loading to backlogs...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);

        sort = (Button) findViewById(R.id.sort);
        sort.setClickable(true);
        sort.setBackgroundResource(R.drawable.desc_arrow);

        sort.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each tap re-filters the month and flips the order through the sorting flag; the
                // arrow drawable then shows the direction the next tap will apply.
                displayMonthly();
            }

        });
        to_del = 0;
        to_col = 0;

        // return the default SharedPreferences object
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Inflated once so updateList and onPostExecute add and remove the same footer view.
        loadingFooter = getLayoutInflater().inflate(R.layout.loadingfooter, null, false);
        lv = getListView();

        mJobList = new ArrayList<HashMap<String, String>>();
        // getting ip_address value
        IP_ADDRESS = sp.getString("IPADDRESS", "http://service.example/service");
        SERVER_URL = IP_ADDRESS;

        TextView title = (TextView) findViewById(R.id.ship_import_label);
        title.setText("Backlogs - Import Laden");

        TextView lastDayHaulier = (TextView) findViewById(R.id.item5_b);
        TextView podEtaDays = (TextView) findViewById(R.id.item2_b);

        lastDayHaulier.setText("LAST DAY\nHAULIER");
        podEtaDays.setText("POD ETA\n# Days");

        cancel = (Button) findViewById(R.id.cancel);
        cancel.setVisibility(View.INVISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting a new copy and finishing this one drops checkbox mode and reloads from
                // page 1.
                Intent intent = new Intent(BACKLOGS_IMPORT_U.this, BACKLOGS_IMPORT_U.class);
                startActivity(intent);
                finish();
            }
        });

        selectMany = (Button) findViewById(R.id.update);
        selectMany.setVisibility(View.INVISIBLE);
        selectMany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkBoxState is indexed like mJobListMonthly, which the adapter was built
                // from, so position i is the row the user ticked.
                for (int i = 0; i < adapter.checkBoxState.length; i++) {
                    if (adapter.checkBoxState[i]) {
                        selectedList.add(mJobListMonthly.get(i));
                    }
                }
                // With nothing ticked only a notice is shown, and selection mode stays on.
                if (selectedList.size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BACKLOGS_IMPORT_U.this);
                    builder.setMessage("Please check at least one box to update.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    longTap = false;
                    // The ticked rows go as one serializable extra, an ArrayList of HashMaps;
                    // selection mode is then switched off here, while selectedList keeps its rows
                    // until the next long press empties it.
                    Intent i = new Intent(BACKLOGS_IMPORT_U.this, PC_Status_U_Activity.class);
                    i.putExtra("selectedList", selectedList);
                    i.putExtra("type", "bli");
                    startActivity(i);
                    cancel.setVisibility(View.INVISIBLE);
                    selectMany.setVisibility(View.INVISIBLE);
                    adapter.changeVisibility(false);
                }
            }
        });

        TextView previousMonth = (TextView) findViewById(R.id.prev_month);
        TextView nextMonth = (TextView) findViewById(R.id.next_month);


        // Both month listeners capture this one Calendar and step it; Calendar.add carries into
        // the year, so one step back from January 2024 gives month 12 of 2023.
        Calendar calendar = Calendar.getInstance();
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentYear = calendar.get(Calendar.YEAR);

        Log.d("Current", String.valueOf(currentMonth));
        previousMonth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // currentMonth is always 1 to 12 here, so each tap moves the month.
                if (currentMonth >= 1){
                    mNextMonth = false;
                    // Clearing sorting makes displayMonthly show the new month newest first;
                    // displayMonthly then sets the arrow itself.
                    sorting = false;
                    sort.setBackgroundResource(R.drawable.asc_arrow);
                    calendar.add(Calendar.MONTH, -1);
                    currentMonth = calendar.get(Calendar.MONTH) + 1;
                    currentYear = calendar.get(Calendar.YEAR);
                    System.out.println("currentMonth " + currentMonth);
                    System.out.println("currentYear " + currentYear);
                    displayMonthly();
                }
            }
        });

        nextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentMonth <= 12){
                    mNextMonth = true;
                    sorting = false;
                    sort.setBackgroundResource(R.drawable.asc_arrow);
                    calendar.add(Calendar.MONTH, 1);
                    currentMonth = calendar.get(Calendar.MONTH) + 1;
                    currentYear = calendar.get(Calendar.YEAR);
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
        sorting = false;
        // Every resume reloads from page 1, in place of the rows already loaded, and redraws with
        // sorting reset, so the list comes back newest first with each row once.
        mJobList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
        TaskHelper.execute(new LoadJobs());
    }

    public void addComment(View v) {
        // Starts a new copy of this screen without finishing this one.
        Intent intent = new Intent(BACKLOGS_IMPORT_U.this, BACKLOGS_IMPORT_U.class);
        startActivity(intent);
    }

    private void displayMonthly(){
        // A new list on each call, so repeated calls never duplicate rows.
        mJobListMonthly = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < mJobList.size(); i++) {
            // Each stored eta_date was written by updateJSONdata as "dd/MM/yy HH:mm"; the single
            // "M" here still parses a two-digit month, so "05/03/24 14:30" gives March 2024, and
            // "yy" is placed in the usual century window around the current date.
            Date date = stringToDate(mJobList.get(i).get("eta_date"));

            Log.d("Date", String.valueOf(date));

            cal = Calendar.getInstance();
            cal.setTime(date);

            // Calendar.MONTH counts from 0, hence the +1 below before comparing with currentMonth.
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);

            month = month+1;

            Log.d("Date1", String.valueOf(month)+" "+String.valueOf(year));

            if (month == currentMonth && year==currentYear){
                mJobListMonthly.add(mJobList.get(i));
            }
        }

        // Both comparators parse eta_date with the same pattern, and Collections.sort is stable,
        // so rows with equal dates keep their load order.
        if (sorting) {
            // sort by ascending
            Collections.sort(mJobListMonthly,new Comparator<HashMap<String, String>>() {
                SimpleDateFormat f = new SimpleDateFormat("dd/M/yy HH:mm");
                @Override
                public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
                    try {
                        return f.parse(o1.get("eta_date")).compareTo(f.parse(o2.get("eta_date")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // A date that fails to parse compares as equal instead of stopping the sort.
                    return 0;
                }
            });
        sorting = false;
        sort.setBackgroundResource(R.drawable.desc_arrow);
        }
        else {
            // sort by descending
            Collections.sort(mJobListMonthly,new Comparator<HashMap<String, String>>() {
                SimpleDateFormat f = new SimpleDateFormat("dd/M/yy HH:mm");
                @Override
                public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
                    try {
                        return f.parse(o2.get("eta_date")).compareTo(f.parse(o1.get("eta_date")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
            sorting = true;
            sort.setBackgroundResource(R.drawable.asc_arrow);
        }
        // The total is requested on every redraw, including each sort tap, and fills in whenever
        // the reply arrives.
        totalVol();
        updateList();
    }

    private void totalVol(){
        // requesting the total volume for the selected month
        StringRequest myReq = new StringRequest(Request.Method.POST, IP_ADDRESS,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("Login response", response);

                            JSONObject object = new JSONObject(response);

                            // getString throws when "response" is missing; the catch below logs it
                            // and the previous total stays on screen.
                            final String res = object.getString("response");

                            if (res!=null) {
                                TextView tv_total = (TextView) findViewById(R.id.totalVol);
                                tv_total.setText(res);
                                tv_total.setSelected(true);
                                // A tap shows the full total in a dialog whose OK button only
                                // closes it.
                                tv_total.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(BACKLOGS_IMPORT_U.this);
                                        builder.setTitle("Total Volume");
                                        builder.setMessage(res)
                                                .setCancelable(false)
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                    }
                                                });
                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.show();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BACKLOGS_IMPORT_U.this);
                // The user id falls back to the text "null" when the preference is absent and is
                // sent as it is.
                String id = sp.getString("id_export", "null");

                Map<String, String> params = new HashMap<String, String>();
                params.put("KEY", "cvol");
                params.put("USER_ID", id);
                params.put("TYPE", TAG_KEY);
                params.put("TYPE1", TYPE);
                params.put("DATA", "eta_date");
                // %02d pads the month to two digits, so March goes as "03" and December as "12".
                params.put("MON", String.format("%02d", currentMonth)); //The format method of string class requires an integer in this scenario
                params.put("YR", String.valueOf(currentYear));

                return params;
            }
        };
        MySingleton.getInstance(BACKLOGS_IMPORT_U.this).addToRequestQueue(myReq);
    }

    /**
     * Runs on the background thread from LoadJobs, so it only fills fields and does not touch
     * views. Each call fetches one page (PAGE) and appends it to mJobList; nothing is
     * cleared here. A return to the screen starts a new list, which a load still running from
     * before leaves alone. Any response other than "success" marks the list complete, which stops
     * further paging. A row that can't be read is left out alone; a reply that can't be read ends
     * paging and is said.
     */
    public void updateJSONdata() {
        ArrayList<HashMap<String, String>> list = mJobList;

        try {
            // return the default SharedPreferences object
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BACKLOGS_IMPORT_U.this);
            String userId = sp.getString("id_export", "null");

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("KEY", "bl"));
            params.add(new BasicNameValuePair("USER_ID", userId));
            params.add(new BasicNameValuePair("TYPE", "IMPORT"));
            params.add(new BasicNameValuePair("PAGE", String.valueOf(PAGE)));

            Log.d("request!", "starting");
            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(
                    getApplicationContext(),
                    SERVER_URL, "POST", params);

            Log.d("to deliver attempt", json.toString());
            // Compares references: when onResume has put a new list in mJobList, this page
            // belonged to the old one and is dropped without setting isComplete.
            if (list != mJobList)
                return;
            // A missing "response" key throws into the outer catch; equalsIgnoreCase also accepts
            // "SUCCESS".
            if (json.getString("response").equalsIgnoreCase("success")) {
                // Getting array of backlog entries
                jobs = json.getJSONArray(TAG_POSTS);

                c_names = new String[jobs.length()];
                c_ids = new String[jobs.length()];
                c_no = new String[jobs.length()];
                job_ids = new String[jobs.length()];
                job_container_status = new String[jobs.length()];

                // looping through all entries
                for (int i = 0; i < jobs.length(); i++) {
                    // This read sits outside the per-row try, so an element that is not an object
                    // ends the whole page through the outer catch.
                    JSONObject c = jobs.getJSONObject(i);
                    try { // a row that can't be read is left out, not the rest of the page

                    // Storing each json item in variable
                    String code = c.getString(TAG_CODE);

                    String container_type = c.getString(TAG_CONTAINER_TYPE);
                    String container_status = c.getString(TAG_CONTAINER_STATUS);

                    // The field keeps the customer name of the last row read; each map stores it
                    // under "code" below.
                    name = c.getString(TAG_C_NAME);
                    String eta_date = c.getString("eta_date");

                    c_ids[i] = c.getString(TAG_CONTAINER_ID);
                    c_no[i] = c.getString(TAG_CONTAINER_NO);

                    //Store the to_collect and jobs job number to array
                    job_ids[i] = c.getString(TAG_ID);
                    c_names[i] = c.getString(TAG_C_NAME);
                    job_container_status[i] = c.getString(TAG_CONTAINER_STATUS);
                    // The count is taken before the row's other fields are read, so a row that the
                    // row catch later leaves out is still counted.
                    if (job_container_status[i].equalsIgnoreCase("TO COL")) {
                        to_col = to_col + 1;
                    }
                    if (job_container_status[i].equalsIgnoreCase("TO DEL")) {
                        to_del = to_del + 1;
                    }
                    String rfc = c.getString(TAG_RFC);
                    String container_id = c.getString(TAG_CONTAINER_ID);
                    String id = c.getString(TAG_ID);

                    c_ids[i] = c.getString(TAG_CONTAINER_ID);
                    c_no[i] = c.getString(TAG_CONTAINER_NO);
                    job_ids[i] = c.getString(TAG_ID);
                    // For example code "C1" and type "T1" become "C1/\nT1", and the status is
                    // joined with the raw eta_date the same way.
                    container_type = code + "/\n" + container_type;
                    container_status = container_status + "/\n" + eta_date;

                    // creating new HashMap
                    HashMap<String, String> map = new HashMap<String, String>();

                    // adding each child node to HashMap key => value
                    String bkg_no = c.getString(TAG_BKG_NO);

                    map.put("bkg_no", bkg_no);
                    map.put("code", code);
                    map.put("container_type", container_type);
                    map.put("rfc", rfc);
                    map.put("container_id", container_id);
                    map.put("id", id);
                    // Some keys are written twice and the later put wins, so "code" ends up
                    // holding the customer name and "container_status" the status joined with the
                    // raw eta_date.
                    map.put("container_status", c.getString(TAG_CONTAINER_STATUS));

                    map.put("code", name);
                    map.put("container_name",c.getString(TAG_CONTAINER_NO));
                    map.put("container_type", container_type);
                    map.put("container_status", container_status);
                    map.put("vol", c.optString("vol"));
                    map.put("jc_id", c.optString("jc_id"));
                    // optString gives an empty string for absent keys, so these fields never drop
                    // a row, while a missing getString field throws and drops it.
                    map.put("pod", c.optString("pol_code") + "\n" + c.optString("pod_code"));
                    map.put("vessel", c.optString("vessel_name"));
                    // Server dates arrive as "yyyy-MM-dd HH:mm:ss": "2024-03-05 14:30:00" becomes
                    // "05/3/24 14:30" here and "05/03/24 14:30" in the fields below. A missing or
                    // malformed date throws, and the row's catch leaves this row out.
                    map.put("rfd", new SimpleDateFormat("dd/M/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.optString("rfd"))));
                    map.put("name", c.getString(TAG_C_NAME));

                    map.put("rot_bkg", c.getString("rot_no") + "\n" +bkg_no);

                    // For example eta_date "2024-03-05 14:30:00" and days "4" give "05/03/24
                    // 14:30\n4".
                    map.put("rfd_days", new SimpleDateFormat("dd/MM/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString("eta_date"))) + "\n" + c.optString("days"));
                    map.put("contr_size", c.getString(TAG_CONTAINER_NO) + "\n" + c.getString(TAG_CODE));
                    // Joins last_day, formatted the same way, with the haulier; a missing or
                    // malformed last_day drops the row.
                    map.put("closing_haulier", new SimpleDateFormat("dd/MM/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString("last_day"))) + "\n" + c.optString("haulier"));
                    map.put("date_delivered", c.getString("date_delivered"));
                    // displayMonthly and both sort comparators parse this stored form back.
                    map.put("eta_date", new SimpleDateFormat("dd/MM/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString("eta_date"))));
                    // The server's literal text "null" is shown as an empty remark.
                    map.put("remarks", (!c.getString("container_remark").equalsIgnoreCase("null")) ?
                            c.getString("container_remark") : "");

                    // adding HashList to ArrayList
                    list.add(map);
                    } catch (Exception rowError) {
                        rowError.printStackTrace();
                    }
                }
            }
            else {
                isComplete = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A reply that can't be read ends paging and is said, so no page is skipped unseen.
            isComplete = true;
            TaskHelper.showUnreachable(BACKLOGS_IMPORT_U.this);
        }
    }

    private void updateList() {
        // Sort and the month arrows redraw with the footer still there, so it is added once, and
        // not as a row that a tap opens.
        if (isComplete)
            lv.removeFooterView(loadingFooter);
        else if (lv.getFooterViewsCount() == 0)
            lv.addFooterView(loadingFooter, null, false);

        // An empty month shows the no-record text and takes the footer off even while more pages
        // remain, so no footer appears under an empty list.
        if (mJobListMonthly.size() == 0) {
            ((TextView) findViewById(R.id.norecord)).setVisibility(View.VISIBLE);
            lv.removeFooterView(loadingFooter);
        }
        else
            ((TextView) findViewById(R.id.norecord)).setVisibility(View.GONE);

        // A new adapter resets the scroll, so the first visible position is saved and restored
        // through post once the list has been laid out again.
        final int currentPosition = lv.getFirstVisiblePosition();
        // The key array and the view-id array pair up in order, so "name" fills R.id.name,
        // "rfd_days" fills R.id.rfd_days, and so on.
        adapter = new simpleCustomAdapter(this, R.layout.multiple_data, mJobListMonthly, new String[]{ "name", "rfd_days", "rot_bkg", "contr_size", "closing_haulier"},
                new int[]{ R.id.name, R.id.rfd_days, R.id.rot_bkg, R.id.contr_size, R.id.closing_haulier});

        // updating listview
        setListAdapter(adapter);
        lv.post(new Runnable() {
            @Override
            public void run() {
                // Restore the previous scroll position
                lv.setSelection(currentPosition);
            }
        });

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears a static flag on the details screen before opening it from this list.
                if (Backlogs_Details_Activity_U.isMyShipment) {
                    Backlogs_Details_Activity_U.isMyShipment = false;
                }

                // Starting new intent
                Intent detailIntent = new Intent(getApplicationContext(),
                        Backlogs_Details_Activity_U.class);

                detailIntent.putExtra("section", "Backlogs - Import Laden");

                // Store the selected ids in SharedPreferences for the details screen
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BACKLOGS_IMPORT_U.this);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("bj_ii", mJobListMonthly.get(position).get("id"));
                    editor.putString("jc_id", mJobListMonthly.get(position).get("jc_id"));

                    editor.commit();

                startActivity(detailIntent);

            }
        };

        AdapterView.OnItemLongClickListener longListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // Returning true below consumes the long press, so the ordinary item click does
                // not also open the details screen.
                selectMany.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
                // selectedList is created with the field, so this branch runs on every long press.
                if (selectedList != null) {
                    selectedList.clear();
                    adapter.changeVisibility(true);
                    adapter.clearCheck();
                }
                longTap = true;

                return true;
            }
        };
        lv.setOnItemClickListener(listener);
        lv.setOnItemLongClickListener(longListener);

        // Each redraw replaces the previous listener; a new page is only requested while
        // isComplete is false, and clearing sorting makes the next redraw show newest first.
        lv.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                if (!isComplete) {
                    sorting = false;
                    PAGE += 1;                    //indicate which page to load
                    // Unlike onResume, this path runs the task with execute directly.
                    new LoadJobs().execute();
                }
                return true;
            }
        });
    }

    private Date stringToDate(String aDate)
    {
        // Returns null when the text does not match the pattern, after logging the error.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/M/yy HH:mm");
        Date date = null;
        try {
            date = formatter.parse(aDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
    /**
     * Background Async Task to load the backlog entries by making an HTTP request
     * */
    public class LoadJobs extends AsyncTask<Void, Void, Boolean> {

        /**
         * Before starting background thread Show Progress Dialog on first load
         * */
        @Override
        protected void onPreExecute() {
            // isFirstLoad is never set back, so the dialog appears only for the first load of this
            // activity instance; later pages and resumes show just the list footer.
            if (isFirstLoad) {
                isFirstLoad = false;
                pDialog.show();
            }
        }

        /**
         * Retrieving backlog entries from the server
         * */
        @Override
        protected Boolean doInBackground(Void... args) {
            //reset total
            to_del = 0;
            // Zeroed before every page, so each page's counts start from nothing.
            to_col = 0;
            updateJSONdata();
            // onPostExecute ignores this result.
            return false;
        }

        /**
         * After completing background task dismiss the progress dialog and
         * show the data in UI
         * */
        protected void onPostExecute(Boolean result) {
            // Removed first; updateList, reached through displayMonthly, adds it back while
            // isComplete is still false.
            lv.removeFooterView(loadingFooter);
            displayMonthly();
            pDialog.dismiss();
        }
    }

    /**
     * Orders maps by the string under key with String.compareTo, which compares character by
     * character, so "10" sorts before "9".
     */
    class MapComparator implements Comparator<Map<String, String>> {
        private final String key;

        public MapComparator(String key) {
            this.key = key;
        }

        @Override
        public int compare(Map<String, String> map1,
                           Map<String, String> map2) {
            // TODO: Null checking, both for maps and values
            String val1 = map1.get(key);
            String val2 = map2.get(key);
            return val1.compareTo(val2);
        }
    }
}
