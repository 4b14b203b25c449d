/*
 * Checks the settings screen reached from the profile as a signed-in user: clearing search
 * history, signing out, the e-mail switches on the notifications screen, and the terms and
 * attributions pages. Every test starts from the same setUp, which signs in as Bob and taps
 * through to SettingsActivity, so a failure there fails all of them.
 */
package com.pelnonix.android.ypmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import androidx.appcompat.widget.SwitchCompat;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.favorite.SignedIn;
import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings from "My Stuff": clear search history, e-mail preferences, legal pages, sign out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
  private Device device;

  @Before public void setUp() throws Exception {
    device = new Device(0);
    SignedIn.as(device, "bob@example.com", "secret456");
    device.open("yp://profile");
    assertTrue(device.tap("profile_settings") instanceof SettingsActivity);
  }

  @After public void tearDown() { device.shutdown(); }

  @Test public void clearingSearchHistoryIsConfirmed() {
    device.tap("settings_clear_search_history");
    // button1 is the confirm dialog's positive button, and the toast comes only after that
    // confirmation.
    device.tap("button1");
    assertEquals("Your search history has been cleared!", ShadowToast.getTextOfLatestToast());
  }

  @Test public void signOutAfterConfirmation() {
    device.tap("settings_signout");
    device.tap("button1");
    // After sign-out the session holds no user and the Sign Out row is no longer shown.
    assertNull(Data.appSession().getUser());
    assertFalse(device.shows("Sign Out"));
  }

  @Test public void emailPreferenceIsKeptOnTheServer() {
    assertTrue(device.find("bpp_secondary_title").getWidth() > 0); // a row: icon, title, chevron
    assertTrue(device.tap("settings_receive_push_notifications") instanceof NotificationsActivity);
    assertTrue(((SwitchCompat) device.find("email_surveys_n_feedback_toggle")).isChecked());
    // The surveys switch is turned off, and after leaving and reopening the screen it must still
    // be off while the tips switch stays on.
    device.tap("email_surveys_n_feedback_toggle");
    device.back();
    device.tap("settings_receive_push_notifications");
    assertFalse(((SwitchCompat) device.find("email_surveys_n_feedback_toggle")).isChecked());
    assertTrue(((SwitchCompat) device.find("email_tips_n_ideas_toggle")).isChecked());
  }

  @Test public void termsPageAndAttributionsOpen() {
    assertTrue(device.tap("settings_terms") instanceof WebViewActivity);
    // The terms page must load exactly the URL held in the terms_url string resource.
    assertEquals(device.app.getString(com.pelnonix.androidtablet.ypmobile.R.string.terms_url),
        shadowOf((WebView) device.find("webview_main")).getLastLoadedUrl());
    device.back();
    assertTrue(device.tap("settings_attribution") instanceof AttributionActivity);
    assertTrue(device.shows("Glide"));
  }
}
