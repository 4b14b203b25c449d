/*
 * Maps sign-in-landing and tour ids to logging bundles. The skip button appears in both methods
 * with code "464"; the tour-done button appears only in logADMSClick.
 */
package com.pelnonix.android.ypmobile.log;

import android.os.Bundle;

import com.pelnonix.androidtablet.ypmobile.R;

public class OOBELogging {

    /**
     * The output bundle is built before the switch and replaced with null for unmatched ids.
     */
    public static Bundle logYPCSTClick(int id, Bundle bundle) {

        Bundle bundle_out = new Bundle();
        switch (id) {
            case R.id.join_sign_in_landing_skip:    // oobe signin skip
                bundle_out.putString("linkType", "464");
                break;
            default:
                bundle_out = null;
        }
        return bundle_out;

    }

    public static Bundle logADMSClick(int id, Bundle bundle) {

        Bundle bundle_out = new Bundle();

        switch (id) {
            // prop8/eVar8 name the page: oobe_sign_in for the skip and oobe_tour for tour done.
            case R.id.join_sign_in_landing_skip:    // oobe signin skip
                bundle_out.putString("prop6", "464");
                bundle_out.putString("eVar6", "464");
                bundle_out.putString("prop8", "oobe_sign_in");
                bundle_out.putString("eVar8", "oobe_sign_in");
                break;
            // logYPCSTClick has no case for this id, so a tour-done click yields null there.
            case R.id.oobe_tour_done:               // oobe tour done
                bundle_out.putString("prop6", "363");
                bundle_out.putString("eVar6", "363");
                bundle_out.putString("prop8", "oobe_tour");
                bundle_out.putString("eVar8", "oobe_tour");
                break;
            default:
                bundle_out = null;
        }
        return bundle_out;

    }

}
