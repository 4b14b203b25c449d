/*
 * Drives coupon search with Alice signed in before each test and geocoding answered by
 * DeviceGeocoder. A term and a typed place open the coupon results with distances from that place,
 * and a place with no term leaves the search screen on top. One test swaps in SlowGeocoder, which
 * waits five seconds before each lookup, then starts the launch activity with a link. It checks
 * that the session location still becomes the link's city and that the results show.
 */
package com.pelnonix.android.ypmobile.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import com.pelnonix.android.ypmobile.YPM;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.favorite.SignedIn;
import device.Device;
import device.DeviceGeocoder;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Coupon search box (what, then where, geocoded) to the coupon results. */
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
    // The one toolbar field takes the term first; after the location icon is tapped, the next text
    // typed into it is the place.
    device.tap("toolbar_loc_icon");
    device.type("toolbar_search_field", "Pasadena, CA");
    device.enter("toolbar_search_field");
    assertEquals(CouponSRPActivity.class, device.top().getClass());
    assertTrue(device.shows("10% Off Any Large Pizza"));
    assertTrue(device.shows("9.2 mi")); // from Pasadena, the typed place, to Tony's in Los Angeles
  }

  /** A geocoder slower than the app's launch. */
  @Implements(Geocoder.class)
  public static class SlowGeocoder extends DeviceGeocoder {
    /**
     * Sleeps five seconds before each name lookup, then lets DeviceGeocoder supply the addresses.
     */
    @Implementation
    @Override protected List<Address> getFromLocationName(String name, int maxResults) throws Exception {
      Thread.sleep(5000);
      return super.getFromLocationName(name, maxResults);
    }
  }

  @Config(shadows = SlowGeocoder.class)
  @Test public void aPushedLinkSearchesAtItsPlace() { // a push opens its link without the splash
    // The link travels as the open extra of an intent to YPM; settleUntil then waits for the
    // coupon results, which the slow geocoder holds back.
    device.start(new Intent(device.app, YPM.class).putExtra("open", "http://www.pelnonix.com/coupons/chicago/pizza"));
    assertTrue(device.settleUntil(() -> device.top() instanceof CouponSRPActivity));
    assertEquals("Chicago", Data.appSession().getLocation().city); // not the session's Los Angeles
    assertTrue(device.settleUntil(() -> device.shows("Lou's Deep Dish")));
  }

  /**
   * With no term, entering a place must keep CouponSearchActivity on top instead of opening the
   * results.
   */
  @Test public void aPlaceWithoutAWhatIsRefused() {
    SignedIn.open(device, "yp://search/coupon");
    device.tap("toolbar_loc_icon");
    device.type("toolbar_search_field", "Pasadena, CA");
    device.enter("toolbar_search_field");
    assertEquals(CouponSearchActivity.class, device.top().getClass());
  }
}
