/*
 * Image view that shows a network photo cropped to a circle or, in local mode, a coloured circle
 * carrying either user initials or a scaled resource drawable. setImageGlideDownload loads the
 * photo through Glide, which passes the bitmap to the overridden setImageBitmap for scaling and
 * circular cropping; a failed load switches to local mode instead. mShowLocalDrawableId selects
 * the path onDraw takes, and onMeasure stores the width and height that the local drawable is
 * centred in.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pelnonix.android.ypmobile.util.PhotoUtil;

public class CircularNetworkImageView extends ImageView {

    private static final String TAG = CircularNetworkImageView.class.getSimpleName();

    private Context mContext;

    /**
     * True selects the drawn circle in onDraw; network loads and incoming bitmaps clear it, while
     * load failures and a non-zero resource id set it.
     */
    private boolean mShowLocalDrawableId;
    private int mDrawableResourceId;
    private String mUserInitials;
    private int mHeight;
    private int mWidth;
    /**
     * Smaller side of the view, updated on each local-mode draw and used as the size when
     * measuring is unconstrained; it is 0 before the first such draw.
     */
    private int canvasSize;
    private Paint paint;
    private int mInitialFontSP;

    public CircularNetworkImageView(Context context, AttributeSet attrs) {
        // Delegates with style 0, then sets mContext again, so both constructors end with it set.
        this(context, attrs, 0);
        mContext = context;
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        mContext = context;
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);	// smooth edges
    }

    public void setShowLocalDrawableId(boolean mShowLocalDrawableId){
        this.mShowLocalDrawableId = mShowLocalDrawableId;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colours the paint used for the local-mode circle, not the view background; paint is null
        // until init runs after the superclass constructor, hence the check.
        if (paint != null) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
        }
        this.invalidate();
    }

    public void setImageGlideDownload(final String url) {

        mShowLocalDrawableId = false;
        String imgUrl = url;
        // Facebook addresses get a 280 by 280 size query appended; Google user-content addresses
        // keep only the part before the first '?'.
        if (url.contains("facebook"))
            imgUrl += "?height=280&width=280";

        if (imgUrl.contains("googleusercontent")) {
            String[] parsedUrl = imgUrl.split("\\?");
            imgUrl = parsedUrl[0];
        }

        // onLoadFailed returns true, so Glide does not pass the failure to the target, and the
        // view falls back to local mode with an avatar colour. onResourceReady returns false, so
        // the target sets the bitmap through setImageBitmap below.
        Glide.with(mContext).asBitmap().load(imgUrl).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                mShowLocalDrawableId = true;
                setBackgroundColor(getResources().getColor(PhotoUtil.getAvatarBackgroundColor(getContext(), "00")));
                return true;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(this);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Null is ignored, leaving the current image and mode.
        if(bm == null)
            return;

        mShowLocalDrawableId = false;

        Bitmap resource = bm;
        // If either side is under 280 px, the bitmap is scaled to exactly 280 by 280 without
        // filtering and its aspect ratio is not kept; for example, 100 by 50 becomes 280 by 280.
        if(resource.getWidth() < 280 || resource.getHeight() < 280){
            resource = Bitmap.createScaledBitmap(bm, 280, 280, false);
        }

        Bitmap circularBitmap = getCircularBitmap(resource);
        setImageDrawable(new BitmapDrawable(mContext.getResources(), circularBitmap));
    }

    public void setLocalDrawableResource(int resId){
        // An id of 0 does not switch local mode on but still replaces the stored id, so onDraw
        // then has no drawable to draw.
        if(resId != 0){
            mShowLocalDrawableId = true;
        }
        this.mDrawableResourceId = resId;
    }

    public void setUserInitials(String formattedName, int fontSize){
        if(formattedName != null){
            // Uppercases the name, splits it on single spaces and keeps the first letter of each
            // non-empty word; for example, "red  oak" yields "RO" because the empty piece from the
            // double space is skipped. A null name leaves the earlier initials and font size
            // unchanged.
            formattedName = formattedName.toUpperCase();
            String[] formattedNameList = formattedName.split(" ");
            mUserInitials = "";

            mInitialFontSP = fontSize;
            for (int i = 0; i < formattedNameList.length; i++) {
                if(!formattedNameList[i].equals(""))
                    mUserInitials += formattedNameList[i].charAt(0);
            }
        }
    }

    public void clearUserInitials(){
        mUserInitials = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Local mode fills a circle whose diameter is the smaller side, anchored at the top-left,
        // then draws the initials if set and otherwise the resource drawable, so initials take
        // priority.
        if(mShowLocalDrawableId){
            canvasSize = getWidth() < getHeight() ? getWidth() : getHeight();
            canvas.drawCircle(canvasSize / 2, canvasSize / 2, canvasSize / 2, paint);

            if(mUserInitials != null && mUserInitials.length() > 0){
                Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                textPaint.setColor(Color.WHITE);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mInitialFontSP, getResources().getDisplayMetrics()));

                int xPos = (canvas.getWidth() / 2);
                // Shifts the baseline so the text is vertically centred; with ascent -30 and
                // descent 8 the shift is +11, so a 100 px canvas gives yPos 61.
                int yPos = (int)(((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2))) ;

                canvas.drawText(mUserInitials, xPos, yPos, textPaint);
            } else if (mDrawableResourceId != 0) {

                // The drawable is scaled to half the view height and centred within the measured
                // mWidth and mHeight; >>1 halves the leftover space.
                Bitmap drawable = drawableToBitmap(mContext.getResources().getDrawable(mDrawableResourceId), getHeight() / 2);
                if (drawable != null)
                    canvas.drawBitmap(drawable, (mWidth-drawable.getWidth())>>1,
                            (mHeight-drawable.getHeight())>>1,null);
            }
        }else{
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /**
         * Set the measure specs Uses helper functions
         */
        mWidth = measureWidth(widthMeasureSpec);
        mHeight = measureHeight(heightMeasureSpec);

        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * Determines the width of this view
     * @return The width of the view, honoring constraints from
     * 		   measureSpec
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result = 0;

        // EXACTLY and AT_MOST both take the full spec size; UNSPECIFIED falls back to canvasSize.
        if (specMode == MeasureSpec.EXACTLY) {
            // we were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // we're told we can be only this big
            result = specSize;
        } else {
            // we can set this size
            result = canvasSize;
        }

        return result;
    }

    /**
     * Determines the height of this view
     * @return The height of the view, honoring constraints from
     * 		   measureSpec
     */
    private int measureHeight(int measureSpecHeight) {
        int specMode = MeasureSpec.getMode(measureSpecHeight);
        int specSize = MeasureSpec.getSize(measureSpecHeight);

        int result = 0;

        if (specMode == MeasureSpec.EXACTLY) {
            // we were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // we're told we can be only this big
            result = specSize;
        } else {
            // we can set this size
            result = canvasSize;
        }

        // Height gets 2 extra pixels over the chosen size, so an exact 100 px spec measures 102.
        return (result + 2);
    }

    public Bitmap drawableToBitmap(Drawable drawable, int height) {
        if (drawable == null) {
            return null;
        }

        // Scales to the requested height and keeps the aspect ratio; a 48 by 24 drawable at height
        // 60 has a ratio of 2.5 and a width of 120.
        double ratio = (double) height / (double) drawable.getIntrinsicHeight();

        // An intrinsic size of -1 on either side makes the width negative here, which the next
        // check rejects.
        int width = (int) Math.floor(drawable.getIntrinsicWidth() * ratio);

        // Some drawables have no intrinsic width - e.g. solid colours.
        if (width <= 0 || height <= 0) {
            return null;
        }

        // Catch Out Of Memory exceptions
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError exception) {
            Log.e(TAG, "Encountered OutOfMemoryError while generating bitmap!");
            return null;
        }
    }

    /**
     * Copies the bitmap through a circular mask: a circle whose diameter is the smaller side is
     * drawn at the top-left, and SRC_IN keeps bitmap pixels only inside it. A 400 by 300 input
     * gives a 300 px circle on the left and transparent pixels elsewhere, while the output keeps
     * the full 400 by 300 size.
     */
    public Bitmap  getCircularBitmap(Bitmap bitmap) {

        int targetWidth = bitmap.getWidth();

        Bitmap targetBitmap = Bitmap.createBitmap(
                bitmap.getWidth(),
                bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(targetBitmap);

        if(bitmap.getWidth() > bitmap.getHeight()){
            targetWidth = bitmap.getHeight();
        }

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, targetWidth, targetWidth);
        RectF rectF = new RectF(rect);
        float roundPx = targetWidth/2;
        paint.setAntiAlias(true);
        // Clears the canvas to transparent so everything outside the circle stays empty; the grey
        // fill only defines the mask and is replaced by the bitmap under SRC_IN.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return targetBitmap;
    }
}
