/*
 * Carries no data: marshall always returns an empty byte array and unmarshall ignores its buffer,
 * so every instance marshalls the same way and CREATOR simply yields a fresh object.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;

public class BusinessLegal extends DataBlob {
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<BusinessLegal>() {
        @Override
        public BusinessLegal createFromParcel(Parcel source) {
        	BusinessLegal record = new BusinessLegal();
        	record.readFromParcel(source);
            return record;
        }

        @Override
        public BusinessLegal[] newArray(int size) {
            return new BusinessLegal[size];
        }
	};

	@Override
	public byte[] marshall() {
		return new byte[0];
	}

	@Override
	public void unmarshall(byte[] buffer) {
		return;
	}

	/**
	 * Makes clone public through the inherited super.clone; this class has no fields of its own to
	 * copy.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
