package com.velrilio.dnewiztraffic;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List screen that posts the typed search text to the service and shows each returned container
 * row. A long press switches the list into multi-select mode, and the checked rows are then handed
 * to the status screen.
 */
public class Search_Results extends ListActivity
{
    private static String IP_ADDRESS;

    // USER ACCOUNT INFO
    private static String USER_ID = "NULL";

    // AJAX KEY
    private static final String KEY = "ms",
            TYPE = "EXPORT";
    // SERVICE URL
    private static String SERVER_URL;
    String searchtext;

    // KEYS USED FOR LIST VIEW
    private static final String TAG_JOB_NO = "job_no";
    private static final String TAG_CODE = "code";
    private static final String TAG_CONTAINER_TYPE = "container_type";
    private static final String TAG_CONTAINER_STATUS = "container_status";
    private static final String TAG_CONTAINER_ID = "container_id";
    private static final String TAG_ID = "id";
    private static final String TAG_KEY = "search";
    private static final String TAG_CONTAINER_NAME = "container_name";
    private static final String TAG_VESSEL_NAME = "vessel_name";
    private static final String TAG_VOL = "vol";
    private static final String TAG_ETA = "eta";
    private static final String TAG_POL_CODE = "pol_code";
    private static final String TAG_POD_CODE = "pod_code";
    private static final String TAG_LAST_DAY = "last_day";
    private static final String TAG_BKG_NO = "bkg_no";
    private static final String TAG_POSTS = "data";

    // JOB DETAIL ARRAYS (NOT CURRENTLY USED)
    private String job_desc[], job_pod_cod[], job_pol_cod[],
            job_pol[], job_pod[], job_last_day[], job_vol[],
            job_eta[], job_bkg[];
    public SparseBooleanArray checked = new SparseBooleanArray();

    // PROGRESS DIALOG FOR LOADING LIST VIEW
    private ProgressDialog pDialog;

    private ArrayList<HashMap<String, String>> mJobList;

    // CREATE JSON PARSER
    JSONParser jsonParser = new JSONParser();
    private ArrayList<String> c_ids = new ArrayList<String>();
    private ArrayList<String> job_ids = new ArrayList<String>();

    // USED IN DEALING WITH JSON
    private JSONArray jobs = null;

    simpleCustomAdapter adapter;


    private Button selectMany, cancel;
    private ArrayList<HashMap<String,String>> selectedList=new ArrayList<HashMap<String,String>>();
    private EditText searchText1;
    private boolean longTap=false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // SET THE LAYOUT XML FILE
        setContentView(R.layout.search_results);
        //Initializing myPrefs
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // WHEN CREATING THE PROGRESS DIALOG ALSO MAKE SURE TO SET
        // MESSAGE, INTERMIDATE AND CANCABLE
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);

        // The service address is read from preferences, with the built-in default used when none
        // is saved. Both static fields are reassigned on every create.
        IP_ADDRESS= myPrefs.getString("IPADDRESS", "http://backend.example/service");

        SERVER_URL = IP_ADDRESS;

        searchText1 = (EditText) findViewById(R.id.searchText);

        searchText1.requestFocus();
        // The keyboard request waits 200 ms so the focused field is attached to the window first.
        // If showSoftInput is called before that, the request can be ignored.
        searchText1.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchText1, 0);
            }
        }, 200);

        cancel = (Button) findViewById(R.id.cancel);
        cancel.setVisibility(View.INVISIBLE);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Cancel leaves multi-select by starting a fresh copy of this screen and finishing
                // this one. That drops the results, the check states and the typed text.
                Intent intent = new Intent(Search_Results.this, Search_Results.class);
                startActivity(intent);
                finish();
            }
        });

        // SET SELECT MANY BUTTON
        selectMany = (Button) findViewById(R.id.update);
        selectMany.setVisibility(View.INVISIBLE);
        selectMany.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                // checkBoxState is indexed like mJobList, because the adapter was built from
                // that list. Index i names the same row in both.
                for(int i=0;i<adapter.checkBoxState.length;i++)
                {
                    if(adapter.checkBoxState[i])
                    {
                        // Rows are only ever appended here. selectedList is emptied only by a long
                        // press, so it keeps earlier picks until the next one.
                        selectedList.add(mJobList.get(i));
                    }

                }
                // With no boxes checked, only a notice is shown and nothing is sent.
                if(selectedList.size()==0)
                {

                    AlertDialog.Builder builder = new AlertDialog.Builder(Search_Results.this);
                    builder.setMessage("Please check at least one box to update.");
                    builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }else{
                    longTap=false;

                    Intent intent = new Intent(Search_Results.this, INYARD_EXPORT_STATUS.class);
                    intent.putExtra("type", "sr");
                    // ArrayList and HashMap are both Serializable, so all chosen rows travel as
                    // one extra under "selectedList".
                    intent.putExtra("selectedList", selectedList);
                    startActivity(intent);
                    //for invisibilty of buttons
                    cancel.setVisibility(View.INVISIBLE);
                    selectMany.setVisibility(View.INVISIBLE);
                    // Hides the check boxes so a plain tap opens details again.
                    adapter.changeVisibility(false);
                }
            }
        });

        // SET UP THE SEARCH BUTTON
        searchBarListener();

    }

    private void searchBarListener() {

        Button searchBtn = (Button)findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchtext=searchText1.getText().toString();

                // An empty field sends no request and leaves the current list on screen, with its
                // ids.
                if(searchtext.length()>0)
                {
                    // updateJSONdata refills both id lists in response order, so they are emptied
                    // before every load.
                    job_ids.clear();
                    c_ids.clear();
                    // UPDATE LIST VIEW WITH CONTENT
                    TaskHelper.execute(new LoadJobs());
                }

            }
        });
    }

    /**
     * Runs on the background thread. It posts the search text and rebuilds mJobList from the
     * "data" array. Any exception (a null response, a missing required key, a date that does not
     * parse) is caught below. The list then keeps only the rows built before the failure.
     */
    public void updateJSONdata()
    {
        // A new list is assigned before the request, so a failed request leaves updateList an
        // empty list rather than the previous results.
        mJobList = new ArrayList<HashMap<String, String>>();
        try{
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("KEY", TAG_KEY));
            // The text is read again from the field here, not from searchtext.
            params.add(new BasicNameValuePair("DATA", searchText1.getText().toString()));

            Log.d("request!", "starting");

            // CREATE JSON OBJECT GETTING RESULTS FROM MAKE HTTP REQUEST
            // METHOD FROM JSONPARSER CLASS
            JSONObject json = jsonParser.makeHttpRequest(
                    getApplicationContext(),
                    SERVER_URL, "POST", params);

            // RETRIEVE JSON STRING WITH KEY RESPONSE FROM JSON OBJ
            // CREATED
            String response = json.getString("response");

            Log.d("success", response);

            // CHECK TO SEE IF THE RESPONSE WAS SUCCESS
            if(response.equalsIgnoreCase("success"))
            {
                // SUCCESS SAVE TO DELIVER CONTAINERS TO ARRAY
                jobs = json.getJSONArray(TAG_POSTS);

                // LOOPING THROUGH ALL JOBS
                for (int i = 0; i < jobs.length(); i++)
                {
                    JSONObject c = jobs.getJSONObject(i);
                    try { // a row that can't be read is left out, not the rest of the results

                    // STORING EACH JSON FILE IN A VARIABLE *******
                    String code = c.getString(TAG_CODE);
                    String containerType = c.getString(TAG_CONTAINER_TYPE);
                    String containerId = c.getString(TAG_CONTAINER_ID);
                    String jobId = c.getString(TAG_ID);

                    // CREATE NEW HASH MAP FOR EACH ROW
                    HashMap<String, String> map = new HashMap<String, String>();

                    // VARIABLES FOR EACH INNER VIEW
                    String bkg_no = c.getString(TAG_BKG_NO);

                    String job_no = c.getString(TAG_JOB_NO);

                    String containerName = c.getString(TAG_CONTAINER_NAME);



                    // ADDING TO CORRESPONDING HASH MAP
                    map.put(TAG_BKG_NO, bkg_no);
                    map.put(TAG_CONTAINER_NAME, containerName);
                    map.put(TAG_CONTAINER_TYPE, containerType);
                    map.put(TAG_CODE, code);
                    map.put(TAG_CONTAINER_ID, containerId);
                    map.put(TAG_ID, jobId);
                    map.put(TAG_JOB_NO, job_no);

                    // optString gives an empty string for an absent jc_id. The getString calls are
                    // required fields: one missing key leaves the row out.
                    map.put("jc_id", c.optString("jc_id"));
                    map.put("name",c.getString("customer_name"));
                    // Each combined cell joins two fields with a newline so one TextView shows
                    // both lines, matching the two-line column headers.
                    map.put("rot_bkg", c.getString("rot_no") + "\n" + bkg_no);
                    map.put("contr_size", c.getString("container_name") + "\n" + c.getString("code"));
                    map.put("haulier_vessel", c.optString("haulier") + "\n" + c.optString("vessel_name"));
                    // A JSON null comes back from optString as the text "null", so it is shown as
                    // blank.
                    map.put("status", c.optString("container_status").equalsIgnoreCase("null") ? "" : c.optString("container_status"));


                    // c_ids and job_ids grow in the same order as mJobList, so index i
                    // refers to the same row in all three.
                    c_ids.add(c.getString(TAG_CONTAINER_ID));
                    job_ids.add(c.getString(TAG_ID));

                    map.put("rot", c.getString("rot_no"));

                    // Reformats "yyyy-MM-dd HH:mm:ss" to "dd/MM/yy HH:mm", dropping the seconds
                    // and the century. rfd is required: "null" or any other format throws
                    // ParseException and leaves the row out.
                    String converted = new SimpleDateFormat("dd/MM/yy HH:mm")
                            .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                    .parse(c.getString("rfd")));
                    map.put("rfd", converted);

                    String rfc = c.getString("rfc");

                    // When rfc is JSON null, no "rfc" key is stored at all, so a reader gets null
                    // from the map rather than a string.
                    if (!rfc.equalsIgnoreCase("null"))
                    {
                        converted = new SimpleDateFormat("dd/MM/yy HH:mm")
                                .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                        .parse(c.getString("rfc")));
                        map.put("rfc", converted);
                    }

                    map.put("container", c.getString("container_name")+"/"+c.getString("container_type"));

                    map.put("haulier", c.getString("haulier"));

                    String remarks = c.getString("container_remark");

                    map.put("remarks",
                            (!remarks.equalsIgnoreCase("null") ? remarks : ""));

                    String status = c.getString("container_status");

                    map.put("container_status",
                            (!status.equalsIgnoreCase("null") ? status : ""));

                    map.put("job_type", c.getString("job_type"));


                    map.put("vol", c.getString(TAG_VOL));
                    map.put("eta", c.getString(TAG_ETA));
                    map.put("pol", c.getString(TAG_POL_CODE)+"/"+c.getString(TAG_POD_CODE));
                    map.put("vessel_name", c.getString(TAG_VESSEL_NAME));


                    status = c.getString("job_status");

                    map.put("job_status", (!status.equalsIgnoreCase("null") ? status : ""));

                    // APPENDING THE HASH MAP TO THE ARRAY LIST
                    mJobList.add(map);
                    } catch (Exception rowError) {
                        rowError.printStackTrace();
                        // the row's ids go too, so index i still names row i
                        c_ids.subList(mJobList.size(), c_ids.size()).clear();
                        job_ids.subList(mJobList.size(), job_ids.size()).clear();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A reply that can't be read is said, not shown as "no record".
            TaskHelper.showUnreachable(Search_Results.this);
        }

    }


    @SuppressWarnings("deprecation")
    private void updateList()
    {
        LinearLayout header=(LinearLayout)findViewById(R.id.header_menu);
        header.setVisibility(View.VISIBLE);

        // The no-record text follows the row count of the latest load.
        if(mJobList.size()==0)
            ((TextView) findViewById(R.id.norecord)).setVisibility(View.VISIBLE);
        else
            ((TextView) findViewById(R.id.norecord)).setVisibility(View.GONE);
        // CREATE A LIST ADAPTER TO POPULATE THE LISTVIEW

        adapter = new simpleCustomAdapter(this,
                R.layout.multiple_data, mJobList, new String[] {"name", "rot_bkg",
                "contr_size", "haulier_vessel", "status" }, new int[] { R.id.name,
                R.id.rfd_days, R.id.rot_bkg, R.id.contr_size,
                R.id.closing_haulier });

        // SET THE ADAPTER TO THE LIST VIEW
        setListAdapter(adapter);

        // LISTVIEW FOR AREA CTV UPDATE
        ListView listView = getListView();
        listView.setLongClickable(true);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);



        // CLICK LISTENER FOR EACH ITEM TO DISPLAY JOB DETAILS PAGE
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // CALL ANOTHER ACTIVITY WHICH DISPLAYS JOB DETAILS
                Backlogs_Details_Activity_U.isMyShipment=false;
                Intent intent = new Intent(getApplicationContext(),
                        Backlogs_Details_Activity_U.class);
                // The details screen gets the row's ids through shared preferences under "bj_ii"
                // and "jc_id", not through the intent. commit writes synchronously, so the values
                // are stored before startActivity.
                SharedPreferences.Editor editor = PreferenceManager
                        .getDefaultSharedPreferences(Search_Results.this).edit();
                Log.d("nooo", c_ids.get(position));
                editor.putString("bj_ii", mJobList.get(position).get("id"));
                editor.putString("jc_id", mJobList.get(position).get("jc_id"));
                editor.commit();
                startActivity(intent);
            }
        };
        AdapterView.OnItemLongClickListener itemLongClickListener=new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id)
            {

                // SHOW THE UPDATE AND CANCEL BUTTONS
                selectMany.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);

                // Each long press starts a fresh selection: earlier picks and check marks are
                // cleared.
                if(selectedList!=null)
                {
                    selectedList.clear();
                    //for visbility of the checkboxes
                    adapter.changeVisibility(true);
                    adapter.clearCheck();
                }
                longTap=true;
                // Returning true consumes the long press, so the item click does not also fire and
                // open the details screen.
                return true;
            }
        };

        // ADD THE LISTENERS TO THE LIST VIEW
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);

    }

    //refresh after return the page

    @Override
    protected void onResume() {
        super.onResume();

        // Coming back to this screen repeats the last search, so rows show status changes made
        // elsewhere. An empty field skips the reload and keeps the shown rows' ids.
        searchtext=searchText1.getText().toString();


        if(searchtext.length()>0)
        {
            job_ids.clear();
            c_ids.clear();
            // UPDATE LIST VIEW WITH CONTENT
            TaskHelper.execute(new LoadJobs());
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the progress dialog's window from outliving the activity.
        pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Reloads after every edit while the field is non-empty. Each edit starts its own task.
     */
    private class SearchWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            searchtext=searchText1.getText().toString();


            if(searchtext.length()>0)
            {
                // UPDATE LIST VIEW WITH CONTENT
                TaskHelper.execute(new LoadJobs());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        // FILTERS THE LOADED LIST BY BOOKING OR CONTAINER NUMBER
        private void performSearch(String text) {

            ArrayList<HashMap<String, String>> filteredList = new ArrayList<HashMap<String, String>>();

            // REPEAT LOOP THROUGH FULL LIST TO SEARCH FOR MATCHES
            c_ids.clear();
            job_ids.clear();

            // Every row built by updateJSONdata holds both keys read below, so toLowerCase is not
            // called on null for those rows.
            for (int i = 0; i < mJobList.size(); i++) {
                // TURN EVERYTING TO LOWER CASE TO SEARCH

                String bkgNo = mJobList.get(i).get(TAG_BKG_NO)
                        .toLowerCase();

                String containerName = mJobList.get(i)
                        .get(TAG_CONTAINER_NAME).toLowerCase();

                // CHECK USING STARTS WITH

                if (bkgNo.startsWith(text.toLowerCase()) || containerName.startsWith(text.toLowerCase())) {
                    Log.d("hereee", bkgNo.startsWith(text) + "");
                    c_ids.add(mJobList.get(i).get(TAG_CONTAINER_ID));
                    job_ids.add(mJobList.get(i).get(TAG_ID));

                    // STORE FILTERED LIST
                    filteredList.add(mJobList.get(i));

                }

            }
            Log.d("heree", filteredList.toString());

        }

    }

    /**
     * Shows the blocking dialog, loads on a background thread, then rebuilds the list on the UI
     * thread. The Boolean result is always false and is not read.
     */
    public class LoadJobs extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // SHOW DIALOG BEFORE GENERATING A NEW LIST

            pDialog.show();

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            updateJSONdata();

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Must stay in onPostExecute because it touches views. mJobList is always
            // assigned by updateJSONdata before its request, so it is non-null here.
            updateList();
            // CLOSE THE DIALOG BOX

            pDialog.dismiss();

        }
    }





}
