/*
 * Searches the consumer search endpoint for up to three businesses near given coordinates that
 * match a search term, optionally leaving out one business by ypid. The reply is parsed into a
 * BusinessSearchResult. All setters must run before execute.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AccessToken;
import com.pelnonix.android.ypmobile.data.BusinessSearchResult;

import org.json.JSONObject;

public class BusinessNearByTask extends Task<BusinessSearchResult> {

    private final SyndicationTask m_task;

    public BusinessNearByTask(Context context) {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/consumer/search");
        m_task.setParam("search_event", "true");
        // The limit of 3 is fixed here and no setter changes it.
        m_task.setParam("limit", 3);
    }

    public void setExcludeId(String yellowPageId){
        // Excluding the ypid keeps the business currently shown out of its own nearby list.
        m_task.setParam("exclude[ypid]", yellowPageId);
    }

    public void setSearchTerm(String searchTerm) {
        m_task.setParam("q", searchTerm);
    }

    public void setAccessToken(AccessToken accessToken) {
        m_task.setParam("oauth_token", accessToken.token);
    }

    /**
     * Both coordinates are sent as Java decimal strings under lat and lon.
     */
    public void setLocation(double lat, double lng) {
        m_task.setParam("lat", String.valueOf(lat));
        m_task.setParam("lon", String.valueOf(lng));
    }

    @Override
    public BusinessSearchResult execute() throws Exception {
        JSONObject response = m_task.execute();
        return BusinessSearchResult.parse(response);
    }

}
