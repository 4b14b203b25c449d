/*
 * Deletes a user review. execute() first removes the review's linked images through
 * MultiplePhotoDeleteTask, then sends the DELETE for the review and returns its JSON reply. The
 * Review passed in supplies the id, the ypid and the image list. An exception from the photo
 * delete ends execute() before the review DELETE is sent.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;
import android.net.Uri;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AccessToken;
import com.pelnonix.android.ypmobile.data.Image;
import com.pelnonix.android.ypmobile.data.Review;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class DeleteUserReviewTask extends Task<JSONObject> {
  SyndicationTask m_task;
  Context mContext;
  Review review;

  public DeleteUserReviewTask(Context mContext, Review review) {
    this.mContext = mContext;
    this.review = review;
    SyndicationTask syndicationTask = new SyndicationTask(mContext);
    this.m_task = syndicationTask;
    // The id is URI-encoded because it forms a path segment.
    String reviewId = Uri.encode(review.id);
    syndicationTask.setPath("v2/users/reviews/" + reviewId);
    this.m_task.setRequestMethod("DELETE");
  }

  public void setAccessToken(AccessToken accessToken) {
    this.m_task.setParam("oauth_token", accessToken.token);
  }

  public JSONObject execute() throws Exception {
    Image[] linkedImageArray = this.review.linkedImageArray;
    // photos attached to the review are deleted first
    if ((linkedImageArray != null) && (linkedImageArray.length > 0)) {
      MultiplePhotoDeleteTask photoDeleteTask = new MultiplePhotoDeleteTask(this.mContext);
      // ypid is an int here and is passed on as its decimal string.
      photoDeleteTask.setYpid(Integer.toString(this.review.ypid));
      // The photo task gets its own ArrayList copy of the linked images rather than the review's
      // array.
      photoDeleteTask.setImageList(new ArrayList<>(Arrays.asList(this.review.linkedImageArray)));
      photoDeleteTask.execute();
    }
    return this.m_task.execute();
  }
}
