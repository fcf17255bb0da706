/*
 * Stand-in for com.android.billingclient.api.Purchase (Google Play Billing Library 1.x): one
 * purchase, kept as the store's JSON (packageName, productId, purchaseTime, purchaseState,
 * purchaseToken).
 */
package com.android.billingclient.api;

public class Purchase {
    private final String originalJson;

    Purchase(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
