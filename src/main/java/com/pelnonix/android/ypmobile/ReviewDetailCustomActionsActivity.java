/*
 * Shows an action sheet that slides up from the bottom and sends the tapped button's view id back
 * to the caller under the "result" extra. The edit and delete review buttons appear and get click
 * listeners only when the intent flags the review as private. Any touch that reaches the activity
 * itself closes the sheet without setting a result.
 */
package com.pelnonix.android.ypmobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import com.pelnonix.androidtablet.ypmobile.R;

public class ReviewDetailCustomActionsActivity extends YPActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_action_sheet);

        // The shared action-sheet layout holds two groups; only the review group is shown here.
        findViewById(R.id.social_custom_actions).setVisibility(View.GONE);
        findViewById(R.id.review_detail_custom_actions).setVisibility(View.VISIBLE);

        // Defaults to false when the extra is missing, which hides both buttons.
        boolean showPrivateReviewItems = getIntent().getBooleanExtra("isPrivateReview", false);

        Button editButton = (Button) findViewById(R.id.review_detail_custom_actions_edit_review);
        Button deleteButton = (Button) findViewById(R.id.review_detail_custom_actions_delete_review);

        if (showPrivateReviewItems) {
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(this);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(this);
        } else {
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }

        setupAnimation();
    }

    private void setupAnimation() {
        // The Y offset goes from 1 times the view's own height down to 0, so the sheet slides up
        // from just below its final position.
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0
        );
        // -1 is Animation.START_ON_FIRST_FRAME, so the 300 ms animation starts on the first frame
        // that draws it.
        anim.setStartTime(-1);
        anim.setDuration(300);
        findViewById(R.id.custom_actions).startAnimation(anim);
    }

    @Override
    public void onClick(View view) {
        // The caller receives the clicked view id, for example
        // R.id.review_detail_custom_actions_delete_review, and compares it with its own ids.
        Intent data = new Intent();
        data.putExtra("result", view.getId());

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return super.onTouchEvent(event);
    }
}
