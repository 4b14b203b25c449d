/*
 * Checks the MyBook tab in two states. Signed in as Alice with two businesses saved, one in a new
 * collection, the tab shows the business count, both names, the All Favorites count and the
 * collection's count. Signed out, the tab starts at its zero state. A business saved from its page
 * then reads as saved in the results, shows the yellow bookmark on its page, and its organize
 * sheet opens from the page's menu.
 */
package com.pelnonix.android.ypmobile.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import com.pelnonix.android.ypmobile.R;
import device.Device;
import device.DeviceGeocoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The MyBook tab with the counts, the recent businesses and the collections row. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class FavoritesJobTest {
  private Device device;

  @Before public void setUp() { device = new Device(0); }

  @After public void tearDown() { device.shutdown(); }

  @Test public void showsSavedBusinessesAndCollections() throws Exception {
    SignedIn.alice(device);
    MyBookSetup.save(device, "1001");
    // The collection is created inline and its code handed to save, so only 1004 belongs to Lunch
    // spots.
    MyBookSetup.save(device, "1004", MyBookSetup.collection(device, "Lunch spots"));
    SignedIn.open(device, "yp://mybook");
    assertTrue(device.shows("Businesses (2)"));
    assertTrue(device.shows("Tony's Pizza"));
    assertTrue(device.shows("Bean There Coffee"));
    assertTrue(device.shows("All Favorites (2)"));
    assertTrue(device.shows("Lunch spots (1)"));
  }

  /**
   * Signed out, the visitor's own MyBook starts empty; a business the visitor saves reads as saved on the results and
   * on its page, and the page's organize sheet opens.
   */
  @Test public void signedOutVisitorKeepsOwnMyBook() {
    SignedIn.open(device, "yp://mybook");
    device.find("zero_state_container");
    SignedIn.open(device, "yp://mip/business/1001");
    device.tap("bpp_mybook_favorite");
    SignedIn.open(device, "yp://srp/business/pizza/los-angeles-ca");
    // settleUntil waits for Tony's Pizza to appear before the Saved label is checked.
    assertTrue(device.settleUntil(() -> device.shows("Tony's Pizza")));
    assertTrue(device.shows("Saved"));
    SignedIn.open(device, "yp://mip/business/1001");
    ImageView saved = (ImageView) device.find("bpp_mybook_favorite");
    // The resource the drawable was made from tells the yellow saved bookmark apart from any
    // other.
    assertEquals(R.drawable.ic_bpp_business_card_bookmark_yellow_on, shadowOf(saved.getDrawable()).getCreatedFromResId());
    device.tap("menu_item_primary");
    device.tap("custom_actions_organize_button");
    device.find("mybook_organize_save");
  }
}
