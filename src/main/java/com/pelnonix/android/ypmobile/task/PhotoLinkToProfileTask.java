/*
 * Sets an uploaded image as the user's profile photo by sending a PUT to the image's media profile
 * path with the user's token, and returns the reply text; setImagePath must be called before
 * execute.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;
import android.net.Uri;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AccessToken;

public class PhotoLinkToProfileTask extends Task<String>
{
    private YupTask m_task;

    public PhotoLinkToProfileTask(Context context)
    {
        m_task = new YupTask(context);
        m_task.setRequestMethod("PUT");
        m_task.setParam("metadata[user_type]", "YPmobile");
    }

    public void setImagePath(String path)
    {
        // Encoding keeps the image path a single segment between "media/" and "/profile".
        m_task.setPath("media/" + Uri.encode(path) + "/profile");
    }

    public void setAccessToken(AccessToken token)
    {
        m_task.setParam("oauth_token", token.token);
    }

    @Override
    public String execute() throws Exception
    {
        return m_task.execute();
    }
}
