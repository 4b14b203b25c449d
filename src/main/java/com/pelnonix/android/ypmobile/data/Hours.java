/*
 * Builds opening-hours data from JSON, trying lowercase keys first and capitalised keys as a
 * fallback, and stores it through DataBlobStream. Structured hours are flattened into one
 * "day;hours" string per entry.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class Hours extends DataBlob {

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<Hours>()
	{
		public Hours createFromParcel(Parcel in)
		{
			Hours result = new Hours();
			result.readFromParcel(in);
			return result;
		}

		public Hours[] newArray(int size)
		{
			return new Hours[size];
		}
	};

	public String hours[];
	public String text;
	public String label;

	public static Hours parse(JSONObject json)
	{
		Hours h = new Hours();
		h.label = JSONUtil.optString(json, "label");
		// The capitalised key is tried only when the lowercase lookup returns null.
		if (h.label == null)
		{
			h.label = JSONUtil.optString(json, "Label");
		}
		h.text = JSONUtil.optString(json, "text");
		if (h.text == null)
		{
			h.text = JSONUtil.optString(json, "Text");
		}
		h.hours = parseStructuredHours(json);
		return h;
	}

	/**
	 * Each element of the hours array must itself be an array, since a null from optJSONArray
	 * would be dereferenced. Example: ["Mon","9-5"] becomes "Mon;9-5".
	 */
	private static String[] parseStructuredHours(JSONObject business)
	{
		String[] hours = null;
		JSONArray hoursJSON = business.optJSONArray("hours");
		// When neither "hours" nor "Hours" is an array, the result is null rather than an empty
		// array.
		if (hoursJSON == null)
		{
			hoursJSON = business.optJSONArray("Hours");
			if (hoursJSON == null)
				return null;
		}
		hours = new String[hoursJSON.length()];
		int hourLength = hoursJSON.length();

		for (int i = 0; i < hourLength; i++)
		{
			JSONArray temp = hoursJSON.optJSONArray(i);
			String day = temp.optString(0);
			String hour = temp.optString(1);
			hours[i] = day + ";" + hour;
		}

		return hours;
	}

	@Override
	public byte[] marshall()
	{
		DataBlobStream stream = new DataBlobStream();
		stream.write("label", label);
		stream.write("hours", hours);
		stream.write("text", text);
		return stream.marshall();
	}

	@Override
	public void unmarshall(byte[] buffer)
	{
		DataBlobStream stream = new DataBlobStream(buffer);
		label = stream.readString("label");
		hours = stream.readStringArray("hours");
		text = stream.readString("text");
	}
}
