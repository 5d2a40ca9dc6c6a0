/*
 * Shows one month of import collection jobs in a paged list and lets several rows be picked for a
 * status update. onResume resets the list to page one and starts LoadJobs. Its background step
 * posts KEY, TYPE, TYPE2, PAGE, MONTH and YEAR to the configured address and turns each returned
 * row into a string map appended to mToCollectList. onPostExecute then rebuilds the adapter over
 * the whole list and keeps the scroll position. Scrolling to the end raises PAGE and loads again
 * until isComplete is set. mToCollectList, PAGE, isComplete and vol are shared between the UI
 * thread and the background task.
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
import android.widget.AdapterView;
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

public class TODAY_COLLECT_IMPORT extends ListActivity {

	/**
	 * Address every page request is posted to, read in onCreate from the IPADDRESS preference with
	 * a built-in default.
	 */
	private static String READ_TO_COLLECT_URL;
	private static String IP_ADDRESS;
	/**
	 * Key of the JSON array that holds one page of job rows in a success reply.
	 */
	private static final String TAG_POSTS = "data";

	private static final String TAG_RFC = "rfc";
	private static final String TAG_RFD = "rfd";
	private static final String TAG_POD = "pod";
	private static final String TAG_POL = "pol";

	private static final String TAG_ETA_DATE = "eta_date";
	private static final String TAG_ID = "id";

	private static final String TAG_JOB_NO = "job_no";
	private static final String TAG_JOB_STATUS = "job_status";
	private static final String TAG_VESSEL_ID = "vessel_id";
	private static final String TAG_UNIT = "unit";
	private static final String TAG_CONTAINER_STATUS = "container_status";
	private static final String TAG_BKG_NO = "bkg_no";
	private static final String TAG_CODE = "code";
	private static final String TAG_SIZE = "size";
	private static final String TAG_CONTAINER_NO = "container_no";
	private static final String TAG_CONTAINER_TYPE = "container_type";
	private static final String TAG_CONTAINER_ID = "container_id";
	private static final String TAG_CONTAINER_NAME = "container_name";
	private static final String TAG_JOB_TYPE = "job_type";
	private static final String TAG_JOB_DEPOT_ID = "depot_id";
	private static final String TAG_REMARK = "remark";
	private static final String TAG_NAME = "name";
	private static final String TAG_C_TIME = "c_time";
	private static final String TAG_ROT_NO = "rot_no";
	private static final String TAG_DEL_LOCATION = "del_location";
	private static final String TAG_TERMINAL_ID = "terminal_id";
	private static final String TAG_LAST_DAY = "last_day";
	
	JSONParser jsonParser_to_collect = new JSONParser();

	private Button cancel;
	private Button selectMany;
	private String[] job_ids;
	private String[] c_ids;

	private boolean longTap = false;

	simpleCustomAdapter adapter;
	
	private boolean isComplete;

	/**
	 * Sent unchanged as TYPE, TYPE2 and KEY with every page request; only PAGE, MONTH and YEAR
	 * differ between requests.
	 */
	private static final String TYPE = "IMPORT";
	private static final String TYPE2 = "COL";
	private static final String TAG_KEY = "ttodaydc";

	private ProgressDialog pDialog;
	TextView totalVol;
	
	/**
	 * Rows of the list now shown. A month change or resume gives it a new empty list instead of
	 * clearing it, so a load started earlier can tell that its rows no longer belong here.
	 */
	private ArrayList<HashMap<String, String>> mToCollectList, mToCollectListMonthly;

	/**
	 * Rows checked in selection mode, gathered when the update button is pressed and emptied on
	 * the next long tap.
	 */
	private ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String, String>>();

	private JSONArray to_collect = null;
	ListView lv;
	/**
	 * Month as 1 to 12 (Calendar.MONTH plus one) and four-digit year, both sent with every
	 * request.
	 */
	int currentMonth, currentYear;
	Calendar cal;
	/**
	 * One-based number of the last page requested; onLoadMore adds one before each further load.
	 */
	private int PAGE=1;
	/**
	 * Total volume text from the latest success reply, shown in totalVol and in the dialog opened
	 * by tapping it.
	 */
	String vol;

	/**
	 * isFirstLoad makes only the first page of a new list show the progress dialog; later pages
	 * rely on the loading footer.
	 */
	boolean mNextMonth=true,isFirstLoad=true;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_activity);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading to collect...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);

        loadingFooter = getLayoutInflater().inflate(R.layout.loadingfooter, null, false);

		lv = getListView();
		mToCollectList = new ArrayList<HashMap<String, String>>();
		// Read before any load runs, so every LoadJobs started by onResume already has an address.
		IP_ADDRESS = settings.getString("IPADDRESS",
				"http://app.example/service");
		READ_TO_COLLECT_URL = IP_ADDRESS;
		
		final TextView prevMonth = (TextView) findViewById(R.id.prev_month);
		final TextView nextMonth = (TextView) findViewById(R.id.next_month);
		prevMonth.setVisibility(View.GONE);
		nextMonth.setVisibility(View.GONE);

		TextView haulierHeader = (TextView) findViewById(R.id.item5_b);
		TextView rfcHeader = (TextView) findViewById(R.id.item2_b);
		haulierHeader.setText("HAULIER");
		rfcHeader.setText("RFC TIME\nDELIVERED");
		rfcHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);

		final TextView headerText = (TextView) findViewById(R.id.ship_import_label);
		headerText.setText("Collection - Import");

		// Shared by both month listeners so each step moves from the month last shown.
		// Calendar.MONTH counts from 0, so March (2) is stored as 3.
		final Calendar calendar = Calendar.getInstance();
		currentMonth = calendar.get(Calendar.MONTH) + 1;
		currentYear = calendar.get(Calendar.YEAR);

		Log.d("Current", String.valueOf(currentMonth));
		
		prevMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (currentMonth >= 1) {
					mNextMonth=false;
					// Calendar.add carries into the year: stepping back from January gives
					// December of the previous year, which is why the year is read again.
					calendar.add(Calendar.MONTH, -1);
					currentMonth = calendar.get(Calendar.MONTH) + 1;
					currentYear = calendar.get(Calendar.YEAR);

					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);

					// Switching month resets to page one on a new list, which a load still running
					// for the old month no longer fills, and shows the progress dialog again.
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
			public void onClick(View view) {
				if (currentMonth <= 12) {
					mNextMonth=true;
					// Stepping forward from December gives month 1 and the year plus one, both
					// read back from the calendar.
					calendar.add(Calendar.MONTH, 1);
					currentMonth = calendar.get(Calendar.MONTH) + 1;

					currentYear = calendar.get(Calendar.YEAR);

					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);

					isFirstLoad=true;
					PAGE=1;
					isComplete=false;
					mToCollectList = new ArrayList<HashMap<String, String>>();
					TaskHelper.execute(new LoadJobs());
				}
			}
		});

		cancel = (Button) findViewById(R.id.cancel);
		// Both selection-mode buttons stay hidden until a long tap on a row shows them.
		cancel.setVisibility(View.INVISIBLE);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves selection mode by opening a new copy of this screen, which reloads from
				// page one, and closing this one.
				Intent i = new Intent(TODAY_COLLECT_IMPORT.this,
						TODAY_COLLECT_IMPORT.class);
				startActivity(i);
				finish();
			}
		});

		selectMany = (Button) findViewById(R.id.update);
		selectMany.setVisibility(View.INVISIBLE);

		selectMany.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Check box indexes match positions in the adapter, so the checked rows are
				// taken from it in list order.
				for (int i = 0; i < adapter.checkBoxState.length; i++) {
					if (adapter.checkBoxState[i]) {
						selectedList.add(adapter.getItem(i));

					}
				}

				if (selectedList.size() == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							TODAY_COLLECT_IMPORT.this);
					builder.setMessage(
							"Please check at least one box to update.")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											return;

										}
									});

					AlertDialog alert = builder.create();
					alert.show();
				} else {

					// Checked rows go to the status screen. ArrayList, HashMap and String are all
					// Serializable, so the whole list fits into one extra.
					longTap = false;
					Intent i = new Intent(TODAY_COLLECT_IMPORT.this,
							INYARD_EXPORT_STATUS.class);
					i.putExtra("selectedList", selectedList);
					i.putExtra("type", "blic");
					startActivity(i);
					cancel.setVisibility(View.INVISIBLE);
					selectMany.setVisibility(View.INVISIBLE);
					adapter.changeVisibility(false);
				}

			}
		});

		// Filled with vol after every load.
		totalVol=(TextView)findViewById(R.id.totalVol);
		totalVol.setSelected(true);
		totalVol.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(TODAY_COLLECT_IMPORT.this);
				builder.setTitle("Total Volume");

					builder.setMessage(vol)
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											return;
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
		// Each return to the screen reloads from page one. isFirstLoad is not reset here, so only
		// the first load shows the progress dialog.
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

	public void addComment(View v) {
		Intent i = new Intent(this, TODAY_COLLECT_IMPORT.class);
		startActivity(i);
	}

	public void updateJSONdata() {
		// The list this load fills; a month change or a return to the screen starts a new one.
		ArrayList<HashMap<String, String>> list = mToCollectList;
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(this);

			String id_export = settings.getString("id_export", "null");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("KEY", TAG_KEY));
			params.add(new BasicNameValuePair("TYPE", TYPE));
			params.add(new BasicNameValuePair("TYPE2", TYPE2));
			
			String page=String.valueOf(PAGE);
			params.add(new BasicNameValuePair("PAGE", page));
			
			// Always two digits: month 3 is sent as "03", month 11 as "11".
			String month=String.format("%02d", currentMonth);
			params.add(new BasicNameValuePair("MONTH", month));
			
			
			String year=String.valueOf(currentYear);

			params.add(new BasicNameValuePair("YEAR", year));

			// Runs on the AsyncTask background thread, so nothing here may touch views; rows are
			// only appended to the list and shown later in onPostExecute.
			JSONObject json = jsonParser_to_collect.makeHttpRequest(
					getApplicationContext(), READ_TO_COLLECT_URL, "POST",
					params);

			Log.d("to deliver attempt", json.toString());
			// A month change or resume during the request replaced mToCollectList, so this reply
			// belongs to an old list and is dropped without touching the new one.
			if (list != mToCollectList)
				return;

			String response = json.getString("response");
			
			// Success sets vol and appends the page's rows. Any other response ends paging and
			// leaves the list as it is.
			if (response.equalsIgnoreCase("success")) {
				vol=json.optString("vol");
				to_collect = json.getJSONArray(TAG_POSTS);
				c_ids = new String[to_collect.length()];
				job_ids = new String[to_collect.length()];
				// looping through All Jobs
				for (int i = 0; i < to_collect.length(); i++) {
					JSONObject c_job = to_collect.getJSONObject(i);
					try { // a row that can't be read is left out, not the rest of the page
					String code = c_job.getString(TAG_CODE);
					String container_type = c_job.getString(TAG_CONTAINER_TYPE);
					String raw_rfc = c_job.getString(TAG_RFC);
					String cid = c_job.getString(TAG_CONTAINER_ID);
					String cname = c_job.getString(TAG_CONTAINER_NAME);
					String job_id = c_job.getString(TAG_ID);

					c_ids[i] = c_job.getString(TAG_CONTAINER_ID);
					job_ids[i] = c_job.getString(TAG_ID);
					// creating new HashMap

					HashMap<String, String> map = new HashMap<String, String>();

					String bkg_no=c_job.getString("bkg_no");
					
					map.put("bkg_no",bkg_no );
					map.put("code", code);
					map.put("container_type", container_type);
					map.put("container_id", cid);
					map.put("container_name", cname);
					map.put("id", job_id);
					map.put("jc_id", c_job.optString("jc_id"));
					map.put("name",c_job.getString("customer_name"));
					
					// Shown as two lines in one cell: rotation number above booking number.
					map.put("rot_bkg",c_job.getString("rot_no")+"\n"+ bkg_no);
					
					
					// Server times come as yyyy-MM-dd HH:mm:ss. rfd_days shows the RFC time alone,
					// so 14:30:00 becomes "14:30", above the delivery time as dd/MM/yy HH:mm. A
					// value that can't be parsed throws and drops the row.
					SimpleDateFormat timeFormat = new SimpleDateFormat(
							"HH:mm");
					SimpleDateFormat shownFormat = new SimpleDateFormat(
							"dd/MM/yy HH:mm");
					
					Date rfc_date=new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss").parse(c_job.getString("rfc"));
					
					Date delivered_date=new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss").parse(c_job.getString("date_delivered"));
					String rfd_days=timeFormat.format(rfc_date)+"\n"+shownFormat.format(delivered_date);
					
					map.put("rfd_days", rfd_days);
					
					// Container name above container code, matching the two-line header cells set
					// in onCreate.
					map.put("contr_size",
							c_job.getString("container_name")
									+ "\n"
									+ c_job.getString("code"));
					
					map.put("closing_haulier", c_job.optString("haulier"));
					map.put("date_delivered", c_job.getString("date_delivered"));
					
					map.put("rot",c_job.getString("rot_no"));
					
					String rfd=shownFormat.format(new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss").parse(c_job.getString("rfd")));
					map.put("rfd",rfd);
					
					String rfc=shownFormat.format(new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss").parse(c_job.getString("rfc")));
				
					map.put("rfc",rfc);
					map.put("container", c_job.getString("container_name")+"/"+c_job.getString("container_type"));
					map.put("haulier", c_job.getString("haulier"));
					// The literal text "null" from the server is shown as an empty remark.
					map.put("remarks", !c_job.getString("container_remark").equalsIgnoreCase("null")?c_job.getString("container_remark"):"");
					map.put("container_status", c_job.getString("container_status"));
					map.put("job_type", c_job.getString("job_type"));
					map.put("vol", c_job.getString("vol"));
					map.put("eta", c_job.getString("eta"));
					map.put("pol", c_job.getString("pol_code")+"/"+c_job.getString("pod_code"));
					map.put("vessel_name",c_job.getString("vessel_name"));
					
					map.put("job_status", !c_job.getString("job_status").equalsIgnoreCase("null")?c_job.getString("job_status"):"");
					// Added only after every field has been read, so a row that fails part way
					// never shows up half filled.
					list.add(map);
					} catch (Exception rowError) {
						rowError.printStackTrace();
					}
				}
				
			}
			else {
				// After this, onLoadMore asks for no more pages, and the footer is taken down in
				// updateList1.
				isComplete=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A reply that can't be read ends paging and is said, so no page is skipped unseen.
			isComplete = true;
			TaskHelper.showUnreachable(TODAY_COLLECT_IMPORT.this);
		}
	}
	
	private Date stringToDate(String aDate) {
		final String OLD_FORMAT = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
		Date stringDate = null;
		try {
			stringDate = sdf.parse(aDate);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return stringDate;
	}

	private void updateList() {

		String[] from = { "code", "container_type", "rfc" };

		int[] items = { R.id.vol, R.id.pol, R.id.eta };

		ListAdapter adapter = new SimpleAdapter(this, mToCollectList,
				R.layout.single_data, from, items);

		setListAdapter(adapter);

		// selecting single ListView item
		ListView lv = getListView();

		// Launching new screen on Selecting Single ListItem
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LinearLayout ll = (LinearLayout) view;
				ll.getChildAt(1);

				if (position == 0) {
					Intent in = new Intent(getApplicationContext(),
							My_Shipment_Detail_Import.class);
					startActivity(in);
				}
			}
		});

	}

	/**
	 * Runs after every page and binds a new adapter over the whole accumulated list, not only the
	 * new rows.
	 */
	private void updateList1() {

		TextView norecord = (TextView) findViewById(R.id.norecord);
		
		// While more pages may come, the loading footer sits under the last row as the end-of-list
		// cue.
		if (isComplete) {
			lv.removeFooterView(loadingFooter);
		} else {
			// Added once, and not as a row that a tap opens.
			if (lv.getFooterViewsCount() == 0)
				lv.addFooterView(loadingFooter, null, false);
        }
		
		// An empty list shows the no-record text and never keeps the footer, even if paging is not
		// complete.
		if (mToCollectList.size() == 0) {
			norecord.setVisibility(View.VISIBLE);
			
			lv.removeFooterView(loadingFooter);
		} else {
			norecord.setVisibility(View.GONE);
		}
		
		// A new adapter would jump back to the top, so the first visible row is saved and restored
		// once the list has laid out.
		final int currentPosition=lv.getFirstVisiblePosition();
		
		String[] from = { "name", "rfd_days", "rot_bkg",
				"contr_size", "closing_haulier" };

		int[] items = { R.id.name, R.id.rfd_days, R.id.rot_bkg,
				R.id.contr_size, R.id.closing_haulier };
		
		adapter = new simpleCustomAdapter(
				 this,
				R.layout.multiple_data, mToCollectList, from, items);
		setListAdapter(adapter);
		
		lv.post(new Runnable() {
		    @Override
		    public void run() {
		          lv.setSelection(currentPosition);
		    }
		});

		lv.setLongClickable(true);

		lv.setChoiceMode(ListView.CHOICE_MODE_NONE);

		AdapterView.OnItemClickListener clickListener 
		= new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Backlogs_Details_Activity_U.isMyShipment=false;
				// Launching new screen on Selecting Single ListItem
				Intent in = new Intent(getApplicationContext(),
						Backlogs_Details_Activity_U.class);
				
				in.putExtra("section", "To Collect - Import");

				// The row's job id and jc_id go through default preferences as bj_ii and jc_id,
				// not as intent extras.
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(TODAY_COLLECT_IMPORT.this)
						.edit();
				editor.putString("bj_ii", adapter.getItem(position).get("id"));
				editor.putString("jc_id", adapter.getItem(position).get("jc_id"));
				editor.commit();
				startActivity(in);
			}
			
		};
		
		AdapterView.OnItemLongClickListener longListener= new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Enters selection mode: both buttons appear, and the adapter shows cleared check
				// boxes.
				selectMany.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);
				if (selectedList != null) {
					selectedList.clear();
					adapter.changeVisibility(true);
					adapter.clearCheck();
				}

				longTap = true;
				// Returning true consumes the long press, so the same touch does not also open the
				// detail screen.
				return true;
			}

		};
		
		lv.setOnItemClickListener(clickListener);
		lv.setOnItemLongClickListener(longListener);
		
		
		
		// Each load-more call asks for the next page only while the server still reports success;
		// after the first non-success reply isComplete stays true until a month change or a
		// return to the screen resets it.
		lv.setOnScrollListener(new EndlessScrollListener() {
		    @Override
		    public boolean onLoadMore(int page, int totalItemsCount) {
		    	 if (!isComplete) {
		    		 PAGE++;
		    		 TaskHelper.execute(new LoadJobs());
					}
		        return true;
		    }
		});
	}
    /**
     * Inflated once in onCreate and added or removed as paging state changes; it is never a
     * clickable row.
     */
    View loadingFooter;
	/**
	 * Loads one page: optional progress dialog, then the request and row parsing off the UI
	 * thread, then a full list rebuild on it.
	 */
	public class LoadJobs extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
            
			if(isFirstLoad){
				isFirstLoad=false;
				pDialog.show();
			}
			
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			updateJSONdata();
			// The result is not used; onPostExecute always rebuilds the list from mToCollectList.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The footer is removed first; updateList1 adds it again, once, whenever more pages
			// may follow.
			lv.removeFooterView(loadingFooter);
            
			updateList1();
			// Runs at once. The setSelection posted by updateList1 runs later, so the list ends at
			// the saved position.
			lv.setSelectionAfterHeaderView();
			// Shows the volume from the latest success reply, or the previous one if this request
			// did not succeed.
			totalVol.setText(vol);
			pDialog.dismiss();
             
		}
	}
	

}
