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

/** The category browser from the bundled asset, down one level, through the place picker, to the results of a leaf. */
@RunWith(RobolectricTestRunner.class)
public class MoreNearbyJobTest {
  private Device device;

  @Before public void setUp() { device = new Device(0); }
  @After public void tearDown() { device.shutdown(); }

  @Test
  public void categoryLeafOpensItsResults() {
    device.start(new MoreNearbyIntent(device.app)); // as the business page's "More" tile does
    assertTrue(device.shows("Food & Dining"));
    device.tapText("Food & Dining");
    assertTrue(device.shows("All Food & Dining"));
    device.tapText("Pizza");
    // No place chosen yet: the place picker comes first.
    device.type("toolbar_location_field", "Los Angeles");
    device.tapText("Los Angeles, CA");
    assertEquals("SRPActivity", device.top().getClass().getSimpleName());
    assertTrue(device.shows("Tony's Pizza"));
  }
}
