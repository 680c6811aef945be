/*
 * Stand-in for the Google Cloud Messaging client library (com.google.android.gcm), written for this
 * project from the app's callers. No real service is behind it: no server is ever contacted.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's GCM service. onHandleIntent hands a RECEIVE intent to onMessage and a
 * REGISTRATION intent, by its extras, to onUnregistered, onError or onRegistered. A registration
 * id that arrives is stored first, so GCMRegistrar.getRegistrationId returns it. Nothing is
 * retried, so onRecoverableError is not called by this stand-in.
 */
public abstract class GCMBaseIntentService extends IntentService {

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String EXTRA_REGISTRATION_ID = "registration_id";
    private static final String EXTRA_UNREGISTERED = "unregistered";
    private static final String EXTRA_ERROR = "error";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    /** Returning true would ask for a retry; returning false for onError. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (ACTION_RECEIVE.equals(action)) {
            onMessage(context, intent);
        } else if (ACTION_REGISTRATION.equals(action)) {
            handleRegistration(context, intent);
        }
    }

    private void handleRegistration(Context context, Intent intent) {
        String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
        String error = intent.getStringExtra(EXTRA_ERROR);
        String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
        if (unregistered != null) {
            GCMRegistrar.clearRegistrationId(context);
            onUnregistered(context, unregistered);
        } else if (error != null) {
            onError(context, error);
        } else if (registrationId != null) {
            GCMRegistrar.storeRegistrationId(context, registrationId);
            onRegistered(context, registrationId);
        }
    }
}
