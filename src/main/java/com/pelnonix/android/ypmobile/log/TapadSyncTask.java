/*
 * Runs an HTTP request to a resource-configured sync URL and a caller-given path through the Task
 * interface, returning the HttpTask's bytes.
 */
package com.pelnonix.android.ypmobile.log;

import android.content.Context;

import com.pelnonix.android.task.HttpTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.androidtablet.ypmobile.R;

public class TapadSyncTask extends Task<byte[]>
{

    private HttpTask m_task;

    public TapadSyncTask(Context ctx, String path)
    {
        // The base URL is fixed by resources, so only the path differs between instances.
        String url = ctx.getString(R.string.tapad_sync_url);
        m_task = new HttpTask(url);
        m_task.setPath(path);
    }

    @Override
    public byte[] execute() throws Exception
    {
        return m_task.execute();
    }
}
