package com.pelnonix.android.ypmobile.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A link inside a text: drawn in the given colour, without the default underline. The caller
 * supplies onClick.
 */
public abstract class ClickableTextSpan extends ClickableSpan {

    private final int mTextColor;

    public ClickableTextSpan(int textColor) {
        mTextColor = textColor;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(mTextColor);
        ds.setUnderlineText(false);
    }
}
