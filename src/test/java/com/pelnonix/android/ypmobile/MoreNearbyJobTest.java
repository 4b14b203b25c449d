package com.pelnonix.android.ypmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnonix.android.ypmobile.intent.MoreNearbyIntent;
import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11: the category browser from the bundled asset, down one level, to the results of a leaf. */
@RunWith(RobolectricTestRunner.class)
public class MoreNearbyJobTest {
  private Device device;

  @Before public void setUp() { device = new Device(0); }
  @After public void tearDown() { device.shutdown(); }

  @Test
  public void categoryLeafOpensItsResults() {
    device.launch(); // the app finds the device's place
    device.start(new MoreNearbyIntent(device.app)); // as the business page's "More" tile does
    assertTrue(device.shows("Food & Dining"));
    device.tapText("Food & Dining");
    assertTrue(device.shows("All Food & Dining"));
    device.tapText("Pizza");
    assertEquals("SRPActivity", device.top().getClass().getSimpleName());
    assertTrue(device.shows("Tony's Pizza"));
  }
}
