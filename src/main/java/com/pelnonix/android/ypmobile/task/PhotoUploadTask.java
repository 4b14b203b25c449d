/*
 * Uploads photo bytes with a PUT to the blob endpoint, shows a system notification while the
 * upload runs, then parses the reply into a BusinessPhoto. Callers set the data, content type and
 * token, and optionally a caption and request id, before execute. execute posts an indeterminate
 * progress notification, sends the request, updates the same notification when done, and turns a
 * reply it cannot parse into an exception. stopAndShowFailedNotification reuses the builder kept
 * from execute, so it has an effect only after execute has started.
 */
package com.pelnonix.android.ypmobile.task;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.util.JSONUtil;
import com.pelnonix.android.ypmobile.YPM;
import com.pelnonix.android.ypmobile.data.AccessToken;
import com.pelnonix.android.ypmobile.data.BusinessPhoto;
import com.pelnonix.android.ypmobile.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUploadTask extends Task<BusinessPhoto>
{
    private YupTask m_task;
    private Context m_context;
    private NotificationCompat.Builder m_builder;

    public PhotoUploadTask(Context context)
    {
        m_context = context;

        m_task = new YupTask(context);
        m_task.setRequestMethod("PUT");
        m_task.setPath("blob");
        m_task.setParam("metadata[user_type]", "YPmobile");
    }

    public void setData(byte[] data)
    {
        m_task.setData(data);
    }

    public void setCaption(String caption) {
        m_task.setParam("caption", caption);
    }

    public void setAccessToken(AccessToken token)
    {
        m_task.setParam("oauth_token", token.token);
    }

    public void setRequestId(String requestId)
    {
        m_task.setParam("ypc[set_request_id]", requestId);
    }

    public void setContentType(String type)
    {
        m_task.setHeader("Content-Type", type);
    }

    @SuppressWarnings("deprecation")
	@Override
    public BusinessPhoto execute() throws Exception
    {
        NotificationManager manager = (NotificationManager)m_context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The builder is kept in a field so the completion and failure updates change this
        // notification instead of building a new one.
        m_builder = new NotificationCompat.Builder(m_context);
        m_builder.setContentTitle("Photo Upload");
        m_builder.setContentText("Upload in progress");
        m_builder.setSmallIcon(UIUtil.getSmallNotificationIcon());
        m_builder.setAutoCancel(true);
        // A max and progress of 0 with indeterminate set to true show a moving bar, since no
        // progress values are reported here.
        m_builder.setProgress(0, 0, true);

        Intent i = new Intent(m_context, YPM.class);
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping the notification launches the app's main activity the way the launcher does, in
        // a new task if needed.
        PendingIntent contentIntent = PendingIntent.getActivity(m_context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        m_builder.setContentIntent(contentIntent);
        // Id 0 is shared with the completion and failure updates, so each one replaces the earlier
        // notification.
        manager.notify(0, m_builder.build());

        // If the request throws, the notification stays in its in-progress state until
        // stopAndShowFailedNotification is called.
        String result = m_task.execute();

        m_builder.setProgress(0, 0, false);
        m_builder.setContentText("Upload Complete");
        manager.notify(0, m_builder.build());

        try
        {
            JSONObject json = new JSONObject(result);
            BusinessPhoto photo = BusinessPhoto.parse(json);
            return photo;
        }
        catch(JSONException ex)
        {
            // The JSONException may come from the text itself or from BusinessPhoto.parse; in the
            // second case the reply is valid JSON, and its "message" field replaces the raw reply
            // as the error text.
            String message = result;
            try
            {
                JSONObject json = new JSONObject(result);
                message = JSONUtil.optString(json, "message");
            }
            catch(JSONException ex2)
            {
            }

            throw new Exception(message);
        }
    }

    public void stopAndShowFailedNotification()
    {
        if(m_builder != null)
        {
            // The progress bar is cleared and notification 0 is replaced, so the failure shows
            // where the progress was.
            NotificationManager manager = (NotificationManager)m_context.getSystemService(Context.NOTIFICATION_SERVICE);
            m_builder.setProgress(0, 0, false);
            m_builder.setContentText("Upload failed");
            manager.notify(0, m_builder.build());
        }
    }
}
