/*
 * Holds a survey's description and URL and moves them through a DataBlobStream under the keys
 * "description" and "url", so marshall and unmarshall must keep those keys in step. CREATOR
 * rebuilds a Survey from a Parcel via readFromParcel.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

public class Survey extends DataBlob
{
	public String description;
	public String url;

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		@Override
		public Survey[] newArray(int size)
		{
			return new Survey[size];
		}

		@Override
		public Survey createFromParcel(Parcel source)
		{
			Survey s = new Survey();
			s.readFromParcel(source);

			return s;
		}
	};

	@Override
	public byte[] marshall()
	{
		DataBlobStream stream = new DataBlobStream();

		stream.write("description", description);
		stream.write("url", url);

		return stream.marshall();
	}

	@Override
	public void unmarshall(byte[] data)
	{
		DataBlobStream stream = new DataBlobStream(data);

		description = stream.readString("description");
		url = stream.readString("url");
	}
}
