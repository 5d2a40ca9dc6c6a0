/*
 * Shows a paged list of export containers waiting for collection, fetched by POST from a server
 * address stored in preferences. onResume resets the list and page, then starts LoadJobs. Its
 * background step calls updateJSONdata, which appends parsed rows to mToCollectList. onPostExecute
 * then calls displayMonthly, which sorts a copy by RFC time, and updateList rebuilds the adapter,
 * footer and listeners. Scrolling to the end raises PAGE and runs another LoadJobs until a reply
 * is not success. A tap opens the details screen through preferences, and a long tap enters a
 * multi-select mode whose checked rows go to PC_Status_U_Activity.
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

/**
 * A ListActivity whose rows are HashMaps of display strings, keyed by the names that the adapter's
 * from array and the click handlers read. The list state lives in fields shared by the UI thread
 * and the LoadJobs background step.
 */
public class TODAY_COLLECT_EXPORT_U extends ListActivity{


    /**
     * Set in onCreate from the IPADDRESS preference, or from a built-in address when none is
     * stored. Being static, it is shared by every instance of this activity, and each onCreate
     * overwrites it.
     */
    private static String IP_ADDRESS;
    private static String READ_TO_COLLECT_URL;
    /**
     * Both the page load and the volume request send this as TYPE. TYPE2 and TAG_KEY go only with
     * the page load.
     */
    private static final String TYPE = "EXPORT";
    private static final String TYPE2 = "COL";
    private static final String TAG_KEY = "todaydc";
    /**
     * Rebuilt for each page with one slot per row of that page, so after a load these hold only
     * the latest page. Slots for rows that failed to parse stay null or partly filled.
     */
    private String[] c_ids;
    private String[] c_no;
    private String[] job_ids;
    private String[] rfc;
    /**
     * Every loaded row, in the order the pages arrived. It is replaced, not cleared, on each
     * return to the screen.
     */
    private ArrayList<HashMap<String, String>> mToCollectList;
    /**
     * The sorted copy of mToCollectList that the adapter shows. Positions from taps and checkboxes
     * index into this list, not into mToCollectList.
     */
    private ArrayList<HashMap<String, String>> mToCollectListMonthly;
    private JSONArray to_collect = null;
    JSONParser jsonParser_to_collect = new JSONParser();
    Calendar cal;
    private static final String TAG_POSTS 					= "data";
    private static final String TAG_CONTAINER_TYPE          = "container_type";
    private static final String TAG_CONTAINER_STATUS        = "container_status";
    private static final String TAG_RFC                     = "rfc";
    private static final String TAG_ID 					    = "id";
    private static final String TAG_CODE 					= "code";
    private static final String TAG_CONTAINER_NAME 					= "container_name";
    private static final String TAG_CONTAINER_ID 					= "container_id";
    private ProgressDialog pDialog;
    Button sort;
    /**
     * Tells displayMonthly which way to sort next: false gives the newest RFC first and true gives
     * the oldest first. Each call flips it.
     */
    boolean sorting = false;
    ListView lv;
    boolean mNextMonth = true;
    int currentMonth;
    int currentYear;
    TextView totalVol;

    simpleCustomAdapter adapter;
    private Button cancel,selectMany;
    private ArrayList<HashMap<String, String>> selectedList = new ArrayList<>() ;

    private boolean longTap = false;

    private boolean sortAsc = true;
    private boolean sortName = false;

    View loadingFooter ;
    /**
     * Page number sent to the server. It is 1 after onResume and rises by one each time the scroll
     * listener asks for more.
     */
    private int PAGE = 1;
    /**
     * isFirstLoad limits the progress dialog to the first load of this instance. isComplete goes
     * true when the server stops answering success or the reply can't be read; after that no more
     * pages are requested and the footer is removed.
     */
    boolean isFirstLoad = true,isComplete;
    /**
     * Total volume text from the last successful page reply, shown in totalVol and in its dialog.
     */
    String vol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_activity);
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading to collect...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);

        loadingFooter = getLayoutInflater().inflate(R.layout.loadingfooter, null, false);
        lv = getListView();

        mToCollectList = new ArrayList<HashMap<String, String>>();

        // READ_TO_COLLECT_URL ends up equal to IP_ADDRESS, so the page load and the volume request
        // post to one endpoint and differ only by their KEY parameter.
        IP_ADDRESS = setting.getString("IPADDRESS", "http://app-server.example/service");
        READ_TO_COLLECT_URL = IP_ADDRESS;

        TextView import_title = (TextView) findViewById(R.id.ship_import_label);
        import_title.setText("Collection - Export");

        // Both month arrows are set to GONE here, while their click listeners are still attached
        // below.
        TextView prevMonth = (TextView) findViewById(R.id.prev_month);
        prevMonth.setVisibility(View.GONE);
        TextView nextMonth = (TextView) findViewById(R.id.next_month);
        nextMonth.setVisibility(View.GONE);

        TextView col1 = (TextView) findViewById(R.id.item2_b);
        col1.setText("RFC TIME");

        sort = (Button) findViewById(R.id.sort);
        sort.setClickable(true);
        sort.setBackgroundResource(R.drawable.desc_arrow);
        // Each tap re-sorts the loaded rows in the other direction and redraws. It does not fetch
        // anything.
        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayMonthly();
            }
        });

        cancel = (Button) findViewById(R.id.cancel);
        cancel.setVisibility(View.INVISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves select mode by starting a fresh copy of this screen and finishing this
                // one, so the checkboxes, buttons and loaded pages all start over.
                Intent i = new Intent(TODAY_COLLECT_EXPORT_U.this , TODAY_COLLECT_EXPORT_U.class);
                startActivity(i);
                finish();
            }
        });
        selectMany = (Button) findViewById(R.id.update);
        selectMany.setVisibility(View.INVISIBLE);
        selectMany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkBoxState positions match mToCollectListMonthly because the adapter was
                // built from that list.
                for (int i = 0; i < adapter.checkBoxState.length; i++) {
                    if (adapter.checkBoxState[i]) {
                        HashMap<String, String> item = mToCollectListMonthly.get(i);
                        selectedList.add(item);
                    }
                }
                // When no row was gathered, the user gets an alert and stays in select mode with
                // the checkboxes still shown.
                if(selectedList.size() == 0){
                    AlertDialog.Builder alert=new AlertDialog.Builder(TODAY_COLLECT_EXPORT_U.this);
                    alert.setMessage("Please check at least one box to update.");
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.create().show();
                }else {
                    longTap = false;
                    Intent i = new Intent(TODAY_COLLECT_EXPORT_U.this , PC_Status_U_Activity.class);
                    // The rows are sent whole as a serializable extra, together with the type tce.
                    // The buttons and checkboxes then hide, which ends select mode.
                    i.putExtra("selectedList",selectedList);
                    i.putExtra("type","tce");
                    startActivity(i);
                    cancel.setVisibility(View.INVISIBLE);
                    selectMany.setVisibility(View.INVISIBLE);
                    adapter.changeVisibility(false);
                }
            }
            });

        // Calendar c holds the month the arrows step through. currentMonth is 1-based
        // (Calendar.MONTH 0 gives 1 for January), and the volume request sends it as MON.
        Calendar c = Calendar.getInstance();
        currentMonth = c.get(Calendar.MONTH) + 1;
        currentYear = c.get(Calendar.YEAR);

        Log.d("Current",String.valueOf(currentMonth));
        prevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentMonth >= 1) {
                    //previous month code goes here
                    mNextMonth = false;
                    sorting = false;
                    sort.setBackgroundResource(R.drawable.desc_arrow);
                    // Stepping the Calendar by a month handles the year wrap. Going back one month
                    // from January (1) gives 12, and currentYear drops by one.
                    c.add(Calendar.MONTH, -1);
                    currentMonth = c.get(Calendar.MONTH) + 1;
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
                if (currentMonth <= 12 ) {
                    //next month code goes here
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

        totalVol = (TextView) findViewById(R.id.totalVol);
        totalVol.setSelected(true);
        // Shows the full volume text in a dialog. setCancelable(false) means only OK closes it;
        // the empty OK listener is enough because an AlertDialog button dismisses its dialog by
        // itself.
        totalVol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(TODAY_COLLECT_EXPORT_U.this);
                builder.setTitle("Total Volume");
                builder.setMessage(vol)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                android.app.AlertDialog alert = builder.create();
                alert.show();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // With sorting false, the display that follows this load sorts the newest RFC first.
        sorting = false;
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
     * Opens a new instance of this same screen on top of the current one.
     */
    public void addComment(View view) {
        startActivity(new Intent(this, TODAY_COLLECT_EXPORT_U.class));
    }

    /**
     * Rebuilds what the list shows from every loaded row: copy, sort by the rfc value, flip
     * sorting and the arrow icon, then call updateList to redraw.
     */
    private void displayMonthly() {
        // Sorting works on a copy, so mToCollectList keeps its arrival order and later pages still
        // append to it unchanged.
        mToCollectListMonthly = new ArrayList<HashMap<String, String>>();
        mToCollectListMonthly.addAll(mToCollectList);

        if (sorting){
            Collections.sort(mToCollectListMonthly, new Comparator<HashMap<String, String >>() {
                // Parses the same dd/M/yy HH:mm text that updateJSONdata writes into rfc. A row
                // whose rfc fails to parse compares as equal to any other row.
                SimpleDateFormat f = new SimpleDateFormat("dd/M/yy HH:mm");
                @Override
                public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                    try {
                        // Ascending order puts earlier RFC times first. The arrow goes back to
                        // desc for the next tap.
                        return f.parse(lhs.get("rfc")).compareTo(f.parse(rhs.get("rfc")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        return 0;
                    }
                }
            });
            sorting = false;
            sort.setBackgroundResource(R.drawable.desc_arrow);
        }else {
            Collections.sort(mToCollectListMonthly, new Comparator<HashMap<String, String >>() {
                SimpleDateFormat f = new SimpleDateFormat("dd/M/yy HH:mm");
                @Override
                public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                    try {
                        // The arguments are swapped here, so later RFC times come first.
                        return f.parse(rhs.get("rfc")).compareTo(f.parse(lhs.get("rfc")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        return 0;
                    }
                }
            });
            sorting = true;
            sort.setBackgroundResource(R.drawable.asc_arrow);
        }
        updateList();

    }
    /**
     * Asks the server for the month's volume. On a reply, it puts the response text into totalVol
     * and into a dialog shown on click. Errors are only printed.
     */
    private void totalVol() {
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, IP_ADDRESS,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("Login response",response);
                            JSONObject json = new JSONObject(response);
                            // getString throws rather than returning null when response is
                            // missing. That exception lands in the catch and leaves the view
                            // unchanged.
                            final String res = json.getString("response");

                            if (res != null) {
                                TextView totalVol = (TextView) findViewById(R.id.totalVol);
                                totalVol.setText(res);
                                totalVol = (TextView) findViewById(R.id.totalVol);
                                totalVol.setSelected(true);
                                totalVol.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(TODAY_COLLECT_EXPORT_U.this);
                                        builder.setTitle("Total Volume");
                                        builder.setMessage(res)
                                                .setCancelable(false)
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {

                                                    }
                                                });
                                        android.app.AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                });


                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }
        )
        {
            @Override
            protected Map<String,String> getParams(){
                SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(TODAY_COLLECT_EXPORT_U.this);
                // When no id_export preference is stored, this falls back to the text null and
                // sends it as USER_ID.
                String id = sp.getString("id_export","null");


                Map<String,String> params = new HashMap<String, String>();
                params.put("KEY",  "cvol" );
                params.put("USER_ID",  id );
                params.put("TYPE","tc");
                params.put("TYPE1",TYPE);
                params.put("DATA","rfc");
                // The month is zero-padded to two digits, so 3 is sent as 03. The year is sent
                // unpadded.
                params.put("MON", String.format("%02d", currentMonth));
                params.put("YR",String.valueOf(currentYear));

                return params;
            }
        };

        MySingleton.getInstance(TODAY_COLLECT_EXPORT_U.this).addToRequestQueue(stringRequest);
    }

    public void updateJSONdata() {
        // The list this load fills; a return to the screen starts a new one, which a load still
        // running from before leaves alone.
        ArrayList<HashMap<String, String>> list = mToCollectList;
        try {
            SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(this);
            // This is the same id_export user id that the volume request sends.
            String id = sp.getString("id_export","null");

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("KEY",TAG_KEY));
            params.add(new BasicNameValuePair("USER_ID", id));
            params.add(new BasicNameValuePair("TYPE",  TYPE ));
            params.add(new BasicNameValuePair("TYPE2", TYPE2 ));
            // PAGE is read when the request is built, so a scroll that has raised PAGE asks for
            // the next page.
            params.add(new BasicNameValuePair("PAGE", String.valueOf(PAGE)));
            System.out.println(TAG_KEY);
            Log.d("request!", "starting");

            // Posting user data
            JSONObject json = jsonParser_to_collect.makeHttpRequest(getApplicationContext(), READ_TO_COLLECT_URL, "POST", params);


            // full json response
             Log.d("to deliver attempt", json.toString());
            // Checked after the slow request, since that is when onResume may have replaced the
            // list. A stale reply is dropped here without touching isComplete or vol.
            if (list != mToCollectList)
                return;

            // json success element
            String response = json.getString("response");

            // Any response other than success, ignoring case, ends paging. This includes the reply
            // that comes after the last page.
            if (response.equalsIgnoreCase("success")) {

                // optString gives empty text when vol is absent, so the volume line clears rather
                // than keeping an older value.
                vol = json.optString("vol");
                to_collect = json.getJSONArray(TAG_POSTS);

                // These arrays are sized to this page's row count and rebuilt for every page.
                c_ids = new String[to_collect.length()];
                c_no = new String[to_collect.length()];
                job_ids = new String[to_collect.length()];
                rfc = new String[to_collect.length()];

                // Rows are appended to the list, which this method never clears, so each page
                // adds to what earlier pages loaded. A row with a missing key or an unparseable
                // date is left out alone; the rest of the page still loads.
                for (int i = 0; i < to_collect.length(); i++) {
                    JSONObject c = to_collect.getJSONObject(i);
                    try { // a row that can't be read is left out, not the rest of the page

                    String code = c.getString("code");
                    String container_type = c.getString("container_type");
                    String container_status = c.getString("container_status");
                    String customer_name = c.getString("customer_name");
                    String raw_rfc = c.getString("rfc");
                    c_ids[i] = c.getString(TAG_CONTAINER_ID);
                    c_no[i] = c.getString(TAG_CONTAINER_NAME);
                    job_ids[i] = c.getString(TAG_ID);


                    // rfc is shown as dd/M/yy HH:mm with an unpadded month, so March shows as 3
                    // and October as 10. displayMonthly parses this same text to sort.
                    SimpleDateFormat shownFormat = new SimpleDateFormat("dd/M/yy HH:mm");
                    SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // When rfc is missing, optString gives empty text, which fails to parse and
                    // drops the row through the catch.
                    rfc[i] = shownFormat.format(serverFormat.parse(c.optString(TAG_RFC)));

                    // Each combined text joins two fields with a slash and a line break to fill a
                    // two-line cell. rfc_combined uses the raw server time, not the shown format.
                    String code_combined = code + "/\n" + container_type;
                    String rfc_combined = raw_rfc + "/\n" + container_status;


                    HashMap<String, String> map = new HashMap<String, String>();
                    String bkg_no = c.getString("bkg_no");
                    map.put("bkg_no",bkg_no);
                    // The code key holds the customer name, while container_type and
                    // container_status hold the combined texts, so these keys differ from their
                    // JSON meaning.
                    map.put("code", customer_name);
                    map.put("container_type", code_combined);
                    map.put("container_status", rfc_combined);
                    map.put("id", c.getString(TAG_ID));
                    map.put("jc_id", c.optString("jc_id"));
                    map.put(TAG_CONTAINER_NAME, c.getString(TAG_CONTAINER_NAME));
                    map.put(TAG_CONTAINER_ID, c.getString(TAG_CONTAINER_ID));
                    map.put("rfc", shownFormat.format(serverFormat.parse(c.optString(TAG_RFC))));
                    map.put("container_name",c.getString("container_name"));
                    map.put("vol",c.optString("vol"));
                    map.put("pod",c.optString("pol_code") + "\n" + c.optString("pod_code"));
                    map.put("vessel",c.optString("vessel_name"));
                    // A missing eta_date yields empty text, which fails to parse and drops the
                    // whole row.
                    map.put("eta",shownFormat.format(serverFormat.parse(c.optString("eta_date"))));

                    map.put("name", c.getString("customer_name"));
                    String remarks = c.getString("container_remark");
                    // The JSON null value reads back as the text null, which is stored as an empty
                    // remark.
                    if(!remarks.equalsIgnoreCase("null")){
                        map.put("remarks", c.getString("container_remark"));
                    }else map.put("remarks", "");
                    map.put("rot_bkg", c.getString("rot_no") + "\n" + bkg_no);
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                    // rfd_days carries only the HH:mm part of rfc, so a server time ending
                    // 14:30:00 gives 14:30. The header set in onCreate labels this column RFC
                    // TIME.
                    map.put("rfd_days", timeFormat.format(serverFormat.parse(c.getString(TAG_RFC))));
                    map.put("contr_size", c.getString("container_name") + "\n" + c.getString("code"));
                    // Closing time uses a zero-padded month, unlike rfc. The haulier follows on a
                    // second line and is empty if absent.
                    SimpleDateFormat closingFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
                    map.put("closing_haulier", closingFormat.format(serverFormat.parse(c.getString("closing_time"))) + "\n" + c.optString("haulier"));
                    map.put("date_delivered",c.getString("date_delivered"));

                    Log.d("ffffffffffffffff",Arrays.toString(rfc));
                    // A row is added only after every field has parsed, so a failed row never
                    // leaves a partial map in the list.
                    list.add(map);
                    } catch (Exception rowError) {
                        rowError.printStackTrace();
                    }
                }


            }else{
                isComplete = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A reply that can't be read ends paging and is said, so no page is skipped unseen.
            isComplete = true;
            TaskHelper.showUnreachable(TODAY_COLLECT_EXPORT_U.this);
        }

    }

    /**
     * Parses text in the shown rfc format and returns null when it doesn't parse.
     */
    private Date stringToDate(String aDate) {

        SimpleDateFormat simpledateformat = new SimpleDateFormat("dd/M/yy HH:mm");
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


    /**
     * Rebuilds the adapter over mToCollectListMonthly, keeps the scroll position and reattaches
     * the tap, long-tap and scroll listeners.
     */
    private void updateList() {

        // The footer shows while more pages may come. An empty list never shows it. Sort
        // redraws with the footer still there, so it is added once, and not as a row that a tap
        // opens.
        if(isComplete){
            lv.removeFooterView(loadingFooter);
        }else {
            if (lv.getFooterViewsCount() == 0)
                lv.addFooterView(loadingFooter, null, false);
        }

        // norecord follows the sorted copy, which holds every loaded row, not just the latest
        // page.
        if (mToCollectListMonthly.size() == 0){
            TextView norecord = (TextView) findViewById(R.id.norecord);
            norecord.setVisibility(View.VISIBLE);
            lv.removeFooterView(loadingFooter);
        }else {
            TextView norecord = (TextView) findViewById(R.id.norecord);
            norecord.setVisibility(View.GONE);
        }
        // The first visible row is read before the adapter swap. post delays the restore until the
        // list has taken the new adapter.
        final int currentPosition = lv.getFirstVisiblePosition();
        // The from keys and the view ids pair up by position: name goes to R.id.name, rfd_days to
        // R.id.rfd_days, and so on.
        adapter = new simpleCustomAdapter(this, R.layout.multiple_data, mToCollectListMonthly,
                new String[] { "name", "rfd_days", "rot_bkg", "contr_size" , "closing_haulier" }, new int[] { R.id.name, R.id.rfd_days, R.id.rot_bkg,R.id.contr_size,R.id.closing_haulier });
        setListAdapter(adapter);
        lv.post(new Runnable() {
            public void run() {
                lv.setSelection(currentPosition);
            }
        });
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getting values from selected ListItem
                Backlogs_Details_Activity_U.isMyShipment = false;
                Intent in = new Intent(getApplicationContext(), Backlogs_Details_Activity_U.class);
                in.putExtra("editable",false);
                SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(TODAY_COLLECT_EXPORT_U.this);
                SharedPreferences.Editor spe= sp.edit();
                // bj_ii and jc_id of the tapped row are stored in preferences. commit writes them
                // synchronously, so they are saved before startActivity runs.
                spe.putString("bj_ii", mToCollectListMonthly.get(position).get("id"));
                spe.putString("jc_id", mToCollectListMonthly.get(position).get("jc_id"));

                spe.commit();
                startActivity(in);

            }
        };

        AdapterView.OnItemLongClickListener longListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // A long tap on any row enters select mode: both buttons show, earlier choices are
                // cleared and every row gets an unchecked box. Returning true stops the tap from
                // also firing onItemClick.
                selectMany.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
                if(selectedList != null){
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

        // Each redraw sets a new scroll listener, which replaces the previous one.
        lv.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list

                if (!isComplete) {
                    sorting = false;
                    PAGE++;
                    LoadJobs loadJobs = new LoadJobs();
                    loadJobs.execute();
                }

                return true;
            }
        });
    }


    public class LoadJobs extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // The flag is never set back to true, so later pages and reloads from onResume load
            // without the dialog.
            if (isFirstLoad) {
                isFirstLoad = false;
                pDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            updateJSONdata();
            // onPostExecute does not read this result.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Removed here and added back by updateList while isComplete is false, so the footer
            // never shows twice.
            lv.removeFooterView(loadingFooter);
            // Runs on the UI thread after the rows are in. It re-sorts and redraws, which also
            // flips sorting.
            displayMonthly();
            // vol holds the value from the last successful page. A failed or stale load leaves it
            // as it was.
            totalVol.setText(vol);
            pDialog.dismiss();
        }
    }

}
