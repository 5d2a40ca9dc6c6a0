/*
 * Shows, in a paged list, the export delivery jobs for one month, fetched from a server whose
 * address comes from shared preferences. onResume and the hidden month buttons start a LoadJobs
 * task at page one on a fresh list. Its background step, updateJSONdata, posts key, types, page,
 * month and year, and turns each returned row into a map of display strings that it adds to that
 * list. onPostExecute then rebuilds the adapter through updateList1, which also sets the scroll
 * listener that asks for the next page until a request reports no more data. A long press turns on
 * a checkbox mode whose picked rows go on for a bulk status update, while a plain tap opens one
 * job's details.
 */
package com.velrilio.dnewiztraffic;

import android.annotation.SuppressLint;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TODAY_DELIVER_EXPORT extends ListActivity {

	JSONParser jsonParser_to_deliver = new JSONParser();
	private String[] c_ids;
	private String[] job_ids;

	private static final String TAG_KEY = "ttodaydc";
	private static final String TAG_TERMINAL_ID = "terminal_id";
	private static final String TAG_VESSEL_ID = "vessel_id";
	private static final String TAG_CONTAINER_ID = "container_id";

	/**
	 * Set in onCreate from the IPADDRESS preference; every page and month is posted to this one
	 * address.
	 */
	private static String READ_TO_DELIVER_URL;
	private static final String TAG_ROT_NO = "rot_no";
	private static final String TAG_RFC = "rfc";
	private static final String TAG_REMARK = "remark";
	private static final String TAG_JOB_NO = "job_no";
	private static final String TAG_RFD = "rfd";
	private static final String TAG_CODE = "code";
	private static final String TAG_ETA_DATE = "eta_date";
	private static final String TAG_BKG_NO = "bkg_no";
	private static final String TAG_POL = "pol";
	private static final String TAG_POD = "pod";
	private static final String TAG_CONTAINER_STATUS = "container_status";
	private static final String TAG_JOB_STATUS = "job_status";
	private static final String TAG_CONTAINER_NO = "container_no";
	private static final String TAG_CONTAINER_NAME = "container_name";
	private static final String TAG_CONTAINER_TYPE = "container_type";
	private static final String TAG_SIZE = "size";
	private static final String TAG_UNIT = "unit";
	private static final String TAG_C_TIME = "c_time";
	private static final String TAG_JOB_TYPE = "job_type";
	private static final String TAG_LAST_DAY = "last_day";
	private static final String TAG_JOB_DEPOT_ID = "depot_id";
	private static final String TAG_NAME = "name";
	private static final String TAG_ID = "id";
	private static final String TAG_DEL_LOCATION = "del_location";
	private static final String TAG_POSTS = "data";

	private JSONArray to_deliver = null;
	/**
	 * Rows of the month being shown, each a map from display keys to strings; each page's load
	 * adds to it, and resume or a month change replaces it with a new list.
	 */
	private ArrayList<HashMap<String, String>> mToDeliverList;
	private ArrayList<HashMap<String, String>> mToDeliverListMonthly;

	/**
	 * Fixed values sent as TYPE and TYPE2 with every page request.
	 */
	private static final String TYPE = "EXPORT";
	private static final String TYPE2 = "DEL";
	private ProgressDialog pDialog;

	private static String IP_ADDRESS;
	ListView lv;
	View loadingFooter;
	simpleCustomAdapter adapter;
	private Button cancel, selectMany;
	/**
	 * Set when a request fails or its response is not success; it stops onLoadMore from asking for
	 * further pages and removes the loading footer.
	 */
	boolean isComplete;
	/**
	 * Month as 1 to 12, sent zero-padded together with currentYear.
	 */
	int currentMonth;
	int currentYear;
	Calendar cal;
	boolean mNextMonth = true;
	private boolean longTap = false;
	/**
	 * Rows picked in checkbox mode; the update button fills it and each long press empties it.
	 */
	private ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String, String>>();
	/**
	 * One-based page number sent with each request; it goes up by one before each further page and
	 * back to 1 on resume or a month change.
	 */
	private int PAGE = 1;
	/**
	 * Only the first load after creation or after a month change shows the progress dialog; later
	 * pages load behind the footer instead.
	 */
	boolean isFirstLoad = true;
	TextView totalVol;
	/**
	 * Total volume text from the latest successful response, shown in totalVol and in its dialog.
	 */
	String vol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_activity);

		SharedPreferences mSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		pDialog = new ProgressDialog(TODAY_DELIVER_EXPORT.this);
		pDialog.setMessage("Loading to deliver...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);

		// Inflated once and reused; updateList1 adds or removes this same view as the paging
		// footer.
		loadingFooter = getLayoutInflater().inflate(R.layout.loadingfooter,
				null, false);

		lv = getListView();
		mToDeliverList = new ArrayList<HashMap<String, String>>();
		// Falls back to a built-in address when the preference is unset.
		IP_ADDRESS = mSharedPrefs.getString("IPADDRESS",
				"http://traffic.example/service");
		READ_TO_DELIVER_URL = IP_ADDRESS;

		final TextView prev_month = (TextView) this
				.findViewById(R.id.prev_month);
		final TextView next_month = (TextView) this
				.findViewById(R.id.next_month);

		// Month navigation is hidden, so the list stays on the month taken from the device clock
		// below, though the click handlers are still wired.
		prev_month.setVisibility(View.GONE);
		next_month.setVisibility(View.GONE);

		TextView mShipImportLabel = (TextView) findViewById(R.id.ship_import_label);
		mShipImportLabel.setText("Delivery - Export");

		TextView rfdLabel = (TextView) findViewById(R.id.item2_b);
		rfdLabel.setText("RFD TIME");

		final Calendar calendar = Calendar.getInstance();
		// Calendar months count from 0, so adding 1 gives 1 to 12: in March MONTH is 2 and
		// currentMonth is 3, later sent as 03.
		currentMonth = calendar.get(Calendar.MONTH) + 1;
		currentYear = calendar.get(Calendar.YEAR);
		Log.d("Current", String.valueOf(currentMonth));

		prev_month.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentMonth >= 1) {
					mNextMonth = false;
					// Calendar rolls the year, so stepping back from January gives December and
					// lowers currentYear by one.
					calendar.add(Calendar.MONTH, -1);
					currentMonth = calendar.get(Calendar.MONTH) + 1;
					currentYear = calendar.get(Calendar.YEAR);
					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);
					// Resets paging so the month change starts from page one on a new list, which a
					// load still running for the old month no longer fills, with the progress
					// dialog shown again.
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
					// Same reset as the previous-month handler; stepping forward from December
					// moves to January of the next year.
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

		// Hidden until a long press; it restarts this activity and finishes the current one, which
		// drops checkbox mode and any picks.
		cancel = (Button) this.findViewById(R.id.cancel);
		cancel.setVisibility(View.INVISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TODAY_DELIVER_EXPORT.this,
						TODAY_DELIVER_EXPORT.class);
				startActivity(intent);
				finish();
			}
		});
		
		selectMany = (Button) this.findViewById(R.id.update);
		selectMany.setVisibility(View.INVISIBLE);
		selectMany.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checkbox index x is the row position in the adapter, whose rows are the ones
				// shown; selectedList is not cleared here, only on a
				// long press.
				for (int x = 0; x < adapter.checkBoxState.length; x++) {
					if (adapter.checkBoxState[x]) {
						selectedList.add(adapter.getItem(x));
					}
				}
				if (selectedList.size() == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							TODAY_DELIVER_EXPORT.this);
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
					builder.create().show();
				} else {
					longTap = false;

					// The picked row maps go to the status screen as one serializable extra, with
					// type bled; the list then leaves checkbox mode, reversing the long-press
					// setup.
					Intent intent = new Intent(TODAY_DELIVER_EXPORT.this,
							INYARD_EXPORT_STATUS.class);
					intent.putExtra("selectedList", selectedList);
					intent.putExtra("type", "bled");
					startActivity(intent);

					selectMany.setVisibility(View.INVISIBLE);
					cancel.setVisibility(View.INVISIBLE);
					adapter.changeVisibility(false);
				}

			}
		});

		totalVol = (TextView) findViewById(R.id.totalVol);
		totalVol.setSelected(true);
		// Tapping the total shows the full vol text in a dialog that is not cancelable, so OK is
		// the only way to close it.
		totalVol.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TODAY_DELIVER_EXPORT.this);
				builder.setTitle("Total Volume");
				builder.setMessage(vol).setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}

						});
				builder.create().show();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This also runs right after onCreate, so the first page loads here. Each return to the
		// screen rebuilds from page one on a new list object, so any load still running finds the
		// list changed and drops its result.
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
	 * Starts a new instance of this same screen on top of the current one, which stays in the back
	 * stack.
	 */
	public void addComment(View v) {
		Intent intent = new Intent(TODAY_DELIVER_EXPORT.this,
				TODAY_DELIVER_EXPORT.class);
		startActivity(intent);
	}

	/**
	 * Runs on the LoadJobs background thread. It posts the filters for the current PAGE, month and
	 * year, and adds one display map per returned row to the list captured at entry; a non-success
	 * reply, or any failure outside a row, sets isComplete.
	 */
	public void updateJSONdata() {
		// The list this load fills; a month change or a return to the screen starts a new one.
		ArrayList<HashMap<String, String>> list = mToDeliverList;
		SharedPreferences mSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		mSharedPrefs.getString("id_export", "null");

		// Building Parameters

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("KEY", TAG_KEY));
			params.add(new BasicNameValuePair("TYPE", TYPE));
			params.add(new BasicNameValuePair("TYPE2", TYPE2));
			String page = String.valueOf(PAGE);
			params.add(new BasicNameValuePair("PAGE", page));
			// Zero-padded to two digits, so month 7 is sent as 07.
			String month = String.format("%02d", currentMonth);
			params.add(new BasicNameValuePair("MONTH", month));
			String year = String.valueOf(currentYear);
			params.add(new BasicNameValuePair("YEAR", year));

			Log.d("LOL", params.toString());

			JSONObject json = jsonParser_to_deliver.makeHttpRequest(
					getApplicationContext(), READ_TO_DELIVER_URL, "POST",
					params);

			Log.d("to deliver attempt", json.toString());
			// If the list was replaced while the request ran, the reply belongs to an older start
			// and is dropped without touching vol or isComplete.
			if (list != mToDeliverList)
				return;

			// A missing response key throws and goes to the outer catch; any value other than
			// success marks the data as ended.
			if (json.getString("response").equalsIgnoreCase("success")) {
				vol = json.optString("vol");
				to_deliver = json.getJSONArray(TAG_POSTS);
				int length = to_deliver.length();

				c_ids = new String[length];
				job_ids = new String[length];

				for (int i = 0; i < to_deliver.length(); i++) {
					JSONObject j = to_deliver.getJSONObject(i);
					try { // a row that can't be read is left out, not the rest of the page
					String code = j.getString(TAG_CODE);
					String contType = j.getString(TAG_CONTAINER_TYPE);
					String rfd = j.getString(TAG_RFD);
					String containerId = j.getString(TAG_CONTAINER_ID);
					String containerName = j.getString(TAG_CONTAINER_NAME);
					String bj_id = j.getString("id");

					c_ids[i] = j.getString(TAG_CONTAINER_ID);
					job_ids[i] = j.getString(TAG_ID);

					HashMap<String, String> map = new HashMap<String, String>();

					String bkgNo = j.getString(TAG_BKG_NO);
					
					map.put(TAG_BKG_NO, bkgNo);
					map.put(TAG_CODE, code);
					map.put(TAG_CONTAINER_TYPE, contType);
					map.put(TAG_RFD, rfd);
					map.put(TAG_CONTAINER_ID, containerId);
					map.put(TAG_CONTAINER_NAME, containerName);
					map.put("name", j.getString("customer_name"));
					map.put("jc_id", j.optString("jc_id"));

					String rfd_date = j.getString(TAG_RFD);
					String rotNo = j.getString(TAG_ROT_NO);

					// rfd arrives as yyyy-MM-dd HH:mm:ss and only its time is kept for the
					// rfd_days column, so a value ending 14:05:00 shows as 14:05.
					SimpleDateFormat serverFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date date = serverFormat.parse(rfd_date);

					SimpleDateFormat shownFormat = new SimpleDateFormat("HH:mm");
					String rfd_format = shownFormat.format(date);

					// Two-line cells join their values with a newline: rotation over booking
					// number, container name over code, and closing time over haulier.
					map.put("rot_bkg", rotNo + "\n" + bkgNo);
					map.put("rfd_days", rfd_format);

					String contName = j.getString(TAG_CONTAINER_NAME);
					String contCode = j.getString(TAG_CODE);

					map.put("contr_size", contName + "\n" + contCode);

					// closing_time is read with the server format and shown as dd/MM/yy HH:mm; a
					// missing or unparsable value drops the whole row through the row catch.
					String closing_time = j.getString("closing_time");
					SimpleDateFormat closingFormat = new SimpleDateFormat(
							"dd/MM/yy HH:mm");
					Date closingDate = serverFormat.parse(closing_time);
					String close_format = closingFormat.format(closingDate);
					String haulier = j.optString("haulier");
					map.put("closing_haulier", close_format + "\n" + haulier);
					map.put("date_delivered", j.getString("date_delivered"));

					map.put("rot", j.getString(TAG_ROT_NO));
					rfd_date = j.getString(TAG_RFD);
					serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					date = serverFormat.parse(rfd_date);
					shownFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
					rfd_format = shownFormat.format(date);
					// The rfd key is overwritten with the full dd/MM/yy HH:mm form, the pattern
					// stringToDate expects when sorting.
					map.put(TAG_RFD, rfd_format);

					// rfc is stored only when the reply's text is not null, so rows without it
					// simply lack the key.
					if (!j.getString(TAG_RFC).equalsIgnoreCase("null")) {
						String rfc = j.getString(TAG_RFC);
						serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						date = serverFormat.parse(rfc);
						shownFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
						String rfc_format = shownFormat.format(date);
						map.put(TAG_RFC, rfc_format);
					}

					map.put("container",
							j.getString(TAG_CONTAINER_NAME) + "/"
									+ j.getString(TAG_CONTAINER_TYPE));
					map.put("haulier", j.getString("haulier"));
					String remark = j.getString("container_remark");
					// Fields whose text is null are stored as empty strings, so the views show
					// nothing rather than the word.
					map.put("remarks",
							(!remark.equalsIgnoreCase("null")) ? j
									.getString("container_remark") : "");
					map.put(TAG_CONTAINER_STATUS,
							(!j.getString(TAG_CONTAINER_STATUS)
									.equalsIgnoreCase("null")) ? j
									.getString(TAG_CONTAINER_STATUS) : "");
					map.put(TAG_JOB_TYPE, j.getString(TAG_JOB_TYPE));
					map.put("vol", j.getString("vol"));
					map.put("eta", j.getString("eta"));
					map.put("pol", j.getString("pol_code") + "/"
							+ j.getString("pod_code"));
					map.put("vessel_name", j.getString("vessel_name"));
					map.put(TAG_JOB_STATUS,
							(!j.getString(TAG_JOB_STATUS).equalsIgnoreCase(
									"null")) ? j.getString(TAG_JOB_STATUS) : "");
					map.put(TAG_ID, bj_id);
					// Added to the captured list, so each new page's rows follow those already
					// loaded.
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
			TaskHelper.showUnreachable(TODAY_DELIVER_EXPORT.this);
		}
	}

	/**
	 * Sorts the given list in place by its rfd values, earliest first, and returns the same list
	 * object. Each comparison parses both strings again with stringToDate, so the maps must hold
	 * rfd in dd/MM/yy HH:mm form, as updateJSONdata sets it.
	 */
	private ArrayList<HashMap<String, String>> sortList(
			ArrayList<HashMap<String, String>> toDeliverList) {

		Collections.sort(toDeliverList, new Comparator<HashMap<String, String>>() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public int compare(HashMap<String, String> lhs,
					HashMap<String, String> rhs) {
				Date lhsDate = stringToDate(lhs.get("rfd"));
				Date rhsDate = stringToDate(rhs.get("rfd"));

				return lhsDate.compareTo(rhsDate);
			}
		});
		return toDeliverList;
	}

	@SuppressLint("SimpleDateFormat")
	private Date stringToDate(String date) {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy HH:mm");
		Date d = null;
		try {
			d = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Log.d("date", date);
		Log.d("datee", String.valueOf(d));
		return d;
	}

	private void updateList() {

		// Binds each row's code, container type and rfd to a plain three-field layout.
		ListAdapter adapter = new SimpleAdapter(this, mToDeliverList,
				R.layout.single_data, new String[] { TAG_CODE,
						TAG_CONTAINER_TYPE, TAG_RFD }, new int[] {
						R.id.vol, R.id.pol, R.id.eta });

		setListAdapter(adapter);
		final ListView lv = getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long idx) {
				LinearLayout linearRow = (LinearLayout) view;
				linearRow.getChildAt(1);
			}
		});

	}

	/**
	 * Rebuilds the screen after each load: footer state, the empty-list message, a new
	 * checkbox-capable adapter over mToDeliverList, and the tap, long-press and paging listeners.
	 */
	private void updateList1() {

		// The footer is shown while more pages may follow and removed once a request reports no
		// more data. It is added once, and not as a row that a tap opens.
		if (isComplete)
			lv.removeFooterView(loadingFooter);
		else {
			if (lv.getFooterViewsCount() == 0)
				lv.addFooterView(loadingFooter, null, false);
		}

		// An empty list shows the no-record text and drops the footer even when more pages may
		// exist.
		if (mToDeliverList.size() == 0) {
			TextView norecord = (TextView) this.findViewById(R.id.norecord);
			norecord.setVisibility(View.VISIBLE);
			lv.removeFooterView(loadingFooter);
		} else {
			TextView norecord = (TextView) this.findViewById(R.id.norecord);
			norecord.setVisibility(View.GONE);
		}

		// Kept so that the rebuilt adapter does not send the user back to the top after each new
		// page.
		final int currentPosition = lv.getFirstVisiblePosition();

		adapter = new simpleCustomAdapter(this, R.layout.multiple_data,
				mToDeliverList, new String[] { "name", "rfd_days", "rot_bkg",
						"contr_size", "closing_haulier" }, new int[] {
						R.id.name, R.id.rfd_days, R.id.rot_bkg,
						R.id.contr_size, R.id.closing_haulier });

		setListAdapter(adapter);
		
		// Posted so it runs after this load's onPostExecute, which calls
		// setSelectionAfterHeaderView after this method, so the list ends on the row that was
		// first visible before the rebuild.
		lv.post(new Runnable() {
			public void run() {
				lv.setSelection(currentPosition);
			}
		});

		lv.setLongClickable(true);
		lv.setChoiceMode(ListView.CHOICE_MODE_NONE);

		AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long idx) {

				// This static flag on the details screen is cleared before the screen starts. The
				// job's id and jc_id pass through shared preferences as bj_ii and jc_id, and
				// commit writes them synchronously, so they are stored before the details screen
				// opens.
				Backlogs_Details_Activity_U.isMyShipment = false;
				Intent intent = new Intent(getApplicationContext(),
						Backlogs_Details_Activity_U.class);
				intent.putExtra("section", "To Deliver - Export");
				SharedPreferences mSharedPrefs = PreferenceManager
						.getDefaultSharedPreferences(TODAY_DELIVER_EXPORT.this);
				SharedPreferences.Editor mEditor = mSharedPrefs.edit();
				// Position indexes the adapter directly, since the list has no header and the
				// footer comes after the rows and cannot be selected.
				mEditor.putString("bj_ii", adapter.getItem(position).get(
						"id"));
				mEditor.putString("jc_id", adapter.getItem(position).get(
						"jc_id"));
				mEditor.commit();
				startActivity(intent);
			}
		};

		// Turns on checkbox mode: shows the update and cancel buttons, empties earlier picks and
		// unchecks every box. Returning true keeps the press from also counting as a tap.
		AdapterView.OnItemLongClickListener longListener = new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long idx) {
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

		lv.setOnItemClickListener(listListener);
		lv.setOnItemLongClickListener(longListener);
		// Ignores the page number the listener passes and uses its own PAGE counter, asking for a
		// page only while isComplete is false; for example, after page 1 loads, scrolling to the
		// end asks for page 2 on the same list. A new listener is set on each rebuild.
		lv.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public boolean onLoadMore(int page, int totalItemsCount) {
				if (!isComplete) {
					PAGE++;
					new LoadJobs().execute();
				}
				return true;
			}
		});

	}

	/**
	 * Runs one page load: updateJSONdata off the main thread, then the list rebuild on it. The
	 * Boolean result is always false and is not read.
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
			// The footer is removed first, so updateList1 adds it back only while more pages may
			// follow.
			lv.removeFooterView(loadingFooter);
			updateList1();
			lv.setSelectionAfterHeaderView();
			// vol holds the total from the last successful reply; a failed or dropped load leaves
			// the earlier value.
			totalVol.setText(vol);
			pDialog.dismiss();
		}
	}
}
