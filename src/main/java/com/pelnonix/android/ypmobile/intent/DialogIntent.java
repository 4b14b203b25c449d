/*
 * Routes to DialogActivity, passing the dialog class as its name string and an optional Bundle of
 * arguments.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class DialogIntent extends Intent
{
    public DialogIntent(Context packageContext)
    {
        super(packageContext, com.pelnonix.android.app.DialogActivity.class);
    }

    /**
     * Only the fully qualified name is stored, so the receiver must load the class by name; a null
     * cls throws NullPointerException here.
     */
    public void setDialogClass(Class<?> cls)
    {
        this.putExtra("name", cls.getName());
    }

    public void setArgs(Bundle extras)
    {
        this.putExtra("args", extras);
    }
}
