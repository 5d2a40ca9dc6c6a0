/*
 * Shows one job and its containers, and lets the user copy or edit container numbers. Each
 * onResume starts LoadDetails. Its worker step, updateJSONdata, posts KEY, JOB_ID and JC_ID from
 * the default SharedPreferences to the address stored under IPADDRESS. It fills the job fields and
 * builds two lists of the same order, which are assigned to mContainerList and mapsLst at the end.
 * onPostExecute then shows the job fields, puts the first container in the fixed views and adds
 * one inflated row, with its history table, for each further container. Tapping a heading copies a
 * container summary to the clipboard. Tapping a container number opens a prompt whose result is
 * posted as a cntrupdate request while the shown text changes at once.
 */
package com.velrilio.dnewiztraffic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backlogs_Details_Activity_U extends Activity {
	JSONParser jsonParser = new JSONParser();
	/**
	 * Set in onCreate from preferences. Both the load request and updateContainerNo post to this
	 * one address, and the KEY parameter tells the two operations apart.
	 */
	private static String IP_ADDRESS;
	private static String READ_SHIPMENT_URL;
      /**
       * Sent as KEY with the load request. cntrupdate requests use their own key instead.
       */
      private static final String TAG_KEY = "tjc";
	String bkg_no;
	public TextView bookingnotv, remarkstv, containernotv, rfdtv, rfctv, typetv, volumetv, etatv, polpodtv, jobstatustv, containerstatustv, vesseltv, thiscontainertv;
	public String bkg, desc, vol, last_day, container_name, container_space, container_type, container_status, pod_code, pol_code;
	public String RFD,RFC,eta;
	Button backbtn;
	private ProgressDialog pDialog;
	/**
	 * Static, so its value is shared across instances of this activity. It is read in onCreate and
	 * while building child rows; when true, those headings read "Container".
	 */
	public static boolean isMyShipment = false;
	/**
	 * Holds the history array of the last container parsed, overwritten on each loop pass. Each
	 * container's own history travels as a string inside its map.
	 */
	JSONArray history;
	// JSON Node names
	private static final String TAG_POSTS_ARRAY = "jobcontainers";
	/**
	 * Keys of the display maps. The JSON reply uses the same names for rfd, rfc and
	 * container_status, but the container name is built from container_no and size.
	 */
	private static final String TAG_CONTAINER_NAME = "container_name";
	private static final String TAG_CONTAINER_TYPE = "container_type";
	private static final String TAG_RFD = "rfd";
	private static final String TAG_RFC = "rfc";
	private static final String TAG_CONTAINER_STATUS = "container_status";

	// An array of all containers of the job
	private JSONArray shipment = null;
	/**
	 * JC_ID holds the jc_id preference from the latest load. It is used as the fallback id for
	 * containers whose reply entry has no jc_id.
	 */
	String JC_ID,vesselName,pod_code_info,pol_code_info,eta_info,vol_info,job_status_info,job_type_info,ld_info,remark;
	/**
	 * One map per container, in reply order. Index 0 fills the fixed views and indexes 1 and up
	 * become child rows. updateJSONdata replaces the list whole rather than appending to it.
	 */
	private ArrayList<HashMap<String, String>> mContainerList = new ArrayList<HashMap<String, String>>();
	private LinearLayout list,historyll;
	/**
	 * Handed over by updateJSONdata, whole, in the order of the jobcontainers array. The copy
	 * handlers read it with the same index used for mContainerList.
	 */
	List<Map<String,String>> mapsLst = new ArrayList<Map<String,String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);

        // The default address is used when no IPADDRESS preference is stored. It is read once per
        // creation, so a changed preference takes effect on the next onCreate.
        IP_ADDRESS = PreferenceManager.getDefaultSharedPreferences(this).getString("IPADDRESS", "http://app-server.example/service");
        READ_SHIPMENT_URL = IP_ADDRESS;
		// Defaults to true when the extra is absent. Only the main container number's edit
		// listener depends on it; child rows get their edit listeners either way.
		final boolean editable = getIntent().getBooleanExtra("editable", true);

		//get back button
		backbtn = (Button) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		thiscontainertv = (TextView) findViewById(R.id.thiscontainer);
		// The flag is checked once at creation, so changes made while this activity is open do not
		// relabel this heading.
		if (isMyShipment) {
			thiscontainertv.setText("Container");
		}
		// then initialize the user data view
		bookingnotv = (TextView) findViewById(R.id.bookingno);
		typetv = (TextView) findViewById(R.id.type);
		volumetv = (TextView) findViewById(R.id.volume);
		etatv = (TextView) findViewById(R.id.eta);
		polpodtv = (TextView) findViewById(R.id.polpod);
		vesseltv = (TextView) findViewById(R.id.vessel);
		jobstatustv = (TextView) findViewById(R.id.jobstatus);
		containernotv = (TextView) findViewById(R.id.containerno);
		rfdtv = (TextView) findViewById(R.id.rfd);
		rfctv = (TextView) findViewById(R.id.rfc);
		containerstatustv = (TextView) findViewById(R.id.containerstatus);
		remarkstv = (TextView) findViewById(R.id.remarks);
		historyll = (LinearLayout) findViewById(R.id.history);
		list = (LinearLayout) findViewById(R.id.list);

		//copy function here
		FrameLayout heading1 = (FrameLayout)findViewById(R.id.heading1);
		heading1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs at least one loaded container: tapped before loading finishes, or for a job
				// without containers, there is nothing to copy.
				if (mapsLst.isEmpty()) return;
				// The copy text has five lines. For container_no ABCU1234567 and rot_no 881 it
				// begins "Contr#: ABCU1234567\nRot#: 881". bkg_no comes from the same load, since
				// it is parsed before the containers.
				String containerLine = "Contr#: " + mapsLst.get(0).get("container_no");
				String rotLine = "\nRot#: "+ mapsLst.get(0).get("rot_no");
				String bookingLine = "\nBkg#: " + bkg_no;
				String customerRefLine = "\nCustomer ref: "+ mapsLst.get(0).get("customer_ref");
				String haulierLine = "\nHaulier: "+ mapsLst.get(0).get("haulier_name");
				String text = containerLine+rotLine+bookingLine+customerRefLine+haulierLine;
				setClipboard(Backlogs_Details_Activity_U.this, text);
				Toast.makeText(Backlogs_Details_Activity_U.this, "Copied to clipboard", Toast.LENGTH_SHORT).show();
			}
		});
		//edit main prompt function

		if (editable) {
			containernotv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// No container loaded yet (or none in the job): there is no number to edit.
					if (mContainerList.isEmpty()) return;
					// get prompt.xml view
					LayoutInflater li = LayoutInflater.from(Backlogs_Details_Activity_U.this);
					View promptsView = li.inflate(R.layout.prompt, null);

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Backlogs_Details_Activity_U.this);

					// set prompt.xml to alertdialog builder
					alertDialogBuilder.setView(promptsView);

					final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
					// container_name is shown as "number/size", so the prompt is prefilled with
					// only the part before the slash.
					userInput.setText(containernotv.getText().toString().split("/")[0]);
					// set dialog message
					alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The view is updated right away without waiting for the server
								// response. The request carries this container's jc_id from the
								// last load.
								updateContainerNo(userInput.getText().toString(), mContainerList.get(0).get("jc_id"));
								// Keeps the size after the slash and re-wraps the new number as a
								// link, so the text keeps the "number/size" shape that later edits
								// split on.
								containernotv.setText(Html.fromHtml("<a href=''>" + userInput.getText().toString() + "</a>" + "/" + containernotv.getText().toString().split("/")[1]));
							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();
				}
			});
		}
	}



	private void setClipboard(Context context, String text) {
		// Below API 11 the older text ClipboardManager is used. Later levels use ClipData with the
		// label "Copied Text" on the content ClipboardManager.
		if (Build.VERSION.SDK_INT < 11) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(text);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("Copied Text", text);
			clipboard.setPrimaryClip(clip);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// and start LoadDetails to run in the background
        TaskHelper.execute(new LoadDetails());
	}


	// Class that will load the shipment details in the background.
	public class LoadDetails extends AsyncTask<Void, Void, Boolean> {
		// onPreExecute in the UI thread, show running dialog before loading
		// details
		@Override
		protected void onPreExecute() {
			// A new dialog is created for each load and the field is pointed at it, so onDestroy
			// dismisses only the latest one.
			pDialog = new ProgressDialog(Backlogs_Details_Activity_U.this);
			pDialog.setMessage("Loading details...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		// LoadDetails Worker Thread
		@Override
		protected Boolean doInBackground(Void... params) {
			// Results are passed back through activity fields rather than the return value. The
			// return value is always false and onPostExecute ignores it.
			updateJSONdata();
			return false;
		}

		// onPostExecute runs in the UI thread, update the UI with data from
		// LoadDetails
		@Override
		protected void onPostExecute(Boolean result) {
			// The job fields keep what the last parse set. If the request failed before setting
			// them on a first load, they are still null here.
			bookingnotv.setText(bkg_no);
			typetv.setText(job_type_info);
			volumetv.setText(vol_info);
			etatv.setText(eta_info);
			polpodtv.setText(pol_code_info + "/" + pod_code_info);
			jobstatustv.setText(job_status_info);
			vesseltv.setText(vesselName);
			// mContainerList is handed over at the end of each load, so it is not null here. If
			// the request or parsing fails early, it is empty and only the job fields are shown.
			if (mContainerList.size() > 0) {
				System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%\n"+mContainerList.toString());
				// Splits "number/size" so that only the number is underlined. For example,
				// "ABCU1234567/40" shows ABCU1234567 as a link followed by "/40".
				containernotv.setText(Html.fromHtml("<a href=''>" + mContainerList.get(0).get("container_name").split("/")[0] + "</a>" + "/" + mContainerList.get(0).get("container_name").split("/")[1]));
				rfdtv.setText(mContainerList.get(0).get("rfd"));
				rfctv.setText(mContainerList.get(0).get("rfc"));
				containerstatustv.setText(mContainerList.get(0).get("container_status"));
				remarkstv.setText(mContainerList.get(0).get("remark"));
				// Cleared first so that a reload on resume does not append the history rows a
				// second time.
				historyll.removeAllViews();
				// history stored for the first container
				JSONArray mainHistory;
				try {
					// History is stored as a JSON string in the map and parsed back here. A string
					// that fails to parse gives an empty table instead of an error.
					mainHistory = new JSONArray(mContainerList.get(0).get("history"));
				} catch (JSONException e) {
					mainHistory = new JSONArray();
				}
				for (int j = 0; j < mainHistory.length(); j++) {
					try {
						JSONObject obj = mainHistory.getJSONObject(j);
						LinearLayout row = new LinearLayout(Backlogs_Details_Activity_U.this);
						// Each history entry becomes one horizontal row of three columns: type,
						// datetime and created_name. All three share params with width 0 and
						// weight 1, so they split the row equally.
						LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						row.setOrientation(LinearLayout.HORIZONTAL);
						row.setLayoutParams(rowParams);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
						TextView typeView = new TextView(Backlogs_Details_Activity_U.this);
						// getString turns a JSON null into the text "null", and this maps it to an
						// empty cell. The same is done for datetime but not for created_name.
						typeView.setText(obj.getString("type").equalsIgnoreCase("null")?"":obj.getString("type"));
						typeView.setTextColor(Color.BLACK);
						typeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						typeView.setLayoutParams(params);
						row.addView(typeView);
						TextView datetimeView = new TextView(Backlogs_Details_Activity_U.this);
						datetimeView.setText(obj.getString("datetime").equalsIgnoreCase("null")?"":obj.getString("datetime"));
						datetimeView.setTextColor(Color.BLACK);
						datetimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						datetimeView.setLayoutParams(params);
						row.addView(datetimeView);
						TextView createdByView = new TextView(Backlogs_Details_Activity_U.this);
						createdByView.setText(obj.getString("created_name"));
						createdByView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						createdByView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
						createdByView.setTextColor(Color.BLACK);
						createdByView.setLayoutParams(params);
						row.addView(createdByView);
						historyll.addView(row);
					} catch (Exception e) {
					}
				}
				//add child view
				// Cleared so that a reload on resume does not repeat the related containers.
				list.removeAllViews();
				if(mContainerList.size()>1){
					Log.i("Selected Container","Exist");
					// Starts at 1 because the container at index 0 is already shown in the fixed
					// views.
					for(int i=1;i<mContainerList.size();i++){
						LayoutInflater inflater = getLayoutInflater();
						View child = inflater.inflate(R.layout.details_list_child, null);
						final TextView relatedcontainer = (TextView) child.findViewById(R.id.relatedcontainer);
						// Copied into a final local so the listeners below can use this row's
						// position in mContainerList and mapsLst.
						final int index = i;
						relatedcontainer.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Builds the same five-line copy text as heading1, but from this
								// row's entry.
								String containerLine = "Contr#: " + mapsLst.get(index).get("container_no");
								String rotLine = "\nRot#: "+ mapsLst.get(index).get("rot_no");
								String bookingLine = "\nBkg#: " + bkg_no;
								String customerRefLine = "\nCustomer ref: "+ mapsLst.get(index).get("customer_ref");
								String haulierLine = "\nHaulier: "+ mapsLst.get(index).get("haulier_name");
								String text = containerLine+rotLine+bookingLine+customerRefLine+haulierLine;
								setClipboard(Backlogs_Details_Activity_U.this, text);
								Toast.makeText(Backlogs_Details_Activity_U.this, "Copied to clipboard", Toast.LENGTH_SHORT).show();
							}
						});
						final TextView rcontainerno = (TextView) child.findViewById(R.id.rcontainerno);
						rcontainerno.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// get prompt.xml view
								LayoutInflater li = LayoutInflater.from(Backlogs_Details_Activity_U.this);
								View promptsView = li.inflate(R.layout.prompt, null);

								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Backlogs_Details_Activity_U.this);

								// set prompt.xml to alertdialog builder
								alertDialogBuilder.setView(promptsView);

								final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
								// Prefilled with the number before the slash, as for the main
								// container.
								userInput.setText(rcontainerno.getText().toString().split("/")[0]);
								// set dialog message
								alertDialogBuilder.setCancelable(false).setPositiveButton("Update", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// Sent with this related container's own jc_id.
											updateContainerNo(userInput.getText().toString(), mContainerList.get(index).get("jc_id"));
											// The row text is replaced at once, keeping the size
											// after the slash, without waiting for the server
											// reply.
											rcontainerno.setText(Html.fromHtml("<a href=''>" + userInput.getText().toString() + "</a>" + "/" + rcontainerno.getText().toString().split("/")[1]));
										}
									}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});

								// create alert dialog
								AlertDialog alertDialog = alertDialogBuilder.create();

								// show it
								alertDialog.show();
							}
						});
						final TextView rrfd = (TextView) child.findViewById(R.id.rrfd);
						final TextView rrfc = (TextView) child.findViewById(R.id.rrfc);
						final TextView rcontainerstatus = (TextView) child.findViewById(R.id.rcontainerstatus);
						final TextView rremarks = (TextView) child.findViewById(R.id.rremarks);
						final LinearLayout rhistory = (LinearLayout) child.findViewById(R.id.rhistory);
						// Clears whatever the freshly inflated layout holds, so the table contains
						// only this container's history.
						rhistory.removeAllViews();
						if (isMyShipment) {
							relatedcontainer.setText("Container");
						}
						rcontainerno.setText(Html.fromHtml("<a href=''>" + mContainerList.get(i).get("container_name").split("/")[0] + "</a>" + "/" + mContainerList.get(i).get("container_name").split("/")[1]));
						rrfd.setText(mContainerList.get(i).get("rfd"));
						rrfc.setText(mContainerList.get(i).get("rfc"));
						rcontainerstatus.setText(mContainerList.get(i).get("container_status"));
						rremarks.setText(mContainerList.get(i).get("remark"));
						// history stored for this container
						JSONArray childHistory;
						try {
							childHistory = new JSONArray(mContainerList.get(i).get("history"));
						} catch (JSONException e) {
							childHistory = new JSONArray();
						}
						for (int j = 0; j < childHistory.length(); j++) {
							try {
								JSONObject obj = childHistory.getJSONObject(j);
								LinearLayout row = new LinearLayout(Backlogs_Details_Activity_U.this);
								LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								row.setOrientation(LinearLayout.HORIZONTAL);
								row.setLayoutParams(rowParams);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
								TextView typeView = new TextView(Backlogs_Details_Activity_U.this);
								typeView.setText(obj.getString("type").equalsIgnoreCase("null")?"":obj.getString("type"));
								typeView.setTextColor(Color.BLACK);
								typeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
								typeView.setLayoutParams(params);
								row.addView(typeView);
								TextView datetimeView = new TextView(Backlogs_Details_Activity_U.this);
								datetimeView.setText(obj.getString("datetime").equalsIgnoreCase("null")?"":obj.getString("datetime"));
								datetimeView.setTextColor(Color.BLACK);
								datetimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
								datetimeView.setLayoutParams(params);
								row.addView(datetimeView);
								TextView createdByView = new TextView(Backlogs_Details_Activity_U.this);
								createdByView.setText(obj.getString("created_name"));
								createdByView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
								createdByView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
								createdByView.setTextColor(Color.BLACK);
								createdByView.setLayoutParams(params);
								row.addView(createdByView);
								rhistory.addView(row);
							} catch (Exception e) {
							}
						}



						// Rows are added in reply order, after the first container.
						list.addView(child);
					}
				}
			}
			// then dismiss the loading dialog.
			pDialog.dismiss();
		}

	}

	/**
	 * Runs on the LoadDetails worker thread. Any exception, including a missing key or a null
	 * reply, stops the parse at that point and is only printed. The job fields set before the
	 * failure keep their new values, and the containers parsed so far are still handed over below.
	 */
	public void updateJSONdata() {
		// Instantiate the arraylists you need. They are filled here and handed over whole at the
		// end, so a tap during a load reads the last load's containers, not lists being filled.
		ArrayList<HashMap<String, String>> containers = new ArrayList<HashMap<String, String>>();
		// Rebuilt with the containers of this load, in step with containers.
		List<Map<String,String>> maps = new ArrayList<Map<String,String>>();
		String jobId, jc_id, userId;

		try {
			// get user data from the SharedPreferences
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Backlogs_Details_Activity_U.this);

			// Missing preferences are read as the text "null" and sent that way in the request.
			jobId = prefs.getString("bj_ii", "null");
			jc_id = prefs.getString("jc_id", "null");
			userId = prefs.getString("id_export", "null");
			String containerNo = prefs.getString("bk_ii", "null");
			JC_ID = jc_id;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("KEY", TAG_KEY));
			params.add(new BasicNameValuePair("JOB_ID", jobId));
			params.add(new BasicNameValuePair("JC_ID", JC_ID));
			Log.d("eeeeeeeeeeeeeee", TAG_KEY);
			Log.d("ffffffffffffffff", jobId);
			Log.d("hhhhhhhhhhhhhhhh", userId);
			Log.d("ggggggggggggggggg", jc_id);
			Log.d("containerNo", containerNo);
			Log.d("request!", "starting");
			// The reply is expected to be one object holding the job fields plus a jobcontainers
			// array of container objects.
			JSONObject json = jsonParser.makeHttpRequest(getApplicationContext(), READ_SHIPMENT_URL, "POST", params);

			Log.d("Logint>>>>>", json.toString());
			bkg_no = json.getString("bkg_no");
			job_type_info = json.getString("job_type");
			vol_info = json.getString("vol");
			eta_info = json.getString("eta_date");
			pol_code_info = json.getString("pol_name");
			pod_code_info = json.getString("pod_name");
			// A JSON null job status is shown as empty text instead of "null".
			job_status_info = json.getString("job_status").equalsIgnoreCase("null") ? "" : json.getString("job_status");
			vesselName = json.getString("vessel_name");
			// Getting Array of containers
			shipment = json.getJSONArray(TAG_POSTS_ARRAY);
			Log.d("nnnnnnnnnnnnn", json.getString("jobcontainers"));
			Log.d("Login Successful!", json.toString());
			// looping through all containers according to the json object returned
			for (int i = 0; i < shipment.length(); i++) {
				Log.d("*********************************************", String.valueOf(shipment));

				JSONObject c = shipment.getJSONObject(i);

				// This is the first container read, so a missing status key stops the parse before
				// this container adds an entry to either list.
				container_status = c.getString(TAG_CONTAINER_STATUS).equalsIgnoreCase("null") ? "" : c.getString(TAG_CONTAINER_STATUS);
				// creating new HashMap
				Map<String,String> copyFields = new HashMap<String,String>();
				// These four fields are used only by the copy handlers, through mapsLst.
				copyFields.put("container_no", c.getString("container_no"));
				copyFields.put("rot_no", c.getString("rot_no"));
				copyFields.put("customer_ref", c.getString("customer_ref"));
				copyFields.put("haulier_name", c.getString("haulier_name"));
				maps.add(copyFields);

				// Joins the number and size with a slash, for example "ABCU1234567" and "40" give
				// "ABCU1234567/40". The slash is what the display and edit code split on.
				container_name = c.getString("container_no") + "/" + c.getString("size");
				// The container type is never taken from the reply; the map always holds an empty
				// string here.
				container_type = "";
				RFD = c.getString("rfd").equalsIgnoreCase("null") ? "" : c.getString("rfd");
				RFC = c.getString("rfc").equalsIgnoreCase("null") ? "" : c.getString("rfc");
				remark = c.getString("remark").equalsIgnoreCase("null") ? "" : c.getString("remark");
				// Replaces each non-overlapping pair of newlines with one, then trims the ends.
				// For example, "a\n\n\nb" becomes "a\n\nb".
				remark = remark.replace("\n\n", "\n").trim();
				// putting datas in HashMap
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(TAG_CONTAINER_NAME, container_name);
				map.put(TAG_CONTAINER_TYPE, container_type);
				map.put(TAG_RFD, RFD);
				map.put(TAG_RFC, RFC);
				map.put(TAG_CONTAINER_STATUS, container_status);
				map.put("remark", remark);
				// The container's own id for cntrupdate; the tapped row's JC_ID if the reply has
				// none.
				map.put("jc_id", c.optString("jc_id", JC_ID));
				// getJSONArray throws if history is missing or is not an array. That ends the
				// parse before this container is added to containers.
				history = c.getJSONArray("history");
				System.out.println("history " + history.toString());
				// Stored as text because the map holds only strings. onPostExecute parses it back
				// into an array.
				map.put("history", history.toString());
				// and add this HashMap to the container list
				containers.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The lists are assigned even after a failure, so a failed load replaces earlier data with
		// the partial or empty lists built here.
		mContainerList = containers;
		mapsLst = maps;

	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog still showing when the activity is destroyed mid-load.
		if (pDialog != null) pDialog.dismiss();
		super.onDestroy();
	}

	private void updateList() {
		CustomAdapter adapter = new CustomAdapter(this, mContainerList);
	}

	/**
	 * Posts a container number change for one jc_id through Volley. The reply is only logged, and
	 * an error only prints its stack trace. Callers update the shown text themselves, whatever the
	 * outcome.
	 */
	void updateContainerNo(final String containerNumber, final String jcId) {
		StringRequest myReq = new StringRequest(Request.Method.POST,
			IP_ADDRESS,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						Log.d("Update response", response);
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
				SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(Backlogs_Details_Activity_U.this);
				// The user id is read from preferences when Volley asks for the parameters, not
				// when the request is built.
				String userId = prefs.getString("id_export", "null");
				Map<String, String> params = new HashMap<>();
				params.put("KEY", "cntrupdate");
				params.put("JC_ID", jcId);
				params.put("VALUE", containerNumber);
				params.put("U_ID", userId);
				return params;
			}
		};
		// Queued on the request queue obtained from MySingleton for this context. The request runs
		// after this method returns.
		MySingleton.getInstance(this).addToRequestQueue(myReq);
	}
}
