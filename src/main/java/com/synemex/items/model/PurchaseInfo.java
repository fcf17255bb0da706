/*
 * Exposes the purchaseToken value that Gson fills from JSON; nothing here sets it.
 */
package com.synemex.items.model;

import com.google.gson.annotations.SerializedName;

public class PurchaseInfo {
    @SerializedName("purchaseToken") private String token;

    public String getToken() {
        return token;
    }
}
