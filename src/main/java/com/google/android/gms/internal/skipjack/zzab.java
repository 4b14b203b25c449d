/*
 * Builds a request that reports the items bought under one order. The constructor fills the
 * inherited parameter map zzb with the SDK version, merchant ID, order ID, and comma-joined SKU
 * and quantity lists. The overrides supply a medium priority and the endpoint URL. The response
 * and failure callbacks only write to the log.
 */
package com.google.android.gms.internal.skipjack;

import android.util.Log;

import com.google.android.gms.ads.afsn.purchases.PurchaseInfo;

import java.util.List;

/** Creates request to log the items a user purchased for an order ID. */
public final class zzab extends zzag {
    /**
     * Creates a request to log the items the user purchased.
     *
     * @param purchases list of purchases the user made for the given order id.
     */
    public zzab(
            List<PurchaseInfo> purchases,
            String orderId,
            String merchantId,
            zzaa requestQueueManager) {
        super(requestQueueManager);
        zzb.put("sdkv", "afsn-sdk-android-3.1.0");
        zzb.put("mcid", merchantId);
        zzb.put("oid", orderId);
        // SKUs and quantities are joined in the same loop, so the nth entry of each list belongs
        // to the same purchase; for example, A×2 and B×1 give sku "A,B" and qty "2,1". An empty
        // list leaves both strings empty.
        StringBuilder skuString = new StringBuilder();
        StringBuilder qtyString = new StringBuilder();
        boolean first = true;
        for (PurchaseInfo purchase : purchases) {
            // The comma goes before every item but the first, so no separator leads or trails.
            if (!first) {
                skuString.append(",");
                qtyString.append(",");
            } else {
                first = false;
            }
            skuString.append(purchase.getSku());
            qtyString.append(purchase.getQuantity());
        }
        zzb.put("sku", skuString.toString());
        zzb.put("qty", qtyString.toString());
    }

    @Override
    protected final zzaf zzb() {
        return zzaf.MED;
    }

    @Override
    protected final String zza() {
        return "https://www.google.com/ads/mrc";
    }

    @Override
    public final void zza(String response) {
        // String.valueOf turns a null response into "null", so only an empty response falls back
        // to the bare prefix.
        String strResponse = String.valueOf(response);
        Log.d("AdSense for Search", strResponse.length() != 0
                ? "Mrc Response: ".concat(strResponse) : new String("Mrc Response: "));
    }

    @Override
    public final void zza(int errCode, String msg) {
        int length = String.valueOf(msg).length();
        // The capacity is only a sizing hint; the StringBuilder still grows if the code and
        // message need more room.
        StringBuilder strBuilder = new StringBuilder(length + 59);
        strBuilder.append("MRC Server Request Failed! Error Code: ");
        strBuilder.append(errCode);
        strBuilder.append(" reason: ");
        strBuilder.append(msg);
        Log.e("AdSense for Search", strBuilder.toString());
    }
}
