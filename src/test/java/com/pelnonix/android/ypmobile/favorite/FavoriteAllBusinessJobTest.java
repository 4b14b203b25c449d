/*
 * Seeds Alice's MyBook through MyBookSetup with two saved businesses, one filed into a new
 * collection. It then opens MyBook and checks that the All Favorites list shows both businesses
 * and the collection's list shows only its one. The counts in the labels follow from the seed: two
 * saved, one in the collection.
 */
package com.pelnonix.android.ypmobile.favorite;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** All favourite businesses, then one collection. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteAllBusinessJobTest {
  private Device device;

  @Before public void setUp() throws Exception {
    device = new Device(0);
    SignedIn.alice(device);
  }

  @After public void tearDown() { device.shutdown(); }

  @Test public void listsAllFavoritesAndOneCollection() throws Exception {
    // The collection is created first and its returned code passed to save, so 1001 goes into it
    // while 1005 is saved with no collection.
    MyBookSetup.save(device, "1001", MyBookSetup.collection(device, "Lunch spots"));
    MyBookSetup.save(device, "1005");
    SignedIn.open(device, "yp://mybook");
    device.tapText("All Favorites (2)");
    assertTrue(device.shows("All Favorite Businesses (2)"));
    assertTrue(device.shows("Tony's Pizza"));
    assertTrue(device.shows("Rapid Rooter Plumbing"));
    // Back returns to MyBook, whose collection row is tapped next.
    device.back();
    device.tapText("Lunch spots (1)");
    assertTrue(device.shows("Lunch spots (1)"));
    assertTrue(device.shows("Tony's Pizza"));
    assertFalse(device.shows("Rapid Rooter Plumbing"));
  }
}
