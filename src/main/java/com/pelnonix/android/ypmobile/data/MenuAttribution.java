/*
 * Holds an attribution record (source code, text, logo, landing URL, disclaimer, reference id and
 * a no-follow flag). parse builds it from JSON with snake_case keys, and marshall and unmarshall
 * keep it as a keyed blob under matching camel-case keys. CREATOR restores it from a Parcel
 * through the inherited readFromParcel.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONObject;

public class MenuAttribution extends DataBlob
{
    public String sourceCode = null;
    public String text = null;
    public String logo = null;
    public String landingUrl = null;
    public String disclaimer = null;
    public String referenceId = null;
    /**
     * -1 only survives on instances not built by parse; parse replaces it with optInt's result,
     * which is 0 when no_follow is missing or not numeric, so a parsed record does not tell a
     * missing flag from an explicit 0.
     */
    public int noFollow = -1;

    public static MenuAttribution parse(final JSONObject obj)
    {
        final MenuAttribution attrib = new MenuAttribution();

        attrib.sourceCode = JSONUtil.optString(obj, "source_code");
        attrib.text = JSONUtil.optString(obj, "text");
        attrib.logo = JSONUtil.optString(obj, "logo");
        attrib.landingUrl = JSONUtil.optString(obj, "landing_url");
        attrib.disclaimer = JSONUtil.optString(obj, "disclaimer");
        attrib.referenceId = JSONUtil.optString(obj, "reference_id");
        // A fractional JSON number is cut to an int by optInt, so 1.7 becomes 1.
        attrib.noFollow = obj.optInt("no_follow");

        return attrib;
    }

    @Override
    public byte[] marshall()
    {
        final DataBlobStream stream = new DataBlobStream();

        stream.write("sourceCode", sourceCode);
        stream.write("text", text);
        stream.write("logo", logo);
        stream.write("landingUrl", landingUrl);
        stream.write("disclaimer", disclaimer);
        stream.write("referenceId", referenceId);
        stream.write("noFollow", noFollow);

        return stream.marshall();
    }

    @Override
    public void unmarshall(final byte[] data)
    {
        // noFollow is restored as an int, so -1, 0 or any other stored value comes back unchanged.
        final DataBlobStream stream = new DataBlobStream(data);

        sourceCode = stream.readString("sourceCode");
        text = stream.readString("text");
        logo = stream.readString("logo");
        landingUrl = stream.readString("landingUrl");
        disclaimer = stream.readString("disclaimer");
        referenceId = stream.readString("referenceId");
        noFollow = stream.readInt("noFollow");
    }

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        @Override
        public MenuAttribution createFromParcel(Parcel in)
        {
            MenuAttribution r = new MenuAttribution();
            r.readFromParcel(in);
            return r;
        }

        @Override
        public MenuAttribution[] newArray(int size)
        {
            return new MenuAttribution[size];
        }
    };
}
