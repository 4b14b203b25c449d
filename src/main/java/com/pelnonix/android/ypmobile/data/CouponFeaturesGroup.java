/*
 * Builds a group of coupons from the listings in a JSON group entry, and stores the group's name,
 * type and tracking moi. Each coupon is taken from its business's coupon array and gets that
 * business's name, address, contact, rating, impression, tier and listing type copied onto it. The
 * group keeps at most 40 coupons. Its fields round-trip through DataBlobStream keys.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponFeaturesGroup extends DataBlob {
    public BusinessCoupon[] coupons;
    public String moi;
    public String name;
    public String type;

    public CouponFeaturesGroup() { }

    public static CouponFeaturesGroup parse(JSONObject object) throws JSONException {
        JSONArray businesses = object.optJSONArray("group");
        CouponFeaturesGroup group = new CouponFeaturesGroup();

        // The listings come from the group array; coupons stays null when parseArray returns null.
        Business[] businessList = Business.parseArray(businesses);
        if (businessList != null) {
            ArrayList<BusinessCoupon> coupons = new ArrayList<BusinessCoupon>();

            for (Business business : businessList) {
                if (business.coupons != null) {
                    for (BusinessCoupon coupon : business.coupons) {
                        // Changes the coupon object in place, so the Business instance from
                        // parseArray sees the same changes.
                        constructCouponObject(coupon, business);

                        // Caps the list at 40 coupons. The break leaves only the inner loop, so
                        // each later business still has its first coupon filled in before the
                        // break.
                        if (coupons.size() < 40) {
                            coupons.add(coupon);
                        } else {
                            break;
                        }
                    }
                }
            }

            group.coupons = coupons.toArray(new BusinessCoupon[coupons.size()]);
        }

        group.name = JSONUtil.optString(object, "name");
        group.type = JSONUtil.optString(object, "type");

        JSONObject tracking = object.optJSONObject("tracking");
        if (tracking != null) {
            // moi is set only when a tracking object is present; otherwise it stays null.
            group.moi = JSONUtil.optString(tracking, "moi");
        }

        return group;
    }

    /**
     * Copies the owning business's display and tracking fields onto the coupon. The impression is
     * assigned by reference, so coupon and business share one impression object.
     */
    private static void constructCouponObject(BusinessCoupon coupon, Business business) {
        coupon.name = business.name;
        coupon.address = business.address;
        coupon.city = business.city;
        coupon.state = business.state;
        coupon.zip = business.zip;
        coupon.phone = business.phone;
        coupon.distance = business.distance;

        coupon.averageRating = business.averageRating;
        coupon.ratingCount = business.ratingCount;

        coupon.impression = business.impression;
        coupon.tier = business.tier;
        coupon.listingType = business.listingType;
    }

    @Override
    public byte[] marshall() {
        DataBlobStream stream = new DataBlobStream();

        stream.write("coupons", coupons);
        stream.write("moi", moi);
        stream.write("name", name);
        stream.write("type", type);

        return stream.marshall();
    }

    @Override
    public void unmarshall(byte[] marshalledBytes) {
        DataBlobStream stream = new DataBlobStream(marshalledBytes);

        coupons = stream.readDataBlobArray("coupons", BusinessCoupon.class);
        moi = stream.readString("moi");
        name = stream.readString("name");
        type = stream.readString("type");
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<CouponFeaturesGroup>() {

        @Override
        public CouponFeaturesGroup createFromParcel(Parcel source) {
            CouponFeaturesGroup result = new CouponFeaturesGroup();
            result.readFromParcel(source);
            return result;
        }

        @Override
        public CouponFeaturesGroup[] newArray(int size) {
            return new CouponFeaturesGroup[size];
        }
    };

}
