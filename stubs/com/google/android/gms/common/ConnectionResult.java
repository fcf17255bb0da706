/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services): the reason
 * handed to GoogleApiClient.OnConnectionFailedListener. The stand-in client always connects, so
 * none is ever made.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    private ConnectionResult() {
    }
}
