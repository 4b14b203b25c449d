/*
 * Drives the business search screen at a fixed 360x640 dp, mdpi screen size. setUp opens the
 * search link and settles until SearchActivity is on top. Each test then types into the term or
 * place field and waits with showsSoon for suggestions or results. The tests cover a term with a
 * suggested place opening the results, term suggestions with their address line, and a place
 * without a term staying on the search screen.
 */
package com.pelnonix.android.ypmobile.search;

import static org.junit.Assert.assertTrue;

import com.pelnonix.android.ypmobile.srp.SRPActivity;
import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The search screen: a term, a place picked from the place suggestions, then the results. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SearchJobTest {
    private Device device;

    @Before
    public void setUp() {
        device = new Device(0);
        device.open("yp://search/business");
        // The search activity may not be on top right after the link opens, so this settles until
        // it is, giving up after six tries without failing.
        for (int i = 0; i < 6 && !(device.top() instanceof SearchActivity); i++) {
            device.settle();
        }
    }

    @After
    public void tearDown() {
        device.shutdown();
    }

    @Test
    public void termAndSuggestedPlaceOpenTheResults() {
        device.type("toolbar_search_field", "pizza");
        // A partial place name is enough to bring up the suggestion Pasadena, CA.
        device.type("toolbar_location_field", "Pasad");
        assertTrue(showsSoon("Pasadena, CA"));
        device.tapText("Pasadena, CA");
        assertTrue(showsSoon("45 E Colorado Blvd, Pasadena"));
        assertTrue(device.top() instanceof SRPActivity);
    }

    @Test
    public void termSuggestionsComeFromTheServer() {
        device.type("toolbar_search_field", "piz");
        assertTrue(showsSoon("Pizza Palace Express"));
        assertTrue(device.texts().contains("[autosuggest_address] 45 E Colorado Blvd, Pasadena")); // street, city
    }

    @Test
    public void searchWithoutTermStaysOnTheSearchScreen() {
        device.type("toolbar_location_field", "Chicago");
        // The result is not asserted; the wait only lets the suggestion show before it is tapped.
        showsSoon("Chicago, IL");
        device.tapText("Chicago, IL");
        device.enter("toolbar_search_field");
        // Entering with no term typed must leave SearchActivity on top.
        assertTrue(device.top() instanceof SearchActivity);
    }

    /** Waits (as a user does) until the screen shows the text; a loaded machine may need a few settles. */
    private boolean showsSoon(String text) {
        for (int i = 0; i < 6 && !device.shows(text); i++) {
            device.settle();
        }
        return device.shows(text);
    }
}
