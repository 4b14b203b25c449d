/*
 * Shows an attribute name beside a read-only star rating, inflated from a layout that holds rating
 * bars of several sizes. mRatingBar refers to the medium bar after init; setRatingBarSize switches
 * it to another bar and makes that bar visible, and setData, setRating and getRating then act on
 * whichever bar is current.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.androidtablet.ypmobile.R;

public class RatingAttributeItemDisplayView extends RelativeLayout {

    private RatingBar mRatingBar;
    private TextView mAttributeNameView;

    public RatingAttributeItemDisplayView(Context context) {
        super(context);
        init(context);
    }

    public RatingAttributeItemDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_display_attribute_rating, this);
        mAttributeNameView = (TextView) findViewById(R.id.rating_attribute_name_display);
        mRatingBar = (RatingBar) findViewById(R.id.rating_attribute_bar_medium);
    }

    /**
     * 0 picks the medium bar, 2 a third bar, and any other value the small bar.
     */
    public void setRatingBarSize(int size){
        if(size == 0) {
            mRatingBar = (RatingBar) findViewById(R.id.rating_attribute_bar_medium);
        } else if(size == 2){
            mRatingBar = (RatingBar) findViewById(R.id.review_attribute_ta_rating);
        } else {
            mRatingBar = (RatingBar) findViewById(R.id.rating_attribute_bar_small);
        }
        mRatingBar.setVisibility(VISIBLE);
    }

    public void setTextSize(float size) {
        mAttributeNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setData(String key, int rating) {
        // A null or empty key leaves the name from the layout unchanged, while the rating is still
        // applied.
        if (!TextUtils.isEmpty(key)) {
            mAttributeNameView.setText(key);
        }
        // findViewById returns null when the layout lacks the chosen id, so the rating is skipped
        // in that case.
        if (mRatingBar != null) {
            mRatingBar.setRating(rating);
        }
    }

    public void setRating(int rating) {
        if (mRatingBar != null) {
            mRatingBar.setRating(rating);
        }
    }

    public float getRating() {
        return mRatingBar.getRating();
    }
}
