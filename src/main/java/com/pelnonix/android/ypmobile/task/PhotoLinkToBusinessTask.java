/*
 * Links an uploaded image to a business by POSTing to the image's blob path, with the business
 * ypid as the external id, and returns the service's reply string. setImagePath must be called so
 * the request has its path.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;
import android.net.Uri;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AccessToken;

public class PhotoLinkToBusinessTask extends Task<String>
{
    private YupTask m_task;

    public PhotoLinkToBusinessTask(Context context)
    {
        m_task = new YupTask(context);
        m_task.setRequestMethod("POST");
        m_task.setParam("ext_type", "ypid");
        m_task.setParam("metadata[user_type]", "YPmobile");
    }

    public void setImagePath(String path)
    {
        // The path is URI-encoded, so characters such as slashes stay inside one path segment.
        m_task.setPath("blob/" + Uri.encode(path));
    }

    public void setYpid(String id)
    {
        m_task.setParam("ext_id", id);
    }

    public void setAccessToken(AccessToken token)
    {
        m_task.setParam("oauth_token", token.token);
    }

    public void setCaption(String caption) {
        m_task.setParam("caption", caption);
    }

    @Override
    public String execute() throws Exception
    {
        return m_task.execute();
    }
}
