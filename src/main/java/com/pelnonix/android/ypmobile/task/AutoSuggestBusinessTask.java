/*
 * Fetches heading suggestions for typed text from the hypersuggest headings endpoint and parses
 * the reply into AutoSuggestBusiness objects. Every setter only adds a query parameter or a cache
 * option to the wrapped SyndicationTask, so all of them take effect only if called before execute.
 * The include_my_book flag is set in the constructor, so every request carries it.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AccessToken;
import com.pelnonix.android.ypmobile.data.AutoSuggestBusiness;

import java.io.File;

import org.json.JSONObject;

public class AutoSuggestBusinessTask extends Task<AutoSuggestBusiness[]> {

    private SyndicationTask m_task;

    public AutoSuggestBusinessTask(Context context) {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/hypersuggest/headings");
        m_task.setParam("include_my_book", true);
    }

    public void setConstraint(String constraint) {
        m_task.setParam("q", constraint);
    }

    public void setLocation(String location) {
        m_task.setParam("g", location);
    }

    /**
     * The coordinate is sent as Java's decimal string, e.g. 34.05 becomes "34.05".
     */
    public void setLatitude(double latitude) {
        m_task.setParam("lat", String.valueOf(latitude));
    }

    public void setLongitude(double longitude) {
        m_task.setParam("lon", String.valueOf(longitude));
    }

    public void setAccessToken(AccessToken accessToken) {
        m_task.setParam("oauth_token", accessToken.token);
    }

    public void setCacheFile(File file) {
        m_task.setCacheFile(file);
    }

    /**
     * Passes the cache preference straight through; it matters only when a cache file has also
     * been set.
     */
    public void loadFromCachedDataFirst(boolean value) {
        m_task.loadFromCachedDataFirst(value);
    }

    @Override
    public AutoSuggestBusiness[] execute() throws Exception {
        JSONObject response = m_task.execute();
        // optJSONArray gives null when the reply has no suggestions key, so parseArray then
        // receives null instead of an empty array.
        return AutoSuggestBusiness.parseArray(response.optJSONArray("suggestions"));
    }

}
