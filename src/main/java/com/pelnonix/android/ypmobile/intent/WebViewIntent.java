/*
 * Builds the intent for WebViewActivity; its setters write the title, url, finish url and two
 * boolean options as separate extras.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.ypmobile.WebViewActivity;

public class WebViewIntent extends Intent {
    /**
     * Unparceling rebuilds a plain Intent filled by readFromParcel, so the result is not a
     * WebViewIntent, though its component and extras come back.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<Intent>() {
        @Override
        public Intent createFromParcel(Parcel parcel) {
            Intent intent = new Intent();
            intent.readFromParcel(parcel);
            return intent;
        }

        @Override
        public Intent[] newArray(int size) {
            // Returns an array of nulls of the given size, as the Creator contract expects.
            return new Intent[size];
        }
    };

    public WebViewIntent(Context packageContext) {
        super(packageContext, WebViewActivity.class);
    }

    public void setTitle(String title) {
        putExtra("title", title);
    }

    public void setUrl(String url) {
        putExtra("url", url);
    }

    public void setFinishUrl(String finishUrl) {
        putExtra("finishUrl", finishUrl);
    }

    public void setUrlInternal(boolean isInternal) {
        putExtra("isInternalUrl", isInternal);
    }

    public void enableZoomControls(boolean enable) {
        putExtra("enableZoomControls", enable);
    }
}
