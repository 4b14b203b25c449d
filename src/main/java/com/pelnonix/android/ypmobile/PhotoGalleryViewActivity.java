/*
 * Shows a business's photo and video gallery: a cropped cover banner above a recycler list of
 * thumbnails, with a toolbar action that opens the photo picker. Photos arrive in the launching
 * intent; the cover-tagged photo is taken out of the list, and placeholder entries for a yp360
 * tour and a video ad are inserted near the front. The adapter requests further pages, which are
 * fetched off the UI thread through execBG, and local broadcasts about uploads or deletions either
 * refetch from the start or drop one entry. m_businessPhotos is the shared state: each change is
 * copied into the adapter, the adapter is notified on the UI thread, and the list is also returned
 * to the caller as the activity result.
 */
package com.pelnonix.android.ypmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.adapters.BusinessPhotoGalleryAdapter;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessPhoto;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.LocalImage;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.enums.ToolbarMenuItem;
import com.pelnonix.android.ypmobile.intent.PhotoDetailIntent;
import com.pelnonix.android.ypmobile.intent.PhotoPickerIntent;
import com.pelnonix.android.ypmobile.listeners.GalleryAdapterListener;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.task.BusinessPhotosTask;
import com.pelnonix.android.ypmobile.util.LogUtil;
import com.pelnonix.android.ypmobile.util.PhotoUtil;
import com.pelnonix.android.ypmobile.view.YPNetworkImageView;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoGalleryViewActivity extends YPContainerActivity implements GalleryAdapterListener {
    /**
     * Task ids passed to execUI or execBG and dispatched in runTask.
     */
    private static final int TASK_ACTIVITY_FINISH = 0;
    private static final int TASK_DATASET_CHANGED = 1;
    private static final int TASK_DOWNLOAD_IMAGES = 2;
    private ArrayList<BusinessPhoto> m_businessPhotos;
    private Business m_business;
    private RecyclerView m_recyclerView;
    private BusinessPhotoGalleryAdapter m_galleryRecyclerViewAdapter;
    private int m_columns;
    /**
     * Media count given by the caller, including the yp360 and video entries; it grows on upload
     * broadcasts, shrinks on deletions and bounds the page size when downloading.
     */
    private int m_mediaDataTotal;
    private Intent m_resultIntent;
    private int m_tripAdvisorPhotosTotal;
    private boolean m_hasBusinessProfile;
    private BroadcastReceiver m_receiver;
    private BusinessPhoto m_coverPhoto;
    private boolean m_fromProfile;

    /**
     * Builds the CDN URL as base plus imagePath, and when a width is given appends "_W", an
     * optional "xH" and "_crop.jpg". For example 1440 by 480 becomes 1200 by 400 and ends in
     * "_1200x400_crop.jpg"; a width of 0 or less returns the bare base plus path.
     */
    public static String createCropUrl(int desiredWidth, int desiredHeight, String imagePath) {
        StringBuilder uri;
        String cdn = Data.debugSettings().cdnUrl().get();
        uri = new StringBuilder(cdn).append(imagePath);
        if (desiredWidth > 0) {
            // cap the width at 1200 and scale the height to keep the aspect ratio
            if (desiredWidth > 1200) {
                // The float cast is needed: with integer division 480 / 1440 would be 0 and the
                // height would collapse to 0.
                desiredHeight = (int) ((desiredHeight / (float) desiredWidth) * 1200);
                desiredWidth = 1200;
            }
            uri.append("_").append(desiredWidth);
            // A height of 0 or less leaves out the "x" part, so only the width is requested.
            if (desiredHeight > 0)
                uri.append("x").append(desiredHeight);
            uri.append("_crop.jpg");
        }
        return uri.toString();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any extra may be missing; a null photo list makes the cover, placeholder and banner
        // steps below skip.
        m_businessPhotos = getIntent().getParcelableArrayListExtra("businessPhotos");
        m_business = getIntent().getParcelableExtra("business");
        m_coverPhoto = getIntent().getParcelableExtra("cover");
        m_hasBusinessProfile = getIntent().getBooleanExtra("hasBusinessProfilePhoto", false);
        m_mediaDataTotal = getIntent().getIntExtra("businessMediaDataTotal", 0);
        m_tripAdvisorPhotosTotal = getIntent().getIntExtra("tripAdvisorPhotosTotal", 0);
        m_fromProfile = getIntent().getBooleanExtra("fromProfile", false);
        setContentView(R.layout.activity_photo_gallery);

        YPNetworkImageView coverImageView = (YPNetworkImageView) findViewById(R.id.cover_image);
        calculateLayout();
        ViewUtil.addOnClickListeners(getWindow().getDecorView(), LogClickListener.get(this));

        int indexPos = 0;
        if (m_businessPhotos != null && m_businessPhotos.size() > 0) {
            // Takes the first "cover"-tagged photo out of the list so it shows only in the banner,
            // not among the thumbnails.
            excludeCoverPhoto();
        }

        if (m_businessPhotos != null && m_mediaDataTotal > 0) {
            // Placeholders go at index 1 when a profile photo exists, otherwise at the front.
            indexPos = calculateIndexPos();
            AddYp360YpVideoImages(indexPos);
        }

        if (m_coverPhoto != null && m_businessPhotos != null) {
            final int widthPixels = getResources().getDisplayMetrics().widthPixels;
            // The banner is one third of the screen width, for example 1080 by 360 pixels.
            final int heightPixels = widthPixels / 3;
            String crop_image = createCropUrl(widthPixels, heightPixels, m_coverPhoto.imagePath);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(widthPixels, heightPixels);
            coverImageView.setLayoutParams(imageParams);

            coverImageView.setImageGlideDownload(getApplicationContext(), crop_image);
            coverImageView.setVisibility(View.VISIBLE);
        } else {
            coverImageView.setVisibility(View.GONE);
        }

        m_recyclerView = (RecyclerView) findViewById(R.id.gallery_recycler_view);
        m_recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives a copy of the list, so later changes to m_businessPhotos reach it
        // only through updateArrayOfImages.
        m_galleryRecyclerViewAdapter = new com.pelnonix.android.ypmobile.adapters.BusinessPhotoGalleryAdapter(this, new ArrayList<com.pelnonix.android.ypmobile.data.Image>(m_businessPhotos), m_mediaDataTotal, this);
        m_recyclerView.setAdapter(m_galleryRecyclerViewAdapter);

        // The result is set here so that leaving at once still returns the list with the cover
        // removed and the placeholders added.
        if (m_resultIntent == null)
            m_resultIntent = new Intent();
        m_resultIntent.putExtra("businessPhotos", m_businessPhotos);
        m_resultIntent.putExtra("FromGalleryActivity", true);
        setResult(RESULT_OK, m_resultIntent);

        // Registered with LocalBroadcastManager and unregistered in onDestroy; it listens for
        // upload and delete actions.
        m_receiver = new PhotoBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnonix.android.MULTIPLE_PHOTOS_UPLOADED");
        filter.addAction("com.pelnonix.android.PHOTO_DELETED");
        LocalBroadcastManager.getInstance(this).registerReceiver(m_receiver, filter);

        Bundle bundle = new Bundle();
        bundle.putString("pageName", "photo_video_gallery");
        Log.admsPageView(this, bundle);
        Bundle bundleyp = new Bundle();
        bundleyp.putString("pageId", "350");
        Log.ypcstPageView(this, bundleyp);
        setUpToolbar();
    }

    /**
     * Inserts the yp360 entry first and the video entry right after it by advancing indexPos. With
     * index 1 the list becomes [profile, yp360, video, ...]. Each is added only when the business
     * field is non-null, but its imagePath comes from mediaData.
     */
    private void AddYp360YpVideoImages(int indexPos) {
        if (m_business.yp360Id != null) {
            BusinessPhoto _photo = new BusinessPhoto();
            _photo.imagePath = m_business.mediaData.mdYp360Id;
            _photo.blobMediaType = "yp360";
            m_businessPhotos.add(indexPos, _photo);
            indexPos++;
        }

        if (m_business.videoImageUrl != null) {
            BusinessPhoto _photo = new BusinessPhoto();
            _photo.imagePath = m_business.mediaData.mdVideoImgPath;
            _photo.blobMediaType = "video_ad";
            m_businessPhotos.add(indexPos, _photo);
        }
    }

    /**
     * Returns 1 as soon as any photo has "profile" in its tags, wherever it sits in the list, and
     * 0 otherwise; it never returns the index of the match itself.
     */
    private int calculateIndexPos() {
        boolean _found = false;
        int _pos = 0;
        while ((_pos < m_businessPhotos.size()) && !_found) {
            BusinessPhoto _photo = m_businessPhotos.get(_pos);
            String _tags = _photo.tags;
            if (_tags != null && _tags.contains("profile")) {
                _found = true;
                _pos = 1;
                break;
            }
            _pos++;
        }
        if (!_found) {
            _pos = 0;
        }
        return _pos;
    }

    /**
     * Runs on a background thread through TASK_DOWNLOAD_IMAGES because execute() below blocks
     * until it returns photos. The offset counts server photos only, so the placeholders are
     * subtracted from the list size.
     */
    private void downloadImagesFromServer(boolean fromStart) {
        BusinessPhotosTask businessPhotoTask = new BusinessPhotosTask(this);
        businessPhotoTask.setYpid(m_business.impression.ypId);

        int offset = 0;
        int mediaExtras = 0;
        if (m_business.yp360Id != null) {
            mediaExtras++;
        }

        if (m_business.videoImageUrl != null) {
            mediaExtras++;
        }

        if (fromStart) {
            offset = 0;
        } else {
            offset = m_businessPhotos.size() - mediaExtras;
        }

        businessPhotoTask.setOffset(offset);

        // Example: a total of 100 with both extras and 42 entries gives offset 40 and limit 100 -
        // 2 - 40 = 58, capped to 40. From the start it is min(total - extras, 40).
        int limit = m_mediaDataTotal - mediaExtras - offset;
        if (limit > 40) {
            limit = 40;
        }
        businessPhotoTask.setLimit(limit);

        try {
            BusinessPhoto[] galleryPhotos = businessPhotoTask.execute();
            if (galleryPhotos != null) {
                if (fromStart) {
                    // A fresh fetch replaces the whole list, so the placeholders have to be
                    // inserted again.
                    m_businessPhotos = new ArrayList<>(Arrays.asList(galleryPhotos));
                    if (m_businessPhotos != null && m_mediaDataTotal > 0) {
                        int indexPos = calculateIndexPos();
                        AddYp360YpVideoImages(indexPos);
                    }
                } else {
                    List<BusinessPhoto> _photosForUpdate = new ArrayList<BusinessPhoto>(Arrays.asList(galleryPhotos));
                    m_businessPhotos.addAll(m_businessPhotos.size(), _photosForUpdate);
                }

                // Fewer than 40 results are taken as the last page, and only then are Trip Advisor
                // photos appended after the business's own photos.
                if (galleryPhotos.length < 40) {
                    if (m_tripAdvisorPhotosTotal > 0) {
                        List<BusinessPhoto> tripAdvisorPhotos = PhotoUtil.constructBusinessPhotos(m_business.tripAdvisor.images);
                        m_businessPhotos.addAll(m_businessPhotos.size(), tripAdvisorPhotos);
                    }
                }

                // The adapter gets a copy, and notifyDataSetChanged is posted to the UI thread
                // because this code runs in the background.
                m_galleryRecyclerViewAdapter.updateArrayOfImages(new ArrayList<>(m_businessPhotos), m_mediaDataTotal);
                execUI(TASK_DATASET_CHANGED);
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, so the adapter keeps whatever it last received.
            e.printStackTrace();
        }
    }

    /**
     * Columns are (screen width - 20dp) / 84dp. For example 1080 px at density 3 gives (1080 - 60)
     * / 252 = 4.
     */
    private void calculateLayout() {
        final int widthPixels = getResources().getDisplayMetrics().widthPixels;
        final int horizontalPadding = ViewUtil.convertDp(20, this);
        final int thumbnailWidth = ViewUtil.convertDp(84, this);
        final int adjustedWidth = widthPixels - horizontalPadding;
        m_columns = (adjustedWidth) / thumbnailWidth;
        final int widthRemainder = adjustedWidth % thumbnailWidth;
        final int leftoverspan = widthRemainder / m_columns;
    }

    private BusinessPhoto excludeCoverPhoto() {
        BusinessPhoto _coverPhoto = null;
        // Only the first match is removed; the break also stops the loop before the removal shifts
        // the remaining indices.
        for (int _pos = 0; _pos < m_businessPhotos.size(); _pos++) {
            if (m_businessPhotos.get(_pos).tags != null && m_businessPhotos.get(_pos).tags.contains("cover")) {
                _coverPhoto = m_businessPhotos.remove(_pos);
                break;
            }
        }
        return _coverPhoto;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(m_receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Localytics page name depends on the fromProfile extra.
        String localyticsPage = m_fromProfile ? getString(R.string.photo_video_gallery_pagename) : getString(R.string.bpp_photo_video_gallery_pagename);
        LocalyticsLogging.getInstance().eventPageView(localyticsPage);
        // The title is cleared because the custom view added in setUpToolbar shows the business
        // name.
        getActionBarToolbar().setTitle(null);
    }

    private void setUpToolbar() {
        ViewGroup toolbar = getActionBarToolbar();
        View changeView = getLayoutInflater().inflate(R.layout.toolbar_actionbar, null);

        //regular: Convert the navigation button to a back button
        enableToolbarSearchBackButton(changeView);
        resizeNavigationButton(changeView.findViewById(R.id.nav_cancel));
        reformToolbarTitle(m_business.name, changeView, false);
        TextView textView = (TextView) changeView.findViewById(R.id.toolbar_center_title_item);
        // One line with a trailing ellipsis keeps long business names from wrapping in the
        // toolbar.
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);

        // only open businesses that allow uploads get the "Add photo" action
        if (m_business.closed == 0) {
            if (m_business.photosUploadAllowed) {
                toolbar.setTag(ToolbarMenuItem.MENU_ITEM_ADD_PHOTO);
            }
        }
        toolbar.addView(changeView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_item_primary:
                onClickAddButton();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the photo list is saved; the other fields are read again from the intent in
        // onCreate.
        outState.putParcelableArrayList("photos", m_businessPhotos);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list restored here already has the cover removed and the placeholders added, and it
        // replaces the list built in onCreate.
        m_businessPhotos = savedInstanceState.getParcelableArrayList("photos");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the photo detail screen started in launchPhotoDetailActivity. The
        // picker's code 0 has no branch here.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    ArrayList<BusinessPhoto> photosTobeUpdated = data.getParcelableArrayListExtra("businessPhotos");
                    // The returned list is only checked for null; the result is set again from
                    // this activity's own list.
                    if (photosTobeUpdated != null) {
                        if (m_resultIntent == null)
                            m_resultIntent = new Intent();
                        m_resultIntent.putExtra("businessPhotos", m_businessPhotos);
                        m_resultIntent.putExtra("FromGalleryActivity", true);
                        setResult(RESULT_OK, m_resultIntent);
                    } else {
                        // Without a returned list the gallery is emptied, and updateAdapter then
                        // sends the adapter an empty list.
                        m_businessPhotos.clear();
                    }
                    updateAdapter();
                }
            }
        }
    }

    private void runTaskDatasetChanged() {
        m_galleryRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        onClickBackButton();
    }

    /**
     * Opens the detail screen at the tapped position with the full list and logs the tap by media
     * type. The total is one less when a cover photo exists, since the cover was taken out of the
     * list.
     */
    private void launchPhotoDetailActivity(final int position) {
        PhotoDetailIntent intent = new PhotoDetailIntent(this, true);
        intent.setFromProfile(false);
        intent.setIsPrivate(false);

        if (this.m_businessPhotos != null) {
            intent.setBusinessPhotos(this.m_businessPhotos);
        }
        intent.setBusiness(this.m_business);
        if (m_coverPhoto != null) {
            intent.setBusinessPhotosTotal(m_mediaDataTotal - 1);
        } else {
            intent.setBusinessPhotosTotal(m_mediaDataTotal);
        }
        intent.setImagePosition(position);
        intent.setFromGallery(true);
        intent.setBusinessHasProfilePhoto(m_hasBusinessProfile);

        BusinessPhoto _photo = m_businessPhotos.get(position);
        if (_photo != null) {
            int _logType = -1;
            String blobType = _photo.blobMediaType;
            // Maps the media type to a log type: "image" is 0, or 1 when tagged "profile";
            // "video_ad" is 2; "yp360" is 3. Any other type stays -1, and doLogs then sends
            // nothing.
            switch (blobType) {
                case "image":
                    _logType = 0;
                    String _tags = _photo.tags;
                    if (_tags != null && _tags.contains("profile")) {
                        _logType = 1;
                    }
                    break;
                case "yp360":
                    _logType = 3;
                    break;
                case "video_ad":
                    _logType = 2;
                    break;
            }
            doLogs(_logType);
        }
        startActivityForResult(intent, 2);
    }

    /**
     * Turns the log type into a link code, sends an ADMS click carrying the category and the
     * business's click events, and a ypcst click with page 350. An unknown type sends neither.
     */
    private void doLogs(int type) {
        Bundle param = null;
        Bundle ypcst = null;
        switch (type) {
            case 0:
                param = getAdms("1499", "photo_video_gallery", true);
                ypcst = new Bundle();
                ypcst.putString("linkType", "1499");
                break;
            case 1:
                param = getAdms("2224", "photo_video_gallery", true);
                ypcst = new Bundle();
                ypcst.putString("linkType", "2224");
                break;
            case 2:
                param = getAdms("40", "photo_video_gallery", true);
                ypcst = new Bundle();
                ypcst.putString("linkType", "40");
                break;
            case 3:
                param = getAdms("1335", "photo_video_gallery", true);
                ypcst = new Bundle();
                ypcst.putString("linkType", "1335");
                break;
        }
        if (param != null) {
            if (m_business != null) {
                StringBuilder sb = new StringBuilder();
                String event = LogUtil.getClickEvents(m_business);
                sb.append(event);
                // The events key is added only when LogUtil returns a non-empty string.
                if (sb.length() > 0) {
                    param.putString("events", sb.toString());
                }
            }
            Log.admsClick(this, param);
        }
        if (ypcst != null) {
            ypcst.putString("pageId", "350");
            Log.ypcstClick(this, ypcst);
        }
    }


    /**
     * Logs the back click and finishes; the result already set in onCreate or onActivityResult is
     * what the caller receives.
     */
    private void onClickBackButton() {
        final Bundle param = getAdms("338", "photo_video_gallery", false);
        Log.admsClick(this, param);
        Bundle ypcst = new Bundle();
        ypcst.putString("linkType", "338");
        Log.ypcstClick(this, ypcst);

        finish();
    }

    private void onClickAddButton() {
        if (m_business != null) {
            final Context context = this;
            // Started with request code 0, which onActivityResult ignores; the gallery refreshes
            // only through the receiver's broadcasts.
            PhotoPickerIntent _intent = new PhotoPickerIntent(context, false);
            _intent.setBusiness(m_business);
            startActivityForResult(_intent, 0);

            final Bundle param = getAdms("1783", "photo_video_gallery", false);
            Log.admsClick(this, param);
            Bundle ypcstBundle = new Bundle();
            ypcstBundle.putString("linkType", "1783");
            Log.ypcstClick(this, ypcstBundle);
        }
    }

    /**
     * Writes each value under both its prop and eVar keys. The category code in prop65 is added
     * only for photo taps, not for the back or add clicks.
     */
    private Bundle getAdms(String prop6, String prop8, boolean isSubCategory) {
        final Bundle param = new Bundle();
        param.putString("prop6", prop6);
        param.putString("eVar6", prop6);
        param.putString("prop8", prop8);
        param.putString("eVar8", prop8);
        if (isSubCategory) {
            param.putString("prop65", LogUtil.getCategoryCode(m_business));
        }
        return param;
    }

    @Override
    public void runTask(int taskId, Object... params) {
        try {
            switch (taskId) {
                case TASK_ACTIVITY_FINISH:
                    runTaskActivityFinish();
                    break;
                case TASK_DATASET_CHANGED:
                    runTaskDatasetChanged();
                    break;
                case TASK_DOWNLOAD_IMAGES:
                    // params[0] must be a Boolean: true refetches from the start, false appends
                    // the next page.
                    downloadImagesFromServer((boolean) params[0]);
                    break;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskActivityFinish() {
        finish();
    }

    /**
     * Left empty; this screen has no camera or local-image entries to react to.
     */
    @Override
    public void onCameraButtonClicked() {

    }

    @Override
    public void onLocalImageClicked(LocalImage image) {

    }

    @Override
    public void onItemClick(int position) {
        launchPhotoDetailActivity(position);
    }

    @Override
    public void getMoreImages() {
        // The adapter calls this to page in more photos; false appends after the current list, off
        // the UI thread.
        execBG(TASK_DOWNLOAD_IMAGES, false);
    }


    /**
     * Removes the first entry whose id matches the broadcast's photoId and decrements the total
     * only on a match; entries with a null id, such as placeholders, are skipped. The adapter is
     * refreshed either way.
     */
    private void photoDeleted(Intent data) {
        String deletedId = data.getStringExtra("photoId");
        for (int i = 0; i < m_businessPhotos.size(); i++) {
            BusinessPhoto bp = m_businessPhotos.get(i);
            if (bp != null && bp.id != null) {
                if (bp.id.equals(deletedId)) {
                    m_businessPhotos.remove(i);
                    m_mediaDataTotal = m_mediaDataTotal - 1;
                    break;
                }
            }
        }
        updateAdapter();
    }

    private void updateAdapter() {
        // A null list is sent as an empty copy, so the adapter never shares m_businessPhotos.
        m_galleryRecyclerViewAdapter.updateArrayOfImages(m_businessPhotos != null ? new ArrayList<>(m_businessPhotos) : new ArrayList<>(), m_mediaDataTotal);
        execUI(TASK_DATASET_CHANGED);
    }


    /**
     * Delivered on the main thread by LocalBroadcastManager. Uploads are handled only for a
     * logged-in, verified user; deletions are handled for any user.
     */
    private class PhotoBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            User user = Data.appSession().getUser();

            if (user != null && user.profile.verified
                    && "com.pelnonix.android.MULTIPLE_PHOTOS_UPLOADED".equals(action)) {
                ArrayList<String> photos = (ArrayList) intent.getSerializableExtra("multiple_photos_array");
                if (photos != null) {
                    // The total is raised by the number of uploaded photos before refetching, so
                    // the page limit covers the new photos.
                    m_mediaDataTotal += photos.size();
                }
                // A full refetch rebuilds the list with the new photos and the placeholders in
                // place.
                execBG(TASK_DOWNLOAD_IMAGES, true);
            } else if ("com.pelnonix.android.PHOTO_DELETED".equals(action)) {
                photoDeleted(intent);
            }
        }
    }
}
