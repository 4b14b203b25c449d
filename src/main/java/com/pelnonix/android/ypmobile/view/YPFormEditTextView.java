package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.pelnonix.android.ypmobile.R.styleable;
import com.pelnonix.android.ypmobile.enums.FormEditTextType;
import com.pelnonix.android.ypmobile.listeners.FormErrorTextListener;
import com.pelnonix.android.ypmobile.listeners.SignInEnableListener;
import com.pelnonix.android.ypmobile.util.FormUtils;
import com.pelnonix.androidtablet.ypmobile.R;

/*
 * Custom Android View that acts like Material Edittext with form validation feature for fields (Just pass formType metadata to it and form validation logic will be take care of by parent view).
 * */
public class YPFormEditTextView extends RelativeLayout {

    private TextInputLayout mTextInputLayout;
    private ClearEditText mClearEditText;
    private int mFormEditTextType, mImeOption;
    private Context mContext;
    private String mErrorText, mHintText;
    private FormErrorTextListener mFormErrorTextListener;
    private SignInEnableListener mSignInEnableListener;

    private boolean mIsErrorShown;

    public YPFormEditTextView(Context context, AttributeSet attrs) {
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
            // 0 means no IME option was given, and the field keeps its default (see below).
            mImeOption = typedArray.getInt(styleable.FormEditText_android_imeOptions, 0);

            typedArray.recycle();
        }

        RelativeLayout.inflate(context, R.layout.view_form_edit_text, this);

        mTextInputLayout = (TextInputLayout) findViewById(R.id.text_input_layout);
        mClearEditText = (ClearEditText) findViewById(R.id.clear_edit_text);
        mClearEditText.setClearButtonEnabled(true);

        // Email-type fields get the email-address input variation. A later setTextInputType call
        // replaces it.
        if (mFormEditTextType == FormEditTextType.EMAIL.getId()) {
            setTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        mClearEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // Validation runs only on focus loss, using the trimmed text.
                    if (!FormUtils.validateform(mFormEditTextType, getText())) {
                        showDefaultError(true);

                        // On invalid input the sign-in listener is told to disable. This view
                        // passes true as the second argument, and the password view passes false.
                        if (mSignInEnableListener != null) {
                            mSignInEnableListener.onSignInEnabled(false, true);
                        }
                    }
                } else {
                    // Gaining focus resets the underline tint to gray.
                    mClearEditText.setSupportBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
                }
            }
        });
        mClearEditText.addTextChangedListener(new DefaultTextChangedListener());

        // With no hint attribute, the hint state waits for the first text change.
        if (!TextUtils.isEmpty(mHintText)) {
            mTextInputLayout.setHint(mHintText);
            mClearEditText.setHint(mHintText);

            updateFloatingHint();
        }

        if (mImeOption != 0) {
            mClearEditText.setImeOptions(mImeOption);
        }
    }

    public void setText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mClearEditText.setText(text);
        }

        // Null or empty text keeps the current text and puts the cursor at 0. Otherwise the cursor
        // goes to the end of the new text.
        mClearEditText.setSelection(text == null ? 0 : Math.min(text.length(), mClearEditText.getText().length()));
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
     * Set the input type.
     *
     * @see {@linktourl android.widget.TextView#setInputType(int)}.
     */
    public void setTextInputType(int type) {
        mClearEditText.setInputType(type);
    }

    /**
     * Set the max characters.
     *
     * @param length maximum allowed length.
     */
    public void setTextMaxCharacters(int length) {
        mClearEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setHintText(String hint) {
        mHintText = hint;

        if (!TextUtils.isEmpty(mHintText)) {
            mTextInputLayout.setHint(mHintText);
        }
    }

    private void updateFloatingHint() {
        // The hint is enabled only for non-empty trimmed text.
        if (!TextUtils.isEmpty(getText())) {
            mTextInputLayout.setHintEnabled(true);
        } else {
            mTextInputLayout.setHintEnabled(false);
        }
    }

    public int getFormEditTextType() {
        return mFormEditTextType;
    }

    public String getText() {
        // The result is trimmed, so validation and error strings ignore surrounding spaces.
        return mClearEditText.getText().toString().trim();
    }

    /**
     * Set the error string to be displayed when used chooses to use custom error.
     */
    public void setErrorText(String errorText) {
        mErrorText = errorText;
    }

    /**
     * To show default error depending on form type {@linktourl com.pelnonix.android.ypmobile.enums.FormEditTextType} use this method.
     *
     * @param showError set this to true to show error and false to hide error.
     */
    public void showDefaultError(boolean showError) {
        // Recomputed on every call, so this overwrites any text from setErrorText or
        // showCustomError.
        mErrorText = FormUtils.getErrorString(mContext, mFormEditTextType, getText());

        displayError(showError);
    }

    /**
     * Returns the default error string for the form type and the current text.
     */
    public String getDefaultError() {
        // Computes the default error without storing or showing it.
        return FormUtils.getErrorString(mContext, mFormEditTextType, getText());
    }

    /**
     * To show custom error pass the error string and set showError to true.
     *
     * @param showError set this to true to show error and false to hide error.
     * @param errorText custom text you want throw on error.
     */
    public void showCustomError(boolean showError, String errorText) {
        // Custom text stays until showDefaultError runs, including the one triggered when typing
        // makes the text valid.
        mErrorText = errorText;

        displayError(showError);
    }

    private void displayError(boolean showError) {
        // An empty error string hides the error even when showError is true.
        if (showError && !TextUtils.isEmpty(mErrorText)) {
            mTextInputLayout.setErrorEnabled(true);
            mTextInputLayout.setError(mErrorText);

            mIsErrorShown = true;
        } else {
            mTextInputLayout.setErrorEnabled(false);
            mTextInputLayout.setError(null);

            mIsErrorShown = false;
        }
    }

    /**
     * Set the IME option.
     *
     * @see {@linktourl android.widget.TextView#setImeOptions(int)}.
     */
    public void setImeOptions(int imeOptions) {
        mClearEditText.setImeOptions(imeOptions);
    }

    /**
     * Set the listener that will be called when the {@linktourl android.widget.EditText} receives
     * a keyboard action.
     */
    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        mClearEditText.setOnEditorActionListener(listener);
    }

    /**
     * Default text changed listener for the form's {@linktourl android.widget.EditText}.
     */
    public class DefaultTextChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (mClearEditText.isClearButtonEnabled()) {
                // The clear button shows only while focused and non-empty.
                boolean showClear = mClearEditText.hasFocus() && !TextUtils.isEmpty(mClearEditText.getText().toString());

                if (showClear && mClearEditText.isButtonVisible()) {

                } else {
                    mClearEditText.setClearVisible(showClear);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Typing only clears an existing error once the text is valid. It never raises one.
            if (mClearEditText.hasFocus() && mIsErrorShown && FormUtils.validateform(getFormEditTextType(), getText())) {
                showDefaultError(false);
            }

            // This runs on every edit and after the error update. It reports enabled whenever no
            // error is shown, even for invalid text that has not yet lost focus.
            if (mSignInEnableListener != null) {
                mSignInEnableListener.onSignInEnabled(!mIsErrorShown, true);
            }

            // Notified on every edit, after the sign-in listener.
            if (mFormErrorTextListener != null) {
                mFormErrorTextListener.onFormTextChanged();
            }

            updateFloatingHint();
        }
    }
}
