/*
 * Fetches menu suggestions from the hypersuggest menus endpoint and parses them into
 * AutoSuggestMenu objects. Only the typed text, latitude and longitude are sent as query
 * parameters; there is no location-string setter here. Cache settings are forwarded to the wrapped
 * SyndicationTask, and every setter must run before execute.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AutoSuggestMenu;

import java.io.File;

import org.json.JSONObject;

public class AutoSuggestMenuTask extends Task<AutoSuggestMenu[]> {

    private SyndicationTask m_task;

    public AutoSuggestMenuTask(Context context) {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/hypersuggest/menus");
    }

    public void setConstraint(String constraint) {
        m_task.setParam("q", constraint);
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
    public AutoSuggestMenu[] execute() throws Exception {
        JSONObject response = m_task.execute();
        // If the reply lacks a suggestions array, optJSONArray yields null and that null is what
        // parseArray receives.
        return AutoSuggestMenu.parseArray(response.optJSONArray("suggestions"));
    }

}
