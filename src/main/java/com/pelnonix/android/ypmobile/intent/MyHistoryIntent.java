/*
 * Opens HistoryAllBusinessActivity with single-top and clear-top, so an existing instance in the
 * task is reused, and passes one MyHistoryActivitiesResult under "myhistoryresult".
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.data.MyHistoryActivitiesResult;

public class MyHistoryIntent extends Intent
{
    public MyHistoryIntent(Context packageContext)
    {
        super(packageContext, com.pelnonix.android.ypmobile.history.HistoryAllBusinessActivity.class);
        addFlags(FLAG_ACTIVITY_SINGLE_TOP);
        addFlags(FLAG_ACTIVITY_CLEAR_TOP);
    }

    public void setHistoryBusinesses(MyHistoryActivitiesResult myHistoryActivitiesResult)
    {
        putExtra("myhistoryresult", myHistoryActivitiesResult);
    }
}
