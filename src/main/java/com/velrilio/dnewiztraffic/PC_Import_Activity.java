/*
 * Shows a paged, month-by-month list of import containers pending collection, fetched by POST from
 * the server address kept in preferences. onCreate wires the month arrows, the selection buttons
 * and the volume label; onResume and each month change start a fresh list at page 1 and run
 * LoadJobs. LoadJobs calls updateJSONdata off the main thread to append rows to mJobList, then
 * updateList1 rebuilds the adapter, footer and listeners on the main thread. Scrolling raises PAGE
 * and loads again until isComplete is set. A tap opens a detail screen; a long tap switches to
 * checkbox selection for a bulk status update.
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
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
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

public class PC_Import_Activity extends ListActivity{

	JSONParser jsonParser = new JSONParser();
	private ProgressDialog pDialog;
	/**
	 * Rows for the month on screen, one map per job keyed by the TAG_ constants and a few display
	 * keys. It is replaced rather than cleared, so a load still running can tell that its list is
	 * stale.
	 */
	private ArrayList<HashMap<String, String>> mJobList;
	private ArrayList<HashMap<String, String>> mJobListMonthly;
	/**
	 * Container and job ids of the last page read, reallocated for each page; a slot stays null
	 * when its row failed before its ids were read.
	 */
	private String[] c_ids,job_ids;
	private static final String TAG_POSTS = "data";
	private static final String TAG_CODE = "code";
	private static final String TAG_VESSEL_ID = "vessel_id";
	private static final String TAG_UNIT = "unit";
	private static final String TAG_ETA_DATE = "eta_date";
	private static final String TAG_CONTAINER_TYPE = "container_type";
	private static final String TAG_TERMINAL_ID = "terminal_id";
	private static final String TAG_JOB_NO = "job_no";
	private static final String TAG_KEY = "trapc";
	private static final String TAG_CONTAINER_NAME = "container_name";
	private static final String TAG_DEL_LOCATION = "del_location";
	private static final String TAG_CONTAINER_STATUS = "container_status";
	private static final String TAG_REMARK = "remark";
	private static final String TAG_CONTAINER_NO = "container_no";
	private static final String TAG_DEL_DATE = "date_delivered";
	private static final String TAG_LAST_DAY = "last_day";
	private static final String TAG_POL = "pol";
	private static final String TAG_POD = "pod";
	private static final String TAG_NAME = "name";
	private static final String TAG_ID = "id";
	private static final String TAG_JOB_DEPOT_ID = "depot_id";
	private static final String TAG_JOB_STATUS = "job_status";
	private static final String TAG_JOB_TYPE = "job_type";
	private static final String TAG_C_TIME = "c_time";
	private static final String TAG_SIZE = "size";
	private static final String TAG_CONTAINER_ID = "container_id";
	private static final String TAG_ROT_NO = "rot_no";
	private static final String TAG_BKG_NO = "bkg_no";
	private static final String TAG_RFD = "rfd";
	private static final String TAG_RFC = "rfc";
	
	
	final private static String TYPE = "IMPORT";
	   
	/**
	 * Both hold the "IPADDRESS" preference, or the default when it is unset, and are the POST
	 * target.
	 */
	private static String IP_ADDRESS,SERVER_URL;
	Calendar cal;
	/**
	 * currentMonth runs 1 to 12 (Calendar.MONTH plus one) and is sent with currentYear as the
	 * month to list.
	 */
	int currentMonth,currentYear;
	private Button selectMany;
	private Button cancel;
	
	boolean mNextMonth=true;
	private JSONArray jobs = null;
	ListView lv;

	simpleCustomAdapter adapter;
	/**
	 * Rows ticked for a bulk update; emptied when a long tap starts selection, filled when the
	 * update button is pressed.
	 */
	private ArrayList<HashMap<String, String>> selectedList=new ArrayList<HashMap<String, String>>();
	private boolean longTap = false;
	
	/**
	 * PAGE is the server page the next load asks for; isComplete stops further pages once a reply
	 * fails or is not a success; isFirstLoad limits the progress dialog to the first load after a
	 * reset.
	 */
	private int PAGE = 1;
	boolean isFirstLoad = true,isComplete;
	View loadingFooter;
	TextView totalVol;
	/**
	 * The "vol" text of the last successful reply, empty when the reply has none; shown in
	 * totalVol and in its dialog.
	 */
	String vol;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_activity);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PC_Import_Activity.this);
		pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading to collect...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        
        // Footer shown under the rows while more pages may come; updateList1 adds or removes it.
        loadingFooter = getLayoutInflater().inflate(R.layout.loadingfooter, null, false);
		lv = getListView();

		mJobList = new ArrayList<HashMap<String, String>>();
		IP_ADDRESS = prefs.getString("IPADDRESS", "http://app.example/service");
		SERVER_URL = IP_ADDRESS;
		/* Setting Header */
		TextView prevMonth=(TextView) findViewById(R.id.prev_month);
		TextView nextMonth=(TextView) findViewById(R.id.next_month);

		TextView head = (TextView) findViewById(R.id.ship_import_label);
		head.setText("Pending Collection - Import");
		TextView item2_b = (TextView) findViewById(R.id.item2_b);
		TextView item5_b = (TextView) findViewById(R.id.item5_b);
		item5_b.setText("HAULIER");
		item2_b.setText("DELIVERED DATE");
		item2_b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
		/* end header */
		
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so January becomes 1. This calendar stays captured by both
		// arrow listeners, which move it one month at a time.
		currentMonth=calendar.get(Calendar.MONTH)+1;
		currentYear=calendar.get(Calendar.YEAR);
		Log.d("Current", String.valueOf(currentMonth));
		prevMonth.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currentMonth >=1){
					
					mNextMonth=false;
					// Calendar.add rolls the year: stepping back from January gives December,
					// currentMonth 12 and currentYear one less.
					calendar.add(Calendar.MONTH,-1);
					currentMonth=calendar.get(Calendar.MONTH)+1;
					currentYear=calendar.get(Calendar.YEAR);
					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);
					
					// Resetting the first-load flag and the page, on a new list, makes the new
					// month replace the old rows instead of appending to them, and a load still
					// running for the old month no longer fills it. It also brings the progress
					// dialog back.
					isFirstLoad = true;
					PAGE = 1;
					isComplete = false;
					mJobList = new ArrayList<HashMap<String, String>>();
					TaskHelper.execute(new LoadJobs());
				}
			}
		});
		
		nextMonth.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(currentMonth <=12){
					mNextMonth=true;
					// Stepping forward from December gives January, currentMonth 1 and currentYear
					// one more.
					calendar.add(Calendar.MONTH,1);
					currentMonth=calendar.get(Calendar.MONTH)+1;
					currentYear=calendar.get(Calendar.YEAR);
					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);
					
					isFirstLoad = true;
					PAGE = 1;
					isComplete = false;
					mJobList = new ArrayList<HashMap<String, String>>();
					TaskHelper.execute(new LoadJobs());
					
				}
			}
		});

		cancel = (Button) findViewById(R.id.cancel);
		cancel.setVisibility(View.INVISIBLE);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Restarts this screen, which leaves selection mode and reloads from page 1.
				Intent re = new Intent(PC_Import_Activity.this, PC_Import_Activity.class);
				startActivity(re);
				finish();
			}
		});
		
		selectMany = (Button) findViewById(R.id.update);
		selectMany.setVisibility(View.INVISIBLE);
		selectMany.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// checkBoxState is indexed the same way as the adapter's rows, so index i maps a
				// ticked box to its row.
				for (int i = 0; i < adapter.checkBoxState.length; i++) {
					if (adapter.checkBoxState[i] == true) {
						selectedList.add(adapter.getItem(i));
					}
				}
				// An empty selection only shows a notice and starts nothing.
				if (selectedList.size() == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder( PC_Import_Activity.this);
					builder.setMessage("Please check at least one box to update.");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				} else {
					// Hands the ticked rows to PC_IMPORT_STATUS, then hides both buttons and turns
					// the adapter's selection off.
					longTap = false;
					Intent i = new Intent(PC_Import_Activity.this, PC_IMPORT_STATUS.class);
					i.putExtra("selectedList", selectedList);
					startActivity(i);
					cancel.setVisibility(View.INVISIBLE);
					selectMany.setVisibility(View.INVISIBLE);
					adapter.changeVisibility(false);

				}
			}
		});
		
		totalVol=(TextView) findViewById(R.id.totalVol);
		totalVol.setSelected(true);
		totalVol.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows the whole vol text, which the label itself may not fit.
				AlertDialog.Builder builder = new AlertDialog.Builder(PC_Import_Activity.this);
			    builder.setTitle("Total Volume");
			    builder.setMessage(vol).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
						}
				});
			    AlertDialog alert = builder.create();
			    alert.show();
			}
		});
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		// Each return to the screen starts over at page 1 with a new list, so every row is read
		// again from the server. isFirstLoad is not reset here, so the dialog shows only on the
		// first load or after a month change.
		mJobList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
		TaskHelper.execute(new LoadJobs());
	}
	
	public void addComment(View v){
		// Starts a new instance of this screen on top of the current one, without finishing it.
		Intent intent = new Intent(PC_Import_Activity.this, PC_Import_Activity.class);
		startActivity(intent);
	}
	/**
	 * Runs on the LoadJobs background thread and appends one map per row to mJobList.
	 * A row with a missing key or a bad date is left out alone; a reply that can't be read ends
	 * paging and is said.
	 */
	public void updateJSONdata() {
		// The list this load fills; a month change or a return to the screen starts a new one.
		ArrayList<HashMap<String, String>> list = mJobList;
		JSONObject json;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PC_Import_Activity.this);
			String id = prefs.getString("id_export", "null");
			// The POST form: fixed KEY and TYPE, then PAGE, MONTH padded to two digits (3 becomes
			// "03") and YEAR.
			List<NameValuePair> params = new ArrayList<NameValuePair>();	
			params.add(new BasicNameValuePair("KEY", TAG_KEY));
			params.add(new BasicNameValuePair("TYPE", TYPE));
			String input=String.valueOf(PAGE);
			params.add(new BasicNameValuePair("PAGE", input));
			input=String.format("%02d", currentMonth);
			params.add(new BasicNameValuePair("MONTH", input));
			input=String.valueOf(currentYear);
			params.add(new BasicNameValuePair("YEAR", input));
			
			json = jsonParser.makeHttpRequest(getApplicationContext(), SERVER_URL, "POST", params);
			Log.d("to deliver attempt", json.toString());
			// If a month change or onResume replaced mJobList while the request ran, this reply
			// belongs to the old list and is dropped before any field is touched.
			if (list != mJobList)
				return;

			// Any response other than success marks the month complete, so no more pages are asked
			// for.
			if (json.getString("response").equalsIgnoreCase("success")) {

				vol=json.optString("vol");
				// getJSONArray throws when "data" is missing, which the outer catch turns into an
				// end of paging.
				jobs = json.getJSONArray(TAG_POSTS);
				c_ids = new String[jobs.length()];
				job_ids = new String[jobs.length()];

				for (int i = 0; i < jobs.length(); i++) {
					JSONObject row = jobs.getJSONObject(i);
					try { // a row that can't be read is left out, not the rest of the page
					String code = row.getString(TAG_CODE);
					String type = row.getString(TAG_CONTAINER_TYPE);
					String container_id = row.getString(TAG_CONTAINER_ID);
					String container_name = row.getString(TAG_CONTAINER_NAME);
					String job_id = row.getString(TAG_ID);

					c_ids[i] = row.getString(TAG_CONTAINER_ID);
					job_ids[i] = row.getString(TAG_ID);
					HashMap<String, String> map = new HashMap<String, String>();
					
					
                    String bkg_no = row.getString(TAG_BKG_NO);

					map.put(TAG_BKG_NO, bkg_no);
					
					map.put(TAG_CODE, code);
					map.put(TAG_CONTAINER_TYPE, type);
					map.put(TAG_CONTAINER_ID, container_id);
					map.put(TAG_CONTAINER_NAME, container_name);
					
					
					map.put("jc_id", row.optString("jc_id"));
					map.put("name", row.getString("customer_name"));
					// Two-line cells: rotation number over booking number here, and container name
					// over code in contr_size.
					map.put("rot_bkg", row.getString(TAG_ROT_NO)+"\n"+bkg_no);
					// Turns the server's "yyyy-MM-dd HH:mm:ss" timestamp into "dd/MM/yy HH:mm" for
					// display. A value that does not parse throws ParseException, and the row's
					// catch leaves this row out.
					map.put("rfd_days",new SimpleDateFormat("dd/MM/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(row.getString(TAG_DEL_DATE))));
					map.put("contr_size", row.getString(TAG_CONTAINER_NAME)+"\n"+row.getString(TAG_CODE));
					map.put("closing_haulier", row.optString("haulier"));
					map.put(TAG_DEL_DATE, row.getString(TAG_DEL_DATE));
					
					
					map.put(TAG_ID, job_id);
					map.put("rot", row.getString(TAG_ROT_NO));
					// Unlike rfc, rfd must parse; a bad or "null" value leaves the whole row out.
					map.put(TAG_RFD, new SimpleDateFormat("dd/MM/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(row.getString(TAG_RFD))));
					// An rfc given as the text "null" leaves the key out of the map instead of
					// failing the row.
					if(!row.getString(TAG_RFC).equalsIgnoreCase("null")){
						map.put(TAG_RFC, new SimpleDateFormat("dd/MM/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(row.getString(TAG_RFC))));
					}
					
					map.put("container", row.getString(TAG_CONTAINER_NAME)+"/"+row.getString(TAG_CONTAINER_TYPE));
					map.put("haulier", row.getString("haulier"));
					
					// The text "null" for remark or status is shown as an empty string.
					map.put("remarks", !row.getString("container_remark").equalsIgnoreCase("null") ? row.getString("container_remark") : "");
					map.put(TAG_CONTAINER_STATUS, !row.getString(TAG_CONTAINER_STATUS).equalsIgnoreCase("null") ? row.getString(TAG_CONTAINER_STATUS) : "");

					// Reached only after every required field has been read, so a failing row adds
					// nothing to the list.
					list.add(map);
					} catch (Exception rowError) {
						rowError.printStackTrace();
					}
				}
			}else
			{
				isComplete =true;	
			}

		} catch (Exception e) {
			e.printStackTrace();
			// A reply that can't be read ends paging and is said, so no page is skipped unseen.
			isComplete = true;
			TaskHelper.showUnreachable(PC_Import_Activity.this);
		}

	}
	
	/**
	 * Parses the server's timestamp format; on a parse failure the trace is printed and null is
	 * returned.
	 */
	private Date stringToDate(String aDate) {

    	SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    	Date date = null;
    	try {
    		date = simpledateformat.parse(aDate);
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}
    	return date;

    }

	/**
	 * Updating parsed JSON data into ListView
	 * */
	private void updateList() {
		// A plain binding of code, container type and rfc to three views; a tap on the first row
		// opens My_Shipment_Detail_Import, and taps on other rows do nothing.
		ListAdapter adapter = new SimpleAdapter(
				PC_Import_Activity.this, mJobList,
				R.layout.single_data, new String[] { TAG_CODE,
						TAG_CONTAINER_TYPE, TAG_RFC}, new int[] { R.id.vol,
						R.id.pol, R.id.eta });
		setListAdapter(adapter);

		getListView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				LinearLayout llayout = (LinearLayout) view;
				llayout.getChildAt(1);

				if (position == 0) {

					Intent intent = new Intent(getApplicationContext(),
							My_Shipment_Detail_Import.class);
					startActivity(intent);

				}
			}

		});
	}
	
	private void updateList1() {
		// The footer stays only while more pages may come.
		if(isComplete){

        	lv.removeFooterView(loadingFooter);

		}else{
			// Not a row that a tap opens, and added once.
			if (lv.getFooterViewsCount() == 0)
				lv.addFooterView(loadingFooter, null, false);
		}
		// With no rows, shows the no-record label and drops the footer whatever isComplete says.
		if(mJobList.size()==0){
			
			TextView tv = (TextView) findViewById(R.id.norecord);
			tv.setVisibility(View.VISIBLE);
			
			lv.removeFooterView(loadingFooter);
		}else{
			TextView tv = (TextView) findViewById(R.id.norecord);
			tv.setVisibility(View.GONE);
		}
		
		// The adapter is rebuilt over the whole list after each page, so the first visible row is
		// saved now and restored after layout. The posted setSelection runs after onPostExecute's
		// setSelectionAfterHeaderView, so the restored position is the one that stays.
		final int currentPosition = lv.getFirstVisiblePosition();
		adapter = new simpleCustomAdapter(
				this, R.layout.multiple_data, mJobList,
				new String[] { "name", "rfd_days", "rot_bkg","contr_size","closing_haulier"}, new int[] { R.id.name, R.id.rfd_days, R.id.rot_bkg,R.id.contr_size,R.id.closing_haulier });
        setListAdapter(adapter);
        
        lv.post(new Runnable() {
            @SuppressWarnings("deprecation")
			@Override
            public void run() {
                // restore the view to the position it was in
            	lv.setSelection(currentPosition);
            }
        });
        
        lv.setLongClickable(true);

		lv.setChoiceMode(ListView.CHOICE_MODE_NONE);
		OnItemClickListener itemClickListener = new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Backlogs_Details_Activity_U.isMyShipment = false;
				Intent intent = new Intent(getApplicationContext(),
						Backlogs_Details_Activity_U.class);
				intent.putExtra("section", "Pending Collection - Import");
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PC_Import_Activity.this);
	            SharedPreferences.Editor editor = pref.edit();
	            // The tapped row's job id and jc_id reach Backlogs_Details_Activity_U through
	            // preferences, not intent extras; commit writes them before the screen starts.
	            editor.putString("bj_ii", adapter.getItem(position).get("id"));
	            editor.putString("jc_id", adapter.getItem(position).get("jc_id"));
	            editor.commit();
				startActivity(intent);

			}
		};

		/********* OnItemLongClick **********/
		OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Each long tap shows the update and cancel buttons and empties selectedList
				// before the adapter switches to selection; returning true keeps the long tap from
				// also firing the click listener.
				selectMany.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);
				if (selectedList != null) {
					selectedList.clear();
					adapter.changeVisibility(true);
					adapter.clearCheck();

				}
				longTap = true;

				return true;
			}

		};
		lv.setOnItemClickListener(itemClickListener);
		lv.setOnItemLongClickListener(itemLongClickListener);
		
		// Each rebuild sets a new scroll listener. When it calls onLoadMore and isComplete is
		// false, PAGE goes from, say, 1 to 2 and that page's rows are appended to the same
		// mJobList.
		lv.setOnScrollListener(new EndlessScrollListener() {
			
			@Override
            public boolean onLoadMore(int page, int totalItemsCount) {
				if(!isComplete){
					PAGE++;
					TaskHelper.execute(new LoadJobs());
				}
				 return true;
            }
		});
	}
	
	/**
	 * One page load: the dialog before, updateJSONdata in the background, and the list refresh on
	 * the main thread after.
	 */
	public class LoadJobs extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Only the first load after a reset shows the dialog; later pages rely on the footer.
			if(isFirstLoad){
				isFirstLoad = false;
				pDialog.show();
			}
			
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			updateJSONdata();
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The footer is taken down first; updateList1 adds it back only while more pages may
			// come, and only when none is attached.
			lv.removeFooterView(loadingFooter);
			updateList1();
			lv.setSelectionAfterHeaderView() ;
			// vol is written on the background thread and read here after that work has finished.
			totalVol.setText(vol);
			pDialog.dismiss();
			return;
		}
	}
	
}
