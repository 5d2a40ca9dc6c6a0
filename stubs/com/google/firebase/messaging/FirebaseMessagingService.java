// Stand-in for Firebase Cloud Messaging's service, which no registry serves here: the push
// service would hand each message to onMessageReceived; tests and tries call it directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
