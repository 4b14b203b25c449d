package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

/**
 * EditText with a clear button as its right drawable; tapping it empties the field. The owner
 * enables the button and shows it while typing; it hides when the field loses focus.
 */
public class ClearEditText extends ClickableDrawableEditText {
    private final Drawable mClearDrawable;
    private boolean mClearButtonEnabled;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        int size = Math.round(getTextSize());
        mClearDrawable.setBounds(0, 0, size, size);
        setDrawableClickListener(new EditTextDrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                if (target == DrawablePosition.RIGHT && isButtonVisible()) {
                    setText("");
                }
            }
        });
    }

    public boolean isClearButtonEnabled() {
        return mClearButtonEnabled;
    }

    /**
     * Disabling also hides the button.
     */
    public void setClearButtonEnabled(boolean enabled) {
        mClearButtonEnabled = enabled;
        if (!enabled) {
            setClearVisible(false);
        }
    }

    public boolean isButtonVisible() {
        return getCompoundDrawables()[2] == mClearDrawable;
    }

    /**
     * Only the right drawable is replaced; the others are kept.
     */
    public void setClearVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (mClearButtonEnabled) {
            setClearVisible(focused && !TextUtils.isEmpty(getText()));
        }
    }
}
