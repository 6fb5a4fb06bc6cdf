/*
 * Stand-in for the Google Play billing library (com.android.billingclient:billing), which no
 * registry here serves. It is a plain stand-in for the billing service, not the service: the
 * connection comes up, but the store holds no purchases and offers no products, so the app
 * always stays unpaid. Only test code can add a purchase, through the package-private store.
 */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
