/*
 * Builds the intent for ShowtimesActivity carrying a Business and a ticketing flag under the
 * public key constants, which a receiver can read by the same names.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.bpp.ShowtimesActivity;
import com.pelnonix.android.ypmobile.data.Business;

public class ShowtimesIntent extends Intent {
    public static String KEY_BUSINESS = "business";
    public static String KEY_TICKETING_ENABLED = "ticketing";

    public ShowtimesIntent(Context context) {
        super(context, ShowtimesActivity.class);
        // CLEAR_TOP without SINGLE_TOP closes the screens above an existing instance; under a
        // standard launch mode that instance is recreated too.
        addFlags(FLAG_ACTIVITY_CLEAR_TOP);
    }

    public void setBusiness(Business business) {
        putExtra(KEY_BUSINESS, business);
    }

    public void setTicketingEnabled(boolean isEnabled) {
        putExtra(KEY_TICKETING_ENABLED, isEnabled);
    }
}
