/*
 * Lets the user rate one named attribute on a star bar, where tapping the star that is already
 * chosen clears the rating. mPreviousRating holds the rating last set by setData, setRating or a
 * tap. The touch listener from setCustomTouchListener compares each tap against it, updates the
 * bar itself and reports the result. setRatingBarChangeListener only attaches the bar's own change
 * listener.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.androidtablet.ypmobile.R;

public class RatingAttributeItemEditView extends RelativeLayout {

    private RatingBar mRatingBar;
    private TextView mAttributeNameView;
    /**
     * Starts at 0, meaning no stars, and is kept in step with the bar so that a repeated tap can
     * be detected.
     */
    private int mPreviousRating = 0;

    public RatingAttributeItemEditView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_edit_attribute_rating, this);
        mAttributeNameView = (TextView) findViewById(R.id.rating_attribute_name);
        mRatingBar = (RatingBar) findViewById(R.id.rating_attribute_bar);
    }

    public void setRatingBarChangeListener(RatingBar.OnRatingBarChangeListener listener) {
        mRatingBar.setOnRatingBarChangeListener(listener);
    }

    public void setData(String key, int rating) {
        mAttributeNameView.setText(key);
        mRatingBar.setRating(rating);
        mPreviousRating = rating;
    }

    public void setRating(int rating) {
        mRatingBar.setRating(rating);
        mPreviousRating = rating;
    }

    public int getRating() {
        // Truncates the bar's float rating, so a value of 3.5 would give 3.
        return (int) mRatingBar.getRating();
    }

    public String getName() {
        return (String) mAttributeNameView.getText();
    }

    public interface CustomRatingBarChangeListener {
        public void onCustomRatingBarChanged(int rating);
    }

    public void setCustomTouchListener(final CustomRatingBarChangeListener customRatingBarChangeListener) {
        mRatingBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    // Maps the tap's x position to one of five equal slices: on a 500 px bar, x
                    // 230 gives 1 + (int) 2.3 = 3; x at or past the right edge gives 6 and is
                    // clamped to 5; a small negative x truncates to 0 and gives 1.
                    int rating = Math.max(1, Math.min(5, 1 + (int) (5 * (event.getX() / mRatingBar.getWidth()))));
                    // Tapping the rating already shown clears the bar to 0.
                    if (rating == mPreviousRating) {
                        mRatingBar.setRating(0);
                        mPreviousRating = 0;
                    } else {
                        mRatingBar.setRating(rating);
                        mPreviousRating = rating;
                    }
                    // The listener gets the rating now shown, 0 when the bar was just cleared.
                    customRatingBarChangeListener.onCustomRatingBarChanged(mPreviousRating);
                    v.setPressed(false);
                }
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setPressed(true);
                }

                if(event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setPressed(false);
                }
                // Returning true consumes every event, so the bar's own touch handling never runs
                // and the pressed state is set by hand on down, up and cancel.
                return true;
            }
        });
    }
}
