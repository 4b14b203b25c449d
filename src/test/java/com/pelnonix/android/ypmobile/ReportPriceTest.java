/*
 * Walks a gas-price report from a regular-gas results link for Los Angeles to the station page,
 * then to the report form, and checks the price on the local server. Submitting with no price
 * leaves the form open. Typing the digits 389 makes the server hold 3.899 for station 1008's
 * regular grade.
 */
package com.pelnonix.android.ypmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnonix.android.ypmobile.bpp.BPPActivity;
import device.Device;
import device.DeviceGeocoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Reporting a gas price from a station's page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class ReportPriceTest {
  private Device device;

  @Before public void setUp() { device = new Device(0); }
  @After public void tearDown() { device.shutdown(); }

  @Test public void reportedRegularPriceReachesTheServer() {
    device.open("yp://srp/gas/regular/Los Angeles, CA");
    assertTrue(device.settleUntil(() -> device.shows("Shell")));
    device.tap("gas_list_item_container");
    assertTrue(device.shows("Shell"));
    assertTrue(device.tap("gas_report_prices") instanceof ReportPriceActivity);
    // Submit starts disabled, so the next tap on it leaves the form on top.
    assertFalse(device.find("gas_price_submit").isEnabled());
    assertTrue(device.tap("gas_price_submit") instanceof ReportPriceActivity);
    device.tap("gas_price_layout");
    device.type("newly_reported_gas_price_edit_text", "389");
    assertTrue(device.tap("gas_price_submit") instanceof BPPActivity);
    assertEquals(3.899, device.server.fuelPrice("1008", "regular"), 1e-9);
  }
}
