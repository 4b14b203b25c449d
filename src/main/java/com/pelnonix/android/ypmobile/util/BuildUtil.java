/*
 * Chooses a store Intent for a package from the stored build source and the installer package name
 * of this app.
 */
package com.pelnonix.android.ypmobile.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.ypmobile.data.Data;

/**
 * Utility to get information about the app build/source
 */
public class BuildUtil {

    public static Intent getStoreIntent(Context context, String packageName) {
        String appSource = getBuildSource();
        String installSource = context.getPackageManager().getInstallerPackageName(context.getPackageName());

        // A build source of "DAZ" or that installer package selects AppUtil's alternative store
        // intent; TextUtils.equals treats a null installer as unequal, so every other case gets
        // the Play Store intent.
        if ("DAZ".equals(appSource) || TextUtils.equals("com.amazon.venezia", installSource)) {
            return AppUtil.getAmazonStoreIntent(packageName);
        } else {
            return AppUtil.getPlayStoreIntent(packageName);
        }
    }

    public static String getBuildSource() {
        String result = Data.appSettings().buildSource().get();
        // A missing setting defaults to "DAM", so callers never get null.
        return  (result == null) ? "DAM" : result;
    }
}
