package com.pelnonix.android.ypmobile.log;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.pelnonix.android.ypmobile.SettingsActivity;
import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** A screen's page view reaches the tracking server as a beacon and the product events log. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {
  private Device device;

  @Before public void setUp() { device = new Device(0); }
  @After public void tearDown() { device.shutdown(); }

  @Test
  public void pageViewIsSentAsABeacon() {
    device.launch(); // the app stores the device's advertising id, which every beacon carries
    device.start(new Intent(device.app, SettingsActivity.class)); // as the Me tab's settings link does
    for (int i = 0; i < 20 && !sent("v=[731]"); i++) device.settle();
    assertTrue(device.server.beacons().toString(), sent("v=[731]"));
    assertTrue(ShadowLog.getLogsForTag("Localytics").stream().anyMatch(l -> l.msg.contains("Settings")));
  }

  private boolean sent(String param) {
    return device.server.beacons().stream().anyMatch(b -> b.startsWith("GET /ypcst/") && b.contains(param));
  }
}
