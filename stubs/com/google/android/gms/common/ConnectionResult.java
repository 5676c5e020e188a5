/*
 * Stand-in for Google Play services (com.google.android.gms), the host app that no machine here
 * has: the result of a connection or availability check.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
