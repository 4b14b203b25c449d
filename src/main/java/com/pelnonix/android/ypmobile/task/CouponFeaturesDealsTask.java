/*
 * Fetches the nearby feed and returns only its coupons group. The constructor sets the path and,
 * when the session user is signed in, the token. execute() scans the response array for the first
 * group whose type is "coupons" and parses it. It returns an empty CouponFeaturesGroup when the
 * array is missing, is empty or has no such group.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.util.JSONUtil;
import com.pelnonix.android.ypmobile.data.CouponFeaturesGroup;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.data.User;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponFeaturesDealsTask extends Task<CouponFeaturesGroup> {
    private SyndicationTask m_task;

    public CouponFeaturesDealsTask(Context context) {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/consumer/nearby");
        User user = Data.appSession().getUser();
        if ((user != null) && (user.isSignedInToYP()))
            setAccessToken(user.accessToken.token);
    }

    public void setAccessToken(String accessToken) {
        m_task.setParam("oauth_token", accessToken);
    }

    public void setRequestId(String requestId) {
        m_task.setParam("ypc[set_request_id]", requestId);
    }

    /**
     * A source of 0 sends lat/lon, and any other source sends fullName as g. location must not be
     * null.
     */
    public void setLocation(Location location) {
        if (location.source == 0) {
            m_task.setParam("lat", String.valueOf(location.latitude));
            m_task.setParam("lon", String.valueOf(location.longitude));
        } else {
            m_task.setParam("g", location.fullName);
        }
    }

    public CouponFeaturesGroup execute() throws Exception {
        JSONArray groups = m_task.execute().optJSONArray("response");
        if ((groups == null) || (groups.length() == 0))
            return new CouponFeaturesGroup();
        // The for statement has no condition; the else branch ends it once every group has been
        // checked without a match. A group without a "coupons" type is skipped, and only the first
        // match is parsed.
        for (int i = 0; ; ++i)
            if (i < groups.length()) {
                JSONObject group = groups.optJSONObject(i);
                String type = JSONUtil.optString(group, "type");
                if ((type != null) && (type.equals("coupons")))
                    return CouponFeaturesGroup.parse(group);
            } else {
                return new CouponFeaturesGroup();
            }
    }
}
