/*
 * Holds only flags until setClass names the target, using the context saved at construction.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

public class OOBEIntroIntent extends Intent
{
    private final Context mContext;

    public OOBEIntroIntent(Context packageContext)
    {
        mContext = packageContext;
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * Overloads Intent.setClass(Context, Class); call it before starting, since the no-argument
     * constructor sets no component.
     */
    public void setClass(Class<?> cls)
    {
        setClass(mContext, cls);
    }
}
