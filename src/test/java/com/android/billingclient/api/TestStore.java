package com.android.billingclient.api;

/**
 * Test-only switch of the store stand-in: reaches its package-private hook from the test tree.
 */
public final class TestStore {

    private TestStore() {
    }

    /** Later purchases are paid and carry this token; null makes the store unpaid again. */
    public static void pay(String purchaseToken) {
        BillingClient.setTestStore(purchaseToken);
    }
}
