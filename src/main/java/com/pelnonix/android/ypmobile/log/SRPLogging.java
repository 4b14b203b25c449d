/*
 * Builds analytics events for the search results screen and sends each one to two trackers, ADMS
 * and YPCST, through the Log class. All state is static: the screen sets the page names, the
 * search parameters and the map and list flags, and later calls read them. loggingGetAMDSPageName
 * turns that state into the ADMS page name that most click methods place in prop8/eVar8. Most
 * click methods send an ADMS bundle keyed by prop6/eVar6 and then a separate YPCST bundle keyed by
 * linkType. generateConcatStringOfFiltersForLogging leaves a one-shot loggingProp27 value that the
 * next loggingPageViews call sends and then clears.
 */
package com.pelnonix.android.ypmobile.log;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.ypmobile.data.AdMPL;
import com.pelnonix.android.ypmobile.data.AdPPC;
import com.pelnonix.android.ypmobile.data.AdSense;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessSyndicationExtra;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.srp.SRPViewModel;
import com.pelnonix.android.ypmobile.srp.SearchParameters;
import com.pelnonix.android.ypmobile.task.PhoneCallTrackingTask;
import com.pelnonix.android.ypmobile.util.LogUtil;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Every member is static, so these fields act as one process-wide logging state; a value set for
 * one search stays until some caller overwrites it.
 */
public class SRPLogging {
    /**
     * Read by loggingGetAMDSPageName, which tolerates null, and by loggingPageViews, which calls
     * isFilteredSearch on it directly, so it must be set before any page view is logged.
     */
    public static SearchParameters mSearchParameters;
    /**
     * The ADMS value becomes prop8/eVar8 on toolbar search and coupon clicks; the YPCST value is
     * the pageId of gas search page views.
     */
    public static String admsBusinessSRPPageName;
    public static String ypcstBusinessSRPPageName;
    /**
     * Filled only by setBusinessSRPPageName(3) and read back by setBusinessSRPPageName(4); if 4
     * runs before any 3, both current names become null, the static default.
     */
    private static String admsBusinessSRPPageNameRestore;
    private static String ypcstBusinessSRPPageNameRestore;
    /**
     * Set by setFilterPageName and used as prop8/eVar8 in loggingFilterClick; until a known filter
     * type is set they stay null.
     */
    public static String admsFilterPageName;
    public static String ypcstFilterPageName;
    /**
     * Together with mSearchParameters, these pick the variant in loggingGetAMDSPageName, for
     * example a map suffix or the no-result chain page when mListItemSize is 0.
     */
    public static boolean mIsMapExpanded = false;
    public static int  mListItemSize;
    /**
     * Sent unchanged as "sgt" with every AdSense search event.
     */
    public static String mAdsenseTestTracking;

    /**
     * Returns a bundle only for the two toolbar search views, so callers must handle null for any
     * other id. For toolbar_search_icon the result holds prop6/eVar6 "101" and prop8/eVar8 set to
     * the current admsBusinessSRPPageName, which is null before setBusinessSRPPageName has run.
     */
    public static Bundle logADMSClick(int vi, Bundle extras) {
        Bundle data = null;
        switch (vi) {
            case R.id.toolbar_search_field:
            case R.id.toolbar_search_icon:
                data = new Bundle();
                data.putString("prop6", "101");
                data.putString("eVar6", "101");
                data.putString("prop8", admsBusinessSRPPageName);
                data.putString("eVar8", admsBusinessSRPPageName);
                break;

            default:
                break;
        }
        return data;
    }

    /**
     * YPCST counterpart of logADMSClick: the same two view ids give linkType "101" and any other
     * id gives null.
     */
    public static Bundle logYPCSTClick(int vi, Bundle extras) {
        Bundle data = null;
        switch (vi) {
            case R.id.toolbar_search_field:
            case R.id.toolbar_search_icon:
                data = new Bundle();
                data.putString("linkType", "101");
                break;

            default:
        }
        return data;
    }

    /**
     * Logs the coupon click under id 2537 to both trackers, with the ADMS side tagged with the
     * business page name.
     */
    public static void logCouponsClick(Context context) {
        //ADMS
        Bundle data = new Bundle();
        data.putString("prop6", "2537");
        data.putString("eVar6", "2537");
        data.putString("prop8", admsBusinessSRPPageName);
        data.putString("eVar8", admsBusinessSRPPageName);
        Log.admsClick(context, data);

        // YPCST
        data = new Bundle();
        data.putString("linkType", "2537");
        Log.ypcstClick(context, data);
    }

    /**
     * Maps a screen type to both page names: 1 list, 2 menu, 3 map, 4 leave map, 5 chain, 6 YPCST
     * only. For example, calling 1 and then 3 gives "search_results_map", and a later 4 restores
     * "search_results" and "1".
     */
    public static void setBusinessSRPPageName(int type) {
        switch (type) {
            case 1:
                admsBusinessSRPPageName = "search_results";
                ypcstBusinessSRPPageName = "1";
                break;
            case 2:
                admsBusinessSRPPageName = "search_results_menu";
                ypcstBusinessSRPPageName = "1";
                break;
            case 3:
                // remember the current names so they can be restored when leaving the map
                admsBusinessSRPPageNameRestore = admsBusinessSRPPageName;
                ypcstBusinessSRPPageNameRestore = ypcstBusinessSRPPageName;
                admsBusinessSRPPageName = "search_results_map";
                ypcstBusinessSRPPageName = "1";
                break;
            case 4:
                // Restores whatever case 3 saved; calling 4 twice in a row keeps the same restored
                // values.
                admsBusinessSRPPageName = admsBusinessSRPPageNameRestore;
                ypcstBusinessSRPPageName = ypcstBusinessSRPPageNameRestore;
                break;
            case 5:
                admsBusinessSRPPageName = "search_results_chain";
                ypcstBusinessSRPPageName = "648";
                break;
            case 6:
                // Only the YPCST id changes; the ADMS name keeps its earlier value.
                ypcstBusinessSRPPageName = "645";
                break;
            default:
                // Any other type, including 0, clears both names, and later clicks then send null
                // page names.
                admsBusinessSRPPageName = null;
                ypcstBusinessSRPPageName = null;
        }
    }

    //Change page name when user applies filters in SRP.
    public static void setFilterPageName(int type) {
        // Types 0 to 2 set both filter names, and every one uses YPCST id "2". There is no default
        // branch, so any other type leaves the earlier names in place.
        switch (type) {
            case 0:
                admsFilterPageName = "search_results_filter";
                ypcstFilterPageName = "2";
                break;
            case 1:
                admsFilterPageName = "restaurant_wizard";
                ypcstFilterPageName = "2";
                break;
            case 2:
                admsFilterPageName = "search_result_gas_filter";
                ypcstFilterPageName = "2";
                break;
        }
    }

    public static String getAdmsFilterPageName() {
        return admsFilterPageName;
    }

    public static String getYpcstFilterPageId() {
        return ypcstFilterPageName;
    }

    //Filter button clicked from SRP to apply filters
    public static void loggingFilterClick(Context context, String value) {
        // Log Click into ADMS
        Bundle data = new Bundle();
        // The same value serves as the ADMS click id and the YPCST linkType.
        data.putString("prop6", value);
        data.putString("eVar6", value);
        data.putString("prop8", admsFilterPageName);
        data.putString("eVar8", admsFilterPageName);
        Log.admsClick(context, data);

        // Log Click into YPCST
        data = new Bundle();
        data.putString("linkType", value);
        Log.ypcstClick(context, data);
    }

    public static void loggingSlimFilterClick(Context context, String clickId) {
        // Unlike loggingFilterClick, no prop8/eVar8 page name is attached.
        Bundle data = new Bundle();
        data.putString("prop6", clickId);
        data.putString("eVar6", clickId);
        Log.admsClick(context, data);

        data = new Bundle();
        data.putString("linkType", clickId);
        Log.ypcstClick(context, data);
    }

    /**
     * Get the ADMS page name based on what page user currently viewing
     */
    public static String loggingGetAMDSPageName() {
        // Checks run in priority order: gas, chains from My Book, chain search, menu search, then
        // plain results. Null mSearchParameters, or plain results with the map closed and not top
        // rated, fall back to "search_results". For example, a gas search with the map expanded
        // yields "search_results_gas_map" whatever mListItemSize is.
        String pageName = "search_results";
		if (null != mSearchParameters) {
            if (mSearchParameters.isGasSrp()) {
				if (mIsMapExpanded) {
					pageName = "search_results_gas_map";
				} else {
					pageName = "search_results_gas";
				}

            } else if (mSearchParameters.isChainFromMybook) {
                // An empty chain list wins over the map flag: size 0 with the map expanded still
                // gives the no_result name.
                if (mListItemSize == 0) {
                    pageName = "search_results_mybook_chains_nearby_no_result";
                } else if (mIsMapExpanded) {
                    pageName = "search_results_mybook_chains_nearby_map";
                } else {
                    pageName = "search_results_mybook_chains_nearby";
                }
            } else if (mSearchParameters.isChainSearch()) {
                pageName = "search_results_chain";
            } else if (mSearchParameters.isMenuSearch) {
                pageName = "search_results_menu";
            } else {
                // The map flag takes precedence over top rated, so a top-rated search with the map
                // expanded is reported as "search_results_map".
                if (mIsMapExpanded) {
                    pageName = "search_results_map";
                } else if (mSearchParameters.isTopRatedSrp) {
                    pageName = "search_results_toprated";
                }
            }
        }
        return pageName;
    }

    /**
     * Sends one ADMS page view and then one YPCST page view. The page name and the filtered-search
     * check come from the static mSearchParameters; every other field comes from
     * model.mSearchParameters and model.mSyndicationExtra. isResultRestaurant is not read here.
     */
    public static void loggingPageViews(Context context, SRPViewModel model, String srpRequestId, boolean isResultRestaurant) {

        String loggingPageName;

        // log page view into ADMS
        Bundle data = new Bundle();

        loggingPageName = loggingGetAMDSPageName();
        // The My Book nearby list is reported under the map variant; every other name passes
        // through unchanged.
        if (loggingPageName.equals("search_results_mybook_chains_nearby")) {
            loggingPageName = "search_results_mybook_chains_nearby_map";
        }

        // A filtered search with zero list items replaces the computed name with the no-results
        // page name.
        if (mSearchParameters.isFilteredSearch() && model.mSrpListItems.size() == 0) {
            data.putString("pageName", "search_results_no_results");
        } else {
            data.putString("pageName", loggingPageName);
        }	
		
        // prop60 is left out when the result has no features, no source codes and no pmp flag,
        // because the helper returns null then.
        String packageNullString = loggingGetSRPUniqueFeatures(model);
        if (packageNullString != null) {
            data.putString("prop60", packageNullString);
        }
        // Sets the default events value; a pending loggingProp27 below overwrites both events and
        // prop27.
        if (model.mSearchParameters.isTopRatedSrp) {
            data.putString("events", "event53");
            data.putString("prop27", "promo_rating");
        } else {
            data.putString("events", "event1");
        }

        Location location = Data.appSession().getLocation();
        if (location != null) {
            // Sources 0 and 1 map to current or entered location; any other source adds no prop3
            // but still gets prop2.
            if (location.source == 0) {
                data.putString("prop3", "current_location");
            } else if (location.source == 1) {
                data.putString("prop3", "entered_location");
            }

            // City "Austin" and state "TX" give "Austin, TX", and state alone gives "TX". Only
            // when both are empty is the location's fullName used.
            StringBuilder cityState = new StringBuilder();
            if (!TextUtils.isEmpty(location.city)) {
                cityState.append(location.city).append(", ");
            }
            if (!TextUtils.isEmpty(location.state)) {
                cityState.append(location.state);
            }
            if (cityState.length() > 0) {
                data.putString("prop2", cityState.toString());
            } else {
                data.putString("prop2", location.fullName);
            }
        }

        String stringVal = null;
        // prop1 is the raw search term and is skipped when it is null.
        if ((stringVal = model.mSearchParameters.searchTerm) != null) {
            data.putString("prop1", stringVal);
        }

        // prop7 is chosen in priority order: menu wizard, restaurant wizard, an explicit
        // loggingProp7, then the syndication search type. The type match ignores case, so
        // "category_search" also gives category_search_term.
        if (model.mSearchParameters.isMenuSearch) {
            data.putString("prop7", "menu_wizard_search_term");
        } else if (model.mSearchParameters.isRestaurantSearch()) {
            data.putString("prop7", "restaurant_wizard_search_term");
        } else if ((stringVal = model.mSearchParameters.loggingProp7) != null) {
            data.putString("prop7", stringVal);
        } else if (model.mSyndicationExtra != null && model.mSyndicationExtra.searchType != null) {
            String s = model.mSyndicationExtra.searchType;
            data.putString("prop7", (s.compareToIgnoreCase("CATEGORY_SEARCH") == 0) ?
                    "category_search_term" : "name_search_term");
        }

        if (model.mSearchParameters.isMenuSearch || model.mSearchParameters.isRestaurantSearch()) {
            // keep the menu or restaurant prop7 chosen above
        } else if ((stringVal = model.mSearchParameters.loggingProp7) != null) {
            data.putString("prop7", stringVal);
        } else if (model.mSyndicationExtra != null && model.mSyndicationExtra.searchType != null) {
            String s = model.mSyndicationExtra.searchType;
            if (s.compareToIgnoreCase("CATEGORY_SEARCH") == 0)  {
                data.putString("prop7", "category_search_term");
            } else {
                data.putString("prop7", "name_search_term");
            }
        }

        BusinessSyndicationExtra extra;
        // prop20 carries the heading code returned with the results, when there is one.
        if ((extra = model.mSyndicationExtra) != null && extra.headingsCode != null) {
            data.putString("prop20", extra.headingsCode);
        }

        if ((extra = model.mSyndicationExtra) != null && extra.searchType != null) {
            // A search type other than CATEGORY_SEARCH, compared without case, is reported as
            // "name".
            data.putString("prop50", extra.searchType.compareToIgnoreCase("CATEGORY_SEARCH") == 0 ? "category" : "name");
        }

        // loggingProp27 is one-shot: it switches events to event8 and fills prop27, and clearing
        // it afterwards keeps it off the next page view. An empty string still counts, since only
        // null skips this block.
        if ((stringVal = model.mSearchParameters.loggingProp27) != null) {
            data.putString("events", "event8");
            data.putString("prop27", model.mSearchParameters.loggingProp27);
            model.mSearchParameters.loggingProp27 = null;
        }

        // The ADMS event is sent before the YPCST bundle is built.
        Log.admsPageView(context, data);

        // log page view into YPCST
        data = new Bundle();
        // Gas searches report only the page id set through setBusinessSRPPageName; other searches
        // also carry the request id and page number.
        if (model.mSearchParameters.isGasSrp()) {
            data.putString("pageId", ypcstBusinessSRPPageName);
        } else {
            String ypcstPageId = loggingGetYPCSTPageId(model.mSyndicationExtra);
            int pageNumber = model.getCurrentPageNumber();

            // The request id is registered with Log for this page id before the YPCST page view
            // below is sent.
            Log.ypcstSetRequestId(context, ypcstPageId, srpRequestId);
            data.putString("requestId", srpRequestId);
            data.putInt("page_number", pageNumber);
            data.putString("pageId", ypcstPageId);
        }

        Log.ypcstPageView(context, data);
    }

    /**
     * Returns "1" when there is no extra or nothing was downloaded. Otherwise a case-insensitive
     * match on searchType gives "3" for category, "2" for name and "4" for anything else.
     * searchType must then be non-null, because compareToIgnoreCase is called on it.
     */
    public static String loggingGetYPCSTPageId(BusinessSyndicationExtra extra) {
        String pageId = "1";

        if (extra == null || extra.totalDownloaded == 0) {
            return pageId;
        }

        if (extra.searchType.compareToIgnoreCase("CATEGORY_SEARCH") == 0) {
            pageId = "3";
        } else if (extra.searchType.compareToIgnoreCase("NAME_SEARCH") == 0) {
            pageId = "2";
        } else {
            pageId = "4";
        }

        return pageId;
    }

    /**
     * Get the list of features that a business has for logging purpose
     */
    public static String loggingGetADMSBusinessFeature(Business business) {
        // Builds a comma-separated list of one business's features in a fixed order. For example,
        // a business with a coupon and a phone gives "coupon,phone". The business must be
        // non-null.
        StringBuilder builder = new StringBuilder();

        if (business.couponFlag) {
            builder.append("coupon").append(",");
        }

        if (UIUtil.hasRestaurantMenu(business)) {
            builder.append("menu").append(",");
        }

        if (business.theaterId != null) {
            builder.append("showtimes").append(",");
        }

        if (business.photos != null) {
            builder.append("photo").append(",");
        }

        if (business.displayCategories != null) {
            builder.append("category").append(",");
        }

        if (business.rateable && business.ratingCount > 0) {
            builder.append("ratings").append(",");
        }

        if (business.restaurantPrice > 0) {
            builder.append("cost").append(",");
        }

        if (business.chainedValue != null) {
            builder.append("chain").append(",");
        }

        if (business.externalUrl != null) {
            builder.append("more_info_link").append(",");
        }

        if (business.phone != null) {
            builder.append("phone").append(",");
        }

        if (business.isPreferred) {
            builder.append("preferred").append(",");
        }

        // Remove the last ","
        int lastIndex = builder.lastIndexOf(",");
        if (lastIndex > 0) {
            builder.deleteCharAt(lastIndex);
        }

        String str = builder.toString();
        // An empty list becomes null, so prop66 in the business name click then carries null.
        if (str.length() == 0) {
            str = null;
        }
        return str;
    }

    /**
     * Appends a display label and a comma for the three known sort types. The null check is needed
     * because a switch on a null String throws NullPointerException; unknown types add nothing.
     */
    private static void appendSortBy(SRPViewModel model, StringBuilder builder) {
        if (model.mSearchParameters.sortType != null) {
            switch (model.mSearchParameters.sortType) {
                case "distance":
                    builder.append("Distance").append(",");
                    break;
                case "name":
                    builder.append("Name").append(",");
                    break;
                case "relevance":
					builder.append("Best Match").append(",");
                    break;
            }
        }
    }

    /**
     * Only these exact, case-sensitive terms are shortened, and any other term is returned as is.
     * A null term would throw NullPointerException in the switch.
     */
    private static String trimCuisineTermForLogging(String cuisineTerm) {
        switch (cuisineTerm) {
            // trim the word "Restaurants" from cuisine terms for logging
            case "Chinese Restaurants":
                return "Chinese";
            case "Mexican Restaurants":
                return "Mexican";
            case "Coffee Shops":
                return "Coffee";
            case "Fast Food Restaurants":
                return "Fast Food";
            case "Breakfast, Brunch & Lunch Restaurants":
                return "Breakfast";
            default:
                return cuisineTerm;
        }
    }

    /**
     *  generate concatenated String of selected filters, don't take all params, only filters
     */
    public static void generateConcatStringOfFiltersForLogging(SRPViewModel model, boolean alwaysAddCuisineTerm, boolean isGasGrade) {
        // Writes the result into loggingProp27 instead of returning it. Gas searches store
        // "sort,grade" from user settings and return at once. Other searches store an optional
        // cuisine term, the sort label and every selected filter key. For example, "Mexican
        // Restaurants" sorted by distance with one filter "open_now" gives
        // "Mexican,Distance,open_now".
        StringBuilder builder = new StringBuilder();
        if (model.mSearchParameters.isGasSrp()) {
            model.mSearchParameters.loggingProp27 = Data.userSettings().gasSort().get() + "," + Data.userSettings().gasGrade().get();
            return;
        }
        else if (model.mSearchParameters.isRestaurantSearch() || model.isResultRestaurant()) {
            if (alwaysAddCuisineTerm) {
                String restaurantType = model.mSearchParameters.restaurantType;

                // The cuisine term is skipped only when restaurantType is exactly "1"; a null type
                // still adds it.
                if (restaurantType == null || !restaurantType.equals("1")) {
                    builder.append(trimCuisineTermForLogging(model.mSearchParameters.searchTerm)).append(",");
                }
            }
        }

        appendSortBy(model, builder);

        // for any filters
        Iterator<String> iterator = model.mSearchParameters.mSelectedFilters.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            builder.append(key).append(",");
        }
        int lastIndex = builder.lastIndexOf(",");
        if (lastIndex > 0) {
            builder.deleteCharAt(lastIndex);
        }
        // With nothing selected this stores "", not null, so the next page view still sends event8
        // with an empty prop27.
        model.mSearchParameters.loggingProp27 = builder.toString();
    }

    /**
     * Get a set of features collected from business items.
     *
     */
    public static String loggingGetSRPUniqueFeatures(SRPViewModel model) {

        // Features from all Business items in the list are merged into one set, so each name
        // appears once; other DataBlob types are ignored.
        Set<String> uniqueFeatures = new HashSet<>();
        // only log source codes when this is an ACTION search
        boolean sourceCodeExist = false;
        Set<String> sourceCodeTypes = new HashSet<>();

        for (int i = 0; i < model.mSrpListItems.size(); i++) {
            DataBlob dataBlob = model.mSrpListItems.get(i);

            if (dataBlob instanceof Business) {

                Business business = (Business) dataBlob;

                if (business.couponFlag) {
                    uniqueFeatures.add("coupon");
                }
                if (UIUtil.hasRestaurantMenu(business)) {
                    uniqueFeatures.add("menu");
                }
                if (business.theaterId != null) {
                    uniqueFeatures.add("showtimes");
                }
                if (business.photos != null) {
                    uniqueFeatures.add("photo");
                }
                if (business.displayCategories != null) {
                    uniqueFeatures.add("category");
                }
                if (business.rateable && business.ratingCount > 0) {
                    uniqueFeatures.add("ratings");
                }
                if (business.chainedValue != null) {
                    uniqueFeatures.add("chain");
                }
                if (business.restaurantPrice > 0) {
                    uniqueFeatures.add("cost");
                }

                if (business.externalUrl != null) {
                    uniqueFeatures.add("more_info_link");
                }

                if (business.phone != null) {
                    uniqueFeatures.add("phone");
                }

                // A TripAdvisor rating above 0 takes precedence, so a single business adds at most
                // one of "tripAdvisor" and "bbb".
                if (business.tripAdvisor != null && business.tripAdvisor.rating > 0) {
                    uniqueFeatures.add("tripAdvisor");
                } else if (business.features != null && business.features.bbb_grade != null) {
                    uniqueFeatures.add("bbb");
                }
                if (business.isPreferred) {
                    uniqueFeatures.add("preferred");
                }

                // Source codes are collected only for action searches, meaning a non-empty
                // actionType; actionType itself must be non-null because equals is called on it.
                if (!model.mSearchParameters.actionType.equals("") && !(TextUtils.isEmpty(LogUtil.getSourceCode(business)))) {
                    sourceCodeExist = true;
                    sourceCodeTypes.add(LogUtil.getSourceCode(business));
                }
            }
        }

        // Concatenate unique features into PackageName String
        StringBuilder packageName = new StringBuilder();
        // HashSet order is unspecified, so the order of features in the string is not fixed.
        for (String temp : uniqueFeatures) {
            packageName.append(temp).append(",");
        }

        // for ACTION searches, concatenate action type and source codes with "-"
        if (sourceCodeExist) {
            String actionType = "";
            switch (model.mSearchParameters.actionType) {
                case "order_online":
                    actionType = "orderonline";
                    break;
                case "movie_ticketing":
                    actionType = "showtime-tickets";
                    break;
                case "reservations":
                    actionType = "booktable";
                    break;
                case "scheduling":
                    actionType = "scheduling";
                    break;
            }

            for (String temp : sourceCodeTypes) {
                packageName.append(actionType).append("-").append(temp).append(", ");
            }
        }

        // "pmp" is added when the session reports a PMP ad as available, but never on a top-rated
        // search.
        if (Data.srpSession().getPmpAdAvailablity() && !model.mSearchParameters.isTopRatedSrp) {
            packageName.append("pmp").append(",");
        }

        // Remove the last ","
        int lastIndex = packageName.lastIndexOf(",");
        // Only the last comma is removed; an empty builder gives -1 and the string stays empty.
        if (lastIndex > 0) {
            packageName.deleteCharAt(lastIndex);
        }

        // return the final packageName
        String str = packageName.toString();
        // null lets loggingPageViews leave prop60 out entirely.
        if (str.length() == 0) {
            str = null;
        }
        return str;
    }

    /**
     * Does nothing for a null or empty list. Otherwise it sends counts as strings: with 30 items
     * and startIndex 20, prop34 is "20", prop35 "10" (items from the start index on) and prop37
     * "30".
     */
    public static void loggingImpression(Context context, ArrayList<DataBlob> items, int startIndex, String requestId, int pageNumber) {
        if (items == null || items.size() == 0) {
            return;
        }

        // Log to ADMS
        Bundle data = getADMSBundle("", loggingGetAMDSPageName());
        data.putString("prop52", "" + pageNumber);
        data.putString("prop34", "" + startIndex);
        data.putString("prop35", "" + (items.size() - startIndex));
        data.putString("prop37", "" + items.size());
        Log.admsImpression(context, data);

        // Log to YPCST
        data = new Bundle();
        data.putString("requestId", requestId);
        // LogUtil fills the YPCST bundle from the items and the page number before it is sent.
        LogUtil.logBusinessSRPYpcstImpression(data, items, pageNumber);
        Log.ypcstImpression(context, data);
    }

    /**
     * Reports an AdSense search to YPCST only. The session location is used without a null check,
     * so one must be set before this call. Position 2 gives moi "106" and position 3 gives "31".
     */
    public static void adSenseSearch(Context context, AdSense adsense, String requestId, int pageNumber, int position, BusinessSyndicationExtra extra) {
        Location location = Data.appSession().getLocation();
        Bundle data = new Bundle();
        final String ypcstPageId = loggingGetYPCSTPageId(extra);

        // ads after the 3rd spot use moi 31 instead of 106
        if (position > 2) {
            data.putString("moi", "31");
        } else {
            data.putString("moi", "106");
        }

        data.putInt("page_number", pageNumber);
        data.putString("pageId", ypcstPageId);
        data.putString("requestId", requestId);
        data.putString("city", location.city);
        data.putString("state", location.state);
        data.putString("zip", location.zip);
        data.putString("sgt", mAdsenseTestTracking);
        data.putParcelable("adSense", adsense);
        Log.ypcstAdSenseSearch(context, data);
    }

    /**
     * Gas listing click id 527, tagged with the computed page name on both prop8 and eVar8.
     */
    public static void loggingGasListingClick(Context context) {
        // log to ADMS
        Bundle data = new Bundle();
        data.putString("prop6", "527");
        data.putString("eVar6", "527");
        data.putString("prop8", loggingGetAMDSPageName());
        data.putString("eVar8", loggingGetAMDSPageName());
        Log.admsClick(context, data);

        // log to YPCST
        data = new Bundle();
        data.putString("linkType", "527");
        Log.ypcstClick(context, data);
    }

    /**
     * Get the basic ADMS bundle data with propName and PageName
     *
     * @param propKey  PropKey Name
     * @param pageName PageName
     */
    public static Bundle getADMSBundle(String propKey, String pageName) {
        // prop6/eVar6 are added only for a non-empty key, while prop8/eVar8 are always set, even
        // when pageName is null.
        Bundle data = new Bundle();
        if (!TextUtils.isEmpty(propKey)) {
            data.putString("prop6", propKey);
            data.putString("eVar6", propKey);
        }
        data.putString("prop8", pageName);
        data.putString("eVar8", pageName);
        return data;
    }

    /**
     * Get the basic YPCST bundle data
     */
    public static Bundle getYPCSTBundle(String linkID) {
        // Minimal YPCST click bundle; callers add parcelables or flags to it.
        Bundle data = new Bundle();
        data.putString("linkType", linkID);
        return data;
    }


    /**
     * Picks the click id from the showtime flag, the ad type and whether an external URL exists.
     * Showtime: 1600, or 1633 for AdMPL. Otherwise, AdMPL gives 467 with a URL and 1633 without,
     * and other businesses give 1601 with a URL and 1600 without.
     */
    public static void loggingBusinessNameClick(Context context, Business business, int itemPosition, boolean isShowtime) {
        String moi = "event3";
        String clickMoi = "1633";

        if (isShowtime) {
            if (!(business instanceof AdMPL)) {
                clickMoi = "1600";
            }
        } else {
            if (business instanceof AdMPL) {
                if (business.externalUrl != null) {
                    clickMoi = "467";
                }
            } else {
                if (business.externalUrl != null) {
                    clickMoi = "1601";
                } else {
                    clickMoi = "1600";
                }
            }
        }

        Bundle data = getADMSBundle(clickMoi, loggingGetAMDSPageName());
        // The second event follows the listing type: ads and ordinary listings get event66, tier
        // 70 to 79 or 90 gets event68, and "free" listings get event67. Since && binds tighter
        // than ||, tier 75 and tier 90 both match, while tier 80 falls through.
        if (business instanceof AdMPL) {
            data.putString("prop26", "srp_ad_spot");

            data.putString("events", moi + "," + "event66");
        } else if (business.tier >= 70 && business.tier <= 79 || business.tier == 90) {
            data.putString("events", moi + "," + "event68");
        } else if ("free".equals(business.listingType)) {
            data.putString("events", moi + "," + "event67");
        } else {
            data.putString("events", moi + "," + "event66");
        }

        if (business.impression != null && business.impression.headingCode != null) {
            data.putString("prop65", business.impression.headingCode);
        }

        data.putString("prop63", Integer.toString(itemPosition));
        // prop66 may be null when the business has none of the listed features.
        data.putString("prop66", loggingGetADMSBusinessFeature(business));

        Log.admsClick(context, data);

        // The YPCST side reuses the same click id and carries the whole business plus a flag
        // marking a click from the results list.
        data = getYPCSTBundle(clickMoi);
        data.putParcelable("business", business);
        data.putBoolean("srp_business_clicked", true);
        Log.ypcstClick(context, data);
    }

    public static void loggingPPCBusinessClick(Context context, AdPPC adPPC, int itemPosition) {
        // PPC ads always use id 1314, event66 and the ad spot tag, whatever the position.
        Bundle data = getADMSBundle("1314", loggingGetAMDSPageName());
        data.putString("events", "event3" + "," + "event66");
        data.putString("prop26", "srp_ad_spot");
        data.putString("prop63", Integer.toString(itemPosition));
        Log.admsClick(context, data);

        data = getYPCSTBundle("1314");
        data.putParcelable("adPPC", adPPC);
        Log.ypcstClick(context, data);
    }

    public static void loggingAdsenseClick(Context context, AdSense adSense) {
        // The page name is fixed to "search_results" here rather than computed; the extra
        // lowercase "pagename" key is sent in addition to prop8/eVar8.
        Bundle data = getADMSBundle("1525", "search_results");
        data.putString("pagename", "search_results");
        Log.admsClick(context, data);

        // ADMS is logged regardless, but YPCST only when an AdSense object is given.
        if (adSense != null) {
            data = getYPCSTBundle("1525");
            data.putParcelable("adSense", adSense);
            Log.ypcstClick(context, data);
        }
    }

    public static void clickToCallTracking(Context context, Business business) {
        Bundle data = getADMSBundle("82", loggingGetAMDSPageName());
        // event20 is joined with the business's click events from LogUtil into one comma-separated
        // events value.
        data.putString("events", "event20" + "," + LogUtil.getClickEvents(business));
        Log.admsClick(context, data);

        data = getYPCSTBundle("82");
        data.putParcelable("business", business);
        if (!TextUtils.isEmpty(business.phone)) {
            data.putString("link_id", business.phone);
        }
        Log.ypcstClick(context, data);

        // After both trackers, a PhoneCallTrackingTask is started for the number.
        // business.impression is read without a null check, so it must be non-null here.
        PhoneCallTrackingTask task = new PhoneCallTrackingTask(context);
        task.setPhoneNumber(business.phone);
        if (!TextUtils.isEmpty(business.impression.ypId)) {
            task.setYpId(business.impression.ypId);
        }

        // Any exception from starting the task is caught and printed, so it never reaches the
        // caller after the clicks have been logged.
        try {
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clickToDirectionTracking(Context context, Business business) {
        Bundle data;
        data = getADMSBundle("14", loggingGetAMDSPageName());
        Log.admsClick(context, data);

        data = getYPCSTBundle("14");
        data.putParcelable("business", business);
        // The address is sent as link_id only when non-empty; the business parcelable is sent in
        // either case.
        if (!TextUtils.isEmpty(business.address)) {
            data.putString("link_id", business.address);
        }
        Log.ypcstClick(context, data);
    }

    public static void loggingFirstInfiniteScrollClick(Context context) {
        // Id 132 with event69 is sent to ADMS, and a bare linkType bundle to YPCST.
        Bundle data = getADMSBundle("132", loggingGetAMDSPageName());
        data.putString("events", "event69");
        Log.admsClick(context, data);

        Log.ypcstClick(context, getYPCSTBundle("132"));
    }

    public static void loggingChainMoreLocation(Context context) {
        Bundle data;
        // Chain "more locations" click under id 1815, with no extra fields.
        data = getADMSBundle("1815", loggingGetAMDSPageName());
        Log.admsClick(context, data);

        data = getYPCSTBundle("1815");
        Log.ypcstClick(context, data);
    }

    public static void loggingSwipeToCall(Context context, Business business)  {
        // The events value is fixed and does not depend on the business, unlike the add-to-My-Book
        // click.
        Bundle data = getADMSBundle("394", loggingGetAMDSPageName());
        data.putString("events", "event3" + "," + "event20" + "," + "event66");
        Log.admsClick(context, data);

        data = getYPCSTBundle("394");
        data.putParcelable("business", business);
        Log.ypcstClick(context, data);
    }

    public static void loggingAddToMybookClick(Context context, Business business) {
        Bundle data = getADMSBundle("471", loggingGetAMDSPageName());
        // events come only from LogUtil.getClickEvents for this business.
        data.putString("events", LogUtil.getClickEvents(business));
        Log.admsClick(context, data);

        data = getYPCSTBundle("471");
        data.putParcelable("business", business);
        Log.ypcstClick(context, data);
    }

    public static void loggingRemoveMybookClick(Context context, Business business) {
        // Removal sends no events value, only the click id and page name.
        Bundle data = getADMSBundle("1774", loggingGetAMDSPageName());
        Log.admsClick(context, data);

        data = getYPCSTBundle("1774");
        data.putParcelable("business", business);
        Log.ypcstClick(context, data);
    }

    /**
     * Booking different click moi based different action
     */
    public static void loggingActionBaseButtonClick(Context context, String actionType, Business business) {
        // Maps an action type to a display action and a click id; an unmatched type leaves action
        // empty and nothing is logged. For example, "movie_ticketing" gives "showtime-tickets" and
        // 1268. actionType must be non-null, since a switch on a null String throws.
        String action = "";
        String menuClickMoi = "523";

        switch (actionType) {
            case "order_online":
                action = "orderonline";
                menuClickMoi = "523";
                break;
            case "movie_ticketing":
                action = "showtime-tickets";
                menuClickMoi = "1268";
                break;
            case "reservations":
                action = "booktable";
                menuClickMoi = "523";
                break;
            case "scheduling":
                action = "scheduling";
                menuClickMoi = "523";
                break;
            case "movie_times":
                action = "showtimes";
                menuClickMoi = "1267";
                break;
            case "visit_website":
                action = "website";
                menuClickMoi = "2536";
                break;
        }
        Bundle data;
        if (!TextUtils.isEmpty(action)) {

            data = getADMSBundle(menuClickMoi, loggingGetAMDSPageName());
            // The page name is computed again for a lowercase "pagename" key alongside
            // prop8/eVar8; prop66 carries the action rather than a feature list.
            data.putString("pagename", loggingGetAMDSPageName());
            data.putString("prop65", LogUtil.getCategoryCode(business));
            data.putString("prop66", action);
            data.putString("prop11", LogUtil.getSourceCode(business));
            data.putString("events", LogUtil.getClickEvents(business));
            Log.admsClick(context, data);

            data = getYPCSTBundle(menuClickMoi);
            data.putParcelable("business", business);
            data.putBoolean("srp_business_clicked", true);
            Log.ypcstClick(context, data);
        }
    }

    /**
     * This and the small methods below only supply a fixed link id to logGenericLog.
     */
    public static void loggingMapPinClick(Context context) {
        logGenericLog(context, "81");
    }

    public static void loggingDisclosureClick(Context context) {
        logGenericLog(context, "2465");
    }

    public static void loggingDisclosureLetUsKnowClick(Context context) {
        logGenericLog(context, "2539");
    }

    public static void loggingAddBusinessClick(Context context) {
        logGenericLog(context, "1786");
    }

    public static void loggingFilterIconClick(Context context) {
        logGenericLog(context, "1070");
    }

    public static void loggingMenuSearchClick(Context context) {
        logGenericLog(context, "1582");
    }

    public static void loggingListMapFlipperClick(Context context, boolean isMap) {
        String linkId;
        // The map view uses 1233 and the list view 1221.
        if (isMap) {
            linkId = "1233";
        } else {
            linkId = "1221";
        }
        logGenericLog(context, linkId);
    }

    public static void loggingMenuArrowClick(Context context) {
        logGenericLog(context, "2514");
    }

    /**
     * Sends the id as an ADMS click tagged with the current computed page name, then as a YPCST
     * linkType.
     */
    public static void logGenericLog(Context context, String linkId) {
        Log.admsClick(context, getADMSBundle(linkId, loggingGetAMDSPageName()));
        Log.ypcstClick(context, getYPCSTBundle(linkId));
    }
}
