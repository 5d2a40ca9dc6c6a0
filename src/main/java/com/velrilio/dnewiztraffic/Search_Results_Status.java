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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Shows the rows chosen on the search screen and fills the spinner with status names from the
 * service. Pressing done posts the picked status for every row.
 */
public class Search_Results_Status extends ListActivity {

    // AJAX KEY
    private static final String TAG_KEY_GETJOB = "getjob", TAG_KEY = "c_status";
    private static String SERVER_URL,
            IP_ADDRESS;

    private static final String TAG_ID = "id", TAG_CONTAINER_NO = "container_name",
            TAG_CONTAINER_TYPE = "container_type", TAG_CONTAINER_STATUS = "container_status",
            TAG_CODE = "code", TAG_POSTS_ARRAY = "jobcontainers", TAG_CONTAINER_ID = "container_id";

    // ARRAY LISTS USED TO STORE CONTAINER ID + JOB ID FOR POST REQUEST

    private ArrayList<String> jobIdContainerId = new ArrayList<String>();
    private List<String> choices = new ArrayList<String>();

    // PROGRESS DIALOG FOR LOADING LIST VIEW
    private ProgressDialog pDialog;

    ArrayAdapter<String> dataAdapter;
    // CREATE JSON PARSER
    JSONParser jsonParser = new JSONParser();


    private Spinner statusChoice;
    private String selectedStatus;
    private ArrayList<HashMap<String, String>> selectedList;
    private Button cancel, done;
    private boolean updateflg,results=false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backlog_export_status);

        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        IP_ADDRESS= myPrefs.getString("IPADDRESS", "http://backend.example/service");

        SERVER_URL = IP_ADDRESS;

        Intent intent = getIntent();
        // Rows arrive as one Serializable extra under "selectedList", and the cast to the map list
        // is unchecked.
        selectedList = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("selectedList");

        statusChoice = (Spinner) findViewById(R.id.statusChoice);
        done = (Button) findViewById(R.id.save);
        done.setVisibility(View.INVISIBLE);

        cancel = (Button) findViewById(R.id.cancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.item1_b)).setText("CUSTOMER");
        ((TextView)findViewById(R.id.item2_b)).setText(
        		"ROT #\nBKG #");
        ((TextView)findViewById(R.id.item3_b)).setText("CONTR #\nSIZE");
        ((TextView)findViewById(R.id.item4_b)).setText("HAULIER\nVESSEL");
        ((TextView)findViewById(R.id.item5_b)).setText("STATUS");
        addListenerOnDone();
        addListenerOnSpinnerItemSelection();
        updateList();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // LOAD THE CONTAINER STATUSES AND FILL THE LIST VIEW
        TaskHelper.execute(new LoadStatuses());


    }

    private void getStatuses() {
        dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, choices);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner, keeping the status already picked
        statusChoice.setAdapter(dataAdapter);
        statusChoice.setSelection(Math.max(0, choices.indexOf(selectedStatus)));

    }

    // when done is clicked call the save function

    private void addListenerOnDone() {

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // updateflg must be set before the task starts, because doInBackground reads it.
                // results is set after execute but before onPostExecute runs on this same UI
                // thread, so the OK button sees it.
                updateflg = true;
                TaskHelper.execute(new LoadStatuses());
                results = true;
            }
        });
    }

    private void addListenerOnSpinnerItemSelection() {
        statusChoice.setOnItemSelectedListener(new myOnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                done.setVisibility(View.VISIBLE);

                // The picked status is written into every selected row so the list shows it before
                // it is posted. An empty label leaves the rows unchanged.
                for (int i=0;i<selectedList.size();i++){

                    selectedStatus = parent.getItemAtPosition(pos).toString();

                    if (!selectedStatus.isEmpty()){
                        Log.d("booms", selectedStatus);
                        selectedList.get(i).put("container_status",
                                selectedStatus);
                    }
                }
                updateList();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // BUILDS THE JOB ID / CONTAINER ID / CONTAINER NAME / JC ID STRING
    // FOR EACH SELECTED ROW
    public String getPreparedData() {
        // Example: id "12", container_id "7", container_name "ABCU1" and jc_id "3" give
        // "12_7_ABCU1_3|". Entries are simply concatenated, so the result always ends in "|" and
        // is empty when no rows are selected. A missing value becomes the text "null".
        String result = "";

        // ADD TO ARRAY LIST
        jobIdContainerId.clear();

        for (int i = 0; i < selectedList.size(); i++) {

            HashMap<String, String> row = selectedList.get(i);

            String jobId = row.get("id");
            String containerId = row.get("container_id");
            String containerName = row.get("container_name");
            String jcId = row.get("jc_id");

            String entry = jobId+"_"+containerId+"_"+containerName+"_"+jcId+"|";

            jobIdContainerId.add(entry);

        }


        // JOIN THE ENTRIES INTO ONE STRING
        for (int i = 0; i < jobIdContainerId.size(); i++) {
            result += jobIdContainerId.get(i);
        }

        return result;
    }

    @Override
    public void onDestroy() {
        pDialog.dismiss();
        super.onDestroy();
    }

    // POST THE SELECTED STATUS FOR THE SELECTED CONTAINERS
    public boolean updateJSONdata() {

        SharedPreferences myPrefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        // GET THE PIPE SEPARATED VALUES
        String allContainers = getPreparedData();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("KEY", "update"));
        params.add(new BasicNameValuePair("DATA", allContainers));
        // VALUE is the last spinner label picked, and the same status is posted for every
        // container in DATA.
        params.add(new BasicNameValuePair("VALUE", selectedStatus));
        params.add(new BasicNameValuePair("U_ID", myPrefs.getString("id_export", "null")));


        System.out.println("Param: " + params);

        JSONObject json = jsonParser.makeHttpRequest(
                getApplicationContext(), SERVER_URL, "POST", params);

        System.out.println("JSONObject: " + json);
        return json.optString("response").equalsIgnoreCase("success");



    }

    // GET THE AVAILABLE CONTAINER STATUSES

    public void getContainerStatus() {

        // PREPARE TO POST KEYS DATA AND VALUES
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("KEY", TAG_KEY));

        Log.d("requests!", "starting");

        JSONObject json = jsonParser.makeHttpRequest(
                getApplicationContext(),

                SERVER_URL, "POST", params);

        Log.d("to deliver attempt", json.toString());

        // THE STATUS NAMES ARE THE KEYS OF THE RESPONSE
        Iterator<String> keys = json.keys();

        // A new list, so the shown adapter's list is not changed in the background.
        choices = new ArrayList<String>();

        while (keys.hasNext())
        {
            // loop to get the dynamic key
            String currentKey = keys.next();

            Log.e("Key", currentKey);

            choices.add(currentKey);


        }
        Log.d("check", choices.toString());

    }

    @SuppressWarnings("deprecation")
    private void updateList() {
        // LIST ADAPTER IS USED TO FILL THE LIST VIEW
        // SEE SINGLE_DATA FOR LAYOUT OF
        // EACH ROW; ITS COLUMNS FOLLOW THE HEADERS, THE LAST ONE THE STATUS THE SPINNER SETS
        ListAdapter adapter = new SimpleAdapter(this, selectedList,
                R.layout.single_data, new String[] {"name", "rot_bkg",
                "contr_size", "haulier_vessel", TAG_CONTAINER_STATUS }, new int[] { R.id.name,
                R.id.rfd_days, R.id.rot_bkg, R.id.contr_size,
                R.id.closing_haulier });
        // SET THE ADAPTER TO THE LIST VIEW

        setListAdapter(adapter);

        // LISTVIEW FOR AREA CTV UPDATE
        getListView();

    }



    /**
     * One task serves both uses: it always reloads the statuses and, when updateflg is set, also
     * posts the update, once. onPostExecute then rebinds the spinner and the list on the UI thread.
     */
    public class LoadStatuses extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // SHOW DIALOG WHILE LOADING

            pDialog = new ProgressDialog(Search_Results_Status.this);
            pDialog.setMessage("Loading to backlogs...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            getContainerStatus();
            // THE RESULT IS WHETHER THE SERVER TOOK THE UPDATE
            if (updateflg)
            {
                return updateJSONdata();
            }

            return null; // this run posted nothing
        }

        @Override
        protected void onPostExecute(Boolean result){
            getStatuses();
            updateList();
            // CLOSE THE DIALOG BOX

            pDialog.dismiss();
            // The message is shown whenever updateflg is set, as the reply to the update post says.
            if (updateflg && result != null){
                // Posted once: a later resume only reloads the statuses.
                updateflg = false;
                // A refusal or an unreadable reply leaves the screen open, so the user can retry.
                if (!result)
                    results = false;
                AlertDialog.Builder builder = new AlertDialog.Builder(Search_Results_Status.this);
                builder.setMessage(result ? "Successfully updated" : "Update failed. Please try again.");
                builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // results is cleared before finish, so the OK press closes the screen only
                        // once per save.
                        if(results)
                        {
                            results=false;
                            finish();
                        }

                    }
                });
                AlertDialog alert = builder.create();
                // No dialog on a screen that is closing or gone (Cancel, Back or a rotation before
                // the reply).
                if (!isFinishing() && !isDestroyed())
                    alert.show();
            }


        }
    }

}
