package com.pelnonix.android.ypmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessImpression;
import com.pelnonix.android.ypmobile.favorite.SignedIn;
import com.pelnonix.android.ypmobile.task.favorite.MyBookBusinessesAddTask;
import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Add photos from the device's gallery to a business, with a caption; crop a photo for a collection. */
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
    device.settleUntil(() -> !(device.top() instanceof AddPhotoActivity)); // the uploads are done
    assertEquals(2, device.server.photoCount("1003"));
  }

  @Test
  public void collectionPhotoIsCroppedBeforeItIsUploaded() throws Exception {
    SignedIn.alice(device);
    Business saved = new Business(); // MyBook offers new collections once it holds a business
    saved.impression = new BusinessImpression();
    saved.impression.ypId = "1001";
    MyBookBusinessesAddTask save = new MyBookBusinessesAddTask(device.app);
    save.setBusiness(saved);
    save.execute();
    SignedIn.open(device, "yp://mybook");
    device.tapText("+ New collection");
    device.type("mybook_add_name", "Date night");
    device.tap("mybook_add_button_add_photo");
    device.tap("griditem_local_image");
    device.tap("toolbar_right_menu_item");
    assertTrue(device.top() instanceof CropPhotoActivity);
    device.settleUntil(() -> device.top().findViewById(com.pelnonix.androidtablet.ypmobile.R.id.cropphoto_button_use).isShown()); // once the photo has loaded
    device.tap("cropphoto_button_use");
    device.settleUntil(() -> !(device.top() instanceof CropPhotoActivity)); // the crop is written
    device.tap("menu_item_primary");
    device.settleUntil(() -> !(device.top() instanceof AddFavoriteCategoryActivity)); // the photo is uploaded
    // the 640x480 photo, cut to the crop's square frame
    String[] icon = device.server.myBookCollectionIcon("alice@example.com", "Date night").split("x");
    assertEquals(icon[0], icon[1]);
  }
}
