/*
 * Loads one job's booking summary and its containers from the server and shows them. onCreate
 * reads the server address from preferences, binds the header text views and starts LoadDetails.
 * Its background step calls updateJSONdata, which posts the job id and copies the reply into
 * fields and into mContainerList. onPostExecute then copies those fields into the views and hands
 * the list to CustomAdapter through updateList. The fields are written off the main thread and
 * read only in onPostExecute, which AsyncTask runs after doInBackground returns.
 */
package com.velrilio.dnewiztraffic;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Backlogs_Details_activity extends ListActivity {

    public TextView bookingnotv, etatv, volumetv, polpodtv, typetv, vesseltv, containernotv, rfdtv, rfctv, containerstatustv, jobstatustv;
    String job_type_info, vol_info, eta_info, job_status_info, pol_code_info, pod_code_info, raw_job_status, vesselName, bkg_no, remark;
    public String desc, bkg, eta, vol, pol_code, pod_code, last_day,
            container_name, container_type, container_status, container_space, RFD, RFC;
    private static final String TAG_KEY = "tjc";
    private static final String TAG_POSTS_ARRAY = "jobcontainers";
    private static final String TAG_CONTAINER_NAME = "container_name";
    private static final String TAG_CONTAINER_STATUS = "container_status";
    private static final String TAG_CONTAINER_TYPE = "container_type";
    private static final String TAG_RFD = "rfd";
    private static final String TAG_RFC = "rfc";
    /**
     * One map per container, with the keys container_name, container_type, rfd, rfc,
     * container_status, remark and history that CustomAdapter.getView reads back.
     */
    private ArrayList<HashMap<String, String>> mContainerList;
    JSONParser jsonParser = new JSONParser();
    private ProgressDialog pDialog;
    private JSONArray shipment = null;
    private static String IP_ADDRESS;
    private static String READ_SHIPMENT_URL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading backlogs detail...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        // The server address comes from the IPADDRESS preference, with a fixed default when it is
        // unset; both static URLs hold the same value and are shared by every instance of this
        // screen.
        IP_ADDRESS = prefs.getString("IPADDRESS",
                "http://api-host.example/service");
        READ_SHIPMENT_URL = IP_ADDRESS;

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
        // Views must be bound before the task starts, since onPostExecute writes into them.
        TaskHelper.execute(new LoadDetails());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public class LoadDetails extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

/*-------------------------------backlogs data------------------------------------------------------------*/
            updateJSONdata();
            // onPostExecute does not read this value, so the views are filled whether or not the
            // request succeeded.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            bookingnotv.setText(bkg_no);
            typetv.setText(job_type_info);
            volumetv.setText(vol_info);
            etatv.setText(eta_info);
            polpodtv.setText(pol_code_info + "/" + pod_code_info);
            jobstatustv.setText(job_status_info);
            vesseltv.setText(vesselName);
            updateList();
            pDialog.dismiss();
        }
    }

    public void updateJSONdata() {
        // A fresh list is made before the try, so updateList never gets null; after a failed
        // request it holds only the containers read before the failure.
        mContainerList = new ArrayList<HashMap<String, String>>();
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // An unset preference falls back to the text null, which is then sent as JOB_ID.
            String jobId = prefs.getString("bj_i", "null");
            // containerId is only logged; the request carries just KEY and JOB_ID.
            String containerId = prefs.getString("bc_i", "null");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("KEY", TAG_KEY));
            Log.d("noooTK", TAG_KEY);

            nameValuePairs.add(new BasicNameValuePair("JOB_ID", jobId));
            Log.d("noooJIS", jobId);
            Log.d("noooCID", containerId);
            Log.d("request!", "starting");
            JSONObject json = jsonParser.makeHttpRequest(getApplicationContext(), READ_SHIPMENT_URL, "POST", nameValuePairs);
            Log.d("Logint>>>>>", json.toString());
            bkg_no = json.getString("bkg_no");
            job_type_info = json.getString("job_type");
            vol_info = json.getString("vol");
            eta_info = json.getString("eta_date");
            pol_code_info = json.getString("pol_name");
            pod_code_info = json.getString("pod_name");
            raw_job_status = json.getString("job_status");
            // The literal text null, which is what getString gives for a JSON null, is shown as
            // blank; each container's status, rfd, rfc and remark below follow the same rule.
            job_status_info = raw_job_status.equalsIgnoreCase("null") ? "" : raw_job_status;
            vesselName = json.getString("vessel_name");

            // Each element of this array becomes one list row; an empty array gives an empty list.
            shipment = json.getJSONArray(TAG_POSTS_ARRAY);
            Log.d("nnnnnnnnnnnnn", json.getString(TAG_POSTS_ARRAY));
            Log.d("Login Successful!", json.toString());
            Log.d("noooo", String.valueOf(shipment.length()));
            for (int i = 0; i < shipment.length(); i++) {

                JSONObject container = shipment.getJSONObject(i);

                String status = container.getString(TAG_CONTAINER_STATUS);
                container_status = "STATUS : " + (status.equalsIgnoreCase("null") ? "" : status);

                String containerNo = container.getString("container_no");
                String size = container.getString("size");
                // Container number and size are joined with a slash, e.g. number ABCU123 and size
                // 40 give CONTAINER NO/SIZE : ABCU123/40.
                container_name = "CONTAINER NO/SIZE : " + containerNo+"/"+size;

                // Left blank, so the second text line of each row shows nothing.
                container_type = "";

                String rfd = container.getString(TAG_RFD);
                RFD = "RFD : " + (rfd.equalsIgnoreCase("null") ? "" : rfd);

                String rfc = container.getString(TAG_RFC);
                RFC = "RFC : " + (rfc.equalsIgnoreCase("null") ? "" : rfc);

                String remarks = container.getString("remark");
                // Only the remark text has its double line breaks collapsed: a\n\nb becomes a\nb,
                // and three breaks become two because replace works left to right without overlap.
                remark = "REMARK: " + (remarks.equalsIgnoreCase("null") ? "" : remarks).replace("\n\n", "\n");

                HashMap<String, String> map = new HashMap<String, String>();

                map.put("container_name", container_name);
                map.put("container_type", container_type);
                map.put(TAG_RFD, RFD);
                map.put(TAG_RFC, RFC);
                map.put(TAG_CONTAINER_STATUS, container_status);
                map.put("remark", remark);

                // The history array is stored as its JSON text because the map holds only strings;
                // CustomAdapter parses it again. A container without a history key throws here and
                // ends the loop, so it and every later container are left out.
                JSONArray history = container.getJSONArray("history");
                System.out.println("history " + history.toString());
                map.put("history", history.toString());

                mContainerList.add(map);

            }
        } catch (Exception e) {
            // A failure is only printed; fields and rows read before it keep their values.
            e.printStackTrace();
        }
    }

    private void updateList() {
        setListAdapter(new CustomAdapter(this, mContainerList));
    }
}
