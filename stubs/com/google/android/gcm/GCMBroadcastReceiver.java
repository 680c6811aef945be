/*
 * Stand-in for the Google Cloud Messaging client library (com.google.android.gcm), written for this
 * project from the app's callers. No real service is behind it: no server is ever contacted.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receiver named in the manifest for GCM's RECEIVE and REGISTRATION broadcasts. It hands each
 * intent to the app's service <app package>.GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "GCMBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(intent);
        serviceIntent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        try {
            context.startService(serviceIntent);
        } catch (IllegalStateException | SecurityException e) {
            // Background start limits (API 26+) can refuse the service; the intent is then dropped.
            Log.w(TAG, "Could not start GCMIntentService", e);
        }
    }
}
