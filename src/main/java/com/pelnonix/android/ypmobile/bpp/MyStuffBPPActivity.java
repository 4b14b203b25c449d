/*
 * Sets tab id 14 before BPPActivity.onCreate runs, so setup there sees it.
 */
package com.pelnonix.android.ypmobile.bpp;

import android.os.Bundle;

public class MyStuffBPPActivity extends BPPActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setTabId(14);
        super.onCreate(savedInstanceState);
    }
}
