/*
 * Reads the optional actions object of a business JSON record into flags for movie times, movie
 * ticketing, online ordering, reservations and scheduling. It also keeps the first URL for the
 * last three and one shared source code. parse calls the two private helpers in a fixed order, and
 * both write ba.sourceCode, so the value kept is the one from the last action with a non-empty
 * array. marshall and unmarshall carry all nine fields under matching camelCase keys.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessActions
		extends DataBlob
{

	public boolean hasMovieTimes = false;
	public boolean isMovieTicketing = false;
	public boolean orderOnline = false;
	public boolean reservations = false;
	public boolean hasScheduling = false;

	public String orderOnlineURL = null;
	public String reservationURL = null;
	public String schedulingURL = null;
	public String sourceCode = null;


	public static BusinessActions parse(JSONObject objectParent)
	{
		final JSONObject actions = objectParent.optJSONObject("actions");
		BusinessActions ba = new BusinessActions();

		// Without an actions object, every flag stays false and every URL and sourceCode stay
		// null.
		if (actions != null)
		{
			// The has* flags only test that the array exists, so an empty order_online array sets
			// orderOnline to true while orderOnlineURL stays null.
			ba.hasMovieTimes =
					actions.optJSONArray("movie_times") == null ? false : true;
			ba.isMovieTicketing = parseMovieTicketingSourceCode(actions, ba);
			ba.orderOnline =
					actions.optJSONArray("order_online") == null ? false : true;
			ba.orderOnlineURL = parseURL(actions, ba, "order_online");
			ba.reservations =
					actions.optJSONArray("reservations") == null ? false : true;
			ba.reservationURL = parseURL(actions, ba, "reservations");
			ba.hasScheduling =
					actions.optJSONArray("scheduling") == null ? false : true;
			ba.schedulingURL = parseURL(actions, ba, "scheduling");
		}

		return ba;
	}

	/**
	 * Uses only the first entry of a non-empty array. When its source_code equals PUP in any
	 * letter case, "&source=yp_android" is appended, so a url ending "?id=7" becomes
	 * "?id=7&source=yp_android". org.json's optString gives "" for a missing url.
	 */
	private static String parseURL(JSONObject orderObject, BusinessActions ba, String actionName)
	{
		String URLAction = null;
		JSONArray actionArray = orderObject.optJSONArray(actionName);

		if ((actionArray != null) && (actionArray.length() != 0))
		{
			JSONObject orderActionItem = actionArray.optJSONObject(0);
			URLAction = orderActionItem.optString("url");
			ba.sourceCode = orderActionItem.optString("source_code");

			if ("PUP".equalsIgnoreCase(ba.sourceCode))
			{
				URLAction = String.format("%s&source=yp_android", URLAction);
			}
		}

		return URLAction;
	}

	/**
	 * Unlike hasMovieTimes, this flag needs at least one entry, and it takes sourceCode from the
	 * first one.
	 */
	private static boolean parseMovieTicketingSourceCode(JSONObject orderObject, BusinessActions ba)
	{
		JSONArray actionArray = orderObject.optJSONArray("movie_ticketing");

		if ((actionArray != null) && (actionArray.length() != 0))
		{
			JSONObject orderActionItem = actionArray.optJSONObject(0);
			ba.sourceCode = orderActionItem.optString("source_code");
			return true;
		}

		return false;
	}

	public byte[] marshall()
	{
		DataBlobStream dbs = new DataBlobStream();

		dbs.write("hasMovieTimes", hasMovieTimes);
		dbs.write("isMovieTicketing", isMovieTicketing);
		dbs.write("orderOnline", orderOnline);
		dbs.write("reservations", reservations);
		dbs.write("hasScheduling", hasScheduling);
		dbs.write("orderOnlineURL", orderOnlineURL);
		dbs.write("reservationURL", reservationURL);
		dbs.write("schedulingURL", schedulingURL);
		dbs.write("sourceCode", sourceCode);

		return dbs.marshall();
	}

	public void unmarshall(byte[] buffer)
	{
		DataBlobStream dbs = new DataBlobStream(buffer);

		hasMovieTimes = dbs.readBoolean("hasMovieTimes");
		isMovieTicketing = dbs.readBoolean("isMovieTicketing");
		orderOnline = dbs.readBoolean("orderOnline");
		reservations = dbs.readBoolean("reservations");
		hasScheduling = dbs.readBoolean("hasScheduling");
		orderOnlineURL = dbs.readString("orderOnlineURL");
		reservationURL = dbs.readString("reservationURL");
		schedulingURL = dbs.readString("schedulingURL");
		sourceCode = dbs.readString("sourceCode");
	}
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public BusinessActions createFromParcel(Parcel in)
		{
			BusinessActions ba = new BusinessActions();
			ba.readFromParcel(in);
			return ba;
		}

		public BusinessActions[] newArray(int size)
		{
			return new BusinessActions[size];
		}
	};
}
