package com.pelnonix.android.ypmobile.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Edit profile and change password from "My Stuff" (J34). */
@RunWith(RobolectricTestRunner.class)
public class EditProfileJobTest {
  private Device device;

  @Before public void setUp() {
    device = new Device(0);
    device.open("yp://profile");
    device.tap("join_landing_sign_in_tv");
    device.type("sign_in_email_edit", "alice@example.com");
    device.type("sign_in_password_edit", "secret123");
    device.tap("sign_in_login_now_btn");
    device.settle();
    device.settle();
    assertTrue(device.tap("profile_edit") instanceof EditProfileWithAttributeActivity);
  }

  @After public void tearDown() { device.shutdown(); }

  @Test public void editedNameShowsOnTheProfile() {
    device.type("user_first_name", "Alicia");
    device.type("user_zip_code", "91101");
    device.tap("toolbar_right_menu_item");
    device.settle();
    assertTrue(device.top() instanceof UserProfileActivity);
    assertTrue(device.shows("Alicia W."));
  }

  @Test public void passwordChangeIsConfirmed() {
    assertTrue(device.tap("myprofile_password_toggle") instanceof ChangePasswordActivity);
    device.type("change_pass_current_pass", "secret123");
    device.type("change_pass_new_pass", "newpass77");
    device.tap("toolbar_right_menu_item");
    assertEquals("Your password has been updated.", ShadowToast.getTextOfLatestToast());
  }

  @Test public void wrongCurrentPasswordKeepsTheOldOne() {
    device.tap("myprofile_password_toggle");
    device.type("change_pass_current_pass", "secret999");
    device.type("change_pass_new_pass", "newpass77");
    device.tap("toolbar_right_menu_item");
    assertTrue(device.top() instanceof ChangePasswordActivity);
    assertTrue(device.shows("Your current password is incorrect."));
  }
}
