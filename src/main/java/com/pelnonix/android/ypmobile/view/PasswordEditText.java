/*
 * Password field whose right-hand compound drawable is a "Show" or "Hide" text label that switches
 * masking when tapped. mPasswordVisible starts true, so the toggle in init runs hidePassword and
 * the field starts masked with the Show label. Each toggle swaps the right drawable, switches the
 * input type between visible and masked password text, and puts the cursor at the end of the text.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.pelnonix.androidtablet.ypmobile.R;

public class PasswordEditText extends ClickableDrawableEditText {
    private TextDrawable mShowDrawable;
    private TextDrawable mHideDrawable;

    /**
     * Starts true only so the first togglePasswordView call from init hides the password; after
     * that it tracks the current masking.
     */
    private boolean mPasswordVisible = true;

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        // Set "Show" and "Hide" text and colors.
        String passwordShow = context.getResources().getString(R.string.password_show);
        String passwordHide = context.getResources().getString(R.string.password_hide);

        int drawableTextColor = ContextCompat.getColor(context, R.color.highlighted_blue_color);

        // Create the text drawables
        mShowDrawable = new TextDrawable(passwordShow, drawableTextColor, this);
        mHideDrawable = new TextDrawable(passwordHide, drawableTextColor, this);

        // Start with the password hidden
        togglePasswordView();

        // Instance field initializers run before the constructor body, so
        // editTextDrawableClickListener is already set when init passes it here.
        setDrawableClickListener(editTextDrawableClickListener);
    }

    ClickableDrawableEditText.EditTextDrawableClickListener editTextDrawableClickListener = new EditTextDrawableClickListener() {
        @Override
        public void onClick(DrawablePosition target) {
            // Taps on drawables in any other position are ignored.
            if (target == EditTextDrawableClickListener.DrawablePosition.RIGHT) {
                togglePasswordView();
                // Keep focus on the field after the drawable is tapped
                setFocusableInTouchMode(true);
                requestFocus();
            }
        }
    };

    private void showPassword() {
        // Replace the "Show" drawable with the "Hide" one
        Drawable[] drawables = getCompoundDrawables();
        if (mShowDrawable != null) {
            setCompoundDrawables(drawables[0], drawables[1], mHideDrawable, drawables[3]);
        }
        // The class and variation flags use separate bits, so adding them gives the same value as
        // OR-ing them.
        setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // Puts the cursor after the last character so typing continues at the end of the text.
        setSelection(getText().length());
        mPasswordVisible = true;
    }

    public void hidePassword() {
        // Replace the "Hide" drawable with the "Show" one
        Drawable[] drawables = getCompoundDrawables();
        if (mHideDrawable != null) {
            setCompoundDrawables(drawables[0], drawables[1], mShowDrawable, drawables[3]);
        }
        setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setSelection(getText().length());
        mPasswordVisible = false;
    }

    // Either shows or hides the password visibility
    public void togglePasswordView() {
        if (mPasswordVisible) {
            hidePassword();
        } else {
            showPassword();
        }
    }
}
