/*
 * Shows one calendar month of export jobs awaiting collection, which are loaded page by page from
 * a server whose address comes from shared preferences. LoadJobs runs updateJSONdata off the UI
 * thread to add each page's rows, as string maps, to mToCollectList. On the UI thread,
 * displayMonthly then keeps the rows whose rfc month and year match the month on show, sorts them
 * by rfc time, asks the server for that month's total volume and rebuilds the list through
 * updateList. The month arrows move a Calendar shared by their listeners and redraw from rows
 * already loaded, while scrolling to the end fetches the next page until isComplete is set. A long
 * press turns on check boxes so several rows can be sent to PC_Status_U_Activity, and a plain tap
 * stores the row's ids in preferences and opens Backlogs_Details_Activity_U.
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
import java.util.Arrays;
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

public class TO_COLLECT_EXPORT_U extends ListActivity {

	/**
	 * Used only by updateJSONdata, so only on the AsyncTask background thread.
	 */
	JSONParser jsonParser_to_collect = new JSONParser();
	/**
	 * Both addresses are set in onCreate from the same preference, so the page load and the
	 * total-volume request post to one address and differ only in their KEY parameter.
	 */
	private static String IP_ADDRESS;
	private static String READ_TO_COLLECT_URL;
	private static final String TAG_POSTS = "data";
	private static final String TAG_CODE = "code";
	private static final String TAG_CONTAINER_TYPE = "container_type";
	private static final String TAG_CONTAINER_STATUS = "container_status";
	private static final String TAG_CONTAINER_ID = "container_id";
	private static final String TAG_CONTAINER_NO = "container_name";
	private static final String TAG_RFC = "rfc";
	/**
	 * Sent as KEY on every page load; totalVol sends "cvol" instead.
	 */
	private static final String TAG_KEY = "tc";
	private static final String TAG_ID = "id";
	ListView lv;
	/**
	 * Sets the direction of the next displayMonthly sort: false gives newest rfc first, true gives
	 * oldest first. Each displayMonthly call flips it.
	 */
	boolean sorting = false;
	boolean mNextMonth = true;

	/**
	 * Every row loaded so far, across all pages and months, in server order. mToCollectListMonthly
	 * is rebuilt from it on each display, and the adapter, taps and selection all index that
	 * monthly list.
	 */
	private ArrayList<HashMap<String, String>> mToCollectList;
	private ArrayList<HashMap<String, String>> mToCollectListMonthly;
	private JSONArray to_collect = null;
	/**
	 * Sized to and refilled by each page, so they hold only the last page read.
	 */
	private String[] c_ids, c_no, job_ids, rfc;

	/**
	 * Rows checked for a bulk update. A long press empties it.
	 */
	private ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String, String>>();
	/**
	 * Sent as TYPE on page loads and as TYPE1 on the volume request.
	 */
	private static final String TYPE = "EXPORT";
	private ProgressDialog pDialog;
	private Button cancel, selectMany;
	private boolean longTap = false;
	private boolean sortAsc = true;

	private boolean sortName = false;
	Button sort;
	simpleCustomAdapter adapter;
	View loadingFooter;
	boolean isComplete;
	/**
	 * The next page to ask for. onResume sets it back to 1, and onLoadMore raises it by one before
	 * each further load.
	 */
	private int PAGE = 1;
	/**
	 * Makes the progress dialog show only for the first load of this activity instance.
	 */
	boolean isFirstLoad = true;
	int currentMonth, currentYear;
	Calendar cal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_activity);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading to collect...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		loadingFooter=this.getLayoutInflater().inflate(R.layout.loadingfooter,
				null, false);
		lv = getListView();
		mToCollectList = new ArrayList<HashMap<String, String>>();

		// Used when the IPADDRESS preference has never been set.
		IP_ADDRESS = prefs.getString("IPADDRESS",
				"http://traffic-server.example/service");

		READ_TO_COLLECT_URL = IP_ADDRESS;

		TextView section = (TextView) findViewById(R.id.ship_import_label);
		section.setText("To Collect - Export Laden");

		final TextView prevMonth=(TextView)findViewById(R.id.prev_month);
		final TextView nextMonth=(TextView)findViewById(R.id.next_month);

		TextView rfcLabel = (TextView) findViewById(R.id.item2_b);
		rfcLabel.setText("RFC DATE\n# Days");

		sort = (Button) findViewById(R.id.sort);
		sort.setClickable(true);
		sort.setBackgroundResource(R.drawable.desc_arrow);
		sort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Each tap re-sorts the monthly rows in the other direction, requests the total
				// volume again and rebuilds the adapter. No page is fetched.
				displayMonthly();					
					
				
			}
		});

		cancel = (Button) findViewById(R.id.cancel);
		cancel.setVisibility(View.INVISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replaces this screen with a new instance, which clears selection mode and check
				// boxes; the new instance reloads from page 1 in onResume.
				Intent i = new Intent(TO_COLLECT_EXPORT_U.this,
						TO_COLLECT_EXPORT_U.class);
				startActivity(i);
				finish();
			}
		});

		selectMany = (Button) findViewById(R.id.update);
		selectMany.setVisibility(View.INVISIBLE);
		selectMany.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int i = 0;
				// checkBoxState indexes the rows of the adapter, which is built from
				// mToCollectListMonthly, so position i in both refers to the same job.
				while (i < adapter.checkBoxState.length) {
					if (adapter.checkBoxState[i] == true) {
						selectedList.add(mToCollectListMonthly.get(i));
					}
					i++;
				}
				// Only a long press makes this button visible, and that long press also empties
				// selectedList, so it holds only rows checked since then.
				if (selectedList.size() == 0) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							TO_COLLECT_EXPORT_U.this);
					alertDialog
							.setMessage("Please check at least one box to update.");

					alertDialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();

								}
							});

					alertDialog.create().show();
				} else {
					longTap = false;
					Intent intent = new Intent(TO_COLLECT_EXPORT_U.this,
							PC_Status_U_Activity.class);
					// The list of HashMaps goes into the intent as a Serializable extra.
					intent.putExtra("selectedList", selectedList);
					intent.putExtra("type", "tce");
					startActivity(intent);
					cancel.setVisibility(View.INVISIBLE);
					selectMany.setVisibility(View.INVISIBLE);
					adapter.changeVisibility(false);
				}

			}
		});
		// Captured by both month listeners and starts at the current month. currentMonth is kept
		// 1-based: Calendar.MONTH 0 becomes 1.
		Calendar calendar = Calendar.getInstance();
		currentMonth = calendar.get(Calendar.MONTH)+1;
		currentYear = calendar.get(Calendar.YEAR);
		Log.d("Current",String.valueOf(currentMonth));
		prevMonth.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(currentMonth>=1){
					mNextMonth=false;
					sorting=false;
					sort.setBackgroundResource(R.drawable.desc_arrow);
					// Calendar.add carries into the year, so stepping back from month 1 gives
					// month 12 of the year before; that is why currentYear is read again.
					calendar.add(Calendar.MONTH, -1);

					currentMonth = calendar.get(Calendar.MONTH)+1;
					currentYear=calendar.get(Calendar.YEAR);
					System.out.println("currentMonth "+currentMonth);
					System.out.println("currentYear "+currentYear);
					// Filters only rows already loaded; a month whose rows lie on pages not yet
					// fetched shows only what has arrived.
					displayMonthly();
				}
			}
		});
		nextMonth.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(currentMonth<=12){
					mNextMonth=true;
					sorting=false;
					sort.setBackgroundResource(R.drawable.desc_arrow);
					// Stepping forward from month 12 gives month 1 of the next year.
					calendar.add(Calendar.MONTH, 1);
					currentMonth = calendar.get(Calendar.MONTH)+1;
					currentYear=calendar.get(Calendar.YEAR);
					System.out.println("currentMonth "+currentMonth);
					System.out.println("currentYear "+currentYear);
					displayMonthly();

				}
			}


		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		sorting=false;
		// Each resume reloads from the server and resets the sort, so the list comes back newest
		// first.
		// Reload from page 1 in place of the rows already loaded, so each row shows once.
		mToCollectList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
		TaskHelper.execute(new LoadJobs());
	}

	/**
	 * Opens a new instance of this screen on top of the current one, which is not finished, unlike
	 * the cancel button.
	 */
	public void addComment(View v) {
		startActivity(new Intent(this, TO_COLLECT_EXPORT_U.class));
	}
	/**
	 * Rebuilds the monthly list from scratch on each call, so removed or reloaded rows never
	 * linger.
	 */
	private void displayMonthly(){
		mToCollectListMonthly = new ArrayList<HashMap<String, String>>();
		for (int i=0;i<mToCollectList.size();i++){
			// The "rfc" value was written by updateJSONdata in dd/M/yy HH:mm, and stringToDate
			// parses that same pattern. Changing one format without the other breaks the filter
			// and the sort.
			Date date = stringToDate(mToCollectList.get(i).get("rfc"));
			Log.d("55555555555555555", Arrays.toString(rfc));
			Log.d("Date",  String.valueOf(date));
			cal = Calendar.getInstance();
			cal.setTime(date);
			int month = cal.get(Calendar.MONTH);
			int year = cal.get(Calendar.YEAR);

			// Made 1-based to match currentMonth.
			month = cal.get(Calendar.MONTH)+1;
			Log.d("Date1", String.valueOf(month) + " " + String.valueOf(year));
			if (month==currentMonth&&year==currentYear){
				mToCollectListMonthly.add(mToCollectList.get(i));
			}

		}
		
		// A true flag gives an ascending sort, oldest rfc first.
		if (sorting) {
			Collections.sort(mToCollectListMonthly, new Comparator<HashMap<String, String>>() {
				SimpleDateFormat f = new SimpleDateFormat("dd/M/yy HH:mm");
				@Override
				public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
					try {

						// A value that can't be parsed makes the comparator return 0, so that pair
						// counts as equal.
						return f.parse(lhs.get("rfc")).compareTo(f.parse(rhs.get("rfc")));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					return 0;
				}
			});
			sorting = false;
			sort.setBackgroundResource(R.drawable.desc_arrow);
		} else {
			Collections.sort(mToCollectListMonthly, new Comparator<HashMap<String, String>>() {
				SimpleDateFormat f = new SimpleDateFormat("dd/M/yy HH:mm");
				@Override
				public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
					try {

						// The arguments are swapped, so newer rfc times come first.
						return f.parse(rhs.get("rfc")).compareTo(f.parse(lhs.get("rfc")));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					return 0;
				}
			});
			sorting = true;
			sort.setBackgroundResource(R.drawable.asc_arrow);
		}
		
		
		// totalVol only queues a request. Its label changes when the reply comes, after updateList
		// has already redrawn the list.
		totalVol();
		updateList();
	}

	/**
	 * Fetches the total volume for currentMonth and currentYear and shows the server's "response"
	 * text in the totalVol label.
	 */
	private void totalVol(){
		StringRequest strReq = new StringRequest(Request.Method.POST,
				IP_ADDRESS,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {

							Log.d("Login response", response);
							JSONObject jObj = new JSONObject(response);
							final String res = jObj.getString("response");
							if (res!=null){
								TextView totalLabel = (TextView)findViewById(R.id.totalVol);
								totalLabel.setText(res);
								totalLabel.setSelected(true);
								// A tap shows the same text in a dialog whose OK button only
								// closes it.
								totalLabel.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										AlertDialog.Builder alertDialog;
										alertDialog = new AlertDialog.Builder(
												TO_COLLECT_EXPORT_U.this);
										alertDialog.setTitle("Total Volume");
										// Setting Dialog Message
										alertDialog.setMessage(res)
												.setCancelable(false)
												.setPositiveButton("OK",
														new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
													}
												});
										alertDialog.create().show();

									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors are only printed, so the label keeps whatever text it showed before.
				error.printStackTrace();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(TO_COLLECT_EXPORT_U.this);
				// When no user id is stored, the literal text "null" is sent.
				String userId = prefs.getString("id_export", "null");
				Map<String, String> params = new HashMap<>();
				params.put("KEY", "cvol");
				params.put("USER_ID", userId);
				params.put("TYPE", "tc");
				params.put("TYPE1", TYPE);
				params.put("DATA", "rfc");
				// Zero-padded to two digits: month 3 is sent as "03" and month 11 as "11".
				params.put("MON", String.format("%02d", currentMonth));
				params.put("YR", String.valueOf(currentYear));
				return params;
			}
		};

		// Adding request to request queue
		MySingleton.getInstance(this)
				.addToRequestQueue(strReq);
	}
	/**
	 * Runs on the AsyncTask background thread. It appends the current PAGE's rows to
	 * mToCollectList without clearing it; displayMonthly later filters them on the UI thread.
	 * A return to the screen starts a new list, which a load still running from before leaves
	 * alone.
	 */
	public void updateJSONdata() {
		ArrayList<HashMap<String, String>> list = mToCollectList;
		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			String userId = prefs.getString("id_export", "null");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("KEY", TAG_KEY));
			params.add(new BasicNameValuePair("USER_ID", userId));
			params.add(new BasicNameValuePair("TYPE", TYPE));
			params.add(new BasicNameValuePair("PAGE", String.valueOf(PAGE)));

			System.out.println(TAG_KEY);
			Log.d("request!", "starting");
			JSONObject json = jsonParser_to_collect.makeHttpRequest(
					getApplicationContext(), READ_TO_COLLECT_URL, "POST",
					params);
			Log.d("to deliver attempt", json.toString());
			// This is a reference comparison, and returning here also leaves isComplete and the
			// page arrays untouched.
			if (list != mToCollectList)
				return;
			// Any reply other than "success" (case ignored) marks paging complete, so later
			// scrolls ask for nothing more.
			if (json.getString("response").equalsIgnoreCase("success")) {
				to_collect = json.getJSONArray(TAG_POSTS);
				c_ids = new String[to_collect.length()];
				c_no = new String[to_collect.length()];
				job_ids = new String[to_collect.length()];
				rfc=new String[to_collect.length()];
				for (int i = 0; i < to_collect.length(); i++) {
					JSONObject c = to_collect.getJSONObject(i);
					try { // a row that can't be read is left out, not the rest of the page
					// The code gets a trailing "/\n", so in container_type it sits on its own line
					// above the type.
					String code = c.getString(TAG_CODE) + "/\n";
					String container_type = c.getString(TAG_CONTAINER_TYPE);
					String container_status = c.getString(TAG_CONTAINER_STATUS);
					String name = c.getString("customer_name");
					// This local shadows the rfc field, which is why the array below is reached
					// through this.rfc.
					String rfc = c.getString(TAG_RFC);
					c_ids[i] = c.getString(TAG_CONTAINER_ID);
					c_no[i] = c.getString(TAG_CONTAINER_NO);
					job_ids[i] = c.getString(TAG_ID);
					SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat destinationFormat = new SimpleDateFormat("dd/M/yy HH:mm");
					SimpleDateFormat shortFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
					String date = c.optString("rfc");
					// A server time in yyyy-MM-dd HH:mm:ss form becomes day/month/two-digit year
					// with hours and minutes, and the month is not zero-padded.
					this.rfc[i] = destinationFormat.format(sourceFormat.parse(date));

					container_type = code + container_type;
					container_status = rfc + "/\n" + container_status;

					HashMap<String, String> map = new HashMap<String, String>();
					String bkg_no = c.getString("bkg_no");
					map.put("bkg_no", bkg_no);
					// The "code" key holds the customer name, the same value as "name".
					map.put("code", name);
					map.put("container_type", container_type);
					map.put("container_status", container_status);
					map.put("id", c.getString(TAG_ID));
					map.put("jc_id",c.optString("jc_id"));
					map.put(TAG_CONTAINER_NO,
							c.getString(TAG_CONTAINER_NO));
					map.put(TAG_CONTAINER_ID,
							c.getString(TAG_CONTAINER_ID));
					// displayMonthly filters and sorts on this key, so it must stay in the dd/M/yy
					// HH:mm pattern.
					map.put(TAG_RFC,
							destinationFormat.format(sourceFormat.parse(c.optString("rfc"))));

					map.put(TAG_CONTAINER_NO,
							c.getString(TAG_CONTAINER_NO));
					map.put("vol", c.optString("vol"));
					map.put("pod",
							c.optString("pol_code") + "\n"
									+ c.optString("pod_code"));

					map.put("vessel", c.optString("vessel_name"));
					map.put("eta",
							destinationFormat.format(sourceFormat.parse(c.optString("eta_date"))));
					map.put("name", c.getString("customer_name"));
					// A remark stored as the text "null" is shown as empty.
					map.put("remarks",
							!c.getString("container_remark").equalsIgnoreCase(
									"null") ? c.getString("container_remark")
									: "");
					map.put("rot_bkg", c.getString("rot_no") + "\n" + bkg_no);
					// The display copy of the rfc uses a two-digit month and is separate from the
					// "rfc" key used for parsing, so changing its format is safe for sorting.
					map.put("rfd_days", shortFormat.format(sourceFormat.parse(c.getString("rfc"))) + "\n"
							+ c.optString("days"));
					map.put("contr_size", c.getString(TAG_CONTAINER_NO) + "\n"
							+ c.getString(TAG_CODE));
					map.put("closing_haulier",
							shortFormat.format(sourceFormat.parse(c.getString("closing_time"))) + "\n"
									+ c.optString("haulier"));
					map.put("date_delivered",
							c.getString("date_delivered"));



					Log.d("ffffffffffffffff", Arrays.toString(this.rfc));
					// Added only after every field above was read. A row that fails anywhere
					// earlier never reaches the list.
					list.add(map);
					} catch (Exception rowError) {
						rowError.printStackTrace();
					}
				}
			}else {
				isComplete = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A reply that can't be read ends paging and is said, so no page is skipped unseen.
			isComplete = true;
			TaskHelper.showUnreachable(TO_COLLECT_EXPORT_U.this);
		}
	}

	private Date stringToDate(String aDate) {


		// Returns null when the text does not fit this pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/M/yy HH:mm");
		Date date = null;
		try {
			date = sdf.parse(aDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Log.d("date", aDate);
		Log.d("datee", String.valueOf(date));

		return date;
	}
	/**
	 * Recreates the adapter on every call from mToCollectListMonthly and sets the click,
	 * long-press and scroll listeners again.
	 */
	private void updateList() {
		if (isComplete){
			lv.removeFooterView(loadingFooter);
		}else if (lv.getFooterViewsCount() == 0) {
			// Sort and the month arrows redraw with the footer still there, so it is added once,
			// and not as a row that a tap opens.
			lv.addFooterView(loadingFooter, null, false);
		}
		// An empty month shows the no-record text and also drops the loading footer.
		if (mToCollectListMonthly.size() == 0) {
			TextView tv = (TextView) findViewById(R.id.norecord);
			tv.setVisibility(View.VISIBLE);
			lv.removeFooterView(loadingFooter);
		}else{
			TextView tv = (TextView) findViewById(R.id.norecord);
			tv.setVisibility(View.GONE);
		}
		// The first visible row is saved before the adapter is replaced. The restore is posted so
		// it runs after the list has taken the new adapter.
		int currentPosition = lv.getFirstVisiblePosition();
		adapter = new simpleCustomAdapter(
				TO_COLLECT_EXPORT_U.this,
				R.layout.multiple_data,
				mToCollectListMonthly,
				new String[] {"name", "rfd_days",
						"rot_bkg","contr_size","closing_haulier"
				},
				new int[] {R.id.name, R.id.rfd_days,
						R.id.rot_bkg,R.id.contr_size,R.id.closing_haulier });
		setListAdapter(adapter);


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
				Intent i = new Intent(getApplicationContext(),
						Backlogs_Details_Activity_U.class);
				i.putExtra("section", "To Collect - Export Laden");

				final SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(TO_COLLECT_EXPORT_U.this);
				SharedPreferences.Editor edit = prefs.edit();
				// The footer sits after all rows, so a row's position is its index in
				// mToCollectListMonthly. The row goes to the details screen only through these
				// preference keys, and the intent carries just the section title.
				edit.putString("bj_ii", mToCollectListMonthly.get(position).get("id"));
				edit.putString("jc_id", mToCollectListMonthly.get(position).get("jc_id"));
				edit.commit();
				startActivity(i);
			}
		};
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

		// The listener's page argument is ignored, and the PAGE field decides what is fetched.
		lv.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public boolean onLoadMore(int page, int totalItemsCount) {
				// Load the next page unless the server reported no more data
				if (!isComplete) {
					// Resetting the flag makes the display after this load sort newest first.
					sorting=false;
					PAGE = PAGE + 1;
					new LoadJobs().execute();
				}
				return true;
			}
		});
	}

	/**
	 * Runs one page load: updateJSONdata off the UI thread, then displayMonthly on it.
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
		protected Boolean doInBackground(Void... args) {
			updateJSONdata();

			// onPostExecute does not use this result.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// The footer is removed first, and the updateList called by displayMonthly adds it
			// back only while isComplete is false.
			lv.removeFooterView(loadingFooter);
			displayMonthly();
			pDialog.dismiss();

		}
	}

}
