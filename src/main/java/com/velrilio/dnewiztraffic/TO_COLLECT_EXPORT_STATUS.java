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

public class TO_COLLECT_EXPORT_STATUS extends ListActivity {

	private ProgressDialog pDialog;

	// JSON Parser class
	JSONParser jsonParser_to_collect = new JSONParser();
	private static String IP_ADDRESS;
	private static String READ_TO_COLLECT_URL;

	private Button done, cancel;

	private static final String TAG_POSTS_ARRAY = "jobcontainers";
	private static final String TAG_CODE = "code";
	private static final String TAG_ID = "id";
	private static final String TAG_KEY = "c_status";
	private static final String TAG_KEY_GETJOB = "getjob";
	private static final String TAG_CONTAINER_ID = "container_id";
	private static final String TAG_CONTAINER_NO = "container_name";
	private static final String TAG_CONTAINER_TYPE = "container_type";
	private static final String TAG_CONTAINER_STATUS = "container_status";
	private static final String TAG_BKG_NO = "bkg_no";

	private ArrayList<HashMap<String, String>> selectedList;
	private ArrayList<String> jobIdContainerId = new ArrayList<String>();
	private Spinner statusChoice;
	private String selectedStatus;
	private boolean results = false;
	private boolean updateflg; // save as result to update

	private List<String> choices = new ArrayList<String>();

	ArrayAdapter<String> dataAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backlog_export_status);

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// All requests go to this one preference value. The default is used when "IPADDRESS" is
		// unset.
		IP_ADDRESS = sharedPrefs.getString("IPADDRESS",
				"http://tracking-service.example/service");
		READ_TO_COLLECT_URL = IP_ADDRESS;

		Intent intent = getIntent();
		selectedList = (ArrayList<HashMap<String, String>>) intent
				.getSerializableExtra("selectedList");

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
		TaskHelper.execute(new LoadStatuses());
	}

	@Override
	protected void onDestroy() {
		// pDialog is created in onPreExecute, which runs when onResume starts the task.
		pDialog.dismiss();
		super.onDestroy();
	}

	public class LoadStatuses extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(TO_COLLECT_EXPORT_STATUS.this);
			pDialog.setMessage("Loading to backlogs...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			getContainerStatus();

			// The result is whether the server took the update.
			if (updateflg == true)
				return updateJSONdata();

			return null; // this run posted nothing
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The adapter is rebuilt here on the main thread, after doInBackground has filled
			// choices.
			getStatuses();

			updateList();

			pDialog.dismiss();

			if (results == true && result != null) {
				results = false;
				// Posted once: a later resume only reloads the statuses.
				updateflg = false;
				// Closed once the server took the update; else said, and left open to retry.
				if (!result) {
					Toast.makeText(TO_COLLECT_EXPORT_STATUS.this, "Update failed. Please try again.", Toast.LENGTH_LONG).show();
					return;
				}
				finish();
			}
		}
	}

	private void getStatuses() {
		// Creating adapter for spinner
		dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, choices);

		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner, keeping the status already chosen
		statusChoice.setAdapter(dataAdapter);
		statusChoice.setSelection(Math.max(0, choices.indexOf(selectedStatus)));

	}

	private void addListenerOnDone() {
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The blank entry is no status: nothing is posted until one is chosen.
				if (selectedStatus == null || selectedStatus.isEmpty()) {
					Toast.makeText(TO_COLLECT_EXPORT_STATUS.this, "Please select status to update.", Toast.LENGTH_SHORT).show();
					return;
				}
				// The flag must be set before the task starts so that doInBackground also posts
				// the update.
				updateflg = true;
				TaskHelper.execute(new LoadStatuses());

				// Setting this after execute still works: onPostExecute runs later on the main
				// thread, so it sees true and closes the screen once the server took the update.
				results = true;
			}
		});
	}

	/**
	 * Picking a status writes it into every row of selectedList, so one status applies to the
	 * whole selection; the blank entry leaves the rows as they were.
	 */
	private void addListenerOnSpinnerItemSelection() {
		statusChoice.setOnItemSelectedListener(new myOnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {

				HashMap<String, String> map = new HashMap<String, String>();

				done.setVisibility(View.VISIBLE);

				for (int i = 0; i < selectedList.size(); i++) {
					selectedStatus = adapterView.getItemAtPosition(position)
							.toString();
					if (!selectedStatus.isEmpty()) {
						Log.d("booms", selectedStatus);
						map = selectedList.get(i);
						map.put(TAG_CONTAINER_STATUS, selectedStatus);
					}
				}

				updateList();

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

	}

	/**
	 * Builds one "id_containerId_containerName|" segment per row. For example, two rows give
	 * "12_5_ABCU1|13_6_ABCU2|". An empty list gives "", and a missing key shows up as "null".
	 */
	public String getPreparedData() {
		String preparedData = "";
		jobIdContainerId.clear();

		for (int i = 0; i < selectedList.size(); i++) {
			HashMap<String, String> map = selectedList.get(i);
			String checkedItems = map.get(TAG_ID) + "_"
					+ map.get(TAG_CONTAINER_ID) + "_"
					+ map.get(TAG_CONTAINER_NO) + "|";
			jobIdContainerId.add(checkedItems);
		}

		for (int i = 0; i < jobIdContainerId.size(); i++) {
			preparedData += jobIdContainerId.get(i);
		}

		return preparedData;
	}

	public boolean updateJSONdata() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		String preparedData = getPreparedData();
		// building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("KEY", "update"));
		params.add(new BasicNameValuePair("DATA", preparedData));
		Log.d("boomS", preparedData);
		// VALUE is the status last picked in the spinner, the same one applied to every row.
		params.add(new BasicNameValuePair("VALUE", selectedStatus));
		// If "id_export" was never saved, the literal text "null" is sent.
		params.add(new BasicNameValuePair("U_ID", sp.getString("id_export",
				"null")));

		// getting JSON string from URL
		JSONObject json = jsonParser_to_collect.makeHttpRequest(
				getApplicationContext(), READ_TO_COLLECT_URL, "POST", params);
		Log.d("booM", json.toString());
		return json.optString("response").equalsIgnoreCase("success");
	}

	public void getContainerStatus() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("KEY", TAG_KEY));

		// getting JSON string from URL
		Log.d("requests!", "starting");
		JSONObject json = jsonParser_to_collect.makeHttpRequest(
				getApplicationContext(), READ_TO_COLLECT_URL, "POST", params);

		Log.d("to deliver attempt", json.toString());
		Iterator<String> iter = json.keys();
		// The blank first entry gives the spinner an empty choice, which the item listener
		// ignores. Every other entry is a key of the returned JSON object. A new list, so a reload
		// neither repeats the entries nor changes the shown adapter's list in the background.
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
	 * Shows each row's code, container type and container status in the vol, pol and eta views.
	 */
	private void updateList() {

		// updating listview
		ListAdapter adapter = new SimpleAdapter(this, selectedList,
				R.layout.single_data, new String[] { TAG_CODE,
						TAG_CONTAINER_TYPE, TAG_CONTAINER_STATUS }, new int[] {
						R.id.vol, R.id.pol, R.id.eta });
		setListAdapter(adapter);
		getListView();
	}
}
