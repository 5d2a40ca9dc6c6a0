/*
 * Android screen that sets an RTD date and time for container rows passed in through the intent
 * and posts them to a server. onCreate reads the server address from preferences and the rows from
 * the intent, hides the status section and wires a date field to a date-and-time dialog. The
 * LoadStatuses task runs on each resume and on Done. Its background step fetches status keys and,
 * only while updateflg is set, posts the rows, the date, the user id and the remarks. Its UI step
 * rebinds the spinner and the list and reports the post's outcome, closing the screen on success.
 */
package com.velrilio.dnewiztraffic;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class MTD_IMPORT_STATUS extends ListActivity {
	// url to make request
	private static String SERVER_URL;
	/**
	 * Filled from preferences in onCreate and copied into SERVER_URL, the address every request in
	 * this class uses.
	 */
	private static String IP_ADDRESS;
	JSONParser jsonParser = new JSONParser();
	/**
	 * Spinner choices; getContainerStatus replaces the whole list, so the spinner shows new keys
	 * only after getStatuses builds a fresh adapter.
	 */
	private List<String> choices = new ArrayList<String>();
	private Button done;
	private Button cancel;
	// JSON Node names
	private static final String TAG_POSTS_ARRAY = "jobcontainers";
	private static final String TAG_KEY = "c_status";
	private static final String TAG_KEY_GETJOB = "getjob";
	private static final String TAG_ID = "id";
	private static final String TAG_CODE = "code";
	private static final String TAG_DEL_DATE = "date_delivered";
	private static final String TAG_BKG_NO = "bkg_no";
	private static final String TAG_CONTAINER_NO = "container_name";
	/**
	 * Set by Done so the next LoadStatuses run also posts the update; onPostExecute clears it once
	 * a post has returned.
	 */
	private boolean updateflg;
	private static final String TAG_CONTAINER_ID = "container_id";
	private static final String TAG_CONTAINER_TYPE = "container_type";
	private static final String TAG_CONTAINER_STATUS = "container_status";
	private Spinner statusChoice;
	private ProgressDialog pDialog;
	private String selectedStatus;

	/**
	 * Rows from the intent, one map per container; the spinner handler edits them in place and
	 * every request is built from them.
	 */
	private ArrayList<HashMap<String, String>> selectedList;
	private ArrayList<String> jobIdContainerId = new ArrayList<String>();
	/**
	 * True after Done; the alert's OK button closes the screen only if it is still true, and a
	 * failed post resets it.
	 */
	private boolean results = false;

	ArrayAdapter<String> dataAdapter;
	Calendar c, calendar;
	EditText deliverdate;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backlog_export_status);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading to backlogs...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);

		// Used when no address has been saved in preferences.
		IP_ADDRESS = prefs.getString("IPADDRESS",
				"http://traffic.example/service");
		SERVER_URL = IP_ADDRESS;
		Intent i = getIntent();
		// Unchecked cast from the serialized extra; the whole screen assumes it holds the rows to
		// update.
		selectedList = (ArrayList<HashMap<String, String>>) i
				.getSerializableExtra("selectedList");
		statusChoice = (Spinner) findViewById(R.id.statusChoice);
		LinearLayout statuswrapper = (LinearLayout)findViewById(R.id.statuswrapper);
		// The status section is hidden, so this screen only edits the delivery date field.
		statuswrapper.setVisibility(View.GONE);
		LinearLayout deliverwrp = (LinearLayout)findViewById(R.id.deliverwrp);
		deliverwrp.setVisibility(View.VISIBLE);
		LinearLayout topmenu = (LinearLayout)findViewById(R.id.top_menu);
		topmenu.setVisibility(View.GONE);
		TextView statusLabel2= (TextView)findViewById(R.id.statusLabel2);
		statusLabel2.setText("Select RTD Date:");
		
		calendar = Calendar.getInstance();
    	deliverdate = (EditText)findViewById(R.id.deliverdate);
    	deliverdate.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// A fresh Calendar per click, so a new pick never reuses a value left from an
    			// earlier dialog.
    			c = Calendar.getInstance();
    			final Dialog dialog = new Dialog(MTD_IMPORT_STATUS.this);
      			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      			dialog.setContentView(R.layout.datetime_dialog);
      			dialog.show();
    			final DatePicker dp = (DatePicker) dialog.findViewById(R.id.datePicker1);
    			final TimePicker tp = (TimePicker) dialog.findViewById(R.id.timePicker1);
    			tp.setIs24HourView(true);
     			Button button = (Button) dialog.findViewById(R.id.ok);
				  button.setOnClickListener(new View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
					      // DatePicker months are zero-based like Calendar's, so they are passed
					      // through unchanged.
					      c.set(dp.getYear(),dp.getMonth(),dp.getDayOfMonth(), tp.getCurrentHour(), tp.getCurrentMinute());
					      // Builds "YYYY-MM-DD HH:MM"; hour 7 and minute 5 become "07:05" through
					      // the %02d padding. This text is sent as-is as VALUE.
					      deliverdate.setText(c.get(Calendar.YEAR) + "-"
									   + new SimpleDateFormat("MM").format(c.getTime()) + "-" +
									   new SimpleDateFormat("dd").format(c.getTime()) + " " +
									   String.format("%02d", c.get(Calendar.HOUR_OF_DAY)) + ":" +
									   String.format("%02d", c.get(Calendar.MINUTE)));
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
		addListenerOnDone();
		addListenerOnSpinnerItemSelection();
		updateList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume to refill the status choices; the update is posted only while
		// updateflg is set, which onPostExecute clears.
		TaskHelper.execute(new LoadStatuses());
	}

	/**
	 * Dismisses the progress dialog before the activity goes away, so its window is not left open.
	 */
	protected void onDestroy() {
		pDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Must run after getContainerStatus, because that method replaces choices and an older adapter
	 * would still show the old list.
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
				// Set before the task starts so doInBackground posts.
				updateflg = true;
				TaskHelper.execute(new LoadStatuses());
				// Set after execute is called but still before onPostExecute, which runs later on
				// this same UI thread.
				results = true;
			}
		});
	}

	private void addListenerOnSpinnerItemSelection() {
		statusChoice
				.setOnItemSelectedListener(new myOnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						done.setVisibility(View.VISIBLE);
						// Copies the selected status into every row; the blank first choice is
						// skipped, so rows keep their status until a real one is picked.
						for (int i = 0; i < selectedList.size(); i++) {
							selectedStatus = parent.getItemAtPosition(position)
									.toString();
							if (!selectedStatus.isEmpty()) {
								Log.d("booms", selectedStatus);
								selectedList.get(i).put(TAG_CONTAINER_STATUS,
										selectedStatus);
							}
						}
						updateList();
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/**
	 * Encodes each row as "id_containerId_containerName_jcId|" with spaces removed and joins the
	 * rows. For id "12", container_id "7", container_name "AB 1" and jc_id "3" it gives
	 * "12_7_AB1_3|". A missing key is written as the text "null".
	 */
	public String getPreparedData() {
		String preparedData = "";
		jobIdContainerId.clear();
		for (int i = 0; i < selectedList.size(); i++) {
			HashMap<String, String> row = selectedList.get(i);
			String entry = row.get(TAG_ID) + "_"
					+ row.get(TAG_CONTAINER_ID) + "_"
					+ row.get(TAG_CONTAINER_NO) + "_"
					+ row.get("jc_id") + "|";
			entry = entry.replace(" ", "");
			jobIdContainerId.add(entry);
		}
		for (int i = 0; i < jobIdContainerId.size(); i++) {
			preparedData += jobIdContainerId.get(i);
		}
		return preparedData;
	}

	/**
	 * Runs on the background thread. Sends the rows as DATA, the chosen date as VALUE, the user id
	 * stored under id_export and the remarks as REMARK. Returns true only when the reply's
	 * "response" field equals "success", ignoring case; a missing field reads as empty and gives
	 * false.
	 */
	public boolean updateJSONdata() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String preparedData = getPreparedData();
		String remarksData = getRemarks();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("KEY", "updated"));
		params.add(new BasicNameValuePair("DATA", preparedData));
		Log.d("boomS", preparedData);
		Log.d("remarksData", remarksData);
		params.add(new BasicNameValuePair("VALUE", deliverdate.getText().toString()));
		params.add(new BasicNameValuePair("U_ID", prefs.getString(
				"id_export", "null")));
		
		params.add(new BasicNameValuePair("REMARK", remarksData));
		Log.d("Params", params.toString());
		JSONObject json = jsonParser.makeHttpRequest(
				getApplicationContext(), SERVER_URL, "POST", params);
		Log.d("booM", json.toString());
		return json.optString("response").equalsIgnoreCase("success");

	}

	/**
	 * One remark per row in the same order as DATA, each ending in "|"; a row without remarks adds
	 * "null|".
	 */
	private String getRemarks() {
		String remarks="";
		for (int i = 0; i < selectedList.size(); i++) {
			remarks +=  selectedList.get(i).get("remarks") + "|";
		}
		return remarks;
	}

	/**
	 * Each key of the reply object becomes a spinner choice, after a leading blank entry that
	 * means no choice.
	 */
	public void getContainerStatus() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("KEY", TAG_KEY));
		Log.d("requests!", "starting");
		JSONObject json = jsonParser.makeHttpRequest(
				getApplicationContext(), SERVER_URL, "POST", params);
		Log.d("to deliver attempt", json.toString());
		Iterator<String> iter = json.keys();
		 // A new list, so the shown adapter's list is not changed in the background.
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
	 * Rebuilds the list adapter from selectedList so edited rows are shown again.
	 */
	private void updateList() {
		UpdateAdapter adapter = new UpdateAdapter(this, selectedList);
		setListAdapter(adapter);
		getListView();
	}

	/**
	 * Does the network work off the UI thread and runs every UI change in onPreExecute and
	 * onPostExecute.
	 */
	public class LoadStatuses extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Choices are fetched on every run, including runs that also post.
			getContainerStatus();
			// The result is whether the server took the update.
			if (updateflg) {
				return updateJSONdata();
			}
			return null; // this run posted nothing
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread, so the spinner and the list can be rebound here.
			getStatuses();
			updateList();
			pDialog.dismiss();
			// A null result means this run posted nothing, so no alert is shown.
			if (updateflg && result != null) {
				// Posted once: a later resume only reloads the choices.
				updateflg = false;
				// A refusal or an unreadable reply leaves the screen open, so the user can retry.
				if (!result)
					results = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MTD_IMPORT_STATUS.this);
				builder.setMessage(result ? "Successfully updated" : "Update failed. Please try again.");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// Only a successful post leaves results true, so only that case
								// closes the screen.
								if (results) {
									results = false;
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
