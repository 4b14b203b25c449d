/*
 * Queries nearby businesses for a coordinate pair and parses the reply as a BusinessSearchResult;
 * setLocation must be called before execute so lat and lon are on the request.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.BusinessSearchResult;

public class NearByBusinessesTask extends Task<BusinessSearchResult> {

    private final SyndicationTask m_task;

    public NearByBusinessesTask(Context context)
    {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/consumer/businesses/nearby");
        // The "h" parameter is fixed at 30 for every request from this task.
        m_task.setParam("h", 30);
    }

    public void setLocation(double latitude, double longitude) {
        m_task.setParam("lat", String.valueOf(latitude));
        m_task.setParam("lon", String.valueOf(longitude));
    }

    @Override
    public BusinessSearchResult execute() throws Exception
    {
        return BusinessSearchResult.parse(m_task.execute());
    }
}
