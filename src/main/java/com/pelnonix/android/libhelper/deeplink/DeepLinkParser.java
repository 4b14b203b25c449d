package com.pelnonix.android.libhelper.deeplink;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeepLinkParser {

    /**
     * Holds the location from the latest parse only. Each call resets it to null first, and it
     * stays null when no location segment was found.
     */
    public static String mLocation;

    public static Uri parseAndReturnYPMUrl(String url){
        return parseAndReturnYPMUrl(Uri.parse(url));
    }

    public static Uri parseAndReturnYPMUrl(Uri deepLinkUri){
        mLocation = null;
        StringBuilder deepLinkURL = new StringBuilder("yp://");
        if(deepLinkUri!= null) {
            List<String> segments =  deepLinkUri.getPathSegments();
            deepLinkUri.getQueryParameterNames();
            if(segments != null && segments.size() > 0) {
                // find() succeeds for any first segment that contains a hyphen, since both groups
                // may match empty text. So "glendale-ca" and "search-app" match and "coupons" does
                // not, which means the named branches below only see unhyphenated segments.
                Pattern pattern = Pattern.compile("([a-z,-]*)-([a-z]*)"); //hyphenated location
                Matcher matcher = pattern.matcher(segments.get(0));
                if(matcher.find()) {

                    if(!"search-app".equals(segments.get(0))) {
                        mLocation = segments.get(0); //location
                    }

                    if(segments.size() > 1) {
                        String lid = deepLinkUri.getQueryParameter("lid");
                        String couponsId = deepLinkUri.getQueryParameter("coupon_id");
                        // coupon_id only chooses this target, which also needs a third segment.
                        // Its value never enters the URI, and a non-empty lid replaces the path
                        // id.
                        if(segments.get(1).equalsIgnoreCase("mip") && segments.size() > 2 && !TextUtils.isEmpty(couponsId)) { //coupon viewed

                            deepLinkURL.append("mip/coupon/");
                            //lid is preferred over the path segment
                            String cpid = TextUtils.isEmpty(lid) ? segments.get(2) : lid;
                            deepLinkURL.append(cpid);


                        }else if(segments.get(1).equalsIgnoreCase("mip") && segments.size() > 2){ //mip
                            deepLinkURL.append("mip/business/");
                            String ypid = TextUtils.isEmpty(lid) ? segments.get(2) : lid;
                            deepLinkURL.append(ypid);
                        }else{
                            // This is a case-insensitive prefix test, so "gas-stations" qualifies.
                            // A missing or empty gas_grade becomes "regular".
                            if(segments.get(1).toLowerCase().startsWith("gas")){ //gas search
                                deepLinkURL.append("srp/gas");
                                String gasGrade = deepLinkUri.getQueryParameter("gas_grade");
                                if(!TextUtils.isEmpty(gasGrade)) {
                                    deepLinkURL.append("/");
                                    deepLinkURL.append(gasGrade);
                                }else {
                                    deepLinkURL.append("/");
                                    deepLinkURL.append("regular");
                                }

                            }else{ //biz search
                                deepLinkURL.append("srp/business/");
                                deepLinkURL.append(Uri.encode(segments.get(1)));
                                String refinements = deepLinkUri.getQueryParameter("refinements");
                                if(!TextUtils.isEmpty(refinements)){
                                    deepLinkURL.append("/actions/");
                                    deepLinkURL.append(refinements);
                                }

                                String term = deepLinkUri.getQueryParameter("s");
                                if(!TextUtils.isEmpty(term)){
                                    deepLinkURL.append("/s=");
                                    deepLinkURL.append(Uri.encode(term));
                                }

                            }
                            //append location
                            if(!TextUtils.isEmpty(mLocation)) {
                                deepLinkURL.append("/");
                                deepLinkURL.append(mLocation);
                            }
                        }
                    }

                }else if(segments.get(0).equalsIgnoreCase("coupons")){ //coupons list
                    for(int i = 0; i < segments.size(); i++) {
                        deepLinkURL.append(segments.get(i));
                        deepLinkURL.append("/");
                    }
                    if(segments.size() > 1 && !TextUtils.isEmpty(segments.get(1))) {
                        mLocation = segments.get(1); //location
                    }

                }else if (segments.get(0).equalsIgnoreCase("favorites") || segments.get(0).equalsIgnoreCase("profile")
                        || segments.get(0).equalsIgnoreCase("user") || segments.get(0).equalsIgnoreCase("menus")) {
                    for(int i = 0; i < segments.size(); i++) {
                        deepLinkURL.append(segments.get(i));
                        deepLinkURL.append("/");
                    }
                }else if (segments.get(0).equalsIgnoreCase("contribute")) {

                    deepLinkURL.append("mip/");
                    for(int i = 1; i < segments.size(); i++) {
                        deepLinkURL.append(segments.get(i));
                        deepLinkURL.append("/");
                    }
                }

            }
        }
        return Uri.parse(deepLinkURL.toString());
    }
}
