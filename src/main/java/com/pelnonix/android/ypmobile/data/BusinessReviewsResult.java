/*
 * Holds parsed business reviews with the total_available count, and round-trips both through
 * DataBlobStream under the keys reviews and totalAvailable.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessReviewsResult extends DataBlob {
	public Review[] reviews;
	public int totalAvailable;
	
    /**
     * totalAvailable is read even when business_reviews is missing, and optInt makes it 0 when
     * absent. reviews stays null, not empty, when the array is absent, so null and zero length
     * mean different things here.
     */
    public static BusinessReviewsResult parse(JSONObject json) throws JSONException {
        JSONArray jArray = json.optJSONArray("business_reviews");

        BusinessReviewsResult results = new BusinessReviewsResult();
        results.totalAvailable = json.optInt("total_available");
        if (jArray != null) {
        	results.reviews = Review.parseArray(jArray);
        }
        
        return results;
    }
	@Override
	public byte[] marshall() {
		DataBlobStream stream = new DataBlobStream();
		stream.write("reviews", reviews);
        stream.write("totalAvailable", totalAvailable);
		return stream.marshall();
	}

	@Override
	public void unmarshall(byte[] buffer) {
		DataBlobStream stream = new DataBlobStream(buffer);
        // Both keys must match the ones marshall writes, or the fields come back unset.
        reviews = stream.readDataBlobArray("reviews", Review.class);
        totalAvailable = stream.readInt("totalAvailable");
	}
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<BusinessReviewsResult>() {
        @Override
        public BusinessReviewsResult createFromParcel(Parcel source) {
        	BusinessReviewsResult results = new BusinessReviewsResult();
        	results.readFromParcel(source);
            return results;
        }

        @Override
        public BusinessReviewsResult[] newArray(int size) {
            return new BusinessReviewsResult[size];
        }
    };
}
