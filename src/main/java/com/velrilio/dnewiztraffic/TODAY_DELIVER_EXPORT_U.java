/*
 * Shows a paged list of export delivery jobs fetched from a server address kept in default
 * preferences, and lets the user sort it by its rfd time, open one row, or pass several checked
 * rows to another screen. Each return to the screen resets to page 1 and runs LoadJobs, whose
 * worker step updateJSONdata posts the request and turns each row of the reply into a string map
 * in mToDeliverList; scrolling to the end fetches the next page into the same list. After each
 * load, displayMonthly copies mToDeliverList into mToDeliverListMonthly, sorts the copy and calls
 * updateList, which builds a fresh adapter and listeners over it. The fields sorting, PAGE and
 * isComplete are shared by these steps, and isComplete stops further paging.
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

public class TODAY_DELIVER_EXPORT_U extends ListActivity {
	//Show to deliver
	JSONParser jsonParser_to_deliver = new JSONParser();	
	/**
	 * Shown under the last row while more pages may follow; updateList adds it only when none is
	 * attached, and onPostExecute removes it before each redraw.
	 */
	View loadingFooter;
	// url to get the to-deliver list
	private static String READ_TO_DELIVER_URL ;
	
	// JSON Node names
	private static final String TAG_POSTS = "data";
	private static final String TAG_VESSEL_ID = "vessel_id";
	private static final String TAG_CONTAINER_STATUS = "container_status";
	private static final String TAG_TERMINAL_ID = "terminal_id";
	private static final String TAG_ETA_DATE = "eta_date";
	private static final String TAG_JOB_NO = "job_no";
	private static final String TAG_JOB_TYPE = "job_type";
	private static final String TAG_CONTAINER_ID = "container_id";
	private static final String TAG_BKG_NO = "bkg_no";
	private static final String TAG_REMARK = "remark";
	private static final String TAG_JOB_STATUS = "job_status";
	private static final String TAG_POL = "pol";
	private static final String TAG_POD = "pod";
	private static final String TAG_DEL_LOCATION = "del_location";
	private static final String TAG_JOB_DEPOT_ID = "depot_id";
	private static final String TAG_LAST_DAY = "last_day";
	private static final String TAG_UNIT = "unit";
	private static final String TAG_NAME = "customer_name";
	private static final String TAG_RFD = "rfd";
	private static final String TAG_C_TIME = "c_time";
	private static final String TAG_CONTAINER_TYPE = "container_type";
	private static final String TAG_SIZE = "size";
	private static final String TAG_CODE = "code";
	private static final String TAG_RFC = "rfc";
	private static final String TAG_CONTAINER_NAME = "container_name";
	private static final String TAG_ID = "id";
	/**
	 * Sent as the KEY request parameter, together with TYPE and TYPE2 below, to pick what the
	 * server returns.
	 */
	private static final String TAG_KEY = "todaydc";
	private static final String TYPE2 = "DEL";
	private static final String TYPE = "EXPORT";

	// total volume
	String vol;
	 TextView totalVol;

	Calendar cal;
	/**
	 * Kept 1-based (1 to 12), since Calendar.MONTH counts from 0.
	 */
	int currentMonth;
	int currentYear;

	boolean mNextMonth = true;
	
	// Content layout
	  simpleCustomAdapter adapter;
	 ListView lv;

	// Layout Footer # Bottom
	private Button cancel;
	private Button sortingName;
	private Button sort;

	/**
	 * Indexed by a row's position in the reply, not in mToDeliverList, so a row left out leaves
	 * its slot null or part-filled.
	 */
	private String[] c_ids, c_no, job_ids, rfd;

	// Sorting
	boolean sorting = false;
	private ProgressDialog pDialog;

	// Button
	private Button selectMany;

	// ArrayList of related to_deliver
	private ArrayList<HashMap<String, String>> mToDeliverList;
	/**
	 * The sorted copy the adapter shows; click positions and the checkbox indexes of the adapter
	 * both index into this list.
	 */
	private ArrayList<HashMap<String, String>> mToDeliverListMonthly;
	/**
	 * Emptied only by a long press, which is what starts a multi-selection; the update button
	 * appends the checked rows to it.
	 */
	private ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String, String>>();

	private boolean longTap = false;

	/**
	 * Set once the server answers without success or a reply can't be read; it stops onLoadMore
	 * from fetching and removes the footer.
	 */
	boolean isComplete;
	private boolean sortAsc = true;
	private boolean sortName = false;

	// The json data's JSONArray
	private JSONArray to_deliver = null;

	// Service address
	private static String IP_ADDRESS;

	// Pagination
	private int PAGE = 1;
	/**
	 * Limits the progress dialog to the first load of this activity instance; later reloads and
	 * pages load without it.
	 */
	boolean isFirstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_activity);
		// get SHARE PREFERENCES
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading to deliver...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);

		// Inflated once here and reused, so the same view is added and removed as the footer each
		// time.
		loadingFooter = getLayoutInflater().inflate(R.layout.loadingfooter,
				null, false);

		lv = getListView();

		mToDeliverList = new ArrayList<HashMap<String, String>>();

		// Static, so the address read here is shared by every instance of this screen; the default
		// applies when the preference was never set.
		IP_ADDRESS = sharedPref
				.getString("IPADDRESS", "http://traffic.example/service");
		READ_TO_DELIVER_URL = IP_ADDRESS;
		TextView title = (TextView) findViewById(R.id.ship_import_label);
		title.setText("Delivery - Export");
	
		// The month arrows stay hidden, although their listeners below are still attached.
		final TextView prevMonth = (TextView) findViewById(R.id.prev_month);
		prevMonth.setVisibility(View.GONE);
		final TextView nextMonth = (TextView) findViewById(R.id.next_month);
		nextMonth.setVisibility(View.GONE);
	
		TextView item2_b = (TextView) findViewById(R.id.item2_b);
		item2_b.setText("RFD TIME");
		sort = (Button) findViewById(R.id.sort);
		sort.setClickable(true);
		// The arrow shows the order the next tap applies, since displayMonthly flips it after
		// every sort.
		sort.setBackgroundResource(R.drawable.desc_arrow);
		sort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-sorts the rows already loaded, toggling between oldest and newest first; no
				// request is made.
				displayMonthly();
			}
		});

		final Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is 0-based, so January gives 0 + 1 = 1.
		currentMonth = calendar.get(Calendar.MONTH) + 1;
		currentYear = calendar.get(Calendar.YEAR);
		Log.d("Current", String.valueOf(currentMonth));

		prevMonth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (currentMonth >= 1) {

					// sort monthly

					mNextMonth = false;
					// With sorting false, displayMonthly sorts newest first and then sets sorting
					// back to true.
					sorting = false;
					sort.setBackgroundResource(R.drawable.desc_arrow);

					// Calendar.add rolls the year too: stepping back from month 1 gives month 12
					// of the year before.
					calendar.add(Calendar.MONTH, -1);
					currentMonth = calendar.get(Calendar.MONTH) + 1;
					currentYear = calendar.get(Calendar.YEAR);
					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);

					/*
					 * To deliver Sort monthly
					 */
					displayMonthly();

				}

			}
		});

		nextMonth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (currentMonth <= 12) {
					// sort monthly

					mNextMonth = true;
					sorting = false;
					sort.setBackgroundResource(R.drawable.desc_arrow);

					calendar.add(Calendar.MONTH, 1);
					currentMonth = calendar.get(Calendar.MONTH) + 1;
					currentYear = calendar.get(Calendar.YEAR);
					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);

					// displayMonthly reads neither currentMonth nor currentYear; it only re-sorts
					// the whole loaded list.
					displayMonthly();

				}
			}
		});

		// Button Reset
		cancel = (Button) findViewById(R.id.cancel);
		// Hidden until a long press starts a multi-selection.
		cancel.setVisibility(View.INVISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts a new instance of this screen and finishes this one, which drops the
				// selection and reloads from page 1.
				Intent intent = new Intent(TODAY_DELIVER_EXPORT_U.this,
						TODAY_DELIVER_EXPORT_U.class);
				startActivity(intent);
				TODAY_DELIVER_EXPORT_U.this.finish();
			}
		});

		// Button Update selected
		selectMany = (Button) findViewById(R.id.update);
		selectMany.setVisibility(View.INVISIBLE);
		selectMany.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checkbox index i matches row i of mToDeliverListMonthly, the list the adapter
				// was built on.
				for (int i = 0; i < adapter.checkBoxState.length; i++) {
					if (adapter.checkBoxState[i] == true) {
						selectedList.add(mToDeliverListMonthly.get(i));
					}
				}
				// warn if no hashmap selected
				if (selectedList.size() == 0) {
					// To show alert dialog when no data
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							TODAY_DELIVER_EXPORT_U.this);
					alertDialogBuilder
							.setMessage(
									"Please check at least one box to update.");
					alertDialogBuilder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();

				} else {
					longTap = false;
					Intent intent = new Intent(TODAY_DELIVER_EXPORT_U.this,
							PC_Status_U_Activity.class);
					// ArrayList and HashMap are Serializable, so the whole list of row maps
					// travels in the intent.
					intent.putExtra("selectedList", selectedList);
					intent.putExtra("type", "ble");
					startActivity(intent);

					// Leaves selection mode: both buttons hide and the adapter hides its
					// checkboxes.
					cancel.setVisibility(View.INVISIBLE);
					selectMany.setVisibility(View.INVISIBLE);
					adapter.changeVisibility(false);
				}

			}
		});

		totalVol = (TextView) findViewById(R.id.totalVol);
		totalVol.setSelected(true);
		totalVol.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TODAY_DELIVER_EXPORT_U.this);
				builder.setTitle("Total Volume");
				// vol holds the total from the latest successful page, or null before any such
				// page.
				builder.setMessage(vol).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
				});
					builder.create().show();

				

			}
		});

	}

	

	/**
	 * Runs on every return to the screen and loads from page 1 again into a new list, which a
	 * load still running from before leaves alone.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		sorting = false;

		// Reload from page 1 in place of the rows already loaded, so each row shows once.
		mToDeliverList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
		// LoadJobs reads PAGE and isComplete, so both are reset above before it starts.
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
	 * Restarts this screen
	 * */
	public void addComment(View v) {
		// Unlike the cancel button, this starts a new copy without finishing the current one.
		Intent i = new Intent(this, TODAY_DELIVER_EXPORT_U.class);
		startActivity(i);
	}

	/**
	 * Background Async Task to Load all
	 * */
	public class LoadJobs extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			// Cleared before the dialog shows, so only the first LoadJobs of this instance shows
			// it.
			if(isFirstLoad){
				isFirstLoad = false;
				pDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			// The network call runs here on the worker thread; the returned false is not read by
			// onPostExecute.
			updateJSONdata();

			return false;
		}

		protected void onPostExecute(Boolean result) {
			// Removed first; updateList adds it back when isComplete is still false.
			lv.removeFooterView(loadingFooter);

			// The flip in displayMonthly runs here too, so after a load with sorting false the
			// rows show newest first.
			displayMonthly();

			totalVol.setText(vol);

			// dismiss the dialog after loading
			pDialog.dismiss();

		}

	}

	/**
	 * Sorts by the rfd text in the format dd/M/yy HH:mm, the same format updateJSONdata writes,
	 * and flips sorting so the next call reverses the order.
	 */
	private void displayMonthly() {
		mToDeliverListMonthly = new ArrayList<HashMap<String, String>>();

		// Sorting a copy leaves mToDeliverList in the order the pages arrived, which later pages
		// append to.
		mToDeliverListMonthly.addAll(mToDeliverList);

		// True means the previous sort was newest first, so this one goes oldest first.
		if (sorting) {
			Collections.sort(mToDeliverListMonthly,
					new Comparator<HashMap<String, String>>() {
						// With the two-digit year pattern yy, SimpleDateFormat places the year
						// within 80 years before and 20 after the time the format was created.
						SimpleDateFormat f = new SimpleDateFormat(
								"dd/M/yy HH:mm");

						public int compare(HashMap<String, String> lhs,
								HashMap<String, String> rhs) {
							try {
								return f.parse(lhs.get("rfd")).compareTo(
										f.parse(rhs.get("rfd")));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// A value that fails to parse compares equal to any other row.
							return 0;
						}
					});

			// Flipped back so the next tap sorts newest first again, with the matching arrow.
			sorting = false;
			sort.setBackgroundResource(R.drawable.desc_arrow);

		} else {
			Collections.sort(mToDeliverListMonthly,
					new Comparator<HashMap<String, String>>() {

						SimpleDateFormat f = new SimpleDateFormat(
								"dd/M/yy HH:mm");

						public int compare(HashMap<String, String> lhs,
								HashMap<String, String> rhs) {
							try {
								// Arguments swapped against the branch above, which puts the
								// latest rfd first.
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

		updateList();
	}

	/**
	 * getting the to-deliver list from url
	 * */
	public void updateJSONdata() {
		// The list this load fills; a return to the screen starts a new one.
		ArrayList<HashMap<String, String>> list = mToDeliverList;
		// Building Parameters
		try {
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this);
			// Without a stored id, the four-letter text null is sent as USER_ID.
			String idExport = sharedPref.getString("id_export", "null");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("KEY", TAG_KEY));
			params.add(new BasicNameValuePair("USER_ID", idExport));
			params.add(new BasicNameValuePair("TYPE", TYPE));
			params.add(new BasicNameValuePair("TYPE2", TYPE2));
			// PAGE is 1 after onResume and is raised by one for each onLoadMore.
			params.add(new BasicNameValuePair("PAGE", String.valueOf(PAGE)));
			System.out.println(TAG_KEY);

			Log.d("request!", "starting");
			// A blocking call, which is why this method only runs inside LoadJobs.doInBackground.
			JSONObject json = jsonParser_to_deliver.makeHttpRequest(
					getApplicationContext(), READ_TO_DELIVER_URL, "POST",
					params);

			// check your log for json response
			Log.d("to deliver attempt", json.toString());
			// onResume swapped in a new list while this request ran, so its rows are dropped and
			// vol and isComplete stay as they are.
			if (list != mToDeliverList)
				return;

			// json success tag
			String success = json.getString("response");
			// Any reply other than success, matched case-insensitively, counts as no more pages.
			if (success.equalsIgnoreCase("success")) {
				// optString gives an empty string when the reply has no vol.
				vol = json.optString("vol");

				to_deliver = json.getJSONArray(TAG_POSTS);
				c_ids = new String[to_deliver.length()];
				c_no = new String[to_deliver.length()];
				job_ids = new String[to_deliver.length()];
				rfd = new String[to_deliver.length()];
				for (int i = 0; i < to_deliver.length(); i++) {
					// Read outside the row's try, so an element that isn't an object throws to the
					// outer catch and ends paging; rows already added stay in the list.
					JSONObject post = to_deliver.getJSONObject(i);
					try { // a row that can't be read is left out, not the rest of the page
					// Storing each json item in variable
					String code = post.getString(TAG_CODE);
					String container_type = post.getString(TAG_CONTAINER_TYPE);
					String container_status = post
							.getString(TAG_CONTAINER_STATUS);
					String name = post.getString(TAG_NAME);
					// The raw server text, kept apart from the formatted value that goes into the
					// rfd array below.
					String raw_rfd = post.getString(TAG_RFD);

					// Written before the date parses below, so a row that fails later still leaves
					// these three slots filled.
					c_ids[i] = post.getString(TAG_CONTAINER_ID);
					c_no[i] = post.getString(TAG_CONTAINER_NAME);
					job_ids[i] = post.getString(TAG_ID);

					SimpleDateFormat serverFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat shownFormat = new SimpleDateFormat(
							"dd/M/yy HH:mm");

					// The server format carries seconds and the shown one drops them, so a time of
					// 14:30:00 shows as 14:30.
					Date date = serverFormat.parse(post.optString(TAG_RFD));
					rfd[i] = shownFormat.format(date);

					// The slash and newline put code and container type on two lines of one cell;
					// the next line does the same for the raw rfd text and status.
					String code_type = code + "/\n" + container_type;
					String rfd_status = raw_rfd + "/\n" + container_status;

					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();
					String bkgNo = post.getString(TAG_BKG_NO);
					map.put(TAG_BKG_NO, bkgNo);
					// The code key holds the customer name here; the raw code goes into
					// container_type and contr_size.
					map.put(TAG_CODE, name);// change use this tag to put
											// customer_name
					map.put(TAG_CONTAINER_TYPE, code_type);
					map.put(TAG_CONTAINER_STATUS, rfd_status);
					map.put(TAG_ID, post.getString(TAG_ID));
					// optString gives an empty string for a missing jc_id, so the row is kept.
					map.put("jc_id", post.optString("jc_id"));
					map.put(TAG_CONTAINER_NAME, post.getString(TAG_CONTAINER_NAME));
					map.put(TAG_CONTAINER_ID, post.getString(TAG_CONTAINER_ID));

					map.put(TAG_RFD, shownFormat.format(date));
					map.put("vol", post.optString("vol"));
					// The pol and pod codes go on two lines under the pod key.
					map.put("pod", post.optString("pol_code") + "\n"
							+ post.optString("pod_code"));
					map.put("vessel", post.optString("vessel_name"));

					// optString gives "" when eta_date is missing, and parsing "" throws, which
					// leaves this row out.
					Date etaDate = serverFormat.parse(post.optString("eta_date"));
					map.put("eta", shownFormat.format(etaDate));
					map.put("name", post.getString("customer_name"));

					String container_remark = post
							.getString("container_remark");
					// Remark text equal to null in any letter case shows as an empty string.
					map.put("remarks",
							container_remark.equalsIgnoreCase("null") ? ""
									: container_remark);
					// Rotation number over booking number, two lines in one cell.
					map.put("rot_bkg",
							post.getString("rot_no") + "\n" + bkgNo);
					SimpleDateFormat timeFormat = new SimpleDateFormat(
							"HH:mm");
					// Only the hour and minute of rfd are shown in the list; 14:30:00 gives 14:30.
					Date rfdDate = serverFormat.parse(post
							.getString(TAG_RFD));
					map.put("rfd_days", timeFormat.format(rfdDate));

					// Container name over the raw code, which unlike the code map key is not the
					// customer name.
					map.put("contr_size",
							post.getString(TAG_CONTAINER_NAME) + "\n"
									+ post.getString(TAG_CODE));

					// MM pads the month, so month 3 prints as 03 here, while the rfd columns use M
					// and print 3.
					SimpleDateFormat closingFormat = new SimpleDateFormat(
							"dd/MM/yy HH:mm");
					// getString throws when closing_time is missing, so such a row is left out;
					// the same holds for date_delivered below.
					Date closingDate = serverFormat.parse(post
							.getString("closing_time"));
					map.put("closing_haulier",
							closingFormat.format(closingDate) + "\n"
									+ post.optString("haulier"));

					map.put("date_delivered",
							post.getString("date_delivered"));

					// adding HashList to ArrayList
					list.add(map);
					} catch (Exception rowError) {
						// Only this row is skipped; the loop goes on with the next one.
						rowError.printStackTrace();
					}
				}

			} else {
				// no more records

				isComplete = true;

			}
		}catch (Exception e) {
			e.printStackTrace();
			// A reply that can't be read ends paging and is said, so no page is skipped unseen.
			isComplete = true;
			// Called from the worker thread inside doInBackground.
			TaskHelper.showUnreachable(TODAY_DELIVER_EXPORT_U.this);
		}

	}

	/**
	 * Reads text in the same dd/M/yy HH:mm format the list uses and returns null when it can't be
	 * parsed.
	 */
	private Date stringToDate(String aDate) {

		SimpleDateFormat simpledateformat = new SimpleDateFormat(
				"dd/M/yy HH:mm");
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
	 * Updating parsed JSON data into ListView
	 * */
	private void updateList() {

		// Updating the listview

		if (isComplete) {
			// Once paging has ended, the footer goes and the scroll listener below stops asking
			// for pages.
			lv.removeFooterView(loadingFooter);
		} else {
			// Sort redraws with the footer still there, so it is added once, and not as a row
			// that a tap opens.
			if (lv.getFooterViewsCount() == 0)
				lv.addFooterView(loadingFooter, null, false);
		}

		// An empty list shows the no-record text and drops the footer even while more pages may
		// remain.
		if (mToDeliverListMonthly.size() == 0) {
			TextView norecord = (TextView) findViewById(R.id.norecord);
			norecord.setVisibility(View.VISIBLE);
			lv.removeFooterView(loadingFooter);
		} else {
			TextView norecord = (TextView) findViewById(R.id.norecord);
			norecord.setVisibility(View.GONE);
		}

		// Taken before the adapter is replaced, since setListAdapter scrolls back to the top.
		final int currentPosition = lv.getFirstVisiblePosition();

		// Each key of the row map goes into the view with the id at the same index, for example
		// rfd_days into R.id.rfd_days.
		adapter = new simpleCustomAdapter(this, R.layout.multiple_data,
				mToDeliverListMonthly, new String[] { "name", "rfd_days", "rot_bkg",
						"contr_size", "closing_haulier"}, new int[] {
						R.id.name, R.id.rfd_days, R.id.rot_bkg, R.id.contr_size,
						R.id.closing_haulier });

		setListAdapter(adapter);
		lv.post(new Runnable() {
			@Override
			public void run() {
				// Posted so it runs after the list has laid out the new adapter.
				lv.setSelection(currentPosition);
			}
		});

		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A static flag on the details screen, set before it starts.
				Backlogs_Details_Activity_U.isMyShipment=false;
				
				Intent intent = new Intent(getApplicationContext(),
						Backlogs_Details_Activity_U.class);
				

				intent.putExtra("editable", false);

				SharedPreferences sharedPref = PreferenceManager
						.getDefaultSharedPreferences(TODAY_DELIVER_EXPORT_U.this);
				SharedPreferences.Editor editor = sharedPref.edit();
				// The row's id and jc_id go through default preferences, not the intent, and
				// commit writes them before startActivity.
				editor.putString("bj_ii",
							mToDeliverListMonthly.get(position).get(
									"id"));
				editor.putString("jc_id",
						mToDeliverListMonthly.get(position).get(
								"jc_id"));
				editor.commit();
				startActivity(intent);
				
				
			}
		};

		// long click listener
		AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A long press starts selection mode: both buttons show and the adapter shows
				// unchecked boxes.
				selectMany.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);
				if (selectedList != null) {
					selectedList.clear();

					adapter.changeVisibility(true);
					adapter.clearCheck();
				}

				longTap = true;

				// Returning true consumes the press, so no click follows it.
				return true;
			}
		};

		// attaching some listeners with list view
		lv.setOnItemClickListener(itemClickListener);
		lv.setOnItemLongClickListener(itemLongClickListener);

		// A new listener replaces the old one on each redraw, including the redraws after a sort.
		lv.setOnScrollListener(new EndlessScrollListener() {

			@Override
			public boolean onLoadMore(int page, int totalItemsCount) {
				if (!isComplete) {
					// Cleared so the load's redraw sorts newest first, the same order as the first
					// page.
					sorting = false;
					PAGE++;
					// Started directly on the AsyncTask, while onResume goes through
					// TaskHelper.execute.
					new LoadJobs().execute();
				}
				return true;
			}
		});
		
		
		
	}
}
