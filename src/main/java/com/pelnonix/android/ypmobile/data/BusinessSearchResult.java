/*
 * Turns one business-search JSON response into a result object holding the listings, the metadata,
 * the ad queue, the city and state, and the search type. The response comes in one of two layouts:
 * listings wrapped in a search_result object, or a flat businesses array. The metadata is parsed
 * by BusinessSyndicationExtra from the same root object. Ads are built only when at least one
 * listing was parsed. They come from the first entry of modules or, failing that, from
 * iyp_business_listings. marshall and unmarshall keep a subset of fields under string keys, and
 * CREATOR rebuilds an instance through readFromParcel.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessSearchResult extends DataBlob {
    public String city;
    public Business[] businesses;
    public String requestId;
    public String state;
    public boolean showTopRecommended;
    public BusinessSyndicationExtra syndicationExtra;
    public String searchType;
    /**
     * Queue of ad listings. It is null when no listings came back, when neither modules nor
     * iyp_business_listings is present, or when parseAds finds nothing usable.
     */
    public Queue<Business> m_businessSRPAds;

    public static BusinessSearchResult parse(JSONObject object) throws JSONException {
        JSONArray businessListingsArray;

        BusinessSearchResult result = new BusinessSearchResult();

        // Only the wrapped layout carries show_top_recommended, so in the flat layout
        // showTopRecommended keeps its default of false.
        if (object.has("search_result")) {
            JSONObject searchResult = object.optJSONObject("search_result");

            businessListingsArray = searchResult.optJSONArray("business_listings");
            result.showTopRecommended = searchResult.optBoolean("show_top_recommended");
        }
        else {
            businessListingsArray = object.optJSONArray("businesses");
        }

        // The metadata is always parsed from the root object, whichever layout holds the listings.
        result.syndicationExtra = BusinessSyndicationExtra.parse(object);

        // An empty array leaves businesses null rather than a zero-length array, and the ad block
        // below tests for that.
        if (businessListingsArray != null && businessListingsArray.length() > 0) {
            result.businesses = Business.parseArray(businessListingsArray);
        }

        result.requestId = object.optString("request_id");

        // parse ADs
        if(result.businesses != null && result.businesses.length>0) {
            // modules wins over iyp_business_listings when both are present; with neither,
            // m_businessSRPAds stays null even though listings exist.
            if (object.has("modules")) {
                JSONArray modulesJSONArray = object.optJSONArray("modules");
                result.m_businessSRPAds = parseAds(modulesJSONArray, result.requestId);
            }else if(object.has("iyp_business_listings")) {
                JSONArray listingArray = object.optJSONArray("iyp_business_listings");
                Business[] businesses = Business.parseArray(listingArray);
                //creating linked list from array
                result.m_businessSRPAds = new LinkedList<Business>(Arrays.asList(businesses));
            }
        }
        else {
            // no businesses returned with search, so PMP ads are not available
            Data.srpSession().setPmpAdAvailabilty(false);
        }
        // end parse ADs

        if (object.has("geo_location")) {
            JSONObject location = object.optJSONObject("geo_location");

            @SuppressWarnings("unused")
            String geoType = location.optString("geo_type");
            result.city = location.optString("city");
            result.state = location.optString("state");
        }

        // Maps the wire value to a display label, e.g. "NAME_SEARCH" gives "Name" and
        // "CATEGORY_SEARCH" gives "Category". Any other value, or a missing one, leaves searchType
        // null.
        String searchTypeString = object.optString("search_type");
        if (searchTypeString.equals("NAME_SEARCH")) {
            result.searchType = "Name";
        }
        else if (searchTypeString.equals("CATEGORY_SEARCH")){
            result.searchType = "Category";
        }

        return result;
    }

    /*
     * Builds a queue of ads from the listings of the first module.
     * */
    private static Queue<Business> parseAds(JSONArray modulesJSONArray, String reqId) {

        // Returns null instead of an empty queue when the first module has no listings or a JSON
        // read fails.
        Queue<Business> businessQueue = null;

        int modulesId = 0;

        try {

            // Only the module at index 0 is read; if the array is empty or that entry is not an
            // object, getJSONObject throws and the catch returns null.
            JSONObject jsonModule = modulesJSONArray.getJSONObject(modulesId);

            JSONArray jsonArray = jsonModule.optJSONArray("listings");
            if(jsonArray != null && jsonArray.length()>0) {

                businessQueue = new LinkedList<Business>();

                // iterate over listings. Instead of JSONArray, use loop/index
                for (int jIdx = 0; jIdx < jsonArray.length(); jIdx++) {
                    JSONObject jListings = jsonArray.getJSONObject(jIdx);
                    String adSrcSys = JSONUtil.optString(jListings, "source_system");

                    Business adObj = null;

                    // Picks the parser class from source_system, ignoring case. Within the third
                    // branch, ad_source chooses between AdPPC and AdMPL. A value matching no
                    // branch leaves adObj null, and the listing is skipped.
                    if ("PMP".compareToIgnoreCase(adSrcSys) == 0) {
                        adObj = AdPMP.parse(jListings, null);
                        // This sets the flag to true only when a PMP listing is seen; parse sets
                        // it to false when the search returned no listings.
                        Data.srpSession().setPmpAdAvailabilty(true);// to be use only for get PMP Ads in SRP
                    } else if ("ADSENSE".compareToIgnoreCase(adSrcSys) == 0) {
                        adObj = AdSense.parse(jListings, null);
                    } else if ("ASTRO".compareToIgnoreCase(adSrcSys) == 0) {
                        // check for PPC
                        String adSrc = JSONUtil.optString(jListings, "ad_source");
                        if ("INGENIO".compareToIgnoreCase(adSrc) == 0) {
                            adObj = AdPPC.parse(jListings, null);
                        } else {
                            adObj = AdMPL.parse(jListings, null);
                        }

                    }

                    if (adObj != null) {
                        // Stamps every queued ad with the response's request id, so its impression
                        // is tied to this search.
                        adObj.impression.requestId = reqId;
                        businessQueue.add(adObj);
                    }

                }

            }
            else {
                businessQueue = null;
            }

        }
        catch (JSONException jex) {
            businessQueue = null;
            jex.printStackTrace();
        }
        return businessQueue;
    }

    @Override
    public byte[] marshall() {
        DataBlobStream stream = new DataBlobStream();

        stream.write("businesses", businesses);
        stream.write("syndicationExtra", syndicationExtra);
        stream.write("showTopRecommended", showTopRecommended);

        return stream.marshall();
    }

    @Override
    public void unmarshall(byte[] marshalledBytes) {
        DataBlobStream stream = new DataBlobStream(marshalledBytes);

        // The read keys must match the keys written in marshall exactly, or the field comes back
        // empty.
        businesses = stream.readDataBlobArray("businesses", Business.class);
        syndicationExtra = stream.readDataBlob("syndicationExtra", BusinessSyndicationExtra.class);
        showTopRecommended = stream.readBoolean("showTopRecommended");
    }

    /**
     * Builds a fresh instance and fills it through readFromParcel, which comes from the DataBlob
     * base class.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<BusinessSearchResult>() {

        @Override
        public BusinessSearchResult createFromParcel(Parcel source) {
            BusinessSearchResult result = new BusinessSearchResult();
            result.readFromParcel(source);
            return result;
        }

        @Override
        public BusinessSearchResult[] newArray(int size) {
            return new BusinessSearchResult[size];
        }
    };

}
