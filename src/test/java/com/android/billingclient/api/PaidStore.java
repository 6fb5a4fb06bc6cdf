package com.android.billingclient.api;

/**
 * Test-only access to the billing stand-in's store: lets a test own the in-app purchase.
 */
public final class PaidStore {

    private PaidStore() { }

    public static void buy(String sku) {
        BillingClient.owned.add(new Purchase(sku, Purchase.PurchaseState.PURCHASED, "token-" + sku));
    }

    public static void clear() {
        BillingClient.owned.clear();
    }
}
