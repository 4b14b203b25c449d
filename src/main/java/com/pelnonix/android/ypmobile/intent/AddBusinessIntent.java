/*
 * Builds an explicit intent for AddBusinessActivity and lets callers attach a city and a state as
 * two separate string extras before starting it.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

public class AddBusinessIntent extends Intent
{
    public AddBusinessIntent(Context packageContext)
    {
        super(packageContext, com.pelnonix.android.ypmobile.AddBusinessActivity.class);
    }

    public void setCity(String s)
    {
        putExtra("city", s);
    }

    public void setState(String s)
    {
        putExtra("state", s);
    }
}
