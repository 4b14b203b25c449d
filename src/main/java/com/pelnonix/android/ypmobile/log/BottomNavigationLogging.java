/*
 * Builds click bundles for the bottom navigation bar. logADMSClick maps each of five tab ids to a
 * fixed prop6/eVar6 code, then tags the bundle with a page name derived from the last activity
 * name passed to setActivity. logYPCSTClick maps the same ids to the same codes under linkType,
 * without a page name. Unknown ids return null, which ADMSBroadcastReceiver.getClickBundle treats
 * as a signal to try the next logging class.
 */
package com.pelnonix.android.ypmobile.log;

import android.os.Bundle;

import com.pelnonix.android.ypmobile.HomeActivity;
import com.pelnonix.android.ypmobile.UGCActivity;
import com.pelnonix.android.ypmobile.bpp.BPPActivity;
import com.pelnonix.android.ypmobile.coupon.CouponSRPActivity;
import com.pelnonix.android.ypmobile.favorite.FavoritesActivity;
import com.pelnonix.android.ypmobile.me.UserProfileActivity;
import com.pelnonix.android.ypmobile.search.SearchActivity;
import com.pelnonix.android.ypmobile.srp.SRPActivity;
import com.pelnonix.androidtablet.ypmobile.R;

public class BottomNavigationLogging {

	/**
	 * Static and shared by every caller, so the page name reflects whichever activity called
	 * setActivity last. It must be set before a tab click is logged for the right page to be
	 * reported.
	 */
	private static String activity;

	public static void setActivity(String activity) {
		BottomNavigationLogging.activity = activity;
	}

	public static Bundle logADMSClick(int id, Bundle paramsBundle) {
		Bundle admsBundle = null;
		switch (id) {
		case R.id.action_home:
			admsBundle = new Bundle();
			admsBundle.putString("prop6", "291");
			admsBundle.putString("eVar6", "291");
			break;
		case R.id.action_coupon:
			admsBundle = new Bundle();
			admsBundle.putString("prop6", "1584");
			admsBundle.putString("eVar6", "1584");
			break;
		case R.id.action_mystuff:
			admsBundle = new Bundle();
			admsBundle.putString("prop6", "1494");
			admsBundle.putString("eVar6", "1494");
			break;
		case R.id.action_favorites:
			admsBundle = new Bundle();
			admsBundle.putString("prop6", "1585");
			admsBundle.putString("eVar6", "1585");
			break;
		case R.id.action_search:
			admsBundle = new Bundle();
			admsBundle.putString("prop6", "1668");
			admsBundle.putString("eVar6", "1668");
			break;

		}
		// Only a matched id gets a page name; null passes straight through.
		if (admsBundle != null)
			return addADMSPageName(admsBundle);
		else
			return admsBundle;
	}

	public static Bundle logYPCSTClick(int id, Bundle paramsBundle) {
		Bundle yPCSTBundle = null;
		switch (id) {
		case R.id.action_home:
			yPCSTBundle = new Bundle();
			yPCSTBundle.putString("linkType", "291");
			break;
		case R.id.action_coupon:
			yPCSTBundle = new Bundle();
			yPCSTBundle.putString("linkType", "1584");
			break;
		case R.id.action_mystuff:
			yPCSTBundle = new Bundle();
			yPCSTBundle.putString("linkType", "1494");
			break;
		case R.id.action_favorites:
			yPCSTBundle = new Bundle();
			yPCSTBundle.putString("linkType", "1585");
			break;
		case R.id.action_search:
			yPCSTBundle = new Bundle();
			yPCSTBundle.putString("linkType", "1668");
			break;

		}
		return yPCSTBundle;
	}

	/**
	 * Compares the stored name against simple class names. If the name is not in the list, or is
	 * null, prop8 and eVar8 stay unset and the bundle goes out without a page name.
	 */
	private static Bundle addADMSPageName(Bundle admsBundle) {
		if (HomeActivity.class.getSimpleName().equals(activity)) {
			admsBundle.putString("prop8", "home");
			admsBundle.putString("eVar8", "home");
		} else if (CouponSRPActivity.class.getSimpleName().equals(activity)) {
			admsBundle.putString("prop8", "search_results_deals");
			admsBundle.putString("eVar8", "search_results_deals");
		} else if (UserProfileActivity.class.getSimpleName().equals(activity)) {
            admsBundle.putString("prop8", "account_mystuff");
            admsBundle.putString("eVar8", "account_mystuff");
        } else if (SRPActivity.class.getSimpleName().equals(activity)) {
			admsBundle.putString("prop8", "search_results");
			admsBundle.putString("eVar8", "search_results");
		} else if (BPPActivity.class.getSimpleName().equals(activity)) {
			admsBundle.putString("prop8", "MIP_business_detail");
			admsBundle.putString("eVar8", "MIP_business_detail");
		} else if (UGCActivity.class.getSimpleName().equals(activity)) {
			admsBundle.putString("prop8", "quick_action_page");
			admsBundle.putString("eVar8", "quick_action_page");
		} else if (SearchActivity.class.getSimpleName().equals(activity)) {
			admsBundle.putString("prop8", "search_interface");
			admsBundle.putString("eVar8", "search_interface");
		} else if (FavoritesActivity.class.getSimpleName().equals(activity)) {
			admsBundle.putString("prop8", "favorites");
			admsBundle.putString("eVar8", "favorites");
		}

		return admsBundle;
	}
}
