package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the photo and review detail screens. A page's own touch handling (zooming a photo
 * with two fingers) can leave the pager with a pointer it no longer knows, for which ViewPager
 * throws; such an event is dropped instead.
 */
public class YPViewPager extends ViewPager {

    public YPViewPager(Context context) {
        super(context);
    }

    public YPViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
