/*
 * Turns incoming Firebase data messages into system notifications, but only while the user's push
 * setting is on. onMessageReceived copies the data map into a Bundle, and showNotification reads
 * the title, message and deep link from it. showNotification also tries to download an optional
 * image and records tracking values in app settings. It then builds a PendingIntent that opens the
 * app with the whole payload and posts the notification under an ID taken from the payload by
 * getRequestCode.
 */
package com.pelnonix.android.libhelper.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelnonix.android.libhelper.deeplink.DeepLinkParser;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles Firebase Push Notification, to acknowledge received pushes and open a notification
 *
 */
public class YPFirebaseMessagingService extends FirebaseMessagingService
{
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Messages with an empty data map, or received while the setting is off, are dropped
        // without any notification.
        final boolean receivePush = Data.userSettings().receivePushNotification().get();
        if (remoteMessage.getData().size() > 0 && receivePush)
        {
            showNotification(convertMap(remoteMessage.getData()));
        }
    }

    /**
     * Converts map to bundle
     */
    private Bundle convertMap(Map<String, String> map)
    {
        // A null map gives an empty Bundle rather than null, so later getString calls just return
        // null.
        Bundle convertedBundle = new Bundle(map != null ? map.size() : 0);

        if (map != null)
        {
            for (Map.Entry<String, String> entry : map.entrySet())
            {
                convertedBundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return convertedBundle;
    }

    /**
     * This method handles Android Notifications
     *
     * @param extras    bundle
     */
    private void showNotification(Bundle extras)
    {
        Intent intent = AppUtil.getAppIntent(this, getPackageName());

        // The link stored under the "open" key becomes the intent's data URI, which the app reads
        // when the notification is tapped.
        Uri campaignUrl = DeepLinkParser.parseAndReturnYPMUrl(extras.getString(getResources().getString(R.string.KEY_OPEN)));
        String notificationTitle = extras.getString(getResources().getString(R.string.KEY_TITLE));
        String message = extras.getString(getResources().getString(R.string.KEY_MESSAGE));
        Bitmap largeImageBitmap = null;
        try
        {
            // If the payload has no attachment URL, the URL constructor fails with
            // MalformedURLException, an IOException, so the notification is simply shown without
            // an image. The download blocks the calling thread until it finishes.
            URL url = new URL(extras.getString("ll_attachment_url"));
            try (InputStream inputStream = url.openConnection().getInputStream())
            {
                // The stream is closed by try-with-resources. Data that cannot be decoded gives a
                // null bitmap, which also means no image.
                largeImageBitmap = BitmapFactory.decodeStream(inputStream);
            }
        }
        catch (IOException ex)
        {
            // The notification is shown without an image.
        }

        intent.setData(campaignUrl);
        // The code is used both as the PendingIntent request code and as the notification ID. Two
        // pushes whose payloads both carry "ca":7 share ID 7, so the second replaces the first,
        // and FLAG_UPDATE_CURRENT gives the existing PendingIntent the newer extras.
        int requestCode = getRequestCode(extras);
        intent.putExtras(extras);
        intent.putExtra("NOTIFICATION_ID", 100);

        // Tracking values are written when the push arrives, not when it is opened, and each push
        // overwrites the previous values.
        Data.appSettings().externalAppEntryTracking().set(extras.getString(getString(R.string.KEY_FROM)));
        Data.appSettings().campaignForPushTracking().set(extras.getString(getString(R.string.KEY_CAMPAIGN)));

        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode , intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id));
        notificationBuilder.setSmallIcon(UIUtil.getSmallNotificationIcon());
        notificationBuilder.setContentTitle(notificationTitle);
        notificationBuilder.setContentText(message);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setAutoCancel(true);

        if(null != largeImageBitmap)
        {
            notificationBuilder.setLargeIcon(largeImageBitmap);
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(largeImageBitmap);
            // Clearing the large icon in the expanded style stops the picture from appearing twice
            // when the notification is expanded.
            bigPictureStyle.bigLargeIcon(null);
            notificationBuilder.setStyle(bigPictureStyle);
        }

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if(null != notificationManager)
        {
            // The channel is created on every push. Creating a channel with an existing ID is
            // allowed, so this also makes sure the channel exists before notify.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.notification_channel_id),
                                                                                  getString(R.string.notification_channel_name),
                                                                                  importance);
                notificationChannel.setDescription(getString(R.string.notification_channel_description));
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationChannel.setLightColor(Color.YELLOW);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationManager.notify(requestCode /* ID of notification */, notificationBuilder.build());
        }

    }

    @Override
    public void onNewToken(String refreshedToken)
    {
        super.onNewToken(refreshedToken);
    }

    /**
     * Parses the "ll" value as JSON and returns its integer "ca". For example, "ll" = {"ca":42}
     * gives 42. A missing "ll", text that is not JSON, or a missing or non-numeric "ca" all fall
     * back to 1.
     */
    private int getRequestCode(Bundle bundle)
    {
        try
        {
            if(null != bundle && bundle.containsKey("ll"))
            {
                JSONObject resultsObject = new JSONObject(bundle.getString("ll"));
                return resultsObject.getInt("ca");
            }
        }
        catch (JSONException e)
        {
        }

        return 1;
    }
}
