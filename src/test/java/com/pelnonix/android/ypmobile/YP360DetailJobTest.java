package com.pelnonix.android.ypmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnonix.android.ypmobile.intent.YP360DetailIntent;
import com.pelnonix.android.ypmobile.task.BusinessDetailsTask;
import com.rallerex.android.panoramaui.ESPanoramaViewModel;
import com.rallerex.android.panoramaui.ESPanoramaWrapperView;
import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J42: the 360° view of a business opens the panorama viewer, which loads the business's tour from the local
 * server (its fixed hosts mapped to this machine by stubs/server/hosts; the texture URLs carry no port, so the
 * server answers on port 80), shows its first panorama with the links to the next, and moves along a link.
 */
@RunWith(RobolectricTestRunner.class)
public class YP360DetailJobTest {
  private Device device;

  @Before public void setUp() { device = new Device(80); }
  @After public void tearDown() { device.shutdown(); }

  @Test
  public void tourOpensAtItsFirstPanoramaAndFollowsALink() throws Exception {
    // The business page's 360° tile hands its business to the viewer.
    YP360DetailIntent viewer360 = new YP360DetailIntent(device.app);
    viewer360.setBusiness(new BusinessDetailsTask(device.app, "1011", true).execute());
    assertTrue(device.start(viewer360) instanceof YP360DetailActivity);
    assertTrue(device.shows("Grand Plaza Hotel"));

    ESPanoramaWrapperView viewer = (ESPanoramaWrapperView) device.find("yp360_detail_panorama");
    ESPanoramaViewModel model = viewer.getModel();
    waitFor(() -> model.getCurrentPanoramaId() == 8001 && model.getCountSlinks() == 1);

    // A tap on the link's hotspot (picked by the GL renderer on a device) does this:
    model.setSelectedSlinkIndex(0);
    model.setMorphDstId(model.getSelectedDstId());
    model.setState(ESPanoramaViewModel.ViewState.WAITING_TO_MORPH);
    viewer.transitionToPanorama(model.getMorphDstId());
    waitFor(() -> model.getCurrentPanoramaId() == 8002);
    assertEquals(2, model.getCountSlinks());
  }

  private void waitFor(java.util.function.BooleanSupplier done) {
    for (int i = 0; i < 20 && !done.getAsBoolean(); i++) device.settle();
    assertTrue(done.getAsBoolean());
  }
}
