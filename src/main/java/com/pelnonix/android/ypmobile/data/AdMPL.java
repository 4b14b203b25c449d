/*
 * Builds a paid Business listing from one ad JSON object and serializes part of it as a DataBlob.
 * parse fills the inherited Business fields, plus a ypid, a first address line, a slogan and
 * thumbnail data. Two helpers supply the first category label and the external URL. Only the
 * fields written in marshall survive a marshall and unmarshall round trip; the rest come back at
 * their defaults.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdMPL extends Business implements Cloneable {

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public AdMPL createFromParcel(Parcel in) {
            AdMPL adMPL = new AdMPL();
            adMPL.readFromParcel(in);
            return adMPL;
        }
        public AdMPL[] newArray(int size) {
            return new AdMPL[size];
        }
    };

    public String ypid;
    public String address1;
    public String slogan;
    public String imageType;
    public String thumbnailImage;


    public static AdMPL parse(JSONObject json, String contextAdChannel) {
        AdMPL ad = new AdMPL();

        ad.isPaid = true;

        JSONObject address = json.optJSONObject("address");
        // A missing or empty address object leaves address, coordinates and address parts unset.
        // When address_line1 is present, the display address is built from it: "1 Main St",
        // "Springfield" and "IL" give "1 Main St, Springfield, IL". Otherwise address is cleared.
        if (address != null && address.length() > 0) {
            ad.address1 = JSONUtil.optString(address, "address_line1");
            if (!TextUtils.isEmpty(ad.address1)) {
                ad.state = JSONUtil.optString(address, "state");
                ad.city = JSONUtil.optString(address, "city");
                ad.zip = JSONUtil.optString(address, "postal_code");
                ad.address = ad.address1 + ", " + ad.city + ", " + ad.state;
            } else {
                ad.address = null;
            }
            ad.latitude = address.optDouble("latitude", 0D);
            ad.longitude = address.optDouble("longitude", 0D);
        }

        // The top-level city, state and zip read below replace the values taken from the address
        // object, while the address string built above keeps the nested ones.
        ad.averageRating = json.optDouble("average_rating", 0D);
        ad.city = JSONUtil.optString(json, "city");
        ad.claimed = JSONUtil.optString(json, "claimed");
        // Empty strings become null here and also for theaterId, videoImageUrl and yp360Id, so
        // callers need only a null check.
        if (ad.claimed != null && ad.claimed.isEmpty()) ad.claimed = null;
        ad.displayCategories = new String[] { parseCategoryLinks(json) };
        ad.distance = json.optDouble("distance", 0D);
        ad.externalUrl = parseExternalUrl(json);
        ad.hasMenu = json.optInt("has_menu_text", 0) != 0;
        ad.headingText = parseCategoryLinks(json); // same as displayCategories
        ad.inMyBook = json.optBoolean("in_my_book");
        ad.listingType = JSONUtil.optString(json, "listing_type");
        ad.mappable = json.optBoolean("is_mappable", false);
        ad.name = JSONUtil.optString(json, "name");
        ad.phone = JSONUtil.optString(json, "phone");
        ad.rateable = true;
        ad.ratingCount = json.optInt("rating_count");
        ad.restaurantPrice = json.optInt("price_range");
        ad.state = JSONUtil.optString(json, "state");

        ad.theaterId = JSONUtil.optString(json, "tms_source_id");
        ad.photosDisplayAllowed = true;
        if (ad.theaterId != null && ad.theaterId.isEmpty())
            ad.theaterId = null;
        ad.videoImageUrl = JSONUtil.optString(json, "video_image_url");
        if (ad.videoImageUrl != null && ad.videoImageUrl.isEmpty())
            ad.videoImageUrl = null;
        ad.yp360Id = JSONUtil.optString(json, "tour_id");
        if (ad.yp360Id != null && ad.yp360Id.isEmpty())
            ad.yp360Id = null;

        ad.zip = JSONUtil.optString(json, "zip");

        // The omit flags are applied after the other fields, so they override an address or phone
        // parsed above.
        if (json.optBoolean("omit_address")) {
            ad.address = null;
        }
        if (json.optBoolean("omit_phone")) {
            ad.phone = null;
        }

        ad.ypid = json.optString("ypid");

        String listingId = JSONUtil.optString(json, "listing_id");

        ad.impression = new BusinessImpression();
        ad.impression.listingId = listingId;
        ad.impression.impressionId = JSONUtil.optString(json, "iid");
        JSONObject tracking = json.optJSONObject("tracking");
        // A result id inside the tracking object takes precedence over the top-level srid.
        if (tracking != null && tracking.has("result_id")) {
            ad.impression.srId = JSONUtil.optString(tracking, "result_id");
        } else {
            ad.impression.srId = JSONUtil.optString(json, "srid");
        }
        ad.impression.ypId = JSONUtil.optString(json, "ypid");
        JSONUtil.optString(json, "alternate_location");
        ad.slogan = JSONUtil.optString(json, "slogan");

        // imageType is set only when the thumbnail link has a type. image_url is read with
        // org.json optString, which gives an empty string rather than null when the key is absent.
        if(json.optJSONObject("thumbnail_link") != null){
            JSONObject tLink = json.optJSONObject("thumbnail_link");
            if(tLink.has("type")){
                ad.imageType = tLink.optString("type");
            }

            ad.thumbnailImage = tLink.optString("image_url");
        }

        return ad;
    }



    /**
     * Returns the anchor_text of the first category link, or null when category_links is missing,
     * not an array, or empty; the JSONException for a missing key is caught.
     */
    public static String parseCategoryLinks(JSONObject json)
    {
        JSONArray json_categories;
        String catLinks = null;
        try
        {
            json_categories = json.getJSONArray("category_links");
            if((json_categories!=null) && (json_categories.length()>0)){
                JSONObject json_category = json_categories.getJSONObject(0);
                catLinks = JSONUtil.optString(json_category,"anchor_text");
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return catLinks;
    }


    /**
     * Returns website_url only when use_external_url is true, and null otherwise.
     */
    public static String parseExternalUrl(JSONObject json)
    {
     if (json.optBoolean("use_external_url"))
            return JSONUtil.optString(json, "website_url");
        else
            return null;

    }

    /**
     * The keys written here must match the reads in unmarshall, including the impression, which is
     * nested as its own DataBlob.
     */
    @Override
    public byte[] marshall() {
        DataBlobStream stream = new DataBlobStream();

        stream.write("address", address);
        stream.write("address_line1", address1);
        stream.write("impression", impression);
        stream.write("name", name);
        stream.write("ypid", ypid);
        stream.write("imageType",imageType);
        stream.write("thumbnailImage",thumbnailImage);

        return stream.marshall();
    }

    @Override
    public void unmarshall(byte buffer[]) {
        DataBlobStream stream = new DataBlobStream(buffer);

        this.address = stream.readString("address");
        this.address1 = stream.readString("address_line1");
        this.impression = stream.readDataBlob("impression", BusinessImpression.class);
        this.name = stream.readString("name");
        this.ypid = stream.readString("ypid");
        this.imageType = stream.readString("imageType");
        this.thumbnailImage = stream.readString("thumbnailImage");
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
