/*
 * Wraps a Material TextInputLayout around a ClearAutoCompleteTextView inflated from a layout, and
 * checks the trimmed text against the integer form type through FormUtils. Losing focus with
 * invalid text shows the FormUtils error for that type. While the field is focused, a change that
 * makes the text valid clears that error, and every change then notifies the optional
 * FormErrorTextListener and re-evaluates the floating hint. mIsErrorShown is the state shared by
 * displayError and the text watcher, so errors must go through displayError for the watcher to
 * clear them.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.pelnonix.android.ypmobile.R.styleable;
import com.pelnonix.android.ypmobile.listeners.FormErrorTextListener;
import com.pelnonix.android.ypmobile.util.FormUtils;
import com.pelnonix.androidtablet.ypmobile.R;

/*
 * Custom Android View that acts like Material Autocomplete TextView with form validation feature for fields (Just pass formType metadata to it and form validation logic will be take care of by parent view).
 * */
public class YPFormAutoCompleteTextView extends RelativeLayout {

    private TextInputLayout mTextInputLayout;
    private ClearAutoCompleteTextView mClearEditText;
    private int mFormEditTextType;
    private Context mContext;
    /**
     * mErrorText may come from XML or setErrorText, but showDefaultError overwrites it with the
     * FormUtils string before each display.
     */
    private String mErrorText, mHintText;
    private FormErrorTextListener mFormErrorTextListener;
    /**
     * True only while displayError has actually put an error on the layout; afterTextChanged reads
     * it to decide whether clearing is needed.
     */
    private boolean mIsErrorShown;

    public YPFormAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, styleable.FormEditText);

            // Without a formType attribute the type is 0; with no attrs at all the type stays 0
            // and both texts stay null.
            mFormEditTextType = typedArray.getInt(styleable.FormEditText_formType, 0);
            mErrorText = typedArray.getString(styleable.FormEditText_formErrorText);
            mHintText = typedArray.getString(styleable.FormEditText_formHintText);

            typedArray.recycle();
        }

        RelativeLayout.inflate(context, R.layout.view_form_autocomplete_text_view, this);

        mTextInputLayout = (TextInputLayout) findViewById(R.id.auto_text_input_layout);
        mClearEditText = (ClearAutoCompleteTextView) findViewById(R.id.clear_auto_text);
        // A threshold of 1 makes suggestions appear after the first typed character.
        mClearEditText.setThreshold(1);
        mClearEditText.setClearButtonEnabled(true);
        mClearEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only invalid text triggers an error here; a valid field leaves any shown error
                // in place, because clearing happens in the text watcher.
                if (!hasFocus) {
                    if (!FormUtils.validateform(mFormEditTextType, getText())) {
                        showDefaultError(true);
                    }
                } else {
                    mClearEditText.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
                }
            }
        });
        mClearEditText.addTextChangedListener(new DefaultTextChangedListener());

        // The hint goes on both the layout and the inner field, and the floating hint starts
        // disabled while the field is empty.
        if (!TextUtils.isEmpty(mHintText)) {
            mTextInputLayout.setHint(mHintText);
            mClearEditText.setHint(mHintText);

            updateFloatingHint();
        }
    }

    /**
     * method to set text on autocompletetextview
     *
     * @param text
     */
    public void setText(String text) {
        // A null or empty text leaves the current content untouched. The cursor is then clamped to
        // the shorter of the given and current lengths, so for "abc" it lands at 3, while for ""
        // over existing "hello" it moves to 0.
        if (!TextUtils.isEmpty(text)) {
            mClearEditText.setText(text);
        }

        mClearEditText.setSelection(text == null ? 0 : Math.min(text.length(), mClearEditText.getText().length()));
    }

    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        // A null adapter is ignored, keeping whatever adapter was set before.
        if (adapter != null) {
            mClearEditText.setAdapter(adapter);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mClearEditText.setOnItemClickListener(listener);
    }

    /**
     * Pass {@linktourl com.pelnonix.android.ypmobile.listeners.FormErrorTextListener}.
     */
    public void setFormErrorTextListener(FormErrorTextListener formErrorTextListener) {
        this.mFormErrorTextListener = formErrorTextListener;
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
        // Replaces any existing input filters with this single length filter.
        mClearEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    /**
     * methos to set hint text
     * @param hintString
     */
    public void setHintText(String hintString) {
        mHintText = hintString;

        // Unlike init, this updates only the layout hint and not the inner field's own hint.
        if (!TextUtils.isEmpty(mHintText)) {
            mTextInputLayout.setHint(mHintText);
        }
    }

    /**
     * method that updates hint floating enabled of form based on text and hint
     */
    private void updateFloatingHint() {
        // Because getText trims, whitespace-only input counts as empty and keeps the hint
        // disabled.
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
        // The message is recomputed from the current trimmed text, so it can vary with the input,
        // and any value from setErrorText is replaced.
        mErrorText = FormUtils.getErrorString(mContext, mFormEditTextType, getText());

        displayError(showError);
    }

    private void displayError(boolean showError) {
        // A null or empty message hides the error even when showError is true, and mIsErrorShown
        // follows what was actually displayed.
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
     * Default text changed listener for the form's {@linktourl android.widget.EditText}.
     */
    public class DefaultTextChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (mClearEditText.isClearButtonEnabled()) {
                // The clear button should show only while the field is focused and its raw text is
                // non-empty. When the button is already visible and should stay so, nothing
                // changes; otherwise its visibility is set to showClear.
                boolean showClear = mClearEditText.hasFocus() && !TextUtils.isEmpty(mClearEditText.getText().toString());

                if (showClear && mClearEditText.isButtonVisible()) {

                } else {
                    mClearEditText.setClearVisible(showClear);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The error is cleared only when the field has focus, an error is showing and the text
            // now validates; the listener and the hint update run on every change.
            if (mClearEditText.hasFocus() && mIsErrorShown && FormUtils.validateform(getFormEditTextType(), getText())) {
                showDefaultError(false);
            }

            if (mFormErrorTextListener != null) {
                mFormErrorTextListener.onFormTextChanged();
            }

            updateFloatingHint();
        }
    }
}
