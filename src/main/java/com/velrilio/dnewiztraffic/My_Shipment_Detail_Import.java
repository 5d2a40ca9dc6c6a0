/*
 * Lists the containers of one job, refetched from the server on every resume. LoadDetails shows a
 * progress dialog and calls updateJSONdata off the UI thread. That call POSTs the job and user ids
 * and collects one map per returned container into mContainerList. LoadDetails then calls
 * updateList on the UI thread and dismisses the dialog. onCreate only sets the layout and the
 * server address; there is no header section. Each parsed container also overwrites the
 * container_* preferences.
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

public class My_Shipment_Detail_Import extends ListActivity {


	private TextView  item_b;
	private TextView  item_c;


	private TextView item_a;
	
	ListView listView;
	private ArrayList<HashMap<String, String>> mContainerList;
	
	
	private String[] shipment_detail;

	private static String IP_ADDRESS;
	private static String READ_SHIPMENT_URL;
	String rfc, rfd;
	
	private ProgressDialog pDialog;
	// creating JSON Parser object
	JSONParser jsonParser = new JSONParser();
	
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
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_activity);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(My_Shipment_Detail_Import.this);
		// The address is the IPADDRESS preference or the default URL; the static field is shared
		// by all instances and reset on each onCreate.
		IP_ADDRESS = prefs.getString("IPADDRESS", "http://shipping.example/service");
		READ_SHIPMENT_URL = IP_ADDRESS ;
		
	}
			
	
				// ================================================================================ Write on list with Async

			@Override
			protected void onResume() {
				super.onResume(); // Always call the superclass method first

				// Each resume starts a new load, so the list is refetched whenever the screen
				// returns to the foreground.
				TaskHelper.execute(new LoadDetails());
			}
		
			@Override
			protected void onDestroy() {
				// Dismisses a dialog that a load may still be showing, so it is not left attached
				// to the finished activity's window.
				if (pDialog != null) pDialog.dismiss();
				super.onDestroy();
			}
		

// =======================================================================
public class LoadDetails extends AsyncTask<Void, Void, Boolean> {
	@Override
protected void onPreExecute() {
	pDialog = new ProgressDialog(My_Shipment_Detail_Import.this);
	pDialog.setMessage("Loading shipment detail...");
	pDialog.setIndeterminate(false);
	pDialog.setCancelable(true);
	pDialog.show();
}

			@Override
		protected Boolean doInBackground(Void... nothing) {
	updateJSONdata();
	// The result is unused; onPostExecute rebuilds the list from mContainerList regardless.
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
	
	// Replaced, not cleared, on every load; if the request or parsing throws, the list keeps only
	// the rows added before the exception, e.g. none when the reply has no "jobcontainers" array.
	mContainerList = new ArrayList<HashMap<String, String>>();
	
	
	try {
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(My_Shipment_Detail_Import.this);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("KEY", TAG_KEY));
			// The job id is the one the list stored for the tapped row under "id_exp_ship"; if it is
			// absent, the literal "null" is sent.
			String jobId = sharedPreferences.getString("id_exp_ship", "null");
			params.add(new BasicNameValuePair("JOB_ID", jobId));
			params.add(new BasicNameValuePair("USER_ID", sharedPreferences.getString("id_export", "null")));

			Log.d("xxxxxxxxxxxxxxxxxxxxxx", TAG_KEY);
			Log.d("yyyyyyyyyyyyyyyyyyyyyy", jobId);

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
				
			for ( int i = 0; i < shipment.length(); i++) {

					Log.d("*********************************************",	String.valueOf(shipment));

				
				JSONObject c = shipment.getJSONObject(i);

				// Storing each json item in variable //
				
				container_status = c.getString(TAG_CONTAINER_STATUS);
				Log.d("####################", container_status);

				container_name = c.getString(TAG_CONTAINER_NAME);
				// Values are used as sent, with no prefix on container_type; all three fields must
				// exist in each row, or getString throws and the loop stops.
				container_type = c.getString(TAG_CONTAINER_TYPE);
				
				shipment_detail = new String[] {
						container_status,
						container_name,
						container_name,
						container_type
				 };
				
				SharedPreferences.Editor editor = sharedPreferences.edit();
				
				editor.putString("container_status", container_status);
				editor.putString("container_name", container_name);
				editor.putString("container_type", container_type);
				// Every row writes the same three keys, so after the loop they hold the last
				// container's values.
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
						// Errors are only printed; onPostExecute still sets the adapter from the
						// partial or empty list.
						e.printStackTrace();
}

}


// =======================================================================

private void updateList() {

	// updating listview
	ListAdapter adapter = new SimpleAdapter(
			My_Shipment_Detail_Import.this, mContainerList,
			R.layout.single_data, new String[] {
					TAG_CONTAINER_NAME, TAG_CONTAINER_TYPE,
					TAG_CONTAINER_STATUS }, new int[] {
					R.id.vol, R.id.pol, R.id.eta });

	// Binds name, type and status to the views vol, pol and eta of the single_data row layout.
	setListAdapter(adapter);

	}



}
