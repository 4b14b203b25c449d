/*
 * Exercises the coupon detail screen with geocoding answered by DeviceGeocoder. A signed-in save
 * toggles the coupon in and out of Alice's MyBook on the server, a signed-out save reads as saved
 * when the coupon is opened again, and the price formatter is checked on its own with no screen.
 * Each test gets a new Device that is shut down afterwards.
 */
package com.pelnonix.android.ypmobile.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.pelnonix.android.ypmobile.favorite.SignedIn;
import com.pelnonix.android.ypmobile.util.UIUtil;
import device.Device;
import device.DeviceGeocoder;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A coupon from the results, saved to MyBook and removed again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class CouponMIPJobTest {
  private Device device;

  @Before public void setUp() { device = new Device(0); }

  @After public void tearDown() { device.shutdown(); }

  @Test public void savingACouponKeepsItInMyBook() throws Exception {
    SignedIn.alice(device);
    SignedIn.open(device, "yp://coupons/Los Angeles, CA/pizza");
    device.tap("coupon_view");
    assertEquals(CouponMIPActivity.class, device.top().getClass());
    assertTrue(device.shows("Tony's Pizza"));
    // The save button toggles: the first tap adds coupon 7001 to Alice's MyBook on the server, the
    // second tap empties the list again.
    device.tap("view_coupon_save");
    assertEquals(List.of("7001"), device.server.myBookCoupons("alice@example.com"));
    device.tap("view_coupon_save");
    assertEquals(List.of(), device.server.myBookCoupons("alice@example.com"));
  }

  /** A price keeps its cents: 5.05 is not shown as 5.50. */
  @Test public void couponPriceKeepsItsCents() {
    // Calls the formatter directly with no Device or screen; the input string must come back
    // unchanged.
    assertEquals("5.05", UIUtil.formatCouponPrice("5.05"));
  }

  /** Signed out, a coupon the visitor saved reads as saved when it is opened again. */
  @Test public void visitorsSavedCouponReadsSaved() {
    // No sign-in comes first here, so the save belongs to the signed-out visitor.
    SignedIn.open(device, "yp://coupons/Los Angeles, CA/pizza");
    device.tap("coupon_view");
    device.tap("view_coupon_save");
    device.back();
    device.tap("coupon_view");
    // On the reopened coupon the same button reads Remove, the label of a coupon already saved.
    assertEquals("Remove", ((TextView) device.find("view_coupon_save")).getText().toString());
  }
}
