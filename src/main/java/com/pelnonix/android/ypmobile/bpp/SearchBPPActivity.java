/*
 * Sets tab id 11 before BPPActivity.onCreate runs, so setup there sees it.
 */
package com.pelnonix.android.ypmobile.bpp;

import android.os.Bundle;

public class SearchBPPActivity extends BPPActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setTabId(11);
        super.onCreate(savedInstanceState);
    }
}
