/*
 * Opens deep links and web links through the router and checks which screen each reaches: a
 * business page, a search with no location, a sorted search, and the first-run screen for an
 * unknown host.
 */
package com.pelnonix.android.ypmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnonix.android.ypmobile.bpp.BPPActivity;
import com.pelnonix.android.ypmobile.oobe.OOBEActivity;
import device.Device;
import device.DeviceGeocoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The launcher and deep-link router. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class YPMJobTest {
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
  public void webLinkToABusinessOpensItsPage() {
    device.open("http://www.pelnonix.com/los-angeles-ca/mip/tonys-pizza-1001");
    // The business page is on top straight after open, and its address is checked without any
    // settling.
    assertEquals(BPPActivity.class, device.top().getClass());
    assertTrue(device.shows("312 W 5th St"));
  }

  @Test
  public void linkWithoutLocationSearchesAtTheDevice() {
    device.open("yp://srp/business/pizza");
    // Search results arrive asynchronously, so the test waits for them instead of checking once.
    assertTrue(device.settleUntil(() -> device.shows("Tony's Pizza")));
  }

  @Test
  public void webLinkWithASortSearchesItsPlace() {
    device.open("http://www.pelnonix.com/chicago-il-60601/plumbers?s=distance");
    // The link's s query parameter reaches the search screen as its sort extra.
    assertEquals("distance", device.top().getIntent().getStringExtra("sort"));
    assertTrue(device.settleUntil(() -> device.shows("Windy City Plumbing")));
  }

  @Test
  public void unknownHostFallsBackToTheFirstRun() {
    device.open("yp://nosuchhost/x");
    assertEquals(OOBEActivity.class, device.top().getClass());
  }
}
