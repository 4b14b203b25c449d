/*
 * A DataBlob that carries no data: marshall always returns an empty array and unmarshall ignores
 * its input.
 */
package com.pelnonix.android.ypmobile.gas;

import android.annotation.SuppressLint;

import com.pelnonix.android.data.DataBlob;

@SuppressLint({"ParcelCreator"})
public class GasSrpFooter extends DataBlob {
    @Override
    public byte[] marshall() {
        return new byte[0];
    }

    @Override
    public void unmarshall(byte[] data) {
    }
}
