package com.google.android.gms.ads.afsn.search;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Options that control how search ads are requested and shown.
 */
@KeepForSdk
public final class SearchAdOptions {

    /**
     * All fields are final and set only by the private constructor, so a built instance never
     * changes; use toBuilder() to derive a modified copy.
     */
    private final boolean zza;
    private final int zzb;
    private final int zzc;
    private final String zzd;
    private final String zze;
    private final boolean zzf;
    /**
     * Boxed so that null can mean the personalized-ads choice was never made, which is distinct
     * from an explicit false.
     */
    private final Boolean zzg;

    private SearchAdOptions(
            boolean prefetch,
            int numAdsRequested,
            int adType,
            String channel,
            String adsafe,
            boolean adtest,
            Boolean personalizedAds) {
        this.zza = prefetch;
        this.zzb = numAdsRequested;
        this.zzc = adType;
        this.zzd = channel;
        this.zze = adsafe;
        this.zzf = adtest;
        this.zzg = personalizedAds;
    }

    /**
     * Converts the {@link SearchAdOptions SearchAdOptions} back to a {@link Builder}, for easy attribute
     * modification.
     *
     * @return reference to the {@link Builder} instance
     */
    @KeepForSdk
    public final Builder toBuilder() {
        Builder builder = new Builder()
                .setPrefetch(this.zza)
                .setNumAdsRequested(this.zzb)
                .setAdType(this.zzc)
                .setChannel(this.zzd)
                .setAdsafe(this.zze)
                .setAdtest(this.zzf);

        // Copy the flag only when it was set; otherwise the new builder keeps its null default,
        // and a rebuilt copy still reports "not set" instead of false.
        if (this.zzg != null) {
            builder.setPersonalizedAds(this.zzg);
        }

        return builder;
    }

    @KeepForSdk
    public final boolean getPrefetch() {
        return this.zza;
    }

    @KeepForSdk
    public final int getNumAdsRequested() {
        return this.zzb;
    }

    @KeepForSdk
    public final int getAdType() {
        return this.zzc;
    }

    @KeepForSdk
    public final String getChannel() {
        return this.zzd;
    }

    @KeepForSdk
    public final String getAdsafe() {
        return this.zze;
    }

    @KeepForSdk
    public final boolean getAdtest() {
        return this.zzf;
    }

    @KeepForSdk
    public final Boolean getPersonalizedAds() {
        return this.zzg;
    }

    /**
     * Builder object for the options to be used.
     */
    @KeepForSdk
    public static final class Builder {

        /**
         * Defaults are no prefetch, 8 ads, type 0, an empty channel, adsafe "high", no test flag
         * and personalized ads unset. Keep zzb and zzc in step with DEFAULT_NUM_ADS and
         * AD_TYPE_TEXT.
         */
        private boolean zza = false;
        private int zzb = 8;
        private int zzc = 0;
        private String zzd = "";
        private String zze = "high";
        private boolean zzf = false;
        private Boolean zzg = null;

        /**
         * Default constructor, sets the instance to all of the default values.
         */
        @KeepForSdk
        public Builder() {
        }

        /**
         * Sets the prefetch feature as true or false. Prefetch defaults to false.
         *
         * @param prefetch the prefetch value
         * @return reference to the {@link Builder} instance
         */
        @KeepForSdk
        public final Builder setPrefetch(boolean prefetch) {
            this.zza = prefetch;
            return this;
        }

        /**
         * Sets the number of ads to be requested. This value defaults to 8.
         *
         * @param numAdsRequested the number of ads requested in an ad load request
         * @return reference to the {@link Builder} instance
         */
        @KeepForSdk
        public final Builder setNumAdsRequested(int numAdsRequested) {
            // There is no range check, so zero or negative counts are stored as given.
            this.zzb = numAdsRequested;
            return this;
        }

        /**
         * Sets the ad type value. This defaults to {@link SearchAdOptions#AD_TYPE_TEXT}.
         *
         * @param adType one of the ad types defined in {@link SearchAdOptions}
         * @return reference to the {@link Builder} instance
         */
        @KeepForSdk
        public final Builder setAdType(int adType) {
            // Any int is accepted; nothing at runtime checks it against the AD_TYPE constants.
            this.zzc = adType;
            return this;
        }

        /**
         * Sets the channel attached to the request.
         *
         * @param channel the channel value
         * @return reference to the {@link Builder} instance
         */
        @KeepForSdk
        public final Builder setChannel(String channel) {
            // A null channel is stored as given and replaces the empty-string default.
            this.zzd = channel;
            return this;
        }

        /**
         * Sets the adsafe value. Defaults to 'high'.
         *
         * @param adsafe the adsafe level
         * @return reference to the {@link Builder} instance
         */
        @KeepForSdk
        public final Builder setAdsafe(String adsafe) {
            this.zze = adsafe;
            return this;
        }

        /**
         * Decides whether to use this request as a test request.
         *
         * @param adtest if true will request this as a test request
         * @return reference to the {@link Builder} instance
         */
        @KeepForSdk
        public final Builder setAdtest(boolean adtest) {
            this.zzf = adtest;
            return this;
        }

        /**
         * Once this is called, the builder cannot return the option to the unset state.
         */
        @KeepForSdk
        public final Builder setPersonalizedAds(boolean personalizedAds) {
            this.zzg = personalizedAds;
            return this;
        }

        /**
         * Finalizes the settings and converts to an instance of {@code SearchAdOptions}.
         *
         * @return constructed {@link SearchAdOptions SearchAdOptions}
         */
        @KeepForSdk
        public final SearchAdOptions build() {
            // Each call creates a new instance from the current values, so the builder can be
            // changed and built again without affecting earlier results.
            return new SearchAdOptions(
                    this.zza,
                    this.zzb,
                    this.zzc,
                    this.zzd,
                    this.zze,
                    this.zzf,
                    this.zzg);
        }

    }

    /**
     * The set of possible values for the ad type option.
     */
    @KeepForSdk
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdType {}

    /**
     * The type values are 0, 1 and 4, not consecutive, so do not use them as array indexes.
     */
    @KeepForSdk
    public static final int AD_TYPE_PLA_PACK = 1;

    @KeepForSdk
    public static final int AD_TYPE_TEXT = 0;

    @KeepForSdk
    public static final int AD_TYPE_SPA = 4;

    @KeepForSdk
    public static final int DEFAULT_NUM_ADS = 8;

}
