/*
 * Maps profile ids to YPCST linkType bundles: listitem "1174", griditem "1518" and
 * profile_settings "479".
 */
package com.pelnonix.android.ypmobile.log;

import android.os.Bundle;

import com.pelnonix.androidtablet.ypmobile.R;

public class ProfileLogging {

    /**
     * Unmatched ids replace the pre-built bundle with null.
     */
    public static Bundle logYPCSTClick(int id, Bundle bundle) {

        Bundle bundle_out = new Bundle();
        switch (id) {
            case R.id.listitem:
                bundle_out.putString("linkType", "1174");
                break;
            case R.id.griditem:
                bundle_out.putString("linkType", "1518");
                break;
            case R.id.profile_settings:
                bundle_out.putString("linkType", "479");
                break;
            default:
                bundle_out = null;

        }
        return bundle_out;
    }

    /**
     * The switch has only a default branch, so every id returns null.
     */
    public static Bundle logADMSClick(int id, Bundle bundle) {

        Bundle bundle_out = new Bundle();
        switch (id) {
            default:
                bundle_out = null;
        }
        return bundle_out;

    }

}
