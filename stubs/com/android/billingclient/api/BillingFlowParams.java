/*
 * Stand-in for the Google Play billing library (com.android.billingclient:billing), which no
 * registry here serves. It is a plain stand-in for the billing service, not the service: the
 * connection comes up, but the store holds no purchases and offers no products, so the app
 * always stays unpaid. Only test code can add a purchase, through the package-private store.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    private SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
