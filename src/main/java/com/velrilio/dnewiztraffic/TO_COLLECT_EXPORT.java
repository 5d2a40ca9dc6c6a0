/*
 * Shows one month of export jobs waiting for collection as a paged list, loaded by POST from a
 * server address kept in the default shared preferences. onResume and the previous/next month
 * labels start a fresh row list at page 1 and run LoadJobs. LoadJobs calls updateJSONdata on a
 * worker thread to append one page of rows, then rebuilds the adapter through updateList1 on the
 * main thread. Scrolling near the end raises PAGE and loads again until a reply is not a success
 * or cannot be read. A long press turns on checkboxes so several rows can be sent together to
 * INYARD_EXPORT_STATUS, while a plain tap stores the row's ids in preferences and opens the detail
 * screen.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TO_COLLECT_EXPORT extends ListActivity {
    /**
     * Kept so the footer, adapter and scroll position can be changed after each load.
     */
    ListView lv;
    /**
     * Shown under the list while more pages may follow; updateList1 adds it once and removes it
     * when paging ends or the list is empty.
     */
    View loadingFooter;
		
    // Progress Dialog
    private ProgressDialog pDialog;

            /**
             * Rebuilt over mToCollectList after every load; the select button reads its
             * checkBoxState and getItem, so both follow the most recent rebuild.
             */
            simpleCustomAdapter adapter;
    	// Creating JSON Parser object
    	JSONParser jsonParser_to_collect = new JSONParser();
    	
        //JSON Node names
        private static final String TAG_KEY = "tratc";
        private static final String TAG_TERMINAL_ID = "terminal_id";
        private static final String TAG_POSTS = "data";
        
        private static final String TAG_CODE = "code";
        private static final String TAG_ROT_NO = "rot_no";
        private static final String TAG_C_TIME = "c_time";
        private static final String TAG_POL = "pol";
        private static final String TAG_POD = "pod";
        private static final String TAG_VESSEL_ID = "vessel_id";
        private static final String TAG_BKG_NO = "bkg_no";
        private static final String TAG_NAME = "name";
        private static final String TAG_RFD = "rfd";
        private static final String TAG_RFC = "rfc";
        
        private static final String TAG_CONTAINER_NAME = "container_name";
        
        private static final String TAG_CONTAINER_ID = "container_id";
        
        private static final String TAG_SIZE = "size";
        
        private static final String TAG_CONTAINER_TYPE = "container_type";
        
        private static final String TAG_UNIT = "unit";
        
        private static final String TAG_REMARK = "remark";
        
        private static final String TAG_DEL_LOCATION = "del_location";
        
        private static final String TAG_CONTAINER_NO = "container_no";
        
        private static final String TAG_CONTAINER_STATUS = "container_status";
        
        private static final String TAG_ETA_DATE = "eta_date";
        
        private static final String TAG_JOB_STATUS = "job_status";
        private static final String TAG_JOB_TYPE = "job_type";
        private static final String TAG_JOB_NO = "job_no";
        private static final String TAG_JOB_DEPOT_ID = "depot_id";
        /**
         * Rows of every page loaded for the shown month, in reply order. Month changes and
         * onResume assign a new list instead of clearing this one, and updateJSONdata compares
         * references to drop replies meant for a replaced list.
         */
        private ArrayList<HashMap<String, String>> mToCollectList;
        private ArrayList<HashMap<String, String>> mToCollectListMonthly;
        
        //monthly
        private static final String TAG_LAST_DAY = "last_day";
        /**
         * Sent as the TYPE parameter of every request, next to TAG_KEY sent as KEY.
         */
        private static final String TYPE = "EXPORT";
        /**
         * Static, so shared by every instance of this activity; onCreate reads it from the
         * IPADDRESS preference, falling back to a built-in address, and requests go to it
         * unchanged as READ_TO_COLLECT_URL.
         */
        private static String IP_ADDRESS;
        private static String READ_TO_COLLECT_URL;
        private static final String TAG_ID = "id";
        Calendar cal;
        /**
         * Set once a reply is not a success or cannot be read; it stops onLoadMore from asking for
         * more pages and makes updateList1 drop the footer. Reset with each new list.
         */
        boolean isComplete;
        TextView totalVol;
        /**
         * Total volume text from the latest successful reply, shown in totalVol and in the dialog
         * a tap on it opens.
         */
        String vol;
        private   JSONArray to_collect = null; 
    	private Button selectMany;
    	private Button cancel;    	
    	boolean mNextMonth=true;  // true = next month , false = prev month
    	private boolean longTap = false;
    	// check for multiple select
    	private ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String, String>>();

    	/**
    	 * Month as 1 to 12, and year, of the list being shown; sent as MONTH and YEAR and changed
    	 * together by the month labels.
    	 */
    	int currentMonth;
    	int currentYear;
    	
    	private String c_ids[], job_ids[];
    	// pagination
    	private int PAGE=1;// current page number
    	/**
    	 * Only the first load, and the first after a month change, shows the progress dialog;
    	 * onPreExecute clears the flag, so later pages and onResume reloads run without it.
    	 */
    	boolean isFirstLoad=true;
    	
      /**
       * Builds the dialog, footer, month labels and buttons but starts no load; the first load
       * comes from onResume, which Android calls after onCreate.
       */
      @Override
    protected void onCreate(Bundle savedInstanceState) {
  	
        super.onCreate(savedInstanceState);
  	
      setContentView(R.layout.import_activity);
      SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
      
      // Cancelable, so the back key can close the dialog while the load keeps running.
      pDialog = new ProgressDialog(this);
      pDialog.setMessage("Loading to collect...");
      pDialog.setIndeterminate(false);
      pDialog.setCancelable(true);
      
      loadingFooter =  getLayoutInflater().inflate(R.layout.loadingfooter, null, false);
      lv = getListView();
      
      mToCollectList = new ArrayList<HashMap<String, String>>();

      IP_ADDRESS = mPrefs.getString("IPADDRESS", "http://tracking.example/service");
	    READ_TO_COLLECT_URL   = IP_ADDRESS;
	    

      //next month
      TextView prev = (TextView)findViewById(R.id.prev_month);
      TextView next = (TextView)findViewById(R.id.next_month);
      
      TextView rfcLabel = (TextView)findViewById(R.id.item2_b);
      // Header for the column that updateList1 fills from the rfd_days key, which holds the RFC
      // date and the day count.
      rfcLabel.setText("RFC DATE\n# Days");

      final TextView title = (TextView)findViewById(R.id.ship_import_label);
      title.setText("To Collect - Export");
      // Captured by both month listeners, so each click moves on from the month the previous click
      // reached.
      final Calendar c = Calendar.getInstance();
      currentMonth = c.get(Calendar.MONTH) + 1; // if january, January = 0. so to make it 1
      currentYear = c.get(Calendar.YEAR);
      Log.d("Current", String.valueOf(currentMonth));
      prev.setOnClickListener(new Button.OnClickListener() {

          public void onClick(View v) {
        	

          	
          	if(currentMonth>=1)
          	{
          		
          		mNextMonth=false;
			      // Calendar.add rolls the year too: one step back from January 2024 gives month
			      // index 11, so currentMonth becomes 12 and currentYear 2023.
			      c.add(Calendar.MONTH,-1);
			      
			      currentMonth =c.get(Calendar.MONTH) + 1;
			      currentYear = c.get(Calendar.YEAR);
			      System.out.println("currentMonth "+currentMonth);
			      System.out.println("currentYear "+currentYear);

	  			// isFirstLoad brings the progress dialog back for the new month. PAGE restarts at
	  			// 1 on a new list, which a load still running for the old month no longer fills.
	  			isFirstLoad=true;
	        	PAGE=1;
	        	isComplete=false;
		          mToCollectList = new ArrayList<HashMap<String, String>>();

	        	  TaskHelper.execute(new LoadJobs());

          	}
          }
      });

      next.setOnClickListener(new Button.OnClickListener() {

          public void onClick(View v) {
        	
          	if(currentMonth<=12)
          	{
          		mNextMonth=true;
			      // One step forward from December 2024 gives currentMonth 1 and currentYear 2025.
			      c.add(Calendar.MONTH, 1);
			      currentMonth =c.get(Calendar.MONTH) + 1;
			      currentYear = c.get(Calendar.YEAR);
			      System.out.println("currentMonth "+currentMonth);
			      System.out.println("currentYear "+currentYear);

          			isFirstLoad=true;
                	PAGE=1;
                	isComplete=false;
               	  // A new list object, not a cleared one, so a load still running keeps the old
               	  // reference and discards its reply.
               	  mToCollectList = new ArrayList<HashMap<String, String>>();

                	TaskHelper.execute(new LoadJobs());

          	}
          }
      });
          
      
      cancel = (Button)findViewById(R.id.cancel);
      cancel.setVisibility(View.INVISIBLE);
      cancel.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
        	  
        	  // Leaves selection mode by starting a fresh copy of this screen and finishing this
        	  // one; the copy drops all ticks and starts again at today's month.
        	  Intent reload =  new Intent(TO_COLLECT_EXPORT.this,TO_COLLECT_EXPORT.class);
        	  startActivity(reload);
        	  finish();
        	  
          }
      });

      selectMany = (Button)findViewById(R.id.update);
      selectMany.setVisibility(View.INVISIBLE);
      selectMany.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
        	  
              int i = 0; 
	          // checkBoxState is indexed like the adapter's rows, so the ticked rows are taken from
	          // the adapter: the rows shown, also while a reload refills mToCollectList.
	          for(i=0; i<adapter.checkBoxState.length; i++) {
	              boolean val = adapter.checkBoxState[i];
	              if(val)
	            	  selectedList.add(adapter.getItem(i));              
	          }
	          
	          // selectedList was emptied by the long press that showed this button, so it now
	          // holds just the rows ticked since then.
	          if(selectedList.size() > 0)
	          {
	        	  longTap = false;
	        	  Intent intent = new Intent(TO_COLLECT_EXPORT.this,INYARD_EXPORT_STATUS.class);
		          // An ArrayList of HashMap is Serializable, so the whole rows travel in the
		          // intent.
		          intent.putExtra("selectedList", selectedList);
		          intent.putExtra("type", "blec");

		          startActivity(intent);
		          
		          selectMany.setVisibility(View.INVISIBLE);
		          cancel.setVisibility(View.INVISIBLE);
		          // Hides the checkboxes; their ticks are cleared by clearCheck on the next long
		          // press.
		          adapter.changeVisibility(false);
	          }
	          else
	          {
			      AlertDialog.Builder builder = new AlertDialog.Builder(TO_COLLECT_EXPORT.this);
			      builder.setMessage("Please check at least one box to update.");
			          
			      builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();
		                }
		            });                        
		          
		          AlertDialog alert = builder.create();
		          alert.show();
		          
	          }
        	  
          }
      });
      
      totalVol = (TextView)findViewById(R.id.totalVol);
      totalVol.setSelected(true);
      
      totalVol.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
        	  
              AlertDialog.Builder builder = new AlertDialog.Builder(TO_COLLECT_EXPORT.this);
              builder.setTitle("Total Volume");
              // setCancelable(false) leaves OK as the only way out; the empty listener is enough
              // because an AlertDialog button closes the dialog after its listener runs.
              builder.setMessage(vol).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {

                  }
              });
              AlertDialog alert = builder.create();
              alert.show();            
        	  
          }
      });
      
  	
    }
      
      
  	/**
  	 * Runs after onCreate and on every return from another screen, so the month's list is reloaded
  	 * from page 1 each time the screen comes back.
  	 */
  	@Override
    protected void onResume() {
  	    super.onResume();
  	    
  	    mToCollectList = new ArrayList<HashMap<String, String>>(); PAGE = 1; isComplete = false;
  	    TaskHelper.execute(new LoadJobs());

  	    

  	}
  	/**
  	 * Starts a second copy of this screen on top of this one without finishing it; the copy loads
  	 * today's month from page 1.
  	 */
  	public void addComment(View view) {
  		  Intent myintent = new Intent(TO_COLLECT_EXPORT.this, TO_COLLECT_EXPORT.class);
  		  startActivity(myintent);
  		}
  
  
      /**
       * Runs on the LoadJobs worker thread: fetches page PAGE of the shown month and appends each
       * readable row as a map of display strings. The UI is updated afterwards by onPostExecute,
       * not here.
       */
      public void updateJSONdata() {
    	  // The list this load fills; a month change or a return to the screen starts a new one.
    	  ArrayList<HashMap<String, String>> list = mToCollectList;
          try {
        // Building Parameters
      	List<NameValuePair> params = new ArrayList<NameValuePair>();  
      	params.add(new BasicNameValuePair("KEY", TAG_KEY));
      	params.add(new BasicNameValuePair("TYPE", TYPE));
      	String page = String.valueOf(PAGE);
      	params.add(new BasicNameValuePair("PAGE", page));
        // MONTH is two digits, e.g. March gives 03; YEAR is plain, e.g. 2024.
        String textMonth = String.format("%02d", currentMonth);
        params.add(new BasicNameValuePair("MONTH", textMonth));
        String textYear = String.valueOf(currentYear); 
        params.add(new BasicNameValuePair("YEAR", textYear));
      	 // Blocking network call, which is why this method must stay off the main thread.
      	 JSONObject json_to_collect = jsonParser_to_collect.makeHttpRequest(this.getApplicationContext(),
                      READ_TO_COLLECT_URL, "POST", params);
          	
          Log.d("to deliver attempt", json_to_collect.toString());
          // If a month change or onResume swapped mToCollectList during the request, this reply
          // belongs to an old list and is dropped; onPostExecute still runs and shows the new
          // list.
          if (list != mToCollectList)
        	  return;
           
          if(json_to_collect.getString("response").equalsIgnoreCase("success")){
        	  
        	  vol = json_to_collect.optString("vol");
        	  
              to_collect = json_to_collect.getJSONArray(TAG_POSTS);
              // These arrays are reallocated for each page, so they hold only the latest page,
              // while mToCollectList keeps every page loaded so far.
              c_ids = new String[to_collect.length()];
              job_ids = new String[to_collect.length()];
              // looping through All Posts
              for(int i = 0; i < to_collect.length(); i++){
                  JSONObject c = to_collect.getJSONObject(i);
                  try { // a row that can't be read is left out, not the rest of the page
                  String code = c.getString(TAG_CODE);
                  String container_type = c.getString(TAG_CONTAINER_TYPE);
                  String rfc = c.getString(TAG_RFC);
                  String container_id = c.getString(TAG_CONTAINER_ID);
                  String container_name = c.getString(TAG_CONTAINER_NAME);
                  String id = c.getString(TAG_ID);
                  c_ids[i] = c.getString(TAG_CONTAINER_ID);
                  job_ids[i] = c.getString(TAG_ID);
                  
                  HashMap<String, String> map = new HashMap<String, String>();

                	// adding each child node to HashMap key => value  
                  String bkg_no = c.getString(TAG_BKG_NO);

                	map.put(TAG_BKG_NO, bkg_no);
                  map.put(TAG_CODE, code);
                  
                  map.put(TAG_CONTAINER_TYPE, container_type);  
                  map.put(TAG_CONTAINER_ID, container_id);  
                  map.put(TAG_CONTAINER_NAME, container_name);  
                  // optString turns a missing jc_id or days into an empty string, while a missing
                  // getString key throws and leaves the row out.
                  map.put("jc_id", c.optString("jc_id"));
                  map.put(TAG_NAME, c.getString("customer_name"));
                  // rot_bkg, rfd_days, contr_size and closing_haulier each join two values with a
                  // newline, giving the two-line cells bound to five view ids in updateList1.
                  map.put("rot_bkg", c.getString(TAG_ROT_NO) + "\n" + bkg_no);

                  // Dates arrive as "yyyy-MM-dd HH:mm:ss" and are shown as "dd/MM/yy HH:mm", e.g.
                  // "2024-03-05 14:30:00" becomes "05/03/24 14:30". A value that does not parse
                  // throws, and the row's catch leaves this row out.
                  String rfc_date = new SimpleDateFormat("dd/MM/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString(TAG_RFC)));
                
                  map.put("rfd_days", rfc_date + "\n" + c.optString("days"));
                  map.put("contr_size",c.getString(TAG_CONTAINER_NAME)+"\n"+c.getString(TAG_CODE));
                  // closing_time must parse like the RFC date, or the row is left out.
                  map.put("closing_haulier", new SimpleDateFormat("dd/MM/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString("closing_time"))) +"\n"+c.optString("haulier"));

                  map.put("date_delivered", c.getString("date_delivered"));

                  map.put("rot", c.getString(TAG_ROT_NO));
                  map.put(TAG_RFD, new SimpleDateFormat("dd/MM/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString(TAG_RFD))));
                  map.put(TAG_RFC, new SimpleDateFormat("dd/MM/yy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString(TAG_RFC))));
                  map.put("container", c.getString(TAG_CONTAINER_NAME) +"/"+c.getString(TAG_CONTAINER_TYPE));
                  map.put("haulier", c.getString("haulier"));
                  String con_remark = c.getString("container_remark");
                  // org.json's getString turns a JSON null into the text null, so that text
                  // becomes an empty remark.
                  if(con_remark.equalsIgnoreCase("null"))
                  	con_remark = "";
                  
                  map.put("remarks", con_remark);
                  map.put("container_status", c.getString(TAG_CONTAINER_STATUS));
                  map.put("job_type", c.getString(TAG_JOB_TYPE));
                  map.put("vol", c.getString("vol"));
                  map.put("eta", c.getString("eta"));
                  map.put("pol", c.getString("pol_code")+"/"+c.getString("pod_code"));
                  map.put("vessel_name", c.getString("vessel_name"));
                  
                  String job_status = c.getString(TAG_JOB_STATUS);
                  if(job_status.equalsIgnoreCase("null"))
                   	job_status = "";
                  
                 map.put(TAG_JOB_STATUS, job_status);
                 map.put("id", id);
                  // Added only after every field was read, so a row that throws leaves nothing
                  // half-built in the list.
                  list.add(map);
                  } catch (Exception rowError) {
                	  rowError.printStackTrace();
                  }
               }


          }

          else
          {
        	  // A response other than success, in any letter case, stops further paging for this
        	  // list.
        	  isComplete = true;

          }
  
    	  
          }catch(Exception e) {
        	  e.printStackTrace();
        	  // A reply that can't be read ends paging and is said, so no page is skipped unseen.
        	  isComplete = true;
        	  TaskHelper.showUnreachable(TO_COLLECT_EXPORT.this);
          }

      }
      /**
       * Parses the display form dd/MM/yy HH:mm back into a Date; on a ParseException it prints the
       * trace and returns null, so a caller must handle null.
       */
      private Date stringToDate(String aDate) {
          SimpleDateFormat simpledateformat = new SimpleDateFormat("dd/MM/yy HH:mm");
          Date stringDate = null;
          try {
              stringDate = simpledateformat.parse(aDate);
          } catch (ParseException e) {
              e.printStackTrace();
          }
          return stringDate;
      } 
      /**
       * Sets the current adapter and a tap listener that opens My_Shipment_Detail_Import only for
       * the first row; it sets no long-press or scroll listener.
       */
      private void updateList(){
          
          setListAdapter(adapter);
          
          ListView lv = getListView();
      	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					  
					  if(position == 0)
						  {
					  		Intent intent = new Intent(getApplicationContext(),My_Shipment_Detail_Import.class);
					  		startActivity(intent);
						  }
					
				}
          });
      }  
      /**
       * Called on the main thread after each load; rebuilds the adapter over all of
       * mToCollectList, reattaches the tap, long-press and scroll listeners and keeps the scroll
       * position.
       */
      private void updateList1(){
    	  if(isComplete)
    	  {
        	  lv.removeFooterView(loadingFooter);
    	  }else{
        	  // Not a row that a tap opens, and added once.
        	  if (lv.getFooterViewsCount() == 0)
        		  lv.addFooterView(loadingFooter, null, false);

    	  }
    	  // An empty list shows the norecord view and takes the footer away even while paging is
    	  // not complete, e.g. for a month with no jobs.
    	  if(mToCollectList.size() == 0)
  		{
    		  
    		  TextView tv=(TextView)findViewById(R.id.norecord);
	 	       tv.setVisibility(View.VISIBLE);
	 	       lv.removeFooterView(loadingFooter);

  		}
  		else{
    		  
    		  TextView tv=(TextView)findViewById(R.id.norecord);
	 	       tv.setVisibility(View.GONE);
  			
  		}
    	  
        // Read before the new adapter is set, since setting it resets the list to its top.
        final int currentPosition = lv.getFirstVisiblePosition();
    	adapter = new simpleCustomAdapter(this, R.layout.multiple_data, mToCollectList, 
                 new String[] {  TAG_NAME, "rfd_days", "rot_bkg", "contr_size", "closing_haulier" }, 
                 new int[] { R.id.name,R.id.rfd_days, R.id.rot_bkg, R.id.contr_size, R.id.closing_haulier });
          
          setListAdapter(adapter);    	  

                  
          // Posted, so it runs after the current main-thread work, including
          // setSelectionAfterHeaderView in onPostExecute, and returns the list to where it was.
          lv.post(new Runnable() {
              @Override
              public void run() {
                  lv.setSelection(currentPosition);
              }
          });
      	lv.setLongClickable(true);
      	lv.setChoiceMode(ListView.CHOICE_MODE_NONE);
      	
          AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					 Backlogs_Details_Activity_U.isMyShipment = false;
			   			Intent intent = new Intent(getApplicationContext(),Backlogs_Details_Activity_U.class);
			        	intent.putExtra("section", "To Collect - Export");
				        // The row's id and jc_id travel through the default shared preferences
				        // under bj_ii and jc_id; only section goes in the intent.
				        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(TO_COLLECT_EXPORT.this);
				        SharedPreferences.Editor edit = mPrefs.edit();
				        edit.putString("bj_ii", adapter.getItem(position).get("id"));
				        edit.putString("jc_id", adapter.getItem(position).get("jc_id"));
				        // commit writes synchronously, so both values are stored before
				        // startActivity runs.
				        edit.commit();
			        	
			  		startActivity(intent);
					
				}
          };
          AdapterView.OnItemLongClickListener longListener = new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {

					selectMany.setVisibility(View.VISIBLE);
					cancel.setVisibility(View.VISIBLE);
					
					if(selectedList != null)
					{
						selectedList.clear();
						adapter.changeVisibility(true);
						adapter.clearCheck();

					}
					
                    
	        	  longTap = true;

					
					// Returning true consumes the long press, so the tap listener does not also
					// open the detail screen.
					return true;
				}
          };
          
          lv.setOnItemClickListener(listener);
          lv.setOnItemLongClickListener(longListener);


          // A new scroll listener replaces the old one on each rebuild; its page argument is
          // ignored, and PAGE in this class decides what is requested.
          lv.setOnScrollListener(new EndlessScrollListener() {
              @Override
              public boolean onLoadMore(int page, int totalItemsCount) {
                 // Triggered only when new data needs to be appended to the list

                 if(!isComplete)
                 {
    	          	// After pages 1 and 2 are loaded, PAGE becomes 3 and the next load appends its
    	          	// rows behind them.
    	          	PAGE++;

                	TaskHelper.execute(new LoadJobs());

                 }
                 
                 return true;
              }
         });

      }
      /**
       * One page load: onPreExecute on the main thread, updateJSONdata on a worker thread, then
       * onPostExecute back on the main thread; doInBackground returns false every time.
       */
      public class LoadJobs extends AsyncTask<Void, Void, Boolean> {

    		  protected void onPreExecute() {
    			    if(isFirstLoad)
    			    {
    			    	isFirstLoad=false;
        		  pDialog.show();

    			    }
    			  }

    		  protected Boolean doInBackground(Void... params) {
    			  updateJSONdata();

    	   return false;
    	  }

    			  protected void onPostExecute(final Boolean result) {
    				    // Removed first so that updateList1, which adds it back only while
    				    // isComplete is false, never attaches it twice.
    				    lv.removeFooterView(loadingFooter);
    				    updateList1();
    					lv.setSelectionAfterHeaderView();
    					// A failed page leaves vol at the value from the last successful reply.
    					totalVol.setText(vol);
    				  // Also called for pages that never showed the dialog.
    				  pDialog.dismiss();

    			  }
    		}    
  
}
