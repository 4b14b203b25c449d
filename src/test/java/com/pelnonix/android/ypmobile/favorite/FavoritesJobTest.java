package com.pelnonix.android.ypmobile.favorite;

import static org.junit.Assert.assertTrue;

import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J24: the MyBook tab with the counts, the recent businesses and the collections row. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobTest {
  private Device device;

  @Before public void setUp() { device = new Device(0); }

  @After public void tearDown() { device.shutdown(); }

  @Test public void showsSavedBusinessesAndCollections() throws Exception {
    SignedIn.alice(device);
    MyBookSetup.save(device, "1001");
    MyBookSetup.save(device, "1004", MyBookSetup.collection(device, "Lunch spots"));
    SignedIn.open(device, "yp://mybook");
    assertTrue(device.shows("Businesses (2)"));
    assertTrue(device.shows("Tony's Pizza"));
    assertTrue(device.shows("Bean There Coffee"));
    assertTrue(device.shows("All Favorites (2)"));
    assertTrue(device.shows("Lunch spots (1)"));
  }

  /** Signed out, the visitor's own MyBook is empty, and a business page's organize sheet opens on it. */
  @Test public void signedOutVisitorHasAnEmptyMyBook() {
    SignedIn.open(device, "yp://mybook");
    device.find("zero_state_container");
    SignedIn.open(device, "yp://mip/business/1001");
    device.tap("menu_item_primary");
    device.tap("custom_actions_organize_button");
    device.find("mybook_organize_save");
  }
}
