/*
 * Signs in, saves one business to MyBook through MyBookBusinessesAddTask, then drives the
 * collections screens to create, rename and delete a collection, checking the server's list of
 * collections after each step. The business is saved in setUp so it exists before the MyBook
 * screen opens. Server entries read name (visibility): followed by an empty part here, as the new
 * collection holds nothing.
 */
package com.pelnonix.android.ypmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessImpression;
import com.pelnonix.android.ypmobile.favorite.SignedIn;
import com.pelnonix.android.ypmobile.task.favorite.MyBookBusinessesAddTask;
import device.Device;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Create a collection (a name is required), rename it, delete it. */
@RunWith(RobolectricTestRunner.class)
public class AddFavoriteCategoryJobTest {
  private Device device;

  @Before public void setUp() throws Exception {
    device = new Device(0);
    SignedIn.alice(device);
    Business business = new Business();
    business.impression = new BusinessImpression();
    business.impression.ypId = "1001";
    MyBookBusinessesAddTask task = new MyBookBusinessesAddTask(device.app);
    task.setBusiness(business);
    // Runs synchronously in setUp, so the saved business is on the server before any screen is
    // opened.
    task.execute();
  }

  @After public void tearDown() { device.shutdown(); }

  @Test public void createRenameAndDeleteACollection() {
    SignedIn.open(device, "yp://mybook");
    device.tapText("+ New collection");
    // Submitting with an empty name only shows the validation message; the single entry asserted
    // later shows no nameless collection was created.
    device.tap("menu_item_primary");
    assertTrue(device.shows("Please enter a collection name."));
    device.type("mybook_add_name", "Date night");
    device.tap("menu_item_primary");
    assertEquals(List.of("Date night (PRIVATE): "), device.server.myBookCollections("alice@example.com"));

    // The row shows the collection name with its count, 0 because nothing was added to the new
    // collection.
    device.tapText("Date night (0)");
    device.tap("menu_item_primary");
    device.tap("custom_actions_edit_collection_button");
    device.type("mybook_add_name", "Dinner out");
    device.tap("menu_item_primary");
    // The rename shows on screen and on the server, keeping the PRIVATE visibility it was created
    // with.
    assertTrue(device.shows("Dinner out (0)"));
    assertEquals(List.of("Dinner out (PRIVATE): "), device.server.myBookCollections("alice@example.com"));

    device.tap("menu_item_primary");
    device.tap("custom_actions_delete_collection_button");
    // button1 is the standard id of an alert dialog's positive button, here the confirmation of
    // the delete.
    device.tap("button1");
    assertEquals(List.of(), device.server.myBookCollections("alice@example.com"));
  }
}
