/*
 * Stand-in for Firebase Cloud Messaging, written for this project from the app's callers.
 * No real service is behind it: no token is issued and no message arrives.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Base of the app's messaging service; the callbacks are empty and nothing calls them here. */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
