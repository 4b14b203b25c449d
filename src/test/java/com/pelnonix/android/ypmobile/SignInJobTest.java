/*
 * Drives sign-in from the profile link while signed out and checks where each path lands. The
 * signIn helper fills and submits the e-mail form and then settles, so a test reads the result
 * from the top activity: the user's profile, the form with an error, or the add-name step. A shown
 * name is the first name plus the last initial, so typing Dana and Reyes gives "Dana R.".
 */
package com.pelnonix.android.ypmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnonix.android.ypmobile.me.UserProfileActivity;
import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign in: from the profile link as a signed-out user, by e-mail and password, add-name, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {
  private Device device;

  @Before public void setUp() { device = new Device(0); }
  @After public void tearDown() { device.shutdown(); }

  private void signIn(String email, String password) {
    device.open("yp://profile");
    device.tap("join_landing_sign_in_tv");
    device.type("sign_in_email_edit", email);
    device.type("sign_in_password_edit", password);
    device.tap("sign_in_login_now_btn");
    // The settle lets the sign-in answer arrive before a test inspects the top activity.
    device.settle();
  }

  @Test public void signInWithPasswordOpensOwnProfile() {
    signIn("alice@example.com", "secret123");
    assertTrue(device.top() instanceof UserProfileActivity);
    assertTrue(device.shows("Alice W."));
  }

  @Test public void wrongPasswordIsReportedOnTheForm() {
    signIn("alice@example.com", "secret999");
    assertTrue(device.top() instanceof SignInActivity);
    assertTrue(device.shows(device.app.getString(com.pelnonix.androidtablet.ypmobile.R.string.error_invalid_password)));
  }

  @Test public void userWithoutANameAddsItBeforeTheProfile() {
    signIn("dana@example.com", "secret789");
    assertTrue(device.top() instanceof SignInAddNameActivity);
    device.type("sign_in_add_name_first", "Dana");
    device.type("sign_in_add_name_last", "Reyes");
    device.tap("sign_in_add_name_continue_btn");
    device.settle();
    assertTrue(device.shows("Dana R."));
  }

  @Test public void googleSignInWithTheDeviceAccountMakesTheAccount() {
    // The device account is set through a static method, so it is shared by every Device. The
    // finally clears it even when an assertion fails, which keeps it out of later tests.
    Device.setAccount("erin@example.com", "Erin Park");
    try {
      device.open("yp://profile");
      device.tap("join_landing_sign_in_tv");
      device.tap("sign_in_google_btn");
      device.tap("opt_in_submit_button");
      // The opt-in step asks for a ZIP code, and its second submit creates the account on the
      // server.
      device.type("enter_box", "91101");
      device.tap("opt_in_submit_button");
      device.settle();
      assertTrue(device.server.hasUser("erin@example.com"));
      assertTrue(device.shows("Erin P."));
    } finally {
      Device.setAccount(null, null);
    }
  }

  @Test public void forgotPasswordSendsTheResetMail() {
    device.open("yp://profile");
    device.tap("join_landing_sign_in_tv");
    // The e-mail typed on the sign-in form is the one the reset toast later names.
    device.type("sign_in_email_edit", "bob@example.com");
    assertTrue(device.tap("sign_in_forgot_password_text") instanceof ForgotPasswordActivity);
    device.tap("forgot_password_send");
    assertTrue(device.top() instanceof SignInActivity);
    assertEquals("We've sent password reset instructions to bob@example.com.", ShadowToast.getTextOfLatestToast());
  }
}
