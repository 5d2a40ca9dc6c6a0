/*
 * Applies one status and a delivery date-time to a batch of containers passed in by the calling
 * screen, and posts the change to the server. onCreate reads the selected rows from the intent,
 * wires the date dialog, Cancel, Done and the spinner, and shows the rows. Each onResume runs
 * LoadStatuses, which reloads the status choices from the server. Done sets updateflg and runs
 * LoadStatuses again, so that run also posts the update and onPostExecute reports the result. The
 * flags updateflg and results, the choices list and selectedStatus are shared between these steps.
 */
package com.velrilio.dnewiztraffic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class INYARD_EXPORT_STATUS extends ListActivity {
    private Spinner statusChoice;
    JSONParser jsonParser = new JSONParser();
    String type = "";
    private static final String TAG_CODE = "code";
    private static final String TAG_ID = "id";
    private static final String TAG_DEL_DATE = "date_delivered";
    private static final String TAG_BKG_NO = "bkg_no";
    private static final String TAG_CONTAINER_ID = "container_id";
    private static final String TAG_POSTS_ARRAY = "jobcontainers";
    private static final String TAG_CONTAINER_NO = "container_name";
    private static final String TAG_CONTAINER_TYPE = "container_type";
    private static final String TAG_CONTAINER_STATUS = "container_status";
    private static final String TAG_KEY = "c_status";
    private static final String TAG_KEY_GETJOB = "getjob";
    private Button cancel;
    ArrayAdapter<String> dataAdapter;
    private ProgressDialog pDialog;
    private Button done;
    EditText deliverdate;
    Calendar c;
    /**
     * Set by Done and cleared by a failed post or when OK closes the screen; decides whether OK
     * finishes the activity.
     */
    private boolean results = false;
    /**
     * True from a Done click until the run it started finishes; it tells LoadStatuses to post as
     * well as reload.
     */
    private boolean updateflg;
    /**
     * Scratch list for getPreparedData, refilled on every call.
     */
    private ArrayList<String> jobIdContainerId = new ArrayList<String>();
    private static String IP_ADDRESS;
    private static String SERVER_URL;
    private ArrayList<HashMap<String, String>> selectedList;
    private List<String> choices = new ArrayList<String>();
    /**
     * The last status picked in the spinner, null until one is; picking the blank entry sets it to
     * an empty string.
     */
    private String selectedStatus;
    Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backlog_export_status);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading to backlogs...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);

        type = getIntent().getStringExtra("type");

        IP_ADDRESS = prefs.getString("IPADDRESS", "http://api-host.example/service");
        SERVER_URL = IP_ADDRESS;

        // The intent must carry selectedList as a list of string maps. getPreparedData and
        // getRemarks read the id, container_id, container_name, jc_id and remarks keys from each
        // map, and the spinner writes container_status into them.
        selectedList = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("selectedList");

        statusChoice = (Spinner) findViewById(R.id.statusChoice);
        LinearLayout deliverWrap = (LinearLayout) findViewById(R.id.deliverwrp);
        deliverWrap.setVisibility(View.VISIBLE);

        LinearLayout topMenu = (LinearLayout) findViewById(R.id.top_menu);
        topMenu.setVisibility(View.GONE);

        calendar = Calendar.getInstance();

        deliverdate = (EditText) findViewById(R.id.deliverdate);
        deliverdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new Calendar on each click starts from the current time; the OK button
                // overwrites its date, hour and minute.
                c = Calendar.getInstance();
                final Dialog dialog = new Dialog(INYARD_EXPORT_STATUS.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.datetime_dialog);
                dialog.show();
                final DatePicker dp = (DatePicker) dialog.findViewById(R.id.datePicker1);
                final TimePicker tp = (TimePicker) dialog.findViewById(R.id.timePicker1);
                tp.setIs24HourView(true);
                View okayBtn = (Button) dialog.findViewById(R.id.ok);
                okayBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // DatePicker months and Calendar months both count from zero, so no
                        // adjustment is needed here; the MM pattern below prints the month
                        // counting from one.
                        c.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), tp.getCurrentHour(), tp.getCurrentMinute());
                        // The text has the form year-MM-dd HH:mm with two-digit fields, e.g. month
                        // index 2, day 5, hour 9 and minute 7 give -03-05 09:07 after the year.
                        deliverdate.setText(c.get(Calendar.YEAR) + "-" + new SimpleDateFormat("MM").format(c.getTime()) + "-" + new SimpleDateFormat("dd").format(c.getTime()) + " " + String.format("%02d", c.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", c.get(Calendar.MINUTE)));
                        dialog.dismiss();
                    }
                });
            }
        });

        done = (Button) findViewById(R.id.save);
        done.setVisibility(View.VISIBLE);

        cancel = (Button) findViewById(R.id.cancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addListenerOnDone();
        addListenerOnSpinnerItemSelection();
        updateList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first. updateflg decides whether the update is also
        // posted; onPostExecute clears it, so a resume after Done only reloads the choices.
        TaskHelper.execute(new LoadStatuses());
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before super.onDestroy so its window is not left
        // attached to the closing activity.
        pDialog.dismiss();
        super.onDestroy();

    }

    public class LoadStatuses extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

/*-------------------------------backlogs data------------------------------------------------------------*/

            getContainerStatus();
            // Order matters: choices are refreshed first, then the update is posted with the
            // current selection. The result is whether the server took the update.
            if (updateflg)
                return updateJSONdata();
            return null; // this run posted nothing
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // choices was refilled in the background, so a fresh adapter is needed; it keeps the
            // status already chosen, or the blank entry when none was.
            getStatuses();
            updateList();
            pDialog.dismiss();
            if (updateflg && result != null) {
                // Posted once: a later resume only reloads the choices.
                updateflg = false;
                // A refusal or an unreadable reply leaves the screen open, so the user can retry.
                if (!result)
                    results = false;
                AlertDialog.Builder alert = new AlertDialog.Builder(
                        INYARD_EXPORT_STATUS.this);
                alert.setMessage(result ? "Successfully updated" : "Update failed. Please try again.");
                alert.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                if (results) {
                                    results = false;
                                    finish();
                                }
                            }
                        });
                // No dialog on a screen that is closing or gone (Cancel, Back or a rotation before
                // the reply).
                if (!isFinishing() && !isDestroyed())
                    alert.create().show();
            }
        }
    }

    private void getStatuses() {
        dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, choices);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusChoice.setAdapter(dataAdapter);
        // indexOf gives -1 when selectedStatus is null or no longer offered; max turns that into
        // 0, the blank entry.
        statusChoice.setSelection(Math.max(0, choices.indexOf(selectedStatus)));
    }

    private void addListenerOnDone() {

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done is refused only when both the date and the status are empty; either one
                // alone is enough to post.
                if (deliverdate.getText().toString().isEmpty() && (selectedStatus == null || selectedStatus.isEmpty())) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(INYARD_EXPORT_STATUS.this);
                    alert.setMessage("Please select status/datetime to update.");
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog popup = alert.create();
                    popup.show();
                } else {
                    // updateflg must be set before the task starts, since doInBackground checks it
                    // to decide whether to post.
                    updateflg = true;
                    TaskHelper.execute(new LoadStatuses());
                    // Setting results after execute still comes before onPostExecute, which runs
                    // later on this same main thread.
                    results = true;
                }
            }
        });

    }

    private void addListenerOnSpinnerItemSelection() {
        statusChoice.setOnItemSelectedListener(new myOnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                done.setVisibility(View.VISIBLE);
                // Every selected row gets the chosen status, and the blank entry changes nothing.
                // selectedStatus is assigned inside the loop, so with an empty list it keeps its
                // previous value.
                for (int i = 0; i < selectedList.size(); i++) {
                    selectedStatus = parent.getItemAtPosition(pos).toString();
                    if (!selectedStatus.isEmpty()) {
                        Log.d("booms", selectedStatus);
                        selectedList.get(i).put(TAG_CONTAINER_STATUS, selectedStatus);
                    }
                }
                // The list is rebuilt so the rows show the new status.
                updateList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Joins each row's remarks, each followed by a bar; a missing key is appended as the text
     * null, e.g. rows with a and with no remark give a|null|.
     */
    private String getRemarks() {
        String remarks = "";
        for (int i = 0; i < selectedList.size(); i++) {
            remarks += selectedList.get(i).get("remarks") + "|";
        }
        return remarks;
    }

    /**
     * Builds the DATA parameter: one id_container_id_container_name_jc_id entry per row, each
     * ending in a bar, with all spaces removed.
     */
    public String getPreparedData() {
        String jobContainerArrToString = "";
        jobIdContainerId.clear();//clear all data in this arraylist
        for (int j = 0; j < selectedList.size(); j++) {
            HashMap<String, String> map = selectedList.get(j);
            // E.g. id 12, container_id 7, container_name ABCU 123 and jc_id 3 give
            // 12_7_ABCU123_3|; a missing key is written as null.
            String entry = map.get(TAG_ID) + "_" + map.get(TAG_CONTAINER_ID) + "_" + map.get(TAG_CONTAINER_NO) + "_" + map.get("jc_id") + "|";
            jobIdContainerId.add(entry.replace(" ", ""));
        }
        for (int z = 0; z < jobIdContainerId.size(); z++) {
            jobContainerArrToString += jobIdContainerId.get(z);
        }
        return jobContainerArrToString;
    }

    /**
     * Posts the batch update. DATA and REMARK come from the helpers above, VALUE is the chosen
     * status, U_ID comes from the id_export preference and D_DATE is the date text, which is empty
     * when none was picked.
     */
    public boolean updateJSONdata() {
        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String data = getPreparedData();
        String remarksData = getRemarks();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("KEY", "update"));
        nameValuePairs.add(new BasicNameValuePair("DATA", data));
        Log.d("boomS", data);
        Log.d("remarksData", remarksData);
        nameValuePairs.add(new BasicNameValuePair("VALUE", selectedStatus));
        nameValuePairs.add(new BasicNameValuePair("U_ID", prefs.getString("id_export", "null")));
        nameValuePairs.add(new BasicNameValuePair("D_DATE", deliverdate.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("REMARK", remarksData));
        Log.d("Params", nameValuePairs.toString());

        JSONObject json = jsonParser.makeHttpRequest(getApplicationContext(), SERVER_URL, "POST", nameValuePairs);
        Log.d("booM", json.toString());
        // Only a response field equal to success, in any case, counts as accepted; optString gives
        // an empty string when the field is absent, which counts as a failure.
        return json.optString("response").equalsIgnoreCase("success");
    }

    /**
     * Asks the server for the status list; only the reply's keys become choices, and their values
     * are ignored.
     */
    public void getContainerStatus() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("KEY", TAG_KEY));

        Log.d("requests!", "starting");

        JSONObject json = jsonParser.makeHttpRequest(getApplicationContext(), SERVER_URL, "POST", nameValuePairs);

        Log.d("to deliver attempt", json.toString());

        Iterator<String> iterator = json.keys();
        // a new list, so repeated loads don't duplicate the statuses and the shown adapter's list
        // is not changed in the background
        choices = new ArrayList<String>();
        // The blank first entry is the no-status choice, which Done treats as empty and the
        // spinner listener skips.
        choices.add("");
        String key = null;
        while (iterator.hasNext()) {
            key = iterator.next();
            Log.e("Key", key);
            choices.add(key);
        }
        Log.d("check", choices.toString());
    }

    private void updateList() {
        // Rows are shown through UpdateAdapter, over the same selectedList the spinner listener
        // changes.
        setListAdapter(new UpdateAdapter(this, selectedList));
    }
}
