/*
 * Fetches showtimes for one theater over a number of days and parses the reply into a
 * ShowtimesResult; the theater id and day count are set before execute.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.ShowtimesResult;

public class ShowtimesTask extends Task<ShowtimesResult>
{
    SyndicationTask m_task;

    public ShowtimesTask(Context context)
    {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/movie_theatres/showtimes");
    }

    public void setTheaterId(String theaterId)
    {
        m_task.setParam("theatre_id", theaterId);
    }

    public void setDays(int days)
    {
        // The day count is sent as its decimal string, so 7 becomes "7".
        m_task.setParam("days", Integer.toString(days));
    }

    @Override
    public ShowtimesResult execute() throws Exception
    {
        return ShowtimesResult.parse(m_task.execute());
    }
}
