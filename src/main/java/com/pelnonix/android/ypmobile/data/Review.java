/*
 * Turns a rating object from a business rating response into a Review whose public fields the app
 * reads directly, and packs those fields into DataBlobStream bytes and back. parse(JSONObject,
 * int) unwraps the "rating" member and hands it to parse(JSONObject), which fills each field from
 * optional JSON keys and delegates nested parts to UserProfile, Business, Image and
 * RatingAttribute; parseArray applies it per element. marshall and unmarshall must agree on every
 * string key, and CREATOR rebuilds an instance from a Parcel through readFromParcel.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;
import com.pelnonix.android.ypmobile.util.UIUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Review extends DataBlob implements Serializable
{
	/**
	 * Construct a Review object from the rating object of the business rating
	 * response.
	 * 
	 * @param data
	 *            the JSON data
	 * @param dataSource
	 *            the source of the data that contains the rating object
	 * @return the parsed Review, or null if the source is unknown or has no
	 *         rating
	 * @throws JSONException
	 */
	public static Review parse(JSONObject data, int dataSource) throws JSONException
	{
		// Only source 1 is recognised. Any other value falls through to return null, and so does a
		// source-1 payload without a "rating" object.
		switch (dataSource)
		{
		case 1:
			JSONObject rating = data.optJSONObject("rating");
			if (rating == null)
				return null;

			return Review.parse(rating);
		}

		return null;
	}

	/**
	 * Construct a Review object from the rating JSON object found in the
	 * business rating response.
	 * 
	 * @param jObj
	 *            the rating JSON object
	 * @return the parsed review
	 * @throws JSONException
	 */
	public static Review parse(JSONObject jObj) throws JSONException
	{
		// A new formatter per call means no SimpleDateFormat instance is shared between parses,
		// which matters because SimpleDateFormat is not thread-safe. This pattern expects a 'T'
		// between date and time and a numeric zone offset right after the seconds; the alternate
		// pattern expects spaces instead.
		SimpleDateFormat sdFmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ", Locale.US);

		SimpleDateFormat sdFmtAlternate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZ", Locale.US);

		Review obj = new Review();

		try
		{
			// The 'T' form is tried first and the space form second. A missing "created_at" makes
			// getString throw, and the outer catch leaves createdAt null. If both patterns reject
			// the text, both stack traces are printed and createdAt also stays null.
			obj.createdAt = sdFmt.parse(jObj.getString("created_at"));
		}
		catch (ParseException ex)
		{
			try
			{
				obj.createdAt = sdFmtAlternate.parse(jObj.getString("created_at"));
			}
			catch (ParseException ex2)
			{
				ex.printStackTrace();
				ex2.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
		}

		// optInt gives 0 when the key is missing or not numeric, so authorUserId stays null unless
		// the id is positive; for example, 42 becomes "42".
		int userId = jObj.optInt("author_user_id");
		if (userId > 0)
		{
			obj.authorUserId = Integer.toString(userId);
		}
		obj.authorName = JSONUtil.optString(jObj, "author_name");
		obj.id = JSONUtil.optString(jObj, "id");

		obj.promoId = jObj.optInt("promo_id");

		obj.body = JSONUtil.optString(jObj, "body");

		// "value" wins over "rating" when both keys exist. optDouble returns NaN for a missing or
		// non-numeric value, so rating is NaN when neither key holds a number.
		if (jObj.has("value"))
			obj.rating = jObj.optDouble("value");
		else
			obj.rating = jObj.optDouble("rating");

		obj.subject = JSONUtil.optString(jObj, "subject");

		obj.source = JSONUtil.optString(jObj, "review_source");

		obj.photoCount = jObj.optInt("image_count");

		obj.currentUserMarkedHelpful = jObj.optBoolean("current_user_marked_helpful");

		obj.currentUserFollowing = jObj.optBoolean("current_user_following");

		// When either array is absent, ratingAttributes or linkedImageArray is left null rather
		// than empty.
		JSONArray ratingAttributeScores = jObj.optJSONArray("rating_attribute_scores");
		if (ratingAttributeScores != null)
			obj.ratingAttributes = Review.parseRatingAttributes(ratingAttributeScores);

		JSONArray images = jObj.optJSONArray("images");
		if (images != null)
			obj.linkedImageArray = Review.parseReviewImages(images);

		JSONObject ratingResponse = jObj.optJSONObject("rating_response");
		if (ratingResponse != null)
		{
			// The owner response body goes through UIUtil.handleHtml. Both response dates accept
			// only the space-separated pattern. Each date has its own try, so a bad created_at
			// does not stop updated_at from being read; a failure leaves that date null without
			// logging.
			obj.responseBody = UIUtil.handleHtml(JSONUtil.optString(ratingResponse, "body"));

			SimpleDateFormat sdFmtResponse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZ",
					Locale.US);

			try
			{
				obj.responseCreatedAt = sdFmtResponse.parse(ratingResponse.getString("created_at"));
			}
			catch (ParseException ex)
			{
			}
			catch (JSONException ex)
			{
			}

			try
			{
				obj.responseUpdatedAt = sdFmtResponse.parse(ratingResponse.getString("updated_at"));
			}
			catch (ParseException ex)
			{
			}
			catch (JSONException ex)
			{
			}
		}

		// User Profile
		JSONObject userInfo = jObj.optJSONObject("user_info");

		if (userInfo != null)
		{
			obj.userProfile = UserProfile.parse(userInfo);

			// When the profile's last name is "none" in any letter case, the displayed name is cut
			// to the first name and overrides author_name; for example, first "Ann" with last
			// "NONE" gives authorName "Ann".
			if (obj.userProfile.firstName != null && obj.userProfile.lastName != null
					&& "none".equals(obj.userProfile.lastName.toLowerCase()))
				obj.authorName = obj.userProfile.firstName;
		}

		// Business
		try
		{
			// getJSONObject throws when "business" is missing or not an object. The catch then
			// skips this whole block, leaving business and srpImgShaFullPath null and the review's
			// own images as they were.
			JSONObject business = jObj.getJSONObject("business");

			obj.business = Business.parse(business);

			// Only the first img_paths entry supplies the full image path.
			JSONArray imgPaths = business.optJSONArray("img_paths");
			if (imgPaths != null && imgPaths.length() > 0)
				obj.srpImgShaFullPath = imgPaths.optJSONObject(0).optString("full_image_path");

			// Images found under the business replace any images parsed earlier from the review's
			// own "images" array.
			if (business.has("images"))
				obj.linkedImageArray = Review.parseReviewImages(business.optJSONArray("images"));

		}
		catch (JSONException ex)
		{
			// Ignore
		}

		obj.ypid = jObj.optInt("ypid");

		obj.value = jObj.optInt("value");

		obj.promoId = jObj.optInt("promo_id");

		obj.verified = jObj.optBoolean("verified");

		try
		{
			// get throws when "suppressed" is absent, which leaves suppressed false. An Integer
			// maps 0 to false and any other number to true, so 2 gives true. Any other type goes
			// through optBoolean, which also accepts the strings "true" and "false".
			Object suppressed = jObj.get("suppressed");

			if (suppressed instanceof Integer)
			{
				obj.suppressed = (jObj.optInt("suppressed") == 0 ? false : true);
			}
			else
			{
				obj.suppressed = jObj.optBoolean("suppressed");
			}
		}
		catch (JSONException e)
		{
		}
		obj.thumbsUp = jObj.optInt("thumbs_up");
		return obj;
	}

	public static Review[] parseArray(JSONArray jArray) throws JSONException
	{
		// The result has one slot per input element. An element that is not an object leaves its
		// slot null, so callers must check for null; an empty array gives an empty result.
		Review[] results = new Review[jArray.length()];
		int length = jArray.length();
		for (int i = 0; i < length; i++)
		{
			JSONObject obj = jArray.optJSONObject(i);
			if (obj != null)
			{
				results[i] = Review.parse(obj);
			}
		}
		return results;
	}

	private static RatingAttribute[] parseRatingAttributes(JSONArray scores)
	{
		// Builds one attribute per entry, in order. Missing keys fall back to the opt defaults of
		// 0, "" and false.
		RatingAttribute[] attributes = new RatingAttribute[scores.length()];
		for (int j = 0; j < scores.length(); j++)
		{
			JSONObject score = scores.optJSONObject(j);
			RatingAttribute ra = new RatingAttribute();
			ra.id = score.optInt("id");
			ra.name = score.optString("name");
			ra.score = score.optInt("score");
			ra.active = score.optBoolean("active");
			attributes[j] = ra;
		}
		return attributes;
	}

	private static Image[] parseReviewImages(JSONArray imageJsonArray)
	{

		Image[] imageArray = null;

		// Null or empty input returns null, not an empty array.
		if (imageJsonArray != null && imageJsonArray.length() > 0)
		{
			imageArray = new Image[imageJsonArray.length()];
			for (int i = 0; i < imageJsonArray.length(); i++)
			{
				JSONObject imageJson = imageJsonArray.optJSONObject(i);
				imageArray[i] = new Image(imageJson);
			}
		}

		return imageArray;
	}

	public Date createdAt = null;
	public Date updatedAt = null;
	public Date responseCreatedAt = null;
	public Date responseUpdatedAt = null;

	public String authorUserId = null;
	public String authorName = null;
	public String body = null;

	public boolean currentUser = false;
	public String id = null;

	public Image[] linkedImageArray = null;

	public int promoId = 0;
	public double rating = 0;

	public RatingAttribute[] ratingAttributes = null;

	public String responseBody = null;

	public String source = null;

	public String subject = null;
	public boolean suppressed = false;
	public String suppressReason = null;
	public UserProfile userProfile = null;

	public String businessName = null;
	public String businessYpId = null;
	public String businessPhone = null;
	public String businessListingId = null;
	public String businessAddress = null;
	public String businessZip = null;
	public String businessCity = null;
	public String businessState = null;
	public String businessRequestId = null;
	public String businessHeadingText = null;
	public String businessHeadingCode = null;
	/**
	 * This is a boxed Double. marshall unboxes it with doubleValue, so it must not be null when
	 * marshall is called.
	 */
	public Double businessAverageRating = 0d;
	public String businessListingType = null;

	public boolean currentUserFollowing;
	public boolean currentUserMarkedHelpful;

	public int photoCount;

	public String srpImgShaFullPath = null;

	public double distance;

	/**
	 * transient only keeps business out of Java serialization. marshall still writes it into the
	 * DataBlobStream.
	 */
	public transient Business business;

	public String listingType;
	
	public String externalUrl;
	
	public int tier;
	
	public String webSite;
	
	public int ypid = 0;
	
	public int value = 0;
	
	public boolean verified = false;
	
	public int thumbsUp = 0;
	
	/**
	 * Creates an empty Review and lets DataBlob's readFromParcel fill it from the parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		@Override
		public Review[] newArray(int size)
		{
			return new Review[size];
		}

		@Override
		public Review createFromParcel(Parcel source)
		{
			Review obj = new Review();
			obj.readFromParcel(source);

			return obj;
		}
	};

	/**
	 * 0L stands for a null date and readDate turns 0 back into null, so the two helpers must stay
	 * paired. A Date at exactly the epoch also reads back as null.
	 */
	private void writeDate(DataBlobStream stream, String key, Date date)
	{
		if (date != null)
			stream.write(key, date.getTime());
		else
			stream.write(key, 0L);
	}

	@Override
	public byte[] marshall()
	{
		// Each field is written under a string key that unmarshall reads back. A field not written
		// here, such as businessName, distance or listingType, returns at its default. Some keys
		// differ from the field names: srpImgShaFullPath uses "imgFullPath", source uses
		// "reviewSource", and the helpful and following flags use "markedHelpful" and
		// "markedFollowing".
		DataBlobStream stream = new DataBlobStream();

		stream.write("authorName", authorName);
		stream.write("authorUserId", authorUserId);
		stream.write("body", body);
		stream.write("currentUser", currentUser);

		writeDate(stream, "createdAt", createdAt);
		writeDate(stream, "updatedAt", updatedAt);
		writeDate(stream, "responseCreatedAt", responseCreatedAt);
		writeDate(stream, "responseUpdatedAt", responseUpdatedAt);

		stream.write("id", id);

		stream.write("linkedImageArray", linkedImageArray);

		stream.write("promoId", promoId);
		stream.write("photoCount", photoCount);

		stream.write("rating", rating);

		stream.write("ratingAttributes", ratingAttributes);

		stream.write("imgFullPath", srpImgShaFullPath);
		stream.write("responseBody", responseBody);

		stream.write("reviewSource", source);

		stream.write("subject", subject);

		stream.write("suppressed", suppressed);
		stream.write("suppressReason", suppressReason);

		stream.write("userProfile", userProfile);

		stream.write("markedHelpful", currentUserMarkedHelpful);
		stream.write("markedFollowing", currentUserFollowing);

		stream.write("businessRequestId", businessRequestId);
		stream.write("businessHeadingText", businessHeadingText);
		stream.write("businessHeadingCode", businessHeadingCode);
		stream.write("businessAverageRating", businessAverageRating.doubleValue());
		stream.write("businessListingType", businessListingType);

		stream.write("business", business);
		
		stream.write("ypid", ypid);
		
		stream.write("value", value);
		
		stream.write("verified", verified);
		
		stream.write("thumbsUp", thumbsUp);

		return stream.marshall();
	}

	private Date readDate(DataBlobStream stream, String key)
	{
		long time = stream.readLong(key);
		if (time == 0)
			return null;

		return new Date(time);
	}

	@Override
	public void unmarshall(byte[] data)
	{
		// Each read uses the key of the matching write in marshall. The stored double for
		// businessAverageRating is boxed back into a Double.
		DataBlobStream stream = new DataBlobStream(data);

		authorUserId = stream.readString("authorUserId");
		authorName = stream.readString("authorName");
		body = stream.readString("body");
		currentUser = stream.readBoolean("currentUser");

		createdAt = readDate(stream, "createdAt");
		updatedAt = readDate(stream, "updatedAt");
		responseCreatedAt = readDate(stream, "responseCreatedAt");
		responseUpdatedAt = readDate(stream, "responseUpdatedAt");

		id = stream.readString("id");

		linkedImageArray = stream.readDataBlobArray("linkedImageArray", Image.class);

		promoId = stream.readInt("promoId");
		photoCount = stream.readInt("photoCount");

		rating = stream.readDouble("rating");

		responseBody = stream.readString("responseBody");

		ratingAttributes = stream.readDataBlobArray("ratingAttributes",
				RatingAttribute.class);

		source = stream.readString("reviewSource");

		srpImgShaFullPath = stream.readString("imgFullPath");

		subject = stream.readString("subject");
		suppressed = stream.readBoolean("suppressed");

		userProfile = stream.readDataBlob("userProfile", UserProfile.class);

		businessRequestId = stream.readString("businessRequestId");
		businessHeadingText = stream.readString("businessHeadingText");
		businessHeadingCode = stream.readString("businessHeadingCode");
		businessAverageRating = stream.readDouble("businessAverageRating");
		businessListingType = stream.readString("businessListingType");

		business = stream.readDataBlob("business", Business.class);
		
		ypid = stream.readInt("ypid");
		
		value = stream.readInt("value");
		
		verified = stream.readBoolean("verified");
		
		suppressReason = stream.readString("suppressReason");
		
		userProfile = stream.readDataBlob("userProfile", UserProfile.class);
		
		currentUserMarkedHelpful = stream.readBoolean("markedHelpful");
		currentUserFollowing = stream.readBoolean("markedFollowing");
		
		thumbsUp = stream.readInt("thumbsUp");
	}
}
