/*
 * Stand-in for com.google.android.gms.common.api.Result (Google Play services): a result of a
 * PendingResult, carrying its Status.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
