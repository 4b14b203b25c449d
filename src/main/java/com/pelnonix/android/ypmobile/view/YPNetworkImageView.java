/*
 * Extends ImageView so that a local bitmap, drawable or drawable resource can replace the current
 * image, or a path can be loaded through ImageLoadingUtil. Each local setter records its source
 * and a flag, then requests a layout, and onLayout applies the chosen source after the standard
 * layout pass.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelnonix.android.ypmobile.util.ImageLoadingUtil;

public class YPNetworkImageView extends ImageView {

    private Bitmap mLocalBitmap;
    private Drawable mLocalDrawable;
    private int mDrawableResourceId;

    /**
     * These flags choose the source that onLayout applies; a null or zero argument leaves them
     * unchanged.
     */
    private boolean mShowLocalBitmap, mShowLocalDrawable, mShowLocalDrawableId;

    public void setLocalImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            mShowLocalBitmap = true;
        }

        mLocalBitmap = bitmap;

        requestLayout();
    }

    public void setLocalDrawableResource(int resId) {
        if (resId != 0) {
            mShowLocalBitmap = mShowLocalDrawable = false;
            mShowLocalDrawableId = true;
        }

        mDrawableResourceId = resId;

        requestLayout();
    }

    public void setLocalDrawable(Drawable drawable) {
        if (drawable != null) {
            mShowLocalBitmap = mShowLocalDrawableId = false;
            mShowLocalDrawable = true;
        }

        mLocalDrawable = drawable;

        requestLayout();
    }

    public void setImageGlideDownload(Context context, String path) {
        // Clears all flags so that a later layout does not replace the downloaded image with a
        // local one.
        mShowLocalBitmap = mShowLocalDrawable = mShowLocalDrawableId = false;

        ImageLoadingUtil.getInstance().setGlideImageLoading(context, path, this);
    }

    public YPNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YPNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Checked in this order, so the bitmap wins whenever its flag is set; setLocalImageBitmap
        // does not clear the other two flags.
        if (mShowLocalBitmap) {
            setImageBitmap(mLocalBitmap);
        } else if (mShowLocalDrawable) {
            setImageDrawable(mLocalDrawable);
        } else if (mShowLocalDrawableId) {
            setImageResource(mDrawableResourceId);
        }
    }
}
