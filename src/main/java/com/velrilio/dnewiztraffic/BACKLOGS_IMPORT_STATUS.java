package com.velrilio.dnewiztraffic;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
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
 * Screen for setting one status on every container row passed in, then posting that status for all
 * of them to the backlog service.
 */
public class BACKLOGS_IMPORT_STATUS extends ListActivity{
	private Spinner statusChoice;
	private Button cancel,done;
	
	//progress dialog
	private ProgressDialog pDialog;
	
	// JSON parser class
	JSONParser jsonParser = new JSONParser();
	
	private static String SERVER_URL,IP_ADDRESS;
	
	private String selectedStatus;
	// JSON Node Names
	private static final String TAG_POSTS_ARRAY = "jobcontainers";
	private static final String TAG_KEY = "c_status";
	private static final String TAG_KEY_GETJOB = "getjob";
	private static final String TAG_ID = "id";
	private static final String TAG_CODE = "code";
	private static final String TAG_CONTAINER_ID = "container_id";
	private static final String TAG_CONTAINER_TYPE = "container_type";
	private static final String TAG_CONTAINER_NO = "container_name";
	private static final String TAG_CONTAINER_STATUS = "container_status";
		
	private ArrayList<HashMap<String, String>> selectedList;
		
	private  boolean updateflg, results = false;
	
	private ArrayList<String> jobIdContainerId = new ArrayList<String>();
	private List<String> choices = new ArrayList<String>();
	ArrayAdapter<String> dataAdapter;

		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.backlog_export_status);		
			
			Context context = BACKLOGS_IMPORT_STATUS.this;
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			IP_ADDRESS = prefs.getString("IPADDRESS",
					"http://backend.example/service" );	
			// Status lookups and updates both post to the same address from the "IPADDRESS"
			// preference.
			SERVER_URL = IP_ADDRESS;
			
			// The row maps from the intent extra "selectedListI" must be present. The list is
			// shown and edited in place, so status changes land in these same maps.
			selectedList = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("selectedListI");
			Log.d("here",selectedList.toString());
			
			statusChoice = (Spinner) findViewById(R.id.statusChoice);
			
			cancel = (Button)findViewById(R.id.cancel);
			cancel.setVisibility(Button.VISIBLE);
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			done = (Button)findViewById(R.id.save);
			done.setVisibility(Button.VISIBLE);
			//listener(s)
			addListenerOnDone();
			addListenerOnSpinnerItemSelection();
			
			updateList();
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			
			// Statuses are fetched again each time the screen resumes.
			TaskHelper.execute(new LoadStatuses());
		}
		
		//on destroy
		@Override
		protected void onDestroy() {
			pDialog.dismiss();
			super.onDestroy();
		}
			
		
		//get the statuses to fill the spinner
		private void getStatuses(){
			dataAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, choices);		
			dataAdapter
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			statusChoice.setAdapter(dataAdapter);
			statusChoice.setSelection(Math.max(0, choices.indexOf(selectedStatus)));
		}
		
		private void addListenerOnDone(){
			done.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						// The blank entry is no status: nothing is posted until one is chosen.
						if (selectedStatus == null || selectedStatus.isEmpty()) {
							Toast.makeText(BACKLOGS_IMPORT_STATUS.this, "Please select status to update.", Toast.LENGTH_SHORT).show();
							return;
						}
						updateflg = true;
						TaskHelper.execute(new LoadStatuses());
						// This is set after the task starts, but onPostExecute runs later on this
						// same UI thread, so it still sees true and closes the screen once the
						// server has taken the update.
						results = true;
					}
				});
			
		}
		
		//spinner choices
		private void addListenerOnSpinnerItemSelection(){
			
			statusChoice.setOnItemSelectedListener(new myOnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					HashMap<String, String> map = new HashMap<String, String>();
					
					for(int i=0;i<selectedList.size();i++){
						// Every selected row gets the chosen status. The blank first choice leaves
						// the rows unchanged.
						selectedStatus = parent.getItemAtPosition(position).toString();
						if(!selectedStatus.isEmpty()){
							Log.d("booms",selectedStatus);
							map = selectedList.get(i);
							map.put(TAG_CONTAINER_STATUS, selectedStatus);
						}
					}
										
					// Rebinds the list so the new status shows in each row.
					updateList();
					
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}


				
			});
						
		}
		
		//converting data into required format for backlog
		public String getPreparedData(){
			String prepData ="";
			
			jobIdContainerId.clear();
		
			for (int i = 0; i < selectedList.size(); i++) {
				HashMap<String, String> row = selectedList.get(i);
	        	// Each row becomes id_containerId_containerName followed by a bar. For example, id
	        	// 7, container 12 and name ABC give "7_12_ABC|", and the rows are joined in list
	        	// order.
	        	String entry = row.get(TAG_ID) + "_" + row.get(TAG_CONTAINER_ID) + "_" + row.get(TAG_CONTAINER_NO) + "|";
				jobIdContainerId.add(entry);
			}
			
			for (int i = 0; i < jobIdContainerId.size(); i++) {
				prepData+=jobIdContainerId.get(i);
			
			}
			
			return prepData;
		}
		
		public boolean updateJSONdata() {
			// Building Parameters
			SharedPreferences spref = PreferenceManager
					.getDefaultSharedPreferences(BACKLOGS_IMPORT_STATUS.this);
			
			String data = getPreparedData();
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("KEY", "update"));
			params.add(new BasicNameValuePair("DATA", data));
			params.add(new BasicNameValuePair("VALUE", selectedStatus));
			// If no "id_export" is stored, the literal text "null" is sent.
			params.add(new BasicNameValuePair("U_ID" , spref.getString("id_export", "null")));

			JSONObject json = jsonParser.makeHttpRequest(getApplicationContext(),
					SERVER_URL, "POST", params);
			return json.optString("response").equalsIgnoreCase("success");
		}
		
		public void getContainerStatus() {
			// getting JSONObject from URL

			// Building Parameters
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("KEY", TAG_KEY));
			
			Log.d("requests!", "starting");
			JSONObject json = jsonParser.makeHttpRequest(getApplicationContext(),
					SERVER_URL, "POST", params);
			Log.d("to deliver attempt",json.toString());
			// each key of the response is a status choice

			@SuppressWarnings("unchecked")
			Iterator<String> iter = json.keys();
			// A blank entry comes first, so the spinner starts with no status chosen. Each key of
			// the response then becomes one choice. A new list, so a reload neither repeats them nor
			// changes the shown adapter's list in the background.
			choices = new ArrayList<String>();
			choices.add("");
			
			while (iter.hasNext()) {
				String key = iter.next();
				Log.e("Key", key);
				choices.add(key);
			}
			Log.d("check",choices.toString());

		}
		
		private void updateList() {
			System.out.println(selectedList);
			ListAdapter adapter = new SimpleAdapter(
				BACKLOGS_IMPORT_STATUS.this, selectedList,
				R.layout.single_data, new String[] { TAG_CODE,
					TAG_CONTAINER_TYPE, TAG_CONTAINER_STATUS}, new int[] { R.id.vol,
						R.id.pol, R.id.eta });				
				setListAdapter(adapter);
			
				getListView();
				
			}

			
		public class LoadStatuses extends AsyncTask<Void, Void, Boolean> {

			@Override
			protected void onPreExecute() {
				pDialog = new ProgressDialog(BACKLOGS_IMPORT_STATUS.this);
				pDialog.setMessage("Loading to Backlogs...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(true);
				pDialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// Statuses are always fetched. The update is only posted after Done is pressed;
				// the result is whether the server took it.
				getContainerStatus();
				
				if (updateflg) {
					return updateJSONdata();
				}
				
				return null; // this run posted nothing
			}

			@Override
			protected void onPostExecute(Boolean result) {
					// The spinner adapter is built only once the status choices have been loaded.
					getStatuses();
					updateList();
					pDialog.dismiss();
					
				if (results && result != null) {
					results = false;	
					// Posted once: a later resume only reloads the statuses.
					updateflg = false;
					// Closed once the server took the update; else said, and left open to retry.
					if (!result) {
						Toast.makeText(BACKLOGS_IMPORT_STATUS.this, "Update failed. Please try again.", Toast.LENGTH_LONG).show();
						return;
					}
					finish();
				}
			}
		}
				
}
