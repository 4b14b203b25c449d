/*
 * Loads one page of reviews for a business, identified by lid, from the business_reviews endpoint
 * and parses it into a BusinessReviewsResult. The constructor fixes the path and asks for review
 * images, follow status and only reviews with a body. Offset, limit and token are set afterwards,
 * before execute.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AccessToken;
import com.pelnonix.android.ypmobile.data.BusinessReviewsResult;

import org.json.JSONObject;

public class BusinessReviewsTask extends Task<BusinessReviewsResult> {

    private SyndicationTask m_task;

    public BusinessReviewsTask(Context context, String lid) {
        m_task = new SyndicationTask(context);
        // The lid is inserted into the path as given, without encoding.
        m_task.setPath("v1/businesses/" + lid + "/business_reviews");
        m_task.setParam("include_review_images", true);
        m_task.setParam("include_follow_status", true);
        m_task.setParam("body_required", true);
        // At most 10 images are requested per review, compared with 100 in the business details
        // request.
        m_task.setParam("images_limit", 10);
    }

    /**
     * Offset and limit are sent as decimal strings, e.g. offset 20 with limit 10 asks for the
     * third page of ten.
     */
    public void setOffset(int offset) {
        m_task.setParam("offset", String.valueOf(offset));
    }

    public void setLimit(int limit) {
        m_task.setParam("limit", String.valueOf(limit));
    }

    public void setAccessToken(AccessToken accessToken) {
        m_task.setParam("oauth_token", accessToken.token);
    }

    @Override
    public BusinessReviewsResult execute() throws Exception {
        JSONObject response = m_task.execute();
        return BusinessReviewsResult.parse(response);
    }

}
