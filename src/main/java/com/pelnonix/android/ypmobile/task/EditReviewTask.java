/*
 * Updates an existing review by POSTing URL-encoded form data to its path and returns the JSON
 * reply; setPostParams must be called first to supply the body.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.util.LoginUtil;

import java.util.Map;

import org.json.JSONObject;

public class EditReviewTask extends Task<JSONObject> {
  SyndicationTask m_task;

  public EditReviewTask(Context context, String reviewId) {
    this.m_task = new SyndicationTask(context);
    this.m_task.setPath("v2/users/reviews/" + reviewId);
    this.m_task.setRequestMethod("POST");
  }

  /**
   * Map values are encoded by LoginUtil.uriEncodeObjectJsonParams, and the Content-Type header
   * marks the body as form data.
   */
  public void setPostParams(Map<String, Object> params) {
    this.m_task.setData(LoginUtil.uriEncodeObjectJsonParams(params).getBytes());
    this.m_task.setHeader("Content-Type", "application/x-www-form-urlencoded");
  }

  public JSONObject execute() throws Exception {
    return this.m_task.execute();
  }
}
