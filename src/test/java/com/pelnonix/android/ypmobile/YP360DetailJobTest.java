package com.pelnonix.android.ypmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rallerex.android.panoramaui.ESPanoramaViewModel;
import com.rallerex.android.panoramaui.ESPanoramaWrapperView;
import device.Device;
import device.DeviceGL;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The 360° tile of a business page opens the panorama viewer, which loads the business's tour from the local
 * server (its fixed hosts mapped to this machine by stubs/server/hosts; the texture URLs carry no port, so the
 * server answers on port 80), downloads its first panorama's preview and tiles, builds its GL scene (on the
 * device's GL surface, DeviceGL), shows the links to the next panorama, and moves along a link to the next one,
 * whose textures come too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGL.class)
public class YP360DetailJobTest {
  private Device device;

  @Before public void setUp() { device = new Device(80); }
  @After public void tearDown() { device.shutdown(); }

  @Test
  public void tourOpensFromTheBusinessPageAndFollowsALink() {
    device.open("yp://mip/business/461011");
    // The gallery shows the 360° tile once the page's media have come.
    assertTrue(device.settleUntil(() -> shown("bpp_gallery_360_photo_image")));
    assertTrue(device.tap("bpp_gallery_360_photo_image") instanceof YP360DetailActivity);
    assertTrue(device.shows("Grand Plaza Hotel"));

    ESPanoramaWrapperView viewer = (ESPanoramaWrapperView) device.find("yp360_detail_panorama");
    ESPanoramaViewModel model = viewer.getModel();
    assertTrue(device.settleUntil(() -> model.getCurrentPanoramaId() == 8001 && model.getCountSlinks() == 1));
    // The preview, then the 32 full-resolution tiles, came from the panorama host.
    assertTrue(device.settleUntil(() -> texturesOf(8001) == 33));
    assertTrue(device.server.textures().contains("/MOBILE/AA/AH/8001/H5/preview.jpg"));
    assertTrue(viewer.getRenderer().isSurfaceCreated());

    // A tap on the link's hotspot (picked by the renderer from drawn pixels, which nothing draws here) does this:
    model.setSelectedSlinkIndex(0);
    model.setMorphDstId(model.getSelectedDstId());
    model.setState(ESPanoramaViewModel.ViewState.WAITING_TO_MORPH);
    viewer.transitionToPanorama(model.getMorphDstId());
    assertTrue(device.settleUntil(() -> model.getCurrentPanoramaId() == 8002));
    assertEquals(2, model.getCountSlinks());
    assertTrue(device.settleUntil(() -> texturesOf(8002) == 33));
  }

  private boolean shown(String id) {
    try {
      return device.find(id) != null;
    } catch (IllegalArgumentException notYet) {
      return false;
    }
  }

  private long texturesOf(long panoramaId) {
    return device.server.textures().stream().filter(path -> path.contains("/" + panoramaId + "/")).distinct().count();
  }
}
