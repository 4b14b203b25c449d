package com.pelnonix.android.ypmobile.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

/**
 * Tracks the drag bar of the restaurant wizard (RestaurantView). A drag moves the current Y between
 * the closed (min) and open (max) heights; on release, or on setFilterOpen, it animates to the
 * nearer end (or the end a fling points to) and tells the listener whether the filter ended open or
 * closed. A tap on the bar is reported as onSingleTapUp. The animation advances each time
 * getCurrentY is read, which the view does once per layout pass while isAnimating is true.
 */
public class DragRestaurantWizardDetector extends GestureDetector.SimpleOnGestureListener {

    public interface Listener {
        void onFilterOpened();

        void onFilterClosed();

        void onSingleTapUp();
    }

    private final GestureDetector mGestureDetector;
    private final Scroller mScroller;
    private Listener mListener;

    private int mMinY;
    private int mMaxY;
    private int mInitialY;
    private int mCurrentY;
    private float mDownY;
    private boolean mAnimating;
    private boolean mFlung;

    public DragRestaurantWizardDetector(Context context) {
        mGestureDetector = new GestureDetector(context, this);
        mScroller = new Scroller(context);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setMinY(int minY) {
        mMinY = minY;
    }

    public void setMaxY(int maxY) {
        mMaxY = maxY;
    }

    /**
     * The position a drag starts from; it also becomes the current position.
     */
    public void setInitialY(int initialY) {
        mInitialY = initialY;
        mCurrentY = initialY;
    }

    public void setFilterOpen(boolean open) {
        animateTo(open ? mMaxY : mMinY);
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    public int getCurrentY() {
        if (mAnimating) {
            if (mScroller.computeScrollOffset()) {
                mCurrentY = mScroller.getCurrY();
            } else {
                mCurrentY = mScroller.getFinalY();
                mAnimating = false;
                notifyEnd();
            }
        }
        return mCurrentY;
    }

    public void onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mScroller.forceFinished(true);
            mAnimating = false;
            mFlung = false;
            mDownY = event.getRawY();
        }

        mGestureDetector.onTouchEvent(event);

        if (action == MotionEvent.ACTION_MOVE) {
            mCurrentY = clamp(mInitialY + (int) (event.getRawY() - mDownY));
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !mFlung && !mAnimating) {
            // Released mid-way: settle on the nearer end.
            animateTo(mCurrentY - mMinY > mMaxY - mCurrentY ? mMaxY : mMinY);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (mListener != null) {
            mListener.onSingleTapUp();
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mFlung = true;
        animateTo(velocityY > 0 ? mMaxY : mMinY);
        return true;
    }

    private void animateTo(int targetY) {
        // Already there (e.g. after a tap on the bar): nothing moves and nothing is reported.
        if (targetY == mCurrentY) {
            return;
        }
        mScroller.forceFinished(true);
        mScroller.startScroll(0, mCurrentY, 0, targetY - mCurrentY);
        mAnimating = true;
    }

    private void notifyEnd() {
        if (mListener == null) {
            return;
        }
        if (mCurrentY == mMaxY) {
            mListener.onFilterOpened();
        } else if (mCurrentY == mMinY) {
            mListener.onFilterClosed();
        }
    }

    private int clamp(int y) {
        return Math.max(mMinY, Math.min(mMaxY, y));
    }
}
