/*
 * Builds the intent for YP360DetailActivity carrying a Business under "business", with no launch
 * flags added.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.YP360DetailActivity;
import com.pelnonix.android.ypmobile.data.Business;

public class YP360DetailIntent extends Intent {
    public YP360DetailIntent(Context packageContext) {
        super(packageContext, YP360DetailActivity.class);
    }

    public void setBusiness(Business business) {
        putExtra("business", business);
    }
}
