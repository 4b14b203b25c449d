/*
 * Extracts display attribution for a business from its JSON. It prefers the first
 * appearance_attributions entry and otherwise falls back to three parallel listing_attribution_*
 * string arrays. parse returns a BusinessAttribution on both paths, with fields left null where no
 * source supplied them. The four strings round-trip through a DataBlobStream.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessAttribution
		extends DataBlob
{

	public String attributionText;
	public String attributionSourceCode;
	public String attributionSource;
	public String attributionUrl;

	private static final String APPEARANCE_ATTRIBUTIONS = "appearance_attributions";
	private static final String APPEARANCE_ATTRIBUTION_TEXT = "appearance_attribution_text";
	private static final String APPEARANCE_ATTRIBUTION_SOURCE_CODE = "appearance_attribution_source_code";
	/**
	 * The constant named URL holds the logo key; its value becomes attributionUrl.
	 */
	private static final String APPEARANCE_ATTRIBUTION_URL = "appearance_attribution_logo";
	private static final String ATTRIBUTION_SOURCE = "attribution_source";

    private static final String LISTINGS_ATTRIBUTIONS_TEXT = "listing_attribution_text";
    private static final String LISTINGS_ATTRIBUTIONS_CODE = "listing_attribution_source_code";
    private static final String LISTINGS_ATTRIBUTIONS_LOGO = "listing_attribution_logo";

	public static BusinessAttribution parse(JSONObject businessObjectParent)
	{
        BusinessAttribution attribution = new BusinessAttribution();

		// The appearance path wins only when the array exists and its first element is a JSON
		// object; if the first element is of another type, parsing falls through to the listing
		// arrays. Fields missing from that object become empty strings through org.json's
		// optString.
		final JSONArray appearanceAttributionArray = businessObjectParent.optJSONArray(APPEARANCE_ATTRIBUTIONS);

		if (appearanceAttributionArray != null)
		{
			final JSONObject attributionItem = appearanceAttributionArray.optJSONObject(0);

			if (attributionItem != null)
			{
				attribution.attributionText = attributionItem.optString(APPEARANCE_ATTRIBUTION_TEXT);
				attribution.attributionSourceCode = attributionItem.optString(APPEARANCE_ATTRIBUTION_SOURCE_CODE);
				attribution.attributionUrl = attributionItem.optString(APPEARANCE_ATTRIBUTION_URL);
                attribution.attributionSource = attributionItem.optString(ATTRIBUTION_SOURCE);
                return attribution;
			}
		}

        // Fall back to the listing-level attribution arrays
        String[] listingAttributionText = JSONUtil.optStringArray(businessObjectParent, LISTINGS_ATTRIBUTIONS_TEXT);
        String[] listingAttributionSourceCode = JSONUtil.optStringArray(businessObjectParent, LISTINGS_ATTRIBUTIONS_CODE);
        String[] listingAttributionUrl = JSONUtil.optStringArray(businessObjectParent, LISTINGS_ATTRIBUTIONS_LOGO);

        // Each field takes index 0 of its own array, and only when that array is non-null, so the
        // three fields are filled independently. attributionSource is not set on this path.
        if(listingAttributionText != null)
            attribution.attributionText = listingAttributionText[0];

        if(listingAttributionSourceCode != null)
            attribution.attributionSourceCode = listingAttributionSourceCode[0];

        if(listingAttributionUrl != null)
            attribution.attributionUrl = listingAttributionUrl[0];

        return attribution;
	}

	@Override
	public byte[] marshall()
	{
		final DataBlobStream dbs = new DataBlobStream();

		// Blob keys are camelCase literals distinct from the JSON keys, and unmarshall reads back
		// the same four keys.
		dbs.write("attributionText", attributionText);
		dbs.write("attributionSourceCode", attributionSourceCode);
		dbs.write("attributionSource", attributionSource);
		dbs.write("attributionUrl", attributionUrl);

		return dbs.marshall();
	}

	@Override
	public void unmarshall(byte[] buffer)
	{
		final DataBlobStream dbs = new DataBlobStream(buffer);

		attributionText = dbs.readString("attributionText");
		attributionSourceCode = dbs.readString("attributionSourceCode");
		attributionSource = dbs.readString("attributionSource");
		attributionUrl = dbs.readString("attributionUrl");
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public BusinessAttribution createFromParcel(Parcel in)
		{
            // Android's unparcelling path: it starts from an empty instance and fills it through
            // the inherited readFromParcel.
            BusinessAttribution ba = new BusinessAttribution();
			ba.readFromParcel(in);
			return ba;
		}

		public BusinessAttribution[] newArray(int size)
		{
			return new BusinessAttribution[size];
		}
	};

}
