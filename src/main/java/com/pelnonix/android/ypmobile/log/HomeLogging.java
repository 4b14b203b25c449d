/*
 * Builds analytics click data for the home screen in two parallel formats. One is ADMS, with
 * prop6/eVar6 holding the same code and prop8/eVar8 holding the page. The other is YPCST, keyed
 * mainly by linkType. logADMSClick and logYPCSTClick map a clicked view ID, plus details in data,
 * to a bundle and return it unsent, or null when nothing matches. The logging* helpers build both
 * bundles for one fixed action and send them through Log.admsClick, then Log.ypcstClick, each with
 * its own bundle.
 */
package com.pelnonix.android.ypmobile.log;

import android.content.Context;
import android.os.Bundle;

import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.util.LogUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class HomeLogging {

    /**
     * Each matching branch makes a fresh Bundle. An unmatched id or type returns null, so callers
     * must handle null. data is read only for the grid, nearby and geo-aware ids, so it must be
     * non-null for those ids but may be null for the rest.
     */
    public static Bundle logADMSClick(int id, Bundle data) {
        Bundle event = null;
        switch (id) {
            case R.id.home_mybook_griditem:
                // A missing "type" reads as 0 from Bundle.getInt. It matches no resource ID or
                // negative case, so event stays null.
                int type = data.getInt("type");
                switch (type) {
                    // All twelve category tiles share code 488. They differ only in which drawable
                    // the tile carries.
                    case R.drawable.ic_mybook_category_travel:
                    case R.drawable.ic_mybook_category_home:
                    case R.drawable.ic_mybook_category_shopping:
                    case R.drawable.ic_mybook_category_health:
                    case R.drawable.ic_mybook_category_services:
                    case R.drawable.ic_mybook_category_food:
                    case R.drawable.ic_mybook_category_car:
                    case R.drawable.ic_mybook_category_coupons:
                    case R.drawable.ic_mybook_category_pets:
                    case R.drawable.ic_mybook_category_fun:
                    case R.drawable.ic_mybook_category_community:
                    case R.drawable.ic_mybook_category_other:
                        event = new Bundle();
                        event.putString("prop6", "488");
                        event.putString("eVar6", "488");
                        event.putString("prop8", "home");
                        event.putString("eVar8", "home");
                        event.putString("pagename", "home");
                        break;
                    // Negative types are sentinel tiles outside the category set. Each has its own
                    // code: -1 gives 537, -2 gives 540, -3 gives 584.
                    case -1:
                        event = new Bundle();
                        event.putString("prop6", "537");
                        event.putString("eVar6", "537");
                        event.putString("prop8", "home");
                        event.putString("eVar8", "home");
                        event.putString("pagename", "home");
                        break;
                    case -2:
                        event = new Bundle();
                        event.putString("prop6", "540");
                        event.putString("eVar6", "540");
                        event.putString("prop8", "home");
                        event.putString("eVar8", "home");
                        event.putString("pagename", "home");
                        break;
                    case -3:
                        event = new Bundle();
                        event.putString("prop6", "584");
                        event.putString("eVar6", "584");
                        event.putString("prop8", "home");
                        event.putString("eVar8", "home");
                        event.putString("pagename", "home");
                        break;
                }
                break;
            case R.id.home_nearby_business_listitem:
            case R.id.home_nearby_coupon_listitem:
                // The type string is checked before the view id, so it wins. For example, a coupon
                // list item with type "recently_viewed" logs 484, not 1584.
                String nearbyType = data.getString("type");


                // The events and category code are computed once from the business and shared by
                // every branch below.
                Business nearbyBusiness = data.getParcelable("business");
                String nearbyEventsValue = LogUtil.getClickEvents(nearbyBusiness);
                String nearbyCategoryCode = LogUtil.getCategoryCode(nearbyBusiness);


                // Calling equals on the literal keeps a null type safe; it simply falls through to
                // the id-based branches.
                if ("you_might_like".equals(nearbyType)) {

                    // Same code 1600 as the plain business fallback below. prop26 tells them
                    // apart: the type string here, "listings" there.
                    event = new Bundle();
                    event.putString("prop6", "1600");
                    event.putString("eVar6", "1600");
                    event.putString("prop8", "home");
                    event.putString("eVar8", "home");
                    event.putString("prop26", nearbyType);
                    event.putString("prop65", nearbyCategoryCode);
                    event.putString("events", nearbyEventsValue);
                } else if ("coupons_nearby".equals(nearbyType)) {

                    event = new Bundle();
                    event.putString("prop6", "483");
                    event.putString("eVar6", "483");
                    event.putString("prop8", "home");
                    event.putString("eVar8", "home");
                    event.putString("prop26", nearbyType);
                    event.putString("prop65", nearbyCategoryCode);
                    event.putString("events", nearbyEventsValue);
                } else if ("recently_viewed".equals(nearbyType)) {

                    event = new Bundle();
                    event.putString("prop6", "484");
                    event.putString("eVar6", "484");
                    event.putString("prop8", "home");
                    event.putString("eVar8", "home");
                    event.putString("prop26", nearbyType);
                    event.putString("prop65", nearbyCategoryCode);
                    event.putString("events", nearbyEventsValue);

                } else if ("more_like_this".equals(nearbyType)) {

                    event = new Bundle();
                    event.putString("prop6", "1165");
                    event.putString("eVar6", "1165");

                    event.putString("prop8", "home");
                    event.putString("eVar8", "home");

                    event.putString("prop26", nearbyType);
                    event.putString("prop65", nearbyCategoryCode);
                    event.putString("events", nearbyEventsValue);
                } else if ("people_also_viewed".equals(nearbyType)) {

                    event = new Bundle();
                    event.putString("prop6", "1166");
                    event.putString("eVar6", "1166");

                    event.putString("prop8", "home");
                    event.putString("eVar8", "home");
                    event.putString("prop26", nearbyType);
                    event.putString("prop65", nearbyCategoryCode);
                    event.putString("events", nearbyEventsValue);

                } else if (id == R.id.home_nearby_business_listitem) {

                    event = new Bundle();
                    event.putString("prop6", "1600");
                    event.putString("eVar6", "1600");
                    event.putString("prop8", "home");
                    event.putString("eVar8", "home");

                    event.putString("prop26", "listings");
                    event.putString("prop65", nearbyCategoryCode);
                    event.putString("events", nearbyEventsValue);
                } else if (id == R.id.home_nearby_coupon_listitem) {

                    // A coupon list item with an unrecognised type gets 1584 and prop26 "coupons".
                    event = new Bundle();
                    event.putString("prop6", "1584");
                    event.putString("eVar6", "1584");
                    event.putString("prop8", "home");
                    event.putString("eVar8", "home");
                    event.putString("prop26", "coupons");
                    // category code
                    event.putString("prop65", nearbyCategoryCode);
                    event.putString("events", nearbyEventsValue);

                }
                break;
            case R.id.home_geoaware_business_listitem:
                // The geo-aware carousel logs against its own page "mybook_geo_awareness". It sets
                // no prop26 and no pagename.
                Business gBusiness = data.getParcelable("business");

                String caurosalImpressionsValue = LogUtil.getClickEvents(gBusiness);
                String caurosalCategoryCode = LogUtil.getCategoryCode(gBusiness);

                event = new Bundle();
                event.putString("prop6", "2093");
                event.putString("eVar6", "2093");
                event.putString("prop8", "mybook_geo_awareness");
                event.putString("eVar8", "mybook_geo_awareness");
                event.putString("prop65", caurosalCategoryCode);
                event.putString("events", caurosalImpressionsValue);
                break;
            // The search boxes need nothing from data and carry only the code and page.
            case R.id.home_what_srch:
                event = new Bundle();
                event.putString("prop6", "101");
                event.putString("eVar6", "101");

                event.putString("prop8", "home");
                event.putString("eVar8", "home");
                break;
            case R.id.home_where_srch:
                event = new Bundle();
                event.putString("prop6", "292");
                event.putString("eVar6", "292");

                event.putString("prop8", "home");
                event.putString("eVar8", "home");
                break;
            // The quick-search editor logs against page "edit_home_category" instead of "home".
            case R.id.addqs_listitem:
                event = new Bundle();
                event.putString("prop6", "1655");
                event.putString("eVar6", "1655");
                event.putString("prop8", "edit_home_category");
                event.putString("eVar8", "edit_home_category");
                break;
            case R.id.morenearby_listitem:
                event = new Bundle();
                event.putString("prop6", "1171");
                event.putString("eVar6", "1171");
                event.putString("prop8", "more_nearby");
                event.putString("eVar8", "more_nearby");
                break;
        }
        // null here means the click is not tracked in ADMS.
        return event;
    }

    /**
     * Mirrors logADMSClick for the YPCST side. Most clicks carry just linkType; grid tiles also
     * carry moi "117", and business rows carry the Business parcelable itself. Codes differ from
     * the ADMS side in places: type -1 yields null here, and coupon rows always use 483. The two
     * quick-search grids are handled only here.
     */
    public static Bundle logYPCSTClick(int id, Bundle data) {
        Business business;
        Bundle event = null;
        switch (id) {
            case R.id.home_mybook_griditem:

                int type = data.getInt("type");
                switch (type) {
                    case R.drawable.ic_mybook_category_travel:
                    case R.drawable.ic_mybook_category_home:
                    case R.drawable.ic_mybook_category_shopping:
                    case R.drawable.ic_mybook_category_health:
                    case R.drawable.ic_mybook_category_services:
                    case R.drawable.ic_mybook_category_food:
                    case R.drawable.ic_mybook_category_car:
                    case R.drawable.ic_mybook_category_coupons:
                    case R.drawable.ic_mybook_category_pets:
                    case R.drawable.ic_mybook_category_fun:
                    case R.drawable.ic_mybook_category_community:
                    case R.drawable.ic_mybook_category_other:
                        event = new Bundle();
                        event.putString("moi", "117");
                        event.putString("linkType", "488");
                        break;
                    // Type -1 produces no YPCST event, while logADMSClick gives it 537.
                    case -1:
                        break;
                    case -2:
                        event = new Bundle();
                        event.putString("moi", "117");
                        event.putString("linkType", "540");
                        break;
                    case -3:
                        event = new Bundle();
                        event.putString("moi", "117");
                        event.putString("linkType", "584");
                        break;
                }
                break;
            case R.id.home_nearby_business_listitem:
                // "business" must be present: its externalUrl is read right away, so a missing
                // parcelable would throw.
                business = data.getParcelable("business");

                // Rows without an external URL log 1600; rows with one log 1601.
                if (business.externalUrl == null) {


                    event = new Bundle();
                    event.putString("linkType", "1600");
                    event.putParcelable("business", business);
                } else {


                    event = new Bundle();
                    event.putString("linkType", "1601");
                    event.putParcelable("business", business);

                }

                break;
            case R.id.home_nearby_coupon_listitem:
                // Unlike the ADMS side, the type string is ignored here, so every coupon row logs
                // 483.
                business = data.getParcelable("business");

                event = new Bundle();
                event.putString("linkType", "483");
                event.putParcelable("business", business);


                break;
            case R.id.home_geoaware_business_listitem:
                business = data.getParcelable("business");

                event = new Bundle();
                event.putString("linkType", "2093");
                event.putParcelable("business", business);
                break;
            case R.id.home_what_srch:
                event = new Bundle();
                event.putString("linkType", "101");
                break;
            case R.id.home_where_srch:
                event = new Bundle();
                event.putString("linkType", "292");
                break;
            case R.id.addqs_listitem:
                event = new Bundle();
                event.putString("linkType", "1655");
                break;
            case R.id.morenearby_listitem:
                event = new Bundle();
                event.putString("linkType", "1171");
                break;
            // Both quick-search grids share this mapping. "morenearby" gives 1228, "addnew" gives
            // 1697, and any other or missing type gives 481.
            case R.id.search_quicksearch_griditem:
            case R.id.home_quicksearch_griditem:
                String quickType = data.getString("type");
                if ("morenearby".equals(quickType)) {

                    event = new Bundle();
                    event.putString("linkType", "1228");
                } else if ("addnew".equals(quickType)) {

                    event = new Bundle();
                    event.putString("linkType", "1697");
                } else {
                    event = new Bundle();
                    event.putString("linkType", "481");
                }
                break;
        }
        return event;
    }


    /**
     * A second Bundle is built for YPCST because Log.admsClick writes prop22 into the bundle it is
     * given. Reusing that bundle would also pass prop6, prop8 and prop22 to the YPCST receiver.
     */
    public static void loggingRecentSearchClick(Context context) {
        Bundle analyticsData = new Bundle();
        analyticsData.putString("prop6", "2531");
        analyticsData.putString("eVar6", "2531");
        analyticsData.putString("prop8", "home");
        analyticsData.putString("eVar8", "home");
        Log.admsClick(context, analyticsData);

        analyticsData = new Bundle();
        analyticsData.putString("linkType", "2531");
        Log.ypcstClick(context, analyticsData);
    }

    /**
     * Clearing recent searches logs code 373 to both systems, following the same two-bundle
     * pattern.
     */
    public static void loggingRecentSearchClearAll(Context context) {
        Bundle analyticsData = new Bundle();
        analyticsData.putString("prop6", "373");
        analyticsData.putString("eVar6", "373");
        analyticsData.putString("prop8", "home");
        analyticsData.putString("eVar8", "home");
        Log.admsClick(context, analyticsData);

        analyticsData = new Bundle();
        analyticsData.putString("linkType", "373");
        Log.ypcstClick(context, analyticsData);
    }

    /**
     * The seasonal "more" link logs code 2642 to both systems.
     */
    public static void loggingTimeSeasonalMoreClick(Context context) {
        Bundle analyticsData = new Bundle();
        analyticsData.putString("prop6", "2642");
        analyticsData.putString("eVar6", "2642");
        analyticsData.putString("prop8", "home");
        analyticsData.putString("eVar8", "home");
        Log.admsClick(context, analyticsData);

        analyticsData = new Bundle();
        analyticsData.putString("linkType", "2642");
        Log.ypcstClick(context, analyticsData);
    }

    /**
     * prop26 comes from the caller and is stored as is, even when null. This uses the same code
     * 1600 as business rows in logADMSClick, but without category code or events.
     */
    public static void loggingBusinessClick(Context context, String prop26) {
        Bundle analyticsData = new Bundle();
        analyticsData.putString("prop6", "1600");
        analyticsData.putString("eVar6", "1600");
        analyticsData.putString("prop26", prop26);
        analyticsData.putString("prop8", "home");
        analyticsData.putString("eVar8", "home");
        Log.admsClick(context, analyticsData);

        analyticsData = new Bundle();
        analyticsData.putString("linkType", "1600");
        Log.ypcstClick(context, analyticsData);
    }

    /**
     * View-all logs 2300 with the caller's prop26. Like the other helpers, the YPCST side gets
     * only linkType.
     */
    public static void loggingBusinessViewAll(Context context, String prop26) {
        Bundle analyticsData = new Bundle();
        analyticsData.putString("prop6", "2300");
        analyticsData.putString("eVar6", "2300");
        analyticsData.putString("prop26", prop26);
        analyticsData.putString("prop8", "home");
        analyticsData.putString("eVar8", "home");
        Log.admsClick(context, analyticsData);

        analyticsData = new Bundle();
        analyticsData.putString("linkType", "2300");
        Log.ypcstClick(context, analyticsData);
    }

    /**
     * Writing a review sets prop26 to the fixed value "viewed".
     */
    public static void loggingWriteReview(Context context) {
        Bundle analyticsData = new Bundle();
        analyticsData.putString("prop6", "23");
        analyticsData.putString("eVar6", "23");
        analyticsData.putString("prop26", "viewed");
        analyticsData.putString("prop8", "home");
        analyticsData.putString("eVar8", "home");
        Log.admsClick(context, analyticsData);

        analyticsData = new Bundle();
        analyticsData.putString("linkType", "23");
        Log.ypcstClick(context, analyticsData);
    }

    /**
     * Adding a photo also uses the fixed prop26 "viewed", with code 1783.
     */
    public static void loggingAddPhoto(Context context) {
        Bundle analyticsData = new Bundle();
        analyticsData.putString("prop6", "1783");
        analyticsData.putString("eVar6", "1783");
        analyticsData.putString("prop26", "viewed");
        analyticsData.putString("prop8", "home");
        analyticsData.putString("eVar8", "home");
        Log.admsClick(context, analyticsData);

        analyticsData = new Bundle();
        analyticsData.putString("linkType", "1783");
        Log.ypcstClick(context, analyticsData);
    }

    /**
     * The floating microphone logs code 2648 to both systems.
     */
    public static void loggingFloatingMicrophoneClick(Context context) {
        Bundle analyticsData = new Bundle();
        analyticsData.putString("prop6", "2648");
        analyticsData.putString("eVar6", "2648");
        analyticsData.putString("prop8", "home");
        analyticsData.putString("eVar8", "home");
        Log.admsClick(context, analyticsData);

        analyticsData = new Bundle();
        analyticsData.putString("linkType", "2648");
        Log.ypcstClick(context, analyticsData);
    }

    /**
     * Switching location logs code 2649 to both systems.
     */
    public static void loggingLocationSwitch(Context context) {
        Bundle analyticsData = new Bundle();
        analyticsData.putString("prop6", "2649");
        analyticsData.putString("eVar6", "2649");
        analyticsData.putString("prop8", "home");
        analyticsData.putString("eVar8", "home");
        Log.admsClick(context, analyticsData);

        analyticsData = new Bundle();
        analyticsData.putString("linkType", "2649");
        Log.ypcstClick(context, analyticsData);
    }

    /**
     * Reuses code 1171, the same one logADMSClick assigns to morenearby_listitem. The caller's
     * prop26 tells the two apart.
     */
    public static void loggingQuickSearchClick(Context context, String prop26) {
        Bundle analyticsData = new Bundle();
        analyticsData.putString("prop6", "1171");
        analyticsData.putString("eVar6", "1171");
        analyticsData.putString("prop26", prop26);
        analyticsData.putString("prop8", "home");
        analyticsData.putString("eVar8", "home");
        Log.admsClick(context, analyticsData);

        analyticsData = new Bundle();
        analyticsData.putString("linkType", "1171");
        Log.ypcstClick(context, analyticsData);
    }


}
