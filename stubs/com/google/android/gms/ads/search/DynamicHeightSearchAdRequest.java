// Stand-in for Google Mobile Ads: com.google.android.gms.ads.search.DynamicHeightSearchAdRequest.
package com.google.android.gms.ads.search;

public final class DynamicHeightSearchAdRequest {
    private final String mQuery;

    private DynamicHeightSearchAdRequest(String query) {
        mQuery = query;
    }

    public String getQuery() {
        return mQuery;
    }

    public static final class Builder {
        private String mQuery;

        public Builder setQuery(String query) {
            mQuery = query;
            return this;
        }

        /**
         * Ignored, like the next two setters; the SDK's builder adds each to the request.
         */
        public Builder setNumber(int number) {
            return this;
        }

        public Builder setAdvancedOptionValue(String key, String value) {
            return this;
        }

        public Builder setAdTest(boolean adTest) {
            return this;
        }

        public DynamicHeightSearchAdRequest build() {
            return new DynamicHeightSearchAdRequest(mQuery);
        }
    }
}
