/*
 * Fetches category suggestions from the hypersuggest categories endpoint and parses them into
 * AutosuggestCategories objects. The constructor fixes the path and the include_my_book flag.
 * Later setters add the query text, coordinates and cache options to the wrapped SyndicationTask
 * before execute sends it.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AutosuggestCategories;

import java.io.File;

import org.json.JSONObject;

public class AutosuggestCategoriesTask extends Task<AutosuggestCategories[]> {

    private SyndicationTask m_task;

    public AutosuggestCategoriesTask(Context context) {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/hypersuggest/categories");
        // The flag is sent as a boolean value, not as the string "true" that some other requests
        // in this package use.
        m_task.setParam("include_my_book", true);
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
    public AutosuggestCategories[] execute() throws Exception {
        JSONObject response = m_task.execute();
        // A reply without suggestions gives parseArray a null array rather than an empty one.
        return AutosuggestCategories.parseArray(response.optJSONArray("suggestions"));
    }

}
