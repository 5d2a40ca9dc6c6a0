package com.velrilio.dnewiztraffic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import backend.BackendServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in server for each test and points the app's IPADDRESS setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IPADDRESS", server.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper (and its clock, for layout passes), where background tasks and server
     * replies end, until cond holds.
     */
    public static void waitFor(Callable<Boolean> cond) throws Exception {
        waitFor(15000, cond);
    }

    public static void waitFor(long millis, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The server's row of a container, found by searching its number; null if none has it. */
    protected JSONObject serverRow(String containerNo) throws Exception {
        JSONArray data = new JSONParser().makeHttpRequest(RuntimeEnvironment.getApplication(), server.url(),
                "POST", Arrays.asList(new BasicNameValuePair("KEY", "search"),
                        new BasicNameValuePair("DATA", containerNo))).optJSONArray("data");
        for (int k = 0; data != null && k < data.length(); k++) {
            if (data.getJSONObject(k).getString("container_name").equals(containerNo)) {
                return data.getJSONObject(k);
            }
        }
        return null;
    }

    /** Logs in through the login form and returns the menu that it opens. */
    protected Activity logIn(String user, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent menu = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(menu.getComponent().getClassName())
                .asSubclass(Activity.class), menu).setup().get();
    }
}
