/*
 * Builds and sends in-app notifications about changes to saved businesses, coupons, notes,
 * history, photos and reviews, so screens listening for these actions can refresh. Each static
 * method creates an Intent with one of the action strings declared here, attaches the changed
 * object or identifiers as extras, and hands it to LocalBroadcast.sendUI. No state is kept between
 * calls. Senders and receivers only need to agree on the action strings and the extra keys, and
 * many of those keys are literal strings inside the methods rather than the constants below.
 */
package com.pelnonix.android.ypmobile;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.pelnonix.android.app.LocalBroadcast;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessCoupon;
import com.pelnonix.android.ypmobile.data.BusinessNote;
import com.pelnonix.android.ypmobile.data.BusinessPhoto;
import com.pelnonix.android.ypmobile.data.FavoriteCategory;

import java.util.ArrayList;

/**
 * Every method is static, so no instance is needed to send a notification; the superclass is
 * reached only through its static sendUI helpers.
 */
public class YPBroadcast extends LocalBroadcast {
	
	// =================================================================================================================
	// Constants
	// =================================================================================================================

	// ---------------------------------------------------
	// Actions

	public static final String ACTION_FAVORITE_BUSINESS_ADDED = "com.pelnonix.android.FAVORITE_BUSINESS_ADDED";
	public static final String ACTION_FAVORITE_BUSINESS_ORGANIZED = "com.pelnonix.android.FAVORITE_BUSINESS_ORGANIZED";
	public static final String ACTION_FAVORITE_BUSINESS_REMOVED = "com.pelnonix.android.FAVORITE_BUSINESS_REMOVED";
	/**
	 * Sent by myBookChanged with no extras, unlike the other favorite actions, so a receiver
	 * learns only that something changed and not what.
	 */
	public static final String ACTION_FAVORITE_CHANGED = "com.pelnonix.android.FAVORITE_CHANGED";
	public static final String ACTION_FAVORITE_COUPON_ADDED = "com.pelnonix.android.FAVORITE_COUPON_ADDED";
	public static final String ACTION_FAVORITE_COUPON_REMOVED = "com.pelnonix.android.FAVORITE_COUPON_REMOVED";
	public static final String ACTION_FAVORITE_SCOPE_CHANGED = "com.pelnonix.android.FAVORITE_SCOPE_CHANGED";
	public static final String ACTION_MY_HISTORY_CLEAR_ALL = "com.pelnonix.android.MYHISTORY_CLEAR_ALL";
	public static final String ACTION_MY_HISTORY_CLEAR_ITEM = "com.pelnonix.android.MYHISTORY_CLEAR_ITEM";
	public static final String ACTION_NOTE_ADDED = "com.pelnonix.android.NOTE_ADDED";
	public static final String ACTION_NOTE_EDITED = "com.pelnonix.android.NOTE_EDITED";
	public static final String ACTION_NOTE_REMOVED = "com.pelnonix.android.NOTE_REMOVED";
	public static final String ACTION_PHOTO_CAPTION_UPDATED = "com.pelnonix.android.PHOTO_CAPTION_UPDATED";
	public static final String ACTION_PHOTO_DELETED = "com.pelnonix.android.PHOTO_DELETED";
	public static final String ACTION_MULTIPLE_PHOTOS_UPLOADED = "com.pelnonix.android.MULTIPLE_PHOTOS_UPLOADED";
	public static final String ACTION_REFERRER_RECEIVED = "com.pelnonix.android.REFERRER_RECEIVED";
	public static final String ACTION_REVIEW_DELETED = "com.pelnonix.android.REVIEW_DELETED";
	public static final String ACTION_REVIEW_EDITED = "com.pelnonix.android.REVIEW_EDITED";
	public static final String ACTION_REVIEW_HELPFUL_EDITED = "com.pelnonix.android.REVIEW_HELPFUL_EDITED";
	public static final String ACTION_REVIEW_WRITTEN = "com.pelnonix.android.REVIEW_WRITTEN";
	/**
	 * Unlike the other actions this string has no package-style prefix, so a receiver has to
	 * register for exactly this value.
	 */
	public static final String ACTION_LOCAL_REVIEW_SUBMITTED = "local_review_submitted";
	
	// ---------------------------------------------------
	// Extra keys
	public static final String REVIEW_HAS_IMAGES = "REVIEW_HAS_IMAGES";
	/**
	 * BUSINESS_YPID is the one key shared by the photo and review methods, so a receiver can match
	 * any of those events to a business with a single lookup.
	 */
	public static final String BUSINESS_YPID = "BUSINESS_YPID";
	/**
	 * Holds a String, not a number, and is present only when reviewWritten receives a non-empty
	 * value.
	 */
	public static final String POINTS_EARNED = "POINTS_EARNED";

	// =================================================================================================================
	// Methods
	// =================================================================================================================

	static public final void myBookChanged(Context context) {
		// Passes the bare action string, so the intent carries no extras at all.
		LocalBroadcast.sendUI(context, ACTION_FAVORITE_CHANGED);
	}
	
	static public final void myBookBusinessAdded(Context context, Business business, int businessPosition) {
		// businessPosition is passed through as given; nothing here checks its range, so the
		// receiver has to trust that it indexes its own list.
		Intent intent = new Intent(ACTION_FAVORITE_BUSINESS_ADDED);
		intent.putExtra("business", business);
		intent.putExtra("businessPosition", businessPosition);
		LocalBroadcast.sendUI(context, intent);
	}
	
	static public final void myBookBusinessOrganized(Context context, Business business, int businessPosition, FavoriteCategory[] categories) {
		Intent intent = new Intent(ACTION_FAVORITE_BUSINESS_ORGANIZED);
		intent.putExtra("business", business);
		intent.putExtra("businessPosition", businessPosition);
		// Unlike the other business methods this also sends the full category array, so a receiver
		// can redraw the category choice without reloading.
		intent.putExtra("categories", categories);
		// The negation of business.inMyBook, so a business with inMyBook false yields true. This
		// is the only line here that reads a field of business, so business must not be null for
		// this method.
		intent.putExtra("invokedByAdd2MyBook", !business.inMyBook);
		LocalBroadcast.sendUI(context, intent);
	}
	
	static public final void myBookBusinessRemoved(Context context, Business business, int businessPosition) {
		Intent intent = new Intent(ACTION_FAVORITE_BUSINESS_REMOVED);
		intent.putExtra("business", business);
		intent.putExtra("businessPosition", businessPosition);
		LocalBroadcast.sendUI(context, intent);
	}
	
	static public final void myBookCouponAdded(Context context, BusinessCoupon coupon) {
		Intent intent = new Intent(ACTION_FAVORITE_COUPON_ADDED);
		// The added and removed coupon methods use the same single key, coupon, so one receiver
		// can parse both and branch on the action alone.
		intent.putExtra("coupon", coupon);
		LocalBroadcast.sendUI(context, intent);
	}
	
	static public final void myBookCouponRemoved(Context context, BusinessCoupon coupon) {
		Intent intent = new Intent(ACTION_FAVORITE_COUPON_REMOVED);
		intent.putExtra("coupon", coupon);
		LocalBroadcast.sendUI(context, intent);
	}
	
	static public final void myBookScopeChanged(Context context, FavoriteCategory category) {
		Intent intent = new Intent(ACTION_FAVORITE_SCOPE_CHANGED);
		// Sends one category under the key category; there is no position or list extra.
		intent.putExtra("category", category);
		LocalBroadcast.sendUI(context, intent);
	}
	
	static public final void myHistoryClearAll(Context context) {
		Intent intent = new Intent(ACTION_MY_HISTORY_CLEAR_ALL);
		LocalBroadcast.sendUI(context, intent);
	}
	
	static public final void myHistoryClearItem(Context context) {
		// Carries no extras, exactly like myHistoryClearAll, so only the action string tells the
		// two apart.
		Intent intent = new Intent(ACTION_MY_HISTORY_CLEAR_ITEM);
		LocalBroadcast.sendUI(context, intent);
	}

	static public final void noteAdded(Context context, BusinessNote note, int businessPosition) {
		Intent intent = new Intent(ACTION_NOTE_ADDED);
		// All three note methods use the same keys, note and businessPosition, so one receiver can
		// handle them alike and branch on the action.
		intent.putExtra("note", note);
		intent.putExtra("businessPosition", businessPosition);
		LocalBroadcast.sendUI(context, intent);
	}
	
	static public final void noteEdited(Context context, BusinessNote note, int businessPosition) {
		Intent intent = new Intent(ACTION_NOTE_EDITED);
		intent.putExtra("note", note);
		intent.putExtra("businessPosition", businessPosition);
		LocalBroadcast.sendUI(context, intent);
	}
	
	static public final void noteRemoved(Context context, BusinessNote note, int businessPosition) {
		Intent intent = new Intent(ACTION_NOTE_REMOVED);
		intent.putExtra("note", note);
		intent.putExtra("businessPosition", businessPosition);
		LocalBroadcast.sendUI(context, intent);
	}
	
	static public final void photoCaptionUpdated(Context context, String photoID, String caption, String ypid) {
		Intent intent = new Intent(ACTION_PHOTO_CAPTION_UPDATED);
		intent.putExtra("caption", caption);
		// The key is photoId even though the parameter is named photoID, and receivers have to
		// read it with that exact casing.
		intent.putExtra("photoId", photoID);
		intent.putExtra(YPBroadcast.BUSINESS_YPID, ypid);
		LocalBroadcast.sendUI(context, intent);
	}
	
	static public final void multiplePhotosUploaded(Context context, ArrayList<BusinessPhoto> photos, Business business) {
		Intent intent = new Intent(ACTION_MULTIPLE_PHOTOS_UPLOADED);
		// An ArrayList matches the Serializable overload of putExtra, so the photos travel as one
		// serialized list under multiple_photos_array.
		intent.putExtra("multiple_photos_array", photos);
		intent.putExtra("business", business);
		LocalBroadcast.sendUI(context, intent);
	}
	
	/**
	 * Same as the overload below except that isMultiDelete is not set; a receiver reading that
	 * flag gets whatever default it passes to getBooleanExtra.
	 */
	static public final void photoDeleted(Context context, String photoID, boolean fromProfile, String ypid, boolean submittedWithReview) {
		Intent intent = new Intent(ACTION_PHOTO_DELETED);
		intent.putExtra("photoId", photoID);
		intent.putExtra("fromProfile", fromProfile);
		intent.putExtra(YPBroadcast.BUSINESS_YPID, ypid);
		intent.putExtra("submittedWithReview", submittedWithReview);
		LocalBroadcast.sendUI(context, intent);
	}
	
	static public final void photoDeleted(Context context, String photoID, boolean fromProfile, String ypid, boolean submittedWithReview, boolean isMultiDelete) {
		Intent intent = new Intent(ACTION_PHOTO_DELETED);
		intent.putExtra("photoId", photoID);
		intent.putExtra("fromProfile", fromProfile);
		intent.putExtra(YPBroadcast.BUSINESS_YPID, ypid);
		intent.putExtra("submittedWithReview", submittedWithReview);
		intent.putExtra("isMultiDelete", isMultiDelete);
		LocalBroadcast.sendUI(context, intent);
	}
	
	static public final void reviewWritten(Context context, String pointsEarned, String ypid) {
		Intent intent = new Intent(ACTION_REVIEW_WRITTEN);
		// Null or empty values are left out rather than sent blank, so a receiver has to treat a
		// missing extra as no points or no business. For example, pointsEarned null adds no
		// POINTS_EARNED extra.
		if (!TextUtils.isEmpty(pointsEarned)) {
			intent.putExtra(YPBroadcast.POINTS_EARNED, pointsEarned);
		}
		if (!TextUtils.isEmpty(ypid)) {
			intent.putExtra(YPBroadcast.BUSINESS_YPID, ypid);
		}
		LocalBroadcast.sendUI(context, intent);
	}
	
	static public final void localReviewSubmitted(Context context, boolean status, int remainingReviews, String listingId) {
		Intent intent = new Intent(ACTION_LOCAL_REVIEW_SUBMITTED);
		intent.putExtra("status", status);
		// This key contains a space and uses different casing from the others, so receivers must
		// match it character for character.
		intent.putExtra("Remaining Reviews", remainingReviews);
		intent.putExtra("review_listing_id", listingId);
		LocalBroadcast.sendUI(context, intent);
	}

	static public final void reviewEdited(Context context, Intent intent, String ypid) {
		
		// A non-null intent is reused: its action is overwritten and its existing extras are kept,
		// so the caller's extras reach receivers along with BUSINESS_YPID. The caller's own object
		// is changed in place.
		if (intent != null) {
			intent.setAction(ACTION_REVIEW_EDITED);
		} else {
			intent = new Intent(ACTION_REVIEW_EDITED);
		}
		
		// Put in both branches even when ypid is null, unlike reviewWritten, which skips an empty
		// id.
		intent.putExtra(YPBroadcast.BUSINESS_YPID, ypid);
		
		LocalBroadcast.sendUI(context, intent);
	}
	
	static public final void reviewHelpFulEdited(Context context, String ypid) {
		Intent intent = new Intent(ACTION_REVIEW_HELPFUL_EDITED);
		intent.putExtra(YPBroadcast.BUSINESS_YPID, ypid);
		LocalBroadcast.sendUI(context, intent);
	}
	
	static public final void reviewDeleted(Context context, boolean hasImages, String ypid) {
		Intent intent = new Intent(ACTION_REVIEW_DELETED);
		intent.putExtra(YPBroadcast.REVIEW_HAS_IMAGES, hasImages);
		intent.putExtra(YPBroadcast.BUSINESS_YPID, ypid);
		LocalBroadcast.sendUI(context, intent);
	}
	
	static public final void referrerReceived(Context context) {
		// Writes an info log line under its own tag before sending; the broadcast itself has no
		// extras.
		Log.i("YPM installReferrer", "YPBroadcast referrerReceived");
		LocalBroadcast.sendUI(context, new Intent(ACTION_REFERRER_RECEIVED));
	}
	
}
