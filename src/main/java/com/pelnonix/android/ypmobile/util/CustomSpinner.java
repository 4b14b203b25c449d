package com.pelnonix.android.ypmobile.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Custom subclass of AppCompatSpinner to be able to listen when the spinner is
 * being opened.
 */
public class CustomSpinner extends AppCompatSpinner {

    private CustomSpinnerEventListener listener;

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets an event listener to invoke when the spinner is opened
     *
     * @param listener
     */
    public void setListener(CustomSpinnerEventListener listener) {
        this.listener = listener;
    }

    /**
     * The listener runs before the dropdown opens, on every click, and cannot stop it. The click
     * result comes from the superclass.
     */
    public boolean performClick() {
        if (listener != null) {
            listener.onSpinnerOpened();
        }
        return super.performClick();
    }

    public interface CustomSpinnerEventListener {
        void onSpinnerOpened();
    }
}
