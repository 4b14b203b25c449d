package com.pelnonix.android.ypmobile;

import com.bumptech.glide.request.target.ViewTarget;
import java.lang.reflect.Field;

/**
 * The app as the tests run it (robolectric.properties names it). A device starts a new process for
 * the app each time, the tests run many app starts in one: Glide's once-per-process view tag
 * (which YPApplication.onCreate sets) is made settable again before each start.
 */
public class TestYPApplication extends YPApplication {
  @Override
  public void onCreate() {
    try {
      Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
      used.setAccessible(true);
      used.setBoolean(null, false);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    super.onCreate();
  }
}
