package com.pelnonix.android.ypmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.viewpager.widget.ViewPager;
import com.pelnonix.android.ypmobile.favorite.SignedIn;
import com.pelnonix.android.ypmobile.me.UserProfileActivity;
import com.pelnonix.androidtablet.ypmobile.R;
import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A business's gallery (photos, a video and a 360° view), a photo's detail, and its author's photos. */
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

  /** A business's gallery, once its page has loaded the business. */
  private void openGallery(String listing) {
    device.open("yp://mip/business/" + listing);
    for (int i = 0; i < 5 && !device.shows("View all "); i++) device.settle(); // the gallery's "View all N"
    device.tap("bpp_btn_photo_viewall");
  }

  @Test
  public void galleryOpensPhotoDetailAndTheVideo() {
    openGallery("461001");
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

  @Test
  public void onlyTheVideoTileHasThePlayIcon() {
    openGallery("461001"); // the video, then three photos: the third alone in the last row
    assertEquals(View.VISIBLE, device.find("r1_overlay_1").getVisibility());
    assertEquals(View.GONE, device.top().findViewById(R.id.r1_overlay_2).getVisibility());
    assertEquals(View.GONE, device.top().findViewById(R.id.rs_overlay).getVisibility());
  }

  @Test
  public void the360EntryOpensThe360Viewer() {
    openGallery("461011"); // the hotel: its 360° view first, then its video, then a guest's photo
    device.tap("r1_img_1");
    device.tap("yp360_detail_btn");
    assertTrue(device.top() instanceof YP360DetailActivity);
  }

  @Test
  public void photoAuthorsGalleryOpensTheirPhotos() {
    openGallery("461011");
    device.tap("r1_img_3");
    device.tapText("Bob S.");
    assertTrue(device.top() instanceof UserProfileActivity);
    device.tap("user_profile_tabbed_layout#2");
    device.tap("griditem_photo"); // his first photo, in the photo screen he came from
    assertTrue(device.top() instanceof PhotoDetailActivity);
    assertTrue(device.shows("1 of 2 Photos by Bob S."));
    assertTrue(device.shows("The counter at lunchtime"));
    assertFalse(device.shows("Video from the business owner"));
  }

  @Test
  public void photoFlaggedFromItsAuthorsProfileIsReported() throws Exception {
    SignedIn.alice(device);
    device.open("yp://user/102");
    device.tap("user_profile_tabbed_layout#2");
    device.tap("griditem_photo"); // Bob's photo, from his profile
    device.tap("photo_detail_flag");
    device.tap("flag_photo_inappropriate");
    assertEquals("Thanks, the photo was flagged.", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void photoDeletedFromItsReviewLeavesThePager() throws Exception {
    SignedIn.alice(device);
    device.open("yp://mip/business/461001");
    for (int i = 0; i < 5 && !device.shows("Best slice downtown"); i++) device.settle();
    device.tap("review_body"); // Alice's review, with two of her photos
    device.tap("griditem_photo");
    device.tap("photo_detail_flag"); // "Remove" on her own photo
    device.tap("Yes");
    assertFalse(device.shows("Margherita fresh from the oven"));
    assertTrue(device.shows("Garlic knots"));
  }

  @Test
  public void captionLandsOnThePhotoItWasWrittenFor() throws Exception {
    SignedIn.alice(device);
    device.open("yp://mip/business/461003");
    for (int i = 0; i < 5 && !device.shows("Add photos"); i++) device.settle();
    device.tap("bpp_gallery_add_photo");
    device.tap("griditem_local_image#2");
    device.tap("griditem_local_image#3");
    device.tap("toolbar_right_menu_item");
    device.tap("submit_btn"); // two photos without a caption
    device.settleUntil(() -> !(device.top() instanceof AddPhotoActivity));
    device.open("yp://profile");
    device.tap("user_profile_tabbed_layout#2");
    device.tap("griditem_photo"); // the first of the two; the pager keeps its neighbours alive
    ((ViewPager) device.find("photo_detail_pager")).setCurrentItem(1);
    device.settle();
    EditText second = (EditText) device.find("photo_detail_add_caption#2");
    device.type("photo_detail_add_caption#2", "Steamed buns");
    second.onEditorAction(EditorInfo.IME_ACTION_DONE);
    device.settle();
    assertEquals(View.GONE, second.getVisibility());
  }
}
