/*
 * A Drawable that paints a fixed string using a TextView's paint, sized to the measured text width
 * and the view's text size.
 */
package com.pelnonix.android.ypmobile.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class TextDrawable extends Drawable {

    private String mText = "";
    private TextView mEditText;
    private int mTextColor;

    public TextDrawable(String text, int textColor, TextView editText) {
        mEditText=editText;
        mText = text;
        mTextColor = textColor;
        // Bounds are fixed here from the text at construction and are not recomputed.
        this.setBounds(0, 0,
                (int) mEditText.getPaint().measureText(mText),
                (int) mEditText.getTextSize());
    }

    @Override
    public void draw(Canvas canvas) {
        // The color is set on the Paint the TextView returns, not on a separate copy.
        Paint mPaint = mEditText.getPaint();
        mPaint.setColor(mTextColor);
        int topLineBounds=mEditText.getLineBounds(0, null);
        Rect clipBounds = canvas.getClipBounds();
        // The baseline sits at the clip top plus the baseline of the TextView's first line.
        canvas.drawText(mText, 0, clipBounds.top+topLineBounds, mPaint);
    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return 1;
    }
}
