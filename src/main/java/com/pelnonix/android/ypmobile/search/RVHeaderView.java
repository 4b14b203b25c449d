/*
 * Data item carrying an arbitrary header-type object for a list, stored as a DataBlob.
 */
package com.pelnonix.android.ypmobile.search;

import android.annotation.SuppressLint;

import com.pelnonix.android.data.DataBlob;

@SuppressLint("ParcelCreator")
public class RVHeaderView extends DataBlob {

    private Object headerType;
    public RVHeaderView(Object headerType) {
        this.headerType = headerType;
    }
    public Object getHeaderType() {
        return this.headerType;
    }
    /**
     * An empty array is returned, so the header type is never written out.
     */
    public byte[] marshall() {
        return new byte[0];
    }

    public void unmarshall(byte[] data) {
    }

}
