/*
 * Shows export jobs pending collection for one calendar month, loaded page by page from a server
 * and then filtered and sorted on the device. onResume clears the loaded rows and starts LoadJobs,
 * whose background step posts the page number to the configured server address and appends each
 * readable row to mJobList as a map of display strings. When a load finishes, displayMonthly keeps
 * the rows delivered in the chosen month and year, sorts them by delivered time, asks the server
 * for that month's total volume and rebuilds the list. Scrolling to the end loads the next page
 * until a reply other than success, or a failure, marks the list complete. A long press turns on
 * checkboxes so several rows can go together to PC_Status_U_Activity, while a plain tap stores the
 * row's ids in shared preferences and opens Backlogs_Details_Activity_U.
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

public class PC_Export_U_Activity extends ListActivity {

	// Progress Dialog
	private ProgressDialog pDialog;

	// Creating JSON Parser object
	JSONParser jsonParser = new JSONParser();

	Button sort;
	/**
	 * isComplete stops further page loads and the loading footer once set; sorting picks the
	 * direction of the next displayMonthly sort (true gives oldest first, false gives newest
	 * first) and is flipped by each sort.
	 */
	boolean isComplete, sorting = false;
	boolean mNextMonth = true;
	private boolean longTap = false;

	/**
	 * Static, so every instance of this activity shares the address last read in onCreate; the
	 * page load and the volume request both post to it.
	 */
	static private String IP_ADDRESS;
	private static String SERVER_URL;

	// JSON Node names
	private static final String TAG_POSTS = "data";
	private static final String TAG_ID = "id";
	private static final String TAG_CONTAINER_ID = "container_id";
	private static final String TAG_CONTAINER_NO = "container_name";
	private static final String TAG_KEY = "pc";
	private static final String TYPE = "EXPORT";
	private static final String TAG_CODE = "code";
	private static final String TAG_CONTAINER_TYPE = "container_type";
	private static final String TAG_CONTAINER_STATUS = "container_status";
	private static final String TAG_RFC = "rfc";

	/**
	 * mJobList holds every row loaded so far across pages, in server order; mJobListMonthly is the
	 * filtered, sorted subset the adapter shows, and list positions and checkbox indexes refer to
	 * it.
	 */
	private ArrayList<HashMap<String, String>> mJobList;
	private ArrayList<HashMap<String, String>> mJobListMonthly;
	
	// Calendar
	Calendar cal;
	/**
	 * currentMonth is 1-based (1 to 12), unlike Calendar.MONTH, so it can be compared directly
	 * with the month worked out for each row.
	 */
	int currentMonth, currentYear;

	simpleCustomAdapter adapter;
	private ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String,String>>();
	private Button cancel, selectMany;
	/**
	 * These arrays cover only the most recent page, indexed by the row's place in that page;
	 * entries for a row that fails part way through may stay null.
	 */
	private String c_no[], c_ids[], job_ids[], rfc[];

	// Incoming data
	// Json Array
	private JSONArray jobs = null;

	// Paging
	private int PAGE = 1;

	ListView lv;

	View loadingFooter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.import_activity);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading to pending collection...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);

		loadingFooter = getLayoutInflater().inflate(R.layout.loadingfooter,
				null, false);

		lv = getListView();
		
		mJobList = new ArrayList<HashMap<String, String>>();
		
		// The saved IPADDRESS preference overrides the built-in default address.
		IP_ADDRESS = settings.getString("IPADDRESS", "http://tracking-server.example/service");
		SERVER_URL = IP_ADDRESS;

		cancel = (Button) findViewById(R.id.cancel);
		cancel.setVisibility(View.INVISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starting a fresh copy of this activity and finishing the current one drops
				// selection mode and reloads from page one in its onResume.
				Intent intent = new Intent(PC_Export_U_Activity.this,
						PC_Export_U_Activity.class);
				startActivity(intent);
				finish();
			}
		});

		selectMany = (Button) findViewById(R.id.update);
		selectMany.setVisibility(View.INVISIBLE);
		selectMany.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkBoxState indexes match mJobListMonthly positions, because the adapter
				// is built from that list.
				for (int i = 0; i < adapter.checkBoxState.length; i++) {
					if (adapter.checkBoxState[i]) {
						selectedList.add(mJobListMonthly.get(i));
					}
				}

				if (selectedList.size() == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							PC_Export_U_Activity.this);
					builder.setMessage("Please check at least one box to update.");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				} else {
					longTap = false;
					Intent i = new Intent(PC_Export_U_Activity.this,
							PC_Status_U_Activity.class);
					// An ArrayList of HashMap is Serializable, so the whole selection goes across
					// in the intent.
					i.putExtra("selectedList", selectedList);
					i.putExtra("type", "pc");
					startActivity(i);
					cancel.setVisibility(View.INVISIBLE);
					selectMany.setVisibility(View.INVISIBLE);
					adapter.changeVisibility(false);
				}
			}
		});
		
		TextView ship_import_label = (TextView) findViewById(R.id.ship_import_label);
		ship_import_label.setText("Pending Collection - Export");
		
		TextView mPrev = (TextView) findViewById(R.id.prev_month);
		
		TextView mNext = (TextView) findViewById(R.id.next_month);
		
		TextView item2_b = (TextView) findViewById(R.id.item2_b);
		TextView item5_b = (TextView) findViewById(R.id.item5_b);
		
		item5_b.setText("HAULIER");
		item2_b.setText("DELIVERED DATE");
		item2_b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
		
		sort = (Button) findViewById(R.id.sort);
		sort.setClickable(true);
		sort.setBackgroundResource(R.drawable.desc_arrow);
		sort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// displayMonthly flips the sort direction on each call, so this button alternates
				// between newest-first and oldest-first.
				displayMonthly();
			}
		});
		// This local calendar is captured by both month arrows; stepping it with add carries the
		// year over, so going back from month 1 gives month 12 with the year one lower.
		final Calendar c = Calendar.getInstance();

		// Retrieve the current system month and year
		currentMonth = c.get(Calendar.MONTH) + 1;
		currentYear = c.get(Calendar.YEAR);
		Log.d("Current", String.valueOf(currentMonth));

		mPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentMonth >= 1) {
					mNextMonth = false;
					sorting = false;
					sort.setBackgroundResource(R.drawable.desc_arrow);
					// Go to the previous month.
					c.add(Calendar.MONTH, -1);
					// And update the currentMonth value.
					currentMonth = c.get(Calendar.MONTH) + 1;
					currentYear = c.get(Calendar.YEAR);
					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);
					displayMonthly();
				}
			}
		});

		mNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentMonth <= 12) {
					mNextMonth = true;
					sorting = false;
					sort.setBackgroundResource(R.drawable.desc_arrow);
					// Go to the next month.
					c.add(Calendar.MONTH, 1);
					// And update the currentMonth value.
					currentMonth = c.get(Calendar.MONTH) + 1;
					currentYear = c.get(Calendar.YEAR);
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
		// loading JSON in Background Thread
		// Reload from page 1 in place of the rows already loaded, so each row shows once.
		mJobList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
		// Page 1 is loaded here on every return to the screen, and the first start also passes
		// through here.
		TaskHelper.execute(new LoadJobs());
	}

	/**
	 * Background Async Task to Load all Comments by making HTTP Request
	 * */
	public class LoadJobs extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected void onPreExecute() {
			// Only the first load in this activity's life shows the progress dialog; paging and
			// later resumes load without it.
			if (isFirstLoad == true) {
				isFirstLoad = false;
				pDialog.show();
			}
		}
		
		protected Boolean doInBackground(Void... args) {
			updateJSONdata();
			return false;
		}

		protected void onPostExecute(final Boolean result) {

			// The footer is removed here, and updateList, reached through displayMonthly, adds it
			// back if more pages remain.
			lv.removeFooterView(loadingFooter);

			displayMonthly();

			pDialog.dismiss();
		}

	}

	public void addComment(View view) {
		// Starts another instance of this same activity on top without finishing this one.
		Intent intent = new Intent(this, PC_Export_U_Activity.class);
		startActivity(intent);
	}
	
	private void displayMonthly(){
		
		mJobListMonthly = new ArrayList<HashMap<String, String>>();
		
		for(int i=0; i<mJobList.size(); i++){
			try{
				// updateJSONdata stores date_delivered as dd/M/yy HH:mm text, so parsing with the
				// same pattern in stringToDate recovers the time.
				Date newDate = stringToDate(mJobList.get(i).get("date_delivered"));
				Log.d("55555555555555555", Arrays.toString(rfc));
				Log.d("Date", String.valueOf(newDate));
				cal = Calendar.getInstance();
				cal.setTime(newDate); //Only convert the date! No printing here
				int month = cal.get(Calendar.MONTH);
				int year = cal.get(Calendar.YEAR);
				// Adding one makes the month 1-based to match currentMonth.
				month = cal.get(Calendar.MONTH) + 1;
				Log.d("Date1", String.valueOf(month)+" "+String.valueOf(year));
				if(month == currentMonth && year == currentYear){
					mJobListMonthly.add(mJobList.get(i));
				}
			}
			catch(ArrayIndexOutOfBoundsException e){
				
			}
		}
		
		// When sorting is true the rows go oldest first and the arrow shows the descending icon;
		// otherwise they go newest first and the ascending icon shows, so the icon shows what the
		// next tap will do.
		if(sorting == true)
		{
			Collections.sort(mJobListMonthly, new Comparator<HashMap<String, String>>() {
				 SimpleDateFormat f = new SimpleDateFormat("dd/M/yy HH:mm");
                 @Override
                 public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                	 try {
 						return f.parse(lhs.get("date_delivered")).compareTo(f.parse(rhs.get("date_delivered")));
 					} catch (ParseException e) {
 						e.printStackTrace();
 					}
 					// A date that fails to parse compares as equal, so such rows keep no
 					// particular place.
 					return 0;
                 }
             });
		
			sorting = false;
			sort.setBackgroundResource(R.drawable.desc_arrow);
		}
		else{
			Collections.sort(mJobListMonthly, new Comparator<HashMap<String, String>>() {
				 SimpleDateFormat f = new SimpleDateFormat("dd/M/yy HH:mm");
                 @Override
                 public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                	 try {
 						// The operands are swapped compared with the branch above, so later
 						// delivery times come first.
 						return f.parse(rhs.get("date_delivered")).compareTo(f.parse(lhs.get("date_delivered")));
 					} catch (ParseException e) {
 						e.printStackTrace();
 					}
 					return 0;
                 }
             });
			sorting = true;
			sort.setBackgroundResource(R.drawable.asc_arrow);
		}
		
		// The total is requested asynchronously for the same currentMonth and currentYear, so the
		// label can be filled in after the list is shown.
		totalVol();
		
		updateList();
	}
	
	private void totalVol(){
		// Volley delivers onResponse and onErrorResponse on the main thread, which allows the
		// views to be updated directly there.
		StringRequest postRequest = new StringRequest(Request.Method.POST, IP_ADDRESS, 
				new Response.Listener<String>() {
			@Override
			public void onResponse(String jsonStr) {
				try {
					Log.d("Login response", jsonStr);
					JSONObject obj = new JSONObject(jsonStr);

					// getString throws when "response" is missing, which lands in the catch below
					// and leaves the label as it was.
					final String res = obj.getString("response");
					if(res != null){
						((TextView) findViewById(R.id.totalVol)).setText(res);
						((TextView) findViewById(R.id.totalVol)).setSelected(true);
						((TextView) findViewById(R.id.totalVol)).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										PC_Export_U_Activity.this);
								builder.setTitle("Total Volume");
								builder.setMessage(res)
								.setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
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
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PC_Export_U_Activity.this);
				// With no saved id, the literal text "null" is sent as USER_ID.
				String id = preferences.getString("id_export", "null"); 
				Map<String, String> params = new HashMap<String, String>();
				params.put("KEY", "cvol");
				params.put("USER_ID", id);
				params.put("TYPE", "pc");
				params.put("TYPE1", "EXPORT");
				params.put("DATA", "date_delivered");
				// The month is zero-padded to two digits, so month 3 is sent as "03" and month 11
				// as "11".
				String month = String.format("%02d", currentMonth);
				params.put("MON", month);
				params.put("YR", String.valueOf(currentYear));

				return params;
			}
		};

		MySingleton.getInstance(PC_Export_U_Activity.this).addToRequestQueue(postRequest);
	}

	/**
	 * Runs on the LoadJobs background thread, fetching the page numbered PAGE and appending its
	 * rows; it reads and writes fields that the main thread also uses.
	 */
	public void updateJSONdata() {

		// A row that can't be read is left out alone; a reply that can't be read ends paging and
		// is said. A return to the screen starts a new list, which a load still running from
		// before leaves alone.
		ArrayList<HashMap<String, String>> list = mJobList;
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PC_Export_U_Activity.this);
			String userId = preferences.getString("id_export", "null"); 
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("KEY", TAG_KEY));
			params.add(new BasicNameValuePair("USER_ID", userId));
			params.add(new BasicNameValuePair("TYPE", TYPE));
			params.add(new BasicNameValuePair("PAGE", String
					.valueOf(PAGE)));
			System.out.println(TAG_KEY);

			// getting JSON string from URL
			Log.d("request!", "starting");
			JSONObject json = jsonParser.makeHttpRequest(
					getApplicationContext(), SERVER_URL, "POST",
					params);

			// Check your log cat for JSON reponse
			Log.d("to deliver attempt", json.toString());
			// If onResume replaced mJobList while this request was in flight, this older reply is
			// thrown away.
			if (list != mJobList)
				return;

			// Any reply other than success marks the list complete, which ends paging.
			if (json.getString("response").equalsIgnoreCase("success")) {

				jobs = json.getJSONArray(TAG_POSTS);
				// The arrays are sized to the current page and replaced on every page.
				// mJobList is only appended to, so it grows across pages.
				c_ids = new String[jobs.length()];
				c_no = new String[jobs.length()];
				job_ids = new String[jobs.length()];
				rfc = new String[jobs.length()];
				// looping through All Posts
				for (int i = 0; i < jobs.length(); i++) {
					// This read sits outside the per-row try, so an element that is not an object
					// is caught by the outer catch and ends paging.
					JSONObject c = jobs.getJSONObject(i);
					try { // a row that can't be read is left out, not the rest of the page
					// Storing each json item in variable
					String code = c.getString(TAG_CODE);
					String container_type = c.getString(TAG_CONTAINER_TYPE);
					String container_status = c
							.getString(TAG_CONTAINER_STATUS);
					String name = c.getString("customer_name");
					String rfcValue = c.getString(TAG_RFC);

					// for form later
					String container_id = c.getString(TAG_CONTAINER_ID);
					String id = c.getString(TAG_ID);
					String container_no = c.getString(TAG_CONTAINER_NO);

					c_ids[i] = c.getString(TAG_CONTAINER_ID);
					c_no[i] = c.getString(TAG_CONTAINER_NO);
					job_ids[i] = c.getString(TAG_ID);
					// optString gives an empty string for a missing field, which fails to parse,
					// so a row without date_delivered is dropped.
					final Date deliveredDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(c.optString("date_delivered"));
					final String deliveredText = new SimpleDateFormat("dd/M/yy HH:mm")
					.format(deliveredDate);
					
					rfc[i] = deliveredText;

					// The two values are joined with a slash and a line break so they fill two
					// lines in one cell.
					container_type = code + "/\n" + container_type;
					container_status = rfcValue + "/\n" + container_status;

					// Row data to HashMap
					HashMap<String, String> map = new HashMap<String, String>();

					String bkg_no = c.getString("bkg_no");
					
					map.put("bkg_no", bkg_no);
					// The map key "code" holds the customer name, while the code itself goes into
					// container_type and contr_size.
					map.put("code", name);
					map.put("container_type", container_type);
					map.put("container_status", container_status);
					map.put("container_id", container_id);
					map.put("id", id);
					map.put("container_name", container_no);
					map.put("jc_id", c.optString("jc_id"));
					map.put("container_name", c.getString("container_name"));
					map.put("vol", c.optString("vol"));
					map.put("pod", c.optString("pol_code")+"\n"+c.optString("pod_code"));
					map.put("vessel", c.optString("vessel_name"));
					// eta_date also comes through optString, so a missing or unparseable eta drops
					// the whole row.
					final Date etaDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(c.optString("eta_date"));
					final String etaText = new SimpleDateFormat("dd/M/yy HH:mm")
					.format(etaDate);
					
					map.put("eta", etaText);
					
					map.put("name", c.getString("customer_name"));
					map.put("rot_bkg", c.getString("rot_no")+"\n"+bkg_no);
					final Date rfdDaysDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(c.getString("date_delivered"));
					// rfd_days uses a two-digit month (MM), while date_delivered uses M: month 3
					// shows as "03" here but as "3" there, and displayMonthly and both sorts rely
					// on the M form.
					final String rfdDaysText = new SimpleDateFormat("dd/MM/yy HH:mm")
					.format(rfdDaysDate);
					
					map.put("rfd_days", rfdDaysText);
					map.put("contr_size", c.getString("container_name")+"\n"+c.getString("code"));
					map.put("closing_haulier", c.optString("haulier"));
					String remark = "";
					// The server can send the literal word "null" as a remark, and that is shown
					// as blank.
					if(c.getString("container_remark").equalsIgnoreCase("null")){
						remark = "";
					}
					else{
						remark = c.getString("container_remark");
					}
					
					map.put("remarks", remark);
					
					Date newDate;
					String date_delivered;
					
					newDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(c.getString("date_delivered"));
					
					final String formatted = new SimpleDateFormat("dd/M/yy HH:mm")
					.format(newDate);
					
					date_delivered = formatted;
					map.put("date_delivered", date_delivered);

					Log.d("ffffffffffffffff", Arrays.toString(rfc));
					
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
			// TaskHelper.showUnreachable is called for any failure in the request or the reply,
			// including a null reply or a missing "response".
			TaskHelper.showUnreachable(PC_Export_U_Activity.this);
		}

	}

	/*
	 * Converts String to Date
	 */
	private Date stringToDate(String dateText) {
		// Returns null when dateText does not match dd/M/yy HH:mm, with the stack trace printed.
		Date date;
		SimpleDateFormat formatter = new SimpleDateFormat("dd/M/yy HH:mm");

		try {
			// here is the parsed date, made from dateText with the
			// formatter's pattern
			date = formatter.parse(dateText);
		} catch (ParseException e) {
			date = null;
			e.printStackTrace();

		}
		Log.d("date", dateText);
		Log.d("datee", String.valueOf(date));

		return date;
	}

	/**
	 * Updating parsed JSON data into ListView
	 * */
	private void updateList() {

		// The footer is shown only while more pages may remain; it is added as not selectable, so
		// tapping it opens nothing.
		if (isComplete) {
			lv.removeFooterView(loadingFooter);
		} else if (lv.getFooterViewsCount() == 0) {
			// Sort and the month arrows redraw with the footer still there, so it is added once,
			// and not as a row that a tap opens.
			lv.addFooterView(loadingFooter, null, false);
		}

		// An empty month shows the no-record text and removes the footer even when more pages
		// remain.
		if (mJobListMonthly.size() == 0) {
			((TextView) findViewById(R.id.norecord)).setVisibility(View.VISIBLE);
			lv.removeFooterView(loadingFooter);
		} else {
			((TextView) findViewById(R.id.norecord)).setVisibility(View.GONE);
		}

		// Take the current first visible position
		final int currentPosition = lv.getFirstVisiblePosition();

		// A new adapter is built on each redraw, so checkbox state from the old adapter does not
		// carry over.
		adapter = new simpleCustomAdapter(this, R.layout.multiple_data,
				mJobListMonthly, 
				new String[] {
						"name", "rfd_days", "rot_bkg", "contr_size", "closing_haulier"}, 
				new int[] {
						R.id.name, R.id.rfd_days, R.id.rot_bkg, R.id.contr_size, R.id.closing_haulier });

		// updating listview
		setListAdapter(adapter);

		// Now change the position to the current position.
		lv.post(new Runnable() {
			@Override
			public void run() {
				lv.setSelection(currentPosition);
			}
		});

		// On Item click listener
		lv.setLongClickable(true);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// go to Backlogs_Details class after select Item in ListView
				Backlogs_Details_Activity_U.isMyShipment = false;
				Intent intent = new Intent(getApplicationContext(),
						Backlogs_Details_Activity_U.class);
				intent.putExtra("section", "Pending Collection - Export");

				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(PC_Export_U_Activity.this);
				SharedPreferences.Editor editor = settings.edit();

				// taking important data frm hashmap
				editor.putString("bj_ii", mJobListMonthly.get(position)
						.get("id"));
				editor.putString("jc_id", mJobListMonthly.get(position)
						.get("jc_id"));

				editor.commit();

				startActivity(intent);

			}
		};

		AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {

				selectMany.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);

				if (selectedList != null) {
					// Each long press starts a new selection: the list is emptied and every
					// checkbox is shown unchecked.
					selectedList.clear();
					adapter.changeVisibility(true);
					adapter.clearCheck();
				}
				longTap = true;
				return true;
			}
		};

		// Setting up link listener for list view items
		lv.setOnItemClickListener(itemClickListener);
		lv.setOnItemLongClickListener(itemLongClickListener);
		
		// The scroll listener is set again on each redraw and asks for the next page only while
		// isComplete is false.
		lv.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public boolean onLoadMore(int page, int totalItemsCount) {
				if(isComplete == false){
					// Resetting sorting means the redraw after the new page shows newest first.
					sorting = false;
					PAGE++;
					// Paging runs LoadJobs through execute directly, while onResume uses
					// TaskHelper.execute.
					new LoadJobs().execute();
				}
				return true;
			}

		});

	}

	/**
	 * Although it is declared at the end, this is an instance field and starts true for each new
	 * activity, so the first load in each instance shows the dialog.
	 */
	boolean isFirstLoad = true;

}
