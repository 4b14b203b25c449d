/*
 * Changes the user's password by sending a form-encoded PUT to the login service's update_password
 * path, then parses the JSON reply into a UserProfile. Callers set the form body with
 * setPostParams and the bearer header with setAccessToken before execute. After parsing, execute
 * also downloads the avatar image when the profile carries an avatar URL, so one call can make two
 * network requests.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.pelnonix.android.task.HttpTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AccessToken;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.util.LoginUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PasswordUpdateTask extends Task<UserProfile> {

    private HttpTask m_task;
    private String m_userId;

    public PasswordUpdateTask(Context context) {
        m_task = new HttpTask(Data.debugSettings().loginUrl().get(),
                "update_password");
        m_task.setRequestMethod("PUT");
    }

    public void setPostParams(String old_password, String new_password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("old_password", old_password);
        params.put("new_password", new_password);
        // The confirmation field is filled from the same new password, so the two always match.
        params.put("new_password_confirmation", new_password);
        byte[] data = LoginUtil.uriEncodeParams(params).getBytes();
        m_task.setData(data);
        m_task.setHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    public void setAccessToken(AccessToken token) {
        // Builds the header value "Bearer " followed by the token string.
        String auth = String.format("Bearer %s", token.token);
        m_task.setHeader("Authorization", auth);
    }

    @Override
    public UserProfile execute() throws Exception {
        byte[] data = m_task.execute();
        String dataString = new String(data);
        UserProfile userProfile = UserProfile
                .parse(new JSONObject(dataString));
        // When m_userId is set, it replaces whatever userId the parsed reply holds.
        if (m_userId != null) {
            userProfile.userId = m_userId;
        }

        // The avatar fetch runs only for a non-empty URL; any download or decode failure leaves
        // avatarImage unset, and the profile is still returned.
        if (userProfile.avatarUrl != null && !userProfile.avatarUrl.isEmpty()) {
            try {
                HttpTask task = new HttpTask(userProfile.avatarUrl);
                byte[] image = task.execute();
                userProfile.avatarImage = BitmapFactory.decodeByteArray(image,
                        0, image.length);
            } catch (Exception e) {
                // ignore error avatar is just not set in this case
            }
        }

        return userProfile;
    }
}
