package com.pelnonix.android.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lookups for the parsers that, unlike JSONObject.optString, give null for a missing key or a JSON
 * null instead of "" or "null".
 */
public class JSONUtil
{
	public static String optString(JSONObject json, String name)
	{
		if (json == null || json.isNull(name))
			return null;
		return json.optString(name, null);
	}

	/**
	 * null unless the key holds an array; a null element stays null.
	 */
	public static String[] optStringArray(JSONObject json, String name)
	{
		JSONArray array = json != null ? json.optJSONArray(name) : null;
		if (array == null)
			return null;

		String[] result = new String[array.length()];
		for (int i = 0; i < result.length; i++)
			result[i] = array.isNull(i) ? null : array.optString(i);
		return result;
	}
}
