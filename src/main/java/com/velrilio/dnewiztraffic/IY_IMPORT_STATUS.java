/*
 * Shows a list of container rows passed in by the caller, lets the user pick a yard date and time,
 * and posts that date for all rows to a server. The server address comes from shared preferences.
 * onCreate wires the date dialog, the Cancel, Done and spinner listeners, and shows the list. Each
 * onResume and each Done tap runs LoadStatuses. It fetches the status names for the spinner on a
 * worker thread and, once Done has set updateflg, also posts the update. Its onPostExecute then
 * rebuilds the spinner and list on the main thread and reports the result. The updateflg and
 * results flags carry state between the Done tap, the task and the result dialog.
 */
package com.velrilio.dnewiztraffic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class IY_IMPORT_STATUS extends ListActivity {
	private ProgressDialog pDialog;
	private ArrayList<HashMap<String, String>> selectedList;
	private Spinner statusChoice;
	/**
	 * Filled in onCreate from the "IPADDRESS" preference; SERVER_URL copies it and is the endpoint
	 * for both the status request and the update post.
	 */
	private static String IP_ADDRESS;
	private static String SERVER_URL;
	private String selectedStatus;
	/**
	 * Rebuilt on every getPreparedData call, with one entry per selected row.
	 */
	private ArrayList<String> jobIdContainerId = new ArrayList<String>();
	/**
	 * Set by Done and read by both doInBackground on the worker thread and onPostExecute; cleared
	 * after one post.
	 */
	private boolean updateflg;
	private Button done;
	private Button cancel;
	/**
	 * True from a Done tap until the result dialog's OK, which then closes the screen; a failed
	 * post clears it so the screen stays open.
	 */
	private boolean results = false;
	JSONParser jsonParser = new JSONParser();

	Calendar c, calendar;
	EditText deliverdate;
	

	// JSON Node names
	private static final String TAG_POSTS_ARRAY = "jobcontainers";

	private static final String TAG_ID = "id";
	private static final String TAG_BKG_NO = "bkg_no";
	private static final String TAG_CONTAINER_NO = "container_name";
	private static final String TAG_DEL_DATE = "date_delivered";
	private static final String TAG_KEY_GETJOB = "getjob";
	private static final String TAG_CONTAINER_TYPE = "container_type";
	private static final String TAG_CONTAINER_ID = "container_id";
	private static final String TAG_CONTAINER_STATUS = "container_status";
	private static final String TAG_KEY = "c_status";
	private static final String TAG_CODE = "code";

	/**
	 * Replaced by getContainerStatus on the worker thread and handed to a new spinner adapter in
	 * onPostExecute.
	 */
	private List<String> choices = new ArrayList<String>();
	ArrayAdapter<String> dataAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backlog_export_status);
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(IY_IMPORT_STATUS.this);
		// progress dialog widget
		pDialog = new ProgressDialog(IY_IMPORT_STATUS.this);
		pDialog.setMessage("Loading to backlogs...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		IP_ADDRESS = sp.getString("IPADDRESS", "http://wizforwarding.example/service");
		SERVER_URL = IP_ADDRESS;

		// Each map is one row; the same maps are shown by UpdateAdapter, changed by the spinner
		// listener and read when building the post.
		selectedList = (ArrayList<HashMap<String, String>>) this.getIntent()
				.getSerializableExtra("selectedList");

		statusChoice = (Spinner) findViewById(R.id.statusChoice);

		findViewById(R.id.statuswrapper).setVisibility(View.GONE);
		findViewById(R.id.deliverwrp).setVisibility(View.VISIBLE);
		findViewById(R.id.top_menu).setVisibility(View.GONE);
		((TextView) findViewById(R.id.statusLabel2)).setText("Select Yard Date:");

		calendar = Calendar.getInstance();

		deliverdate = (EditText) findViewById(R.id.deliverdate);
		deliverdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh calendar on each tap, so seconds and milliseconds keep the current time;
				// only year through minute are overwritten and shown.
				c = Calendar.getInstance(); 
                final Dialog dialog = new Dialog(IY_IMPORT_STATUS.this);
                
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.datetime_dialog);
                    dialog.show();
                    final DatePicker dp = (DatePicker)dialog.findViewById(R.id.datePicker1);
                    final TimePicker tp = (TimePicker)dialog.findViewById(R.id.timePicker1);
                    tp.setIs24HourView(true);
                
                    ((Button)dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        
                        // DatePicker months are zero-based like Calendar's, so they pass through
                        // unchanged.
                        c.set(dp.getYear(),dp.getMonth(),dp.getDayOfMonth(),tp.getCurrentHour(),tp.getCurrentMinute());
                        // Gives "year-MM-dd HH:mm"; for example, month index 2, hour 9 and minute
                        // 7 produce "-03-" and "09:07".
                        deliverdate.setText(c.get(Calendar.YEAR) + "-" 
                    		    + new SimpleDateFormat("MM").format(c.getTime()) + "-"
                				+ new SimpleDateFormat("dd").format(c.getTime()) + " "
								+ String.format("%02d", c.get(Calendar.HOUR_OF_DAY)) + ":"
								+ String.format("%02d", c.get(Calendar.MINUTE)));
                        dialog.dismiss();
                    }
                });
			}
		});

		done = (Button) findViewById(R.id.save);
		done.setVisibility(View.VISIBLE);

		cancel = (Button) findViewById(R.id.cancel);
		cancel.setVisibility(View.VISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		// The spinner has no adapter until the first LoadStatuses run finishes and getStatuses
		// sets one.
		addListenerOnDone();
		addListenerOnSpinnerItemSelection();
		updateList();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// The same task runs on every resume: it loads statuses and also posts the update once
		// Done has set updateflg, which onPostExecute then clears.
		TaskHelper.execute(new LoadStatuses());

	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a still-showing progress dialog from outliving the activity's
		// window.
		pDialog.dismiss();
		super.onDestroy();
	}

	public class LoadStatuses extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Refetches the status names on every run, before any post.
			getContainerStatus();
			// The result is whether the server took the update.
			if (updateflg)
				return updateJSONdata();

			return null; // this run posted nothing

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Uses the list that doInBackground just built.
			getStatuses();
			updateList();
			pDialog.dismiss();
			// A null result means this run posted nothing, so a run started only by onResume shows
			// no dialog.
			if (updateflg && result != null) {
				// Posted once: a later resume only reloads the statuses.
				updateflg = false;
				// A refusal or an unreadable reply leaves the screen open, so the user can retry.
				if (!result)
					results = false;
				AlertDialog.Builder alert = new AlertDialog.Builder(
						IY_IMPORT_STATUS.this);
				alert.setMessage(result ? "Successfully updated" : "Update failed. Please try again.");
				alert.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								// finish activity after a successful update
								if (results) {
									results = false;
									finish();
								}

							}

						});

				// No dialog on a screen that is closing or gone (Cancel, Back or a rotation before
				// the reply).
				if (!isFinishing() && !isDestroyed())
					alert.create().show();

			}

		}
	}

	/**
	 * Each call makes a new adapter, so the spinner starts again at position 0, the empty entry.
	 */
	private void getStatuses() {

		dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, choices);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		statusChoice.setAdapter(dataAdapter);

	}

	private void addListenerOnDone() {

		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set before the task is created, so doInBackground sees it. Setting
				// results after execute still comes before onPostExecute, because both run on the
				// main thread and this handler returns first.
				updateflg = true;
				TaskHelper.execute(new LoadStatuses());
				results = true;
			}
		});

	}

	private void addListenerOnSpinnerItemSelection() {
		statusChoice
				.setOnItemSelectedListener(new myOnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						done.setVisibility(View.VISIBLE);
						// Every row gets the same status, and empty values are skipped, so picking
						// the blank first entry changes nothing.
						for (int i = 0; i < selectedList.size(); i++) {
							// apply the chosen status to every selected item
							selectedStatus = parent.getItemAtPosition(pos)
									.toString();
							if (!selectedStatus.isEmpty()) {
								Log.d("booms", selectedStatus);
								selectedList.get(i).put(
										TAG_CONTAINER_STATUS,
										selectedStatus);

							}

						}
						// Redraws the list so the new status shows on each row.
						updateList();

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

	}

	/**
	 * Joins one entry per row in list order. A row with id 12, container_id 7, container_name "AB
	 * 12" and jc_id 4 becomes "12_7_AB12_4|". Spaces are removed from the whole entry, and a
	 * missing key shows as "null".
	 */
	public String getPreparedData() {
		String result = "";
		// loop through the selected list and retrieve job id and
		// container_id
		jobIdContainerId.clear();
		for (int i = 0; i < selectedList.size(); i++) {
			HashMap<String, String> row = selectedList
					.get(i);
			String entry = row.get(TAG_ID) + "_"
					+ row.get(TAG_CONTAINER_ID) + "_"
					+ row.get(TAG_CONTAINER_NO)+ "_"+row.get("jc_id") 
					+ "|";
			entry = entry.replace(" ", "");
			jobIdContainerId.add(entry);
		}
		// prepared data as follows
		// id_containerid_containername_jcid|id_containerid_containername_jcid|
		for (int j = 0; j < jobIdContainerId.size(); j++) {
			result += jobIdContainerId.get(j);
		}
		return result;
	}

	/**
	 * Posts the date for every row and returns true only when the reply's "response" field equals
	 * "success", ignoring case. A missing field gives "" and so false.
	 */
	public boolean updateJSONdata() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(IY_IMPORT_STATUS.this);
		String remarksData = "";
		// DATA and REMARK list the rows in the same order, each entry ending in "|", so the server
		// can pair them by position.
		String preparedData = getPreparedData();
		remarksData = getRemarks();
		// building parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("KEY", "updatey"));
		params.add(new BasicNameValuePair("DATA", preparedData));
		Log.d("boomS", preparedData);
		Log.d("remarksData", remarksData);
		// Whatever text the date field holds; it is empty if the user never picked a date.
		params.add(new BasicNameValuePair("VALUE", deliverdate
				.getText().toString()));
		// Falls back to the literal text "null" when no "id_export" preference is stored.
		params.add(new BasicNameValuePair("U_ID", sp.getString("id_export",
				"null")));
		params.add(new BasicNameValuePair("REMARK", remarksData));
		Log.d("Params", params.toString());

		// getting JSON Object
		JSONObject json = jsonParser.makeHttpRequest(
				getApplicationContext(), SERVER_URL, "POST", params);

		Log.d("booM", json.toString());
		return json.optString("response").equalsIgnoreCase("success");
	}

	/**
	 * One "remarks" value per row, in list order; for rows with "late" and no remark, this gives
	 * "late|null|".
	 */
	private String getRemarks() {
		String result = "";
		for (int i = 0; i < selectedList.size(); i++) {
			result += selectedList.get(i).get("remarks") + "|";
		}
		return result;
	}

	/**
	 * Only the key names of the reply object become spinner entries; their values are not read.
	 */
	public void getContainerStatus() {
		// building parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("KEY", TAG_KEY));
		// getting JSON Object
		Log.d("requests!", "starting");

		JSONObject json = jsonParser.makeHttpRequest(
				getApplicationContext(), SERVER_URL, "POST", params);
		Log.d("to deliver attempt", json.toString());
		@SuppressWarnings("unchecked")
		Iterator<String> iterator = json.keys();
		// The empty first entry is what the spinner shows before the user picks anything. The
		// selection listener skips empty values, so no status is written until a real one is
		// chosen. A new list, so a reload neither repeats the entries nor changes the shown
		// adapter's list in the background.
		choices = new ArrayList<String>();
		choices.add("");
		while (iterator.hasNext()) {
			String key = iterator.next();
			Log.e("Key", key);
			choices.add(key);
		}

		Log.d("check", choices.toString());
	}

	/**
	 * Builds a new adapter over the same row list each time, so edits to the maps show after this
	 * call.
	 */
	private void updateList() {

		UpdateAdapter adapter = new UpdateAdapter(IY_IMPORT_STATUS.this,
				this.selectedList);
		setListAdapter(adapter);
		getListView();

	}
}
