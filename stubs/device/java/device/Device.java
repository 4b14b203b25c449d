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
  private final java.util.Set<Intent> startedBeforeAnyActivity = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
  private final List<Entry> stack = new ArrayList<>();
  /** Any activity created so far: the log of started activities is read through it. */
  private Activity anyActivity;

  static {
    // As on Android, URLConnection.getContent() hands back the response's stream (the JDK would decode an image to an AWT source).
    try {
      java.net.URLConnection.setContentHandlerFactory(mime -> new java.net.ContentHandler() {
        @Override public Object getContent(java.net.URLConnection connection) throws java.io.IOException {
          return connection.getInputStream();
        }
      });
    } catch (Error alreadySet) {
      // set by an earlier run in this JVM
    }
  }

  /** Starts the local server on the port (0 = a free one) and points the app's settings at it. */
  public Device(int port) {
    server = LocalServer.start(port);
    AndroidHttp.install();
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
    // The device's own id (Settings.Secure.ANDROID_ID), as every device has one.
    android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f1e0c2a9b7d4e31");
    DeviceGallery.install(app);
  }

  public void shutdown() {
    while (!stack.isEmpty()) close(stack.remove(stack.size() - 1));
    server.stop();
    // The app's process ends: Glide goes with it (the tests' app resets its view tag at the next start).
    com.bumptech.glide.Glide.tearDown();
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
    return route(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
  }

  /** Opens a link (yp://… or http://…) the way the system hands it to the app. */
  public Activity open(String link) {
    return route(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName()));
  }

  /**
   * A user waits while the app's entry screen (its splash and router) is up: up to device.routeWait ms
   * (15 s by default) until another screen takes its place.
   */
  private Activity route(Intent intent) {
    Activity entry = start(intent);
    long end = System.currentTimeMillis() + Long.getLong("device.routeWait", 15000);
    while (entry != null && top() == entry && !entry.isFinishing() && System.currentTimeMillis() < end) settle();
    return top();
  }

  /** Starts an activity by the intent, then lets the app run until it settles; returns the top activity. */
  public Activity start(Intent intent) {
    push(intent, -1, null);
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
    return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
  }

  /** The view with the id; "id#2" names the second shown view with that id (e.g. a list's second row). */
  public View find(String idName) {
    Activity activity = top();
    int nth = idName.contains("#") ? Integer.parseInt(idName.substring(idName.indexOf('#') + 1)) : 1;
    if (nth > 1) idName = idName.substring(0, idName.indexOf('#'));
    int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
    if (id == 0) id = activity.getResources().getIdentifier(idName, "id", "android"); // e.g. a dialog's button1
    List<View> found = new ArrayList<>();
    // A dialog that shows is in front of its activity.
    android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    if (id != 0 && dialog != null && dialog.isShowing()) shown(dialog.getWindow().getDecorView(), id, found);
    if (id != 0) shown(activity.getWindow().getDecorView(), id, found);
    View view = found.size() >= nth ? found.get(nth - 1) : null;
    if (view == null) throw new IllegalArgumentException("no view @id/" + idName + " on " + activity);
    return view;
  }

  /** Taps the view with the id, or else the shown view (a dialog's button first) labelled with the text. */
  public Activity tap(String idName) {
    View view;
    try {
      view = find(idName);
    } catch (IllegalArgumentException e) {
      view = labelled(idName);
      if (view == null) throw e;
    }
    click(view);
    settle();
    return top();
  }

  /** The dialog the app shows over the current screen, if any. */
  private static android.app.Dialog dialog() {
    android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    return dialog != null && dialog.isShowing() ? dialog : null;
  }

  private View labelled(String text) {
    List<View> found = new ArrayList<>();
    if (dialog() != null) withText(dialog().getWindow().getDecorView(), text, found);
    if (found.isEmpty() && top() != null) withText(top().getWindow().getDecorView(), text, found);
    return found.isEmpty() ? null : found.get(0);
  }

  private static void withText(View view, String text, List<View> found) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()))) found.add(view);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) withText(((ViewGroup) view).getChildAt(i), text, found);
    }
  }

  /**
   * A touch on a view that takes no clicks reaches the view around it that does, or the list row it is in; a disabled
   * view takes the touch and does nothing.
   */
  private static void click(View view) {
    for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
      if (v.isClickable() || v.hasOnClickListeners()) {
        if (v.isEnabled()) v.performClick();
        return;
      }
      if (v.getParent() instanceof android.widget.AdapterView) {
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        return;
      }
    }
    view.performClick();
  }

  /** Taps the first visible text equal to the given one (e.g. a list row by its label). */
  public Activity tapText(String text) {
    View view = withText(top().getWindow().getDecorView(), text, true);
    if (view == null) view = withText(top().getWindow().getDecorView(), text, false);
    if (view == null) throw new IllegalArgumentException("no text \"" + text + "\" on " + top());
    click(view);
    settle();
    return top();
  }

  /** The first shown view whose text is the given one (exact) or holds it. */
  private static View withText(View view, String text, boolean exact) {
    if (view.getVisibility() != View.VISIBLE) return null;
    if (view instanceof TextView) {
      String shown = String.valueOf(((TextView) view).getText());
      if (exact ? shown.equals(text) : shown.contains(text)) return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = withText(((ViewGroup) view).getChildAt(i), text, exact);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** Types into the view, or into the first edit box of a form field made of several views, one key at a time. */
  public Activity type(String idName, String text) {
    TextView field = editBox(find(idName));
    field.requestFocus();
    field.setText("");
    for (char key : text.toCharArray()) field.append(String.valueOf(key));
    settle();
    return top();
  }

  /** Presses the keyboard's Enter key in a view by id (e.g. to submit what was typed into a search field). */
  public Activity enter(String idName) {
    View view = find(idName);
    view.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
    view.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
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

  /** One activity of the back stack: who asked for it, with which request code, and its state. */
  private static final class Entry {
    final ActivityController<? extends Activity> controller;
    final Intent asked;
    final int requestCode;
    final Activity caller;
    boolean resumed = true;

    Entry(ActivityController<? extends Activity> controller, Intent asked, int requestCode, Activity caller) {
      this.controller = controller;
      this.asked = asked;
      this.requestCode = requestCode;
      this.caller = caller;
    }

    String name() {
      return controller.get().getComponentName().getClassName();
    }
  }

  private int indexOf(String className) {
    for (int i = stack.size() - 1; i >= 0; i--) if (stack.get(i).name().equals(className)) return i;
    return -1;
  }

  /** Pauses and stops the top activity as another one covers it. */
  private void cover() {
    if (stack.isEmpty()) return;
    Entry top = stack.get(stack.size() - 1);
    if (top.resumed) top.controller.pause().stop();
    top.resumed = false;
  }

  /** Brings the top activity back to the foreground. */
  private void uncover() {
    if (stack.isEmpty()) return;
    Entry top = stack.get(stack.size() - 1);
    if (!top.resumed && !top.controller.get().isFinishing()) {
      top.controller.restart().resume();
      focus(top.controller);
      top.resumed = true;
    }
  }

  /** The window on top gets the focus, as on a device (an activity that shows no window gets none). */
  private static void focus(ActivityController<? extends Activity> controller) {
    View decor = controller.get().getWindow().peekDecorView();
    if (!controller.get().isFinishing() && decor != null && decor.isAttachedToWindow()) controller.windowFocusChanged(true);
  }

  private void close(Entry entry) {
    if (entry.resumed) entry.controller.pause();
    if (entry.resumed) entry.controller.stop();
    entry.resumed = false;
    entry.controller.destroy();
    detach(entry.controller.get());
  }

  /**
   * Starts the activity the intent names as the system does, honouring the launch flags the app sets
   * (CLEAR_TOP, SINGLE_TOP, REORDER_TO_FRONT): an activity already in the stack gets the intent through
   * onNewIntent instead of a new instance.
   */
  private void push(Intent asked, int requestCode, Activity caller) {
    Intent intent = asked;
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
    int flags = intent.getFlags();
    int existing = indexOf(component.getClassName());
    if (existing >= 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
      while (stack.size() - 1 > existing) close(stack.remove(stack.size() - 1));
      if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
        deliver(stack.get(existing), intent);
        return;
      }
      close(stack.remove(existing));
    } else if (existing >= 0 && (flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
      Entry entry = stack.get(existing);
      if (existing != stack.size() - 1) {
        cover();
        stack.remove(existing);
        stack.add(entry);
      }
      deliver(entry, intent);
      return;
    } else if (existing >= 0 && existing == stack.size() - 1 && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
      deliver(stack.get(existing), intent);
      return;
    }
    try {
      @SuppressWarnings("unchecked")
      Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
      System.out.println("= start " + component.getShortClassName() + " " + (intent.getData() != null ? intent.getData() : ""));
      cover();
      ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
      stack.add(new Entry(controller, asked, requestCode, caller));
      anyActivity = controller.get();
      controller.setup();
      // The screen is laid out at once, as a device does within a frame of showing it (before its background work answers).
      View decor = controller.get().getWindow().peekDecorView();
      if (decor != null && decor.isAttachedToWindow()) {
        android.util.DisplayMetrics screen = app.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, screen.widthPixels, screen.heightPixels);
      }
      focus(controller);
      DeviceGL.giveSurfaces(controller.get().getWindow().getDecorView());
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Hands a new intent to an activity of the stack and brings it to the front. */
  private void deliver(Entry entry, Intent intent) {
    System.out.println("= to front " + intent.getComponent().getShortClassName() + " " + (intent.getData() != null ? intent.getData() : ""));
    if (entry.resumed) entry.controller.pause();
    entry.controller.newIntent(intent);
    if (entry.resumed) {
      entry.controller.resume();
    } else {
      uncover();
    }
  }

  /** Settles until done holds (background work such as decoding or uploads can outlast one settle); says whether it does. */
  public boolean settleUntil(java.util.function.BooleanSupplier done) {
    for (int i = 0; i < 20 && !done.getAsBoolean(); i++) settle();
    return done.getAsBoolean();
  }

  /**
   * Lets the app's background work and messages run (up to device.wait ms, 3 s by default, and until
   * nothing happened for a while), starts what it asked for, and closes what finished, handing its
   * result to the activity that asked for it.
   */
  public void settle() {
    long end = System.currentTimeMillis() + Long.getLong("device.wait", 3000);
    long quietSince = System.currentTimeMillis();
    long tick = System.currentTimeMillis();
    while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1500) {
      // The app's clock runs with the real one, so delayed messages and animations run (a 1 s splash
      // takes 1 s, while background work goes on).
      long now = System.currentTimeMillis();
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.max(1, now - tick)));
      tick = now;
      boolean changed = false;
      // Every start the app made, oldest first (the instrumentation logs each start in two lists).
      List<ShadowActivity.IntentForResult> started = new ArrayList<>();
      if (anyActivity != null) {
        for (ShadowActivity.IntentForResult next; (next = shadowOf(anyActivity).getNextStartedActivityForResult()) != null; ) {
          if (!startedBeforeAnyActivity.remove(next.intent)) started.add(0, next);
        }
      }
      for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
        if (anyActivity == null) {
          started.add(0, new ShadowActivity.IntentForResult(next, -1, null));
          startedBeforeAnyActivity.add(next); // logged in the other list too: pushed once
        }
      }
      for (ShadowActivity.IntentForResult next : started) {
        push(next.intent, next.requestCode, next.requestCode >= 0 ? top() : null);
        changed = true;
      }
      for (int i = stack.size() - 1; i >= 0; i--) {
        if (i >= stack.size()) continue;
        Entry entry = stack.get(i);
        Activity activity = entry.controller.get();
        if (activity.isFinishing()) {
          boolean wasTop = i == stack.size() - 1;
          stack.remove(i);
          close(entry);
          if (entry.requestCode >= 0 && entry.caller != null && !entry.caller.isDestroyed()) {
            ShadowActivity child = shadowOf(activity);
            shadowOf(entry.caller).receiveResult(entry.asked, child.getResultCode(), child.getResultIntent());
          }
          if (wasTop) uncover();
          changed = true;
          // What the result makes the app start comes up before anything else closes, as on a device.
          if (entry.requestCode >= 0) break;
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

  /** The visible texts of the current screen (a dialog over it first), one "[id] text" line each. */
  public List<String> texts() {
    List<String> texts = new ArrayList<>();
    if (dialog() != null) collect(dialog().getWindow().getDecorView(), texts);
    if (top() != null) collect(top().getWindow().getDecorView(), texts);
    return texts;
  }

  /** Whether the current screen shows a text containing the given one. */
  public boolean shows(String text) {
    for (String line : texts()) if (line.contains(text)) return true;
    return false;
  }

  private static void shown(View view, int id, List<View> found) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view.getId() == id) found.add(view);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shown(((ViewGroup) view).getChildAt(i), id, found);
    }
  }

  private static void collect(View view, List<String> texts) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof android.webkit.WebView) {
      // a web view shows the text of the HTML it was given, or else the page it loads
      org.robolectric.shadows.ShadowWebView web = org.robolectric.Shadows.shadowOf((android.webkit.WebView) view);
      String shown = web.getLastLoadDataWithBaseURL() != null
          ? android.text.Html.fromHtml(web.getLastLoadDataWithBaseURL().data, 0).toString().trim() : web.getLastLoadedUrl();
      if (shown != null) texts.add("[web] " + shown.replace('\n', ' '));
    }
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
