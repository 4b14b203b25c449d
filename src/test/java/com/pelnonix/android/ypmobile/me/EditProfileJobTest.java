/*
 * Covers the edit-profile and change-password screens with Alice signed in and the edit screen
 * opened from her profile before each test. A saved edit returns to the profile with the new name,
 * and a failed save keeps the edit screen and the session's old name. A new e-mail and program
 * flag reach the server, and a gallery photo goes through the crop screen to become the avatar.
 * The password change reports either success or a wrong current password.
 */
package com.pelnonix.android.ypmobile.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnonix.android.ypmobile.CropPhotoActivity;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.favorite.SignedIn;
import device.Device;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Edit profile and change password from "My Stuff". */
@RunWith(RobolectricTestRunner.class)
public class EditProfileJobTest {
  private Device device;

  @Before public void setUp() throws Exception {
    device = new Device(0);
    SignedIn.alice(device);
    device.open("yp://profile");
    // setUp fails at once unless the edit tap lands on EditProfileWithAttributeActivity, so every
    // test starts there.
    assertTrue(device.tap("profile_edit") instanceof EditProfileWithAttributeActivity);
  }

  @After public void tearDown() { device.shutdown(); }

  @Test public void editedNameShowsOnTheProfile() {
    device.type("user_first_name", "Alicia");
    device.type("user_zip_code", "91101");
    device.tap("toolbar_right_menu_item");
    device.settle();
    assertTrue(device.top() instanceof UserProfileActivity);
    // The profile shows the first name with the last initial, so Alicia W. confirms the saved
    // first name.
    assertTrue(device.shows("Alicia W."));
  }

  @Test public void failedSaveKeepsTheEditsOnScreen() {
    device.type("user_first_name", "Alicia");
    device.server.stop(); // the network is gone when the profile is saved
    device.tap("toolbar_right_menu_item");
    device.settle();
    assertTrue(device.top() instanceof EditProfileWithAttributeActivity);
    assertTrue(device.shows("A minor network issue occurred. Please try again."));
    // The session user keeps the old first name, so the failed save left the stored profile as it
    // was.
    assertEquals("Alice", Data.appSession().getUser().profile.firstName);
    // No toast was shown; the failure shows only as the on-screen message.
    assertNull(ShadowToast.getTextOfLatestToast());
  }

  @Test public void newEmailAndSchoolProgramGoToTheServer() {
    device.type("user_email", "alice.w@example.com");
    device.tap("pta_member");
    device.tap("toolbar_right_menu_item");
    device.settle();
    // The server now knows the user by the new address and has sent it a confirmation mail.
    assertTrue(device.server.hasUser("alice.w@example.com"));
    assertEquals(List.of("confirmation"), device.server.mails("alice.w@example.com"));
    // The tapped pta_member option is stored on the server as true.
    assertEquals(Boolean.TRUE, device.server.attributes("alice.w@example.com").get("pta_member"));
  }

  @Test public void photoFromTheGalleryBecomesTheAvatar() {
    device.tap("profile_image");
    device.tap("griditem_local_image#2");
    device.tap("toolbar_right_menu_item");
    device.tap("cropphoto_button_use");
    device.settleUntil(() -> !(device.top() instanceof CropPhotoActivity)); // the crop is saved in the background
    // A second save on the edit screen ends the change; the session user's avatar URL must then
    // contain /cdn/photos/.
    device.tap("toolbar_right_menu_item");
    device.settle();
    assertTrue(device.top() instanceof UserProfileActivity);
    assertTrue(Data.appSession().getUser().profile.avatarUrl.contains("/cdn/photos/"));
  }

  @Test public void passwordChangeIsConfirmed() {
    // The toggle must open ChangePasswordActivity; secret123 is the password Alice signed in with.
    assertTrue(device.tap("myprofile_password_toggle") instanceof ChangePasswordActivity);
    device.type("change_pass_current_pass", "secret123");
    device.type("change_pass_new_pass", "newpass77");
    device.tap("toolbar_right_menu_item");
    assertEquals("Your password has been updated.", ShadowToast.getTextOfLatestToast());
  }

  @Test public void wrongCurrentPasswordKeepsTheOldOne() {
    device.tap("myprofile_password_toggle");
    // secret999 is not Alice's password, so the screen stays up with the error.
    device.type("change_pass_current_pass", "secret999");
    device.type("change_pass_new_pass", "newpass77");
    device.tap("toolbar_right_menu_item");
    assertTrue(device.top() instanceof ChangePasswordActivity);
    assertTrue(device.shows("Your current password is incorrect."));
  }
}
