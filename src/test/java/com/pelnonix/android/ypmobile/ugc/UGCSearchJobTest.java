/*
 * Drives the app through the test Device: it opens the add-review link, checks that a business is
 * listed, signs a user in directly through the login task, then taps that business and checks that
 * the review screen opens showing it.
 */
package com.pelnonix.android.ypmobile.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.task.login.UserFromEmailAndPasswordTask;
import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** "Write a review" lists the businesses nearby; picking one opens the review form for it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = device.DeviceGeocoder.class)
public class UGCSearchJobTest {
  private Device device;

  @Before public void setUp() { device = new Device(0); }
  @After public void tearDown() { device.shutdown(); }

  @Test
  public void pickedBusinessOpensTheReviewForm() throws Exception {
    device.open("yp://ugc/addreview");
    assertTrue(device.shows("Tony's Pizza"));

    // Signs in before the tap: execute returns the user on this thread, and that user is put in
    // the app session, so the tap runs as a signed-in user.
    UserFromEmailAndPasswordTask signIn = new UserFromEmailAndPasswordTask(device.app);
    signIn.setEmailAndPassword("alice@example.com", "secret123");
    Data.appSession().setUser(signIn.execute());
    device.tapText("Tony's Pizza");
    // Compares the simple class name, so the test needs no reference to the review activity class.
    assertEquals("WriteReviewActivity", device.top().getClass().getSimpleName());
    assertTrue(device.shows("Tony's Pizza"));
  }
}
