/*
 * Shows a month-filtered, paged list of import containers waiting to be collected, loaded from a
 * service URL read from default preferences. Each LoadJobs run posts KEY, TYPE, PAGE, MONTH and
 * YEAR, appends the page's rows to mToCollectList in the background, and then rebuilds the list
 * view on the UI thread through updateList1. Scrolling to the end asks for the next page until
 * isComplete is set, while the month buttons and onResume reset PAGE, isComplete and the list
 * before loading page 1 again. A tap saves the row's id and jc_id to preferences and opens the
 * detail screen. A long press turns on check boxes, and the update button sends the checked rows
 * on as an extra.
 */
package com.velrilio.dnewiztraffic;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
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

public class TO_COLLECT_IMPORT extends ListActivity {

	// Progress Dialog
	private ProgressDialog pDialog;

	// Creating JSON Parser object
	JSONParser jsonParser_to_collect = new JSONParser();

	/**
	 * mToCollectList holds every row loaded for the current month, in list order; item positions
	 * index directly into it.
	 */
	private ArrayList<HashMap<String, String>> mToCollectList, mToCollectListMonthly;

	boolean mNextMonth = true;

	// service url, read from preferences
	private static String IP_ADDRESS;
	/**
	 * Set in onCreate from the IPADDRESS preference, the same value as IP_ADDRESS, and every page
	 * request is posted here; being static, it is rewritten by each new instance.
	 */
	private static String READ_TO_COLLECT_URL;

	// JSON Node names
	private static final String TAG_KEY = "tratc";
	/**
	 * TAG_KEY and TYPE are sent as the fixed KEY and TYPE fields of every request; the other TAG_
	 * constants name fields of each row in the reply's data array and the map keys they are stored
	 * under.
	 */
	private static final String TYPE = "IMPORT";
	private static final String TAG_POSTS = "data";
	private static final String TAG_ID = "id";
	private static final String TAG_NAME = "name";
	private static final String TAG_CODE = "code";
	private static final String TAG_SIZE = "size";
	private static final String TAG_UNIT = "unit";
	private static final String TAG_POD = "pod";
	private static final String TAG_ROT_NO = "rot_no";
	private static final String TAG_BKG_NO = "bkg_no";
	private static final String TAG_POL = "pol";
	private static final String TAG_LAST_DAY = "last_day";
	private static final String TAG_C_TIME = "c_time";
	private static final String TAG_CONTAINER_NO = "container_no";
	private static final String TAG_JOB_TYPE = "job_type";
	private static final String TAG_CONTAINER_TYPE = "container_type";
	private static final String TAG_RFC = "rfc";
	private static final String TAG_RFD = "rfd";
	private static final String TAG_ETA_DATE = "eta_date";
	private static final String TAG_DEL_LOCATION = "del_location";
	private static final String TAG_JOB_NO = "job_no";
	private static final String TAG_CONTAINER_NAME = "container_name";
	private static final String TAG_CONTAINER_ID = "container_id";
	private static final String TAG_CONTAINER_STATUS = "container_status";
	private static final String TAG_VESSEL_ID = "vessel_id";
	private static final String TAG_TERMINAL_ID = "terminal_id";
	private static final String TAG_JOB_STATUS = "job_status";
	private static final String TAG_REMARK = "remark";
	private static final String TAG_JOB_DEPOT_ID = "depot_id";
	// jobs JSONArray
	private JSONArray to_collect = null;
	private String[] job_ids, c_ids;
	private Button cancel, selectMany;
	/**
	 * Filled from the checked rows when the update button is pressed, emptied at each long press,
	 * and passed whole to the next screen.
	 */
	private ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String, String>>();
	simpleCustomAdapter adapter;
	private boolean longTap = false;
	/**
	 * One-based page number sent with each request: the scroll listener raises it before each
	 * further load, and month changes and onResume put it back to 1.
	 */
	private int PAGE = 1;

	ListView lv;
	Calendar cal;
	/**
	 * Calendar.MONTH counts from 0, so one is added to give 1 to 12; the request sends it
	 * zero-padded.
	 */
	int currentMonth, currentYear;
	View loadingFooter;
	/**
	 * Set when the server answers anything but success or the reply can't be read; it stops
	 * further page requests and keeps the loading footer off.
	 */
	boolean isComplete;
	/**
	 * Only a load that starts with this true shows the progress dialog; onResume does not set it,
	 * so later returns to the screen reload without the dialog.
	 */
	boolean isFirstLoad = true;
	TextView totalVol;
	/**
	 * Total volume text from the last successful reply; a failed page leaves the previous value in
	 * place.
	 */
	String vol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_activity);

		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(TO_COLLECT_IMPORT.this);
		// One dialog is reused by every load; it can be cancelled with back, which does not stop
		// the load.
		pDialog = new ProgressDialog(TO_COLLECT_IMPORT.this);
		pDialog.setMessage("Loading to collect...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);

		// Inflated once and added or removed by updateList1 and onPostExecute as paging goes on.
		loadingFooter = getLayoutInflater().inflate(R.layout.loadingfooter,
				null, false);
		lv = getListView();

		mToCollectList = new ArrayList<HashMap<String, String>>();
		IP_ADDRESS = preferences.getString("IPADDRESS",
				"http://portal.example/service");
		READ_TO_COLLECT_URL = IP_ADDRESS;

		TextView prevMonth = (TextView) findViewById(R.id.prev_month);
		TextView nextMonth = (TextView) findViewById(R.id.next_month);
		// The two-line headers match the two-line cells built in updateJSONdata: days over
		// haulier, and delivered date over RFC date.
		TextView item5 = (TextView) findViewById(R.id.item5_b);// DAYS BACKLOG
		item5.setText("DAYS BACKLOG\nHAULIER");
		TextView item2 = (TextView) findViewById(R.id.item2_b);// DELIVERED
		item2.setText("DELIVERED\nMT RFC");
		item2.setTextSize(TypedValue.COMPLEX_UNIT_SP,9);

TextView header = (TextView) findViewById(R.id.ship_import_label);
header.setText("To Collect - Import");
		// show current Month and current Year
		final Calendar c = Calendar.getInstance();
		// No load starts in onCreate; onResume runs next and loads page 1 of this month.
		currentMonth = c.get(Calendar.MONTH) + 1;
		currentYear = c.get(Calendar.YEAR);
		Log.d("Current", String.valueOf(currentMonth));

		prevMonth.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (currentMonth >= 1) {
					mNextMonth = false;
					// Calendar.add rolls the year as well, so stepping back from month 1 gives
					// month 12 of the year before.
					c.add(Calendar.MONTH, -1);
					currentMonth = c.get(Calendar.MONTH) + 1;
					currentYear = c.get(Calendar.YEAR);
					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);
					// Paging state is reset before the reload so the new month starts at page 1,
					// shows the progress dialog, and fills a new list, which a load still running for
					// the previous month no longer fills.
					isFirstLoad = true;
					isComplete = false;
					PAGE = 1;
					mToCollectList = new ArrayList<HashMap<String, String>>();
					TaskHelper.execute(new LoadJobs());

				}

			}
		});

		nextMonth.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (currentMonth <= 12) {
					mNextMonth = true;
					// Stepping forward from month 12 gives month 1 of the next year.
					c.add(Calendar.MONTH, 1);
					currentMonth = c.get(Calendar.MONTH) + 1;
					currentYear = c.get(Calendar.YEAR);
					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);
				isFirstLoad = true;
				isComplete = false;
				PAGE = 1;
				mToCollectList = new ArrayList<HashMap<String, String>>();
				TaskHelper.execute(new LoadJobs());
				}

			}
		});

		cancel = (Button) findViewById(R.id.cancel);
		cancel.setVisibility(View.INVISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Restarting this screen and finishing the current one leaves selection mode and
				// reloads the list from page 1.
				Intent myIntent = new Intent(TO_COLLECT_IMPORT.this,
						TO_COLLECT_IMPORT.class);
				TO_COLLECT_IMPORT.this.startActivity(myIntent);
				TO_COLLECT_IMPORT.this.finish();

			}

		});

		selectMany = (Button) findViewById(R.id.update);
		selectMany.setVisibility(View.INVISIBLE);
		selectMany.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// checkBoxState indexes match the adapter's rows, so each checked box maps to the
				// row shown at the same index.
				for (int i = 0; i < adapter.checkBoxState.length; i++) {
					if (adapter.checkBoxState[i] == true) {
						// Adds the row the adapter returns for each checked index; nothing is
						// removed from selectedList here, only at the next long press.
						selectedList.add(adapter.getItem(i));
					}
				}

				if (selectedList.size() == 0) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							TO_COLLECT_IMPORT.this);
					builder.setMessage(
									"Please check at least one box to update.")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												final DialogInterface dialog,
												final int which) {
											dialog.dismiss();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					longTap = false;
					// Sends every selected row and a fixed type extra, then hides both buttons and
					// turns the adapter's check boxes off.
					Intent myIntent = new Intent(TO_COLLECT_IMPORT.this,INYARD_EXPORT_STATUS.class);
					myIntent.putExtra("selectedList", selectedList);
					myIntent.putExtra("type", "blic");
					TO_COLLECT_IMPORT.this.startActivity(myIntent);
					cancel.setVisibility(View.INVISIBLE);
					selectMany.setVisibility(View.INVISIBLE);
					adapter.changeVisibility(false);
				}

			}

		});

		totalVol = (TextView) findViewById(R.id.totalVol);
		totalVol.setSelected(true);
		totalVol.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(TO_COLLECT_IMPORT.this);
				builder.setTitle("Total Volume");
				// The text can be longer than the label shows, so a tap shows it in full; the
				// dialog can't be cancelled with back and closes only through OK.
				builder.setMessage(vol).setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(final DialogInterface dialog, final int id) {

											}
										});

				final AlertDialog alert = builder.create();
				alert.show();
			}
		});

	}

	/**
	 * Runs after onCreate and on every return to the screen, reloading the current month from page
	 * 1 into a new list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A new list, not a cleared one, lets a load still running see that its list was replaced
		// and drop its reply.
		mToCollectList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
		TaskHelper.execute(new LoadJobs());
	}

	public void addComment(final View v) {
		Intent myIntent = new Intent(TO_COLLECT_IMPORT.this, TO_COLLECT_IMPORT.class);
		TO_COLLECT_IMPORT.this.startActivity(myIntent);
	}

	/**
	 * Async Task that loads one page of jobs and refreshes the list
	 * */
	public class LoadJobs extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			if (isFirstLoad) {
				isFirstLoad = false;
				pDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(final Void... params) {
			updateJSONdata();
			// The result isn't read; the outcome reaches the UI through mToCollectList, isComplete
			// and vol.
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			// The footer is removed first and updateList1 adds it back only while isComplete is
			// false.
			lv.removeFooterView(loadingFooter);
			updateList1();
			// updateList1 has already posted a restore of the earlier scroll position, which runs
			// after this call and keeps the reader's place.
			lv.setSelectionAfterHeaderView();
			totalVol.setText(vol);

			// Called after every load, including loads that didn't show the dialog.
			pDialog.dismiss();
		}
	}

	/**
	 * Runs on the background thread and reads PAGE, currentMonth and currentYear as they stand
	 * when the request is built.
	 */
	public void updateJSONdata() {
		// The list this load fills; a month change or a return to the screen starts a new one.
		ArrayList<HashMap<String, String>> list = mToCollectList;
		try {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("KEY", TAG_KEY));
			params.add(new BasicNameValuePair("TYPE", TYPE));
			params.add(new BasicNameValuePair("PAGE", String.valueOf(PAGE)));
			// A month such as 7 is sent as 07.
			params.add(new BasicNameValuePair("MONTH", String.format("%02d", currentMonth)));
			params.add(new BasicNameValuePair("YEAR", String.valueOf(currentYear)));

			// getting JSON string from URL
			JSONObject json = jsonParser_to_collect.makeHttpRequest(getApplicationContext(), READ_TO_COLLECT_URL, "POST", params);// http method POST

			// Check your log cat for JSON reponse
			Log.d("to deliver attempt", json.toString());
			// If the month changed or the screen came back while the request ran, the reply
			// belongs to a replaced list and is dropped, leaving isComplete and vol as they are.
			if (list != mToCollectList)
				return;

			// A missing response field throws into the outer catch; any value other than success,
			// in any case, is taken as no more pages.
			if (json.getString("response").equalsIgnoreCase("success")) {

				// optString gives an empty string when the reply has no vol field.
				vol = json.optString("vol");

				to_collect = json.getJSONArray(TAG_POSTS);
				// Sized afresh for each page, so they hold only the latest page's ids.
				c_ids = new String[to_collect.length()];
				job_ids = new String[to_collect.length()];

				// looping through all jobs
				for (int i = 0; i < to_collect.length(); i++) {
					JSONObject c = to_collect.getJSONObject(i);
					try { // a row that can't be read is left out, not the rest of the page
					// Storing each json item in variable
					String code = c.getString(TAG_CODE);
					String container_type = c.getString(TAG_CONTAINER_TYPE);
					String rfc = c.getString(TAG_RFC);
					String container_id = c.getString(TAG_CONTAINER_ID);
					String container_name = c.getString(TAG_CONTAINER_NAME);
					String id = c.getString(TAG_ID);
					c_ids[i] = c.getString(TAG_CONTAINER_ID);
					job_ids[i] = c.getString(TAG_ID);
					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();
					// adding each child node to HashMap key => value
					String bkg_no = c.getString(TAG_BKG_NO);
					map.put(TAG_BKG_NO, bkg_no);
					map.put(TAG_CODE, code);
					map.put(TAG_CONTAINER_TYPE, container_type);
					map.put(TAG_CONTAINER_ID, container_id);
					map.put(TAG_CONTAINER_NAME, container_name);
					map.put(TAG_ID, id);
					map.put("jc_id", c.optString("jc_id"));

					// The customer_name field is stored under name, the first column of the row
					// layout.
					map.put("name", c.getString("customer_name"));
					map.put("rot_bkg", c.getString(TAG_ROT_NO) + "\n" + bkg_no);

					// Delivered date over RFC date, each turned from yyyy-MM-dd HH:mm:ss into
					// dd/MM/yy HH:mm; a date that fails to parse throws and drops only this row.
					map.put("rfd_days", new SimpleDateFormat("dd/MM/yy HH:mm")
							.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
									.parse(c.getString("date_delivered")))
							+ "\n"
							+ new SimpleDateFormat("dd/MM/yy HH:mm")
									.format(new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss")
											.parse(c.getString(TAG_RFC))));

					map.put("contr_size",
							c.getString(TAG_CONTAINER_NAME) + "\n"
									+ c.getString(TAG_CODE));
					// Unlike most fields here, a missing haulier gives an empty line, not a
					// dropped row.
					map.put("closing_haulier",
							c.getString("days") + "\n"
									+ c.optString("haulier"));

					map.put("date_delivered", c.getString("date_delivered"));
					map.put("rot", c.getString(TAG_ROT_NO));

					map.put("rfd", new SimpleDateFormat("dd/MM/yy HH:mm")
							.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
									.parse(c.getString("rfd"))));
					map.put("rfc", new SimpleDateFormat("dd/MM/yy HH:mm")
							.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
									.parse(c.getString("rfc"))));
					map.put("container", c.getString(TAG_CONTAINER_NAME) + "/"
							+ c.getString(TAG_CONTAINER_TYPE));
					map.put("haulier", c.getString("haulier"));
					// A JSON null comes back from getString as the text null, which is shown as
					// empty.
					map.put("remarks",
							!c.getString("container_remark").equalsIgnoreCase(
									"null") ? c.getString("container_remark")
									: "");
					map.put("container_status",
							c.getString(TAG_CONTAINER_STATUS));
					map.put(TAG_JOB_TYPE, c.getString(TAG_JOB_TYPE));
					map.put("vol", c.getString("vol"));
					map.put("eta", c.getString("eta"));
					map.put("pol", c.getString("pol_code") + "/"
							+ c.getString("pod_code"));
					map.put("vessel_name", c.getString("vessel_name"));
					// Same rule as remarks: the text null becomes an empty status.
					map.put(TAG_JOB_STATUS, !c.getString(TAG_JOB_STATUS)
							.equalsIgnoreCase("null") ? c
							.getString(TAG_JOB_STATUS) : "");

					// Rows are appended, so the list grows page by page until a month change or a
					// return to the screen starts a new one.
					list.add(map);
					} catch (Exception rowError) {
						rowError.printStackTrace();
					}
				}
			} else
				isComplete = true;

		} catch (Exception e) {
			e.printStackTrace();
			// A reply that can't be read ends paging and is said, so no page is skipped unseen.
			isComplete = true;
			// The page counter is not rolled back, so paging stops at the page that failed.
			TaskHelper.showUnreachable(TO_COLLECT_IMPORT.this);
		}

	}

	// String to Date
	private Date stringToDate(final String aDate) {

		SimpleDateFormat simpledateformat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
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
		final ListAdapter adapter = new SimpleAdapter(this, mToCollectList,
				R.layout.single_data, new String[] { TAG_CODE,
						TAG_CONTAINER_TYPE, TAG_RFC }, new int[] { R.id.vol,
						R.id.pol, R.id.eta });

		setListAdapter(adapter);

		// selecting single ListView item
		final ListView lv = getListView();

		// opening the shipment detail for the first item
		lv.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, final long id) {

				if (position == 0) {
					final Intent in = new Intent(getApplicationContext(),
							My_Shipment_Detail_Import.class);
					startActivity(in);

				}

			}

		});
	}

	/**
	 * Rebuilds the adapter over the whole list after every page, so earlier pages stay visible and
	 * new rows appear below them.
	 */
	private void updateList1() {
		// The loading footer stays visible only while further pages may exist.
		// Not a row that a tap opens, and added once.
		if (isComplete)
			lv.removeFooterView(loadingFooter);
		else if (lv.getFooterViewsCount() == 0)
			lv.addFooterView(loadingFooter, null, false);

		// An empty list shows the no-record text and drops the footer even while more pages may
		// exist; for example, a first page that succeeds with no rows leaves isComplete false but
		// still shows no footer.
		if (mToCollectList.size() == 0) {
			TextView no_record = (TextView) findViewById(R.id.norecord);
			no_record.setVisibility(View.VISIBLE);
			lv.removeFooterView(loadingFooter);
		} else {
			TextView no_record = (TextView) findViewById(R.id.norecord);
			no_record.setVisibility(View.GONE);
		}

		// Taken before the adapter is replaced, then set again in a posted runnable once the list
		// has laid out the new adapter.
		final int currentPosition = lv.getFirstVisiblePosition();

		// Keys map to views in order: name, rfd_days, rot_bkg, contr_size and closing_haulier fill
		// the five text views of each row.
		adapter = new simpleCustomAdapter(TO_COLLECT_IMPORT.this, R.layout.multiple_data, mToCollectList,
				new String[] { "name", "rfd_days", "rot_bkg", "contr_size","closing_haulier"}, new int[] { R.id.name, R.id.rfd_days,
						R.id.rot_bkg,R.id.contr_size, R.id.closing_haulier });

		setListAdapter(adapter);

		lv.post(new Runnable() {

			@Override
			public void run() {
				lv.setSelection(currentPosition);
			}
		});

		lv.setLongClickable(true);
		lv.setChoiceMode(ListView.CHOICE_MODE_NONE);

		OnItemClickListener listener = new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Static flag read by the detail screen, set before it starts.
				Backlogs_Details_Activity_U.isMyShipment = false;
				Intent in = new Intent(getApplicationContext(), Backlogs_Details_Activity_U.class);
				in.putExtra("section", "To Collect - Import");
				// pass the selected job to the detail screen via preferences
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TO_COLLECT_IMPORT.this);
				Editor editor = preferences.edit();
				// The footer was added as not selectable, so taps on it don't reach here and
				// position indexes the list rows.
				editor.putString("bj_ii",adapter.getItem(position).get("id"));
				editor.putString("jc_id",adapter.getItem(position).get("jc_id"));
				// commit writes synchronously, so both values are stored before the detail screen
				// starts.
				editor.commit();
				startActivity(in);

			}

		};
		AdapterView.OnItemLongClickListener longPress = new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Enters selection mode: shows both buttons, empties any earlier selection and
				// shows cleared check boxes; returning true stops a tap firing as well.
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

		lv.setOnItemClickListener(listener);
		lv.setOnItemLongClickListener(longPress);

		// A new listener is set after every page; each further load raises PAGE before the task
		// reads it, and none starts once isComplete is true.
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
}
