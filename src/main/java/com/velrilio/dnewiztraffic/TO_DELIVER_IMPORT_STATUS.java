/*
 * Lets the user pick one status for a batch of container rows passed in through the launching
 * intent, then post it to a server. The rows are shown in a list. Choosing a status in the spinner
 * writes it into every row's container_status field and redraws the list. A background task first
 * fetches the allowed statuses, which are the keys of the server's JSON reply. Only after Done has
 * set the update flag does it also post the joined container ids with the chosen status. The flags
 * results and updateflg, shared between the click handler and the task, decide whether a run only
 * refreshes or also posts and closes the screen.
 */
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

public class TO_DELIVER_IMPORT_STATUS extends ListActivity {
	
	

	// Progress Dialog
	private ProgressDialog pDialog;
	private Button done, cancel;
	
	
	private Spinner statusChoice;
	
	// Adapter for the status spinner
    ArrayAdapter<String> dataAdapter;
    
    /**
     * Rebuilt on each getPreparedData call, with one "id_containerId_containerNo|" piece per row.
     */
    private ArrayList<String> jobIdContainerId = new ArrayList<String>();
    
	/**
	 * Set by Done. Together with a non-null task result, it makes onPostExecute either finish the
	 * screen or report the failure.
	 */
	private Boolean results = false;
	
	private String selectedStatus;
	
	/**
	 * Read in doInBackground on the worker thread. When true, that run posts the update after
	 * fetching the statuses.
	 */
	private boolean updateflg;

	// Creating JSON Parser object
	JSONParser jsonParser_to_deliver = new JSONParser();
    /**
     * Starts empty, so the spinner shows nothing until the first LoadStatuses run replaces it.
     * After that, entry 0 is always the blank choice.
     */
    private List<String> choices  = new ArrayList<String>();
    
	/**
	 * Rows from the intent. The spinner listener changes them in place, and updateList binds them
	 * to the list view.
	 */
	private ArrayList<HashMap<String, String>>selectedList;
	private static String READ_TO_DELIVER_URL;
	private static String IP_ADDRESS;
		
		//json names
		private static final String TAG_KEY_GETJOB="getjob";
		private static final String TAG_KEY="c_status";
		private static final String TAG_POSTS_ARRAY = "jobcontainers";
		private static final String TAG_CODE = "code";
		private static final String TAG_CONTAINER_TYPE = "container_type";
		private static final String TAG_CONTAINER_STATUS = "container_status";
		private static final String TAG_CONTAINER_ID = "container_id";
		private static final String TAG_CONTAINER_NO = "container_name";
		private static final String TAG_ID = "id";
		private static final String TAG_BKG_NO = "bkg_no";
		
	
    
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.backlog_export_status);

	        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			IP_ADDRESS = pref.getString("IPADDRESS", "http://tracking.example/service");
			// The status fetch and the update both post to this one address, and their KEY
			// parameter tells them apart.
			READ_TO_DELIVER_URL = IP_ADDRESS ;
			
			//initialize variables
		
			selectedList = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("selectedList");
			
			statusChoice  = (Spinner) findViewById(R.id.statusChoice);
			
			done = (Button) findViewById(R.id.save);
			done.setVisibility(View.VISIBLE);
			
			cancel = (Button) findViewById(R.id.cancel);
			cancel.setVisibility(View.VISIBLE);
			
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			 //add listeners
	        addListenerOnDone();
	        addListenerOnSpinnerItemSelection();
	        updateList();
	    }
	  
	  @Override
	    protected void onResume() {
	        super.onResume();
	        // Runs on every resume while updateflg is normally false, so it only reloads the
	        // status choices.
	        TaskHelper.execute(new LoadStatuses());
	  }
	  
	  @Override
	  protected void onDestroy() {
	        pDialog.dismiss();
	        super.onDestroy();
	  }
		
		private void getStatuses(){
			 
			//fill spinner with container statuses
			dataAdapter  = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, choices);
		    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    statusChoice.setAdapter(dataAdapter);
		    // Reselects the earlier choice after the adapter is rebuilt. If nothing was chosen, or
		    // that status is not among the new keys, indexOf gives -1 and Math.max falls back to
		    // the blank entry at 0.
		    statusChoice.setSelection(Math.max(0, choices.indexOf(selectedStatus)));
			
		}
		
		private void addListenerOnDone() {
			done.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The blank entry is no status: nothing is posted until one is chosen.
					if (selectedStatus == null || selectedStatus.isEmpty()) {
						Toast.makeText(TO_DELIVER_IMPORT_STATUS.this, "Please select status to update.", Toast.LENGTH_SHORT).show();
						return;
					}
				    //return to previous activity
					results = true;
					// This makes the background task post the update after fetching statuses;
					// results makes onPostExecute close the screen once the server took it.
					updateflg=true;
					TaskHelper.execute(new LoadStatuses());
				}

			});

		}

		private void addListenerOnSpinnerItemSelection() {
			statusChoice.setOnItemSelectedListener(new myOnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					
					done.setVisibility(View.VISIBLE);
					// selectedStatus is assigned inside this loop, so with an empty selectedList
					// it keeps its previous value. Picking the blank entry sets it to "" but
					// leaves each row's status as it was.
					for (int i=0; i<selectedList.size(); i++){
						selectedStatus = parent.getItemAtPosition(position).toString();

			            if (!selectedStatus.isEmpty()){
							Log.d("booms", selectedStatus);

			            	//then update selectedList data
			            	selectedList.get(i).put(TAG_CONTAINER_STATUS, selectedStatus);
			            }
					}
					
					// Redraws the list so the status just written into the rows is shown.
					updateList();	
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}

			});
		}
		 
		public String getPreparedData(){
			
			jobIdContainerId.clear();
			String preparedData ="";
			for (int i = 0; i < selectedList.size(); i++) {
				
				HashMap<String, String> currentMap = selectedList.get(i);
				
				String id 			= currentMap.get(TAG_ID);
				String containerId 	= currentMap.get(TAG_CONTAINER_ID);
				String containerNo 	= currentMap.get(TAG_CONTAINER_NO);
				
				// For example, rows {id=5, container_id=12, container_name=ABCU1} and {id=5,
				// container_id=13, container_name=XYZU2} give "5_12_ABCU1|" and "5_13_XYZU2|". A
				// missing key is joined as the text "null".
				String containerDetails = id + "_" + containerId + "_" + containerNo + "|";
				
				jobIdContainerId.add(containerDetails);
		    }
			
			for (int n = 0; n < jobIdContainerId.size(); n++){
				// Concatenates the pieces in row order, so the two rows above give
				// "5_12_ABCU1|5_13_XYZU2|". With no rows, the result is "".
				preparedData = preparedData + jobIdContainerId.get(n);
			}
			
			return preparedData;
		}
		
		public boolean updateJSONdata(){
			
			SharedPreferences pref =PreferenceManager.getDefaultSharedPreferences(this);
			// Building Parameters
			String data = getPreparedData();
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("KEY", "update"));
			params.add(new BasicNameValuePair("DATA", data));
			params.add(new BasicNameValuePair("VALUE", selectedStatus));
			// Sends the literal text "null" when no id_export preference has been stored.
			params.add(new BasicNameValuePair("U_ID", pref.getString("id_export", "null")));
			
			Log.d("Params", params.toString());
			JSONObject json = jsonParser_to_deliver.makeHttpRequest(getApplicationContext(),
					READ_TO_DELIVER_URL,"POST", params);

			Log.d("booM", json.toString());
			// optString gives "" for a missing key, so any reply whose response is not "success"
			// (in any letter case) counts as a failure.
			return json.optString("response").equalsIgnoreCase("success");
			
		}
		
		
		public void getContainerStatus(){
			
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("KEY", TAG_KEY));
					
					Log.d("requests!", "starting");
					
					JSONObject json = jsonParser_to_deliver.makeHttpRequest(getApplicationContext(),
							READ_TO_DELIVER_URL, "POST", params);
					
					
					Log.d("to deliver attempt", json.toString());
					
					
					// Only the reply's keys become choices. Their values are never read.
					Iterator<String> keys = json.keys();
				    // A new list, so the shown adapter's list is not changed in the background.
				    choices = new ArrayList<String>();
				    choices.add("");
				    while (keys.hasNext()) {
				        String key = keys.next();
				        Log.e("Key", key);
				        choices.add(key);
				    }
				    Log.d("check", choices.toString());				    
						
			
					
		}
		

				
		  /**
         * Background Async Task that loads the container statuses and sends updates
         * */
		 public class LoadStatuses extends AsyncTask<Void, Void, Boolean> {

           /**
            * Before starting background thread Show Progress Dialog
	        * */
	        @Override
	        protected void onPreExecute() {
	            // A fresh dialog is made on each run. onPostExecute and onDestroy dismiss the most
	            // recent one.
	            pDialog = new ProgressDialog(TO_DELIVER_IMPORT_STATUS.this);
		        pDialog.setMessage("Loading to backlogs...");
		        pDialog.setIndeterminate(false);
		        pDialog.setCancelable(true);
		        pDialog.show();
	        }


			@Override
		        protected Boolean doInBackground(Void... params) {
		        		//fetch statuses, then send the update if requested; the result is whether
		        		//the server took it
					getContainerStatus();
				
					if (updateflg){
						return updateJSONdata();
					}
					
				// Returning null rather than false lets onPostExecute tell a refresh-only run
				// apart from a failed update.
				return null; // this run posted nothing
			}

			/**
			 * Refreshes the spinner and list, closes the screen after an update
			 **/
			@Override
			protected void onPostExecute(Boolean result) {

				// Runs on the UI thread after doInBackground has replaced choices, so the spinner
				// gets the newly fetched list.
				getStatuses(); //populate status spinner
				updateList();
				pDialog.dismiss();	
				
				// A refresh run started from onResume while an update is pending returns a
				// non-null result too, because updateflg is still set. That run also posts and can
				// close the screen.
				if (results && result != null) {
					// Reset before finishing so a later run of the task does not close the screen
					// again, nor post the update again.
					results = false;
					updateflg = false;
					// Closed once the server took the update; else said, and left open to retry.
					if (!result) {
						Toast.makeText(TO_DELIVER_IMPORT_STATUS.this, "Update failed. Please try again.", Toast.LENGTH_LONG).show();
						return;
					}
					finish();
				}
			}			
		}
		
		private void updateList() {	
						
			// Maps each row's code, container_type and container_status to the vol, pol and eta
			// views of single_data.
			SimpleAdapter simpleAdapter = new SimpleAdapter(this,
					selectedList, R.layout.single_data, 
					new String[] { 
						TAG_CODE,					 
						TAG_CONTAINER_TYPE,
						TAG_CONTAINER_STATUS 
					},

					new int[] { 
							R.id.vol,
							R.id.pol,
							R.id.eta
					});
			// updating listview
			setListAdapter(simpleAdapter);
		}
}
