/*
 * Reports search, business profile, gas station, call, directions and favorite events to Firebase
 * Analytics through a lazily created singleton. Each event method fills a new Bundle from the
 * passed model. getFAString turns null or empty strings into "N/A", and getFAHeadingCodeString
 * supplies heading codes. The bundle is logged only when allowPersonalInfoToBeSharedUnderCCPA() is
 * true; otherwise it is built and dropped. Paid or Free is derived from the ad subclass and the
 * listingType field, and deleteUser turns collection off and clears the stored data.
 */
package com.pelnonix.android.libhelper.firebaseanalytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelnonix.android.ypmobile.data.AdMPL;
import com.pelnonix.android.ypmobile.data.AdPMP;
import com.pelnonix.android.ypmobile.data.AdPPC;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessImpression;
import com.pelnonix.android.ypmobile.data.BusinessSearchResult;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.GasPricesResult;
import com.pelnonix.android.ypmobile.data.GasStation;
import com.pelnonix.android.ypmobile.util.UIUtil;

import java.text.DecimalFormat;

public class FirebaseAnalyticsHelper {
    private FirebaseAnalytics mFirebaseAnalytics;

    private static FirebaseAnalyticsHelper mInstance;

    /**
     * The context is used only to create the instance on the first call.
     */
    public static FirebaseAnalyticsHelper getInstance(Context context)
    {
        if (mInstance == null)
            mInstance = new FirebaseAnalyticsHelper(context);

        return mInstance;
    }

    private FirebaseAnalyticsHelper(Context context)
    {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * result.syndicationExtra must not be null, because its fields are read directly.
     */
    public void eventPerformSearch(BusinessSearchResult result, String userSearchTerm, boolean userSelectedSuggestion)
    {
        Bundle bundle = new Bundle();

        //L2_Category – level 2 category selected from auto complete
        String[] headingLabels  = result.syndicationExtra.headingText;
        // Only the first heading label is reported. "N/A" is used when the label array is null or empty.
        bundle.putString("L2_Category", getFAString(headingLabels != null && headingLabels.length > 0 ? headingLabels[0] : "N/A"));
        //Heading_Code
        bundle.putString("Heading_Code", getFAString(result.syndicationExtra.headingsCode));
        //Search_Type
        bundle.putString("Search_Type", getFAString(result.searchType));
        // location source 1 is a user-entered location
        if (Data.appSession().getLocation().source != 1) {
            // Any source other than 1 is reported as Point.
            bundle.putString("Geo_Type", "Point");
        } else {
            bundle.putString("Geo_Type", "User Entered");
        }
        bundle.putString("City", getFAString(result.city));
        bundle.putString("State", getFAString(result.state));

        // Auto_Suggest
        if (userSelectedSuggestion) {
            bundle.putString("Auto_Suggest", "Yes");
        } else {
            bundle.putString("Auto_Suggest", "No");
        }

        bundle.putString("search_term", getFAString(userSearchTerm));

        if(Data.userSettings().allowPersonalInfoToBeSharedUnderCCPA().get()) {
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
        }
    }

    /**
     * Sends the same SEARCH keys as eventPerformSearch, but with the category and search type
     * fixed for gas stations and no Heading_Code.
     */
    public void eventPerformGasSearch(GasPricesResult result, String userSearchTerm, boolean userSelectedSuggestion)
    {
        Bundle bundle = new Bundle();

        //L2_Category – level 2 category selected from auto complete
        bundle.putString("L2_Category", "Gas Stations");
        //Search_Type
        bundle.putString("Search_Type", "Category");
        // location source 1 is a user-entered location
        if (Data.appSession().getLocation().source != 1) {
            bundle.putString("Geo_Type", "Point");
        } else {
            bundle.putString("Geo_Type", "User Entered");
        }
        bundle.putString("City", getFAString(result.city));
        bundle.putString("State", getFAString(result.state));

        // Auto_Suggest
        if (userSelectedSuggestion) {
            bundle.putString("Auto_Suggest", "Yes");
        } else {
            bundle.putString("Auto_Suggest", "No");
        }

        bundle.putString("search_term", getFAString(userSearchTerm));

        if(Data.userSettings().allowPersonalInfoToBeSharedUnderCCPA().get()) {
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
        }
    }

    public void eventBppViewed(Business business, Double distance)
    {
        Bundle bundle = new Bundle();
        // "#.##" keeps at most two decimals and drops trailing zeros: 3.333 gives "3.33", 4.50
        // gives "4.5" and 4.0 gives "4".
        DecimalFormat rating = new DecimalFormat("#.##");

        // Business_Name and YPID are put as they are, without the N/A substitution, and
        // business.impression must not be null here.
        bundle.putString("Business_Name", business.name);
        bundle.putString("YPID", business.impression.ypId);
        bundle.putString("L2_Category", getFAString(business.headingText));
        bundle.putString("Heading_Code", getFAHeadingCodeString(business));
        bundle.putString ("Business_Rating", rating.format(business.averageRating));
        // Distance is sent as its Double.toString text, so 1.5 becomes "1.5".
        bundle.putString("Distance", Double.toString(distance));
        //Type – paid or free listing
        //Adversiting listing type is paid, others are free listing type
        if(business.listingType != null) {
            // The comparison is case-sensitive. Only exactly "advertiser" counts as Paid; any
            // other value, or a null listingType, is Free.
            if (business.listingType.equals("advertiser")) {
                bundle.putString("Type", "Paid");
            } else {
                bundle.putString("Type", "Free");
            }
        }
        else {
            bundle.putString("Type", "Free");
        }
        if(Data.userSettings().allowPersonalInfoToBeSharedUnderCCPA().get()) {
            mFirebaseAnalytics.logEvent("business_profile_viewed", bundle);
        }
    }

    /**
     * Source is Map or List depending on isMap. Here Distance is put as a double, while the other
     * events send it as text.
     */
    public void eventGasStationViewed(GasStation station, String fuelType, boolean isMap)
    {
        Bundle bundle = new Bundle();

        // Business_Name
        bundle.putString("Business_Name", station.stationName);

        // Price_Source
        String source = station.getPriceSource(fuelType);
        // A missing price source, or "UserSubmitted" in any case, maps to the user-submitted
        // label. "OPIS" maps to "data feed", and any other source is sent unchanged.
        if(TextUtils.isEmpty(source) || source.equalsIgnoreCase("UserSubmitted")) {
            source = "YP user"; // user submitted
        } else if(source.equalsIgnoreCase("OPIS")) {
            source = "data feed"; //from feed
        }

        bundle.putString("Price_Source", source);

        //source
        bundle.putString("Source", isMap ? "Map" : "List");

        //Chain -- gas_station_chain
        bundle.putString("Chain", UIUtil.formatGasStationDisplayName(station));

        //Regular_Price
        bundle.putString("Regular_Price", Double.toString(station.features.unleadedPrice));
        //Distance
        bundle.putDouble("Distance", station.distance);

        if(Data.userSettings().allowPersonalInfoToBeSharedUnderCCPA().get()) {
            mFirebaseAnalytics.logEvent("gas_station_viewed", bundle);
        }
    }

    /**
     * AdPMP and AdPPC are read through a cast, so a name field declared on those types is the one
     * used, because Java resolves fields by static type. These two and AdMPL are always Paid, and
     * listingType is checked only after them.
     */
    public void eventCallBusiness(Business business, double distance, String source)
    {
        Bundle bundle = new Bundle();
        boolean isAd = false;

        if (business instanceof AdPMP) {
            isAd = true;
            bundle.putString("Business_Name", ((AdPMP) business).name);
        } else if (business instanceof AdPPC) {
            isAd = true;
            bundle.putString("Business_Name", ((AdPPC) business).name);
        } else {
            bundle.putString("Business_Name", business.name);
        }

        bundle.putString("YPID", getFAString(business.impression.ypId));
        bundle.putString("L2_Category", getFAString(business.headingText));
        bundle.putString("Heading_Code", getFAHeadingCodeString(business));
        bundle.putString("Distance", Double.toString(distance));
        if (business instanceof AdMPL || isAd) {
            bundle.putString("Type", "Paid");
        }
        else if(business.listingType != null) {
            if (business.listingType.equals("advertiser")) {
                bundle.putString("Type", "Paid");
            }
            else {
                bundle.putString("Type", "Free");
            }
        }
        else {
            bundle.putString("Type", "Free");
        }

        // Call_Type is the caller's source string, sent without the N/A substitution.
        bundle.putString("Call_Type", source);

        if(Data.userSettings().allowPersonalInfoToBeSharedUnderCCPA().get()) {
            mFirebaseAnalytics.logEvent("call_business", bundle);
        }
    }

    /**
     * Uses the same call_business event name as eventCallBusiness, so gas station calls are
     * counted with business calls. No YPID is sent and Type is always Free.
     */
    public void eventCallGasStation(Business business, double distance, String source)
    {
        Bundle bundle = new Bundle();

        bundle.putString("Business_Name", business.name);
        bundle.putString("L2_Category", getFAString(business.headingText));
        bundle.putString("Heading_Code", getFAHeadingCodeString(business));
        bundle.putString("Distance", Double.toString(distance));
          bundle.putString("Type", "Free");
        bundle.putString("Call_Type", source);

        if(Data.userSettings().allowPersonalInfoToBeSharedUnderCCPA().get()) {
            mFirebaseAnalytics.logEvent("call_business", bundle);
        }
    }

    /**
     * Only AdPMP supplies its own name here, and only AdPMP and AdMPL are forced to Paid. An AdPPC
     * falls through to the listingType check, unlike in eventCallBusiness.
     */
    public void eventGetDirections(Business business, double distance)
    {
        Bundle bundle = new Bundle();

        if( business instanceof AdPMP)
        {
            bundle.putString("Business_Name", ((AdPMP)business).name);
        }else
        {
            bundle.putString("Business_Name", business.name);
        }
        bundle.putString("YPID", getFAString(business.impression.ypId));
        bundle.putString ("L2_Category", getFAString(business.headingText));
        bundle.putString("Heading_Code", getFAHeadingCodeString(business));
        bundle.putString("Distance", Double.toString(distance));
        // Free/Paid
        if (business instanceof AdPMP || business instanceof AdMPL) {
            bundle.putString("Type", "Paid");
        } else  if(business.listingType != null){
            if (business.listingType.equals("advertiser")) {
                bundle.putString("Type", "Paid");
            } else {
                bundle.putString("Type", "Free");
            }
        }else {
            bundle.putString("Type", "Free");
        }

        if(Data.userSettings().allowPersonalInfoToBeSharedUnderCCPA().get()) {
            mFirebaseAnalytics.logEvent("get_direction", bundle);
        }
    }

    /**
     * Gas station counterpart of eventGetDirections under the same get_direction event, with no
     * YPID and Type fixed to Free.
     */
    public void eventGetGasStationDirections(Business business, double distance)
    {
        Bundle bundle = new Bundle();

        bundle.putString("Business_Name", business.name);
        bundle.putString("L2_Category", getFAString(business.headingText));
        bundle.putString("Heading_Code", getFAHeadingCodeString(business));
        bundle.putString("Distance", Double.toString(distance));
        bundle.putString("Type", "Free");

        if(Data.userSettings().allowPersonalInfoToBeSharedUnderCCPA().get()) {
            mFirebaseAnalytics.logEvent("get_direction", bundle);
        }
    }

    /**
     * No Distance is sent. Paid or Free comes from the listingType check alone, with no ad
     * subclass cases.
     */
    public void eventFavoriteBusiness(Business business)
    {
        Bundle bundle = new Bundle();

        bundle.putString("Business_Name", business.name);
        bundle.putString("YPID", business.impression.ypId);
        bundle.putString("L2_Category", getFAString(business.headingText));
        bundle.putString("Heading_Code", getFAHeadingCodeString(business));

        if(business.listingType != null) {
            if (business.listingType.equals("advertiser")) {
                bundle.putString("Type", "Paid");
            } else {
                bundle.putString("Type", "Free");
            }
        }else {
            bundle.putString("Type", "Free");
        }

        if(Data.userSettings().allowPersonalInfoToBeSharedUnderCCPA().get()) {
            mFirebaseAnalytics.logEvent("favorite_business", bundle);
        }
    }

    /**
     * Prefers the business's own heading code, then the impression's, then "N/A". For example, an
     * empty headingCode with an impression code of "123" yields "123". A null impression is
     * tolerated here.
     */
    private String getFAHeadingCodeString(Business business)
    {
        if(business.headingCode != null && !business.headingCode.isEmpty()) {
            return business.headingCode;
        }

        BusinessImpression impression = business.impression;
        if(impression != null && impression.headingCode != null && !impression.headingCode.isEmpty()) {
            return impression.headingCode;
        }

        return "N/A";
    }

    /**
     * Maps null or "" to "N/A", so a reported key never carries null or an empty string through
     * this helper.
     */
    private String getFAString(String string){
        return TextUtils.isEmpty(string) ? "N/A" : string;
    }

    /**
     * Stops further collection first, then clears the analytics data Firebase holds for this app
     * instance on the device.
     */
    public void deleteUser() {
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
        mFirebaseAnalytics.resetAnalyticsData();
    }
    }
