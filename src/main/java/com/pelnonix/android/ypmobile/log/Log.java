/*
 * Turns each analytics event into an Intent and sends it through LocalBroadcast. ADMS events go to
 * ADMSBroadcastReceiver with the bundle under "adms"; YPCST events go to YPCSTBroadcastReceiver
 * under "ypcst". The toolbar variants use the key "data" instead. The ADMS page-view, click and
 * toolbar methods write prop22 (screen orientation) into the caller's own bundle before sending
 * it. Request-ID methods send plain strings keyed by page ID rather than a bundle.
 */
package com.pelnonix.android.ypmobile.log;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnonix.android.app.LocalBroadcast;

public class Log {



    /**
     * This changes datum in place. Any orientation other than landscape, including undefined or
     * square, is reported as "portrait".
     */
    public static void admsPageView(Context context, Bundle datum) {
        Intent intent = new Intent(context, ADMSBroadcastReceiver.class);
        intent.setAction("com.pelnonix.android.ypmobile.ADMS_PAGEVIEW");
        if (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            datum.putString("prop22", "landscape");
        } else {
            datum.putString("prop22", "portrait");
        }
        intent.putExtra("adms",datum);
        LocalBroadcast.send(context, intent);
    }

    /**
     * Impressions get no prop22, unlike page views and clicks.
     */
    public static void admsImpression(Context context, Bundle datum) {
        Intent intent = new Intent(context, ADMSBroadcastReceiver.class);
        intent.setAction("com.pelnonix.android.ypmobile.ADMS_IMPRESSION");
        intent.putExtra("adms",datum);
        LocalBroadcast.send(context, intent);
    }

    public static void admsClick(Context context, Bundle datum) {
        Intent intent = new Intent(context, ADMSBroadcastReceiver.class);
        intent.setAction("com.pelnonix.android.ypmobile.ADMS_CLICK");
        if (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            datum.putString("prop22", "landscape");
        } else {
            datum.putString("prop22", "portrait");
        }
        intent.putExtra("adms",datum);
        LocalBroadcast.send(context, intent);
    }

    /**
     * The bundle travels under "data", not "adms", so the receiver must read a different extra for
     * this action.
     */
    public static void admsToolbarClick(Context context, Bundle datum) {
        Intent intent = new Intent(context, ADMSBroadcastReceiver.class);
        intent.setAction("com.pelnonix.android.ypmobile.TOOLBAR_VIEW_ADMS_ONCLICK");
        if (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            datum.putString("prop22", "landscape");
        } else {
            datum.putString("prop22", "portrait");
        }
        intent.putExtra("data", datum);
        LocalBroadcast.send(context, intent);
    }

    /**
     * YPCST page views are sent unchanged, with no orientation added.
     */
    public static void ypcstPageView(Context context, Bundle datum) {
        Intent intent = new Intent(context, YPCSTBroadcastReceiver.class);
        intent.setAction("com.pelnonix.android.ypmobile.YPCST_PAGEVIEW");
        intent.putExtra("ypcst", datum);
        LocalBroadcast.send(context, intent);
    }

    public static void ypcstImpression(Context context, Bundle datum) {
        Intent intent = new Intent(context, YPCSTBroadcastReceiver.class);
        intent.setAction("com.pelnonix.android.ypmobile.YPCST_IMPRESSION");
        intent.putExtra("ypcst", datum);
        LocalBroadcast.send(context, intent);
    }

    public static void ypcstAdSenseSearch(Context context, Bundle datum) {
        Intent intent = new Intent(context, YPCSTBroadcastReceiver.class);
        intent.setAction("com.pelnonix.android.ypmobile.YPCST_ADSENSE_SEARCH");
        intent.putExtra("ypcst", datum);
        LocalBroadcast.send(context, intent);
    }

    public static void ypcstClick(Context context, Bundle datum) {
        Intent intent = new Intent(context, YPCSTBroadcastReceiver.class);
        intent.setAction("com.pelnonix.android.ypmobile.YPCST_CLICK");
        intent.putExtra("ypcst", datum);
        LocalBroadcast.send(context, intent);
    }

    /**
     * Like the ADMS toolbar variant, this uses the key "data" and a distinct action.
     */
    public static void ypcstToolbarClick(Context context, Bundle datum) {
        Intent intent = new Intent(context, YPCSTBroadcastReceiver.class);
        intent.setAction("com.pelnonix.android.ypmobile.TOOLBAR_VIEW_ONCLICK");
        intent.putExtra("data", datum);
        LocalBroadcast.send(context, intent);
    }

    /**
     * Sends a pageId and requestId pair. ypcstLoadRequestId later names the same pageId.
     */
    public static void ypcstSetRequestId(Context context, String pageId, String requestId) {
        Intent intent = new Intent(context, YPCSTBroadcastReceiver.class);
        intent.setAction("com.pelnonix.android.ypmobile.YPCST_SET_REQUEST_ID");
        intent.putExtra("pageId", pageId);
        intent.putExtra("requestId", requestId);
        LocalBroadcast.send(context, intent);
    }

    /**
     * Carries only the pageId; whatever receives it works out the request ID from that.
     */
    public static void ypcstLoadRequestId(Context context, String pageId) {
        Intent intent = new Intent(context, YPCSTBroadcastReceiver.class);
        intent.setAction("com.pelnonix.android.ypmobile.YPCST_LOAD_REQUEST_ID");
        intent.putExtra("pageId", pageId);
        LocalBroadcast.send(context, intent);
    }

    public static void admsAndYpcstViewClick(Context context, int id) {
        // Unlike the other methods, this Intent names no receiver class, only an action. It
        // carries just the view id.
        Intent intent = new Intent("com.pelnonix.android.ypmobile.VIEW_ONCLICK");
        intent.putExtra("id", id);
        LocalBroadcast.send(context, intent);
    }

    /**
     * Sends one ADMS page view with "pageName", which also gets prop22, and then one YPCST page
     * view. requestId is left out of the YPCST bundle when it is null or empty.
     */
    public static void admsAndYpcstPageView(Context context, String pageName, String ypcstPageId, String requestId) {
        Bundle admsBundle = new Bundle();
        admsBundle.putString("pageName", pageName);
        Log.admsPageView(context, admsBundle);
        Bundle ypcstBundle = new Bundle();
        ypcstBundle.putString("pageId", ypcstPageId);
        if(!TextUtils.isEmpty(requestId))
            ypcstBundle.putString("requestId", requestId);
        Log.ypcstPageView(context, ypcstBundle);
    }
}
