/*
 * Gives an auto-complete field a clear button, held as its right compound drawable. The owner
 * turns the feature on with setClearButtonEnabled and shows or hides the icon with
 * setClearVisible. Once the feature is enabled, a focus change shows the icon only when the field
 * is focused and not empty. Visibility is read back from the drawable slot itself rather than from
 * a flag. A release inside the right padding strip while the icon is shown empties the text.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;

/**
 * AutoCompleteTextView with the clear button of ClearEditText: a right drawable that empties the
 * field when tapped, enabled and shown by the owner, hidden when the field loses focus.
 */
public class ClearAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    private final Drawable mClearDrawable;
    private boolean mClearButtonEnabled;

    public ClearAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        int size = Math.round(getTextSize());
        // The icon is a square sized to the rounded text size, so 14.6 px text gives 15 px.
        // setCompoundDrawables draws a drawable only within bounds set beforehand.
        mClearDrawable.setBounds(0, 0, size, size);
    }

    public boolean isClearButtonEnabled() {
        return mClearButtonEnabled;
    }

    public void setClearButtonEnabled(boolean enabled) {
        mClearButtonEnabled = enabled;
        if (!enabled) {
            setClearVisible(false);
        }
    }

    public boolean isButtonVisible() {
        return getCompoundDrawables()[2] == mClearDrawable;
    }

    public void setClearVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isButtonVisible()
                && event.getX() >= getWidth() - getCompoundPaddingRight()) {
            setText("");
            // The release is turned into a cancel so that the base view does not treat it as a tap
            // on the text.
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (mClearButtonEnabled) {
            setClearVisible(focused && !TextUtils.isEmpty(getText()));
        }
    }
}
