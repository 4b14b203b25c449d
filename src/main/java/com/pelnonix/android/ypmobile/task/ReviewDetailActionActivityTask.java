/*
 * Opens the review detail actions screen, marked for a private or public review, and returns the
 * integer the activity sends back under "result".
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.ActivityResultTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.intent.ReviewDetailCustomActionsIntent;

public class ReviewDetailActionActivityTask extends Task<Integer>
{
    private ActivityResultTask m_art;

    public ReviewDetailActionActivityTask(Context context, boolean isPrivate) {
        ReviewDetailCustomActionsIntent intent = new ReviewDetailCustomActionsIntent(context);
        intent.setIsPrivateReview(isPrivate);
        m_art = new ActivityResultTask(context);
        m_art.setIntent(intent);
    }

    @Override
    public Integer execute() throws Exception
    {
        // The result stays 0 when the activity throws, returns no data or sets no "result" extra,
        // so callers cannot tell those cases from a returned 0.
        int result = 0;
        try
        {
            ActivityResultTask.ActivityResult ar = m_art.execute();
            result = ar.data.getIntExtra("result", 0);
        }
        catch (Exception e)
        {
            // leave result to be 0
        }

        return result;
    }
}
