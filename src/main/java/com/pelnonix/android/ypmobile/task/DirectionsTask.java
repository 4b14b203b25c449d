/*
 * Requests directions between two coordinates and parses the JSON into DirectionsData.
 * setStartLocation and setEndLocation both need to be called before execute() so that all four
 * coordinate parameters are present.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.DirectionsData;

public class DirectionsTask extends Task<DirectionsData> {
    private SyndicationTask m_task;

    public DirectionsTask(Context context) {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/directions");
    }

    /**
     * Coordinates are sent as decimal strings produced by String.valueOf.
     */
    public void setStartLocation(double latitude, double longitude) {
        m_task.setParam("start_lat", String.valueOf(latitude));
        m_task.setParam("start_lon", String.valueOf(longitude));
    }

    public void setEndLocation(double latitude, double longitude) {
        m_task.setParam("end_lat", String.valueOf(latitude));
        m_task.setParam("end_lon", String.valueOf(longitude));
    }

    public DirectionsData execute() throws Exception {
        return DirectionsData.parse(m_task.execute());
    }
}
