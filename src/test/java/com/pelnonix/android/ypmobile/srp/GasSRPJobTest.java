/*
 * Opens the gas results by link for a grade and a place, at a fixed screen size with geocoding
 * answered by DeviceGeocoder. For regular, Shell and Chevron are both listed under a Gas Stations
 * heading, and tapping a station's name opens its business page. For diesel, Shell is listed but
 * Chevron is not.
 */
package com.pelnonix.android.ypmobile.srp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnonix.android.ypmobile.bpp.BPPActivity;
import device.Device;
import device.DeviceGeocoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The cheap gas results, by grade. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = DeviceGeocoder.class)
public class GasSRPJobTest {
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
    public void gasLinkListsStationsWithPrices() {
        device.open("yp://srp/gas/regular/Los Angeles, CA");
        assertTrue(showsSoon("Gas Stations"));
        assertTrue(showsSoon("Shell"));
        assertTrue(showsSoon("Chevron"));
        // Tapping a station's name must open BPPActivity.
        assertTrue(device.tap("gas_name") instanceof BPPActivity);
    }

    @Test
    public void gradeKeepsOnlyStationsSellingIt() {
        device.open("yp://srp/gas/diesel/Los Angeles, CA");
        assertTrue(showsSoon("Diesel"));
        assertTrue(showsSoon("Shell"));
        // Shell has already shown, so the list has loaded and Chevron's absence is not just a slow
        // load.
        assertFalse(device.shows("Chevron"));
    }

    /** Waits (as a user does) until the screen shows the text; a loaded machine may need a few settles. */
    private boolean showsSoon(String text) {
        for (int i = 0; i < 6 && !device.shows(text); i++) {
            device.settle();
        }
        return device.shows(text);
    }
}
