/*
 * Shows the container rows passed in through the intent, lets the user pick two date-times (RFC
 * and RFD), and posts both with the rows to the server when Save is pressed. onCreate reads the
 * rows and the type extra, prefills both fields with the current time, and builds the list through
 * updateList, whose column keys and header labels depend on that type. Each resume starts a
 * LoadStatuses run, which reads status names from the server into choices and rebuilds the list.
 * Pressing Save sets updateflg, so the next run also sends the update built by getPreparedData and
 * updateJSONdata. onPostExecute then reports the server's answer, and on success its OK button
 * closes the screen.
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
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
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

/**
 * As a ListActivity, setListAdapter fills the list view of the pc_export_status layout.
 */
public class PC_Status_U_Activity extends  ListActivity {
	/**
	 * Scratch calendar for the picker dialogs; each click on either date field replaces it before
	 * that dialog's OK writes the chosen date and time into it.
	 */
	Calendar c;
	/**
	 * Holds the moment the screen was created and is used only to prefill both date fields.
	 */
	Calendar calendar;
	EditText rfcChoice;
	EditText rfdChoice;
	int mYear;
	int mMonth;
	int mDay;
	private ProgressDialog pDialog;
	private Button done;
	/**
	 * Set by Save and cleared in onPostExecute after a run that posted; while it is true, every
	 * LoadStatuses run also sends the update.
	 */
	private boolean updateflg;
	/**
	 * Static, so every new instance overwrites it in onCreate; SERVER_URL holds the same string
	 * and is the endpoint for both requests.
	 */
	private static String IP_ADDRESS;
	private static String SERVER_URL;
	ArrayAdapter<String> dataAdapter;
	JSONParser jsonParser = new JSONParser();	
	private Button cancel;
	
	
	private static final String TAG_POSTS_ARRAY = "jobcontainers";
	private static final String TAG_ID = "id";
	private static final String TAG_CONTAINER_ID = "container_id";
	private static final String TAG_CONTAINER_NO = "container_name";
	private static final String TAG_CODE = "code";
	private static final String TAG_CONTAINER_STATUS = "container_status";
	private static final String TAG_CONTAINER_TYPE = "container_type";
	private static final String TAG_RFD = "rfd";
	private static final String TAG_RFC = "rfc";
	private static final String TAG_KEY = "c_status";
	private static final String TAG_KEY_GETJOB = "getjob";
	/**
	 * Chooses the column layout in updateList, which calls equalsIgnoreCase on it, so the intent
	 * must carry a type extra.
	 */
	String type = "";
	/**
	 * Scratch list of encoded row entries, cleared and rebuilt by each getPreparedData call.
	 */
	private ArrayList<String> jobIdContainerId = new ArrayList<String>();
	/**
	 * Rows handed over in the intent; the same list backs the on-screen adapter and the posted
	 * DATA.
	 */
	private ArrayList<HashMap<String, String>> selectedList;
	private List<String> choices = new ArrayList<String>();
	private Spinner statusChoice;

	private String selectedStatus;
	/**
	 * Whether OK in the result dialog closes the screen: set true by Save, set false by a failed
	 * post or once the close happens.
	 */
	Boolean results;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pc_export_status);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// One progress dialog serves the whole screen: shown before every LoadStatuses run,
		// dismissed after it and again in onDestroy.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading to backlogs...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		results = false;
		// The IPADDRESS preference falls back to a fixed default URL when it is unset.
		IP_ADDRESS = prefs.getString("IPADDRESS", "http://service-host.example/service");
		SERVER_URL = IP_ADDRESS;
		Intent intent = getIntent();
		// Unchecked cast: the extra must be an ArrayList of String-to-String maps, because
		// getPreparedData and updateList read its rows by key.
		selectedList = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("selectedList");
		type = intent.getStringExtra("type");
		calendar = Calendar.getInstance();
		
		rfcChoice = (EditText) this.findViewById(R.id.rfcChoice);
		// Text has the form year-MM-dd HH:mm; month and day are zero-padded by SimpleDateFormat,
		// hour and minute by %02d (a time of 9:05 shows as 09:05), and the year is appended as a
		// plain int.
		rfcChoice.setText( new StringBuilder().append(calendar.get(Calendar.YEAR)).append("-")
                .append(new SimpleDateFormat("MM").format(calendar.getTime()))
                .append("-").append(new SimpleDateFormat("dd").format(calendar.getTime())).append(" ").append(String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY))).append(":").append(String.format("%02d", calendar.get(Calendar.MINUTE))) );
		rfcChoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A fresh calendar on every click, so a dialog's OK always writes into the
				// instance it was opened with.
				c=Calendar.getInstance();
				final Dialog d=new Dialog(PC_Status_U_Activity.this);
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.setContentView(R.layout.datetime_dialog);
				d.show();
				final DatePicker dp=(DatePicker)d.findViewById(R.id.datePicker1);
				final TimePicker tp=(TimePicker)d.findViewById(R.id.timePicker1);
				     // 24-hour mode matches the HH hour field written back to the text.
				     tp.setIs24HourView(true);
				Button ok=(Button)d.findViewById(R.id.ok);

				ok.setOnClickListener(new View.OnClickListener() {

					@Override

					public void onClick(View v) {

						// DatePicker months and Calendar months are both zero-based, so getMonth
						// passes straight into set without adjustment.
						c.set(dp.getYear(), dp.getMonth(),

						dp.getDayOfMonth(), tp.getCurrentHour(), tp.getCurrentMinute());
                        
                        rfcChoice.setText( new StringBuilder().append(c.get(Calendar.YEAR)).append("-")
                                .append(new SimpleDateFormat("MM").format(c.getTime()))
                                .append("-").append(new SimpleDateFormat("dd").format(c.getTime())).append(" ").append(String.format("%02d", c.get(Calendar.HOUR_OF_DAY))).append(":").append(String.format("%02d", c.get(Calendar.MINUTE))) );

						d.dismiss();
					}

				});

			}

		});
		
		rfdChoice = (EditText) this.findViewById(R.id.rfdChoice);
		rfdChoice.setText( new StringBuilder().append(calendar.get(Calendar.YEAR)).append("-")
                .append(new SimpleDateFormat("MM").format(calendar.getTime()))
                .append("-").append(new SimpleDateFormat("dd").format(calendar.getTime())).append(" ").append(String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY))).append(":").append(String.format("%02d", calendar.get(Calendar.MINUTE))) );
		// Same picker flow as the RFC field, but writes into the RFD field; both flows share the
		// field c.
		rfdChoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				c=Calendar.getInstance();
				final Dialog d=new Dialog(PC_Status_U_Activity.this);
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.setContentView(R.layout.datetime_dialog);
				d.show();
				final DatePicker dp=(DatePicker)d.findViewById(R.id.datePicker1);
				final TimePicker tp=(TimePicker)d.findViewById(R.id.timePicker1);
				     tp.setIs24HourView(true);
				Button ok=(Button)d.findViewById(R.id.ok);

				ok.setOnClickListener(new View.OnClickListener() {

					@Override

					public void onClick(View v) {

						c.set(dp.getYear(), dp.getMonth(),

						dp.getDayOfMonth(), tp.getCurrentHour(), tp.getCurrentMinute());
                        
                        rfdChoice.setText( new StringBuilder().append(c.get(Calendar.YEAR)).append("-")
                                .append(new SimpleDateFormat("MM").format(c.getTime()))
                                .append("-").append(new SimpleDateFormat("dd").format(c.getTime())).append(" ").append(String.format("%02d", c.get(Calendar.HOUR_OF_DAY))).append(":").append(String.format("%02d", c.get(Calendar.MINUTE))) );

						d.dismiss();
					}

				});

			}

		});
		
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setVisibility(View.VISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes the screen without posting anything.
				finish();
			}
		});
		
		done = (Button) findViewById(R.id.save);
		done.setVisibility(View.VISIBLE);
		// Attaches the Save listener before the first list build, so Save is active from the first
		// frame.
		addListenerOnDone();
		// First build of the list from the intent rows, using the type extra to pick columns.
		updateList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the one that follows onCreate; unless Save has set
		// updateflg, the run only reloads choices and rebuilds the list.
		TaskHelper.execute(new LoadStatuses());
	}

	@Override
	protected void onDestroy() {
		// Dismisses a progress dialog that may still be showing, so it does not outlive the
		// activity's window.
		pDialog.dismiss();
		super.onDestroy();
	}
	
	private void getStatuses(){
		dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, choices);
		
		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		statusChoice.setAdapter(dataAdapter);
		
	}
	
	private void addListenerOnDone() {

		done.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Must be set before the run starts, because doInBackground reads it to decide
				// whether to post.
				updateflg = true;
				TaskHelper.execute(new LoadStatuses());		
				// Set right after the run starts; onPostExecute runs later on this same UI thread,
				// so it still sees true and can clear it on failure.
				results = true;
			}

		});

		
	}
	private void addListenerOnSpinnerItemSelection() {
		statusChoice.setOnItemSelectedListener(new myOnItemSelectedListener() {
					
				public void onItemSelected(
						AdapterView<?> parentView,
						View selectedItemView, int position, long id) {
					
					HashMap<String, String> row;
					
					for(int i = 0 ; i < selectedList.size(); i++){
					selectedStatus = parentView.getItemAtPosition(position).toString();
					if(!selectedStatus.isEmpty()){
					Log.d("booms", selectedStatus);

					row = selectedList.get(i);
					row.put(TAG_CONTAINER_STATUS,selectedStatus);
					}
					}
					
					updateList();
				}

				public void onNothingSelected(AdapterView parentView) {
				}
				});
	}
	
	/**
	 * Encodes every selected row into one string for the DATA parameter.
	 */
	public String getPreparedData(){
		String output = "";
		
		// Cleared first so repeated calls do not append the previous entries again.
		jobIdContainerId.clear();
		HashMap<String, String> row;
		// Each entry: id_containerId_containerName_jcId|
		for(int i = 0 ; i < selectedList.size(); i++){
			row = selectedList.get(i);
			// Example: id 12, container_id 7, container_name "AB 12", jc_id 5 gives "12_7_AB12_5|"
			// after the next line; a missing key is concatenated as the text null.
			String dataEntry = row.get(TAG_ID)+"_"+row.get(TAG_CONTAINER_ID)+"_"+row.get(TAG_CONTAINER_NO)+"_"+row.get("jc_id")+"|";
			// Removes every space, including spaces inside the container name, not only the ones
			// at the ends.
			dataEntry=dataEntry.replace(" ", "");
			jobIdContainerId.add(dataEntry);
		}
		
		// Joins the entries in row order with nothing between them beyond each entry's own
		// trailing pipe; an empty row list gives an empty string.
		for (int i=0; i<jobIdContainerId.size(); i++){
		output = output+jobIdContainerId.get(i);
		}
		
		return output;
	}

	
	/**
	 * Runs on the background thread from LoadStatuses, so it may block on the network. Only the
	 * rows passed in the intent are sent.
	 */
	public boolean updateJSONdata() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String modify = "cupdate";
		String data = getPreparedData();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("KEY", modify));
		params.add(new BasicNameValuePair("DATA", data));
		// VALUE is the RFD text, a pipe, the RFC text and a trailing pipe, in that order.
		params.add(new BasicNameValuePair("VALUE", rfdChoice.getText().toString()+"|"+rfcChoice.getText().toString()+"|"));
		// When no id_export preference is stored, the four-letter text null is sent as the user
		// id.
		params.add(new BasicNameValuePair("U_ID", preferences.getString("id_export", "null")));
		Log.d("Params", params.toString());
		JSONObject json = jsonParser.makeHttpRequest(getApplicationContext(),
				SERVER_URL, "POST", params);
			Log.d("booM", json.toString());
			// optString yields an empty string for a missing response field, so a reply without it
			// counts as a failure.
			return json.optString("response").equalsIgnoreCase("success");
	}
	
	/**
	 * Runs on the background thread from LoadStatuses and sends only KEY=c_status; only the
	 * reply's key names are kept, and their values are ignored.
	 */
	public void getContainerStatus(){
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("KEY", TAG_KEY));
	    Log.d("requests!", "starting");

		JSONObject json = jsonParser.makeHttpRequest(getApplicationContext(),
				SERVER_URL, "POST", params);

			Log.d("to deliver attempt", json.toString());
			
			@SuppressWarnings("unchecked")
			Iterator<String> iter = json.keys();
	    // Every key of the response becomes a status choice. JSONObject keys have no defined
	    // order, so the choice order can differ between responses.
	    // A new list on each load, so the choices are not appended again on every resume.
	    choices = new ArrayList<String>();
	    while(iter.hasNext()){
	        String key = iter.next();
	        Log.e("Key", key);
	        choices.add(key);
	    }
		Log.d("check",choices.toString());
	}	

	/**
	 * Rebuilds the adapter from selectedList on every call; the five target views are always the
	 * same, only the row keys and header labels change with type.
	 */
	private void updateList() {
		ListAdapter adapter = new SimpleAdapter(
				this, selectedList,
				R.layout.single_data, new String[] { "name", "rfd_days",
						"rot_bkg", "contr_size", "closing_haulier" }, new int[] {
						R.id.name, R.id.rfd_days, R.id.rot_bkg,
						R.id.contr_size, R.id.closing_haulier, });

		// The ms type swaps in shipment keys but leaves the header labels as the layout defines
		// them.
		if(type.equalsIgnoreCase("ms")){
			adapter = new SimpleAdapter(this, selectedList,R.layout.single_data,
						new String[] { "bkg_no", "vol", "pod_code", "vessel_name","eta" },
						new int[] { R.id.name, R.id.rfd_days, R.id.rot_bkg,R.id.contr_size, R.id.closing_haulier, });
		}else if(type.equalsIgnoreCase("bli")){
			((TextView) findViewById(R.id.item1)).setText("CUSTOMER");
			((TextView) findViewById(R.id.item2)).setText("POD ETA\n# DAYS");
			((TextView) findViewById(R.id.item3)).setText("ROT #\nBKG #");
			((TextView) findViewById(R.id.item4)).setText("CONTR #\nSIZE");
			((TextView) findViewById(R.id.item5)).setText("LAST DAY\nHAULIER");
		}else if(type.equalsIgnoreCase("ble")){
			((TextView) findViewById(R.id.item1)).setText("CUSTOMER");
			((TextView) findViewById(R.id.item2)).setText("RFD DATE\n# DAYS");
			((TextView) findViewById(R.id.item3)).setText("ROT #\nBKG #");
			((TextView) findViewById(R.id.item4)).setText("CONTR #\nSIZE");
			((TextView) findViewById(R.id.item5)).setText("CLOSING TIME\nHAULIER");
		}else if(type.equalsIgnoreCase("tci")){
			((TextView) findViewById(R.id.item1)).setText("CUSTOMER");
			((TextView) findViewById(R.id.item2)).setText("DELIVERED\nMT RFC");
			((TextView) findViewById(R.id.item3)).setText("ROT #\nBKG #");
			((TextView) findViewById(R.id.item4)).setText("CONTR #\nSIZE");
			((TextView) findViewById(R.id.item5)).setText("DAYS BACKLOG\nHAULIER");
		}else if(type.equalsIgnoreCase("tce")){
			((TextView) findViewById(R.id.item1)).setText("CUSTOMER");
			((TextView) findViewById(R.id.item2)).setText("RFC DATE\n# DAYS");
			((TextView) findViewById(R.id.item3)).setText("ROT #\nBKG #");
			((TextView) findViewById(R.id.item4)).setText("CONTR #\nSIZE");
			((TextView) findViewById(R.id.item5)).setText("CLOSING TIME\nHAULIER");
		}else if(type.equalsIgnoreCase("pc")){
			((TextView) findViewById(R.id.item1)).setText("CUSTOMER");
			((TextView) findViewById(R.id.item2)).setText("DELIVERED DATE");
			((TextView) findViewById(R.id.item3)).setText("ROT #\nBKG #");
			((TextView) findViewById(R.id.item4)).setText("CONTR #\nSIZE");
			((TextView) findViewById(R.id.item5)).setText("HAULIER");
		}else{
			// Any type not matched above, compared ignoring case, uses these keys and headers,
			// including a status column.
			adapter = new SimpleAdapter(this, selectedList,R.layout.single_data,
					new String[] { "name", "rot_bkg", "contr_size" , "haulier_vessel","status" },
					new int[] { R.id.name, R.id.rfd_days, R.id.rot_bkg,R.id.contr_size, R.id.closing_haulier, });
			((TextView) findViewById(R.id.item1)).setText("CUSTOMER");
			((TextView) findViewById(R.id.item2)).setText("ROT #\nBKG #");
			((TextView) findViewById(R.id.item3)).setText("CONTR #\nSIZE");
			((TextView) findViewById(R.id.item4)).setText("HAULIER\nVESSEL");
			((TextView) findViewById(R.id.item5)).setText("STATUS");
		}

		// Replaces whatever adapter was set before, so a call after rows change shows the new
		// values.
		setListAdapter(adapter);

		getListView();
	}
	
	/**
	 * Each run reloads status choices, optionally posts the update, then refreshes the list on the
	 * UI thread.
	 */
	public class LoadStatuses extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog is visible for the whole
			// request.
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Fetches choices first on every run, so a Save run also refreshes them before
			// posting.
			getContainerStatus();
			// The result is whether the server took the update.
			if(updateflg)
			return updateJSONdata();
			return null; // this run posted nothing
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Boolean result) {
			
			
			// Rebuilt on every run, so the list shows any changes made to the rows meanwhile.
			updateList();
			pDialog.dismiss();
			// Said after a run that posted the update, as the server's answer says.
			if(updateflg && result != null){
			// Posted once: a later resume only reloads the statuses.
			updateflg = false;
			// A refusal or an unreadable reply leaves the screen open, so the user can retry.
			if(!result)
				results = false;
			// Built only after a posting run, so plain reloads on resume show no dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(PC_Status_U_Activity.this);

	        // Chain together various setter methods to set the dialog characteristics
	        builder.setMessage(result ? "Successfully updated" : "Update failed. Please try again.");

	        // Add the buttons
	        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    			@Override
	    				public void onClick(DialogInterface dialog, int id) {
	    			               // User clicked OK button
	    					dialog.dismiss();
	    					// True only when Save started this run and the post succeeded;
	    					// clearing it first keeps a second tap from finishing again.
	    					if(results){
	                    		   results = false;
	                    		   finish();
	                    	   }
	    				}
	    		});


	        // Get the AlertDialog from create()
	        AlertDialog dialog = builder.create();
			// No dialog on a screen that is closing or gone (Cancel, Back or a rotation before the
			// reply).
			if(!isFinishing() && !isDestroyed())
			dialog.show();
			}

		}
	}
}
