package com.velrilio.dnewiztraffic;

import android.app.ListActivity;
import android.app.ProgressDialog;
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

/**
 * Lets the user set one status on every container passed in through "selectedList" and posts that
 * status to the server.
 */
public class TO_DELIVER_EXPORT_STATUS extends ListActivity {
	
	private static String IP_ADDRESS;
	private static String READ_TO_DELIVER_URL;
	private static final String TAG_KEY_GETJOB = "getjob";
	private static final String TAG_KEY = "c_status";
	private static final String TAG_POSTS_ARRAY = "jobcontainers";
	private static final String TAG_ID = "id";
	private static final String TAG_CONTAINER_ID = "container_id";
	private static final String TAG_CODE = "code";
	private static final String TAG_CONTAINER_NO = "container_name"; 	
	private static final String TAG_CONTAINER_TYPE = "container_type";	
	private static final String TAG_CONTAINER_STATUS = "container_status";
	private static final String TAG_BKG_NO = "bkg_no";
	private ArrayList<HashMap<String, String>> selectedList;
	private boolean updateflg;
	JSONParser jsonParser_to_deliver = new JSONParser();
	private ProgressDialog pDialog;
	private Button done;
	private Spinner statusChoice;
	private String selectedStatus;
	private Button cancel;
	private ArrayList<String> jobIdContainerId = new ArrayList<String>();
	private boolean results = false;
	private List<String> choices = new ArrayList<String>();
	ArrayAdapter<String> dataAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backlog_export_status);
		
		SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
		
		// The stored address is used as the full request URL for both the status query and the
		// update.
		IP_ADDRESS = sharedPreferences.getString("IPADDRESS", "http://service-host.example/service");
		READ_TO_DELIVER_URL = IP_ADDRESS;
		
		selectedList = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("selectedList");
		statusChoice = (Spinner) findViewById(R.id.statusChoice);
		done = (Button) findViewById(R.id.save);
		done.setVisibility(View.VISIBLE);
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setVisibility(View.VISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		        finish();
		      }
		    });

		addListenerOnDone();
		
		addListenerOnSpinnerItemSelection();
		
		updateList();
	}
	
	@Override
	protected void onResume()
	{
	    super.onResume();
	    TaskHelper.execute(new LoadStatuses());
	}
	
	@Override
	protected void onDestroy() {
		pDialog.dismiss();
		super.onDestroy();
	}
	
	private void getStatuses() {
		dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, choices);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		statusChoice.setAdapter(dataAdapter);
		statusChoice.setSelection(Math.max(0, choices.indexOf(selectedStatus)));
	}
	
	private void addListenerOnDone() {

		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The blank entry is no status: nothing is posted until one is chosen.
				if (selectedStatus == null || selectedStatus.isEmpty()) {
					Toast.makeText(TO_DELIVER_EXPORT_STATUS.this, "Please select status to update.", Toast.LENGTH_SHORT).show();
					return;
				}
				// The flag must be set before the task starts so doInBackground also sends the
				// update.
				updateflg = true;
				TaskHelper.execute(new LoadStatuses());
				// Setting this after execute still works: onPostExecute runs later on this same UI
				// thread, so it sees true and closes the screen once the server has taken the
				// update.
				results = true;
			}
		});
	}
	
	private void addListenerOnSpinnerItemSelection() {
		statusChoice.setOnItemSelectedListener(new myOnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				done.setVisibility(View.VISIBLE);
				
				for (int i = 0; i < selectedList.size(); i++) {
					selectedStatus = parent.getItemAtPosition(position).toString();
					
					// The status is written into the maps from the intent extra. Since updateList
					// shows those same maps, the list displays the new status right away.
					if(!selectedStatus.isEmpty()) {
						Log.d("booms", selectedStatus);
						
						HashMap<String, String> container = selectedList.get(i);
						container.put(TAG_CONTAINER_STATUS, selectedStatus);
					} 
				}
				updateList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	public String getPreparedData() {
		
		String prepared_data = "";
		jobIdContainerId.clear();
		
		for (int i = 0; i < selectedList.size(); i++) {
			
			HashMap<String, String> container = selectedList.get(i);
			
			// Each container becomes "id_containerId_name|". For example, id 7, container_id 3 and
			// name ABCU1 give "7_3_ABCU1|". Two containers are joined with no extra separator, and
			// the string always ends with "|".
			String jobIdContId = container.get(TAG_ID) + "_" 
								+ container.get(TAG_CONTAINER_ID) + "_" 
								+ container.get(TAG_CONTAINER_NO) + "|";
			
			jobIdContainerId.add(jobIdContId);
		}
		
		for (int i = 0; i < jobIdContainerId.size(); i++) {
			prepared_data += jobIdContainerId.get(i);
		}
		
		return prepared_data;
	}
	
	public boolean updateJSONdata() {
		 SharedPreferences sharedPreferences = PreferenceManager
	                .getDefaultSharedPreferences(this);
		 
		 String data = getPreparedData();
		
		 List<NameValuePair> params = new ArrayList<NameValuePair>();
		 params.add(new BasicNameValuePair("KEY", "update"));
		 params.add(new BasicNameValuePair("DATA", data));
		 params.add(new BasicNameValuePair("VALUE", selectedStatus));
		 // If no id_export is stored, the literal text "null" is sent.
		 params.add(new BasicNameValuePair("U_ID", sharedPreferences.getString("id_export", "null")));
		 
		 Log.d("Params", params.toString());
		 
		 JSONObject json = jsonParser_to_deliver.makeHttpRequest(getApplicationContext(),
                 READ_TO_DELIVER_URL, "POST", params);
		 
		 Log.d("booM", json.toString());
		 return json.optString("response").equalsIgnoreCase("success");
	}
	
	public void getContainerStatus() {
		
		 List<NameValuePair> params = new ArrayList<NameValuePair>();
		 params.add(new BasicNameValuePair("KEY", TAG_KEY));
		 Log.d("requests!", "starting");
		 JSONObject json = jsonParser_to_deliver.makeHttpRequest(getApplicationContext(),
                 READ_TO_DELIVER_URL, "POST", params);
		 Log.d("to deliver attempt", json.toString());
		 
		 // the status names are the keys of the response object
         Iterator<String> iter = json.keys();
			// The blank first entry is what the spinner shows at start. onItemSelected ignores a
			// blank pick, so no container status changes until a real status is chosen. A new list,
			// so a reload neither repeats the entries nor changes the shown adapter's list.
			choices = new ArrayList<String>();
			choices.add("");
			
		   while (iter.hasNext()) {
		     String key = iter.next();
		     Log.e("Key", key);
		     choices.add(key);
		   }
		   Log.d("check", choices.toString());
	}
	
	/**
	 * Shows the selected containers in the ListView
	 * */
	private void updateList() {
		
		// Code, type and status are shown in the views with ids vol, pol and eta.
		ListAdapter adapter = new SimpleAdapter(
				TO_DELIVER_EXPORT_STATUS.this, selectedList, R.layout.single_data, new String[] {
						TAG_CODE, TAG_CONTAINER_TYPE, TAG_CONTAINER_STATUS }, new int[] {
						R.id.vol, R.id.pol, R.id.eta });
		
		// updating listview
		setListAdapter(adapter);
	}
	
	/*** Async task to load the statuses and send the update ***/
	
	public class LoadStatuses extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(TO_DELIVER_EXPORT_STATUS.this);
			pDialog.setMessage("Loading to backlogs...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			getContainerStatus();
			// The status list is loaded every time; the update is only posted after Done is
			// pressed, and the result is whether the server took it.
			if(updateflg) {
				return updateJSONdata();
			}
			return null; // this run posted nothing
		}
		
		@Override
		protected void onPostExecute(Boolean updated) {
			// The spinner adapter is built here, on the UI thread, from the choices that
			// doInBackground filled in.
			getStatuses();
			updateList();
			pDialog.dismiss();
			
			if(results && updated != null) {
				results = false;
				// Posted once: a later resume only reloads the statuses.
				updateflg = false;
				// Closed once the server took the update; else said, and left open to retry.
				if (!updated) {
					Toast.makeText(TO_DELIVER_EXPORT_STATUS.this, "Update failed. Please try again.", Toast.LENGTH_LONG).show();
					return;
				}
				finish();
			}
		}
	}
}
