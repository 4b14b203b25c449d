/*
 * Extends an Image with an optional business, parsed from JSON and carried in the same keyed byte
 * stream as the parent's fields. marshall starts from the parent's bytes and adds the business
 * key, and unmarshall lets the parent read its keys from the same bytes before reading business.
 * Parent and child keys therefore share one namespace and must not collide.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserImage extends Image {

    public Business business;

    public UserImage() {
        super();
    }

    public UserImage(JSONObject jsonObject) {
        super(jsonObject);

        try {
            // business stays null when the key is absent. A value that is present but not an
            // object throws here, and the exception is only printed.
            if (jsonObject.has("business")) {
                business = Business.parse(jsonObject.getJSONObject("business"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static UserImage parse(JSONObject jsonObject) {
        return new UserImage(jsonObject);
    }

    public static UserImage[] parseArray(JSONArray jsonArray) {
        UserImage[] images = new UserImage[jsonArray.length()];
        for (int i = 0, count = jsonArray.length(); i < count; i++) {
            JSONObject jobject = jsonArray.optJSONObject(i);
            // Elements that are not JSON objects leave a null slot, so the array keeps the input
            // length; for example, [obj, 5, obj] gives [img, null, img].
            if (jobject != null) {
                images[i] = UserImage.parse(jobject);
            }
        }
        return images;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<UserImage>() {
        public UserImage createFromParcel(Parcel in) {
            UserImage a = new UserImage();
            a.readFromParcel(in);
            return a;
        }

        public UserImage[] newArray(int size) {
            return new UserImage[size];
        }
    };


    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        DataBlobStream stream = new DataBlobStream(bytes);
        business = stream.readDataBlob("business", Business.class);
    }

    @Override
    public byte[] marshall() {
        DataBlobStream stream = new DataBlobStream();
        stream.unmarshall(super.marshall());
        stream.write("business", business);
        return stream.marshall();
    }
}
