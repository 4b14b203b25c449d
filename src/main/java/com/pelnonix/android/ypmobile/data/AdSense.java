/*
 * Builds an AdSense ad from JSON holding a channel and a query term and attaches an empty
 * BusinessImpression. It serialises those two strings, plus the impression as a nested blob,
 * through a DataBlobStream.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONObject;

public class AdSense
		extends Business
		implements Cloneable
{

	private static final String CHANNEL = "channel";

	private static final String GOOGLE_QUERY_TERM = "google_query_term";

	public String channel = null;
	public String googleQueryTerm = null;

	public static AdSense parse(JSONObject adGoogleObj, String type)
	{
		AdSense ad = new AdSense();
		ad.channel = JSONUtil.optString(adGoogleObj, CHANNEL);
		ad.googleQueryTerm = JSONUtil.optString(adGoogleObj, GOOGLE_QUERY_TERM);
		ad.impression = new BusinessImpression();
		return ad;
	}

	public byte[] marshall()
	{
		DataBlobStream dbs = new DataBlobStream();

		dbs.write(CHANNEL, channel);
		// Blob keys here are camelCase literals, unlike the snake_case JSON key parse uses, and
		// unmarshall must read the same literals.
		dbs.write("googleQueryTerm", googleQueryTerm);
		dbs.write("impression", impression);

		return dbs.marshall();
	}

	public void unmarshall(byte[] buffer)
	{
		DataBlobStream dbs = new DataBlobStream(buffer);

		channel = dbs.readString(CHANNEL);
		googleQueryTerm = dbs.readString("googleQueryTerm");
		// The impression comes back as a nested BusinessImpression blob, replacing the one parse
		// created.
		impression = dbs.readDataBlob("impression", BusinessImpression.class);
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return (AdSense) super.clone();
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public AdSense createFromParcel(Parcel in)
		{
			// Rebuilt from a Parcel through the inherited readFromParcel.
			AdSense ad = new AdSense();
			ad.readFromParcel(in);
			return ad;
		}

		public AdSense[] newArray(int size)
		{
			return new AdSense[size];
		}
	};
}
