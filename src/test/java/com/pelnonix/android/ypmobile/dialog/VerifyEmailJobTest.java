/*
 * Checks that a signed-in user whose e-mail is unverified sees the verify prompt on a business
 * page and can ask for the confirmation e-mail again from its help panel. The server's mail list
 * for that user and the latest toast both confirm the resend. Each test uses a new Device that is
 * shut down afterwards.
 */
package com.pelnonix.android.ypmobile.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnonix.android.ypmobile.bpp.BPPActivity;
import com.pelnonix.android.ypmobile.favorite.SignedIn;
import device.Device;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** E-mail verification prompts: an unverified user asks for the confirmation e-mail again. */
@RunWith(RobolectricTestRunner.class)
public class VerifyEmailJobTest {
  private Device device;

  @Before public void setUp() { device = new Device(0); }
  @After public void tearDown() { device.shutdown(); }

  @Test public void unverifiedReviewerResendsConfirmationFromBusinessPage() throws Exception {
    // The prompt names this account, so the seed user here must be one whose e-mail is not yet
    // verified.
    SignedIn.as(device, "bob@example.com", "secret456");
    assertTrue(device.open("yp://mip/business/1001") instanceof BPPActivity);
    assertTrue(device.shows("Please verify your email bob@example.com"));
    device.tap("need_help_btn");
    assertTrue(device.find("email_address").isShown());
    device.tap("resend_verification_email_button");
    // Exactly one mail, of kind confirmation, is recorded for Bob, so the resend went out once.
    assertEquals(List.of("confirmation"), device.server.mails("bob@example.com"));
    assertEquals("Confirmation email sent.", ShadowToast.getTextOfLatestToast());
  }
}
