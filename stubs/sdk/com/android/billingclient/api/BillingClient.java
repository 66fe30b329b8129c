// Stand-in for Play Billing's BillingClient (2.x): there is no Play Store here, so a purchase flow
// ends unpaid (USER_CANCELED, no purchase). A test alone may call setTestPurchasesPaid(true);
// the flow then ends OK with a Purchase of the asked SKU (new order id and purchase token).
// Results are posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public final class BillingClient {
    private static volatile boolean testPurchasesPaid;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test-only switch: true makes purchase flows end paid. */
    public static void setTestPurchasesPaid(boolean paid) {
        testPurchasesPaid = paid;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
        handler.removeCallbacksAndMessages(null);
    }

    /** Every SKU asked for is known, with the asked type. */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        handler.post(() -> {
            if (!ready) {
                detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED,
                        "Billing client is not connected"), null);
                return;
            }
            List<SkuDetails> skuDetailsList = new ArrayList<>();
            for (String sku : params.getSkusList()) {
                skuDetailsList.add(new SkuDetails(sku, params.getSkuType()));
            }
            detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), skuDetailsList);
        });
    }

    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing client is not connected");
        }
        if (params.getSkuDetails() == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "SKU details are not set");
        }
        final boolean paid = testPurchasesPaid;
        handler.post(() -> {
            if (paid) {
                Random random = new Random();
                String orderId = String.format(Locale.ROOT, "GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                        random.nextInt(10000), random.nextInt(10000), random.nextInt(100000));
                Purchase purchase = new Purchase(orderId, params.getSkuDetails().getSku(), System.currentTimeMillis(),
                        UUID.randomUUID().toString());
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                        Collections.singletonList(purchase));
            } else {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED,
                        "Purchase was not paid"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
