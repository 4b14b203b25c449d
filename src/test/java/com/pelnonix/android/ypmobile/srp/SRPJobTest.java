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

/** The results list of a search link, its "did you mean" and zero-result states. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = DeviceGeocoder.class)
public class SRPJobTest {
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
    public void searchListsMatchingBusinesses() {
        device.open("yp://srp/business/pizza/Los Angeles, CA");
                assertTrue(showsSoon("Tony's Pizza"));
        assertTrue(showsSoon("312 W 5th St"));
        assertTrue(device.tap("business_name") instanceof BPPActivity);
    }

    @Test
    public void misspelledTermOffersTheSpellingAndSearchesIt() {
        device.open("yp://srp/business/piza/Los Angeles, CA");
        assertTrue(showsSoon("Did you mean \"pizza\"?"));
        device.tap("srp_did_you_mean");
        assertTrue(showsSoon("Tony's Pizza"));
        assertFalse(device.shows("Did you mean"));
    }

    @Test
    public void termWithNoMatchShowsTheZeroState() {
        device.open("yp://srp/business/xyzzy/Chicago, IL");
        assertTrue(showsSoon("Sorry, no results found."));
    }

    @Test
    public void centerButtonTakesTheMapToTheDevice() {
        device.open("yp://srp/business/plumbers/Chicago, IL");
        assertTrue(showsSoon("Windy City Plumbing"));
        device.tap("menu_item_primary");
        device.tap("srp_fab_center_map");
        // The map left the Chicago results for the device in Los Angeles, so it offers to search there.
        assertTrue(device.find("srp_fab_redo_search").isShown());
    }

    /** Waits (as a user does) until the screen shows the text; a loaded machine may need a few settles. */
    private boolean showsSoon(String text) {
        for (int i = 0; i < 6 && !device.shows(text); i++) {
            device.settle();
        }
        return device.shows(text);
    }
}
