/*
 * Opens JoinActivity with single-top and clear-top so an existing instance is reused and any
 * activities above it are closed; it carries no extras.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.JoinActivity;

public class JoinIntent extends Intent
{
    public JoinIntent(Context packageContext)
    {
        super(packageContext, JoinActivity.class);
        addFlags(FLAG_ACTIVITY_SINGLE_TOP);
        addFlags(FLAG_ACTIVITY_CLEAR_TOP);
    }
}
