/*
 * Shows one month of export "to collect" backlog jobs as a paged list, lets the user step between
 * months, open one job, or pick several and send them to a status-update screen. onResume and the
 * month buttons start over with a new list and page 1, then start LoadJobs. LoadJobs runs
 * updateJSONdata off the UI thread to POST for one page and append its rows, then calls updateList
 * on the UI thread to rebuild the adapter and listeners. Scrolling near the end raises PAGE and
 * starts another LoadJobs until isComplete is set. The tasks and the UI share mToCollectList,
 * PAGE, isComplete, isFirstLoad and vol.
 */
package com.velrilio.dnewiztraffic;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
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

public class BACKLOGS_EXPORT_COL extends ListActivity{
    simpleCustomAdapter adapter;
    public SparseBooleanArray checked= new SparseBooleanArray();
	

  private static String READ_TO_COLLECT_URL;
  private static String IP_ADDRESS;
  
  /**
   * True until a LoadJobs starts, so the progress dialog shows only for the first page of a new
   * list. A month change sets it again; onResume does not.
   */
  boolean isFirstLoad=true;

  // JSON Node names
  private static final String TAG_ROT_NO = "rot_no";
  private static final String TAG_RFD = "rfd";
  private static final String TAG_ETA_DATE = "eta_date";
  private static final String TAG_LAST_DAY = "last_day";
  private static final String TAG_C_TIME = "c_time";
  private static final String TAG_DEL_LOCATION = "del_location";
  private static final String TAG_REMARK = "remark";
  private static final String TAG_ID = "id";
  private static final String TAG_JOB_NO = "job_no";
  private static final String TAG_BKG_NO = "bkg_no";
  private static final String TAG_NAME = "name";
  private static final String TAG_SIZE = "size";
  private static final String TAG_UNIT = "unit";
  private static final String TAG_JOB_TYPE = "job_type";
  private static final String TAG_JOB_DEPOT_ID = "depot_id";
  private static final String TAG_VESSEL_ID = "vessel_id";
  private static final String TAG_TERMINAL_ID = "terminal_id";
  private static final String TAG_POL = "pol";
  private static final String TAG_POD = "pod";
  private static final String TAG_RFC = "rfc";
  private static final String TAG_CONTAINER_NAME = "container_name";
  private static final String TAG_CONTAINER_TYPE = "container_type";
  private static final String TAG_CONTAINER_STATUS = "container_status";
  private static final String TAG_JOB_STATUS = "job_status";
  private static final String TAG_CONTAINER_ID = "container_id";
  private static final String TAG_CODE = "code";
  private static final String TAG_CONTAINER_NO = "container_no";
  private static final String TAG_POSTS = "data";
  private static final String TAG_KEY = "trabl";
  private static final String TYPE="EXPORT";
  private static final String TYPE2="COL";
  
  
  Calendar cal;
  int currentMonth;
  int currentYear;
  boolean mNextMonth=true;
  
  
  // Creating JSON Parser object
  JSONParser jsonParser_to_collect = new JSONParser();

 
  // products JSONArray
  private JSONArray to_collect = null;
  private ArrayList<HashMap<String, String>> mToCollectList, selectedList = new ArrayList<HashMap<String, String>>();
  private ArrayList<HashMap<String, String>> mToCollectListMonthly;
  private ProgressDialog pDialog;
  ListView lv;
  /**
   * One-based page number sent to the server; each page's rows are appended to mToCollectList.
   */
  private int PAGE=1;
  /**
   * Counts of "TO COL" and "TO DEL" rows, recomputed for each page fetched.
   */
  private int  to_col = 0;
  private int  to_del = 0;
  private String[] job_container_status;
  private String[] c_ids;
  private String[] job_ids;
  private JSONArray selected = null;
  
  private Button cancel, selectMany;
  /**
   * Set once the server answers anything other than success or the reply can't be read; it stops
   * further paging and the loading footer.
   */
  boolean isComplete = false;
  private boolean longTap = false;
  View loadingFooter;
  /**
   * Total volume text from the most recent successful reply, shown in totalVol and in its dialog.
   */
  String vol;
  TextView totalVol, total;
  
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.import_activity);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    
    // Built once and reused by every LoadJobs; cancelable, so the user can dismiss it while a load
    // runs.
    pDialog = new ProgressDialog(BACKLOGS_EXPORT_COL.this);
	pDialog.setMessage("Loading to backlogs...");
	pDialog.setIndeterminate(false);
	pDialog.setCancelable(true);
    
    loadingFooter=getLayoutInflater().inflate(R.layout.loadingfooter, null, false);

    // Get listview
    lv = getListView();

    // Hashmap for ListView
    mToCollectList = new ArrayList<HashMap<String, String>>();
    // The preference holds the full service address, and every request posts to it.
    IP_ADDRESS = prefs.getString("IPADDRESS", "http://traffic.example/service"); 
    READ_TO_COLLECT_URL = IP_ADDRESS;
    
    cancel = (Button) findViewById(R.id.cancel); 
    cancel.setVisibility(View.INVISIBLE);
 
    
    cancel.setOnClickListener(new View.OnClickListener() {   
		@Override
		public void onClick(View v) {
			// Leaving selection mode starts a fresh instance of this screen and finishes this one,
			// so checkboxes and buttons return to their initial state.
			Intent intent = new Intent(BACKLOGS_EXPORT_COL.this, BACKLOGS_EXPORT_COL.class);
			startActivity(intent);
	         finish();
		}
    });
 
    selectMany = (Button)findViewById(R.id.update);
    selectMany.setVisibility(View.INVISIBLE);
    
    selectMany.setOnClickListener(new View.OnClickListener() {    
		@Override
		public void onClick(View v) {
			
			// checkBoxState indices are list positions, so each checked index maps to the same row
			// of the adapter. selectedList is cleared only on a long press, not here.
			for (int i=0; i<adapter.checkBoxState.length; i++) {	
				if (adapter.checkBoxState[i]) {
					selectedList.add(adapter.getItem(i));
				} 
			}
			if(selectedList.size()==0){
				AlertDialog.Builder builder = new AlertDialog.Builder(BACKLOGS_EXPORT_COL.this);
				builder.setMessage("Please check at least one box to update.");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}else{
				longTap = false;
			    // selectedList can be passed as an extra because ArrayList and HashMap are
			    // Serializable.
			    Intent intent = new Intent(BACKLOGS_EXPORT_COL.this, INYARD_EXPORT_STATUS.class);
				intent.putExtra("selectedList",selectedList);
				intent.putExtra("type", "blec");
				startActivity(intent);
			    cancel.setVisibility(View.INVISIBLE);
		    	selectMany.setVisibility(View.INVISIBLE);
		    	adapter.changeVisibility(false);
		 	}
		}
    });
    ((TextView) findViewById(R.id.ship_import_label)).setText("Backlogs - Export To Collect");
    ((TextView)findViewById(R.id.item2_b)).setText("RFC DATE\n# Days");

    final TextView prevMonth = (TextView)findViewById(R.id.prev_month);
    final TextView nextMonth = (TextView)findViewById(R.id.next_month);
    
    final Calendar calendar = Calendar.getInstance();    
    // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12; January is 0 and becomes 1.
    currentMonth = calendar.get(Calendar.MONTH)+1;
    currentYear = calendar.get(Calendar.YEAR);
    Log.d("Current", String.valueOf(currentMonth));
    
    prevMonth.setOnClickListener(new View.OnClickListener() {    
		@Override
		public void onClick(View v) {
			if(currentMonth>=1){
				mNextMonth=false;
				// Calendar.add carries into the year: going back from January gives December, so
				// currentMonth becomes 12 and currentYear drops by one.
				calendar.add(Calendar.MONTH, -1);
				currentMonth = calendar.get(Calendar.MONTH)+1;
				currentYear = calendar.get(Calendar.YEAR);
				
				System.out.println("currentMonth "+currentMonth);
				System.out.println("currentYear "+currentYear);
				
				// Resetting isFirstLoad and PAGE, on a new list, makes the next load start at page
				// 1 of the new month with the progress dialog; a load still running for the old
				// month no longer fills it.
				isFirstLoad=true;
				PAGE=1;
				isComplete=false;
				
				mToCollectList = new ArrayList<HashMap<String, String>>();
    			TaskHelper.execute(new LoadJobs());
			}
    	}
    });    
    nextMonth.setOnClickListener(new View.OnClickListener() {    
		@Override
		public void onClick(View v) {
			if(currentMonth<=12){
				mNextMonth=true;
				// Going forward from December gives January, with currentYear up by one.
				calendar.add(Calendar.MONTH, 1);
				currentMonth = calendar.get(Calendar.MONTH)+1;
				currentYear = calendar.get(Calendar.YEAR);
				
				System.out.println("currentMonth "+currentMonth);
				System.out.println("currentYear "+currentYear);
				
				isFirstLoad=true;
				PAGE=1;
				isComplete=false;
				
				// A new list object makes any load still running for the old month drop its
				// results, through the identity check in updateJSONdata.
				mToCollectList = new ArrayList<HashMap<String, String>>();
    			TaskHelper.execute(new LoadJobs());
			}
    	}
    });
    
    totalVol = (TextView)findViewById(R.id.totalVol);
    
    totalVol.setSelected(true);
    
    totalVol.setOnClickListener(new View.OnClickListener() {    
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(BACKLOGS_EXPORT_COL.this);
			builder.setTitle("Total Volume");
			// vol may still be unset if no page has loaded successfully yet.
			builder.setMessage(vol) .setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,  final int id) { }
			});
			builder.create().show();
		}
	});
  }
  
  @Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen, for example after the update screen, discards the rows and
		// reloads from page 1 so the list shows fresh statuses.
		mToCollectList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
		TaskHelper.execute(new LoadJobs());
	}

  public void addComment( View v){
	Intent intent = new Intent(BACKLOGS_EXPORT_COL.this, BACKLOGS_EXPORT_COL.class);
	startActivity(intent);
  }  

  public class LoadJobs extends AsyncTask<Void, Void, Boolean> {
      protected void onPreExecute() {
    	  if(isFirstLoad){
    		  isFirstLoad=false;
    		  pDialog.show(); 
		  }
      }

      protected Boolean doInBackground(Void... params) {
    	  updateJSONdata();
    	  // The result is not used; onPostExecute rebuilds the list whatever happened.
    	  return false;
      }

      protected void onPostExecute(final Boolean success) {
			
			// Removed first so that updateList can add the footer back at most once when more
			// pages remain.
			lv.removeFooterView(loadingFooter);
			updateList();
			lv.setSelectionAfterHeaderView();
	    	
			totalVol .setText(vol);
			pDialog.dismiss();
			
      }
  }

  public void updateJSONdata() {
	  // Both counters and the c_ids, job_ids and job_container_status arrays cover only the page
	  // just fetched, not everything accumulated in mToCollectList.
	  to_del = 0;
	  to_col = 0;
	  // The list this load fills; a month change or a return to the screen starts a new one.
	  ArrayList<HashMap<String, String>> list = mToCollectList;
	  try {
		    List<NameValuePair> params = new ArrayList<NameValuePair>();
		    params.add(new BasicNameValuePair("KEY", "trabl"));
	        params.add(new BasicNameValuePair("TYPE", TYPE)); 
	        params.add(new BasicNameValuePair("TYPE2", TYPE2));
		    params.add(new BasicNameValuePair("PAGE",String.valueOf(PAGE)));
		    // Zero-padded to two digits, so March is sent as "03".
		    params.add(new BasicNameValuePair("MONTH",String.format("%02d", currentMonth)));
	        params.add(new BasicNameValuePair("YEAR",String.valueOf(currentYear)));
		    Log.d("request!", "starting");

		    JSONObject json = jsonParser_to_collect.makeHttpRequest(getApplicationContext(), READ_TO_COLLECT_URL, "POST", params);			
		    // Identity check: if a month change or onResume replaced the list during the request,
		    // this page belongs to an old list and is dropped.
		    if (list != mToCollectList)
		    	return;
		    // check log cat for response
		   
		    Log.d("success", json.getString("response"));
		    
          if (json.getString("response").equalsIgnoreCase("success")) {
        	// optString gives an empty string when the reply has no vol field.
        	vol = json.optString("vol");
            to_collect = json.getJSONArray(TAG_POSTS);
			// Sized to this page's rows and indexed by the row's position in the reply, not its
			// position in the list.
			c_ids=new String[to_collect.length()];
			job_ids=new String[to_collect.length()];
			job_container_status=new String[to_collect.length()];
			
             // looping through all containers
              for (int i = 0; i < to_collect.length(); i++) {
                  JSONObject c = to_collect.getJSONObject(i);
                  try { // a row that can't be read is left out, not the rest of the page
                  String bkg_no = c.getString(TAG_BKG_NO);
					String container_name = c.getString(TAG_CONTAINER_NAME);
					String code = c.getString(TAG_CODE);
					String container_type = c.getString(TAG_CONTAINER_TYPE);
					String container_status = c.getString(TAG_CONTAINER_STATUS);
					String container_id = c.getString(TAG_CONTAINER_ID);
					String id = c.getString(TAG_ID);
					String job_no= c.getString(TAG_JOB_NO);
					
					// These are filled before the later fields are read, so a row dropped by its
					// catch still counts in to_col or to_del and keeps its entries here.
					c_ids[i]=c.getString(TAG_CONTAINER_ID);
					job_ids[i]=c.getString(TAG_ID);
					job_container_status[i]=c.getString(TAG_CONTAINER_STATUS);
					if(job_container_status[i].equalsIgnoreCase("TO COL")){
						to_col++;
					}
					if(job_container_status[i].equalsIgnoreCase("TO DEL")){
						to_del++;
					}

					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();
					// adding each child node to HashMap key => value
					map.put(TAG_BKG_NO, bkg_no);
					map.put(TAG_CONTAINER_NAME, container_name);
					map.put(TAG_CODE, code);
					map.put(TAG_CONTAINER_TYPE, container_type);
					map.put(TAG_CONTAINER_STATUS, container_status);
					map.put(TAG_CONTAINER_ID, container_id);
					map.put(TAG_ID, id);
					map.put(TAG_JOB_NO, job_no);	
					// The server sends yyyy-MM-dd HH:mm:ss and the list shows dd/MM/yy HH:mm. A
					// value in any other shape throws ParseException, and the row's catch leaves
					// this row out.
					map.put(TAG_RFC, new SimpleDateFormat("dd/MM/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString(TAG_RFC))));
					map.put("jc_id", c.optString("jc_id"));
					map.put(TAG_NAME, c.getString("customer_name"));
					map.put("rot_bkg", c.getString(TAG_ROT_NO)+"\n"+bkg_no);
					// Uses the RFC date, not RFD, with the day count on a second line, to match
					// the "RFC DATE / # Days" column header.
					map.put("rfd_days", new SimpleDateFormat("dd/MM/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString(TAG_RFC)))+"\n"+c.getString("days"));
					map.put("contr_size", c.getString(TAG_CONTAINER_NAME)+"\n"+c.getString(TAG_CODE));
					// closing_time here and rfd below must also parse in the same format, or the
					// whole row is left out.
					map.put("closing_haulier", new SimpleDateFormat("dd/MM/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString("closing_time"))) + "\n"+ c.getString("haulier")); 
					map.put("date_delivered", c.getString("date_delivered"));
					map.put("rot", c.getString(TAG_ROT_NO));
					map.put("rfd",  new SimpleDateFormat("dd/MM/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString(TAG_RFD))));
					map.put("container", c.getString(TAG_CONTAINER_NAME)+"/"+c.getString(TAG_CONTAINER_TYPE));
					map.put("haulier", c.getString("haulier")); 
					map.put("date_delivered", c.getString("date_delivered"));
					// A JSON null comes back from getString as the text "null", which is shown as
					// an empty remark.
					map.put("remarks", !c.getString("container_remark").equalsIgnoreCase("null")?c.getString("container_remark"):"");
					map.put(TAG_JOB_TYPE, c.getString(TAG_JOB_TYPE));
					map.put("vol", c.getString("vol"));
					map.put("eta", c.getString("eta"));
					map.put(TAG_POL, c.getString("pol_code")+"/"+c.getString("pod_code"));
					map.put("vessel_name", c.getString("vessel_name"));
					map.put(TAG_JOB_STATUS, !c.getString(TAG_JOB_STATUS).equalsIgnoreCase("null")?c.getString(TAG_JOB_STATUS):"");
					
					// adding HashList to ArrayList
					list.add(map);
                  } catch (Exception rowError) {
                	  rowError.printStackTrace();
                  }
              }
          }else{
        	  // A reply without "success" ends paging; any rows already loaded stay in the list.
        	  isComplete = true;
          }

      } catch (Exception e) {
          e.printStackTrace();
          // A reply that can't be read ends paging and is said, so no page is skipped unseen.
          isComplete = true;
          TaskHelper.showUnreachable(BACKLOGS_EXPORT_COL.this);
      }
  }

  private java.util.Date stringToDate(String aDate) {

	   SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy HH:mm");
	   Date date = null;	
	    try {
	    	date = format.parse(aDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

	   return date;
	}
  
  /**
   * Rebuilds the adapter over the whole accumulated list after every page and reattaches all
   * listeners, so it runs on the UI thread after each load.
   */
  private void updateList() {
	  
	  if(isComplete){
		  lv.removeFooterView(loadingFooter);
	  }else{
		  // Not a row that a tap opens, and added once.
		  if (lv.getFooterViewsCount() == 0)
			  lv.addFooterView(loadingFooter, null, false);
	  }
	  
	  // An empty list shows the no-record label and hides the footer even if paging isn't
	  // complete.
	  if(mToCollectList.size()==0){
		  ((TextView)findViewById(R.id.norecord)).setVisibility(View.VISIBLE);
		  lv.removeFooterView(loadingFooter);
	  }else{
		  ((TextView)findViewById(R.id.norecord)).setVisibility(View.GONE);
	  }    		    		  
	  
	  // Read before the new adapter is set, because setting it moves the list back to the top.
	  final int currentPosition = lv.getFirstVisiblePosition();
	    adapter = new simpleCustomAdapter( BACKLOGS_EXPORT_COL.this,  R.layout.multiple_data, mToCollectList,
            	new String[] {TAG_NAME, "rfd_days", "rot_bkg", "contr_size", "closing_haulier"},
            	new int[] { R.id.name, R.id.rfd_days, R.id.rot_bkg , R.id.contr_size, R.id.closing_haulier});
	setListAdapter(adapter);
	// Posted so the saved position is restored after the list has laid out the new adapter's rows.
	lv.post(new Runnable() {
        public void run() {
            lv.setSelection(currentPosition);
        }
    });
	lv.setLongClickable(true);
	lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Static flag on the details screen, cleared so it opens in its backlog mode.
			Backlogs_Details_Activity_U.isMyShipment = false;
			// getting values from selected ListItem. For example each list will show the ID in the database.. The id can be sent to the next screen.
			Intent intent = new Intent(getApplicationContext(), Backlogs_Details_Activity_U.class);
			intent.putExtra("section", "Backlogs - Export To Collect");
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BACKLOGS_EXPORT_COL.this);
			SharedPreferences.Editor editor = prefs.edit();
			// The job ids go through default preferences, not the intent; commit writes
			// synchronously, so they are stored before the details screen starts.
			editor.putString("bj_ii", adapter.getItem(position).get(TAG_ID));
			editor.putString("jc_id", adapter.getItem(position).get("jc_id"));
			editor.commit();
			startActivity(intent);
		} 
	};
	
	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			selectMany.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.VISIBLE);
			// A long press enters selection mode: the previous picks are cleared and the adapter
			// shows empty checkboxes.
			if(selectedList!=null){
				selectedList.clear();
				adapter.changeVisibility(true);
				adapter.clearCheck();
			}   				
			longTap = true;
			// Returning true consumes the long press so the normal click does not also open the
			// details screen.
			return true;
		}
	};
	lv.setOnItemClickListener(itemClickListener);
	lv.setOnItemLongClickListener(itemLongClickListener);   	
	
	lv.setOnScrollListener(new EndlessScrollListener(){
		@Override
		public boolean onLoadMore(int page, int totalItemsCount) {
    		// Once isComplete is set, the listener still reports true but no longer changes PAGE
    		// or starts a load.
    		if(!isComplete){
    			PAGE++;
	        	TaskHelper.execute(new LoadJobs());    
    		}
        	return true;
        }
	});
  }  
}
