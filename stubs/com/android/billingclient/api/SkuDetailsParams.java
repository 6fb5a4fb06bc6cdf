/*
 * Stand-in for the Google Play billing library (com.android.billingclient:billing), which no
 * registry here serves. It is a plain stand-in for the billing service, not the service: the
 * connection comes up, but the store holds no purchases and offers no products, so the app
 * always stays unpaid. Only test code can add a purchase, through the package-private store.
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    private List<String> skus;
    private String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = skus;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
