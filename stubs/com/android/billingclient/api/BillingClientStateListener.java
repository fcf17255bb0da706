/*
 * Stand-in for com.android.billingclient.api.BillingClientStateListener (Google Play Billing
 * Library 1.x): told when the connection to the store is set up or lost.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
