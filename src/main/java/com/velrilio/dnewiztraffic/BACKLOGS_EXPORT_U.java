/*
 * Shows export backlog jobs for one calendar month, fetched page by page from a JSON service for
 * the user id stored under id_export. onResume starts a fresh list and runs LoadJobs, whose
 * background step updateJSONdata appends one page of parsed rows to mJobList; onPostExecute then
 * calls displayMonthly, which keeps the rows whose rfd falls in currentMonth and currentYear,
 * sorts them by rfd, asks the server for that month's total volume and calls updateList to rebuild
 * the adapter. Scrolling the list raises PAGE and runs LoadJobs again until a reply other than
 * success sets isComplete. The month arrows and the sort button re-filter and re-sort rows already
 * loaded, and a long press enters a select mode whose ticked rows go to PC_Status_U_Activity.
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
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BACKLOGS_EXPORT_U extends ListActivity {

	/**
	 * Sent as the TYPE parameter of every page request.
	 */
	private static final String TYPE = "EXPORT";
	Button sort;
	/**
	 * Both take the same preference value in onCreate; being static, they hold whatever the last
	 * instance read.
	 */
	private static String SERVER_URL;
	private static String IP_ADDRESS;
	JSONParser jsonParser = new JSONParser();
	private ProgressDialog pDialog;
	// JSON Node names
	private static final String TAG_POSTS = "data";
	private static final String TAG_ID = "id";
	private static final String TAG_NAME = "customer_name";
	private static final String TAG_CODE = "code";
	private static final String TAG_JOB_STATUS = "job_status";
	private static final String TAG_TERMINAL_ID = "terminal_id";
	private static final String TAG_CONTAINER_TYPE = "container_type";
	private static final String TAG_DEL_LOCATION = "del_location";
	private static final String TAG_C_NAME = "customer_name";
	private static final String TAG_JOB_DEPOT_ID = "depot_id";
	private static final String TAG_UNIT = "unit";
	private static final String TAG_SIZE = "size";
	private static final String TAG_CONTAINER_NO = "container_name";
	private static final String TAG_JOB_NO = "job_no";
	private static final String TAG_ETA_DATE = "eta_date";
	private static final String TAG_CONTAINER_STATUS = "container_status";
	private static final String TAG_VESSEL_ID = "vessel_id";
	private static final String TAG_C_TIME = "c_time";
	private static final String TAG_LAST_DAY = "last_day";
	private static final String TAG_KEY = "bl";
	private static final String TAG_JOB_TYPE = "job_type";
	private static final String TAG_CONTAINER_ID = "container_id";
	private static final String TAG_REMARK = "remark";
	private static final String TAG_RFD = "rfd";
	private static final String TAG_BKG_NO = "bkg_no";
	private static final String TAG_POL = "pol";
	private static final String TAG_POD = "pod";
	private static final String TAG_RFC = "rfc";

	// users JSONArray
	private JSONArray jobs = null;

	TextView total;
	/**
	 * Every row fetched since the last onResume, across all pages; onResume replaces it rather
	 * than clearing it, so a fetch still running can tell its list is stale.
	 */
	private ArrayList<HashMap<String, String>> mJobList;
	/**
	 * Rows of mJobList in the shown month, sorted; the adapter and every position-based listener
	 * index this list.
	 */
	private ArrayList<HashMap<String, String>> mJobListMonthly;
	private ArrayList<HashMap<String, String>> mCommentLista;
	private ArrayList<HashMap<String, String>> mCommentList;
	/**
	 * Rows ticked in select mode; the update button adds to it and only a long press clears it.
	 */
	private ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String, String>>();
	simpleCustomAdapter adapter;
	/**
	 * Reallocated to the page's length on each successful fetch, so they describe only the latest
	 * page.
	 */
	private String[] c_names, c_ids, c_no, job_ids, job_container_status;
	/**
	 * Counts of rows whose container status is TO COL or TO DEL, compared case-insensitively.
	 */
	private int to_col = 0, to_del = 0;
	ListView lv;

	String name;
	/**
	 * sorting chooses the direction of the next displayMonthly sort and flips on each call: false
	 * gives newest first. Once isComplete is set no further page is requested.
	 */
	boolean sorting = false, isComplete;
	boolean mNextMonth = true;
	private boolean longTap = false, sortAsc = true, sortName = false;
	private Button cancel, selectMany;
	View loadingFooter;
	/**
	 * Shown month (1 to 12) and year, set to today in onCreate and moved by the month arrows.
	 */
	int currentMonth, currentYear;
	Calendar cal;
	/**
	 * Page number sent with each fetch; onResume resets it to 1 and the scroll listener raises it.
	 */
	private int PAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_activity);
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading to backlogs...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		// Each tap re-runs displayMonthly, which flips sorting, so taps alternate newest-first and
		// oldest-first.
		sort = (Button) findViewById(R.id.sort);
		sort.setClickable(true);
		sort.setBackgroundResource(R.drawable.desc_arrow);
		sort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BACKLOGS_EXPORT_U.this.displayMonthly();
			}
		});
		to_del = 0;
		to_col = 0;
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		loadingFooter = getLayoutInflater().inflate(R.layout.loadingfooter,
				null, false);
		lv = getListView();
		mJobList = new ArrayList<HashMap<String, String>>();
		// The service address comes from the IPADDRESS preference, with a fixed default when it is
		// unset.
		IP_ADDRESS = sharedPrefs.getString("IPADDRESS",
				"http://service-host.example/service");
		SERVER_URL = IP_ADDRESS;

		((TextView) findViewById(R.id.ship_import_label))
				.setText("Backlogs - Export MT");
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setVisibility(View.INVISIBLE);
		// Starting a new instance and finishing this one drops select mode and every loaded row;
		// the new instance reloads from page 1.
		cancel.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BACKLOGS_EXPORT_U.this,
						BACKLOGS_EXPORT_U.class);
				startActivity(intent);
				finish();

			}
		});
		selectMany = (Button) findViewById(R.id.update);
		selectMany.setVisibility(View.INVISIBLE);
		selectMany.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkBoxState is indexed like mJobListMonthly, because the adapter is
				// built on that list in updateList.
				for (int i = 0; i < adapter.checkBoxState.length; i++) {
					if (adapter.checkBoxState[i]) {
						selectedList.add(mJobListMonthly.get(i));
					}
				}
				if (selectedList.size() == 0) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
							BACKLOGS_EXPORT_U.this);
					dialogBuilder
							.setMessage("Please check at least one box to update.");
					dialogBuilder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
					AlertDialog alertDialog = dialogBuilder.create();
					alertDialog.show();
				} else {
					// The buttons and checkboxes are hidden after launching the status screen, but
					// selectedList keeps its rows until the next long press.
					longTap = false;
					Intent intent = new Intent(BACKLOGS_EXPORT_U.this,
							PC_Status_U_Activity.class);
					// Passed as a Serializable extra, which ArrayList and HashMap both implement.
					intent.putExtra("selectedList", selectedList);
					intent.putExtra("type", "ble");
					startActivity(intent);
					cancel.setVisibility(View.INVISIBLE);
					selectMany.setVisibility(View.INVISIBLE);
					adapter.changeVisibility(false);
				}
			}
		});
		final TextView prevMonth = (TextView) findViewById(R.id.prev_month);
		TextView nextMonth = (TextView) findViewById(R.id.next_month);
		// One Calendar, captured by both arrow listeners, drives month stepping; currentMonth adds
		// 1 because Calendar.MONTH counts from 0.
		final Calendar calendar = Calendar.getInstance();
		currentMonth = calendar.get(Calendar.MONTH) + 1;
		currentYear = calendar.get(Calendar.YEAR);
		Log.d("Current", String.valueOf(currentMonth));
		prevMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentMonth >= 1) {
					// sorting is cleared so the displayMonthly below shows newest first.
					mNextMonth = false;
					sorting = false;
					sort.setBackgroundResource(R.drawable.asc_arrow);
					// Calendar.add rolls the year: stepping back from month 1 of year Y gives
					// month 12 of year Y-1.
					calendar.add(Calendar.MONTH, -1);
					currentMonth = calendar.get(Calendar.MONTH) + 1;
					currentYear = calendar.get(Calendar.YEAR);
					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);
					displayMonthly();
				}
			}
		});
		nextMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentMonth <= 12) {
					mNextMonth = true;
					sorting = false;
					sort.setBackgroundResource(R.drawable.asc_arrow);
					// Stepping forward from month 12 of year Y gives month 1 of year Y+1.
					calendar.add(Calendar.MONTH, 1);
					currentMonth = calendar.get(Calendar.MONTH) + 1;
					currentYear = calendar.get(Calendar.YEAR);
					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);
					displayMonthly();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		sorting = false;
		// Reload from page 1 in place of the rows already loaded, so each row shows once.
		mJobList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
		// onResume also runs right after onCreate, so this is the first load as well as the reload
		// on return.
		TaskHelper.execute(new LoadJobs());
	}

	public void addComment(View v) {
		Intent i = new Intent(this, BACKLOGS_EXPORT_U.class);
		startActivity(i);
	}

	/**
	 * Orders maps by the string form of the value at key, so numbers compare as text: "10" sorts
	 * before "9".
	 */
	class MapComparator implements Comparator<Map<String, String>> {
		private final String key;

		public MapComparator(String key) {
			this.key = key;
		}

		public int compare(Map<String, String> first, Map<String, String> second) {
			// TODO: Null checking, both for maps and values
			Object firstValue = first.get(key);
			Object secondValue = second.get(key);
			return firstValue.toString().compareTo(secondValue.toString());
		}
	}

	/**
	 * Rebuilds mJobListMonthly from mJobList on each call; the rows are the same map objects, not
	 * copies.
	 */
	private void displayMonthly() {
		mJobListMonthly = new ArrayList<HashMap<String, String>>();
		int month, year;
		Date date;
		for (int i = 0; i < mJobList.size(); i++) {

			// Every stored row's rfd is in dd/M/yy HH:mm form, because updateJSONdata drops a row
			// whose server rfd fails to parse.
			date = stringToDate(mJobList.get(i).get("rfd"));
			Log.d("Date", String.valueOf(date));
			cal = Calendar.getInstance();
			cal.setTime(date);
			month = cal.get(Calendar.MONTH);
			year = cal.get(Calendar.YEAR);
			// Calendar.MONTH is 0-based, so it is raised by one to match the 1-based currentMonth.
			month = cal.get(Calendar.MONTH) + 1;
			Log.d("Date1", String.valueOf(month) + " " + String.valueOf(year));
			if (month == currentMonth && year == currentYear) {
				mJobListMonthly.add(mJobList.get(i));
			}

		}
		// Direction alternates on each call: sorting true sorts oldest first and clears it,
		// otherwise newest first and sets it, and the arrow icon then shows the direction the next
		// tap gives.
		if (sorting) {
			// oldest first
			Collections.sort(mJobListMonthly,
					new Comparator<HashMap<String, String>>() {
						SimpleDateFormat f = new SimpleDateFormat(
								"dd/M/yy HH:mm");

						@Override
						public int compare(HashMap<String, String> lhs,
								HashMap<String, String> rhs) {
							// An rfd that fails to parse makes the pair compare as equal rather
							// than stopping the sort.
							try {
								return f.parse(lhs.get("rfd")).compareTo(
										f.parse(rhs.get("rfd")));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							return 0;
						}
					});
			sorting = false;
			sort.setBackgroundResource(R.drawable.desc_arrow);
		} else {
			// newest first
			Collections.sort(mJobListMonthly,
					new Comparator<HashMap<String, String>>() {
						SimpleDateFormat f = new SimpleDateFormat(
								"dd/M/yy HH:mm");

						@Override
						public int compare(HashMap<String, String> lhs,
								HashMap<String, String> rhs) {
							try {
								return f.parse(rhs.get("rfd")).compareTo(
										f.parse(lhs.get("rfd")));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							return 0;
						}
					});
			sorting = true;
			sort.setBackgroundResource(R.drawable.asc_arrow);
		}
		// The volume request runs asynchronously; updateList does not wait for it.
		totalVol();
		updateList();
	}

	/**
	 * POSTs the shown month and year with KEY cvol and writes the reply's response string into the
	 * totalVol view, whose tap shows the full text in a dialog. Network errors are only printed,
	 * leaving the previous text in place.
	 */
	private void totalVol() {
		StringRequest request = new StringRequest(Request.Method.POST,
				IP_ADDRESS,
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						try {

							Log.d("Login response", response);
							// getString throws when response is missing; the catch below swallows
							// that, so the view keeps its old text.
							final String res = new JSONObject(response)
									.getString("response");
							if (res != null) {
								((TextView) findViewById(R.id.totalVol)).setText(res);
								((TextView) findViewById(R.id.totalVol)).setSelected(true);
								((TextView) findViewById(R.id.totalVol)).setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										AlertDialog.Builder builder = new AlertDialog.Builder(BACKLOGS_EXPORT_U.this);
										builder.setTitle("Total Volume");
										builder.setMessage(res)
												.setCancelable(false)
												.setPositiveButton(
														"OK",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
															}
														});
										builder.create().show();
										
									}
								});
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				SharedPreferences sharedPrefs = PreferenceManager
						.getDefaultSharedPreferences(BACKLOGS_EXPORT_U.this);
				// A missing user id is sent as the text null.
				String userId = sharedPrefs.getString("id_export", "null");
				Map<String, String> params = new HashMap<String, String>();
				params.put("KEY", "cvol");
				params.put("USER_ID", userId);
				params.put("TYPE", "bl");
				params.put("TYPE1", "EXPORT");
				params.put("DATA", "rfd");
				// The month is zero-padded: month 3 is sent as 03.
				params.put("MON", String.format("%02d", currentMonth));
				params.put("YR", String.valueOf(currentYear));
				return params;
			}
		};
		MySingleton.getInstance(this).addToRequestQueue(request);

	}

	/**
	 * Fetches one page off the main thread, then redisplays on it. Each run appends to mJobList,
	 * so callers set PAGE before starting it.
	 */
	public class LoadJobs extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Only the first run in a screen instance shows the dialog; later pages rely on the
			// list footer.
			if (isFirstLoad) {
				isFirstLoad = false;
				pDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Reset here, so after each load the counters cover only that page's rows.
			to_del = 0;
			to_col = 0;
			updateJSONdata();
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// The footer comes off here and updateList puts it back while more pages may follow.
			lv.removeFooterView(loadingFooter);
			displayMonthly();
			pDialog.dismiss();
		}
	}

	/**
	 * Cleared by the first LoadJobs and never set back, so reloads from onResume show no dialog.
	 */
	boolean isFirstLoad = true;

	/**
	 * A return to the screen starts a new list, which a load still running from before leaves
	 * alone.
	 */
	public void updateJSONdata() {
		// Captured before the blocking request, since onResume may swap in a new list meanwhile.
		ArrayList<HashMap<String, String>> list = mJobList;
		try {
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(BACKLOGS_EXPORT_U.this);
			String userId = sharedPrefs.getString("id_export", "null");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("KEY", TAG_KEY));
			params.add(new BasicNameValuePair("USER_ID", userId));
			params.add(new BasicNameValuePair("TYPE", TYPE));
			params.add(new BasicNameValuePair("PAGE", String.valueOf(PAGE)));
			// getting JSON string from URL
			System.out.println(TAG_KEY);
			Log.d("request!", "starting");
			JSONObject json = jsonParser.makeHttpRequest(
					getApplicationContext(), SERVER_URL, "POST",
					params);
			Log.d("to deliver attempt", json.toString());
			// Reference comparison: if onResume replaced mJobList during the request, this page
			// belongs to the old list and is dropped, leaving isComplete untouched.
			if (list != mJobList)
				return;

			if (json.getString("response").equalsIgnoreCase(
					"success")) {
				jobs = json.getJSONArray(TAG_POSTS);

				c_names = new String[jobs.length()];
				c_ids = new String[jobs.length()];
				c_no = new String[jobs.length()];
				job_ids = new String[jobs.length()];
				job_container_status = new String[jobs.length()];

				for (int i = 0; i < jobs.length(); i++) {
					JSONObject c = jobs.getJSONObject(i);
					try { // a row that can't be read is left out, not the rest of the page
					String code, container_type, container_status, eta_date;

					// getString throws for a missing key, so a row lacking any required field is
					// skipped; optString fields fall back to empty text instead.
					code = c.getString(TAG_CODE);

					container_type = c.getString(TAG_CONTAINER_TYPE);

					container_status = c.getString(TAG_CONTAINER_STATUS);
					name = c.getString(TAG_C_NAME);
					eta_date = c.getString(TAG_ETA_DATE);
					c_ids[i] = c.getString(TAG_CONTAINER_ID);
					c_no[i] = c.getString(TAG_CONTAINER_NO);
					job_ids[i] = c.getString(TAG_ID);

					c_names[i] = c.getString(TAG_C_NAME);

					job_container_status[i] = c
							.getString(TAG_CONTAINER_STATUS);
					if (job_container_status[i].equalsIgnoreCase("TO COL")) {
						to_col++;
					}
					if (job_container_status[i].equalsIgnoreCase("TO DEL")) {
						to_del++;
					}

					String rfc = c.getString(TAG_RFC);
					String container_id = c.getString(TAG_CONTAINER_ID);
					String job_id = c.getString(TAG_ID);
					c_ids[i] = c.getString(TAG_CONTAINER_ID);
					c_no[i] = c.getString(TAG_CONTAINER_NO);
					job_ids[i] = c.getString(TAG_ID);

					String code_type = code + "/\n" + container_type;
					String status_eta = container_status + "/\n"
							+ eta_date;

					HashMap<String, String> map = new HashMap<String, String>();

					String bkg_no = c.getString(TAG_BKG_NO);
					map.put(TAG_BKG_NO, bkg_no);
					map.put(TAG_CODE, code);
					map.put(TAG_CONTAINER_TYPE, container_type);
					map.put(TAG_RFC, rfc);
					map.put(TAG_CONTAINER_ID, container_id);
					map.put(TAG_ID, job_id);
					map.put(TAG_CONTAINER_STATUS,
							c.getString(TAG_CONTAINER_STATUS));
					// Keys written twice keep the later value: code ends up holding the customer
					// name, container_type the code, a slash, a newline and the type, and
					// container_status the status, a slash, a newline and the ETA date.
					map.put("code", name);
					map.put("container_type", code_type);
					map.put("container_status", status_eta);
					map.put("jc_id", c.optString("jc_id"));
					map.put("container_name", c.getString("container_name"));
					map.put("vol", c.optString("vol"));
					map.put("pod", c.optString("pol_code") + "\n"
							+ c.optString("pod_code"));
					map.put("vessel", c.optString("vessel_name"));
					// rfd is turned from the server's yyyy-MM-dd HH:mm:ss into dd/M/yy HH:mm, the
					// form displayMonthly parses; the month has no leading zero, so month 4 is
					// written 4, not 04.
					String rfdText = c.optString("rfd");
					SimpleDateFormat rfdServerFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date rfdDate = rfdServerFormat.parse(rfdText);
					String rfd = new SimpleDateFormat("dd/M/yy HH:mm")
							.format(rfdDate);
					map.put("rfd", rfd);
					map.put("name", c.getString("customer_name"));
					map.put("rot_bkg",
							c.getString("rot_no") + "\n" + bkg_no);
					String rfdDaysText = c.getString("rfd");
					SimpleDateFormat rfdDaysServerFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date rfdDaysDate = rfdDaysServerFormat.parse(rfdDaysText);
					// Same instant as rfd but with a two-digit month, followed by the days value
					// on a second line.
					String rfdDays = new SimpleDateFormat("dd/MM/yy HH:mm")
							.format(rfdDaysDate);

					map.put("rfd_days",
							rfdDays + "\n" + c.optString("days"));
					map.put("contr_size",
							c.getString("container_name") + "\n"
									+ c.getString("code"));
					// closing_time is required and must parse, or the whole row is skipped.
					String closingText = c.getString("closing_time");
					SimpleDateFormat closingServerFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date closingDate = closingServerFormat.parse(closingText);
					String closing = new SimpleDateFormat("dd/MM/yy HH:mm")
							.format(closingDate);

					map.put("closing_haulier",
							closing + "\n" + c.optString("haulier"));
					map.put("date_delivered", c.getString("date_delivered"));
					// org.json's getString turns a JSON null into the text null, which is shown as
					// empty.
					map.put("remarks",
							!c.getString("container_remark").equalsIgnoreCase("null") ? c
									.getString("container_remark") : "");
					// Rows are appended across pages, so the list holds every page fetched since
					// the screen last started over.
					list.add(map);
					} catch (Exception rowError) {
						rowError.printStackTrace();
					}
				}

			} else {
				// Any response value other than success marks the list complete; rows already
				// loaded stay.
				isComplete = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A reply that can't be read ends paging and is said, so no page is skipped unseen.
			isComplete = true;
			TaskHelper.showUnreachable(BACKLOGS_EXPORT_U.this);
		}
	}

	/**
	 * Shows the footer while more pages may follow and hides it once paging is complete or the
	 * month is empty. The adapter is rebuilt over the monthly list, so positions in the listeners
	 * index mJobListMonthly.
	 */
	private void updateList() {
		if (isComplete) {
			lv.removeFooterView(loadingFooter);
		} else if (lv.getFooterViewsCount() == 0) {
			// Sort and the month arrows redraw with the footer still there, so it is added once,
			// and not as a row that a tap opens.
			lv.addFooterView(loadingFooter, null, false);
		}
		// With no rows for the month the no-record label shows and the footer is removed.
		if (mJobListMonthly.size() == 0) {
			((TextView) findViewById(R.id.norecord)).setVisibility(View.VISIBLE);
			lv.removeFooterView(loadingFooter);
		} else {
			((TextView) findViewById(R.id.norecord)).setVisibility(View.GONE);
		}
		// Read before setListAdapter resets the scroll; posting the restore lets the new adapter
		// lay out first.
		final int currentPosition = lv.getFirstVisiblePosition();
		// Each column key fills the view id at the same index: name goes to R.id.name, rfd_days to
		// R.id.rfd_days, and so on.
		adapter = new simpleCustomAdapter(BACKLOGS_EXPORT_U.this,
				R.layout.multiple_data, mJobListMonthly,
				new String[] { "name", "rfd_days", "rot_bkg", "contr_size",
						"closing_haulier" }, new int[] { R.id.name,
						R.id.rfd_days, R.id.rot_bkg, R.id.contr_size,
						R.id.closing_haulier });
		setListAdapter(adapter);

		// keep the scroll position after the adapter is replaced
		lv.post(new Runnable() {
			@Override
			public void run() {
				lv.setSelection(currentPosition);
			}
		});

		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Backlogs_Details_Activity_U.isMyShipment = false;
				Intent intent = new Intent(getApplicationContext(),
						Backlogs_Details_Activity_U.class);
				intent.putExtra("section", "Backlogs - Export");
				SharedPreferences sharedPrefs = PreferenceManager
						.getDefaultSharedPreferences(BACKLOGS_EXPORT_U.this);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				// The row's id and jc_id go to the details screen through default shared
				// preferences under bj_ii and jc_id, not as intent extras; commit writes them
				// synchronously before the activity starts.
				editor.putString("bj_ii", mJobListMonthly.get(position)
						.get("id"));
				editor.putString("jc_id", mJobListMonthly.get(position)
						.get("jc_id"));
				editor.commit();
				startActivity(intent);

			}
		};
		// A long press only enters select mode: it shows the update and cancel buttons, empties
		// selectedList and unticks every box; position is not used, so the pressed row is not
		// ticked by it.
		AdapterView.OnItemLongClickListener longListener = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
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
		lv.setOnItemLongClickListener(longListener);
		// A new listener is set on every rebuild; the page requested comes from PAGE, not from the
		// page argument.
		lv.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public boolean onLoadMore(int page, int totalItemsCount) {
				// load the next page until the server reports no more data
				if (!isComplete) {
					sorting = false;
					// Raised before the task starts, so the fetch reads the new page number; this
					// run goes through execute directly rather than TaskHelper.
					PAGE++;
					new LoadJobs().execute();
				}

				return true;
			}
		});

	}

	/**
	 * Parses dd/M/yy HH:mm and returns null, after printing the error, when the text does not
	 * parse.
	 */
	private Date stringToDate(String aDate) {
		Date date = null;
		SimpleDateFormat formatter = new SimpleDateFormat("dd/M/yy HH:mm");
		try {
			date = formatter.parse(aDate);

		} catch (ParseException e) {

			e.printStackTrace();
		}
		return date;
	}
}
