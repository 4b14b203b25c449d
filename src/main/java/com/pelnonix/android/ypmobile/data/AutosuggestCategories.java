/*
 * Parses category suggestions from JSON into a description text and a service code, one at a time
 * or as arrays, and round-trips both values through a DataBlobStream.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutosuggestCategories
		extends DataBlob
{
	/**
	 * The constant named SUGGESTION holds the JSON key "description"; the blob key is the separate
	 * literal "suggestion".
	 */
	private static final String SUGGESTION = "description";
	private static final String SERV_CODE = "serv_code";


	public String suggestion;
	public int servCode;

	public static AutosuggestCategories parse(JSONObject b)
	{
		AutosuggestCategories category = new AutosuggestCategories();
		category.suggestion = JSONUtil.optString(b, SUGGESTION);
		// org.json's optInt gives 0 when serv_code is absent or not numeric and converts numeric
		// strings, so "42" and 42 both yield 42.
		category.servCode = b.optInt(SERV_CODE);
		return category;
	}

	/**
	 * Null input yields null; non-object elements leave null slots in an array the same length as
	 * the input.
	 */
	public static AutosuggestCategories[] parseArray(JSONArray categories)
	{
		if (categories != null)
		{
			AutosuggestCategories[] categoryData = new AutosuggestCategories[categories.length()];

			int len = categories.length();

			for (int i = 0; i < len; i++)
			{
				JSONObject b = categories.optJSONObject(i);
				if (b != null)
				{
					categoryData[i] = parse(b);
				}
			}

			return categoryData;
		}
		else
		{
			return null;
		}
	}

	public byte[] marshall()
	{
		DataBlobStream dbs = new DataBlobStream();
		dbs.write("suggestion", suggestion);
		dbs.write("servCode", servCode);

		return dbs.marshall();
	}

	public void unmarshall(byte[] buffer)
	{
		DataBlobStream dbs = new DataBlobStream(buffer);

		suggestion = dbs.readString("suggestion");
		servCode = dbs.readInt("servCode");
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public AutosuggestCategories createFromParcel(Parcel in)
		{
			AutosuggestCategories autosuggestCategories = new AutosuggestCategories();
			autosuggestCategories.readFromParcel(in);
			return autosuggestCategories;
		}

		public AutosuggestCategories[] newArray(int size)
		{
			return new AutosuggestCategories[size];
		}

	};
}
