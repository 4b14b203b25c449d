/*
 * Grid cell that loads a photo into its inner image view, marks video and 360 items with an
 * overlay icon, and can show a caption icon. setLayout stores the cell size, which setCDNImage
 * passes to createCDNImageUrl to build a sized CDN URL before loading it through Glide.
 * configureCDN also sets the view's id to the type and its tag to the list position.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.util.ImageLoadingUtil;
import com.pelnonix.androidtablet.ypmobile.R;

/**
 * Represents a photo item in a grid.
 */
public class PhotoGridItem extends FrameLayout {

    /**
     * Cell size saved by setLayout; both are zero until then, and with a zero width
     * createCDNImageUrl adds no size suffix.
     */
    private int m_width;
    private int m_height;

    public PhotoGridItem(Context context, boolean showFrame) {
        super(context, null, 0);
        init(showFrame);
    }

    private void init(boolean showFrame) {

        FrameLayout.inflate(getContext(), R.layout.griditem_photo, this);

        if (showFrame) {
            setBackgroundResource(R.drawable.bg_photo_frame1);
        }
    }

    public void setLayout(int width, int height, int padding) {

        m_width = width;
        m_height = height;

        // AbsListView.LayoutParams let the cell be sized as a child of an AbsListView such as a
        // grid.
        setLayoutParams(new AbsListView.LayoutParams(m_width, m_height));
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Padding goes to the inner image view, not this frame, so the frame background set in init
     * stays around the padded photo.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        ImageView view = getImageView();
        view.setPadding(left, top, right, bottom);
    }

    public void configureCDN(String url, int type, int position, boolean displayCaption) {
        setCDNImage(url);
        setType(type, true);
        setTag(Integer.valueOf(position));
        setCaptionIcon(displayCaption);
    }

    public void setImage(String url) {
        ImageLoadingUtil.getInstance().setGlideImageLoading(getContext(), url, getImageView());
    }

    public void setCDNImage(String url) {
        String cdnUrl = createCDNImageUrl(m_width, m_height, url);
        setImage(cdnUrl);
    }

    /**
     * Builds the configured CDN base plus the display id, then a size suffix only when width is
     * positive.
     */
    public static String createCDNImageUrl(int width, int height, String displayId) {

        StringBuilder url = new StringBuilder(Data.debugSettings().cdnUrl().get());

        url.append(displayId);

        if (width > 0) {
            // Cap the width at 1200 and scale the height proportionally
            if (width > 1200) {
                // Example: 2400 by 1600 gives height (1600/2400)*1200 = 800, so the suffix is
                // _1200x800_crop.jpg; a height of zero or less gives just _width_crop.jpg.
                height = (int) (((float) height / (float) width) * 1200);
                width = 1200;
            }

            url.append("_").append(width);

            if (height > 0) {
                url.append("x").append(height);
            }

            url.append("_crop.jpg");
        }

        return url.toString();
    }

    private void setType(int type, boolean show) {
        ImageView ImageView = getOverlayView();
        // The cell's id becomes the type, so the cases compare against R.id values and any other
        // type hides the overlay.
        setId(type);
        switch (type) {
            case R.id.griditem_photo_video:
                if (show) {
                    ImageView.setImageResource(R.drawable.ic_thumb_video);
                    ImageView.setVisibility(View.VISIBLE);
                } else {
                    ImageView.setVisibility(View.GONE);
                }
                break;
            case R.id.griditem_photo_360:
                if (show) {
                    ImageView.setImageResource(R.drawable.ic_thumb_yp360);
                    ImageView.setVisibility(View.VISIBLE);
                } else {
                    ImageView.setVisibility(View.GONE);
                }
                break;
            default:
                ImageView.setVisibility(View.GONE);
                break;
        }
    }

    public void setCaptionIcon(boolean show) {
        getCaptionView().setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private ImageView getImageView() {
        return (ImageView) findViewById(R.id.griditem_photo_image);
    }

    private View getCaptionView() {
        return findViewById(R.id.griditem_photo_caption);
    }

    private ImageView getOverlayView() {
        return (ImageView) findViewById(R.id.griditem_photo_overlay);
    }

    /**
     * Tints the background and shows the unverified-user overlay.
     */
    public void setBackgroundAndOpacity() {
        // Acts on the root view, not this cell: tints it and shows the unverified-user overlay
        // found there.
        this.getRootView().setBackgroundColor(0xfffff6d6);
        this.getRootView().findViewById(R.id.image_overlay_unverified_user).setVisibility(View.VISIBLE);
    }
}
