/*
 * Holds the identifiers attached to a business impression. parse copies them one-to-one from JSON
 * strings, marshall and unmarshall store them under camelCase keys, and CREATOR rebuilds them from
 * a Parcel. clone offers a public copy for callers that need a separate instance.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONObject;

public class BusinessImpression extends DataBlob implements Cloneable {
	public String contentProvider;
	public String impressionId;
	public String listingId;
	public String headingCode;
	public String requestId;
	public String ypId;
	public String srId;
	
	/**
	 * Maps JSON keys to fields where the names differ: source feeds contentProvider, srid feeds
	 * srId and ypid feeds ypId. Each field takes whatever JSONUtil.optString returns for its key,
	 * including when the key is missing.
	 */
	public static BusinessImpression parse(JSONObject jImpression) {
		BusinessImpression impression = new BusinessImpression();
		
		impression.contentProvider = JSONUtil.optString(jImpression, "source");
		impression.impressionId = JSONUtil.optString(jImpression, "impression_id");
		impression.listingId = JSONUtil.optString(jImpression, "listing_id");
		impression.requestId = JSONUtil.optString(jImpression, "request_id");
		impression.srId = JSONUtil.optString(jImpression, "srid");
		impression.ypId = JSONUtil.optString(jImpression, "ypid");
		impression.headingCode = JSONUtil.optString(jImpression, "heading_code");
		
		return impression;
	}

    /**
     * The stream keys are the field names, not the JSON keys, so a marshalled blob is not in the
     * form parse reads. unmarshall must use these same keys.
     */
    @Override
    public byte[] marshall() {
        DataBlobStream stream = new DataBlobStream();
        
        stream.write("contentProvider", contentProvider);
        stream.write("impressionId", impressionId);
        stream.write("listingId", listingId);
        stream.write("requestId", requestId);
        stream.write("srId", srId);
        stream.write("ypId", ypId);
        
        stream.write("headingCode", headingCode);
        return stream.marshall();
    }

    @Override
    public void unmarshall(byte[] buffer) {
        DataBlobStream stream = new DataBlobStream(buffer);
        
        contentProvider = stream.readString("contentProvider");
        impressionId = stream.readString("impressionId");
        listingId = stream.readString("listingId");
        requestId = stream.readString("requestId");
        srId = stream.readString("srId");
        ypId = stream.readString("ypId");
        
        headingCode = stream.readString("headingCode");
    }

    /**
     * Makes clone public. The class declares Cloneable, which Object.clone requires before it will
     * copy an instance.
     */
    @Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<BusinessImpression>() {
        @Override
        public BusinessImpression createFromParcel(Parcel source) {
        	BusinessImpression businessImpression = new BusinessImpression();
        	businessImpression.readFromParcel(source);
            return businessImpression;
        }

        @Override
        public BusinessImpression[] newArray(int size) {
            return new BusinessImpression[size];
        }
    };
}
