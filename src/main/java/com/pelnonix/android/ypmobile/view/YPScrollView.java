package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling by touch can be turned off; programmatic scrolling (smoothScrollTo)
 * still works while it is off.
 */
public class YPScrollView extends ScrollView {
    private boolean mEnableScrolling = true;

    public YPScrollView(Context context) {
        super(context);
    }

    public YPScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YPScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEnableScrolling(boolean enableScrolling) {
        mEnableScrolling = enableScrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While off, touches go to the children and never start a scroll.
        return mEnableScrolling && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mEnableScrolling && super.onTouchEvent(ev);
    }
}
