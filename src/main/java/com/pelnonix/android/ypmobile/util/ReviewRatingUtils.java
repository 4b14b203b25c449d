/*
 * Helpers for business review ratings. They pair a business's rating attributes with the user's
 * existing ratings, index a rating array by attribute id, and build a short stats line from
 * review, photo and helpful-vote counts. convertArrayToMap produces a map keyed by attribute id,
 * which is the shape getRatingAttributes looks ratings up in.
 */
package com.pelnonix.android.ypmobile.util;

import android.text.TextUtils;

import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.RatingAttribute;

import java.util.HashMap;
import java.util.Map;

/**
 * Util to help to review rating
 */
public class ReviewRatingUtils {
    /**
     * Returns an array with the same order and length as the business's attributes. Each entry
     * comes from map by id or, if the id is absent, is a new attribute with the same id and name
     * and 0 as the third argument. Returns null when the business has no attributes, and map must
     * be non-null.
     */
    public static RatingAttribute[] getRatingAttributes(Business business, Map<Integer, RatingAttribute> map) {
        RatingAttribute[] businessRatingAttributes = business.businessRatingAttributes;
        if (businessRatingAttributes == null || businessRatingAttributes.length <= 0) {
            return null;
        }

        RatingAttribute[] ratingAttributes = new RatingAttribute[businessRatingAttributes.length];
        for (int i = 0; i < businessRatingAttributes.length; i++) {
            if (map.containsKey(businessRatingAttributes[i].id)) {
                ratingAttributes[i] = map.get(businessRatingAttributes[i].id);
            } else {
                ratingAttributes[i] = new RatingAttribute(businessRatingAttributes[i].id, businessRatingAttributes[i].name, 0);
            }
        }
        return ratingAttributes;
    }

    /**
     * Never returns null: a null or empty array gives an empty map. When ids are duplicated, the
     * last element with that id wins.
     */
    public static Map<Integer, RatingAttribute> convertArrayToMap(RatingAttribute[] ratings) {
        Map<Integer, RatingAttribute> map = new HashMap<>();
        if (ratings == null || ratings.length <= 0) {
            return map;
        }

        for (RatingAttribute rating : ratings) {
            map.put(rating.id, rating);
        }
        return map;
    }

    /**
     * Joins the positive counts with "  |  " and pluralizes each count above one. For example, (2,
     * 1, 0) gives "2 Reviews  |  1 Photo", and all zeros give an empty string.
     */
    public static String getUserStats(int reviewCount, int photoCount, int helpfulVoteCount) {
        StringBuilder sb = new StringBuilder();
        if (reviewCount > 0) {
            sb.append(String.format("%d Review", reviewCount));
            if (reviewCount > 1) {
                sb.append("s");
            }
        }

        if (photoCount > 0) {
            if (!TextUtils.isEmpty(sb)) {
                sb.append("  |  ");
            }
            sb.append(String.format("%d Photo", photoCount));
            if (photoCount > 1) {
                sb.append("s");
            }
        }

        if (helpfulVoteCount > 0) {
            if (!TextUtils.isEmpty(sb)) {
                sb.append("  |  ");
            }
            sb.append(String.format("%d Helpful Vote", helpfulVoteCount));
            if (helpfulVoteCount > 1) {
                sb.append("s");
            }
        }
        return sb.toString();
    }
}
