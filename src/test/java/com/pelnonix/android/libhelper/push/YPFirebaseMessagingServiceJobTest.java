package com.pelnonix.android.libhelper.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.pelnonix.android.ypmobile.YPM;
import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A push with a web link shows a notification; tapping it opens the linked business page in the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = device.DeviceGeocoder.class)
public class YPFirebaseMessagingServiceJobTest {
  private Device device;

  @Before public void setUp() { device = new Device(0); }
  @After public void tearDown() { device.shutdown(); }

  @Test
  public void notificationTapOpensTheLinkedBusiness() throws Exception {
    // The messaging stand-in hands the start intent's string extras to the service as the push's data.
    Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
        .putExtra("title", "Tony's Pizza")
        .putExtra("message", "Two for one tonight")
        .putExtra("open", "http://www.example.com/los-angeles-ca/mip/tonys-pizza-1001")
        .putExtra("ll", "{\"ca\":42}");
    Robolectric.buildService(YPFirebaseMessagingService.class, push).create().startCommand(0, 1);

    NotificationManager notifications = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification shown = shadowOf(notifications).getNotification(42);
    assertEquals("Tony's Pizza", shadowOf(shown).getContentTitle().toString());

    shown.contentIntent.send();
    device.settle();
    for (int i = 0; i < 20 && device.top() instanceof YPM; i++) device.settle(); // the splash and router
    assertEquals("BPPActivity", device.top().getClass().getSimpleName());
    assertTrue(device.shows("312 W 5th St"));
  }
}
