/*
 * Stand-in for the Google Cloud Messaging client library (com.google.android.gcm), written for this
 * project from the app's callers. No real service is behind it: no server is ever contacted.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Registration helpers. register and unregister reach no server, so no registration id is ever
 * issued by them. The id is kept in the app's SharedPreferences, where GCMBaseIntentService stores
 * one that arrives in a REGISTRATION intent.
 */
public final class GCMRegistrar {

    private static final String PREFS_NAME = "gcm_registrar";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private GCMRegistrar() {
    }

    /** Checks nothing. */
    public static void checkManifest(Context context) {
    }

    /** Returns the stored registration id, or "" when not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    /** Does nothing: there is no GCM service to register with. */
    public static void register(Context context, String... senderIds) {
    }

    /** Does nothing: there is no GCM service to unregister from. */
    public static void unregister(Context context) {
    }

    static void storeRegistrationId(Context context, String registrationId) {
        prefs(context).edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
    }

    static void clearRegistrationId(Context context) {
        prefs(context).edit().remove(KEY_REGISTRATION_ID).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
