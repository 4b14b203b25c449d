/*
 * Builds a password field from an inflated layout: a PasswordEditText inside a TextInputLayout,
 * plus a helper TextView that is hidden while an error shows and can reappear when the error
 * clears. Validation passes the trimmed text and the integer form type to FormUtils. Losing focus
 * with invalid text shows the default error and passes false to the optional SignInEnableListener.
 * Each text change can clear a shown error, then passes !mIsErrorShown to SignInEnableListener,
 * notifies FormErrorTextListener and updates the floating hint. displayError keeps mIsErrorShown
 * and the helper visibility in step with the widgets.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.pelnonix.android.ypmobile.R.styleable;
import com.pelnonix.android.ypmobile.listeners.FormErrorTextListener;
import com.pelnonix.android.ypmobile.listeners.SignInEnableListener;
import com.pelnonix.android.ypmobile.util.FormUtils;
import com.pelnonix.android.ypmobile.util.Typefaces;
import com.pelnonix.androidtablet.ypmobile.R;

/**
 * Custom Android view for password field with form validations.
 */
public class YPFormPasswordEditTextView extends RelativeLayout {

    private TextInputLayout mTextInputLayout;
    private PasswordEditText mPasswordEditText;
    private int mFormEditTextType, mImeOption;
    private Context mContext;
    private String mErrorText, mHintText;
    /**
     * mShowHelperText starts false, so the helper text is made visible only after
     * showHelperText(true) and a later error clear.
     */
    private boolean mIsErrorShown, mShowHelperText = false;
    private FormErrorTextListener mFormErrorTextListener;
    private SignInEnableListener mSignInEnableListener;

    private TextView mHelperTextView;

    public YPFormPasswordEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, styleable.FormEditText);

            mFormEditTextType = typedArray.getInt(styleable.FormEditText_formType, 0);
            mErrorText = typedArray.getString(styleable.FormEditText_formErrorText);
            mHintText = typedArray.getString(styleable.FormEditText_formHintText);
            mImeOption = typedArray.getInt(styleable.FormEditText_android_imeOptions, 0);

            typedArray.recycle();
        }

        RelativeLayout.inflate(context, R.layout.view_form_password_edit_text, this);

        // The helper text is looked up and styled before the displayError(false) call below, which
        // reads and changes its visibility.
        Typeface typeface = Typefaces.get(context, "Roboto-Regular.ttf");
        mHelperTextView = (TextView) findViewById(R.id.password_helper_text);
        mHelperTextView.setTypeface(typeface);

        mTextInputLayout = (TextInputLayout) findViewById(R.id.password_input_layout);
        // The error area is enabled once here, so displayError only swaps the error text instead
        // of toggling the area; the built-in visibility toggle is turned off.
        mTextInputLayout.setErrorEnabled(true);
        mTextInputLayout.setPasswordVisibilityToggleEnabled(false);
        // Starts with no error and mIsErrorShown false; mShowHelperText is still false at this
        // point, so the helper keeps the visibility the layout gives it.
        displayError(false);

        mPasswordEditText = (PasswordEditText) findViewById(R.id.password_edit_text);

        mPasswordEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (!FormUtils.validateform(mFormEditTextType, getText())) {
                        showDefaultError(true);

                        if (mSignInEnableListener != null) {
                            mSignInEnableListener.onSignInEnabled(false, false);
                        }
                    }
                } else {
                    mPasswordEditText.setSupportBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
                }
            }
        });

        mPasswordEditText.addTextChangedListener(new PasswordTextChangedListener());

        // hidePassword is part of the hint setup, so it runs only when a hint attribute is
        // present.
        if (!TextUtils.isEmpty(mHintText)) {
            mTextInputLayout.setHint(mHintText);
            mPasswordEditText.setHint(mHintText);
            mPasswordEditText.hidePassword();

            updateFloatingHint();
        }

        // An imeOptions value of 0 is treated as unset and leaves the layout's own option.
        if (mImeOption != 0) {
            mPasswordEditText.setImeOptions(mImeOption);
        }
    }

    /**
     * Pass {@linktourl com.pelnonix.android.ypmobile.listeners.FormErrorTextListener}.
     */
    public void setFormErrorTextListener(FormErrorTextListener formErrorTextListener) {
        this.mFormErrorTextListener = formErrorTextListener;
    }

    /**
     * Pass {@linktourl com.pelnonix.android.ypmobile.listeners.SignInEnableListener}.
     */
    public void setSignInEnableListener(SignInEnableListener signInEnableListener) {
        this.mSignInEnableListener = signInEnableListener;
    }

    /**
     * Sets whether the helper text is shown while no error is displayed.
     */
    public void showHelperText(boolean show) {
        mShowHelperText = show;
    }

    /**
     * method that updates hint floating enabled of form based on text and hint
     */
    private void updateFloatingHint() {
        if (!TextUtils.isEmpty(getText())) {
            mTextInputLayout.setHintEnabled(true);
        } else {
            mTextInputLayout.setHintEnabled(false);
        }
    }

    public String getText() {
        return mPasswordEditText.getText().toString().trim();
    }

    /**
     * To show default error depending on form type {@linktourl com.pelnonix.android.ypmobile.enums.FormEditTextType} use this method.
     *
     * @param showError set this to true to show error and false to hide error.
     */
    public void showDefaultError(boolean showError) {
        // Recomputes the message from the current text, replacing any earlier custom text.
        mErrorText = FormUtils.getErrorString(mContext, mFormEditTextType, getText());

        displayError(showError);
    }

    /**
     * To show custom error pass the error string and set showError to true.
     *
     * @param showError set this to true to show error and false to hide error.
     * @param errorText custom text you want throw on error.
     */
    public void showCustomError(boolean showError, String errorText) {
        mErrorText = errorText;

        displayError(showError);
    }

    private void displayError(boolean showError) {
        // A null or empty message hides the error even when showError is true.
        if (showError && !TextUtils.isEmpty(mErrorText)) {
            mTextInputLayout.setError(mErrorText);

            mIsErrorShown = true;

            // The helper text is hidden whenever an error is set, so the two are not shown
            // together.
            if (mHelperTextView.getVisibility() == View.VISIBLE) {
                mHelperTextView.setVisibility(View.GONE);
            }
        } else {
            mTextInputLayout.setError(null);

            mIsErrorShown = false;

            // When mShowHelperText is false, the helper text keeps whatever visibility it had.
            if (mShowHelperText) {
                mHelperTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Set the IME option.
     *
     * @see {@linktourl android.widget.TextView#setImeOptions(int)}.
     */
    public void setImeOptions(int imeOptions) {
        mPasswordEditText.setImeOptions(imeOptions);
    }

    /**
     * Set the listener that will be called when the {@linktourl android.widget.EditText} receives
     * a keyboard action.
     */
    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        mPasswordEditText.setOnEditorActionListener(listener);
    }

    public class PasswordTextChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Calls displayError directly, so mErrorText is left as is. The error clears only
            // while the field is focused, an error is already shown and the text now validates.
            if (mPasswordEditText.hasFocus() && mIsErrorShown && FormUtils.validateform(mFormEditTextType, getText())) {
                displayError(false);
            }

            if (mSignInEnableListener != null) {
                // Runs on every change and passes !mIsErrorShown, so the value is true exactly
                // when no error remains after the check above.
                mSignInEnableListener.onSignInEnabled(!mIsErrorShown, false);
            }

            if (mFormErrorTextListener != null) {
                mFormErrorTextListener.onFormTextChanged();
            }

            updateFloatingHint();
        }
    }
}
