/*
 * Stand-in for Google Play services common (availability check), written for this project from the
 * app's callers. No real service is behind it: Play services are reported missing.
 */
package com.google.android.gms.common;

/** Result codes of the availability check. */
public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
