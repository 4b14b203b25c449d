/*
 * Holds a business's descriptive details, filled by parse from a description JSON object. These
 * are plain text fields, an amenities string array, a website taken from the first additional URL,
 * and a seven-day opening-hours array built by parseStructuredHours. marshall and unmarshall write
 * and read the same fields under matching DataBlobStream keys, and CREATOR rebuilds instances from
 * a Parcel.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessDescription extends DataBlob {
    public String[] amenities;
    public String email;
    public String generalInfo;
    public String languagesSpoken;
    public String locationDescription;
    public String opHours;
    public String payment;
    public String services;
    public String slogan;
    /**
     * One entry per day, with Monday at index 0 through Sunday at index 6.
     */
    public String[] structuredHours;
    /**
     * Set only from the "destination" of the first "additional_urls" entry; later entries are
     * ignored.
     */
    public String website;

    public static BusinessDescription parse(JSONObject descJson) {
        BusinessDescription description = new BusinessDescription();
        description.amenities = JSONUtil.optStringArray(descJson, "amenities");
        description.generalInfo = JSONUtil.optString(descJson, "general_info");
        description.languagesSpoken = JSONUtil.optString(descJson, "languages_spoken");
        description.locationDescription = JSONUtil.optString(descJson, "location_description");
        description.opHours = JSONUtil.optString(descJson, "op_hours");
        description.payment = JSONUtil.optString(descJson, "payment_text");
        description.services = JSONUtil.optString(descJson, "services");
        description.slogan = JSONUtil.optString(descJson, "slogan");
        description.email = JSONUtil.optString(descJson, "email");
        description.structuredHours = parseStructuredHours(descJson);
        JSONArray urls = descJson.optJSONArray("additional_urls");
        // An empty array, a missing key or a first element that is not an object leaves website
        // null.
        if (urls != null && urls.length() > 0) {
            JSONObject additionalUrl = urls.optJSONObject(0);
            if (additionalUrl != null) {
                description.website = JSONUtil.optString(additionalUrl, "destination");
            }
        }
        return description;
    }

    /**
     * Walks hours_xltd, then default, then standard_hours, and returns null as soon as any level
     * is missing or not an object.
     */
    private static String[] parseStructuredHours(JSONObject itemJson) {
        JSONObject hoursXltdJson = itemJson.optJSONObject("hours_xltd");
        if (hoursXltdJson == null) {
            return null;
        }
        JSONObject defaultJson = hoursXltdJson.optJSONObject("default");
        if (defaultJson == null) {
            return null;
        }
        JSONObject standardHoursJson = defaultJson.optJSONObject("standard_hours");
        if (standardHoursJson == null) {
            return null;
        }
        String[] result = new String[7];
        // The order of these names fixes the index of each day in the result.
        String[] daysOfWeekIds = new String[]{"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
        int numDays = 0;
        // Every day gets a slot, because org.json optString returns "" for a missing key. So
        // {"monday":" 9:00-17:00 "} yields "9:00-17:00" at index 0 and "" for the other six days.
        for (int day = 0; day < 7; day++) {
            String hours = standardHoursJson.optString(daysOfWeekIds[day]);
            if (hours == null) {
                hours = "";
            }
            hours = hours.trim();
            result[day] = hours;
            numDays++;
        }
        if (numDays > 0) {
            return result;
        }
        return null;
    }

    /**
     * These are camelCase blob keys, not the snake_case JSON keys, and each must match the one
     * read in unmarshall.
     */
    public byte[] marshall() {
        DataBlobStream stream = new DataBlobStream();
        stream.write("amenities", this.amenities);
        stream.write("generalInfo", this.generalInfo);
        stream.write("languagesSpoken", this.languagesSpoken);
        stream.write("locationDescription", this.locationDescription);
        stream.write("opHours", this.opHours);
        stream.write("payment", this.payment);
        stream.write("services", this.services);
        stream.write("slogan", this.slogan);
        // String arrays are written whole and read back with readStringArray under the same key.
        stream.write("structuredHours", this.structuredHours);
        stream.write("website", this.website);
        stream.write("email", this.email);
        return stream.marshall();
    }

    public void unmarshall(byte[] blob) {
        DataBlobStream stream = new DataBlobStream(blob);
        this.amenities = stream.readStringArray("amenities");
        this.generalInfo = stream.readString("generalInfo");
        this.languagesSpoken = stream.readString("languagesSpoken");
        this.locationDescription = stream.readString("locationDescription");
        this.opHours = stream.readString("opHours");
        this.payment = stream.readString("payment");
        this.services = stream.readString("services");
        this.slogan = stream.readString("slogan");
        this.structuredHours = stream.readStringArray("structuredHours");
        this.website = stream.readString("website");
        this.email = stream.readString("email");
    }

    /**
     * Builds an empty instance and fills it through the inherited readFromParcel; newArray gives
     * an array of nulls.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<BusinessDescription>() {
        public BusinessDescription createFromParcel(Parcel source) {
            BusinessDescription returnVal = new BusinessDescription();
            returnVal.readFromParcel(source);
            return returnVal;
        }

        public BusinessDescription[] newArray(int size) {
            return new BusinessDescription[size];
        }
    };
}
