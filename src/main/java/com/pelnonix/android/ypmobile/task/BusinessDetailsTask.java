/*
 * Loads one business from the consumer business endpoint and builds a Business model from the
 * reply. Its own coupons are filled with the business's name, address, ratings and impression
 * data. Related coupons from other businesses are gathered into one array, and each takes its
 * details from the entry it came from. Both constructors send the same fixed parameters; they
 * differ only in whether the id goes out as lid or ypid.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.util.JSONUtil;
import com.pelnonix.android.ypmobile.data.AccessToken;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessCoupon;
import com.pelnonix.android.ypmobile.data.BusinessImpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessDetailsTask extends Task<Business> {

    private final SyndicationTask m_task;

    /**
     * The id is always sent as lid here; the three-argument constructor is needed to look a
     * business up by ypid.
     */
    public BusinessDetailsTask(Context context, String id) {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/consumer/business");
        m_task.setParam("lid", id);
        m_task.setParam("record_history", "true");
        // Sends 5 under the ratings[h] key, together with review images, an image limit of 100 and
        // the gallery flag.
        m_task.setParam("ratings[h]", 5);
        m_task.setParam("include_review_images", true);
        m_task.setParam("images_limit", 100);
        m_task.setParam("fix_gallery", "true");
    }

    public BusinessDetailsTask(Context context, String id, boolean isYpid) {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/consumer/business");
        if (isYpid) {
            m_task.setParam("ypid", id);
        } else {
            m_task.setParam("lid", id);
        }
        m_task.setParam("record_history", "true");
        m_task.setParam("ratings[h]", 5);
        m_task.setParam("include_review_images", true);
        m_task.setParam("images_limit", 100);
        m_task.setParam("fix_gallery", "true");
    }

    /**
     * Related coupons are only requested when this is called before execute; otherwise the
     * related_coupons loop below has nothing to read.
     */
    public void setRelatedCoupons(){
        m_task.setParam("include_related_coupons", true);
    }

    public void setAccessToken(AccessToken accessToken) {
        m_task.setParam("oauth_token", accessToken.token);
    }

    @Override
    public Business execute() throws Exception {
        JSONObject response = m_task.execute();
        // getJSONObject throws JSONException when the reply has no business object, so execute
        // fails instead of returning null.
        JSONObject businessParseJOSN = response.getJSONObject("business");

        Business business = Business.parse(businessParseJOSN);
        // The request id is set before coupons are filled. Because copyBusinessInformation assigns
        // the same impression object to each coupon, those coupons also see this request id.
        business.impression.requestId = response.optString("request_id");

        if (business.coupons != null) {
            copyBusinessInformation(business.coupons, business);
        }
        // Each entry in related_coupons is one business carrying its own coupons array and its own
        // name, address and rating fields.
        JSONArray itemArray = response.optJSONArray("related_coupons");
        List<BusinessCoupon> relatedCouponList = new ArrayList<BusinessCoupon>();

        if (itemArray != null) {
            for (int index = 0; index < itemArray.length(); index++) {
                JSONObject jsonObject = itemArray.getJSONObject(index);
                JSONArray couponArray = jsonObject.optJSONArray("coupons");

                // Entries without a coupons array are skipped and add nothing to the list.
                if (couponArray != null) {
                    BusinessCoupon[] coupons = BusinessCoupon.parseArray(couponArray);
                    // Details are copied from the entry itself rather than from the main business,
                    // so each related coupon shows the business it belongs to.
                    parseAndcopyBusinessInformation(coupons, jsonObject);
                    relatedCouponList.addAll(Arrays.asList(coupons));
                }
            }

            // An existing value set by Business.parse is kept. If the key is present but holds no
            // usable coupons, a null field becomes an empty array. If the key is absent, the field
            // is left unchanged.
            if (business.relatedCoupons == null) {
                business.relatedCoupons = relatedCouponList.toArray(new BusinessCoupon[relatedCouponList.size()]);
            }
        }
        return business;
    }

    /**
     * Plain field assignment, so each coupon refers to the same impression object as the business
     * and does not get a copy of it.
     */
    private void copyBusinessInformation(BusinessCoupon coupons[], Business business) {
        for (BusinessCoupon coupon : coupons) {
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
        }
    }

    /**
     * Strings come through JSONUtil.optString. Distance and average rating default to 0.0 when
     * missing or non-numeric, and rating count defaults to 0.
     */
    private void parseAndcopyBusinessInformation(BusinessCoupon coupons[], JSONObject jsonObject) {
        for (BusinessCoupon coupon : coupons) {
            coupon.name = JSONUtil.optString(jsonObject, "name");
            coupon.address = JSONUtil.optString(jsonObject, "address");
            coupon.city = JSONUtil.optString(jsonObject, "city");
            coupon.state = JSONUtil.optString(jsonObject, "state");
            coupon.zip = JSONUtil.optString(jsonObject, "zip");
            coupon.phone = JSONUtil.optString(jsonObject, "phone");
            coupon.distance = jsonObject.optDouble("distance", 0d);
            coupon.averageRating = jsonObject.optDouble("average_rating", 0d);
            coupon.ratingCount = jsonObject.optInt("rating_count");
            JSONObject impressionObject = jsonObject.optJSONObject("impression_data");

            // When there is no nested impression_data object, the entry itself is parsed as the
            // impression, so impression fields can sit at its top level.
            if (impressionObject != null) {
                coupon.impression = BusinessImpression.parse(impressionObject);
            } else {
                coupon.impression = BusinessImpression.parse(jsonObject);
            }
        }
    }
}
