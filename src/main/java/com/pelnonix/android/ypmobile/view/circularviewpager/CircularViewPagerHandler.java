package com.pelnonix.android.ypmobile.view.circularviewpager;

import androidx.viewpager.widget.ViewPager;

/**
 * Page listener of a pager built on BaseCircularViewPagerAdapter. It opens the pager on the first
 * real page, and when a swipe comes to rest on one of the end copies it jumps, without animation,
 * to the real page that copy repeats. The listener set here gets positions relative to the first
 * item, so the copy before the first page is reported as -1 and the one after the last as the
 * item count.
 */
public class CircularViewPagerHandler implements ViewPager.OnPageChangeListener {
    private final ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPosition;
    private int mScrollState;

    public CircularViewPagerHandler(ViewPager viewPager) {
        mViewPager = viewPager;
        if (mViewPager.getAdapter() != null && mViewPager.getAdapter().getCount() > 1) {
            mViewPager.setCurrentItem(1, false);
        }
        mCurrentPosition = mViewPager.getCurrentItem();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPosition = position;
        if (mListener != null) {
            mListener.onPageSelected(position - 1);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position - 1, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A settled swipe (idle after dragging or settling) on an end copy moves to its real page.
        if (state == ViewPager.SCROLL_STATE_IDLE && mScrollState != ViewPager.SCROLL_STATE_IDLE) {
            int lastPosition = mViewPager.getAdapter().getCount() - 1;
            if (lastPosition > 1) {
                if (mCurrentPosition == 0) {
                    mViewPager.setCurrentItem(lastPosition - 1, false);
                } else if (mCurrentPosition == lastPosition) {
                    mViewPager.setCurrentItem(1, false);
                }
            }
        }
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
