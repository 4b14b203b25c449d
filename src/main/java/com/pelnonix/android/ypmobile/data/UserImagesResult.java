/*
 * Holds one page of user images and its request id, filled from JSON or restored from the keyed
 * byte stream.
 */
package com.pelnonix.android.ypmobile.data;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserImagesResult extends DataBlob {
    public UserImage[] images;
    public String requestId;

    public static UserImagesResult parse(JSONObject jObject) {
        JSONArray array = jObject.optJSONArray("images");

        UserImagesResult result = new UserImagesResult();
        // Without an "images" array, images stays null rather than becoming an empty array.
        if (array != null)
            result.images = UserImage.parseArray(array);
        // optString gives an empty string, not null, when request_id is missing.
        result.requestId = jObject.optString("request_id");

        return result;
    }

    @Override
    public void unmarshall(byte[] bytes) {
        DataBlobStream stream = new DataBlobStream(bytes);
        images = stream.readDataBlobArray("images", UserImage.class);
        requestId = stream.readString("requestId");
    }

    @Override
    public byte[] marshall() {
        DataBlobStream stream = new DataBlobStream();
        stream.write("images", images);
        stream.write("requestId", requestId);
        return stream.marshall();
    }
}
