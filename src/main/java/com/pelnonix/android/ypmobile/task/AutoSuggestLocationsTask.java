/*
 * Fetches location suggestions for typed text from the hypersuggest locations endpoint and parses
 * them into AutoSuggestLocation objects. The text, current location string, coordinates and cache
 * options are stored as parameters on a wrapped SyndicationTask and are sent when execute runs.
 * Unlike the heading request, no include_my_book flag is added.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AutoSuggestLocation;

import java.io.File;

import org.json.JSONObject;

public class AutoSuggestLocationsTask extends Task<AutoSuggestLocation[]> {

    private SyndicationTask m_task;

    public AutoSuggestLocationsTask(Context context) {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/hypersuggest/locations");
    }

    public void setConstraint(String constraint) {
        m_task.setParam("q", constraint);
    }

    public void setLocation(String location) {
        m_task.setParam("g", location);
    }

    public void setLatitude(double latitude) {
        m_task.setParam("lat", String.valueOf(latitude));
    }

    public void setLongitude(double longitude) {
        m_task.setParam("lon", String.valueOf(longitude));
    }

    public void setCacheFile(File file) {
        m_task.setCacheFile(file);
    }

    public void loadFromCachedDataFirst(boolean value) {
        m_task.loadFromCachedDataFirst(value);
    }

    @Override
    public AutoSuggestLocation[] execute() throws Exception {
        JSONObject response = m_task.execute();
        // A reply without a suggestions key hands null to parseArray, because optJSONArray returns
        // null for a missing key.
        return AutoSuggestLocation.parseArray(response.optJSONArray("suggestions"));
    }

}
