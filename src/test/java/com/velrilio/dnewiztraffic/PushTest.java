/*
 * Hands Firebase messages and a token refresh straight to the app's messaging services, built with
 * Robolectric.setupService, then checks what comes out. Those results are the posted notification
 * and the screen it opens, a local broadcast for a notification message, and the refreshed token
 * reaching the server after a login. Results are read back through Robolectric shadows of the
 * notification manager, the pending intent and the main looper.
 */
package com.velrilio.dnewiztraffic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends ServerTestBase {

    @Test
    public void dataMessagePostsANotificationThatOpensLogin() {
        // The text travels only in the data map under "message", with null as the third argument.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(
                "sender", Collections.singletonMap("message", "Container MSKU1234567 delivered"), null));
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Container MSKU1234567 delivered",
                shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // contentIntent is a PendingIntent; its shadow returns the wrapped Intent, whose component
        // is the screen a tap on the notification opens.
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aMessageWithACommaAnEqualsSignAndQuotesArrivesWhole() {
        // The comma, quotes and equals sign would be lost or cut if the text were split or parsed
        // on the way to the notification.
        String text = "Gate in: MSKU1234567, TGHU4410568 \"late\", ref=R7";
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(
                "sender", Collections.singletonMap("message", text), null));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(text, shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void notificationInTheForegroundIsBroadcast() {
        final List<String> received = new ArrayList<String>();
        Context app = RuntimeEnvironment.getApplication();
        // Registered before the message is delivered so the broadcast cannot be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("pushNotification"));
        // This time the data map is empty and the text comes as the third argument, the opposite
        // of the other two tests.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(
                "sender", Collections.<String, String>emptyMap(), "Yard closes early"));
        // Local broadcasts sent this way reach receivers through the main looper, so it must run
        // before received is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Yard closes early"), received);
    }

    @Test
    public void refreshedTokenReachesTheServerThroughTheMenu() throws Exception {
        // The refresh happens before any login, so the token must be kept until the menu opens and
        // can send it.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        logIn("customer1", "cust123");
        // Passes once the server's stored token under "1" equals the one the instance reports.
        waitFor(() -> FirebaseInstanceId.getInstance().getToken().equals(server.tokenOf("1")));
    }
}
