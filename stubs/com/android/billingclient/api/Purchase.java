/*
 * Stand-in for the Google Play billing library (com.android.billingclient:billing), which no
 * registry here serves. It is a plain stand-in for the billing service, not the service: the
 * connection comes up, but the store holds no purchases and offers no products, so the app
 * always stays unpaid. Only test code can add a purchase, through the package-private store.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String sku;
    private final int purchaseState;
    private final String purchaseToken;
    boolean acknowledged;

    Purchase(String sku, int purchaseState, String purchaseToken) {
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
