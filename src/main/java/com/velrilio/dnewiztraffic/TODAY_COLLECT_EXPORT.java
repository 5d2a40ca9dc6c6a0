/*
 * Lists export collection jobs for one month, fetched page by page from an HTTP POST service, and
 * lets the user open one job or check several for a bulk status update. Each LoadJobs task runs
 * updateJSONdata in the background, which appends row maps to mToCollectList, and then rebuilds
 * the adapter in updateList1 on the main thread. PAGE, isComplete and mToCollectList are shared by
 * the month controls, onResume, the scroll listener and the task. Before starting a task, each of
 * the first three sets PAGE back to 1, clears isComplete and swaps in a new list. Every successful
 * page also replaces vol, shown in the total volume label.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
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

public class TODAY_COLLECT_EXPORT extends ListActivity {

	View loadingFooter;

	/**
	 * Both are static and set in onCreate from the "IPADDRESS" preference; every page request
	 * posts straight to that address.
	 */
	private static String IP_ADDRESS;
	private static String READ_TO_COLLECT_URL;
			

	JSONParser jsonParser_to_collect = new JSONParser();

	boolean mNextMonth = true;
	TextView totalVol;

	/**
	 * Sent as KEY, TYPE and TYPE2 with every page request, next to PAGE, MONTH and YEAR.
	 */
	private static final String TAG_KEY = "ttodaydc";
	private static final String TYPE = "EXPORT";
	private static final String TYPE2 = "COL";

	Calendar cal;
	/**
	 * Keys read from each JSON row; several also serve as keys of the row maps that the adapter
	 * and the click listener read.
	 */
	private static final String TAG_POSTS = "data";
	private static final String TAG_REMARK = "remark";
	private static final String TAG_BKG_NO = "bkg_no";
	private static final String TAG_CODE = "code";
	private static final String TAG_CONTAINER_TYPE = "container_type";
	private static final String TAG_RFC = "rfc";
	private static final String TAG_CONTAINER_ID = "container_id";
	private static final String TAG_CONTAINER_NAME = "container_name";
	private static final String TAG_ID = "id";
	private static final String TAG_C_TIME = "c_time";
	private static final String TAG_JOB_STATUS = "job_status";
	private static final String TAG_ROT_NO = "rot_no";
	private static final String TAG_RFD = "rfd";
	private static final String TAG_JOB_NO = "job_no";
	private static final String TAG_VESSEL_ID = "vessel_id";
	private static final String TAG_TERMINAL_ID = "terminal_id";
	private static final String TAG_ETA_DATE = "eta_date";
	private static final String TAG_UNIT = "unit";
	private static final String TAG_CONTAINER_NO = "container_no";
	private static final String TAG_POD = "pod";
	private static final String TAG_POL = "pol";
	private static final String TAG_LAST_DAY = "last_day";
	private static final String TAG_JOB_TYPE = "job_type";
	private static final String TAG_SIZE = "size";
	private static final String TAG_DEL_LOCATION = "del_location";
	private static final String TAG_JOB_DEPOT_ID = "depot_id";

	private static final String TAG_NAME = "name";

	private static final String TAG_CONTAINER_STATUS = "container_status";

	/**
	 * currentMonth is 1 to 12 (Calendar.MONTH plus one), and currentYear is the full year; both
	 * are sent with every request.
	 */
	int currentMonth;
	int currentYear;

	simpleCustomAdapter adapter;

	/**
	 * Rebuilt for each page and sized to that page's row count, so they hold only the latest page;
	 * slots of rows that could not be read stay null.
	 */
	private String[] c_ids;
	private String[] job_ids;

	private JSONArray to_collect = null;
	/**
	 * Filled from the background thread and replaced, not cleared, on every restart, so that
	 * updateJSONdata can tell by identity that its load is stale.
	 */
	private ArrayList<HashMap<String, String>> mToCollectList, mToCollectListMonthly;
	ListView lv;
	private ProgressDialog pDialog;
	private Button cancel;
	private Button selectMany;
	/**
	 * True from a long press until the checked rows are sent to the status screen.
	 */
	private boolean longTap = false;
	/**
	 * Checked rows gathered by the update button; it is cleared at each long press and sent whole
	 * as an intent extra.
	 */
	private ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String, String>>();
	/**
	 * Page number starting at 1; the scroll listener adds one per extra page, and each restart
	 * sets it back to 1.
	 */
	private int PAGE = 1;
	/**
	 * Overwritten by the "vol" field of each successful page, or "" when that field is absent;
	 * shown in totalVol and in its dialog.
	 */
	String vol;
	/**
	 * Set once a response is not "success" or can't be read; after that no further pages are
	 * requested and the loading footer is removed.
	 */
	boolean isComplete;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_activity);

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading to collect...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);

		loadingFooter = getLayoutInflater().inflate(
				R.layout.loadingfooter, null, false);

		lv = getListView();

		mToCollectList = new ArrayList<HashMap<String, String>>();

		// The default URL is used while the preference is unset.
		IP_ADDRESS = sharedPref.getString("IPADDRESS",
				"http://traffic.example/service");
		READ_TO_COLLECT_URL = IP_ADDRESS;
		
		final TextView prevMonth = (TextView)findViewById(R.id.prev_month);
		final TextView nextMonth = (TextView)findViewById(R.id.next_month);
		
		// The month arrows are hidden, so the list normally stays on the current month; their
		// listeners below are still wired.
		prevMonth.setVisibility(View.GONE);
		nextMonth.setVisibility(View.GONE);

		TextView item2 = (TextView) findViewById(R.id.item2_b);
		item2.setText("RFC TIME");

		TextView sectionTitle = (TextView) findViewById(R.id.ship_import_label);

		sectionTitle.setText("Collection - Export");

		
		// Final so that both listeners step this one calendar; stepping back from January gives
		// currentMonth 12 and a currentYear one lower.
		final Calendar calendar = Calendar.getInstance();
		currentMonth = calendar.get(Calendar.MONTH) + 1;
		currentYear = calendar.get(Calendar.YEAR); 
		
		Log.d("Current", String.valueOf(currentMonth));
		
		prevMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				if (currentMonth >= 1) {
					mNextMonth = false;
					calendar.add(Calendar.MONTH, -1);
					currentMonth = calendar.get(Calendar.MONTH) + 1;  
					currentYear = calendar.get(Calendar.YEAR);  
					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);
					

					// Restart paging for the new month: the next load shows the dialog again, asks
					// for page 1 on a new list, which a load still running for the old month no
					// longer fills.
					isFirstLoad = true;
					PAGE = 1;
					isComplete = false;

					mToCollectList = new ArrayList<HashMap<String, String>>();


					// A load for the old month may still be running; its rows are dropped because
					// it still holds the old list.
					TaskHelper.execute(new LoadJobs());

				}
			}
		});
		
		nextMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				if (currentMonth <= 12) {
					mNextMonth = true;
					calendar.add(Calendar.MONTH, 1);
					currentMonth = calendar.get(Calendar.MONTH) + 1;  
					currentYear = calendar.get(Calendar.YEAR);  
					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);
					

					// Same restart as for the previous month, but the calendar moves forward; from
					// December it gives month 1 of the next year.
					isFirstLoad = true;
					PAGE = 1;
					isComplete = false;

					mToCollectList = new ArrayList<HashMap<String, String>>();


					TaskHelper.execute(new LoadJobs());

				}
			}
		});
		

		cancel = (Button) findViewById(R.id.cancel);
		cancel.setVisibility(View.INVISIBLE);
		// Restarting this activity leaves selection mode by throwing away the checkbox state along
		// with the old screen.
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(TODAY_COLLECT_EXPORT.this,
						TODAY_COLLECT_EXPORT.class);
				startActivity(i);
				finish();
			}
		});

		selectMany = (Button) findViewById(R.id.update);
		selectMany.setVisibility(View.INVISIBLE);
		selectMany.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Index i of checkBoxState matches row i of the adapter, the rows shown.
				for (int i = 0; i < adapter.checkBoxState.length; i++) {

					// Select the onChecked container IDs for updating

					if (adapter.checkBoxState[i] == true) {

						selectedList.add(adapter.getItem(i));

					}

				}

				if (selectedList.size() == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							TODAY_COLLECT_EXPORT.this);
					builder.setMessage(
							"Please check at least one box to update.")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int id) {
											dialog.dismiss();
										}
									});

					AlertDialog alert = builder.create();

					alert.show();
				} else {
					// An ArrayList of HashMaps of Strings is Serializable, so the checked rows
					// travel as one extra; the buttons and checkboxes are then hidden again.
					longTap = false;
					Intent i = new Intent(TODAY_COLLECT_EXPORT.this,
							INYARD_EXPORT_STATUS.class);
					i.putExtra("selectedList", selectedList);
					i.putExtra("type", "blec");
					startActivity(i);
					selectMany.setVisibility(View.INVISIBLE);
					cancel.setVisibility(View.INVISIBLE);
					adapter.changeVisibility(false);
				}
			}
		});
		
		totalVol = (TextView)findViewById(R.id.totalVol);
		totalVol.setSelected(true);
		totalVol.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(  
                		TODAY_COLLECT_EXPORT.this);
                builder.setTitle("Total Volume");  
                // Not cancelable, so only OK closes it; the empty handler is enough because a
                // dialog button dismisses the dialog itself.
                builder.setMessage(vol).setCancelable(
                		false)
                		.setPositiveButton("OK",
                				new DialogInterface.OnClickListener() {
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
		// Also runs right after onCreate, so it makes the first load, and it reloads from page 1
		// after every return from the detail or status screens; isFirstLoad is not reset here, so
		// the progress dialog shows only on the first load.
		mToCollectList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
		TaskHelper.execute(new LoadJobs());
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the progress dialog does not outlive the activity if it is destroyed
		// mid-load.
		pDialog.dismiss();
		super.onDestroy();
	}

	// method for refreshing the container menu after update
	public void addComment(View v) {
		// Starts a fresh copy of this screen on top, and this one stays below it in the back
		// stack.
		Intent i = new Intent(TODAY_COLLECT_EXPORT.this, TODAY_COLLECT_EXPORT.class);
		startActivity(i);

	}

	/**
	 * Runs on the background thread. Appends one map per row to the list it started with, unless
	 * a month change or a return to the screen has started a new one meanwhile. A row that can't
	 * be read is left out; a reply that can't be read ends paging and is said.
	 */
	public void updateJSONdata() {
		// The list is captured before the request, so a restart during the request leaves this
		// load writing to a list that is no longer shown.
		ArrayList<HashMap<String, String>> list = mToCollectList;
		try {

			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this);
			sharedPref.getString("id_export", "null");

			

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("KEY", TAG_KEY));
			params.add(new BasicNameValuePair("TYPE", TYPE));
			params.add(new BasicNameValuePair("TYPE2", TYPE2));

			String page = String.valueOf(PAGE);
			// Build Parameters
			params.add(new BasicNameValuePair("PAGE", page));
			// Zero-padded to two digits, so month 3 is sent as "03".
			String month = String.format("%02d", currentMonth);
			params.add(new BasicNameValuePair("MONTH", month));
			String year = String.valueOf(currentYear);
			params.add(new BasicNameValuePair("YEAR", year));

			// getting complete shipment details by making HTTP request
			JSONObject json = jsonParser_to_collect.makeHttpRequest(
					getApplicationContext(), READ_TO_COLLECT_URL, "POST", params);
			Log.d("to deliver attempt", json.toString());
			// A month change or a return to the screen replaced the list while the request ran, so
			// this stale reply is dropped.
			if (list != mToCollectList)
				return;

			// getString throws if "response" is missing, which reaches the outer catch; any value
			// other than "success", in any letter case, ends paging.
			if (json.getString("response").equalsIgnoreCase("success")) {
				
				vol = json.optString("vol");

				// Getting Array of details
				to_collect = json.getJSONArray(TAG_POSTS);
				
				c_ids = new String[to_collect.length()];
				job_ids = new String[to_collect.length()];
				
				// Rows are appended after those of earlier pages, so the list grows by one page
				// per scroll-triggered load.
				for (int i = 0; i < to_collect.length(); i++) {

					JSONObject c = to_collect.getJSONObject(i);
					try { // a row that can't be read is left out, not the rest of the page
					String code = c.getString(TAG_CODE);
					String containerType = c
							.getString(TAG_CONTAINER_TYPE);
					String rfc = c.getString(TAG_RFC);
					String containerId = c.getString(TAG_CONTAINER_ID);
					String containerName = c.getString(TAG_CONTAINER_NAME);
					String id = c.getString(TAG_ID);
					
					// container_id for update
					c_ids[i] = c.getString(TAG_CONTAINER_ID);

					// job_id for update
					job_ids[i] = c.getString(TAG_ID);

					HashMap<String, String> map = new HashMap<String, String>();

					String bkgNo = c.getString(TAG_BKG_NO);
					
					map.put(TAG_BKG_NO,
							bkgNo);

					map.put(TAG_CODE, code);
					map.put(TAG_CONTAINER_TYPE, containerType);
					map.put(TAG_CONTAINER_ID, containerId);

					map.put(TAG_CONTAINER_NAME, containerName);
					// optString keeps a row without "jc_id" as ""; each getString here throws
					// instead and leaves this row out.
					map.put("jc_id", c.optString("jc_id"));

					map.put(TAG_NAME, c.getString("customer_name"));
					// Rotation number and booking number on two lines of one cell; the other
					// two-line cells are built the same way.
					map.put("rot_bkg", c.getString(TAG_ROT_NO) + "\n" + bkgNo);

					// The RFC time is parsed twice: here down to "HH:mm" for the rfd_days column,
					// whose header reads "RFC TIME", and later as "dd/MM/yy HH:mm" under TAG_RFC.
					// A value ending in "14:30:00" shows as "14:30"; a value that does not match
					// the pattern throws ParseException, and the row is left out.
					SimpleDateFormat to = new SimpleDateFormat("HH:mm");
					SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = from.parse(c.getString(TAG_RFC));
					String dateToString = to.format(date);
					
					map.put("rfd_days",	dateToString);
					
					map.put("contr_size", c.getString(TAG_CONTAINER_NAME) + "\n" + c
							.getString(TAG_CODE));
					
					to = new SimpleDateFormat("dd/MM/yy HH:mm");
					from = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// closing_time must be present and parse, or the row is left out; optString
					// lets haulier be missing in this cell, but the getString for "haulier"
					// further down still drops such a row.
					date = from.parse(c.getString("closing_time"));
					dateToString = to.format(date);
					
					map.put("closing_haulier",	dateToString + "\n" + c.optString("haulier"));
					
					map.put("date_delivered",
					c.getString("date_delivered"));
					  
					map.put("rot", c.getString(TAG_ROT_NO));

					to = new SimpleDateFormat("dd/MM/yy HH:mm");
					from = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					date = from.parse(c.getString(TAG_RFD));
					dateToString = to.format(date);
					
					map.put(TAG_RFD,	dateToString);
					
					to = new SimpleDateFormat("dd/MM/yy HH:mm");
					from = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					date = from.parse(c.getString(TAG_RFC));
					dateToString = to.format(date);
					
					map.put(TAG_RFC,	dateToString);
					map.put(
							"container",
							c.getString(TAG_CONTAINER_NAME) + "/"
									+ c.getString(TAG_CONTAINER_TYPE));
					map.put("haulier", c.getString("haulier"));
					// The literal text "null", in any letter case, becomes an empty remark;
					// job_status below is treated the same way.
					map.put(
							"remarks",
							!c.getString("container_remark").equalsIgnoreCase("null") ? c
									.getString("container_remark") : "");
					map.put(
							TAG_CONTAINER_STATUS,
							c.getString(TAG_CONTAINER_STATUS));
					map.put(TAG_JOB_TYPE, c.getString(TAG_JOB_TYPE));
					map.put("vol", c.getString("vol"));
					map.put("eta", c.getString("eta"));
					map.put("pol", c.getString("pol_code") + "/" +
					c.getString("pod_code"));
					map.put("vessel_name", c.getString("vessel_name"));

					map.put(TAG_JOB_STATUS,
							!c.getString(TAG_JOB_STATUS).equalsIgnoreCase("null") ? c
									.getString(TAG_JOB_STATUS) : "");

					map.put(TAG_ID, id);

					// Added only after every field was read, so a row that fails part way never
					// appears half-filled.
					list.add(map);
					} catch (Exception rowError) {
						rowError.printStackTrace();
					}
				}
			} else {
				isComplete = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A reply that can't be read ends paging and is said, so no page is skipped unseen.
			isComplete = true;
			TaskHelper.showUnreachable(TODAY_COLLECT_EXPORT.this);
		}

	}

	/**
	 * Returns null when the text does not match "dd/MM/yy HH:mm", after printing the stack trace.
	 */
	private Date stringToDate(String aDate) {

		SimpleDateFormat simpledateformat = new SimpleDateFormat(
				"dd/MM/yy HH:mm");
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
		// updating listview
		setListAdapter(adapter);

		// selecting single ListView item
		ListView lv = getListView();

		// A tap on the first row opens My_Shipment_Detail_Import; a tap on any other row does
		// nothing.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LinearLayout tmp = (LinearLayout) view;

				tmp.getChildAt(1);

				if (position == 0) {
					Intent in = new Intent(getApplicationContext(),
							My_Shipment_Detail_Import.class);

					startActivity(in);

				}

			}

		});

	}

	private void updateList1() {
		if(isComplete) {
			// The footer stays while more pages may exist. It is added once, and not as a row
			// that a tap opens.
			lv.removeFooterView(loadingFooter);
		} else {
			if (lv.getFooterViewsCount() == 0)
				lv.addFooterView(loadingFooter, null, false);
		}
		
		// An empty result shows the "no record" text and also drops the footer, because there is
		// nothing to page past.
		if(mToCollectList.size()==0) {
			TextView emptyDataInfo = (TextView) findViewById(R.id.norecord);
			emptyDataInfo.setVisibility(View.VISIBLE);
			lv.removeFooterView(loadingFooter);
		} else {
			TextView emptyDataInfo = (TextView) findViewById(R.id.norecord);
			emptyDataInfo.setVisibility(View.GONE);
		}

		// keep the scroll position across the adapter reset
		final int currentPosition = lv.getFirstVisiblePosition();

		// Rebuilt over the whole list after every page; the key array and the view id array pair
		// up by index, so "name" goes to R.id.name and so on.
		adapter = new simpleCustomAdapter(this, R.layout.multiple_data,
				mToCollectList, new String[] {"name","rfd_days","rot_bkg","contr_size","closing_haulier" },
				new int[] { R.id.name,R.id.rfd_days,R.id.rot_bkg,R.id.contr_size,R.id.closing_haulier });

		setListAdapter(adapter);
		
		// restore the scroll position
	    lv.post(new Runnable(){
	        public void run() {
	            lv.setSelection(currentPosition);
	        }
		});

		// This allow to enable long click listener
		lv.setLongClickable(true);

		// Rows are not selected through the ListView; the checkboxes are tracked in the adapter's
		// checkBoxState instead.
		lv.setChoiceMode(ListView.CHOICE_MODE_NONE);

		AdapterView.OnItemClickListener Clicklistener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This static flag is set before the launch, so the details screen opens in this
				// list's mode.
				Backlogs_Details_Activity_U.isMyShipment = false;
				Intent in = new Intent(getApplicationContext(),
						Backlogs_Details_Activity_U.class);
				in.putExtra("section", "To Collect - Export");
				SharedPreferences sharedPref = PreferenceManager
						.getDefaultSharedPreferences(TODAY_COLLECT_EXPORT.this);
				SharedPreferences.Editor editor = sharedPref.edit();
				// The job id and jc_id reach the details screen through preferences under "bj_ii"
				// and "jc_id"; commit writes them synchronously, so they are stored before
				// startActivity runs.
				editor.putString("bj_ii", adapter.getItem(position).get(TAG_ID));
				editor.putString("jc_id", adapter.getItem(position).get("jc_id"));
				editor.commit();
				startActivity(in);

			}
		};

		AdapterView.OnItemLongClickListener Onlongclick = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectMany.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);

				// Each long press starts a fresh selection: earlier picks are dropped, the
				// checkboxes are shown and all are unchecked. Returning true consumes the press,
				// so no click follows.
				if (selectedList != null) {
					selectedList.clear();
					adapter.changeVisibility(true);
					adapter.clearCheck();
				}

				longTap = true;

				return true;
			}
		};

		lv.setOnItemClickListener(Clicklistener);
		lv.setOnItemLongClickListener(Onlongclick);
		
		// A new listener is installed on every rebuild; its page argument is ignored, and the next
		// page comes from PAGE, which stops growing once isComplete is set.
		lv.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                
                if (!isComplete) {
                	PAGE++;
					TaskHelper.execute(new LoadJobs());
				} 
				                
                return true;
            }
        });

	}

	boolean isFirstLoad = true;

	public class LoadJobs extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Only the first load after creation or after a month change shows the dialog; later
			// pages load behind the footer.
			if  (isFirstLoad) {
				isFirstLoad = false;
				pDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			updateJSONdata();
			// The result is not used; onPostExecute always rebuilds the list from the shared
			// fields.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// The footer is removed first so that updateList1 can add it back only while more
			// pages may exist. The scroll restore posted in updateList1 runs after this handler
			// returns, so it is applied after setSelectionAfterHeaderView.
			lv.removeFooterView(loadingFooter);
			updateList1();
			lv.setSelectionAfterHeaderView();
			
			totalVol.setText(vol);

			// The dialog is dismissed even when it was not shown, so a dialog opened by an earlier
			// load cannot stay up.
			pDialog.dismiss();

		}
	}

}
