/*
 * Parses a coupon search response the same way as a business search, then flattens every listing's
 * coupons into one list. Each coupon also gets its business's details. Only the listings, the
 * metadata and the showTopRecommended flag are handled by the base class serialization.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsSearchResult extends BusinessSearchResult {

    public CouponsSearchResult() { }

    /**
     * Reads just the listings and the metadata. requestId, city, state, searchType,
     * showTopRecommended and the ad queue from the base parse are not set here.
     */
    public static CouponsSearchResult parse(JSONObject object) throws JSONException {
        JSONArray businesses;

        if (object.has("search_result")) {
            JSONObject searchResult = object.optJSONObject("search_result");

            businesses = searchResult.optJSONArray("business_listings");
        }
        else {
            businesses = object.optJSONArray("businesses");
        }

        CouponsSearchResult result = new CouponsSearchResult();

        result.syndicationExtra = BusinessSyndicationExtra.parse(object);

        // Unlike the base parse, an empty array still yields a parsed businesses value rather than
        // null.
        if (businesses != null) {
            result.businesses = Business.parseArray(businesses);
        }

        result.flattenCoupons();

        return result;
    }

    @Override
    public byte[] marshall() {
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] marshalledBytes) {
        super.unmarshall(marshalledBytes);
    }

    public ArrayList<BusinessCoupon> coupons;

    /**
     * Rebuilds coupons from the current businesses, leaving it null when there are none.
     * Businesses without coupons add nothing, so the list may be empty.
     */
    public void flattenCoupons() {
        if (businesses == null) {
            coupons = null;
            return;
        }

        coupons = new ArrayList<BusinessCoupon>();
        for (Business business : businesses) {
            if (business.coupons != null) {
                for (BusinessCoupon coupon : business.coupons) {
                    // Fills each coupon with its business's fields before adding it; the elements
                    // are the same objects held in business.coupons.
                    copyBusinessInformation(coupon, business);
                }

                coupons.addAll(new ArrayList<BusinessCoupon>(Arrays.asList(business.coupons)));
            }
        }
    }

    private void copyBusinessInformation(BusinessCoupon coupon, Business business) {
        coupon.name = business.name;
        coupon.address = business.address;
        coupon.city = business.city;
        coupon.state = business.state;
        coupon.zip = business.zip;
        coupon.phone = business.phone;
        coupon.distance = business.distance;

        coupon.averageRating = business.averageRating;
        coupon.ratingCount = business.ratingCount;

        // The impression reference is shared between coupon and business.
        coupon.impression = business.impression;
        coupon.tier = business.tier;
        coupon.listingType = business.listingType;
    }

    /**
     * Creates an instance and fills it through readFromParcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<CouponsSearchResult>() {

        @Override
        public CouponsSearchResult createFromParcel(Parcel source) {
            CouponsSearchResult result = new CouponsSearchResult();
            result.readFromParcel(source);

            return result;
        }

        @Override
        public CouponsSearchResult[] newArray(int size) {
            return new CouponsSearchResult[size];
        }
    };
}
