/*
 * Stand-in for the in-app billing helper's Purchase (see IabHelper): a paid product.
 */
package com.android.util;

public class Purchase {

    private final String mSku;

    /**
     * Built from the sku alone; the real Purchase is parsed from the store's JSON and signature.
     */
    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
