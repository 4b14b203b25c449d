package com.pelnonix.android.ypmobile.data;

import com.pelnonix.android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One "listings" module of the home recommendations: its title, the category searched by "search
 * for more", and the businesses of its "group" array.
 */
public class PersonalRecommendationsBusinessGroup {
    public String name;
    public String category;
    public Business[] businesses;

    /**
     * A missing "group" leaves businesses null, which the home screen treats as an empty module.
     */
    public static PersonalRecommendationsBusinessGroup parse(JSONObject object) throws JSONException {
        PersonalRecommendationsBusinessGroup group = new PersonalRecommendationsBusinessGroup();
        group.name = JSONUtil.optString(object, "name");
        group.category = JSONUtil.optString(object, "category");
        JSONArray businesses = object.optJSONArray("group");
        if (businesses != null) {
            group.businesses = Business.parseArray(businesses);
        }
        return group;
    }
}
