/*
 * Launches the app through the Device harness, leaves the first-run screen, and checks that Home
 * shows the place, the recommendations heading and a gas price. The @Config installs
 * DeviceGeocoder as a Robolectric shadow for the whole test class.
 */
package com.pelnonix.android.ypmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import device.Device;
import device.DeviceGeocoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Home with its recommendations and gas prices from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class HomeJobTest {
  private Device device;

  @Before
  public void setUp() {
    device = new Device(0);
  }

  @After
  public void tearDown() {
    device.shutdown();
  }

  @Test
  public void homeShowsNearbyRecommendationsAndGas() {
    device.launch();
    // Without leaving the first-run screen, it and not HomeActivity would be on top.
    device.tap("oobe_skip_button");
    assertEquals(HomeActivity.class, device.top().getClass());
    assertTrue(device.shows("Los Angeles, CA"));
    assertTrue(device.shows("Popular "));
    // A gas price as served by the harness server, showing the gas data reached Home.
    assertTrue(device.shows("4.69"));
  }
}
