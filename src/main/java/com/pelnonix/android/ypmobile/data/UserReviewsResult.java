/*
 * Wraps a list of reviews with its request id and a total helpful-vote count, parsed from JSON or
 * restored from the keyed DataBlobStream bytes that also back the Parcelable CREATOR. parse
 * accepts the list under either of two keys, and marshall and unmarshall must keep their three
 * keys identical.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserReviewsResult extends DataBlob {
    public Review[] reviews;
    public String requestId;
    public int totalHelpfulVotes;

    public static UserReviewsResult parse(JSONObject jObject) throws JSONException {
        // When both keys exist, the "ratings" array wins; "reviews" is used only when "ratings" is
        // absent or is not an array. If neither is an array, reviews stays null.
        JSONArray array = jObject.optJSONArray("ratings");
        if(array == null){
            array = jObject.optJSONArray("reviews");
        }
        UserReviewsResult result = new UserReviewsResult();
        if (array != null)
            result.reviews = Review.parseArray(array);
        result.requestId = jObject.optString("request_id");
        // optInt gives 0 when the count is missing or cannot be converted to a number.
        result.totalHelpfulVotes = jObject.optInt("total_helpful_votes");

        return result;
    }

    @Override
    public void unmarshall(byte[] bytes) {
        DataBlobStream stream = new DataBlobStream(bytes);
        reviews = stream.readDataBlobArray("reviews", Review.class);
        requestId = stream.readString("requestId");
        // Unlike its neighbours, this stream key is snake_case, and it must match the key marshall
        // writes.
        totalHelpfulVotes = stream.readInt("total_helpful_votes");
    }

    @Override
    public byte[] marshall() {
        DataBlobStream stream = new DataBlobStream();
        stream.write("reviews", reviews);
        stream.write("requestId", requestId);
        stream.write("total_helpful_votes", totalHelpfulVotes);
        return stream.marshall();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<UserReviewsResult>() {
        public UserReviewsResult createFromParcel(Parcel in) {
            UserReviewsResult a = new UserReviewsResult();
            a.readFromParcel(in);
            return a;
        }

        public UserReviewsResult[] newArray(int size) {
            return new UserReviewsResult[size];
        }
    };
}
