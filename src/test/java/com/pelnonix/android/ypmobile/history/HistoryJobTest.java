package com.pelnonix.android.ypmobile.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.intent.MyHistoryIntent;
import com.pelnonix.androidtablet.ypmobile.R;
import device.Device;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A business page viewed shows up in the history; deleting a row drops only that one, clearing (confirmed) empties it. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobTest {
  private Device device;

  @Before public void setUp() { device = new Device(0); }
  @After public void tearDown() { device.shutdown(); }

  @Test
  public void viewedBusinessIsListedAndClearAllEmptiesTheHistory() {
    device.open("yp://mip/business/1001");
    device.back();
    device.open("yp://mip/business/1002");

    device.start(new MyHistoryIntent(device.app)); // as the home screen's "View all" of viewed businesses does
    assertTrue(device.shows("Tony's Pizza"));
    String visitor = Data.appSettings().uniqueAppId().get();
    assertEquals(List.of("1002", "1001"), device.server.history(visitor));
    device.tap("mybook_business_button_delete"); // the newest row
    assertEquals(List.of("1001"), device.server.history(visitor));
    device.tap("menu_item_primary");
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    device.settle();
    assertTrue(device.server.history(visitor).isEmpty());
  }

  @Test
  public void failedDownloadTakesTheSpinnerAway() {
    device.server.stop(); // no network
    device.start(new MyHistoryIntent(device.app));
    assertEquals(View.GONE, device.top().findViewById(R.id.myhistory_loading_throbber).getVisibility());
  }

  @Test
  public void clearAllWorksAfterAnEmptyNextPage() {
    for (String id : List.of("1001", "1002", "1003", "1004", "1005", "1006", "1007", "1011", "1012", "1101")) {
      device.open("yp://mip/business/" + id); // ten viewed: a full first page, then an empty one
    }
    device.start(new MyHistoryIntent(device.app));
    ListView list = (ListView) device.find("myhistory_list");
    list.setSelection(list.getCount() - 1); // scrolled to the end, the next page is asked for
    device.settle();
    device.tap("menu_item_primary");
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    device.settle();
    assertTrue(device.server.history(Data.appSettings().uniqueAppId().get()).isEmpty());
  }
}
