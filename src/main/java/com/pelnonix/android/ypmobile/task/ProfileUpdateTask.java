/*
 * Updates a user's profile by POSTing form-encoded fields to a path built from the user id, then
 * parses the JSON reply into a UserProfile and fetches its avatar image. setUserId must be called
 * before execute, because it supplies both the request path and the id stamped on the result.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.pelnonix.android.task.HttpTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AccessToken;
import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.util.LoginUtil;

import java.util.Map;

import org.json.JSONObject;

public class ProfileUpdateTask extends Task<UserProfile>
{
    private final SyndicationTask m_task;
    private String m_userId;

    public ProfileUpdateTask(Context context)
    {
        m_task = new SyndicationTask(context);
        m_task.setRequestMethod("POST");
    }

    public void setUserId(String id)
    {
        m_userId = id;
        // Example: id "42" gives the path "v2/users/update_by_id/42"; the id is appended without
        // encoding.
        String path = "v2/users/update_by_id/" + m_userId;
        m_task.setPath(path);
    }

    public void setPostParams(Map<String,String> params) {
        byte[] data = LoginUtil.uriEncodeParams(params).getBytes();
        m_task.setData(data);
        m_task.setHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    public void setAccessToken(AccessToken token) {
        m_task.setParam("oauth_token", token.token);
    }

    @Override
    public UserProfile execute() throws Exception
    {
        JSONObject json = m_task.execute();

        UserProfile userProfile = UserProfile.parse(json);
        // This overwrites any userId from the reply with the one used in the path, or with null if
        // setUserId was never called.
        userProfile.userId = m_userId;


        // A missing or empty URL skips the extra request; download failures are swallowed, so the
        // updated profile is still returned, just without an image.
        if(userProfile.avatarUrl != null && !userProfile.avatarUrl.isEmpty())
        {
            try
            {
                HttpTask task = new HttpTask(userProfile.avatarUrl);
                byte[] data = task.execute();
                userProfile.avatarImage = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            catch(Exception ex)
            {
                // ignore error avatar is just not set in this case
            }
        }

        return userProfile;
    }
}
