/*
 * Builds the intent for VideoDetailActivity carrying a Business under "business", with no launch
 * flags added.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.VideoDetailActivity;
import com.pelnonix.android.ypmobile.data.Business;

public class VideoDetailIntent extends Intent {
    public VideoDetailIntent(Context packageContext) {
        super(packageContext, VideoDetailActivity.class);
    }

    public void setBusiness(Business business) {
        putExtra("business", business);
    }
}
