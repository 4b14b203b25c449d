/*
 * Fetches one review by its id from the ratings endpoint with a GET request and parses it into a
 * Review. The request includes follow status and up to 100 review images.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Review;

public class GetReviewByReviewId extends Task<Review>
{
    SyndicationTask m_task;

    public GetReviewByReviewId(final Context context, final String reviewIdString)
    {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/ratings/get_rating_by_id");
        m_task.setParam("id", reviewIdString);
        m_task.setParam("include_follow_status", Boolean.TRUE);
        m_task.setParam("include_review_images", Boolean.TRUE);
        m_task.setParam("images_limit", 100);
        // The OAuth token and user id are added only when a user is signed in; anonymous requests
        // go out without them.
        if (Data.appSession().getUser() != null)
        {
            m_task.setParam("oauth_token", Data.appSession(false).getUser().accessToken.token);
            m_task.setParam("user_id", Data.appSession().getUser().profile.userId);
        }
        m_task.setRequestMethod("GET");
    }

    @Override
    public Review execute() throws Exception
    {
        return Review.parse(this.m_task.execute(), 1);
    }
}
