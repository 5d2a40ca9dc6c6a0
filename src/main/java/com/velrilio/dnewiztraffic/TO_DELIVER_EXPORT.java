/*
 * Shows a month's export delivery jobs as a paged list loaded by POST from a server address kept
 * in preferences. A tap opens one job's details, and a long press starts a mode for checking
 * several jobs and sending them to a status screen. onResume and the month buttons start a fresh
 * list at page 1 and run LoadJobs. Its background step, updateJSONdata, appends one page of rows
 * to mToDeliverList, and its UI step rebuilds the adapter through updateList1. Scrolling raises
 * PAGE and loads again until isComplete is set, and these fields are the state all the steps
 * share.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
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

public class TO_DELIVER_EXPORT extends ListActivity{
	
	ListView lv;
	/**
	 * Set in onCreate from the IPADDRESS preference, with a fixed default, and used as the
	 * endpoint for every page request.
	 */
	private static String READ_TO_DELIVER_URL;
	private static String IP_ADDRESS;
	/**
	 * Total volume text from the last successful reply, shown in totalVol and in its dialog. It
	 * keeps its old value when a reply is dropped, fails or is not a success.
	 */
	String vol;
	
	/**
	 * TYPE and TAG_KEY are sent as the TYPE and KEY parameters of every request.
	 */
	private static final String TYPE="EXPORT";
	private static final String TAG_KEY = "tratd";
	private static final String TAG_RFD = "rfd";


	private static final String TAG_ETA_DATE = "eta_date";
	private static final String TAG_RFC = "rfc";
	private static final String TAG_VESSEL_ID = "vessel_id";
	private static final String TAG_TERMINAL_ID = "terminal_id";
	private static final String TAG_BKG_NO = "bkg_no";
	private static final String TAG_DEL_LOCATION = "del_location";
	private static final String TAG_CODE = "code";
	private static final String TAG_SIZE = "size";
	private static final String TAG_C_TIME = "c_time";
	private static final String TAG_REMARK = "remark";
	private static final String TAG_UNIT = "unit";
	private static final String TAG_POD = "pod";
	private static final String TAG_POL = "pol";
	private static final String TAG_CONTAINER_STATUS = "container_status";
	private static final String TAG_JOB_NO = "job_no";
	private static final String TAG_JOB_STATUS = "job_status";
	private static final String TAG_CONTAINER_NO = "container_no";
	private static final String TAG_ROT_NO = "rot_no";
	private static final String TAG_JOB_DEPOT_ID = "depot_id";
	private static final String TAG_JOB_TYPE = "job_type";
	private static final String TAG_LAST_DAY = "last_day";
	private static final String TAG_CONTAINER_NAME = "container_name";
	private static final String TAG_CONTAINER_TYPE = "container_type";
	private static final String TAG_CONTAINER_ID = "container_id";
	
	private ArrayList<HashMap<String,String>> mToDeliverListMonthly;
	private static final String TAG_POSTS = "data";
	private static final String TAG_ID = "id";

	
	/**
	 * Rows for the shown month, each a map from column key to display text. It is replaced rather
	 * than cleared on a reload, so updateJSONdata can tell by reference that its list is no longer
	 * current.
	 */
	private ArrayList<HashMap<String,String>> mToDeliverList;

	private static final String TAG_NAME = "name";
	
	
	JSONParser jsonParser_to_deliver = new JSONParser();
	private ProgressDialog pDialog;
	/**
	 * Set once a reply is not a success or can't be read. It stops the scroll listener from asking
	 * for more pages and keeps the loading footer off.
	 */
	boolean isComplete;
	simpleCustomAdapter adapter;
	View loadingFooter;

	boolean mNextMonth = true;
	private boolean longTap = false;
	private JSONArray to_deliver = null;
	private Button cancel;
	private Button selectMany;
	/**
	 * Rows checked when the update button is pressed. They are cleared on each long press that
	 * starts selection mode.
	 */
	private ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String,String>>();
	/**
	 * Page number sent to the server, starting at 1. It is reset to 1 with each new list and
	 * raised by the scroll listener before each further load.
	 */
	private int PAGE=1;
	Calendar cal;
	/**
	 * The progress dialog shows only for a load started while this is true, and onPreExecute
	 * clears it. onResume does not set it, so later returns to the screen load without the dialog.
	 */
	boolean isFirstLoad = true;
	/**
	 * Calendar.MONTH counts from 0, so these hold the month as 1 to 12 and the full year.
	 */
	int currentMonth;
	int currentYear;
	TextView totalVol;

	/**
	 * Filled by index for the latest page only, in step with its rows.
	 */
	private String[] c_ids;
	private String[] job_ids;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);setContentView(R.layout.import_activity);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		pDialog = new ProgressDialog(TO_DELIVER_EXPORT.this);
		pDialog.setMessage("Loading to deliver...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
	
		loadingFooter=getLayoutInflater().inflate(R.layout.loadingfooter, null,false);

		lv= getListView();
		mToDeliverList = new ArrayList<HashMap<String,String>>();
		
		// The server address comes from default SharedPreferences under IPADDRESS.
		IP_ADDRESS = preferences.getString("IPADDRESS", "http://app.example/service");
		READ_TO_DELIVER_URL=IP_ADDRESS;
		final TextView previous_month = (TextView)findViewById(R.id.prev_month);
		final TextView next_month = (TextView)findViewById(R.id.next_month);
		TextView label = (TextView)findViewById(R.id.ship_import_label);
		
		label.setText("To Deliver - "+"Export");
		
		// Both month listeners share and move this calendar, which starts at today. add rolls the
		// year over, so January minus one month gives December: currentMonth becomes 12 and
		// currentYear drops by one.
		final Calendar c = Calendar.getInstance();
	    currentMonth = c.get(Calendar.MONTH)+1;
	    currentYear = c.get(Calendar.YEAR);
	    Log.d("Current", currentMonth+"");
	    previous_month.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currentMonth>=1){
					mNextMonth=false;
					c.add(Calendar.MONTH, -1);
					currentMonth =c.get(Calendar.MONTH)+1;
					currentYear =c.get(Calendar.YEAR);
					
					System.out.println("currentMonth "+ currentMonth);
					System.out.println("currentYear "+ currentYear);
					isFirstLoad = true;
					PAGE=1;
					isComplete=false;
					// A new list is started and PAGE reset so the new month replaces the old rows
					// instead of being appended; a load still running for the old month no longer
					// fills it. isFirstLoad makes the progress dialog show again.
					mToDeliverList = new ArrayList<HashMap<String,String>>();
					TaskHelper.execute(new LoadJobs());
				}
				
			}
		});
		next_month.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currentMonth<=12){
					mNextMonth=true;
					// December plus one month gives January, so currentMonth becomes 1 and
					// currentYear rises by one.
					c.add(Calendar.MONTH, 1);
					currentMonth =c.get(Calendar.MONTH)+1;
					currentYear =c.get(Calendar.YEAR);
					
					System.out.println("currentMonth "+ currentMonth);
					System.out.println("currentYear "+ currentYear);
					isFirstLoad = true;
					PAGE=1;
					isComplete=false;
					mToDeliverList = new ArrayList<HashMap<String,String>>();
					TaskHelper.execute(new LoadJobs());
					
				}
				
			}
		});
		cancel = (Button)findViewById(R.id.cancel);
		cancel.setVisibility(View.INVISIBLE);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves selection mode by starting a fresh instance of this screen and finishing
				// this one, which resets all checks and buttons.
				Intent i = new Intent(TO_DELIVER_EXPORT.this, TO_DELIVER_EXPORT.class);
				startActivity(i);
				finish();
			}
		});
		selectMany= (Button)findViewById(R.id.update);
		selectMany.setVisibility(View.INVISIBLE);
		selectMany.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Index i of checkBoxState is the same position in the adapter, whose rows are the
				// ones shown.
				for(int i=0;i<adapter.checkBoxState.length;i++){
				    if(adapter.checkBoxState[i]){
				            selectedList.add(adapter.getItem(i));
				    }
				}
								
				// With nothing checked only an alert shows, and selection mode stays on.
				if (selectedList.size()==0){
					
					AlertDialog.Builder builder = new AlertDialog.Builder(TO_DELIVER_EXPORT.this);
					builder.setMessage("Please check at least one box to update.").setPositiveButton("OK", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {

						  dialog.dismiss();
						}                
					});
					AlertDialog alert = builder.create();
					alert.show();
					

				}else{
					// The checked rows go to INYARD_EXPORT_STATUS as one extra with type "bled".
					// Then both buttons hide and the adapter's checkbox mode is turned off.
					longTap = false;
					Intent i = new Intent(TO_DELIVER_EXPORT.this,INYARD_EXPORT_STATUS.class);
					i.putExtra("selectedList", selectedList);
					i.putExtra("type", "bled");
					startActivity(i);
					selectMany.setVisibility(View.INVISIBLE);
					cancel.setVisibility(View.INVISIBLE);
					adapter.changeVisibility(false);
				}
				
			}
		});
		totalVol = (TextView)findViewById(R.id.totalVol);
		totalVol.setSelected(true);
		totalVol.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(TO_DELIVER_EXPORT.this);
				builder.setTitle("Total Volume");
				// setCancelable(false) means only the OK button closes the dialog. AlertDialog
				// dismisses on a button press even though the listener does nothing.
				builder.setMessage(vol).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {

					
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
		
		// onResume also runs right after onCreate, so the first load starts here. Each return to
		// the screen reloads the current month from page 1.
		mToDeliverList = new ArrayList<HashMap<String,String>>(); PAGE = 1; isComplete = false;
		TaskHelper.execute(new LoadJobs());
	}
	
	public void addComment(View view){
	    // Starts another instance of this screen on top of this one without finishing this one.
	    Intent i = new Intent(this, TO_DELIVER_EXPORT.class);
	    startActivity(i);
	}

	
	
	
	/**
	 * Runs on the AsyncTask background thread. It appends one page of rows for PAGE, currentMonth
	 * and currentYear to mToDeliverList and sets vol. A month change or a return to the screen
	 * starts a new list, which a load still running from before leaves alone.
	 */
	public void updateJSONdata() {
		// The list is captured before the network call so that a list replaced meanwhile can be
		// detected afterwards.
		ArrayList<HashMap<String,String>> list = mToDeliverList;
		try {
	       // Building Parameters 
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	    	params.add(new BasicNameValuePair("KEY", TAG_KEY));
	    	params.add(new BasicNameValuePair("TYPE", TYPE));
	    	String page = String.valueOf(PAGE);
	    	params.add(new BasicNameValuePair("PAGE", page));
	    	// The month is padded to two digits, so 3 is sent as "03". The year is sent as is.
	    	String month = String.format("%02d", currentMonth);
	    	params.add(new BasicNameValuePair("MONTH", month));
	    	String year= String.valueOf(currentYear);
	    	params.add(new BasicNameValuePair("YEAR", year));
	    	Log.d("LOL", params.toString());
	    	JSONObject json = jsonParser_to_deliver.makeHttpRequest(
						getApplicationContext(),READ_TO_DELIVER_URL, "POST", params);
	    	// A null reply throws here and goes to the catch below.
	    	Log.d("to deliver attempt", json.toString());
	    	// The reply is dropped when a month change or resume has started a new list since this
	    	// load began. vol, the arrays and isComplete are then left as they were.
	    	if (list != mToDeliverList)
	    		return;
            String response = json.getString("response");

            // "success" is compared ignoring case. Any other value ends paging for the current
            // list, and the reply's rows are not added.
            if (response.equalsIgnoreCase("success")){
            	vol = json.optString("vol");
            	to_deliver = json.getJSONArray("data");
               // These arrays are sized to this page and replaced on each page, so index i matches
               // row i of this reply only.
               c_ids = new String [to_deliver.length()];
            	job_ids = new String [to_deliver.length()];
            	for (int i = 0; i < to_deliver.length(); i++) {
					JSONObject c = to_deliver.getJSONObject(i);
					try { // a row that can't be read is left out, not the rest of the page
					String id = c.getString("id");
					String code = c.getString("code");
					String container_type = c.getString("container_type");
					String rfd = c.getString("rfd");

					String container_id = c.getString("container_id");
					String container_name =  c.getString("container_name");
					c_ids[i]= c.getString("container_id");
					job_ids[i]=c.getString("id");
					

								
					// Storing each json item in variable
					HashMap<String,String> map = new HashMap<String,String>();

					String bkg_no = c.getString("bkg_no");
					map.put(TAG_BKG_NO, bkg_no);
					map.put(TAG_CODE, code);
					map.put(TAG_CONTAINER_TYPE, container_type);
					map.put(TAG_RFD, rfd);
					map.put(TAG_CONTAINER_ID, container_id);
					map.put(TAG_CONTAINER_NAME, container_name);
					map.put(TAG_NAME, c.getString("customer_name"));
                    map.put("jc_id", c.optString("jc_id"));

					// Two values are joined with a newline so one TextView shows them on two
					// lines.
					map.put("rot_bkg", c.getString("rot_no") +"\n"+bkg_no);
					
					// The server time pattern yyyy-MM-dd HH:mm:ss is reformatted as dd/MM/yy
					// HH:mm, which drops the seconds and shortens the year to two digits. A value
					// that doesn't match throws, and the row is skipped.
					map.put("rfd_days", new SimpleDateFormat("dd/MM/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString("rfd")))+"\n"+ c.optString("days"));
					map.put("contr_size", c.getString("container_name") +"\n" +c.getString("code"));					
					map.put("closing_haulier", new SimpleDateFormat("dd/MM/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString("closing_time"))) +"\n"+c.optString("haulier"));
					map.put("date_delivered", c.getString("date_delivered"));
					map.put("rot", c.getString("rot_no"));
					map.put("rfd", new SimpleDateFormat("dd/MM/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString("rfd"))));
					// org.json's getString returns the text "null" for a JSON null, so in that
					// case the rfc key is left out of the map.
					if (!c.getString("rfc").equalsIgnoreCase("null"))map.put("rfc", new SimpleDateFormat("dd/MM/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString("rfc"))));
					map.put("container", c.getString("container_name") +"/"+c.getString("container_type"));
					map.put("haulier", c.getString("haulier"));
					// A "null" remark, status or job status is stored as an empty string so the
					// view shows nothing.
					map.put("remarks", c.getString("container_remark").equalsIgnoreCase("null")?"":c.getString("container_remark"));
					map.put("container_status", c.getString("container_status").equalsIgnoreCase("null")?"":c.getString("container_status"));
					map.put("job_type", c.getString("job_type"));
					map.put("vol", c.getString("vol"));
					map.put("eta", c.getString("eta"));
					map.put("pol", c.getString("pol_code") + "/" + c.getString("pod_code"));
					map.put("vessel_name", c.getString("vessel_name"));
					map.put("job_status", c.getString("job_status").equalsIgnoreCase("null")?"":c.getString("job_status"));
					
					// The row id is stored under "id", which the item tap writes to preferences as
					// bj_ii.
					map.put(TAG_ID, id);

	                  
					// adding HashList to ArrayList
					list.add(map);
					} catch (Exception rowError) {
						// A row with a missing key or an unparsable time is dropped here. Any
						// c_ids and job_ids entries already set for it stay set.
						rowError.printStackTrace();
					}
				}
				
            	}else{
            					isComplete=true;
                }
            
	        } catch (Exception e) {
	        	
	            e.printStackTrace();
	            // A reply that can't be read ends paging and is said, so no page is skipped unseen.
	            isComplete = true;
	            TaskHelper.showUnreachable(TO_DELIVER_EXPORT.this);
	        }
	}


	/**
	 * Sorts the given list in place by rfd, earliest first, and returns the same list. The rfd
	 * values are parsed back from the dd/MM/yy HH:mm display form.
	 */
	private ArrayList<HashMap<String, String>> sortList(ArrayList<HashMap<String, String>> mList) {
		 Collections.sort(mList, new Comparator<HashMap<String, String>>() {
			@Override
			public int compare(HashMap<String, String> lhs,
					HashMap<String, String> rhs) {
				return (stringToDate(lhs.get("rfd")).compareTo(stringToDate(rhs.get("rfd"))));
			}
		});
		return mList;
	}


	

	/**
	 * Parses text in the display pattern. When the text doesn't match, it prints the trace and
	 * returns null.
	 */
	private Date stringToDate(String aDate) {
		SimpleDateFormat simpledateformat = new SimpleDateFormat("dd/MM/yy HH:mm");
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

    
	private void updateList() {
		// Plain adapter that puts code, container_type and rfd into the views vol, pol and eta,
		// matched by position in the two arrays. Its tap listener does nothing.
		SimpleAdapter adapter = new SimpleAdapter(this, mToDeliverList,
				R.layout.single_data, new String[] { "code",
						"container_type", "rfd"}, new int[] {
						R.id.vol, R.id.pol, R.id.eta });

		setListAdapter(adapter);
		// selecting single ListView item
		ListView lv = getListView();

		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				

			}
		});

	}

    
    

    
private void updateList1() {
	// The footer shows only while more pages may come. An empty list removes it below regardless.
	// Not a row that a tap opens, and added once.
	if(isComplete)lv.removeFooterView(loadingFooter);
	else if (lv.getFooterViewsCount() == 0) lv.addFooterView(loadingFooter, null, false);
	
	// An empty list shows the no-record text and removes the footer even while paging is not
	// complete.
	if (mToDeliverList.size()==0){
		 
	    	TextView norecord = (TextView)findViewById(R.id.norecord);
	    	norecord.setVisibility(View.VISIBLE);
	    	lv.removeFooterView(loadingFooter);
	    }else{
	    	TextView norecord = (TextView)findViewById(R.id.norecord);
	    	norecord.setVisibility(View.GONE);
	    }

    // The first visible position is saved before the adapter is replaced. The posted setSelection
    // runs after onPostExecute's setSelectionAfterHeaderView, so the user keeps their place when a
    // page is appended.
    final int currentPosition=lv.getFirstVisiblePosition();
   // The adapter is rebuilt over the whole list on each load. Keys map to view ids by position, so
   // name goes to R.id.name and so on.
   adapter	= new simpleCustomAdapter(
			TO_DELIVER_EXPORT.this, R.layout.multiple_data,
			mToDeliverList, new String[] { "name",
					"rfd_days", "rot_bkg", "contr_size" ,"closing_haulier"}, new int[] {
					R.id.name, R.id.rfd_days, R.id.rot_bkg, R.id.contr_size, R.id.closing_haulier });

	setListAdapter(adapter);
	lv.post(new Runnable() {
        public void run() {
        	lv.setSelection(currentPosition);
        }
    });
	
	 lv.setLongClickable(true);
	 lv.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
	 OnItemClickListener mOnItemClick = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The detail screen gets the section label as an extra. It gets the row's id and
				// jc_id through preferences under bj_ii and jc_id. commit writes them
				// synchronously, so they are stored before the screen starts.
				Backlogs_Details_Activity_U.isMyShipment = false;
				Intent i = new Intent(getApplicationContext(),
						Backlogs_Details_Activity_U.class);
				i.putExtra("section","To Deliver - Export");
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TO_DELIVER_EXPORT.this);
				Editor editor = preferences.edit();
				editor.putString("bj_ii", adapter.getItem(position).get("id"));
				editor.putString("jc_id", adapter.getItem(position).get("jc_id"));
				editor.commit();
				startActivity(i);

		
				
			}
		};
		// A long press turns on selection mode: it shows both buttons, clears earlier picks and
		// checks, and shows the checkboxes. Returning true consumes the press, so no item tap
		// follows it.
		OnItemLongClickListener mLongClick = new  OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			 selectMany.setVisibility(View.VISIBLE);
			 cancel.setVisibility(View.VISIBLE);
			 if(selectedList!=null){
				 selectedList.clear();
				 adapter.changeVisibility(true);
				 adapter.clearCheck();
			 }
			 longTap = true;
			 
			return true;
		}
	};

	  lv.setOnItemClickListener(mOnItemClick); 
      lv.setOnItemLongClickListener(mLongClick);
      // The page argument is ignored, and the class's own PAGE counter decides which page is asked
      // for. Once isComplete is set, no further request is made.
      lv.setOnScrollListener(new EndlessScrollListener() {
			
			@Override
			public boolean onLoadMore(int page, int totalItemsCount) {
				if (!isComplete){
				// fetch the next page and append it to the list
				PAGE++;
				new LoadJobs().execute();
				}
				return true;
			}
		});

}

/**
 * Each instance makes one request: onPreExecute on the UI thread, updateJSONdata on a background
 * thread, then the list rebuild back on the UI thread.
 */
public class LoadJobs extends AsyncTask<Void, Void, Boolean> {
	@Override
	protected void onPreExecute() {    
		
		if (isFirstLoad){isFirstLoad=false;pDialog.show();}
		
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		updateJSONdata();
		return false;
	}

	@Override
	protected void onPostExecute(Boolean success) {

		// The footer is removed first, so the count check in updateList1 sees zero and adds it
		// back only when more pages may come.
		lv.removeFooterView(loadingFooter);
		updateList1();
		lv.setSelectionAfterHeaderView();
		// totalVol shows vol, which keeps its previous text when the reply was dropped or failed.
		totalVol.setText(vol);
		pDialog.dismiss();
	}
}

}
