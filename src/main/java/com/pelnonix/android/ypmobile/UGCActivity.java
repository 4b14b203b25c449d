/*
 * Shows a quick-action overlay offering add-photo and add-review actions. The two buttons animate
 * outward over a container that fades in, and animate back before the overlay closes. A tap on the
 * container or Back runs the close animation after a short delay, and the activity finishes when
 * the container's fade-out ends. Either action starts a UGC search flow, restores the bottom-nav
 * id passed in by the caller and finishes at once. mActivityOnPause, set in onPause, makes the
 * opening animations finish the activity if it has left the foreground before they end.
 */
package com.pelnonix.android.ypmobile;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.intent.UGCSearchIntent;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.androidtablet.ypmobile.R;

public class UGCActivity extends YPContainerActivity implements View.OnClickListener {

    private LinearLayout mReviewButton, mPhotoButton, mHomeFabContainer;
    /**
     * Read from the "previousBottomNavId" extra with a default of 0, and written back to the
     * session when an action is chosen.
     */
    private int mPreviousBottomNavId;
    /**
     * Set in onPause and never cleared, so any opening animation that ends after the first pause
     * closes the activity.
     */
    private boolean mActivityOnPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreviousBottomNavId = getIntent().getIntExtra("previousBottomNavId", 0);
        setContentView(R.layout.activity_ugc);

        mHomeFabContainer = (LinearLayout) findViewById(R.id.home_fab_container);
        mReviewButton = (LinearLayout) findViewById(R.id.home_fab_add_review);
        mPhotoButton = (LinearLayout) findViewById(R.id.home_fab_add_photo);
        mHomeFabContainer.setOnClickListener(this);

        expandUGCOptions();

        Log.admsAndYpcstPageView(this, "quick_action_page", "1179", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityOnPause = true;
    }

    private void expandUGCOptions() {
        // view.animate() returns the view's shared ViewPropertyAnimator, so the listener set here
        // is replaced by the one in closeUGCOptions once closing starts.
        mHomeFabContainer.animate().alpha(1).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                if(mActivityOnPause){
                    if(Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT){
                        finishAfterTransition();
                    }else {
                        finish();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        // The photo button moves to (16dp, -16dp) and the review button to (-16dp, -16dp), both at
        // full scale, which places them above the start point on either side.
        slideAnimation(mPhotoButton, ViewUtil.convertDp(16, this), ViewUtil.convertDp(-16, this), 1, 1, false).start();
        slideAnimation(mReviewButton, ViewUtil.convertDp(-16, this), ViewUtil.convertDp(-16, this), 1, 1, false).start();
    }

    /**
     * Despite the parameter names, each value is a target: ObjectAnimator.ofFloat with one value
     * animates from the property's current value to that value. The returned set is not started,
     * so callers must start it.
     */
    private AnimatorSet slideAnimation(View view, float startTranslationX, float endTranslationY, float startScaleX, float startScaleY, final boolean hideItems) {
        ObjectAnimator translateAnimationX = ObjectAnimator.ofFloat(view, "translationX", startTranslationX);
        ObjectAnimator translateAnimationY = ObjectAnimator.ofFloat(view, "translationY", endTranslationY);
        ObjectAnimator animationScaleX = ObjectAnimator.ofFloat(view, "scaleX", startScaleX);
        ObjectAnimator animationScaleY = ObjectAnimator.ofFloat(view, "scaleY", startScaleY);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translateAnimationX, translateAnimationY, animationScaleX, animationScaleY);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Both buttons are shown when either set starts, so whichever set starts first
                // reveals both.
                mReviewButton.setVisibility(View.VISIBLE);
                mPhotoButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(mActivityOnPause) {
                    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
                        finishAfterTransition();
                    } else {
                        finish();
                    }
                }
                // Only closing passes hideItems as true, which leaves both buttons invisible once
                // they have shrunk to scale 0.
                if (hideItems) {
                    mReviewButton.setVisibility(View.INVISIBLE);
                    mPhotoButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        return animatorSet;
    }

    public void closeUGCOptions(){
        // Zero targets return both buttons to their resting place at scale 0 while the container
        // fades out.
        slideAnimation(mPhotoButton, 0, 0, 0, 0, true).start();
        slideAnimation(mReviewButton, 0, 0, 0, 0, true).start();

        mHomeFabContainer.animate().alpha(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // The activity finishes only after the fade-out ends, so the close animation can
                // be seen.
                mHomeFabContainer.setVisibility(View.GONE);
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

    }

    private void rotateAndCollapse() {
        // A Handler created here posts to the current thread's looper; closeUGCOptions runs about
        // 10 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeUGCOptions();
            }
        }, 10);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back plays the close animation instead of finishing at once.
        rotateAndCollapse();
    }

    /**
     * Starts the search flow in add-photo mode, restores the bottom-nav id and logs the click by
     * view id before finishing. openAddReview does the same with the review flow flag.
     */
    public void openAddPhoto(View view) {
        UGCSearchIntent intent = new UGCSearchIntent(this);
        intent.isUgcFlowAddPhoto(true);
        startActivity(intent);
        Data.appSession().setCurrentBottomNavId(mPreviousBottomNavId);
        Log.admsAndYpcstViewClick(this, view.getId());
        finish();
    }

    public void openAddReview(View view) {
        UGCSearchIntent intent = new UGCSearchIntent(this);
        intent.isUGCFlow(true);
        startActivity(intent);
        Data.appSession().setCurrentBottomNavId(mPreviousBottomNavId);
        Log.admsAndYpcstViewClick(this, view.getId());
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.home_fab_container:
                rotateAndCollapse();
                break;
        }
    }
}
