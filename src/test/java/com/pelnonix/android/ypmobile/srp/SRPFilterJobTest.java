/*
 * Before each test, opens the restaurant results for Los Angeles, waits for Golden Dragon, and
 * opens the filter screen. One test sorts by name and applies the filter. The other picks Full Bar
 * in the Features group and applies first the option screen, then the filter screen. Both expect
 * Casa Verde Mexican Grill on screen and Golden Dragon gone.
 */
package com.pelnonix.android.ypmobile.srp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import device.Device;
import device.DeviceGeocoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The filter screen of the results: sort, and an option of the server's filter groups. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = DeviceGeocoder.class)
public class SRPFilterJobTest {
    private Device device;

    @Before
    public void setUp() {
        device = new Device(0);
        device.open("yp://srp/business/restaurants/Los Angeles, CA");
        // The result is not asserted; the wait only lets the list load before the filter button is
        // tapped.
        showsSoon("Golden Dragon");
        device.tap("srp_filter_button");
    }

    @After
    public void tearDown() {
        device.shutdown();
    }

    @Test
    public void sortByNameReordersTheResults() {
        device.tap("filter_sortby_name");
        device.tap("toolbar_right_menu_item");
                // Sorting by name brings Casa Verde Mexican Grill into view and takes Golden
                // Dragon out of it.
                assertTrue(showsSoon("Casa Verde Mexican Grill"));
        assertFalse(device.shows("Golden Dragon"));
    }

    @Test
    public void featureOptionKeepsOnlyBusinessesWithIt() {
        device.tapText("Features: All");
        device.tapText("All");
        device.tapText("Full Bar");
        // The first right-menu tap applies the option and returns to the filter screen, whose
        // Features label then reads Full Bar; the second tap applies the filter.
        device.tap("toolbar_right_menu_item");
        assertTrue(showsSoon("Features: Full Bar"));
        device.tap("toolbar_right_menu_item");
        assertTrue(showsSoon("Casa Verde Mexican Grill"));
        assertFalse(device.shows("Golden Dragon"));
    }

    /** Waits (as a user does) until the screen shows the text; a loaded machine may need a few settles. */
    private boolean showsSoon(String text) {
        for (int i = 0; i < 6 && !device.shows(text); i++) {
            device.settle();
        }
        return device.shows(text);
    }
}
