/*
 * Builds one theater's showtime listing from JSON: its id and name, its address and coordinates,
 * its phone number, and the days it shows movies, each day parsed by TheaterDay.parse. marshall
 * and unmarshall carry the result through DataBlobStream under fixed keys, writing the nested
 * Location and TheaterDay values as blobs.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowtimesResult extends DataBlob
{
	public static ShowtimesResult parse(JSONObject obj)
	{
		ShowtimesResult sr = new ShowtimesResult();
		sr.theaterId = obj.optString("theatre_id");
		sr.theaterName = obj.optString("theatre_name");

		// location is created even when the JSON has no "location" object, so a parsed result
		// never has a null location, only unset fields.
		sr.location = new com.pelnonix.android.ypmobile.data.Location();
		JSONObject location = obj.optJSONObject("location");
		if (location != null)
		{
			JSONObject address = location.optJSONObject("address");
			if (address != null)
			{
				sr.location.street = address.optString("street1");
				sr.location.city = address.optString("city");
				sr.location.state = address.optString("state");
				sr.location.zip = address.optString("postal_code");
			}

			JSONObject geoCode = location.optJSONObject("geo_code");
			if (geoCode != null)
			{
				// optString returns an empty string for missing values
				String temp = geoCode.optString("latitude");
				// Double.parseDouble throws NumberFormatException on non-numeric text, and that
				// exception escapes parse. An empty value leaves the coordinate unset.
				if (temp != null && temp.length() > 0)
					sr.location.latitude = Double.parseDouble(temp);

				temp = geoCode.optString("longitude");
				if (temp != null && temp.length() > 0)
					sr.location.longitude = Double.parseDouble(temp);
			}
			
			// The telephone is read from inside the location object, so it stays null when
			// "location" is missing.
			sr.telephone = location.optString("telephone");
		}

		// Theater days
		JSONArray theaterDays = obj.optJSONArray("theatre_days");
		if (theaterDays != null && theaterDays.length() > 0)
		{
			ArrayList<TheaterDay> theaterDaysList = new ArrayList<TheaterDay>(theaterDays.length());
			for (int i = 0; i < theaterDays.length(); i++)
			{
				JSONObject obj1 = theaterDays.optJSONObject(i);
				if (obj1 != null)
				{
					// TheaterDay.parse returns null for an unreadable date or a day with no
					// movies, and such days are dropped. If none remain, theaterDays stays null
					// rather than becoming an empty array.
					TheaterDay td = TheaterDay.parse(obj1);
					if (td != null)
						theaterDaysList.add(td);
				}
			}

			if (theaterDaysList.size() > 0)
				sr.theaterDays = theaterDaysList.toArray(new TheaterDay[theaterDaysList.size()]);
		}

		return sr;
	}

	public String theaterId;
	public String theaterName;
	public Location location;
	public String telephone;
	public TheaterDay[] theaterDays;

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		@Override
		public ShowtimesResult[] newArray(int size)
		{
			return new ShowtimesResult[size];
		}

		@Override
		public ShowtimesResult createFromParcel(Parcel source)
		{
			ShowtimesResult sr = new ShowtimesResult();
			sr.readFromParcel(source);

			return sr;
		}
	};

	@Override
	public byte[] marshall()
	{
		DataBlobStream stream = new DataBlobStream();

		stream.write("theaterId", theaterId);
		stream.write("theaterName", theaterName);
		stream.write("location", location);
		stream.write("telephone", telephone);

		stream.write("theaterDays", theaterDays);

		return stream.marshall();
	}

	@Override
	public void unmarshall(byte[] data)
	{
		DataBlobStream stream = new DataBlobStream(data);

		// Each read uses the same key as the matching write in marshall.
		theaterId = stream.readString("theaterId");
		theaterName = stream.readString("theaterName");
		location = stream.readDataBlob("location", Location.class);
		telephone = stream.readString("telephone");
		theaterDays = stream.readDataBlobArray("theaterDays", TheaterDay.class);
	}
}
