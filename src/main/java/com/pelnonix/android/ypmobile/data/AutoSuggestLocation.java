/*
 * Parses location suggestions from JSON and serialises them. address is read from the JSON
 * suggestion field and is also stored under the blob key "suggestion", while centroid keeps its
 * own name in both formats.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoSuggestLocation
		extends DataBlob
{
	public String address;
	public String centroid;
	public boolean isFromHistory;

	public static AutoSuggestLocation parse(JSONObject b)
	{
		AutoSuggestLocation location = new AutoSuggestLocation();
		// org.json's optString returns an empty string, not null, for a missing key, so address
		// and centroid are never null after parse; optBoolean gives false when isFromHistory is
		// absent.
		location.address = b.optString("suggestion");
		location.centroid = b.optString("centroid");
		location.isFromHistory = b.optBoolean("isFromHistory");
		return location;
	}

	/**
	 * Null input returns null; otherwise non-object elements leave null slots in an array sized to
	 * the input.
	 */
	public static AutoSuggestLocation[] parseArray(JSONArray locations)
	{
		if (locations != null)
		{
			AutoSuggestLocation[] locationData = new AutoSuggestLocation[locations.length()];

			int len = locations.length();

			for (int i = 0; i < len; i++)
			{
				JSONObject b = locations.optJSONObject(i);
				if (b != null)
				{
					locationData[i] = parse(b);
				}
			}

			return locationData;
		}
		else
		{
			return null;
		}
	}


	public byte[] marshall()
	{
		DataBlobStream dbs = new DataBlobStream();
		dbs.write("suggestion", address);
		dbs.write("centroid", centroid);

		return dbs.marshall();
	}

	public void unmarshall(byte[] buffer)
	{
		DataBlobStream dbs = new DataBlobStream(buffer);

		address = dbs.readString("suggestion");
		centroid = dbs.readString("centroid");

	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public AutoSuggestLocation createFromParcel(Parcel in)
		{
			// Android's unparcelling path: it starts from an empty instance and fills it through
			// the inherited readFromParcel.
			AutoSuggestLocation b = new AutoSuggestLocation();
			b.readFromParcel(in);
			return b;
		}
		public AutoSuggestLocation[] newArray(int size)
		{
			return new AutoSuggestLocation[size];
		}
	};
}
