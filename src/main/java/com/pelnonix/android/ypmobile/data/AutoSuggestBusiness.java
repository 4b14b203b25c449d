/*
 * Maps business-suggestion JSON objects into AutoSuggestBusiness blobs, one at a time through
 * parse or in bulk through parseArray, and round-trips the nine fields through a DataBlobStream.
 * JSON keys and blob keys mostly match, but distance, collection and state are stored under their
 * own literal names, so marshall and unmarshall must stay in step.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoSuggestBusiness
		extends DataBlob
{
	private static final String ADDRESS_TEXT = "address_text";
	private static final String DISTANCE = "distance";
	private static final String PRIMARY_COLLECTION = "primary_collection";
	private static final String POSTAL_CITY = "postal_city";
	private static final String SOURCE = "source";
	private static final String DIRECTORY_STATE = "directory_state";
	private static final String SUGGESTION = "suggestion";
	private static final String YPID = "ypid";
	private static final String ZIP = "zip";

	public String addressText;
	public double distance;
	public String collection;
	public String postalCity;
	public String source;
	public String state;
	public String suggestion;
	public String ypid;
	public String zip;

	public static AutoSuggestBusiness parse(JSONObject b)
	{
		AutoSuggestBusiness business = new AutoSuggestBusiness();

		business.addressText = JSONUtil.optString(b, ADDRESS_TEXT);
		// org.json's optDouble yields 0 when distance is absent or not numeric, so a zero distance
		// can also mean the value was missing.
		business.distance = b.optDouble(DISTANCE, 0);
		business.collection = JSONUtil.optString(b, PRIMARY_COLLECTION);
		business.postalCity = JSONUtil.optString(b, POSTAL_CITY);
		business.source = JSONUtil.optString(b, SOURCE);
		// directory_state feeds state and primary_collection feeds collection; for example,
		// {"directory_state":"CA"} ends up stored under the blob key "state".
		business.state = JSONUtil.optString(b, DIRECTORY_STATE);
		business.suggestion = JSONUtil.optString(b, SUGGESTION);
		business.ypid = JSONUtil.optString(b, YPID);
		business.zip = JSONUtil.optString(b, ZIP);
		JSONUtil.optString(b, "rateable");
		return business;
	}

	/**
	 * Returns null for a null array. Otherwise the result has one slot per input element, and
	 * elements that are not JSON objects leave null slots: [{...}, 5] gives a length-2 array whose
	 * second entry is null. An empty input gives an empty result.
	 */
	public static AutoSuggestBusiness[] parseArray(JSONArray businesses)
	{
		if (businesses != null)
		{
			AutoSuggestBusiness[] businessData = new AutoSuggestBusiness[businesses.length()];

			int len = businesses.length();

			for (int i = 0; i < len; i++)
			{
				JSONObject b = businesses.optJSONObject(i);
				if (b != null)
				{
					businessData[i] = parse(b);
				}
			}

			return businessData;
		}
		else
		{
			return null;
		}
	}

	public byte[] marshall()
	{
		DataBlobStream dbs = new DataBlobStream();
		dbs.write(ADDRESS_TEXT, addressText);
		// distance is written as a double and read back with readDouble under the same literal
		// key.
		dbs.write("distance", distance);
		dbs.write("collection", collection);
		dbs.write(POSTAL_CITY, postalCity);
		dbs.write(SOURCE, source);
		dbs.write("state", state);
		dbs.write(SUGGESTION, suggestion);
		dbs.write(YPID, ypid);
		dbs.write(ZIP, zip);

		return dbs.marshall();
	}

	public void unmarshall(byte[] buffer)
	{
		DataBlobStream dbs = new DataBlobStream(buffer);

		addressText = dbs.readString(ADDRESS_TEXT);
		distance = dbs.readDouble("distance");
		collection = dbs.readString("collection");
		postalCity = dbs.readString(POSTAL_CITY);
		source = dbs.readString(SOURCE);
		state = dbs.readString("state");
		suggestion = dbs.readString(SUGGESTION);
		ypid = dbs.readString(YPID);
		zip = dbs.readString(ZIP);
	}
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public AutoSuggestBusiness createFromParcel(Parcel in)
		{
			// Rebuilt from a Parcel through the inherited readFromParcel.
			AutoSuggestBusiness businessAutosuggest = new AutoSuggestBusiness();
			businessAutosuggest.readFromParcel(in);
			return businessAutosuggest;
		}

		public AutoSuggestBusiness[] newArray(int size)
		{
			return new AutoSuggestBusiness[size];
		}
	};
}
