/*
 * Launches the app fresh, skips the first-run screens, and checks what the first start stored in
 * the app settings: the build source, a generated app id and a start count of one.
 */
package com.pelnonix.android.ypmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.pelnonix.android.ypmobile.data.AppSettings;
import com.pelnonix.android.ypmobile.data.Data;
import device.Device;
import device.DeviceGeocoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The application's start and persistence. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class YPApplicationJobTest {
  private Device device;

  @Before
  public void setUp() {
    device = new Device(0);
  }

  @After
  public void tearDown() {
    device.shutdown();
  }

  @Test
  public void firstStartRecordsTheInstall() {
    device.launch();
    device.tap("oobe_skip_button");
    AppSettings settings = Data.appSettings();
    assertEquals("DAM", settings.buildSource().get());
    assertNotNull(settings.uniqueAppId().get());
    // The cast unboxes the count so both sides compare as primitive numbers.
    assertEquals(1, (int) settings.appStartCount().get());

  }
}
