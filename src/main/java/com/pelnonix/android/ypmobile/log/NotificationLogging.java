/*
 * Maps the ids of four notification toggles to logging bundles. logYPCSTClick gives a single
 * linkType, and logADMSClick gives prop6/eVar6 plus the page fields prop8/eVar8. Each toggle uses
 * the same code in both methods; for example, the activity-updates toggle gives linkType "2543"
 * and prop6 "2543". Any other id yields null.
 */
package com.pelnonix.android.ypmobile.log;

import android.os.Bundle;

import com.pelnonix.androidtablet.ypmobile.R;

public class NotificationLogging {

    /**
     * A fresh bundle is created for each known id, so every call returns a new object.
     */
    public static Bundle logYPCSTClick(int id, Bundle bundle_ypcst) {

        Bundle bundle = null;
        switch (id) {
            case R.id.email_activity_updates_toggle:
                bundle = new Bundle();
                bundle.putString("linkType", "2543");
                break;
            case R.id.email_surveys_n_feedback_toggle:
                bundle = new Bundle();
                bundle.putString("linkType", "2542");
                break;
            case R.id.email_tips_n_ideas_toggle:
                bundle = new Bundle();
                bundle.putString("linkType", "2541");
                break;
            case R.id.notifications_deals_n_tips_toggle:
                bundle = new Bundle();
                bundle.putString("linkType", "1063");
                break;
            default:
                bundle = null;

        }
        return bundle;
    }

    /**
     * Each known id fills four keys: its code twice, under prop6 and eVar6, and the page name
     * new_notification_page twice, under prop8 and eVar8.
     */
    public static Bundle logADMSClick(int id, Bundle bundle_admc) {
        Bundle bundle = null;

        switch (id) {
            case R.id.email_activity_updates_toggle:
                bundle = new Bundle();
                bundle.putString("prop6", "2543");
                bundle.putString("eVar6", "2543");
                bundle.putString("prop8", "new_notification_page");
                bundle.putString("eVar8", "new_notification_page");
                break;
            case R.id.email_surveys_n_feedback_toggle:
                bundle = new Bundle();
                bundle.putString("prop6", "2542");
                bundle.putString("eVar6", "2542");
                bundle.putString("prop8", "new_notification_page");
                bundle.putString("eVar8", "new_notification_page");

                break;
            case R.id.email_tips_n_ideas_toggle:
                bundle = new Bundle();
                bundle.putString("prop6", "2541");
                bundle.putString("eVar6", "2541");
                bundle.putString("prop8", "new_notification_page");
                bundle.putString("eVar8", "new_notification_page");

                break;
            case R.id.notifications_deals_n_tips_toggle:
                bundle = new Bundle();
                bundle.putString("prop6", "1063");
                bundle.putString("eVar6", "1063");
                bundle.putString("prop8", "new_notification_page");
                bundle.putString("eVar8", "new_notification_page");

                break;
            default:
                bundle = null;
        }
        return bundle;
    }

}
