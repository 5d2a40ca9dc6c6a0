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
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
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

/**
 * Lists import jobs for one month, loaded page by page through LoadJobs. A long press switches
 * the list to multi-select for a bulk update.
 */
public class MTD_Import_Activity extends ListActivity {

	private static String SERVER_URL;
	private static final String TYPE = "IMPORT";
	private static final String TAG_KEY = "tramt";

	private static final String TAG_POSTS = "data";
	private static final String TAG_ID = "id";
	private static final String TAG_JOB_DEPOT_ID = "depot_id";
	private static final String TAG_JOB_NO = "job_no";
	private static final String TAG_JOB_TYPE = "job_type";
	private static final String TAG_CODE = "code";
	private static final String TAG_CONTAINER_NAME = "container_name";
	private static final String TAG_CONTAINER_TYPE = "container_type";
	private static final String TAG_VESSEL_ID = "vessel_id";
	private static final String TAG_REMARK = "remark";
	private static final String TAG_CONTAINER_STATUS = "container_status";
	private static final String TAG_POL = "pol";
	private static final String TAG_POD = "pod";
	private static final String TAG_LAST_DAY = "last_day";
	private static final String TAG_DEL_LOCATION = "del_location";
	private static final String TAG_JOB_STATUS = "job_status";
	private static final String TAG_DEL_DATE = "date_delivered";
	private static final String TAG_RFC = "rfc";
	private static final String TAG_RFD = "rfd";
	private static final String TAG_ETA_DATE = "eta_date";
	private static final String TAG_CONTAINER_ID = "container_id";
	private ProgressDialog pDialog;

	private Button cancel;
	private Button selectMany;
	private boolean longTap = false;
	
	

	private static final String TAG_BKG_NO = "bkg_no";
	private static final String TAG_UNIT = "unit";

	JSONParser jsonParser = new JSONParser();
	// the array of jobs returned by the service
	private JSONArray jobs = null;
	// the rows shown in the list
	private ArrayList<HashMap<String, String>> mJobList;
	private ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String, String>>();

	private ArrayList<HashMap<String, String>> mJobListMonthly;

	private String[] job_ids;
	private String[] c_ids;
	// the page requested by LoadJobs
	private int PAGE = 1;
	// set once the service has no more pages to return
	boolean isComplete;
	boolean isFirstLoad = true;
	// manage our ListView
	ListView lv;
	
	private static final String TAG_NAME = "name";
	
	Calendar cal;
	int currentMonth;
	int currentYear;
	String vol;
	TextView totalVol;
	
	private static final String TAG_C_TIME = "c_time";
	
	

	// adapter that fills the ListView rows
	simpleCustomAdapter adapter;
	// a footer View that holds a loading bar
	View loadingFooter;

	boolean mNextMonth = true;

	private static String IP_ADDRESS;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_activity);

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading to mt to depot...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);

		loadingFooter = this.getLayoutInflater().inflate(
				R.layout.loadingfooter, null, false);

		lv = this.getListView();

		mJobList = new ArrayList<HashMap<String, String>>();

		IP_ADDRESS = settings.getString("IPADDRESS",
				"http://service-host.example/service");
		SERVER_URL = IP_ADDRESS;

		final TextView previousMonth = (TextView) findViewById(R.id.prev_month);
		final TextView nextMonth = (TextView) findViewById(R.id.next_month);

		TextView section = (TextView) this.findViewById(R.id.ship_import_label);
		section.setText("MT To Depot - Import");

		TextView haulierLabel = (TextView) findViewById(R.id.item5_b);
		TextView dateLabel = (TextView) findViewById(R.id.item2_b);

		haulierLabel.setText("HAULIER");
		dateLabel.setText("COL DATE\n# Days");

		// This local Calendar, not the cal field, is what both month buttons step through.
		// Calendar.add carries over the year, e.g. January 2024 minus one month gives month 12 of
		// 2023.
		final Calendar cal = Calendar.getInstance();

		// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12. That number is sent
		// zero-padded, e.g. 3 is sent as "03".
		currentMonth = cal.get(Calendar.MONTH) + 1;
		currentYear = cal.get(Calendar.YEAR);
		
		Log.d("Current",String.valueOf(currentMonth));
		
		previousMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentMonth >= 1) {
					mNextMonth = false;
					cal.add(Calendar.MONTH, -1);
					currentMonth = cal.get(Calendar.MONTH) + 1;
					currentYear = cal.get(Calendar.YEAR);
					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);
					// These steps reset paging for the new month: the progress dialog shows again,
					// PAGE restarts at 1 on a new list, so the new month's rows are not added
					// after the old month's, and a load still running for the old month no longer
					// fills it.
					isFirstLoad = true;
					isComplete = false;
					PAGE = 1;
					mJobList = new ArrayList<HashMap<String, String>>();
					TaskHelper.execute(new LoadJobs());
				}
			}
		});

		nextMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentMonth <= 12) {
					mNextMonth = true;
					cal.add(Calendar.MONTH, 1);
					currentMonth = cal.get(Calendar.MONTH) + 1;
					currentYear = cal.get(Calendar.YEAR);
					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);
					isFirstLoad = true;
					isComplete = false;
					PAGE = 1;
					mJobList = new ArrayList<HashMap<String, String>>();
					TaskHelper.execute(new LoadJobs());
				}
			}
		});
		
		cancel = (Button) this.findViewById(R.id.cancel);
		cancel.setVisibility(View.INVISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Restarting the activity drops selection mode and returns the month to the
				// current one.
				Intent i = new Intent(MTD_Import_Activity.this,MTD_Import_Activity.class);
				startActivity(i);
				finish();
			}
		});
		
		selectMany = (Button) this.findViewById(R.id.update);
		selectMany.setVisibility(View.INVISIBLE);
		selectMany.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Index i of checkBoxState is the same row as position i in the adapter.
				for (int i = 0; i < adapter.checkBoxState.length; i++) {
				       if (adapter.checkBoxState[i]) {
				    	   selectedList.add(adapter.getItem(i));
				       }
				}
				
				// With nothing checked, only an alert is shown and no screen is opened.
				if(selectedList.size()==0){ 
					
					AlertDialog.Builder builder = new AlertDialog.Builder(MTD_Import_Activity.this);
					builder.setMessage("Please check at least one box to update.");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				        public void onClick(DialogInterface dialog, int which) {
				            dialog.dismiss();
				        }
				    });
					
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					
				} else {
					longTap = false;
					Intent i = new Intent(MTD_Import_Activity.this,MTD_IMPORT_STATUS.class);	
					// The list of HashMaps goes into the Intent as a Serializable extra.
					i.putExtra("selectedList", selectedList);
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
				
				AlertDialog.Builder builder = new AlertDialog.Builder(MTD_Import_Activity.this);
				builder.setTitle("Total Volume");
				builder.setMessage(vol).setCancelable(
						false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										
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
		// Each resume starts a new mJobList and runs LoadJobs again from page 1.
		mJobList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
		TaskHelper.execute(new LoadJobs());

	}

	public void addComment(View v) {
		Intent i = new Intent(this, MTD_Import_Activity.class);
		startActivity(i);

	}

	/**
	 * Runs on the LoadJobs background thread. It posts KEY, TYPE, PAGE, MONTH and YEAR and
	 * appends one row map per job to mJobList. Any response other than "success" sets
	 * isComplete, which stops further paging. A row with a missing key or a bad date is left out
	 * alone; a reply that can't be read ends paging and is said.
	 */
	public void updateJSONdata() {
		// The list this load fills; a month change or a return to the screen starts a new one.
		ArrayList<HashMap<String, String>> list = mJobList;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("KEY", TAG_KEY));
			params.add(new BasicNameValuePair("TYPE", TYPE));
			String page = String.valueOf(PAGE);
			params.add(new BasicNameValuePair("PAGE", page));
			String month = String.format("%02d", currentMonth);
			params.add(new BasicNameValuePair("MONTH", month));
			String year = String.valueOf(currentYear);
			params.add(new BasicNameValuePair("YEAR", year));
			Log.d("MT To Depot",params.toString());
			// getting JSON from URL
			JSONObject json = jsonParser.makeHttpRequest(getApplicationContext(),
					SERVER_URL, "POST", params);

			Log.d("to deliver attempt", json.toString());
			if (list != mJobList)
				return;

			String response = json.getString("response");

			if (response.equalsIgnoreCase("success")) {

				vol = json.optString("vol");
				
				jobs = json.getJSONArray(TAG_POSTS);

				// Both arrays are replaced on every page, so they hold only the ids from the last
				// page loaded.
				c_ids = new String[jobs.length()];
				job_ids = new String[jobs.length()];

				for (int i = 0; i < jobs.length(); i++) {
					JSONObject c = jobs.getJSONObject(i);
					try { // a row that can't be read is left out, not the rest of the page
					// Storing each json item in variable

					String code = c.getString(TAG_CODE);
					String containerType = c.getString(TAG_CONTAINER_TYPE);

					String col_date = c.getString(TAG_RFC);

					String container_id = c.getString(TAG_CONTAINER_ID);

					String container_name = c.getString(TAG_CONTAINER_NAME);

					String job_id = c.getString(TAG_ID);

					c_ids[i] = c.getString(TAG_CONTAINER_ID);
					job_ids[i] = c.getString(TAG_ID);

					HashMap<String, String> map = new HashMap<String, String>();

					String bkgNo = c.getString(TAG_BKG_NO);
					map.put(TAG_BKG_NO, bkgNo);
					map.put(TAG_CODE, code);
					map.put(TAG_CONTAINER_TYPE, containerType);
					map.put(TAG_CONTAINER_ID, container_id);
					map.put(TAG_CONTAINER_NAME, container_name);
					map.put("jc_id", c.optString("jc_id"));

					map.put(TAG_NAME, c.getString("customer_name"));
					map.put("date_collected", c.getString("date_collected"));

					// The "\n" puts the two values on two lines of the same list cell.
					map.put("rot_bkg", c.getString("rot_no") + "\n" + bkgNo);
					DateFormat outputFormatter = new SimpleDateFormat(
							"dd/MM/yy HH:mm");
					DateFormat inputFormatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// Dates arrive as "yyyy-MM-dd HH:mm:ss" and are shown as "dd/MM/yy HH:mm",
					// e.g. "2024-03-05 14:30:00" becomes "05/03/24 14:30". A date that fails to
					// parse throws ParseException, and the row's catch leaves this row out.
					Date date = inputFormatter.parse(c.optString("date_collected"));
					String output = outputFormatter.format(date);
					
					map.put("rfd_days", output + "\n" + c.optString("days"));
					
					map.put("contr_size", c.getString("container_name") + "\n"
							+ c.getString("code"));
					map.put("closing_haulier", c.optString("haulier"));

					map.put(TAG_DEL_DATE, c.getString(TAG_DEL_DATE));

					map.put(TAG_ID, job_id);
					map.put("rot", c.getString("rot_no"));
					outputFormatter = new SimpleDateFormat("dd/MM/yy HH:mm");
					
					inputFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					date = inputFormatter.parse(c.getString(TAG_RFD));
					output = outputFormatter.format(date);
					map.put(TAG_RFD, output);

					// getString returns the text "null" for a JSON null, so a null rfc leaves the
					// rfc key out of the row map, not set to empty.
					if (!c.getString("rfc").equalsIgnoreCase("null") ) {

						outputFormatter = new SimpleDateFormat("dd/MM/yy HH:mm");
						inputFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						date = inputFormatter.parse(c.getString(TAG_RFC));
						output = outputFormatter.format(date);
						map.put(TAG_RFC, output);
					} 

					map.put("container",
							c.getString("container_name") + "/"
									+ c.getString("container_type"));

					map.put("haulier", c.getString("haulier"));

					// A "null" text from the service is shown as an empty string.
					map.put("remarks",
							!c.getString("container_remark").equalsIgnoreCase(
									"null") ? c.getString("container_remark")
									: "");

					map.put("container_status",
							!c.getString("container_status").equalsIgnoreCase(
									"null") ? c.getString("container_status")
									: "");

					map.put(TAG_JOB_TYPE, c.getString(TAG_JOB_TYPE));

					map.put("vol",
							c.getString("vol"));
					map.put("eta",
							c.getString("eta"));

					map.put("pol",
							c.getString("pol_code") + "/"
									+ c.getString("pod_code"));
					map.put("vessel_name", c.getString("vessel_name"));

					map.put(TAG_JOB_STATUS,
							!c.getString(TAG_JOB_STATUS).equalsIgnoreCase(
									"null") ? c.getString(TAG_JOB_STATUS)
									: "");

					// adding HashMap to ArrayList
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
			TaskHelper.showUnreachable(MTD_Import_Activity.this);
		}
	}

	/**
	 * Returns null when aDate does not match "yyyy-MM-dd HH:mm:ss".
	 */
	private Date stringToDate(String aDate) {
		SimpleDateFormat serverFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date stringDate = null;
		try {
			stringDate = serverFormat.parse(aDate);
		} catch (ParseException e) {

			e.printStackTrace();
		}

		return stringDate;

	}

	private void updateList() {

		setListAdapter(adapter);

		// Launching new screen on Selecting Single ListItem
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Only the first row opens a screen from this listener.
				if (position == 0) {
					Intent in = new Intent(getApplicationContext(),
							My_Shipment_Detail_Import.class);
					startActivity(in);
				}

			}
		});

	}


	private void updateList1() {
		// The loading footer is shown only while more pages may follow.
		if (isComplete) {
			lv.removeFooterView(loadingFooter);

		} else {
			// Not a row that a tap opens, and added once.
			if (lv.getFooterViewsCount() == 0)
				lv.addFooterView(loadingFooter, null, false);

		}

		// An empty list shows the no-record text and never shows the footer.
		if(mJobList.size()==0){
			TextView norecord = (TextView)findViewById(R.id.norecord);
			norecord.setVisibility(View.VISIBLE);
			lv.removeFooterView(loadingFooter);
		} else {
			TextView norecord = (TextView)findViewById(R.id.norecord);
			norecord.setVisibility(View.GONE);
		}
		
		// The adapter is rebuilt over the whole list on every page. The first visible row is saved
		// so the list can be returned there afterwards.
		final int currentPosition = lv.getFirstVisiblePosition();

		// simpleCustomAdapter takes the context, the row layout, the data
		// list, the HashMap keys to show and the ids of the TextViews that
		// receive the value of each key
		adapter = new simpleCustomAdapter(MTD_Import_Activity.this,
				R.layout.multiple_data, mJobList, new String[] { TAG_NAME, "rfd_days",
					"rot_bkg","contr_size", "closing_haulier" }, new int[] { 
					R.id.name, R.id.rfd_days, R.id.rot_bkg, R.id.contr_size, R.id.closing_haulier});
		// we set the adapter to our ListView
		setListAdapter(adapter);

		// The selection is posted so it runs after this pass, which also puts it after the
		// setSelectionAfterHeaderView call in onPostExecute.
		lv.post(new Runnable() {
			@Override
			public void run() {
				lv.setSelection(currentPosition);
			}
		});

		lv.setLongClickable(true);
		
		lv.setChoiceMode(ListView.CHOICE_MODE_NONE);
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Backlogs_Details_Activity_U.isMyShipment = false;

				Intent in = new Intent(getApplicationContext(),
						Backlogs_Details_Activity_U.class);
				in.putExtra("section", "MT To Depot - Import");
				
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(MTD_Import_Activity.this);
				
				
				SharedPreferences.Editor editor = preferences.edit();
					
				// commit writes the tapped row's id and jc_id synchronously, so both are stored
				// before the details screen starts.
				editor.putString("bj_ii", adapter.getItem(position).get(TAG_ID));
				editor.putString("jc_id", adapter.getItem(position).get("jc_id"));
				editor.commit();
				
				startActivity(in);

			}
		};

		AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A long press enters multi-select mode. It shows the update and cancel buttons
				// and clears earlier checks and selections.
				selectMany.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);
				
				if(selectedList!=null){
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

		lv.setOnScrollListener(new EndlessScrollListener() {

			@Override
			public boolean onLoadMore(int page, int totalItemsCount) {
				// PAGE moves forward only while the service still has pages. After isComplete is
				// set, further scrolling requests nothing.
				if (!isComplete) {
					PAGE++;
					TaskHelper.execute(new LoadJobs());
				}
				return true;
			}

		});

	}

	public class LoadJobs extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// The dialog appears only for the first page of a month. Pages loaded by scrolling use
			// the footer instead.
			if (isFirstLoad) {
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
			
			// The footer is removed first because updateList1 adds it again whenever isComplete is
			// false; without this, each page would try to add a second footer.
			lv.removeFooterView(loadingFooter);
			updateList1();
			lv.setSelectionAfterHeaderView();
			// vol keeps its last value when a request does not succeed.
			totalVol.setText(vol);
			pDialog.dismiss();
			
		}
	}

	

}
