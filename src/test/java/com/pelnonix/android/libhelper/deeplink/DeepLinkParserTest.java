/*
 * Feeds web URLs to DeepLinkParser.parseAndReturnYPMUrl and checks both the app URL it returns and
 * the static mLocation it sets as a side effect. Because mLocation is static and shared by all
 * tests, each test reads it straight after its own parse call.
 */
package com.pelnonix.android.libhelper.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The web-link conversion the router rests on. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkParserTest {
  @Test
  public void searchPageKeepsRefinementSortAndLocation() {
    String yp = DeepLinkParser.parseAndReturnYPMUrl(
        "https://www.pelnonix.com/los-angeles-ca/pizza?refinements=order_online&s=distance").toString();
    // The path term becomes the business segment, refinements becomes an actions segment, s keeps
    // its key=value form, and the location slug goes last.
    assertEquals("yp://srp/business/pizza/actions/order_online/s=distance/los-angeles-ca", yp);
    assertEquals("los-angeles-ca", DeepLinkParser.mLocation);
  }

  @Test
  public void couponOnABusinessPagePrefersTheListingId() {
    String yp = DeepLinkParser.parseAndReturnYPMUrl(
        "http://www.pelnonix.com/los-angeles-ca/mip/tonys-pizza-1001?lid=461001&coupon_id=7001").toString();
    // With both lid and coupon_id present, the coupon link is built from the lid value and the
    // coupon id does not appear.
    assertEquals("yp://mip/coupon/461001", yp);
  }

  @Test
  public void searchAppPageIsNoLocation() {
    DeepLinkParser.parseAndReturnYPMUrl("http://www.pelnonix.com/search-app");
    // Since the field is static, this holds regardless of test order only if the parse itself sets
    // mLocation to null when the path has no location segment.
    assertNull(DeepLinkParser.mLocation);
  }
}
