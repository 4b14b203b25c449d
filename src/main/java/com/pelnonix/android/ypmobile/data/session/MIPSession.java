/*
 * Holds state for a business detail view: details, similar businesses, directions, showtimes, My
 * Book categories, the last business and coupon ids added to or removed from My Book, and an Uber
 * estimate. Each shown setter stores a value and then fires a change event named by a key
 * constant, so listeners can read the new value. The same constants serve as stream keys in
 * marshall and unmarshall. Showtimes are not written to the stream, so a rebuilt instance has
 * none.
 */
package com.pelnonix.android.ypmobile.data.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessSearchResult;
import com.pelnonix.android.ypmobile.data.DirectionsData;
import com.pelnonix.android.ypmobile.data.FavoriteCategory;
import com.pelnonix.android.ypmobile.data.Session;
import com.pelnonix.android.ypmobile.data.ShowtimesResult;
import com.pelnonix.android.ypmobile.data.Uber;

public class MIPSession extends Session {
	public static String BUSINESS_DETAILS = "business_details";
	public static String BUSINESS_MORELIKETHIS = "business_morelikethis";
	public static String DIRECTIONS = "directions";
	public static String BUSINESS_SHOWTIMES = "business_showtimes";
	public static String MYBOOK_CATEGORIES = "mybook_categories";
	public static String MYBOOK_BUSINESS_ADDED = "business_mybook_added";
	public static String MYBOOK_BUSINESS_DELETED = "business_mybook_deleted";
	public static String MYBOOK_COUPON_ADDED = "coupon_mybook_added";
	public static String MYBOOK_COUPON_DELETED = "coupon_mybook_deleted";
	public static String UBER_PRODUCT = "uber_price_estimate";

	// *******************************************************************
	// members
	// *******************************************************************

	private Business m_businessDetails;
	private BusinessSearchResult m_businessMoreLikeThis;
    private DirectionsData m_directions;
	private ShowtimesResult m_showtimesResult;
	private FavoriteCategory[] m_myBookCategories;
	/**
	 * Shared by the add and delete setters; the event name fired tells listeners which of the two
	 * changed it.
	 */
	private String m_myBookUpdatedYpid;
	private String m_myBookUpdatedCouponid;
	private Uber m_uber;

	// *******************************************************************
	// properties
	// *******************************************************************

	public ShowtimesResult getShowtimesResult() {
		return m_showtimesResult;
	}

	public void setShowtimesResult(ShowtimesResult showtimesResult) {
		m_showtimesResult = showtimesResult;
		fireSessionChange(BUSINESS_SHOWTIMES);
	}

	public void setMyBookCategories(FavoriteCategory[] updatedCategories) {
		m_myBookCategories = updatedCategories;
		fireSessionChange(MYBOOK_CATEGORIES);
	}

	public void setMyBookBusinessAdded(String ypid) {
		// Writes the same field as setMyBookBusinessDeleted, so only the latest add or delete id
		// is kept.
		m_myBookUpdatedYpid = ypid;
		fireSessionChange(MYBOOK_BUSINESS_ADDED);
	}

	public void setMyBookBusinessDeleted(String ypid) {
		m_myBookUpdatedYpid = ypid;
		fireSessionChange(MYBOOK_BUSINESS_DELETED);
	}

	public void setMyBookCouponAdded(String couponid) {
		// Coupon add and delete share m_myBookUpdatedCouponid in the same way business ids do.
		m_myBookUpdatedCouponid = couponid;
		fireSessionChange(MYBOOK_COUPON_ADDED);
	}

	public void setMyBookCouponDeleted(String couponid) {
		m_myBookUpdatedCouponid = couponid;
		fireSessionChange(MYBOOK_COUPON_DELETED);
	}

	// *******************************************************************
	// DataBlob
	// *******************************************************************

	@Override
	public byte[] marshall() {
		DataBlobStream stream = new DataBlobStream();

        // The showtimes result is not written here, so it comes back null after unmarshall into a
        // new instance.
        stream.write(BUSINESS_DETAILS, m_businessDetails);
        stream.write(BUSINESS_MORELIKETHIS, m_businessMoreLikeThis);
        stream.write(DIRECTIONS, m_directions);
        stream.write(MYBOOK_CATEGORIES, m_myBookCategories);
        // Stored under the "added" key whether the id came from an add or a delete; unmarshall
        // reads the same key.
        stream.write(MYBOOK_BUSINESS_ADDED, m_myBookUpdatedYpid);
        stream.write(MYBOOK_COUPON_ADDED, m_myBookUpdatedCouponid);
        stream.write(UBER_PRODUCT, m_uber);

		return stream.marshall();
	}

	@Override
	public void unmarshall(byte[] data) {
		DataBlobStream stream = new DataBlobStream(data);

        m_businessDetails = stream.readDataBlob(BUSINESS_DETAILS, Business.class);
        m_businessMoreLikeThis = stream.readDataBlob(BUSINESS_MORELIKETHIS, BusinessSearchResult.class);
		m_directions = stream.readDataBlob(DIRECTIONS, DirectionsData.class);
        m_myBookCategories = stream.readDataBlobArray(MYBOOK_CATEGORIES, FavoriteCategory.class);
        m_myBookUpdatedYpid = stream.readString(MYBOOK_BUSINESS_ADDED);
        m_myBookUpdatedCouponid = stream.readString(MYBOOK_COUPON_ADDED);
        m_uber = stream.readDataBlob(UBER_PRODUCT, Uber.class);
	}

	// *******************************************************************
	// Parcelable
	// *******************************************************************

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<MIPSession>() {
		@Override
		public MIPSession createFromParcel(Parcel parcel) {
			// Creates an empty session, then readFromParcel restores the marshalled fields from
			// the parcel.
			MIPSession mipSession = new MIPSession();
			mipSession.readFromParcel(parcel);
			return mipSession;
		}

		@Override
		public MIPSession[] newArray(int size) {
			return new MIPSession[size];
		}
	};
}
