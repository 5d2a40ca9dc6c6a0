/*
 * Loads the signed-in user's export shipments from a server address stored in preferences and
 * shows them as a list. onCreate stores that address in the static READ_SHIPMENT_URL and builds
 * the progress dialog. Every onResume starts a LoadJobs task: updateJSONdata POSTs KEY, USER_ID
 * and TYPE on a background thread and fills mCommentList with one map per returned record, then
 * updateList binds that list to the ListView on the UI thread. Each record's fields are also
 * written to default SharedPreferences under fixed keys, so after a load those keys hold the last
 * record's values.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MY_SHIPMENTS_EXPORT extends ListActivity {

	Calendar cal;
	/**
	 * Calendar.MONTH counts from zero, so the +1 gives 1 to 12; in March MONTH is 2 and
	 * currentMonth becomes 3.
	 */
	int currentMonth;
	
	JSONParser jsonParser = new JSONParser();

	/**
	 * Static, so every instance of this screen shares it; onCreate sets it to the same value as
	 * IP_ADDRESS.
	 */
	private static String READ_SHIPMENT_URL;
	private static String IP_ADDRESS;
	/**
	 * Replaced at each load from the "id_export" preference, falling back to the lowercase string
	 * "null".
	 */
	private static String USER_ID = "NULL"; 
	// JSON node names
	private static final String TAG_ID = "id";
	/**
	 * These keys, with TAG_ID, name the fields read from each record; TAG_VOL, TAG_POD_CODE,
	 * TAG_ETA and TAG_VESSEL_NAME also key the row maps the adapter reads.
	 */
	private static final String TAG_JOB_NO = "job_no";
	private static final String TAG_JOB_TYPE = "job_type";
	private static final String TAG_CUSTOMER_NAME = "customer_name";
	private static final String TAG_VESSEL_NAME = "vessel_name";
	private static final String TAG_JOB_STATUS = "job_status";
	private static final String TAG_BKG_NO = "bkg_no";
	private static final String TAG_DEL_LOCATION = "del_location";
	private static final String TAG_POD = "pod"; 
	private static final String TAG_POL = "pol";
	private static final String TAG_ETA_DATE = "eta_date";
	private static final String TAG_LAST_DAY = "last_day";
	private static final String TAG_C_TIME = "c_time";
	private static final String TAG_C_REF = "c_ref";
	private static final String TAG_DEPOT_CODE = "depot_code";
	private static final String TAG_TERMINAL_CODE = "terminal_code";
	private static final String TAG_REMARK = "remark";
	private static final String TAG_VOL = "vol";
	private static final String TAG_POD_CODE = "pod_code";
	private static final String TAG_POL_CODE = "pol_code";
	private static final String TAG_ETA = "eta";
	private static final String TAG_MESSAGE = "message";

	/**
	 * Key of the record array, read only when "response" equals "success", ignoring case.
	 */
	private static final String TAG_POSTS = "data";

	// Shipments returned by the server
	private JSONArray shipment = null;
	/**
	 * KEY and TYPE are sent unchanged as POST parameters on every load.
	 */
	private static final String KEY = "ms";
	private static final String TYPE = "EXPORT";

	// ArrayList for ListView
	private ArrayList<HashMap<String, String>> mCommentList;
	
	/**
	 * Rebuilt by displayMonthly and bound by updateList1 to the single_data layout.
	 */
	private ArrayList<HashMap<String, String>> mJobListMonthly;

	// Progress Dialog
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Built once here so each LoadJobs run can show and dismiss the same dialog; being
		// cancelable, back can close it while the task keeps running.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading shipment...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);

		IP_ADDRESS = preferences.getString("IPADDRESS",
				"http://shipments.example/service");

		READ_SHIPMENT_URL = IP_ADDRESS;

		// The layout must be set before findViewById, or the lookup below returns null.
		setContentView(R.layout.export_activity);
		
		
		TextView type = (TextView) findViewById(R.id.ship_import_label);
		type.setText("My Shipment  - Export");
		
		cal = Calendar.getInstance();
		
		currentMonth = cal.get(Calendar.MONTH)+1;
		
	}

	/**
	 * Runs after onCreate and on every return to this screen, so the list is reloaded each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Load shipments into list
		TaskHelper.execute(new LoadJobs());

	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around doInBackground; the Boolean
	 * result is not read by onPostExecute.
	 */
	public class LoadJobs extends AsyncTask<Void, Void, Boolean> {



		protected void onPreExecute() {

			pDialog.show();
		}

		protected Boolean doInBackground(Void... params) {
			// The network request runs here because Android does not allow it on the main thread.
			updateJSONdata();
			return false;
		}

		protected void onPostExecute(Boolean result) {

			// The adapter is set before the dialog closes, so the list is already filled when it
			// becomes visible.
			updateList();
			pDialog.dismiss();

		}
	}

	/**
	 * Reopens this screen
	 */
	public void addComment(View vw) {
		// Starting this same class runs onResume again, which triggers a fresh load.
		Intent i = new Intent(MY_SHIPMENTS_EXPORT.this,
				MY_SHIPMENTS_EXPORT.class);
		startActivity(i);
	}

	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" date, returning null if it cannot be parsed
	 */
	private Date stringToDate(String aDate){
	// A new formatter per call means no SimpleDateFormat instance is shared between threads, and
	// this method is called from the background load.
	SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	Date date = null;
	try {
		date = simpledateformat.parse(aDate);
	} catch (ParseException e) {
		e.printStackTrace();
	}
	
	// Logs "null" when parsing failed.
	Log.d("dateIs", String.valueOf(date));
	
	return date; 
	}
	
	/**
	 * Walks mCommentList reading each row's "eta" string and logging it raw and parsed;
	 * mCommentList must already be built by updateJSONdata.
	 */
	private void displayMonthly(){

		mJobListMonthly = new ArrayList<HashMap<String, String>>();
		
			for (int i = 0; i < mCommentList.size(); i++){

					String eta = mCommentList.get(i).get("eta");
				
					Log.d("Date", eta);
					Log.d("date", String.valueOf(stringToDate(eta)));
		        	
					cal = Calendar.getInstance();
				
			}
		
	};
	
	
	/**
	 * Update data in listview
	 */
	private void updateList1() {

		/**
		 * Updating parsed JSON data into ListView
		 * */
		ListAdapter adapter = new SimpleAdapter(MY_SHIPMENTS_EXPORT.this,
				mJobListMonthly, R.layout.single_data, new String[] {
						TAG_VOL, TAG_REMARK, TAG_ETA }, new int[] {
						R.id.vol, R.id.pol, R.id.eta });
		// Values are matched to views by position in the two arrays: vol, remark and eta go to the
		// vol, pol and eta views.
		setListAdapter(adapter);

		// Get listview
		ListView lv = getListView();

		// Replaces any listener set earlier on this ListView.
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The cast requires each row's root view to be a LinearLayout, otherwise it throws
				// ClassCastException.
				LinearLayout container = (LinearLayout)view;
				container.getChildAt(1);
			}
		});

	}
	
	
	/**
	 * Adding required JSON data to Array List
	 * 
	 */
	public void updateJSONdata() {

		// A new list per call discards the previous load; if the request fails, the list stays
		// empty or holds only the rows added before the failure.
		mCommentList = new ArrayList<HashMap<String, String>>();
		String id_exp = null;
		String job_no = null;
		String job_type= null;
		String customer_name = null;
		String vessel_name = null;
		String job_status= null;
		String bkg_no= null;
		String del_location= null;
		String pod= null;
		String pol= null;
		String eta_date= null;
		String last_day= null;
		String c_time= null;
		String c_ref= null;
		String depot_code= null;
		String terminal_code= null;
		String remark= null;
		String vol= null;
		String pod_code= null;
		String pol_code= null;
		String eta= null;

		try {

			SharedPreferences preferences_ = PreferenceManager
				.getDefaultSharedPreferences(this);

			// Read at every load, so a changed "id_export" takes effect on the next resume.
			USER_ID = preferences_.getString("id_export", "null");
			
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("KEY", KEY));
			params.add(new BasicNameValuePair("USER_ID", USER_ID));
			params.add(new BasicNameValuePair("TYPE", TYPE));

			Log.d("aaa", KEY);
			Log.d("baa", USER_ID);
			Log.d("caa", TYPE);

			Log.d("request!", "starting");

			// fetching the shipments by making HTTP request
			JSONObject json = jsonParser.makeHttpRequest(
					getApplicationContext(), READ_SHIPMENT_URL, "POST", params);
			
			// If makeHttpRequest returns null, the NullPointerException here is caught below and
			// the list stays empty.
			Log.d("Login attempt", json.toString());
			// check your log for json response

			String response = json.getString("response");

			// Any other response value adds no rows, so the list shown is empty.
			if (response.equalsIgnoreCase("success")) {
				// Getting array of shipments
				shipment = json.getJSONArray(TAG_POSTS);
				// looping through All shipment
				for (int i = 0; i < shipment.length(); i++) {
					// getString throws JSONException when a key is missing, which ends the loop
					// through the catch below; earlier records stay in the list.
					JSONObject j = shipment.getJSONObject(i);

					// Storing each json item in variable
					id_exp = j.getString(TAG_ID); 
					job_no = j.getString(TAG_JOB_NO); 
					job_type = j.getString(TAG_JOB_TYPE); 
					customer_name = j.getString(TAG_CUSTOMER_NAME); 
					vessel_name = j.getString(TAG_VESSEL_NAME); 
					job_status = j.getString(TAG_JOB_STATUS); 
					bkg_no= j.getString(TAG_BKG_NO); 
					del_location = j.getString(TAG_DEL_LOCATION); 
					pod = j.getString(TAG_POD); 
					eta_date = j.getString(TAG_ETA_DATE);
					last_day = j.getString(TAG_LAST_DAY); 
					c_time = j.getString(TAG_C_TIME);  
					c_ref = j.getString(TAG_C_REF); 
					depot_code = j.getString(TAG_DEPOT_CODE); 
					terminal_code = j.getString(TAG_TERMINAL_CODE); 
					remark = j.getString(TAG_REMARK); 
					pod_code = j.getString(TAG_POD_CODE); 
					pol_code = j.getString(TAG_POL_CODE);
					vol = j.getString(TAG_VOL); 
					pol = j.getString(TAG_POL); 
					eta = j.getString(TAG_ETA);

					// Every record writes the same keys, so each one overwrites the previous
					// record's values.
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

					// Creating object of SharedPreferences.Editor to take in values
					SharedPreferences.Editor editor = preferences.edit();
					
					editor.putString("id_exp_ship", id_exp);
					editor.putString("job_no", job_no);
					editor.putString("job_type", job_type);
					editor.putString("customer_name", customer_name);
					editor.putString("vessel_name", vessel_name);
					editor.putString("job_status", job_status);
					editor.putString("bkg_no", bkg_no);
					editor.putString("del_location", del_location);
					editor.putString("pod", pod);
					editor.putString("pol", pol);
					editor.putString("eta_date", eta_date);
					editor.putString("last_day", last_day);
					editor.putString("c_time", c_time);
					editor.putString("c_ref", c_ref);
					editor.putString("depot_code", depot_code);
					editor.putString("terminal_code", terminal_code);
					editor.putString("remark", remark);
					editor.putString("pod_code", pod_code);
					editor.putString("pol_code", pol_code);
					editor.putString("eta", eta);
					editor.putString("vol", vol);
					// commit writes synchronously on this background thread, once per record; its
					// boolean result is ignored.
					editor.commit();

					String dateString = eta;
					
					// Only logged; the parsed date is not stored in the row map.
					Log.d("Date", String.valueOf(stringToDate(dateString)));
					cal = Calendar.getInstance();
					
					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();
					// adding each child node to HashMap key => value
					map.put(TAG_VOL, vol);
					// The pol value is stored under TAG_POD_CODE, and updateList binds that key to
					// the R.id.pol view.
					map.put(TAG_POD_CODE, pol);
					map.put(TAG_ETA, eta);
					map.put(TAG_VESSEL_NAME, vessel_name);

					// adding HashList to ArrayList
					mCommentList.add(map);
				
				}

			}
		} catch (Exception e) {
			// Every failure, whether network, JSON or null, is only printed, so updateList still
			// runs with whatever rows were collected.
			e.printStackTrace();
		}
	}

	/**
	 * Update data in listview
	 */
	private void updateList() {

		/**
		 * Updating parsed JSON data into ListView
		 * */
		ListAdapter adapter = new SimpleAdapter(MY_SHIPMENTS_EXPORT.this,
				mCommentList, R.layout.my_shipment_single_data, new String[] {
						TAG_VOL, TAG_POD_CODE, TAG_ETA }, new int[] {
						R.id.vol, R.id.pol, R.id.eta });
		// Uses my_shipment_single_data rows, with vol, pod_code and eta bound to the vol, pol and
		// eta views.
		setListAdapter(adapter);

		// Get listview
		ListView lv = getListView();

		// The listener takes no action, so tapping a row does nothing.
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

	}

}
