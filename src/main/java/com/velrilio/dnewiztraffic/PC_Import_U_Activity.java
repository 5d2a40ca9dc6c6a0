/*
 * Shows a paged list of pending import collections fetched from the server, filtered to one month
 * of delivered date and sorted by that date, with a total volume figure for the same month.
 * onResume resets state and runs LoadJobs, whose background step updateJSONdata appends one server
 * page to mJobList. Its main-thread completion calls displayMonthly, which filters into
 * mJobListMonthly, sorts, requests the month's total through totalVol and rebuilds the list in
 * updateList. Scrolling to the end bumps PAGE and loads again until isComplete is set. A long tap
 * switches to checkbox selection, and the update button passes the checked rows on to
 * PC_Status_U_Activity.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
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

public class PC_Import_U_Activity extends ListActivity {

    private ProgressDialog pDialog;
    /**
     * Every row loaded so far, across all pages, in arrival order; displayMonthly reads it and
     * never changes it, and onResume swaps in a fresh list.
     */
    private ArrayList<HashMap<String, String>> mJobList;
    /**
     * The rows of mJobList whose delivered date falls in currentMonth/currentYear, in display
     * order; adapter positions, checkbox indexes and click positions all index into this list.
     */
    private ArrayList<HashMap<String, String>> mJobListMonthly;
    ListView lv;

    JSONParser jsonParser = new JSONParser();
    /**
     * Static, so it is shared by all instances of this screen; onCreate sets both it and
     * IP_ADDRESS from the same preference, so page loads and the volume request go to one
     * endpoint.
     */
    private static String SERVER_URL;
    private static String IP_ADDRESS;

    Button sort;
    /**
     * Decides the order of the next displayMonthly call: true gives oldest first, false gives
     * newest first, and each call flips it.
     */
    boolean sorting = false;

    /**
     * Month as 1 to 12, not Calendar's zero-based value, so it can be compared with the month
     * parsed from a row and sent as MON.
     */
    int currentMonth;
    int currentYear;
    boolean mNextMonth = true;
    Calendar cal;

    private boolean longTap = false;
    private ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String,String>>();
    private Button selectMany;
    private Button cancel;

    simpleCustomAdapter adapter;

    // JSON Node names
    private static final String TAG_KEY = "pc";
    private static final String TAG_CODE = "code";
    private static final String TAG_CONTAINER_TYPE = "container_type";
    private static final String TAG_CONTAINER_STATUS = "container_status";
    private static final String TAG_RFC = "rfc";
    private static final String TAG_CONTAINER_ID = "container_id";
    private static final String TAG_ID = "id";
    private static final String TAG_CONTAINER_NO = "container_name";
    private static final String TYPE = "IMPORT";
    private static final String TAG_POSTS = "data";

    // JSONArray
    private JSONArray jobs = null;

    /**
     * Rebuilt for each page from the latest reply and sized to that page's row count.
     */
    private String[] c_ids;
    private String[] c_no;
    private String[] job_ids;
    private String[] rfc;

    /**
     * Page number sent with each load; reset to 1 in onResume and raised by one before each extra
     * load, so the third load of a visit asks for page 3.
     */
    private int PAGE = 1;

    View loadingFooter;
    /**
     * Once true, onLoadMore stops starting loads and updateList drops the loading footer; set on a
     * non-success reply or a failed request, cleared in onResume.
     */
    boolean isComplete;
    /**
     * Lets only the first load of this instance show the progress dialog, so later page loads
     * while scrolling don't block the screen.
     */
    boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.import_activity);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Cancelable, so a back press can dismiss it while the first load is still running;
        // onPostExecute dismisses it otherwise.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading to pending collection...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);

        // Inflated once and reused, so the same view can be added to and removed from the list as
        // loading state changes.
        loadingFooter = getLayoutInflater().inflate(R.layout.loadingfooter, null, false);

        lv = getListView();
        mJobList = new ArrayList<HashMap<String, String>>();

        // The preference holds the full service URL, and the default is used when none was saved.
        // SERVER_URL is what page loads use.
        IP_ADDRESS = preferences.getString("IPADDRESS", "http://app-server.example/service");
        SERVER_URL = IP_ADDRESS;

        // Hidden until a long tap starts selection mode.
        cancel = (Button) findViewById(R.id.cancel);
        cancel.setVisibility(View.INVISIBLE);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starting a new copy of this screen and finishing this one drops the selection
                // and all loaded rows, which then reload from page 1.
                Intent restart = new Intent(PC_Import_U_Activity.this,
                        PC_Import_U_Activity.class);
                startActivity(restart);
                finish();
            }
        });

        selectMany = (Button) findViewById(R.id.update);
        selectMany.setVisibility(View.INVISIBLE);
        selectMany.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // checkBoxState is indexed like mJobListMonthly. Rows are appended to
                // selectedList, which is emptied only when a long tap starts a new selection.
                for (int i = 0; i < adapter.checkBoxState.length; i++) {

                    // Only checked rows are taken; an unchecked row at index i is skipped.
                    if (adapter.checkBoxState[i] == true) {
                        selectedList.add(mJobListMonthly.get(i));
                    }
                }

                // With nothing checked, only a dialog is shown and selection mode stays on so the
                // user can check a box.
                if (selectedList.size() == 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(PC_Import_U_Activity.this);
                    builder.setMessage("Please check at least one box to update.");
                    builder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                }
                            });

                    builder.create().show();

                } else {
                    longTap = false;

                    // The rows go as an ArrayList of HashMaps, which is Serializable and can
                    // travel as an intent extra; "type" tells the next screen these are
                    // pending-collection rows.
                    Intent intent = new Intent(PC_Import_U_Activity.this,
                            PC_Status_U_Activity.class);
                    intent.putExtra("selectedList", selectedList);
                    intent.putExtra("type", "pc");
                    startActivity(intent);

                    cancel.setVisibility(View.INVISIBLE);
                    selectMany.setVisibility(View.INVISIBLE);

                    // Hides the checkboxes again so the list goes back to plain taps after the
                    // hand-off.
                    adapter.changeVisibility(false);
                }
            }
        });

        TextView title = (TextView) findViewById(R.id.ship_import_label);
        title.setText("Pending Collection - Import");

        TextView prev_month = (TextView) findViewById(R.id.prev_month);
        TextView next_month = (TextView) findViewById(R.id.next_month);
        TextView item2 = (TextView) findViewById(R.id.item2_b);
        TextView item5 = (TextView) findViewById(R.id.item5_b);
        item5.setText("HAULIER");
        item2.setText("DELIVERED DATE");
        // Smaller text so the longer label fits its column header.
        item2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);

        sort = (Button) findViewById(R.id.sort);
        sort.setClickable(true);
        sort.setBackgroundResource(R.drawable.desc_arrow);
        // Each tap re-runs displayMonthly, which flips the order: newest first becomes oldest
        // first and back.
        sort.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                displayMonthly();
            }
        });

        // Final so the month buttons share and keep moving this one calendar; it starts at the
        // current month and each tap steps it by one month.
        final Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so January gives 0 and is stored as 1.
        currentMonth = c.get(Calendar.MONTH) + 1;
        currentYear = c.get(Calendar.YEAR);
        Log.d("Current", String.valueOf(currentMonth));

        prev_month.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // currentMonth is always from 1 to 12 here, so each tap goes through.
                if (currentMonth >= 1) {
                    // Clearing sorting makes the month that follows show newest first, and the
                    // arrow is reset to match.
                    mNextMonth = false;
                    sorting = false;
                    sort.setBackgroundResource(R.drawable.desc_arrow);
                    // Calendar rolls the year, so stepping back from month 1 gives month 12 of the
                    // year before, and currentYear follows.
                    c.add(Calendar.MONTH, -1);
                    currentMonth = c.get(Calendar.MONTH) + 1;
                    currentYear = c.get(Calendar.YEAR);
                    System.out.println("currentMonth " + currentMonth);
                    System.out.println("currentYear " + currentYear);
                    displayMonthly();
                }
            }
        });

        next_month.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Same as the back button: month 12 plus one becomes month 1 of the next year.
                if (currentMonth <= 12) {
                    mNextMonth = true;
                    sorting = false;
                    sort.setBackgroundResource(R.drawable.desc_arrow);
                    c.add(Calendar.MONTH, 1);
                    currentMonth = c.get(Calendar.MONTH) + 1;
                    currentYear = c.get(Calendar.YEAR);
                    System.out.println("currentMonth " + currentMonth);
                    System.out.println("currentYear " + currentYear);
                    displayMonthly();
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Makes the reloaded list start newest first.
        sorting = false;
        // Reload from page 1 in place of the rows already loaded, so each row shows once.
        mJobList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
        // The first page's completion calls displayMonthly, which fills the visible month.
        TaskHelper.execute(new LoadJobs());
    }

    public void addComment(View view) {
        // Opens another instance of this screen over this one without finishing it, so back
        // returns here.
        Intent i = new Intent(PC_Import_U_Activity.this, PC_Import_U_Activity.class);
        startActivity(i);
    }

    private void displayMonthly() {
        // A new list each call, so the adapter made in updateList holds the filtered rows of this
        // call only.
        mJobListMonthly = new ArrayList<HashMap<String, String>>();

        for(int i=0; i<mJobList.size(); i++){

            try {
                // Rows hold date_delivered already reformatted to "dd/M/yy HH:mm" by
                // updateJSONdata, which is the pattern stringToDate parses.
                Date date = stringToDate(mJobList.get(i).get("date_delivered"));

                Log.d("55555555555555555", Arrays.toString(rfc));

                Log.d("Date", String.valueOf(date));

                // cal is a scratch calendar used only to split the row's date into month and year.
                cal = Calendar.getInstance();
                cal.setTime(date);

                int months = cal.get(Calendar.MONTH) + 1;
                int year = cal.get(Calendar.YEAR);

                Log.d("Date1", String.valueOf(months) + " " + String.valueOf(year));

                // A row counts only when both month and year match, so the same month of another
                // year is left out.
                if(months == this.currentMonth && year == this.currentYear){
                    mJobListMonthly.add(mJobList.get(i));
                }
            }catch (ArrayIndexOutOfBoundsException e){

            }
        }

        // The two branches sort in opposite directions and flip sorting, so calling this twice
        // with no other change goes back to the first order.
        if (sorting) {

            Collections.sort(mJobListMonthly, new Comparator<HashMap<String, String>>() {
                // Parses the display format back into dates, so rows sort by time and not by their
                // text, where a day-first string would sort wrongly.
                final SimpleDateFormat f = new SimpleDateFormat("dd/M/yy HH:mm");

                @Override
                public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                    try {
                        // lhs before rhs gives oldest first; a row whose date can't be parsed
                        // compares equal.
                        return f.parse(lhs.get("date_delivered")).compareTo(f.parse(rhs.get("date_delivered")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    return 0;
                }
            });

            // The arrow is set to the order the next tap will give.
            sorting = false;
            sort.setBackgroundResource(R.drawable.desc_arrow);

        } else {
            Collections.sort(mJobListMonthly, new Comparator<HashMap<String, String>>() {
                final SimpleDateFormat f = new SimpleDateFormat("dd/M/yy HH:mm");

                @Override
                public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                    try {
                        // Swapping rhs and lhs gives newest first.
                        return f.parse(rhs.get("date_delivered")).compareTo(f.parse(lhs.get("date_delivered")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    return 0;
                }
            });

            sorting = true;
            sort.setBackgroundResource(R.drawable.asc_arrow);
        }

        // Asks for the month's total each time the month or order changes; the reply arrives later
        // and only updates its own label.
        totalVol();

        updateList();
    }

    private void totalVol(){

        // Volley sends this POST with the form fields from getParams and calls the listeners on
        // the main thread, so the listener can update views directly.
        StringRequest request = new StringRequest(Request.Method.POST, IP_ADDRESS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("Login response", response);
                            JSONObject jsonObject = new JSONObject(response);
                            // The total comes back as plain text in the "response" field; a reply
                            // without it throws and is only printed.
                            String res = jsonObject.getString("response");

                            if(res != null) {
                                ((TextView) findViewById(R.id.totalVol)).setText(res);
                                ((TextView) findViewById(R.id.totalVol)).setSelected(true);
                                ((TextView) findViewById(R.id.totalVol)).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(PC_Import_U_Activity.this);
                                        builder.setTitle("Total Volume");
                                        // Not cancelable, so only OK closes the dialog; its
                                        // handler needs no code because the button closes the
                                        // dialog anyway.
                                        builder.setMessage(res).setCancelable(false).setPositiveButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                        int id) {

                                                    }
                                                });

                                        builder.create().show();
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
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Read when the request is sent, so it uses the user id stored at that moment.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PC_Import_U_Activity.this);
                String id = preferences.getString("id_export", "null");

                Map<String, String> map = new HashMap<>();

                map.put("KEY", "cvol");
                map.put("USER_ID", id);
                map.put("TYPE", "pc");
                map.put("TYPE1", TYPE);
                map.put("DATA", "date_delivered");
                // Zero-padded to two digits, so month 3 is sent as "03".
                map.put("MON", String.format("%02d", currentMonth));
                // Taken from currentMonth/currentYear when the request is sent, which normally
                // still holds the month shown.
                map.put("YR", String.valueOf(currentYear));

                return map;
            }
        };

        // The shared queue runs the request asynchronously, so this returns at once.
        MySingleton.getInstance(PC_Import_U_Activity.this).addToRequestQueue(request);
    }

    /**
     * Loads one page of pending import collections and appends them to mJobList
     * */
    public void updateJSONdata() {

        // This runs on the background thread of LoadJobs and touches no views. Rows are
        // appended, so mJobList grows page by page; PAGE picks which page the server
        // returns. A return to the screen starts a new list, which a load still running from
        // before leaves alone.
        ArrayList<HashMap<String, String>> list = mJobList;
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The user id goes into each page request; "null" is sent as text when no id was
            // stored.
            String id = preferences.getString("id_export", "null");

            // Building Parameters
            List<NameValuePair> requestParam = new ArrayList<NameValuePair>();

            requestParam.add(new BasicNameValuePair("KEY", TAG_KEY));
            requestParam.add(new BasicNameValuePair("USER_ID", id));
            requestParam.add(new BasicNameValuePair("TYPE", TYPE));
            requestParam.add(new BasicNameValuePair("PAGE", String.valueOf(PAGE)));

            System.out.println(TAG_KEY);

            Log.d("request!", "starting");

            // A blocking network call, which is why this runs only inside LoadJobs.doInBackground.
            JSONObject json = jsonParser.makeHttpRequest(
                    getApplicationContext(), SERVER_URL, "POST",
                    requestParam);

            // check log cat for response
            Log.d("to deliver attempt", json.toString());
            // If onResume swapped in a new list during the request, this reply belongs to the old
            // visit and is dropped.
            if (list != mJobList)
                return;

            // json success element
            String response = json.getString("response");

            // Any reply other than "success" is taken as no more pages.
            if (response.equalsIgnoreCase("success")) {

			/*
			 * If data is retrieved successfully, cast them as String
			 * Array
			 */
                jobs = json.getJSONArray(TAG_POSTS);
                // These arrays are rebuilt for each page, so they only hold the latest page,
                // indexed like jobs.
                c_ids = new String[jobs.length()];
                c_no = new String[jobs.length()];
                job_ids = new String[jobs.length()];
                rfc = new String[jobs.length()];

                // looping through all containers
                for (int i = 0; i < jobs.length(); i++) {
                    // Read outside the row's try, so a missing entry here fails the whole page and
                    // goes to the outer catch.
                    JSONObject data = jobs.getJSONObject(i);
                    try { // a row that can't be read is left out, not the rest of the page

                    // Storing each json item in variable
                    String code = data.getString(TAG_CODE);
                    String container_type = data.getString(TAG_CONTAINER_TYPE);
                    String container_status = data.getString(TAG_CONTAINER_STATUS);
                    String name = data.getString("customer_name");
                    String rfcValue = data.getString(TAG_RFC);
                    String c_id = data.getString(TAG_CONTAINER_ID);
                    String j_id = data.getString(TAG_ID);

                    String container_no = data.getString(TAG_CONTAINER_NO);

                    c_ids[i] = data.getString(TAG_CONTAINER_ID);
                    c_no[i] = data.getString(TAG_CONTAINER_NO);
                    job_ids[i] = data.getString(TAG_ID);

                    String date_delivered = "";

                    // optString gives an empty string for a missing key, and an empty date fails
                    // to parse below and drops the row.
                    if (data.optString("date_delivered") == null) {
                        date_delivered = "";
                    } else {
                        date_delivered = data.optString("date_delivered");
                    }

                    SimpleDateFormat inputFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat outputFormat = new SimpleDateFormat(
                            "dd/M/yy HH:mm");

                    Date date;
                    // An empty or unparseable date throws here, and the row's catch leaves this row
                    // out.
                    date = inputFormat.parse(date_delivered);
                    // Formatted only for the log line near the end of the row.
                    rfc[i] = outputFormat.format(date);

                    // The newline makes the code and container type show as two lines in one cell.
                    String contType = code + "/\n" + container_type;
                    String cStatus = rfcValue + "/\n" + container_status;
                    // Creating new HashMap
                    HashMap<String, String> post = new HashMap<String, String>();

                    String bkg_no = data.getString("bkg_no");

                    post.put("bkg_no", bkg_no);
                    // The "code" key holds the customer name, not the container code; the code
                    // goes into contr_size and container_type.
                    post.put("code", name);
                    post.put("container_type", contType);
                    post.put("container_status", cStatus);
                    post.put("container_id", c_id);
                    post.put("id", j_id);
                    post.put("container_name", container_no);

                    // optString keeps the row when a field is missing, storing an empty string in
                    // its place.
                    post.put("vol", data.optString("vol"));

                    // Overwrites the container_name put above with the same field.
                    post.put("container_name",
                            data.getString("container_name"));
                    post.put("jc_id", data.optString("jc_id"));

                    // Loading and discharge codes shown on two lines of one cell.
                    post.put("pod", data.optString("pol_code") + "\n" + data.optString("pod_code"));

                    post.put("vessel", data.optString("vessel_name"));

                    SimpleDateFormat etaOutputFormat = new SimpleDateFormat("dd/M/yy HH:mm");
                    SimpleDateFormat etaInputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    // An empty or unparseable eta_date throws here, so such a row is left out like
                    // one with a bad delivered date.
                    post.put("eta", etaOutputFormat.format(etaInputFormat.parse(data.optString("eta_date"))));

                    post.put("name", data.getString("customer_name"));
                    // Rotation number over booking number in one cell.
                    post.put("rot_bkg", data.getString("rot_no") + "\n" + bkg_no);

                    SimpleDateFormat rfdOutputFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
                    SimpleDateFormat rfdInputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    // Uses two-digit months, so month 3 shows as "03"; this is the delivered-date
                    // column the list shows.
                    post.put("rfd_days", rfdOutputFormat.format(rfdInputFormat.parse(data.getString("date_delivered"))));

                    post.put("contr_size", data.getString
                            ("container_name") + "\n" + data.getString("code"));
                    post.put("closing_haulier", data.optString("haulier"));

                    SimpleDateFormat deliveredOutputFormat = new SimpleDateFormat("dd/M/yy HH:mm");
                    SimpleDateFormat deliveredInputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    // Stored as "dd/M/yy HH:mm" because stringToDate and both sort comparators
                    // parse this exact pattern; changing one means changing all of them.
                    post.put("date_delivered", deliveredOutputFormat.format
                            (deliveredInputFormat.parse(data.getString("date_delivered"))));

                    // The server sends the text "null" for no remark, and that becomes an empty
                    // string.
                    post.put("remarks", !data.getString("container_remark").equalsIgnoreCase("null") ?
                                    data.getString("container_remark") : "");

                    Log.d("ffffffffffffffff", Arrays.toString(rfc));

                    // adding HashList to ArrayList
                    list.add(post);
                    } catch (Exception rowError) {
                        rowError.printStackTrace();
                    }
                }
            } else {
                // Stops further page loads, so the footer goes away on the next updateList.
                isComplete = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A reply that can't be read ends paging and is said, so no page is skipped unseen.
            isComplete = true;
            TaskHelper.showUnreachable(PC_Import_U_Activity.this);
        }
    }

    public class LoadJobs extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute () {
            // Only the first load of this instance shows the dialog; onPostExecute dismisses it
            // after every load, which does nothing when it isn't showing.
            if (isFirstLoad == true) {
                isFirstLoad = false;
                pDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... unused) {

            // The result is unused; onPostExecute reruns the month filter whatever the page gave.
            updateJSONdata();
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Removed first so updateList can decide from isComplete and the month's rows whether
            // to show it again.
            lv.removeFooterView(loadingFooter);

            // Runs on the main thread, so filtering, sorting and rebuilding the list are safe
            // here; it also flips the sort order.
            displayMonthly();
            pDialog.dismiss();
        }
    }

    private Date stringToDate(String date_delivered) {
        // Parses the display format written by updateJSONdata.
        SimpleDateFormat inputFormat = new SimpleDateFormat(
                "dd/M/yy HH:mm");

        Date date = null;
        try {
            // On failure date stays null and is returned as null.
            date = inputFormat.parse(date_delivered);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Log.d("date", date_delivered);

        Log.d("datee", String.valueOf(date));

        return date;
    }

    /**
     * Updating parsed JSON data into ListView
     * */
    private void updateList() {



        // A finished list gets no footer; an unfinished one gets it once, since sort and the month
        // arrows call this repeatedly.
        if (isComplete) {
            lv.removeFooterView(loadingFooter);
        } else if (lv.getFooterViewsCount() == 0) {
            // Sort and the month arrows redraw with the footer still there, so it is added once,
            // and not as a row that a tap opens.
            lv.addFooterView(loadingFooter, null, false);
        }

        // A month with no rows shows the empty label and no footer, so no loading row appears
        // under an empty list.
        if (mJobListMonthly.size() == 0) {

            TextView empty = (TextView) findViewById(R.id.norecord);
            empty.setVisibility(View.VISIBLE);

            lv.removeFooterView(loadingFooter);
        } else {
            TextView empty = (TextView) findViewById(R.id.norecord);
            empty.setVisibility(View.GONE);
        }

        // Updating parsed JSON data into ListView

        final int currentPosition = lv.getFirstVisiblePosition();

        // Maps row keys to the views in R.layout.multiple_data, pair by pair by index, so both
        // arrays must stay the same length and order.
        String[] from = {"name", "rfd_days", "rot_bkg", "contr_size", "closing_haulier"};

        int[] to = {R.id.name, R.id.rfd_days, R.id.rot_bkg, R.id.contr_size, R.id.closing_haulier};

        // Adapter rows follow mJobListMonthly by index, which the click handlers and the
        // update button rely on.
        adapter = new simpleCustomAdapter(
                PC_Import_U_Activity.this, R.layout.multiple_data,
                mJobListMonthly, from, to);

        setListAdapter(adapter);
        // Posted so the old scroll position is restored after the list has laid out the new
        // adapter.
        lv.post(new Runnable() {
            @Override
            public void run() {
                lv.setSelection(currentPosition);
            }
        });

        lv.setLongClickable(true);

        // Multiple choice lets several rows be marked while selection mode is on.
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // selecting single ListView item
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Set before each launch, because the details screen reads this static flag and
                // another screen may have left it true.
                Backlogs_Details_Activity_U.isMyShipment = false;

                // Starting new intent
                Intent in = new Intent(getApplicationContext(),
                        Backlogs_Details_Activity_U.class);

                in.putExtra("section", "Pending Collection - Import");

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PC_Import_U_Activity.this);
                SharedPreferences.Editor editor = preferences.edit();

                // The details screen gets the row through these saved preferences, not through the
                // intent; commit writes them before it starts.
                editor.putString("bj_ii", mJobListMonthly.get(position).get("id"));

                editor.putString("jc_id", mJobListMonthly.get(position).get("jc_id"));

                editor.commit();

                // starting new activity
                startActivity(in);
            }
        };

        AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                // Both buttons appear together, and cancel or a successful update hides them
                // again.
                selectMany.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);

                // Clearing here is the only place selectedList is emptied, so each long tap starts
                // a fresh selection.
                if (selectedList != null) {
                    selectedList.clear();

                    adapter.changeVisibility(true);
                    adapter.clearCheck();
                }

                longTap = true;

                // Returning true consumes the long tap, so no plain click fires and the details
                // screen does not open.
                return true;
            }
        };

        lv.setOnItemClickListener(itemClickListener);
        lv.setOnItemLongClickListener(itemLongClickListener);

        // Replaced with each updateList, so only one listener drives paging at a time.
        lv.setOnScrollListener(new EndlessScrollListener() {

            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {

                // Paging stops for good after a non-success reply until onResume clears
                // isComplete.
                if (!isComplete) {
                    // The next page's displayMonthly then shows newest first.
                    sorting = false;
                    PAGE += 1;
                    new LoadJobs().execute();
                }

                return true;
            }
        });
    }
}
