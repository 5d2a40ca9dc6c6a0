/*
 * Keeps the stored push token current. When Firebase reports a refreshed instance ID token, it is
 * saved under "deviceId" in the private "ah_firebase" preferences, where the main menu reads it
 * for its push registration request. A local "registrationComplete" broadcast is then sent;
 * nothing here sends the token to the server.
 */
package com.velrilio.dnewiztraffic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseInstanceIDService";


    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // get updated token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Store the token so it can be sent with the push registration request
        storeRegIdInPref(refreshedToken);

        Intent registrationComplete = new Intent("registrationComplete");

        // Notify UI that registration has completed
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void storeRegIdInPref(String token) {

        // apply writes asynchronously. Putting a null token removes the key, so readers then fall
        // back to their own default, which is the empty string in the main menu.
        SharedPreferences settings = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("deviceId", token);
        editor.apply();
    }
}
