/*
 * Drives a business page's reviews through a Device made for each test and shut down after it. The
 * first test opens the page, signs in by storing a token in the app's settings, then marks another
 * user's review helpful and checks the count on screen reads one. The second signs Alice in
 * through SignedIn before opening the page, deletes her own review from its action sheet, and
 * checks both the server's review count and the page.
 */
package com.pelnonix.android.ypmobile.bpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.favorite.SignedIn;
import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A business's reviews, the review pager and the helpful vote. */
@RunWith(RobolectricTestRunner.class)
public class BusinessReviewsJobTest {
  private Device device;

  @Before
  public void setUp() {
    device = new Device(0);
  }

  @After
  public void tearDown() {
    device.shutdown();
  }

  /** Signed in as the app keeps it after sign-in: the token in its settings, the user loaded from it. */
  static void signIn(Device device, String email) {
    // commit() writes synchronously, so loadFromAppSettings on the next line reads the token; the
    // expiry is set one day ahead (86,400,000 ms is 24 hours).
    device.app.getSharedPreferences("settings_app", Context.MODE_PRIVATE).edit()
        .putString("accessToken", device.server.tokenFor(email))
        .putLong("accessTokenExpiration", System.currentTimeMillis() + 86_400_000L).commit();
    User.loadFromAppSettings(device.app);
    // Settles at most 20 times and stops as soon as the session has a user; it returns without
    // failing if none arrives, so later assertions catch that.
    for (int i = 0; i < 20 && Data.appSession().getUser() == null; i++) device.settle();
  }

  @Test
  public void helpfulVoteOnAnotherUsersReview() {
    // The page is opened while signed out, and the sign-in happens with it already on screen.
    device.open("yp://mip/business/461001");
    signIn(device, "alice@example.com");
    device.tap("business_mip_reviews_view_all_top");
    device.tap("review_body");
    assertTrue(device.shows("Good pizza, slow delivery"));
    device.tap("helpful_review_btn");
    assertTrue(device.shows("Helpful (1)"));
  }

  @Test
  public void ownReviewIsDeletedFromItsActionSheet() throws Exception {
    SignedIn.alice(device);
    device.open("yp://mip/business/461001");
    // The review list may take a few settles to show; at most five, stopping once Alice's review
    // text appears.
    for (int i = 0; i < 5 && !device.shows("Best slice downtown"); i++) device.settle();
    device.tap("review_body"); // Alice's own review, first
    device.tap("menu_item_primary");
    device.tap("review_detail_custom_actions_delete_review");
    device.tap("Yes");
    // After the confirmed delete the server keeps one review for business 1001.
    assertEquals(1, device.server.reviewCount("1001"));
    device.back();
    assertFalse(device.shows("Best slice downtown"));
  }
}
