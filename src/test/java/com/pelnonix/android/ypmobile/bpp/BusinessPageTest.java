package com.pelnonix.android.ypmobile.bpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.pelnonix.android.ypmobile.WebViewActivity;
import com.pelnonix.androidtablet.ypmobile.R;
import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The business page, its menu and more-info pages, showtimes and share sheet. */
@RunWith(RobolectricTestRunner.class)
public class BusinessPageTest {
  private Device device;

  @Before public void setUp() { device = new Device(0); }
  @After public void tearDown() { device.shutdown(); }

  @Test public void businessLinkShowsDetailsCallAndReviews() {
    device.open("yp://mip/business/1001");
    assertTrue(device.top() instanceof BPPActivity);
    assertTrue(device.shows("312 W 5th St, Los Angeles, CA 90013"));
    assertTrue(device.shows("(213) 555-0101"));
    assertTrue(device.shows("Best slice downtown"));
    assertTrue(device.shows("10% Off Any Large Pizza"));
  }

  @Test public void menuAndMoreInfoOfARestaurant() {
    device.open("yp://mip/business/1001");
    assertTrue(device.tap("bpp_view_menu") instanceof BPPMenuActivity);
    assertTrue(device.shows("Margherita"));
    assertTrue(device.shows("$12.50"));
    device.back();
    assertTrue(device.tap("bpp_more_info") instanceof BPPMoreInfoActivity);
    assertTrue(device.shows("Hand-tossed since 1987"));
  }

  @Test public void theatreShowsShowtimesByDay() {
    device.open("yp://mip/business/1010");
    assertTrue(device.tap("bpp_show_times") instanceof ShowtimesActivity);
    // Showtimes appear after the screen opens, so the test waits for the day heading before
    // reading titles.
    assertTrue(device.settleUntil(() -> device.shows("TODAY")));
    assertTrue(device.shows("The Long Voyage"));
    assertTrue(device.shows("PG-13, 128 min"));
    // Tomorrow's first time (the 7th time shown) buys its tickets.
    assertTrue(device.tap("showtimes_times_btn#7") instanceof WebViewActivity);
  }

  @Test public void shareSheetSharesTheBusinessLink() {
    FragmentActivity page = (FragmentActivity) device.open("yp://mip/business/1001");
    device.tap("menu_item_primary");
    // The share sheet is a dialog fragment, found by its tag, which is its class's full name.
    DialogFragment sheet = (DialogFragment) page.getSupportFragmentManager()
        .findFragmentByTag("com.pelnonix.android.ypmobile.bpp.BPPShareOptionsFragment");
    sheet.getDialog().findViewById(R.id.custom_actions_social_share).performClick();
    // The share option starts a chooser, and the share intent itself is the chooser's
    // EXTRA_INTENT. Its text is the business name, a newline and the business's web link.
    Intent chooser = shadowOf(device.app).peekNextStartedActivity();
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("Tony's Pizza\nhttps://www.pelnonix.com/Los-Angeles-CA/mip/business-1001",
        share.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test public void unknownBusinessShowsTheRetryPanel() {
    device.open("yp://mip/business/9999");
    // The failed load leaves the error container visible with a retry label.
    assertEquals(View.VISIBLE, device.find("bpp_error_container").getVisibility());
    assertTrue(device.shows("Try again"));
  }
}
