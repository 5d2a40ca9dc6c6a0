/*
 * Shows import backlog jobs waiting for delivery, one month at a time, with paged loading and a
 * checkbox mode for sending several rows on at once. onResume and the month arrows reset paging to
 * page 1 on a new list and hand a LoadJobs to TaskHelper.execute. Its background step,
 * updateJSONdata, posts KEY, TYPE, TYPE2, PAGE, MONTH and YEAR to the address stored under the
 * "IPADDRESS" preference and appends the parsed rows. onPostExecute then rebuilds the adapter
 * through updateList and shows the returned volume. Scrolling near the end asks for PAGE+1 until
 * isComplete is set, and PAGE, isComplete, mToDeliverList and vol are shared between the
 * background load and the UI thread.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BACKLOGS_IMPORT_DEL extends ListActivity {
    /**
     * Set in onCreate to the same preference value as IP_ADDRESS; it is static, so every instance
     * of this screen shares the last value read.
     */
    private static String READ_TO_DELIVER_URL;
    private static String IP_ADDRESS;
    private ProgressDialog pDialog;
    /**
     * Holds the raw "data" array of the most recent successful page only, replaced on every page.
     */
    private JSONArray to_deliver = null;
    simpleCustomAdapter adapter;
    JSONParser jsonParser_to_deliver = new JSONParser();
    private ArrayList<HashMap<String, String>> mToDeliverList;
    private static final String TAG_POSTS = "data";
    private static final String TAG_KEY = "trabl";
    private static final String TYPE = "IMPORT";
    private static final String TYPE2 = "DEL";
    private static final String TAG_ID = "id";
    private static final String TAG_BKG_NO = "bkg_no";
    private static final String TAG_CODE = "code";
    private static final String TAG_CONTAINER_NO = "container_name";
    private static final String TAG_CONTAINER_TYPE = "container_type";
    private static final String TAG_CONTAINER_STATUS = "container_status";
    private static final String TAG_CONTAINER_ID = "container_id";
    /**
     * Page-local counts of rows whose status is "TO COL" or "TO DEL"; updateJSONdata zeroes both
     * before each request, so they never add up across pages.
     */
    private int to_col = 0;
    private int to_del = 0;
    /**
     * These three arrays are sized to the latest page and indexed like to_deliver. A row dropped
     * by its catch leaves nulls at its index rather than shifting later entries.
     */
    private String[] c_ids;
    private String[] job_ids;
    private String[] job_container_status;
    private Button cancel;
    private Button selectMany;
    public SparseBooleanArray checked = new SparseBooleanArray();
    private ArrayList<HashMap<String, String>> mToDeliverListMonthly;
    /**
     * Rows picked in checkbox mode; a long tap clears it before a new selection starts.
     */
    private ArrayList<HashMap<String, String>> selectedList = new ArrayList<>();
    ListView lv;
    View loadingFooter;
    /**
     * Set once the server answers anything but "success" or the reply can't be read; it stops
     * onLoadMore from asking for more pages and removes the loading footer.
     */
    boolean isComplete;
    /**
     * One-based page number sent as PAGE; a new month or a resume puts it back to 1, and each
     * scroll-triggered load adds one before its request.
     */
    private int PAGE=1;
    /**
     * Makes LoadJobs show the progress dialog only for the first load of a month, not for each
     * further page.
     */
    boolean isFirstLoad = true;
    TextView total;
    Calendar cal;
    /**
     * One-based month (1 to 12) and full year sent with each request; they are kept in step with
     * the arrows' Calendar.
     */
    int currentMonth;
    int currentYear;
    boolean mNextMonth = true;
    ViewHolder viewHolder;
    private boolean longTap = false;
    TextView totalVol;
    /**
     * The "vol" text of the last successful page; it stays null until one arrives and is shown in
     * totalVol and its dialog.
     */
    String vol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_activity);
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading to backlogs...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        // Inflated once without a parent, so updateList can attach and detach the same footer view
        // as paging goes on.
        loadingFooter = (getLayoutInflater()).inflate(R.layout.loadingfooter, null, false);
        lv = getListView();
        mToDeliverList = new ArrayList<HashMap<String, String>>();
        // Falls back to the given address when the preference has never been saved.
        IP_ADDRESS = shared.getString("IPADDRESS", "http://service-host.example/service");
        READ_TO_DELIVER_URL = IP_ADDRESS;
        cancel = (Button) findViewById(R.id.cancel);
        // Both buttons stay hidden until a long tap turns on checkbox mode.
        cancel.setVisibility(Button.INVISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Starts a fresh instance of this screen and finishes the current one, which drops
                // checkbox mode and any checked rows.
                Intent intent = new Intent(BACKLOGS_IMPORT_DEL.this, BACKLOGS_IMPORT_DEL.class);
                startActivity(intent);
                finish();
            }
        });
        selectMany = (Button) findViewById(R.id.update);
        selectMany.setVisibility(Button.INVISIBLE);
        selectMany.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // checkBoxState is indexed like the adapter's rows, so position i of the checks picks
                // row i of the adapter.
                for (int i = 0; i < adapter.checkBoxState.length; i++) {
                    if (adapter.checkBoxState[i]) {
                        selectedList.add(adapter.getItem(i));
                    }
                }
                // Nothing checked: only a dialog is shown and the screen stays in checkbox mode.
                if (selectedList.size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BACKLOGS_IMPORT_DEL.this);
                    builder.setMessage("Please check at least one box to update.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    longTap = false;
                    // The list goes as a Serializable extra, since ArrayList and HashMap are both
                    // Serializable, with "type" set to "blid" for the next screen.
                    Intent intent = new Intent(BACKLOGS_IMPORT_DEL.this, INYARD_EXPORT_STATUS.class);
                    Log.d("here", selectedList.toString());
                    intent.putExtra("selectedList", selectedList);
                    intent.putExtra("type", "blid");
                    startActivity(intent);
                    cancel.setVisibility(Button.INVISIBLE);
                    selectMany.setVisibility(Button.INVISIBLE);
                    // Hides the checkboxes again once the selection has been sent.
                    adapter.changeVisibility(false);
                }
            }
        });
        TextView header = (TextView) findViewById(R.id.ship_import_label);
        header.setText("Backlogs - Import To Deliver");

        TextView lastDayHaulier = (TextView) findViewById(R.id.item5_b);
        TextView podEtaDays = (TextView) findViewById(R.id.item2_b);
        lastDayHaulier.setText("LAST DAY\nHAULIER");
        podEtaDays.setText("POD ETA\n# Days");
        /*************** MONTHLY BUTTON ******************************/
        TextView prev = (TextView) findViewById(R.id.prev_month);
        TextView next = (TextView) findViewById(R.id.next_month);
        // This local Calendar is captured by both arrow listeners, so moves add up. Calendar.MONTH
        // counts from 0, hence the +1 (January gives 1).
        Calendar calendar = Calendar.getInstance();
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentYear = calendar.get(Calendar.YEAR);
        Log.d("Current", String.valueOf(currentMonth));
        prev.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(currentMonth >= 1)
                {
                    mNextMonth = false;
                    // Calendar.add carries into the year, so stepping back from month 1 gives
                    // month 12 of the year before.
                    calendar.add(Calendar.MONTH, -1);
                    currentMonth = calendar.get(Calendar.MONTH) + 1;
                    currentYear = calendar.get(Calendar.YEAR);
                    System.out.println("currentMonth " + currentMonth);
                    System.out.println("currentYear " + currentYear);
                    isFirstLoad = true;
                    // Changing month restarts paging at page 1 on a new empty list, which a load
                    // still running for the old month no longer fills, and shows the progress
                    // dialog again.
                    PAGE = 1;
                    isComplete = false;
                    mToDeliverList = new ArrayList<HashMap<String, String>>();
                    TaskHelper.execute(new LoadJobs());
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(currentMonth <= 12)
                {
                    mNextMonth = true;
                    // Stepping forward from month 12 likewise gives month 1 of the next year.
                    calendar.add(Calendar.MONTH, 1);
                    currentMonth = calendar.get(Calendar.MONTH) + 1;
                    currentYear = calendar.get(Calendar.YEAR);
                    System.out.println("currentMonth " + currentMonth);
                    System.out.println("currentYear " + currentYear);
                    isFirstLoad = true;
                    PAGE = 1;
                    isComplete = false;
                    mToDeliverList = new ArrayList<HashMap<String, String>>();
                    TaskHelper.execute(new LoadJobs());
                }

            }
        });

        // Until a load finishes, the volume dialog shows whatever vol holds when it is tapped.
        totalVol = (TextView) findViewById(R.id.totalVol);
        totalVol.setSelected(true);
        totalVol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BACKLOGS_IMPORT_DEL.this);
                builder.setTitle("Total Volume");
                // vol is read when tapped, not when the listener is set, so the dialog follows the
                // latest loaded page.
                builder.setMessage(vol)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) { }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume starts the month again from page 1 on a new empty list.
        mToDeliverList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
        // Also runs right after onCreate, so this is the first load as well. isFirstLoad is not
        // reset here, so a later return to the screen loads without the progress dialog.
        TaskHelper.execute(new LoadJobs());
    }

    /**
     * Opens another instance of this screen on top of the current one without finishing it.
     */
    public void addComment(View v) {
        Intent i = new Intent(this, BACKLOGS_IMPORT_DEL.class);
        startActivity(i);
    }

    /**
     * Fills the list with 15 fixed sample rows and matching id arrays without any network call;
     * c_ids runs "10" to "114" and job_ids "11" to "115".
     */
    public void testingOffline() {
        mToDeliverList = new ArrayList<HashMap<String, String>>();
        c_ids = new String[15];
        job_ids = new String[15];
        for (int i = 0; i < 15; i++) {
            c_ids[i] = "1" + i;
            job_ids[i] = "1" + (i + 1);
            HashMap<String, String> mtodeliver = new HashMap<String, String>();
            mtodeliver.put(TAG_BKG_NO, "NAM" + i);
            mtodeliver.put(TAG_CODE, "emu1212" + i);
            mtodeliver.put(TAG_CONTAINER_TYPE, "20p");
            mtodeliver.put(TAG_CONTAINER_STATUS, "to col");
            mtodeliver.put(TAG_CONTAINER_ID, "1" + i);
            mtodeliver.put(TAG_ID, "19");
            mToDeliverList.add(mtodeliver);
        }
    }

    /**
     * Parses the server's "yyyy-MM-dd HH:mm:ss" text; on a parse failure it prints the trace and
     * returns null.
     */
    private Date stringToDate(String aDate) {
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date stringDate = null;
        try {
            stringDate = serverFormat.parse(aDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return stringDate;
    }

    private class ViewHolder {
        TextView code;
        TextView type;
        TextView status;
        CheckedTextView checkBox;
    }

    /**
     * Asks the service for the month's total volume through the Volley queue from MySingleton; the
     * listeners run on the main thread, so the view can be changed directly.
     */
    private void totalVol()
    {
        final StringRequest reqs = new StringRequest(Request.Method.POST, IP_ADDRESS,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            Log.d("Login response",response);
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws when "response" is missing; the catch below then
                            // only prints it and the view keeps its old text.
                            final String res = jsonObject.getString("response");
                            if(res != null)
                            {
                                ((TextView) findViewById(R.id.totalVol)).setText(res);
                                ((TextView) findViewById(R.id.totalVol)).setSelected(true);
                                (findViewById(R.id.totalVol)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(BACKLOGS_IMPORT_DEL.this);
                                        builder.setTitle("Total Volume");
                                        builder.setMessage(res)
                                                .setCancelable(false)
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) { }
                                                });

                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.show();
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
                    public void onErrorResponse(VolleyError error){
                        // A network or server error is only printed; the volume view is left as it
                        // was.
                        error.printStackTrace();
                    }
                }


        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("KEY", "tvol");
                params.put("TYPE", "bl");
                params.put("TYPE1", TYPE);
                params.put("TYPE2", TYPE2);
                params.put("DATA", "eta_date");
                // Zero-padded to two digits, so month 3 is sent as "03"; the year goes unpadded.
                params.put("MON", String.format("%02d", currentMonth));
                params.put("YR", String.valueOf(currentYear));
                return params;
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(reqs);
    }

    /**
     * Fetches the page numbered PAGE for currentMonth/currentYear and appends its rows to
     * mToDeliverList; it never clears the list, so callers that start a new month start a new
     * list first, which a load still running from before leaves alone. Any reply other than
     * "success" sets isComplete, which stops further paging. A bad row is left out alone; a reply
     * that can't be read ends paging and is said.
     */
    public void updateJSONdata() {
        // Reset before the request, so after a page they count only that page's rows.
        to_del = 0;
        to_col = 0;
        // The list this load fills; a month change or a return to the screen starts a new one.
        ArrayList<HashMap<String, String>> list = mToDeliverList;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("KEY", TAG_KEY));
            params.add(new BasicNameValuePair("TYPE", TYPE));
            params.add(new BasicNameValuePair("TYPE2", TYPE2));
            params.add(new BasicNameValuePair("PAGE", String.valueOf(PAGE)));
            // Month is zero-padded like the volume request: month 7 becomes "07".
            params.add(new BasicNameValuePair("MONTH", String.format("%02d", currentMonth)));
            params.add(new BasicNameValuePair("YEAR",  String.valueOf(currentYear)));
            Log.d("request!", "starting");
            JSONObject json = jsonParser_to_deliver.makeHttpRequest(BACKLOGS_IMPORT_DEL.this.getApplicationContext(),
                    READ_TO_DELIVER_URL, "POST", params);
            // The list was replaced while this request was waiting, so the reply belongs to an
            // older month or session. It is dropped without touching isComplete or the new list.
            if (list != mToDeliverList)
                return;
            // A null json makes this throw, which the outer catch turns into the end of paging.
            String message = json.getString("response");
            Log.d("success", message);
            if (message.equalsIgnoreCase("success")) {
                // optString gives "" when the reply has no "vol", so vol is never left null by a
                // successful page.
                vol = json.optString("vol");
                to_deliver = json.getJSONArray(TAG_POSTS);
                c_ids = new String[to_deliver.length()];
                job_ids = new String[to_deliver.length()];
                job_container_status = new String[to_deliver.length()];
                for (int i = 0; i < to_deliver.length(); i++) {
                    JSONObject c = to_deliver.getJSONObject(i);
                    try { // a row that can't be read is left out, not the rest of the page
                    String code = c.getString(TAG_CODE);
                    String container_type = c.getString(TAG_CONTAINER_TYPE);
                    // The value is not kept, but getString throws when the status is missing, so
                    // such a row is dropped by the row catch.
                    c.getString(TAG_CONTAINER_STATUS);
                    String c_id = c.getString(TAG_CONTAINER_ID);
                    String container_name = c.getString(TAG_CONTAINER_NO);
                    String job_id = c.getString(TAG_ID);
                    c_ids[i] = c.getString(TAG_CONTAINER_ID);
                    job_ids[i] = c.getString(TAG_ID);
                    job_container_status[i] = c.getString(TAG_CONTAINER_STATUS);
                    // Status checks ignore case, so "to col" and "TO COL" both count.
                    if (job_container_status[i].equalsIgnoreCase("TO COL")) {
                        to_col++;
                    }
                    if (job_container_status[i].equalsIgnoreCase("TO DEL")) {
                        to_del++;
                    }
                    HashMap<String, String> mtodeliver = new HashMap<String, String>();
                    String bkg_no = c.getString(TAG_BKG_NO);
                    mtodeliver.put(TAG_BKG_NO, bkg_no);
                    mtodeliver.put(TAG_CODE, code);
                    mtodeliver.put("container_type", container_type);
                    mtodeliver.put("eta_date", c.getString("eta_date"));
                    // Unlike the other fields, a missing jc_id becomes "" instead of dropping the
                    // row.
                    mtodeliver.put("jc_id", c.optString("jc_id"));
                    mtodeliver.put("name", c.getString("customer_name"));
                    // Combined values are joined with a newline so each list cell shows two lines,
                    // here the rotation number above the booking number.
                    mtodeliver.put("rot_bkg", c.getString("rot_no")+"\n"+bkg_no);

                    // Dates arrive as "yyyy-MM-dd HH:mm:ss" and are shown as "dd/MM/yy HH:mm",
                    // with a two-digit year and no seconds. An unparseable date throws, and the
                    // row's catch leaves this row out.
                    SimpleDateFormat shownFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
                    SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The ETA date shown over the day count; a missing "days" or an unparseable
                    // date throws and drops the row.
                    mtodeliver.put("rfd_days", shownFormat.format(serverFormat.parse(c.getString("eta_date")))+"\n"+c.getString("days"));
                    mtodeliver.put("contr_size", c.getString("container_name")+"\n"+c.getString("code"));
                    // The last-day date is reformatted the same way and shown above the haulier
                    // name.
                    mtodeliver.put("closing_haulier", shownFormat.format(serverFormat.parse(c.getString("last_day")))+"\n"+ c.getString("haulier"));
                    mtodeliver.put("date_delivered",c.getString("date_delivered"));
                    mtodeliver.put("rot", c.getString("rot_no"));
                    mtodeliver.put("rfd", shownFormat.format(serverFormat.parse(c.getString("rfd"))));
                    // A JSON null reaches this code as the text "null", and a missing rfc as "". In
                    // both cases "rfc" is left out of the row map instead of being stored.
                    if(!c.optString("rfc").equalsIgnoreCase("null") && !c.optString("rfc").isEmpty())
                    {
                        mtodeliver.put("rfc", shownFormat.format(serverFormat.parse(c.optString("rfc"))));
                    }
                    mtodeliver.put("container", c.getString("container_name")+"/"+c.getString("container_type"));
                    mtodeliver.put("haulier", c.getString("haulier"));
                    // The server's "null" text becomes an empty string here, and likewise for
                    // container_status and job_status below.
                    mtodeliver.put("remarks", !c.getString("container_remark").equalsIgnoreCase("null") ? c.getString("container_remark"): "");
                    mtodeliver.put("container_status", !c.getString("container_status").equalsIgnoreCase("null") ? c.getString("container_status"): "");
                    mtodeliver.put("job_type", c.getString("job_type"));
                    mtodeliver.put("vol", c.getString("vol"));
                    mtodeliver.put("eta", c.getString("eta"));
                    mtodeliver.put("pol", c.getString("pol_code")+"/"+c.getString("pod_code"));
                    mtodeliver.put("vessel_name", c.getString("vessel_name"));
                    mtodeliver.put("job_status", !c.getString("job_status").equalsIgnoreCase("null") ? c.getString("job_status"): "");
                    mtodeliver.put(TAG_CONTAINER_ID, c_id);
                    mtodeliver.put(TAG_CONTAINER_NO, container_name);
                    mtodeliver.put(TAG_ID, job_id);
                    // Adds to the list captured at the start of this load, so rows never land in a
                    // list started later.
                    list.add(mtodeliver);
                    } catch (Exception rowError) {
                        rowError.printStackTrace();
                    }
                }
            } else {
                // Any answer other than "success" ends paging, and this page adds no rows.
                isComplete = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A reply that can't be read ends paging and is said, so no page is skipped unseen.
            isComplete = true;
            TaskHelper.showUnreachable(BACKLOGS_IMPORT_DEL.this);
        }
    }

    private void updateList() {
        // A page load already removed the footer in onPostExecute before calling this. That keeps
        // at most one loading footer attached while more pages may follow; it is still added
        // once only, and not as a row that a tap opens.
        if(isComplete)
        {
            // Once paging is complete the footer is removed, so no further "loading" row shows.
            lv.removeFooterView(loadingFooter);
        }else if (lv.getFooterViewsCount() == 0)
        {
            lv.addFooterView(loadingFooter, null, false);
        }
        // With no rows at all the "no record" text is shown and the footer is removed even while
        // more pages could follow.
        if(mToDeliverList.size()==0)
        {
            ((TextView)findViewById(R.id.norecord)).setVisibility(TextView.VISIBLE);
            lv.removeFooterView(loadingFooter);
        }else
        {
            ((TextView)findViewById(R.id.norecord)).setVisibility(TextView.GONE);
        }
        // The first visible row is saved before the adapter is swapped, and restored in a post
        // after layout. onPostExecute's setSelectionAfterHeaderView runs before that posted call,
        // so the saved position is what remains.
        int last = lv.getFirstVisiblePosition();
        // A new adapter is built over the whole list after each page; name, rfd_days, rot_bkg,
        // contr_size and closing_haulier are bound to the row's views in that order.
        adapter = new simpleCustomAdapter(
                BACKLOGS_IMPORT_DEL.this, R.layout.multiple_data,
                mToDeliverList, new String[]{"name",
                "rfd_days", "rot_bkg", "contr_size", "closing_haulier"}, new int[]{
                R.id.name, R.id.rfd_days, R.id.rot_bkg, R.id.contr_size,
                R.id.closing_haulier});

        setListAdapter(adapter);
        lv.post(new Runnable() {
            public void run() {
                lv.setSelection(last);
            }
        });

        lv.setLongClickable(true);
        // Choice mode is off because checkbox mode is tracked by the adapter's checkBoxState, not
        // by the ListView.
        lv.setChoiceMode(ListView.CHOICE_MODE_NONE);

        // Open the details screen for the tapped row
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // This static flag is set before launch so the details screen opens in this
                // screen's mode and not the "my shipment" one.
                Backlogs_Details_Activity_U.isMyShipment = false;
                Intent in = new Intent(getApplicationContext(),
                        Backlogs_Details_Activity_U.class);
                in.putExtra("section", "Backlogs - Import To Deliver");
                SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(BACKLOGS_IMPORT_DEL.this);
                SharedPreferences.Editor editor = shared.edit();
                // The row's job id and jc_id go to shared preferences instead of the intent.
                // commit writes them synchronously, so they are stored before the details screen
                // starts.
                editor.putString("bj_ii", adapter.getItem(position).get("id"));
                editor.putString("jc_id",adapter.getItem(position).get("jc_id"));
                editor.commit();
                startActivity(in);
            }
        };
        AdapterView.OnItemLongClickListener longListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Returning true consumes the long press, so the plain tap listener does not also
                // open the details screen.
                selectMany.setVisibility(Button.VISIBLE);
                cancel.setVisibility(Button.VISIBLE);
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
        lv.setOnItemLongClickListener(longListener);
        // A new scroll listener is set with each adapter. The page argument is ignored, and the
        // next page comes from PAGE itself, and only while isComplete is false.
        lv.setOnScrollListener(new EndlessScrollListener() {
            public boolean onLoadMore(int page, int totalItemsCount) {
                if (!isComplete) {
                    PAGE++;
                    TaskHelper.execute(new LoadJobs());
                }
                return true;
            }
        });

    }

    /**
     * Runs one page load: the dialog on the UI thread before it, the network request in the
     * background, and the list rebuild on the UI thread after it.
     */
    public class LoadJobs extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Only the first load of a month shows the dialog; later pages load under the footer.
            if (isFirstLoad) {
                isFirstLoad = false;
                pDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... unused) {
            // Runs on the background thread and appends one page of rows to the list it started
            // with, which onPostExecute then hands to a new adapter on the UI thread.
            updateJSONdata();
            // The result is not used by onPostExecute.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The footer is removed first so that updateList adds at most one back, and only while
            // more pages may follow.
            lv.removeFooterView(loadingFooter);
            updateList();
            lv.setSelectionAfterHeaderView();
            // Shows the last successful page's volume; before any success this sets null text.
            totalVol.setText(vol);
            // Dismissed after every load, including pages that never showed the dialog.
            pDialog.dismiss();
        }
    }
}
