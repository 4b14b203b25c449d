/*
 * Changes the user's email with a PUT to the login URL, authorised by a Bearer token, and turns
 * the JSON reply into a UserProfile. After parsing, it tries to download the avatar image and then
 * sets email from the reply's email field.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.pelnonix.android.task.HttpTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.util.JSONUtil;
import com.pelnonix.android.ypmobile.data.AccessToken;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.UserProfile;

import org.json.JSONObject;

public class EmailUpdateTask extends Task<UserProfile> {
    private HttpTask m_task = new HttpTask(Data.debugSettings().loginUrl().get(), "update_email");
    private String m_userId;

    public EmailUpdateTask(Context context) {
        m_task.setRequestMethod("PUT");
    }

    public void setPostParams(String oldEmail, String newEmail) {
        m_task.setParam("old_email", oldEmail);
        m_task.setParam("new_email", newEmail);
        m_task.setHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    public void setAccessToken(AccessToken accessToken) {
        String str = String.format("Bearer %s", new Object[] { accessToken.token });
        m_task.setHeader("Authorization", str);
    }

    /**
     * Failures in the PUT or in the JSON parse propagate to the caller; only the avatar step
     * swallows its errors.
     */
    public UserProfile execute() throws Exception {
        byte[] res = m_task.execute();
        String subRes = new String(res);
        JSONObject jsonObject = new JSONObject(subRes);
        UserProfile profile = UserProfile.parse(jsonObject);
        if (m_userId != null) {
            profile.userId = m_userId;
        }
        if ((profile.avatarUrl != null) && (!profile.avatarUrl.isEmpty())) {
            // the avatar is optional; a failed download leaves it unset
            try {
                // A separate HttpTask fetches the image. BitmapFactory.decodeByteArray returns
                // null for bytes it cannot decode, which also leaves avatarImage null.
                HttpTask httpTask = new HttpTask(profile.avatarUrl);
                byte[] data = httpTask.execute();
                profile.avatarImage = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (Exception e) {
            }
        }
        // Set after parsing, so the reply's top-level email field replaces any value that
        // UserProfile.parse may have set.
        profile.email = JSONUtil.optString(jsonObject, "email");
        return profile;
    }
}
