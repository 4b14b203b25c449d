// Stand-in for Google Mobile Ads: com.google.android.gms.ads.search.SearchAdView (AdSense for Search; loads nothing, reports no fill).
package com.google.android.gms.ads.search;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.BaseAdView;

public final class SearchAdView extends BaseAdView {
    public SearchAdView(Context context) {
        super(context);
    }

    public SearchAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(DynamicHeightSearchAdRequest request) {
        loadNothing();
    }
}
