/*
 * Carries an editorial caption with an icon and icon id. parse copies the three JSON strings,
 * marshall and unmarshall store them under matching DataBlobStream keys, and CREATOR rebuilds an
 * instance from a Parcel.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONObject;

public class BusinessEditorial extends DataBlob {
    public String caption;
    public String icon;
    public String iconId;

    public static BusinessEditorial parse(JSONObject editorialJson) {
        BusinessEditorial editorial = new BusinessEditorial();
        editorial.caption = JSONUtil.optString(editorialJson, "caption");
        editorial.icon = JSONUtil.optString(editorialJson, "icon");
        // The JSON key "icon_id" is stored in the blob as "iconId", so the two formats use
        // different names for this field.
        editorial.iconId = JSONUtil.optString(editorialJson, "icon_id");
        return editorial;
    }

    public byte[] marshall() {
        DataBlobStream stream = new DataBlobStream();
        stream.write("caption", this.caption);
        stream.write("icon", this.icon);
        stream.write("iconId", this.iconId);
        return stream.marshall();
    }

    public void unmarshall(byte[] blob) {
        DataBlobStream stream = new DataBlobStream(blob);
        this.caption = stream.readString("caption");
        this.icon = stream.readString("icon");
        this.iconId = stream.readString("iconId");
    }

    /**
     * Creates an empty editorial and fills it through the inherited readFromParcel; newArray
     * returns an array of nulls.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<BusinessEditorial>() {
        public BusinessEditorial createFromParcel(Parcel source) {
            BusinessEditorial returnVal = new BusinessEditorial();
            returnVal.readFromParcel(source);
            return returnVal;
        }

        public BusinessEditorial[] newArray(int size) {
            return new BusinessEditorial[size];
        }
    };
}
