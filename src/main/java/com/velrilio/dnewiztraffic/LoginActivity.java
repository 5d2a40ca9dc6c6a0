/*
 * Starts the app. When the default preferences say a user is logged in, it goes straight to that
 * user's menu. Otherwise it shows the form and posts the user name and the Base64 password through
 * the shared Volley queue. A "success" reply stores the user's name, id, image and kind in the
 * default preferences and the credentials in "loginPrefs". It then opens the clerk's menu for kind
 * "traffic" and the customer's menu for any other kind, and finishes itself.
 */
package com.velrilio.dnewiztraffic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The start screen: logs a customer or a traffic clerk in and opens the menu of that kind of
 * account. A saved login skips the form.
 */
public class LoginActivity extends Activity {

    private String IP_ADDRESS;
    private EditText username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The check comes before setContentView, so a saved login never builds the form and leaves
        // IP_ADDRESS and the fields unset.
        if (sp.getBoolean("is_login", false)) {
            openMenu(sp.getString("kind", "customer"));
            return;
        }
        setContentView(R.layout.activity_login);
        // The server URL comes from the preferences, with a fixed default.
        IP_ADDRESS = sp.getString("IPADDRESS", "http://traffic.example/service");
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user name is trimmed. Spaces in the password are sent as typed.
                login(username.getText().toString().trim(), password.getText().toString());
            }
        });
        findViewById(R.id.forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, Forget_Passord.class));
            }
        });
    }

    private void login(final String uname, final String pwd) {
        // An empty name or password is stopped here, before any request.
        if (uname.length() == 0 || pwd.length() == 0) {
            Toast.makeText(this, "Please enter your user name and password.", Toast.LENGTH_SHORT).show();
            return;
        }
        StringRequest sr = new StringRequest(Request.Method.POST, IP_ADDRESS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("Login response", response);
                            JSONObject obj = new JSONObject(response);
                            // Any reply other than "success", in any letter case, is shown to the
                            // user as its own message.
                            if (!obj.getString("response").equalsIgnoreCase("success")) {
                                Toast.makeText(LoginActivity.this, obj.getString("response"), Toast.LENGTH_LONG).show();
                                return;
                            }
                            // All the puts happen before commit, so a missing key in "user" throws
                            // before anything is saved. The exception is only printed, and the
                            // form stays.
                            JSONObject user = obj.getJSONObject("user");
                            SharedPreferences.Editor editor = PreferenceManager
                                    .getDefaultSharedPreferences(LoginActivity.this).edit();
                            editor.putString("display_name", user.getString("display_name"));
                            editor.putString("id_export", user.getString("id"));
                            editor.putString("image", user.getString("image"));
                            editor.putString("kind", user.getString("kind"));
                            editor.putBoolean("is_login", true);
                            editor.commit();
                            // The menus read these two values in onResume to log in again for
                            // fresh counts.
                            SharedPreferences.Editor loginEditor = getSharedPreferences("loginPrefs", MODE_PRIVATE).edit();
                            loginEditor.putString("username", uname);
                            loginEditor.putString("password", pwd);
                            loginEditor.commit();
                            openMenu(user.getString("kind"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(LoginActivity.this, "Could not reach the server.", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, after login() has returned, so
                // the final arguments are captured here.
                byte[] data = null;
                try {
                    data = pwd.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("KEY", "login");
                params.put("UNAME", uname);
                // Base64.DEFAULT ends the encoded text with a newline, and that newline is part of
                // the value sent.
                params.put("PWD", Base64.encodeToString(data, Base64.DEFAULT));
                return params;
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(sr);
    }

    private void openMenu(String kind) {
        // Only the exact kind "traffic" opens the clerk's menu.
        startActivity(new Intent(this, "traffic".equals(kind) ? Main_Menu_Activity.class
                : Main_Menu_Activity_U.class));
        // Finishing keeps the login screen off the back stack.
        finish();
    }
}
