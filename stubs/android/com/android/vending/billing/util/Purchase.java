// A stand-in for Google Play's in-app billing helper (Purchase of the billing sample): the Google Play
// billing service can't be had here, so the helper answers unpaid; a Purchase comes only from a test's paid flow.
package com.android.vending.billing.util;

/** A purchase made of one sku. */
public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
