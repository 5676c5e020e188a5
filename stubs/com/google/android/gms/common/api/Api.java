/*
 * Stand-in for Google Play services (com.google.android.gms): names an API that a client uses.
 */
package com.google.android.gms.common.api;

public final class Api {
}
