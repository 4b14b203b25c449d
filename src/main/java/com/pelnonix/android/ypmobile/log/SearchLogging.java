/*
 * Builds analytics bundles for search clicks. Two switch methods map view ids to bundles, some of
 * them reading a position or search term from the caller's bundle. Two helpers build ADMS and
 * YPCST bundles from given strings. Two logging methods use those helpers to send an ADMS event
 * and then a YPCST event through Log for the microphone and delete-search actions.
 */
package com.pelnonix.android.ypmobile.log;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnonix.androidtablet.ypmobile.R;

public class SearchLogging {

    /**
     * Only the voice-search id maps, to linkType "1297"; every other id gives null.
     */
    public static Bundle logYPCSTClick(int id, Bundle bundle) {

        Bundle bundle_out = new Bundle();
        switch (id) {
            case R.id.search_voice:
                bundle_out.putString("linkType", "1297");
                break;
            default:
                bundle_out = null;
        }

        return bundle_out;
    }

    /**
     * Example: ("1297", "search_microphone") yields prop6 and eVar6 = 1297 and prop8 and eVar8 =
     * search_microphone. An empty or null prop6 leaves out prop6 and eVar6, while prop8 and eVar8
     * are put even when prop8 is null.
     */
    public static Bundle getADMSBundle(String prop6, String prop8) {
        Bundle bundle_admc = new Bundle();
        if (!TextUtils.isEmpty(prop6)) {
            bundle_admc.putString("prop6", prop6);
            bundle_admc.putString("eVar6", prop6);
        }
        bundle_admc.putString("prop8", prop8);
        bundle_admc.putString("eVar8", prop8);

        return bundle_admc;
    }

    /**
     * linkType is stored as given, including null.
     */
    public static Bundle getYPCSTBundle(String linkType) {
        Bundle bundle_ypcst = new Bundle();
        bundle_ypcst.putString("linkType", linkType);
        return bundle_ypcst;
    }

    /**
     * Both events use code 1297, but the ADMS page here is search_microphone, unlike the
     * search_interface page that logADMSClick uses for the search_voice id.
     */
    public static void loggingMicrophoneButtonClick(Context context) {
        Bundle bundle_admc = SearchLogging.getADMSBundle("1297", "search_microphone");
        com.pelnonix.android.ypmobile.log.Log.admsClick(
                context,
                bundle_admc);

        Bundle bundle_ypcst = SearchLogging.getYPCSTBundle("1297");
        com.pelnonix.android.ypmobile.log.Log.ypcstClick(
                context,
                bundle_ypcst);
    }

    /**
     * Sends ADMS first and then YPCST, both with code 1476 and page search_delete.
     */
    public static void loggingDeleteSearchClick(Context context) {
        Bundle bundle_admc = SearchLogging.getADMSBundle("1476", "search_delete");
        com.pelnonix.android.ypmobile.log.Log.admsClick(
                context,
                bundle_admc);

        Bundle bundle_ypcst = SearchLogging.getYPCSTBundle("1476");
        com.pelnonix.android.ypmobile.log.Log.ypcstClick(
                context,
                bundle_ypcst);
    }

    /**
     * The cases that read from bundle (common term, current location, entered location and
     * quicksearch) need it to be non-null. Missing keys read as 0 from getInt and as null from
     * getString.
     */
    public static Bundle logADMSClick(int id, Bundle bundle) {

        Bundle bundle_out = new Bundle();
        switch (id) {
            case R.id.autosuggest_common_term:
                bundle_out = new Bundle();

                // position is declared here but shares the switch block's scope, so the two
                // location cases below assign it before reading it. Example: position 2 becomes
                // prop59 "2".
                int position = bundle.getInt("position");

                String searchterm = bundle.getString("searchterm");

                bundle_out.putString("prop1", searchterm);
                bundle_out.putString("eVar1", searchterm);
                bundle_out.putString("prop6", "1789");
                bundle_out.putString("eVar6", "1789");
                bundle_out.putString("prop8", "search_interface");
                bundle_out.putString("eVar8", "search_interface");
                // prop57, prop58 and prop59 are set without matching eVar keys.
                bundle_out.putString("prop57", "autosuggested_term");
                bundle_out.putString("prop58", "common_term"); //Type
                bundle_out.putString("prop59", String.valueOf(position));
                break;

            case R.id.autosuggest_current_location:
                bundle_out = new Bundle();

                position = bundle.getInt("position");

                bundle_out.putString("prop6", "1788");
                bundle_out.putString("eVar6", "1788");
                bundle_out.putString("prop8", "search_interface");
                bundle_out.putString("eVar8", "search_interface");
                bundle_out.putString("prop59", String.valueOf(position));
                break;

            case R.id.autosuggest_entered_location:
                bundle_out = new Bundle();

                position = bundle.getInt("position");

                bundle_out.putString("prop6", "1787");
                bundle_out.putString("eVar6", "1787");
                bundle_out.putString("prop8", "search_interface");
                bundle_out.putString("eVar8", "search_interface");
                bundle_out.putString("prop59", String.valueOf(position));
                break;

            // Uses the same code 1789 as the common-term case, but without the search term or the
            // prop57 to prop59 fields.
            case R.id.autosuggest_previous_term:
                bundle_out = new Bundle();
                bundle_out.putString("prop6", "1789");
                bundle_out.putString("eVar6", "1789");
                bundle_out.putString("prop8", "search_interface");
                bundle_out.putString("eVar8", "search_interface");
                break;

            case R.id.search_quicksearch_griditem:  // quicksearch item pressed
                String search = bundle.getString("search");
                String search_type = bundle.getString("type");
                bundle_out = new Bundle();
                // Type "addnew" logs 1697 with no search term. Any other type, including null,
                // logs 466 and puts the search string in prop1.
                if ("addnew".equals(search_type)) {
                    bundle_out.putString("prop6", "1697");
                    bundle_out.putString("eVar6", "1697");
                } else {
                    bundle_out.putString("prop6", "466");
                    bundle_out.putString("eVar6", "466");
                    bundle_out.putString("prop1", search);
                }
                bundle_out.putString("prop8", "search_interface");
                bundle_out.putString("eVar8", "search_interface");
                break;

            case R.id.search_voice:  // voice search
                bundle_out = new Bundle();
                bundle_out.putString("prop6", "1297");
                bundle_out.putString("eVar6", "1297");
                bundle_out.putString("prop8", "search_interface");
                bundle_out.putString("eVar8", "search_interface");
                break;
            default:
                bundle_out = null;
        }

        return bundle_out;
    }

}
