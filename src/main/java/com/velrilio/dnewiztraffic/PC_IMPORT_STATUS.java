/*
 * Lets the user set a delivery date and a container status for a batch of rows passed in the
 * starting intent, then posts them to a server whose address comes from shared preferences. Each
 * time the screen resumes, LoadStatuses fetches the status names in the background and refills the
 * spinner and list on the UI thread. Choosing a status writes it into every selected row. The save
 * button raises updateflg, so the next LoadStatuses run also posts the packed row data, date and
 * remarks, shows the outcome, and closes the screen once a success is acknowledged. The flags and
 * the choices list are shared between the UI thread and the background task.
 */
package com.velrilio.dnewiztraffic;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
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

public class PC_IMPORT_STATUS extends ListActivity {

    // Service URL
    private static String SERVER_URL;
    /**
     * Static, so the address read in onCreate is shared by every instance of this screen;
     * SERVER_URL is copied from it and is the one used for requests.
     */
    private static String IP_ADDRESS;

    // JSON Node names
    private static final String TAG_POSTS_ARRAY = "jobcontainers";
    private static final String TAG_ID = "id";
    private static final String TAG_BKG_NO = "bkg_no";
    private static final String TAG_CONTAINER_ID = "container_id";
    private static final String TAG_CONTAINER_NO = "container_name";
    private static final String TAG_CONTAINER_TYPE = "container_type";
    private static final String TAG_CONTAINER_STATUS = "container_status";
    private static final String TAG_DEL_DATE = "date_delivered";
    private static final String TAG_KEY_GETJOB = "getjob";
    private static final String TAG_KEY = "c_status";
    private static final String TAG_CODE = "code";
    private ProgressDialog pDialog;
    /**
     * The rows handed in by the caller; the spinner listener edits their container_status in
     * place, and the list adapter, the DATA string and the remarks are all built from it.
     */
    private ArrayList<HashMap<String, String>> selectedList;
    JSONParser jsonParser = new JSONParser();
    ArrayAdapter<String> dataAdapter;
    private Spinner statusChoice;
    private Button done, cancel;
    private String selectedStatus;
    /**
     * Read on the background thread in doInBackground and cleared on the UI thread in
     * onPostExecute; true only between a save press and the end of the run that posts.
     */
    private boolean updateflg;
    /**
     * Reused buffer that getPreparedData clears on each call, so entries never pile up across
     * saves.
     */
    private ArrayList<String> jobIdContainerId = new ArrayList<String>();
    /**
     * Decides whether OK on the result dialog closes the screen; set by the save button and
     * cleared on failure or once used.
     */
    private boolean results = false;
    Calendar c, calendar;
    EditText deliverdate;
    /**
     * Starts empty and is replaced by a new list in getContainerStatus; getStatuses must run
     * afterwards for the spinner to show it.
     */
    private List<String> choices = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backlog_export_status);
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading to backlogs...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);

        // The server address can be changed through the IPADDRESS preference; without it the
        // default shown is used.
        IP_ADDRESS = prefs.getString("IPADDRESS",
                "http://service-host.example/service");
        SERVER_URL = IP_ADDRESS;
        Intent intent = getIntent();
        // The starting intent must carry the selected rows as a serializable list under
        // selectedList, since every other method indexes into it.
        selectedList = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("selectedList");
        statusChoice = (Spinner) findViewById(R.id.statusChoice);
        LinearLayout statuswrapper = (LinearLayout) findViewById(R.id.statuswrapper);
        statuswrapper.setVisibility(View.GONE);
        LinearLayout date = (LinearLayout) findViewById(R.id.deliverwrp);
        date.setVisibility(View.VISIBLE);
        LinearLayout menu = (LinearLayout) findViewById(R.id.top_menu);
        menu.setVisibility(View.GONE);
        TextView status = (TextView) findViewById(R.id.statusLabel2);
        status.setText("Select RFC Date:");
        calendar = Calendar.getInstance();
        deliverdate = (EditText) findViewById(R.id.deliverdate);
        deliverdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh Calendar per tap; c.set below fills year to minute, so seconds keep the
                // current time but are never shown.
                c = Calendar.getInstance();

                final Dialog d = new Dialog(PC_IMPORT_STATUS.this);
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.setContentView(R.layout.datetime_dialog);
                d.show();

                final DatePicker dp = (DatePicker) d
                        .findViewById(R.id.datePicker1);
                final TimePicker tp = (TimePicker) d
                        .findViewById(R.id.timePicker1);
                tp.setIs24HourView(true);
                Button ok = (Button) d.findViewById(R.id.ok);

                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // DatePicker months are zero-based like Calendar.MONTH, so they pass
                        // straight through.
                        c.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(),
                                tp.getCurrentHour(), tp.getCurrentMinute());
                        // Builds yyyy-MM-dd HH:mm with zero-padded fields, so hour 9 and minute 5
                        // give 09:05. Whatever text this field holds is sent as VALUE when saving.
                        deliverdate
                                .setText(c.get(Calendar.YEAR)
                                        + "-"
                                        + new SimpleDateFormat("MM").format(c
                                        .getTime())
                                        + "-"
                                        + new SimpleDateFormat("dd").format(c
                                        .getTime()) + " "
                                        + String.format("%02d",
                                        c.get(Calendar.HOUR_OF_DAY))
                                        + ":"
                                        + String.format("%02d",
                                        c.get(Calendar.MINUTE)));
                        d.dismiss();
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
                // Closes the screen without posting anything.
                finish();


            }
        });

        // Listeners are attached here, but the spinner choices come from the LoadStatuses run that
        // onResume starts right after onCreate.
        addListenerOnDone();
        addListenerOnSpinnerItemSelection();
        updateList();


    }


    @Override
    protected void onResume() {

        super.onResume();
        // Runs on every return to the foreground, so choices are reloaded each time; updateflg
        // decides whether this run also posts.
        TaskHelper.execute(new LoadStatuses());

    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the progress dialog's window from outliving the activity when it
        // closes mid-load.
        pDialog.dismiss();
        super.onDestroy();
    }

    private void getStatuses() {

        // Wraps the current choices list; because getContainerStatus replaces that list, a fresh
        // adapter is made after each load rather than notifying an old one.
        dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, choices);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusChoice.setAdapter(dataAdapter);

    }

    private void addListenerOnDone() {

        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before the task starts so doInBackground sees it. onPostExecute clears it, so
                // a later run of LoadStatuses, such as the one from onResume, does not post the
                // update again.
                updateflg = true;
                TaskHelper.execute(new LoadStatuses());
                // onPostExecute runs later on the UI thread, so it sees this value and can clear
                // it on failure before the OK handler reads it.
                results = true;

            }
        });

    }

    private void addListenerOnSpinnerItemSelection() {
        statusChoice
                .setOnItemSelectedListener(new myOnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        done.setVisibility(View.VISIBLE);

                        // Applies the one chosen status to every selected row; the empty first
                        // choice leaves rows unchanged, so selecting it does not wipe statuses
                        // already set.
                        for (int row = 0; row < selectedList.size(); row++) {
                            selectedStatus = parent.getItemAtPosition(position)
                                    .toString();
                            if (!selectedStatus.isEmpty()) {
                                Log.d("booms", selectedStatus);
                                selectedList.get(row).put(TAG_CONTAINER_STATUS,
                                        selectedStatus);
                            }
                        }

                        // Rebuilds the list so the new statuses show in the rows.
                        updateList();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
    }

    // Builds "id_containerId_containerName_jcId|" entries for all selected rows
    public String getPreparedData() {

        String newData = "";
        jobIdContainerId.clear();

        for (int i = 0; i < selectedList.size(); i++) {
            HashMap<String, String> map = selectedList
                    .get(i);
            // For example id 12, container_id 7, container_name AB 123 and jc_id 4 give
            // 12_7_AB123_4|, and a missing key appears as null through string concatenation.
            String ids = map.get(TAG_ID) + "_" + map.get(TAG_CONTAINER_ID)
                    + "_" + map.get(TAG_CONTAINER_NO) +"_"+ map.get("jc_id") + "|";
            // Spaces are stripped from the whole entry, including any inside the container name.
            jobIdContainerId.add(ids.replace(" ", ""));

        }

        // Entries are joined in row order, so an empty selection yields an empty string.
        for (int i = 0; i < jobIdContainerId.size(); i++) {
            newData += jobIdContainerId.get(i);
        }

        return newData;

    }

    /**
     * Runs on the background thread from doInBackground and blocks on the network request. Returns
     * true only when the reply's response field equals success in any letter case; a missing field
     * reads as an empty string and gives false.
     */
    public boolean updateJSONdata() {

        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        String data = getPreparedData();
        String remarksdata = getRemarks();
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("KEY", "updater"));
        param.add(new BasicNameValuePair("DATA", data));
        Log.d("boomS", data);
        Log.d("remarksData", remarksdata);
        param.add(new BasicNameValuePair("VALUE", deliverdate.getText()
                .toString()));
        // Falls back to the literal text null when no id_export preference is stored.
        param.add(new BasicNameValuePair("U_ID", prefs.getString("id_export",
                "null")));
        // REMARK lines up with DATA entry by entry, since both are built in the same row order
        // with one | per row.
        param.add(new BasicNameValuePair("REMARK", remarksdata));
        Log.d("Params", param.toString());
        JSONObject json = jsonParser.makeHttpRequest(
                getApplicationContext(), SERVER_URL, "POST", param);
        Log.d("booM", json.toString());
        return json.optString("response").equalsIgnoreCase("success");

    }

    /**
     * Joins each row's remarks with a trailing |, so two rows give first|second|, and a row
     * without a remarks key adds null|. Spaces are kept, unlike in getPreparedData.
     */
    private String getRemarks() {
        String remarks = "";
        HashMap<String, String> map;
        for (int i = 0; i < selectedList.size(); i++) {
            map = selectedList.get(i);
            remarks += map.get("remarks") + "|";
        }
        return remarks;
    }


    /**
     * Runs on the background thread and takes each top-level key of the reply as a status choice,
     * ignoring the values. An empty string goes first so the spinner starts on a blank entry that
     * the selection listener ignores.
     */
    public void getContainerStatus() {
        JSONObject json;

        List<NameValuePair> param = new ArrayList<NameValuePair>();

        param.add(new BasicNameValuePair("KEY", "c_status"));
        Log.d("requests!", "starting");
        // getting JSON string from URL

        json = jsonParser.makeHttpRequest(getApplicationContext(),
                SERVER_URL, "POST", param);


        Log.d("to deliver attempt", json.toString());

        Iterator<String> iterator = json.keys();
        // A new list, so the shown adapter's list is not changed in the background.
        choices = new ArrayList<String>();
        choices.add("");
        while (iterator.hasNext()) {
            String key = iterator.next();
            Log.e("Key", key);
            choices.add(key);
        }

        Log.d("check", choices.toString());

    }

    private void updateList() {

        ListAdapter adapter;

        // A new adapter over the same selectedList, so any status written into the rows is shown.
        adapter = new UpdateAdapter(PC_IMPORT_STATUS.this, selectedList);
        setListAdapter(adapter);

        getListView();

    }

    /**
     * Every run fetches statuses, and only a run started while updateflg is true also posts. The
     * Boolean result lets null mean nothing was posted.
     */
    public class LoadStatuses extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // The dialog is cancelable, so Back can hide it while the request keeps running.
            pDialog.show();

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            getContainerStatus();

            // The result is whether the server took the update.
            if (updateflg == true) {
                return updateJSONdata();
            }

            return null; // this run posted nothing
        }

        @Override
        protected void onPostExecute(final Boolean result) {

            // Runs on the UI thread, so the spinner and list are rebuilt here from the choices
            // loaded in the background.
            getStatuses();
            updateList();
            pDialog.dismiss();

            // Shown whenever an update was requested, as the server's answer says.
            if (updateflg == true && result != null) {
                // Posted once: a later resume only reloads the statuses.
                updateflg = false;
                // A refusal or an unreadable reply leaves the screen open, so the user can retry.
                if (!result)
                    results = false;
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        PC_IMPORT_STATUS.this);
                builder.setMessage(result ? "Successfully updated" : "Update failed. Please try again.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only a save that succeeded leaves results true; it is reset before
                        // finishing so a repeated tap cannot act on it again.
                        if (results == true) {
                            results = false;
                            finish();
                        }

                    }
                });
                AlertDialog alert = builder.create();
                // No dialog on a screen that is closing or gone (Cancel, Back or a rotation before
                // the reply).
                if (!isFinishing() && !isDestroyed())
                    alert.show();

            }

        }
    }


}
