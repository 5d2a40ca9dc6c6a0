/*
 * Shows a paged list of import delivery jobs for one month, fetched from the server address saved
 * in preferences. Each load is a LoadJobs task: doInBackground calls updateJSONdata, which posts
 * key, type, page, month and year and appends one map per readable row to mToDeliverList, and
 * onPostExecute then rebuilds the adapter through updateList1 and shows the total volume. onResume
 * and the month labels start again from PAGE 1 with a fresh list. The scroll listener raises PAGE
 * for each further page until isComplete is set. A long press turns on a check-box selection mode
 * whose checked rows go on to a status screen, and a plain tap stores the row's ids in preferences
 * and opens a details screen.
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
import android.widget.CheckedTextView;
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

public class TODAY_DELIVER_IMPORT extends ListActivity {

	/**
	 * One parser instance serves every page request made by updateJSONdata.
	 */
	JSONParser jsonParser_to_deliver = new JSONParser();

	boolean mNextMonth = true;
	/**
	 * TAG_POSTS names the reply's array of rows, and TAG_KEY is sent as the KEY parameter of every
	 * request.
	 */
	private static final String TAG_POSTS = "data";
	private static final String TAG_KEY = "ttodaydc";
	/**
	 * Row fields read through these names must be present in each row, because getString throws on
	 * a missing key and that row is then left out.
	 */
	private static final String TAG_CODE = "code";
	private static final String TAG_ROT_NO = "rot_no";
	private static final String TAG_BKG_NO = "bkg_no";
	private static final String TAG_RFD = "rfd";
	private static final String TAG_CONTAINER_ID = "container_id";
	private static final String TAG_CONTAINER_NAME = "container_name";
	private static final String TAG_UNIT = "unit";
	private static final String TAG_LAST_DAY = "last_day";
	private static final String TAG_DEL_LOCATION = "del_location";
	private static final String TAG_REMARK = "remark";
	private static final String TAG_RFC = "rfc";
	private static final String TAG_JOB_NO = "job_no";
	private static final String TAG_CONTAINER_STATUS = "container_status";
	private static final String TAG_CONTAINER_TYPE = "container_type";
	private static final String TAG_JOB_TYPE = "job_type";
	private static final String TAG_JOB_STATUS = "job_status";
	private static final String TAG_ID = "id";
	private static final String TAG_TERMINAL_ID = "terminal_id";
	private static final String TAG_ETA_DATE = "eta_date";
	private static final String TAG_VESSEL_ID = "vessel_id";
	private static final String TAG_C_TIME = "c_time";
	private static final String TAG_SIZE = "size";
	private static final String TAG_POL = "pol";
	private static final String TAG_POD = "pod";
	private static final String TAG_JOB_DEPOT_ID = "depot_id";
	private static final String TAG_CONTAINER_NO = "container_no";
	private static final String TAG_NAME = "name";
	

	/**
	 * Footer shown under the rows while more pages may come; onPostExecute removes it and
	 * updateList1 adds it back when paging is not complete.
	 */
	View loadingFooter;

	ListView lv;

	/**
	 * Set when a reply is not "success" or can't be read, which stops onLoadMore from asking for
	 * more pages; a month change or onResume sets it back to false.
	 */
	boolean isComplete;
	/**
	 * onPreExecute shows the progress dialog only while this is true and then clears it, so later
	 * paging loads run without the dialog.
	 */
	boolean isFirstLoad = true;
	/**
	 * Written on the background thread by updateJSONdata and read on the UI thread through the
	 * adapter built in updateList1.
	 */
	private ArrayList<HashMap<String, String>> mToDeliverList;
	private ArrayList<HashMap<String, String>> mToDeliverListMonthly;
	private Button cancel, selectMany;

	/**
	 * Month as 1 to 12, not Calendar's zero-based value, because it is sent to the server as is.
	 */
	int currentMonth;
	int currentYear;

	private ProgressDialog pDialog;

	/**
	 * TYPE and TYPE2 are fixed values sent as the TYPE and TYPE2 parameters of each request.
	 */
	private static final String TYPE = "IMPORT";
	private static final String TYPE2 = "DEL";

	/**
	 * Both are set in onCreate from the "IPADDRESS" preference, and every request posts to
	 * READ_TO_DELIVER_URL.
	 */
	private static String IP_ADDRESS;
	private static String READ_TO_DELIVER_URL;

	/**
	 * True while selection mode is on; a long press sets it and sending a selection clears it.
	 */
	private boolean longTap = false;

	simpleCustomAdapter adapter;
	private JSONArray to_deliver = null;

	/**
	 * Rows chosen in selection mode, passed whole to the status screen as the "selectedList"
	 * extra.
	 */
	private ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String, String>>();

	/**
	 * One-based page number sent with each request; onLoadMore raises it, and month changes and
	 * onResume reset it to 1.
	 */
	private int PAGE = 1;
	
	Calendar calendar, cal;

	/**
	 * Builds the views and listeners only; the first load comes from onResume, which always
	 * follows onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.import_activity);

		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(TODAY_DELIVER_IMPORT.this);

		// The dialog can be cancelled by the user, and LoadJobs shows it only for the first load
		// after a reset.
		pDialog = new ProgressDialog(TODAY_DELIVER_IMPORT.this);
		pDialog.setMessage("Loading to deliver...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		
		// Inflated with no parent so it can be attached later as a list footer.
		loadingFooter = getLayoutInflater().inflate(R.layout.loadingfooter,
				null, false);

		lv = getListView();

		mToDeliverList = new ArrayList<HashMap<String, String>>();

		// Falls back to a fixed default address when no "IPADDRESS" preference has been saved.
		IP_ADDRESS = pref.getString("IPADDRESS",
				"http://traffic.example/service");

		READ_TO_DELIVER_URL = IP_ADDRESS;

		TextView prevMonth = (TextView) findViewById(R.id.prev_month);
		TextView nextMonthLabel = (TextView) findViewById(R.id.next_month);
		// With both month labels gone, the screen stays on the current month; their click
		// listeners below are still attached.
		prevMonth.setVisibility(View.GONE);
		nextMonthLabel.setVisibility(View.GONE);
		TextView shipment = (TextView) findViewById(R.id.ship_import_label);
		shipment.setText("Delivery - Import");

		final TextView item5 = (TextView) findViewById(R.id.item5_b);
		final TextView item2 = (TextView) findViewById(R.id.item2_b);

		// Two-line headers that match the two-line values built under "closing_haulier" and
		// "rfd_days" in updateJSONdata.
		item5.setText("LAST DAY" + "\n" + "HAULIER");
		item2.setText("RFD TIME" + "\n" + "POD ETA");

		
		calendar = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so January gives 0 here and currentMonth becomes 1.
		currentMonth = calendar.get(Calendar.MONTH)+1;
		currentYear = calendar.get(Calendar.YEAR);
    	Log.d("Current", String.valueOf(currentMonth));

		prevMonth.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				if(currentMonth >= 1){
					
					mNextMonth = false;
					// calendar.add carries the year, so stepping back from month 1 gives month 12
					// and a currentYear one lower.
					calendar.add(Calendar.MONTH, -1);
					currentMonth = calendar.get(Calendar.MONTH)+1;
					currentYear = calendar.get(Calendar.YEAR);
					
					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);
					
					// Resetting isFirstLoad brings the progress dialog back. PAGE 1 and a new
					// list, which a load still running for the old month no longer fills, keep the
					// new month's rows apart from the old month's rows.
					isFirstLoad = true;
					PAGE = 1;
					isComplete = false;
					mToDeliverList = new ArrayList<HashMap<String, String>>();
					TaskHelper.execute( new LoadJobs());
						
				}
			}
		});

		nextMonthLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				if(currentMonth <= 12){
					
					mNextMonth = true;
					// Going forward from month 12 gives month 1 and a currentYear one higher.
					calendar.add(Calendar.MONTH, 1);
					currentMonth = calendar.get(Calendar.MONTH)+1;
					currentYear = calendar.get(Calendar.YEAR);
					
					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);
					
					isFirstLoad = true;
					PAGE = 1;
					isComplete = false;
					mToDeliverList = new ArrayList<HashMap<String, String>>();
					TaskHelper.execute( new LoadJobs());
						
				}
			}
		});
		
		cancel = (Button) findViewById(R.id.cancel);
		// Cancel and update stay hidden until a long press turns on selection mode.
		cancel.setVisibility(View.INVISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Cancelling restarts the screen as a new instance and finishes this one, which
				// drops selection mode and reloads from page 1.
				Intent refresh = new Intent(TODAY_DELIVER_IMPORT.this,
						TODAY_DELIVER_IMPORT.class);
				startActivity(refresh);
				finish();

			}

		});

		selectMany = (Button) findViewById(R.id.update);
		selectMany.setVisibility(View.INVISIBLE);
		selectMany.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// select boxes

				for (int i = 0; i < adapter.checkBoxState.length; i++) {
					// checkBoxState is indexed like the adapter's rows, the ones shown. Checked rows are appended to selectedList, which is emptied
					// only when a long press starts selection mode.
					if (adapter.checkBoxState[i]) {
						selectedList.add(adapter.getItem(i));
					}

				}
				// An empty selection only shows a notice, and selection mode stays on.
				if (selectedList.size() == 0) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							TODAY_DELIVER_IMPORT.this);

					alertDialogBuilder
							.setMessage("Please check at least one box to update.");
					alertDialogBuilder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();

				}

				else {
					longTap = false;
					Intent i = new Intent(TODAY_DELIVER_IMPORT.this,
							INYARD_EXPORT_STATUS.class);
					// The list of HashMaps is passed as a Serializable extra, along with the type
					// "blid".
					i.putExtra("selectedList", selectedList);
					i.putExtra("type", "blid");
					startActivity(i);
					selectMany.setVisibility(View.INVISIBLE);
					cancel.setVisibility(View.INVISIBLE);
					adapter.changeVisibility(false);
				}
			}

		});

		totalVol = (TextView) findViewById(R.id.totalVol);
		totalVol.setSelected(true);
		// A tap shows the vol text from the latest successful reply in a dialog.
		totalVol.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						TODAY_DELIVER_IMPORT.this);
				builder.setTitle("Total Volume");
				builder.setMessage(
					    vol).setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									// Empty handler; an AlertDialog button dismisses its dialog by
									// itself.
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

		// onResume also follows onCreate, so this is the first load as well as the reload on every
		// return. PAGE and the list are reset first, so a return does not show the rows twice.
		mToDeliverList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
		TaskHelper.execute(new LoadJobs());
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the progress dialog does not outlive the activity if it is destroyed
		// mid-load.
		pDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Opens another instance of this screen on top of the current one, without finishing this one.
	 */
	public void addComment(View view) {
		startActivity(new Intent(this, TODAY_DELIVER_IMPORT.class));
	}

	/**
	 * Parses the "yyyy-MM-dd HH:mm:ss" form; on a ParseException it prints the trace and returns
	 * null.
	 */
	private Date stringToDate(String aDate) {

		SimpleDateFormat simpledateformat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = simpledateformat.parse(aDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Log.d("date", aDate);
		Log.d("datee", String.valueOf(date));
		return date;
	}

	/**
	 * Total volume from the latest successful reply, written on the background thread and shown in
	 * onPostExecute.
	 */
	String vol;
	/**
	 * Both arrays are sized to the latest page and indexed like its rows; the tap handler in
	 * updateList reads them by position.
	 */
	private String[] c_ids;
	private String[] job_ids;
	TextView totalVol;
	/**
	 * Runs on the background thread from LoadJobs.doInBackground and appends rows to the list
	 * it started with, unless a month change or a return to the screen has started a new one. A
	 * row that can't be read is left out; a reply that can't be read ends paging and is said.
	 */
	public void updateJSONdata() {
		// Taken before the request so the check after the reply can tell whether a fresh start
		// replaced the list meanwhile.
		ArrayList<HashMap<String, String>> list = mToDeliverList;
		try {

			SharedPreferences defaultPrefs = PreferenceManager
					.getDefaultSharedPreferences(TODAY_DELIVER_IMPORT.this);

			// id_export is only logged here and is not sent with the request.
			String id_export = defaultPrefs.getString("id_export", "null");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Building Parameters
			params.add(new BasicNameValuePair("KEY", TAG_KEY));
			params.add(new BasicNameValuePair("TYPE", TYPE));
			params.add(new BasicNameValuePair("TYPE2", TYPE2));
			
			// PAGE is read when the request is built, so it carries any increment made by
			// onLoadMore before this task ran.
			params.add(new BasicNameValuePair("PAGE", String.valueOf(PAGE)));

			// Zero-padded to two digits, so month 3 is sent as "03".
			String month = String.format("%02d",currentMonth);
            
            params.add(new BasicNameValuePair("MONTH", month));  

			String year = String.valueOf(currentYear);
           
			params.add(new BasicNameValuePair("YEAR", year));  
            
			Log.d("LOL", params.toString());
			

			Log.d("aaa", TAG_KEY);
			Log.d("baa", id_export);
			Log.d("caa", TYPE);
			System.out.println(TAG_KEY);

			Log.d("request!", "starting");

			// getting JSON string from URL
			JSONObject json = jsonParser_to_deliver.makeHttpRequest(
					getApplicationContext(), READ_TO_DELIVER_URL, "POST",
					params);

			// check your log for json response
			Log.d("to deliver attempt", json.toString());
			// A reply whose list has been replaced belongs to an older month or visit and is
			// dropped, and isComplete is left as the new load set it.
			if (list != mToDeliverList)
				return;

			// json success
			if (json.getString("response").equalsIgnoreCase("success")) {

				// optString gives an empty string when "vol" is absent.
				vol = json.optString("vol");
				to_deliver = json.getJSONArray(TAG_POSTS);

				// A row left out by the inner catch leaves a null at its index in these arrays.
				c_ids = new String[to_deliver.length()];
				job_ids = new String[to_deliver.length()];

				// looping through all toDeliverList
				for (int i = 0; i < to_deliver.length(); i++) {
					JSONObject c = to_deliver.getJSONObject(i);
					try { // a row that can't be read is left out, not the rest of the page
					// Storing each json item in variable
					String toDel_code = c.getString(TAG_CODE);
					String toDel_container_type = c.getString(TAG_CONTAINER_TYPE);
					String toDel_rfd = c.getString(TAG_RFD);
					String toDel_container_id = c.getString(TAG_CONTAINER_ID);
					String toDel_container_name = c.getString(TAG_CONTAINER_NAME);
					String toDel_id = c.getString(TAG_ID);

					c_ids[i] = c.getString(TAG_CONTAINER_ID);
					job_ids[i] = c.getString(TAG_ID);

					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();

					String bkg_no = c.getString("bkg_no");
					map.put("bkg_no", bkg_no);
					map.put("code", toDel_code);
					map.put("container_type", toDel_container_type);
					map.put("rfd", toDel_rfd);
					map.put("container_id", toDel_container_id);
					map.put("container_name", toDel_container_name);
					map.put("jc_id", c.optString("jc_id"));

					// The customer name fills the row's name column.
					map.put("name", c.getString("customer_name"));

					// Rotation number over booking number; rot_no 12 and bkg_no 34 give "12\n34".
					map.put("rot_bkg", c.getString("rot_no") + "\n" + bkg_no);
					// rfd, eta_date and last_day are parsed without a null check. A value not in
					// "yyyy-MM-dd HH:mm:ss" form throws ParseException, and the row's catch leaves
					// this row out. For example, an rfd time of 14:30:00 shows as "14:30".
					map.put(
							"rfd_days",
							new SimpleDateFormat("HH:mm").format(new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss").parse(c
									.getString("rfd")))
									+ "\n"
									+ new SimpleDateFormat("dd/MM/yy HH:mm").format(new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss")
											.parse(c.getString("eta_date"))));

					// Container name over code, shown in the contr_size column.
					map.put("contr_size", c.getString("container_name") + "\n"
							+ c.getString("code"));

					// The last day goes from "yyyy-MM-dd HH:mm:ss" to "dd/MM/yy HH:mm", dropping
					// seconds and cutting the year to two digits, with the haulier on the next
					// line.
					map.put(
							"closing_haulier" ,
							new SimpleDateFormat("dd/MM/yy HH:mm").format(new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss").parse(c.getString("last_day")))
									+ "\n" + c.getString("haulier"));
					
					// The raw eta_date string is kept next to the formatted one used in rfd_days.
					map.put("eta_date", c.getString("eta_date"));

					map.put("rot", c.getString("rot_no"));
					// Replaces the raw rfd string stored earlier under the same key with the
					// "dd/MM/yy HH:mm" form.
					map.put(
							"rfd",
							new SimpleDateFormat("dd/MM/yy HH:mm").format(new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss").parse(c
									.getString("rfd"))));
					// org.json's getString turns a JSON null into the text "null"; in that case
					// the row gets no "rfc" key at all.
					if (!c.getString("rfc").equalsIgnoreCase("null")) {
						map.put(
								"rfc",
								new SimpleDateFormat("dd/MM/yy HH:mm").format(new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss").parse(c
										.getString("rfc"))));
					}

					map.put("container", c.getString("container_name") + "/"
							+ c.getString("container_type"));
					map.put("haulier", c.getString("haulier"));
					// Remarks, container status and job status become empty strings when the
					// server sent null.
					map.put("remarks",
							!c.getString("container_remark").equalsIgnoreCase("null") ? c
									.getString("container_remark") : "");
					map.put(
							"container_status",
							!c.getString("container_status").equalsIgnoreCase(
									"null") ? c.getString("container_status")
									: "");

					map.put("job_type", c.getString("job_type"));

					map.put("vol", c.getString("vol"));
					map.put("eta", c.getString("eta"));

					map.put("pol", c.getString("pol_code") + "/"
							+ c.getString("pod_code"));
					map.put("vessel_name", c.getString("vessel_name"));

					map.put(
							"job_status",
							!c.getString("job_status").equalsIgnoreCase("null") ? c
									.getString("job_status") : "");

					// The row id is what the tap handler in updateList1 stores as "bj_ii".
					map.put("id", toDel_id);

					// adding HashList to ArrayList
					list.add(map);
					} catch (Exception rowError) {
						rowError.printStackTrace();
					}
				}

			} else {
				// A non-success reply ends paging; rows already loaded stay shown.
				isComplete = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// A reply that can't be read ends paging and is said, so no page is skipped unseen.
			isComplete = true;
			TaskHelper.showUnreachable(TODAY_DELIVER_IMPORT.this);
		}
	}

	/**
	 * Updating parsed JSON data into ListView
	 * */

	private void updateList() {

		// A plain three-column SimpleAdapter whose tap handler indexes job_ids and c_ids by the
		// tapped position.
		ListAdapter adapter = new SimpleAdapter(this, mToDeliverList,
				R.layout.multiple_data_u, new String[] { "code",
						"container_type", "rfd" }, new int[] { R.id.vol,
						R.id.pol, R.id.eta });
		// updating listview
		setListAdapter(adapter);

		ListView lv = this.getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Outside selection mode, a tap saves the job and container ids under "bj_i" and
				// "bc_i" and opens the details screen.
				if (longTap != true) {
					Intent intent;

					intent = new Intent(getApplicationContext(),
							Backlogs_Details_activity.class);
					SharedPreferences.Editor editor = PreferenceManager
							.getDefaultSharedPreferences(
									TODAY_DELIVER_IMPORT.this).edit();
					editor.putString("bj_i", job_ids[position]);
					editor.putString("bc_i", c_ids[position]);
					editor.commit();

					startActivity(intent);
				} else if (longTap == true) {
					// In selection mode a tap toggles the row. HashMap equality compares contents,
					// so rows with identical fields count as one entry.
					CheckedTextView cbox = (CheckedTextView) view
							.findViewById(R.id.checkmark);
					cbox.setVisibility(View.VISIBLE);
					if (selectedList.contains(mToDeliverList.get(position))) {
						selectedList.remove(mToDeliverList.get(position));
						cbox.setVisibility(View.INVISIBLE);
					}

					else {
						selectedList.add(mToDeliverList.get(position));
					}
				}
			}

		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {

				selectMany.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);
				// Each long press clears the previous selection.
				if (selectedList != null) {
					selectedList.clear();
				}
				longTap = true;

				return true;
			}
		});
	}

	/**
	 * Rebuilds the adapter over the whole list after each load, keeps the first visible position,
	 * and attaches the tap, long-press and scroll listeners.
	 */
	private void updateList1() {

		// The footer stays visible only while more pages may come. It is added once, and not as
		// a row that a tap opens.
		if (isComplete){
			lv.removeFooterView(loadingFooter);
		}else{
			if (lv.getFooterViewsCount() == 0)
				lv.addFooterView(loadingFooter, null, false);
		}
		
		// An empty list shows the no-record label and removes the footer even when paging isn't
		// complete, so an empty first page shows no spinner.
		if (mToDeliverList.size() == 0){
			
			TextView norecord = (TextView)findViewById(R.id.norecord);
			norecord.setVisibility(View.VISIBLE);
			
			lv.removeFooterView(loadingFooter);
		}else{
			TextView norecord = (TextView) findViewById(R.id.norecord);
			norecord.setVisibility(View.GONE);
		}


		// setListAdapter scrolls back to the top, so the position is saved first and restored in a
		// posted runnable after the new adapter is set.
		int currentPosition = lv.getFirstVisiblePosition();
		adapter = new simpleCustomAdapter(this, R.layout.multiple_data,
				mToDeliverList, new String[] { "name", "rfd_days", "rot_bkg",
						"contr_size", "closing_haulier" }, new int[] {
						R.id.name, R.id.rfd_days, R.id.rot_bkg, R.id.contr_size,
						R.id.closing_haulier });

		// updating listview
		setListAdapter(adapter);
		lv.post(new Runnable(){
			  public void run() {
			    lv.setSelection(currentPosition);
			  }
			});
		
		
		lv.setLongClickable(true);
		// Checks are kept in the adapter's checkBoxState, not in the ListView's own choice state.
		lv.setChoiceMode(ListView.CHOICE_MODE_NONE);

		AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Static flag on the details screen, cleared before it opens from this list.
				Backlogs_Details_Activity_U.isMyShipment = false;

				Intent intent;

				intent = new Intent(getApplicationContext(),
						Backlogs_Details_Activity_U.class);

				intent.putExtra("section", "To Deliver - Import");
				
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(
								TODAY_DELIVER_IMPORT.this).edit();
				// Stores the row's id and jc_id for the details screen; jc_id may be an empty
				// string because it was read with optString.
				editor.putString("bj_ii",adapter.getItem(position).get("id"));
				editor.putString("jc_id", adapter.getItem(position).get("jc_id"));

				editor.commit();

				startActivity(intent);


			}
		};

		AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {

				selectMany.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);
				if (selectedList != null) {
					selectedList.clear();
					// Shows the adapter's check boxes and clears checks left from an earlier
					// selection.
					adapter.changeVisibility(true); // visible checkbox
					adapter.clearCheck();
				}
				longTap = true;

				return true;
			}
		};

		lv.setOnItemLongClickListener(longClickListener);

		lv.setOnItemClickListener(clickListener);

		// loads the next page once the end of the list is reached
		lv.setOnScrollListener(new EndlessScrollListener() {

			@Override
			public boolean onLoadMore(int page, int totalItemsCount) {

				// While isComplete is false, each call raises PAGE by one and starts a load; after
				// that, calls do nothing.
				if (!isComplete) {
					PAGE++;

					TaskHelper.execute(new LoadJobs());
				}
				return true;
			}
		});
	}

	public void customLoadMoreDataFromApi(int offset) {
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
	 * thread.
	 */
	public class LoadJobs extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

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
		protected void onPostExecute(final Boolean success) {

			// Removing the footer first lets updateList1's footer count check see zero, so the
			// footer is added back once, only when paging is not complete.
			lv.removeFooterView(loadingFooter);
			updateList1();
			
			
			// The setSelection posted in updateList1 runs after this call returns, so the saved
			// scroll position is the one that stays.
			lv.setSelectionAfterHeaderView();

			// Shows the vol from the latest successful reply, so a failed or dropped load leaves
			// the earlier value.
			totalVol.setText(vol);
			
			// Called after every load; on paging loads the dialog was never shown.
			pDialog.dismiss();

		}
	}

}
