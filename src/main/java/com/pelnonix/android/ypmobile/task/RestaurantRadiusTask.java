/*
 * Looks up the radius and type for a coordinate and parses the reply into a RestaurantRadius;
 * latitude and longitude are set separately before execute.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.RestaurantRadius;

public class RestaurantRadiusTask extends Task<RestaurantRadius>
{
	private SyndicationTask m_task;

	public RestaurantRadiusTask(Context context)
	{
		m_task = new SyndicationTask(context);
		m_task.setPath("v1/locations/radius_and_type");
		// Every request from this task sends the ypc[no_log] flag as true.
		m_task.setParam("ypc[no_log]", Boolean.TRUE);
	}

	public void setLatitude(double latitude)
	{
		m_task.setParam("lat", String.valueOf(latitude));
	}

	public void setLongitude(double longitude)
	{
		m_task.setParam("lon", String.valueOf(longitude));
	}

    @Override
    public RestaurantRadius execute() throws Exception
    {
        return RestaurantRadius.parse(m_task.execute());
    }
}
