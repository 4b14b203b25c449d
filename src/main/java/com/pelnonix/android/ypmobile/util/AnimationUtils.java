/*
 * Builds and starts view animations that also switch the view's visibility. fadeInOutAnimation and
 * showHideFromRightAnimation return Animation objects that the caller must attach and start, while
 * the two slide methods start the view's property animator at once. The fade and slide methods
 * make the view VISIBLE before or as the motion begins, and only the hiding variants set GONE, and
 * only when the motion ends, so a hidden view leaves the layout after it has finished moving.
 */
package com.pelnonix.android.ypmobile.util;

import android.animation.Animator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {
    public static Animation fadeInOutAnimation(final View view, final boolean fadeOut, int duration) {
        // Alpha runs from 1 - endFrame to endFrame, so fadeOut true gives 1 to 0 and false gives 0
        // to 1.
        final float endFrame = fadeOut ? 0.0f : 1.0f;
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f - endFrame, endFrame);
        alphaAnimation.setDuration((long) duration);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                // The view is made VISIBLE at the start even when fading out, so a view that was
                // GONE still shows the fade in either direction.
                view.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animation animation) {
                // Fading out ends GONE and fading in ends VISIBLE, so the final state matches the
                // last alpha frame.
                view.setVisibility(fadeOut ? View.GONE : View.VISIBLE);
            }
        });
        return alphaAnimation;
    }

    public static Animation showHideFromRightAnimation(View view, boolean showAnimation) {
        // Type 1 is Animation.RELATIVE_TO_SELF, so the X values are fractions of the view's own
        // width: showing slides from one width to the right (1.0) into place (0.0), hiding slides
        // from 0.0 to 1.0, and Y stays at 0.
        Animation animation = new TranslateAnimation(1,
        		showAnimation?1.0f:0.0f, 1, 
        		showAnimation?0.0f:1.0f, 1, 0.0f, 1, 0.0f);
        // A start time of -1 is Animation.START_ON_FIRST_FRAME, so the clock starts on the first
        // frame drawn rather than at creation time.
        animation.setStartTime(-1L);
        // 250 + 50 gives a 300 ms slide.
        animation.setDuration(250+50);
        return animation;
    }

    /**
     * This method will fade out the view, slide it up by its height and make it gone
     *
     * @param view is the view that should be hidden
     */
    public static void startSlideUpGoneAnimation(final View view) {
        // The shift is the view's current height, so a view that has not been laid out yet (height
        // 0) only fades; GONE is set only in onAnimationEnd, so the view keeps its space while it
        // moves.
        view.animate().alpha(0).translationY(-view.getHeight()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    public static void startSlideDownShowAnimation(final View view) {
        // Set before animating so the return to alpha 1 and translationY 0, the reverse of
        // startSlideUpGoneAnimation, can be seen.
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1).translationY(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
}
