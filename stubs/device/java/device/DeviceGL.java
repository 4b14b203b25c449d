package device;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's EGL (not part of the app): the GL thread of a GLSurfaceView gets a context and a
 * window surface whenever it asks, and a swap takes a frame's time (16 ms), so the app's renderer has its
 * onSurfaceCreated, onSurfaceChanged and onDrawFrame called as on a device. The GL calls draw nothing
 * (Robolectric's GLES20 hands out ids). The device gives each GLSurfaceView of a started screen its surface
 * ({@link #giveSurfaces}). Registered with {@code @Config(shadows = DeviceGL.class)}; it stands in for
 * GLSurfaceView's EglHelper, as the platform's EGL has no native side here.
 */
@Implements(className = "android.opengl.GLSurfaceView$EglHelper")
public class DeviceGL {
  /** The views whose GL thread has this stand-in for its EGL. */
  private static final Set<GLSurfaceView> withEgl = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

  @Implementation
  protected void __constructor__(WeakReference<GLSurfaceView> view) {
    withEgl.add(view.get());
  }

  @Implementation
  protected void start() {
  }

  @Implementation
  protected boolean createSurface() {
    return true;
  }

  @Implementation
  protected GL createGL() {
    return null;
  }

  @Implementation
  protected int swap() {
    try {
      Thread.sleep(16);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    return EGL10.EGL_SUCCESS;
  }

  @Implementation
  protected void destroySurface() {
  }

  @Implementation
  protected void finish() {
  }

  /** The GLSurfaceViews of a window get their surfaces, sized as laid out, as the window manager gives them. */
  static void giveSurfaces(View view) {
    if (view instanceof GLSurfaceView) {
      GLSurfaceView gl = (GLSurfaceView) view;
      // The view's GL thread makes its EGL helper as it starts.
      for (int i = 0; i < 20 && !withEgl.contains(gl); i++) {
        try {
          Thread.sleep(10);
        } catch (InterruptedException e) {
          return;
        }
      }
      if (!withEgl.contains(gl)) return;
      ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(gl)).getFakeSurfaceHolder();
      for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
      int width = gl.getWidth() > 0 ? gl.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
      int height = gl.getHeight() > 0 ? gl.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
      holder.emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) giveSurfaces(((ViewGroup) view).getChildAt(i));
    }
  }
}
