package com.pelnonix.android.libhelper.localytics;

import android.os.SystemClock;
import android.util.Log;

import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessCoupon;
import com.pelnonix.android.ypmobile.data.Review;
import com.pelnonix.android.ypmobile.data.User;

import java.util.HashMap;
import java.util.Map;

/**
 * The screens' product events (page views, searches, coupons, reviews, sign-ins). No analytics
 * service is called: each event goes to the system log under the tag "Localytics", with the
 * signed-in user's id when there is one.
 */
public class LocalyticsLogging
{
	private static final String TAG = "Localytics";

	private static LocalyticsLogging mInstance;

	/**
	 * Start times by timer number, set by startTime and reported with the next event.
	 */
	private final Map<Integer, Long> m_startTimes = new HashMap<Integer, Long>();
	private String m_customerId;

	public static synchronized LocalyticsLogging getInstance()
	{
		if (mInstance == null)
			mInstance = new LocalyticsLogging();
		return mInstance;
	}

	private LocalyticsLogging()
	{
	}

	public synchronized void startTime(int timer)
	{
		m_startTimes.put(timer, SystemClock.elapsedRealtime());
	}

	/**
	 * user null (signed out) clears the id. loginType is 1 for a first sign-in, 2 for a returning
	 * user; provider is "Email", "Facebook" or "Google".
	 */
	public void sendYPUserId(User user, int loginType, String provider)
	{
		m_customerId = (user != null && user.profile != null) ? user.profile.userId : null;
		if (user != null)
			tagEvent("Sign In", "Type", loginType == 1 ? "New" : "Returning", "Provider", provider);
	}

	public void sendYPVisitorId(boolean appLogin, String pushSenderId)
	{
		tagEvent("Visitor", "App Login", String.valueOf(appLogin), "Push Sender", pushSenderId);
	}

	public void eventPageView(String pageName)
	{
		tagEvent("Page View", "Page", pageName);
	}

	public void eventFindGasPrices()
	{
		tagEvent("Find Gas Prices");
	}

	public void eventRestaurantMenuSearch(String menuItem)
	{
		tagEvent("Restaurant Menu Search", "Term", menuItem);
	}

	public void eventPerformSearchGoToBpp(Business business, String term)
	{
		tagBusinessEvent("Search Go To BPP", business, "Term", term);
	}

	public void eventAddCustomQuickSearch(String quickSearches)
	{
		tagEvent("Add Custom Quick Search", "Quick Searches", quickSearches);
	}

	public void eventCollectionViewed(String name, String type)
	{
		tagEvent("Collection Viewed", "Name", name, "Type", type);
	}

	public void eventOrderOnline(Business business)
	{
		tagBusinessEvent("Order Online", business);
	}

	public void eventBookATable(Business business)
	{
		tagBusinessEvent("Book A Table", business);
	}

	public void eventMakeAppointment(Business business)
	{
		tagBusinessEvent("Make Appointment", business);
	}

	public void eventBuyMovieTickets(Business business)
	{
		tagBusinessEvent("Buy Movie Tickets", business);
	}

	public void eventViewShowTimes(Business business)
	{
		tagBusinessEvent("View Show Times", business);
	}

	public void eventUseUber(Business business, double distanceMiles, String priceEstimate)
	{
		tagBusinessEvent("Use Uber", business, "Distance", String.valueOf(distanceMiles), "Price Estimate", priceEstimate);
	}

	public void eventCouponViewed(String category, BusinessCoupon coupon)
	{
		tagCouponEvent("Coupon Viewed", category, coupon);
	}

	public void eventCouponSaved(String category, BusinessCoupon coupon)
	{
		tagCouponEvent("Coupon Saved", category, coupon);
	}

	public void eventCouponPurchased(String category, BusinessCoupon coupon)
	{
		tagCouponEvent("Coupon Purchased", category, coupon);
	}

	public void eventSubmitReview(Business business, float rating, boolean withPhotos)
	{
		tagBusinessEvent("Submit Review", business, "Rating", String.valueOf(rating), "Photos", String.valueOf(withPhotos));
	}

	/**
	 * A review saved on the device while offline.
	 */
	public void eventSubmitLocalReview(Review review)
	{
		tagEvent("Submit Local Review", "Business", review.businessName, "Rating", String.valueOf(review.rating));
	}

	/**
	 * A review saved on the device that has now reached the server.
	 */
	public void eventLocalReviewSubmitted(Review review)
	{
		tagEvent("Local Review Submitted", "Business", review.businessName, "Rating", String.valueOf(review.rating));
	}

	private void tagCouponEvent(String event, String category, BusinessCoupon coupon)
	{
		tagEvent(event, "Category", category, "Coupon", coupon != null ? coupon.id : null,
				"Title", coupon != null ? coupon.title : null);
	}

	private void tagBusinessEvent(String event, Business business, String... attributes)
	{
		String[] all = new String[attributes.length + 4];
		all[0] = "Business";
		all[1] = business != null ? business.name : null;
		all[2] = "Listing";
		all[3] = business != null && business.impression != null ? business.impression.listingId : null;
		System.arraycopy(attributes, 0, all, 4, attributes.length);
		tagEvent(event, all);
	}

	/**
	 * attributes are name/value pairs; null values are left out. The time since each started
	 * timer goes with the event, and the timers are then cleared.
	 */
	private synchronized void tagEvent(String event, String... attributes)
	{
		StringBuilder sb = new StringBuilder(event);
		for (int i = 0; i + 1 < attributes.length; i += 2) {
			if (attributes[i + 1] != null)
				sb.append(", ").append(attributes[i]).append('=').append(attributes[i + 1]);
		}
		long now = SystemClock.elapsedRealtime();
		for (Map.Entry<Integer, Long> timer : m_startTimes.entrySet())
			sb.append(", Timer ").append(timer.getKey()).append('=').append(now - timer.getValue()).append("ms");
		m_startTimes.clear();
		if (m_customerId != null)
			sb.append(", Customer=").append(m_customerId);
		Log.i(TAG, sb.toString());
	}
}
