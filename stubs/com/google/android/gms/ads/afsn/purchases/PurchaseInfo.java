// Stand-in for Google AdSense for Search native ads: com.google.android.gms.ads.afsn.purchases.PurchaseInfo (one item of an order).
package com.google.android.gms.ads.afsn.purchases;

public final class PurchaseInfo {
    private final CharSequence mSku;
    private final CharSequence mQuantity;

    public PurchaseInfo(CharSequence sku, CharSequence quantity) {
        mSku = sku;
        mQuantity = quantity;
    }

    public CharSequence getSku() {
        return mSku;
    }

    public CharSequence getQuantity() {
        return mQuantity;
    }
}
