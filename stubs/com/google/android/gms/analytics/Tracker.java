/*
 * Stand-in for Google Analytics (Play services), written for this project from the app's callers.
 * No real service is behind it: nothing is kept and nothing is sent.
 */
package com.google.android.gms.analytics;

import java.util.Map;

/** Accepts screen names and hits and drops them. */
public final class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
