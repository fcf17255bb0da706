package com.synemex.items.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentInfo {
    @SerializedName("subscription_type")
    private String type;
    @SerializedName("phone_payer")
    private String myPhone;
    @SerializedName("phone_receivers")
    private List<String> receivers;
    @SerializedName("evidence")
    private String token;
    @SerializedName("payment_period")
    private String period;
    @SerializedName("product_id")
    private String sku;
    @SerializedName("store")
    private String store;

    public PaymentInfo(String me, String sku, List<String> receivers) {
        this.receivers = receivers;
        this.sku = sku;
        this.myPhone = me;
        // The store is fixed to googleplay for every instance.
        this.store = "googleplay";
    }

    public List<String> getReceivers() {
        return receivers;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Maps the product id to type and period, e.g. com.synemex.duomonth gives single and month. An
     * unknown id leaves both unchanged. sku must not be null. The token is stored in every case.
     */
    public void normalize(String token) {
        if(sku.equals("com.synemex.duomonth")) {
            type = "single";
            period = "month";
        } else if(sku.equals("com.synemex.duoyear")) {
            type = "single";
            period = "year";
        } else if(sku.equals("com.synemex.maximonth")) {
            type = "maxi";
            period = "month";
        } else if(sku.equals("com.synemex.maxiyear")) {
            type = "maxi";
            period = "year";
        }
        this.token = token;
    }
}
