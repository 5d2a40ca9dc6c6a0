// Stand-in for Firebase's instance-id service, which no registry serves here: the push service
// would call onTokenRefresh when the device's token changes; tests and tries call it directly.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
