package com.pelnonix.android.ypmobile;

import static org.junit.Assert.assertEquals;

import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J19: add photos from the device's gallery to a business, with a caption. */
@RunWith(RobolectricTestRunner.class)
public class AddPhotoJobTest {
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
  public void pickedPhotosAreUploadedToTheBusiness() {
    device.open("yp://mip/business/461003");
    WriteReviewJobTest.signIn(device, "alice@example.com");
    for (int i = 0; i < 5 && !device.shows("Add photos"); i++) device.settle(); // the page loads its business
    device.tap("bpp_gallery_add_photo");
    device.tap("griditem_local_image#2");
    device.tap("griditem_local_image#3");
    device.tap("toolbar_right_menu_item");
    device.type("photo_upload_caption", "Dim sum cart");
    device.tap("submit_btn");
    assertEquals(2, device.server.photoCount("1003"));
  }
}
