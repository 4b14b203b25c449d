package com.google.android.gms.ads.afsn.search;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * Parameters that are passed along with the ad request.
 */
@KeepForSdk
public final class SearchAdRequest {

    /**
     * All seven fields are final and set once by the private constructor; use toBuilder() to get a
     * modified copy.
     */
    private final String zza;
    private final String zzb;
    private final String zzc;
    private final String zzd;
    private final String zze;
    private final String zzf;
    private final String zzg;

    private SearchAdRequest(
            String query,
            String priceCurrency,
            String priceMin,
            String priceMax,
            String spaRestricts,
            String testGeolocation,
            String hostLanguage) {
        this.zza = query;
        this.zzb = priceCurrency;
        this.zzc = priceMin;
        this.zzd = priceMax;
        this.zze = spaRestricts;
        this.zzf = testGeolocation;
        this.zzg = hostLanguage;
    }

    /**
     * Converts the {@link SearchAdRequest SearchAdRequest} back to a {@link Builder}, for easy attribute
     * modification.
     *
     * @return reference to the {@code Builder} instance
     */
    @KeepForSdk
    public final Builder toBuilder() {
        // Every field is copied unconditionally, including any null set earlier, so the new
        // builder reproduces this request exactly.
        return new Builder()
                .setQuery(this.zza)
                .setPriceCurrency(this.zzb)
                .setPriceMin(this.zzc)
                .setPriceMax(this.zzd)
                .setSpaRestricts(this.zze)
                .setTestGeolocation(this.zzf)
                .setHostLanguage(this.zzg);
    }

    /**
     * Gets the query used for this particular request.
     *
     * @return the query string
     */
    @KeepForSdk
    public final String getQuery() {
        return this.zza;
    }

    @KeepForSdk
    public final String getPriceCurrency() {
        return this.zzb;
    }

    /**
     * Price bounds are kept as strings and are never parsed or compared, so a minimum above the
     * maximum is stored as given.
     */
    @KeepForSdk
    public final String getPriceMin() {
        return this.zzc;
    }

    @KeepForSdk
    public final String getPriceMax() {
        return this.zzd;
    }

    @KeepForSdk
    public final String getSpaRestricts() {
        return this.zze;
    }

    @KeepForSdk
    public final String getTestGeolocation() {
        return this.zzf;
    }

    @KeepForSdk
    public final String getHostLanguage() {
        return this.zzg;
    }

    /**
     * Builder object for the request variables.
     */
    @KeepForSdk
    public static final class Builder {

        /**
         * Every parameter defaults to the empty string, so a request built without calling any
         * setter has no null fields.
         */
        private String zza = "";
        private String zzb = "";
        private String zzc = "";
        private String zzd = "";
        private String zze = "";
        private String zzf = "";
        private String zzg = "";

        /**
         * Default constructor, sets the instance to all of the default values.
         */
        @KeepForSdk
        public Builder() {
        }

        /**
         * Sets the query string that will be used as part of the ad request.
         *
         * @param query key used for this particular ad request
         * @return reference to the {@code Builder} instance
         */
        @KeepForSdk
        public final Builder setQuery(String query) {
            // There is no validation, so a null or empty query is stored as given.
            this.zza = query;
            return this;
        }

        @KeepForSdk
        public final Builder setPriceCurrency(String priceCurrency) {
            this.zzb = priceCurrency;
            return this;
        }

        @KeepForSdk
        public final Builder setPriceMin(String priceMin) {
            this.zzc = priceMin;
            return this;
        }

        @KeepForSdk
        public final Builder setPriceMax(String priceMax) {
            this.zzd = priceMax;
            return this;
        }

        @KeepForSdk
        public final Builder setSpaRestricts(String spaRestricts) {
            this.zze = spaRestricts;
            return this;
        }

        @KeepForSdk
        public final Builder setTestGeolocation(String testGeolocation) {
            this.zzf = testGeolocation;
            return this;
        }

        @KeepForSdk
        public final Builder setHostLanguage(String hostLanguage) {
            this.zzg = hostLanguage;
            return this;
        }

        /**
         * Finalizes the settings and converts to an instance of {@code SearchAdRequest}.
         *
         * @return constructed {@code SearchAdRequest}
         */
        @KeepForSdk
        public final SearchAdRequest build() {
            // Each call creates a new instance from the builder's current values, so the builder
            // can be reused afterwards.
            return new SearchAdRequest(
                    this.zza,
                    this.zzb,
                    this.zzc,
                    this.zzd,
                    this.zze,
                    this.zzf,
                    this.zzg);
        }

    }

}
