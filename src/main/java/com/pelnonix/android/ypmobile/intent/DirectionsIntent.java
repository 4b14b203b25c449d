/*
 * Builds a VIEW intent whose data is a Google Maps directions URL for the address of a business,
 * an ad or a gas station. Each constructor turns its source into one comma-separated address
 * through buildAddress, puts it in the daddr query parameter via buildUri and records a
 * checked-direction user action.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelnonix.android.ypmobile.data.AdPMP;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.GasStation;
import com.pelnonix.android.ypmobile.data.YPUserAction;

public class DirectionsIntent extends Intent
{
    public DirectionsIntent(Context context, Business business)
    {
        super("android.intent.action.VIEW");
        setData(buildUri(buildBusinessAddress(business)));
        // The action is recorded when the intent is built, so an intent that is constructed but
        // never started still counts.
        Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionCheckedBusinessDirection, true, false);
    }

    public DirectionsIntent(Context context, AdPMP adPMP)
    {
        super("android.intent.action.VIEW");
        setData(buildUri(buildPMPAddress(adPMP)));
        Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionCheckedBusinessDirection, true, false);
    }

    public DirectionsIntent(Context context, GasStation gasStation)
    {
        super("android.intent.action.VIEW");
        setData(buildUri(buildGasStationAddress(gasStation)));
        Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionCheckedBusinessDirection, true, false);
    }

    /**
     * Uri.encode percent-encodes spaces and commas, so "12 Main St, CA" goes into the query as
     * "12%20Main%20St%2C%20CA".
     */
    private static Uri buildUri(String addr)
    {
        Data.appSession().getLocation();
        return Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(addr));
    }

    private static String buildBusinessAddress(Business params)
    {
        return buildAddress(params.address, params.city, params.state, params.zip);
    }

    private static String buildGasStationAddress(GasStation params)
    {
        return buildAddress(params.address1, params.city, params.state, params.zip);
    }

    private static String buildPMPAddress(AdPMP params)
    {
        return buildAddress(params.address1, params.city, params.state, params.zip);
    }

    /**
     * Joins the non-empty parts in the order address, city, state, zip, adding ", " only when the
     * builder already holds text; null and empty parts are skipped alike. For example address "12
     * Main St", city null, state "CA" and zip "" give "12 Main St, CA", and four empty parts give
     * an empty string.
     */
    private static String buildAddress(String address, String city, String state, String zip)
    {
        StringBuilder builder;
        builder = new StringBuilder();
        if ((address != null) && (address.length() > 0))
        {
            builder.append(address);
        }

        if ((city != null) && (city.length() > 0))
        {
            if (builder.length() > 0)
            {
                builder.append(", ");
            }
            builder.append(city);
        }

        if ((state != null) && (state.length() > 0))
        {
            if (builder.length() > 0)
            {
                builder.append(", ");
            }
            builder.append(state);
        }

        if ((zip != null) && (zip.length() > 0))
        {
            if (builder.length() > 0)
            {
                builder.append(", ");
            }
            builder.append(zip);
        }
        return builder.toString();
    }
}
