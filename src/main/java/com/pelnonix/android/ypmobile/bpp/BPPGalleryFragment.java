/*
 * Shows the media gallery for the business held by the tab's BPPViewModel: a 360 preview, a
 * playable video and up to four photo tiles, plus "View all" and "Add photos" actions. On a fresh
 * creation, onCreate forces BusinessGalleryLoader to run; its background load may download media
 * and sets a static change flag, and onLoadFinished then draws the gallery with setupGallery.
 * After a restore, onViewCreated draws straight from the view model instead. setupGallery gives
 * each tile a running index tag in display order (360, video, photos), which onClick later turns
 * into the photo detail position. The static flags are shared by every instance and by the loader.
 */
package com.pelnonix.android.ypmobile.bpp;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.rallerex.android.xmlapi.ESAPIService;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessPhoto;
import com.pelnonix.android.ypmobile.data.MediaData;
import com.pelnonix.android.ypmobile.data.TripAdvImage;
import com.pelnonix.android.ypmobile.intent.PhotoDetailIntent;
import com.pelnonix.android.ypmobile.intent.PhotoPickerIntent;
import com.pelnonix.android.ypmobile.intent.YP360DetailIntent;
import com.pelnonix.android.ypmobile.log.BPPLogging;
import com.pelnonix.android.ypmobile.util.ImageLoadingUtil;
import com.pelnonix.android.ypmobile.util.PhotoUtil;
import com.pelnonix.android.ypmobile.view.BPPSecondaryActionItem;
import com.pelnonix.android.ypmobile.view.YPVideoView;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.Arrays;

public class BPPGalleryFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, MediaPlayer.OnCompletionListener {

    /**
     * The hosting activity, told through onGalleryUpdated each time setupGallery finishes.
     */
    OnGalleryFragmentListner mCallback;
    /**
     * Static, so newInstance and contentChanged on any instance change what every loader reads in
     * loadInBackground.
     */
    static boolean mDownloadRequired;
    /**
     * True from onCreate until the first setupGallery that finds a business, so the add-photo, 360
     * and video setup run once per fragment instance.
     */
    private boolean mFirstTime;
    private View mView;
    /**
     * Set only by setYPVideo; while null there is no video, and onResume skips the overlay reset.
     */
    YPVideoView mVideoView;
    private BusinessGalleryLoader mLoader;
    private BPPViewModel mBppViewModel;
    /**
     * Set by loadInBackground after a download pass and cleared in onLoadFinished; while set,
     * onStartLoading hands back the current media at once.
     */
    private static boolean mGalleryDataChangedUpdateUI;
    /**
     * When true, getViewTag and launchPhotoDetailActivity shift the position and the photo count
     * down by one.
     */
    private boolean mCoverPhotoPresent = false;

    public static BPPGalleryFragment newInstance(boolean downloadRequired) {
        BPPGalleryFragment fragment = new BPPGalleryFragment();
        mDownloadRequired = downloadRequired;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (OnGalleryFragmentListner) getActivity();
            mBppViewModel  = BPPViewModel.getInstance(((BPPActivity)getContext()).getTabId());
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnGalleryFragmentListner");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirstTime = true;
        if(savedInstanceState == null) {
            // A restored fragment skips this and draws from the view model in onViewCreated.
            // forceLoad starts loadInBackground now, because onStartLoading only reloads after a
            // content change.
            getLoaderManager().initLoader(1, null, this).forceLoad();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_gallery, container, false);
        // Sets the key on the shared ESAPIService instance each time the view is inflated.
        ESAPIService.sharedService().setApiKey(getString(R.string.rallerex_api_key));
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(savedInstanceState != null) {
            // Restore path: doRefresh true is passed on to onGalleryUpdated.
            setupGallery(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Whenever a video tile exists, it comes back showing the play icon and the "play" tag.
        if(mVideoView != null) {
            showPlayIcon();
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Kept so contentChanged can signal this loader.
        mLoader = new BusinessGalleryLoader(getContext());
        return mLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The delivered data is not read, because setupGallery takes mediaData from the view
        // model's business. Clearing the flag afterwards stops the next onStartLoading from
        // delivering again.
        setupGallery(false);
        mGalleryDataChangedUpdateUI = false;
    }

    @Override
    public void onLoaderReset(Loader loader) { }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Static nested class that reaches the view model by casting its context to BPPActivity, so it
     * must be built with that activity. It reads and writes the outer static flags.
     */
    private static class BusinessGalleryLoader extends AsyncTaskLoader<MediaData> {
        private Context mContext;
        private BPPViewModel mBppViewModel;
        private BusinessGalleryLoader(Context context) {
            super(context);
            mContext = context;
            mBppViewModel  = BPPViewModel.getInstance(((BPPActivity)mContext).getTabId());
        }

        @Override
        public void deliverResult(MediaData data) {
            if(isReset()) {
                return;
            } else {
                if(isStarted()) {
                    super.deliverResult(data);
                }
            }
        }

        @Override
        protected void onStartLoading() {
            if(mGalleryDataChangedUpdateUI) {
                deliverResult(mBppViewModel.getBusiness().mediaData);
            }

            if (takeContentChanged()) {
                forceLoad();
            }
        }
        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        protected void onReset() {
            onStopLoading();
        }

        @Override
        public MediaData loadInBackground() {
            Business business = mBppViewModel.getBusiness();
            if(mDownloadRequired) {
                if (business != null && business.impression != null) {
                    BPPNetworkCalls.getInstance().downloadMediaData(mContext, business.impression.ypId);
                }
                mGalleryDataChangedUpdateUI = true;
            }
            return business != null ? business.mediaData : null;
        }
    }

    /**
     * doRefresh is only forwarded to the callback. With no business it returns early, so the
     * callback is not called and mFirstTime stays true.
     */
    private void setupGallery(boolean doRefresh) {
        Business business = mBppViewModel.getBusiness();
        if (business == null) {
            return;
        }

        // Set up only on the first pass; later passes never hide it again.
        if (mFirstTime && business.photosUploadAllowed) {
            BPPSecondaryActionItem bppSecondaryActionItem = (BPPSecondaryActionItem) mView.findViewById(R.id.bpp_gallery_add_photo);
            bppSecondaryActionItem.showBottomBoarderLine();
            bppSecondaryActionItem.setDrawableAndTitle(R.drawable.ic_bpp_add_photo, "Add photos");
            bppSecondaryActionItem.setOnClickListener(this);
            bppSecondaryActionItem.setVisibility(View.VISIBLE);
        }

        // The tripAdvisorAdded mark lives on mediaData, so it is set only when mediaData exists
        // after the merge.
        if(business.tripAdvisor != null && (business.mediaData == null || !business.mediaData.tripAdvisorAdded)) {
            TripAdvImage[] tripAdvImages = business.tripAdvisor.images;
            if (tripAdvImages != null) {
                // Merge TripAdvisor photos into the media photos for small galleries,
                // otherwise only update the count. Done once per media, so a restore or another
                // load finish on the same business adds them no more.
                if (business.media_total_count <= 8) {
                    // Example: count 5, five photos and 3 TripAdvisor images give 8 photos and
                    // count 8. With count 10, only the count grows, to 13.
                    ArrayList<BusinessPhoto> tripAdvBusinessPhotos =
                            PhotoUtil.constructBusinessPhotos(tripAdvImages);
                    if (business.mediaData != null && business.mediaData.mdPhotos != null) {
                        ArrayList<BusinessPhoto> businessPhotos =
                                new ArrayList<>(Arrays.asList(business.mediaData.mdPhotos));
                        businessPhotos.addAll(tripAdvBusinessPhotos);
                        business.mediaData.mdPhotos =
                                businessPhotos.toArray(new BusinessPhoto[businessPhotos.size()]);
                        business.media_total_count += tripAdvBusinessPhotos.size();
                    } else {
                        // With no media yet, a new MediaData holds only the TripAdvisor photos.
                        business.mediaData = new MediaData();
                        business.mediaData.mdPhotos =
                                tripAdvBusinessPhotos.toArray(new BusinessPhoto[tripAdvBusinessPhotos.size()]);
                        business.media_total_count += tripAdvBusinessPhotos.size();
                    }
                } else {
                    business.media_total_count += tripAdvImages.length;
                }
                if (business.mediaData != null) {
                    business.mediaData.tripAdvisorAdded = true;
                }
            }
        }

        if (business.media_total_count > 0) {
            mView.findViewById(R.id.bpp_photo_gallery_label_container).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.bpp_photo_gallery_label_container_divider).setVisibility(View.VISIBLE);
            TextView viewAllButton = (TextView) mView.findViewById(R.id.bpp_btn_photo_viewall);
            viewAllButton.setOnClickListener(this);
            String viewAllButtonText;
            // Example: a count of 1 shows "View all", and a count of 12 shows "View all 12".
            if (business.media_total_count > 1) {
                viewAllButtonText = "View all " + business.media_total_count;
            } else {
                viewAllButtonText = "View all";
            }
            viewAllButton.setText(viewAllButtonText);
        } else {
            mView.findViewById(R.id.bpp_photo_gallery_label_container).setVisibility(View.GONE);
            mView.findViewById(R.id.bpp_photo_gallery_label_container_divider).setVisibility(View.GONE);
        }

        // Hide View All for non-owners when there is YP360 or video media
        if(!business.photosUploadAllowed) {
            // Only mediaData fields are checked here, not business.yp360Id or
            // business.videoImageUrl.
            if(business.mediaData != null && business.mediaData.mdYp360Id != null) {
                mView.findViewById(R.id.bpp_btn_photo_viewall).setVisibility(View.GONE);
            } else if(business.mediaData != null && business.mediaData.mdVideoThumb != null) {
                mView.findViewById(R.id.bpp_btn_photo_viewall).setVisibility(View.GONE);
            }
        }

        // Running tag index in display order. With both 360 and video present, 360 is tagged 0,
        // video 1, and photos start at 2.
        int nextIndex = 0;
        if ((business.mediaData != null && business.mediaData.mdYp360Id != null) || business.yp360Id != null) {
            // setYP360 once
            if(mFirstTime) {
                nextIndex = setYP360(business, nextIndex);
            } else {
                // Those tiles were set up on the first pass; the index is still advanced so photo
                // tags line up with the same positions.
                nextIndex++;
            }
        }

        if((business.mediaData != null && business.mediaData.mdVideoThumb != null) || business.videoImageUrl != null) {
            // setYPVideo once
            if(mFirstTime) {
                nextIndex = setYPVideo(business, nextIndex);
            } else {
                nextIndex++;
            }
        }

        setYPPhotos(business, nextIndex);

        mCallback.onGalleryUpdated(doRefresh);
        // Cleared last, so every step above saw the first-pass value.
        mFirstTime = false;
    }

    /**
     * Sorts mdPhotos in place with TagComparator, which changes the shared array;
     * launchPhotoDetailActivity sorts the same way, so its order matches the tiles.
     */
    private void setYPPhotos(Business business, int nextTag) {
        if(business.mediaData != null && business.mediaData.mdPhotos != null) {
            if (business.mediaData.mdPhotos.length > 0) {
                mView.findViewById(R.id.bpp_gallery_photos_container1).setVisibility(View.VISIBLE);
                final BusinessPhoto[] businessPhotos = business.mediaData.mdPhotos;
                Arrays.sort(businessPhotos, BusinessPhoto.TagComparator);
                int nextIndex = nextTag;
                String packageName = getContext().getPackageName();
                for (int i = 0; i < Math.min(4, businessPhotos.length); i++) {
                    // The id comes from ViewUtil.getResId with the name pattern and i, meant to
                    // match the bpp_gallery_photo_0 to _3 cases in onClick.
                    int resId = ViewUtil.getResId(getContext(), packageName + ":id/bpp_gallery_photo_%d", i);
                    nextIndex = setImage(resId, nextIndex, i, businessPhotos[i], businessPhotos.length);
                }

                TextView viewAll = (TextView) mView.findViewById(R.id.bpp_gallery_view_all_overlay);
                // Example: six photos fill four tiles and show the overlay; four or fewer hide it.
                if(businessPhotos.length > 4) {
                    viewAll.setVisibility(View.VISIBLE);
                    viewAll.setOnClickListener(this);
                } else {
                    viewAll.setVisibility(View.GONE);
                }
                return;
            }
        }

        // Reached with no photos; this also hides the photos label that setYP360 or setYPVideo may
        // have shown.
        mView.findViewById(R.id.bpp_gallery_photos_label).setVisibility(View.GONE);
        mView.findViewById(R.id.bpp_gallery_photos_container1).setVisibility(View.GONE);
    }

    /**
     * Shows the video section and wires the overlay, play/pause, touch and completion handlers,
     * then returns the next tag index.
     */
    private int setYPVideo(Business business, int nextIndex) {
        mView.findViewById(R.id.bpp_gallery_photos_label).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.bpp_gallery_video_container_label).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.bpp_gallery_video_container).setVisibility(View.VISIBLE);

        ImageView videoPlayIcon = (ImageView) mView.findViewById(R.id.bpp_gallery_video_overlay);
        videoPlayIcon.setOnClickListener(this);
        videoPlayIcon.setTag("play");
        mVideoView = (YPVideoView) mView.findViewById(R.id.bpp_gallery_video_view);
        mVideoView.setPlayPauseListener(new YPVideoView.PlayPauseListener() {
            @Override
            public void onPlay() {
                showPauseIcon();
            }
            @Override
            public void onPause() {
               showPlayIcon();
            }
        });
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch during playback brings the pause icon back briefly; returning false lets
                // the video view still handle the touch.
                if(mVideoView.isPlaying()) {
                    showPauseIcon();
                }
                return false;
            }
        });
        mVideoView.setOnCompletionListener(this);

        // mdVideoId wins over business.videoId. Example: id "abc" gives the video_url string
        // followed by "abc/abc_360.mp4".
        String mediaId = business.mediaData != null && business.mediaData.mdVideoId != null ? business.mediaData.mdVideoId : business.videoId;
        if (mediaId != null) {
            String videoUrl = String.format("%s%s/%s_360.mp4", getString(R.string.video_url), mediaId, mediaId);
            mVideoView.setVideoURI(Uri.parse(videoUrl));
            mVideoView.seekTo(100); // Seek slightly into the video so a frame shows as thumbnail
        }

        // Stored under a key equal to the view id, so the plain getTag() stays free.
        mVideoView.setTag(mVideoView.getId(), nextIndex);
        return ++nextIndex;
    }

    /**
     * The "pause" tag makes the next overlay click pause the video. After 1000 ms the icon hides,
     * but only if playback is still going. The Handler binds to the calling thread's looper.
     */
    private void showPauseIcon() {
        final ImageView videoPlayIcon = (ImageView) mView.findViewById(R.id.bpp_gallery_video_overlay);
        videoPlayIcon.setTag("pause");
        videoPlayIcon.setImageResource(R.drawable.ic_bpp_pause_video);
        videoPlayIcon.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mVideoView.isPlaying()) {
                    videoPlayIcon.setVisibility(View.GONE);
                }
            }
        }, 1000);
    }

    /**
     * The "play" tag makes the next overlay click start the video.
     */
    private void showPlayIcon() {
        ImageView videoPlayIcon = (ImageView) mView.findViewById(R.id.bpp_gallery_video_overlay);
        videoPlayIcon.setImageResource(R.drawable.ic_video_play_overlay_54x54);
        videoPlayIcon.setTag("play");
        videoPlayIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if(!mVideoView.isPlaying()) {
            mVideoView.seekTo(100);
        }
        showPlayIcon();
    }

    /**
     * The preview URL is formatted from a string resource with the media id, width and height. For
     * example, a screen width of 1080 requests 1048 by 100. mdYp360Id is preferred over
     * business.yp360Id.
     */
    private int setYP360(final Business business, final int nextIndex) {
        mView.findViewById(R.id.bpp_gallery_360_container_label).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.bpp_gallery_360_container).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.bpp_gallery_360_photo_image).setOnClickListener(this);

        int containerHeight = 100;
        // image width: screen width minus 32
        int containerWidth = ViewUtil.getScreenWidth() - 32;
        String mediaId;
        MediaData md = business.mediaData;
        if (md != null && md.mdYp360Id != null) {
            mediaId = md.mdYp360Id;
        } else {
            mediaId = business.yp360Id;
        }

        String imageUrl = getString(R.string.yp360_preview_url_no_overlay, mediaId, containerWidth, containerHeight);
        ImageView vr360Image = (ImageView) mView.findViewById(R.id.bpp_gallery_360_photo_image);
        ImageLoadingUtil.getInstance().setGlideImageLoading(getContext(), imageUrl, vr360Image);
        mView.findViewById(R.id.bpp_gallery_photos_label).setVisibility(View.VISIBLE);

        // Uses the plain tag, unlike the keyed tag on the video view.
        vr360Image.setTag(nextIndex);
        return (nextIndex + 1);
    }

    /**
     * TripAdvisor photos use fullImagePath unchanged; other photos get a CDN URL sized to the
     * tile. The tile is tagged with nextIndex, and the next index is returned.
     */
    private int setImage(int resID, int nextIndex, int position, BusinessPhoto imageData, int totalCount) {
        ImageView imageView = (ImageView) mView.findViewById(resID);
        String imageUrl;
        if (imageData != null
                && imageData.userType != null
                && imageData.userType.equals("TripAdvisor")) {
            imageUrl = getCDNImageUrl(imageData.fullImagePath, position, position < (totalCount - 1), imageView, true);
        } else {
            imageUrl = getCDNImageUrl(imageData.imagePath, position, position < (totalCount - 1), imageView, false);
        }
        ImageLoadingUtil.getInstance().setGlideImageLoading(getContext(), imageUrl, imageView);
        imageView.setTag(nextIndex);
        imageView.setOnClickListener(this);
        return (nextIndex + 1);
    }

    /**
     * As a side effect, sets the tile's percent width and height on its layout params. Each tile
     * takes slot position+1, except the last photo, which keeps its own position.
     */
    private String getCDNImageUrl(String imagePath, int position, boolean isNextVideoLayout, ImageView imageView, boolean isTripAdvImageUrl) {
        // GetPercentLayoutInfo
        PercentRelativeLayout.LayoutParams currentParams = (PercentRelativeLayout.LayoutParams) imageView.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = currentParams.getPercentLayoutInfo();

        int p = position;
        if (isNextVideoLayout) {
            p++;
        }

        // Setup height and width for row and column
        int col = 1;
        int row = 1;

        // Examples: one photo gives slot 0, full size. Two photos give slot 1 twice, half width
        // each. Three give slots 1, 2, 2. Four give 1, 2, 3, 3. With five or more, the fourth tile
        // gets slot 4, a quarter width and half height.
        switch (p) {
            case 0:
            default:
                col = 1;
                row = 1;
                break;
            case 1:
                col = 2;
                row = 1;
                break;
            case 3:
            case 4:
                col = 4;
                row = 2;
                break;
            case 2:
                col = 2;
                row = 2;
                break;
        }

        percentLayoutInfo.widthPercent = 1.0f / col;
        percentLayoutInfo.heightPercent = 1.0f / row;

        if(!isTripAdvImageUrl)
            return PhotoUtil.createCDNImageUrl(ViewUtil.getScreenWidth() / col, ViewUtil.convertDp(250 / row, getActivity()), imagePath, 1200);
        return imagePath;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bpp_btn_photo_viewall:
            case R.id.bpp_gallery_view_all_overlay:
                // Both "View all" controls open the photo gallery activity.
                BPPUtil.launchPhotoGalleryActivity(getActivity(), 8);
                break;
            case R.id.bpp_gallery_add_photo:
                runTaskAddPhoto();
                BPPLogging.getInstance().logClick(getContext(), view.getId(), mBppViewModel.getBusiness());
                // Add-photo and photo taps log here and return, so the shared log call at the end
                // does not run twice.
                return;

            case R.id.bpp_gallery_photo_0:
            case R.id.bpp_gallery_photo_1:
            case R.id.bpp_gallery_photo_2:
            case R.id.bpp_gallery_photo_3:
                launchPhotoDetailActivity(view);
                BPPLogging.getInstance().logClick(getContext(), view.getId(), mBppViewModel.getBusiness());
                return;

            case R.id.bpp_gallery_360_photo_image:
                onClickYP360Button();
                break;

            case R.id.bpp_gallery_video_overlay:
                // The tag set by showPlayIcon or showPauseIcon picks the action; the play/pause
                // listener then swaps the icon.
                if(view.getTag().equals("play")) {
                    mVideoView.start();
                } else if(view.getTag().equals("pause")) {
                    mVideoView.pause();
                }
                break;

            default:
                break;
        }

        BPPLogging.getInstance().logClick(getContext(), view.getId(), mBppViewModel.getBusiness());
    }

    /**
     * Does nothing without a business. Request code 7 is sent through the activity, so the result
     * reaches the activity.
     */
    private void runTaskAddPhoto() {
        Business business = mBppViewModel.getBusiness();
        if(business != null) {
            PhotoPickerIntent photoPicker = new PhotoPickerIntent(getContext(), false);
            photoPicker.setBusiness(business);
            getActivity().startActivityForResult(photoPicker, 7);
        }
    }

    /**
     * Passes the sorted photos, the totals and the tapped tile's position, then starts the
     * activity with request code 6.
     */
    private void launchPhotoDetailActivity(View view) {
        Business business = mBppViewModel.getBusiness();
        PhotoDetailIntent photoDetailIntent = new PhotoDetailIntent(getContext(), true);
        photoDetailIntent.setFromProfile(false);
        photoDetailIntent.setIsPrivate(false);
        BusinessPhoto[] businessPhotos = business.mediaData.mdPhotos;
        if(businessPhotos != null) {
            Arrays.sort(businessPhotos, BusinessPhoto.TagComparator);
            photoDetailIntent.setBusinessPhotos(new ArrayList<>(Arrays.asList(businessPhotos)));
            if(mCoverPhotoPresent) {
                // -1 from the count if the cover photo is there for the detail view
                // because detail view uses the total business photo count
                photoDetailIntent.setBusinessPhotosTotal(business.media_total_count - 1);
            }else {
                photoDetailIntent.setBusinessPhotosTotal(business.media_total_count);
            }
            if (business.tripAdvisor != null && business.tripAdvisor.images != null) {
                photoDetailIntent.setTripAdvisorPhotoTotal(business.tripAdvisor.images.length);
            }
        }
        photoDetailIntent.setBusiness(business);
        photoDetailIntent.setImagePosition(getViewTag(view));
        photoDetailIntent.setBusinessHasProfilePhoto(false);
        getActivity().startActivityForResult(photoDetailIntent, 6);
    }

    private void onClickYP360Button() {
        YP360DetailIntent ypTwoSixtyDetailIntent = new YP360DetailIntent(getActivity());
        ypTwoSixtyDetailIntent.setBusiness(mBppViewModel.getBusiness());
        startActivity(ypTwoSixtyDetailIntent);
    }

    private Integer getViewTag(View view) {
        // The tag is the running index from setupGallery, so the 360 and video tiles count too.
        // With a 360 tile, the first photo reports 1. When mCoverPhotoPresent is set, positive
        // positions drop by one and 0 stays 0.
        int photoPos = (int) view.getTag();
        if(photoPos > 0) {
            if(mCoverPhotoPresent)
                photoPos--;
        }
        return photoPos;
    }

    /**
     * Implemented by the host; animation receives setupGallery's doRefresh.
     */
    public interface OnGalleryFragmentListner {
        void onGalleryUpdated(boolean animation);
    }

    /**
     * Does nothing before the loader exists. Otherwise it sets the shared download flag, then
     * onContentChanged loads at once if the loader is started, or on its next start. The redraw
     * then runs with mFirstTime false.
     */
    public void contentChanged() {
        if(mLoader != null) {
            mDownloadRequired = true;
            mLoader.onContentChanged();
        }
    }
}
