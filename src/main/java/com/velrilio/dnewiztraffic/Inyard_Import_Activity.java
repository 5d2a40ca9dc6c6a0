/*
 * Lists in-yard import laden jobs for one month. The jobs are fetched a page at a time from a
 * server and shown in a multi-column list. onResume and the previous/next month labels reset the
 * list and PAGE to 1 and run LoadJobs. Its doInBackground calls updateJSONdata, which POSTs key,
 * type, page, month and year and appends the parsed rows to mJobList; onPostExecute then rebuilds
 * the adapter in updateList1 and shows the total volume. Scrolling near the end raises PAGE and
 * loads again until isComplete is set by a non-success reply or an error. A tap stores the row's
 * ids in shared preferences and opens the detail screen, while a long press shows checkboxes whose
 * checked rows the update button hands to IY_IMPORT_STATUS.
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
import android.widget.SimpleAdapter;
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
 * As a ListActivity it works on the list found through getListView() and fills it with
 * setListAdapter, so the import_activity layout must hold the list with the platform's list id.
 */
public class Inyard_Import_Activity extends ListActivity {

    private Button cancel;
    private Button selectMany;
    TextView totalVol;

    // JSON parser class
    JSONParser jsonParser = new JSONParser();
    boolean mNextMonth = true;
    private static final String TAG_POSTS = "data";
    private static final String TAG_CONTAINER_TYPE = "container_type";
    private static final String TAG_CONTAINER_ID = "container_id";
    private static final String TAG_CONTAINER_NAME = "container_name";
    private static final String TAG_BKG_NO = "bkg_no";
    private static final String TAG_JOB_NO = "job_no";
    private static final String TAG_ROT_NO = "rot_no";
    private static final String TAG_C_TIME = "c_time";
    private static final String TAG_CODE = "code";
    private static final String TAG_CONTAINER_STATUS = "container_status";
    private static final String TAG_JOB_TYPE = "job_type";
    private static final String TAG_ID = "id";
    private static final String TAG_RFC = "rfc";
    private static final String TAG_RFD = "rfd";
    private static final String TAG_POL = "pol";
    private static final String TAG_POD = "pod";
    private static final String TAG_UNIT = "unit";
    private static final String TAG_NAME = "name";
    private static final String TAG_SIZE = "size";
    private static final String TAG_REMARK = "remark";
    private static final String TAG_DEL_DATE = "date_delivered";
    private static final String TAG_DEL_LOCATION = "del_location";
    private static final String TAG_CONTAINER_NO = "container_no";
    private static final String TAG_JOB_STATUS = "job_status";
    private static final String TAG_VESSEL_ID = "vessel_id";
    private static final String TAG_TERMINAL_ID = "terminal_id";
    private static final String TAG_ETA_DATE = "eta_date";
    private static final String TAG_JOB_DEPOT_ID = "depot_id";
    private static final String TAG_LAST_DAY = "last_day";
    /**
     * Sent unchanged as the KEY parameter of every request.
     */
    private static final String TAG_KEY = "API_KEY_PLACEHOLDER";
    /**
     * Sent as the TYPE parameter of every request.
     */
    private static final String TYPE = "IMPORT";
    /**
     * Filled per page with each row's container id and job id in reply order; each page replaces
     * both arrays, and an id is recorded even when its row is later left out.
     */
    private String[] c_ids;
    private String[] job_ids;
    private ProgressDialog pDialog;
    private static String IP_ADDRESS;
    private static String SERVER_URL;

    ListView lv;
    View loadingFooter;
    // Hashmap for ListView
    private ArrayList<HashMap<String, String>> mJobList;
    private ArrayList<HashMap<String, String>> mJobListMonthly;
    simpleCustomAdapter adapter;
    Calendar cal;
    int currentMonth;
    int currentYear;
    String vol;

    // declare JSONArray variable.
    private JSONArray jobs = null;
    /**
     * Rows checked for a bulk update; emptied by each long press and filled by the update button.
     */
    private ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String, String>>();
    private boolean longTap = false;
    /**
     * Page number sent with each request, starting at 1; the scroll listener raises it and every
     * reset puts it back to 1.
     */
    private int PAGE = 1;
    boolean isComplete; // boolean to detect if record is complete

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_activity);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading to in yard...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        loadingFooter = getLayoutInflater().inflate(R.layout.loadingfooter, null, false);
        lv = getListView();
        mJobList = new ArrayList<HashMap<String, String>>();
        // The server address comes from the IPADDRESS preference, with a built-in default, and is
        // read once per onCreate into static fields shared by all instances.
        IP_ADDRESS = sharedPrefs.getString("IPADDRESS", "http://service-host.example/service");
        SERVER_URL = IP_ADDRESS;
        TextView prevMonth = (TextView) findViewById(R.id.prev_month);
        TextView nextMonth = (TextView) findViewById(R.id.next_month);

        TextView tv = (TextView) findViewById(R.id.ship_import_label);
        tv.setText("In Yard - Import Laden");
        tv = (TextView) findViewById(R.id.item2_b);
        tv.setText("IN YARD\n# Days");
        tv = (TextView) findViewById(R.id.item5_b);
        tv.setText("HAULIER");

        cal = Calendar.getInstance();
        // Calendar months count from 0, so adding 1 gives the 1 to 12 sent as MONTH; for example
        // MONTH 0 becomes 1.
        currentMonth = cal.get(Calendar.MONTH) + 1;
        currentYear = cal.get(Calendar.YEAR);
        Log.d("Current",String.valueOf(currentMonth));
        prevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (currentMonth >= 1) {
                    mNextMonth =false;
                    // Calendar.add rolls the year, so stepping back from month 1 gives month 12 of
                    // the previous year, which is why currentYear is read again.
                    cal.add(Calendar.MONTH, -1);
                    currentMonth = cal.get(Calendar.MONTH) + 1;
                    currentYear = cal.get(Calendar.YEAR);
                    System.out.println("currentMonth " +currentMonth);
                    System.out.println("currentYear " +currentYear);
                    // A month switch starts over: the dialog is shown again, paging restarts at 1,
                    // and the task fills a new list, which a load still running for the old month
                    // no longer fills.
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

                if (currentMonth <= 12) {
                    mNextMonth = true;
                    // Stepping forward from month 12 likewise gives month 1 of the next year.
                    cal.add(Calendar.MONTH, 1);
                    currentMonth = cal.get(Calendar.MONTH) + 1;
                    currentYear = cal.get(Calendar.YEAR);
                    System.out.println("currentMonth " +currentMonth);
                    System.out.println("currentYear " +currentYear);
                    isFirstLoad = true;
                    PAGE = 1;
                    isComplete = false;
                    mJobList = new ArrayList<HashMap<String, String>>();

                    TaskHelper.execute(new LoadJobs());

                }

            }
        });

        cancel = (Button) findViewById(R.id.cancel);
        cancel.setVisibility(View.INVISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starting a fresh copy and finishing this one drops selection mode and reloads
                // the list from page 1 through onCreate and onResume.
                Intent intent = new Intent(Inyard_Import_Activity.this, Inyard_Import_Activity.class);
                startActivity(intent);
                finish();
            }

        });

        selectMany = (Button) findViewById(R.id.update);
        selectMany.setVisibility(View.INVISIBLE);
        selectMany.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Checkbox positions map one-to-one onto the adapter's rows, the ones shown.
                for(int i =0 ; i<adapter.checkBoxState.length;i++)if (adapter.checkBoxState[i])selectedList.add(adapter.getItem(i));
                // With nothing checked only a dialog is shown, and selection mode stays on.
                if (selectedList.size() == 0) {
                    AlertDialog.Builder bldr = new AlertDialog.Builder(Inyard_Import_Activity.this);
                    bldr.setMessage("Please check at least one box to update.");
                    bldr.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }

                    });

                    AlertDialog dialog = bldr.create();
                    dialog.show();

                } else {
                    longTap = false;
                    Intent intent = new Intent(Inyard_Import_Activity.this, IY_IMPORT_STATUS.class);
                    // The selected rows are an ArrayList of HashMap, both serializable, so they
                    // travel together as one extra.
                    intent.putExtra("selectedList", selectedList);
                    startActivity(intent);
                    // Selection mode is closed here, once the status screen has been launched.
                    cancel.setVisibility(View.INVISIBLE);
                    selectMany.setVisibility(View.INVISIBLE);
                    adapter.changeVisibility(false);
                }
            }
        });
        totalVol = (TextView) findViewById(R.id.totalVol);
        totalVol.setSelected(true);
        totalVol.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Inyard_Import_Activity.this);
                builder.setTitle("Total Volume");
                // vol is the page total from the last successful reply, the same text shown in
                // totalVol.
                builder.setMessage(vol).setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                //Displaying the alerts
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();


        // onResume also runs right after onCreate and on each return from the detail or status
        // screen, so the list reloads from page 1 each time; isFirstLoad is not reset here, so the
        // progress dialog appears only on the first load and after a month switch.
        mJobList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
        TaskHelper.execute(new LoadJobs());

    }



    public void addComment(View v) {
        Intent i = new Intent(this, Inyard_Import_Activity.class);
        startActivity(i);
    }

    public void updateJSONdata() {
        // The list this load fills; a month change or a return to the screen starts a new one.
        ArrayList<HashMap<String, String>> list = mJobList;
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // One page of one month is requested; PAGE, currentMonth and currentYear are read on
            // the background thread as they stand when the request is built.
            params.add(new BasicNameValuePair("KEY", TAG_KEY));
            params.add(new BasicNameValuePair("TYPE", TYPE));
            String page = String.valueOf(PAGE);
            params.add(new BasicNameValuePair("PAGE", page));
            // %02d pads to two digits: month 3 is sent as 03, month 11 as 11.
            String month = String.format("%02d", currentMonth);
            params.add(new BasicNameValuePair("MONTH", month));
            String year = String.valueOf(currentYear);
            params.add(new BasicNameValuePair("YEAR", year));

            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(
                    getApplicationContext(), SERVER_URL, "POST", params);

            // check log cat for response
            Log.d("to deliver attempt", json.toString());
            // Checked before the response is read, so a reply meant for a replaced list changes
            // neither the rows, vol nor isComplete.
            if (list != mJobList)
                return;
            String response = json.getString("response");

            // Any response other than success, ignoring case, ends paging, so the scroll listener
            // asks for no further page.
            if (response.equalsIgnoreCase("success")) {
                // json success element
                vol = json.optString("vol");

                // The rows come from the data array; a missing array throws and goes to the outer
                // catch.
                jobs = json.getJSONArray(TAG_POSTS);

                c_ids = new String[jobs.length()];
                job_ids = new String[jobs.length()];
                for (int i = 0; i < jobs.length(); i++) {
                    JSONObject c = jobs.getJSONObject(i);
                    try { // a row that can't be read is left out, not the rest of the page
                    // getString throws for a missing key, so each required field read here drops
                    // the whole row through the row's catch when absent.
                    String code = c.getString(TAG_CODE);
                    String type = c.getString(TAG_CONTAINER_TYPE);
                    String rfc = c.getString(TAG_RFC);
                    String container_id = c.getString(TAG_CONTAINER_ID);
                    String container_name = c.getString(TAG_CONTAINER_NAME);
                    String job_id = c.getString(TAG_ID);
                    c_ids[i] = c.getString(TAG_CONTAINER_ID);
                    job_ids[i] = c.getString(TAG_ID);


                    // yard_in arrives as "yyyy-MM-dd HH:mm:ss" and is shown as "dd/MM/yy HH:mm"; a
                    // missing or differently shaped value throws a ParseException, and the row's
                    // catch leaves this row out.
                    String rfd = c.optString("yard_in");
                    SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dateParsed = serverFormat.parse(rfd);
                    SimpleDateFormat shownFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
                    String yardIn = shownFormat.format(dateParsed);
                    if (yardIn.equalsIgnoreCase("null")) yardIn = "";


                    // tmp hashmaps for singular JSON
                    HashMap<String, String> map = new HashMap<String, String>();

                    // adding each child node to HashMap key => value
                    String bkg_no = c.getString(TAG_BKG_NO);
                    // Besides the raw fields, the map carries combined two-line strings that
                    // updateList1 binds to the list cells.
                    map.put(TAG_BKG_NO, bkg_no);

                    map.put(TAG_CODE, code);
                    map.put(TAG_CONTAINER_TYPE, type);

                    map.put(TAG_CONTAINER_ID, container_id);
                    map.put(TAG_CONTAINER_NAME, container_name);
                    map.put(TAG_DEL_DATE, c.getString(TAG_DEL_DATE));
                    map.put(TAG_ID, job_id);
                    map.put("yard_in", yardIn);

                    map.put("jc_id",c.optString("jc_id"));

                    map.put("name", c.getString("customer_name"));
                    // For example rot R1 and booking B2 are stored as R1 and B2 on two lines of
                    // one cell.
                    String rot_bkg = c.getString(TAG_ROT_NO)+"\n"+bkg_no;
                    map.put("rot_bkg",rot_bkg);
                    // optString gives an empty string for a missing days value, so the cell then
                    // shows the yard-in time over an empty second line.
                    String rfd_days = yardIn+ "\n" + c.optString("days");
                    map.put("rfd_days",rfd_days);
                    // Container name over container code, on two lines.
                    String contr_size = c.getString("container_name")+"\n"+c.getString(TAG_CODE);
                    map.put("contr_size",contr_size);
                    // optString keeps a missing haulier from dropping the row at this step, but
                    // the getString for haulier further down still requires it.
                    map.put("closing_haulier",c.optString("haulier"));
                    map.put("rot",c.getString(TAG_ROT_NO));

                    // rfd is required: a missing key or text that is not in the server format
                    // fails here and leaves the row out.
                    rfd = c.getString(TAG_RFD);
                    serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    dateParsed = serverFormat.parse(rfd);
                    shownFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
                    rfd = shownFormat.format(dateParsed);
                    map.put(TAG_RFD, rfd);
                    // rfc may arrive as the text null; the rfc key then stays absent from the map,
                    // while any other value must parse or the row is left out.
                    rfd = c.getString(TAG_RFC);
                    if (!rfd.equalsIgnoreCase("null")) {
                        serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        dateParsed = serverFormat.parse(rfd);
                        shownFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
                        rfd = shownFormat.format(dateParsed);
                        map.put(TAG_RFC, rfd);
                    }
                    // Stored as name/type, for example A/B.
                    map.put("container", c.getString(TAG_CONTAINER_NAME) + "/" + c.getString(TAG_CONTAINER_TYPE));
                    map.put("haulier", c.getString("haulier"));
                    String remarks = c.getString("container_remark");
                    // The text null becomes an empty string here, and the same is done for
                    // container_status and job_status below.
                    if (remarks.equalsIgnoreCase("null"))
                        remarks = "";
                    map.put("remarks", remarks);
                    remarks = c.getString(TAG_CONTAINER_STATUS);
                    if (remarks.equalsIgnoreCase("null"))
                        remarks = "";
                    map.put("container_status", remarks);
                    map.put(TAG_JOB_TYPE, c.getString(TAG_JOB_TYPE));
                    // The row's own vol, apart from the page total kept in the vol field.
                    map.put("vol", c.getString("vol"));
                    String eta = c.getString("eta");
                    map.put("eta", eta);
                    // Stored as pol code/pod code.
                    map.put("pol", c.getString("pol_code") + "/" + c.getString("pod_code"));
                    map.put("vessel_name", c.getString("vessel_name"));
                    remarks = c.getString(TAG_JOB_STATUS);
                    if (remarks.equalsIgnoreCase("null"))
                        remarks = "";
                    map.put(TAG_JOB_STATUS, remarks);
                    // adding HashList to ArrayList
                    list.add(map);
                    } catch (Exception rowError) {
                        // Only this row is lost; the loop goes on to the next index.
                        rowError.printStackTrace();
                    }
                }
            } else {
                // no more records to load
                isComplete = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A reply that can't be read ends paging and is said, so no page is skipped unseen.
            isComplete = true;
            TaskHelper.showUnreachable(Inyard_Import_Activity.this);
        }
    }

    private Date stringToDate(String aDate) {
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

        setListAdapter(new SimpleAdapter(this, mJobList,
                R.layout.single_data, new String[]{"code", "container_type", "rfc"},
                new int[]{R.id.vol, R.id.pol, R.id.eta}));

        // selecting single ListView item
        ListView lv = getListView();

        // listening to single list item on click
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position == 0) {
                    Intent intent = new Intent(getApplicationContext(), My_Shipment_Detail_Import.class);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * Rebuilds the list after each load. It sets the footer and the empty-state text, binds a new
     * adapter over all of mJobList, and attaches the tap, long-press and scroll listeners again.
     */
    private void updateList1() {
        // The loading footer stays only while more pages may come, and is removed once isComplete
        // is set.
        if (isComplete)
            lv.removeFooterView(loadingFooter);
        else if (lv.getFooterViewsCount() == 0)
            // Not a row that a tap opens, and added once.
            lv.addFooterView(loadingFooter, null, false);

        // With no rows the empty-state text shows and the footer is removed even when paging is
        // not complete, so an empty month shows no loading row.
        if (mJobList.size() == 0) {
            TextView norecord = (TextView) findViewById(R.id.norecord);
            norecord.setVisibility(View.VISIBLE);
            lv.removeFooterView(loadingFooter);
        } else {
            TextView norecord = (TextView) findViewById(R.id.norecord);
            norecord.setVisibility(View.GONE);
        }


        // Saved before setListAdapter, which returns the list to its top, so the user's place
        // survives appending a page.
        final int currentPosition = lv.getFirstVisiblePosition();

        adapter = new
                simpleCustomAdapter(this, R.layout.multiple_data, mJobList, new String[]{"name", "rfd_days", "rot_bkg", "contr_size", "closing_haulier"},
                new int[]{R.id.name, R.id.rfd_days, R.id.rot_bkg, R.id.contr_size, R.id.closing_haulier});

        setListAdapter(adapter);
        // Posted, so it runs after the current UI-thread work, including
        // setSelectionAfterHeaderView in onPostExecute, which leaves the saved position as the
        // final one.
        lv.post(new Runnable() {
            @Override
            public void run() {
                lv.setSelection(currentPosition);
            }
        });

        lv.setLongClickable(true);
        // The list's own choice mode is off; selection goes through the adapter's checkbox states
        // instead.
        lv.setChoiceMode(ListView.CHOICE_MODE_NONE);

        AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The static isMyShipment flag on the detail activity is cleared before that
                // activity starts.
                Backlogs_Details_Activity_U.isMyShipment = false;
                Intent intent = new Intent(getApplicationContext(), Backlogs_Details_Activity_U.class);
                intent.putExtra("section", "In Yard - Import Laden");
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(Inyard_Import_Activity.this);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // The row's id and jc_id go to default preferences under bj_ii and jc_id; commit
                // writes synchronously, so both are stored before the detail screen starts.
                editor.putString("bj_ii", adapter.getItem(position).get("id"));
                editor.putString("jc_id", adapter.getItem(position).get("jc_id"));
                editor.commit();
                startActivity(intent);

            }

        };

        AdapterView.OnItemLongClickListener itemLongListener = new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectMany.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
                // selectedList is assigned only at its declaration, so this branch always runs:
                // each long press empties the selection and unchecks every box before selection
                // mode shows.
                if (selectedList != null) {
                    selectedList.clear();
                    adapter.changeVisibility(true);
                    adapter.clearCheck();
                }
                longTap = true;
                // Returning true consumes the long press, so the row's tap listener does not also
                // fire.
                return true;
            }
        };

        lv.setOnItemClickListener(itemListener);
        lv.setOnItemLongClickListener(itemLongListener);
        // Each rebuild sets a new scroll listener in place of the previous one; the page argument
        // is not used, PAGE is.
        lv.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                if (!isComplete) {
                    // PAGE is raised on the UI thread before the new load reads it in the
                    // background.
                    PAGE++;
                    TaskHelper.execute(new LoadJobs());
                }

                return true;
            }
        });


    }

    /**
     * Starts true, so the first load shows the progress dialog; month switches set it again and
     * onResume does not.
     */
    boolean isFirstLoad = true;

    /**
     * Loads one page: the dialog may show before, the request and parsing run in the background,
     * and the list is rebuilt after.
     */
    public class LoadJobs extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Only the first load after start or a month switch shows the dialog; paging loads
            // rely on the list footer instead.
            if (isFirstLoad) {
                isFirstLoad = false;
                pDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs the network request and JSON parsing off the UI thread; the rows are appended
            // to mJobList, which the UI only rebinds later in onPostExecute. The Boolean
            // result is not read by onPostExecute.
            updateJSONdata();

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Removed first so that updateList1, which adds the footer only when none is present,
            // puts it back only while more pages remain.
            lv.removeFooterView(loadingFooter);
            updateList1();
            lv.setSelectionAfterHeaderView();
            // Shows the page total from the last successful reply; a failed or discarded load
            // leaves the previous text.
            totalVol.setText(vol);
            // dismiss is called after every load, including paging loads that never showed the
            // dialog.
            pDialog.dismiss();
        }
    }
}
