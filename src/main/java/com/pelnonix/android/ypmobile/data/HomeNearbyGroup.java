/*
 * Holds a named, typed group of Business listings with an extra moi string, and passes it around
 * as a DataBlob. It has no parser and is only stored and restored through DataBlobStream under
 * matching keys.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

public class HomeNearbyGroup extends DataBlob {

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<HomeNearbyGroup>()
	{
		public HomeNearbyGroup createFromParcel(Parcel in)
		{
			HomeNearbyGroup result = new HomeNearbyGroup();
			result.readFromParcel(in);
			return result;
		}

		public HomeNearbyGroup[] newArray(int size)
		{
			return new HomeNearbyGroup[size];
		}
	};

	public Business listings[];
	public String moi;
	public String name;
	public String type;

	@Override
	public byte[] marshall()
	{
		DataBlobStream stream = new DataBlobStream();
		stream.write("listings", listings);
		stream.write("moi", moi);
		stream.write("name", name);
		stream.write("type", type);
		return stream.marshall();
	}

	@Override
	public void unmarshall(byte[] buffer)
	{
		DataBlobStream stream = new DataBlobStream(buffer);
		// The listings are restored as Business objects, so the element class passed here must
		// match what was written.
		listings = stream.readDataBlobArray("listings", Business.class);
		moi = stream.readString("moi");
		name = stream.readString("name");
		type = stream.readString("type");
	}
}
