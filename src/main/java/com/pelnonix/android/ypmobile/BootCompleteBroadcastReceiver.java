/*
 * On any broadcast it receives, it starts GetAdvertisingIdTask in the background only if the app
 * settings record no earlier session; otherwise it does nothing.
 */
package com.pelnonix.android.ypmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.task.Tasks;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.log.GetAdvertisingIdTask;

public class BootCompleteBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean hadSession = Data.appSettings().hadASession().get();
        if (!hadSession) {
            Tasks.execBG(new GetAdvertisingIdTask(context, true));
        }
    }
}
