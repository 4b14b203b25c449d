/*
 * Turns a release on one of the field's compound drawables into a callback that names that
 * drawable's side. onTouchEvent acts only on ACTION_UP and only while a listener is set.
 * getDrawableAt maps the point to a side by comparing it with the compound padding strips. The
 * listener is told of a hit before the event goes on to the base class as a cancel.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that reports taps on its compound drawables to an EditTextDrawableClickListener.
 */
public class ClickableDrawableEditText extends AppCompatEditText {

    public interface EditTextDrawableClickListener {
        enum DrawablePosition {
            LEFT, TOP, RIGHT, BOTTOM
        }

        void onClick(DrawablePosition target);
    }

    /**
     * While this is null, no touch is intercepted and the field handles every event as usual.
     */
    private EditTextDrawableClickListener mDrawableClickListener;

    public ClickableDrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableClickListener(EditTextDrawableClickListener listener) {
        mDrawableClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mDrawableClickListener != null) {
            EditTextDrawableClickListener.DrawablePosition target = getDrawableAt(event.getX(), event.getY());
            if (target != null) {
                mDrawableClickListener.onClick(target);
                // The text field itself does not take the tap (no cursor move or keyboard).
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The drawable whose strip (the drawable and its padding) holds the point, or null.
     */
    private EditTextDrawableClickListener.DrawablePosition getDrawableAt(float x, float y) {
        Drawable[] drawables = getCompoundDrawables();
        // Sides are tested in the order right, left, top, bottom. In a corner where two strips
        // overlap, the point goes to the first side in that order whose drawable is set. For
        // example, a release in the top-right corner with both top and right drawables reports
        // RIGHT.
        if (drawables[2] != null && x >= getWidth() - getCompoundPaddingRight())
            return EditTextDrawableClickListener.DrawablePosition.RIGHT;
        if (drawables[0] != null && x <= getCompoundPaddingLeft())
            return EditTextDrawableClickListener.DrawablePosition.LEFT;
        if (drawables[1] != null && y <= getCompoundPaddingTop())
            return EditTextDrawableClickListener.DrawablePosition.TOP;
        if (drawables[3] != null && y >= getHeight() - getCompoundPaddingBottom())
            return EditTextDrawableClickListener.DrawablePosition.BOTTOM;
        return null;
    }
}
