/*
 * Shows one export job. When the screen is created, its header text views are filled from stored
 * preferences. Each time the screen resumes, the job's containers are fetched from the server and
 * listed. onResume starts LoadDetails, whose background step calls updateJSONdata to POST the job
 * and user ids and turn the returned "jobcontainers" array into row maps. Its UI-thread step then
 * calls updateList to bind those maps. mContainerList is the state the two steps share:
 * updateJSONdata replaces it, and updateList must run after it.
 */
package com.velrilio.dnewiztraffic;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class My_Shipment_Detail_Export_U extends ListActivity {


	// Creating JSON Parser object
	JSONParser jsonParser = new JSONParser();

	String rfc, rfd;
	/**
	 * Rows for the list, one map per container keyed by the TAG_CONTAINER_* names; it is rebuilt
	 * from empty on every load, so repeated resumes do not append duplicate rows.
	 */
	private ArrayList<HashMap<String, String>> mContainerList;


	/**
	 * Static, so every instance shares it; each onCreate overwrites it with the stored IPADDRESS
	 * preference or the default URL, and the request posts to exactly that address.
	 */
	private static String IP_ADDRESS;
	private static String READ_SHIPMENT_URL;
	
	private ProgressDialog pDialog;


	// JSON node names
	private static final String TAG_KEY = "getjob";
	
	private static final String TAG_POSTS_ARRAY = "jobcontainers";
	private static final String TAG_CONTAINER_NAME = "container_name";
	private static final String TAG_CONTAINER_TYPE = "container_type";
	private static final String TAG_CONTAINER_STATUS = "container_status";
	
	
	// Containers of the requested job
	private JSONArray shipment = null;
	private String container_name;
	private String container_type;
	private String container_status;
	private String container_space;
	private String JOB_ID_SHIP;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_shipment_detail_import_u);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(My_Shipment_Detail_Export_U.this);
		IP_ADDRESS = prefs.getString("IPADDRESS", "http://shipping.example/service");
		READ_SHIPMENT_URL = IP_ADDRESS ;
		
		// ===========================================================================================
		// get from preferences
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(My_Shipment_Detail_Export_U.this);
		// Every header value falls back to the text "NULL" when its key is missing, so a label
		// then reads, for example, "VOL :   NULL".
		String bkgNo = sharedPreferences.getString("bkg_no", "NULL");
		String vol = sharedPreferences.getString("vol", "NULL");
		String eta = sharedPreferences.getString("eta", "NULL");
		String vesselName = sharedPreferences.getString("vessel_name", "NULL");
		String podCode = sharedPreferences.getString("pod_code", "NULL");
		String last_day = sharedPreferences.getString("last_day", "NULL");

		// ===============================================================================================
		TextView textView_vol = (TextView)findViewById(R.id.eta_ship);
		TextView textView_eta = (TextView)findViewById(R.id.vol_ship);
		TextView  textView_pol_pod = (TextView)findViewById(R.id.commo);
		TextView textView_last_day= (TextView)findViewById(R.id.last_day_storage);		
		TextView textView_bkg = (TextView)findViewById(R.id.bkg);
		
		TextView textView_desc = (TextView)findViewById(R.id.desc);
	
		textView_vol.setText("VOL :   " + vol);
		textView_eta.setText("ETA POD :   " + eta);
		textView_pol_pod.setText("POL/D  :   " + podCode);
		textView_bkg.setText("BKG #   " + bkgNo);		
		textView_desc.setText("DESCRIPTION : " + vesselName);
		textView_last_day.setText("LAST DAY STORAGE :   " + last_day);
		
	}

			// ================================================================================ Write on list with Async

			@Override
			protected void onResume() {
				super.onResume(); // Always call the superclass method first

				// Runs on every resume, not just the first, so coming back to the screen refetches
				// the containers; each run creates its own dialog and list.
				TaskHelper.execute(new LoadDetails());
			}

			public class LoadDetails extends AsyncTask<Void, Void, Boolean> {
				@Override
				protected void onPreExecute() {
					pDialog = new ProgressDialog(My_Shipment_Detail_Export_U.this);
					pDialog.setMessage("Loading shipment detail...");
					pDialog.setIndeterminate(false);
					pDialog.setCancelable(true);
					pDialog.show();
				}

				@Override
				protected Boolean doInBackground(Void... nothing) {
					updateJSONdata();
					// The value is ignored; onPostExecute rebuilds the list from whatever
					// updateJSONdata left in mContainerList.
					return false;
				}

				@Override
				protected void onPostExecute(Boolean result) {

					// Runs on the UI thread after the background load finishes, which is why the
					// adapter is set here and not in updateJSONdata.
					updateList();
					pDialog.dismiss();

				}
			}

			// =======================================================================

			// update JSON data into String Array and then add to List Array
			public void updateJSONdata() {
				
				// A fresh list is created before the request, so a failed load leaves it empty or
				// holding only the rows parsed before the failure.
				mContainerList = new ArrayList<HashMap<String, String>>();
				
				
				// A null response, a missing "jobcontainers" key or a row missing a field all land
				// in the catch below; rows already added stay, so if the third container lacks
				// container_status the list shows the first two.
				try {
					
					SharedPreferences sharedPreferences = PreferenceManager
							.getDefaultSharedPreferences(My_Shipment_Detail_Export_U.this);
					// The job id comes from the "id_exp_ship" preference and the user id from
					// "id_export"; a missing key sends the literal string "null".
					JOB_ID_SHIP = sharedPreferences.getString("id_exp_ship", "null");	
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("KEY", TAG_KEY));
					params.add(new BasicNameValuePair("JOB_ID", JOB_ID_SHIP));
					params.add(new BasicNameValuePair("USER_ID", sharedPreferences.getString("id_export", "null")));
					
					Log.d("xxxxxxxxxxxxxxxxxxxxxx", TAG_KEY);
					Log.d("yyyyyyyyyyyyyyyyyyyyyy", JOB_ID_SHIP);

					Log.d("request!", "starting");
					// Posting user data to script
					JSONObject json = jsonParser.makeHttpRequest(
							getApplicationContext(), READ_SHIPMENT_URL, "POST",
							params);

					// full json response
					Log.d("Login attempt", json.toString());

					// posts json array
					Log.d("nnnnnnnnnnnnn", json.getString(TAG_POSTS_ARRAY));

					shipment = json.getJSONArray(TAG_POSTS_ARRAY);

					for (int i = 0; i < shipment.length(); i++) {

						Log.d("*********************************************",
							String.valueOf(shipment));

					// Storing each json item in variable //
					
					JSONObject c = shipment.getJSONObject(i);

					container_status = c.getString(TAG_CONTAINER_STATUS);
					Log.d("####################", container_status);

					container_name = c.getString(TAG_CONTAINER_NAME);
					// The type gets a " / " prefix both in the row and in the stored preference,
					// e.g. type 40HC becomes " / 40HC".
					container_type = " / " + c.getString(TAG_CONTAINER_TYPE);
					

					// Saving in Preference
					// Every row writes to the same preference keys, so after the loop they hold
					// the last container's values.
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("container_space", container_space);	
					editor.putString("container_status", container_status);
					editor.putString("container_name", container_name);
					editor.putString("container_type", container_type);
					
					
					// commit writes synchronously, once per container, on the background thread.
					editor.commit();

					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();

					// adding each child value to map
					map.put(TAG_CONTAINER_NAME, container_name);
					map.put(TAG_CONTAINER_TYPE, container_type);
					map.put(TAG_CONTAINER_STATUS, container_status);
					
								
					// adding HashList to ArrayList
					mContainerList.add(map);	
					}
				} catch (Exception e) {
					e.printStackTrace();

				}

			}

			// =======================================================================

			private void updateList() {

				// updating listview
				ListAdapter adapter = new SimpleAdapter(
						My_Shipment_Detail_Export_U.this, mContainerList,
						R.layout.datail_singel_data_u, new String[] {
								TAG_CONTAINER_NAME, TAG_CONTAINER_TYPE,
								TAG_CONTAINER_STATUS }, new int[] {
								R.id.vol, R.id.pol, R.id.eta });

				// The three map keys fill the row views in order: name into vol, type into pol,
				// status into eta.
				setListAdapter(adapter);

			}

	

}
