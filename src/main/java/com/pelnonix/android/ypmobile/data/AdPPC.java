/*
 * Turns a paid ad JSON object into an AdPPC, a Business marked as paid, filling five text fields
 * plus the inherited listing type and impression IDs. parse chooses the impression's listing and
 * search-result IDs with fallbacks. marshall and unmarshall round-trip only the five text fields
 * through a DataBlobStream, using the same key constants as parse. CREATOR rebuilds instances from
 * a Parcel through the inherited readFromParcel.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONObject;

public class AdPPC
		extends Business
		implements Cloneable
{
	/**
	 * These keys serve both as JSON field names in parse and as blob keys in marshall and
	 * unmarshall, so changing one value changes both formats.
	 */
	private static final String CLAIMED = "claimed";
	private static final String DESCRIPTION1 = "description1";
	private static final String DESCRIPTION2 = "description2";
	private static final String NAME = "name";
	private static final String PHONE = "phone";

	private static final String EVENT_TYPE = "listingType";
	private static final String LISTING_ID = "listing_id";
	private static final String YPID = "ypid";
	private static final String SRID = "srid";
	private static final String TRACKING = "tracking";
	private static final String RESULT_ID = "result_id";

	public String claimed = null;
	public String description1 = null;
	public String description2 = null;
	public String name = null;
	public String phone = null;


	public static AdPPC parse(JSONObject ppcObj, String type)
	{
		AdPPC ad = new AdPPC();
		ad.isPaid = true;
		ad.claimed = JSONUtil.optString(ppcObj, CLAIMED);
		// An empty claimed string is treated as absent
		if ((ad.claimed != null) && (ad.claimed.isEmpty()))
		{
			ad.claimed = null;
		}
		ad.description1 = JSONUtil.optString(ppcObj, DESCRIPTION1);
		ad.description2 = JSONUtil.optString(ppcObj, DESCRIPTION2);
		ad.listingType = JSONUtil.optString(ppcObj, EVENT_TYPE);
		ad.name = JSONUtil.optString(ppcObj, NAME);
		ad.phone = JSONUtil.optString(ppcObj, PHONE);

		// A non-empty listing_id wins; otherwise the ypid value is used, so {"listing_id":"",
		// "ypid":"123"} gives listingId "123". The then-branch is empty because the assignment
		// happens inside the condition.
		String listingId = null;
		if (!(TextUtils.isEmpty(listingId = JSONUtil.optString(ppcObj, LISTING_ID))))
		{

		}
		else
		{
			listingId = JSONUtil.optString(ppcObj, YPID);
		}

		ad.impression = new BusinessImpression();
		ad.impression.listingId = listingId;
		ad.impression.ypId = JSONUtil.optString(ppcObj, YPID);
		// The search-result ID comes from tracking.result_id whenever the tracking object holds
		// that key, even if its value is empty; only when it is missing does the top-level srid
		// apply.
		JSONObject trackingObj = ppcObj.optJSONObject(TRACKING);
		if (trackingObj != null && trackingObj.has(RESULT_ID))
		{
			ad.impression.srId = JSONUtil.optString(trackingObj, RESULT_ID);
		}
		else
		{
			ad.impression.srId = JSONUtil.optString(ppcObj, SRID);
		}
		return ad;
	}

	@Override
	public byte[] marshall()
	{
		DataBlobStream dbs = new DataBlobStream();

		dbs.write(CLAIMED, claimed);
		dbs.write(DESCRIPTION1, description1);
		dbs.write(DESCRIPTION2, description2);
		dbs.write(NAME, name);
		dbs.write(PHONE, phone);

		return dbs.marshall();
	}

	@Override
	public void unmarshall(byte[] buffer)
	{
		// Reads back by the same keys marshall wrote, so the two methods must keep their key sets
		// in step.
		DataBlobStream dbs = new DataBlobStream(buffer);

		claimed = dbs.readString(CLAIMED);
		description1 = dbs.readString(DESCRIPTION1);
		description2 = dbs.readString(DESCRIPTION2);
		name = dbs.readString(NAME);
		phone = dbs.readString(PHONE);
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return (AdPPC) super.clone();
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		// Android looks up this static CREATOR when unparcelling; it starts from an empty AdPPC
		// and lets the inherited readFromParcel fill it.
		public AdPPC createFromParcel(Parcel in)
		{
			AdPPC ad = new AdPPC();
			ad.readFromParcel(in);
			return ad;
		}

		public AdPPC[] newArray(int size)
		{
			return new AdPPC[size];
		}

	};

}
