/*
 * Builds a bare intent that starts WidgetLocationActivity, with no extras or launch flags.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.WidgetLocationActivity;

public class WidgetLocationIntent extends Intent {
    public WidgetLocationIntent(Context starter) {
        super(starter, WidgetLocationActivity.class);
    }
}
