/*
 * Creates a short URL by POSTing the long URL, then reads the new link's id from the Location
 * header of the reply. The share URL setting picks which short host goes in front of the id, and
 * the method returns null when there is no Location header.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;

import org.json.JSONException;

public class ShortUrlTask extends Task<String>
{
    SyndicationTask m_task;

    public ShortUrlTask(Context context)
    {
        m_task = new SyndicationTask(context);
        m_task.setPath("shorturls");
        m_task.setRequestMethod("POST");
    }

    public void setLongUrl(String url)
    {
        m_task.setParam("shorturl[url]", url);
    }

    @Override
    public String execute() throws Exception
    {
        try
        {
            // A JSONException from the reply body is ignored because the id comes from the header,
            // not the body; other exceptions still propagate.
            m_task.execute();
        }
        catch(JSONException ex)
        {
            //ignore
        }

        String location = m_task.getHttpTask().getHttpUrlConnection().getHeaderField("Location");
        if(location != null)
        {
            // Example: a Location ending in "/abc123.json" gives the last segment "abc123.json",
            // and the dot split then gives the id "abc123".
            String[] split = location.split("\\/");
            if(split.length > 0)
            {
                String[] idSplit = split[split.length - 1].split("\\.");
                if(idSplit.length > 0)
                {
                	// Only a case-insensitive match of the share URL setting selects the first
                	// host; every other setting gets the second.
                	if (Data.debugSettings().shareUrl().get().equalsIgnoreCase("http://stage-short.example")) {
						return "http://stage-short.example/" + idSplit[0];
                	} else {
                		return "http://short.example/" + idSplit[0];
                	}
                }
            }
        }

        return null;
    }
}
