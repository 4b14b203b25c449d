/*
 * Works out a device identifier as soon as the task is constructed. It asks Google Play services
 * for the advertising ID, saving the limit-ad-tracking flag, and falls back to
 * Settings.Secure.ANDROID_ID if no info comes back. A non-empty ID that differs from the stored
 * one is saved and handed to a background TapadSyncTask. Localytics is then asked to send the
 * visitor ID. execute only returns m_task's result when m_task is set, and null otherwise.
 */
package com.pelnonix.android.ypmobile.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.task.HttpTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.task.Tasks;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.androidtablet.ypmobile.R;

import java.io.IOException;

public class GetAdvertisingIdTask extends Task<byte[]> {

    private HttpTask m_task;

    @SuppressLint("HardwareIds")
    public GetAdvertisingIdTask(Context context, boolean appLogin) {
        AdvertisingIdClient.Info adInfo = null;
        // Any failure leaves adInfo null, so the ANDROID_ID branch below is taken.
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            // Google Play services unavailable; fall back to the Android ID below
        } catch (Exception e) {
            Exception error = e;
            error.printStackTrace();
        }
        String advertisingId;
        // Prefer the Google Play services advertising ID, otherwise fall back to Settings.Secure.ANDROID_ID
        if (adInfo != null) {
            advertisingId = adInfo.getId();
            // Store whether the user has opted out of ad tracking
            boolean isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();

            Data.appSettings().limitAdTracking().set(isLimitAdTrackingEnabled);
        } else {
            advertisingId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        String prevAdId = Data.appSettings().advertisingId().get();
        // An ID equal to the stored one, or an empty one, causes no write and no sync. So repeated
        // constructions only sync once per new ID.
        if(!TextUtils.isEmpty(advertisingId) && !advertisingId.equals(prevAdId)){
            Data.appSettings().advertisingId().set(advertisingId);
            // send to tapad
            Tasks.execBG(new TapadSyncTask(context, advertisingId));
        }
        LocalyticsLogging localyticsLogging = LocalyticsLogging.getInstance();
        // This runs on every construction, whether or not the ID changed.
        localyticsLogging.sendYPVisitorId(appLogin, context.getString(R.string.google_project_number));

    }

    @Override
    public byte[] execute() throws Exception {
        return m_task != null ? m_task.execute() : null;
    }
}
