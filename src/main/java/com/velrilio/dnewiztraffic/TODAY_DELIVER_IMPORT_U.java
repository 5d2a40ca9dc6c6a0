/*
 * Shows a paged, date-sorted list of import deliveries fetched from a server, and lets the user
 * open one row or pick several rows for a status update. onResume resets the page counter and row
 * list and starts LoadJobs. Its background step, updateJSONdata, posts the request and appends one
 * map per row to mToDeliverList. onPostExecute then calls displayMonthly, which copies and sorts
 * those rows into mToDeliverListMonthly, and updateList, which rebuilds the adapter and listeners.
 * Scrolling to the end raises PAGE and runs LoadJobs again until isComplete is set. Clicks, long
 * clicks and the check boxes all index into mToDeliverListMonthly, so its order must match the
 * adapter's.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class TODAY_DELIVER_IMPORT_U extends ListActivity {
    private ProgressDialog pDialog;
    JSONParser jsonParser_to_deliver = new JSONParser();

    // server url
    private static String READ_TO_DELIVER_URL, IP_ADDRESS;

    // JSON Node names
    private static final String TAG_POSTS = "data";
    private static final String TAG_ID = "id";
    private static final String TAG_CONTAINER_TYPE = "container_type";
    private static final String TAG_CONTAINER_STATUS = "container_status";
    private static final String TAG_CODE = "code";
    private static final String TAG_CONTAINER_ID = "container_id";
    private static final String TAG_CONTAINER_NAME = "container_name";
    private static final String TAG_RFD = "rfd";
    /**
     * Rebuilt by each updateList; selectMany reads its checkBoxState by list position.
     */
    simpleCustomAdapter adapter;
    
    // deliveries JSONArray
    private JSONArray to_deliver = null;

    // Hashmap for ListView
    private ArrayList<HashMap<String, String>> mToDeliverList, mToDeliverListMonthly;

    /**
     * Sent as the KEY, TYPE and TYPE2 POST parameters of every request from this screen.
     */
    private static final String TAG_KEY = "todaydc";
    private static final String TYPE = "IMPORT";
    private static final String TYPE2 = "DEL";

    /**
     * When false, the next displayMonthly sorts newest ETA first and flips this to true; when
     * true, it sorts oldest first and flips it back. onResume, onLoadMore and the month buttons
     * reset it to false, so fresh data shows newest first.
     */
    boolean sorting = false;
    Calendar cal;
    int currentMonth, currentYear;
    boolean mNextMonth = true;
    TextView totalVol;
    /**
     * Total volume text from the last successful reply's "vol" field, shown in totalVol and in its
     * dialog.
     */
    String vol;
    /**
     * Each successful page replaces these arrays, sized to that page's row count and indexed by
     * position in that page's JSON array, not by list position; rfd holds the formatted eta_date.
     */
    private String[] job_ids;
    private String[] c_ids, c_no;
    private String[] rfd;
    private Button cancel, selectMany;
    /**
     * Collects the checked rows for the update screen; a long tap clears it.
     */
    private ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String, String>>();

    private boolean longTap = false;
    private boolean sortAsc = true;
    private boolean sortName = false;
    Button sort;

    /**
     * One-based page number sent as PAGE. onResume sets it to 1, so two loads from scrolling then
     * send 2 and 3.
     */
    private int PAGE = 1;
    ListView lv;
    View loadingFooter;
    /**
     * Set when the server answers anything but success, or the reply can't be read; no further
     * pages are then requested, and the footer is removed.
     */
    boolean isComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_activity);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(TODAY_DELIVER_IMPORT_U.this);

        pDialog = new ProgressDialog(TODAY_DELIVER_IMPORT_U.this);

        // Setting Dialog Message
        pDialog.setMessage("Loading to deliver...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);

        loadingFooter = getLayoutInflater().inflate(R.layout.loadingfooter, null, false);

        lv = getListView();

        mToDeliverList = new ArrayList<HashMap<String, String>>();

        // The default is used when no "IPADDRESS" preference is stored; requests go to this
        // address as is.
        IP_ADDRESS = settings.getString("IPADDRESS", "http://app-server.example/service");

        READ_TO_DELIVER_URL = IP_ADDRESS;

        TextView title = (TextView) findViewById(R.id.ship_import_label);
        title.setText("Delivery - Import");

        // Both month buttons are hidden, but their listeners below are still set.
        TextView prev_month = (TextView) findViewById(R.id.prev_month);
        prev_month.setVisibility(LinearLayout.GONE);

        TextView next_month = (TextView) findViewById(R.id.next_month);
        next_month.setVisibility(LinearLayout.GONE);

        TextView tv_last_day = (TextView) findViewById(R.id.item5_b);

        TextView tv_rfd = (TextView) findViewById(R.id.item2_b);

        // The two-line headers match the two-line values built for closing_haulier and rfd_days.
        tv_last_day.setText("LAST DAY\nHAULIER");

        tv_rfd.setText("RFD TIME\nPOD ETA");

        sort = (Button) findViewById(R.id.sort);
        sort.setClickable(true);
        sort.setBackgroundResource(R.drawable.desc_arrow);
        // Each tap flips the order through displayMonthly: the first tap after a load shows oldest
        // first, the next newest first.
        sort.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                displayMonthly();
            }
        });

        cancel = (Button) findViewById(R.id.cancel);
        // INVISIBLE, not GONE: the button keeps its space in the layout while hidden.
        cancel.setVisibility(View.INVISIBLE);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Leaves selection mode by starting a fresh copy of this activity and finishing
                // this one, which reloads from page 1 with the check boxes off.
                Intent intent = new Intent(TODAY_DELIVER_IMPORT_U.this, TODAY_DELIVER_IMPORT_U.class);
                startActivity(intent);
                finish();
            }
        });

        selectMany = (Button) findViewById(R.id.update);
        selectMany.setVisibility(View.INVISIBLE);
        selectMany.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Index i of checkBoxState matches position i of mToDeliverListMonthly, since the
                // adapter is built from that list; for {true, false, true}, rows 0 and 2 are
                // added.
                for(int i = 0; i < adapter.checkBoxState.length; i++) {
                    if(adapter.checkBoxState[i] == true) {
                        selectedList.add(mToDeliverListMonthly.get(i));
                    }
                }

                // With nothing checked, a dialog is shown and selection mode stays on.
                if (selectedList.size() == 0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(TODAY_DELIVER_IMPORT_U.this);

                    builder.setMessage("Please check at least one box to update.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    longTap = false;

                    Intent intent = new Intent(TODAY_DELIVER_IMPORT_U.this, PC_Status_U_Activity.class);
                    // The list of maps goes as a Serializable extra, since ArrayList and HashMap
                    // both implement Serializable.
                    intent.putExtra("selectedList", selectedList);
                    intent.putExtra("type", "bli");
                    startActivity(intent);
                    cancel.setVisibility(View.INVISIBLE);
                    selectMany.setVisibility(View.INVISIBLE);

                    // Buttons and check boxes are hidden after launch; selectedList keeps its rows
                    // until the next long tap clears it.
                    adapter.changeVisibility(false);
                }
            }
        });

        final Calendar calendar = Calendar.getInstance(); //moves to current date

        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentYear = calendar.get(Calendar.YEAR);

        Log.d("Current", String.valueOf(currentMonth));

        prev_month.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(currentMonth >= 1) {
                    mNextMonth = false;
                    sorting = false;
                    sort.setBackgroundResource(R.drawable.desc_arrow);
                    // Calendar.add rolls the year, so stepping back from January gives December of
                    // the year before, which currentYear then picks up.
                    calendar.add(Calendar.MONTH, -1);

                    currentMonth = calendar.get(Calendar.MONTH) + 1;
                    currentYear = calendar.get(Calendar.YEAR);

                    System.out.println("currentMonth " + currentMonth);
                    System.out.println("currentYear " + currentYear);

                    displayMonthly();
                }
            }
        });

        next_month.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(currentMonth <= 12) {
                    mNextMonth = true;
                    sorting = false;
                    sort.setBackgroundResource(R.drawable.desc_arrow);
                    calendar.add(Calendar.MONTH, +1);

                    currentMonth = calendar.get(Calendar.MONTH) + 1;
                    currentYear = calendar.get(Calendar.YEAR);

                    System.out.println("currentMonth " + currentMonth);
                    System.out.println("currentYear " + currentYear);

                    displayMonthly();
                }
            }
        });

        totalVol = (TextView) findViewById(R.id.totalVol);
        totalVol.setSelected(true);
        // Shows the full volume text in a dialog; OK only closes it.
        totalVol.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TODAY_DELIVER_IMPORT_U.this);
                builder.setTitle("Total Volume");
                builder.setMessage(vol)
                        .setCancelable(false)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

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
        // Reset so the reloaded rows appear newest first.
        sorting = false;
        // Reload from page 1 in place of the rows already loaded, so each row shows once.
        mToDeliverList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
        TaskHelper.execute(new LoadJobs());
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the progress dialog does not outlive the activity if it is destroyed
        // mid-load.
        pDialog.dismiss();
        super.onDestroy();
    }

    public class LoadJobs extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Only the first load of this instance shows the progress dialog; later pages rely on
            // the list footer.
            if(isFirstLoad){
                isFirstLoad = false;
                pDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Retrieve your json here
            updateJSONdata();
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // updateList adds the footer back unless isComplete, so it stays only while more pages
            // may come.
            lv.removeFooterView(loadingFooter);
            // Runs even when the load returned early or failed, redrawing whatever mToDeliverList
            // holds.
            displayMonthly();
            totalVol.setText(vol);
            pDialog.dismiss();
        }
    }

    public void addComment(View view) {
        Intent intent = new Intent(this, TODAY_DELIVER_IMPORT_U.class);
        startActivity(intent);
    }

    boolean isFirstLoad = true;
    /**
     * Copies every loaded row into a new list, so sorting never reorders mToDeliverList. It then
     * sorts by the eta_date strings, parsed with the same display pattern used to build them.
     */
    private void displayMonthly() {
        mToDeliverListMonthly = new ArrayList<HashMap<String, String>>();

        mToDeliverListMonthly.addAll(mToDeliverList);

        if (!sorting) {
            Collections.sort(mToDeliverListMonthly, new Comparator<HashMap<String, String>>() {
                SimpleDateFormat f = new SimpleDateFormat("dd/M/yy HH:mm");

                @Override
                public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                    try {
                        // Comparing rhs to lhs gives descending order, so the later ETA comes
                        // first; a parse failure returns 0 and treats the pair as equal.
                        return f.parse(rhs.get("eta_date")).compareTo(f.parse(lhs.get("eta_date")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
            sorting = true;
            sort.setBackgroundResource(R.drawable.asc_arrow);
        } else {
            Collections.sort(mToDeliverListMonthly, new Comparator<HashMap<String, String>>() {
                SimpleDateFormat f = new SimpleDateFormat("dd/M/yy HH:mm");

                @Override
                public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                    try {
                        return f.parse(lhs.get("eta_date")).compareTo(f.parse(rhs.get("eta_date")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
            sorting = false;
            sort.setBackgroundResource(R.drawable.desc_arrow);
        }

        updateList();
    }

    public void updateJSONdata() {
        // The list this load fills; a return to the screen starts a new one, which a load still
        // running from before leaves alone.
        ArrayList<HashMap<String, String>> list = mToDeliverList;
        try {
            // Building Parameters
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            String user_id = settings.getString("id_export", "null");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("KEY", TAG_KEY));
            params.add(new BasicNameValuePair("USER_ID", user_id));
            params.add(new BasicNameValuePair("TYPE", TYPE));
            params.add(new BasicNameValuePair("TYPE2", TYPE2));
            params.add(new BasicNameValuePair("PAGE", String.valueOf(PAGE)));

            System.out.println(TAG_KEY);

            // getting JSON string from URL
            Log.d("request!", "starting");
            // Blocking network call; it runs on LoadJobs' background thread.
            JSONObject json = jsonParser_to_deliver.makeHttpRequest(getApplicationContext(), READ_TO_DELIVER_URL, "POST", params);

            // Check your log cat for JSON reponse
            Log.d("to deliver attempt", json.toString());
            // Returning here leaves vol, isComplete and the arrays untouched, for the newer load
            // to set.
            if (list != mToDeliverList)
                return;

            // Checking the response status
            String success = json.getString("response");
            // Any answer but "success" (case ignored) ends paging; a success with an empty data
            // array adds no rows and leaves paging open.
            if (success.equalsIgnoreCase("success")) {
                vol = json.optString("vol");
                // Getting Array of deliveries
                to_deliver = json.getJSONArray(TAG_POSTS);
                c_ids = new String[to_deliver.length()];
                c_no = new String[to_deliver.length()];
                job_ids = new String[to_deliver.length()];
                rfd = new String[to_deliver.length()];

                // looping through all deliveries
                for (int i = 0; i < to_deliver.length(); i++) {
                    try { // a row that can't be read is left out, not the rest of the page
                    // format reads the server's timestamps; dateFormat writes the display form.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/M/yy HH:mm");

                    JSONObject c = to_deliver.getJSONObject(i);

                    // Storing each json item in variable
                    String code = c.getString(TAG_CODE);
                    String container_type = c.getString(TAG_CONTAINER_TYPE);
                    String container_status = c.getString(TAG_CONTAINER_STATUS);
                    String customer_name = c.getString("customer_name");
                    String raw_rfd = c.getString("rfd");
                    c_ids[i] = c.getString("container_id");
                    c_no[i] = c.getString("container_name");
                    job_ids[i] = c.getString("id");

                    // An unparsable ETA skips the row through the catch, though c_ids, c_no and
                    // job_ids at index i are already set.
                    Date eta_date = format.parse(c.optString("eta_date"));

                    rfd[i] = dateFormat.format(eta_date);

                    // The container type and status keys hold these combined two-line texts, not
                    // the raw fields.
                    String contr_type_n_code = code + "/\n" + container_type;
                    String rfd_n_status = raw_rfd + "/\n" + container_status;

                    // creating new HashMap
                    HashMap<String, String> map = new HashMap<String, String>();
                    String bkg_no = c.getString("bkg_no");
                    map.put("bkg_no", bkg_no);
                    // The "code" key holds the customer name, the same value as "name".
                    map.put("code", customer_name);
                    // adding each child node to HashMap key => value
                    map.put("id", c.getString("id"));
                    map.put(TAG_CONTAINER_TYPE, contr_type_n_code);
                    map.put(TAG_CONTAINER_STATUS, rfd_n_status);
                    map.put("jc_id", c.optString("jc_id"));
                    map.put(TAG_CONTAINER_NAME, c.getString("container_name"));
                    map.put(TAG_CONTAINER_ID, c.getString("container_id"));
                    // Server timestamps are parsed as "yyyy-MM-dd HH:mm:ss"; the display pattern
                    // drops the seconds and the month's leading zero. An unparsable rfd leaves
                    // this row out.
                    map.put("rfd", dateFormat.format(format.parse(c.optString(TAG_RFD))));
                    map.put("vol", c.optString("vol"));
                    map.put("pod", c.optString("pol_code") + "\n" + c.optString("pod_code"));
                    map.put("vessel", c.optString("vessel_name"));
                    map.put("eta", dateFormat.format(format.parse(c.optString("eta_date"))));
                    map.put("name", c.getString("customer_name"));
                    String remark;
                    // The server sends the text "null" when there is no remark; it is shown as
                    // empty.
                    if(!c.getString("container_remark").equalsIgnoreCase("null")){
                        remark = c.getString("container_remark");
                    } else {
                        remark = "";
                    }
                    map.put("remarks", remark);
                    map.put("rot_bkg", c.getString("rot_no") + "\n" + bkg_no);
                    // The rfd time of day sits over the full ETA; an rfd time of 14:30:00 gives a
                    // first line of "14:30".
                    map.put("rfd_days", new SimpleDateFormat("HH:mm").format(format.parse(c.getString(TAG_RFD))) + "\n" + new SimpleDateFormat("dd/MM/yy HH:mm").format(format.parse(c.getString("eta_date"))));
                    // Stored in dd/M/yy HH:mm because displayMonthly's comparators parse that
                    // exact pattern; changing either pattern alone breaks sorting. Two-digit years
                    // are read within SimpleDateFormat's default century window.
                    map.put("eta_date", dateFormat.format(format.parse(c.optString("eta_date"))));
                    map.put("contr_size", c.getString(TAG_CONTAINER_NAME) + "\n" + c.getString(TAG_CODE));
                    map.put("closing_haulier", new SimpleDateFormat("dd/MM/yy HH:mm").format(format.parse(c.getString("last_day"))) + "\n" + c.optString("haulier"));
                    map.put("date_delivered", c.getString("date_delivered"));

                    // adding HashList to ArrayList
                    list.add(map);
                    } catch (Exception rowError) {
                        rowError.printStackTrace();
                    }
                }
            } else {
                // Ends paging; onLoadMore checks this flag before asking for another page.
                isComplete = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A reply that can't be read ends paging and is said, so no page is skipped unseen.
            isComplete = true;
            // Tells the user the server could not be reached or read.
            TaskHelper.showUnreachable(TODAY_DELIVER_IMPORT_U.this);
        }
    }

    /**
     * Returns null when the text doesn't match dd/M/yy HH:mm, after logging both the input and the
     * result.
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
    
    private void updateList() {
    	// The footer is dropped once every page has arrived.
    	if(isComplete){
    		lv.removeFooterView(loadingFooter);
    	} else {
    		// Sort redraws with the footer still there, so it is added once, and not as a row
    		// that a tap opens.
    		if (lv.getFooterViewsCount() == 0)
    			lv.addFooterView(loadingFooter, null, false);
    	}

    	// notifies when there's no record
    	if (mToDeliverListMonthly.size() == 0) {
    		// With no rows, the empty-state text is shown and the footer is removed, even if more
    		// pages may exist.
    		TextView norecord = (TextView) findViewById(R.id.norecord);
    		norecord.setVisibility(LinearLayout.VISIBLE);
    		lv.removeFooterView(loadingFooter);
        } else {
        	TextView norecord = (TextView) findViewById(R.id.norecord);
    		norecord.setVisibility(LinearLayout.GONE);
        }

        // Saved before the adapter is swapped and restored in post, after the list lays out again,
        // so appending a page or flipping the order keeps the scroll place.
        int currentPosition = lv.getFirstVisiblePosition();
        
        // updating listview
        adapter = new simpleCustomAdapter(TODAY_DELIVER_IMPORT_U.this, R.layout.multiple_data, mToDeliverListMonthly, new String[]{"name", "rfd_days", "rot_bkg", "contr_size", "closing_haulier"}, new int[]{R.id.name, R.id.rfd_days, R.id.rot_bkg, R.id.contr_size, R.id.closing_haulier});
        setListAdapter(adapter);
        lv.post(new Runnable() {
            @Override
            public void run() {
                lv.setSelection(currentPosition);
            }
        });
        
        OnItemClickListener onClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Reset on the details screen's static flag before it opens from this list.
            	Backlogs_Details_Activity_U.isMyShipment = false;

                Intent intent = new Intent(getApplicationContext(), Backlogs_Details_Activity_U.class);
                intent.putExtra("editable", false);

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(TODAY_DELIVER_IMPORT_U.this);
                SharedPreferences.Editor editor = settings.edit();

                // sending data to new activity
                editor.putString("bj_ii", mToDeliverListMonthly.get(position).get("id"));
                editor.putString("jc_id", mToDeliverListMonthly.get(position).get("jc_id"));
                editor.commit();
                startActivity(intent);
            }
        };
        
        OnItemLongClickListener onLongClickListener = new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long tap enters selection mode: it shows both buttons, clears earlier picks
                // and checks, and turns the check boxes on.
                selectMany.setVisibility(LinearLayout.VISIBLE);
                cancel.setVisibility(LinearLayout.VISIBLE);
                if (selectedList != null) {
                    selectedList.clear();
                    adapter.changeVisibility(true);
                    adapter.clearCheck();
                }
                longTap = true;
                // Returning true consumes the long click, so the plain click handler does not also
                // fire.
                return true;
            }
        };

        lv.setOnItemClickListener(onClickListener);
        lv.setOnItemLongClickListener(onLongClickListener);

        // Each updateList installs a new listener in place of the last one; onLoadMore ignores its
        // page argument and uses the PAGE field.
        lv.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                if(!isComplete) {
                    // Triggered only when new data needs to be appended to the list
                    sorting = false;
                    // Reset so the list, with the appended page, shows newest first.
                    PAGE++;
                    new LoadJobs().execute();
                }
                return true;
            }
        });
    }
}
