/*
 * Holds an access token string and its expiry time. The token is built from a JSON token response,
 * saved to and loaded from app settings, and serialized as a DataBlob. parseJSON turns a relative
 * lifetime into an absolute Date, which loadFromAppSettings later compares with the current time.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken extends DataBlob {

    public String token;
    public Date tokenExpires;

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public AccessToken createFromParcel(Parcel in) {
            AccessToken accessToken = new AccessToken();
            accessToken.readFromParcel(in);
            return accessToken;
        }
        public AccessToken[] newArray(int size) {
            return new AccessToken[size];
        }
    };

    /**
     * With no token and an expiry at the moment of construction, this instance would already fail
     * the check in loadFromAppSettings.
     */
    public AccessToken() {
        super();

        this.token = null;
        this.tokenExpires = new Date();
    }

    public AccessToken(String token, Date tokenExpires) {
        super();

        this.token = token;
        this.tokenExpires = tokenExpires;
    }


    // parse JSON data to a AccessToken
    public static AccessToken parseJSON(JSONObject json) {
        // Returns null when access_token or expires_in is missing or cannot be converted, since
        // the JSONException is caught here. expires_in is taken as seconds and added to the
        // current time: 3600 gives an expiry 3,600,000 ms ahead.
        AccessToken accessToken = null;
        try
        {
            String expToken = json.getString("access_token");
            Date tokenExpires = new Date();
            long granularity = json.getLong("expires_in") * 1000;
            tokenExpires.setTime(tokenExpires.getTime() + granularity);
            accessToken = new AccessToken(expToken, tokenExpires);
        }
        catch(JSONException e) {
            e.printStackTrace();
        }

        return accessToken;
    }


    public static AccessToken loadFromAppSettings() {
        String token = (String)Data.appSettings().accessToken().get();
        Date tokenExpires = new Date((long)Data.appSettings().accessTokenExpiration().get());
        // Returns null unless a token is stored and its expiry is strictly later than now, so a
        // token that expires exactly now is rejected.
        if (token == null || !tokenExpires.after(new Date()))
            return null;
        AccessToken aToken = new AccessToken(token, tokenExpires);
        return aToken;
    }

    public void saveToAppSettings() {
        Data.appSettings().accessToken().set(this.token);
        Data.appSettings().accessTokenExpiration().set(this.tokenExpires.getTime());
    }


    public static void clearFromAppSettings() {
        Data.appSettings().accessToken().set(null);
        Data.appSettings().accessTokenExpiration().set(null);
    }


    // implement DataBlob abstract method: marshall
    @Override
    public byte[] marshall() {
        // The keys written here must match the ones read in unmarshall; the expiry is stored as
        // epoch milliseconds.
        DataBlobStream stream = new DataBlobStream();

        stream.write("accessToken", token);
        stream.write("tokenExpires", tokenExpires.getTime());

        return stream.marshall();
    }


    // implement DataBlob abstract method: unmarshall
    @Override
    public void unmarshall(byte[] buffer) {

        DataBlobStream stream = new DataBlobStream(buffer);
        this.token = stream.readString("accessToken");
        this.tokenExpires = new Date(stream.readLong("tokenExpires"));
    }
}
