package com.velrilio.dnewiztraffic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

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
    private HttpServer scripted;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IPADDRESS", server.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
        if (scripted != null) {
            scripted.stop(0);
        }
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Points the app at a server that answers each request's form with reply's text, for replies
     * that the stand-in never gives; reply may hand a form on to the stand-in with ask.
     */
    protected void script(final Function<Map<String, String>, String> reply) throws Exception {
        scripted = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        scripted.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            Map<String, String> form = new HashMap<String, String>();
            for (String kv : body.toString("UTF-8").split("&")) {
                String[] p = kv.split("=", 2);
                form.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
            }
            byte[] out = reply.apply(form).getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        scripted.setExecutor(Executors.newCachedThreadPool());
        scripted.start();
        prefs().edit().putString("IPADDRESS", "http://127.0.0.1:" + scripted.getAddress().getPort() + "/service").commit();
    }

    /** The stand-in server's reply to a form. */
    protected String ask(Map<String, String> form) {
        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        for (Map.Entry<String, String> e : form.entrySet()) {
            pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        return new JSONParser().makeHttpRequest(RuntimeEnvironment.getApplication(), server.url(), "POST", pairs).toString();
    }

    /** Holds a scripted reply back until the test lets it go. */
    static void hold(CountDownLatch latch) {
        try {
            latch.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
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
