/*
 * Saves a business from its page with Alice signed in and checks that the server's MyBook holds
 * it. It then files the business, through MyBook's organize sheet, into a collection created at
 * the start. The server's collection listing must then show the collection's name, its visibility
 * and the business id.
 */
package com.pelnonix.android.ypmobile.favorite;

import static org.junit.Assert.assertEquals;

import device.Device;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Save a business from its page, then file it into a collection from MyBook's organize sheet. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteOrganizeJobTest {
  private Device device;

  @Before public void setUp() throws Exception {
    device = new Device(0);
    SignedIn.alice(device);
  }

  @After public void tearDown() { device.shutdown(); }

  @Test public void savedBusinessIsFiledIntoACollection() throws Exception {
    MyBookSetup.collection(device, "Coffee");
    // The page link uses 461004, while the server records the saved business as 1004.
    SignedIn.open(device, "yp://mip/business/461004");
    device.tap("bpp_mybook_favorite");
    assertEquals(List.of("1004"), device.server.myBook("alice@example.com"));
    SignedIn.open(device, "yp://mybook");
    device.tap("favorites_organize_button");
    // Picks the Coffee collection created at the start of the test, then saves the sheet.
    device.tap("mybook_organize_griditem");
    device.tap("mybook_organize_save");
    assertEquals(List.of("Coffee (PRIVATE): 1004"), device.server.myBookCollections("alice@example.com"));
  }
}
