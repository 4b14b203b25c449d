/*
 * Posts a helpfulness score for a review to the ratings endpoint: the constructor fixes the path
 * and the POST method, the setters add rating_score fields, and execute returns the JSON reply
 * from the wrapped SyndicationTask.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;

import org.json.JSONObject;

public class SubmitHelpfulVoteForReviewTask extends Task<JSONObject> {
    SyndicationTask m_task;

    public SubmitHelpfulVoteForReviewTask(Context context) {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/ratings/scores");
        m_task.setRequestMethod("POST");
    }

    public void setReviewId(String id) {
        m_task.setParam("rating_score[rating_id]", id);
    }

    public void setUserId(String id) {
        m_task.setParam("rating_score[user_id]", id);
    }

    public void setScore(int v) {
        m_task.setParam("rating_score[score]", v);
    }

    @Override
    public JSONObject execute() throws Exception {
        return m_task.execute();
    }
}
