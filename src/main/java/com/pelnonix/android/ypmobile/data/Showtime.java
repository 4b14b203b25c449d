/*
 * Builds a movie showtime from JSON, holding its date-time and whether it is offered at a bargain
 * price, and stores both in a DataBlobStream for parceling. parse returns null when the date-time
 * cannot be read. marshall and unmarshall pass the date through DataUtil's helpers under the same
 * key.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.DataUtil;
import com.pelnonix.android.util.JSONUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class Showtime extends DataBlob
{
	public static Showtime parse(JSONObject obj)
	{
		// The pattern has no zone field, so the text is read in the formatter's default time zone.
		// Unparseable text returns null rather than a half-filled Showtime.
		SimpleDateFormat sdFmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

		Showtime s = new Showtime();

		try
		{
			s.dateTime = sdFmt.parse(JSONUtil.optString(obj, "datetime"));
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			return null;
		}

		s.isBargainPrice = obj.optBoolean("is_bargain_price");

		return s;
	}

	public Date dateTime;
	public boolean isBargainPrice;

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		@Override
		public Showtime[] newArray(int size)
		{
			return new Showtime[size];
		}

		@Override
		public Showtime createFromParcel(Parcel source)
		{
			Showtime s = new Showtime();
			s.readFromParcel(source);

			return s;
		}
	};

	@Override
	public byte[] marshall()
	{
		DataBlobStream stream = new DataBlobStream();

		DataUtil.writeDate(stream, "dateTime", dateTime);

		stream.write("isBargainPrice", isBargainPrice);

		return stream.marshall();
	}

	@Override
	public void unmarshall(byte[] data)
	{
		DataBlobStream stream = new DataBlobStream(data);

		dateTime = DataUtil.readDate(stream, "dateTime");

		isBargainPrice = stream.readBoolean("isBargainPrice");
	}

}
