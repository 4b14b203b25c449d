package com.pelnonix.android.ypmobile.listeners;

/**
 * Told by the form fields when their text changes, so the form can update its error bar.
 */
public interface FormErrorTextListener
{
    void onFormTextChanged();
}
