/*
 * Carries the name and email of a new user, read from snake_case JSON keys and stored under
 * camelCase stream keys. parse, marshall and unmarshall each handle the same three fields, and the
 * Parcelable CREATOR restores an instance through readFromParcel.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONObject;

public class UserNew extends DataBlob {

    public String firstName, lastName, email;

    public static UserNew parse(JSONObject jsonObject) {
        UserNew user = new UserNew();

        // JSONUtil.optString cannot throw the checked JSONException, since parse neither catches
        // nor declares it, so a missing key never aborts the parse.
        user.email = JSONUtil.optString(jsonObject, "email");
        user.firstName = JSONUtil.optString(jsonObject, "first_name");
        user.lastName = JSONUtil.optString(jsonObject, "last_name");

        return user;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<UserNew>() {
        public UserNew createFromParcel(Parcel in) {
            UserNew a = new UserNew();
            a.readFromParcel(in);
            return a;
        }

        public UserNew[] newArray(int size) {
            return new UserNew[size];
        }
    };

    @Override
    public void unmarshall(byte[] bytes) {
        // These keys must match the ones marshall writes exactly.
        DataBlobStream stream = new DataBlobStream(bytes);
        email = stream.readString("email");
        firstName = stream.readString("firstName");
        lastName = stream.readString("lastName");
    }

    @Override
    public byte[] marshall() {
        DataBlobStream stream = new DataBlobStream();
        stream.write("email", email);
        stream.write("firstName", firstName);
        stream.write("lastName", lastName);
        return stream.marshall();
    }
}
