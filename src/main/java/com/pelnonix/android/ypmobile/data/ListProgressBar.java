/*
 * A Business subtype that carries no data of its own: marshall yields a zero-length array and
 * unmarshall ignores its input. Cloning defers to the parent class, and CREATOR builds instances
 * through the inherited readFromParcel.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ListProgressBar extends Business
{
    @Override
    public byte[] marshall()
    {
        return new byte[0];
    }

    @Override
    public void unmarshall(byte[] data)
    {
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        @Override
        public ListProgressBar createFromParcel(Parcel in)
        {
            ListProgressBar r = new ListProgressBar();
            r.readFromParcel(in);
            return r;
        }

        @Override
        public ListProgressBar[] newArray(int size)
        {
            return new ListProgressBar[size];
        }
    };
}
