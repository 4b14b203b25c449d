/*
 * Opens user profiles by link. User 101's public profile shows its reviews, then its photo count
 * and a non-empty grid on the second tab. An unknown id, 999, still opens the profile screen but
 * offers no editing. Dana, signed in, sees zero photos and an empty-state text on her own profile.
 */
package com.pelnonix.android.ypmobile.me;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import com.pelnonix.android.ypmobile.favorite.SignedIn;
import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another user's public profile with its reviews and photos tabs, and an own profile without photos. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {
  private Device device;

  @Before public void setUp() { device = new Device(0); }
  @After public void tearDown() { device.shutdown(); }

  @Test public void publicProfileShowsReviewsThenPhotos() {
    assertTrue(device.open("yp://user/101") instanceof UserProfileActivity);
    assertTrue(device.shows("Alice W."));
    assertTrue(device.shows("Cheap and quick"));
    device.tap("user_profile_tabbed_layout#2");
    assertTrue(device.shows("3 Photos"));
    // The grid's adapter must hold at least one item, not only the count heading.
    assertTrue(((GridView) device.find("usergridview")).getAdapter().getCount() > 0);
  }

  @Test public void unknownUserOffersNoEditing() {
    assertTrue(device.open("yp://user/999") instanceof UserProfileActivity);
    // The Edit Profile label must not appear on a profile that is not the viewer's.
    assertFalse(device.shows("Edit Profile"));
  }

  @Test public void ownProfileWithoutPhotosSaysSo() throws Exception {
    // Dana's seed account has no photos, which gives the 0 Photos heading and the empty-state
    // text.
    SignedIn.as(device, "dana@example.com", "secret789");
    assertTrue(device.open("yp://profile") instanceof UserProfileActivity);
    device.tap("user_profile_tabbed_layout#2");
    assertTrue(device.shows("0 Photos"));
    assertTrue(device.shows("No photos yet"));
  }
}
