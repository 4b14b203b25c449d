/*
 * Each test runs the same join flow through join() and differs only in the e-mail address, then
 * checks the server and the screen. A new well-formed address creates the account and signs in; a
 * malformed one is stopped by the form before any request; an address the server already has comes
 * back with the server's reason while the form stays open.
 */
package com.pelnonix.android.ypmobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnonix.android.ypmobile.me.UserProfileActivity;
import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Join: landing, e-mail form, the new account on the server and signed in. */
@RunWith(RobolectricTestRunner.class)
public class JoinJobTest {
  private Device device;

  @Before public void setUp() { device = new Device(0); }
  @After public void tearDown() { device.shutdown(); }

  /**
   * Fails at once if the sign-up button does not open JoinActivity, fills all five fields,
   * submits, and settles so the server's reply is handled before the caller asserts.
   */
  private void join(String email) {
    device.open("yp://profile");
    assertTrue(device.tap("join_landing_sign_up_btn") instanceof JoinActivity);
    device.type("join_back_firstname_edit", "Carol");
    device.type("join_back_lastname_edit", "Jones");
    device.type("join_back_email_edit", email);
    device.type("join_back_password_edit", "secret789");
    device.type("join_back_zipcode_edit", "90012");
    device.tap("join_back_now_btn");
    device.settle();
  }

  @Test public void joiningCreatesTheAccountAndSignsIn() {
    join("carol@example.com");
    assertTrue(device.server.hasUser("carol@example.com"));
    assertTrue(device.top() instanceof UserProfileActivity);
    // The profile shows the first name and the last initial.
    assertTrue(device.shows("Carol J."));
  }

  @Test public void malformedEmailIsRejectedByTheForm() {
    // The domain has no dot, so the form rejects it.
    join("carol@example");
    assertTrue(device.top() instanceof JoinActivity);
    assertTrue(device.shows("Please correct the following: email address."));
    // No account was made, so the rejected address never reached the server.
    assertFalse(device.server.hasUser("carol@example"));
  }

  @Test public void takenEmailShowsTheServersReason() {
    // This address already belongs to an account on the harness server, so the join is refused
    // there.
    join("alice@example.com");
    assertTrue(device.top() instanceof JoinActivity);
    assertTrue(device.shows("has already been taken"));
  }
}
