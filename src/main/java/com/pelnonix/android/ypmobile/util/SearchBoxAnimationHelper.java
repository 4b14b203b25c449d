/*
 * Animates the toolbar search box between its "where" (location) layout and its "what" (search
 * term) layout. animateSearchBox clears the field, picks padding, hint and text for the chosen
 * mode, and slides the divider and location icon horizontally. The helper registers itself as the
 * animator listener, so onAnimationEnd then restores hint and text from the stored fields, shows
 * the menu or coupon arrow, and notifies the caller. The fields carry state from one call to its
 * animation end, and a second call made before then overwrites them.
 */
package com.pelnonix.android.ypmobile.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnonix.androidtablet.ypmobile.R;

public class SearchBoxAnimationHelper implements Animator.AnimatorListener {

    private View mSearchBox;
    private EditText mSearchTextField;
    private boolean mIsWhere;
    private ImageView mClearText;
    private String currentText;
    private String hint;
    private int mSearchType;
    private SearchBoxAnimationListener listener;

    /**
     * Hint and text are emptied before the slide and refilled only in onAnimationEnd, so the field
     * stays blank while it moves.
     */
    public void animateSearchBox(SearchBoxAnimationListener listener, Activity ctx, View mSearchBox, boolean isWhere, String where, String what, int searchType) {
        this.listener = listener;
        mIsWhere = isWhere;
        mSearchType = searchType;
        this.mSearchBox = mSearchBox;
        mSearchTextField = (EditText) mSearchBox.findViewById(R.id.toolbar_search_field);
        mClearText = (ImageView) mSearchBox.findViewById(R.id.toolbar_clear_txt);
        mClearText.setVisibility(View.GONE);
        mSearchTextField.setHint("");
        mSearchTextField.setText("");

        // These are zero defaults. In "what" mode transX stays 0, which slides the divider and
        // icon back to their untranslated position, and in "where" mode clearTextMargin stays 0.
        int transX = 0 ;
        int leftPadding = 0 ;
        int rightPadding = 0 ;
        int clearTextMargin = 0 ;

        if (mIsWhere) {
            // The offset is the location left padding minus the field's measured width. A field
            // measured wider than the padding gives a negative value and a slide to the left.
            // getMeasuredWidth returns 0 until the view has been measured.
            transX = (int) ctx.getResources().getDimension(R.dimen.sb_left_padding_location) - mSearchTextField.getMeasuredWidth();
            leftPadding = (int) ctx.getResources().getDimension(R.dimen.sb_left_padding_location);
            rightPadding = (int) ctx.getResources().getDimension(R.dimen.sb_right_padding_location);
            hint = ctx.getString(R.string.search_where_hint);
            currentText = where ;
            mSearchBox.findViewById(R.id.toolbar_sub_search_arrow_menu).setVisibility(View.GONE);
            mSearchBox.findViewById(R.id.toolbar_sub_search_arrow_coupon).setVisibility(View.GONE);
        } else {
            leftPadding = (int)ctx.getResources().getDimension(R.dimen.search_box_left_padding);
            rightPadding = (int) ctx.getResources().getDimension(R.dimen.search_box_right_padding);
            clearTextMargin = (int) ctx.getResources().getDimension(R.dimen.sb_clear_margin);
            // search types: 0 business, 1 menu, 2 coupon, 4 business name
            switch (searchType) {
                case 1:
                    hint = ctx.getString(R.string.search_what_hint_menu);
                    // Menu and coupon searches each use their own left padding dimension, and
                    // onAnimationEnd later shows the matching arrow.
                    leftPadding = (int)ctx.getResources().getDimension(R.dimen.sb_left_padding_menu_arrow);
                    break;
                case 2:
                    hint = ctx.getString(R.string.search_what_hint_coupon);
                    leftPadding = (int)ctx.getResources().getDimension(R.dimen.sb_left_padding_coupon_arrow);
                    break;
                case 0:
                    hint = ctx.getString(R.string.search_what_hint_biz);
                    break;
                case 4:
                    hint = ctx.getString(R.string.search_by_business_name);
                    break;
            }
            currentText = what ;
        }

        ObjectAnimator o1 = ObjectAnimator.ofFloat(mSearchBox.findViewById(R.id.yellow_divider), "translationX", transX);
        ObjectAnimator o2 = ObjectAnimator.ofFloat(mSearchBox.findViewById(R.id.toolbar_loc_icon), "translationX", transX);
        // The cast requires the clear button's parent to be a RelativeLayout. The padding and
        // margin are applied at once rather than animated; only the two translations run in the
        // AnimatorSet.
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams)mClearText.getLayoutParams();
        rlParams.setMarginEnd(clearTextMargin);
        mClearText.setLayoutParams(rlParams);
        mSearchTextField.setPadding(leftPadding, 0, rightPadding, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(o1, o2);
        animatorSet.addListener(this);
        animatorSet.start();
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        mSearchTextField.setHint(hint);
        // The clear button appears only when there is restored text to clear.
        if (!TextUtils.isEmpty(currentText)) {
            mSearchTextField.setText(currentText);
            mClearText.setVisibility(View.VISIBLE);
        } else {
            mClearText.setVisibility(View.GONE);
        }

        // Arrows are shown only in "what" mode, for menu (1) and coupon (2) searches; "where" mode
        // hid both at the start.
        if (!mIsWhere) {
            switch (mSearchType) {
                case 1:
                    mSearchBox.findViewById(R.id.toolbar_sub_search_arrow_menu).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mSearchBox.findViewById(R.id.toolbar_sub_search_arrow_coupon).setVisibility(View.VISIBLE);
                    break;
            }
        }

        // listener must be non-null. It is called last, after the field is fully restored.
        listener.onAnimationFinished();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    public interface SearchBoxAnimationListener {
        void onAnimationFinished();
    }

}
