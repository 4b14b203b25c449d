/*
 * Maps view ids to click-logging bundles; only R.id.myhistory_search_field has a mapping.
 */
package com.pelnonix.android.ypmobile.log;

import android.os.Bundle;

import com.pelnonix.androidtablet.ypmobile.R;

public class MyHistoryLogging {

    /**
     * Returns a new bundle with linkType "101" for the search field and null for any other id.
     */
    public static Bundle logYPCSTClick(int id, Bundle myhistory_bundle_ypcst) {

        Bundle bundle = null;

        switch (id) {
            case R.id.myhistory_search_field:
                bundle = new Bundle();
                bundle.putString("linkType", "101");
                break;
            default:
                bundle = null;
        }

        return bundle;
    }

    /**
     * The switch has only a default branch, so every id yields null.
     */
    public static Bundle logADMSClick(int id, Bundle myhistory_bundle_ypcst) {

        Bundle bundle = null;

        switch (id) {
            default:
                bundle = null;
        }

        return bundle;
    }

}
