/*
 * Shows, one month at a time, the import containers waiting to be collected, loading them from a
 * server in pages and adding each page to the list as the user scrolls. onResume clears the list,
 * sets PAGE to 1 and starts LoadJobs. Its background step, updateJSONdata, posts the page, month
 * and year and turns each returned row into a HashMap. onPostExecute then calls updateList, which
 * rebuilds the adapter, footer and listeners. Scrolling near the end raises PAGE and starts
 * another LoadJobs until isComplete is set, and the month arrows restart paging from page 1. A
 * long press switches to multi-select, and a tap stores the row's ids in preferences before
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
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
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
 * Lists import containers waiting to be collected for one month, fetched page by page from the
 * server and appended to mToCollectList as the user scrolls.
 */
public class BACKLOGS_IMPORT_COL extends ListActivity {

	/**
	 * Set in onCreate from the "IPADDRESS" preference, falling back to a fixed default, and copied
	 * into READ_TO_COLLECT_URL, the address every page request is posted to.
	 */
	private static String IP_ADDRESS;
	private static String READ_TO_COLLECT_URL;

	/**
	 * Sent with each request as the TYPE and TYPE2 parameters.
	 */
	private final static String TYPE = "IMPORT", TYPE2 = "COL";

	// JSON Node names
	private static final String TAG_POSTS = "data";
	private static final String TAG_ID = "id";
	private static final String TAG_CODE = "code";
	private static final String TAG_CONTAINER_ID = "container_id";
	private static final String TAG_BKG_NO = "bkg_no";
	private static final String TAG_CONTAINER_TYPE = "container_type";
	private static final String TAG_CONTAINER_STATUS = "container_status";
	/**
	 * Holds the same text that updateJSONdata sends as the literal KEY parameter.
	 */
	private final static String TAG_KEY = "trabl";
	private static final String TAG_CONTAINER_NO = "container_name";

	public SparseBooleanArray checked = new SparseBooleanArray();

	JSONParser jsonParser_to_collect = new JSONParser();

	// Container

	private JSONArray to_collect = null;

	/**
	 * Every row loaded so far for the current month, in page order. It is replaced, not cleared,
	 * on a month change or on resume, so a load still running can tell that its list is stale.
	 */
	private ArrayList<HashMap<String, String>> mToCollectList;

	private ArrayList<HashMap<String, String>> mToCollectListMonthly;

	// Progress Dialog
	private ProgressDialog pDialog;

	/**
	 * These arrays are resized and refilled for each page, so they only ever hold the latest
	 * page's rows.
	 */
	private String[] c_ids;
	private String[] job_ids;
	private String[] job_container_status;

	// Button
	private Button selectMany;
	private Button cancel;

	/**
	 * True from a long press until the checked rows are sent on.
	 */
	private boolean longTap = false;

	private int to_col = 0;
	private int to_del = 0;

	private ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String, String>>();

	/**
	 * The 1-based page number of the next request. It goes back to 1 with each new list and goes
	 * up by one for each further page.
	 */
	private int PAGE = 1;

	ListView lv;
	View loadingFooter;
	TextView totalVol;
	String vol;

	boolean isFirstLoad = true;
	/**
	 * Set once the server answers with anything other than success, or the reply can't be read. It
	 * stops onLoadMore from asking for more pages.
	 */
	boolean isComplete;
	boolean mNextMonth = true;

	/**
	 * Calendar month plus one, so it runs from 1 to 12 and is sent zero-padded as MONTH.
	 */
	int currentMonth;
	int currentYear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// set view
		setContentView(R.layout.import_activity);

		// The default shared preferences, read here for the server address and written by the item
		// click for the details screen.
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		// initialize
		pDialog = new ProgressDialog(BACKLOGS_IMPORT_COL.this);
		pDialog.setMessage("Loading to backlogs...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		// Inflated once and added to or removed from the list as paging goes on, never inflated
		// again.
		loadingFooter = getLayoutInflater().inflate(R.layout.loadingfooter,
				null, false);

		lv = getListView();
		mToCollectList = new ArrayList<HashMap<String, String>>();

		IP_ADDRESS = preferences.getString("IPADDRESS",
				"http://service.example/service");
		READ_TO_COLLECT_URL = IP_ADDRESS;

		cancel = (Button) findViewById(R.id.cancel);
		cancel.setVisibility(View.INVISIBLE);
		// Restarting this activity and finishing the current one throws away the selection mode,
		// the checked boxes and the loaded pages all together.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BACKLOGS_IMPORT_COL.this,
						BACKLOGS_IMPORT_COL.class);
				startActivity(intent);
				finish();
			}
		});

		selectMany = (Button) findViewById(R.id.update);
		selectMany.setVisibility(View.INVISIBLE);
		selectMany.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkBoxState is indexed like the adapter's rows, so position i is row i of the
				// adapter. selectedList is emptied only by a long press, not here.
				for (int i = 0; i < adapter.checkBoxState.length; i++) {
					if (adapter.checkBoxState[i])
						selectedList.add(adapter.getItem(i));
				}
				if (selectedList.size() == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							BACKLOGS_IMPORT_COL.this);
					builder.setMessage("Please check at least one box to update.");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				} else {
					longTap = false;
					Intent intent = new Intent(BACKLOGS_IMPORT_COL.this,
							INYARD_EXPORT_STATUS.class);
					Log.d("here", selectedList.toString());
					// The list of HashMaps goes into the intent as a Serializable extra, next to
					// the fixed "blic" type.
					intent.putExtra("selectedList", selectedList);
					intent.putExtra("type", "blic");
					startActivity(intent);
					cancel.setVisibility(View.INVISIBLE);
					selectMany.setVisibility(View.INVISIBLE);
					// Hides the row checkboxes again, since multi-select is ending.
					adapter.changeVisibility(false);
				}
			}
		});

		TextView title = (TextView) findViewById(R.id.ship_import_label);
		title.setText("Backlogs - Import To Collect");

		TextView rfdDaysBacklog = (TextView) findViewById(R.id.item5_b);
		TextView deliveredMTRFC = (TextView) findViewById(R.id.item2_b);
		rfdDaysBacklog.setText("DAYS BACKLOG\nHAULIER");
		deliveredMTRFC.setText("DELIVERED\nMT RFC");
		deliveredMTRFC.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);

		final TextView prevMonthView = (TextView) findViewById(R.id.prev_month);
		final TextView nextMonthView = (TextView) findViewById(R.id.next_month);
		final Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so 1 is added. For example, the third month reads 2 and is
		// stored as 3.
		currentMonth = calendar.get(Calendar.MONTH) + 1;
		currentYear = calendar.get(Calendar.YEAR);
		Log.d("Current", String.valueOf(currentMonth));
		prevMonthView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentMonth >= 1) {
					mNextMonth = false;
					// Calendar.add carries into the year, so stepping back from month 1 gives
					// month 12 of the year before, and currentYear follows it.
					calendar.add(Calendar.MONTH, -1);
					currentMonth = calendar.get(Calendar.MONTH) + 1;
					currentYear = calendar.get(Calendar.YEAR);

					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);
					// These resets make the new month a fresh load: the progress dialog
					// shows again, paging restarts at 1 on a new list, and the old month's rows,
					// even from a load still running, are not mixed in.
					isFirstLoad = true;
					PAGE = 1;
					isComplete = false;
					mToCollectList = new ArrayList<HashMap<String, String>>();
					TaskHelper.execute(new LoadJobs());
				}
			}
		});
		nextMonthView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calendar.add rolls the year forward, so moving on from month 12 gives month 1 of
				// the next year.
				if (currentMonth <= 12) {
					mNextMonth = true;
					calendar.add(Calendar.MONTH, 1);
					currentMonth = calendar.get(Calendar.MONTH) + 1;
					currentYear = calendar.get(Calendar.YEAR);

					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);
					// The same resets as the previous-month button, so the newer month also loads
					// fresh from page 1.
					isFirstLoad = true;
					PAGE = 1;
					isComplete = false;
					mToCollectList = new ArrayList<HashMap<String, String>>();
					TaskHelper.execute(new LoadJobs());
				}
			}
		});

		totalVol = (TextView) findViewById(R.id.totalVol);
		totalVol.setSelected(true);
		// Shows the vol text from the latest page that replied with success. The OK button needs
		// no code because an AlertDialog button closes the dialog by itself.
		totalVol.setOnClickListener(new View.OnClickListener() {

			@Override
		  public void onClick(View v) {
				 AlertDialog.Builder builder = new AlertDialog.Builder(BACKLOGS_IMPORT_COL.this);
				 builder.setTitle("Total Volume");
				 builder.setMessage(vol)
		            .setCancelable(false)
		            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            	@Override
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
		// onResume also runs right after onCreate, so this is the first load as well as a reload
		// when the user comes back. isFirstLoad is not set again here, so a reload shows no
		// progress dialog.
		mToCollectList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
		TaskHelper.execute(new LoadJobs());
	}

	/**
	 * Starts a new copy of this activity on top of the current one without finishing it.
	 */
	public void addComment(View v) {

		Intent intent = new Intent(this, BACKLOGS_IMPORT_COL.class);
		startActivity(intent);

	}

	/**
	 * Fills mToCollectList with 15 rows of sample values and no network call. For j = 3, the
	 * container id is "13" and the job id is "14".
	 */
	public void testingOffline() {
		// fill the list with sample data

		mToCollectList = new ArrayList<HashMap<String, String>>();

		c_ids = new String[15];
		job_ids = new String[15];

		for (int j = 0; j < 15; j++) {

			c_ids[j] = "1" + j;
			job_ids[j] = "1" + (j + 1);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(TAG_BKG_NO, "NAM" + j);
			map.put(TAG_CODE, "emu1212" + j);
			map.put(TAG_CONTAINER_TYPE, "20p");
			map.put(TAG_CONTAINER_STATUS, "to col");
			map.put(TAG_CONTAINER_ID, "1" + j);
			map.put(TAG_ID, "19");
			mToCollectList.add(map);
		}
	}

	public void updateJSONdata() {

		// Reset for each page, so these counts cover only the rows of the page just fetched.
		to_del = 0;
		to_col = 0;
		// The list this load fills; a month change or a return to the screen starts a new one.
		ArrayList<HashMap<String, String>> list = mToCollectList;

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("KEY", "trabl"));
			params.add(new BasicNameValuePair("TYPE", TYPE));
			params.add(new BasicNameValuePair("TYPE2", TYPE2));
			params.add(new BasicNameValuePair("PAGE", String.valueOf(PAGE)));
			params.add(new BasicNameValuePair("MONTH", String
					.format("%02d", currentMonth)));
			params.add(new BasicNameValuePair("YEAR", String
					.valueOf(currentYear)));
			
			Log.d("request!", "starting");

			// getting JSON string from URL
			JSONObject json = jsonParser_to_collect.makeHttpRequest(
					getApplicationContext(), READ_TO_COLLECT_URL, "POST",
					params);
			// If a month change or a resume replaced mToCollectList while the request was running,
			// the reply belongs to the old list and is dropped.
			if (list != mToCollectList)
				return;
			// getString throws if "response" is missing. The catch below then leaves the list as
			// it was, ends paging and says so.
			String success = json.getString("response");
			Log.d("success", success);

			// Any response other than "success", compared without regard to case, means there are
			// no more pages.
			if (success.equalsIgnoreCase("success")) {

				// Getting Array of containers
				vol = json.optString("vol");
				to_collect = json.getJSONArray(TAG_POSTS);

				// Sized from this page's array length, so positions line up with i in the loop
				// below.
				c_ids = new String[to_collect.length()];
				job_ids = new String[to_collect.length()];
				job_container_status = new String[to_collect.length()];
				// looping through all containers
				for (int i = 0; i < to_collect.length(); i++) {
					JSONObject c = to_collect.getJSONObject(i);
					try { // a row that can't be read is left out, not the rest of the page

					// Storing each json item in variable
					String code = c.getString(TAG_CODE);
					String container_type = c.getString(TAG_CONTAINER_TYPE);
					String container_status = c.getString(TAG_CONTAINER_STATUS);
					String container_id = c.getString(TAG_CONTAINER_ID);
					String container_name = c.getString(TAG_CONTAINER_NO);
					String id = c.getString(TAG_ID);

					c_ids[i] = c.getString(TAG_CONTAINER_ID);
					job_ids[i] = c.getString(TAG_ID);
					job_container_status[i] = c.getString(TAG_CONTAINER_STATUS);

					// Matched without regard to case, so "to col" and "TO COL" both count.
					if (job_container_status[i].equalsIgnoreCase("TO COL"))
						to_col++;

					if (job_container_status[i].equalsIgnoreCase("TO DEL"))
						to_del++;

					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();

					// server dates are parsed and shown in a shorter form
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm");
					// Parses server values such as year-month-day hours:minutes:seconds and shows
					// them as day/month/two-digit year hours:minutes.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

					// adding each child node to HashMap key => value
					String bkg_no = c.getString(TAG_BKG_NO);
					map.put(TAG_BKG_NO, bkg_no);
					map.put(TAG_CODE, code);
					map.put(TAG_CONTAINER_TYPE, container_type);
					map.put(TAG_CONTAINER_STATUS, container_status);
					map.put(TAG_CONTAINER_ID, container_id);
					map.put(TAG_CONTAINER_NO, container_name);
					map.put(TAG_ID, id);
					// optString keeps the row when jc_id is absent and stores an empty string. The
					// getString calls around it throw instead, and the row is then dropped.
					map.put("jc_id", c.optString("jc_id"));
					// A missing or malformed date throws, and the row's catch leaves this row
					// out.
					map.put("rfc", sdf.format(formatter.parse(c.getString("rfc"))));
					map.put("name", c.getString("customer_name"));
					// The newline splits the cell into two lines, rotation number over booking
					// number. rfd_days, contr_size and closing_haulier are built the same way.
					map.put("rot_bkg", c.getString("rot_no") + "\n"
							+ bkg_no);
					// Shows the delivered date above the rfc date, both in the short dd/MM/yy
					// HH:mm form.
					map.put("rfd_days", sdf.format(formatter.parse(c.getString("date_delivered"))) + "\n" + sdf.format(formatter.parse(c.getString("rfc"))));
					map.put("contr_size", c.getString("container_name") + "\n"
							+ c.getString("code"));
					map.put("closing_haulier", c.getString("days") + "\n"
							+ c.getString("haulier"));
					map.put("date_delivered", c.getString("date_delivered"));
					map.put("rot", c.getString("rot_no"));
					map.put("rfd", sdf.format(formatter.parse(c.getString("rfd"))));
					map.put("container",  c.getString("container_name") + "/" + c.getString("container_type"));
					map.put("haulier", c.getString("haulier"));
					
					// A JSON null comes back from getString as the text "null", and is stored as
					// an empty string instead.
					map.put("remarks", !c.getString("container_remark").equalsIgnoreCase("null") ? c.getString("container_remark") : "");
					
					map.put("job_type", c.getString("job_type"));
					map.put("vol", c.getString("vol"));
					map.put("eta", c.getString("eta"));
					map.put("pol", c.getString("pol_code") + "/" + c.getString("pod_code"));
					map.put("vessel_name", c.getString("vessel_name"));
					map.put("job_status", !c.getString("job_status").equalsIgnoreCase("null") ? c.getString("job_status") : "");

					// adding HashList to ArrayList
					list.add(map);
					} catch (Exception rowError) {
						rowError.printStackTrace();
					}
				}
			} else {
				// The list is left as it was, and updateList will now take the footer away.
				isComplete = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A reply that can't be read ends paging and is said, so no page is skipped unseen.
			isComplete = true;
			TaskHelper.showUnreachable(BACKLOGS_IMPORT_COL.this);
		}

	}

	/**
	 * Parses server date-time text in the same pattern as updateJSONdata. It returns null when
	 * parsing fails.
	 */
	private Date stringToDate(String aDate) {
		SimpleDateFormat simpledateformat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = simpledateformat.parse(aDate);
		} catch (ParseException pe) {
			pe.printStackTrace();
		}
		return date;
	}

	/**
	 * Replaced by a new adapter on each call to updateList. The listeners below read the field,
	 * not a captured copy, so they always use the latest adapter.
	 */
	simpleCustomAdapter adapter;
	/**
	 * Rebuilds the adapter from the whole mToCollectList after every page, then restores the
	 * scroll position.
	 */
	private void updateList() {

		// The loading footer shows only while more pages may follow: added once, and not as a
		// row that a tap opens.
		if (isComplete) {
			lv.removeFooterView(loadingFooter);
		} else if (lv.getFooterViewsCount() == 0) {
			lv.addFooterView(loadingFooter, null, false);
		}

		// With no rows at all, the "no record" text shows and the footer goes, even while paging
		// is still open.
		if (mToCollectList.size() == 0) {
			TextView noRec = (TextView) findViewById(R.id.norecord);
			noRec.setVisibility(View.VISIBLE);
			lv.removeFooterView(loadingFooter);
		} else {
			TextView noRec = (TextView) findViewById(R.id.norecord);
			noRec.setVisibility(View.GONE);
		}

		// Read before setListAdapter, because swapping the adapter sends the list back to the top.
		final int currentPosition = lv.getFirstVisiblePosition();

		adapter = new simpleCustomAdapter(this, R.layout.multiple_data,
				mToCollectList, new String[] { "name", "rfd_days", "rot_bkg", "contr_size", "closing_haulier" },
				new int[] { R.id.name, R.id.rfd_days, R.id.rot_bkg, R.id.contr_size, R.id.closing_haulier });

		setListAdapter(adapter);

		// Posted so that it runs once the new adapter has been laid out. That is after
		// onPostExecute has called setSelectionAfterHeaderView, so the user stays at the same row.
		lv.post(new Runnable() {
			public void run() {
				lv.setSelection(currentPosition);
			}
		});

		lv.setLongClickable(true);
		// Checked rows are tracked in the adapter's checkBoxState, not by the ListView, so the
		// list's own choice mode is off.
		lv.setChoiceMode(ListView.CHOICE_MODE_NONE);

		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A static flag on the details activity, cleared so that it treats this entry as
				// coming from the backlog screen.
				Backlogs_Details_Activity_U.isMyShipment = false;
				Intent in = new Intent(getApplicationContext(),
						Backlogs_Details_Activity_U.class);

				in.putExtra("section", "Backlogs - Import To Collect");

				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(BACKLOGS_IMPORT_COL.this)
						.edit();
				editor.putString("bj_ii", adapter.getItem(position).get(
						"id"));
				editor.putString("jc_id", adapter.getItem(position)
						.get("jc_id"));
				// commit writes the ids synchronously, so the details activity can read them as
				// soon as it starts.
				editor.commit();
				startActivity(in);

			}
		};

		AdapterView.OnItemLongClickListener longListener = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {

				// Switches into multi-select: it shows the update and cancel buttons, then clears
				// the earlier selection and the checkboxes.
				selectMany.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);

				if (selectedList != null) {
					selectedList.clear();
					adapter.changeVisibility(true);
					adapter.clearCheck();
				}
				longTap = true;
				// Returning true consumes the long press, so the item click does not fire as well.
				return true;
			}
		};

		lv.setOnItemClickListener(listener);

		lv.setOnItemLongClickListener(longListener);

		lv.setOnScrollListener(new EndlessScrollListener() {

			@Override
			public boolean onLoadMore(int page, int totalItemsCount) {
				// Each further page is appended to mToCollectList, and updateList then shows the
				// combined list.
				if (!isComplete) {
					// The new PAGE is read in the background by updateJSONdata when the task runs.
					PAGE++;
					TaskHelper.execute(new LoadJobs());
				}

				return true;
			}
		});

	}

	private class ViewHolder {
		CheckedTextView checkBox;
		TextView status, type, code;
	}

	public class LoadJobs extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// The progress dialog shows only on the first load after a month change or startup,
			// not for later pages.
			if (isFirstLoad) {
				isFirstLoad = false;
				pDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... unused) {
			// The network request and parsing run off the UI thread. The list is shown afterwards
			// in onPostExecute.
			updateJSONdata();
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// Taking the footer off first lets updateList add it back only when more pages may
			// follow.
			lv.removeFooterView(loadingFooter);
			updateList();
			lv.setSelectionAfterHeaderView();
			// Uses the vol read by the page just loaded.
			totalVol.setText(vol);
			pDialog.dismiss();
		}

	}
}
