/*
 * Maps taps in the favorites collection screens to click bundles, some codes depending on fields
 * of a Parcelable read from paramsBundle. logADMSClick covers the collection grid and the coupon
 * and note lists. logYPCSTClick covers those ids plus business add, business list, more-locations
 * and note-button taps, returning linkType and sometimes the business itself. Ids not handled give
 * null, so ADMSBroadcastReceiver.getClickBundle can move on to the next class.
 */
package com.pelnonix.android.ypmobile.log;

import android.os.Bundle;

import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.FavoriteCategory;
import com.pelnonix.android.ypmobile.util.LogUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class FavoriteLogging {

	public static Bundle logADMSClick(int id, Bundle paramsBundle) {
		Bundle admsBundle = null;
		switch (id) {
		case R.id.mybook_addcategory_griditem:
			admsBundle = new Bundle();
			admsBundle.putString("prop6", "537");
			admsBundle.putString("eVar6", "537");
            admsBundle.putString("prop8", "mybook_collection");
            admsBundle.putString("eVar8", "mybook_collection");
			break;
		// Requires a "category" Parcelable in paramsBundle. The role check comes first, so a
		// category whose role is "F" (any case) gets 584 even when its type is USER_DEFINED.
		// Otherwise, USER_DEFINED gives 540 and any other type gives 488.
		case R.id.mybook_category_griditem:
			FavoriteCategory category = paramsBundle
					.getParcelable("category");
			boolean isDefaultCategory = "USER_DEFINED"
					.equals(category.type);
			// adms, businessObj and clickEvents are scoped to the whole switch block, so later
			// cases reuse the names but must assign them before use.
			String adms;
			if ("F".equalsIgnoreCase(category.role)) {
				adms = "584";
			} else if(isDefaultCategory){
                adms = "540";
            } else{
				adms = "488";
			}
			admsBundle = new Bundle();
			admsBundle.putString("prop6", adms);
			admsBundle.putString("eVar6", adms);
            admsBundle.putString("prop8", "mybook_collection");
            admsBundle.putString("eVar8", "mybook_collection");
			break;
		case R.id.mybook_coupon_button_delete:
			admsBundle = new Bundle();
			admsBundle.putString("prop6", "1774");
			admsBundle.putString("eVar6", "1774");
            admsBundle.putString("prop8", "mybook_coupons_collection");
            admsBundle.putString("eVar8", "mybook_coupons_collection");
            admsBundle.putString("prop69", "coupons");
			break;
		case R.id.mybook_coupons_listitem:
			// The events field comes from LogUtil.getClickEvents for the business passed under
			// "business".
			Business businessObj = paramsBundle.getParcelable("business");
			String clickEvents = LogUtil
					.getClickEvents(businessObj);
			adms = "4";
			admsBundle = new Bundle();
			admsBundle.putString("prop6", adms);
			admsBundle.putString("eVar6", adms);
			admsBundle.putString("prop8", "mybook_coupons_collection");
			admsBundle.putString("eVar8", "mybook_coupons_collection");
			admsBundle.putString("prop69", "coupons");
			admsBundle.putString("events", clickEvents);
			break;
		case R.id.mybook_notes_listitem:
			businessObj = paramsBundle.getParcelable("business");
			clickEvents = LogUtil
					.getClickEvents(businessObj);
			adms = "1600";
			admsBundle = new Bundle();
			admsBundle.putString("prop6", adms);
			admsBundle.putString("eVar6", adms);
			admsBundle.putString("prop8", "mybook_all_notes");
			admsBundle.putString("eVar8", "mybook_all_notes");
			admsBundle.putString("events", clickEvents);
			break;
		}
		return admsBundle;
	}

	/**
	 * Returns only linkType codes, which match the ADMS codes for the ids both methods share. List
	 * and note taps also attach the business.
	 */
	public static Bundle logYPCSTClick(int id, Bundle paramsBundle) {
		Bundle yPCSTBundle = null;
		switch (id) {
		case R.id.mybook_addcategory_griditem:
			yPCSTBundle = new Bundle();
			yPCSTBundle.putString("linkType", "537");
			break;
		case R.id.mybook_category_griditem:
			FavoriteCategory category = paramsBundle
					.getParcelable("category");
			boolean isDefaultCategory = "USER_DEFINED"
					.equals(category.type);
			String yPCSTLinkType;
			if ("F".equalsIgnoreCase(category.role)) {
				yPCSTLinkType = "584";
			} else if(isDefaultCategory){
				yPCSTLinkType = "540";
			} else{
                yPCSTLinkType = "488";
            }
			yPCSTBundle = new Bundle();
			yPCSTBundle.putString("linkType", yPCSTLinkType);

			break;
		case R.id.mybook_businesses_add:
			yPCSTBundle = new Bundle();
			yPCSTBundle.putString("linkType", "538");
			break;
		case R.id.mybook_businesses_listitem:
			Business businessObj = paramsBundle.getParcelable("business");
			// A business without an externalUrl reports 1600 and one with an externalUrl reports
			// 1601; both attach the business.
			if (businessObj.externalUrl == null) {
				yPCSTBundle = new Bundle();
				yPCSTBundle.putString("linkType", "1600");
				yPCSTBundle.putParcelable("business", businessObj);
			} else {
				yPCSTBundle = new Bundle();
				yPCSTBundle.putString("linkType", "1601");
				yPCSTBundle.putParcelable("business", businessObj);
			}
			break;
		case R.id.business_more_locations:
			Business mainBusinessObj = paramsBundle
					.getParcelable("business");
			yPCSTBundle = new Bundle();
			yPCSTBundle.putString("linkType", "36");
			yPCSTBundle.putParcelable("business", mainBusinessObj);

			break;
		case R.id.mybook_coupon_button_delete:
			yPCSTBundle = new Bundle();
			yPCSTBundle.putString("linkType", "1774");
			break;
		case R.id.mybook_coupons_listitem:
			yPCSTBundle = new Bundle();
			yPCSTBundle.putString("linkType", "4");
			break;
		case R.id.mybook_notes_listitem:
			businessObj = paramsBundle.getParcelable("business");
			yPCSTBundle = new Bundle();
			yPCSTBundle.putString("linkType", "1600");
			yPCSTBundle.putParcelable("business", businessObj);
			break;
		case R.id.mybook_business_button_notes:
			Business bizObj = paramsBundle.getParcelable("business");
			// Reports 512 when the business already has a note and 511 when it does not.
			String linkTo = bizObj.hasNote ? "512" : "511";
			yPCSTBundle = new Bundle();
			yPCSTBundle.putString("linkType", linkTo);
			break;
		}
		return yPCSTBundle;
	}
}
