package com.pelnonix.android.ypmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnonix.android.ypmobile.data.Data;
import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings from "My Stuff" (J36): clear search history, sign out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
  private Device device;

  @Before public void setUp() {
    device = new Device(0);
    device.open("yp://profile");
    device.tap("join_landing_sign_in_tv");
    device.type("sign_in_email_edit", "bob@example.com");
    device.type("sign_in_password_edit", "secret456");
    device.tap("sign_in_login_now_btn");
    device.settle();
    device.settle();
    assertTrue(device.tap("profile_settings") instanceof SettingsActivity);
  }

  @After public void tearDown() { device.shutdown(); }

  @Test public void clearingSearchHistoryIsConfirmed() {
    device.tap("settings_clear_search_history");
    device.tap("button1");
    assertEquals("Your search history has been cleared!", ShadowToast.getTextOfLatestToast());
  }

  @Test public void signOutAfterConfirmation() {
    device.tap("settings_signout");
    device.tap("button1");
    assertNull(Data.appSession().getUser());
    assertFalse(device.shows("Sign Out"));
  }
}
