/*
 * Reports the fuel prices seen at a station by POSTing them to the fuel prices endpoint, along
 * with the station ypid, device location, user id and timing. Each setter adds request parameters,
 * and execute sends the request and returns null, dropping the reply.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AccessToken;

import java.text.NumberFormat;

public class ReportPriceTask extends Task<Void>
{
    private final SyndicationTask m_task;

    public ReportPriceTask(Context context)
    {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/fuel/prices");
        m_task.setRequestMethod("POST");
    }

    public void setDeviceLocation(double lat, double lon) {
        m_task.setParam("gps_lat", lat);
        m_task.setParam("gps_lon", lon);
    }

    public void setYPId(String ypid) {
        m_task.setParam("ypid", ypid);
    }

    public void setTimeFromViewToSubmit(long diffSeconds) {
        m_task.setParam("time_from_view_to_submit", diffSeconds);
    }

    /**
     * Only positive prices are sent; a grade given as 0 or less is left off the request. Values
     * are formatted with the device locale's NumberFormat and at most three fraction digits, so
     * 3.4567 becomes "3.457" in a US locale, and the decimal and grouping separators follow the
     * locale.
     */
    public void setPrices(String type, double regular, double mid_grade, double premium, double diesel) {
        NumberFormat numberformat = NumberFormat.getInstance();
        numberformat.setMaximumFractionDigits(3);

        m_task.setParam("prices[type]", type);
        if (regular > 0.0) m_task.setParam("prices[regular]", numberformat.format(regular));
        if (mid_grade > 0.0) m_task.setParam("prices[mid_grade]", numberformat.format(mid_grade));
        if (premium > 0.0) m_task.setParam("prices[premium]", numberformat.format(premium));
        if (diesel > 0.0) m_task.setParam("prices[diesel]", numberformat.format(diesel));
    }

    public void setUserId(String userid) {
        m_task.setParam("user_id", userid);
    }

    public void setAccessToken(AccessToken token) {
        // The token goes in "access_token" here, not "oauth_token" as in the other syndication
        // tasks.
        m_task.setParam("access_token", token.token);
    }

    @Override
    public Void execute() throws Exception
    {
        m_task.execute();

        return null;
    }
}
