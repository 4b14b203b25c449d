/*
 * Parses the search metadata of a response into flags, terms, counts and filter lists. It reads
 * from the search_metadata object when one exists and otherwise from the root object. A set of
 * private helpers each pull one item from that metadata. Most of them go through
 * getJsonArrayFromFacet, which treats a missing or empty facet array as absent. Some flags are
 * derived from fields parsed earlier, so the order of the steps in parse matters. marshall and
 * unmarshall keep a fixed subset of the fields under string keys that must match on both sides.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessSyndicationExtra extends DataBlob {

    public int totalAvailable;
    public int totalDownloaded;
    public String searchedTerm;
    public String searchRadius;
    public String originalSearchTerm;
    public boolean showSearchDisclaimer;

    /**
     * Facet action names, e.g. scheduling or order_online. setSearchType turns these into the
     * boolean flags below.
     */
    public String[] actions;
    public String code;
    public String didYouMean;
    public boolean isMovie;
    public boolean hasShowtimes;
    public boolean isOrderOnline;
    public boolean isReservation;
    public boolean isScheduling;
    public boolean gasPrices;

    public String headingsCode;
    public String[] headingText;
	//Store compound filters if present
    public FilterInfo[] slimFilters;
	//Store hierarchical filters
    public FilterInfo[][] filters;
    public String searchType;
    public String l3Category;
    // flag to check if poi is restaurant
    public boolean isRestaurant;

    public BusinessSyndicationExtra() {}

    public static BusinessSyndicationExtra parse(JSONObject object) {

        BusinessSyndicationExtra syndicationExtra = new BusinessSyndicationExtra();
        // metaJson starts as the root object, so with no search_metadata all metadata keys are
        // read from the root itself.
        JSONObject metaJson = object;

        if (object.has("search_metadata")) {
            metaJson = object.optJSONObject("search_metadata");
            // The total comes from relevant_count inside search_metadata, or from the root's
            // total_available without it; a missing key gives 0.
            syndicationExtra.totalAvailable = metaJson.optInt("relevant_count");
        }
        else {
            syndicationExtra.totalAvailable = object.optInt("total_available");
        }

        syndicationExtra.didYouMean = JSONUtil.optString(metaJson, "did_you_mean");

        syndicationExtra.gasPrices = parseGasPrices(metaJson);
        syndicationExtra.headingsCode = parseHeadingsCode(metaJson);
        syndicationExtra.headingText = parseHeadingText(metaJson);
        syndicationExtra.actions = parseActions(metaJson);
        parseBBBRating(metaJson);
        parseFeatures(metaJson);
        // Must run after actions is assigned, because it reads syndicationExtra.actions to set
        // isScheduling, isMovie, hasShowtimes, isOrderOnline and isReservation.
        setSearchType(syndicationExtra);

        syndicationExtra.l3Category = parsel3Category(metaJson);

        // isRestaurant depends on l3Category, so this must follow its parsing; the match ignores
        // case, e.g. "restaurant" also counts.
        if( (syndicationExtra.l3Category != null) && ("RESTAURANT".compareToIgnoreCase(syndicationExtra.l3Category) == 0))
            syndicationExtra.isRestaurant = true;

        // Looks for original_request first in the metadata and then in the root. When there is no
        // search_metadata both are the same object.
        if (metaJson.has("original_request")) {
            syndicationExtra.originalSearchTerm = parseOriginalSearchTerm(metaJson);
        }
        else
            syndicationExtra.originalSearchTerm = parseOriginalSearchTerm(object);

        syndicationExtra.searchedTerm = JSONUtil.optString(metaJson, "searched_term");

        // searchType is always read from the root object, not from the metadata.
        syndicationExtra.searchType = JSONUtil.optString(object, "search_type");

        syndicationExtra.searchRadius = JSONUtil.optString(metaJson, "search_radius");

        syndicationExtra.showSearchDisclaimer = metaJson.optBoolean("show_search_disclaimer");

        JSONArray headings = metaJson.optJSONArray("headings");
        if (headings != null && headings.length() > 0) {
            // code always comes from the first heading entry. parseHeadingsCode instead skips
            // entries that are not objects.
            syndicationExtra.code = headings.optJSONObject(0).optString("code");
        }
        //Parse both filters.
		JSONArray slimFilters = metaJson.optJSONArray("slim_filters");
        if (slimFilters != null) {
            ArrayList<FilterInfo> slimFilterInfoArray = new ArrayList<FilterInfo>();
            for (int i = 0; i < slimFilters.length(); i++) {
                JSONObject filter = slimFilters.optJSONObject(i);
                if(filter != null) {
                    JSONArray filterOptions = filter.optJSONArray("options");
                    if (filterOptions != null) {
                        for (int j = 0; j < filterOptions.length(); j++) {
                            JSONObject slimFilter = filterOptions.optJSONObject(j);
                            FilterInfo filterInfo = new FilterInfo();
                            filterInfo.label = slimFilter.optString("label");
                            filterInfo.key = slimFilter.optString("key");
                            filterInfo.value = slimFilter.optString("value");
                            slimFilterInfoArray.add(filterInfo);
                        }
                    }
                }
            }

            // Builds the filter arrays. If slim_filters exists but holds no options, slimFilters
            // becomes an empty array rather than null.
            if (slimFilterInfoArray != null) {
                final FilterInfo[] filters = slimFilterInfoArray.toArray(new FilterInfo[slimFilterInfoArray.size()]);
                syndicationExtra.slimFilters = filters;
            }
        }
        JSONArray hierarchicalFilterArray = metaJson.optJSONArray("filters");
        if(hierarchicalFilterArray != null) {
            ArrayList<ArrayList<FilterInfo>> filterInfoMatrix = new ArrayList<ArrayList<FilterInfo>>();
            for (int filterCount = 0; filterCount < hierarchicalFilterArray.length(); filterCount++) {
                JSONObject filterObj = hierarchicalFilterArray.optJSONObject(filterCount);
                // Example: filters [{label:"Price", options:[a,b]}, {label:"Open"}] gives a matrix
                // of one row with two FilterInfo whose group is "Price". The second group is
                // dropped because it has no options.
                if(filterObj != null) {
                    String filterName = filterObj.optString("label");
                    JSONArray typeArray = filterObj.optJSONArray("options");
                    if(typeArray != null) {
                        ArrayList<FilterInfo> filterInfoArray = new ArrayList<FilterInfo>();
                        for(int typeCount = 0; typeCount < typeArray.length(); typeCount++) {
                            JSONObject typeObj = typeArray.optJSONObject(typeCount);
                            FilterInfo filterInfo = new FilterInfo();
                            filterInfo.label = typeObj.optString("label");
                            filterInfo.key = typeObj.optString("key");
                            filterInfo.value = typeObj.optString("value");
                            filterInfo.group = filterName;
                            filterInfoArray.add(filterInfo);
                        }
                        filterInfoMatrix.add(filterInfoArray);
                    }
                }
            }
            // Copies the list of lists into a jagged array, so rows keep their own lengths.
            syndicationExtra.filters = new FilterInfo[filterInfoMatrix.size()][];
            for(int i = 0; i< filterInfoMatrix.size(); i++) {
                ArrayList<FilterInfo> filterInfoArray = filterInfoMatrix.get(i);
                syndicationExtra.filters[i] = filterInfoArray.toArray(new FilterInfo[filterInfoArray.size()]);
            }
        }
		
        return syndicationExtra;
    }

    private static void setSearchType(BusinessSyndicationExtra syndicationExtra) {

        // A null or empty actions array leaves all five flags false.
        if(syndicationExtra.actions == null || syndicationExtra.actions.length <= 0) {
            return;
        }

        for(String action : syndicationExtra.actions) {

            // Each test is separate, so several actions can set several flags, and duplicates are
            // harmless.
            if("scheduling".equals(action))
                syndicationExtra.isScheduling = true;
            if("movie_ticketing".equals(action))
                syndicationExtra.isMovie = true;
            if("movie_times".equals(action))
                syndicationExtra.hasShowtimes = true;
            if("order_online".equals(action))
                syndicationExtra.isOrderOnline = true;
            if("reservations".equals(action))
                syndicationExtra.isReservation = true;
        }

    }

    /**
     * Returns true as soon as any heading object's code equals the fixed code string, and false
     * when there are no headings.
     */
    private static boolean parseGasPrices(JSONObject metaJson) {
        JSONArray headings = metaJson.optJSONArray("headings");

        if (headings != null && headings.length() > 0) {
            for (int i = 0; i < headings.length(); i++) {
                JSONObject heading = headings.optJSONObject(i);

                if (heading != null && heading.optString("code").equals("8006937")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the code of the first heading that is an object, or null when headings is missing,
     * empty or holds no objects.
     */
    private static String parseHeadingsCode(JSONObject metaJson) {
        JSONArray headings = metaJson.optJSONArray("headings");

        if (headings != null && headings.length() > 0) {
            for (int i = 0; i < headings.length(); i++) {
                JSONObject headingsObj = headings.optJSONObject(i);

                if (headingsObj != null) {
                    return headingsObj.optString("code");
                }
            }
        }

        return null;
    }

    private static String[] parseHeadingText(JSONObject metaJson) {
        JSONArray facetArray = getJsonArrayFromFacet(metaJson, "heading_text");

        if (facetArray == null) {
            return null;
        }

        // The array has one slot per facet entry. An entry that is not an object leaves its slot
        // null, so callers must allow null elements.
        String[] headingText = new String[facetArray.length()];
        for (int i = 0; i < facetArray.length(); i++) {
            JSONObject facetArrayObj = facetArray.optJSONObject(i);

            if (facetArrayObj != null) {
                headingText[i] = facetArrayObj.optString("name");
            }
        }

        return headingText;
    }

    private static String[] parseActions(JSONObject metaJson) {
        JSONArray facetArray = getJsonArrayFromFacet(metaJson, "actions");

        if (facetArray == null) {
            return null;
        }

        // Same layout as headingText: one slot per entry, and null where the entry is not an
        // object.
        String[] actions = new String[facetArray.length()];
        for (int i = 0; i < facetArray.length(); i++) {
            JSONObject action = facetArray.optJSONObject(i);

            if (action != null) {
                actions[i] = action.optString("name");
            }

        }

        return actions;
    }

    private static int parseBBBRating(JSONObject metaJson) {
        JSONArray facetArray = getJsonArrayFromFacet(metaJson, "bbb_grade_display");

        if (facetArray == null) {
            return 0;
        }

        int count = 0;
        // Scans every entry, so when several have name "1" the count of the last one is returned;
        // with none, the result is 0.
        for (int i = 0; i < facetArray.length(); i++) {
            JSONObject rating = facetArray.optJSONObject(i);

            if (rating != null) {
                if (rating.optString("name") != null && rating.optString("name").equals("1")) {
                    count = rating.optInt("count");
                }
            }
        }

        return count;
    }

    private static boolean parseFeatures(JSONObject metaJson) {
        JSONArray facetArray = getJsonArrayFromFacet(metaJson, "features");

        if (facetArray == null) {
            return false;
        }

        // True when any feature other than "COUPON" has a positive count, e.g.
        // [{name:"COUPON",count:3},{name:"X",count:0}] returns false.
        for (int i = 0; i < facetArray.length(); i++) {
            JSONObject action = facetArray.optJSONObject(i);

            if (action != null) {
                if (action.optString("name") != null && !action.optString("name").equals("COUPON")
                        && action.optInt("count") > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reads facets.<key>. A missing facets object, a missing key or an empty array all return
     * null, so callers never see a zero-length array.
     */
    private static JSONArray getJsonArrayFromFacet(JSONObject metaJson, String key) {
        JSONObject facet = metaJson.optJSONObject("facets");

        if (facet == null) {
            return null;
        }

        JSONArray facetArray = facet.optJSONArray(key);

        if (facetArray == null || facetArray.length() == 0) {
            return null;
        }

        return facetArray;

    }

    private static String parsel3Category(JSONObject metaJson) {
        JSONArray facetArray = metaJson.optJSONArray("category_classifications");

        if (facetArray == null || facetArray.length() == 0) {
           return null;
        }

        // Only the first classification is consulted. A missing l3 key gives an empty string
        // rather than null.
        JSONObject jItem = facetArray.optJSONObject(0);
        if(jItem == null)
            return null;

        String l3Category = jItem.optString("l3");

        return l3Category;

    }

    private static String parseOriginalSearchTerm(JSONObject metaJson) {

        JSONObject original_request = metaJson.optJSONObject("original_request");
        if(original_request == null)
            return null;

        String originalSearchTerm = null;
         // Example: uc ["  pizza "] gives "pizza". uc ["   "] trims to empty, becomes null and
         // falls back to q.
         JSONArray ucArray = original_request.optJSONArray("uc");

        if (ucArray != null && ucArray.length() > 0) {
            originalSearchTerm = ucArray.optString(0);
            originalSearchTerm = originalSearchTerm != null ? originalSearchTerm.trim() : null;

            if (originalSearchTerm != null && originalSearchTerm.isEmpty())
                originalSearchTerm = null;
        }

        //if 'uc' is blank, use 'q'
        if (originalSearchTerm == null) {
            // optString returns an empty string when q is missing, so the result is null only when
            // original_request itself is absent.
            originalSearchTerm = original_request.optString("q");
        }

        return originalSearchTerm;

    }

    @Override
    public byte[] marshall() {

        DataBlobStream stream = new DataBlobStream();

        stream.write("didYouMean", didYouMean);
        stream.write("gasPrices", gasPrices);
        stream.write("headingsCode", headingsCode);
        stream.write("headingText", headingText);
        stream.write("isMovie", isMovie);
        // The key is "hasShowtime", without the final s, and unmarshall must read the same key.
        stream.write("hasShowtime", hasShowtimes);
        stream.write("isRestaurant", isRestaurant);
        stream.write("l3Category", l3Category);
        stream.write("originalSearchTerm", originalSearchTerm);
        stream.write("searchedTerm", searchedTerm);
        stream.write("searchType", searchType);
        stream.write("searchRadius", searchRadius);
        stream.write("showSearchDisclaimer", showSearchDisclaimer);
        stream.write("totalAvailable", totalAvailable);
        stream.write("totalDownloaded", totalDownloaded);

        return stream.marshall();
    }

    @Override
    public void unmarshall(byte[] marshalledBytes) {
        DataBlobStream stream = new DataBlobStream(marshalledBytes);

        didYouMean = stream.readString("didYouMean");
        gasPrices = stream.readBoolean("gasPrices");
        headingsCode = stream.readString("headingsCode");
        headingText = stream.readStringArray("headingText");
        isMovie = stream.readBoolean("isMovie");
        hasShowtimes = stream.readBoolean("hasShowtime");
        isRestaurant = stream.readBoolean("isRestaurant");
        l3Category = stream.readString("l3Category");
        originalSearchTerm = stream.readString("originalSearchTerm");
        searchedTerm = stream.readString("searchedTerm");
        searchType = stream.readString("searchType");
        searchRadius = stream.readString("searchRadius");
        showSearchDisclaimer = stream.readBoolean("showSearchDisclaimer");
        totalAvailable = stream.readInt("totalAvailable");
        totalDownloaded = stream.readInt("totalDownloaded");
    }

    /**
     * Creates an empty instance and fills it through readFromParcel from DataBlob.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<BusinessSyndicationExtra>() {

        @Override
        public BusinessSyndicationExtra createFromParcel(Parcel source) {
            BusinessSyndicationExtra result = new BusinessSyndicationExtra();
            result.readFromParcel(source);
            return result;
        }

        @Override
        public BusinessSyndicationExtra[] newArray(int size) {
            return new BusinessSyndicationExtra[size];
        }
    };
}
