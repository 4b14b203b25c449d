// Stand-in for Google Mobile Ads: com.google.android.gms.ads.LoadAdError (why an ad did not load).
package com.google.android.gms.ads;

public final class LoadAdError {
    private final int mCode;
    private final String mMessage;

    public LoadAdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
