/*
 * Opens the add-business screen with city and state set on its intent, types only a name, submits
 * through the primary menu item and checks what the server recorded. The server entry reads
 * name|city,state, which shows the intent's place was sent with the request although it was never
 * typed. A null top activity afterwards shows the screen closed itself once the request was sent.
 */
package com.pelnonix.android.ypmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelnonix.android.ypmobile.intent.AddBusinessIntent;
import device.Device;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The add-a-business form, prefilled with the search's place, sends the request and closes. */
@RunWith(RobolectricTestRunner.class)
public class AddBusinessJobTest {
  private Device device;

  @Before public void setUp() { device = new Device(0); }
  @After public void tearDown() { device.shutdown(); }

  @Test
  public void submittedBusinessReachesTheServer() {
    AddBusinessIntent intent = new AddBusinessIntent(device.app);
    intent.setCity("Pasadena");
    intent.setState("CA");
    device.start(intent);
    device.type("add_business_edit_name", "Rosa's Tamales");
    device.tap("menu_item_primary");
    // Exactly one entry, so submitting once sends one request.
    assertEquals(List.of("Rosa's Tamales|Pasadena,CA"), device.server.addedBusinesses());
    assertNull(device.top());
  }
}
