/*
 * Builds a paid Business from one ad JSON object and keeps the title, descriptions, URLs and
 * extension ids in fields of its own. It serializes some of these as a DataBlob. parse normalizes
 * the ad id, reads an optional address object and an optional thumbnail, and fills the impression
 * used for tracking.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONObject;

public class AdPMP extends Business implements Cloneable {

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public AdPMP createFromParcel(Parcel in) {
            AdPMP adPMP = new AdPMP();
            adPMP.readFromParcel(in);
            return adPMP;
        }
        public AdPMP[] newArray(int size) {
            return new AdPMP[size];
        }
    };

    public String description1;
    public String description2;
    public String destinationUrl;
    public String displayUrl;
    public String displayImageUrl;
    public String phoneExtensionId;
    public String displayImageExtensionId;
    public String address1;
    /**
     * As AdMPL's parse shows, Business already has zip, city, state, latitude, longitude, name and
     * claimed. Declaring them again here hides those, so code that holds this object as a Business
     * reads the inherited copies, not the ones parse sets.
     */
    public String zip;
    public String addressExtensionId;
    public String campaignId;
    public double latitude;
    public double longitude;
    public String city;
    public String state;

    public String name;
    public String claimed;



    public static AdPMP parse(JSONObject json, String contextAdChannel) {
        AdPMP ad = new AdPMP();

        ad.isPaid = true;

        ad.claimed = JSONUtil.optString(json, "claimed");
        if (ad.claimed != null && ad.claimed.isEmpty()) ad.claimed = null;
        ad.description1 = JSONUtil.optString(json, "description1");
        ad.description2 = JSONUtil.optString(json, "description2");
        ad.listingType = JSONUtil.optString(json, "listing_type");
        ad.name = JSONUtil.optString(json, "title");

        // Falls back to listing_id when ad_id is missing or only whitespace, and an empty result
        // becomes null. For example, " " trims to empty, so listing_id is used. The resulting id
        // becomes the impression's listing id.
        String adId = JSONUtil.optString(json, "ad_id");
        // stripped
        if (adId != null) {
            adId = adId.trim();
            if (adId.isEmpty()) adId = null;
        }
        if (adId == null) {
            adId = JSONUtil.optString(json, "listing_id");
            if (adId != null && adId.isEmpty()) adId = null;
        }
        ad.destinationUrl = JSONUtil.optString(json, "destination_url");
        ad.displayUrl = JSONUtil.optString(json, "display_url");

        // displayImageUrl is set only when thumbnail_link is an object; org.json optString then
        // yields an empty string if image_url is absent.
        if(json.has("thumbnail_link")){
            JSONObject tLink = json.optJSONObject("thumbnail_link");
            if (tLink != null) ad.displayImageUrl = tLink.optString("image_url");
        }

        ad.phone = JSONUtil.optString(json, "phone");
        ad.displayImageExtensionId = JSONUtil.optString(json, "display_image_extension_id");
        ad.phoneExtensionId = JSONUtil.optString(json, "phone_extension_id");

        JSONObject address = json.optJSONObject("address");
        // An absent or empty address object leaves every address field and both coordinates at
        // their defaults.
        if (address != null && address.length() > 0) {
            ad.address = JSONUtil.optString(address, "label");
            ad.address1 = JSONUtil.optString(address, "address_line1");
            ad.state = JSONUtil.optString(address, "state");
            ad.city = JSONUtil.optString(address, "city");
            ad.zip = JSONUtil.optString(address, "postal_code");
            ad.addressExtensionId = JSONUtil.optString(address, "extension_id");
            ad.latitude = address.optDouble("latitude", 0D);
            ad.longitude = address.optDouble("longitude", 0D);
        }

        ad.impression = new BusinessImpression();
        JSONObject tracking = json.optJSONObject("tracking");
        // The result id from the tracking object wins over the top-level srid, as in AdMPL.
        if (tracking != null && tracking.has("result_id")) {
            ad.impression.srId = JSONUtil.optString(tracking, "result_id");
        } else {
            ad.impression.srId = JSONUtil.optString(json, "srid");
        }
        ad.impression.listingId = adId;

        JSONUtil.optString(json, "price");
        ad.campaignId = JSONUtil.optString(json, "campaign_id");

        ad.averageRating = json.optDouble("average_rating", 0D);
        ad.ratingCount = json.optInt("rating_count");

        return ad;
    }

    @Override
    public byte[] marshall() {
        // Only the claimed value, title, descriptions and URLs are written, so ids, phone, address
        // and impression are not kept across a marshall round trip.
        DataBlobStream stream = new DataBlobStream();

        stream.write("claimed", claimed);
        stream.write("description1", description1);
        stream.write("description2", description2);
        stream.write("name", name);
        stream.write("destinationUrl",destinationUrl);
        stream.write("displayUrl",displayUrl);
        stream.write("displayImageUrl",displayImageUrl);

        return stream.marshall();
    }

    @Override
    public void unmarshall(byte buffer[]) {
        DataBlobStream stream = new DataBlobStream(buffer);

        this.claimed = stream.readString("claimed");
        this.description1 = stream.readString("description1");
        this.description2 = stream.readString("description2");
        this.listingType = stream.readString("listingType");
        this.name = stream.readString("name");
        this.destinationUrl = stream.readString("destinationUrl");
        this.displayUrl = stream.readString("displayUrl");
        this.displayImageUrl = stream.readString("displayImageUrl");
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
