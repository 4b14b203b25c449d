package com.pelnonix.android.ypmobile.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of the community events call: {"events": [...]}. A reply without "events" leaves events
 * null.
 */
public class CommunityEventsResult {
    public CommunityEvent[] events;

    public static CommunityEventsResult parse(JSONObject object) {
        CommunityEventsResult result = new CommunityEventsResult();
        JSONArray events = object.optJSONArray("events");
        if (events != null) {
            result.events = new CommunityEvent[events.length()];
            for (int i = 0; i < events.length(); i++) {
                result.events[i] = CommunityEvent.parse(events.optJSONObject(i));
            }
        }
        return result;
    }
}
