package com.pelnonix.android.ypmobile.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cheapest product of a price-estimate reply. The reply holds "prices[]" with one entry per
 * product: product_id, the display string "estimate" (e.g. "$12-15") and the numeric
 * "low_estimate".
 */
public class UberPriceEstimator {
    private String mProductId;
    private String mLowestPriceEstimate;

    /**
     * Entries without a numeric low_estimate are skipped; with none left both values stay null.
     */
    public static UberPriceEstimator parse(JSONObject object) {
        UberPriceEstimator estimator = new UberPriceEstimator();
        JSONArray prices = object.optJSONArray("prices");
        double lowest = Double.MAX_VALUE;
        if (prices != null) {
            for (int i = 0; i < prices.length(); i++) {
                JSONObject price = prices.optJSONObject(i);
                if (price == null) {
                    continue;
                }
                double low = price.optDouble("low_estimate");
                if (!Double.isNaN(low) && low < lowest) {
                    lowest = low;
                    estimator.mProductId = price.optString("product_id", null);
                    estimator.mLowestPriceEstimate = price.optString("estimate", null);
                }
            }
        }
        return estimator;
    }

    public String getLowastPriceExtimate() {
        return mLowestPriceEstimate;
    }

    public String getProductId() {
        return mProductId;
    }
}
