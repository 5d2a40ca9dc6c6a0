/*
 * Checks the menu that a login opens: logout through its confirmation dialog, a saved login
 * skipping the form, each button's target screen, a menu built straight from a stored server
 * address, and the user photo fetched after a connectivity broadcast. Most tests start from logIn,
 * so the menu reads the server address that ServerTestBase stored, and one test overwrites that
 * address first.
 */
package com.velrilio.dnewiztraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MainMenuTest extends ServerTestBase {

    @Test
    public void logoutAsksThenClearsTheLoginAndReturnsToLogin() throws Exception {
        Activity menu = logIn("customer1", "cust123");
        menu.findViewById(R.id.Logo_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the button posted to the main looper, so the preferences are cleared
        // and the login started before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // With true as the default, this passes only if the flag was written as false, not if it
        // was simply never set.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(menu).getBoolean("is_login", true));
        // The default is "", so a removed user name and an emptied one both pass.
        assertEquals("", menu.getSharedPreferences("loginPrefs", 0).getString("username", ""));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void savedLoginSkipsTheForm() throws Exception {
        logIn("traffic1", "traf123");
        // A second login screen opened after a traffic login should start Main_Menu_Activity at
        // once, without the form being used.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(Main_Menu_Activity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachButtonOpensItsList() throws Exception {
        Activity menu = logIn("customer1", "cust123");
        // buttons and screens are parallel arrays of 14 entries each: buttons[i] must open
        // screens[i], so an entry added to one needs its partner at the same index in the other.
        int[] buttons = {R.id.c_todayd_export, R.id.c_todayd_import, R.id.c_todayc_export,
                R.id.c_todayc_import, R.id.ship_export, R.id.ship_import, R.id.log_export,
                R.id.log_import, R.id.todeliver_export, R.id.todeliver_import, R.id.collect_export,
                R.id.collect_import, R.id.pcollect_export, R.id.pcollect_import};
        Class<?>[] screens = {TODAY_DELIVER_EXPORT_U.class, TODAY_DELIVER_IMPORT_U.class,
                TODAY_COLLECT_EXPORT_U.class, TODAY_COLLECT_IMPORT_U.class, MY_SHIPMENTS_EXPORT_U.class,
                MY_SHIPMENTS_IMPORT_U.class, BACKLOGS_EXPORT_U.class, BACKLOGS_IMPORT_U.class,
                TO_DELIVER_EXPORT_U.class, TO_DELIVER_IMPORT_U.class, TO_COLLECT_EXPORT_U.class,
                TO_COLLECT_IMPORT_U.class, PC_Export_U_Activity.class, PC_Import_U_Activity.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // screen its own click started.
            assertEquals(screens[i].getName(),
                    shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aShortServerAddressOpensTheMenu() throws Exception {
        // Replaces the stored address with an 18-character one pointing at port 9 on the local
        // host; the menu built next must not finish because of it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IPADDRESS", "http://127.0.0.1:9").commit(); // 18 characters
        Activity menu = Robolectric.buildActivity(Main_Menu_Activity_U.class).setup().get();
        assertFalse(menu.isFinishing());
    }

    @Test
    public void userPhotoLoadsFromTheServerOnceConnected() throws Exception {
        Activity menu = logIn("customer1", "cust123");
        // Sends the connectivity-change broadcast that the test expects to start the photo
        // download.
        menu.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        final ImageView photo = menu.findViewById(R.id.user_image);
        // The photo counts as loaded once the ImageView holds a BitmapDrawable, which the
        // placeholder state does not.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
    }
}
