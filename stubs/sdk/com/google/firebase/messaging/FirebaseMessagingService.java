// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain Service whose
// onNewToken and onMessageReceived the host calls (there is no push channel here).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
