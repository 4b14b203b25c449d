/*
 * Image view that can overlay a caption badge in its bottom-right corner. setCaptioned toggles the
 * flag and turns the vector badge into a bitmap on first use, and onDraw draws the badge on top of
 * the normal image.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class CaptionedImageView extends AppCompatImageView
{

    private boolean hasCaption = false;
    private Bitmap caption;

    private Context m_context;
    public CaptionedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
    }

    public void setCaptioned(boolean captioned)
    {
        hasCaption = captioned;
        // The bitmap is created once and kept even when the caption is turned off, so toggling it
        // again does not rebuild it.
        if (caption == null)
        {
            caption = getBitmapFromVectorDrawable(R.drawable.ic_caption);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (hasCaption && caption != null)
        {
            int captionWidth = caption.getWidth();
            int captionHeight = caption.getHeight();

            int bpadding = ViewUtil.convertDp(12, m_context);
            // The badge sits flush with the right edge and 12 dp above the bottom; for example, a
            // 200 px tall canvas with a 40 px badge and 36 px of padding gives y = 124.
            int x = canvas.getWidth() - captionWidth;
            int y = canvas.getHeight() - captionHeight - bpadding;

            Paint paint = new Paint();

            canvas.drawBitmap(caption, x, y, paint);

        }
    }

    private Bitmap getBitmapFromVectorDrawable(int drawableId) {
        Drawable drawable = ResourcesCompat.getDrawable(m_context.getResources(), drawableId, null);

        // Draws the drawable at its intrinsic size into a new ARGB bitmap.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
}
