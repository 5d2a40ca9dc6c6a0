/*
 * Android list screen for import jobs to be delivered in one month, loaded from a server page by
 * page. Opening the screen, returning to it and the two month arrows each start a new list, reset
 * paging to page 1 and run LoadJobs. LoadJobs calls updateJSONdata off the UI thread; it posts the
 * month and page and appends the parsed rows to mToDeliverList. LoadJobs then calls updateList1 on
 * the UI thread, which rebuilds the adapter and adds a scroll listener. That listener raises PAGE
 * and starts another load until isComplete is set. A long press switches the list into checkbox
 * selection, and the Update button sends the ticked rows to a status screen.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckedTextView;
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

/**
 * All loading state lives in instance fields shared by the UI thread and the background load, so
 * the order of resets before each LoadJobs matters.
 */
public class TO_DELIVER_IMPORT extends ListActivity {

	/**
	 * One parser is used for every page request made by this screen.
	 */
	JSONParser jsonParser_to_deliver = new JSONParser(); // create JSONParser instance
	// JSON Node names
	private static final String TAG_POSTS = "data";
	/**
	 * Keys read from each row object in the reply's "data" array; several other keys are read as
	 * literals in updateJSONdata.
	 */
	private static final String TAG_ID = "id";
	private static final String TAG_NAME = "name";
	private static final String TAG_VESSEL_ID = "vessel_id";
	private static final String TAG_TERMINAL_ID = "terminal_id";

	private static final String TAG_JOB_TYPE = "job_type";
	private static final String TAG_JOB_DEPOT_ID = "depot_id";
	private static final String TAG_BKG_NO = "bkg_no";
	private static final String TAG_ROT_NO = "rot_no";
	private static final String TAG_POL = "pol";
	private static final String TAG_CONTAINER_NAME = "container_name";
	private static final String TAG_CONTAINER_ID = "container_id";

	private static final String TAG_POD = "pod";

	private static final String TAG_ETA_DATE = "eta_date";
	private static final String TAG_LAST_DAY = "last_day";
	private static final String TAG_JOB_NO = "job_no";

	private static final String TAG_CODE = "code";

	private static final String TAG_CONTAINER_TYPE = "container_type";

	private static final String TAG_CONTAINER_STATUS = "container_status";

	private static final String TAG_C_TIME = "c_time";

	private static final String TAG_RFC = "rfc";

	private static final String TAG_REMARK = "remark";

	private static final String TAG_JOB_STATUS = "job_status";

	private static final String TAG_SIZE = "size";

	private static final String TAG_DEL_LOCATION = "del_location";

	private static final String TAG_RFD = "rfd";

	private static final String TAG_UNIT = "unit";

	private static final String TAG_CONTAINER_NO = "container_no";

	/**
	 * Sent unchanged as the KEY and TYPE POST parameters of every request.
	 */
	private static final String TAG_KEY = "tratd";
	private static final String TYPE = "IMPORT";

	/**
	 * Filled from preferences in onCreate; static, so it is shared by every instance of this
	 * screen.
	 */
	private static String READ_TO_DELIVER_URL;
	private static String IP_ADDRESS;

	// JSONArray of jobs to deliver
	private JSONArray to_deliver = null;

	// Hashmap for ListView
	private ArrayList<HashMap<String, String>> mToDeliverList;
	private ArrayList<HashMap<String, String>> mToDeliverListMonthly;

	/**
	 * Shown only for the first load after isFirstLoad is set, not for the extra pages added while
	 * scrolling.
	 */
	private ProgressDialog pDialog;

	/**
	 * Rebuilt on every updateList1 call; the Update button and the long-press handler read this
	 * latest instance.
	 */
	simpleCustomAdapter adapter;

	private Button selectMany;
	private Button cancel;
	/**
	 * One-based month taken from Calendar.MONTH + 1, so January is 1; sent as two digits with the
	 * year.
	 */
	int currentMonth;
	int currentYear;
	TextView totalVol;

	/**
	 * Set by a long press and cleared when Update sends the selection; in updateList it makes taps
	 * toggle a row's selection instead of opening details.
	 */
	private boolean longTap = false;
	/**
	 * Rows to send to the status screen; cleared on each long press before new ticks are gathered.
	 */
	private ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String, String>>();

	/**
	 * Ids of the last page read, indexed by the row's position in that reply.
	 */
	private String[] job_ids;
	private String[] c_ids;

	/**
	 * The reply's "vol" text, shown in totalVol and in its dialog.
	 */
	String vol;

	/**
	 * Inflated once; updateList1 adds it while more pages may follow and removes it when paging is
	 * complete or the list is empty.
	 */
	View loadingFooter;
	ListView lv;
	/**
	 * One-based page number; the scroll listener raises it, and month changes and onResume put it
	 * back to 1.
	 */
	private int PAGE = 1;
	boolean isFirstLoad = true;
	/**
	 * Set when a reply is not "success" or cannot be read; it stops the scroll listener from
	 * loading more and removes the footer.
	 */
	boolean isComplete = false;
	/**
	 * Records which arrow was pressed last.
	 */
	boolean mNextMonth = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_activity);

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);

		pDialog = new ProgressDialog(TO_DELIVER_IMPORT.this);
		pDialog.setMessage("Loading to deliver...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);

		loadingFooter = getLayoutInflater().inflate(R.layout.loadingfooter,
				null, false);

		// getting the list view
		lv = getListView();
		mToDeliverList = new ArrayList<HashMap<String, String>>();

		// The fallback address applies when no IPADDRESS preference has been saved.
		IP_ADDRESS = sharedPref.getString("IPADDRESS",
				"http://traffic.example/service");
		READ_TO_DELIVER_URL = IP_ADDRESS;

		TextView prev_month = (TextView)findViewById(R.id.prev_month);
		TextView next_month = (TextView)findViewById(R.id.next_month);
		TextView ship_import_label = ((TextView)findViewById(R.id.ship_import_label));
		ship_import_label.setText("To Deliver - Import");

		TextView item5_b = (TextView)findViewById(R.id.item5_b);
		TextView item2_b = (TextView)findViewById(R.id.item2_b);
		item5_b.setText("LAST DAY\nHAULIER");
		item2_b.setText("POD ETA\n# Days");

		// The arrows move this calendar, and month and year are read back from it, so the year
		// rolls over. From month 12, +1 gives month 1 of the next year; from month 1, -1 gives
		// month 12 of the year before.
		calendar = Calendar.getInstance();
		currentMonth = calendar.get(Calendar.MONTH) + 1;
		currentYear = calendar.get(Calendar.YEAR);
		Log.d("Current" ,String.valueOf(currentMonth));

		prev_month.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentMonth >= 1) {

					mNextMonth = false;
					
					calendar.add(Calendar.MONTH, -1);

					currentMonth = calendar.get(Calendar.MONTH) + 1;
					currentYear = calendar.get(Calendar.YEAR);

					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);
					// Restart paging for the new month. isFirstLoad brings back the progress
					// dialog, PAGE starts at 1, and a new list is started so the new month's rows
					// are not appended to the old ones, which a load still running no longer fills.
					isFirstLoad = true;
					PAGE = 1;
					isComplete = false;
					mToDeliverList = new ArrayList<HashMap<String, String>>();
					TaskHelper.execute(new LoadJobs());

				}
			}
		});

		next_month.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentMonth <= 12) {
					
					mNextMonth = true;
					
					calendar.add(Calendar.MONTH, +1);

					currentMonth = calendar.get(Calendar.MONTH) + 1;
					currentYear = calendar.get(Calendar.YEAR);

					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);
					isFirstLoad = true;
					PAGE = 1;
					isComplete = false;
					mToDeliverList = new ArrayList<HashMap<String, String>>();
					TaskHelper.execute(new LoadJobs());

				}
			}
		});

		// Cancel restarts this screen and finishes the current one, which drops selection mode
		// together with every loaded row and the chosen month.
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setVisibility(View.INVISIBLE);

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(TO_DELIVER_IMPORT.this,
						TO_DELIVER_IMPORT.class);
				startActivity(in);
				finish();
			}
		});

		// Hidden until a long press; it gathers the ticked rows and opens the status screen.
		selectMany = (Button) findViewById(R.id.update);
		selectMany.setVisibility(View.INVISIBLE);
		selectMany.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkBoxState is indexed by row position, as the adapter's own rows are, so
				// the ticked rows are taken from the adapter.
				for (int i = 0; i < adapter.checkBoxState.length; i++) {
					if (adapter.checkBoxState[i] == true) {
						selectedList.add(adapter.getItem(i));
					}
				}
				// With nothing ticked, only an alert is shown and selection mode stays on.
				if (selectedList.size() == 0) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							TO_DELIVER_IMPORT.this);
					builder.setMessage(
							"Please check at least one box to update.")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											dialog.dismiss();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					longTap = false;

					// The list goes as a Serializable extra; the buttons and checkboxes are then
					// hidden in this screen.
					Intent in = new Intent(TO_DELIVER_IMPORT.this,
							INYARD_EXPORT_STATUS.class);
					in.putExtra("selectedList", selectedList);
					in.putExtra("type", "blid");
					startActivity(in);
					selectMany.setVisibility(View.INVISIBLE);
					cancel.setVisibility(View.INVISIBLE);
					adapter.changeVisibility(false);
				}

			}
		});

		totalVol = (TextView) findViewById(R.id.totalVol);
		totalVol.setSelected(true);
		totalVol.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Shows the last volume text received; before any successful reply this is still
				// null.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TO_DELIVER_IMPORT.this);
				builder.setTitle("Total Volume");
				builder.setMessage(vol)
						.setCancelable(false)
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

		// This fetches currentMonth again from page 1 on every resume, in place of the rows
		// mToDeliverList already holds.
		mToDeliverList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
		// isFirstLoad is not reset here, so the progress dialog appears on the first resume only,
		// unless a month change set the flag again.
		TaskHelper.execute(new LoadJobs());
	}

	/**
	 * Starts a new instance of this same screen over the current one, without finishing it.
	 */
	public void addComment(View v) {

		Intent i = new Intent(this, TO_DELIVER_IMPORT.class);
		startActivity(i);
	}

	// Parses a "yyyy-MM-dd HH:mm:ss" string, returning null when it cannot be parsed
	private Date stringToDate(String s) {
		// A new formatter on each call; SimpleDateFormat keeps parse state, so one instance is not
		// shared.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = format.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
			date = null;
		}
		Log.d("date", s);
		Log.d("datee", String.valueOf(date));
		return date;
	}

	Calendar cal;
	/**
	 * Moved by the month arrows; the source of currentMonth and currentYear.
	 */
	Calendar calendar;
	/**
	 * This runs on the AsyncTask's background thread. A row with a missing key or a bad date is
	 * left out alone; a reply that can't be read ends paging. A month change or a return to the
	 * screen starts a new list, which a load still running from before leaves alone.
	 */
	public void updateJSONdata() {
		// The list reference is taken before the blocking request. If a month change or a resume
		// replaces the field meanwhile, the check after the request sees a different object and
		// drops this reply.
		ArrayList<HashMap<String, String>> list = mToDeliverList;
		try {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

			// Read only for the log lines below.
			String userId = sharedPref.getString("id_export", "null");

			// Building an array list
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// POST parameters
			params.add(new BasicNameValuePair("KEY", TAG_KEY));
			params.add(new BasicNameValuePair("TYPE", TYPE));
			params.add(new BasicNameValuePair("PAGE", "" + PAGE));
			// Zero-padded to two digits, so month 3 is sent as "03".
			params.add(new BasicNameValuePair("MONTH", "" + String.format("%02d", currentMonth)));
			params.add(new BasicNameValuePair("YEAR", ""
					+ currentYear));

			Log.d("LOL", params.toString());

			Log.d("aaa", TAG_KEY);
			Log.d("baa", userId);
			Log.d("caa", TYPE);

			System.out.println(TAG_KEY);
			// getting product details by making HTTP request
			Log.d("request!", "starting");
			// Posting user data to script
			JSONObject json_to_deliver = jsonParser_to_deliver
					.makeHttpRequest(getApplicationContext(), READ_TO_DELIVER_URL, "POST",
							params);
			// A null reply would throw here and land in the outer catch, which ends paging and
			// shows the unreachable notice.
			Log.d("to deliver attempt", json_to_deliver.toString());
			if (list != mToDeliverList)
				return;

			// A missing "response" key throws into the outer catch; any value other than
			// "success", in any letter case, ends paging.
			if (json_to_deliver.getString("response").equalsIgnoreCase("success")) {

				// optString gives an empty string when the reply has no "vol".
				vol = json_to_deliver.optString("vol");

				to_deliver = json_to_deliver.getJSONArray(TAG_POSTS);

				// Sized to this page; a row skipped by the row catch leaves its slots null.
				c_ids = new String[to_deliver.length()];
				job_ids = new String[to_deliver.length()];

				// looping through all posts according to the json object
				// returned
				for (int i = 0; i < to_deliver.length(); i++) {
					JSONObject c = to_deliver.getJSONObject(i);
					try { // a row that can't be read is left out, not the rest of the page
					// Storing each json item in variable
					String code = c.getString(TAG_CODE);
					String container_type = c.getString(TAG_CONTAINER_TYPE);
					String rfd = c.getString(TAG_RFD);
					String container_id = c.getString("container_id");
					String container_name = c.getString("container_name");
					String id = c.getString(TAG_ID);

					c_ids[i] = c.getString("container_id");
					job_ids[i] = c.getString(TAG_ID);

					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();

					// adding each child node to HashMap key => value

					String bkg_no = c.getString(TAG_BKG_NO);

					map.put(TAG_BKG_NO, bkg_no);
					map.put(TAG_CODE, code);
					map.put(TAG_CONTAINER_TYPE, container_type);
					map.put(TAG_RFD, rfd);
					map.put("container_id", container_id);
					map.put("container_name", container_name);

					// optString keeps rows that lack jc_id, storing an empty string instead of
					// dropping the row.
					map.put("jc_id", c.optString("jc_id"));

					// User new fields
					map.put("name", c.getString("customer_name"));

					// Two-line cells joined with "\n" match the two-line column headings set in
					// onCreate.
					map.put("rot_bkg", c.getString(TAG_ROT_NO) + "\n"
							+ bkg_no);

					// Dates are reformatted from "yyyy-MM-dd HH:mm:ss" to "dd/MM/yy HH:mm",
					// dropping the seconds and the century.
					SimpleDateFormat sdfO = new SimpleDateFormat(
							"dd/MM/yy HH:mm");

					Date etaDate = null, lastDay = null;
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");

					// A date that fails to parse throws ParseException into the row catch, so only
					// this row is lost.
					etaDate = sdf.parse(c.getString("eta_date"));

					map.put("rfd_days",
							(sdfO.format(etaDate) + "\n" + c.optString("days")));

					map.put("contr_size", c.getString(TAG_CONTAINER_NAME)
							+ "\n" + c.getString(TAG_CODE));

					lastDay = sdf.parse(c.getString(TAG_LAST_DAY));

					map.put("closing_haulier",
							(sdfO.format(lastDay) + "\n" + c
									.getString("haulier")));

					// User new fields

					map.put(TAG_ETA_DATE, c.getString(TAG_ETA_DATE));
					map.put("rot", c.getString(TAG_ROT_NO));
					// Replaces the raw rfd value stored earlier with its reformatted form.
					map.put(TAG_RFD,
							sdfO.format(sdf.parse(c.getString(TAG_RFD))));
					// A JSON null reads back as the text "null"; in that case the rfc key is left
					// out of the map.
					if (!c.getString(TAG_RFC)
							.equalsIgnoreCase("null")) {
						map.put(TAG_RFC,
								sdfO.format(sdf.parse(c.getString(TAG_RFC))));
					}

					map.put("container",
							container_name + "/"
									+ c.getString(TAG_CONTAINER_TYPE));
					map.put("haulier",
							c.getString("haulier"));

					// Server nulls, read as the text "null", are shown as empty strings in this
					// field and the next ones.
					map.put("remarks",
							c.getString("container_remark").equalsIgnoreCase("null") ? ""
									: c.getString("container_remark"));
					map.put(TAG_CONTAINER_STATUS,
							c.getString(TAG_CONTAINER_STATUS).equalsIgnoreCase(
									"null") ? "" : c
									.getString(TAG_CONTAINER_STATUS));

					map.put(TAG_JOB_TYPE, c.getString(TAG_JOB_TYPE));

					map.put("vol", c.getString("vol"));
					map.put("eta", c.getString("eta"));
					map.put("pol", c.getString("pol_code") + "/"
							+ c.getString("pod_code"));
					map.put("vessel_name", c.getString("vessel_name"));

					map.put(TAG_JOB_STATUS, c
							.getString(TAG_JOB_STATUS)
							.equalsIgnoreCase("null") ? ""
							: c.getString(TAG_JOB_STATUS));
					map.put("id", id);

					// adding HashList to ArrayList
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
			TaskHelper.showUnreachable(TO_DELIVER_IMPORT.this);
		}
	}

	/**
	 * Updating parsed JSON data into ListView
	 * */
	private void updateList() {
		// Binds keys to views by position: code to vol, container_type to pol, rfd to eta.
		String[] from = { "code", "container_type", "rfd" };

		// Ids of views in listview_layout
		int[] to = { R.id.vol, R.id.pol, R.id.eta, };
		// Instantiating an adapter to store values into list
		SimpleAdapter adapter = new SimpleAdapter(TO_DELIVER_IMPORT.this,
				mToDeliverList, R.layout.multiple_data_u, from, to);
		// Setting adapter to listview
		setListAdapter(adapter);

		ListView lv = getListView();

		OnItemClickListener listener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				if (!longTap) {

					Intent i = new Intent(getApplicationContext(),
							Backlogs_Details_activity.class);

					SharedPreferences.Editor settings = PreferenceManager
							.getDefaultSharedPreferences(
									TO_DELIVER_IMPORT.this).edit();

					// Indexes job_ids and c_ids by the tapped position, and saves the ids in
					// preferences before the details screen starts.
					settings.putString("bj_i", job_ids[position]);
					settings.putString("bc_i", c_ids[position]);
					settings.commit();

					startActivity(i);
				} else if (longTap) {
					CheckedTextView checkbox = (CheckedTextView) view
							.findViewById(R.id.checkmark);

					checkbox.setVisibility(View.VISIBLE);

					// HashMap equality compares contents, so a tap toggles the row in or out of
					// the selection.
					if (selectedList.contains(mToDeliverList.get(position))) {
						selectedList.remove(mToDeliverList.get(position));
						checkbox.setVisibility(View.INVISIBLE);

					} else {
						selectedList.add(mToDeliverList.get(position));
					}

				}

			}
		};

		OnItemLongClickListener longListener = new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {

				selectMany.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);

				if (selectedList != null) {
					selectedList.clear();
				}

				longTap = true;

				return true;
			}
		};

		lv.setOnItemClickListener(listener);
		lv.setOnItemLongClickListener(longListener);
	}

	/**
	 * Updating parsed JSON data into ListView
	 * */
	private void updateList1() {

		// The footer is added only when none is present, and as a non-selectable view so tapping
		// it opens nothing.
		if (isComplete) {
			lv.removeFooterView(loadingFooter);
		} else if (lv.getFooterViewsCount() == 0) {
			// Not a row that a tap opens, and added once.
			lv.addFooterView(loadingFooter, null, false);
		}


		// An empty list shows the "no record" text and drops the footer even when paging is not
		// complete.
		if(mToDeliverList.size() == 0) {
			TextView norecord = (TextView) findViewById(R.id.norecord);
			norecord.setVisibility(View.VISIBLE);
			lv.removeFooterView(loadingFooter);

		} else {
			TextView norecord = (TextView) findViewById(R.id.norecord);
			norecord.setVisibility(View.GONE);
		}

		// Setting a new adapter resets the scroll. The posted setSelection runs after
		// onPostExecute's setSelectionAfterHeaderView, so the user's first visible row is what
		// stays on screen.
		final int currentPosition = lv.getFirstVisiblePosition();

		String[] from = new String[]{"name", "rfd_days", "rot_bkg", "contr_size", "closing_haulier"};
		int[] to = new int[]{R.id.name, R.id.rfd_days, R.id.rot_bkg, R.id.contr_size, R.id.closing_haulier};

		adapter = new simpleCustomAdapter(TO_DELIVER_IMPORT.this,
				R.layout.multiple_data, mToDeliverList, from, to);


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
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Static flag on the details screen, cleared before each launch from here.
				Backlogs_Details_Activity_U.isMyShipment = false;

				Intent i = new Intent(getApplicationContext(),
						Backlogs_Details_Activity_U.class);
				i.putExtra("section", "To Deliver - Import");

				SharedPreferences.Editor settings = PreferenceManager
						.getDefaultSharedPreferences(
								TO_DELIVER_IMPORT.this).edit();

				// The id and jc_id come from the adapter row at the tapped position; commit writes
				// them at once, before the new screen starts.
				settings.putString("bj_ii", adapter.getItem(position).get("id"));
				settings.putString("jc_id", adapter.getItem(position).get("jc_id"));
				settings.commit();

				startActivity(i);

			}
		};

		OnItemLongClickListener longListener = new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {

				selectMany.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);

				// A new long press clears earlier ticks and shows the checkboxes; the ticked rows
				// are read from checkBoxState when Update is pressed.
				if (selectedList != null) {
					selectedList.clear();
					adapter.changeVisibility(true);
					adapter.clearCheck();
				}

				longTap = true;

				return true;
			}
		};

		lv.setOnItemLongClickListener(longListener);
		lv.setOnItemClickListener(listener);

		// A new scroll listener is set on each rebuild. onLoadMore raises PAGE and starts one more
		// load unless isComplete is set, and returns true in both cases.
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

	public void customLoadMoreDataFromApi(int page) {
	}

	/**
	 * Each instance runs one request: onPreExecute and onPostExecute run on the UI thread, and
	 * doInBackground runs the network call.
	 */
	public class LoadJobs extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

			// Clearing the flag before showing the dialog keeps later page loads from showing it
			// again.
			if (isFirstLoad) {

				isFirstLoad = false;

				pDialog.show();
			}

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			updateJSONdata();

			// The result is not used by onPostExecute.
			return false;
		}

		/**
		 * After completing background task dismiss the progress dialog and
		 * show the data in UI
		 **/
		protected void onPostExecute(Boolean result) {
			// Removed first so that updateList1 adds it back only when more pages may follow.
			lv.removeFooterView(loadingFooter);

			updateList1();
			lv.setSelectionAfterHeaderView();

			// Holds the volume from the last successful reply, or an empty string if that reply
			// had none.
			totalVol.setText(vol);
			pDialog.dismiss();
		}

	}
}
