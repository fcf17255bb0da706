/*
 * Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing Library 1.x): the
 * store billing client. There is no store here, so every purchase answers unpaid: setup reports
 * BILLING_UNAVAILABLE and no purchase is ever delivered. Only test code may install a paid answer,
 * through the package-private setTestStore; the app cannot reach it. Callbacks come on the main
 * thread, as from the real library.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

public class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
    }

    public @interface SkuType {
        String SUBS = "subs";
    }

    /**
     * Null: no store, every purchase is unpaid. Set only by tests.
     */
    private static String testPurchaseToken;

    /**
     * FOR TESTS ONLY, never called by the app: with a token, later purchase flows succeed and
     * deliver a purchase carrying it; null goes back to unpaid.
     */
    static void setTestStore(String purchaseToken) {
        testPurchaseToken = purchaseToken;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null || listener == null) {
                throw new IllegalArgumentException("Context and listener are required");
            }
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        final int response = testPurchaseToken != null ? BillingResponse.OK : BillingResponse.BILLING_UNAVAILABLE;
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(response);
            }
        });
    }

    /**
     * Unpaid: returns BILLING_UNAVAILABLE and delivers nothing. With a test store: returns OK and
     * delivers one purchase of the SKU to the listener.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        String token = testPurchaseToken;
        if (token == null) {
            return BillingResponse.BILLING_UNAVAILABLE;
        }
        final Purchase purchase;
        try {
            JSONObject json = new JSONObject();
            json.put("packageName", context.getPackageName());
            json.put("productId", params.getSku());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", token);
            purchase = new Purchase(json.toString());
        } catch (JSONException e) {
            return BillingResponse.BILLING_UNAVAILABLE;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
            }
        });
        return BillingResponse.OK;
    }
}
