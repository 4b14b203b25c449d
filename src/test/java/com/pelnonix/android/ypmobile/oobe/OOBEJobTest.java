/*
 * Runs the first launch on a fresh Device with geocoding answered by DeviceGeocoder. Launching
 * opens the intro, and skipping it leads to Home and clears the first-run flag in the app
 * settings. Moving the intro pager to position 0 shows the last page's text, because the pager
 * wraps around.
 */
package com.pelnonix.android.ypmobile.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;
import com.pelnonix.android.ypmobile.HomeActivity;
import com.pelnonix.android.ypmobile.data.Data;
import device.Device;
import device.DeviceGeocoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The first run, its circular intro pager, then Home. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class OOBEJobTest {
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
  public void skippingTheIntroOpensHomeAndEndsTheFirstRun() {
    // A new Device has not run the app yet, so launch must land on the intro.
    assertEquals(OOBEActivity.class, device.launch().getClass());
    device.tap("oobe_skip_button");
    assertEquals(HomeActivity.class, device.top().getClass());
    // The first-run setting reads false once the intro is skipped.
    assertFalse(Data.appSettings().oobeFirstTime().get());
  }

  @Test
  public void swipingBackFromTheFirstPageWrapsToTheLast() {
    device.launch();
    ViewPager pager = (ViewPager) device.find("oobe_pager");
    pager.setCurrentItem(0); // the copy of the last page, before the first
    // Settles so the page change shows before its text is checked.
    device.settle();
    assertTrue(device.shows("Get coupons and deals."));
  }
}
