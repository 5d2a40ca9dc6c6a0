/*
 * Shows one import job. When the screen is created, a header is filled from job_* preferences. The
 * job's containers are reloaded from the server on every resume. LoadDetails shows a progress
 * dialog and runs updateJSONdata in the background, which POSTs the job id from "j_i" and the user
 * id. It turns each container in the "jobcontainers" reply into a map of five display strings.
 * onPostExecute then calls updateList on the UI thread to bind them.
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

public class My_Shipment_Detail_Import_U extends ListActivity {


	// Creating JSON Parser object
	JSONParser jsonParser = new JSONParser();

	String rfc, rfd;
	private ArrayList<HashMap<String, String>> mContainerList;


	private static String IP_ADDRESS;
	private static String READ_SHIPMENT_URL;
	
	private ProgressDialog pDialog;


	// JSON node names
	private static final String TAG_KEY = "getjob";
	
	private static final String TAG_POSTS_ARRAY = "jobcontainers";
	private static final String TAG_CONTAINER_NAME = "container_name";
	private static final String TAG_CONTAINER_TYPE = "container_type";
	private static final String TAG_CONTAINER_STATUS = "container_status";
	private static final String TAG_RFC = "rfc";
	private static final String TAG_RFD = "rfd";
	
	
	// Containers of the requested job
	private JSONArray shipment = null;
	private String container_name;
	private String container_type;
	private String container_status;
	private String container_space;
	private String JOB_ID_SHIP;
	private String RFD;
	private String RFC;
		
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_shipment_detail_import_u);
		
		// The heading is set in code; My_Shipment_Detail_Export_U uses the same layout and leaves
		// it as the layout defines it.
		TextView import_ship_label =(TextView) findViewById(R.id.ship_import_label);
		import_ship_label.setText("Shipments Import");
		
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(My_Shipment_Detail_Import_U.this);
		IP_ADDRESS = prefs.getString("IPADDRESS", "http://shipping.example/service");
		READ_SHIPMENT_URL = IP_ADDRESS ;
		
		
		String job_pol_cod, job_pod_cod, job_bkg, job_vol , job_eta, job_desc, job_pol, job_last_day;
		
		// ===========================================================================================
		// get from preferences
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(My_Shipment_Detail_Import_U.this);
		
		// Missing keys fall back to the text "NULL", which is shown as-is.
		job_bkg = sharedPreferences.getString("job_bkg", "NULL");
		job_vol = sharedPreferences.getString("job_vol", "NULL");
		job_eta = sharedPreferences.getString("job_eta", "NULL");
		job_desc = sharedPreferences.getString("job_desc", "NULL");
	
		job_pol_cod = sharedPreferences.getString("job_pol_cod", "NULL");
		job_pod_cod = sharedPreferences.getString("job_pod_cod", "NULL");
		job_last_day = sharedPreferences.getString("job_last_day", "NULL");
		
		 // Joins the two codes with a slash, e.g. "USNYC" and "SGSIN" give "USNYC/SGSIN", and two
		 // missing keys give "NULL/NULL".
		 job_pol = job_pol_cod + "/" + job_pod_cod;
		

		// ===============================================================================================
		TextView textView_vol = (TextView)findViewById(R.id.eta_ship);
		TextView textView_eta = (TextView)findViewById(R.id.vol_ship);
		TextView  textView_pol_pod = (TextView)findViewById(R.id.commo);
		TextView textView_last_day= (TextView)findViewById(R.id.last_day_storage);		
		TextView textView_bkg = (TextView)findViewById(R.id.bkg);
		
		TextView textView_desc = (TextView)findViewById(R.id.desc);
	
		textView_vol.setText("VOL :   " + job_vol);
		textView_eta.setText("ETA POD :   " + job_eta);
		textView_pol_pod.setText("POL/POD  :   " + job_pol);
		textView_bkg.setText("BKG #   " + job_bkg);		
		textView_desc.setText("DESCRIPTION : " + job_desc);
		textView_last_day.setText("LAST DAY STORAGE :   " + job_last_day);
		
	}

			// ================================================================================ Write on list with Async

			@Override
			protected void onResume() {
				super.onResume(); // Always call the superclass method first

				// Runs on each resume, so the container list is refetched every time the screen
				// comes back.
				TaskHelper.execute(new LoadDetails());
			}

			public class LoadDetails extends AsyncTask<Void, Void, Boolean> {
				@Override
				protected void onPreExecute() {
					pDialog = new ProgressDialog(My_Shipment_Detail_Import_U.this);
					pDialog.setMessage("Loading shipment detail...");
					pDialog.setIndeterminate(false);
					pDialog.setCancelable(true);
					pDialog.show();
				}
				
				

				@Override
				protected Boolean doInBackground(Void... nothing) {
					updateJSONdata();
					// Always false and ignored; onPostExecute rebuilds the list from
					// mContainerList.
					return false;
				}

				@Override
				protected void onPostExecute(Boolean result) {

					updateList();
					pDialog.dismiss();

				}
			}

			// =======================================================================

			// update JSON data into String Array and then add to List Array
			public void updateJSONdata() {
				
				// A new list for each load; when the request or parsing throws, it holds only the
				// rows completed before the failure.
				mContainerList = new ArrayList<HashMap<String, String>>();
				
				
				try {
					
					SharedPreferences sharedPreferences = PreferenceManager
							
							.getDefaultSharedPreferences(My_Shipment_Detail_Import_U.this);
					
					// The job id is read from "j_i", not from "id_exp_ship" as in the export
					// screen; a missing key sends the literal "null".
					JOB_ID_SHIP = sharedPreferences.getString("j_i", "null");	
					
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

					// Each row needs container_status, size, rfd and rfc; if any is absent,
					// getString throws, the loop ends and later containers are not shown.
					container_status = "STATUS: " + c.getString(TAG_CONTAINER_STATUS);
					

					// container_name is filled from the "size" field, and every value gets a label
					// prefix, e.g. size 40HC becomes "CODE/SIZE:  40HC".
					container_name = "CODE/SIZE:  " + c.getString("size");
					// Type is always empty, so the pol view in each row shows nothing.
					container_type = "";
					RFD =  "RFD:  " + c.getString(TAG_RFD);
					RFC =  "RFC:  " + c.getString(TAG_RFC);
					

					// Saving in Preference
					// All rows write to the same keys, so the stored values end up as the last
					// container's.
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("container_space", container_space);	
					editor.putString("container_status", container_status);
					editor.putString("container_name", container_name);
					editor.putString("container_type", container_type);
					editor.putString("RFD", RFD);
					editor.putString("RFC", RFC);
					
					
					// commit writes synchronously, once per container, on the background thread.
					editor.commit();

					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();

					// adding each child value to map
					map.put(TAG_CONTAINER_NAME, container_name);
					map.put(TAG_CONTAINER_TYPE, container_type);
					map.put(TAG_RFD, RFD);
					map.put(TAG_RFC, RFC);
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
						My_Shipment_Detail_Import_U.this, mContainerList,
						R.layout.datail_singel_data_u, new String[] {
								TAG_CONTAINER_NAME, TAG_CONTAINER_TYPE,
								TAG_RFD, TAG_RFC, TAG_CONTAINER_STATUS }, new int[] {
								R.id.vol, R.id.pol, R.id.rfd, R.id.rfc, R.id.eta });

				// The five keys map in order to vol, pol, rfd, rfc and eta in
				// datail_singel_data_u, so adding a field needs an entry at the same position in
				// both arrays.
				setListAdapter(adapter);
				}



}
