/*
 * Checks that the container's bottom navigation reuses a tab's screen. After the favorites tab is
 * selected, selecting home must return the very activity that the first-run skip opened.
 */
package com.pelnonix.android.ypmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import com.pelnonix.android.ypmobile.favorite.FavoritesActivity;
import com.pelnonix.androidtablet.ypmobile.R;
import device.Device;
import device.DeviceGeocoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The container's bottom navigation keeps a screen per tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class YPContainerJobTest {
  private Device device;

  @Before
  public void setUp() {
    device = new Device(0);
  }

  @After
  public void tearDown() {
    device.shutdown();
  }

  private Activity selectTab(int id) {
    // Taps are addressed by resource entry name, so the tab's id is turned into its name through
    // the top activity's resources. The activity returned is whatever is on top after the tap.
    return device.tap(device.top().getResources().getResourceEntryName(id)); // the tab as a finger taps it
  }

  @Test
  public void homeTabBringsBackTheSameHome() {
    device.launch();
    Activity home = device.tap("oobe_skip_button");
    assertEquals(FavoritesActivity.class, selectTab(R.id.action_favorites).getClass());
    assertSame(home, selectTab(R.id.action_home));
  }
}
