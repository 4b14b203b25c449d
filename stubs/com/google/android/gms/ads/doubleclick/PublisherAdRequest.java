// Stand-in for Google Mobile Ads: com.google.android.gms.ads.doubleclick.PublisherAdRequest.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class PublisherAdRequest {
    private final Map<Class<?>, Bundle> mNetworkExtras;

    private PublisherAdRequest(Map<Class<?>, Bundle> networkExtras) {
        mNetworkExtras = networkExtras;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return mNetworkExtras.get(adapterClass);
    }

    /**
     * Takes only network extras; the SDK's builder also sets keywords, custom targeting and test
     * devices.
     */
    public static final class Builder {
        private final Map<Class<?>, Bundle> mNetworkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            mNetworkExtras.put(adapterClass, extras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(mNetworkExtras);
        }
    }
}
