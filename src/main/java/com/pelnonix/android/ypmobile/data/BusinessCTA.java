/*
 * Holds one call-to-action entry for a business. parse fills its string fields from a JSON object,
 * and parseArray maps a JSON array element by element. marshall and unmarshall convert the entry
 * to and from a keyed DataBlobStream blob. The CREATOR lets Android rebuild it from a Parcel
 * through the inherited readFromParcel.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessCTA extends DataBlob {
    public String ctaType;
    public String description;
    public String destination;
    public String endDate;
    public String startDate;
    public String text;
    public String url;

    public static BusinessCTA parse(JSONObject json) {
        BusinessCTA cta = new BusinessCTA();
        cta.ctaType = JSONUtil.optString(json, "cta_type");
        cta.description = JSONUtil.optString(json, "description");
        cta.destination = JSONUtil.optString(json, "destination");
        cta.endDate = JSONUtil.optString(json, "end_date");
        cta.startDate = JSONUtil.optString(json, "start_date");
        cta.text = JSONUtil.optString(json, "text");
        cta.url = JSONUtil.optString(json, "url");
        // A literal "null" string in any letter case, such as "NULL", is turned into a real null
        // so it is not shown as text; the other fields keep such strings as they are.
        if (cta.text != null && "null".equalsIgnoreCase(cta.text)) {
            cta.text = null;
        }
        return cta;
    }

    public static BusinessCTA[] parseArray(JSONArray array) {
        // The result has the same length as the input. An element that is not a JSON object leaves
        // its slot null, so [{...}, 5] gives [cta, null].
        BusinessCTA[] array2 = new BusinessCTA[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                array2[i] = parse(json);
            }
        }
        return array2;
    }

    public byte[] marshall() {
        DataBlobStream stream = new DataBlobStream();
        // Each key written here must match the key read back in unmarshall, or that field comes
        // back unset.
        stream.write("cta_type", this.ctaType);
        stream.write("description", this.description);
        stream.write("destination", this.destination);
        stream.write("end_date", this.endDate);
        stream.write("start_date", this.startDate);
        stream.write("text", this.text);
        stream.write("url", this.url);
        return stream.marshall();
    }

    public void unmarshall(byte[] blob) {
        DataBlobStream stream = new DataBlobStream(blob);
        this.ctaType = stream.readString("cta_type");
        this.description = stream.readString("description");
        this.destination = stream.readString("destination");
        this.endDate = stream.readString("end_date");
        this.startDate = stream.readString("start_date");
        this.text = stream.readString("text");
        this.url = stream.readString("url");
    }

    /**
     * Rebuilds an instance by creating an empty one and letting the inherited readFromParcel fill
     * it.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<BusinessCTA>() {
        public BusinessCTA createFromParcel(Parcel source) {
            BusinessCTA returnVal = new BusinessCTA();
            returnVal.readFromParcel(source);
            return returnVal;
        }

        public BusinessCTA[] newArray(int size) {
            return new BusinessCTA[size];
        }
    };
}
