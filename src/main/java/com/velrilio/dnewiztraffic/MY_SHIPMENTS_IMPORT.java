/*
 * Shows a list of import shipments fetched from a server whose address is kept in the default
 * shared preferences. onCreate prepares the progress dialog and the request URL. Each onResume
 * starts LoadJobs. LoadJobs runs updateJSONdata off the UI thread, which POSTs the key, the user
 * id saved under "id_export" and the type, then turns the returned "data" array into row maps in
 * mCommentList. Back on the UI thread, updateList binds those maps and the dialog closes. Tapping
 * a row writes that row's id to preferences and opens My_Shipment_Detail_Import.
 */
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MY_SHIPMENTS_IMPORT extends ListActivity {

	private ProgressDialog pDialog;
	
	// constant on this page//
	private static final String KEY = "ms";
	/**
	 * Overwritten from the "id_export" preference on every load; being static, it is shared by all
	 * instances of this screen.
	 */
	private static String USER_ID = "NULL";
	private static final String TYPE = "IMPORT";

	// JSON Node names
	private static final String TAG_POSTS = "data";
	/**
	 * Static and set only in onCreate, so onCreate must run before updateJSONdata reads
	 * READ_SHIPMENT_URL; the latest onCreate's value wins for every instance.
	 */
	private static String IP_ADDRESS;
	private static String READ_SHIPMENT_URL;

	// Creating JSON Parser object
	JSONParser jsonParser = new JSONParser();

	// shipment JSONArray
	private JSONArray shipment = null;

	// ArrayList for Listview
	private ArrayList<HashMap<String, String>> mCommentList;
	
	// shipment JSON Node names// 

	private static final String TAG_ID = "id";
	private static final String TAG_JOB_NO = "job_no";
	private static final String TAG_JOB_TYPE = "job_type";
	private static final String TAG_CUSTOMER_NAME = "customer_name";
	private static final String TAG_VESSEL_NAME = "vessel_name";
	private static final String TAG_JOB_STATUS = "job_status";
	private static final String TAG_BKG_NO = "bkg_no";
	private static final String TAG_DEL_LOCATION = "del_location";
	private static final String TAG_POD = "pod";
	private static final String TAG_ETA_DATE = "eta_date";
	private static final String TAG_LAST_DAY = "last_day";
	private static final String TAG_C_TIME = "c_time";
	private static final String TAG_C_REF = "c_ref";
	private static final String TAG_DEPOT_CODE = "depot_code";
	private static final String TAG_TERMINAL_CODE = "terminal_code";
	
	private static final String TAG_POD_CODE = "pod_code";
	private static final String TAG_POL_CODE = "pol_code";
	private static final String TAG_REMARK = "remark";
	private static final String TAG_ETA = "eta";
	
	private static final String TAG_POL = "pol";
	private static final String TAG_VOL = "vol";
	
	private static final String TAG_MESSAGE = "message";
	
	/**
	 * Runs one load cycle: dialog shown first, network work on a background thread, list rebuilt
	 * on the UI thread afterwards, so mCommentList is read only after updateJSONdata has replaced
	 * it.
	 */
	public class LoadJobs extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			pDialog.show();

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			updateJSONdata();

			// Always false, and onPostExecute ignores it, so the list is rebuilt whether the
			// request succeeded, got a non-success response or threw.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			updateList();
			pDialog.dismiss();
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_activity);
		
		// get settings
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(this);

		// / pre loading label
				pDialog = new ProgressDialog(this);
				pDialog.setMessage("Loading shipment...");
				pDialog.setIndeterminate(false);
				// Being cancelable, the dialog can be dismissed with back while the request runs;
				// the task keeps going and still rebuilds the list.
				pDialog.setCancelable(true);

				// Get IP server from setting
				IP_ADDRESS = sp.getString("IPADDRESS",
						"http://wizforwarding.example/service");

				READ_SHIPMENT_URL = IP_ADDRESS;

				// label name
				TextView mylabel = (TextView) findViewById(R.id.ship_import_label);
				mylabel.setText("My Shipment - Import");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so coming back from the detail screen reloads
		// the list from the server.
		TaskHelper.execute(new LoadJobs());
	}

	@Override
	protected void onDestroy() {
		// Closes the dialog in case a load is still showing it when the screen goes away.
		pDialog.dismiss();
		super.onDestroy();
	}

	// restart this screen
	public void addComment(View v) {
		// INTENT
		Intent intent = new Intent(this, MY_SHIPMENTS_IMPORT.class);
		this.startActivity(intent);
	}
	
	/**
	 * A fresh list is made before the try, so a failed request or a non-success response leaves it
	 * empty. If a record lacks any field, getString throws and the loop stops, keeping only the
	 * rows already added.
	 */
	public void updateJSONdata() {

		mCommentList = new ArrayList<HashMap<String, String>>();
		// Instantiate the arraylist to contain all the JSON data
		// as key-value pairs of json element name and content.

		try {

			// Building Parameters
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			// With no saved id, the text "null" is sent as USER_ID.
			USER_ID = sp.getString("id_export", "null");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("KEY", KEY));
			params.add(new BasicNameValuePair("USER_ID", USER_ID));
			params.add(new BasicNameValuePair("TYPE", TYPE));

			Log.d("aaa", KEY);
			Log.d("baa", USER_ID);
			Log.d("caa", TYPE);

			Log.d("request!", "starting");

			// A null result throws at json.toString below; the catch then leaves the list empty.
			JSONObject json = jsonParser.makeHttpRequest(
					getApplicationContext(), READ_SHIPMENT_URL, "POST",
					params);

			// check your log for json response
			Log.d("Login attempt", json.toString());

			// json success tag
			String responseMSG = json.getString("response");
			
			// Compared ignoring case, so "SUCCESS" also counts; any other value, or a missing
			// "response" key (which throws), yields no rows.
			if (responseMSG.equalsIgnoreCase("success")) {
				// Getting Array of shipments
				 shipment = json.getJSONArray(TAG_POSTS);

				// looping through all shipments
				for (int i = 0; i < shipment.length(); i++) {
					JSONObject c = shipment.getJSONObject(i);

					// Storing each json item in variable
				
					String id = c.getString(TAG_ID);  
					String job_no = c.getString(TAG_JOB_NO);  
					String job_type = c.getString(TAG_JOB_TYPE);  
					String customer_name = c.getString(TAG_CUSTOMER_NAME);  
					String vessel_name = c.getString(TAG_VESSEL_NAME);  
					String job_status = c.getString(TAG_JOB_STATUS);  
					String bkg_no = c.getString(TAG_BKG_NO);  
					String del_location = c.getString(TAG_DEL_LOCATION);  
					String pod = c.getString(TAG_POD); 
					String eta_date = c.getString(TAG_ETA_DATE); 
					String last_day = c.getString(TAG_LAST_DAY);
					String c_time = c.getString(TAG_C_TIME); 
					String c_ref = c.getString(TAG_C_REF);
					String depot_code = c.getString(TAG_DEPOT_CODE);
					String terminal_code = c.getString(TAG_TERMINAL_CODE);
					
					String remark = c.getString(TAG_REMARK); 
					String pod_code = c.getString(TAG_POD_CODE);
					String pol_code = c.getString(TAG_POL_CODE); 
					String vol = c.getString(TAG_VOL); 
					String pol = c.getString(TAG_POL);
					String eta = c.getString(TAG_ETA); 
					
					// Every record writes the same keys, so after the loop these preferences hold
					// the last record's values; a record that throws while being read is never
					// written, since all getString calls come first.
					SharedPreferences.Editor editor = sp.edit();
	
					
					//store into sharedpreference
					editor.putString("id_exp_ship",id);
					editor.putString("job_no", job_no);
					editor.putString("job_type",job_type);
					editor.putString("customer_name",customer_name);
					editor.putString("vessel_name", vessel_name);
					editor.putString("job_status", job_status);
					editor.putString("bkg_no",bkg_no);
					editor.putString("del_location", del_location);
					editor.putString("pod",pod);
					editor.putString("pol",pol);
					editor.putString("eta_date", eta_date);
					editor.putString("last_day",last_day);
					editor.putString("c_time",c_time);
					editor.putString("c_ref", c_ref);
					editor.putString("depot_code",depot_code);
					editor.putString("terminal_code",terminal_code);
					editor.putString("remark", remark);
					editor.putString("pod_code", pod_code);
					editor.putString("pol_code", pol_code);
					editor.putString("eta",eta);
					editor.putString("vol",vol);
					
					
	
					// commit writes synchronously once per record; this runs on the background
					// thread.
					editor.commit();
	
					// Creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();

					// Adding each child node to HashMap key => value
					// The job's id, which a tap on this row hands to the detail screen.
					map.put(TAG_ID, id);
					map.put(TAG_VOL, vol);
					// The pol value goes under the pod_code key, which updateList binds to the
					// R.id.pol view. Example: pol "A", pod_code "B", so the row shows A.
					map.put(TAG_POD_CODE, pol);
					map.put(TAG_ETA, eta);
					map.put(TAG_VESSEL_NAME, vessel_name);

					// adding HashList to ArrayList
					mCommentList.add(map);
				}

			}

		} catch (Exception e) {
			// Any failure, from network, parsing or a missing key, ends here with only a stack
			// trace; the screen then shows the rows added before it.
			e.printStackTrace();
		}
	}

	// Update the UI
	private void updateList() {

		// Only the vol, pod_code and eta keys are bound, into the vol, pol and eta views; id and
		// vessel_name stay in each map without being shown.
		SimpleAdapter adapter = new SimpleAdapter(this, mCommentList,
				R.layout.my_shipment_single_data, new String[] {
						TAG_VOL, TAG_POD_CODE, TAG_ETA }, new int[] {
						R.id.vol, R.id.pol, R.id.eta });
		// A new adapter and click listener replace those from the previous load.
		setListAdapter(adapter);

		// selecting single ListView item
		ListView lv = getListView();
		
		// Launching new screen on Selecting Single ListItem
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// getting values from selected ListItem

						// Starting new intent

							// Every row opens the detail screen of its own job: the tapped row's id
							// is stored under "id_exp_ship", which the detail screen reads.
							SharedPreferences.Editor editor = PreferenceManager
									.getDefaultSharedPreferences(MY_SHIPMENTS_IMPORT.this).edit();
							// getItemAtPosition returns the tapped row's HashMap, so the id is
							// that row's, not the last record stored while loading; committing
							// before startActivity writes it before the next screen starts.
							editor.putString("id_exp_ship", ((HashMap<String, String>) parent
									.getItemAtPosition(position)).get(TAG_ID));
							editor.commit();
							Intent in = new Intent(getApplicationContext(),
									My_Shipment_Detail_Import.class);

							startActivity(in);

					}

				});

	}

}
