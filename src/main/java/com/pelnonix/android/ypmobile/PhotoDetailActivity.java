/*
 * Shows a swipeable, full-width detail pager for either a business's photos or a user's uploaded
 * images, and lets the viewer caption, flag, delete, or open related screens from each page.
 * parseIntent picks the flow from the intent extras and fills the shared lists and counters that
 * PhotoDetailsPageAdapter reads to build pages: optional business profile, 360 and video pages
 * come first, then photos shifted by m_offset, and a spinner page while more remain. Network and
 * dialog work goes through numbered actions dispatched by runTask, which hand results back to the
 * UI thread. A local broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * reacts to uploads and deletions, and every change to the lists is reported to the caller through
 * one shared result intent.
 */
package com.pelnonix.android.ypmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.rallerex.android.xmlapi.ESAPIService;
import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.task.DialogTask;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessPhoto;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Image;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.UserImage;
import com.pelnonix.android.ypmobile.data.UserImagesResult;
import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.dialog.DeletePhotoDialog;
import com.pelnonix.android.ypmobile.dialog.FlagPhotoDialog;
import com.pelnonix.android.ypmobile.enums.ToolbarLogScreen;
import com.pelnonix.android.ypmobile.exception.HttpTaskResponseException;
import com.pelnonix.android.ypmobile.intent.PhotoGalleryViewIntent;
import com.pelnonix.android.ypmobile.intent.ProfileIntent;
import com.pelnonix.android.ypmobile.intent.ReviewDetailIntent;
import com.pelnonix.android.ypmobile.intent.VideoDetailIntent;
import com.pelnonix.android.ypmobile.intent.WebViewIntent;
import com.pelnonix.android.ypmobile.intent.YP360DetailIntent;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.task.BusinessPhotosTask;
import com.pelnonix.android.ypmobile.task.DeleteUserImageTask;
import com.pelnonix.android.ypmobile.task.PhotoLinkToBusinessTask;
import com.pelnonix.android.ypmobile.task.UserImagesTask;
import com.pelnonix.android.ypmobile.task.login.JoinLandingActivityTask;
import com.pelnonix.android.ypmobile.util.LocalStorageUtil;
import com.pelnonix.android.ypmobile.util.LoginUtil;
import com.pelnonix.android.ypmobile.util.PhotoList;
import com.pelnonix.android.ypmobile.util.PhotoUtil;
import com.pelnonix.android.ypmobile.util.ReviewRatingUtils;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.android.ypmobile.view.BusinessCardView;
import com.pelnonix.android.ypmobile.view.CircularNetworkImageView;
import com.pelnonix.android.ypmobile.view.YPViewPager;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Map;

/**
 * Intent flags:
 * **************************************************************************************************
 * businessPhotos = an arraylist of BusinessPhoto data sent by the calling activity
 *                  (needed so we don't have to re-retrieve every photo)
 * User images are taken from PhotoList.
 *
 * imagesTotal = an int of the total number of user uploaded photos by the User from profile
 *
 * businessPhotosTotal == an int of the total number of business photos
 *
 * tripAdvisorPhotosTotal == an int of the total number of tripadvisor photos
 *
 * profile = a Userprofile of the User to show from profile
 *
 * position = an int of the index of the photo the user selected
 *
 * isPrivate = boolean if current user
 * fromReview = boolean if flow started in reviewsection
 * fromProfile = boolean if flow started from profile
 **/
public class PhotoDetailActivity extends YPContainerActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Kept as a field so the adapter, listeners and inner classes can reach the activity context
     * without writing PhotoDetailActivity.this each time.
     */
    private Context mContext = this;

    /**
     * One result intent is built in onCreate and reused; later changes add or replace its extras
     * and switch the result code to RESULT_OK, so the caller always gets the latest list or image
     * count.
     */
    private Intent m_resultIntent;

    private ArrayList<BusinessPhoto> m_businessPhotos;
    private ArrayList<Image> m_userImages;

    private Business m_business;
    private UserProfile mProfile;

    private boolean m_isCurrentUser; // user only
    /**
     * Number of leading non-photo pages (360 and video) in the pager; photo list indexes equal
     * pager position minus this value. Set in parseIntent and always 0 in the user flow.
     */
    private int m_offset; // business only
    private BroadcastReceiver m_receiver; // Both
    private boolean m_fromProfile; // user only
    private boolean m_fromReview; // user only

    private YPViewPager m_viewPager;

    private boolean m_hasYP360; // business only
    private boolean m_hasVideo; // business only
    /**
     * Total photo count reported by the caller (imagesTotal or businessPhotosTotal), not the
     * number loaded. Drives the header text and decides whether the pager shows a trailing spinner
     * page.
     */
    private int m_count;

    /**
     * When true, pager position 0 shows the first business photo as a profile page and the 360 and
     * video pages move up by one.
     */
    private boolean m_hasBusinessProfile;

    /**
     * Guards onPageScrolled from starting a second fetch while one is running; cleared only by
     * runTaskImagesDownloaded.
     */
    private boolean m_downloadInProgress;
    /**
     * Number of pager pages whose data is already loaded; in the business flow this includes the
     * m_offset leading pages. Grows as batches arrive and shrinks on deletes.
     */
    private int m_currentCount;

    private int totalUserImages;

    /**
     * True until the first onResume, which uses it to refresh the pager and header exactly once
     * after creation.
     */
    private boolean m_afterCreate = true;

    private int m_businessPhotosTotal;
    private int m_tripAdvisorPhotosTotal;

    /**
     * Read by setImageView when each page is built, so toggling it only takes effect after the
     * adapter rebuilds its pages.
     */
    private boolean isFullScreen = false;
    private Toolbar mToolbar;

    /**
     * Set when the review link on a page is tapped and reset on every onResume; the broadcast
     * receiver handles photo or review deletions only while it is true.
     */
    private boolean mReadReviewLinkClicked = false;
    /**
     * Last scroll state reported by the pager, read in onPageScrolled to tell a settling fling
     * from a drag.
     */
    private int mCurrentPagerState;
    /**
     * Previous selected position, compared in onPageSelected to log whether the user moved
     * backward or forward.
     */
    private int mLastPage;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before parseIntent, which looks up the pager view and builds the
        // first header.
        setContentView(R.layout.activity_photo_detail);

        parseIntent();
        // Attaches the logging click listener to every view in the window after parseIntent has
        // created the pager.
        ViewUtil.addOnClickListeners(getWindow().getDecorView(), LogClickListener.get(this));

        //Result sent back to caller: -1 to update caller, 0 if nothing is updated
        m_resultIntent = new Intent();
        // Neither flag set means the business flow, so the caller gets the photo list back; the
        // profile and review flows return only the user image count.
        if (!m_fromProfile && !m_fromReview) {
            m_resultIntent.putExtra("businessPhotos", m_businessPhotos);
        }
        else
        {
            m_resultIntent.putExtra("imageCount", totalUserImages);
        }
        // Starting with RESULT_CANCELED means a caller that sees no later setResult knows nothing
        // changed, while still receiving the original extras.
        setResult(RESULT_CANCELED, m_resultIntent);

        m_receiver = new PhotoBroadcastReceiver();
        // member value is used in onDestroy()
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnonix.android.MULTIPLE_PHOTOS_UPLOADED");
        intentFilter.addAction("com.pelnonix.android.PHOTO_DELETED");
        intentFilter.addAction("com.pelnonix.android.REVIEW_DELETED");
        // Local broadcasts only reach receivers in this app process; the receiver must be
        // unregistered in onDestroy to avoid leaking the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(m_receiver, intentFilter);

        if (m_fromProfile){
            Bundle bundle = new Bundle();
            bundle.putString("pageName", "account_profile_photo_detail");
            Log.admsPageView(this, bundle);

            bundle = new Bundle();
            bundle.putString("pageId", "742");
            Log.ypcstPageView(this, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("pageName", "MIP_photo_video_gallery");
            Log.admsPageView(this, bundle);
            // Picks one of three page ids from the starting position: the 360 page sits at 0 or 1
            // depending on the business profile page, and the video page follows it. Any other
            // start logs the photo page id.
            if (m_hasYP360 && getIntent().getIntExtra("position", 0) == (m_hasBusinessProfile ? 1 : 0)) {
                bundle = new Bundle();
                bundle.putString("pageId", "405");
                Log.ypcstPageView(this, bundle);
            } else if (m_hasVideo && getIntent().getIntExtra("position", 0) == (m_hasBusinessProfile ? 1 : 0) + (m_hasYP360 ? 1 : 0)) { // check that does has the video
                bundle = new Bundle();
                bundle.putString("pageId", "301");
                Log.ypcstPageView(this, bundle);
            } else {
                bundle = new Bundle();
                bundle.putString("pageId", "681");
                Log.ypcstPageView(this, bundle);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes parseIntent read the new extras instead of the ones the activity was
        // first started with.
        setIntent(intent);
        // Reparsing reuses the existing pager and adapter, only refreshing their data, then jumps
        // to the new position.
        parseIntent();
    }

    private void parseIntent(){
        m_fromProfile = getIntent().getBooleanExtra("fromProfile", false);
        m_fromReview = getIntent().getBooleanExtra("fromReview", false);
        m_isCurrentUser = getIntent().getBooleanExtra("isPrivate", false);
        totalUserImages = getIntent().getIntExtra("imagesTotal", 0);
        mProfile = getIntent().getParcelableExtra("profile");

        if (!m_fromProfile && !m_fromReview) { // business photo
            // The business flow takes its photos from the intent and clears the user list, so
            // later code tells the flows apart by which list is non-null.
            m_business = getIntent().getParcelableExtra("business");
            m_businessPhotos = getIntent().getParcelableArrayListExtra("businessPhotos");
            m_userImages = null;

            m_businessPhotosTotal = getIntent().getIntExtra("businessPhotosTotal", 0);
            m_tripAdvisorPhotosTotal = getIntent().getIntExtra("tripAdvisorPhotosTotal", 0);

            m_hasBusinessProfile = getIntent().getBooleanExtra("hasBusinessProfilePhoto", false);
            boolean isFromGallery = getIntent().getBooleanExtra("FromGallery", false);

            // Removal must happen before m_offset and m_currentCount are computed below, or the
            // counts would include the dropped entries.
            if (this.m_businessPhotos != null) {
                // Let's not include the business cover photo in the pagerview.
                excludeCoverPhoto();
            }
            if (isFromGallery) {
                // Let's not include the YP360 and video entries in the pagerview.
                excludeYp360();
                excludeYpVideo();
            }
        } else { // User Photo
            // The list held by PhotoList is used by reference, so additions and removals made here
            // are also seen by any other screen holding the same list.
            this.m_userImages = PhotoList.getInstance().images;
            this.m_businessPhotos = null;
            // A business screen brought forward for a user's photos drops its business (no 360/video pages).
            this.m_business = null;
            m_offset = 0;
        }


        // The shared service key is set only when a 360 page will be shown.
        if (m_business != null && m_business.yp360Id != null) {
            m_hasYP360 = true;
            // Set the Rallerex API key in the shared service
            ESAPIService.sharedService().setApiKey(getString(R.string.rallerex_api_key));
        }
        else
        {
            m_hasYP360 = false;
        }

        if (m_business != null && m_business.videoImageUrl != null) {
            m_hasVideo = true;
        }
        else {
            m_hasVideo = false;
        }

        // Recomputed for both flows; in the user flow m_business is null, so both flags are false
        // and the offset stays 0.
        m_offset = (m_hasYP360 ? 1 : 0) + (m_hasVideo ? 1 : 0);

        m_count = 0;
        if (m_userImages != null) {
            m_count = totalUserImages;
            m_currentCount = m_userImages.size();
        } else {
            m_count = m_businessPhotosTotal;
            // For business photos the leading pages count as loaded: 18 photos with both 360 and
            // video gives 20. A null list gives 0, leaving only a spinner or nothing.
            m_currentCount = (m_businessPhotos == null) ? 0 : m_businessPhotos.size() + m_offset;
        }

        // On a later parse the existing adapter is told its data changed; since getItemPosition
        // returns POSITION_NONE every page is rebuilt.
        if (m_viewPager != null) {
            m_viewPager.invalidate();
            m_viewPager.getAdapter().notifyDataSetChanged();
        } else {

            m_viewPager = (YPViewPager) findViewById(R.id.photo_detail_pager);
            // Keeps two pages on each side of the current one alive, which is why caption results
            // look up their page by tag rather than assuming the current page.
            m_viewPager.setOffscreenPageLimit(2);
            m_viewPager.setOnPageChangeListener(this);
            m_viewPager.setAdapter(new PhotoDetailsPageAdapter());
        }
        final int photoPosition = getIntent().getIntExtra("position", 0);
        // The position extra is a pager position, including any leading non-photo pages; the
        // header is updated after the move so it reads the new current item.
        m_viewPager.setCurrentItem(photoPosition);
        updateHeaderBar(-1);
    }


    /**
     * Removes only the first photo whose tags contain cover and returns it, or returns null when
     * none is tagged.
     */
    private BusinessPhoto excludeCoverPhoto() {
        for (int i = 0; i < m_businessPhotos.size(); i++) {
            if ((m_businessPhotos.get(i).tags != null) && m_businessPhotos.get(i).tags.contains("cover")) {
                return m_businessPhotos.remove(i);
            }
        }
        return null;
    }

    /**
     * Removes only the first entry whose blobMediaType contains video_ad; blobMediaType is
     * dereferenced without a null check, so every photo in the list is expected to have one.
     */
    private BusinessPhoto excludeYpVideo() {
        for (int i = 0; i < m_businessPhotos.size(); i++) {
            if (m_businessPhotos.get(i).blobMediaType.contains("video_ad")) {
                return m_businessPhotos.remove(i);
            }
        }
        return null;

    }

    /**
     * Removes only the first entry whose blobMediaType contains yp360, following the same rules as
     * excludeYpVideo.
     */
    private BusinessPhoto excludeYp360() {
        for (int i = 0; i < m_businessPhotos.size(); i++) {
            if (m_businessPhotos.get(i).blobMediaType.contains("yp360")) {
                return m_businessPhotos.remove(i);
            }
        }
        return null;
    }


    @Override
    protected void onResume() {
        super.onResume();
        mReadReviewLinkClicked = false;
        // The first resume after creation refreshes the pager and header once; later resumes skip
        // it.
        if (m_afterCreate) {
            runTaskDataSetChanged();
            m_afterCreate = false;
        }
        // mToolbar is already set here because parseIntent calls updateHeaderBar, which calls
        // refreshToolbar, during onCreate.
        if (m_fromProfile) {
            LocalyticsLogging.getInstance().eventPageView(getString(R.string.account_profile_photo_detail_pagename));
            mToolbar.setTag(R.id.toolbar_log_screen_enum, ToolbarLogScreen.PROFILE_PHOTO_DETAIL);
        } else {
            mToolbar.setTag(R.id.toolbar_log_screen_enum, ToolbarLogScreen.MIP_PHOTO_VIDEO_GALLERY);
        }
    }

    /**
     * Rebuilds the custom toolbar view each time the header changes: the previous custom views are
     * removed first so repeated calls do not stack views inside the toolbar.
     */
    public void refreshToolbar(String toolbarTitle) {
        if(mToolbar != null) {
            mToolbar.removeAllViews();
        }
        mToolbar = getActionBarToolbar();

        mToolbar.setTitle(null);
        View customNav = getLayoutInflater().inflate(R.layout.toolbar_actionbar, null);
        customNav.findViewById(R.id.toolbar_center_title_item).setVisibility(View.VISIBLE);


        customNav.setBackgroundColor(Color.WHITE);
        ((TextView) customNav.findViewById(R.id.toolbar_center_title_item)).setTextColor(Color.BLACK);
        if (toolbarTitle != null) {
            // A null title leaves the centred title view empty.
            reformToolbarTitle(toolbarTitle, customNav, true);
        }

        enableToolbarNavBackButton(true, customNav);

        ((ImageButton)(customNav.findViewById(R.id.nav_cancel))).setImageResource(R.drawable.ic_hdr_cancel);
        resizeNavigationButton(customNav.findViewById(R.id.nav_cancel));
        mToolbar.addView(customNav);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_primary:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate; m_receiver is assigned there and never replaced.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(m_receiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // One listener serves every clickable view on every page, so the view id alone selects the
        // action.
        switch (view.getId()) {
            case R.id.photo_detail_browse_all:
                onClickBrowseAll();
                break;
            case R.id.photo_detail_flag:
                onClickFlagPhoto();
                break;
            case R.id.photo_detail_image:
            case R.id.fullScreen_photo_detail_image:
                onClickImage();
                break;
            case R.id.photo_detail_public_user:
                // Business pages tag this view with biz in addBusinessProfileInfo, so tapping the
                // business name does not try to open a user profile.
                if (!"biz".equals(view.getTag(view.getId())))
                    onClickUserName();
                break;
            case R.id.ic_photo_det_next:
                onClickNext();
                break;
            case R.id.ic_photo_det_previous:
                onClickPrevious();
                break;
            case R.id.yp360_detail_btn:
            case R.id.yp360_detail_photo:
                onClickYP360Button();
                break;
            case R.id.video_detail_play_btn:
            case R.id.video_detail_photo:
                onClickVideoButton();
                break;
        }
    }

    /**
     * Allows the user to view all the images for the current business/user
     **/
    private void onClickBrowseAll() {
        // In the profile flow the owner of the current photo is opened on their profile; otherwise
        // the full business gallery is opened.
        if (m_fromProfile) {
            String userid = null;
            UserProfile userProfile = null;
            if (m_businessPhotos != null && m_businessPhotos.size() > 0) {
                // getPhotoPos converts the pager position to a list index by removing the leading
                // 360 and video pages.
                userid = ((BusinessPhoto) m_businessPhotos.get(getPhotoPos(m_viewPager.getCurrentItem()))).userId;
                userProfile = ((BusinessPhoto) m_businessPhotos.get(getPhotoPos(m_viewPager.getCurrentItem()))).userProfile;
            } else if (m_userImages != null && m_userImages.size() > 0) {
                userid = m_userImages.get(getPhotoPos(m_viewPager.getCurrentItem())).userId;
                userProfile = mProfile;
            }

            if (userid != null && userProfile != null) {
                final ProfileIntent profileIntent = new ProfileIntent(this);
                // These flags bring an existing profile screen forward instead of stacking another
                // copy.
                profileIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                final User user = Data.appSession().getUser();
                // The photo belongs to the signed-in user only when a signed-in profile exists and
                // its userId matches the photo owner's.
                final boolean isCurrentUser = user != null && user.isSignedInToYP() && user.profile != null &&
                        user.profile.userId.equals(userProfile.userId);

                if (isCurrentUser) {
                    profileIntent.setProfilePrivate();
                } else {
                    profileIntent.setProfilePublic(userProfile);
                }
                profileIntent.setSelectedTab(1);
                startActivity(profileIntent);
            }
        } else {
            final PhotoGalleryViewIntent galleryIntent = new PhotoGalleryViewIntent(this);
            galleryIntent.setBusiness(m_business);
            galleryIntent.setIsPrivate(false);
            // The media photos are sorted in place with TagComparator before being copied into a
            // new list for the gallery; without media data the gallery receives only the business.
            if ((m_business.mediaData != null) && (m_business.mediaData.mdPhotos != null)) {
                Arrays.sort(m_business.mediaData.mdPhotos, BusinessPhoto.TagComparator);
                galleryIntent.setBusinessPhotos(new ArrayList<BusinessPhoto>(Arrays.asList(m_business.mediaData.mdPhotos)));
                galleryIntent.setBusinessMediaDataTotal(m_business.media_total_count);
            }
            startActivity(galleryIntent);
        }


    }

    /**
     * A helper method to wrap the AsyncTasks that occur when the user deletes his/her photo
     */
    private void onClickDeleteButton() {
        // Deletion is offered only for user images in the profile flow or when the viewer is the
        // owner; the delete itself runs as background action 3 with the current list index.
        if ((m_fromProfile || m_isCurrentUser) && m_userImages != null) {
            execBG(3, getPhotoPos(m_viewPager.getCurrentItem()));

            Bundle bundle = new Bundle();
            bundle.putString("prop6", "371");
            bundle.putString("eVar6", "371");
            bundle.putString("prop8", "account_profile_photo_detail");
            bundle.putString("eVar8", "account_profile_photo_detail");
            Log.admsClick(this, bundle);

            bundle = new Bundle();
            bundle.putString("linkType", "371");
            Log.ypcstClick(this, bundle);
        }
    }

    // Shows the profile of the current user, or shows ProfileActivity in
    // publicMode
    private void onClickUserName() {
        //Show user details or Profile depending on if you came from profile
        if (!m_fromProfile) {
            String userid = null;
            UserProfile userProfile = null;
            if (m_businessPhotos != null && m_businessPhotos.size() > 0) {
                userid = ((BusinessPhoto) m_businessPhotos.get(getPhotoPos(m_viewPager.getCurrentItem()))).userId;
                userProfile = ((BusinessPhoto) m_businessPhotos.get(getPhotoPos(m_viewPager.getCurrentItem()))).userProfile;
            } else if (m_userImages != null && m_userImages.size() > 0) {
                userid = m_userImages.get(getPhotoPos(m_viewPager.getCurrentItem())).userId;
                userProfile = mProfile;
            }

            if (userid != null && userProfile != null) {
                final ProfileIntent profileIntent = new ProfileIntent(this);

                final User user = Data.appSession().getUser();
                final boolean isCurrentUser = user != null && user.isSignedInToYP() && user.profile != null &&
                        user.profile.userId.equals(userProfile.userId);

                if (isCurrentUser) {
                    profileIntent.setProfilePrivate();
                } else {
                    profileIntent.setProfilePublic(userProfile);
                }
                profileIntent.setSelectedTab(1);
                startActivity(profileIntent);
            }

        }
    }

    /**
     * Lets the user flagPhoto the selected photo and if the selected photo is current user's, will present delete option
     */
    private void onClickFlagPhoto() {
        // Other users' photos run the flag flow as background action 2; the viewer's own photos go
        // to the delete flow instead.
        if (!m_isCurrentUser) {
            execBG(2, getPhotoPos(m_viewPager.getCurrentItem()));

            Bundle bundle = new Bundle();
            bundle.putString("prop6", "231");
            bundle.putString("eVar6", "231");
            bundle.putString("prop8", "MIP_photo_video_gallery");
            bundle.putString("eVar8", "MIP_photo_video_gallery");
            Log.admsClick(this, bundle);

            bundle = new Bundle();
            bundle.putString("linkType", "231");
            Log.ypcstClick(this, bundle);
        } else {
            onClickDeleteButton();
        }
    }

    /**
     * Launches the Video Detail screen when the play button is clicked
     **/
    private void onClickVideoButton() {
        Business business = m_business;

        VideoDetailIntent videoDetailIntent = new VideoDetailIntent(this);
        videoDetailIntent.setBusiness(business);
        startActivity(videoDetailIntent);
    }

    /**
     * Launches the YP360 view when the button is pressed
     **/
    private void onClickYP360Button() {
        Business business = m_business;

        YP360DetailIntent yP360DetailIntent = new YP360DetailIntent(this);
        yP360DetailIntent.setBusiness(business);
        startActivity(yP360DetailIntent);
    }

    /**
     * Changes the current selected page view
     **/
    private void onClickNext() {
        // ViewPager clamps the target to its page range, so next on the last page or previous on
        // the first has no effect.
        m_viewPager.setCurrentItem(m_viewPager.getCurrentItem() + 1, true);
    }

    /**
     * Changes the current selected page view
     **/
    private void onClickPrevious() {
        m_viewPager.setCurrentItem(m_viewPager.getCurrentItem() - 1, true);
    }


    /**
     * Sets the image to show full screen
     **/
    private void onClickImage() {
        if (!isFullScreen) {
            // Hides or restores the system bars, then rebuilds all pages so setImageView swaps
            // between the normal and full-screen image views.
            UIUtil.hideSystemUI(this);
        } else {
            UIUtil.showSystemUI(this);
        }
        isFullScreen = !isFullScreen;
        m_viewPager.getAdapter().notifyDataSetChanged();
    }

    private void updateHeaderBar(int position) {
        // A negative position means use the pager's current item.
        if(position < 0)
            position = m_viewPager.getCurrentItem();

        StringBuilder headerText = new StringBuilder();
        // Example: pager position 2 with m_count 45 gives 3 of 45; with one photo or none the
        // header reads Photo Gallery. The number counts pager pages, including any leading
        // non-photo pages.
        if (m_count > 1) {
            headerText.append((position + 1)).append(" of ").append(m_count);
            if (m_fromProfile) {
                headerText.append(" Photos by ").append(mProfile.displayName);
            }
        } else {
            headerText.append("Photo Gallery");
        }

        refreshToolbar(headerText.toString());
    }

    /**
     * Gets the position of the image from the provided an array list of images
     **/
    private int getPhotoPos(int viewPagerPosition) {
        // Example: a business with both 360 and video and no profile page maps pager position 3 to
        // list index 1. Position 0 with a profile page stays 0, since that page shows list item 0.
        if (m_hasBusinessProfile && viewPagerPosition == 0) {
            //no offset for business profile photo
        }
        else if (m_business != null) {
            // add offset for YP360
            if (m_business.yp360Id != null)
                viewPagerPosition--;
            // add offset for ypvideoimage
            if (m_business.videoImageUrl != null)
                viewPagerPosition--;
        }
        return viewPagerPosition;
    }

    /**
     * This gets run through the TaskExecutor to be able to start on a non ui/worker thread.
     *
     * @param action_id The action ID passed to the TaskExecutor
     * @param params    The parameters used to actually run the desired task (i.e. photo ID, etc).
     */
    @Override
    public void runTask(int action_id, Object... params) {
        // Each case matches an action id this class passes to execBG or execUI, such as 3 from
        // onClickDeleteButton or 14 from the caption editor.
        try {
            switch (action_id) {
                case 0:
                    runTaskActivityFinish(params);
                    break;
                case 11:
                    runTaskLaunchProfile(params);
                    break;
                case 2:
                    runTaskFlagPhoto((Integer) params[0]);
                    break;
                case 3:
                    runTaskDeletePhoto((Integer) params[0]);
                    break;
                case 4:
                    runTaskDeleteBusinessPhotoAtIndex((Integer) params[0]);
                    break;
                case 5:
                    runTaskDeleteUserImage((Image) params[0]);
                    break;
                case 6:
                    runTaskDataSetChanged();
                    break;
                case 7:
                    runTaskShowToast((String) params[0]);
                    break;
                case 8:
                    runTaskUpdateYP360Image((Bitmap) params[0], (Dictionary) params[1]);
                    break;
                case 12:
                    runTaskGetImagesYupCall();
                    break;
                case 13:
                    runTaskImagesDownloaded();
                    break;
                case 14:
                    runTaskSubmitCaption((String) params[0], (Image) params[1]);
                    break;
                case 15:
                    runTaskCaptionError((String) params[0], (Integer) params[1], (Image) params[2]);
                    break;
                case 16:
                    runTaskCaptionSuccess((String) params[0], (Image) params[1]);
                    break;
            }
        } catch (Exception e) {
            // Any exception from a task, including a bad cast of params, is printed and dropped so
            // no action can crash the activity.
            e.printStackTrace();
        }
    }

    private void runTaskCaptionSuccess(final String captionText, Image image) {
        // The pager keeps neighbouring pages alive, so the views are looked up in the page that
        // shows the image (tagged with it in setInitialLayoutsAndVisibility).
        View page = m_viewPager.findViewWithTag(image);

        page.findViewById(R.id.photo_detail_add_caption).setVisibility(View.GONE);
        page.findViewById(R.id.caption_error_msg).setVisibility(View.GONE);

        // The submitted text replaces the input box, so the caption can no longer be edited on
        // this page.
        page.findViewById(R.id.photo_detail_caption).setVisibility(View.VISIBLE);
        ((TextView) page.findViewById(R.id.photo_detail_caption)).setText(captionText);
    }

    private void runTaskCaptionError(final String exception, int code, Image image) {
        View page = m_viewPager.findViewWithTag(image);

        // Code 1 always shows the inappropriate-caption text; code 3 marks the input border red
        // but shows a message only when one was supplied, so server errors and non-HTTP failures
        // show just the border.
        switch (code)
        {
            case 1:
                page.findViewById(R.id.photo_detail_add_caption).setBackground(ContextCompat.getDrawable(mContext,R.drawable.error_bg_border));
                page.findViewById(R.id.caption_error_msg).setVisibility(View.VISIBLE);
                page.findViewById(R.id.caption_error_msg).requestFocus();
                ((TextView) page.findViewById(R.id.caption_error_msg)).setText(getText(R.string.caption_inappropriate));
                break;
            case 3:
                page.findViewById(R.id.photo_detail_add_caption).setBackground(ContextCompat.getDrawable(mContext,R.drawable.error_bg_border));
                if(!TextUtils.isEmpty(exception)) {
                    page.findViewById(R.id.caption_error_msg).setVisibility(View.VISIBLE);
                    page.findViewById(R.id.caption_error_msg).requestFocus();
                    ((TextView) page.findViewById(R.id.caption_error_msg)).setText(exception);
                }
                break;
        }
    }

    private void runTaskSubmitCaption(String captionText, Image image) {
        String exception = "";
        int code = 3; //0 success, 1 inappropriate, 3 anything else
        String idToPass = null;
        try {
            PhotoLinkToBusinessTask task = new PhotoLinkToBusinessTask(mContext);
            // The ypid comes from the shown business when there is one, then from the business
            // attached to a UserImage, and otherwise from the image's extId. The same id is kept
            // in idToPass for the success broadcast.
            if (m_business != null && m_business.impression != null && m_business.impression.ypId != null) {
                task.setYpid(m_business.impression.ypId);
                idToPass =m_business.impression.ypId ;
            }
            else if (image instanceof UserImage) {
                task.setYpid(((UserImage) image).business.impression.ypId);
                idToPass =((UserImage) image).business.impression.ypId;
            }
            else{
                task.setYpid(image.extId);
                idToPass =image.extId;
            }
            // A null caption leaves the task's caption unset; the editor only submits non-empty
            // text.
            if(captionText != null) {
                task.setCaption(captionText);
            }

            task.setAccessToken(Data.appSession().getUser().accessToken);
            task.setImagePath(image.id);

            task.execute();
            // Reaching this line means execute returned without throwing, which is the only way
            // code becomes 0.
            code = 0;
        } catch (HttpTaskResponseException e) {
            // Maps the HTTP status to a caption result code. A 400 gives 1, which is shown as the
            // inappropriate-caption message. Any other status gives 3.
            code = e.getStatusCode() == 400 ? 1 : 3;
            // Example: 403 gives Forbidden, 404 gives Unknown Error, 400 and any status of 500 or
            // above give an empty message.
            exception = e.getStatusCode() < 500 && e.getStatusCode() != 400 ? (e.getStatusCode() == 403 ? "Forbidden" : "Unknown Error") : "";
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(code != 0) {
            // The result is handed to the UI thread as action 15 or 16, since this method runs in
            // the background.
            execUI(15, exception, code, image);
        }
        else {
            execUI(16, captionText, image);

            // The update broadcast is sent only on success, carrying the image id, new caption and
            // the ypid that was used.
            YPBroadcast.photoCaptionUpdated(this, image.id, captionText, idToPass);
        }
    }

    private void runTaskImagesDownloaded() {
        // Clearing the flag before the refresh lets onPageScrolled start the next batch once the
        // user nears the new end.
        m_downloadInProgress = false;
        runTaskDataSetChanged();

    }

    private void runTaskGetImagesYupCall() {
        // The profile flow pages through the user's images; every other flow pages through the
        // business photos.
        if (m_fromProfile) {
            getUserPhotos();
        } else {
            getBusinessPhotos();
        }
    }

    private void getBusinessPhotos() {
        BusinessPhotosTask task = new BusinessPhotosTask(this);
        task.setYpid(m_business.impression.ypId);
        // The next batch starts at the current list size, which excludes the leading non-photo
        // pages, and asks for 20 more.
        task.setOffset(m_businessPhotos.size());
        task.setLimit(20);

        try {
            //request 20 more images
            BusinessPhoto[] businessPhotos = task.execute();
            if (businessPhotos != null) {
                // The pager reads the list and count, so they change on the UI thread together
                // with the notify.
                runOnUiThread(() -> {
                    // The list and m_currentCount are changed inside the UI-thread block so the
                    // adapter never sees one updated without the other.
                    m_businessPhotos.addAll(m_businessPhotos.size(), new ArrayList(Arrays.asList(businessPhotos)));
                    m_currentCount += businessPhotos.length;

                    //append with tripadvisor as well
                    if (businessPhotos.length < 20 && m_tripAdvisorPhotosTotal > 0) {
                        m_businessPhotos.addAll(m_businessPhotos.size(),
                                PhotoUtil.constructBusinessPhotos(m_business.tripAdvisor.images));
                        m_currentCount += m_tripAdvisorPhotosTotal;
                    }
                    runTaskImagesDownloaded();
                });
            } else {
                //activity finish
                execUI(0, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure shows the network toast through action 7 and, with the true flag,
            // runTaskActivityFinish shows it again before finishing.
            execUI(7, getString(R.string.minor_network_issue));
            //activity finish
            execUI(0, true);
        }
    }

    private void getUserPhotos() {
        UserImagesTask task = new UserImagesTask(this);
        task.setUserId(mProfile.userId);
        task.setOffset(m_userImages.size());
        task.setLimit(20);
        try {
            //request 20 more images
            UserImagesResult userImagesResult = task.execute();
            if (userImagesResult!= null && userImagesResult.images!= null) {

                runOnUiThread(() -> {
                    m_userImages.addAll(m_userImages.size(),new ArrayList(Arrays.asList(userImagesResult.images)));
                    m_currentCount += userImagesResult.images.length;

                    runTaskImagesDownloaded();
                });
            } else {
                //activity finish
                execUI(0, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            execUI(7, getString(R.string.minor_network_issue));
            //activity finish
            execUI(0, true);
        }
    }

    private void runTaskActivityFinish(Object... params) {

        // params[0] is expected to be a Boolean; true adds a network-issue toast before finishing.
        if (params != null && (Boolean) params[0]) {
            Toast.makeText(this, getString(R.string.minor_network_issue), Toast.LENGTH_SHORT).show();
        }

        finish();
    }

    /**
     * Opens the given profile as a public profile, whoever owns it.
     */
    private void runTaskLaunchProfile(Object... params) {
        // Launch profile activity with userProfile arg.
        UserProfile userProfile = (UserProfile) params[0];
        final ProfileIntent profileIntent = new ProfileIntent(this);
        profileIntent.setProfilePublic(userProfile);
        startActivity(profileIntent);
    }

    /**
     * Requires a signed-in user; otherwise it runs the join task and stops unless that produces a
     * signed-in user.
     */
    private void runTaskFlagInappropriate(final int position){
        User user = Data.appSession().getUser();

        if(user == null || !user.isSignedInToYP()) {
            try {
                user = new JoinLandingActivityTask(this).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(user == null || !user.isSignedInToYP()) {
                return;
            }
        }


        // User images (profile and review flows) have no business list, so their ypid comes
        // from the image, as in runTaskDeletePhoto.
        Image photo = m_businessPhotos != null ? m_businessPhotos.get(position) : m_userImages.get(position);
        // The flag is sent through the delete task with its own reason code, distinct from the one
        // runTaskDeletePhoto uses.
        final DeleteUserImageTask task = new DeleteUserImageTask(this);
        task.setImageIdAndYpid(photo.id, m_businessPhotos != null ? m_business.impression.ypId
                : photo instanceof UserImage ? ((UserImage) photo).business.impression.ypId : photo.extId);
        task.setAccessToken(Data.appSession(false).getUser().accessToken);
        task.setReason("5",Data.appSession(false).getUser().accessToken);
        try {
            // The loading dialog is hidden in finally, so it closes whether the request succeeds
            // or throws.
            showLoadingDialog();
            task.execute();
            execUI(7, getString(R.string.photo_detail_flagged));
            // After flagging, a business photo is removed from this pager the same way as a
            // delete (action 4). User images have no business list and stay.
            if (m_businessPhotos != null)
                execUI(4,position);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            hideLoadingDialog();
        }
    }

    private void runTaskFlagCopyright(final int position){
        User user = Data.appSession().getUser();

        if(user == null || !user.isSignedInToYP()) {
            try {
                user = new JoinLandingActivityTask(this).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(user == null || !user.isSignedInToYP()) {
                return;
            }
        }


        BusinessPhoto photo = null;
        UserImage photoUser = null;
        // A business photo takes priority; with neither list present there is nothing to report.
        if (m_businessPhotos != null) {
            photo = m_businessPhotos.get(position);
        } else if (m_userImages != null) {
            photoUser = (UserImage)m_userImages.get(position);
        } else {
            return;
        }

        final WebViewIntent intent = new WebViewIntent(this);
        intent.setTitle("Report Copyright Violation");

        // The path puts the business id and photo id between fixed segments; business photos use
        // the listing id, user images use their business's ypId. page_layout and the access token
        // go in the encoded query string.
        final StringBuilder url = new StringBuilder(Data.debugSettings().ypWebUrl().get());
        url.append("/contribute/businesses/");
        url.append(photo != null ? m_business.impression.listingId : photoUser.business.impression.ypId);
        url.append("/photos/");
        url.append(photo != null ? photo.id : photoUser.id);
        url.append("/copyright?");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("page_layout", "3");
        params.put("access_token", user.accessToken.token);
        url.append(LoginUtil.uriEncodeParams(params));

        intent.setUrl(url.toString());
        intent.setUrlInternal(true);

        // Started for a result with request code 2; onActivityResult only forwards to super, so
        // the outcome does not change this screen.
        startActivityForResult(intent, 2);
    }

    private void runTaskFlagPhoto(final int position) {
        try {
            final DialogTask task = new DialogTask(this);
            task.setDialog(FlagPhotoDialog.class);

            final User user = Data.appSession().getUser();
            if(user != null && user.isSignedInToYP()) {
                // A signed-in user's own photo skips the flag dialog and goes straight to the
                // delete flow. Listing-source photos have no userId.
                if ((m_businessPhotos != null && user.profile.userId.equals(m_businessPhotos.get(position).userId)) ||
                        (m_userImages != null && m_userImages.get(position).userId.equals(user.profile.userId))) {
                    runTaskDeletePhoto(position);
                    return;
                }
            }
            final Integer result = task.execute();
            // Only the two flag options lead anywhere; any other dialog result leaves the photo as
            // it is.
            switch (result) {
                case R.id.flag_photo_inappropriate:
                    runTaskFlagInappropriate(position);
                    break;
                case R.id.flag_photo_copyright:
                    runTaskFlagCopyright(position);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskDeletePhoto(final int position) {
        // image is set only for business photos and userImage only for user images; which one is
        // non-null decides the follow-up action after a delete.
        Image image = null, userImage = null;
        String imageId, extId, reviewId;
        final DeleteUserImageTask task = new DeleteUserImageTask(this);

        if (m_businessPhotos != null) {
            image = m_businessPhotos.get(position);
            imageId = image.id;
            reviewId = image.reviewId;
            task.setImageIdAndYpid(imageId, m_business.impression.ypId);
            extId = m_business.impression.ypId;

        } else if (m_userImages != null) {
            userImage = m_userImages.get(position);
            // A UserImage takes its ypid from its business; other images use their own extId.
            if(m_userImages.get(position) instanceof UserImage) {
                extId = ((UserImage) m_userImages.get(position)).business.impression.ypId;
                imageId = ((UserImage) m_userImages.get(position)).id;
                reviewId = ((UserImage) m_userImages.get(position)).reviewId;
            }
            else{
                extId = m_userImages.get(position).extId;
                imageId = m_userImages.get(position).id;
                reviewId = m_userImages.get(position).reviewId;
            }

            task.setImageIdAndYpid(imageId,extId);
        } else {
            return;
        }

        final DialogTask delTask = new DialogTask(this);
        delTask.setDialog(DeletePhotoDialog.class);
        try {
            // Only a result of -1 from the confirmation dialog continues to the delete; every
            // other result returns without calling the server.
            final int result = delTask.execute();
            switch (result) {
                case -1:
                    break;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The token and the delete reason code are set only after the user has confirmed.
        task.setAccessToken(Data.appSession(false).getUser().accessToken);
        task.setReason("6", Data.appSession(false).getUser().accessToken);


        try {
            showLoadingDialog();
            task.execute();
            // The dialog is hidden here on success and in the catch on failure.
            hideLoadingDialog();

            //Broadcast that an photo has been deleted
            YPBroadcast.photoDeleted(this,imageId, m_fromProfile, extId, !TextUtils.isEmpty(reviewId));
            User user = Data.appSession().getUser();
            // For an unverified signed-in user, the photo stored locally under this ypid is also
            // removed.
            if (user!= null && !user.profile.verified && extId != null) {
                LocalStorageUtil.getInstance().deleteUnverifiedUserPhoto(extId);
            }
            // Decrements the owner's image count on the photo's own profile if it has one,
            // otherwise on the screen's profile, and never below 0.
            if (image != null && image.userProfile != null && image.userProfile.imagesCount > 0) {
                image.userProfile.imagesCount -= 1;
            } else if (this.mProfile != null && this.mProfile.imagesCount > 0) {
                this.mProfile.imagesCount -= 1;
            }

            execUI(7, getString(R.string.photo_deleted_msg));

            // image stays null for user images, so user deletions go to action 5 with the image
            // and business deletions go to action 4 with the list index.
            if (image != null) {
                execUI(4, position);
            } else {
                execUI(5, userImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideLoadingDialog();
        }
    }

    private void runTaskDeleteBusinessPhotoAtIndex(final int position) {
        // Removes by list index, which excludes the leading non-photo pages, then rebuilds the
        // pager through action 6.
        m_businessPhotos.remove(position);
        execUI(6);

        // Both the total and the loaded count drop by one, keeping getCount from adding a spinner
        // page for the removed photo.
        m_count--;
        m_currentCount--;

        m_resultIntent.putExtra("businessPhotos", m_businessPhotos);
        setResult(RESULT_OK, m_resultIntent);

        // When the last photo is removed the screen closes without the network toast.
        if (m_count <= 0) {
            execUI(0, false); // No photos to show any more
        }
    }

    private void runTaskDeleteUserImage(final Image image) {
        // The profile gallery shares this list and may have removed the image already on the
        // delete broadcast, so it is removed by identity, not by index.
        m_userImages.remove(image);
        execUI(6);

        m_count--;
        // The returned image count never goes below 0; m_count has no such guard.
        if (totalUserImages > 0)
            totalUserImages--;

        m_resultIntent.putExtra("imageCount", totalUserImages);

        // Writes the list back to the shared holder so other screens see the removal.
        PhotoList.getInstance().images = m_userImages;
        setResult(RESULT_OK, m_resultIntent);

        if (m_count <= 0) {
            execUI(0, false); // No photos to show any more
        }
    }

    private void refreshPhotoData()
    {
        // Business photos are removed at the list index of the current page through action 4. User
        // images go to action 5 with no image: the profile gallery, which shares the list,
        // removes the deleted photo by its id.
        if (m_businessPhotos != null) {
            execUI(4, getPhotoPos(m_viewPager.getCurrentItem()));
        } else {
            execUI(5, (Image) null);
        }
    }

    private void runTaskDataSetChanged() {
        m_viewPager.getAdapter().notifyDataSetChanged();
        updateHeaderBar(-1);
    }

    private void runTaskShowToast(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void runTaskUpdateYP360Image(final Bitmap bmp, final Dictionary<String, Object> options) {
        final ImageView imgView = (ImageView) findViewById(R.id.yp360_detail_photo);
        imgView.setImageBitmap(bmp);
        imgView.setVisibility(View.VISIBLE);
    }

    /**
     * Example: photos tagged cover with primary 1, tagged food, untagged, and tagged cover with
     * primary 0 give 2, since only the first two count. With no business list the new photo goes
     * to index 0.
     */
    private int getIndexForNewPhoto()
    {
        int index = 0;
        if (m_businessPhotos == null) {
            return index;
        }
        for (BusinessPhoto photo : m_businessPhotos) {
            if (photo.primary == 1 || (!TextUtils.isEmpty(photo.tags) && !photo.tags.contains("cover")))
            {
                index++;
            }
        }
        return index;
    }

    private class PhotoBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            User user = Data.appSession().getUser();
            // Uploads are handled only for a signed-in user whose profile is verified; deletions
            // below are handled regardless.
            if(user != null && user.profile.verified)
            {
                if ("com.pelnonix.android.MULTIPLE_PHOTOS_UPLOADED".equals(action)) {

                    ArrayList<BusinessPhoto> photos = (ArrayList<BusinessPhoto>) intent.getSerializableExtra("multiple_photos_array");

                    if (photos != null) {
                        for (BusinessPhoto photo : photos) {

                            //Refresh the main business photos gallery images when the user uploaded a new photo.
                            int index = getIndexForNewPhoto();

                            if (m_businessPhotos == null) {
                                m_businessPhotos = new ArrayList<>();
                            }

                            // Inserts at the index from getIndexForNewPhoto, counts the photo in
                            // m_count and the loaded m_currentCount, and reports RESULT_OK with the
                            // new list.
                            m_businessPhotos.add(index, photo);
                            execUI(6);

                            m_count++;
                            m_currentCount++;

                            m_resultIntent.putExtra("businessPhotos", m_businessPhotos);
                            PhotoDetailActivity.this.setResult(RESULT_OK, m_resultIntent);

                            // Setting the same adapter again forces the pager to drop and rebuild
                            // its pages before jumping to the new photo at its list index plus
                            // m_offset.
                            m_viewPager.setAdapter(m_viewPager.getAdapter());
                            m_viewPager.setCurrentItem(index + m_offset);

                        }
                    }

                }
            }
            // Deletions only refresh this screen after the user opened a review from it, since
            // that review screen is where the deletion happened.
            if ((action.equals("com.pelnonix.android.PHOTO_DELETED") || action.equals("com.pelnonix.android.REVIEW_DELETED")) && mReadReviewLinkClicked) {
                refreshPhotoData();
            }
        }
    }

    private class PhotoDetailsPageAdapter extends PagerAdapter {

        /**
         * Captured once when the adapter is created, so the ownership checks in page building do
         * not see a later sign-in or sign-out.
         */
        private User m_user;

        public PhotoDetailsPageAdapter() {
            m_user = Data.appSession().getUser();
        }

        @Override
        public int getCount() {
            // Adds one page for the loading spinner while more remain. Example: 20 loaded of 45
            // gives 21 pages; once all 45 are loaded it gives 45.
            return (m_currentCount < m_count) ? m_currentCount + 1 : m_count;
        }


        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = null;
            // Any position at or past the loaded count gets the spinner page, which carries no
            // image tag.
            if (position >= m_currentCount) {
                //load spinner
                view = LayoutInflater.from(PhotoDetailActivity.this).inflate(R.layout.view_loading, null);
                if (view != null) {
                    container.addView(view);
                }
                return view;
            } else if (m_hasBusinessProfile && position == 0) {
                // The profile page shows list item 0 itself, which is why getPhotoPos leaves
                // position 0 unshifted when a profile page exists.
                view = setInitialLayoutsAndVisibility(R.layout.view_photo_detail_page, 0, m_businessPhotos.get(0));
            } else if (m_hasYP360 && position == (m_hasBusinessProfile ? 1 : 0)) {
                // The 360 and video pages are built with a null image, so
                // setInitialLayoutsAndVisibility fills them through addYP360ToItem and
                // addVideoToItem.
                view = setInitialLayoutsAndVisibility(R.layout.view_yp360_detail_page, position, null); //do not load actual image
            } else if (m_hasVideo && position == (m_hasBusinessProfile ? 1 : 0) + (m_hasYP360 ? 1 : 0)) {
                view = setInitialLayoutsAndVisibility(R.layout.view_video_detail_page, position, null); //do not load actual image
            } else if (m_userImages != null && position - m_offset < m_userImages.size()) {
                view = addUserImageToItem(position - m_offset);
            } else if (m_businessPhotos != null && position - m_offset < m_businessPhotos.size()) {
                view = setInitialLayoutsAndVisibility(R.layout.view_photo_detail_page, position - m_offset, m_businessPhotos.get(position - m_offset));
            }
            if (view != null) {
                container.addView(view);
            }
            return view;
        }

        private View addUserImageToItem(int position) {
            Image image = m_userImages.get(position);
            View view = setInitialLayoutsAndVisibility(R.layout.view_photo_detail_page, position, image);
            // Review-flow pages skip the business card; the other user flows cast the image to
            // UserImage to show its business.
            if (m_fromReview) return view;
            final UserImage userImage = (UserImage) image;
            final BusinessCardView businessCardView = (BusinessCardView) view.findViewById(R.id.user_photo_detail_business_card_view);
            businessCardView.setVisibility(View.VISIBLE);
            businessCardView.setData(userImage.business, "MIP_photo_video_gallery", false);

            return view;
        }

        private void addYP360ToItem(View view, final int position) {
            final ImageView yp360BtnView = (ImageView) view.findViewById(R.id.yp360_detail_btn);
            yp360BtnView.setOnClickListener(PhotoDetailActivity.this);

            final ImageView view360 = (ImageView) view.findViewById(R.id.yp360_detail_photo);
            view360.setOnClickListener(PhotoDetailActivity.this);
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view360.getLayoutParams();
            // Setting the height to the screen width makes the image area square.
            layoutParams.height = ViewUtil.getScreenWidth();

            // Requests an image sized to the full screen width and half that height.
            final String sizedImagePath = PhotoUtil.get360SizedImgPath(PhotoDetailActivity.this, m_business.yp360Id, ViewUtil.getScreenWidth(), (ViewUtil.getScreenWidth() / 2));

            Glide.with(PhotoDetailActivity.this)
                    .load(sizedImagePath)
                    .into(view360);

            // Hides next when this page is the last one before the video page, counting the video
            // page if the business has one.
            if (position == getCount() - 1 - (m_hasVideo ? 1 : 0)) {
                view.findViewById(R.id.ic_photo_det_next).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.ic_photo_det_next).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ic_photo_det_next).setOnClickListener(PhotoDetailActivity.this);
            }

            view.findViewById(R.id.photo_by_owner).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.photo_by_owner)).setText(String.format(getString(R.string.photo_detail_by_owner), "Image"));

            if (m_business != null) {
                addBusinessProfileInfo(view);
            }

        }

        private void addVideoToItem(View view, final int position) {
            final ImageView ybVideoBtnView = (ImageView) view.findViewById(R.id.video_detail_play_btn);
            ybVideoBtnView.setOnClickListener(PhotoDetailActivity.this);
            ybVideoBtnView.setVisibility(View.VISIBLE);

            final ImageView videoView = (ImageView) view.findViewById(R.id.video_detail_photo);
            videoView.setOnClickListener(PhotoDetailActivity.this);
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            layoutParams.height = ViewUtil.getScreenWidth();

            Glide.with(PhotoDetailActivity.this)
                    .load(m_business.videoImageUrl)
                    .into(videoView);

            // The video page has a previous page only when a 360 page comes before it.
            if (!m_hasYP360) {
                view.findViewById(R.id.ic_photo_det_previous).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.ic_photo_det_previous).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ic_photo_det_previous).setOnClickListener(PhotoDetailActivity.this);
            }

            // Hides next when this page would be the last one, allowing for the 360 page.
            if (position == getCount() - 1 - (m_hasYP360 ? 1 : 0)) {
                view.findViewById(R.id.ic_photo_det_next).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.ic_photo_det_next).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ic_photo_det_next).setOnClickListener(PhotoDetailActivity.this);
            }

            view.findViewById(R.id.photo_by_owner).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.photo_by_owner)).setText(String.format(getString(R.string.photo_detail_by_owner), "Video"));

            if (m_business != null) {
                addBusinessProfileInfo(view);
            }

        }

        private void addBusinessProfileInfo(View view) {
            final CircularNetworkImageView imageViewProfileHeading = (CircularNetworkImageView) view.findViewById(R.id.photo_detail_profile_photo);
            imageViewProfileHeading.setVisibility(View.VISIBLE);
            // An empty banner leaves the profile image view showing its default.
            if (!TextUtils.isEmpty(m_business.bannerImage)) {
                imageViewProfileHeading.setImageGlideDownload(m_business.bannerImage);
            }
            ((TextView) view.findViewById(R.id.photo_detail_public_user)).setText(m_business.name);
            // The tag read in onClick to keep the business name from opening a user profile.
            view.findViewById(R.id.photo_detail_public_user).setTag(R.id.photo_detail_public_user, "biz");
        }

        private View setInitialLayoutsAndVisibility(int viewId, final int position, final Image image) {
            View view = LayoutInflater.from(PhotoDetailActivity.this).inflate(viewId, null);
            // The image tag lets caption results find this page with findViewWithTag; leading
            // non-photo pages carry a null tag.
            view.setTag(image);
            view.findViewById(R.id.photo_detail_public_user).setOnClickListener(PhotoDetailActivity.this);

            // The flag view may be absent from a page layout, so the listener is set only when it
            // exists.
            if (view.findViewById(R.id.photo_detail_flag) != null) {
                view.findViewById(R.id.photo_detail_flag).setOnClickListener(PhotoDetailActivity.this);
            }

            // Review-flow pages hide browse all; every other flow shows it and routes taps to
            // onClickBrowseAll.
            if (m_fromReview) {
                view.findViewById(R.id.photo_detail_browse_all).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.photo_detail_browse_all).setVisibility(View.VISIBLE);
                view.findViewById(R.id.photo_detail_browse_all).setOnClickListener(PhotoDetailActivity.this);
            }

            if (image != null) {

                setImageView(view, image, position);

                if (image.caption != null && image.caption.length() > 0) {
                    ((TextView) view.findViewById(R.id.photo_detail_caption)).setText(Html.fromHtml(image.caption));
                    view.findViewById(R.id.user_profile_separator).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.photo_detail_caption).setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(image.reviewId)) {
                    addReviewLink(view, image);
                } else {
                    // no review then hide attached
                    view.findViewById(R.id.photo_detail_review_attached).setVisibility(View.GONE);
                }

                UserProfile ownerProfile = image.userProfile;

                // The image counts as the viewer's own when its owner profile is marked current or
                // the viewer is signed in with a user id, and in both cases the image userId must
                // equal the viewer's. The flag label then reads remove.
                if (((ownerProfile != null && ownerProfile.currentUser) ||
                        (image.userId != null && m_user != null && m_user.isSignedInToYP() && m_user.profile.userId != null))
                        && image.userId.equals(m_user.profile.userId)) {
                    ((TextView) view.findViewById(R.id.photo_detail_flag)).setText(getString(R.string.remove));
                    // The caption box appears only for the owner's uncaptioned photos; Done with
                    // non-empty text hides the keyboard and submits through background action 14.
                    if (TextUtils.isEmpty(image.caption)) {
                        view.findViewById(R.id.photo_detail_add_caption).setVisibility(View.VISIBLE);
                        ((EditText) view.findViewById(R.id.photo_detail_add_caption)).setOnEditorActionListener(
                                new TextView.OnEditorActionListener() {
                                    @Override
                                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                        if (actionId == EditorInfo.IME_ACTION_DONE && !TextUtils.isEmpty(v.getText())) {
                                            hideKeyboard(v);
                                            execBG(14, v.getText().toString(), image);
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                    }
                }


                // Images with no userId take their attribution from userType; one source type also
                // hides the flag button, and unknown types hide both flag and attribution.
                if (image.userId == null && !m_isCurrentUser) {
                    if (image.userType != null && image.userType.equals("TripAdvisor")) {
                        ((TextView) view.findViewById(R.id.photo_detail_public_attribution)).setText(image.userType);
                        view.findViewById(R.id.photo_detail_flag).setVisibility(View.GONE);
                    } else if (image.userType != null && image.userType.equals("ind")) {
                        ((TextView) view.findViewById(R.id.photo_detail_public_attribution)).setText(image.user);
                    } else if (image.userType != null && image.userType.equals("htl")) {
                        ((TextView) view.findViewById(R.id.photo_detail_public_attribution)).setText(image.user);
                    } else if (image.userType != null && image.userType.equals("cse")) {
                        ((TextView) view.findViewById(R.id.photo_detail_public_attribution)).setText(image.user);
                    } else if (image.userType != null && image.userType.equals("yxt")) {
                        ((TextView) view.findViewById(R.id.photo_detail_public_attribution)).setText(image.user);
                    } else {
                        view.findViewById(R.id.photo_detail_flag).setVisibility(View.GONE);
                        view.findViewById(R.id.photo_detail_public_attribution).setVisibility(View.GONE);
                    }
                }
                else
                {
                    ((TextView) view.findViewById(R.id.photo_detail_public_attribution)).setText(" from " + image.userType);
                }
                // The update date is preferred over the creation date; with neither the date view
                // is hidden.
                if (image.updatedAt != null) {
                    ((TextView) view.findViewById(R.id.photo_detail_public_date)).setText(UIUtil.formatDate(image.updatedAt, "MM/dd/yy"));
                } else if (image.createdAt != null) {
                    ((TextView) view.findViewById(R.id.photo_detail_public_date)).setText(UIUtil.formatDate(image.createdAt, "MM/dd/yy"));
                } else {
                    view.findViewById(R.id.photo_detail_public_date).setVisibility(View.GONE);
                }

                // Outside the profile flow the owner's avatar and details are shown; in the
                // profile flow they are hidden and the profile block gets a 10dp top margin
                // instead.
                if (!m_fromProfile) {
                    addUserProfileInfo(view, image);
                } else {
                    view.findViewById(R.id.photo_detail_profile_photo).setVisibility(View.GONE);
                    view.findViewById(R.id.photo_detail_user_info_container).setVisibility(View.GONE);
                    view.findViewById(R.id.user_profile_separator).setVisibility(View.GONE);
                    final LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) view.findViewById(R.id.photo_detail_public_profile).getLayoutParams();
                    lParams.setMargins(0, ViewUtil.convertDp(10, mContext), 0, 0);
                }

            } else {
                if (viewId == R.layout.view_yp360_detail_page) {
                    addYP360ToItem(view, position);
                } else if (viewId == R.layout.view_video_detail_page) {
                    addVideoToItem(view, position);
                }
            }
            return view;
        }

        /**
         * Wires the image taps that toggle full screen and sets the previous and next arrows from
         * the list index passed in.
         */
        private void setImageView(View view, Image image, int position) {
            final ImageView imageView = (ImageView) view.findViewById(R.id.photo_detail_image);
            imageView.setOnClickListener(PhotoDetailActivity.this);
            view.findViewById(R.id.fullScreen_photo_detail_image).setOnClickListener(PhotoDetailActivity.this);


            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.height = ViewUtil.getScreenWidth();


            // Full screen loads into the separate full-screen image view and hides the toolbar,
            // divider and page details; the normal mode reverses each of these.
            if(isFullScreen) {
                Glide.with(PhotoDetailActivity.this)
                        .load(adjustImagePath(image))
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                        .into((ImageView) view.findViewById(R.id.fullScreen_photo_detail_image));

                mToolbar.setVisibility(View.GONE);
                findViewById(R.id.divider).setVisibility(View.GONE);
                view.findViewById(R.id.page_view_scrollview).setVisibility(View.GONE);
                view.findViewById(R.id.fullScreen_photo_detail_image).setVisibility(View.VISIBLE);

            } else {
                Glide.with(PhotoDetailActivity.this)
                        .load(adjustImagePath(image))
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                        .into(imageView);
                mToolbar.setVisibility(View.VISIBLE);
                findViewById(R.id.divider).setVisibility(View.VISIBLE);
                view.findViewById(R.id.page_view_scrollview).setVisibility(View.VISIBLE);
                view.findViewById(R.id.fullScreen_photo_detail_image).setVisibility(View.GONE);
            }

            // Previous is hidden only for the first photo when no 360 or video page comes before
            // it.
            if (position == 0 && !m_hasVideo && !m_hasYP360) {
                view.findViewById(R.id.ic_photo_det_previous).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.ic_photo_det_previous).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ic_photo_det_previous).setOnClickListener(PhotoDetailActivity.this);
            }

            // The list index is compared with the last pager position less the leading pages.
            // Example: 12 pages with m_offset 2 hides next on index 9.
            if (position == getCount() - 1 - m_offset) {
                view.findViewById(R.id.ic_photo_det_next).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.ic_photo_det_next).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ic_photo_det_next).setOnClickListener(PhotoDetailActivity.this);
            }
        }

        private String adjustImagePath(Image image) {
            // Either side above 3072 pixels loads the 3072 variant by appending that suffix.
            // Example: 4000 by 3000 loads the suffixed path, 3072 by 2048 loads the original.
            if(image.width > 3072 || image.height > 3072)
                return image.fullImagePath + "_3072.jpg";
            else
                return image.fullImagePath;
        }

        private void addUserProfileInfo(final View view, Image image) {
            final CircularNetworkImageView imageViewProfileHeading = (CircularNetworkImageView) view.findViewById(R.id.photo_detail_profile_photo);
            imageViewProfileHeading.setVisibility(View.VISIBLE);

            // A user id seeds a coloured default avatar, which a profile avatar may later replace.
            if (image.userId != null) {
                int bgColor = PhotoUtil.getAvatarBackgroundColor(mContext, image.userId);
                int avatarIcon = PhotoUtil.getDefaultAvatarIcon();
                imageViewProfileHeading.setBackgroundColor(getResources().getColor(bgColor));
                imageViewProfileHeading.setLocalDrawableResource(avatarIcon);
            }


            final UserProfile profile = image.userProfile;
            // Without an avatar URL the profile's initials are drawn instead; with no profile
            // nothing is drawn here.
            if (profile == null || (profile != null && profile.avatarUrl == null)) {
                if (profile != null) {
                    imageViewProfileHeading.setUserInitials(profile.displayName, Gravity.CENTER);
                }
            }

            // Details come from the image's own profile first, then from the screen's profile, and
            // only without either are they built from the image's own fields.
            if (profile != null) {
                setInfoFromProfile(profile, imageViewProfileHeading, view);
            } else if (mProfile != null) {
                setInfoFromProfile(mProfile, imageViewProfileHeading, view);
            } else {
                if (TextUtils.isEmpty(image.userId)) {
                    ((TextView) view.findViewById(R.id.photo_detail_public_user)).setTextColor(0xffa9a9a9);
                }

                // Images without any profile use a fixed seed instead of a user id for the avatar
                // colour.
                int bgColor = PhotoUtil.getAvatarBackgroundColor(mContext, "00");
                int avatarIcon = PhotoUtil.getDefaultAvatarIcon();
                imageViewProfileHeading.setBackgroundColor(getResources().getColor(bgColor));
                imageViewProfileHeading.setLocalDrawableResource(avatarIcon);

                // A non-empty user name is shown unless it is one of four listed source names,
                // which show the photo by label instead.
                if ((!TextUtils.isEmpty(image.user)) && !image.user.equals("Hotels.com") && !image.user.equals("Infousa") && !image.user.equals("Citysearch") && !image.user.equals("Yext")) {
                    ((TextView) view.findViewById(R.id.photo_detail_public_user)).setText(image.user);
                } else {
                    view.findViewById(R.id.photo_by).setVisibility(View.VISIBLE);
                }

                // Without a profile this block is skipped, so location and stats remain empty
                // here.
                if (image.userProfile != null && image.userProfile.city != null && image.userProfile.state != null) {
                    ((TextView) view.findViewById(R.id.photo_detail_user_loc)).setText(image.userProfile.city + ", " + image.userProfile.state);
                }
                if (image.userProfile != null) {
                    ((TextView) view.findViewById(R.id.photo_detail_user_stats)).setText(
                            ReviewRatingUtils.getUserStats(image.userProfile.reviewsCount, image.userProfile.imagesCount, image.userProfile.totalHelpfulVotes));
                    view.findViewById(R.id.photo_detail_user_stats).setVisibility(View.VISIBLE);
                }

            }

        }

        private void setInfoFromProfile(UserProfile profile, CircularNetworkImageView imageViewProfileHeading, View view) {
            if (profile.avatarUrl != null) {
                imageViewProfileHeading.setUserInitials(profile.displayName, Gravity.CENTER);
                imageViewProfileHeading.setImageGlideDownload(profile.avatarUrl);
            }
            ((TextView) view.findViewById(R.id.photo_detail_public_user)).setText(profile.displayName);
            // Location shows when either city or state is present, so a missing half appears as
            // null in the text.
            if (profile.city != null || profile.state != null) {
                ((TextView) view.findViewById(R.id.photo_detail_user_loc)).setText(profile.city + ", " + profile.state);
                view.findViewById(R.id.photo_detail_user_loc).setVisibility(View.VISIBLE);
            }
            ((TextView) view.findViewById(R.id.photo_detail_user_stats)).setText(ReviewRatingUtils.getUserStats(profile.reviewsCount, profile.imagesCount, profile.totalHelpfulVotes));
            view.findViewById(R.id.photo_detail_user_stats).setVisibility(View.VISIBLE);
        }

        private void addReviewLink(View view, final Image image) {
            final TextView reviewAttached = (TextView) view.findViewById(R.id.photo_detail_review_attached);
            UserProfile ownerProfile = image.userProfile;

            // Same ownership test as in setInitialLayoutsAndVisibility, used here only to choose
            // Your or User's in the link text.
            boolean isUserPhoto = (ownerProfile != null && ownerProfile.currentUser) ||
                    (image.userId != null && m_user != null && m_user.isSignedInToYP() && image.userId.equals(m_user.profile.userId));
            String userName = getString(R.string.photo_submitted_with_review);
            reviewAttached.setText(String.format(userName,isUserPhoto ? "Your" : "User's"));
            reviewAttached.setVisibility(View.VISIBLE);

            reviewAttached.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks that a review screen was opened from here, so a deletion broadcast
                    // from it refreshes this pager.
                    mReadReviewLinkClicked = true;

                    ReviewDetailIntent intent = new ReviewDetailIntent(mContext);
                    intent.setBusiness(m_business);
                    intent.setReviewId(image.reviewId);
                    startActivity(intent);
                }
            });
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            View view = (View) object;
            // Bitmaps are recycled before the page is removed so pages outside the offscreen limit
            // release their image memory.
            ViewUtil.recycleBitmaps(view);
            ((ViewPager) container).removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Always POSITION_NONE, so every notifyDataSetChanged rebuilds all live pages;
            // full-screen toggling, deletes and new batches rely on this.
            return POSITION_NONE;
        }

    }

    private void hideKeyboard(final TextView view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Stored for onPageScrolled, which runs more often and needs to know whether the pager is
        // settling or being dragged.
        mCurrentPagerState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {
        //check if near the end to load more
        if (!m_downloadInProgress && m_currentCount < m_count) {
            // Fetches the next batch once a settling scroll lands within five pages of the end of
            // the loaded set. Example: with 20 loaded, settling on position 15 or later starts a
            // fetch. m_downloadInProgress blocks a second fetch until runTaskImagesDownloaded
            // clears it. A failed fetch finishes the activity instead of clearing it.
            if (mCurrentPagerState == ViewPager.SCROLL_STATE_SETTLING && position >= (m_currentCount - 5)) {

                //scroll it back
                m_viewPager.setCurrentItem(position);
                execBG(12);
                m_downloadInProgress = true;
            }
        }

        // Any drag hides the keyboard, so an open caption box does not keep it up while pages
        // change.
        if (mCurrentPagerState == ViewPager.SCROLL_STATE_DRAGGING) { // is touching
            hideKeyboard((TextView) findViewById(R.id.photo_detail_add_caption));
        }
        // leave full screen when moving onto the YP360 or video page
        if (position < m_offset && isFullScreen) {
            // onClickImage toggles isFullScreen back off and rebuilds the pages.
            onClickImage();
        }
    }

    @Override
    public void onPageSelected(int position) {
        updateHeaderBar(position);

        // Page view ids are logged only in the business flow, using the same three-way choice as
        // onCreate.
        if (!m_fromProfile && !m_fromReview) {
            if (m_hasYP360 && position == (m_hasBusinessProfile ? 1 : 0)) {
                Bundle bundle = new Bundle();
                bundle.putString("pageId", "405");
                Log.ypcstPageView(this, bundle);
            } else if (m_hasVideo && position == (m_hasBusinessProfile ? 1 : 0) + (m_hasYP360 ? 1 : 0)) { // check that does has the video
                Bundle bundle = new Bundle();
                bundle.putString("pageId", "301");
                Log.ypcstPageView(this, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("pageId", "681");
                Log.ypcstPageView(this, bundle);
            }
        }
        // Moving to a lower position logs the back id and a higher one the forward id; reselecting
        // the same position logs nothing.
        if (mLastPage > position) {
            logADMSClick(true);
        } else if (mLastPage < position) {
            logADMSClick(false);
        }
        mLastPage = position;
    }

    /**
     * Logs the direction id together with the screen name for the current flow, profile or
     * business gallery.
     */
    private void logADMSClick(boolean isGoingBack) {
        Bundle bundle = new Bundle();
        if (isGoingBack) {
            bundle.putString("prop6", "519");
            bundle.putString("eVar6", "519");
        } else {
            bundle.putString("prop6", "363");
            bundle.putString("eVar6", "363");
        }

        if (m_fromProfile) {
            bundle.putString("prop8", "account_profile_photo_detail");
            bundle.putString("eVar8", "account_profile_photo_detail");
        } else {
            bundle.putString("prop8", "MIP_photo_video_gallery");
            bundle.putString("eVar8", "MIP_photo_video_gallery");
        }
        Log.admsClick(this, bundle);

    }


}
