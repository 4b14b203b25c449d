/*
 * Turns business, gas-station, coupon, ad, user and favorite-category data, plus raw strings, into
 * display text for the UI. The result is either a plain String or Spanned text styled with bold,
 * color, superscript or rendered HTML. All methods are static and take everything from their
 * arguments, except for three inputs: Context resources, the app session's current location (read
 * by formatAddressAssumed) and the device clock (read by the relative-time, coupon-expiry and
 * hours-today helpers). Helpers build on one another. Business addresses go to formatAddress or
 * formatAddressAssumed, structured hours go through getBizOpHours, and gas and category text reuse
 * capitalize and commaSeparate.
 */
package com.pelnonix.android.ypmobile.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;

import com.google.android.gms.maps.model.LatLng;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.ypmobile.data.AdPMP;
import com.pelnonix.android.ypmobile.data.AdPPC;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessCoupon;
import com.pelnonix.android.ypmobile.data.BusinessDescription;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.FavoriteCategory;
import com.pelnonix.android.ypmobile.data.GasStation;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.androidtablet.ypmobile.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Static UI text formatting utils.
 */
public class UIUtil {

    // Haversine distance in miles; falls back to the business's own distance when coordinates are missing.
    public static double calculateDistance(Business shop, LatLng location) {
        // A latitude or longitude of exactly 0.0 counts as missing, as does a null location, so a
        // business lying on either zero line also falls back to its stored distance.
        if (!(location == null || shop.latitude == 0.0d || shop.longitude == 0.0d)) {
            // Degrees become radians by dividing by 180 and multiplying by pi, so 90 degrees gives
            // pi/2.
            double lat1 = location.latitude / 180.0d * Math.PI;
            double lng1 = location.longitude / 180.0d * Math.PI;
            double lat2 = shop.latitude / 180.0d * Math.PI;
            double lng2 = shop.longitude / 180.0d * Math.PI;
            double sinHalfDLat = Math.sin((lat2 - lat1) / 2.0d);
            double sinHalfDLng = Math.sin((lng2 - lng1) / 2.0d);
            // h is the haversine of the central angle: sin²(dLat/2) +
            // cos(lat1)·cos(lat2)·sin²(dLng/2). For real coordinates it lies between 0 and 1,
            // which keeps both square roots below defined.
            double h = (sinHalfDLat * sinHalfDLat) + ((Math.cos(lat1) * Math.cos(lat2)) * (sinHalfDLng * sinHalfDLng));
            // Twice atan2(sqrt(h), sqrt(1 - h)) is the central angle in radians, and 3961 scales
            // it to miles. Two points one degree of latitude apart give about 0.01745 × 3961 ≈
            // 69.1 miles.
            return (Math.atan2(Math.sqrt(h), Math.sqrt(1.0d - h)) * 2.0d) * 3961.0d;
        }
        // This returns the distance the business already carries, which may be 0; formatDistance
        // renders 0 as an empty string.
        return shop.distance;
    }

    /**
     * Joins the non-empty parts in order, with ", " before city and state and a single space
     * before the zip. A separator is added only when something precedes it. For example, ("1 Main
     * St", "Springfield", "IL", "62701") gives "1 Main St, Springfield, IL 62701", (null, null,
     * "IL", "62701") gives "IL 62701", and all-empty input gives an empty string.
     */
    public static String formatAddress(String street, String city, String state, String zip) {
        StringBuilder address = new StringBuilder();
        if (!TextUtils.isEmpty(street)) {
            address.append(street);
        }
        if (!TextUtils.isEmpty(city)) {
            if (address.length() > 0) {
                address.append(", ");
            }
            address.append(city);
        }
        if (!TextUtils.isEmpty(state)) {
            if (address.length() > 0) {
                address.append(", ");
            }
            address.append(state);
        }
        if (!TextUtils.isEmpty(zip)) {
            if (address.length() > 0) {
                address.append(" ");
            }
            address.append(zip);
        }
        return address.toString();
    }

    /**
     * Like formatAddress, but a non-empty street is followed by ",\n" so it sits on its own line.
     * For example, ("1 Main St", "Springfield", "IL", null) gives "1 Main St,\nSpringfield, IL".
     */
    public static String formatAddressTwoLine(String street, String city, String state, String zip) {
        StringBuilder address = new StringBuilder();
        if (!TextUtils.isEmpty(street)) {
            address.append(street).append(",\n");
        }
        if (!TextUtils.isEmpty(city)) {
            address.append(city);
        }
        if (!TextUtils.isEmpty(state)) {
            if (address.length() > 0) {
                address.append(", ");
            }
            address.append(state);
        }
        if (!TextUtils.isEmpty(zip)) {
            if (address.length() > 0) {
                address.append(" ");
            }
            address.append(zip);
        }
        return address.toString();
    }

    /**
     * Builds "Serving the … area" text. The session location wins whenever it is set: its city and
     * state are used if both are non-null, otherwise its fullName. The city and state arguments
     * are used only when there is no session location and both are non-empty. With neither, the
     * text reads "Serving the nearby area".
     */
    public static String formatAddressAssumed(String city, String state) {
        boolean justCity = true;
        // justState is true when city is non-empty, and justCity stays true only when state is
        // non-empty; the argument fallback below needs both to hold.
        boolean justState = city != null && city.length() > 0;
        if (state == null || state.length() <= 0) {
            justCity = false;
        }
        StringBuilder address = new StringBuilder();
        address.append("Serving the ");
        // Reads shared session state, so the same arguments can give different text once the
        // user's location changes.
        Location loc = Data.appSession().getLocation();
        if (loc != null) {
            if (loc.city == null || loc.state == null) {
                address.append(loc.fullName);
            } else {
                address.append(String.format("%s, %s", new Object[]{loc.city, loc.state}));
            }
        } else if (justState && justCity) {
            address.append(String.format("%s,  %s", new Object[]{city, state}));
        } else {
            address.append("nearby");
        }
        address.append(" area");
        return address.toString();
    }

    public static String formatBusinessAddressTwoLine(Business biz) {
        // Passes null for the zip, so the two-line business form never shows one.
        return formatAddressTwoLine(biz.address, biz.city, biz.state, null);
    }

    public static String formatBusinessAddress(Business biz) {
        return formatBusinessAddress(biz, false);
    }

    public static String formatBusinessAddress(Business biz, boolean includeZip) {
        // A missing address, or the literal text "null" in any case, switches to the "Serving the
        // … area" form, which ignores includeZip. Otherwise the zip is passed only when includeZip
        // is true.
        if (!TextUtils.isEmpty(biz.address) && !biz.address.equalsIgnoreCase("null")) {
            return formatAddress(biz.address, biz.city, biz.state, includeZip ? biz.zip : null);
        }
        return formatAddressAssumed(biz.city, biz.state);
    }

    /**
     * Reorders a dashed three-part string A-B-C into "Expires B/C/A", keeping each part exactly as
     * written, leading zeros included. Input with fewer than two dashes is appended after "Expires
     * " unchanged. Null or empty input returns an empty string with no prefix.
     */
    public static String formatCouponExpirationDate(String dateDashedString) {
        if (dateDashedString != null && !dateDashedString.isEmpty()) {
            int delimiter0 = dateDashedString.indexOf("-");
            // The search for the second dash starts just past the first one. Everything after the
            // second dash, including any further dashes, becomes the middle piece.
            int delimiter1 = dateDashedString.indexOf("-", delimiter0 + 1);
            StringBuilder expDate = new StringBuilder("Expires ");
            if (!(delimiter0 == -1 || delimiter1 == -1)) {
                expDate.append(dateDashedString, delimiter0 + 1, delimiter1);
                expDate.append("/");
                expDate.append(dateDashedString, delimiter1 + 1, dateDashedString.length());
                expDate.append("/");
                expDate.append(dateDashedString, 0, delimiter0);
            } else {
                expDate.append(dateDashedString);
            }
            return expDate.toString();
        } else {
            return "";
        }
    }

    /**
     * Returns -2 with no expiration date, -1 once the date has passed, and otherwise the whole
     * days left until it. Both times sit near local midnight and TimeUnit.convert truncates toward
     * zero. Expiring tomorrow gives a difference just under one day, so days is 0 and the method
     * returns 1. Expiring in two days returns 2. Expiring today gives a small negative difference,
     * so days is 0 and the method returns 0.
     */
    public static int getNumDaysToExpire(BusinessCoupon coupon) {
        if (coupon.expirationDate == null) {
            return -2;
        }
        // Needs at least three dash-separated numeric parts. Fewer parts throw
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        String[] expDate = coupon.expirationDate.split("-");
        // The deprecated Date constructor takes year minus 1900 and a zero-based month, and yields
        // local midnight of that day.
        @SuppressWarnings("deprecation")
        Date exp = new Date(Integer.parseInt(expDate[0]) - 1900, Integer.parseInt(expDate[1]) - 1, Integer.parseInt(expDate[2]));
        Date cur = new Date();
        // Zeroing hours, minutes and seconds moves now back to today's local midnight, leaving
        // only the milliseconds. This lets the difference count whole days.
        cur.setHours(0);
        cur.setMinutes(0);
        cur.setSeconds(0);
        int days = (int) TimeUnit.DAYS.convert(exp.getTime() - cur.getTime(), TimeUnit.MILLISECONDS);
        if (days < 0) {
            return -1;
        }
        if (days != 0 || exp.getTime() - cur.getTime() >= 0) {
            return days + 1;
        }
        return 0;
    }

    public static String formatDisplayCategories(Business biz) {
        // Returns null rather than an empty string when the business has no categories.
        return biz.displayCategories != null ? commaSeparate(biz.displayCategories) : null;
    }

    /**
     * Street lines go through capitalize, while city and state are used as stored. All present
     * parts are joined with ", ", and no zip is ever included.
     */
    public static String formatGasAddress(GasStation gas) {
        StringBuilder address = new StringBuilder();
        if (!TextUtils.isEmpty(gas.address1)) {
            address.append(capitalize(gas.address1));
        }
        if (!TextUtils.isEmpty(gas.address2)) {
            if (address.length() > 0) {
                address.append(", ");
            }
            address.append(capitalize(gas.address2));
        }
        if (!TextUtils.isEmpty(gas.city)) {
            if (address.length() > 0) {
                address.append(", ");
            }
            address.append(gas.city);
        }
        if (!TextUtils.isEmpty(gas.state)) {
            if (address.length() > 0) {
                address.append(", ");
            }
            address.append(gas.state);
        }
        return address.toString();
    }

    public static String formatGasStationDisplayName(GasStation gas) {
        // Prefers the station name over the brand name, capitalizing whichever is used; with
        // neither, returns an empty string.
        if (gas.name != null) {
            return capitalize(gas.name);
        }
        if (gas.brandName != null) {
            return capitalize(gas.brandName);
        }
        return "";
    }

    public static String formatGasUpdated(GasStation gas, String fuelType, boolean includeTimeUnit) {
        // Looks up the timestamp for this fuel type through gas.getDate and renders it relative to
        // now.
        return formatLastUpdatedTimeRelative(gas.getDate(fuelType), includeTimeUnit);
    }

    /**
     * At 24 hours or older, the result is just the MM/dd/yyyy date of lastUpdated. Under that, it
     * counts whole hours, minutes or seconds, adds an s when the count exceeds 1, and appends "
     * ago". For example, 90 minutes gives "1 hour ago" and 150 seconds gives "2 minutes ago".
     */
    public static String formatMyHistoryUpdated(long lastUpdated, String dateFormat) {
        long time = System.currentTimeMillis() - lastUpdated;
        boolean isDateFormat = false;
        StringBuilder lastUpdatedString = new StringBuilder();
        long timeUnitNumber = 0;
        if (time >= 86400000) {
            // Setting the count to 1 keeps the plural s off the date text.
            timeUnitNumber = 1;
            isDateFormat = true;
            lastUpdatedString.append(formatDate(lastUpdated, "MM/dd/yyyy"));
        } else if (time >= 3600000) {
            // 3,600,000 ms is one hour, 60,000 ms one minute and 1,000 ms one second; integer
            // division drops the remainder, so 119 minutes still reads as 1 hour.
            timeUnitNumber = time / 3600000;
            lastUpdatedString.append(timeUnitNumber);
            lastUpdatedString.append(" hour");
        } else if (time >= 60000) {
            timeUnitNumber = time / 60000;
            lastUpdatedString.append(timeUnitNumber);
            lastUpdatedString.append(" minute");
        } else if (time >= 1000) {
            timeUnitNumber = time / 1000;
            lastUpdatedString.append(timeUnitNumber);
            lastUpdatedString.append(" second");
        } else {
            lastUpdatedString.append(" less than a minute");
        }
        if (timeUnitNumber > 1) {
            lastUpdatedString.append("s");
        }
        // Only the relative forms get " ago"; the date form stands alone.
        if (!isDateFormat) {
            lastUpdatedString.append(" ago");
        }
        return lastUpdatedString.toString();
    }

    public static String formatNotesTimestamp(long time) {
        // Clamps a future time to now, so a timestamp ahead of the device clock shows as the
        // current moment.
        time = Math.min(System.currentTimeMillis(), time);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // The Calendar fields read here are month (zero-based, hence + 1), day of month, year,
        // hour on the 12-hour clock (0 to 11), minute, and the AM/PM marker (0 for AM). All are in
        // the default time zone.
        int month = c.get(2) + 1;
        int date = c.get(5);
        int year = c.get(1);
        int hour = c.get(10);
        int minute = c.get(12);
        int amPm = c.get(9);
        StringBuilder timestampString = new StringBuilder();
        timestampString.append("Posted ");
        if (month < 10) {
            timestampString.append("0");
        }
        timestampString.append(month);
        timestampString.append("/");
        if (date < 10) {
            timestampString.append("0");
        }
        timestampString.append(date);
        timestampString.append("/");
        timestampString.append(year);
        timestampString.append(" at ");
        // The 12-hour field runs from 0 to 11, so 0 is shown as 12; noon and midnight read as 12
        // PM and 12 AM.
        if (hour == 0) {
            hour = 12;
        }
        timestampString.append(hour);
        timestampString.append(":");
        if (minute < 10) {
            timestampString.append("0");
        }
        timestampString.append(minute);
        timestampString.append(" ");
        timestampString.append(amPm == 0 ? "AM" : "PM");
        return timestampString.toString();
    }

    /**
     * Picks the largest whole unit: days, then hours, then minutes. Anything under a minute,
     * including a future time, reads as one minute. includeTimeUnit chooses long words with
     * plurals ("3 hours ago") or single letters without plurals ("3h ago"). For example, 26 hours
     * gives "1 day ago" or "1d ago".
     */
    public static String formatLastUpdatedTimeRelative(long lastUpdated, boolean includeTimeUnit) {
        StringBuilder lastUpdatedString = new StringBuilder();
        long time = System.currentTimeMillis() - lastUpdated;
        long timeUnitNumber = 0;
        if (time >= 86400000) {
            timeUnitNumber = time / 86400000;
            lastUpdatedString.append(timeUnitNumber);
            lastUpdatedString.append(includeTimeUnit ? " day" : "d");
        } else if (time >= 3600000) {
            timeUnitNumber = time / 3600000;
            lastUpdatedString.append(timeUnitNumber);
            lastUpdatedString.append(includeTimeUnit ? " hour" : "h");
        } else if (time >= 60000) {
            timeUnitNumber = time / 60000;
            lastUpdatedString.append(timeUnitNumber);
            lastUpdatedString.append(includeTimeUnit ? " minute" : "m");
        } else {
            // This branch leaves the count at 0, so no plural s is added after "1 minute".
            lastUpdatedString.append(includeTimeUnit ? "1 minute" : "1m");
        }
        if (timeUnitNumber > 1 && includeTimeUnit) {
            lastUpdatedString.append("s");
        }
        lastUpdatedString.append(" ago");
        return lastUpdatedString.toString();
    }

    /**
     * Works on Double's decimal text of the price for this fuel type. A price of 10 or more
     * therefore keeps two decimals instead of three: 12.349 becomes "12.34", with the 4 raised.
     * Truncation never rounds, so 3.4599 shows as "3.459".
     */
    public static Spanned formatGasPrice(GasStation gas, String fuelType) {
        double price = gas.getPrice(fuelType);
        StringBuilder string = new StringBuilder();
        string.append(price);
        // Keeps the first five characters of the decimal text, so 3.459 stays "3.459"; shorter text
        // is padded with zeros, so 3.5 gives "3.500". The last of them becomes a smaller superscript
        // digit.
        while (string.length() < 5) {
            string.append('0');
        }
        string.setLength(5);
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(string.toString());
        // Both spans cover only the last character and are exclusive at both ends, so text
        // inserted next to them is not styled.
        spannable.setSpan(new SuperscriptSpan(), spannable.length() - 1, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(0.6f), spannable.length() - 1, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Rounds to one decimal by adding 0.5 to ten times the miles and truncating. For example, 2.46
     * gives 25 / 10 and so "2.5 mi", and whole values print as "3.0 mi". Zero or negative
     * distances give an empty string.
     */
    public static String formatDistance(double miles) {
        StringBuilder distance = new StringBuilder();
        if (miles > 0.0d) {
            distance.append(((double) ((int) ((10.0d * miles) + 0.5d))) / 10.0d);
            distance.append(" mi");
        }
        return distance.toString();
    }

    /**
     * Feet are the miles times 5,280, truncated. Under 50 feet, the text shows a floor of "50
     * feet", and 50 to 499 feet show the foot count. From 500 feet up, the text switches to
     * one-decimal miles rounded as in formatDistance. For example, 0.05 mi is 264 feet, giving
     * "264 feet", and 0.2 mi is 1,056 feet, giving "0.2 mi". Zero gives "50 feet" and negative
     * input an empty string.
     */
    public static String formatDistanceWithFeet(double miles) {
        StringBuilder distance = new StringBuilder();
        if (miles >= 0.0d) {
            int feet = (int) (5280.0d * miles);
            if (feet < 50) {
                distance.append(50);
                distance.append(" feet");
            } else if (feet < 500) {
                distance.append(feet);
                distance.append(" feet");
            } else {
                distance.append(((double) ((int) ((10.0d * miles) + 0.5d))) / 10.0d);
                distance.append(" mi");
            }
        }
        return distance.toString();
    }

    /**
     * Returns one of three things, and callers must handle each: rendered HTML Spanned text when
     * structured hours exist, otherwise the raw opHours value, otherwise null. structuredHours
     * runs from Monday at index 0 to Sunday at index 6. Each non-empty entry is an open-close pair
     * such as "0900-1700", shown as "Mon : 9:00 am - 5:00 pm".
     */
    public static Object formatOpHoursDisplay(BusinessDescription description) {
        if (description == null) {
            return null;
        }
        String[] daysOfWeek = new String[]{"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
        if (description.structuredHours != null) {
            StringBuilder finalString = new StringBuilder();
            for (int i = 0; i < description.structuredHours.length; i++) {
                if (!(description.structuredHours[i] == null || description.structuredHours[i].isEmpty())) {
                    finalString.append(daysOfWeek[i]).append(" : ");
                    finalString.append(getBizOpHours(description.structuredHours[i].split("-")));
                    // The break is decided by array position: every non-empty day except the one
                    // in the last slot is followed by <br>.
                    if (i < description.structuredHours.length - 1) {
                        finalString.append("<br>");
                    }
                }
            }
            return Html.fromHtml(finalString.toString());
        } else if (description.opHours != null) {
            return description.opHours;
        } else {
            return null;
        }
    }

    /**
     * Formats by length. Ten characters become "(AAA) BBB-CCCC", and seven become "BBB-CCCC".
     * Thirteen characters are read as an already punctuated number, so "(555)123-4567" gives
     * "(555) 123-4567". Any other length is returned unchanged, and null returns null.
     */
    public static String formatPhoneNumber(String phoneString) {
        if (phoneString == null) {
            return null;
        }
        StringBuilder phoneNumber = new StringBuilder();
        if (phoneString.length() == 10) {
            phoneNumber.append("(");
            phoneNumber.append(phoneString, 0, 3);
            phoneNumber.append(") ");
            phoneNumber.append(phoneString.substring(3, 6));
            phoneNumber.append("-");
            phoneNumber.append(phoneString.substring(6, 10));
        } else if (phoneString.length() == 7) {
            phoneNumber.append(phoneString.substring(0, 3));
            phoneNumber.append("-");
            phoneNumber.append(phoneString.substring(3, 7));
        } else if (phoneString.length() == 13) {
            phoneNumber.append("(");
            phoneNumber.append(phoneString.substring(1, 4));
            phoneNumber.append(") ");
            phoneNumber.append(phoneString.substring(5, 8));
            phoneNumber.append("-");
            phoneNumber.append(phoneString.substring(9, 13));
        } else {
            phoneNumber.append(phoneString);
        }
        return phoneNumber.toString();
    }

    public static String formatItemCount(int count) {
        return "(" + count + ")";
    }

    /**
     * Repeats "$" price times, so 3 gives "$$$" and zero or negative gives an empty string.
     */
    public static String formatRestaurantPrice(int price) {
        StringBuilder priceString = new StringBuilder();
        for (int i = 0; i < price; i++) {
            priceString.append("$");
        }
        return priceString.toString();
    }

    /**
     * Keeps the whole part before the decimal point. A one-digit fraction is scaled by 10, so
     * "5.5" gives "5.50". A longer non-zero fraction is kept as written, so "5.25" stays "5.25". A
     * zero fraction is dropped, so "5.0" and "5.00" both give "5". A non-numeric fraction throws
     * NumberFormatException.
     */
    public static String formatCouponPrice(String price) {
        StringBuilder priceString = new StringBuilder();
        String[] tokens = price.split("\\.");
        priceString.append(tokens[0]);
        if (tokens.length > 1) {
            int tenth = Integer.parseInt(tokens[1]);
            if (tenth > 0 && tokens[1].length() == 1) {
                priceString.append(".");
                priceString.append(tenth * 10);
            } else if (tenth > 0) {
                priceString.append(".");
                priceString.append(tokens[1]);
            }
        }
        return priceString.toString();
    }

    /**
     * Applies the same rules to Double's decimal text, so 5.0 gives "5" and 5.5 gives "5.50".
     */
    public static String formatCouponPrice(Double priceDouble) {
        StringBuilder priceString = new StringBuilder();
        String[] tokens = String.valueOf(priceDouble).split("\\.");
        priceString.append(tokens[0]);
        if (tokens.length > 1) {
            int tenth = Integer.parseInt(tokens[1]);
            if (tenth > 0 && tokens[1].length() == 1) {
                priceString.append(".");
                priceString.append(tenth * 10);
            } else if (tenth > 0) {
                priceString.append(".");
                priceString.append(tokens[1]);
            }
        }
        return priceString.toString();
    }

    /**
     * Takes an [open, close] pair of "HHMM" strings, and the exact pair "0000"/"2359" returns
     * "Open 24 hours" at once. Open hours 13 to 23 become 1 to 11 pm and 12 stays 12 pm, while
     * close hour 0 becomes 12 am. For example, ["1130", "2200"] gives "11:30 am - 10:00 pm". An
     * empty array gives an empty string.
     */
    public static String getBizOpHours(String[] timeStrings) {
        if (timeStrings.length == 2 && "0000".equals(timeStrings[0]) && "2359".equals(timeStrings[1])) {
            return "Open 24 hours";
        }
        StringBuilder timeRange = new StringBuilder();
        if (timeStrings.length > 0) {
            StringBuilder openTime = new StringBuilder();
            StringBuilder closeTime = new StringBuilder();
            // The first two characters must be digits: shorter strings throw
            // StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
            // Everything after them is used as the minutes text.
            int hour = Integer.parseInt(timeStrings[0].substring(0, 2));
            if (hour <= 12) {
                openTime.append(hour);
            } else {
                openTime.append(hour - 12);
            }
            openTime.append(":");
            openTime.append(timeStrings[0].substring(2));
            openTime.append(" ");
            openTime.append(hour < 12 ? "am" : "pm");
            if (timeStrings.length > 1) {
                int hour_to = Integer.parseInt(timeStrings[1].substring(0, 2));
                if (hour_to <= 12) {
                    closeTime.append(hour_to == 0 ? 12 : hour_to);
                } else {
                    closeTime.append(hour_to - 12);
                }
                closeTime.append(":");
                closeTime.append(timeStrings[1].substring(2));
                closeTime.append(" ");
                closeTime.append(hour_to >= 12 ? "pm" : "am");
            }
            // An open hour of 0 prints as "0:00 am" while a close hour of 0 prints as "12:00 am".
            // This mismatch is what lets the pair "0000"/"0000" be recognized and shown as
            // "Closed".
            if (openTime.toString().equalsIgnoreCase("0:00 am") && closeTime.toString().equalsIgnoreCase("12:00 am")) {
                timeRange.append("Closed");
            } else if (openTime.toString().equalsIgnoreCase("0:00 am") && closeTime.toString().equalsIgnoreCase("23:59 pm")) {
                timeRange.append("Open 24 hours");
            } else {
                timeRange.append(openTime.toString());
                timeRange.append(" - ");
                timeRange.append(closeTime.toString());
            }
        }
        return timeRange.toString();
    }

    /**
     * Each entry is "day;hours", and entries with fewer than two tokens add only a blank line.
     * Hours that contain commas are split into one line per range, and the day column gets a
     * matching newline for each extra range. This keeps line n of the returned [days, hours]
     * strings on the same row. For example, {"Mon;9am-1pm, 2pm-5pm", "Tue;9am-5pm"} gives days
     * "Mon\n\nTue" and hours "9am-1pm\n2pm-5pm\n9am-5pm". An empty array returns null.
     */
    public static String[] formatOpHours(String[] rawOpHours) {
        if (rawOpHours.length < 1) {
            return null;
        }
        StringBuilder days = new StringBuilder();
        StringBuilder hours = new StringBuilder();
        int length = rawOpHours.length;
        for (int i = 0; i < length; i++) {
            StringTokenizer st = new StringTokenizer(rawOpHours[i], ";");
            if (st.countTokens() >= 2) {
                String day = st.nextToken();
                String hour = st.nextToken();
                if (hour.contains(",")) {
                    days.append(day);
                    StringTokenizer st2 = new StringTokenizer(hour, ",");
                    while (st2.hasMoreTokens()) {
                        hours.append(st2.nextToken().trim());
                        if (st2.hasMoreTokens()) {
                            hours.append("\n");
                            days.append("\n");
                        }
                    }
                } else {
                    days.append(day);
                    hours.append(hour);
                }
            }
            if (i < length - 1) {
                days.append("\n");
                hours.append("\n");
            }
        }
        return new String[]{days.toString(), hours.toString()};
    }

    /**
     * Builds "Hours Today: …" for today's weekday in the default time zone, indexing
     * structuredHours from Monday at 0. A green Open or red Closed label follows when openNow is
     * "true" or "false". Returns null when there are no structured hours or today's entry is
     * empty. A null entry leaves out the range but keeps the label.
     */
    public static Spanned formatHoursToday(Business biz) {
        if (biz.description == null || biz.description.structuredHours == null) {
            return null;
        }
        int i;
        // Formats with Locale.US so the English weekday name matches the uppercase table whatever
        // the device language.
        String dayOfWeek = new SimpleDateFormat("EEEE", Locale.US).format(new Date());
        String[] daysOfWeek = new String[]{"MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY"};
        int dayIndex = 10;
        for (i = 0; i < 7; i++) {
            if (daysOfWeek[i].equalsIgnoreCase(dayOfWeek)) {
                dayIndex = i;
                break;
            }
        }
        if (biz.description.structuredHours[dayIndex] != null && biz.description.structuredHours[dayIndex].isEmpty()) {
            return null;
        }
        StringBuilder string = new StringBuilder();
        string.append("Hours Today: ");
        if (!(dayIndex >= 7 || biz.description.structuredHours[dayIndex] == null)) {
            string.append(getBizOpHours(biz.description.structuredHours[dayIndex].split("-")));
        }
        // The open or closed label is HTML rendered by Html.fromHtml below, so the spacing uses
        // &nbsp;.
        if (!(TextUtils.isEmpty(biz.openNow) || "Hours Today: Closed".equalsIgnoreCase(string.toString()))) {
            string.append("&nbsp;&nbsp;&nbsp;&nbsp;");
            if (biz.openNow.equalsIgnoreCase("true")) {
                string.append("<font color='#009D1B'>Open</font>");
            } else if (biz.openNow.equalsIgnoreCase("false")) {
                string.append("<font color='#CC0000'>Closed</font>");
            }
        }
        return Html.fromHtml(string.toString());
    }

    public static Spanned formatMenuSnippet(String inputString) {
        // Each <b> tag, in either case and with optional spaces before the >, is wrapped in a font
        // tag so that bold text is also colored #C02B00. The result is then rendered as HTML.
        return Html.fromHtml(inputString.replaceAll("<[bB]\\s*>", "<font color='#C02B00'><b>").replaceAll("</[bB]\\s*>", "</b></font>"));
    }

    public static String formatDate(long time, String format) {
        // Formats with Locale.US in the default time zone. A new SimpleDateFormat per call means
        // no instance is shared between threads, which matters because that class is not
        // thread-safe.
        return new SimpleDateFormat(format, Locale.US).format(new Date(time));
    }

    public static String formatDate(Date date, String format) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    public static String getBusinessHeading(Business biz) {
        // The first entry of headings wins over headingText, but only when headings is non-empty.
        // The placeholder text "No Internet Heading Assigned", in any case, is returned as null,
        // like a missing heading.
        String heading = null;
        if (biz.headings != null && biz.headings.length > 0) {
            heading = biz.headings[0];
        } else if (biz.headingText != null) {
            heading = biz.headingText;
        }
        if (heading != null && "No Internet Heading Assigned".equalsIgnoreCase(heading)) {
            return null;
        }
        return heading;
    }

    public static String getSignInWelcomeMsg(Context context, User user) {
        // Chooses between the new-user and returning-user sign-in messages from string resources;
        // user.profile must be non-null.
        if (user.profile.isNewUser()) {
            return context.getResources().getString(R.string.login_sign_in_success_new_user);
        }
        return context.getResources().getString(R.string.login_sign_in_success_existing_user);
    }

    /**
     * Builds an abbreviation of up to two characters. Only letters, digits and whitespace are
     * kept, case unchanged. Then it takes the first characters of the first two words, or the
     * first two characters of a single word. For example, "Home & Garden" filters to "Home
     * Garden" and gives "HG", and "pets" gives "pe". If nothing survives the filter, the first two
     * characters of the trimmed raw input are used, so "&&&" gives "&&". Null gives an empty
     * string.
     */
    public static String formatMyBookCategoryMissingText(String categoryName) {
        if (categoryName == null) {
            return "";
        }
        StringBuilder cleanStringBuilder = new StringBuilder();
        String categoryNameInput = categoryName.trim();
        int len = categoryNameInput.length();
        for (int i = 0; i < len; i++) {
            char c = categoryNameInput.charAt(i);
            if (Character.isLetterOrDigit(c) || Character.isWhitespace(c)) {
                cleanStringBuilder.append(c);
            }
        }
        String cleanName = cleanStringBuilder.toString();
        if (cleanName.isEmpty()) {
            return categoryNameInput.substring(0, Math.min(2, categoryNameInput.length()));
        }
        cleanStringBuilder.setLength(0);
        String[] words = cleanName.split("[\\s]+");
        if (words.length >= 2) {
            cleanStringBuilder.append(words[0].charAt(0));
            cleanStringBuilder.append(words[1].charAt(0));
        } else if (words.length == 1) {
            if (words[0].length() >= 2) {
                cleanStringBuilder.append(words[0].charAt(0));
                cleanStringBuilder.append(words[0].charAt(1));
            } else if (words[0].length() == 1) {
                cleanStringBuilder.append(words[0].charAt(0));
            }
        }
        return cleanStringBuilder.toString();
    }

    /**
     * Lists each name in double quotes after "Added to Collection: ", separated by ", ", with a
     * null name shown as empty quotes. For example, names A and B give "Added to Collection: "A",
     * "B"". An empty array leaves only the prefix.
     */
    public static CharSequence formatCategoriesAdded(FavoriteCategory[] categoriesAdded) {
        String names = "";
        for (int i = 0; i < categoriesAdded.length; i++) {
            String str = new StringBuilder(String.valueOf(names)).append("\"").toString();
            String name = categoriesAdded[i].name == null ? "" : categoriesAdded[i].name;
            names = new StringBuilder(String.valueOf(str)).append(name).append("\"").toString();
            if (i < categoriesAdded.length - 1) {
                names = new StringBuilder(String.valueOf(names)).append(", ").toString();
            }
        }
        return "Added to Collection: " + names;
    }

    public static CharSequence formatCategoryRemoved(String string) {
        return "Removed from Collection: " + string;
    }

    public static CharSequence formatMybookAdded(FavoriteCategory[] result) {
        return "Added to Favorites.";
    }

    public static CharSequence formatMybookRemoved(Business business) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(business.name).append(" is now removed from Favorites.");
        return sb;
    }

    public static String handleHtml(String inputText) {
        // Prepares text for Html.fromHtml in a fixed order. Opening <p> tags are dropped before
        // the next pattern turns the remaining </p> tags into two breaks. List tags vanish, each
        // <li> becomes an indented bullet, and each </li> becomes a break. &quot;, pipes and
        // newlines become a quote and breaks. Finally, runs of three or more breaks collapse to
        // two and trailing breaks are cut. For example, "<p>A</p><p>B</p>" gives "A<br/><br/>B".
        // Swapping the two <p> steps would turn opening tags into breaks as well.
        return inputText.replaceAll("<[pP]\\s*>", "").replaceAll("</?[pP]\\s*>", "<br/><br/>").replaceAll("</?[uUoO][lL]\\s*/?>", "").replaceAll("<[lL][iI]\\s*>", "&nbsp;&nbsp;&nbsp;&nbsp;&#8226;&nbsp;").replaceAll("</?[lL][iI]\\s*>", "<br/>").replaceAll("&quot;", "\"").replaceAll("\\|", "<br/>").replaceAll("\n", "<br/>").replaceAll("(\\s*<[bB][rR]\\s*/?>\\s*){3,}", "<br/><br/>").replaceAll("(\\s*<[bB][rR]\\s*/?>\\s*)+\\z", "").trim();
    }

    public static boolean hasRestaurantMenu(Business biz) {
        // Requires hasMenu and a case-insensitive exact match of menuCategory against "Menu";
        // hasServices and hasProducts apply the same test to "Services" and "Products".
        return biz.hasMenu && biz.menuCategory != null && "Menu".compareToIgnoreCase(biz.menuCategory) == 0;
    }

    public static boolean hasServices(Business biz) {
        return biz.hasMenu && biz.menuCategory != null && biz.menuCategory.equalsIgnoreCase("Services");
    }

    public static boolean hasProducts(Business biz) {
        return biz.hasMenu && biz.menuCategory != null && biz.menuCategory.equalsIgnoreCase("Products");
    }

    public static boolean hasDescription(AdPPC ad) {
        // True when at least one of the two description lines is non-empty; the AdPMP overload
        // below uses the same rule.
        return (TextUtils.isEmpty(ad.description1) && TextUtils.isEmpty(ad.description2)) ? false : true;
    }

    public static boolean hasPhone(AdPPC ad) {
        return !TextUtils.isEmpty(ad.phone);
    }

    public static boolean hasDescription(AdPMP ad) {
        return (TextUtils.isEmpty(ad.description1) && TextUtils.isEmpty(ad.description2)) ? false : true;
    }

    public static boolean hasDisplayWebsite(AdPMP ad) {
        return !TextUtils.isEmpty(ad.displayUrl);
    }

    public static boolean hasDestinationWebsite(AdPMP ad) {
        return !TextUtils.isEmpty(ad.destinationUrl);
    }

    public static boolean hasAddress(AdPMP ad) {
        return !TextUtils.isEmpty(ad.address);
    }

    /**
     * Bolds the first case-insensitive occurrence of boldText. When boldText does not occur, the
     * plain String is returned rather than a span builder, so callers get a CharSequence either
     * way.
     */
    public static CharSequence bold(String text, String boldText) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        int typefaceStart = text.toLowerCase().indexOf(boldText.toLowerCase());
        if (typefaceStart == -1) {
            return text;
        }
        sb.setSpan(new StyleSpan(Typeface.BOLD), typefaceStart, boldText.length() + typefaceStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Lowercases everything, then uppercases each letter that starts a word. A word starts after
     * any character other than a letter, digit or apostrophe. For example, "DON'T STOP-NOW" gives
     * "Don't Stop-Now", and "3RD AVE" gives "3rd Ave" because the leading digit starts the word
     * without being a letter.
     */
    public static String capitalize(String string) {
        StringBuilder sb = new StringBuilder();
        sb.append(string.toLowerCase());
        boolean capNext = true;
        int len = sb.length();
        for (int i = 0; i < len; i++) {
            char c = sb.charAt(i);
            if (capNext && Character.isLetter(c)) {
                sb.setCharAt(i, Character.toUpperCase(c));
            }
            if (Character.isLetterOrDigit(c) || c == '\'') {
                capNext = false;
            } else {
                capNext = true;
            }
        }
        return sb.toString();
    }

    public static boolean isEMailValid(String email) {
        return Pattern.compile("^\\s*\\S+\\@\\S+\\.\\S+\\s*$").matcher(email).find();
    }

    public static boolean isGoogleSignInSupported(Context ctx) {
        return AppUtil.isGooglePlayServicesAvailable(ctx);
    }

    /**
     * Keeps only digit characters, so "(555) 123-4567" gives "5551234567".
     */
    public static String stripPhoneNumber(String phoneNumber) {
        StringBuilder sb = new StringBuilder();
        int len = phoneNumber.length();
        for (int i = 0; i < len; i++) {
            char c = phoneNumber.charAt(i);
            if (Character.isDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Inputs of 10 characters or fewer are returned as they are, even if they hold non-digits.
     * Longer inputs keep only the digits among their last 10 characters, so "15551234567" gives
     * "5551234567".
     */
    public static String setPhoneNumberToTenDigits(String phoneNumber) {
        StringBuilder sb = new StringBuilder();
        int len = phoneNumber.length();
        if (len <= 10) {
            return phoneNumber;
        }
        for (int i = len - 10; i < len; i++) {
            char c = phoneNumber.charAt(i);
            if (Character.isDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Joins non-null categories with ", ". It drops any entry that is exactly "Restaurants" in any
     * case, and cuts a case-sensitive trailing " Restaurants" (12 characters) from the rest. For
     * example, {"Restaurants", "Italian Restaurants", "Pizza"} gives "Italian, Pizza".
     */
    public static String commaSeparate(String[] displayCategories) {
        StringBuilder sb = new StringBuilder();
        int length = displayCategories.length;
        for (int i = 0; i < length; i++) {
            if (displayCategories[i] != null && !"Restaurants".equalsIgnoreCase(displayCategories[i])) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                if (displayCategories[i].endsWith(" Restaurants")) {
                    sb.append(displayCategories[i].substring(0, displayCategories[i].length() - 12));
                } else {
                    sb.append(displayCategories[i]);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns the first non-null entry, or an empty string when the array is empty or every entry
     * is null.
     */
    public static String getFirstValue(String[] values) {
        int length = values.length;
        for (int i = 0; i < length; i++) {
            if (values[i] != null) {
                return values[i];
            }
        }
        return "";
    }

    public static void hideSystemUI(Activity act) {
        // setSystemUiVisibility replaces the decor view's whole flag set with this one value, so
        // flags set elsewhere are cleared; showSystemUI below does the same with its own value.
        act.getWindow().getDecorView().setSystemUiVisibility(3846);
    }

    public static void showSystemUI(Activity act) {
        act.getWindow().getDecorView().setSystemUiVisibility(256);
    }

    public static int getSmallNotificationIcon() {
        // Uses the dedicated notification icon on Lollipop and later, and the launcher icon on
        // older versions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_notification_yp : R.drawable.ic_launcher;
    }

    /**
     * Fills the did_you_mean string resource with location and colors the whole text light grey.
     * It then makes the first occurrence of location white and bold. The formatted resource text
     * must contain location exactly as passed, since the spans are placed by indexOf.
     */
    public static SpannableStringBuilder formatDidYouMeanText(Context ctx, String location) {
        String text = String.format(ctx.getString(R.string.did_you_mean), new Object[]{location});
        int grey = ctx.getResources().getColor(R.color.light_grey_color);
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ssb.setSpan(new ForegroundColorSpan(grey), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(android.R.color.white)), text.indexOf(location), text.indexOf(location) + location.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf(location), text.indexOf(location) + location.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
}
