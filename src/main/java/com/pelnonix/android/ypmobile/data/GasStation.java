/*
 * Extends Business with the fields of one gas-price search listing. parse maps a JSON listing onto
 * inherited Business fields and station fields, and parseArray applies it to each array element.
 * The private helpers each read one JSON key and mostly return null when it is missing or empty.
 * getPrice, getDate and getPriceSource pick per-grade values from features for "regular",
 * "midgrade", "premium" and "diesel", and any other string falls back to unleaded; these three
 * need features to be non-null. getPriceIndicator picks among the station's own indicator fields
 * in the same way. marshall and unmarshall store a fixed subset of fields under string keys and do
 * not call the superclass, so of the inherited fields only impression is kept.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class GasStation extends Business {

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<GasStation>() {
		public GasStation createFromParcel(Parcel in) {
			GasStation result = new GasStation();
			result.readFromParcel(in);
			return result;
		}

		public GasStation[] newArray(int size) {
			return new GasStation[size];
		}
	};

	public String address1;
	public String address2;
	public String brandName;
	public String chainImagePath;
	public String city;
	public double distance;
	public BusinessFeatures features;
	public double latitude;
	public double longitude;
	public boolean open24Hours;
	public String phone;
	public String state;
	public String stationName;
	public String unleadedPriceIndicator;
	public String midgradePriceIndicator;
	public String premiumPriceIndicator;
	public String dieselPriceIndicator;
	public String ypid;
	public String zip;
	public boolean isGasStation;
	public boolean isFavorite;

	public static GasStation parse(JSONObject json)
	{
		// Prefers "coupons" when the key exists and otherwise uses "serp_coupons". If neither
		// holds an array, coupons stays unset.
		JSONArray coupons = json.optJSONArray(json.has("coupons") ? "coupons" : "serp_coupons");
		JSONObject features = json.optJSONObject("features");
		JSONObject impression = json.optJSONObject("impression_data");
		JSONObject hours = json.optJSONObject("hours");

		GasStation gasStation = new GasStation();
		gasStation.address = JSONUtil.optString(json, "address");
		// Both address fields come from "address". Only address is cleared later by omit_address,
		// while address1 keeps the value.
		gasStation.address1 = JSONUtil.optString(json, "address");
		String rateable = json.optString("rateable");
		// Only "true" or "1", ignoring case, counts as rateable. Any other value, including a
		// missing key, gives false.
		gasStation.rateable = (rateable != null) && (rateable.equalsIgnoreCase("true") || rateable.equalsIgnoreCase("1"));
		gasStation.ratingCount = json.optInt("rating_count");
		gasStation.averageRating = json.optDouble("average_rating", 0d);
		gasStation.city = JSONUtil.optString(json, "city");
		gasStation.chainImagePath = JSONUtil.optString(json, "chain_full_image_path");
		gasStation.claimed = parseClaimed(json);
		gasStation.closed = parseIsClosed(json);

		// Only "Y" or "y" sets the flag. Otherwise couponFlag keeps its default.
		if ("Y".equalsIgnoreCase(JSONUtil.optString(json, "coupon_flag")))
		{
			gasStation.couponFlag = true;
		}

		JSONObject customLink = json.optJSONObject("custom_link");
		if (customLink != null)
		{
			gasStation.customLabel = customLink.optString("label");
			gasStation.customLink = customLink.optString("link");
		}

		gasStation.displayCategories = parseDisplayCategories(json);
		gasStation.distance = json.optDouble("distance", 0);
		gasStation.externalUrl = parseExternalUrl(json);
		gasStation.headingText = json.optString("heading_text");
		// improvable is the inverse of itl_block, so a missing key gives true.
		gasStation.improvable = !json.optBoolean("itl_block", false);
		gasStation.latitude = json.optDouble("latitude", 0);

		// When is_paid is present it decides listingType ("advertiser" or "free") and listing_type
		// is ignored.
		if (json.has("is_paid"))
		{
			gasStation.listingType = json.optBoolean("is_paid") ? "advertiser" : "free";
		}
		else
		{
			gasStation.listingType = json.optString("listing_type");
		}

		gasStation.longitude = json.optDouble("longitude", 0);
		gasStation.mappable = json.optBoolean("mappable", false);

		// omit_address equal to "N" or "false", ignoring case, forces mappable to true; other
		// values leave the mappable key's result. The same key is read again as a boolean further
		// down to clear address.
		String omit_address = json.optString("omit_address");
		if (omit_address.equalsIgnoreCase("N"))
		{
			gasStation.mappable = true;
		}
		else if (omit_address.equalsIgnoreCase("false"))
		{
			gasStation.mappable = true;
		}

		// Besides returning the "data" media, this also sets media_total_count, coverPhoto and
		// logos on the station.
		gasStation.mediaData = parseMediaData(gasStation, json);
		gasStation.name = JSONUtil.optString(json, "name");
		// name and brandName are both copied from "name".
		gasStation.brandName = JSONUtil.optString(json, "name");
		gasStation.nearbyCategory = JSONUtil.optString(json, "nearby_category");
		gasStation.phone = JSONUtil.optString(json, "phone");
		gasStation.photos = parsePhotos(json);
		gasStation.state = JSONUtil.optString(json, "state");
		gasStation.zip = JSONUtil.optString(json, "zip");
		gasStation.ypid = JSONUtil.optString(json, "id");
		gasStation.isPaid = json.optBoolean("is_paid", false);

		// externalUrl, set earlier from external_url, is kept only when use_external_url is true.
		// A missing flag clears it.
		if (!json.optBoolean("use_external_url"))
		{
			gasStation.externalUrl = null;
		}

		if (json.optBoolean("omit_address"))
		{
			gasStation.address = null;
		}

		if (json.optBoolean("omit_phone"))
		{
			gasStation.phone = null;
		}

		if (coupons != null)
		{
			gasStation.coupons = BusinessCoupon.parseArray(coupons);
		}

		if (features != null)
		{
			gasStation.features = BusinessFeatures.parse(features);
		}

		// Impression data comes from impression_data when present, otherwise from the listing
		// object itself.
		if (impression != null)
		{
			gasStation.impression = BusinessImpression.parse(impression);
		}
		else
		{
			gasStation.impression = BusinessImpression.parse(json);
		}
		if (hours != null)
		{
			gasStation.hours = BusinessHours.parse(hours);
		}
		// Unlike most string keys here, open_now falls back to null, not an empty string.
		gasStation.openNow = json.optString("open_now", null);
		gasStation.open24Hours = json.optBoolean("open24_hours", false);
		gasStation.alsoClicked = parseAlsoClicked(json);
		gasStation.headings = parseHeadings(json);
		gasStation.headingCode = json.optString("heading_code");

		gasStation.unleadedPriceIndicator = json.optString("final_regular_fuel_indicator");
		gasStation.midgradePriceIndicator = json.optString("final_mid_fuel_indicator");
		gasStation.premiumPriceIndicator = json.optString("final_premium_fuel_indicator");
		gasStation.dieselPriceIndicator = json.optString("final_diesel_fuel_indicator");

		// if any of the fuel prices have value, then they are a gas station
		gasStation.isGasStation = gasStation.features != null
				&& (gasStation.features.unleadedPrice > 0 || gasStation.features.midgradePrice > 0
						|| gasStation.features.premiumPrice > 0 || gasStation.features.dieselPrice > 0);

		return gasStation;
	}

	/**
	 * Gives one station per array slot, in order. Each element must be a JSON object, since a null
	 * from optJSONObject would be dereferenced in parse.
	 */
	public static GasStation[] parseArray(JSONArray json)
	{
		GasStation[] businesses = new GasStation[json.length()];
		for (int i = 0; i < json.length(); i++)
		{
			businesses[i] = GasStation.parse(json.optJSONObject(i));
		}
		return businesses;
	}

	/**
	 * Returns null for a missing or empty array, never a zero-length array.
	 */
	private static String[] parseDisplayCategories(JSONObject json)
	{
		String[] display_categories = null;
		JSONArray temp = json.optJSONArray("display_categories");
		if (temp == null || temp.length() == 0)
			return null;

		display_categories = new String[temp.length()];
		for (int i = 0; i < temp.length(); i++)
		{
			display_categories[i] = temp.optString(i);
		}

		return display_categories;
	}

	/**
	 * Returns the first element of features.claimed, or null when features or claimed is missing
	 * or empty.
	 */
	private static String parseClaimed(JSONObject json)
	{
		JSONObject features = json.optJSONObject("features");
		if (features == null)
		{
			return null;
		}
		JSONArray claimedArray = features.optJSONArray("claimed");
		if (claimedArray == null || claimedArray.length() <= 0)
		{
			return null;
		}
		return claimedArray.optString(0);
	}

	/**
	 * Keeps codes 1 to 4 and 6 to 8 unchanged and maps 0, 5 and any other value to 0. A missing
	 * key reads as 0. Example: 7 stays 7, while 5 and 9 both become 0.
	 */
	private static int parseIsClosed(JSONObject json)
	{
		int closed = 0;
		int closedInt = json.optInt("business_closed_ind");
		switch (closedInt)
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 6:
			case 7:
			case 8:
				closed = closedInt;
				break;
			case 0:
			case 5:
			default:
				closed = 0;
				break;
		}
		return closed;
	}

	/**
	 * The URL is nested under an external_url object. A missing object gives null.
	 */
	private static String parseExternalUrl(JSONObject json)
	{
		JSONObject externalUrl = json.optJSONObject("external_url");
		if (externalUrl != null)
		{
			return JSONUtil.optString(externalUrl, "url");
		}
		return null;
	}

	/**
	 * Returns null and leaves the station's media fields untouched when there is no media object.
	 * covers and logos are read only when their keys exist.
	 */
	private static MediaData parseMediaData(GasStation bd, JSONObject json)
	{
		JSONObject mediaJSON = json.optJSONObject("media");
		if (mediaJSON != null)
		{
			bd.media_total_count = mediaJSON.optInt("total_count");
			if (mediaJSON.has("covers"))
			{
				bd.coverPhoto = parseMediaByType(mediaJSON, "covers");
			}
			if (mediaJSON.has("logos"))
			{
				bd.logos = parseMediaByType(mediaJSON, "logos");
			}
			return parseMediaByType(mediaJSON, "data");
		}

		return null;
	}

	/**
	 * Returns null for a missing or empty array, so callers see null rather than an empty
	 * MediaData.
	 */
	private static MediaData parseMediaByType(JSONObject json, String type)
	{
		JSONArray mediaJSON = json.optJSONArray(type);
		if (mediaJSON != null && mediaJSON.length() > 0)
		{
			return new MediaData(mediaJSON);
		}
		return null;
	}

	/**
	 * Returns null when img_paths is missing or empty. Otherwise conversion is left to
	 * BusinessPhoto.parseJSONArray.
	 */
	private static BusinessPhoto[] parsePhotos(JSONObject json)
	{
		BusinessPhoto[] images = null;
		JSONArray img_paths_json = json.optJSONArray("img_paths");
		if (img_paths_json == null || img_paths_json.length() == 0)
			return null;
		images = BusinessPhoto.parseJSONArray(img_paths_json);
		return images;
	}

	/**
	 * Reads the "syn_also_clicked" array as strings.
	 */
	private static String[] parseAlsoClicked(JSONObject json)
	{
		String[] alsoClicked = null;
		JSONArray temp = json.optJSONArray("syn_also_clicked");

		if (temp == null || temp.length() == 0)
			return null;

		alsoClicked = new String[temp.length()];
		// If getString throws, the trace is printed and the partly filled array is returned, with
		// null in every slot not yet reached.
		try
		{
			for (int i = 0; i < temp.length(); i++)
				alsoClicked[i] = temp.getString(i);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return alsoClicked;
	}

	/**
	 * Same rules as parseAlsoClicked: null for a missing or empty array, and a partly filled array
	 * if reading an element throws.
	 */
	private static String[] parseHeadings(JSONObject json)
	{
		String[] headings = null;
		JSONArray temp = json.optJSONArray("headings");
		if (temp == null || temp.length() == 0)
			return null;

		headings = new String[temp.length()];
		try
		{
			for (int i = 0; i < temp.length(); i++)
			{
				headings[i] = temp.getString(i);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return headings;
	}

	/**
	 * "regular", null and any unrecognised grade all return the unleaded source.
	 */
	public String getPriceSource(String gasType)
	{
		String priceSource;
		if ("midgrade".equals(gasType))
		{
			priceSource = features.midgradePriceSource;
		}
		else if ("premium".equals(gasType))
		{
			priceSource = features.premiumPriceSource;
		}
		else if ("diesel".equals(gasType))
		{
			priceSource = features.dieselPriceSource;
		}
		else
		// regular
		{
			priceSource = features.unleadedPriceSource;
		}
		return priceSource;
	}

	/**
	 * Keys must stay identical to those read in unmarshall. Note that open24Hours is stored under
	 * "open24_hours".
	 */
	@Override
	public byte[] marshall()
	{
		DataBlobStream stream = new DataBlobStream();
		stream.write("address1", address1);
		stream.write("address2", address2);
		stream.write("brandName", brandName);
		stream.write("chainImagePath", chainImagePath);
		stream.write("city", city);
		stream.write("distance", distance);
		stream.write("features", features);
		stream.write("impression", impression);
		stream.write("latitude", latitude);
		stream.write("longitude", longitude);
		stream.write("open24_hours", open24Hours);
		stream.write("phone", phone);
		stream.write("state", state);
		stream.write("stationName", stationName);
		stream.write("unleadedPriceIndicator", unleadedPriceIndicator);
		stream.write("midgradePriceIndicator", midgradePriceIndicator);
		stream.write("premiumPriceIndicator", premiumPriceIndicator);
		stream.write("dieselPriceIndicator", dieselPriceIndicator);
		stream.write("ypid", ypid);
		stream.write("zip", zip);
		stream.write("isGasStation", isGasStation);
		stream.write("isFavorite", isFavorite);
		return stream.marshall();
	}

	@Override
	public void unmarshall(byte[] buffer)
	{
		// Reads back exactly the keys written by marshall. Inherited fields other than impression
		// keep whatever values the new object already had.
		DataBlobStream stream = new DataBlobStream(buffer);
		address1 = stream.readString("address1");
		address2 = stream.readString("address2");
		brandName = stream.readString("brandName");
		chainImagePath = stream.readString("chainImagePath");
		city = stream.readString("city");
		distance = stream.readDouble("distance");
		features = stream.readDataBlob("features", BusinessFeatures.class);
		impression = stream.readDataBlob("impression", BusinessImpression.class);
		latitude = stream.readDouble("latitude");
		longitude = stream.readDouble("longitude");
		open24Hours = stream.readBoolean("open24_hours");
		phone = stream.readString("phone");
		state = stream.readString("state");
		stationName = stream.readString("stationName");
		unleadedPriceIndicator = stream.readString("unleadedPriceIndicator");
		midgradePriceIndicator = stream.readString("midgradePriceIndicator");
		premiumPriceIndicator = stream.readString("premiumPriceIndicator");
		dieselPriceIndicator = stream.readString("dieselPriceIndicator");
		ypid = stream.readString("ypid");
		zip = stream.readString("zip");
		isGasStation = stream.readBoolean("isGasStation");
		isFavorite = stream.readBoolean("isFavorite");
	}

	/**
	 * Any grade besides the three named ones, including null, gets the unleaded price.
	 * GasPricesResult treats 0.0 as no price and skips such stations.
	 */
	public double getPrice(String gasType)
	{

		if ("regular".equals(gasType))
		{
			return features.unleadedPrice;
		}
		if ("midgrade".equals(gasType))
		{
			return features.midgradePrice;
		}
		else if ("premium".equals(gasType))
		{
			return features.premiumPrice;
		}
		else if ("diesel".equals(gasType))
		{
			return features.dieselPrice;
		}
		else
		{
			return features.unleadedPrice;
		}
	}

	/**
	 * Only the unleaded fallback turns null into an empty string. The other grades return the
	 * field as stored, which can be null after unmarshall of a null value.
	 */
	public String getPriceIndicator(String gasType)
	{
		if ("midgrade".equals(gasType))
			return midgradePriceIndicator;
		else if ("premium".equals(gasType))
			return premiumPriceIndicator;
		else if ("diesel".equals(gasType))
			return dieselPriceIndicator;
		else
			return unleadedPriceIndicator == null ? "" : unleadedPriceIndicator;
	}

	/**
	 * Uses the same grade selection and unleaded fallback as getPrice. Each branch requires
	 * features to be non-null.
	 */
	public long getDate(String gastype)
	{
		if ("regular".equals(gastype))
		{
			return features.unleadedDate;
		}
		if ("midgrade".equals(gastype))
		{
			return features.midgradeDate;
		}
		else if ("premium".equals(gastype))
		{
			return features.premiumDate;
		}
		else if ("diesel".equals(gastype))
		{
			return features.dieselDate;
		}
		else
		{
			return features.unleadedDate;
		}
	}

}
