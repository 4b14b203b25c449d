/*
 * Opens AddQuickSearchActivity, signs in by running UserFromEmailAndPasswordTask and putting its
 * user on the app session, taps a category and confirms, then reads the type shortcuts back with
 * MyBookPreferencesGetTask to see that the category was saved. Sign-in happens after the screen
 * starts but before the confirming tap, so the save runs with a user set. The final check is only
 * a substring match on the result's toString.
 */
package com.pelnonix.android.ypmobile;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.task.favorite.MyBookPreferencesGetTask;
import com.pelnonix.android.ypmobile.task.login.UserFromEmailAndPasswordTask;
import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A predefined category added to the quick searches is saved with the user's preferences. */
@RunWith(RobolectricTestRunner.class)
public class AddQuickSearchJobTest {
  private Device device;

  @Before public void setUp() { device = new Device(0); }
  @After public void tearDown() { device.shutdown(); }

  @Test
  public void addedCategoryIsSavedForTheUser() throws Exception {
    device.start(new Intent(device.app, AddQuickSearchActivity.class));
    UserFromEmailAndPasswordTask signIn = new UserFromEmailAndPasswordTask(device.app);
    signIn.setEmailAndPassword("alice@example.com", "secret123");
    // The session holds the signed-in user; the save and the later read both run as this user.
    Data.appSession().setUser(signIn.execute());
    System.out.println("QS " + device.texts());
    device.tapText("Banks");
    System.out.println("QS2 " + device.texts());
    // The right toolbar item confirms the selection and triggers the save.
    device.tap("toolbar_right_menu_item");

    MyBookPreferencesGetTask saved = new MyBookPreferencesGetTask(device.app);
    // Selects the type shortcuts, the preference the added quick search is stored under.
    saved.setTypeShortcuts();
    assertTrue(saved.execute().toString().contains("Banks"));
  }
}
