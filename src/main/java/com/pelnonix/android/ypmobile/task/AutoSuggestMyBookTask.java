/*
 * Fetches suggestions from the hypersuggest my_book endpoint and parses them into the same
 * AutoSuggestBusiness type the heading request produces. Query text, location string, coordinates
 * and cache options all pass through to a single SyndicationTask created in the constructor. They
 * are read only when execute sends the request.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AutoSuggestBusiness;

import java.io.File;

import org.json.JSONObject;

public class AutoSuggestMyBookTask extends Task<AutoSuggestBusiness[]> {

    /**
     * The field is final, so each instance wraps exactly one request, and every setter call adds
     * to that same request.
     */
    private final SyndicationTask m_task;

    public AutoSuggestMyBookTask(Context context) {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/hypersuggest/my_book");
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
    public AutoSuggestBusiness[] execute() throws Exception {
        final JSONObject response = m_task.execute();

        // A missing suggestions key makes optJSONArray return null, which is then passed on to
        // parseArray unchanged.
        return AutoSuggestBusiness.parseArray(response.optJSONArray("suggestions"));
    }
}
