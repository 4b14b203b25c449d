/*
 * Models a coupon offered by a business, built from a coupon JSON object, with optional nested
 * coupon options parsed recursively as coupons of the same type. parse reads the top-level fields
 * first. It then reads the "coupon_attributes" object for discount, description, image and
 * options, then personalization, then an optional nested business. marshall and unmarshall store
 * the same fields under matching keys in a DataBlobStream blob, including the nested impression
 * and options. CREATOR rebuilds instances from a Parcel.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields that parse does not set keep Java defaults: null, 0, 0.0 or false.
 */
public class BusinessCoupon extends DataBlob {
    /**
     * Alternative versions of this coupon. parse leaves this null when the JSON has no options or
     * only an empty array, rather than storing a zero-length array.
     */
    public BusinessCoupon[] couponOptions;
    public String address;
    public double averageRating;
    public Business business;
    public String city;
    public String couponCode;
    public String descBullets;
    public String descHeader;
    public String description;
    public String disclaimer;
    public String discountPercentage;
    public String discountPriceDollars;
    public double distance;
    public Double estimatedDollars;
    public String expirationDate;
    public String id;
    public String imageUrl;
    public BusinessImpression impression;
    public boolean inMyBook;
    public String listingType;
    public String name;
    public String phone;
    public int ratingCount;
    public String sourceCode;
    public String state;
    public int tier;
    public String title;
    public String url;
    public String zip;

    public static BusinessCoupon parse(JSONObject couponJson) {
        BusinessCoupon coupon = new BusinessCoupon();
        // The coupon code comes from a separate "coupon_attrs" object, not from the
        // "coupon_attributes" object read below.
        coupon.couponCode = parseCouponCode(couponJson);
        coupon.id = JSONUtil.optString(couponJson, "id");
        coupon.sourceCode = JSONUtil.optString(couponJson, "coupon_source_code");
        coupon.url = JSONUtil.optString(couponJson, "coupon_url");
        coupon.title = JSONUtil.optString(couponJson, "coupon_title");
        coupon.description = JSONUtil.optString(couponJson, "coupon_description");
        coupon.disclaimer = JSONUtil.optString(couponJson, "coupon_disclaimer");
        coupon.expirationDate = JSONUtil.optString(couponJson, "coupon_expiration_date");
        // optDouble falls back to 0.0 when the key is missing or not a number, so after parse this
        // field is never null.
        coupon.estimatedDollars = Double.valueOf(couponJson.optDouble("coupon_estimated_dollars", 0.0d));
        JSONObject attributes = couponJson.optJSONObject("coupon_attributes");
        if (attributes != null) {
            if (attributes.has("coupon_options")) {
                coupon.couponOptions = parseCouponOptions(attributes.optJSONArray("coupon_options"));
            }
            coupon.discountPercentage = JSONUtil.optString(attributes, "coupon_discount_percentage");
            // The raw percentage is rounded to a whole-number string, so "33.4" becomes "33".
            coupon.discountPercentage = roundValue(coupon.discountPercentage);
            coupon.descBullets = JSONUtil.optString(attributes, "coupon_desc_bullets");
            coupon.descHeader = JSONUtil.optString(attributes, "coupon_desc_header");
            coupon.imageUrl = JSONUtil.optString(attributes, "coupon_full_image_path");
            // The full image path wins; the plain image URL is used only when the full path is
            // null or empty.
            if (TextUtils.isEmpty(coupon.imageUrl)) {
                coupon.imageUrl = JSONUtil.optString(attributes, "coupon_image_url");
            }
            coupon.discountPriceDollars = JSONUtil.optString(attributes, "coupon_price_dollars");
        }
        JSONObject personalization = couponJson.optJSONObject("personalization");
        if (personalization != null) {
            // optBoolean gives false when the key is absent.
            coupon.inMyBook = personalization.optBoolean("in_my_book");
        }
        try {
            // getJSONObject throws when "business" is missing or not an object, and the catch
            // below then leaves business null.
            coupon.business = Business.parse(couponJson.getJSONObject("business"));
        } catch (JSONException e) {
            // the business object is optional
        }
        return coupon;
    }

    /**
     * Rounds with Math.round, so halves go up: "12.5" gives "13" and "-12.5" gives "-12". Null or
     * empty input gives null. Text that is not a number makes parseDouble throw
     * NumberFormatException, which parse does not catch.
     */
    private static String roundValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            return String.valueOf(Math.round(Double.valueOf(Double.parseDouble(value)).doubleValue()));
        }
        return null;
    }

    public static BusinessCoupon[] parseArray(JSONArray array) {
        // The output length matches the input, and elements that are not JSON objects leave null
        // slots.
        BusinessCoupon[] coupons = new BusinessCoupon[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject couponJson = array.optJSONObject(i);
            if (couponJson != null) {
                coupons[i] = parse(couponJson);
            }
        }
        return coupons;
    }

    private static BusinessCoupon[] parseCouponOptions(JSONArray array) {
        if (array != null && array.length() > 0) {
            // Options reuse the full coupon parser, so each option may carry its own options and
            // business.
            return parseArray(array);
        }
        return null;
    }

    /**
     * Returns the trimmed "coupon_code" from "coupon_attrs", so "  SAVE10 " gives "SAVE10". It
     * returns null when that object or value is missing or contains only whitespace.
     */
    private static String parseCouponCode(JSONObject couponJson) {
        JSONObject couponAttributes = couponJson.optJSONObject("coupon_attrs");
        if (couponAttributes == null) {
            return null;
        }
        String parsedCode = JSONUtil.optString(couponAttributes, "coupon_code");
        if (parsedCode == null) {
            return null;
        }
        parsedCode = parsedCode.trim();
        if (parsedCode.isEmpty()) {
            return null;
        }
        return parsedCode;
    }

    public byte[] marshall() {
        DataBlobStream stream = new DataBlobStream();
        // These are blob keys, not JSON keys, and each must match the one read in unmarshall; for
        // example, "source_code" here stands for "coupon_source_code" in the JSON.
        stream.write("couponCode", this.couponCode);
        stream.write("id", this.id);
        stream.write("source_code", this.sourceCode);
        stream.write("url", this.url);
        stream.write("title", this.title);
        stream.write("description", this.description);
        stream.write("disclaimer", this.disclaimer);
        stream.write("expiration_date", this.expirationDate);
        stream.write("estimated_dollars", this.estimatedDollars.doubleValue());
        stream.write("discount_percentage", this.discountPercentage);
        stream.write("description_bullets", this.descBullets);
        stream.write("description_header", this.descHeader);
        stream.write("imageUrl", this.imageUrl);
        stream.write("discount_price_dollars", this.discountPriceDollars);
        stream.write("inMyBook", this.inMyBook);
        // Business details are stored flat under "biz"-prefixed keys, alongside the coupon's own
        // fields.
        stream.write("bizName", this.name);
        stream.write("bizAddress", this.address);
        stream.write("bizCity", this.city);
        stream.write("bizState", this.state);
        stream.write("bizZip", this.zip);
        stream.write("bizPhone", this.phone);
        stream.write("bizDistance", this.distance);
        stream.write("bizAvgRating", this.averageRating);
        stream.write("bizRatingCount", this.ratingCount);
        stream.write("bizImpression", this.impression);
        stream.write("bizTier", this.tier);
        stream.write("bizListingType", this.listingType);
        // Nested options are written as a DataBlob array and read back with readDataBlobArray
        // using BusinessCoupon.class.
        stream.write("coupon_options", this.couponOptions);
        return stream.marshall();
    }

    public void unmarshall(byte[] blob) {
        DataBlobStream stream = new DataBlobStream(blob);
        this.couponCode = stream.readString("couponCode");
        this.id = stream.readString("id");
        this.sourceCode = stream.readString("source_code");
        this.url = stream.readString("url");
        this.title = stream.readString("title");
        this.description = stream.readString("description");
        this.disclaimer = stream.readString("disclaimer");
        this.expirationDate = stream.readString("expiration_date");
        this.estimatedDollars = stream.readDouble("estimated_dollars");
        this.discountPercentage = stream.readString("discount_percentage");
        this.descBullets = stream.readString("description_bullets");
        this.descHeader = stream.readString("description_header");
        this.imageUrl = stream.readString("imageUrl");
        this.discountPriceDollars = stream.readString("discount_price_dollars");
        this.inMyBook = stream.readBoolean("inMyBook");
        this.name = stream.readString("bizName");
        this.address = stream.readString("bizAddress");
        this.city = stream.readString("bizCity");
        this.state = stream.readString("bizState");
        this.zip = stream.readString("bizZip");
        this.phone = stream.readString("bizPhone");
        this.distance = stream.readDouble("bizDistance");
        this.averageRating = stream.readDouble("bizAvgRating");
        this.ratingCount = stream.readInt("bizRatingCount");
        this.impression = stream.readDataBlob("bizImpression", BusinessImpression.class);
        this.tier = stream.readInt("bizTier");
        this.listingType = stream.readString("bizListingType");
        this.couponOptions = stream.readDataBlobArray("coupon_options", BusinessCoupon.class);
    }

    /**
     * Creates an empty coupon and lets the inherited readFromParcel fill it; newArray returns an
     * array of nulls of the requested size.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<BusinessCoupon>() {
        public BusinessCoupon createFromParcel(Parcel source) {
            BusinessCoupon returnVal = new BusinessCoupon();
            returnVal.readFromParcel(source);
            return returnVal;
        }

        public BusinessCoupon[] newArray(int size) {
            return new BusinessCoupon[size];
        }
    };
}
