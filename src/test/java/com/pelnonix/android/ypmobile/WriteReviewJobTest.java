package com.pelnonix.android.ypmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.favorite.SignedIn;
import com.pelnonix.android.ypmobile.util.LocalStorageUtil;
import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Write a review from the business page's stars (Golden Dragon has one review, Bob's). */
@RunWith(RobolectricTestRunner.class)
public class WriteReviewJobTest {
  private static final String TEXT = "Great dumplings, friendly staff and the hot and sour soup is excellent.";
  private Device device;

  @Before
  public void setUp() {
    device = new Device(0);
  }

  @After
  public void tearDown() {
    Device.setAccount(null, null);
    device.shutdown();
  }

  /** Signed in as the app keeps it after sign-in: the token in its settings, the user loaded from it. */
  static void signIn(Device device, String email) {
    device.app.getSharedPreferences("settings_app", Context.MODE_PRIVATE).edit()
        .putString("accessToken", device.server.tokenFor(email))
        .putLong("accessTokenExpiration", System.currentTimeMillis() + 86_400_000L).commit();
    User.loadFromAppSettings(device.app);
    for (int i = 0; i < 20 && Data.appSession().getUser() == null; i++) device.settle();
  }

  /** Golden Dragon's page, once its reviews (Bob's) have loaded, as a user waits for them. */
  private void openBusinessPage() {
    device.open("yp://mip/business/461003");
    for (int i = 0; i < 5 && !device.shows("Dumplings were fine"); i++) device.settle();
  }

  /** A five-star review written while signed out, kept on the device once the sign-in offer is skipped. */
  private void writeReviewSignedOut() {
    openBusinessPage();
    device.tap("rating_star5");
    device.type("write_review_body", TEXT);
    device.tap("write_review_submit_btn");
    device.back(); // the sign-in offer: skip it
    device.tap("Yes, Skip");
  }

  @Test
  public void reviewIsPostedOnceItIsLongEnough() {
    openBusinessPage();
    signIn(device, "alice@example.com");
    device.tap("rating_star4");
    device.type("write_review_body", "Too short");
    device.tap("write_review_submit_btn");
    assertTrue(device.shows("Reviews need at least 25 characters."));
    assertEquals(1, device.server.reviewCount("1003"));

    device.type("write_review_body", TEXT);
    device.tap("write_review_submit_btn");
    assertEquals(2, device.server.reviewCount("1003"));
  }

  @Test
  public void photoPickedForTheReviewIsUploadedWithIt() {
    openBusinessPage();
    signIn(device, "alice@example.com");
    device.tap("rating_star5");
    device.type("write_review_body", TEXT);
    device.tap("write_review_add_photo_btn");
    device.tap("griditem_local_image#2");
    device.tap("toolbar_right_menu_item");
    device.tap("write_review_submit_btn");
    assertEquals(2, device.server.reviewCount("1003"));
    assertEquals(1, device.server.photoCount("1003"));
  }

  @Test
  public void signedOutReviewIsKeptAndUploadedAfterSignIn() {
    Device.setAccount("alice@example.com", "Alice Walker");
    writeReviewSignedOut();
    assertEquals(1, device.server.reviewCount("1003"));

    device.tap("business_mip_reviews_view_all_top");
    device.tap("review_body"); // the kept review, first
    assertTrue(device.shows("Sign in to publish your review."));
    device.tap("create_yp_account_btn");
    device.tap("join_landing_google_btn");
    assertEquals(2, device.server.reviewCount("1003"));
  }

  @Test
  public void signedOutReviewIsKeptWhenItsUploadFails() {
    writeReviewSignedOut();
    signIn(device, "alice@example.com");
    device.server.stop(); // the network is gone when the kept review is uploaded
    ((YPContainerActivity) device.top()).uploadLocalReviews();
    device.settle();
    boolean kept = LocalStorageUtil.getInstance().hasLocalReviewForThisBusiness("461003");
    LocalStorageUtil.getInstance().deleteLocalReview("461003"); // the app's storage outlives this device
    assertTrue(kept);
  }

  /** Alice's review of Tony's Pizza (3001), edited from the review pager's action sheet. */
  @Test
  public void editedReviewTextReachesTheServer() throws Exception {
    SignedIn.alice(device);
    device.open("yp://mip/business/461001");
    for (int i = 0; i < 5 && !device.shows("Best slice downtown"); i++) device.settle();
    device.tap("review_body");
    device.tap("menu_item_primary");
    device.tap("review_detail_custom_actions_edit_review");
    device.type("write_review_body", TEXT);
    device.tap("write_review_submit_btn");
    assertEquals(TEXT, device.server.reviewText("3001"));
    assertTrue(device.shows(TEXT));
  }
}
