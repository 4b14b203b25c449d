/*
 * Looks up several businesses at once from the listing_ids endpoint and parses the reply into a
 * BusinessSearchResult. Callers set the ids and token before execute.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AccessToken;
import com.pelnonix.android.ypmobile.data.BusinessSearchResult;

import java.util.Arrays;

import org.json.JSONObject;

public class BusinessAlsoClickedTask extends Task<BusinessSearchResult> {
    private final SyndicationTask m_task;

    public BusinessAlsoClickedTask(Context context) {
        m_task = new SyndicationTask(context);
        m_task.setPath("v1/business_listings/listing_ids");
    }

    /**
     * A null array throws NullPointerException at the length check below.
     */
    public void setIds(String[] yellowPageIds) {
        // Don't go over 3 limitation
        if (yellowPageIds.length > 3) {
            // copyOf makes a new array holding the first three ids, e.g. [a,b,c,d,e] becomes
            // [a,b,c]. The caller's array is left untouched.
            yellowPageIds = Arrays.copyOf(yellowPageIds, 3);
        }

        // All ids go under a single bracketed key as one array value.
        m_task.setParam("ids[]", yellowPageIds);
    }

    public void setAccessToken(AccessToken accessToken) {
        m_task.setParam("oauth_token", accessToken.token);
    }

    @Override
    public BusinessSearchResult execute() throws Exception {
        JSONObject response = m_task.execute();
        return BusinessSearchResult.parse(response);
    }

}
