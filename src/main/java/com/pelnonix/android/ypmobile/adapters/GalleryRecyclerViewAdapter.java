/*
 * Drives a photo grid whose first positions show pictures from the device and whose remaining
 * positions show remote business photos. getItemViewType splits the two by whether a position
 * falls inside the local image list. onCreateViewHolder inflates a square card of the configured
 * size for each kind, and onBindViewHolder loads the picture and wires the click handling. A tap
 * on a local image toggles LocalImage.selected, either as a single choice that clears the earlier
 * pick or as a multi-choice capped by a caller-supplied count, and every tap is reported through
 * the GalleryAdapterListener. Binding a remote position past the loaded photo list asks the
 * listener for more images once, until setUpdatedLocalImages clears the in-progress flag.
 */
package com.pelnonix.android.ypmobile.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessPhoto;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Image;
import com.pelnonix.android.ypmobile.data.LocalImage;
import com.pelnonix.android.ypmobile.listeners.GalleryAdapterListener;
import com.pelnonix.android.ypmobile.util.ImageLoadingUtil;
import com.pelnonix.android.ypmobile.view.YPNetworkImageView;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;

public class GalleryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context m_context;

    private ArrayList<Image> m_images;

    private ArrayList<LocalImage> mLocalImages;

    private Business m_business;

    private GalleryAdapterListener m_galleryAdapterListener;

    private int m_imgSize;

    private BusinessPhoto m_coverPhoto;

    /**
     * Set once a load-more request has gone to the listener, so later binds past the end don't
     * repeat it; only setUpdatedLocalImages clears it.
     */
    private boolean m_downloadInProgress;

    /**
     * Source of the item count, set by the Builder or setUpdatedImagesCount; getItemCount uses it
     * rather than the sizes of the image lists.
     */
    private int m_totalImages;

    /**
     * Number of local images already selected, supplied from outside through
     * setSelectedLocalImagesCount; the adapter reads it for the cap of 10 in multi-selection but
     * never changes it itself.
     */
    private int m_selectedLocalImages;

    /**
     * mPreviousImage, mPreviousImagePosition and mPreviousImageViewHolder together remember the
     * current pick in single-selection mode, so the next tap on another image can clear it.
     */
    private LocalImage mPreviousImage;

    private int mPreviousImagePosition;

    private LocalImageViewHolder mPreviousImageViewHolder;

    private boolean mSingleImageSelction;

    /**
     * Every position inside the local image list gets this type, not only the camera tile at
     * position 0.
     */
    private static final int CAMERA_TYPE = 1;

    private static final int IMAGE_TYPE = 0;

    /**
     * Constructor
     */
    private GalleryRecyclerViewAdapter(Builder builder) {
        this.m_images = builder.images;
        this.mLocalImages = builder.localImages;
        this.m_business = builder.business;
        this.m_context = builder.context;
        this.m_imgSize = builder.imgSize;
        this.m_coverPhoto = builder.coverPhoto;
        this.m_totalImages = builder.totalImages;
    }

    /**
     * Returns the view type of the item at position
     *
     * @param position
     * @return type of view for this position
     */
    @Override
    public int getItemViewType(int position) {
        // Local images take the first positions: with 3 local images, positions 0 to 2 return
        // CAMERA_TYPE and position 3 onward returns IMAGE_TYPE; a null local list makes every
        // position IMAGE_TYPE.
        if (mLocalImages != null && mLocalImages.size() > position && position >= 0) {
            return CAMERA_TYPE;
        } else {
            return IMAGE_TYPE;
        }
    }

    /**
     * Create new {@link GalleryRecyclerViewHolder} or {@link LocalImageViewHolder} based on viewtype
     *
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Compares against the value of CAMERA_TYPE, so any other view type gets the remote photo
        // layout.
        if(viewType != 1) {

            // Inflated with no parent, so the layout root's own size parameters are not applied;
            // the card is then forced to an m_imgSize by m_imgSize square.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.griditem_gallery_view, null);

            CardView cv = (CardView) view.findViewById(R.id.card_view);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(m_imgSize, m_imgSize);
            cv.setLayoutParams(params);

            return new GalleryRecyclerViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.griditem_photo_picker_view, null);

            CardView cv = (CardView) view.findViewById(R.id.local_image_card_view);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(m_imgSize, m_imgSize);
            cv.setLayoutParams(params);

            return new LocalImageViewHolder(view);
        }
    }

    /**
     * Bind data(local or Remote Image) and listeners to respective holder items {@link LocalImageViewHolder} and {@link GalleryRecyclerViewHolder}
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final int viewType = getItemViewType(position);

        if (viewType == CAMERA_TYPE) {

            final LocalImageViewHolder localImageViewHolder = (LocalImageViewHolder) holder;

            // Fetch LocalImageViewObject
            final LocalImage localImage = mLocalImages.get(position);

            // A fresh listener is attached on every bind; the camera text is visible only on the
            // tile that toggleLocalImageState turns into the camera button.
            localImageViewHolder.cameraTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_galleryAdapterListener != null) {
                        m_galleryAdapterListener.onCameraButtonClicked();
                    }
                }
            });

            ImageLoadingUtil.getInstance().setGlideImageCenterCrop(m_context, localImage.localImagePath, localImageViewHolder.localImageView);

            // Rebinding an image that is already selected in single mode registers it again as the
            // current pick, so the pick is still known after its holder is recycled or the local
            // list is replaced.
            if (mSingleImageSelction) {
                if (localImage.selected) {
                    mPreviousImage = localImage;
                    mPreviousImageViewHolder = localImageViewHolder;
                    mPreviousImagePosition = holder.getAdapterPosition();
                }
            }

            // Check if localImage is selected and toggle the view state
            toggleLocalImageState(localImage, localImageViewHolder, position);

            // Add onclick events and states to Image in LocalImageViewHolder
            localImageViewHolder.localImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // for single image selection only
                    // deselect the previously selected image and update mPreviousImage
                    // mark the new image as selected and remember it in mPreviousImage
                    if (mSingleImageSelction) {
                        // The earlier pick is cleared only when it is a different image, so a tap
                        // on the current pick falls through to the toggle below and deselects it.
                        if (mPreviousImage != null && mPreviousImage != localImage
                                && mPreviousImagePosition != -1 && mPreviousImageViewHolder != null) {
                            mPreviousImage.selected = false;
                            toggleLocalImageState(mPreviousImage, mPreviousImageViewHolder, mPreviousImagePosition);
                        }
                        // Deselecting leaves mPreviousImage pointing at this image; a later tap on
                        // another image then just sets it unselected again.
                        if (localImage.selected) {
                            localImage.selected = false;
                        } else {
                            localImage.selected = true;
                            // set current selected
                            mPreviousImage = localImage;
                            mPreviousImageViewHolder = localImageViewHolder;
                            // The adapter position is read at click time, so it reflects moves
                            // made after this holder was bound.
                            mPreviousImagePosition = holder.getAdapterPosition();
                        }
                        toggleLocalImageState(localImage, localImageViewHolder, holder.getAdapterPosition());

                    } else {
                        // With the caller's count at 10, a tap on an unselected image leaves it
                        // unselected, but the listener below is still told about the click.
                        if (localImage.selected) {
                            localImage.selected = false;
                        } else if (m_selectedLocalImages < 10) {
                            localImage.selected = true;
                        }
                        toggleLocalImageState(localImage, localImageViewHolder, holder.getAdapterPosition());
                    }
                    // Runs after every tap in both modes, passing the image with its updated
                    // selected flag.
                    if (m_galleryAdapterListener != null) {
                        m_galleryAdapterListener.onLocalImageClicked(localImage);
                    }
                }
            });
        } else if (viewType == IMAGE_TYPE) {
            GalleryRecyclerViewHolder recyclerViewHolder = (GalleryRecyclerViewHolder) holder;

            // A remote position past the end of the loaded list sends one load-more request and
            // leaves the holder unbound; m_downloadInProgress blocks further requests until
            // setUpdatedLocalImages resets it.
            if (m_images != null && position >= m_images.size()) {
                if (m_galleryAdapterListener != null && !m_downloadInProgress) {
                    //Need To download
                    m_downloadInProgress = true;
                    m_galleryAdapterListener.getMoreImages();
                }
                return;
            }

            if (m_images == null || m_images.isEmpty()) {
                return;
            }

            // Each entry is cast to BusinessPhoto, so the list must hold only that subtype.
            BusinessPhoto photo = (BusinessPhoto) m_images.get(position);

            // The profile check comes first because a profile picture also has the "image" type
            // and would otherwise reach the plain-image branch; media types other than the handled
            // ones leave the holder showing whatever it last bound.
            if (photo.blobMediaType.equals("image") && photo.tags != null && photo.tags.contains("profile")) { // profile picture

                setHolderImages(recyclerViewHolder, createCropUrl(m_imgSize, m_imgSize, photo.imagePath), 0, !TextUtils.isEmpty(photo.caption),
                        R.id.griditem_photo_profile);

            } else if (photo.blobMediaType.equals("yp360")) { // yp360 thumbnail

                // 360 and video thumbnails use imagePath as given, with a type icon overlay and
                // never a caption marker.
                setHolderImages(recyclerViewHolder, photo.imagePath, R.drawable.ic_thumb_yp360, false, R.id.griditem_photo_360);
            } else if (photo.blobMediaType.equals("video_ad")) { // video_ad thumbnail

                setHolderImages(recyclerViewHolder, photo.imagePath, R.drawable.ic_thumb_video, false, R.id.griditem_photo_video);
            } else if (photo.blobMediaType.equals("image")) {

                setHolderImages(recyclerViewHolder, createCropUrl(m_imgSize, m_imgSize, photo.imagePath), 0, !TextUtils.isEmpty(photo.caption),
                        R.id.griditem_photo);
            }
        }

    }

    /**
     * Returns total number of items remote or local image items
     *
     * @return
     */
    @Override
    public int getItemCount() {
        // Derived from the stored total, not from the lists: with a total of 12 and a cover photo
        // set, the grid shows 11 items.
        return  m_totalImages - (m_coverPhoto != null ? 1 : 0);
    }

    /**
     * Sets Image and its overlays to {@link GalleryRecyclerViewHolder}
     *
     * @param holder
     * @param url
     */
    private void setHolderImages(GalleryRecyclerViewHolder holder, String url, int bitmapId, boolean hasCaption, int id) {
        holder.networkImageView.setImageGlideDownload(m_context, url);
        // The image view's id is swapped for a per-type id; the holder keeps the reference it
        // found in its constructor, so the view is still reachable after the id changes.
        holder.networkImageView.setId(id);
        // A bitmapId of 0 means no overlay icon.
        if (bitmapId != 0) {
            holder.overlayImage.setImageResource(bitmapId);
            holder.overlayImage.setVisibility(View.VISIBLE);
        } else {
            holder.overlayImage.setVisibility(View.GONE);
        }
        if (hasCaption) {
            holder.captionImage.setVisibility(View.VISIBLE);
        } else {
            holder.captionImage.setVisibility(View.GONE);
        }
    }

    /**
     * Generate the crop URL based on CDN
     *
     * @param width
     * @param height
     * @param path
     * @return
     */
    public static String createCropUrl(int width, int height, final String path) {
        // The result is the CDN base URL from the debug settings, then the path, then an optional
        // size suffix such as "_300x300_crop.jpg".
        StringBuilder builder = new StringBuilder(Data.debugSettings().cdnUrl().get());
        builder.append(path);
        // A width of zero or less returns the base plus path with no size suffix at all.
        if (width > 0) {
            final int maxSize = 1200;
            // Widths over 1200 are clamped and the height is scaled to keep the ratio: 2400x1200
            // becomes 1200x600.
            if (width > maxSize) {
                height = (int) ((float) height / width * maxSize);
                width = maxSize;
            }

            builder.append("_");
            builder.append(width);
            // A height of zero or less drops the "x" part, giving for example "_300_crop.jpg".
            if (height > 0) {
                builder.append("x");
                builder.append(height);
            }

            builder.append("_crop.jpg");
        }
        return builder.toString();
    }

    public class GalleryRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public YPNetworkImageView networkImageView;

        public ImageView overlayImage;

        public ImageView captionImage;

        public GalleryRecyclerViewHolder(View view) {
            super(view);
            // The whole item view is the click target, and a click reports this holder's position
            // to the listener.
            view.setOnClickListener(this);
            networkImageView = (YPNetworkImageView) view.findViewById(R.id.griditem_photo_image);
            overlayImage = (ImageView) view.findViewById(R.id.griditem_photo_overlay);
            captionImage = (ImageView) view.findViewById(R.id.griditem_photo_caption);
        }

        @Override
        public void onClick(View v) {
            if (m_galleryAdapterListener != null) {
                m_galleryAdapterListener.onItemClick(getPosition());
            }
        }
    }

    public class LocalImageViewHolder extends RecyclerView.ViewHolder {

        FrameLayout imageLayout;
        ImageView localImageView, imageCheckedIcon;
        TextView cameraTextView;

        LocalImageViewHolder(View itemView) {
            super(itemView);
            imageLayout = (FrameLayout) itemView.findViewById(R.id.image_layout);
            localImageView = (ImageView) itemView.findViewById(R.id.griditem_local_image);
            imageCheckedIcon = (ImageView) itemView.findViewById(R.id.image_selection_checkbox);
            cameraTextView = (TextView) itemView.findViewById(R.id.camera_icon);
        }
    }

    /**
     * Only the context, local images, cell size and total count can be set here; build hands the
     * builder to the private constructor, which copies the values.
     */
    public static class Builder {

        private ArrayList<Image> images;

        private ArrayList<LocalImage> localImages;

        private final Context context;

        private Business business;

        private int imgSize;

        private BusinessPhoto coverPhoto;

        private int totalImages;

        public Builder(Context context) {

            this.context = context;
        }

        public Builder withLocalImages(ArrayList<LocalImage> localImages) {
            this.localImages = localImages;
            return this;
        }

        public Builder withEachImageSize(int imgSize) {
            this.imgSize = imgSize;
            return this;
        }

        public Builder withTotalImages(int totalImages) {
            this.totalImages = totalImages;
            return this;
        }

        public GalleryRecyclerViewAdapter build() {
            return new GalleryRecyclerViewAdapter(this);
        }
    }

    public void setAdapterListener(GalleryAdapterListener galleryAdapterListener) {
        this.m_galleryAdapterListener = galleryAdapterListener;
    }

    /**
     * Replacing the local list also clears m_downloadInProgress, which allows the next load-more
     * request; none of these setters notifies the RecyclerView, so a refresh needs a separate
     * notify call.
     */
    public void setUpdatedLocalImages(ArrayList<LocalImage> localImages) {
        mLocalImages = localImages;
        m_downloadInProgress = false;
    }

    public void setUpdatedImagesCount(int totalCount) {
        m_totalImages = totalCount;
    }

    public void setSelectedLocalImagesCount(int selectedLocalImages) {
        m_selectedLocalImages = selectedLocalImages;
    }

    public void setSingleImageSelection(boolean singleImageSelction) {
        mSingleImageSelction = singleImageSelction;
    }


    /*
    When same images changes its state from unselected to selected and from selected to unselected this method is used to set the same
    */
    public void toggleLocalImageState(LocalImage localImage, LocalImageViewHolder localImageViewHolder, int position) {

        // toggle first image as camera icon
        if (position == 0 && localImage.albumName.equals("All Albums")) {
            // Position 0 of the "All Albums" list becomes the camera tile, whatever its selected
            // flag: photo and checkbox hidden, padding removed, dashed add background shown.
            localImageViewHolder.cameraTextView.setVisibility(View.VISIBLE);
            localImageViewHolder.localImageView.setVisibility(View.GONE);
            localImageViewHolder.imageCheckedIcon.setVisibility(View.GONE);
            localImageViewHolder.imageLayout.setPadding(0,0,0,0);
            localImageViewHolder.imageLayout.setBackground(m_context.getResources().getDrawable(R.drawable.btn_blue_dashed_add));
            // set for rest of others
        } else {

            // Both branches set every view property because a recycled holder keeps the look of
            // the item it showed before.
            if (localImage.selected) { // if selected
                localImageViewHolder.cameraTextView.setVisibility(View.GONE);
                localImageViewHolder.localImageView.setVisibility(View.VISIBLE);
                localImageViewHolder.imageCheckedIcon.setVisibility(View.VISIBLE);
                // The 2dp padding leaves room for the blue border background to show around the
                // selected photo.
                int padding = ViewUtil.convertDp(2, m_context);
                localImageViewHolder.imageLayout.setPadding(padding, padding, padding, padding);
                localImageViewHolder.imageLayout.setBackground(m_context.getResources().getDrawable(R.drawable.bg_image_blue_border));
                localImageViewHolder.imageCheckedIcon.setImageDrawable(m_context.getResources().getDrawable(R.drawable.ic_circle_checked));
            } else { // if not selected
                localImageViewHolder.cameraTextView.setVisibility(View.GONE);
                localImageViewHolder.localImageView.setVisibility(View.VISIBLE);
                localImageViewHolder.imageCheckedIcon.setVisibility(View.VISIBLE);
                localImageViewHolder.imageLayout.setPadding(0,0,0,0);
                localImageViewHolder.imageLayout.setBackground(null);
                localImageViewHolder.imageCheckedIcon.setImageDrawable(m_context.getResources().getDrawable(R.drawable.ic_circle_unchecked));

            }
        }
    }

}
