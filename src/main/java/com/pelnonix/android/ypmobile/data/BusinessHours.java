/*
 * Parses a business's opening hours from JSON into today's time ranges and an array of Hours
 * entries, and round-trips both through DataBlobStream under the keys today and details.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessHours extends DataBlob {
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<BusinessHours>() {
        @Override
        public BusinessHours createFromParcel(Parcel source) {
        	BusinessHours hours = new BusinessHours();
        	hours.readFromParcel(source);
            return hours;
        }

        @Override
        public BusinessHours[] newArray(int size) {
            return new BusinessHours[size];
        }
	};

	public String[] today;
	public Hours[] details;


	/**
	 * Accepts lowercase or capitalised keys, trying the lowercase one first. When any level is
	 * missing, the matching field stays null rather than becoming an empty array.
	 */
	public static BusinessHours parse(JSONObject jHours) {
		BusinessHours hours = new BusinessHours();
		
		String[] hoursToday = null;
		JSONObject jToday = jHours.optJSONObject("today");
		if (jToday == null) {
			jToday = jHours.optJSONObject("Today");
		}
		
		JSONArray jTodayArray = null;
		if (jToday != null) {
			jTodayArray = jToday.optJSONArray("hours");
			if (jTodayArray == null) {
				jTodayArray = jToday.optJSONArray("Hours");
			}
		}
		if (jTodayArray != null) {
			hoursToday = new String[jTodayArray.length()];
			// Each entry is read as a pair array and joined with a semicolon, so ["09:00","17:00"]
			// gives "09:00;17:00". A missing second element gives "09:00;", because optString
			// defaults to an empty string. An entry that is not an array leaves jPair null and
			// throws.
			for(int i = 0, l = jTodayArray.length(); i < l; i++) {
				JSONArray jPair = jTodayArray.optJSONArray(i);				
				hoursToday[i] = jPair.optString(0) + ";" + jPair.optString(1);
			}
		}
		
		Hours[] details = null;
		JSONArray jDetails = jHours.optJSONArray("details");
		if (jDetails == null) {
			jDetails = jHours.optJSONArray("Details");
		}
		if (jDetails != null) {
			details = new Hours[jDetails.length()];
			// Each element is passed to Hours.parse as optJSONObject returns it, giving one Hours
			// per JSON element.
			for(int i = 0, l = jDetails.length(); i < l; i++) {
				details[i] = Hours.parse(jDetails.optJSONObject(i));
			}
		}
		
		hours.today = hoursToday;
		hours.details = details;
		
		return hours;
	}

	@Override
	public byte[] marshall() {
		DataBlobStream stream = new DataBlobStream();
		stream.write("today", today);
		stream.write("details", details);
		return stream.marshall();
	}

	@Override
	public void unmarshall(byte[] buffer) {
		DataBlobStream stream = new DataBlobStream(buffer);
		today = stream.readStringArray("today");
		details = stream.readDataBlobArray("details", Hours.class);
	}

}
