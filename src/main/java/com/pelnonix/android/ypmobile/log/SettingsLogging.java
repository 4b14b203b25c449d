/*
 * Maps ids of the home quick-action buttons and the settings-page entries to logging bundles.
 * logYPCSTClick gives a linkType, and logADMSClick gives prop6/eVar6 plus a page in prop8/eVar8.
 * Both methods cover the same eleven ids with the same code per id, so changing a code means
 * editing both. Unknown ids yield null.
 */
package com.pelnonix.android.ypmobile.log;

import android.os.Bundle;

import com.pelnonix.androidtablet.ypmobile.R;

public class SettingsLogging {

    /**
     * Starts from null and builds a bundle only inside a matching case.
     */
    public static Bundle logYPCSTClick(int id, Bundle bundle) {

        Bundle bundle_out = null;
        switch (id) {
            // The quick-action buttons share this class with the settings entries; in logADMSClick
            // they carry the page quick_action_page instead of settings.
            case R.id.home_fab_add_photo_btn:   // quick action add photo
                bundle_out = new Bundle();
                bundle_out.putString("linkType", "1783");
                break;
            case R.id.home_fab_add_review_btn:   // quick action review
                bundle_out = new Bundle();
                bundle_out.putString("linkType", "23");
                break;

            // "1063" is also the code NotificationLogging uses for its deals-and-tips toggle.
            case R.id.settings_advertise_with_us:  // settings_advertise_with_us in settings page
                bundle_out = new Bundle();
                bundle_out.putString("linkType", "1063");
                break;

            case R.id.settings_attribution:  // settings_attribution in settings page
                bundle_out = new Bundle();
                bundle_out.putString("linkType", "1673");
                break;

            case R.id.settings_email_feedback:  // settings_email_feedback in settings page
                bundle_out = new Bundle();
                bundle_out.putString("linkType", "1674");
                break;

            case R.id.settings_legal:  // settings_legal in settings page
                bundle_out = new Bundle();
                bundle_out.putString("linkType", "1672");
                break;

            case R.id.settings_privacy:
                bundle_out = new Bundle();
                bundle_out.putString("linkType", "1100");
                break;

            case R.id.settings_rate_app:
                bundle_out = new Bundle();
                bundle_out.putString("linkType", "472");
                break;

            case R.id.settings_share_app:  // share_app
                bundle_out = new Bundle();
                bundle_out.putString("linkType", "555");
                break;

            case R.id.settings_signout:  // sign out
                bundle_out = new Bundle();
                bundle_out.putString("linkType", "1079");
                break;

            case R.id.settings_terms:
                bundle_out = new Bundle();
                bundle_out.putString("linkType", "1099");
                break;

            default:
                bundle_out = null;

        }
        return bundle_out;
    }


    /**
     * Covers the same ids as logYPCSTClick in a different order; order has no effect because every
     * case ends in break.
     */
    public static Bundle logADMSClick(int id, Bundle bundle) {
        Bundle bundle_out = null;

        switch (id) {

            case R.id.home_fab_add_review_btn:   // quick action review
                bundle_out = new Bundle();
                bundle_out.putString("prop6", "23");
                bundle_out.putString("eVar6", "23");
                // Page name used by the two quick-action buttons.
                bundle_out.putString("prop8", "quick_action_page");
                bundle_out.putString("eVar8", "quick_action_page");
                break;

            case R.id.home_fab_add_photo_btn:  // quick action add photo
                bundle_out = new Bundle();
                bundle_out.putString("prop6", "1783");
                bundle_out.putString("eVar6", "1783");
                bundle_out.putString("prop8", "quick_action_page");
                bundle_out.putString("eVar8", "quick_action_page");

                break;

            case R.id.settings_advertise_with_us:  // settings advertise
                bundle_out = new Bundle();
                bundle_out.putString("prop6", "1063");
                bundle_out.putString("eVar6", "1063");
                // Every settings-page entry from here on uses the page name settings.
                bundle_out.putString("prop8", "settings");
                bundle_out.putString("eVar8", "settings");

                break;

            case R.id.settings_attribution:  // settings_attribution
                bundle_out = new Bundle();
                bundle_out.putString("prop6", "1673");
                bundle_out.putString("eVar6", "1673");
                bundle_out.putString("prop8", "settings");
                bundle_out.putString("eVar8", "settings");
                break;

            case R.id.settings_email_feedback:  // settings_email_feedback
                bundle_out = new Bundle();
                bundle_out.putString("prop6", "1674");
                bundle_out.putString("eVar6", "1674");
                bundle_out.putString("prop8", "settings");
                bundle_out.putString("eVar8", "settings");
                break;

            case R.id.settings_legal:  // settings_legal
                bundle_out = new Bundle();
                bundle_out.putString("prop6", "1672");
                bundle_out.putString("eVar6", "1672");
                bundle_out.putString("prop8", "settings");
                bundle_out.putString("eVar8", "settings");
                break;


            case R.id.settings_privacy:  // settings_privacy
                bundle_out = new Bundle();
                bundle_out.putString("prop6", "1100");
                bundle_out.putString("eVar6", "1100");
                bundle_out.putString("prop8", "settings");
                bundle_out.putString("eVar8", "settings");
                break;

            case R.id.settings_rate_app:  // rate app in settings page
                bundle_out = new Bundle();
                bundle_out.putString("prop6", "472");
                bundle_out.putString("eVar6", "472");
                bundle_out.putString("prop8", "settings");
                bundle_out.putString("eVar8", "settings");
                break;

            case R.id.settings_share_app:  // share app in settings page
                bundle_out = new Bundle();
                bundle_out.putString("prop6", "555");
                bundle_out.putString("eVar6", "555");
                bundle_out.putString("prop8", "settings");
                bundle_out.putString("eVar8", "settings");
                break;

            // Example: a sign-out click gives linkType 1079 from logYPCSTClick, and here gives
            // prop6/eVar6 1079 with page settings.
            case R.id.settings_signout:  // sign out in settings page
                bundle_out = new Bundle();
                bundle_out.putString("prop6", "1079");
                bundle_out.putString("eVar6", "1079");
                bundle_out.putString("prop8", "settings");
                bundle_out.putString("eVar8", "settings");
                break;

            case R.id.settings_terms:  // settings_terms
                bundle_out = new Bundle();
                bundle_out.putString("prop6", "1099");
                bundle_out.putString("eVar6", "1099");
                bundle_out.putString("prop8", "settings");
                bundle_out.putString("eVar8", "settings");
                break;

            default:
                bundle_out = null;
        }
        return bundle_out;

    }

}
