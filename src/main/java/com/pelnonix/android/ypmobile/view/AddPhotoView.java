/*
 * One photo tile in an upload form. setData loads the image as a center-cropped thumbnail, fills
 * in the caption, binds the remove button to the tile's position and shows whatever error the
 * image carries. The view watches its own caption field and reports each edit to an optional
 * OnPhotoCaptionChanged listener, and getImageCaption reads the current text back.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnonix.android.ypmobile.data.Image;
import com.pelnonix.android.ypmobile.data.LocalImage;
import com.pelnonix.android.ypmobile.util.ImageLoadingUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class AddPhotoView extends RelativeLayout implements TextWatcher {
    private Context mContext;
    private ImageView mImageView;
    private EditText mPhotoCaption;
    private ImageButton mRemovePhotoButton;
    private TextView mImageError, mCaptionError;
    private RemovePhotoListener mRemovePhotoListener;
    private OnPhotoCaptionChanged mOnPhotoCaptionChanged;

    public AddPhotoView(Context context, boolean isTablet) {
        super(context);
        init(context, isTablet);
    }

    private void init(Context context, boolean isTablet) {
        mContext = context;
        inflate(context, R.layout.add_photo_item_view, this);
        mImageView = findViewById(R.id.add_photo_upload_image);
        mRemovePhotoButton = findViewById(R.id.remove_photo_btn);
        mPhotoCaption = findViewById(R.id.photo_upload_caption);
        mImageError = findViewById(R.id.image_error_tv);
        mCaptionError = findViewById(R.id.caption_inappropriate);
    }

    /**
     * Each call replaces the remove listener and binds the remove button to the given position
     * again.
     */
    public void setData(Image image, int position, RemovePhotoListener removePhotoListener) {
        mRemovePhotoListener = removePhotoListener;
        String imageUrl;
        // A LocalImage is loaded from its local path, and any other Image from fullImagePath.
        if (image instanceof LocalImage) {
            imageUrl = ((LocalImage) image).localImagePath;
        } else {
            imageUrl = image.fullImagePath;
        }
        ImageLoadingUtil.getInstance().setGlideImageCenterCrop(mContext, imageUrl, mImageView);
        mImageView.setVisibility(VISIBLE);
        mPhotoCaption.setVisibility(VISIBLE);
        // An empty caption leaves the field's existing text as it is.
        if (!TextUtils.isEmpty(image.caption)) {
            mPhotoCaption.setText(image.caption);
        }
        // The watcher is registered after the caption is filled in, so on the first setData the
        // saved text does not trigger onCaptionUpdated.
        mPhotoCaption.addTextChangedListener(this);
        setRemovePhotoButton(position);
        // Both error labels are hidden first, and then showErrorMessage shows only what errorType
        // calls for. An errorType of 0 shows no error.
        mImageError.setVisibility(GONE);
        mCaptionError.setVisibility(GONE);
        if (image.errorType != 0) {
            showErrorMessage(image.errorType, image.errorMessage);
        }
    }

    /**
     * Case 1 puts the error border on the caption box and shows the caption error. Case 2 shows
     * the image border and the image error. Case 3 shows the image border and puts errorMessage in
     * the caption error label, but only when that message is non-empty. Any other value changes
     * nothing.
     */
    private void showErrorMessage(int errorType, String errorMessage) {
        switch (errorType) {
            case 1:
                findViewById(R.id.photo_caption_box)
                        .setBackground(ContextCompat.getDrawable(mContext, R.drawable.error_bg_border));
                mCaptionError.setVisibility(VISIBLE);
                break;
            case 2:
                findViewById(R.id.image_error_border).setVisibility(VISIBLE);
                mImageError.setVisibility(VISIBLE);
                break;
            case 3:
                findViewById(R.id.image_error_border).setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(errorMessage)) {
                    mCaptionError.setText(errorMessage);
                    mCaptionError.setVisibility(VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the field's text, or an empty string when the field is empty.
     */
    public String getImageCaption() {
        String imageCaption = mPhotoCaption.getText().toString();
        if (!TextUtils.isEmpty(imageCaption)) {
            return imageCaption;
        }
        return "";
    }

    public interface RemovePhotoListener {
        public void onRemovePhoto(int position);
    }

    public interface OnPhotoCaptionChanged {
        public void onCaptionUpdated();
    }

    public void setPhotoCaptionChangeListener(OnPhotoCaptionChanged onPhotoCaptionChanged) {
        mOnPhotoCaptionChanged = onPhotoCaptionChanged;
    }

    /**
     * The position is captured when setData runs. If the tile later moves in the list, the
     * listener still gets the old position until setData is called again.
     */
    private void setRemovePhotoButton(final int position) {
        mRemovePhotoButton.setVisibility(VISIBLE);
        mRemovePhotoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRemovePhotoListener != null) {
                    mRemovePhotoListener.onRemovePhoto(position);
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    /**
     * Fires once for each edit and passes no text, so the listener has to call getImageCaption to
     * read the new value.
     */
    @Override
    public void afterTextChanged(final Editable s) {
        if (mOnPhotoCaptionChanged != null) {
            mOnPhotoCaptionChanged.onCaptionUpdated();
        }
    }
}
