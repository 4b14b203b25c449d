package com.pelnonix.android.ypmobile;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test environment (not part of the app): Robolectric creates the application again for every test in one JVM,
 * while library statics live on. YPApplication.onCreate sets Glide's view tag id, which Glide allows only until
 * its first image request; this lets each test's application start as a new process would.
 */
public class AppPerTest implements TestEnvironmentLifecyclePlugin {
  @Override
  public void onSetupApplicationState() {
    try {
      java.lang.reflect.Field used = Class.forName("com.bumptech.glide.request.target.ViewTarget").getDeclaredField("isTagUsedAtLeastOnce");
      used.setAccessible(true);
      used.setBoolean(null, false);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
