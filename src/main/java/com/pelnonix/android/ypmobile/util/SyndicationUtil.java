/*
 * Builds a semicolon-separated list of key=value pairs describing the app, Android release, device
 * and screen, for use as a user agent string.
 */
package com.pelnonix.android.ypmobile.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.ViewUtil;

public class SyndicationUtil {

    public static String createUserAgent(Context context) {
        String appName = "YPmobile";
        String deviceName = Build.DEVICE;
        String deviceModel = Build.MODEL;
        String devManufacturer = Build.MANUFACTURER;
        String buildSource = BuildUtil.getBuildSource();
        String version = AppUtil.getVersionName(context, context.getPackageName());
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        StringBuilder userAgentParamBuilder = new StringBuilder("label=ypmobapp;");
        // The version is appended right after "YPmobile" with no separator.
        userAgentParamBuilder.append("anv=").append(appName).append(version).append(";");
        userAgentParamBuilder.append("os=Android ").append(Build.VERSION.RELEASE).append(";");
        userAgentParamBuilder.append("dev=").append(deviceName).append(";");
        userAgentParamBuilder.append("devm=").append(deviceModel).append(";");
        userAgentParamBuilder.append("man=").append(devManufacturer).append(";");
        userAgentParamBuilder.append("brw=Android").append(";");
        // shwd is the full default display size in pixels, width first.
        userAgentParamBuilder.append("shwd=").append(screenWidth).append("x").append(screenHeight).append(";");
        // shwa is the same size less 25dp of height, converted by ViewUtil.convertDp; if that
        // gives 75, a 1080x1920 display yields shwa=1080x1845.
        screenHeight = screenHeight - ViewUtil.convertDp(25, context);
        userAgentParamBuilder.append("shwa=").append(screenWidth).append("x").append(screenHeight).append(";");
        userAgentParamBuilder.append("cs=yes;is=yes;as=yes;vs=yes;jss=yes;");
        // The build source is written as-is, and the string ends with a bare "Mobile;" entry that
        // has no key.
        userAgentParamBuilder.append("ls=" + buildSource).append(";");
        userAgentParamBuilder.append("Mobile").append(";");

        return userAgentParamBuilder.toString();
    }
}
