/*
 * Shows the traffic clerk's menu: the user's name, today's date and weekday, the list counts, and
 * the buttons that open each list, search and logout. A click on a list button looks up the
 * button's position in BUTTON_IDS and starts the screen at the same position in SCREENS. Each
 * onResume repeats the login request with the credentials saved in "loginPrefs" and fills each
 * count view from the matching key of the reply's "user" object. Logout clears the saved login and
 * returns to LoginActivity.
 */
package com.velrilio.dnewiztraffic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The traffic clerk's menu: the counts of all customers' lists from the login reply, a button for
 * each traffic list, search and logout.
 */
public class Main_Menu_Activity extends Activity implements View.OnClickListener {

    // each count TextView has the id of the login reply's key that it shows
    private static final String[] COUNT_KEYS = {"t_tc_export", "t_tc_import", "t_td_export",
            "t_td_import", "t_b_export_col", "t_b_export_del", "t_b_import_col", "t_b_import_del",
            "t_iy_export", "t_iy_import", "t_mt_import", "t_pc_import"};
    /**
     * Parallel to COUNT_KEYS. The view at index i shows the key at index i, so both arrays must
     * keep the same order and length (12).
     */
    private static final int[] COUNT_IDS = {R.id.t_tc_export, R.id.t_tc_import, R.id.t_td_export,
            R.id.t_td_import, R.id.t_b_export_col, R.id.t_b_export_del, R.id.t_b_import_col,
            R.id.t_b_import_del, R.id.t_iy_export, R.id.t_iy_import, R.id.t_mt_import, R.id.t_pc_import};
    /**
     * Parallel to SCREENS (16 entries each). Button i opens SCREENS[i], so a new button needs its
     * screen class at the same index.
     */
    private static final int[] BUTTON_IDS = {R.id.tc_export, R.id.tc_import, R.id.td_export,
            R.id.td_import, R.id.b_export_col, R.id.b_export_del, R.id.b_import_col,
            R.id.b_import_del, R.id.iy_export, R.id.iy_import, R.id.mt_import, R.id.pc_import,
            R.id.todayc_export, R.id.todayc_import, R.id.todayd_export, R.id.todayd_import};
    private static final Class<?>[] SCREENS = {TO_COLLECT_EXPORT.class, TO_COLLECT_IMPORT.class,
            TO_DELIVER_EXPORT.class, TO_DELIVER_IMPORT.class, BACKLOGS_EXPORT_COL.class,
            BACKLOGS_EXPORT_DEL.class, BACKLOGS_IMPORT_COL.class, BACKLOGS_IMPORT_DEL.class,
            Inyard_Export_Activity.class, Inyard_Import_Activity.class, MTD_Import_Activity.class,
            PC_Import_Activity.class, TODAY_COLLECT_EXPORT.class, TODAY_COLLECT_IMPORT.class,
            TODAY_DELIVER_EXPORT.class, TODAY_DELIVER_IMPORT.class};

    private String IP_ADDRESS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        IP_ADDRESS = sp.getString("IPADDRESS", "http://traffic.example/service");
        ((TextView) findViewById(R.id.usernameloged)).setText(sp.getString("display_name", "anon"));
        // "EEEE" gives the full weekday name, so the label reads as the locale's date, a comma,
        // then the weekday.
        DateFormat df = new SimpleDateFormat("EEEE");
        ((TextView) findViewById(R.id.day_date)).setText(DateFormat.getDateInstance().format(new Date()) + ", " + df.format(new Date()));

        for (int id : BUTTON_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Main_Menu_Activity.this, Search_Results.class));
            }
        });
        findViewById(R.id.Logo_out).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(Main_Menu_Activity.this).setTitle("Logout")
                        .setMessage("Do you want to logout?")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing "loginPrefs" and resetting is_login makes LoginActivity
                                // show the form next time, instead of skipping it.
                                getSharedPreferences("mypref", MODE_PRIVATE).edit().clear().commit();
                                getSharedPreferences("loginPrefs", MODE_PRIVATE).edit().clear().commit();
                                PreferenceManager.getDefaultSharedPreferences(Main_Menu_Activity.this)
                                        .edit().putBoolean("is_login", false).commit();
                                startActivity(new Intent(Main_Menu_Activity.this, LoginActivity.class));
                                finish();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
            }
        });
    }

    public void onClick(View v) {
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            // A view id that is not in BUTTON_IDS matches nothing and starts nothing.
            if (v.getId() == BUTTON_IDS[i]) {
                startActivity(new Intent(getApplicationContext(), SCREENS[i]));
            }
        }
    }

    /**
     * Logs in again with the saved account, as Main_Menu_Activity_U does, to show fresh counts.
     */
    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so the counts are loaded on first show as well
        // as on each return. IP_ADDRESS is already set by then.
        super.onResume();
        StringRequest sr = new StringRequest(Request.Method.POST, IP_ADDRESS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("Login response", response);
                            JSONObject obj = new JSONObject(response);
                            // Any other reply leaves the counts from the previous load.
                            if (obj.getString("response").equalsIgnoreCase("success")) {
                                JSONObject user = obj.getJSONObject("user");
                                // A key missing from "user" throws here, and the counts after it
                                // stay as they were.
                                for (int i = 0; i < COUNT_KEYS.length; i++) {
                                    ((TextView) findViewById(COUNT_IDS[i])).setText(user.getString(COUNT_KEYS[i]));
                                }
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
        }) {
            @Override
            protected Map<String, String> getParams() {
                // With nothing saved, both values are sent as empty strings.
                SharedPreferences loginPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
                byte[] data = null;
                try {
                    data = loginPrefs.getString("password", "").getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("KEY", "login");
                params.put("UNAME", loginPrefs.getString("username", ""));
                params.put("PWD", Base64.encodeToString(data, Base64.DEFAULT));
                return params;
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(sr);
    }
}
