/*
 * Shows one month of job rows from a server as a paged list, with month stepping, a total volume
 * label, detail views and a multi-select update. LoadJobs runs updateJSONdata off the UI thread,
 * which posts key, type, page, month and year and appends the parsed rows to mJobList. Its
 * onPostExecute then calls updateList1, which rebuilds the adapter and attaches the click,
 * long-press and endless-scroll listeners. The month buttons and onResume reset PAGE, isComplete
 * and mJobList before starting a new load. Scrolling to the end advances PAGE until isComplete is
 * set.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the UI thread and LoadJobs' background thread:
 * updateJSONdata reads PAGE, currentMonth, currentYear and mJobList, and writes vol and
 * isComplete, which onPostExecute reads back.
 */
public class Inyard_Export_Activity extends ListActivity {

    /**
     * Shown only when a load starts with isFirstLoad set, and dismissed after every load.
     */
    private ProgressDialog pDialog;
    private Button cancel;
    ListView lv;
    private Button selectMany;
    JSONParser jsonParser = new JSONParser();
    /**
     * Rows gathered across pages for the shown month. It is replaced by a new list rather than
     * cleared, so a load still running keeps its reference to the old list.
     */
    private ArrayList<HashMap<String, String>> mJobList;
    private ArrayList<HashMap<String, String>> mJobListMonthly;
    boolean mNextMonth = true;
    /**
     * One-based month (Calendar.MONTH plus 1), sent zero-padded as MONTH.
     */
    int currentMonth;
    int currentYear;
    Calendar cal;

    simpleCustomAdapter adapter;
    private boolean longTap = false;
    TextView totalVol;
    /**
     * Total volume text from the latest successful response, shown in totalVol and in its dialog.
     */
    String vol;

    /**
     * Sent as the KEY parameter with every request.
     */
    private static final String TAG_KEY = "traiy";
    /**
     * Sent as the TYPE parameter with every request.
     */
    private static final String TYPE = "EXPORT";

    // ALL JSON node names
    private static final String TAG_POSTS = "data";
    private static final String TAG_ID = "id";
    private static final String TAG_NAME = "name";

    //delivery date
    private static final String TAG_DEL_DATE = "date_delivered";

    //Delivery location
    private static final String TAG_DEL_LOCATION = "del_location";

    //Eta Date
    private static final String TAG_ETA_DATE = "eta_date";

    //Last day
    private static final String TAG_LAST_DAY = "last_day";

    //tag bkg number
    private static final String TAG_BKG_NO = "bkg_no";

    //Rotation Number
    private static final String TAG_ROT_NO = "rot_no";

    //Code
    private static final String TAG_CODE = "code";

    //Container Size
    private static final String TAG_SIZE = "size";

    //tag container type
    private static final String TAG_CONTAINER_TYPE = "container_type";

    //time
    private static final String TAG_C_TIME = "c_time";

    //unit
    private static final String TAG_UNIT = "unit";

    //rfc
    private static final String TAG_RFC = "rfc";

    //rfd
    private static final String TAG_RFD = "rfd";

    //container_name
    private static final String TAG_CONTAINER_NAME = "container_name";

    //container_no
    private static final String TAG_CONTAINER_NO = "container_no";

    //remark
    private static final String TAG_REMARK = "remark";

    //container_status
    private static final String TAG_CONTAINER_STATUS = "container_status";

    private static final String TAG_POL = "pol";
    private static final String TAG_POD = "pod";

    //container Id
    private static final String TAG_CONTAINER_ID = "container_id";

    //vessel id
    private static final String TAG_VESSEL_ID = "vessel_id";

    //depot id to be used for delivery
    private static final String TAG_JOB_DEPOT_ID = "depot_id";

    //job number
    private static final String TAG_JOB_NO = "job_no";

    //terminal id
    private static final String TAG_TERMINAL_ID = "terminal_id";

    //job type
    private static final String TAG_JOB_TYPE = "job_type";

    //job status
    private static final String TAG_JOB_STATUS = "job_status";

    /**
     * Both are set in onCreate from the IPADDRESS preference, with a default when it is unset;
     * SERVER_URL is the POST target.
     */
    private static String IP_ADDRESS;
    private static String SERVER_URL;

    // JSONArray of items
    private JSONArray jobs = null;
    /**
     * One-based page number: reset to 1 on a month change and in onResume, and raised by
     * onLoadMore.
     */
    private int PAGE = 1;
    /**
     * Reallocated for each successful page at that page's length, so they hold ids from the latest
     * page only; a row that fails part way leaves null or a partial entry at its index.
     */
    private String[] c_ids;
    private String[] job_ids;
    /**
     * Rows picked for the batch update. The update button adds checked rows to it and a long press
     * clears it.
     */
    private ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String, String>>();
    /**
     * Lets onPreExecute show the progress dialog once after each reset by a month button.
     */
    boolean isFirstLoad = true;
    /**
     * Set once the server stops answering "success" or its reply can't be read; it blocks
     * onLoadMore and removes the loading footer.
     */
    boolean isComplete;
    View loadingFooter;

    /**
     * Only sets up views and listeners. The first load comes from onResume, which runs after
     * onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_activity);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading to in yard...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);

        // Inflated with no parent; updateList1 adds it as a list footer while more pages may
        // exist.
        loadingFooter = getLayoutInflater().inflate(R.layout.loadingfooter, null, false);
        lv = getListView();

        //Hashmap ArrayList
        mJobList = new ArrayList<HashMap<String, String>>();

        IP_ADDRESS = pref.getString("IPADDRESS", "http://service-host.example/service");
        SERVER_URL = IP_ADDRESS;

        //lable months
        TextView prevMonth = (TextView)findViewById(R.id.prev_month);
        TextView nextMonth = (TextView)findViewById(R.id.next_month);

        // headings
        TextView import_heading = (TextView)findViewById(R.id.ship_import_label);
        // The shared import layout is relabelled for this screen: heading and two column headers.
        import_heading.setText("In Yard - Export MT");

        TextView item2_b = (TextView)findViewById(R.id.item2_b);
        item2_b.setText("IN YARD\n# Days");

        TextView item5_b = (TextView)findViewById(R.id.item5_b);
        item5_b.setText("HAULIER");

        // Final so the month listeners can move it. It holds the shown month, and currentMonth and
        // currentYear are read back from it after each move.
        final Calendar calendar = Calendar.getInstance();
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentYear = calendar.get(Calendar.YEAR);
        Log.d("Current", String.valueOf(currentMonth));

        prevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(currentMonth >= 1) {
                    mNextMonth = false;
                    // Calendar.add rolls the year, so stepping back from month 1 gives
                    // Calendar.MONTH 11, so currentMonth 12 and currentYear one lower.
                    calendar.add(Calendar.MONTH, -1);
                    currentMonth = calendar.get(Calendar.MONTH) +1;
                    currentYear = calendar.get(Calendar.YEAR);
                    System.out.println ("currentMonth " + currentMonth);
                    System.out.println ("currentYear " + currentYear);

                    // Restarting at page 1 on a new list keeps the new month's rows from being
                    // appended to the old month's, and a load still running for the old month no
                    // longer fills it; isFirstLoad makes the progress dialog show again.
                    isFirstLoad = true;
                    PAGE = 1;
                    isComplete = false;
                    mJobList = new ArrayList<HashMap<String, String>>();

                    TaskHelper.execute(new LoadJobs());
                }
            }
        });

        nextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentMonth <= 12) {
                    mNextMonth = true;
                    // Stepping forward from month 12 gives currentMonth 1 and currentYear one
                    // higher.
                    calendar.add(Calendar.MONTH, 1);
                    currentMonth = calendar.get(Calendar.MONTH) +1;
                    currentYear = calendar.get(Calendar.YEAR);
                    System.out.println ("currentMonth " + currentMonth);
                    System.out.println ("currentYear " + currentYear);

                    // Same reset as the previous-month button, so the new month starts on a fresh
                    // list from page 1.
                    isFirstLoad = true;
                    PAGE = 1;
                    isComplete = false;
                    mJobList = new ArrayList<HashMap<String, String>>();

                    TaskHelper.execute(new LoadJobs());
                }
            }
        });

        cancel = (Button)findViewById(R.id.cancel);
        // Hidden until a long press turns on selection mode.
        cancel.setVisibility(View.INVISIBLE);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves selection mode by starting this screen anew and finishing the current
                // one, so checks and selectedList are dropped and the list reloads from page 1.
                Intent intent = new Intent(Inyard_Export_Activity.this, Inyard_Export_Activity.class);
                startActivity(intent);
                finish();
            }
        });

        selectMany = (Button)findViewById(R.id.update);
        selectMany.setVisibility(View.INVISIBLE);
        selectMany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // checkBoxState is indexed like the adapter's rows, so checked positions map straight
                // onto the rows shown. selectedList is only cleared on a long press, so it keeps picks made
                // since the last one.
                for (int i = 0; i < adapter.checkBoxState.length; i++) {
                    if (adapter.checkBoxState[i]) {
                        selectedList.add(adapter.getItem(i));
                    }
                }

                // With nothing checked, only an alert is shown and no screen is started.
                if (selectedList.size() == 0) {
                    AlertDialog.Builder alertBox = new AlertDialog.Builder(Inyard_Export_Activity.this);
                    alertBox.setMessage("Please check at least one box to update.");
                    alertBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        // do something when the button is clicked
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertBox.create().show();

                } else {
                    longTap = false;

                    Intent intent = new Intent(Inyard_Export_Activity.this, IY_IMPORT_STATUS.class);
                    // ArrayList and HashMap of Strings are both Serializable, so the selected rows
                    // can travel as one extra.
                    intent.putExtra("selectedList", selectedList);
                    startActivity(intent);

                    // Selection controls and checkboxes are hidden once the rows are sent.
                    selectMany.setVisibility(View.INVISIBLE);
                    cancel.setVisibility(View.INVISIBLE);
                    adapter.changeVisibility(false);
                }
            }
        });

        totalVol = (TextView)findViewById(R.id.totalVol);
        totalVol.setSelected(true);
        totalVol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Inyard_Export_Activity.this);
                builder.setTitle("Total Volume");
                builder.setMessage(vol).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.create().show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each start or return to the screen resets paging and loads page 1 into a new list.
        // isFirstLoad is not set here, so the progress dialog appears on the first load and after
        // month changes only.
        mJobList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
        TaskHelper.execute(new LoadJobs());
    }


    public void addComment(View view) {
        // Starts another instance of this screen on top, without finishing this one.
        Intent intent = new Intent(Inyard_Export_Activity.this, Inyard_Export_Activity.class);
        startActivity(intent);
    }

    /**
     * Runs on the background thread of LoadJobs. It fetches one page for the selected month
     * and appends its rows to mJobList. Any response other than "success" sets isComplete,
     * which stops the endless scroll from asking for more pages.
     */
    public void updateJSONdata() {
        // The list this load fills; a month change or a return to the screen starts a new one.
        ArrayList<HashMap<String, String>> list = mJobList;
        try {

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("KEY", TAG_KEY));
            params.add(new BasicNameValuePair("TYPE", TYPE));
            params.add(new BasicNameValuePair("PAGE", String.valueOf(PAGE)));
            // Month is padded to two digits: month 3 is sent as "03".
            params.add(new BasicNameValuePair("MONTH", String.format("%02d", currentMonth)));
            params.add(new BasicNameValuePair("YEAR", String.valueOf(currentYear)));

            // JSON Object
            JSONObject json = jsonParser.makeHttpRequest(getApplicationContext(),SERVER_URL, "POST", params);
            Log.d("to deliver attempt", json.toString());
            // mJobList was replaced while the request was out, so this reply belongs to an earlier
            // month or visit and is dropped.
            if (list != mJobList)
                return;

            // Checking for SUCCESS TAG
            String res = json.getString("response");

            if(res.equalsIgnoreCase("success")){
                vol = json.optString("vol");
                // json success, tag is found
                jobs = json.getJSONArray("data");
                // Sized to this page, so the indexes line up with jobs.
                c_ids = new String[jobs.length()];
                job_ids = new String[jobs.length()];

                // looping through all items
                for(int i = 0; i < jobs.length(); i++){
                    JSONObject c = jobs.getJSONObject(i);
                    try { // a row that can't be read is left out, not the rest of the page
                    // Storing each json item in variable
                    String code = c.getString(TAG_CODE);
                    String container_type = c.getString(TAG_CONTAINER_TYPE);
                    String rfc = c.getString(TAG_RFC);
                    String container_id = c.getString(TAG_CONTAINER_ID);
                    String container_name = c.getString(TAG_CONTAINER_NAME);
                    String job_id = c.getString(TAG_ID);

                    c_ids[i] = c.getString(TAG_CONTAINER_ID);
                    job_ids[i] = c.getString(TAG_ID);

                    // SimpleDateFormat is not thread safe, so new ones are made per row on this
                    // thread. Server times like yyyy-MM-dd HH:mm:ss are shown as dd/MM/yy HH:mm,
                    // dropping the seconds and the first two digits of the year.
                    SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    SimpleDateFormat shownFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
                    String yardIn = c.optString("yard_in");

                    // A JSON null comes back from optString as the text "null", which is shown as
                    // blank. A missing key gives an empty string, which fails to parse, and the
                    // row's catch leaves this row out.
                    if (yardIn.equalsIgnoreCase("null")){
                        yardIn = "";
                    } else {
                        yardIn = shownFormat.format(serverFormat.parse(yardIn));
                    }

                    // tmp hashmap for single item
                    HashMap<String, String> map = new HashMap<String, String>();

                    String bkg_no = c.getString(TAG_BKG_NO);

                    // adding each child node to HashMap key => value
                    map.put(TAG_BKG_NO, bkg_no);
                    map.put(TAG_CODE, code);
                    map.put(TAG_CONTAINER_TYPE, container_type);
                    map.put("yard_in", yardIn);
                    map.put(TAG_CONTAINER_ID, container_id);
                    map.put(TAG_CONTAINER_NAME, container_name);
                    map.put(TAG_ID, job_id);
                    // The list's name column shows the customer name.
                    map.put("name", c.getString("customer_name"));
                    map.put("jc_id", c.optString("jc_id"));
                    // The five keys rot_bkg, rfd_days, contr_size, closing_haulier and name are
                    // the ones the adapter binds. Each two-part value is put on two lines: here
                    // the rotation number above the booking number.
                    map.put("rot_bkg", c.getString("rot_no") + "\n" + bkg_no);
                    // optString gives an empty string when days is missing, leaving the second
                    // line blank.
                    map.put("rfd_days", yardIn + "\n" + c.optString("days"));
                    map.put("contr_size", c.getString(TAG_CONTAINER_NAME) + "\n" + c.getString("code"));
                    map.put("closing_haulier", c.optString("haulier"));
                    map.put(TAG_DEL_DATE, c.getString(TAG_DEL_DATE));

                    map.put("rot", c.getString(TAG_ROT_NO));

                    // Unlike rfc, this field is parsed with no null check. A value that is not a
                    // date leaves this row out.
                    String shownDate = shownFormat.format(serverFormat.parse(c.getString(TAG_RFD)));
                    map.put(TAG_RFD, shownDate);

                    // When rfc is the text "null", no rfc key is put, so readers of the row find
                    // it absent.
                    if (!c.getString(TAG_RFC).equalsIgnoreCase("null")){

                        shownDate = shownFormat.format(serverFormat.parse(c.getString(TAG_RFC)));
                        map.put(TAG_RFC, shownDate);
                    }

                    map.put("container", c.getString(TAG_CONTAINER_NAME) + "/" + c.getString(TAG_CONTAINER_TYPE));
                    map.put("haulier", c.getString("haulier"));
                    // The literal "null" from a JSON null is turned into an empty remark; status
                    // fields below do the same.
                    map.put("remarks", !c.getString("container_remark").equalsIgnoreCase("null") ? c.getString("container_remark") : "");
                    map.put(TAG_CONTAINER_STATUS, !c.getString(TAG_CONTAINER_STATUS).equalsIgnoreCase("null") ? c.getString(TAG_CONTAINER_STATUS) : "");
                    map.put(TAG_JOB_TYPE, c.getString(TAG_JOB_TYPE));
                    map.put("vol", c.getString("vol"));
                    map.put("eta", c.getString("eta"));
                    map.put("pol", c.getString("pol_code") + "/" + c.getString("pod_code"));
                    map.put("vessel_name", c.getString("vessel_name"));

                    map.put(TAG_JOB_STATUS, !c.getString(TAG_JOB_STATUS).equalsIgnoreCase("null") ? c.getString(TAG_JOB_STATUS) : "");

                    // adding item to list
                    list.add(map);
                    } catch (Exception rowError) {
                        rowError.printStackTrace();
                    }
                }

            } else {
                // no more pages to load
                isComplete = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A reply that can't be read ends paging and is said, so no page is skipped unseen.
            isComplete = true;
            TaskHelper.showUnreachable(Inyard_Export_Activity.this);
        }
    }

    private Date stringToDate(String aDate){

        SimpleDateFormat shownFormat = new SimpleDateFormat("dd/MM/yy HH:mm");

        Date date = null;
        try {
            date = shownFormat.parse(aDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    private void updateList() {

        setListAdapter(adapter);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0){
                    Intent in = new Intent(getApplicationContext(), My_Shipment_Detail_Import.class);
                    startActivity(in);
                }
            }
        });
    }

    /**
     * One page load: onPreExecute may show the dialog, doInBackground fetches and parses, and
     * onPostExecute rebuilds the list on the UI thread.
     */
    public class LoadJobs extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            if (isFirstLoad) {
                isFirstLoad = false;
                pDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // All network and parsing work stays off the UI thread; the rows and flags it sets are
            // read in onPostExecute.
            updateJSONdata();
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            // The footer is removed first; updateList1 adds it back only while isComplete is
            // false.
            lv.removeFooterView(loadingFooter);
            updateList1();
            // Jumps to the top now, but the restore that updateList1 posted runs after this, so
            // the saved position wins.
            lv.setSelectionAfterHeaderView();
            totalVol.setText(vol);
            pDialog.dismiss();

        }
    }

    /**
     * Called after every load. It rebuilds the adapter from the whole of mJobList and re-attaches
     * every listener, so the adapter always reflects all pages loaded so far.
     */
    private void updateList1(){
        if(isComplete){
            lv.removeFooterView(loadingFooter);
        } else {
            // Not a row that a tap opens, and added once.
            if (lv.getFooterViewsCount() == 0)
                lv.addFooterView(loadingFooter, null, false);
        }

        // An empty list shows the no-record label and drops the footer, so no scroll can ask for
        // more.
        if (mJobList.size() == 0){
            TextView norecord = (TextView)findViewById(R.id.norecord);
            norecord.setVisibility(View.VISIBLE);
            lv.removeFooterView(loadingFooter);
        } else {
            TextView norecord = (TextView)findViewById(R.id.norecord);
            norecord.setVisibility(View.GONE);
        }

        // Saved before the adapter is replaced, since setListAdapter resets the scroll position.
        int currentPosition = lv.getFirstVisiblePosition();

        // Each key in the String array is shown in the view id at the same index of the int array.
        adapter = new simpleCustomAdapter(
                Inyard_Export_Activity.this, R.layout.multiple_data,
                mJobList, new String[]{ "name", "rfd_days", "rot_bkg", "contr_size", "closing_haulier" }, new int[]{
                R.id.name, R.id.rfd_days, R.id.rot_bkg,
                R.id.contr_size, R.id.closing_haulier});

        // updating listview
        setListAdapter(adapter);
        // keep the scroll position after the adapter is replaced
        lv.post(new Runnable() {

            @Override
            public void run() {
                lv.setSelection(currentPosition);
            }
        });

        lv.setLongClickable(true);
        // Selection is tracked by the adapter's checkboxes, not by the ListView's own choice mode.
        lv.setChoiceMode(ListView.CHOICE_MODE_NONE);

        AdapterView.OnItemClickListener lvClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Static flag on the detail screen, set before it starts.
                Backlogs_Details_Activity_U.isMyShipment = false;
                Intent intent = new Intent(getApplicationContext(), Backlogs_Details_Activity_U.class);
                intent.putExtra("section", "In Yard - Export MT");

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Inyard_Export_Activity.this);
                SharedPreferences.Editor editor = pref.edit();

                // commit writes synchronously, so the detail screen can read these keys as soon as
                // it starts. Positions index the adapter's rows directly because the list has no
                // header view.
                editor.putString("bj_ii", adapter.getItem(position).get("id"));
                editor.putString("jc_id", adapter.getItem(position).get("jc_id"));
                editor.commit();

                startActivity(intent);
            }
        };

        AdapterView.OnItemLongClickListener lvLongClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on any row turns on selection mode and clears earlier picks; the
                // pressed row itself is not checked. Returning true stops a normal click from also
                // firing.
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

        // updating listview
        lv.setOnItemClickListener(lvClickListener);
        lv.setOnItemLongClickListener(lvLongClickListener);

        // load the next page when the end of the list is reached
        lv.setOnScrollListener(new EndlessScrollListener() {

            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {

                // PAGE only advances while the server still has pages; each load appends to
                // mJobList rather than replacing it.
                if (!isComplete) {

                    PAGE = PAGE + 1;
                    TaskHelper.execute(new LoadJobs());
                }

                return true;
            }
        });
    }

}
