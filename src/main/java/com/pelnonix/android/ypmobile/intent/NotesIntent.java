/*
 * Opens NotesActivity for a business and can carry a note to edit, a flag for whether a note
 * exists and the item's list position. The flag and the note are set by separate calls, so nothing
 * here ties "existing" to whether setEditing was called.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessNote;

public class NotesIntent extends Intent
{
    public NotesIntent(Context packageContext)
    {
        super(packageContext, com.pelnonix.android.ypmobile.NotesActivity.class);
    }

    public void setBusiness(Business xBusiness)
    {
        putExtra("business", xBusiness);
    }

    public void setHasExisting(boolean flag)
    {
        putExtra("existing", flag);
    }

    public void setItemPosition(int pos)
    {
        putExtra("itemPosition", pos);
    }

    public void setEditing(BusinessNote xBusinessNote)
    {
        putExtra("editing", xBusinessNote);
    }
}
