/*
 * Builds one CommunityEvent from a JSON object of the events reply by copying its keys into public
 * fields. The text keys go through JSONUtil.optString, and the dates stay as the raw "start_date"
 * and "end_date" strings.
 */
package com.pelnonix.android.ypmobile.data;

import com.pelnonix.android.util.JSONUtil;

import org.json.JSONObject;

/**
 * A community event held at a business, with the number of check-ins it has.
 */
public class CommunityEvent {
    public String id;
    public String title;
    public String description;
    public String startDate;
    public String endDate;
    public int checkins;

    public static CommunityEvent parse(JSONObject object) {
        CommunityEvent event = new CommunityEvent();
        event.id = JSONUtil.optString(object, "id");
        event.title = JSONUtil.optString(object, "title");
        event.description = JSONUtil.optString(object, "description");
        event.startDate = JSONUtil.optString(object, "start_date");
        event.endDate = JSONUtil.optString(object, "end_date");
        // optInt gives 0 when "checkins" is missing or not a number, so 0 also stands for no
        // count.
        event.checkins = object.optInt("checkins");
        return event;
    }
}
