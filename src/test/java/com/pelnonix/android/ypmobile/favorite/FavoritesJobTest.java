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

  @Before public void setUp() throws Exception {
    device = new Device(0);
    SignedIn.alice(device);
  }

  @After public void tearDown() { device.shutdown(); }

  @Test public void showsSavedBusinessesAndCollections() throws Exception {
    MyBookSetup.save(device, "1001");
    MyBookSetup.save(device, "1004", MyBookSetup.collection(device, "Lunch spots"));
    SignedIn.open(device, "yp://mybook");
    assertTrue(device.shows("Businesses (2)"));
    assertTrue(device.shows("Tony's Pizza"));
    assertTrue(device.shows("Bean There Coffee"));
    assertTrue(device.shows("All Favorites (2)"));
    assertTrue(device.shows("Lunch spots (1)"));
  }
}
