/*
 * Shows one month of export to-deliver backlog jobs as a paged list, read from a backend whose
 * address comes from the default shared preferences. onResume and the month buttons reset paging
 * and start a LoadJobs task. Its background step posts the page, month and year and appends one
 * row map per returned job to mToDeliverList; its UI-thread step then rebuilds the adapter, the
 * footer and the list listeners through updateList. Scrolling to the end asks for the next page
 * until a response ends paging. A long tap shows the cancel and update buttons; update sends the
 * checked rows to INYARD_EXPORT_STATUS, and a plain tap stores the row's ids in preferences before
 * opening the details screen.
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
import android.util.SparseBooleanArray;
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
 * As a ListActivity, lv is the activity's own list, and every setListAdapter call in updateList
 * replaces the whole adapter.
 */
public class BACKLOGS_EXPORT_DEL extends ListActivity {

	/**
	 * TYPE and TYPE2 are sent with every request as the TYPE and TYPE2 parameters.
	 */
	private static final String TYPE = "EXPORT";
	private static final String TYPE2 = "DEL";
	/**
	 * These three arrays are reallocated on each successful page to that page's length, so they
	 * hold only the latest page and not the accumulated list.
	 */
	private String c_ids[];
	private String job_ids[];
	private String job_container_status[];
	/**
	 * Set to false by the previous-month button and to true by the next-month button.
	 */
	boolean mNextMonth = true;

	public SparseBooleanArray checked = new SparseBooleanArray();

	// Progress Dialog
	private ProgressDialog pDialog;

	/**
	 * Both are static, and onCreate fills them from the IPADDRESS preference; the request goes to
	 * this address as is.
	 */
	private static String READ_TO_DELIVER_URL;
	private static String IP_ADDRESS;

	// JSON Node names
	private static final String TAG_POSTS = "data";
	private static final String TAG_ID = "id";
	/**
	 * TAG_KEY is not read from the reply; its text is sent as the KEY request parameter.
	 */
	private static final String TAG_KEY = "trabl";
	private static final String TAG_C_TIME = "c_time";

	/**
	 * Taken from the reply's top-level vol on each successful page and shown in totalVol and in
	 * the Total Volume dialog; it stays null until a page succeeds.
	 */
	String vol;

	private static final String TAG_JOB_NO = "job_no";
	private static final String TAG_CONTAINER_NAME = "container_name";
	private static final String TAG_CONTAINER_TYPE = "container_type";
	private static final String TAG_CONTAINER_STATUS = "container_status";
	private static final String TAG_CONTAINER_ID = "container_id";
	private static final String TAG_CONTAINER_NO = "container_no";
	private static final String TAG_TERMINAL_ID = "terminal_id";
	private static final String TAG_DEL_LOCATION = "del_location";
	private static final String TAG_CODE = "code";
	private static final String TAG_NAME = "name";
	private static final String TAG_BKG_NO = "bkg_no";
	private static final String TAG_JOB_STATUS = "job_status";
	private static final String TAG_RFD = "rfd";
	private static final String TAG_RFC = "rfc";
	private static final String TAG_LAST_DAY = "last_day";
	private static final String TAG_JOB_DEPOT_ID = "depot_id";
	private static final String TAG_POL = "pol";
	private static final String TAG_POD = "pod";
	private static final String TAG_REMARK = "remark";
	private static final String TAG_SIZE = "size";
	private static final String TAG_VESSEL_ID = "vessel_id";
	private static final String TAG_UNIT = "unit";
	private static final String TAG_JOB_TYPE = "job_type";
	private static final String TAG_ROT_NO = "rot_no";
	private static final String TAG_ETA_DATE = "eta_date";


	/**
	 * Holds the rows of all pages loaded for the current month. A reset assigns a new list instead
	 * of clearing this one, so a load still running for the old list can tell by identity that it
	 * was replaced.
	 */
	private ArrayList<HashMap<String, String>> mToDeliverList;
	private ArrayList<HashMap<String, String>> mToDeliverListMonthly;

	TextView total;

	/**
	 * Reset at the start of each load, these count the current page's rows whose status is TO COL
	 * or TO DEL, ignoring case.
	 */
	private int to_col = 0;
	private int to_del = 0;
	/**
	 * Set to true by a long tap and to false once the selection has been sent.
	 */
	private boolean longTap = false;
	private Button cancel;
	private Button selectMany;


	JSONParser jsonParser_to_deliver = new JSONParser();
	Calendar cal;
	/**
	 * currentMonth runs from 1 to 12, because Calendar.MONTH counts from 0 and one is added.
	 */
	int currentMonth, currentYear;
	simpleCustomAdapter adapter;
	/**
	 * Becomes true when a reply is not success or a request fails; this stops onLoadMore from
	 * asking for pages and makes updateList drop the footer.
	 */
	boolean isComplete;
	View loadingFooter;
	ListView lv;

	private JSONArray to_deliver = null;
	/**
	 * Collects the row maps of checked boxes for the update screen; a long tap clears it.
	 */
	private ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String, String>>();
	private JSONArray selected = null;

	TextView totalVol;
	/**
	 * A 1-based page number sent with each request; onLoadMore raises it by one before asking for
	 * the next page.
	 */
	private int PAGE = 1;
	/**
	 * onCreate leaves this true and the month buttons set it back to true, so the progress dialog
	 * appears on the first load and after a month change, but not for later pages or a load
	 * started by onResume.
	 */
	boolean isFirstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_activity);
		SharedPreferences prefs = PreferenceManager
		.getDefaultSharedPreferences(this);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading to backlogs...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		// Inflated once and reused; updateList adds and removes this same view as the footer.
		loadingFooter = getLayoutInflater().inflate(R.layout.loadingfooter,null,false);
		lv = getListView();
		mToDeliverList = new ArrayList<HashMap<String, String>>();
		// When no IPADDRESS preference is stored, the default address is used.
		IP_ADDRESS = prefs.getString("IPADDRESS", "http://backend.example/service");
		READ_TO_DELIVER_URL = IP_ADDRESS;

		cancel = (Button) findViewById(R.id.cancel);
		cancel.setVisibility(View.INVISIBLE);
		// Cancel starts a new instance of this screen and finishes this one, which drops the
		// checkboxes and the current selection.
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(BACKLOGS_EXPORT_DEL.this,
						BACKLOGS_EXPORT_DEL.class);
				startActivity(i);
				finish();
			}
		});

		selectMany = (Button) findViewById(R.id.update);
		selectMany.setVisibility(View.INVISIBLE);

		selectMany.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Checkbox indexes match the positions of the adapter's rows, the ones shown.
				for(int x = 0; x < adapter.checkBoxState.length; x++)
				{
					if(adapter.checkBoxState[x])
						selectedList.add(adapter.getItem(x));
				}

				// With nothing checked, only a dialog is shown and checkbox mode stays on.
				if (selectedList.size() == 0) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							BACKLOGS_EXPORT_DEL.this);
					// set dialog message

					alertDialogBuilder
					.setMessage("Please check at least one box to update.");
					alertDialogBuilder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} else {
					longTap = false;

					Intent i = new Intent(BACKLOGS_EXPORT_DEL.this,
							INYARD_EXPORT_STATUS.class);
					// The list can go as a single extra because ArrayList and HashMap are both
					// Serializable.
					i.putExtra("selectedList", selectedList);
					i.putExtra("type", "bled");
					startActivity(i);
					cancel.setVisibility(View.INVISIBLE);
					selectMany.setVisibility(View.INVISIBLE);

					// This hides the checkboxes again; selectedList keeps its rows until the next
					// long tap clears it.
					adapter.changeVisibility(false);
				}

			}
		});

		TextView header = (TextView) findViewById(R.id.ship_import_label);
		header.setText("Backlogs - Export To Deliver");

		TextView prevMonth = (TextView) findViewById(R.id.prev_month);
		TextView nextMonth = (TextView) findViewById(R.id.next_month);

		// calendar holds the month being browsed. add rolls the year, so January minus one month
		// gives December, with currentMonth 12 and currentYear one less.
		Calendar calendar = Calendar.getInstance();
		currentMonth = calendar.get(Calendar.MONTH)+1;
		currentYear = calendar.get(Calendar.YEAR);

		Log.d("Current",String.valueOf(currentMonth));
		
		prevMonth.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(currentMonth>=1)
				{
					mNextMonth = false;
					calendar.add(Calendar.MONTH, -1);
					currentMonth = calendar.get(Calendar.MONTH)+1;
					currentYear = calendar.get(Calendar.YEAR);
					System.out.println("currentMonth "+currentMonth);
					System.out.println("currentYear "+currentYear);

					// A new month restarts paging from page 1 with a new empty list, which a load
					// still running for the old month no longer fills, and shows the progress
					// dialog again.
					isFirstLoad = true;
					PAGE = 1;
					isComplete = false;
					mToDeliverList = new ArrayList<HashMap<String, String>>();
					TaskHelper.execute(new LoadJobs());
				}

			}
		}); 
		nextMonth.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(currentMonth<=12)
				{
					mNextMonth = true;
					calendar.add(Calendar.MONTH, 1);
					currentMonth = calendar.get(Calendar.MONTH)+1;
					currentYear = calendar.get(Calendar.YEAR);
					System.out.println("currentMonth "+currentMonth);
					System.out.println("currentYear "+currentYear);

					isFirstLoad = true;
					PAGE = 1;
					isComplete = false;
					mToDeliverList = new ArrayList<HashMap<String, String>>();

					TaskHelper.execute(new LoadJobs());
				}
			}
		}); 

		totalVol = (TextView) findViewById(R.id.totalVol);
		totalVol.setSelected(true);
		// A tap shows the full vol text in a dialog; the OK handler can stay empty because an
		// AlertDialog button dismisses its dialog.
		totalVol.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BACKLOGS_EXPORT_DEL.this);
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
		// Loading backlogs in background thread
		mToDeliverList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
		TaskHelper.execute(new LoadJobs());
	}

	/**
	 * Loads one page per task. onPreExecute and onPostExecute run on the UI thread and
	 * doInBackground on a worker thread; the result is false every time and onPostExecute does not
	 * read it.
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
		protected Boolean doInBackground(Void... unused) {
			updateJSONdata();
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The footer is removed first so that updateList can add it back only when more pages
			// may follow.
			lv.removeFooterView(loadingFooter);

			updateList();
			// This runs right away, but the setSelection that updateList posted runs afterwards,
			// so the list ends at the first row visible before the reload.
			lv.setSelectionAfterHeaderView();
			totalVol.setText(vol);
			pDialog.dismiss();
		}
	}

	/*** Restarts this activity */
	public void addComment(View v) {
		Intent i = new Intent(this, BACKLOGS_EXPORT_DEL.class);
		startActivity(i);
	}

	/**
	 * Runs on the background thread. A "success" response appends one row map per JSON item to
	 * mToDeliverList, so earlier pages stay in the list. Any other response sets isComplete, which
	 * stops further page requests. A row that can't be read is left out alone; a reply that can't
	 * be read ends paging and is said. A load that a month change or a return to the screen
	 * replaced adds nothing.
	 */
	public void updateJSONdata() {
		// The counters describe only this page, because they are reset on each load.
		to_del = 0;
		to_col = 0;
		// The list this load fills; a month change or a return to the screen starts a new one.
		ArrayList<HashMap<String, String>> list = mToDeliverList;

		try {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("KEY", TAG_KEY));
			params.add(new BasicNameValuePair("TYPE", TYPE));
			params.add(new BasicNameValuePair("TYPE2", TYPE2));
			params.add(new BasicNameValuePair("PAGE", String.valueOf(PAGE)));
			// The month is zero-padded to two digits: 3 is sent as "03" and 11 as "11".
			params.add(new BasicNameValuePair("MONTH", String.format("%02d",currentMonth)));
			params.add(new BasicNameValuePair("YEAR", String.valueOf(currentYear)));

			// getting JSON string from URL
			Log.d("request!", "starting");
			JSONObject json = jsonParser_to_deliver.makeHttpRequest(
					getApplicationContext(), READ_TO_DELIVER_URL, "POST",
					params);
			// Identity, not equals, is what counts here: after a reset the field holds a new list
			// even when both lists are empty.
			if (list != mToDeliverList)
				return;

			// getString throws when the key is missing, which sends control to the outer catch and
			// ends paging.
			String response = json.getString("response");
			Log.d("success", response);

			if (response.equalsIgnoreCase("success")) {
				vol = json.optString("vol");
				// A success reply without a data array throws here and also ends paging.
				to_deliver = json.getJSONArray(TAG_POSTS);
				// looping through All Posts
				c_ids = new String[to_deliver.length()];
				job_ids = new String[to_deliver.length()];
				job_container_status = new String[to_deliver.length()];

				// Each pass fills index i of the three arrays before building the row map.
				for (int i = 0; i < to_deliver.length(); i++) {
					JSONObject c = to_deliver.getJSONObject(i);
					try { // a row that can't be read is left out, not the rest of the page

					// Storing each json item values in variable
					String code = c.getString(TAG_CODE);
					String container_type = c.getString(TAG_CONTAINER_TYPE);
					String container_status = c.getString(TAG_CONTAINER_STATUS);
					String container_id = c.getString(TAG_CONTAINER_ID);
					String job_id = c.getString(TAG_ID);

					c_ids[i] = c.getString(TAG_CONTAINER_ID);
					job_ids[i] = c.getString(TAG_ID);
					job_container_status[i] = c
					.getString(TAG_CONTAINER_STATUS);

					if (job_container_status[i].equalsIgnoreCase("TO COL")) {
						to_col = to_col + 1;
					}

					if (job_container_status[i].equalsIgnoreCase("TO DEL")) {
						to_del = to_del + 1;
					}

					HashMap<String, String> map = new HashMap<String, String>();

					// Adding each child node to HashMap key => value
					String bkg_no = c.getString(TAG_BKG_NO);
					String job_no = c.getString(TAG_JOB_NO);
					String container_name = c.getString(TAG_CONTAINER_NAME);


					map.put(TAG_BKG_NO, bkg_no);
					map.put(TAG_CONTAINER_NAME, container_name);
					map.put(TAG_CODE, code);
					map.put(TAG_CONTAINER_TYPE, container_type);
					map.put(TAG_CONTAINER_STATUS, container_status);
					map.put(TAG_CONTAINER_ID, container_id);
					map.put(TAG_ID, job_id);
					map.put(TAG_JOB_NO, job_no);
					String rfc = "";
					// The literal text "null", an empty value or no rfc at all skips the
					// conversion. Any other value must match the source pattern, or the parse
					// throws and the row's catch leaves this row out.
					if(!c.optString(TAG_RFC).equalsIgnoreCase("null") && !c.optString(TAG_RFC).isEmpty()){
						// The conversion drops the seconds and cuts the year to two digits, giving
						// day/month/year order.
						DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						DateFormat targetFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
						Date date = originalFormat.parse(c.optString(TAG_RFC));
						rfc = targetFormat.format(date);
						map.put("rfc", rfc);
					}
					map.put("jc_id",c.optString("jc_id"));
					map.put(TAG_NAME, c.getString("customer_name"));
					// Combines the rotation number and the booking number on two lines of one
					// cell.
					map.put("rot_bkg", c.getString(TAG_ROT_NO)+"\n"+bkg_no);
					
					String rfd_date = "";
					DateFormat originalFormat_rfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					DateFormat targetFormat_rfd = new SimpleDateFormat("dd/MM/yy HH:mm");
					// rfd and closing_time are required. A missing or malformed value leaves this
					// row out through the row's catch.
					Date date_rfd = originalFormat_rfd.parse(c.getString(TAG_RFD));
					rfd_date = targetFormat_rfd.format(date_rfd);
					
					// Holds the formatted rfd, a line break, then the days text.
					map.put("rfd_days", rfd_date+"\n"+c.getString("days"));
					
					map.put("contr_size", c.getString(TAG_CONTAINER_NAME)+"\n"+c.getString(TAG_CODE));
					String closing = "";
					DateFormat originalFormat_closing = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					DateFormat targetFormat_closing = new SimpleDateFormat("dd/MM/yy HH:mm");
					Date date_closing = originalFormat_closing.parse(c.getString("closing_time"));
					closing = targetFormat_closing.format(date_closing);
					
					map.put("closing_haulier", closing+"\n"+c.getString("haulier"));
					map.put("date_delivered", c.getString("date_delivered"));

					map.put("rot", c.getString(TAG_ROT_NO));
					String rfd = "";
					DateFormat originalFormat_rfd1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					DateFormat targetFormat_rfd1 = new SimpleDateFormat("dd/MM/yy HH:mm");
					// rfd is parsed a second time for its own key, so "rfd" matches the first line
					// of rfd_days.
					Date date_rfd1 = originalFormat_rfd1.parse(c.getString(TAG_RFD));
					rfd = targetFormat_rfd1.format(date_rfd1);
					map.put("rfd", rfd);
					
					map.put("container", c.getString(TAG_CONTAINER_NAME)+"/"+c.getString(TAG_CONTAINER_TYPE));
					map.put("haulier", c.getString("haulier"));
					// org.json returns the text "null" from getString for a JSON null, and this
					// check turns that into an empty remark.
					String remark = c.getString("container_remark");
					if(!remark.equalsIgnoreCase("null"))
					map.put("remarks", c.getString("container_remark"));
					else
						map.put("remarks", "");
					map.put(TAG_JOB_TYPE, c.getString(TAG_JOB_TYPE));
					map.put("vol",c.getString("vol"));
					map.put("eta",c.getString("eta"));
					map.put("pol", c.getString("pol_code")+"/"+c.getString("pod_code"));

					map.put("vessel_name",c.getString("vessel_name"));
					String job_status = c.getString("job_status");
					if(!job_status.equalsIgnoreCase("null"))
						map.put("job_status", job_status);
					else
						map.put("job_status", "");
					// The row goes into the list this load captured, not the field, so a load
					// replaced while parsing never reaches the new list.
					list.add(map);
					} catch (Exception rowError) {
						rowError.printStackTrace();
					}
				}
			} else {
				// Any response text other than success, in any letter case, ends paging for this
				// month.
				isComplete = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// A reply that can't be read ends paging and is said, so no page is skipped unseen.
			isComplete = true;
			TaskHelper.showUnreachable(BACKLOGS_EXPORT_DEL.this);
		}
	}

	/**
	 * Parses text in the same dd/MM/yy HH:mm form the rows display, and returns null when the text
	 * does not match.
	 */
	private Date stringToDate(String aDate) { 
		SimpleDateFormat shownFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
		Date date = null;
		try {
			date = shownFormat.parse(aDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	private void updateList() {
		// The footer is removed before this method runs, so adding it here never leaves two
		// footers; it is still added once only, and not as a row that a tap opens.
		if(isComplete)
		lv.removeFooterView(loadingFooter);
		else if (lv.getFooterViewsCount() == 0)
		lv.addFooterView(loadingFooter, null, false);

		// An empty list shows the no-record message and removes the footer, so an empty month
		// shows no loading row.
		if (mToDeliverList.size() == 0) {
			TextView noRecord = (TextView) findViewById(R.id.norecord);
			noRecord.setVisibility(View.VISIBLE);
			lv.removeFooterView(loadingFooter);
		} else {
			TextView noRecord = (TextView) findViewById(R.id.norecord);
			noRecord.setVisibility(View.GONE);
		}

		// updating listview
		final int currentPosition = lv.getFirstVisiblePosition();
		adapter = new simpleCustomAdapter(BACKLOGS_EXPORT_DEL.this, R.layout.multiple_data, 
				mToDeliverList, new String[] { TAG_NAME,"rfd_days", "rot_bkg", "contr_size", 
		"closing_haulier" }, new int[] { R.id.name, R.id.rfd_days, R.id.rot_bkg, R.id.contr_size,
		R.id.closing_haulier });

		setListAdapter(adapter);

		// Posting defers the selection until the list has taken the new adapter.
		lv.post(new Runnable() {
			@Override
			public void run() {
				lv.setSelection(currentPosition);
			}
		});

		lv.setLongClickable(true);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		AdapterView.OnItemClickListener containerClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, 
					final View view, int position, long id) {

				// The static flag is set on the details activity before it starts.
				Backlogs_Details_Activity_U.isMyShipment = false;
				Intent i = new Intent(getApplicationContext(),
						Backlogs_Details_Activity_U.class);

				i.putExtra("section", "Backlogs - Export To Deliver");

				SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(BACKLOGS_EXPORT_DEL.this)
				.edit();

				// No header views are added, so the list position is also the adapter row. commit
				// writes synchronously, so the ids are stored before the details screen starts.
				editor.putString("bj_ii", adapter.getItem(position).get(
						TAG_ID));
				editor.putString("jc_id", adapter.getItem(position).get(
				"jc_id"));
				editor.commit();

				startActivity(i);

			}

		};

		AdapterView.OnItemLongClickListener containerLongClick = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent,
					final View view, int position, long id) {

					selectMany.setVisibility(View.VISIBLE);
					cancel.setVisibility(View.VISIBLE);

					if (selectedList != null) {
						// A long tap does not select the tapped row; it clears the earlier
						// selection and checkbox state and shows the checkboxes.
						selectedList.clear();
						adapter.changeVisibility(true);
						adapter.clearCheck();
					}

					longTap = true;

				// Returning true consumes the long press, so no plain click follows it.
				return true;
			}

		};

		lv.setOnItemClickListener(containerClick);
		lv.setOnItemLongClickListener(containerLongClick);
		// updateList runs after every page, and each run sets a new scroll listener on the list.
		lv.setOnScrollListener(new EndlessScrollListener(){
			@Override            
			public boolean onLoadMore(int page, int totalItemsCount) {                                          
				if (!isComplete) {
					// PAGE is raised before the request, and if the load fails, isComplete stops
					// further requests.
					PAGE = PAGE + 1;
					TaskHelper.execute(new LoadJobs());
				}

				return true;
			}} );

	}

}
