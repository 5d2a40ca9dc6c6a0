package com.velrilio.dnewiztraffic;

import android.app.ListActivity;
import android.app.ProgressDialog;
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BACKLOGS_EXPORT_STATUS extends ListActivity {

   JSONParser jsonParser = new JSONParser();
   private static String SERVER_URL;
   private static String IP_ADDRESS;
   private static final String TAG_POSTS_ARRAY = "jobcontainers";
   private static final String TAG_KEY = "c_status";
   private static final String TAG_CODE = "code";
   private static final String TAG_CONTAINER_NO = "container_name";
   private static final String TAG_CONTAINER_ID = "container_id";
   private static final String TAG_CONTAINER_STATUS = "container_status";
   private static final String TAG_KEY_GETJOB = "getjob";
   private static final String TAG_CONTAINER_TYPE    = "container_type";
   private static final String TAG_ID = "id";

   private ArrayList<HashMap<String, String>> selectedList;
   private ArrayList<String> jobIdContainerId = new ArrayList<String>();
   private List<String> choices = new ArrayList<String>();
   private boolean updateflg;
   private ProgressDialog    pDialog;
   private String            selectedStatus;
   ArrayAdapter<String>      dataAdapter;
   private Spinner           statusChoice;
   private Button            save;
   private Button cancel;
   Boolean                   results;



   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.backlog_export_status);
      SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
      results = false;
      IP_ADDRESS = sharedPrefs.getString("IPADDRESS", "http://backlog-server.example/service");
      SERVER_URL = IP_ADDRESS;

      //INSTANTIATE CONTROLS
         Intent intent = getIntent();
         selectedList = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("selectedList");
         statusChoice = (Spinner) findViewById(R.id.statusChoice);

      cancel = (Button) findViewById(R.id.cancel);
      cancel.setVisibility(View.VISIBLE);
      cancel.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            finish();
         }
      });
         save     = (Button) findViewById(R.id.save);
         save.setVisibility(View.VISIBLE);
         addListenerOnDone();
         addListenerOnSpinnerItemSelection();
         updateList();
   }



   @Override
   protected void onResume() {
      super.onResume();
      TaskHelper.execute(new LoadStatuses());
   }
   @Override
   protected void onDestroy(){
      pDialog.dismiss();
      super.onDestroy();
   }


   //STATUS CODE
   private void getStatuses() {
      dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, choices);
      dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      statusChoice.setAdapter(dataAdapter);
      statusChoice.setSelection(Math.max(0, choices.indexOf(selectedStatus)));
   }
   private void addListenerOnDone() {

      save.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            // The blank entry is no status: nothing is posted until one is chosen.
            if (selectedStatus == null || selectedStatus.isEmpty()) {
               Toast.makeText(BACKLOGS_EXPORT_STATUS.this, "Please select status to update.", Toast.LENGTH_SHORT).show();
               return;
            }
            updateflg = true;
            // Set after execute() on purpose: onPostExecute runs on this UI thread only after this
            // handler returns, so it always sees true and closes the screen once the server has
            // taken the update.
            TaskHelper.execute(new LoadStatuses());
            results = true;

         }

      });

   }

   private void addListenerOnSpinnerItemSelection() {
      statusChoice.setOnItemSelectedListener(new myOnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                    long id) {
            for (int i = 0; i < selectedList.size(); i++) {
               selectedStatus = parent.getItemAtPosition(pos).toString();
               // The list starts with an empty choice, so the automatic selection of position 0
               // (before a status is chosen) leaves the rows' statuses untouched.
               if (!selectedStatus.isEmpty()) {
                  Log.d("booms", selectedStatus);
                  // One chosen status overwrites container_status on every selected row; the
                  // server receives it as a single VALUE for all of them.
                  selectedList.get(i).put(TAG_CONTAINER_STATUS,
                        selectedStatus);
               }

            }
            // Rebuilds the list so the status column reflects the new value.
            updateList();

         }

         @Override
         public void onNothingSelected(AdapterView<?> parent) {
         }
      });
   }



   //PREPARE  TO DELIVER CONTAINER_NO TO BE PASSED
   public String getPreparedData() {
      String to_send = "";
      jobIdContainerId.clear();
      //navigate through the Arraylist to extract the required values
      for (int i = 0; i < selectedList.size(); i++) {
         HashMap<String, String> row = selectedList.get(i);
         // Every entry ends with '|', the last one included: id 7, container_id 12, container_name
         // ABCU1 gives "7_12_ABCU1|". An empty selection yields "".
         String entry = row.get(TAG_ID) + "_" + row.get(TAG_CONTAINER_ID)+ "_" + row.get(TAG_CONTAINER_NO) + "|";
         jobIdContainerId.add(entry);
      }
      for (int x = 0; x < jobIdContainerId.size(); x++) {

         to_send = to_send + jobIdContainerId.get(x);
      }
      return to_send;
   }



   //UPDATING TO DELIVER STATUS TO SERVER
   public boolean updateJSONdata() {
      SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

      String to_send = getPreparedData();
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      params.add(new BasicNameValuePair("KEY", "update"));
      params.add(new BasicNameValuePair("DATA", to_send));
      // VALUE is the status the spinner holds; Done posts nothing without one.
      params.add(new BasicNameValuePair("VALUE", selectedStatus));
      // Falls back to the literal text "null" when no export user id is stored.
      params.add(new BasicNameValuePair("U_ID", sharedPrefs.getString("id_export","null")));
      JSONObject json = jsonParser.makeHttpRequest(getApplicationContext(), SERVER_URL, "POST", params);
      return json.optString("response").equalsIgnoreCase("success");

   }

   //GETTING STATUSES FROM SERVER
   public void getContainerStatus() {
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      // The same URL serves both requests; KEY tells the server whether to list statuses
      // ("c_status") or apply an update ("update").
      params.add(new BasicNameValuePair("KEY", TAG_KEY));
      Log.d("requests!", "starting");
      // getting JSON string from URL
      JSONObject json = jsonParser.makeHttpRequest(getApplicationContext(), SERVER_URL, "POST", params);
      Log.d("to deliver attempt", json.toString());

      // the response keys are the available statuses, preceded by an empty choice
      Iterator<String> iter = json.keys();
      // Each run fills a new list, so the entries are not repeated and the shown adapter's list is
      // not changed in the background; the leading empty choice is what the spinner shows first.
      choices = new ArrayList<String>();
      choices.add("");
      while (iter.hasNext()) {
         String key = iter.next();
         Log.e("Key", key);
         choices.add(key);

      }

      Log.d("check", choices.toString());

   }

   private void updateList() {

      // Each row needs code, container_type and container_status keys; missing ones show blank.
      ListAdapter adapter = new SimpleAdapter(this, selectedList, R.layout.single_data,
            new String[]{TAG_CODE, TAG_CONTAINER_TYPE, TAG_CONTAINER_STATUS}, new int[]{R.id.vol, R.id.pol, R.id.eta});
      setListAdapter(adapter);
      getListView();
   }
   public class LoadStatuses extends AsyncTask<Void, Void, Boolean> {
      @Override
      protected void onPreExecute() {
         pDialog = new ProgressDialog(BACKLOGS_EXPORT_STATUS.this);
         pDialog.setMessage("Loading to backlogs...");
         pDialog.setIndeterminate(false);
         pDialog.setCancelable(true);
         pDialog.show();
      }
      @Override
      protected Boolean doInBackground(Void... params) {
         // The status list is fetched on every run, with the update posted afterwards only once
         // Save has been pressed; the result is whether the server took it.
         getContainerStatus();
         if (updateflg) {
            return updateJSONdata();
         }
         return null; // this run posted nothing
      }

      @Override
      protected void onPostExecute(Boolean result) {
         // The spinner adapter is rebuilt here, on the UI thread, after the background fill of
         // choices.
         getStatuses();
         updateList();
         pDialog.dismiss();
         // Only a run started by Save closes the screen; the run from onResume just refreshes.
         if (results && result != null) {
            results = false;
            // Posted once: a later resume only reloads the statuses.
            updateflg = false;
            // Closed once the server took the update; else said, and left open to retry.
            if (!result) {
               Toast.makeText(BACKLOGS_EXPORT_STATUS.this, "Update failed. Please try again.", Toast.LENGTH_LONG).show();
               return;
            }
            finish();
         }
      }
   }
}
