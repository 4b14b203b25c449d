/*
 * Accumulates intents for ChainActivity in one array extra under "intents", growing it by one slot
 * on each addIntent call.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

public class ChainIntent extends Intent
{
    public ChainIntent(Context packageContext)
    {
        super(packageContext, com.pelnonix.android.app.ChainActivity.class);
    }

    /**
     * Appends at the end: after two earlier calls the stored array has length 2, so a length-3
     * array is made, both are copied and the new intent goes in slot 2; arraycopy throws
     * ArrayStoreException if a stored element is not an Intent.
     */
    public void addIntent(Intent intent)
    {
        Intent[] arrayIntent;
        Parcelable[] gotExtra = getParcelableArrayExtra("intents");
        if (gotExtra == null)
            arrayIntent = new Intent[1];
        else
        {
            arrayIntent = new Intent[gotExtra.length + 1];
            System.arraycopy(gotExtra, 0, arrayIntent, 0, gotExtra.length);
        }
        putExtra("intents", arrayIntent);
        arrayIntent[(-1 + arrayIntent.length)] = intent;
    }
}
