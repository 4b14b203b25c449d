package device;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not part of the app): runs the app on the device stand-in with the local server on
 * 127.0.0.1:8480, from the launcher or a link, does the given steps, then prints the screen and saves a
 * screenshot.
 *
 *   mvn -B test -Dtest=Run -Dsurefire.failIfNoSpecifiedTests=false [-Ddevice.link=yp://srp/business/pizza]
 *       [-Ddevice.steps="tap:ID;tapText:text;type:ID=text;enter:ID;touch:ID=0.7;back;wait;open:LINK"] [-Ddevice.screenshot=target/screen.png]
 *       [-Ddevice.location=34.0522,-118.2437] [-Ddevice.account.email=.. -Ddevice.account.name=..]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The app as the manifest names it (the tests run a subclass that allows many app starts per process).
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = {DeviceGeocoder.class, DeviceGL.class},
    application = com.pelnonix.android.ypmobile.YPApplication.class)
public class Run {
  @Test
  public void run() throws Exception {
    Device device;
    try {
      device = new Device(Integer.getInteger("device.port", 8480));
    } catch (java.io.UncheckedIOException e) {
      System.out.println("! port " + Integer.getInteger("device.port", 8480) + " is taken; the local server takes a free port");
      device = new Device(0);
    }
    try {
      String[] latLon = System.getProperty("device.location", "34.0522,-118.2437").split(",");
      device.setLocation(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
      String link = System.getProperty("device.link", "");
      if (link.isEmpty()) device.launch(); else device.open(link);
      for (String step : System.getProperty("device.steps", "").split(";")) {
        step = step.trim();
        if (step.isEmpty()) continue;
        System.out.println("> " + step);
        if (step.equals("back")) {
          device.back();
        } else if (step.startsWith("tapText:")) {
          device.tapText(step.substring(8));
        } else if (step.startsWith("tap:")) {
          device.tap(step.substring(4));
        } else if (step.startsWith("type:")) {
          String[] kv = step.substring(5).split("=", 2);
          device.type(kv[0], kv.length > 1 ? kv[1] : "");
        } else if (step.startsWith("enter:")) {
          device.enter(step.substring(6));
        } else if (step.startsWith("touch:")) {
          // A finger lifted at a fraction of the view's width, e.g. touch:rating_attribute_bar#2=0.7 (4th star of 5)
          String[] kv = step.substring(6).split("=", 2);
          android.view.View view = device.find(kv[0]);
          float x = view.getWidth() * Float.parseFloat(kv[1]), y = view.getHeight() / 2f;
          long now = android.os.SystemClock.uptimeMillis();
          view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
          view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
          device.settle();
        } else if (step.startsWith("open:")) {
          device.open(step.substring(5));
        } else if (step.equals("wait")) {
          device.settle();
        }
      }
      Activity top = device.top();
      if (top == null) {
        System.out.println("= the app has closed");
        return;
      }
      System.out.println("= screen: " + top.getClass().getName());
      for (String line : device.texts()) System.out.println("  " + line);
      String file = System.getProperty("device.screenshot", "target/screen.png");
      device.screenshot(file);
      System.out.println("= screenshot: " + file);
    } finally {
      device.shutdown();
    }
  }
}
