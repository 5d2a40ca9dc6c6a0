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
 * Lets the user apply one container status to all passed-in rows and post the change to the
 * server.
 */
public class TO_COLLECT_IMPORT_STATUS extends ListActivity{

	private static String IP_ADDRESS = null;

	private static String READ_TO_COLLECT_URL = null;

	JSONParser jsonParser_to_collect = new JSONParser();
	
	private Spinner statusChoice;

	private String selectedStatus;

	private boolean updateflg;

	// JSON Node names
	private static final String TAG_POSTS_ARRAY = "jobcontainers";

	private static final String TAG_KEY = "c_status";

	private static final String TAG_KEY_GETJOB = "getjob";

	private static final String TAG_CONTAINER_ID = "container_id";
	private static final String TAG_CONTAINER_NO = "container_name";
	private static final String TAG_CONTAINER_STATUS = "container_status";
	private static final String TAG_CONTAINER_TYPE = "container_type";
	private static final String TAG_ID = "id";
	private static final String TAG_BKG_NO = "bkg_no";
	private static final String TAG_CODE = "code";

	ArrayAdapter<String> dataAdapter;

	private ArrayList<HashMap<String, String>> selectedList;

	private ArrayList<String> jobIdContainerId = new ArrayList<String>();

	private ProgressDialog pDialog;

	// set when the update was requested, so the screen closes after loading
	private boolean results = false;

	private List<String> choices = new ArrayList<String>();

	private Button cancel,done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backlog_export_status);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		IP_ADDRESS = prefs.getString("IPADDRESS", "http://traffic-server.example/service");
		// Both the status fetch and the update go to this one address and are told apart by the
		// KEY parameter.
		READ_TO_COLLECT_URL = IP_ADDRESS;

		selectedList = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("selectedList");

		statusChoice = (Spinner) findViewById(R.id.statusChoice);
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
		addListenerOnDone();
		addListenerOnSpinnerItemSelection();
		updateList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the statuses reload whenever the screen comes back.
		TaskHelper.execute(new LoadStatuses());
	}

	@Override
	protected void onDestroy() {
		pDialog.dismiss();
		super.onDestroy();
	}

	private void getStatuses() {
		dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, choices); 
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); //setting view for dropbox item
		statusChoice.setAdapter(dataAdapter);  	
		statusChoice.setSelection(Math.max(0, choices.indexOf(selectedStatus))); // the status already chosen
	}

	private void addListenerOnDone() {

		done.setOnClickListener( new View.OnClickListener(){          
			@Override
			public void onClick(View v) {
				// The blank entry is no status: nothing is posted until one is chosen.
				if (selectedStatus == null || selectedStatus.isEmpty()) {
					Toast.makeText(TO_COLLECT_IMPORT_STATUS.this, "Please select status to update.", Toast.LENGTH_SHORT).show();
					return;
				}
				updateflg=true;
				TaskHelper.execute(new LoadStatuses());
				// Set after the task starts but before onPostExecute can run, since that runs on
				// the UI thread only after this handler returns; the screen then closes once the
				// server has taken the update.
				results = true;				
			}
		});
	}
	private void addListenerOnSpinnerItemSelection() {

		statusChoice.setOnItemSelectedListener(new myOnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				done.setVisibility(View.VISIBLE);
				for(int a =0;a < selectedList.size();a++){
					// Every row in the list gets the same chosen status, and the change is made in
					// place on the maps the list view shows.
					selectedStatus = parent.getItemAtPosition(position).toString();
					if(!selectedStatus.isEmpty()){
						Log.d("booms",selectedStatus);
						HashMap<String, String> row = selectedList.get(a);
						row.put(TAG_CONTAINER_STATUS, selectedStatus);
					}

				}
				updateList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}
		});
	}
	public String getPreparedData(){
		String preparedData = "";
		jobIdContainerId.clear();
		for(int i = 0; i <selectedList.size();i++ ){
			HashMap<String, String> map = selectedList.get(i);
			// One "id_containerId_containerName|" segment per row, e.g. two rows give
			// "7_101_C1|8_102_C2|"; a missing key becomes the text "null".
			String idsForUpdate = map.get(TAG_ID)+ "_" + map.get(TAG_CONTAINER_ID)+ "_" + map.get(TAG_CONTAINER_NO) + "|";
			jobIdContainerId.add(idsForUpdate);
		}
		for(int a =0;a <jobIdContainerId.size();a++){
			preparedData += jobIdContainerId.get(a);
		}
		return preparedData;
	}
	public boolean updateJSONdata() {
		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String preparedData = getPreparedData();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("KEY", "update"));
		params.add(new BasicNameValuePair("DATA", preparedData));
		Log.d("boomS", preparedData);
		// Holds the spinner's choice; Done posts nothing while it is the empty placeholder.
		params.add(new BasicNameValuePair("VALUE", selectedStatus));
		// Sends the text "null" when no id is stored under id_export.
		params.add(new BasicNameValuePair("U_ID", defaultPrefs.getString("id_export", "null")));

		JSONObject json = jsonParser_to_collect.makeHttpRequest(getApplicationContext(), READ_TO_COLLECT_URL,
				"POST", params);
		Log.d("booM", json.toString());
		return json.optString("response").equalsIgnoreCase("success");
	}
	public void getContainerStatus() {
		// post parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("KEY", TAG_KEY));
		Log.d("requests!", "starting");

		JSONObject json = jsonParser_to_collect.makeHttpRequest(getApplicationContext(), READ_TO_COLLECT_URL,
				"POST", params);
		Log.d("to deliver attempt", json.toString());

		// the status names are the keys of the response object
		@SuppressWarnings("unchecked")
		Iterator<String> iter = json.keys();
		// Blank first entry so the spinner starts on no status; the selection listener skips empty
		// values, so this entry never overwrites a row. A new list, so a reload neither repeats the
		// entries nor changes the shown adapter's list in the background.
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
	 * Background task that loads the container statuses and, when requested, posts the status update
	 * */
	public class LoadStatuses extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(TO_COLLECT_IMPORT_STATUS.this);
			pDialog.setMessage("Loading to backlogs...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			getContainerStatus();
			// The status list is always fetched first; the update is posted only after Done was
			// pressed. The result is whether the server took it.
			if(updateflg){
				return updateJSONdata();
			}
			return null; // this run posted nothing
		}
		@Override
		protected void onPostExecute(Boolean result) {
			getStatuses();
			updateList();
			pDialog.dismiss();
			if(results && result != null){
				results = false;
				// Posted once: a later resume only reloads the statuses.
				updateflg = false;
				// Closed once the server took the update; else said, and left open to retry.
				if(!result){
					Toast.makeText(TO_COLLECT_IMPORT_STATUS.this, "Update failed. Please try again.", Toast.LENGTH_LONG).show();
					return;
				}
				finish();

			}
		}
	}
	private void updateList() {

		// Shows code, type and status per row, so status edits appear after each refresh.
		ListAdapter adapter = new SimpleAdapter(this, selectedList, R.layout.single_data,
				new String[] {TAG_CODE,TAG_CONTAINER_TYPE, TAG_CONTAINER_STATUS }, new int[] {R.id.vol, R.id.pol,
				R.id.eta});
		setListAdapter(adapter);
		getListView();

	}
}
