package com.pelnonix.android.ypmobile.favorite;

import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.task.login.UserFromEmailAndPasswordTask;
import device.Device;

/**
 * Signs a seed user in as the email sign-in screen does: the app's sign-in task, then the app session keeps the
 * user. The app makes its sessions when its first screen starts, so a device that shows nothing yet opens the
 * MyBook tab first.
 */
public final class SignedIn {
  private SignedIn() {}

  public static void as(Device device, String email, String password) throws Exception {
    if (device.top() == null) open(device, "yp://mybook");
    UserFromEmailAndPasswordTask task = new UserFromEmailAndPasswordTask(device.app);
    task.setEmailAndPassword(email, password);
    Data.appSession().setUser(task.execute());
    device.settle();
  }

  public static void alice(Device device) throws Exception {
    as(device, "alice@example.com", "secret123");
  }

  /** Opens a link and waits until the app has left its launch screen (its splash can outlast one settle). */
  public static android.app.Activity open(Device device, String link) {
    device.open(link);
    for (int i = 0; i < 5 && device.top() instanceof com.pelnonix.android.ypmobile.YPM; i++) device.settle();
    return device.top();
  }
}
