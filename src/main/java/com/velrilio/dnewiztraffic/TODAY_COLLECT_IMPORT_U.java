/*
 * Shows a list of import collection jobs loaded page by page from a server, and lets the user sort
 * them, open one, or pick several to update. Each LoadJobs run posts one page request through
 * updateJSONdata, which appends parsed rows to mToCollectList. displayMonthly copies that list
 * into mToCollectListMonthly, sorts it by delivery time and flips the direction each call, then
 * updateList puts a new adapter over the copy. Scrolling to the end raises PAGE and loads again
 * until isComplete is set. onResume starts over from page 1 each time the screen returns.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TODAY_COLLECT_IMPORT_U extends ListActivity {
	/**
	 * TYPE, TYPE2 and TAG_KEY are sent unchanged as the TYPE, TYPE2 and KEY form fields of every
	 * page request.
	 */
	private static final String TYPE = "IMPORT";
	private static final String TYPE2 = "COL";
	/**
	 * Set in onCreate from the IPADDRESS preference; READ_TO_COLLECT_URL is the same string, the
	 * address every page is posted to.
	 */
	private static String IP_ADDRESS; 
	
	private static String READ_TO_COLLECT_URL; 
	
	/**
	 * The TAG_ names are keys of each reply row and of the row maps, but in a map TAG_CODE holds
	 * the customer name, not the code.
	 */
	private final static String TAG_CODE="code";

	private final static String TAG_CONTAINER_ID="container_id";
	private final static String TAG_CONTAINER_NAME="container_name";

	private final static String TAG_CONTAINER_STATUS="container_status";
	private final static String TAG_CONTAINER_TYPE="container_type";
	private static final String TAG_ID = "id";
	private static final String TAG_RFC="rfc";
	
	JSONParser jsonParser_to_collect = new JSONParser();
	private static final String TAG_KEY="todaydc";
	private static final String TAG_POSTS = "data";
	/**
	 * Shown only on the first load of this instance, through isFirstLoad; dismissed after each
	 * load and in onDestroy.
	 */
	private ProgressDialog pDialog;
	simpleCustomAdapter adapter;
	private Button cancel,selectMany;
	ListView lv;
	Button sort;
	TextView totalVol;
	/**
	 * Total volume text from the last successful reply's "vol" field, shown in totalVol and its
	 * dialog; null before any reply.
	 */
	String vol;

	/**
	 * Set when the server answers anything but success or the request fails; it stops onLoadMore
	 * from loading more and makes updateList drop the footer. onResume resets it to false.
	 */
	boolean isComplete;
	View loadingFooter;

	/**
	 * Read and flipped by displayMonthly: false sorts newest first, true sorts oldest first.
	 * Loads, month moves and onResume set it false, so fresh data comes up newest first.
	 */
	boolean sorting = false;
	boolean mNextMonth = true;
	/**
	 * Rows that were checked when selectMany was pressed; emptied only by a long tap.
	 */
	private ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String, String>>();

	private JSONArray to_collect = null;

	/**
	 * Replaced with new arrays for each page, so they hold only the latest page's values.
	 */
	private String[] c_no;
	private String[] c_ids;
	private String[] job_ids;
	private String[] rfc;

	/**
	 * mToCollectList keeps every loaded row in server order; mToCollectListMonthly is the sorted
	 * copy that the adapter, clicks and checkboxes index.
	 */
	private ArrayList<HashMap<String, String>> mToCollectList;
	private ArrayList<HashMap<String, String>> mToCollectListMonthly;
	private boolean longTap=false;
	private boolean sortAsc=true;
	private boolean sortName=false;
	/**
	 * One-based page number sent with each request; onLoadMore raises it before each extra load.
	 */
	private int PAGE=1;
	boolean isFirstLoad = true;

	int currentYear;
	int currentMonth;
	Calendar cal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_activity); 
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		pDialog = new ProgressDialog(TODAY_COLLECT_IMPORT_U.this);
		pDialog.setMessage("Loading to collect...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		// Inflated once and reused; updateList adds or removes this same view as the list footer.
		loadingFooter = this.getLayoutInflater().inflate(R.layout.loadingfooter,null,false);

		lv = getListView();
		mToCollectList = new ArrayList<HashMap<String, String>>();
		
		IP_ADDRESS = prefs.getString("IPADDRESS","http://app-server.example/service");
		READ_TO_COLLECT_URL = IP_ADDRESS;


		TextView title = (TextView) findViewById(R.id.ship_import_label);
		title.setText("Collection - Import");

		final TextView prev_month = (TextView) findViewById(R.id.prev_month);
		prev_month.setVisibility(View.GONE);
		final TextView next_month = (TextView) findViewById(R.id.next_month);
		next_month.setVisibility(View.GONE);

		final TextView haulierHeader=(TextView) findViewById(R.id.item5_b);
		TextView rfcHeader=(TextView) findViewById(R.id.item2_b);
		haulierHeader.setText("HAULIER");
		rfcHeader.setText("RFC TIME\nDELIVERED");
		rfcHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);

		sort=(Button)findViewById(R.id.sort);

		sort.setClickable(true);
		sort.setBackgroundResource(R.drawable.desc_arrow);
		sort.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap re-sorts the rows already loaded in the other direction and rebuilds
				// the list; no request is made.
				displayMonthly();
			}
		});

		cancel=(Button)findViewById(R.id.cancel);
		cancel.setVisibility(View.INVISIBLE);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Starts a fresh copy of this screen and finishes this one, which leaves selection
				// mode and reloads page 1 through onResume.
				Intent backToMonthly = new Intent(TODAY_COLLECT_IMPORT_U.this,TODAY_COLLECT_IMPORT_U.class);
				startActivity(backToMonthly);
				finish();
			}
		});

		selectMany=(Button)findViewById(R.id.update);
		selectMany.setVisibility(View.INVISIBLE);
		selectMany.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkBoxState indices match mToCollectListMonthly, the sorted copy the adapter
				// shows, not mToCollectList. Rows are picked from that list.
				for (int i = 0; i < adapter.checkBoxState.length; i++) {
					if(adapter.checkBoxState[i]==true){
						selectedList.add(mToCollectListMonthly.get(i));
					}
				}

				if(selectedList.size()==0){
					AlertDialog.Builder builder = new AlertDialog.Builder(TODAY_COLLECT_IMPORT_U.this);
					builder.setMessage("Please check at least one box to update.");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}else{
					longTap=false;
					Intent intent = new Intent(TODAY_COLLECT_IMPORT_U.this,PC_Status_U_Activity.class);
					// HashMap and ArrayList are Serializable, so the whole selection goes as one
					// extra.
					intent.putExtra("selectedList", selectedList);

					intent.putExtra("type", "tci");
					startActivity(intent);

					// selectedList is not emptied after sending, but the buttons are hidden here,
					// so a long tap, which clears it, must come before the next send.
					cancel.setVisibility(View.INVISIBLE);
					selectMany.setVisibility(View.INVISIBLE);
					adapter.changeVisibility(false);

				}
			}
		}); 

		cal = Calendar.getInstance();
		currentMonth = cal.get(Calendar.MONTH) + 1;// Calendar.MONTH is 0 based
		currentYear = cal.get(Calendar.YEAR);
		Log.d("Current", String.valueOf(currentMonth));

		prev_month.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Calendar.add rolls the year: one month back from January gives December, so
				// currentMonth becomes 12 and currentYear drops by one.
				if (currentMonth >= 1){
					mNextMonth =false;
					sorting=false;
					sort.setBackgroundResource(R.drawable.desc_arrow);
					cal.add(Calendar.MONTH,-1);
					currentMonth = cal.get(Calendar.MONTH) + 1;
					currentYear = cal.get(Calendar.YEAR);
					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);
					displayMonthly();
				}
			}
		});

		next_month.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// One month forward from December gives January of the next year, so currentMonth
				// becomes 1.
				if (currentMonth<=12){
					mNextMonth=true;
					sorting=false;
					sort.setBackgroundResource(R.drawable.desc_arrow);
					cal.add(Calendar.MONTH,1);
					currentMonth = cal.get(Calendar.MONTH) + 1;
					currentYear = cal.get(Calendar.YEAR);
					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);
					displayMonthly();
				}
			}
		});

		totalVol=(TextView) findViewById(R.id.totalVol);
		totalVol.setSelected(true);

		totalVol.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The OK handler is empty because an AlertDialog button closes the dialog by
				// itself.
				AlertDialog.Builder builder = new AlertDialog.Builder(TODAY_COLLECT_IMPORT_U.this);
				builder.setTitle("Total Volume");
				builder.setMessage(vol) 
				.setCancelable(false)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {

					}
				});
				AlertDialog alert = builder.create();

				alert.show();
			}
		});


	}

	@Override 
	protected void onResume(){
		super.onResume();
		// Cleared so the reloaded rows come up newest first.
		sorting=false;
		// Runs on every return to this screen, for example after the status update started from
		// selectMany.
		// Reload from page 1 in place of the rows already loaded, so each row shows once.
		mToCollectList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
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
	 * Opens another copy of this screen on top of the current one.
	 */
	public void addComment(View view) { 
		Intent intent;
		intent= new Intent(this, TODAY_COLLECT_IMPORT_U.class);
		startActivity(intent);
	}

	/**
	 * Copies the loaded rows, so sorting never reorders mToCollectList, then sorts the copy by
	 * date_delivered and redraws.
	 */
	private void displayMonthly(){
		mToCollectListMonthly = new ArrayList<HashMap<String, String>>();
		mToCollectListMonthly.addAll(mToCollectList);

		if(sorting==true){
			// Oldest first. Each row was kept only after its date_delivered parsed with this same
			// pattern in updateJSONdata, so these parses succeed for every row.
			Collections.sort(mToCollectListMonthly,new Comparator<HashMap<String, String>>() {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				@Override
				public int compare(HashMap<String, String> lhs,HashMap<String, String> rhs) {
					int result=0;
					try {
						result = f.parse(lhs.get("date_delivered")).compareTo(f.parse(rhs.get("date_delivered")));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					return result;
				}
			});
			sorting = false;
			sort.setBackgroundResource(R.drawable.desc_arrow);
		}else{

			// Newest first, because rhs is compared with lhs.
			Collections.sort(mToCollectListMonthly,new Comparator<HashMap<String, String>>() {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				@Override
				public int compare(HashMap<String, String> lhs,HashMap<String, String> rhs) {
					int result=0;
					try {
						result = f.parse(rhs.get("date_delivered")).compareTo(f.parse(lhs.get("date_delivered")));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					return result;
				}
			});

			sorting = true;
			sort.setBackgroundResource(R.drawable.asc_arrow);
		}

		updateList();
	}
	/**
	 * One page load: the background step fetches and parses, the UI step redraws and shows the
	 * total volume.
	 */
	public class LoadJobs extends AsyncTask<Void,Void,Boolean>{

		@Override
		protected void onPreExecute() {
			if(isFirstLoad) {
				isFirstLoad=false;
				pDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs off the UI thread; results reach onPostExecute only through fields such as
			// mToCollectList, vol and isComplete.
			updateJSONdata();
			return false;
		}


		@Override
		protected void onPostExecute(Boolean result) {
			// Removed first so that updateList, reached through displayMonthly, adds it back only
			// while more pages may follow.
			lv.removeFooterView(loadingFooter);
			displayMonthly();   
			totalVol.setText(vol);
			pDialog.dismiss();
		}
	}



	/**
	 * Posts the request for PAGE and appends that page's rows to the list that was current when
	 * the call began.
	 */
	public void updateJSONdata() {
		// The list this load fills; a return to the screen starts a new one, which a load still
		// running from before leaves alone.
		ArrayList<HashMap<String, String>> list = mToCollectList;
		try {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// If the preference is unset, the text "null" is sent as USER_ID.
			String userId = prefs.getString("id_export", "null");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("KEY", TAG_KEY));
			params.add(new BasicNameValuePair("USER_ID", userId));
			params.add(new BasicNameValuePair("TYPE", TYPE));
			params.add(new BasicNameValuePair("TYPE2", TYPE2));
			params.add(new BasicNameValuePair("PAGE", String.valueOf(PAGE)));
			System.out.println(TAG_KEY);
			Log.d("request!", "starting");
			JSONObject json = jsonParser_to_collect.makeHttpRequest(getApplicationContext(),READ_TO_COLLECT_URL, "POST", params);
			Log.d("to deliver attempt", json.toString());
			if (list != mToCollectList)
				return;
			// Any answer other than success ends paging; rows in such a reply are not read.
			if (json.getString("response").equalsIgnoreCase("success")) {

				vol=json.optString("vol");
				// A reply without a "data" array throws here and goes to the outer catch.
				to_collect = json.getJSONArray(TAG_POSTS);

				c_ids = new String[to_collect.length()];
				c_no = new String[to_collect.length()];
				job_ids = new String[to_collect.length()];
				rfc = new String[to_collect.length()];
				// Rows are appended to the list, so each page adds to the earlier ones. A row with
				// a missing key or an unparsable date is left out alone; the rest of the page
				// still loads.
				for (int i = 0; i < to_collect.length(); i++) {
					JSONObject c = to_collect.getJSONObject(i);
					try { // a row that can't be read is left out, not the rest of the page


					String code = c.getString(TAG_CODE);
					String type = c.getString(TAG_CONTAINER_TYPE);
					String status = c.getString(TAG_CONTAINER_STATUS);
					String customer_name = c.getString("customer_name");
					String raw_rfc = c.getString(TAG_RFC);

					c_ids[i] = c.getString(TAG_CONTAINER_ID);
					c_no[i] = c.getString(TAG_CONTAINER_NAME);
					job_ids[i] = c.getString(TAG_ID);
					// The rfc array holds the delivery date of each row, not its rfc.
					rfc[i]=c.optString("date_delivered");

					// For example, code 45G1 and type HC give "45G1/\nHC"; raw rfc and status are
					// joined the same way.
					String type_status = code + "/\n" + type;
					String rfc_status = raw_rfc + "/\n" + status;


					HashMap<String, String> map = new HashMap<String, String>();
					String bkg_no=c.getString("bkg_no");
					map.put("bkg_no",bkg_no);
					map.put(TAG_CODE,customer_name);
					map.put(TAG_CONTAINER_TYPE, type_status);
					map.put(TAG_CONTAINER_STATUS, rfc_status);
					map.put(TAG_ID, c.getString(TAG_ID));
					map.put("jc_id", c.optString("jc_id"));
					map.put(TAG_CONTAINER_NAME, c.getString(TAG_CONTAINER_NAME));
					map.put(TAG_CONTAINER_ID, c.getString(TAG_CONTAINER_ID));
					// Reformats rfc from yyyy-MM-dd HH:mm:ss to dd/M/yy HH:mm. A missing rfc gives
					// "" from optString, which fails to parse and drops the row.
					map.put(TAG_RFC, new SimpleDateFormat("dd/M/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.optString("rfc"))));
					map.put(TAG_CONTAINER_NAME, c.getString(TAG_CONTAINER_NAME));
					map.put("vol",c.optString("vol"));
					map.put("pod",c.optString("pol_code")+"\n"+c.optString("pod_code"));
					map.put("vessel",c.optString("vessel_name"));
					map.put("eta",new SimpleDateFormat("dd/M/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.optString("eta_date"))));
					map.put("name", c.getString("customer_name"));
					// org.json returns the text "null" for a JSON null, which is shown here as an
					// empty remark.
					map.put("remarks", c.getString("container_remark").equalsIgnoreCase("null") ? "" : c.getString("container_remark"));
					map.put("rot_bkg", c.getString("rot_no") + "\n" + bkg_no);
					// Two lines: the rfc time as HH:mm, so 09:30:00 shows as 09:30, then the
					// delivery date and time. Parsing date_delivered here is what guarantees the
					// sorts can parse it.
					map.put("rfd_days", new SimpleDateFormat("HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.parse(c.getString("rfc")))
							+ "\n" + new SimpleDateFormat("dd/MM/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString("date_delivered"))));
					map.put("contr_size", c.getString("container_name") + "\n" + c.getString("code"));
					map.put("closing_haulier", c.optString("haulier"));
					map.put("date_delivered",c.getString("date_delivered"));
					Log.d("ffffffffffffffff",Arrays.toString(rfc));
					list.add(map);
					} catch (Exception rowError) {
						rowError.printStackTrace();
					}
				}
			} else {
				// Paging also stops when the reply says anything other than success.
				isComplete=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A reply that can't be read ends paging and is said, so no page is skipped unseen.
			isComplete = true;
			TaskHelper.showUnreachable(TODAY_COLLECT_IMPORT_U.this);
		}
	}

	/**
	 * Parses a server timestamp in the same pattern as the rows; returns null if the text does not
	 * parse.
	 */
	private Date stringToDate(String aDate) {
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date stringDate = null;
		try {
			stringDate = simpledateformat.parse(aDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Log.d("date", aDate);
		Log.d("datee", String.valueOf(stringDate));
		return stringDate;
	}

	/**
	 * Puts a new adapter over mToCollectListMonthly and attaches new listeners; runs after every
	 * sort and load.
	 */
	private void updateList(){

		if(isComplete){
			lv.removeFooterView(loadingFooter);
		}else{
			// The footer is added before setListAdapter is called below. On platform versions
			// before KitKat, adding a footer after an adapter is set throws. Sort redraws with the
			// footer still there, so it is added once, and not as a row that a tap opens.
			if (lv.getFooterViewsCount() == 0)
				lv.addFooterView(loadingFooter, null, false);
		}




		// With no rows, the no-record label shows and the footer goes even when more pages could
		// follow.
		if(mToCollectListMonthly.size()==0){
			((TextView)findViewById(R.id.norecord)).setVisibility(View.VISIBLE);
			lv.removeFooterView(loadingFooter);

		}else{
			((TextView)findViewById(R.id.norecord)).setVisibility(View.GONE);	
		}

		// Saved before the adapter is replaced. It is restored in a posted task, which runs after
		// the list takes the new adapter, so a rebuild keeps the scroll place.
		final int currentPosition = lv.getFirstVisiblePosition();
		adapter = new simpleCustomAdapter(TODAY_COLLECT_IMPORT_U.this, 
				R.layout.multiple_data, mToCollectListMonthly,
				new String[] {"name","rfd_days","rot_bkg","contr_size","closing_haulier"}, 
				new int[] {R.id.name,R.id.rfd_days,R.id.rot_bkg,R.id.contr_size,R.id.closing_haulier	});



		setListAdapter(adapter);
		lv.post(new Runnable() {

			@Override
			public void run() {
				lv.setSelection(currentPosition);
			}
		});

		OnItemClickListener clickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mToCollectListMonthly, the sorted rows on screen; the
				// footer comes after all rows, so it does not shift them.
				Backlogs_Details_Activity_U.isMyShipment=false;
				Intent backlogs = new Intent(getApplicationContext(),Backlogs_Details_Activity_U.class);
				backlogs.putExtra("editable", false);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TODAY_COLLECT_IMPORT_U.this); 
				SharedPreferences.Editor editor = prefs .edit();

				editor.putString("bj_ii", mToCollectListMonthly.get(position).get("id"));
				editor.putString("jc_id", mToCollectListMonthly.get(position).get("jc_id"));	
				// commit writes synchronously, so bj_ii and jc_id are stored before the details
				// screen starts and reads them.
				editor.commit();
				startActivity(backlogs);
			}
		};

		// Long-click listener, registered on the list below
		OnItemLongClickListener longListener= new OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {

				selectMany.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);
				// selectedList is set when declared, so this branch always runs and each long tap
				// starts a new selection with cleared checkboxes.
				if (selectedList!=null){
					selectedList.clear();

					adapter.changeVisibility(true);
					adapter.clearCheck();
				}

				longTap=true;
				return true;
			}
		};

		lv.setOnItemClickListener(clickListener);
		lv.setOnItemLongClickListener(longListener);
		// A new scroll listener replaces the old one on each rebuild.
		lv.setOnScrollListener(new EndlessScrollListener() {

			@Override
			public boolean onLoadMore(int page, int totalItemsCount) {
				// Sorting is reset so the new page shows newest first, and PAGE goes up before the
				// load so the request asks for the next page.
				if(!isComplete) {
					sorting=false;
					PAGE++;
					new LoadJobs().execute();
				}

				return true;
			}
		});
	}
}
