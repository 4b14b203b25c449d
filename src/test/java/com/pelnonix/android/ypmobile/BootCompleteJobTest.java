package com.pelnonix.android.ypmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.pelnonix.android.ypmobile.data.Data;
import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * After boot, on a device where the app never ran, the advertising id (the device id, as there are no Play
 * services) is stored and synced to the tracking server. Its address is fixed in the app's resources
 * (R.string.tapad_sync_url: this machine, port 8480), so the local server answers there.
 */
@RunWith(RobolectricTestRunner.class)
public class BootCompleteJobTest {
  private Device device;

  @Before public void setUp() { device = new Device(8480); }
  @After public void tearDown() { device.shutdown(); }

  @Test
  public void bootSyncsTheAdvertisingIdOnce() {
    device.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    device.settle();
    assertEquals("5f1e0c2a9b7d4e31", Data.appSettings().advertisingId().get());
    assertTrue(device.server.beacons().contains("GET /tapad/5f1e0c2a9b7d4e31"));

    // The same id is not synced again.
    device.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    device.settle();
    assertEquals(1, device.server.beacons().stream().filter(b -> b.startsWith("GET /tapad/")).count());
  }
}
