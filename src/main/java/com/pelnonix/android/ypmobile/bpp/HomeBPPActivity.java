/*
 * Sets tab id 10 before BPPActivity.onCreate runs, so setup there sees it.
 */
package com.pelnonix.android.ypmobile.bpp;

import android.os.Bundle;

public class HomeBPPActivity extends BPPActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setTabId(10);
        super.onCreate(savedInstanceState);
    }
}
