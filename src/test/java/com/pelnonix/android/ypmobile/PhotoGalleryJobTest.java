package com.pelnonix.android.ypmobile;

import static org.junit.Assert.assertTrue;

import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J18: a business's gallery (photos and a video) and a photo's detail. */
@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryJobTest {
  private Device device;

  @Before
  public void setUp() {
    device = new Device(0);
  }

  @After
  public void tearDown() {
    device.shutdown();
  }

  @Test
  public void galleryOpensPhotoDetailAndTheVideo() {
    device.open("yp://mip/business/461001");
    device.tap("bpp_btn_photo_viewall");
    device.tap("r1_img_2");
    assertTrue(device.top() instanceof PhotoDetailActivity);
    assertTrue(device.shows("Margherita fresh from the oven"));
    assertTrue(device.shows("User's photo was submitted with a review"));
    device.back();
    device.tap("r1_img_1"); // the business's video comes first
    assertTrue(device.shows("Video from the business owner"));
    device.tap("video_detail_play_btn");
    assertTrue(device.top() instanceof VideoDetailActivity);
  }
}
