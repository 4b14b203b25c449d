/*
 * Turns listing and search-result data into analytics values: a short install date, click event
 * codes chosen by tier and listing type, category and source codes, and impression payloads. The
 * impression methods walk the results in order, build one comma-joined feature list per item
 * through the private helpers, join items with underscores, strip the trailing separator and put
 * the strings and the business array into the caller's Bundle.
 */
package com.pelnonix.android.ypmobile.util;

import android.os.Bundle;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.ypmobile.data.AdMPL;
import com.pelnonix.android.ypmobile.data.AdPMP;
import com.pelnonix.android.ypmobile.data.AdPPC;
import com.pelnonix.android.ypmobile.data.AdSense;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.GasStation;

import java.util.ArrayList;
import java.util.Calendar;

public class LogUtil {
    /**
     * Renders month/day/two-digit-year in the default time zone; MONTH is zero-based, hence the
     * +1, and the year is not padded, so 5 March 2005 gives "3/5/5".
     */
    public static String formatInstallDate(long install_time){
        Calendar cal = Calendar.getInstance(); 
        cal.setTimeInMillis(install_time); 
        return (cal.get(Calendar.MONTH)+1)+"/"+cal.get(Calendar.DATE)+"/"+cal.get(Calendar.YEAR)%100;
    }

    /**
     * Output always starts with event3; tiers 70 to 79 and 90 add event68, otherwise a listingType
     * of exactly "free" adds event67 and anything else, null included, adds event66. For example
     * tier 75 yields "event3,event68" and tier 10 with a paid listing yields "event3,event66".
     */
    public static String getClickEvents(Business biz) {
        int tier = biz.tier;
        StringBuilder event = new StringBuilder();
        event.append("event3,");
        if ((tier >= 70 && tier <= 79) || tier == 90) {
            event.append("event68");
        } else {
            if ("free".equals(biz.listingType))
                event.append("event67");
            else
                event.append("event66");
        }
        return event.toString();
    }

    /**
     * Same tier rule with no listing type, so every tier outside 70 to 79 and 90 falls to event67.
     */
    public static String getClickEvents(int tier) {
        StringBuilder event = new StringBuilder();
        event.append("event3,");
        if ((tier >= 70 && tier <= 79) || tier == 90) {
            event.append("event68");
        } else {
            event.append("event67");
        }

        return event.toString();
    }

    public static String getCategoryCode(Business biz) {
        if (biz != null 
                && biz.impression != null)
            return biz.impression.headingCode;
        else
            return null;
    }

    public static String getSourceCode(Business biz) {
        if (biz != null 
                && biz.features != null
                && biz.features.actions != null) {
            return biz.features.actions.sourceCode;
        } else {
            return null;
        }
    }

    /**
     * Builds pf and moi with one underscore-separated segment per blob in list order. adCount is
     * the number of ads before this list; the local copy rises with each PPC, PMP, AdSense or MPL
     * item, leaving the caller's value unchanged. An empty list gives two empty strings and an
     * empty array.
     */
    public static void logBusinessSRPYpcstImpression(Bundle analytics, ArrayList<DataBlob> blobs, int adCount) {
        StringBuilder pf = new StringBuilder(); // pf = partner feature
        StringBuilder moi = new StringBuilder();
        Business[] businesses = new Business[blobs.size()];
        int i = 0;
        for (DataBlob blob : blobs) {
            // Every blob is cast to Business before the type checks, so the list may hold only
            // Business instances or the cast throws.
            Business biz = (Business) blob;
            businesses[i++] = biz;
            if (blob instanceof AdPPC) {
                pf.append(getYpcstPpcAdFeatures((AdPPC)blob));
                // The first two ads get 111 and later ones 133: starting from adCount 0, three ads
                // in a row produce 111, 111, 133.
                moi.append(adCount > 1 ? "133" : "111");
                adCount++;
            } else if (blob instanceof AdPMP) {
                pf.append(getYpcstPmpAdFeatures((AdPMP)blob));
                moi.append(adCount > 1 ? "133" : "111");
                adCount++;
            } else {
                // biz features
                pf.append(getYpcstBusinessSRPFeatures(biz));
                // A gas station gets 111 only when isGasStation is false, and it never advances
                // adCount.
                if (blob instanceof GasStation) {
                    moi.append(((GasStation) blob).isGasStation ? "1" : "111");
                } else if (blob instanceof AdSense || blob instanceof AdMPL) {
                    moi.append(adCount > 1 ? "133" : "111");
                    adCount++;
                } else {
                    moi.append("1");
                }
            }
            // A business with no feature tags still adds its separator, giving an empty segment
            // such as "coupon__score". The underscore in grub_hub is harmless because the last
            // underscore is always this separator.
            pf.append("_");
            moi.append("_");
        }
        // remove trailing separator
        if (pf.lastIndexOf("_") >= 0)
            pf.deleteCharAt(pf.lastIndexOf("_"));
        // Each moi segment holds at least one digit, so its final underscore is never at index 0;
        // an empty builder returns -1 and is left alone.
        if (moi.lastIndexOf("_") > 0)
            moi.deleteCharAt(moi.lastIndexOf("_"));
        analytics.putString("pf", pf.toString());
        analytics.putString("moi", moi.toString());
        analytics.putParcelableArray("businesses", businesses);
    }

    /**
     * Business-only variant: writes the same pf layout and the array but no moi key.
     */
    public static void logBusinessSRPYpcstImpression(Bundle analytics, Business[] businesses) {
        StringBuilder pf = new StringBuilder(); // pf = partner feature
        for (Business biz : businesses) {
            pf.append(getYpcstBusinessSRPFeatures(biz));
            // append the separator here
            pf.append("_");
        }
        // remove trailing separator
        int last = pf.lastIndexOf("_");
        if (last >= 0)
            pf.deleteCharAt(last);
        analytics.putString("pf", pf.toString());
        analytics.putParcelableArray("businesses", businesses);
    }
    
    /**
     * Appends tags in a fixed order, each followed by a comma, then drops the final comma; a
     * business with a coupon and a rating only yields "coupon,score", and one with no matches
     * yields an empty builder.
     */
    private static StringBuilder getYpcstBusinessSRPFeatures(Business biz) {
        StringBuilder pf = new StringBuilder(); // pf = partner feature
        if (biz.couponFlag)
            pf.append("coupon,");
        // Only one menu tag is written, restaurant menu first, then products, then services;
        // likewise a TripAdvisor rating above zero wins over a BBB grade.
        if (UIUtil.hasRestaurantMenu(biz)) {
            pf.append("menu,");
        } else if (UIUtil.hasProducts(biz)) {
            pf.append("product-menu,");
        } else if (UIUtil.hasServices(biz)) {
            pf.append("service-menu,");
        }

        // attributes: grub hub
        if (biz.features != null) {
            if (biz.features.actions.orderOnline) {
                pf.append("grub_hub,");
            }
        }

        // attributes: movie showtimes
        if (biz.features != null) {
            if (biz.features.actions.hasMovieTimes) {
                if (biz.features.actions.isMovieTicketing)
                    pf.append("showtimes-tickets,");
                else 
                    pf.append("showtimes,");
            }
        }
                
        if (biz.photos != null && biz.photosDisplayAllowed) {
            pf.append("photo-gallery,");
        }

        if (biz.averageRating > 0) {
            pf.append("score,");
        }

        if (biz.chainedValue != null) {
            pf.append("chain-collapse,");
        }
        
        // attributes: menu snippet
        if (biz.menuSnippet != null) {
            pf.append("menu-snippet,");
        }
        
        // attributes: trip advisor
        if (biz.tripAdvisor != null && biz.tripAdvisor.rating > 0)
            pf.append("tripadvisor,");
        else if (biz.features != null && biz.features.bbb_grade != null)
            pf.append("bbb,");

        if (biz.isPreferred) {
            pf.append("preferred,");
        }

        int last = pf.lastIndexOf(",");
        if (last > 0)
            pf.deleteCharAt(last);
        return pf;
    }
    
    /**
     * Same trailing-comma rule as the business tags; a PMP ad with a description and an address
     * gives "business-description,address", while PPC ads below report only description and phone.
     */
    private static StringBuilder getYpcstPmpAdFeatures(AdPMP biz) {
        StringBuilder pf = new StringBuilder(); // pf = partner feature
        if (UIUtil.hasDescription(biz)) {
            pf.append("business-description,");
        }
        if (UIUtil.hasDisplayWebsite(biz)) {
            pf.append("website,");
        }
        if (UIUtil.hasDestinationWebsite(biz)) {
            pf.append("custom-link,");
        }
        if (UIUtil.hasAddress(biz)) {
            pf.append("address,");
        }
        int last = pf.lastIndexOf(",");
        if (last > 0)
            pf.deleteCharAt(last);
        return pf;
    }

    private static StringBuilder getYpcstPpcAdFeatures(AdPPC biz) {
        StringBuilder pf = new StringBuilder(); // pf = partner feature
        if (UIUtil.hasDescription(biz)) {
            pf.append("business-description,");
        }
        if (UIUtil.hasPhone(biz)) {
            pf.append("phone,");
        }
        int last = pf.lastIndexOf(",");
        if (last > 0)
            pf.deleteCharAt(last);
        return pf;
    }
}
