/*
 * Main menu for a logged-in user: it shows the user's name, today's date, per-category import and
 * export counters and a profile photo, and fourteen buttons each open one list screen. On creation
 * it reads the default preferences, wires up the views and queues a push-token registration POST.
 * Each onResume logs in again to the stored service address and, on success, copies the returned
 * counters into preferences and labels. While the screen is resumed, a broadcast receiver watches
 * connectivity: it loads the photo on the first connection, or asks to open Wi-Fi settings and
 * closes the screen. Logout clears the stored login state.
 */
package com.velrilio.dnewiztraffic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Main_Menu_Activity_U extends Activity implements
        View.OnClickListener {
    String image_ip;
    private String IP_ADDRESS;
    /**
     * The activity is the single listener for all fourteen buttons, so onClick tells them apart
     * only by view id.
     */
    private Button ship_import, c_todayd_export, c_todayd_import, c_todayc_export,
            c_todayc_import, ship_export, log_import, log_export,
            to_deliver_import, to_deliver_export, collect_import, collect_export,
            pcollect_import, pcollect_export;

    /**
     * Count labels are filled from the "user" object of a successful login response in onResume.
     * Each im/ex pair shows the matching "c_..._import" and "c_..._export" value, and the labels
     * keep their layout text until such a response arrives.
     */
    TextView b_im, ms_im, td_im, tc_im, pc_im;
    TextView b_ex, ms_ex, td_ex, tc_ex, pc_ex;
    TextView c_todayd_im, c_todayc_im;
    TextView c_todayd_ex, c_todayc_ex;
    ConnectionDetector cd;
    IntentFilter filter;
    private static final String LOG_TAG = "CheckNetworkStatus";
    /**
     * Starts false and becomes true the first time the receiver sees a connected network, so the
     * photo loads once per connection. It falls back to false whenever no connected network is
     * found, so the next reconnection loads the photo again. It is not reset in onPause, so
     * resuming while the network is still up does not reload the photo.
     */
    private boolean isConnected = false;

    private NetworkChangeReceiver receiver;

    /**
     * Snapshot taken in onResume; the OK button of the no-connection dialog reads it at click
     * time, not at the time the dialog was shown.
     */
    boolean isInternetPresent = false;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu_u);
        // The detector, the filter and the receiver are created once here and reused by every
        // onResume/onPause pair.
        cd = new ConnectionDetector(this);
        filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkChangeReceiver();
        // The service address is read once here and used by both requests, with the example
        // address as the fallback when none is stored; after a successful login response, the same
        // default preferences also hold the counters.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Main_Menu_Activity_U.this);
        String username = sp.getString("display_name", "anon");
        IP_ADDRESS = sp.getString("IPADDRESS", "http://traffic.example/service");

        ((TextView) findViewById(R.id.usernameloged)).setText("" + username);
        // "EEEE" gives the full weekday name in the default locale, which is appended after the
        // locale's default date format, producing a date followed by something like ", Monday".
        DateFormat dayFormat = new SimpleDateFormat("EEEE");
        String day = dayFormat.format(new Date());
        ((TextView) findViewById(R.id.day_date)).setText(DateFormat.getDateInstance().format(new Date()) + ", " + day);

        c_todayd_export = (Button) findViewById(R.id.c_todayd_export);
        c_todayd_import = (Button) findViewById(R.id.c_todayd_import);
        c_todayc_export = (Button) findViewById(R.id.c_todayc_export);
        c_todayc_import = (Button) findViewById(R.id.c_todayc_import);

        ship_import = (Button) findViewById(R.id.ship_import);
        ship_export = (Button) findViewById(R.id.ship_export);
        log_import = (Button) findViewById(R.id.log_import);
        log_export = (Button) findViewById(R.id.log_export);
        to_deliver_import = (Button) findViewById(R.id.todeliver_import);
        to_deliver_export = (Button) findViewById(R.id.todeliver_export);
        collect_import = (Button) findViewById(R.id.collect_import);
        collect_export = (Button) findViewById(R.id.collect_export);
        pcollect_import = (Button) findViewById(R.id.pcollect_import);
        pcollect_export = (Button) findViewById(R.id.pcollect_export);

        c_todayd_ex = (TextView) findViewById(R.id.c_todayd_ex);
        c_todayd_im = (TextView) findViewById(R.id.c_todayd_im);

        c_todayc_ex = (TextView) findViewById(R.id.c_todayc_ex);
        c_todayc_im = (TextView) findViewById(R.id.c_todayc_im);

        ms_ex = (TextView) findViewById(R.id.ms_ex);
        ms_im = (TextView) findViewById(R.id.ms_im);

        b_ex = (TextView) findViewById(R.id.b_ex);
        b_im = (TextView) findViewById(R.id.b_im);

        td_ex = (TextView) findViewById(R.id.td_ex);
        td_im = (TextView) findViewById(R.id.td_im);

        tc_ex = (TextView) findViewById(R.id.tc_ex);
        tc_im = (TextView) findViewById(R.id.tc_im);

        pc_ex = (TextView) findViewById(R.id.pc_ex);
        pc_im = (TextView) findViewById(R.id.pc_im);


        ship_import.setOnClickListener(this);
        ship_export.setOnClickListener(this);
        log_import.setOnClickListener(this);
        log_export.setOnClickListener(this);
        to_deliver_import.setOnClickListener(this);
        to_deliver_export.setOnClickListener(this);
        collect_import.setOnClickListener(this);
        collect_export.setOnClickListener(this);
        pcollect_import.setOnClickListener(this);
        pcollect_export.setOnClickListener(this);

        c_todayd_export.setOnClickListener(this);
        c_todayd_import.setOnClickListener(this);
        c_todayc_export.setOnClickListener(this);
        c_todayc_import.setOnClickListener(this);

        final ImageView logout = (ImageView) findViewById(R.id.Logo_out);

        // Logout asks for confirmation first. On YES it wipes the "mypref" and "loginPrefs" files
        // entirely, but in the default preferences it only sets is_login to false, so the stored
        // address and counters survive. commit writes synchronously, so the cleared state is saved
        // before LoginActivity starts, and finish removes this screen.
        logout.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(
                        Main_Menu_Activity_U.this).setTitle("Logout")
                        .setMessage("Do you want to logout?")

                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int which) {
                                final SharedPreferences myPrefs = getSharedPreferences("mypref", Context.MODE_PRIVATE);
                                SharedPreferences.Editor myPrefsEditor = myPrefs.edit();
                                myPrefsEditor.clear();
                                myPrefsEditor.commit();
                                final SharedPreferences loginPrefs = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
                                SharedPreferences.Editor loginEditor = loginPrefs.edit();
                                loginEditor.clear();
                                loginEditor.commit();
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Main_Menu_Activity_U.this);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putBoolean("is_login", false);

                                editor.commit();
                                Intent intent = new Intent(Main_Menu_Activity_U.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();

            }

        });

        final ImageView search = (ImageView) findViewById(R.id.search);

        search.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            public void onClick(View v) {

                Intent intent = new Intent(Main_Menu_Activity_U.this, Search_Results_U.class);
                startActivity(intent);
            }
        });

        // Registers this device for push messages with a POST to the service address that carries
        // KEY=token, the stored user id and the device id that MyFirebaseInstanceIDService saves
        // under "deviceId" in "ah_firebase". The reply is only logged and errors are only printed,
        // so a failure shows nothing in the UI.
        final StringRequest tokenRequest = new StringRequest(Request.Method.POST, IP_ADDRESS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Log.d("PUSH register response", response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Main_Menu_Activity_U.this);
                String userId = sp.getString("id_export", "null");

                Map<String, String> params = new HashMap<String, String>();
                params.put("KEY", "token");
                params.put("USER_ID", userId);
                params.put("ID", getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("deviceId", ""));
                params.put("OS", "A");

                Log.d("PUSH params", params.toString());

                return params;
            }


        };

        // The registration is queued once per creation of the activity, not on every resume.
        MySingleton.getInstance(this).addToRequestQueue(tokenRequest);

    }


    /**
     * Dispatches by view id to the navigation helper for that button; any other view id falls to
     * the default branch and does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.c_todayd_export:
                todayd_ex();
                break;
            case R.id.c_todayd_import:
                todayd_im();
                break;
            case R.id.c_todayc_export:
                todayc_ex();
                break;
            case R.id.c_todayc_import:
                todayc_im();
                break;
            case R.id.ship_export:
                export_shipment();
                break;
            case R.id.ship_import:
                import_shipment();
                break;
            case R.id.log_import:
                import_log();
                break;
            case R.id.log_export:
                export_log();
                break;
            case R.id.todeliver_import:
                import_deliver();
                break;
            case R.id.todeliver_export:
                export_deliver();
                break;
            case R.id.collect_import:
                import_collect();
                break;
            case R.id.collect_export:
                export_collect();
                break;
            case R.id.pcollect_import:
                import_pcollect();
                break;
            case R.id.pcollect_export:
                export_pcollect();
                break;
            default:
                break;

        }
    }

    /**
     * Downloads the user's photo off the main thread and shows it cropped to a circle. The bitmap
     * passes from doInBackground to onPostExecute through the photo field; the Boolean result is
     * always false and is never read.
     */
    @SuppressLint("NewApi")
    public class LoadUserImage extends AsyncTask<Void, Void, Boolean> {

        Bitmap photo=null;
        @Override
        protected Boolean doInBackground(Void... params) {

            // Rereads the address from preferences and overwrites the activity's IP_ADDRESS field
            // from the background thread.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Main_Menu_Activity_U.this);
            IP_ADDRESS = sp.getString("IPADDRESS", "http://traffic.example/service");
            // The base is the address cut off just before the character that precedes its first
            // "c". With no "c", indexOf gives -1, baseEnd becomes -2 and Math.max clamps the end
            // to 0. The base is then empty and the image URL is just the stored "image" value,
            // such as "anon".
            int baseEnd = IP_ADDRESS.indexOf("c") - 1;

            Log.d("noooo", String.valueOf(baseEnd));
            // An address without a "c" gives baseEnd < 0: no base, so the photo is not loaded.
            String baseUrl = IP_ADDRESS.substring(0, Math.max(0, baseEnd));

            String imageUrl = baseUrl + sp.getString("image", "anon");
            Log.d("IP_", imageUrl);

            // download the user image

            try {
                // A URL without a scheme, such as "anon", makes the URL constructor throw
                // MalformedURLException, which is an IOException and is caught below, so photo
                // stays null.
                URL url = new URL(imageUrl);
                // decodeStream returns null when the data cannot be decoded as an image, and
                // onPostExecute treats that the same as a failed download.
                photo = BitmapFactory.decodeStream(url.openConnection().getInputStream());

            } catch (IOException e) {
                e.printStackTrace();
            }


            return false;


        }


        @Override
        protected void onPostExecute(Boolean result) {
            // When no photo was obtained, the view keeps the image the layout gave it. Otherwise
            // the plain photo is set and then replaced by the circular copy; getCircleBitmap
            // recycles the plain one, so only the returned bitmap may stay in the view.
            ImageView userImage = (ImageView) findViewById(R.id.user_image);

           if(photo==null){

           }
            else {
               userImage.setImageBitmap(photo);

               Bitmap circleBitmap = getCircleBitmap(photo);
               userImage.setImageBitmap(circleBitmap);
           }
        }
    }

    /**
     * Registering here and unregistering in onPause keeps the receiver active only while the
     * screen is in the foreground. The two calls must stay paired, because unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, filter);

        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            // Refreshes the counters on every resume by logging in again with the stored
            // credentials at the same address. A reply counts only when its "response" field
            // equals "success", ignoring case; any other value leaves the preferences and labels
            // untouched.
            StringRequest loginRequest = new StringRequest(Request.Method.POST, IP_ADDRESS,

                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.d("Login response", response); // LOG THE OUTPUT

                                // A reply that is not JSON makes this constructor throw, and the
                                // catch below only prints the error.
                                JSONObject obj = new JSONObject(response);
                                if (obj.getString("response").equalsIgnoreCase("success")) {
                                    //Login successful, save user details
                                    JSONObject user = obj.getJSONObject("user");

                                    // Every key is read before apply, so a reply that lacks any
                                    // one of them throws JSONException before anything is saved.
                                    // The labels below use only keys already read here, so they
                                    // are updated only when the whole set was stored. Volley
                                    // delivers this callback on the main thread, which makes the
                                    // setText calls allowed.
                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main_Menu_Activity_U.this);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("c_todayd_export", user.getString("c_todayd_export"));
                                    editor.putString("c_todayc_export", user.getString("c_todayc_export"));
                                    editor.putString("c_todayd_import", user.getString("c_todayd_import"));
                                    editor.putString("c_todayc_import", user.getString("c_todayc_import"));
                                    editor.putString("t_b_export_del", user.getString("t_b_export_del"));
                                    editor.putString("t_b_export_col", user.getString("t_b_export_col"));
                                    editor.putString("t_b_import_del", user.getString("t_b_import_del"));
                                    editor.putString("t_b_import_col", user.getString("t_b_import_col"));

                                    editor.putString("t_td_export", user.getString("t_td_export"));
                                    editor.putString("t_td_import", user.getString("t_td_import"));
                                    editor.putString("t_tc_export", user.getString("t_tc_export"));
                                    editor.putString("t_tc_import", user.getString("t_tc_import"));
                                    editor.putString("t_pc_export", user.getString("t_pc_export"));
                                    editor.putString("t_pc_import", user.getString("t_pc_import"));
                                    editor.putString("t_mt_import", user.getString("t_mt_import"));
                                    editor.putString("t_iy_export", user.getString("t_iy_export"));
                                    editor.putString("t_iy_import", user.getString("t_iy_import"));
                                    editor.putString("c_ms_export", user.getString("c_ms_export"));
                                    editor.putString("c_ms_import", user.getString("c_ms_import"));
                                    editor.putString("c_b_export", user.getString("c_b_export"));
                                    editor.putString("c_b_import", user.getString("c_b_import"));
                                    editor.putString("c_td_export", user.getString("c_td_export"));
                                    editor.putString("c_td_import", user.getString("c_td_import"));
                                    editor.putString("c_tc_export", user.getString("c_tc_export"));
                                    editor.putString("c_tc_import", user.getString("c_tc_import"));
                                    editor.putString("c_pc_export", user.getString("c_pc_export"));
                                    editor.putString("c_pc_import", user.getString("c_pc_import"));

                                    editor.apply();

                                    c_todayd_ex.setText(user.getString("c_todayd_export"));
                                    c_todayd_im.setText(user.getString("c_todayd_import"));
                                    c_todayc_ex.setText(user.getString("c_todayc_export"));
                                    c_todayc_im.setText(user.getString("c_todayc_import"));
                                    ms_im.setText(user.getString("c_ms_import"));
                                    ms_ex.setText(user.getString("c_ms_export"));
                                    b_im.setText(user.getString("c_b_import"));
                                    b_ex.setText(user.getString("c_b_export"));
                                    td_ex.setText(user.getString("c_td_export"));
                                    td_im.setText(user.getString("c_td_import"));
                                    tc_ex.setText(user.getString("c_tc_export"));
                                    tc_im.setText(user.getString("c_tc_import"));
                                    pc_ex.setText(user.getString("c_pc_export"));
                                    pc_im.setText(user.getString("c_pc_import"));

                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();


                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // Credentials come from "loginPrefs", which logout clears, so after a logout
                    // this request sends an empty user name and password.
                    final SharedPreferences loginPrefs = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
                    String password = loginPrefs.getString("password", "");
                    byte[] data = null;
                    try {
                        data = password.getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Base64.DEFAULT wraps its output and ends it with a newline, so the password
                    // "abc" is sent as "YWJj" followed by a newline.
                    String password64 = Base64.encodeToString(data, Base64.DEFAULT);
                    Map<String, String> params = new HashMap<String, String>();


                    params.put("KEY", "login");
                    params.put("UNAME", loginPrefs.getString("username", ""));
                    params.put("PWD", password64);


                    return params;
                }


            };

            MySingleton.getInstance(this).addToRequestQueue(loginRequest);

        } else {
            // Internet connection is not present
            // Ask user to connect to Internet
            showAlertDialog(Main_Menu_Activity_U.this, "No Internet Connection",
                    "You don't have internet connection.", false);
        }
    }

    /**
     * Builds a dialog with a single OK button. The button opens the Wi-Fi picker only if
     * isInternetPresent is still false when it is clicked; either way the dialog closes and the
     * activity stays open.
     */
    public void showAlertDialog(Context context, String title, String message,
                                Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!isInternetPresent) {
                    startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                }
            }
        });

        // Showing Alert Message
        alertDialog.show();

    }


    /**
     * Rechecks all networks on every connectivity broadcast received while the activity is
     * resumed. The boolean returned by isNetworkAvailable is ignored, because its work is done
     * through side effects.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.v(LOG_TAG, "Receieved notification about network status");
            isNetworkAvailable(context);
        }

        /**
         * Scans every entry from getAllNetworkInfo and stops at the first one in the CONNECTED
         * state. Only a change from not connected starts LoadUserImage; later broadcasts while
         * still connected return true without reloading.
         */
        private boolean isNetworkAvailable(Context context) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            if (!isConnected) {
                                Log.v(LOG_TAG, "Now you are connected to Internet!");
                                TaskHelper.execute(new LoadUserImage());
                                isConnected = true;
                            }
                            return true;
                        }

                    }
                }
            }
            // Reached when the service is unavailable, the list is null or no network is
            // connected. Both answers close the menu: YES opens the Wi-Fi picker and then
            // finishes, NO only finishes. Each such broadcast shows a new dialog.
            Log.v(LOG_TAG, "You are not connected to Internet!");
            AlertDialog.Builder builder = new AlertDialog.Builder(Main_Menu_Activity_U.this);
            builder.setTitle("Confirm Connection...");
            builder.setMessage("Are you sure you want to connect to Internet?");
            builder.setPositiveButton("YES",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                            finish();
                        }
                    });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                    dialog.cancel();
                }
            });
            builder.show();
            isConnected = false;
            return false;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registerReceiver call in onResume.
        unregisterReceiver(receiver);
    }
    /**
     * Each navigation helper starts one list screen with an explicit intent built on the
     * application context. The helpers share no state and differ only in the target class.
     */
    private void todayd_ex() {

        Intent intent = new Intent(getApplicationContext(), TODAY_DELIVER_EXPORT_U.class);
        startActivity(intent);

    }

    private void todayd_im() {

        Intent intent = new Intent(getApplicationContext(), TODAY_DELIVER_IMPORT_U.class);
        startActivity(intent);
    }

    private void todayc_ex() {

        Intent intent = new Intent(getApplicationContext(), TODAY_COLLECT_EXPORT_U.class);
        startActivity(intent);

    }

    private void todayc_im() {

        Intent intent = new Intent(getApplicationContext(), TODAY_COLLECT_IMPORT_U.class);
        startActivity(intent);
    }

    private void export_collect() {

        Intent intent = new Intent(getApplicationContext(), TO_COLLECT_EXPORT_U.class);
        startActivity(intent);
    }

    private void import_collect() {

        Intent intent = new Intent(getApplicationContext(), TO_COLLECT_IMPORT_U.class);
        startActivity(intent);
    }

    private void export_deliver() {

        Intent intent = new Intent(getApplicationContext(), TO_DELIVER_EXPORT_U.class);
        startActivity(intent);
    }

    private void import_deliver() {

        Intent intent = new Intent(getApplicationContext(), TO_DELIVER_IMPORT_U.class);
        startActivity(intent);
    }

    private void export_log() {

        Intent intent = new Intent(getApplicationContext(), BACKLOGS_EXPORT_U.class);
        startActivity(intent);
    }

    private void import_log() {

        Intent intent = new Intent(getApplicationContext(), BACKLOGS_IMPORT_U.class);
        startActivity(intent);
    }

    private void export_shipment() {

        Intent intent = new Intent(getApplicationContext(), MY_SHIPMENTS_EXPORT_U.class);
        startActivity(intent);
    }

    private void import_shipment() {

        Intent intent = new Intent(getApplicationContext(), MY_SHIPMENTS_IMPORT_U.class);
        startActivity(intent);
    }

    private void export_pcollect() {

        Intent intent = new Intent(getApplicationContext(), PC_Export_U_Activity.class);
        startActivity(intent);
    }

    private void import_pcollect() {

        Intent intent = new Intent(getApplicationContext(), PC_Import_U_Activity.class);
        startActivity(intent);
    }
    /**
     * Returns a copy of the bitmap in which everything outside the inscribed oval is transparent.
     * For a non-square input, such as 200×100, the shape is an ellipse rather than a circle.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clearing the canvas to fully transparent is what leaves the corners see-through in the
        // ARGB_8888 output.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // Only the paint's opaque alpha matters: the oval marks where the photo will be kept, and
        // the red colour itself never appears in the result.
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps the photo's pixels only where the destination already has the oval, so the
        // oval acts as a mask for the photo.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The input is recycled here, so callers must not draw or read it after this call.
        bitmap.recycle();

        return output;
    }
}
