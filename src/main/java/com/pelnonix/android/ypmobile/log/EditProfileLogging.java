/*
 * Supplies click bundles for the two toolbar menu items of the profile edit screen, each with a
 * fixed code and the account_profile_edit page name. logYPCSTClick returns the same codes, as
 * linkType only. Other ids give null.
 */
package com.pelnonix.android.ypmobile.log;

import android.os.Bundle;

import com.pelnonix.androidtablet.ypmobile.R;

public class EditProfileLogging {

	public static Bundle logADMSClick(int id, Bundle paramsBundle) {
		Bundle admsBundle = null;
		switch (id) {
		case R.id.toolbar_left_menu_item:
			admsBundle = new Bundle();
			admsBundle.putString("prop6", "371");
			admsBundle.putString("eVar6", "371");
            admsBundle.putString("prop8", "account_profile_edit");
            admsBundle.putString("eVar8", "account_profile_edit");
			break;
        case R.id.toolbar_right_menu_item:
            admsBundle = new Bundle();
            admsBundle.putString("prop6", "410");
            admsBundle.putString("eVar6", "410");
            admsBundle.putString("prop8", "account_profile_edit");
            admsBundle.putString("eVar8", "account_profile_edit");
            break;

		}
		return admsBundle;
	}

	public static Bundle logYPCSTClick(int id, Bundle paramsBundle) {
		Bundle yPCSTBundle = null;
		switch (id) {
		case R.id.toolbar_left_menu_item:
			yPCSTBundle = new Bundle();
			yPCSTBundle.putString("linkType", "371");
			break;
		case R.id.toolbar_right_menu_item:
			yPCSTBundle = new Bundle();
			yPCSTBundle.putString("linkType", "410");
			break;

		}
		return yPCSTBundle;
	}
}
