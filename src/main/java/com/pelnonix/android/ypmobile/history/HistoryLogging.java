/*
 * Sends history analytics events through Log: each click goes to admsClick with prop and eVar
 * pairs and then to ypcstClick with a linkType, while the impression goes to ypcstImpression with
 * the business. Every click method sends nothing when pageView is empty; the impression method has
 * no such check.
 */
package com.pelnonix.android.ypmobile.history;

import android.content.Context;
import android.os.Bundle;

import com.pelnonix.android.ypmobile.data.MyHistoryBusiness;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.util.LogUtil;

public class HistoryLogging {

    // log a view of the history page
    public static void loggingHistoryPageView(Context appContext, String pageView) {
        // An empty pageView sends nothing; a null pageView throws, since equals is called on it.
        if (!pageView.equals("")) {
            Bundle extras = new Bundle();
            // The same code is sent as prop6 and eVar6 and the page name as prop8 and eVar8, then
            // the code again as linkType in the second event.
            extras.putString("prop6", "1209");
            extras.putString("eVar6", "1209");
            extras.putString("prop8", pageView);
            extras.putString("eVar8", pageView);
            Log.admsClick(appContext, extras);

            extras = new Bundle();
            extras.putString("linkType", "1209");
            Log.ypcstClick(appContext, extras);
        }
    }

    public static void logClearButtonClick(Context appContext, String pageView) {
        if (!pageView.equals("")) {
            Bundle extras = new Bundle();
            extras.putString("prop6", "373");
            extras.putString("eVar6", "373");
            extras.putString("prop8", pageView);
            extras.putString("eVar8", pageView);
            Log.admsClick(appContext, extras);

            extras = new Bundle();
            extras.putString("linkType", "373");
            Log.ypcstClick(appContext, extras);
        }
    }

    public static void logBusinessItemClick(MyHistoryBusiness business, Context appContext, String pageView) {
        if (!pageView.equals("") && business != null) {
            Bundle extras = new Bundle();
            // business.business must be non-null, as its externalUrl is read before any check; a
            // non-null externalUrl picks the 1601 code, otherwise 1600, in both events.
            String website = business.business.externalUrl;
            if(website != null){
                extras.putString("prop6", "1601");
                extras.putString("eVar6", "1601");
                extras.putString("prop8", pageView);
                extras.putString("eVar8", pageView);
                extras.putString("events", LogUtil.getClickEvents(business.business));
            } else {
                extras.putString("prop6", "1600");
                extras.putString("eVar6", "1600");
                extras.putString("prop8", pageView);
                extras.putString("eVar8", pageView);
                extras.putString("events", LogUtil.getClickEvents(business.business));
            }
            Log.admsClick(appContext, extras);

            extras = new Bundle();
            // The second event carries the business itself with the same fixed moi value the
            // impression method sends.
            extras.putParcelable("business", business.business);
            extras.putString("moi", "117");
            if(website != null){
                extras.putString("linkType", "1601");
            } else {
                extras.putString("linkType", "1600");
            }
            Log.ypcstClick(appContext, extras);
        }
    }

    public static void logMyHistoryBusinesses(MyHistoryBusiness business, Context appContext, String pageView) {
        // Unlike the click methods, neither business nor pageView is checked, and pageView is not
        // sent.
        Bundle extras = new Bundle();
        extras.putParcelable("business", business.business);
        extras.putString("moi", "117");
        Log.ypcstImpression(appContext, extras);
    }
}
