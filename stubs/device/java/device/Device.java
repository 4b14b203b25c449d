package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import server.LocalServer;

/**
 * Stand-in for the device and its user (not part of the app). Robolectric is the host that runs the app
 * here: this device has the local server as its network, a location, an account for the sign-in
 * stand-ins, launches the app from its launcher intent or a link, does what a user does (taps a view by
 * id, types into a view by id, presses back), starts the activities the app asks for and hands their
 * results back, and shows the current screen's texts and a screenshot. It creates none of the app's
 * classes itself: everything runs through the app's manifest and intents. Used by {@link Run} (the start
 * command) and by the tests.
 */
public class Device {
  public final LocalServer server;
  public final Application app = RuntimeEnvironment.getApplication();
  private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
  private Activity anyActivity; // the (global) list of started activities is read through any activity's shadow

  /** Starts the local server on the port (0 = a free one) and points the app's settings at it. */
  public Device(int port) {
    server = LocalServer.start(port);
    org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    SharedPreferences.Editor debug = app.getSharedPreferences("settings_debug", Context.MODE_PRIVATE).edit();
    debug.putString("syndicationUrl", server.url("syndication/"));
    debug.putString("loginUrl", server.url("login/"));
    debug.putString("yupUrl", server.url("yup/"));
    debug.putString("cdnUrl", server.url("cdn/"));
    debug.putString("ypcstUrl", server.url("ypcst/"));
    debug.putString("shareUrl", server.url("s/"));
    debug.putString("ypWebUrl", server.url("web/"));
    debug.putString("updateBusinessHost", server.url("web"));
    debug.commit();
    setLocation(34.0522, -118.2437);
  }

  public void shutdown() {
    while (!stack.isEmpty()) stack.remove(stack.size() - 1).pause().stop().destroy();
    server.stop();
  }

  /** The account the sign-in stand-ins (Google, Facebook) answer with; null signs nobody in. */
  public static void setAccount(String email, String name) {
    if (email == null) {
      System.clearProperty("device.account.email");
      System.clearProperty("device.account.name");
    } else {
      System.setProperty("device.account.email", email);
      System.setProperty("device.account.name", name);
    }
  }

  /** Sets the device's location as the GPS and network providers report it. */
  public void setLocation(double latitude, double longitude) {
    LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
      Location location = new Location(provider);
      location.setLatitude(latitude);
      location.setLongitude(longitude);
      location.setAccuracy(20);
      location.setTime(System.currentTimeMillis());
      shadowOf(lm).setProviderEnabled(provider, true);
      shadowOf(lm).simulateLocation(location);
    }
  }

  /** Launches the app as its launcher icon does. */
  public Activity launch() {
    return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
  }

  /** Opens a link (yp://… or http://…) the way the system hands it to the app. */
  public Activity open(String link) {
    return start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName()));
  }

  /** Starts an activity by the intent, then lets the app run until it settles; returns the top activity. */
  public Activity start(Intent intent) {
    push(intent);
    settle();
    return top();
  }

  /**
   * A destroyed activity's window leaves the screen, as on a device, and its views stop animating
   * (Robolectric would run their animations to the end off screen; its clearAnimation only stops them).
   */
  private static void detach(Activity activity) {
    View decor = activity.getWindow().peekDecorView();
    if (decor == null) return;
    stopAnimations(decor);
    if (decor.isAttachedToWindow()) activity.getWindowManager().removeViewImmediate(decor);
  }

  private static void stopAnimations(View view) {
    view.clearAnimation();
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) stopAnimations(((ViewGroup) view).getChildAt(i));
    }
  }

  public Activity top() {
    return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
  }

  public View find(String idName) {
    Activity activity = top();
    int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
    View view = id == 0 ? null : activity.getWindow().getDecorView().findViewById(id);
    if (view == null) throw new IllegalArgumentException("no view @id/" + idName + " on " + activity);
    return view;
  }

  public Activity tap(String idName) {
    find(idName).performClick();
    settle();
    return top();
  }

  /** Types into the view, or into the first edit box of a form field made of several views. */
  public Activity type(String idName, String text) {
    TextView field = editBox(find(idName));
    field.requestFocus();
    field.setText(text);
    settle();
    return top();
  }

  public Activity back() {
    top().onBackPressed();
    settle();
    return top();
  }

  private static TextView editBox(View view) {
    if (view instanceof TextView) return (TextView) view;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        TextView box = editBox(((ViewGroup) view).getChildAt(i));
        if (box instanceof android.widget.EditText) return box;
      }
    }
    return null;
  }

  private void push(Intent intent) {
    ComponentName component = intent.getComponent();
    if (component == null) {
      ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
      if (info == null) {
        System.out.println("! no activity handles " + intent);
        return;
      }
      component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
      intent = new Intent(intent).setComponent(component);
    }
    try {
      @SuppressWarnings("unchecked")
      Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
      System.out.println("= start " + component.getShortClassName() + " " + (intent.getData() != null ? intent.getData() : ""));
      if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
      ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
      anyActivity = controller.get();
      stack.add(controller.setup());
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Lets the app's background work and messages run (up to device.wait ms, 3 s by default, and until
   * nothing happened for a while), starts what it asked for, and closes what finished, handing its
   * result to the activity below.
   */
  public void settle() {
    long end = System.currentTimeMillis() + Long.getLong("device.wait", 3000);
    long quietSince = System.currentTimeMillis();
    long tick = System.currentTimeMillis();
    while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 800) {
      // the app's clock runs with the real one (a 1 s splash takes 1 s, while background work goes on)
      long now = System.currentTimeMillis();
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - tick));
      tick = now;
      boolean changed = false;
      // Robolectric records every start twice (in its started and started-for-result lists, both
      // newest first): take them from one list, oldest first, and empty the other.
      List<Intent> started = new ArrayList<>();
      if (anyActivity != null) {
        for (ShadowActivity.IntentForResult next; (next = shadowOf(anyActivity).getNextStartedActivityForResult()) != null; ) {
          started.add(0, next.intent);
        }
      }
      for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
        if (anyActivity == null) started.add(0, next);
      }
      for (Intent next : started) {
        push(next);
        changed = true;
      }
      for (int i = stack.size() - 1; i >= 0; i--) {
        Activity activity = stack.get(i).get();
        if (activity.isFinishing()) {
          ActivityController<? extends Activity> done = stack.remove(i);
          if (i > 0 && i == stack.size()) {
            ShadowActivity child = shadowOf(activity);
            shadowOf(stack.get(i - 1).get()).receiveResult(activity.getIntent(), child.getResultCode(), child.getResultIntent());
          }
          done.pause().stop().destroy();
          detach(activity);
          if (!stack.isEmpty() && i == stack.size()) stack.get(stack.size() - 1).resume();
          changed = true;
        }
      }
      if (changed) {
        quietSince = System.currentTimeMillis();
      } else {
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          return;
        }
      }
    }
  }

  /** The visible texts of the current screen, one "[id] text" line each. */
  public List<String> texts() {
    List<String> texts = new ArrayList<>();
    if (top() != null) collect(top().getWindow().getDecorView(), texts);
    return texts;
  }

  /** Whether the current screen shows a text containing the given one. */
  public boolean shows(String text) {
    for (String line : texts()) if (line.contains(text)) return true;
    return false;
  }

  private static void collect(View view, List<String> texts) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      if (text != null && text.length() > 0) {
        String id = "";
        try {
          if (view.getId() != View.NO_ID) id = view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
          // an id given in code names no resource
        }
        texts.add("[" + id + "] " + text.toString().replace('\n', ' '));
      }
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
    }
  }

  /** Saves what the current screen shows as a PNG. */
  public void screenshot(String file) throws Exception {
    View root = top().getWindow().getDecorView();
    if (root.getWidth() == 0 || root.getHeight() == 0) return;
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
