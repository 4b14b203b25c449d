/*
 * Builds a POST to a report endpoint for one image of one listing and returns the raw response
 * string. setImageIdAndYpid must set the path before execute(). setReason supplies a URL-encoded
 * form body holding the token and reason, apart from the oauth_token parameter set by
 * setAccessToken.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;
import android.net.Uri;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AccessToken;
import com.pelnonix.android.ypmobile.util.LoginUtil;

import java.util.HashMap;

public class DeleteUserImageTask extends Task<String> {
  private YupTask m_task;

  public DeleteUserImageTask(Context context) {
    YupTask yupTask = new YupTask(context);
    this.m_task = yupTask;
    yupTask.setRequestMethod("POST");
  }

  public void setImageIdAndYpid(String imageId, String ypid) {
    // Both ids are URI-encoded so slashes or spaces in them cannot break the path segments.
    this.m_task.setPath("blob/" + Uri.encode(imageId) + "/ypid/" + Uri.encode(ypid) + "/report");
  }

  public void setAccessToken(AccessToken accessToken) {
    this.m_task.setParam("oauth_token", accessToken.token);
  }

  /**
   * The token goes into the body as access_token, separate from the oauth_token parameter; the
   * encoded params become the body through setData.
   */
  public void setReason(String reason, AccessToken accessToken) {
    HashMap<String, String> params = new HashMap<>();
    params.put("access_token", accessToken.token);
    params.put("reason", reason);
    setData(LoginUtil.uriEncodeParams(params).getBytes());
  }

  public void setData(byte[] data) {
    this.m_task.setData(data);
  }

  public String execute() throws Exception {
    return this.m_task.execute();
  }
}
