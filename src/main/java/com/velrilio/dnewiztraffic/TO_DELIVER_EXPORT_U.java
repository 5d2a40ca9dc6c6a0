/*
 * Shows the export-empty jobs still to be delivered, loaded page by page from a server, narrowed
 * to one chosen month and sorted by their rfd time. onResume clears the rows and runs LoadJobs,
 * whose background step, updateJSONdata, posts the page request and appends one map per readable
 * row to mToDeliverList. onPostExecute calls displayMonthly, which keeps the rows whose rfd falls
 * in currentMonth and currentYear, sorts them, asks the server for that month's total volume and
 * rebuilds the list through updateList. Scrolling to the end raises PAGE and loads the next page
 * until isComplete is set. A long tap turns on checkboxes so several rows can be sent to
 * PC_Status_U_Activity together.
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

public class TO_DELIVER_EXPORT_U extends ListActivity                                           {

    /**
     * Both are filled in onCreate from the "IPADDRESS" preference and hold the same value, so the
     * page request and the total-volume request go to one URL.
     */
    private static String IP_ADDRESS, READ_TO_DELIVER_URL;
	// JSON Node names
	private static final String TAG_POSTS = "data";
	/**
	 * Keys read from each object of the reply's data array. TAG_CONTAINER_NO and
	 * TAG_CONTAINER_NAME are the same key, and in the row maps the TAG_CODE key holds the customer
	 * name, not the code.
	 */
	private static final String TAG_ID = "id";
	private static final String TAG_NAME = "customer_name";
	private static final String TAG_BKG_NO = "bkg_no";
	private static final String TAG_CONTAINER_STATUS = "container_status";
	private static final String TAG_CONTAINER_TYPE = "container_type";
	private static final String TAG_CODE = "code";
	private static final String TAG_LAST_DAY = "last_day";
	private static final String TAG_CONTAINER_NO = "container_name";
	private static final String TAG_JOB_NO = "job_no";
	private static final String TAG_VESSEL_ID = "vessel_id";
	private static final String TAG_JOB_TYPE = "job_type";
	private static final String TAG_JOB_STATUS = "job_status";
	private static final String TAG_RFC = "rfc";
	private static final String TAG_RFD = "rfd";
	private static final String TAG_SIZE = "size";
	private static final String TAG_DEL_LOCATION = "del_location";
	private static final String TAG_POD = "pod";
	private static final String TAG_TERMINAL_ID = "terminal_id";
	private static final String TAG_REMARK = "remark";
	private static final String TAG_C_TIME = "c_time";
	private static final String TAG_JOB_DEPOT_ID = "depot_id";
	private static final String TAG_CONTAINER_NAME = "container_name";
	private static final String TAG_CONTAINER_ID = "container_id";
	private static final String TAG_ETA_DATE = "eta_date";
	private static final String TAG_KEY = "td";
	private static final String TAG_UNIT = "unit";
	private static final String TAG_POL = "pol";
	
	/**
	 * Sent as TYPE with each page request and as TYPE1 with the total-volume request.
	 */
	private static final String TYPE = "EXPORT";

	// Progress Dialog
	private ProgressDialog pDialog;

	// Creating JSON Parser object
	JSONParser jsonParser_to_deliver = new JSONParser();

	/**
	 * Every row of every page loaded since the last onResume. onResume replaces the list object,
	 * and updateJSONdata relies on that replacement to drop a reply to an older load.
	 */
	private ArrayList<HashMap<String, String>> mToDeliverList;
	/**
	 * The rows shown on screen, rebuilt by displayMonthly. Positions in the adapter, the checkbox
	 * array and the click listeners all index into this list.
	 */
	private ArrayList<HashMap<String, String>> mToDeliverListMonthly;
	simpleCustomAdapter adapter;
	ListView lv;
	View loadingFooter;

	private JSONArray to_deliver = null;
	/**
	 * One-based page number, raised by onLoadMore and set back to 1 by onResume.
	 */
	private int PAGE = 1;
	
	/**
	 * Set when a reply is not "success" or cannot be read. After that, onLoadMore loads nothing
	 * more and updateList removes the footer.
	 */
	boolean isComplete;
	/**
	 * Limits the progress dialog to the first LoadJobs of this activity instance. Later pages show
	 * only the footer.
	 */
	boolean isFirstLoad = true;
	
	Calendar cal;
	
	private Button sort;
	/**
	 * Chooses the direction of the next displayMonthly sort: true gives oldest first, false gives
	 * newest first. Each displayMonthly call flips it.
	 */
	boolean sorting = false;
	
	/**
	 * Month from 1 to 12, one more than Calendar.MONTH, so it can be compared with the month
	 * worked out in displayMonthly and sent as MON.
	 */
	int currentMonth;
	int currentYear;
	boolean mNextMonth = true;
	
	/*Multiselect*/
	
	private Button selectMany,cancel,sortingName;
	/**
	 * Rows ticked in multi-select mode, passed whole to the update screen. Each long tap clears
	 * it.
	 */
	private ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String, String>>();
	/**
	 * Arrays indexed like the latest page's data array. They are recreated for every page, so they
	 * describe only that page.
	 */
	private String[] c_ids,c_no;
	private String[] job_ids;
	private String[] rfd;
	private boolean longTap = false;
	private boolean sortAsc = true;
	private boolean sortName = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_activity);

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading to deliver...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		
		// Inflated once. updateList adds or removes this view as paging state changes.
		loadingFooter = getLayoutInflater().inflate(R.layout.loadingfooter, null, false);

		lv = getListView();

		mToDeliverList = new ArrayList<HashMap<String, String>>();

		IP_ADDRESS = sharedPrefs.getString("IPADDRESS", "http://traffic.example/service");
		

		READ_TO_DELIVER_URL = IP_ADDRESS;
		TextView title = (TextView) findViewById(R.id.ship_import_label);
		
		title.setText("To Deliver - Export Empty");

		TextView prevMonth = (TextView) findViewById(R.id.prev_month);

		TextView nextMonth = (TextView) findViewById(R.id.next_month);
		
		sort = (Button)findViewById(R.id.sort);
		sort.setClickable(true);
		sort.setBackgroundResource(R.drawable.desc_arrow);
		
		sort.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				displayMonthly();
				
				
			}
		});

		// Both arrow listeners share this calendar, so each tap moves one month on from the last
		// tap. Going back from month 1 gives month 12 of the year before, and currentYear follows.
		final Calendar c = Calendar.getInstance(); 
		currentMonth = c.get(Calendar.MONTH) + 1;
		currentYear = c.get(Calendar.YEAR);
		Log.d("Current", String.valueOf(currentMonth));
		prevMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// currentMonth is always between 1 and 12 here, so every tap steps back. The arrow
				// icon and sorting are reset so the new month opens newest first.
				if (currentMonth >= 1 ) {
				mNextMonth = false;
				sorting = false;
				sort.setBackgroundResource(R.drawable.desc_arrow);
				c.add(Calendar.MONTH ,-1);
				currentMonth = c.get(Calendar.MONTH) +1;
				currentYear = c.get(Calendar.YEAR);
				System.out.println("currentMonth " + currentMonth);
				System.out.println("currentYear " + currentYear);
				displayMonthly();
				}
				
				
			}
		});

		nextMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// From month 12, Calendar.add moves to month 1 of the next year.
				if (currentMonth <= 12) {
					mNextMonth = true;
					sorting = false;
					sort.setBackgroundResource(R.drawable.desc_arrow);
					c.add(Calendar.MONTH , +1); 
					currentMonth = c.get(Calendar.MONTH) +1;
					currentYear = c.get(Calendar.YEAR);
					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);

					displayMonthly();
				}
			}
		});

		/************* MULTISELECT *******************************/
		
		cancel = (Button)findViewById(R.id.cancel);
		// Cancel and update stay hidden until a long tap turns on multi-select.
		cancel.setVisibility(View.INVISIBLE);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Leaves multi-select by starting a fresh copy of this screen and finishing this
				// one. The new instance reloads from page 1 and drops every tick.
				Intent newIntent = new Intent(TO_DELIVER_EXPORT_U.this,TO_DELIVER_EXPORT_U.class);
				startActivity(newIntent);
				finish();
				
			}
		});

		selectMany = (Button)findViewById(R.id.update);
		selectMany.setVisibility(View.INVISIBLE);
		
		selectMany.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// checkBoxState has one entry per row of mToDeliverListMonthly, because updateList
				// builds the adapter from that list. Index i therefore picks the matching row.
				for (int i=0; i<adapter.checkBoxState.length; i++){
					
					if (adapter.checkBoxState[i]){
						selectedList.add(mToDeliverListMonthly.get(i));
					    }
				}
				
				if (selectedList.size() == 0 ) {
					AlertDialog.Builder builder = new AlertDialog.Builder(TO_DELIVER_EXPORT_U.this);
					builder.setMessage("Please check at least one box to update."); 
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.dismiss();
							
						}
					});
					
					builder.create().show();
					
				} else {
					
					longTap = false;
					
					// Passes the list of HashMaps as a serializable extra along with the type
					// "ble".
					Intent selectPickup = new Intent(TO_DELIVER_EXPORT_U.this,PC_Status_U_Activity.class);
					selectPickup.putExtra("selectedList",selectedList);
					selectPickup.putExtra("type","ble");
					startActivity(selectPickup);
					
					cancel.setVisibility(View.INVISIBLE);
					selectMany.setVisibility(View.INVISIBLE);

					// Hides the checkboxes again. selectedList keeps its rows until the next long
					// tap clears it.
					adapter.changeVisibility(false);
					
				}
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A reload starts in newest-first order.
		sorting = false;
		// Reload from page 1 in place of the rows already loaded, so each row shows once.
		mToDeliverList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
		TaskHelper.execute(new LoadJobs());

	}

	/**
	 * Opens another instance of this same activity on top of the current one.
	 */
	public void addComment(View view) {

		Intent i = new Intent(TO_DELIVER_EXPORT_U.this, TO_DELIVER_EXPORT_U.class);
		startActivity(i);
	}
	
	/**
	 * Must run after mToDeliverList changes or after currentMonth or currentYear changes. It
	 * rebuilds the visible list from scratch, so the filter and sort never build on an earlier
	 * result.
	 */
	private void displayMonthly() {

		mToDeliverListMonthly = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < mToDeliverList.size(); i++) {
			
			// Rows hold rfd in "dd/M/yy HH:mm", written by updateJSONdata. A row reaches the list
			// only if that conversion succeeded, so the parse here uses the same pattern.
			Date date = stringToDate(mToDeliverList.get(i).get("rfd"));
			
			Log.d("55555555555555555", Arrays.toString(rfd));
			
			Log.d("Date", String.valueOf(date));
			
			cal = Calendar.getInstance();
			cal.setTime(date);
			int month = cal.get(Calendar.MONTH);
			int year = cal.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0. For example, a stored month of 3 reads as 2 and
			// becomes 3 again here.
			month = month + 1;
			
			Log.d("Date2", String.valueOf(month) +" "+ String.valueOf(year));

			if (month == currentMonth && year == currentYear) {
		
				mToDeliverListMonthly.add(mToDeliverList.get(i));

			}
		}
		
		// Oldest-first branch. Afterwards sorting is cleared and the arrow switches, so the next
		// tap on sort gives newest first.
		if (sorting) {

			
			 Collections.sort(mToDeliverListMonthly, new Comparator<HashMap<String, String>>() {
	                final SimpleDateFormat f = new SimpleDateFormat("dd/M/yy HH:mm");
	                public int compare(final HashMap<String, String> o1, final HashMap<String, String> o2) {

	                    try {
	                        // Rows whose rfd cannot be parsed compare as equal and keep no defined
	                        // place.
	                        return f.parse(o1.get("rfd")).compareTo(f.parse(o2.get("rfd")));
	                    } catch (final ParseException e) {
	                        e.printStackTrace();
	                    }
	                    return 0;

	                }

	            });
			 		sorting = false;
					sort.setBackgroundResource(R.drawable.desc_arrow);
			
			
		} else {
				
			 Collections.sort(mToDeliverListMonthly, new Comparator<HashMap<String, String>>() {
	                final SimpleDateFormat f = new SimpleDateFormat("dd/M/yy HH:mm");
	                
	                public int compare(final HashMap<String, String> o1, final HashMap<String, String> o2) {

	                    try {
	                        // o2 is compared before o1, so later rfd times come first.
	                        return f.parse(o2.get("rfd")).compareTo(f.parse(o1.get("rfd")));
	                    } catch (final ParseException e) {
	                        e.printStackTrace();
	                    }
	                    return 0;

	                }

	            });
			 sorting = true;
				sort.setBackgroundResource(R.drawable.asc_arrow);
		}
		// The volume request is asynchronous. updateList redraws at once, and the total fills in
		// when the reply arrives.
		totalVol();
		updateList();

	}
	
	/**
	 * Asks the server for the total volume of this month's rows and shows the "response" text in
	 * the totalVol view. A tap on that view opens the same text in a dialog.
	 */
	private void totalVol() {
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST, IP_ADDRESS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            //converting response to json object
                            Log.d("Login response",response);
                            final JSONObject obj = new JSONObject(response);
                            // getString throws if "response" is missing. The catch below then
                            // leaves the previous total on screen.
                            String res = obj.getString("response");
                            if (res != null) {

	                            ((TextView)findViewById(R.id.totalVol)).setText(res);
	                            ((TextView)findViewById(R.id.totalVol)).setSelected(true);
	            				((TextView)findViewById(R.id.totalVol)).setOnClickListener(new View.OnClickListener() {
	            					
	            					@Override
	            					public void onClick(View v) {
	            						
	            						AlertDialog.Builder builder = new AlertDialog.Builder(TO_DELIVER_EXPORT_U.this);
	            						builder.setTitle("Total Volume");
	            						
	            						// res is the string captured from this reply, so the
	            						// dialog shows the total as it was when the listener was
	            						// set.
	            						builder.setMessage(res)
	            					           .setCancelable(false)
	            					           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
												
	            							    public void onClick(DialogInterface dialog, int id) {
												}
											});
	            						
	            						
	            						AlertDialog alert = builder.create();
	            						alert.show();
	            					}
	            				});
	                            
								
								}
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        error.printStackTrace();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(TO_DELIVER_EXPORT_U.this);
    			// Without a saved id the literal text "null" is sent as USER_ID.
    			String userId = sharedPrefs.getString("id_export", "null");
                
                Map<String, String> params = new HashMap<>();

    			params.put("KEY", "cvol");
    			params.put("USER_ID", userId);
    			params.put("TYPE", "td");
    			params.put("TYPE1", TYPE);
    			params.put("DATA", "rfd");
    			// Zero-padded to two digits, so month 3 is sent as "03".
    			params.put("MON", String.format("%02d", currentMonth));
    			params.put("YR", String.valueOf(currentYear));
                
                return params;
            }

		};

        //adding request to queue
		MySingleton.getInstance(TO_DELIVER_EXPORT_U.this).addToRequestQueue(stringRequest);

	}

	/**
	 * Getting all to deliver
	 */
	public void updateJSONdata() {
		// This runs on the AsyncTask background thread and only fills lists and arrays; the UI is
		// updated later in onPostExecute. A return to the screen starts a new list, which a load
		// still running from before leaves alone.
		ArrayList<HashMap<String, String>> list = mToDeliverList;
		try {
			// Building Parameters
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			String userId = sharedPrefs.getString("id_export", "null");

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("KEY", TAG_KEY));
			params.add(new BasicNameValuePair("USER_ID", userId));
			params.add(new BasicNameValuePair("TYPE", TYPE));
			params.add(new BasicNameValuePair("PAGE", String.valueOf(PAGE)));
			System.out.println("td");
			Log.d("request!", "starting");
			// getting JSON Object
			@SuppressWarnings("static-access")
			JSONObject json = jsonParser_to_deliver.makeHttpRequest(
					getApplicationContext(), READ_TO_DELIVER_URL, "POST",
					params);

			Log.d("to deliver attempt", json.toString());
			// A reference comparison: after onResume assigns a new list, this reply is discarded
			// before any shared field changes.
			if (list != mToDeliverList)
				return;

			// Checking for SUCCESS TAG
			if (json.getString("response").equalsIgnoreCase("success")) {

				// posts found
				// Getting Array of posts
				to_deliver = json.getJSONArray("data");
				
				// All four arrays take the length of this page's data array.
				c_ids = new String[to_deliver.length()];
				c_no = new String[to_deliver.length()];
				job_ids=new String[to_deliver.length()];
				rfd = new String[to_deliver.length()];
				

				// looping through All Posts
				for (int i = 0; i < to_deliver.length(); i++) {
					JSONObject c = to_deliver.getJSONObject(i);
					try { // a row that can't be read is left out, not the rest of the page
					// Storing each json item in variable

					String code = c.getString(TAG_CODE);
					String container_type = c.getString(TAG_CONTAINER_TYPE);
					String container_status = c.getString(TAG_CONTAINER_STATUS);
					String name = c.getString(TAG_NAME);

					String rfdValue = c.getString(TAG_RFD);

					
					c_ids[i] = c.getString(TAG_CONTAINER_ID);
					c_no[i] = c.getString(TAG_CONTAINER_NO);
						job_ids[i]=c.getString("id");
						// Converts the server's "yyyy-MM-dd HH:mm:ss" into "dd/M/yy HH:mm". A
						// month of 03 becomes 3, and the year keeps two digits.
						rfd[i] = new SimpleDateFormat("dd/M/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.optString("rfd")));
						
						// Code and container type with a line break between them. status_info
						// joins the raw rfd and the status the same way.
						String container_info = code + "/" + "\n"+ container_type;
						String status_info = rfdValue + "/" + "\n" + container_status;
						
						
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						String bkg_no = c.getString(TAG_BKG_NO);


					map.put(TAG_BKG_NO, bkg_no);
					// The TAG_CODE key gets the customer name.
					map.put(TAG_CODE, name);
					map.put(TAG_CONTAINER_TYPE, container_info);
					map.put(TAG_CONTAINER_STATUS, status_info);
					map.put(TAG_ID, c.getString(TAG_ID));
					map.put("jc_id", c.optString("jc_id"));
					map.put(TAG_CONTAINER_NO, c.getString(TAG_CONTAINER_NO));
					map.put(TAG_CONTAINER_ID, c.getString(TAG_CONTAINER_ID));
					// This short rfd format is what stringToDate and both comparators in
					// displayMonthly parse, so all three patterns must stay the same.
					map.put(TAG_RFD, new SimpleDateFormat("dd/M/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.optString("rfd"))));
					map.put("vol",c.optString("vol"));
					map.put("pod", c.optString("pol_code") + "\n" + c.optString("pod_code"));
					map.put("vessel", c.optString("vessel_name"));
					// If eta_date, rfd or closing_time cannot be parsed, the whole row is dropped
					// by the catch below.
					map.put("eta", new SimpleDateFormat("dd/M/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.optString("eta_date"))));
					map.put("name", c.getString("customer_name"));
					String remark = c.getString("container_remark");
					// The text "null", in any letter case, is shown as an empty remark.
					if (!remark.equalsIgnoreCase("null")) {
						map.put("remarks", c.getString("container_remark"));
					} else {
						map.put("remarks", "");
					}	
					map.put("rot_bkg", c.getString("rot_no") + "\n" + bkg_no);
					// Unlike the rfd key, this shown value uses a two-digit month, "dd/MM/yy",
					// followed by the days value on a second line.
					map.put("rfd_days", new SimpleDateFormat("dd/MM/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString("rfd"))) + "\n" + c.optString("days"));
					map.put("contr_size", c.getString("container_name") + "\n" + c.getString("code"));
					map.put("closing_haulier", new SimpleDateFormat("dd/MM/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString("closing_time"))) + "\n" +c.optString("haulier"));
					map.put("date_delivered", c.getString("date_delivered"));

							// adding HashList to ArrayList
					list.add(map);
					} catch (Exception rowError) {
						rowError.printStackTrace();
					}
				}
			} else {
				
				// Reached when the reply is read but is not "success". Paging stops and the rows
				// loaded so far stay.
				isComplete = true;
			}
		} catch (Exception e) {

			e.printStackTrace();
			// A reply that can't be read ends paging and is said, so no page is skipped unseen.
			isComplete = true;
			// Runs on the background thread. The dialog that stopped paging is handled by
			// TaskHelper.
			TaskHelper.showUnreachable(TO_DELIVER_EXPORT_U.this);
		}

	}
	
	
	/**
	 * Returns null if the text does not match "dd/M/yy HH:mm". The failure is only printed.
	 */
	private Date stringToDate(String aDate) {

		SimpleDateFormat simpledateformat = new SimpleDateFormat("dd/M/yy HH:mm");

		
		Date date = null;
		try {
			date = simpledateformat.parse(aDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Log.d("date",aDate);
		Log.d("datee",String.valueOf(date));
		return date;
	}

	/**
	 * Updating parsed JSON data into ListView
	 * */
	private void updateList() {
		
		// Once paging is complete the footer is removed. Otherwise it is added only if absent,
		// with its data set to null and not selectable.
		if (isComplete) {
			lv.removeFooterView(loadingFooter);
		} else if (lv.getFooterViewsCount() == 0) {
			// Sort and the month arrows redraw with the footer still there, so it is added once,
			// and not as a row that a tap opens.
			lv.addFooterView(loadingFooter, null, false);
		}
		
		// An empty month shows the "no record" text and removes the footer, even while more pages
		// could still arrive.
		if (mToDeliverListMonthly.size() == 0) {
			
			((TextView)findViewById(R.id.norecord)).setVisibility(View.VISIBLE);
			lv.removeFooterView(loadingFooter);
			
		} else {
			((TextView)findViewById(R.id.norecord)).setVisibility(View.GONE);
			
		}
		
		// The adapter is replaced on every redraw, which resets scrolling. The first visible row
		// is saved here and restored after layout through post.
		final int currentPosition = lv.getFirstVisiblePosition();
		
		// Each row shows five map keys in the listed view ids, in the same order.
		adapter = new simpleCustomAdapter(this, R.layout.multiple_data, mToDeliverListMonthly,
				new String[] {"name", "rfd_days", "rot_bkg", "contr_size", "closing_haulier" }, new int[] { R.id.name,
						R.id.rfd_days, R.id.rot_bkg, R.id.contr_size, R.id.closing_haulier });
		
		setListAdapter(adapter);
		lv.post(new Runnable() {
	        @Override
	        public void run() {
	            // Restore the previous scroll position
	            lv.setSelection(currentPosition);
	        }
	    });

		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// A static flag on the details screen, cleared before it opens from this list.
				Backlogs_Details_Activity_U.isMyShipment = false;
				Intent in = new Intent(getApplicationContext(),
						Backlogs_Details_Activity_U.class);
				
				in.putExtra("section","To Deliver - Export Empty");
			
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(TO_DELIVER_EXPORT_U.this);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				// The row's id and jc_id are handed to the details screen through shared
				// preferences, not intent extras. commit writes them before the activity starts.
				editor.putString("bj_ii", mToDeliverListMonthly.get(position).get(TAG_ID));
				editor.putString("jc_id", mToDeliverListMonthly.get(position).get("jc_id"));
				editor.commit();
				startActivity(in);
			}
		};
		 
		AdapterView.OnItemLongClickListener longclick = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				
				selectMany.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);
				
				// Starts multi-select with an empty selection and every checkbox shown unticked.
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
		lv.setOnItemLongClickListener(longclick);
		
		// A new listener is set on each redraw. onLoadMore runs LoadJobs directly for the next
		// page while more pages remain.
		lv.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public boolean onLoadMore(int page, int totalItemsCount) {
				// Triggered only when new data needs to be appended to the list
				
				if (!isComplete) {
					// Cleared so the redraw after the new page sorts newest first, not in reverse
					// of what the user last chose.
					sorting = false;
					PAGE++;
					new LoadJobs().execute();
				}
				
				return true;
			}
		});
		

	}

	/**
	 * Runs updateJSONdata off the main thread, then redraws on the main thread. The Boolean result
	 * is always false.
	 */
	public class LoadJobs extends AsyncTask<Void, Void, Boolean> {
		// Before the parsing starts, show a progress dialog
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
		protected void onPostExecute(Boolean result) {
			// dismiss the progress dialog after parsing the feed
			lv.removeFooterView(loadingFooter);
			displayMonthly();
			// Dismissing a dialog that is not showing, as on later pages, does nothing.
			pDialog.dismiss();
		}
	}

	
	
}
