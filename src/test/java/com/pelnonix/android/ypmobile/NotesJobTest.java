/*
 * Signed in, opens a business page, saves the business, then adds a private note, reopens it to
 * read it back, and deletes it, checking the server's notes after each change. The server files
 * the note under 1004 although the page was opened as 461004. Server entries read id: note text.
 */
package com.pelnonix.android.ypmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnonix.android.ypmobile.favorite.SignedIn;
import device.Device;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A private note on a business page: add it, read it again, delete it. */
@RunWith(RobolectricTestRunner.class)
public class NotesJobTest {
  private Device device;

  @Before public void setUp() throws Exception {
    device = new Device(0);
    SignedIn.alice(device);
  }

  @After public void tearDown() { device.shutdown(); }

  @Test public void addReadAndDeleteANote() {
    SignedIn.open(device, "yp://mip/business/461004");
    // The business is saved to MyBook before the notes button is used.
    device.tap("bpp_mybook_favorite");
    device.tap("bpp_notes");
    device.type("note_add_field", "Ask for the oat milk latte");
    device.tap("toolbar_right_menu_item");
    // A single entry, so saving the note sent it once.
    assertEquals(List.of("1004: Ask for the oat milk latte"), device.server.myBookNotes("alice@example.com"));

    device.tap("bpp_notes");
    assertTrue(device.shows("Ask for the oat milk latte"));
    device.tap("note_add_delete");
    // button1 is the alert dialog's positive button, confirming the delete.
    device.tap("button1");
    assertEquals(List.of(), device.server.myBookNotes("alice@example.com"));
  }
}
