package com.pelnonix.android.ypmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J17: write a review from the business page's stars. */
@RunWith(RobolectricTestRunner.class)
public class WriteReviewJobTest {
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
    device.app.getSharedPreferences("settings_app", Context.MODE_PRIVATE).edit()
        .putString("accessToken", device.server.tokenFor(email))
        .putLong("accessTokenExpiration", System.currentTimeMillis() + 86_400_000L).commit();
    User.loadFromAppSettings(device.app);
    for (int i = 0; i < 20 && Data.appSession().getUser() == null; i++) device.settle();
  }

  @Test
  public void signedOutReviewIsUploadedAfterSignIn() {
    Device.setAccount("alice@example.com", "Alice Walker");
    try {
      device.open("yp://mip/business/461003");
      device.tap("rating_star5");
      System.out.println(device.top() + " " + device.texts());
      device.type("write_review_body", "Great dumplings, friendly staff and the hot and sour soup is excellent.");
      device.tap("write_review_submit_btn");
      System.out.println(device.top() + " " + device.texts());
      assertEquals(1, device.server.reviewCount("1003"));
      device.open("yp://profile");
      System.out.println(device.top() + " " + device.texts());
      device.tap("join_landing_google_btn");
      System.out.println(device.top() + " " + device.texts());
      assertEquals(2, device.server.reviewCount("1003"));
    } finally {
      Device.setAccount(null, null);
    }
  }

  @Test
  public void reviewWithStarsAndTextIsPosted() {
    device.open("yp://mip/business/461003");
    signIn(device, "alice@example.com");
    device.tap("rating_star4");
    System.out.println(device.top() + " " + device.texts());
    device.type("write_review_body", "Too short");
    device.tap("write_review_submit_btn");
    System.out.println(device.top() + " " + device.texts());
    device.type("write_review_body", "Great dumplings, friendly staff and the hot and sour soup is excellent.");
    device.tap("write_review_submit_btn");
    System.out.println(device.top() + " " + device.texts());
    assertEquals(2, device.server.reviewCount("1003"));
  }
}
