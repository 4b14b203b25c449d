package com.pelnonix.android.ypmobile.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnonix.android.ypmobile.favorite.SignedIn;
import device.Device;
import device.DeviceGeocoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J22: coupon search box (what, then where, geocoded) to the coupon results. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class CouponSearchJobTest {
  private Device device;

  @Before public void setUp() throws Exception {
    device = new Device(0);
    SignedIn.alice(device);
  }

  @After public void tearDown() { device.shutdown(); }

  @Test public void searchInATypedPlaceShowsItsCoupons() {
    SignedIn.open(device, "yp://search/coupon");
    device.type("toolbar_search_field", "pizza");
    device.tap("toolbar_loc_icon");
    device.type("toolbar_search_field", "Pasadena, CA");
    device.enter("toolbar_search_field");
    assertEquals(CouponSRPActivity.class, device.top().getClass());
    assertTrue(device.shows("10% Off Any Large Pizza"));
    assertTrue(device.shows("9.2 mi")); // from Pasadena, the typed place, to Tony's in Los Angeles
  }

  @Test public void aPlaceWithoutAWhatIsRefused() {
    SignedIn.open(device, "yp://search/coupon");
    device.tap("toolbar_loc_icon");
    device.type("toolbar_search_field", "Pasadena, CA");
    device.enter("toolbar_search_field");
    assertEquals(CouponSearchActivity.class, device.top().getClass());
  }
}
