/*
 * Turns a business's feature JSON into a DataBlob of string arrays plus fuel prices, price times
 * and price sources for each grade, and round-trips it through DataBlobStream. parse copies each
 * list field with JSONUtil.optStringArray, then reads final fuel prices and their times through
 * getFuelPrice and getFuelDate, which share the static formatter. A price whose source is present
 * but is not OPIS is reset to 0 once it is older than seven days, unless the matching raw price
 * key holds a non-zero value. marshall and unmarshall pair every stored field with a string key,
 * and CREATOR rebuilds instances from a Parcel.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessFeatures extends DataBlob {

    /**
     * Shared by every getFuelDate call, and parse sets its zone to UTC before the first date is
     * read. The trailing z in the pattern means each time string must end with a zone name to
     * parse.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
	public String[] alcohol;
	public String[] ambiance;
	public String[] attire_type;
	public String[] attribution_image_url;
	public String[] business_history;
	
	public String[] bbb_accreditation;

    public String[] bbb_grade;

    public String[] bbb_review_url;
    public String[] cuisine;
	public String[] features;
	public String[] food_service;
	public String[] medium_description;
	public String[] parking;
	public String[] seating;
	public String[] social_networks;
	public String[] tripAdvisor_avg_rating;
	public String[] tripAdvisor_review_count;
	
	public String[] userId = null;
	public String[] wheelchair_accessible;
	public BusinessCTA[] business_cta;
	public String[] amenities; //From Uber_service
	public BusinessActions actions;
	
	/**
	 * Final fuel prices for each grade. 0 means there is no usable price, either because the key
	 * was absent or because parse dropped an expired price that was not from OPIS.
	 */
	public double unleadedPrice = 0;
	public double midgradePrice = 0;
	public double premiumPrice = 0;
	public double dieselPrice = 0;
	
	/**
	 * Epoch milliseconds parsed from the final_*_fuel_price_time strings, or 0 when the time is
	 * missing or unparseable.
	 */
	public long unleadedDate = 0;
	public long midgradeDate = 0;
	public long premiumDate = 0;
	public long dieselDate = 0;
	
	/**
	 * First element of the final_*_fuel_price_source arrays, or null when that array is absent or
	 * empty. A value of OPIS, in any letter case, exempts the price from expiry.
	 */
	public String unleadedPriceSource = null;
	public String midgradePriceSource = null;
	public String premiumPriceSource = null;
	public String dieselPriceSource = null;
	
	/**
	 * First element of the moved_to array, left null when that array is absent or empty.
	 */
	public String movedTo = null;
	/**
	 * Builds an instance from one JSON object: each string-array field gets whatever
	 * JSONUtil.optStringArray returns for its key, and the fuel fields are then checked for
	 * expiry. A non-numeric fuel price string makes Double.parseDouble throw NumberFormatException
	 * out of this method.
	 */
	public static BusinessFeatures parse(JSONObject jBusinessFeatures) {

        // Read here but only applied near the end, and only when present, so business_cta stays
        // null for listings without a cta array.
        JSONArray jCTAs = jBusinessFeatures.optJSONArray("cta");

		BusinessFeatures businessFeatures = new BusinessFeatures();

		businessFeatures.alcohol = JSONUtil.optStringArray(jBusinessFeatures, "alcohol");
		businessFeatures.ambiance = JSONUtil.optStringArray(jBusinessFeatures, "ambiance");
		businessFeatures.attire_type = JSONUtil.optStringArray(jBusinessFeatures, "attire_type");
		businessFeatures.attribution_image_url = JSONUtil.optStringArray(jBusinessFeatures, "attribution_image_url");
		businessFeatures.business_history = JSONUtil.optStringArray(jBusinessFeatures, "business_history");
        businessFeatures.bbb_grade = JSONUtil.optStringArray(jBusinessFeatures, "bbb_grade");
        businessFeatures.bbb_accreditation = JSONUtil.optStringArray(jBusinessFeatures, "bbb_accreditation");
        businessFeatures.bbb_review_url = JSONUtil.optStringArray(jBusinessFeatures, "bbb_review_url");


		
		businessFeatures.cuisine = JSONUtil.optStringArray(jBusinessFeatures, "cuisine");
		businessFeatures.features = JSONUtil.optStringArray(jBusinessFeatures, "features");
		
		businessFeatures.food_service = JSONUtil.optStringArray(jBusinessFeatures, "food_service");
		businessFeatures.medium_description = JSONUtil.optStringArray(jBusinessFeatures, "medium_description");
		businessFeatures.parking = JSONUtil.optStringArray(jBusinessFeatures, "parking");
		businessFeatures.seating = JSONUtil.optStringArray(jBusinessFeatures, "seating");
		businessFeatures.social_networks = JSONUtil.optStringArray(jBusinessFeatures, "social_networks");
		// The JSON keys use a tra_ prefix while the fields spell out tripAdvisor; marshall also
		// writes the tra_ keys.
		businessFeatures.tripAdvisor_review_count  = JSONUtil.optStringArray(jBusinessFeatures, "tra_review_count");
		businessFeatures.tripAdvisor_avg_rating = JSONUtil.optStringArray(jBusinessFeatures, "tra_average_rating");
		businessFeatures.userId = JSONUtil.optStringArray(jBusinessFeatures, "user_id");
		
		businessFeatures.wheelchair_accessible = JSONUtil.optStringArray(jBusinessFeatures, "wheelchair_accessible");

        // Final prices; 0 when not set.

        businessFeatures.unleadedPrice = getFuelPrice(jBusinessFeatures, "final_regular_fuel_price");
        businessFeatures.midgradePrice = getFuelPrice(jBusinessFeatures, "final_mid_fuel_price");
        businessFeatures.premiumPrice = getFuelPrice(jBusinessFeatures, "final_premium_fuel_price");
        businessFeatures.dieselPrice = getFuelPrice(jBusinessFeatures, "final_diesel_fuel_price");

        //Get fuel dates. Used to determine if price is valid
        //Dates and prices will be 0 if no final prices are set
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The formatter's zone must be set before these calls, because getFuelDate parses through
        // that one shared instance.
        businessFeatures.unleadedDate = getFuelDate(jBusinessFeatures, "final_regular_fuel_price_time");
        businessFeatures.midgradeDate = getFuelDate(jBusinessFeatures, "final_mid_fuel_price_time");
        businessFeatures.premiumDate = getFuelDate(jBusinessFeatures, "final_premium_fuel_price_time");
        businessFeatures.dieselDate = getFuelDate(jBusinessFeatures, "final_diesel_fuel_price_time");

        // One clock reading serves all four grades, so every price is judged against the same
        // moment.
        long now = System.currentTimeMillis();
        // 1000*60*60*24*7 = 604,800,000 ms, which fits in an int before it is widened to long. A
        // price updated 8 days ago gives now - date = 691,200,000, so it counts as expired; one
        // updated 6 days ago gives 518,400,000 and does not.
        long expire = 1000 * 60 * 60 * 24 * 7; //Time until a non verified price expires in ms from last update

        // Expiry is only checked when a source array is present; with no source the final price is
        // kept whatever its age.
        String[] fuelSource = JSONUtil.optStringArray(jBusinessFeatures, "final_regular_fuel_price_source");
        if (fuelSource != null && fuelSource.length > 0) {
            businessFeatures.unleadedPriceSource = fuelSource[0];
            if (!"OPIS".equalsIgnoreCase(businessFeatures.unleadedPriceSource)) {
                // A missing or unparseable time leaves the date at 0, so now - 0 always exceeds
                // expire. An undated price whose source is not OPIS is therefore dropped unless
                // the raw price is non-zero. The raw price only guards the final price and never
                // replaces it.
                if (now - businessFeatures.unleadedDate > expire) {
                    //Drop an expired non verified price unless a raw price is present
                    if (getFuelPrice(jBusinessFeatures, "regular_fuel_price") == 0) {
                        businessFeatures.unleadedPrice = 0;
                    }
                }
            }
        }

        // Same rule for midgrade. The raw key here is mid_grade_fuel_price, which does not follow
        // the pattern of the final key's name.
        fuelSource = JSONUtil.optStringArray(jBusinessFeatures, "final_mid_fuel_price_source");
        if (fuelSource != null && fuelSource.length > 0) {
            businessFeatures.midgradePriceSource = fuelSource[0];
            if (!"OPIS".equalsIgnoreCase(businessFeatures.midgradePriceSource)) {
                if (now - businessFeatures.midgradeDate > expire) {
                    if (getFuelPrice(jBusinessFeatures, "mid_grade_fuel_price") == 0) {
                        businessFeatures.midgradePrice = 0;
                    }
                }
            }
        }

        fuelSource = JSONUtil.optStringArray(jBusinessFeatures, "final_premium_fuel_price_source");
        if (fuelSource != null && fuelSource.length > 0) {
            businessFeatures.premiumPriceSource = fuelSource[0];
            if (!"OPIS".equalsIgnoreCase(businessFeatures.premiumPriceSource)) {
                if (now - businessFeatures.premiumDate > expire) {
                    if (getFuelPrice(jBusinessFeatures, "premium_fuel_price") == 0) {
                        businessFeatures.premiumPrice = 0;
                    }
                }
            }
        }

        fuelSource = JSONUtil.optStringArray(jBusinessFeatures, "final_diesel_fuel_price_source");
        if (fuelSource != null && fuelSource.length > 0) {
            businessFeatures.dieselPriceSource = fuelSource[0];
            if (!"OPIS".equalsIgnoreCase(businessFeatures.dieselPriceSource)) {
                if (now - businessFeatures.dieselDate > expire) {
                    if (getFuelPrice(jBusinessFeatures, "diesel_fuel_price") == 0) {
                        businessFeatures.dieselPrice = 0;
                    }
                }
            }
        }

        BusinessActions actions = BusinessActions.parse(jBusinessFeatures);
		businessFeatures.actions = actions;

        String[] movedTo = JSONUtil.optStringArray(jBusinessFeatures, "moved_to");

        if (movedTo != null && movedTo.length > 0) {
            businessFeatures.movedTo = movedTo[0];
        }

        if (jCTAs != null) {
            businessFeatures.business_cta = BusinessCTA.parseArray(jCTAs);
        }

        //uber cta form of amenities
        businessFeatures.amenities = JSONUtil.optStringArray(jBusinessFeatures, "uber_service");
		return businessFeatures;
	}

    /**
     * Returns the first element of the key's array parsed as a double, or 0 when the array is
     * absent or empty. Callers therefore cannot tell a real price of 0 from a missing one.
     */
    private static double getFuelPrice(JSONObject json, String key) {
        String[] prices = JSONUtil.optStringArray(json, key);
        if (prices != null && prices.length > 0) {
            return Double.parseDouble(prices[0]);
        }
        return 0;
    }

    /**
     * Returns the first element of the key's array parsed by the shared formatter as epoch
     * milliseconds. It returns 0 when the array is absent or empty, or when its first string does
     * not match yyyy-MM-dd HH:mm:ss z.
     */
    private static long getFuelDate(JSONObject json, String key) {
        String[] dates = JSONUtil.optStringArray(json, key);
        if (dates != null && dates.length > 0) {
            long date = 0;
            try {
                date = formatter.parse(dates[0]).getTime();
            }
            catch (ParseException e) {
                // an unparseable date counts as no date
            }
            return date;
        }
        return 0;
    }

	/**
	 * CREATOR uses this no-argument constructor to make an empty instance before filling it from a
	 * Parcel.
	 */
	public BusinessFeatures() {


	}

	/**
	 * Writes each field under a string key, and every key must match the one unmarshall reads.
	 * JSON-derived fields keep their JSON key names such as cta, tra_review_count and user_id,
	 * while the uber_service data goes out under amenities.
	 */
	@Override
	public byte[] marshall() {
		DataBlobStream stream = new DataBlobStream();
		
		stream.write("alcohol", alcohol);
		stream.write("ambiance", ambiance);
		stream.write("attire_type", attire_type);
		stream.write("attribution_image_url", attribution_image_url);
		stream.write("business_history", business_history);
        stream.write("bbb_grade", bbb_grade);
        stream.write("bbb_accreditation", bbb_accreditation);
        stream.write("bbb_review_url", bbb_review_url);
        stream.write("cta", business_cta);
		stream.write("cuisine", cuisine);
 		stream.write("features", features);
		stream.write("food_service", food_service);
		stream.write("medium_description", medium_description);
		stream.write("parking", parking);
		stream.write("seating", seating);
		stream.write("social_networks", social_networks);
		stream.write("tra_review_count", tripAdvisor_review_count);
		stream.write("tra_average_rating", tripAdvisor_avg_rating);
		stream.write("user_id", userId);
		stream.write("wheelchair_accessible", wheelchair_accessible);
		stream.write("amenities", amenities);
		stream.write("actions", this.actions);

		// Fuel values are stored after the expiry check, so a dropped price is saved as 0 and is
		// not checked again on unmarshall.
		stream.write("unleadedPrice", unleadedPrice);
		stream.write("midgradePrice", midgradePrice);
		stream.write("premiumPrice",  premiumPrice);
		stream.write("dieselPrice", dieselPrice);

		stream.write("unleadedDate", unleadedDate);
		stream.write("midgradeDate", midgradeDate);
		stream.write("premiumDate", premiumDate);
		stream.write("dieselDate", dieselDate);

		stream.write("unleadedPriceSource", unleadedPriceSource);
		stream.write("midgradePriceSource", midgradePriceSource);
		stream.write("premiumPriceSource", premiumPriceSource);
		stream.write("dieselPriceSource", dieselPriceSource);

		
		return stream.marshall();
	}

	/**
	 * Restores fields from a buffer made by marshall. The nested cta and actions blobs are rebuilt
	 * using the class passed with their keys.
	 */
	@Override
	public void unmarshall(byte[] buffer) {

		DataBlobStream stream = new DataBlobStream(buffer);
		alcohol = stream.readStringArray("alcohol");
		ambiance = stream.readStringArray("ambiance");
		attire_type = stream.readStringArray("attire_type");
		attribution_image_url = stream.readStringArray("attribution_image_url");
		business_history = stream.readStringArray("business_history");
        bbb_grade = stream.readStringArray("bbb_grade");
        bbb_accreditation = stream.readStringArray("bbb_accreditation");
        bbb_review_url = stream.readStringArray("bbb_review_url");
        business_cta = stream.readDataBlobArray("cta", BusinessCTA.class);
		cuisine = stream.readStringArray("cuisine");
		features = stream.readStringArray("features");
		food_service = stream.readStringArray("food_service");
 	
		medium_description = stream.readStringArray("medium_description");
		parking =  stream.readStringArray("parking");
		seating =  stream.readStringArray("seating");
		social_networks = stream.readStringArray("social_networks");  
		tripAdvisor_review_count = stream.readStringArray("tra_review_count");
		tripAdvisor_avg_rating = stream.readStringArray("tra_average_rating");  
		userId =  stream.readStringArray("user_id");
		wheelchair_accessible = stream.readStringArray("wheelchair_accessible");

		amenities =  stream.readStringArray("amenities");
		actions = stream.readDataBlob("actions", BusinessActions.class);
		
		unleadedPrice = stream.readDouble("unleadedPrice");
		midgradePrice = stream.readDouble("midgradePrice");
		premiumPrice = stream.readDouble("premiumPrice");
		dieselPrice = stream.readDouble("dieselPrice");
		
		unleadedDate = stream.readLong("unleadedDate");
		midgradeDate = stream.readLong("midgradeDate");
		premiumDate = stream.readLong("premiumDate");
		dieselDate = stream.readLong("dieselDate");
		
		unleadedPriceSource = stream.readString("unleadedPriceSource");
		midgradePriceSource = stream.readString("midgradePriceSource");
		premiumPriceSource = stream.readString("premiumPriceSource");
		dieselPriceSource = stream.readString("dieselPriceSource");
	}

    /**
     * Rebuilds an instance for Android parceling by creating an empty object and filling it
     * through the inherited readFromParcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<BusinessFeatures>() {
        @Override
        public BusinessFeatures createFromParcel(Parcel source) {
        	BusinessFeatures businessFeatures = new BusinessFeatures();
        	businessFeatures.readFromParcel(source);
            return businessFeatures;
        }

        @Override
        public BusinessFeatures[] newArray(int size) {
            return new BusinessFeatures[size];
        }
    };
}
