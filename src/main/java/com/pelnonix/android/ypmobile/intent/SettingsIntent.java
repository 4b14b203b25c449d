/*
 * Builds the intent for SettingsActivity with CLEAR_TOP and SINGLE_TOP, so an existing settings
 * screen is brought forward and the screens above it are closed.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.SettingsActivity;

public class SettingsIntent extends Intent {
    public SettingsIntent(Context context) {
        super(context, SettingsActivity.class);
        addFlags(FLAG_ACTIVITY_CLEAR_TOP);
        addFlags(FLAG_ACTIVITY_SINGLE_TOP);
    }
}
