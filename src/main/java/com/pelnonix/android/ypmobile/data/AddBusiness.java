/*
 * A Business subclass with no fields of its own. Serialisation defers entirely to Business, and
 * its CREATOR rebuilds parcelled instances as AddBusiness rather than as the base type.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AddBusiness
		extends Business
		implements Cloneable
{

	public byte[] marshall()
	{
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buffer)
	{
		super.unmarshall(buffer);
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return (AddBusiness) super.clone();
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public AddBusiness createFromParcel(Parcel in)
		{
			AddBusiness ab = new AddBusiness();
			ab.readFromParcel(in);
			return ab;
		}

		public AddBusiness[] newArray(int size)
		{
			return new AddBusiness[size];
		}

	};

}
