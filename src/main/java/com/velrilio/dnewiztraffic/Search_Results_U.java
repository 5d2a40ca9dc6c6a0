/*
 * Searches shipment records by text and lists the matches. A search posts the text to a configured
 * service, turns the reply's rows into maps and shows them through a custom adapter. The search
 * button, or any return to the screen with text in the box, clears the id lists and runs LoadJobs.
 * LoadJobs shows a progress dialog, fills mJobList via updateJSONdata off the UI thread, then
 * rebuilds the list in updateList. Tapping a row stores its ids in shared preferences and opens
 * the detail screen. A long press switches to checkbox selection, where the update button sends
 * the checked rows to the status screen.
 */
package com.velrilio.dnewiztraffic;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Search_Results_U extends ListActivity
{
    private Button cancel;
    private Button selectMany;
    public SparseBooleanArray checked = new SparseBooleanArray();
    /**
     * Replaced by every updateList call, so the handlers always read the adapter built for the
     * rows now on screen.
     */
    simpleCustomAdapter adapter;
    private String[] job_bkg;
    private String[] job_eta;
    private String[] job_last_day;
    private String[] job_desc;
    private String[] job_pod;
    private String[] job_pol;
    private String[] job_vol;
    private String[] job_pod_cod;
    private String[] job_pol_cod;
	private ArrayList<String> c_ids=new ArrayList<String>();
	/**
	 * Holds the id of each shown row in list order, rebuilt by updateJSONdata or performSearch.
	 */
	private ArrayList<String> job_ids=new ArrayList<String>();
	/**
	 * Created once in onCreate and reused by every LoadJobs run; onPreExecute shows it and
	 * onPostExecute or onDestroy dismisses it.
	 */
	private ProgressDialog pDialog;
	
	 // service url used for the search request
    private static String SERVER_URL;
    /**
     * Static, so it is overwritten from preferences each time an instance is created.
     */
    private static String IP_ADDRESS;
   
	private static String USER_ID="NULL";
	
    // JSON Node names
    private static final String TAG_KEY = "search";
    private static final String KEY = "ms";
    private static final String TAG_POSTS = "data";
    private static final String TAG_CONTAINER_ID = "container_id";
    private static final String TAG_CONTAINER_NAME = "container_name";
    private static final String TAG_ID = "id";
    private static final String TAG_BKG_NO = "bkg_no";
    private static final String TAG_JOB_NO = "job_no";
    private static final String TAG_VOL = "vol";
    private static final String TAG_ETA = "eta";
    private static final String TAG_LAST_DAY = "last_day";
    private static final String TAG_POL_CODE = "pol_code";
    private static final String TAG_POD_CODE = "pod_code";
    private static final String TAG_CONTAINER_TYPE = "container_type";
    private static final String TAG_CODE = "code";
    private static final String TAG_VESSEL_NAME = "vessel_name";
    private static final String TAG_CONTAINER_STATUS="container_status";
    private static final String TYPE="EXPORT";
    // search results JSONArray
    private JSONArray jobs = null;
    
    /**
     * Latest box text, read by the search button, onResume and the text watcher before deciding
     * whether to search.
     */
    String searchtext;
    // Hashmap for ListView
    private ArrayList<HashMap<String, String>> mJobList;

    /**
     * Only a long press that enters selection mode empties it; the update button appends the
     * checked rows.
     */
    private ArrayList<HashMap<String, String>> selectedList= new ArrayList<HashMap<String, String>>();

    
    // Creating JSON Parser object
    JSONParser jsonParser = new JSONParser();
    private EditText searchText1;
    private boolean longTap=false;

    
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.search_results);
    
	SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(Search_Results_U.this);	
	pDialog=new ProgressDialog(this);
    pDialog.setMessage("Loading...");
    pDialog.setIndeterminate(true);
    // Not cancelable, so the user waits until onPostExecute dismisses it after the request ends.
    pDialog.setCancelable(false);
    // Uses the stored address, or the built-in default when none was saved, and the request later
    // posts to this same value.
    IP_ADDRESS=sp.getString("IPADDRESS", "http://tracking.example/service");
   
    SERVER_URL=IP_ADDRESS;
	
	
    searchText1=(EditText)findViewById(R.id.searchText);
    searchText1.requestFocus();
    // The 200 ms delay lets the view be laid out and focused before the keyboard is requested;
    // asked for at once in onCreate, the request can be ignored.
    searchText1.postDelayed(new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchText1, 0);
        }
    }, 200);
    
    cancel=(Button)findViewById(R.id.cancel);
    // Stays hidden until a long press enters selection mode.
    cancel.setVisibility(View.INVISIBLE);
    cancel.setOnClickListener(new View.OnClickListener(){

	@Override
	public void onClick(View v)
	{
		// Opens a fresh instance and finishes this one, which drops the results, checks and typed
		// text; with an empty box the new instance's onResume skips the search.
		Intent intent=new Intent(Search_Results_U.this, Search_Results_U.class);
		startActivity(intent);
	    finish();
	}});
    
    selectMany=(Button)findViewById(R.id.update);
    selectMany.setVisibility(View.INVISIBLE);
    selectMany.setOnClickListener(new View.OnClickListener(){
    	
    	public void onClick(View v)
    	{
            // checkBoxState indexes match mJobList positions, so both must come from the
            // same updateList call.
            for(int i=0;i < adapter.checkBoxState.length;i++){
    	    if(adapter.checkBoxState[i]){
    	    	selectedList.add(mJobList.get(i));
    	    }
    	}
    	   // With nothing checked, an alert is shown and the screen stays in selection mode.
    	   if(selectedList.size()==0)
    	    {
    		   AlertDialog.Builder builder = new AlertDialog.Builder(Search_Results_U.this);
                builder.setMessage("Please check at least one box to update.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                	
                	dialog.dismiss();
                    }
                });
                builder.create().show();
    	    }
    	    else
    	    {
    		
    		longTap=false;
    		 Intent i = new Intent(Search_Results_U.this,PC_Status_U_Activity.class);
    		 // An ArrayList of HashMaps is Serializable, so the whole selection travels in one
    		 // extra.
    		 i.putExtra("selectedList",selectedList);
    		 i.putExtra("type", "sru");
    		 startActivity(i);
    		 // Leaves selection mode before the status screen returns; onResume then searches
    		 // again and rebuilds the list.
    		 cancel.setVisibility(View.INVISIBLE);
    		  selectMany.setVisibility(View.INVISIBLE);
    		  adapter.changeVisibility(false);
    	    }
    	}});
	
    	searchBarListener();
	
	}
	
   
	
	/**
	 * Wires the search button to clear both id lists and run LoadJobs when the box holds text.
	 */
	private void searchBarListener() 
	{
	    ((Button) findViewById(R.id.searchBtn)).setOnClickListener(new View.OnClickListener() 
	    {
		
		@Override
		public void onClick(View v) 
		{
			
			 searchtext=searchText1.getText().toString();
		    // Blank text does nothing and leaves the previous results on screen, with their ids.
		    if(searchtext.length()>0)
		    {
			job_ids.clear();
			c_ids.clear();
		    TaskHelper.execute(new LoadJobs()); 
		    }
		}
	    });
	}
	
	
  



	/**
	 * Runs on the background thread from doInBackground and always starts a new mJobList, so rows
	 * from an earlier search never remain.
	 */
	public void updateJSONdata()
    {
	mJobList = new ArrayList<HashMap<String, String>>();
    	try
    	{	
    		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(Search_Results_U.this);
    		// Falls back to the text "null" when no user id was stored.
    		String userId=sp.getString("id_export","null");
    	// Building Parameters
    		List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    		params.add(new BasicNameValuePair("KEY",TAG_KEY));
    		params.add(new BasicNameValuePair("USER_ID", userId));
    		
    		// Reads the box directly at request time rather than the searchtext field.
    		params.add(new BasicNameValuePair("DATA", searchText1.getText().toString()));
    		Log.d("request!", "starting");
    		// Posting user data to script 
    		JSONObject json = jsonParser.makeHttpRequest(getApplicationContext(),SERVER_URL, "POST", params);
    		// json success element
    		String response = json.getString("response");
    		Log.d("success", response);
    		// Only a "success" reply, in any letter case, is parsed; any other reply leaves
    		// mJobList empty and updateList shows the no-record text.
    		if (response.equalsIgnoreCase("success")) 
    		{
    		jobs = json.getJSONArray(TAG_POSTS);
    		// looping through all results
    			for (int i = 0; i < jobs.length(); i++)
    			{
    				JSONObject item = jobs.getJSONObject(i);
    				try { // a row that can't be read is left out, not the rest of the results
    				// Storing each json item in variable
    				String container_id=item.getString(TAG_CONTAINER_ID);
    				String jobId=item.getString(TAG_ID);
	    			// creating new HashMap
    				HashMap<String, String> map = new HashMap<String, String>();
    				String bkg=item.getString(TAG_BKG_NO);
    				String jobNo=item.getString(TAG_JOB_NO);
    				String containerName=item.getString(TAG_CONTAINER_NAME);
	    			// adding each child node to HashMap key => value
    				map.put(TAG_BKG_NO,bkg);
	    		    map.put(TAG_CONTAINER_NAME,containerName);
	    		    map.put(TAG_CONTAINER_ID,container_id);
	    		    map.put(TAG_ID,jobId);
	    		    map.put(TAG_JOB_NO,jobNo);
		    
    		   
    				map.put("jc_id", item.optString("jc_id"));
    				map.put("vol",item.optString("vol"));
    				//ETA,POL,POD
    				map.put("pod_code", item.optString("pol_code")+"\n"+item.optString("pod_code"));
    				map.put("vessel_name", item.optString("vessel_name"));
    				map.put("eta",item.optString("eta"));
    				map.put("name", item.getString("customer_name"));
    				// getString fails on a missing key and leaves the row out, unlike the
    				// optString fields.
    				map.put("rot_bkg", item.getString("rot_no")+"\n"+bkg);
    				map.put("contr_size", item.getString("container_name")+"\n"+item.getString("code"));
    				map.put("haulier_vessel",item.optString("haulier")+"\n" + item.optString("vessel_name"));
    				// optString already gives "" for a missing key; this also turns the text
    				// "null" (any case, e.g. "NULL") into "".
    				map.put("status",item.optString(TAG_CONTAINER_STATUS).equalsIgnoreCase("null")?"":item.optString(TAG_CONTAINER_STATUS));
    				// Unlike status, uses getString, so a row without container_remark is dropped
    				// by the row catch.
    				map.put("remarks", item.getString("container_remark").equalsIgnoreCase("null")?"":item.getString("container_remark"));
    				
    			    // adding HashList to ArrayList
    				mJobList.add(map);
    				// c_ids and job_ids stay index-aligned with mJobList. Both are cleared
    				// by the callers before each search.
    				c_ids.add("");
    				job_ids.add(item.getString("id"));
    				} catch (Exception rowError) {
    					rowError.printStackTrace();
    				}
    			}
    	    
    		}

    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		// A reply that can't be read is said, not shown as "no record".
    		TaskHelper.showUnreachable(Search_Results_U.this);
    	}
    }
	
	
	/**
	 * Runs on the UI thread from onPostExecute and shows the header in every case, even when
	 * nothing matched.
	 */
	private void updateList() 
	{
		((LinearLayout)findViewById(R.id.header_menu)).setVisibility(View.VISIBLE);
		
		if(mJobList.size()==0)
		{
			((TextView) findViewById(R.id.norecord)).setVisibility(View.VISIBLE);
		}
		else
		{
			((TextView) findViewById(R.id.norecord)).setVisibility(View.GONE);
		}
		
		// updating listview
		adapter = new simpleCustomAdapter(
				Search_Results_U.this,
				R.layout.multiple_data,
				mJobList,
				new String[] { "name", 
							   "rot_bkg",
							   "contr_size", 
							   "haulier_vessel",
							   "status" 
						     },
				new int[] { R.id.name, 
							R.id.rfd_days,
							R.id.rot_bkg,
							R.id.contr_size,
							R.id.closing_haulier
						  });
		
    // The adapter's key and view id arrays pair by position, first key with first id and so on; a
    // new adapter also starts with fresh checkbox state.
    setListAdapter(adapter);
    final ListView lv = getListView();
    lv.setLongClickable(true);
    // Multiple choice lets several rows be marked once the adapter shows its checkboxes.
    lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    
    final AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			//FOR MY SHIPMENT
			Backlogs_Details_Activity_U.isMyShipment=false;
			Intent i=new Intent(getApplicationContext(), Backlogs_Details_Activity_U.class);
			
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(Search_Results_U.this);
			
			SharedPreferences.Editor editor = preferences.edit();
			Log.d("nooo",c_ids.get(position));
			// The detail screen gets the row's id and jc_id through preferences rather than the
			// intent; commit writes them synchronously before startActivity runs.
			editor.putString("bj_ii",mJobList.get(position).get("id")); 
			editor.putString("jc_id", mJobList.get(position).get("jc_id"));
			editor.commit();
		
			startActivity(i);
			
		}
		
	};

// The first long press shows the update and cancel buttons, empties the earlier selection and
// shows unchecked checkboxes.
final AdapterView.OnItemLongClickListener itemLongClickListener=new AdapterView.OnItemLongClickListener(){

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

	    
	    selectMany.setVisibility(View.VISIBLE);
	    cancel.setVisibility(View.VISIBLE);
	    
	    if(selectedList!=null)
	    {
		selectedList.clear();
	    adapter.changeVisibility(true);
	    adapter.clearCheck();
	    }
	     longTap=true;
	     // Removing the listener means only one long press is handled per list build, until
	     // updateList attaches a new one.
	     lv.setOnItemLongClickListener(null);
	      
		// Returning true consumes the press so no ordinary click follows it.
		return true;
	}};

lv.setOnItemClickListener(itemClickListener);
lv.setOnItemLongClickListener(itemLongClickListener);

}
	
	@Override
protected void onResume()
{
	super.onResume();
	// Searches again on every return to the screen, e.g. from the status or detail screen, so
	// edited rows are reloaded. An empty box skips the request and keeps the shown rows' ids, which
	// also holds for the first onResume after onCreate.
	 searchtext=searchText1.getText().toString();
    if(searchtext.length()>0)
    {
	job_ids.clear();
	c_ids.clear();
  
  TaskHelper.execute(new LoadJobs());              
 
    }
    }
	

	/**
	 * afterTextChanged keeps the rows whose bkg_no starts with the typed text, ignoring case, and
	 * rebuilds c_ids and job_ids from the matches: typing "ab" keeps a row with "ABC123".
	 */
	private class SearchWatcher implements TextWatcher

    {

		@Override
		public void afterTextChanged(Editable s)
		{
			searchtext=searchText1.getText().toString();
			if(searchtext.length()>0)
			{
			performSearch(searchtext);
			}
		}
		private void performSearch(String text)
		{
			ArrayList<HashMap<String, String>> filteredList = new ArrayList<HashMap<String, String>>();
			c_ids.clear();
			job_ids.clear();
            for(int cnt=0;cnt<mJobList.size();cnt++)
            {
            	
            	 // Lowercasing both sides makes the prefix test case-insensitive.
            	 String source = mJobList.get(cnt).get("bkg_no").toLowerCase();
                  
                 if(source.startsWith(text.toLowerCase()))             
                 {
                	 
                         Log.d("hereee", String.valueOf(source.startsWith(text)));
                         
                         c_ids.add("");
                         job_ids.add(mJobList.get(cnt).get("id"));
                         filteredList.add(mJobList.get(cnt));
                 }
            }
            Log.d("heree", filteredList.toString());
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
        

       
    }
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog window from outliving the activity if it is destroyed
		// during a request.
		pDialog.dismiss();
		super.onDestroy();
	}
	
	 /**
		 * Background Async Task to load the search results by making HTTP Request
		 * */
		public class LoadJobs extends AsyncTask<Void, Void, Boolean> 
		{
			
		    @Override
			protected void onPreExecute() 
			{
		    	// Runs on the UI thread before doInBackground, so the dialog is up before the
		    	// request starts.
		    	pDialog.show();
		    	
		    }

			@Override
			protected Boolean doInBackground(Void... params) 
			{
				updateJSONdata();	
				
				// The result is ignored by onPostExecute, which always rebuilds the list from
				// mJobList.
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) 
			{
				 // Runs on the UI thread after updateJSONdata, so the list is built only once
				 // mJobList is complete.
				 updateList();
				 pDialog.dismiss();
				}

			
			}

				 
	
}
