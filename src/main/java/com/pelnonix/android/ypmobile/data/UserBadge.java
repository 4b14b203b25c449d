/*
 * Builds a user badge (a type plus optional start and end dates) from a JSON object, and converts
 * it to and from the keyed DataBlobStream byte form that the Parcelable CREATOR restores through
 * readFromParcel. parse fills fields best-effort: a JSON or parse error is printed and the field
 * is left null rather than thrown, so callers must null-check all three fields. marshall and
 * unmarshall must use the same three keys.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.DataUtil;
import com.pelnonix.android.util.JSONUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBadge extends DataBlob {

    public String type;

    public Date startDate;

    public Date endDate;

    public static UserBadge parse(JSONObject jsonObject) {
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state.
        // Locale.US keeps parsing the same whatever the device locale is. Input must match the
        // pattern, including a zone offset, or ParseException is thrown.
        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZ", java.util.Locale.US);
        UserBadge badge = new UserBadge();

        try {
            // If "type" is missing, getString throws and control jumps to the outer catch, so both
            // dates are skipped and stay null as well.
            badge.type = jsonObject.getString("type");
            try {
                badge.startDate = sdf3.parse(JSONUtil.optString(jsonObject, "start_date"));

                // A parsed time of exactly 0 ms is moved to 1 ms, so after this step startDate
                // never equals new Date(0).
                if (badge.startDate.equals(new Date(0))) {
                    badge.startDate.setTime(badge.startDate.getTime() + 1);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                badge.endDate = sdf3.parse(JSONUtil.optString(jsonObject, "end_date"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return badge;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<UserBadge>() {
        public UserBadge createFromParcel(Parcel in) {
            UserBadge a = new UserBadge();
            a.readFromParcel(in);
            return a;
        }

        public UserBadge[] newArray(int size) {
            return new UserBadge[size];
        }
    };

    @Override
    public void unmarshall(byte[] bytes) {
        DataBlobStream stream = new DataBlobStream(bytes);
        type = stream.readString("type");
        startDate = DataUtil.readDate(stream, "startDate");
        endDate = DataUtil.readDate(stream, "endDate");
    }

    @Override
    public byte[] marshall() {
        DataBlobStream stream = new DataBlobStream();
        stream.write("type", type);
        DataUtil.writeDate(stream, "startDate", startDate);
        DataUtil.writeDate(stream, "endDate", endDate);
        return stream.marshall();
    }
}
