/*
 * Drives the login form in Robolectric against the server that ServerTestBase starts, covering a
 * customer login, the forgotten-password link, an empty password and a refused password. Cases
 * that depend on the server's answer wait through logIn or waitFor, which run the main looper
 * until the request's result lands, while the rest check at once what the click started or
 * toasted.
 */
package com.velrilio.dnewiztraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ServerTestBase {

    @Test
    public void customerLogInShowsTheMenuWithTheServersCounts() throws Exception {
        // logIn fills the form, clicks, waits for the started intent and builds that activity from
        // it, so menu is whichever screen the login chose for this account.
        final Activity menu = logIn("customer1", "cust123");
        assertTrue(menu instanceof Main_Menu_Activity_U);
        assertEquals("Acme Exports", ((TextView) menu.findViewById(R.id.usernameloged)).getText().toString());
        final TextView toCollect = menu.findViewById(R.id.tc_ex);
        // The count reads "0" until the server's figures arrive on the main looper, so the check
        // waits for it to change first.
        waitFor(() -> !toCollect.getText().toString().equals("0"));
        assertEquals("12", toCollect.getText().toString());
    }

    @Test
    public void forgotPasswordLinkOpensItsScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot).performClick();
        // Built from the intent the click started, so the screen gets any extras LoginActivity put
        // on it.
        Forget_Passord forgot = Robolectric.buildActivity(Forget_Passord.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("My Shipments", ((TextView) forgot.findViewById(R.id.ship_import_label)).getText().toString());
    }

    @Test
    public void emptyFieldIsRefusedAndNothingIsSent() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("customer1");
        // Only the user name is set, so the password field is still empty.
        login.findViewById(R.id.login).performClick();
        assertEquals("Please enter your user name and password.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersRefusal() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("customer1");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.login).performClick();
        // The refusal comes back after a request, so the test waits for any toast before comparing
        // its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        // A refusal must leave the form open for another try.
        assertFalse(login.isFinishing());
    }
}
