/*
 * Shows import shipments for one calendar month at a time, fetching them from the server page by
 * page and filtering them on the phone by ETA. onResume resets paging and starts LoadJobs, whose
 * background step updateJSONdata posts the page request with the user id stored under id_export
 * and appends each parsed row to the current load's list. Back on the main thread, displayMonthly
 * picks the rows whose ETA falls in currentMonth and currentYear, sorts them, requests the month's
 * total volume through totalVol and redraws through updateList1. The month arrows, the sort button
 * and every finished load all go through displayMonthly, and the sorting flag flips on each call,
 * so the order on screen depends on the calls since it was last reset. Scrolling to the end asks
 * for the next page until a reply is not success or cannot be read.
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

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists import shipments one month at a time. Every loaded page is appended to mCommentList, and
 * the month on screen is filtered from it into mJobListMonthly.
 */
public class MY_SHIPMENTS_IMPORT_U extends ListActivity {
	/**
	 * Progress row shown below the list while more pages may still come; updateList1 adds or
	 * removes it according to isComplete and whether the month has any rows.
	 */
	View loadingFooter;
	List listA = new ArrayList();
	simpleCustomAdapteru adapter;
	JSONParser jsonParser = new JSONParser();
	
	/**
	 * Month on screen, 1-based (January is 1), and its year; displayMonthly keeps only rows whose
	 * ETA matches both.
	 */
	int currentMonth, currentYear;
	ListView lv;
	/**
	 * sorting sets the direction of the next displayMonthly call: true sorts ascending, false
	 * descending, and each call flips it. isComplete becomes true once a page reply is not success
	 * or cannot be read, which stops the scroll listener from asking for more.
	 */
	boolean sorting = false, isComplete;
	boolean mNextMonth = true;
	private static final String KEY = "ms";
	private static final String TYPE = "IMPORT";
	private ArrayList<HashMap<String, String>> mJobListMonthly;
	private static final String TAG_VOL = "vol";
	private static final String TAG_BKG_NO = "bkg_no";
	private static final String TAG_POD_CODE = "pod_code";
	private static final String TAG_VESSEL_NAME = "vessel_name";
	private static final String TAG_ETA = "eta";
	private static final String TAG_LAST_DAY = "last_day";
	private static final String TAG_ID = "id";
	private static final String TAG_POL_CODE = "pol_code";
    private static final String TAG_POSTS = "data";
    private JSONArray shipment = null;
	private ProgressDialog pDialog;
	Calendar cal;
	/**
	 * Per-field copies of the latest page only: each successful reply reallocates them at that
	 * page's length, so they never hold rows from earlier pages.
	 */
	private String[] job_desc, job_eta, job_pol, job_vol, job_bkg, job_ids, job_pod,job_pol_cod,job_pod_cod,job_last_day;
	private static String READ_SHIPMENT_URL;
	private static String IP_ADDRESS;
	private static String USER_ID = "NULL";
	private Button cancel, selectMany;
	Button sort;
	/**
	 * mCommentList holds every row loaded since the last onResume, across all months; selectedList
	 * collects the checked rows handed to the status screen.
	 */
	private ArrayList<HashMap<String, String>> mCommentList, selectedList = new ArrayList<HashMap<String,String>>();
	private boolean longTap = false, sortAsc = true, sortName = false;
	/**
	 * Page number sent to the server. It starts at 1, is incremented by the scroll listener before
	 * each further load, and goes back to 1 when onResume reloads.
	 */
	private int PAGE = 1;
	/**
	 * Lets LoadJobs show the blocking progress dialog for the first load of this activity instance
	 * only; later loads run without it.
	 */
	boolean isFirstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_activity_u);

		// Progress dialog
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading shipment...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);

		// SharedPreferences to read the server address
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Footer shown while more pages are loading
		loadingFooter = getLayoutInflater().inflate(R.layout.loadingfooter,
				null, false);

		lv = this.getListView();
		mCommentList = new ArrayList<HashMap<String, String>>();

		// Read shipment url address
		IP_ADDRESS = settings.getString("IPADDRESS",
				"http://shipping-portal.example/service");
		// The same address serves both the page requests in updateJSONdata and the total-volume
		// request in totalVol.
		READ_SHIPMENT_URL = IP_ADDRESS;
		
		// Set section header
		((TextView) findViewById(R.id.ship_import_label))
				.setText("My Shipment - Import");
		
		sort = (Button) findViewById(R.id.sort);
		sort.setClickable(true);

		TextView prev = (TextView) findViewById(R.id.prev_month_s);
		TextView mNext = (TextView) findViewById(R.id.next_month_s);

		// c is shared by both month arrows and moved by whole months, so the year rolls with it:
		// stepping back from January 2024 gives month 12 of 2023, and stepping forward from
		// December gives January of the next year.
		final Calendar c = Calendar.getInstance();
		currentMonth = c.get(Calendar.MONTH) + 1;
		currentYear = c.get(Calendar.YEAR);
		Log.d("Current", String.valueOf(currentMonth));

		prev.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentMonth >= 1) {
					mNextMonth = false;
					// With sorting reset, displayMonthly sorts the new month newest first and
					// flips the flag, so the next tap on sort gives oldest first.
					sorting = false;
					sort.setBackgroundResource(R.drawable.desc_arrow);

					c.add(Calendar.MONTH, -1);
					currentMonth = c.get(Calendar.MONTH) + 1;
					currentYear = c.get(Calendar.YEAR);
					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);
					// Only rows already in mCommentList are filtered; changing month requests no
					// new page from the server.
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

					c.add(Calendar.MONTH, +1);
					currentMonth = c.get(Calendar.MONTH) + 1;
					currentYear = c.get(Calendar.YEAR);
					System.out.println("currentMonth " + currentMonth);
					System.out.println("currentYear " + currentYear);
					displayMonthly();
				}
			}
		});

		// Cancel button
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setVisibility(View.INVISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starting a new instance and finishing this one drops all selection state: the
				// new screen begins with hidden buttons, an empty selectedList and a fresh load
				// from page 1.
				Intent i = new Intent(MY_SHIPMENTS_IMPORT_U.this,
						MY_SHIPMENTS_IMPORT_U.class);
				startActivity(i);
				finish();
			}
		});

		selectMany = (Button) findViewById(R.id.selectMany);
		selectMany.setVisibility(View.INVISIBLE);
		selectMany.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checkbox indexes match mJobListMonthly because updateList1 builds the
				// adapter from that same list.
				for (int i = 0; i < adapter.checkBoxState.length; i++) {
					// to find selected jobOrder among the list
					if (adapter.checkBoxState[i]) {
						selectedList.add(mJobListMonthly.get(i));
					}
				}

				// With nothing checked only an alert is shown, and the checkboxes and buttons stay
				// as they are.
				if (selectedList.size() == 0) {
					AlertDialog.Builder popUp = new AlertDialog.Builder(
							MY_SHIPMENTS_IMPORT_U.this);
					popUp.setMessage("Please check at least one box to update.");
					popUp.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
					AlertDialog alert = popUp.create();
					alert.show();
				} else {
					// go to status activity to update status
					longTap = false;
					Intent intent = new Intent(MY_SHIPMENTS_IMPORT_U.this,
							PC_Status_U_Activity.class);
					// The ArrayList of HashMaps goes as a Serializable extra, along with the same
					// "ms" key that page requests send as KEY.
					intent.putExtra("selectedList", selectedList);
					intent.putExtra("type", KEY);
					startActivity(intent);
					// Hide the buttons
					cancel.setVisibility(View.INVISIBLE);
					selectMany.setVisibility(View.INVISIBLE);
					// Change the visibility of the checkboxes to disappear
					adapter.changeVisibility(false);
			}
		}
	});

		sort.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			// Each tap reverses the current order because displayMonthly flips sorting after it
			// sorts; the month is also refiltered and its total volume requested again.
			displayMonthly();	
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Always load data when page is resume
		sorting = false;
		// Reload from page 1 in place of the rows already loaded, so each row shows once.
		mCommentList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
		TaskHelper.execute(new LoadJobs());
	}

	/**
	 * Restarts this screen
	 */
	public void addComment(View view) {
		Intent i = new Intent(this, MY_SHIPMENTS_IMPORT_U.class);
		startActivity(i);
	}

	private void displayMonthly() {
		// Rebuilt from scratch on every call, so the month list and the adapter made from it
		// reflect mCommentList as it is at that moment.
		mJobListMonthly = new ArrayList<HashMap<String, String>>();
		if (mCommentList != null) {
			for (int i = 0; i < mCommentList.size(); i++) {

				try {
					// Example: an ETA of "05/3/24 14:30" parses to 5 March 2024; Calendar.MONTH
					// gives 2, plus 1 is 3, so the row is kept only when currentMonth is 3 and
					// currentYear is 2024. A missing or unparseable ETA throws inside this try and
					// the row is left out without notice.
					Date date = stringToDate(mCommentList.get(i).get(TAG_ETA));
					Log.d("55555555555555555", Arrays.toString(job_eta));
					Log.d("Datevvvvvvvvvv", String.valueOf(date));
					cal = Calendar.getInstance();
					cal.setTime(date);
					int month = cal.get(Calendar.MONTH);
					int year = cal.get(Calendar.YEAR);
					month += 1;
					Log.d("Date1", String.valueOf(month)+" "+String.valueOf(year));
					// Add to new arraylist if it is of the right month
					if (month == currentMonth && year == currentYear) {
						mJobListMonthly.add(mCommentList.get(i));
					}
				} catch (Exception e) {
					
				}

			}

		}

		// Both comparators parse with the same pattern as stringToDate, so rows that passed the
		// filter above parse again here; a ParseException makes the pair compare as equal.
		if (sorting) { // ASC
			Collections.sort(mJobListMonthly,
					new Comparator<HashMap<String, String>>() {
						final SimpleDateFormat f = new SimpleDateFormat(
								"dd/M/yy HH:mm");

						@Override
						public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
							try {
								return f.parse(lhs.get(TAG_ETA)).compareTo(
										f.parse(rhs.get(TAG_ETA)));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							return 0;
						}
					});
			// After an ascending sort the flag resets, so the next call sorts descending; the
			// arrow icon always shows the direction the next tap will give.
			sorting = false;
			sort.setBackgroundResource(R.drawable.desc_arrow);

		}else{
			// Newest ETA first, since rhs is compared against lhs.
			Collections.sort(mJobListMonthly,
					new Comparator<HashMap<String, String>>() {
						final SimpleDateFormat f = new SimpleDateFormat(
								"dd/M/yy HH:mm");

						@Override
						public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
							try {
								return f.parse(rhs.get(TAG_ETA)).compareTo(
										f.parse(lhs.get(TAG_ETA)));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							return 0;
						}
					});
			sorting = true;
			sort.setBackgroundResource(R.drawable.asc_arrow);
		}

		// totalVol only queues its request, so the total label can change after the list below has
		// been drawn.
		totalVol();
		updateList1();

	}
	
	/**
	 * Asks the server for the shown month's volume total and puts the text of its "response" field
	 * in the totalVol label; tapping the label shows the same text in a dialog.
	 */
	private void totalVol() {
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST, IP_ADDRESS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            Log.d("Login response", response);
                            // Volley delivers this callback on the main thread, so views can be
                            // touched here; a body that is not JSON or lacks "response" throws, is
                            // only logged, and leaves the previous total on screen.
                            JSONObject obj = new JSONObject(response);

                            final String res = obj.getString("response");

                            if (res != null) {
                            	((TextView) findViewById(R.id.totalVol)).setText(res);
                            	((TextView) findViewById(R.id.totalVol)).setSelected(true);//lets text 'run'
                            	
								((TextView) findViewById(R.id.totalVol)).setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										AlertDialog.Builder builder = new AlertDialog.Builder(MY_SHIPMENTS_IMPORT_U.this);
										builder.setTitle("Total Volume");
										builder.setMessage(res)
												.setCancelable(false)
												.setPositiveButton("OK",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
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

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network failure is only logged; the label keeps whatever it showed before.
                error.printStackTrace();

            }
        })

        {
            // Volley calls this when it builds the request body, so MON and YR take the field
            // values at that moment.
            @Override
            protected Map<String, String> getParams() {

                // The user id is read fresh from "id_export", falling back to the text "null".
                String id = PreferenceManager.getDefaultSharedPreferences(MY_SHIPMENTS_IMPORT_U.this)
                        .getString("id_export", "null");

                Map<String, String> params = new HashMap<String, String>();
                params.put("KEY", "cvol");
                params.put("USER_ID", id);
                params.put("TYPE", "ms");
                params.put("TYPE1", "IMPORT");
                params.put("DATA", "eta_date");
                // Zero-padded to two digits: month 3 is sent as "03", month 11 as "11".
                params.put("MON", String.format("%02d", currentMonth));
                params.put("YR", String.valueOf(currentYear));

                return params;
            }
        };

        // Queuing returns at once; the reply arrives later through the listeners above.
        MySingleton.getInstance(MY_SHIPMENTS_IMPORT_U.this).addToRequestQueue(stringRequest);

	}

	/**
	 * Retrieves a page of shipments from the application server
	 */
	public void updateJSONdata() {
		// The list this load fills; a return to the screen starts a new one.
		ArrayList<HashMap<String, String>> list = mCommentList;
		try {	
			// Read on every load, so a changed id takes effect with the next page.
			USER_ID = PreferenceManager.getDefaultSharedPreferences(this)
					.getString("id_export", "null");

			// Building Parameters
			List params = new ArrayList();
			params.add(new BasicNameValuePair("KEY", KEY));
			params.add(new BasicNameValuePair("USER_ID", USER_ID));
			params.add(new BasicNameValuePair("TYPE", TYPE));
			// PAGE is read here on the background thread, after onResume or the scroll listener
			// has set it.
			params.add(new BasicNameValuePair("PAGE", String.valueOf(PAGE)));
			Log.d("Params", params.toString());

			Log.d("request!", "starting");

			// Posting user data to script
			JSONObject json = jsonParser.makeHttpRequest(
					getApplicationContext(), READ_SHIPMENT_URL, "POST", params);

			Log.d("Login attempt", json.toString());
			// If onResume replaced mCommentList while this request was waiting, the reply belongs
			// to the dropped load and is discarded, so its rows cannot appear beside the new page
			// 1.
			if (list != mCommentList)
				return;

			// json success element
			String response = json.getString("response");
			// Any reply other than "success", in any letter case, ends paging: isComplete is set
			// and the footer goes at the next redraw.
			if (response.equalsIgnoreCase("success")) {

				shipment = json.getJSONArray(TAG_POSTS);

	            // initializing job_ids array with <> length
	            job_ids = new String[shipment.length()];
	            job_bkg = new String[shipment.length()];
	            job_vol = new String[shipment.length()];
	            job_desc = new String[shipment.length()];
	            job_eta = new String[shipment.length()];
	            job_pol = new String[shipment.length()];
	            job_pod = new String[shipment.length()];
	            job_pol_cod = new String[shipment.length()];
	            job_pod_cod = new String[shipment.length()];
	            job_last_day = new String[shipment.length()];
	            
	            for (int i = 0; i < shipment.length(); i++) {
						// A bad element here is outside the per-row try, so it reaches the outer
						// catch and ends paging for the whole load.
						JSONObject jsonObject = shipment.getJSONObject(i);
						try { // a row that can't be read is left out, not the rest of the page
						// All values from jsonobject will be stored in this variable
						String pod = jsonObject.getString(TAG_POD_CODE);
						String vol = jsonObject.getString(TAG_VOL);
						String pol = jsonObject.getString(TAG_POL_CODE);
						String eta = jsonObject.getString(TAG_ETA);
						String bkg = jsonObject.getString(TAG_BKG_NO);

						// All string values are kept in the job order string arrays
						job_ids[i] = jsonObject.getString(TAG_ID);
						// Each getString throws for a missing key, which drops the row through the
						// row catch below.
						job_bkg[i] = jsonObject.getString(TAG_BKG_NO);
						job_vol[i] = jsonObject.getString(TAG_VOL);
						job_pol[i] = jsonObject.getString(TAG_POL_CODE);
						job_pod[i] = jsonObject.getString(TAG_POD_CODE);
						job_desc[i] = jsonObject.getString(TAG_VESSEL_NAME);
						job_eta[i] = jsonObject.getString(TAG_ETA);
						job_pol_cod[i] = jsonObject.getString(TAG_POL_CODE);
						job_pod_cod[i] = jsonObject.getString(TAG_POD_CODE);
						job_last_day[i] = jsonObject.getString(TAG_LAST_DAY);
						
						// Every readable row overwrites these keys, so after the loop they hold
						// the values of the page's last readable row.
						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("pod",pod);
						editor.putString("pol",pol);
						editor.putString("eta",eta);
						editor.putString("vol",vol);
						editor.putString("bkg",bkg);
						editor.putString("iss",job_ids[i]);
						// commit writes before returning; this runs off the main thread inside
						// LoadJobs.
						editor.commit();
						HashMap<String, String> map = new HashMap<String, String>();

						// The pod_code entry holds both ports: pol "ABC" and pod "XYZ" become
						// "ABC\nXYZ", drawn on two lines in the pol view.
						String concatPOL_POD = pol + "\n" + pod;
						// Adding each child node to HashMap key => value
						map.put(TAG_VOL, vol);
						map.put(TAG_BKG_NO, bkg);
						map.put(TAG_POD_CODE, concatPOL_POD);
						map.put(TAG_VESSEL_NAME, jsonObject.optString(TAG_VESSEL_NAME));
						map.put(TAG_ETA, eta);
						map.put("id", jsonObject.getString(TAG_ID));
						// The text "null" that optString gives for a JSON null becomes an empty
						// remark; a missing key already yields an empty string.
						map.put("remarks", jsonObject.optString("container_remark").equalsIgnoreCase("null") ? "" : jsonObject.optString("container_remark"));
						map.put("jc_id", jsonObject.optString("jc_id"));
						Log.d("eta eta eta",job_eta[i]);
						// Rows go into the list captured before the request, not straight into
						// mCommentList.
						list.add(map);
						Log.d("ffffffffffffffff",Arrays.toString(job_eta));
						Log.d("gggggggggggggggg", job_ids[i]);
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
			TaskHelper.showUnreachable(MY_SHIPMENTS_IMPORT_U.this);
		}
	}

	/**
	 * Parses an ETA in the "dd/M/yy HH:mm" pattern: "31/12/23 09:05" gives 31 December 2023,
	 * 09:05, with the two-digit year placed by SimpleDateFormat within 80 years before and 20
	 * after now. Text that does not match returns null after logging, and null input throws from
	 * parse.
	 */
	private Date stringToDate(String aDate) {

		SimpleDateFormat df_date = new SimpleDateFormat("dd/M/yy HH:mm");
		Date startDate = null;

		try {
			startDate = df_date.parse(aDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Log.d("date", aDate);
		Log.d("datee", String.valueOf(startDate));

		return startDate;
	}

	private void updateList1() {
		if (isComplete) 
			lv.removeFooterView(loadingFooter);
		else if (lv.getFooterViewsCount() == 0)
			// Sort and the month arrows redraw with the footer still there, so it is added once,
			// and not as a row that a tap opens.
			lv.addFooterView(loadingFooter, null, false);
		
		
		if (mJobListMonthly.size() == 0) 
		{
			((TextView) findViewById(R.id.norecord)).setVisibility(TextView.VISIBLE);
			// An empty month drops the footer even while pages remain, so the no-record text is
			// not followed by a spinner.
			lv.removeFooterView(loadingFooter);
		} 
		else
		{
			((TextView) findViewById(R.id.norecord)).setVisibility(TextView.GONE);
		}

		// The first visible row is saved before the adapter is replaced and restored in a post,
		// which runs after the list has taken the new adapter; without it each redraw would jump
		// back to the top.
		final
		int currentPosition = lv.getFirstVisiblePosition();
		
		/**
		 * Updating parsed JSON data into ListView
		 * */

		adapter = new simpleCustomAdapteru(this,
				R.layout.multiple_data_u, mJobListMonthly,
				new String[] { TAG_BKG_NO, TAG_VOL, TAG_POD_CODE,
						TAG_VESSEL_NAME, TAG_ETA }, new int[] { R.id.bkg,
						R.id.vol, R.id.pol, R.id.vessel, R.id.eta });

		// updating listview
		setListAdapter(adapter);

		lv.post(new Runnable() {

			@Override
			public void run() {

				// Setting new scroll position

				lv.setSelection(currentPosition);

			}

		});

		/**
		 * Opens the details of the tapped shipment
		 * */
		AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				
				Backlogs_Details_Activity_U.isMyShipment = true;
				Intent in = new Intent(getApplicationContext(), Backlogs_Details_Activity_U.class);
				in.putExtra("section", "My Shipments - Import");				

				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MY_SHIPMENTS_IMPORT_U.this);
				SharedPreferences.Editor editor = settings.edit();
				// position indexes mJobListMonthly directly, since the list has no header and the
				// footer was added as not selectable; the row id is passed in the bj_ii
				// preference, with jc_id fixed to "000", not as intent extras.
				editor.putString("bj_ii",mJobListMonthly.get(position).get(TAG_ID));// Setting jobid
				editor.putString("jc_id", "000");
				editor.commit();
				startActivity(in);
				Log.d("ffffffffffffffff",Arrays.toString(job_ids));
			}
		};

		AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener()
		{
            @Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				 selectMany.setVisibility(View.VISIBLE);
				 cancel.setVisibility(View.VISIBLE);

				if (selectedList != null) {
					selectedList.clear();
					// Change the visibility of the checkboxes to appear on the screen
					adapter.changeVisibility(true);
				}
				longTap = true;
				return true;
			}

		};

		lv.setOnItemClickListener(clickListener);
		// A new scroll listener replaces the previous one on every redraw.
		lv.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public boolean onLoadMore(int page, int totalItemsCount) {

				// Each call asks for the next page unless paging has ended; sorting is reset so
				// the redraw after the page lists the month newest first.
				if (!isComplete) {
					sorting = false;
					PAGE++;
					// Started with execute directly, while onResume goes through TaskHelper.
					new LoadJobs().execute();
				}

				return true;
			}
		});
	}

	/**
	 * My async task for loading data
	 */
	public class LoadJobs extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Only the first load of this instance shows the dialog, which onCreate made
			// cancelable.
			if (isFirstLoad) {
				isFirstLoad = false;
				pDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// The request and parsing run here, off the main thread; the returned value plays no
			// part in onPostExecute.
			updateJSONdata();
			return false;
		}

		@Override
		protected void onPostExecute(Boolean unused) {
			// Removing the footer first lets updateList1 decide afresh whether to add it back,
			// from isComplete and whether the month has rows.
			lv.removeFooterView(loadingFooter);
			displayMonthly();
			pDialog.dismiss();

		}

	}
	
	/**
	 * Orders by dateTime; when either side has no date the two compare as equal.
	 */
	public static class MyObject implements Comparable<MyObject> {
	    private Date dateTime;

	    public Date getDateTime() {
	        return dateTime;
	    }

	    public void setDateTime(Date dateTime) {
	        this.dateTime = dateTime;
	    }

	    @Override
	    public int compareTo(MyObject o) {
	        if (this.getDateTime() != null && o.getDateTime() != null)
	            return this.getDateTime().compareTo(o.getDateTime());
	        else
	            return 0;
	    }
	}
	
}
