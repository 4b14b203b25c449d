package com.pelnonix.android.ypmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import com.pelnonix.androidtablet.ypmobile.R;
import com.pelnonix.android.ypmobile.data.Data;
import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A placed home-screen widget's pizza button opens the app's pizza results, at the widget's place, through a yp:// link. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = device.DeviceGeocoder.class)
public class YPWidgetJobTest {
  private Device device;

  @Before public void setUp() { device = new Device(0); }
  @After public void tearDown() { device.shutdown(); }

  @Test
  public void pizzaButtonOpensPizzaResultsAtTheWidgetsPlace() {
    // The widget's place is chosen through the app's location link (WidgetLocationActivity).
    device.open("yp://location");
    device.type("toolbar_location_field", "Chicago");
    device.tapText("Chicago, IL");
    assertTrue(Data.userSettings().widgetLocation().get().contains("Chicago"));

    AppWidgetManager manager = AppWidgetManager.getInstance(device.app);
    // createWidget inflates the large layout for the provider, and getViewFor hands back that
    // view, so its button can be clicked as it would be on a home screen.
    int id = shadowOf(manager).createWidget(YPWidgetLargeProvider.class, R.layout.appwidget_large);
    View widget = shadowOf(manager).getViewFor(id);
    widget.findViewById(R.id.appwidget_button_pizza).performClick();
    device.settle();
    // Each loop is capped at a fixed number of settles, so a screen that never comes fails the
    // assertion instead of hanging. On failure, the assertion message lists the texts on screen.
    for (int i = 0; i < 20 && device.top() instanceof YPM; i++) device.settle(); // the splash and router
    // The top activity is compared by its simple class name.
    assertEquals(device.texts().toString(), "SRPActivity", device.top().getClass().getSimpleName());
    for (int i = 0; i < 5 && !device.shows("210 S Wabash Ave, Chicago"); i++) device.settle();
    assertTrue(device.texts().toString(), device.shows("210 S Wabash Ave, Chicago"));
  }
}
