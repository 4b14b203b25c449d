package com.pelnonix.android.ypmobile.favorite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.task.login.UserFromEmailAndPasswordTask;
import device.Device;

/**
 * Signs a seed user in as the email sign-in screen does: the app's sign-in task, then the app session keeps the
 * user. The app makes its sessions when its first screen starts, so a device that shows nothing yet opens the
 * MyBook tab first. Also taps a view by the text it shows, for the tiles and rows the app builds without ids.
 */
public final class SignedIn {
  private SignedIn() {}

  public static void as(Device device, String email, String password) throws Exception {
    if (device.top() == null) {
      device.open("yp://mybook");
      // A cold start can take longer than one settle before the link's screen opens.
      for (int i = 0; i < 5 && device.top() instanceof com.pelnonix.android.ypmobile.YPM; i++) device.settle();
    }
    UserFromEmailAndPasswordTask task = new UserFromEmailAndPasswordTask(device.app);
    task.setEmailAndPassword(email, password);
    Data.appSession().setUser(task.execute());
    device.settle();
  }

  public static void alice(Device device) throws Exception {
    as(device, "alice@example.com", "secret123");
  }

  /** Taps the first shown text that starts with the given one, as a finger on it does (its clickable parent gets the tap). */
  public static void tapText(Device device, String text) {
    View view = find(device.top().getWindow().getDecorView(), text);
    if (view == null) throw new IllegalArgumentException("no text " + text + " on " + device.top());
    while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
    view.performClick();
    device.settle();
  }

  private static View find(View view, String text) {
    if (view.getVisibility() != View.VISIBLE) return null;
    if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return view;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }
}
