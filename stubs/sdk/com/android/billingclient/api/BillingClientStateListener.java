// Stand-in for Play Billing's BillingClientStateListener (2.x): the outcome of connecting to the
// billing service.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
