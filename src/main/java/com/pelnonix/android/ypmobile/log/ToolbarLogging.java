/*
 * Builds analytics parameter Bundles for toolbar back and share taps in two formats: ADMS bundles
 * repeat the event id under prop6 and eVar6 and the listing type under prop8 and eVar8, while
 * YPCST bundles hold only the event id under linkType.
 */
package com.pelnonix.android.ypmobile.log;

import android.os.Bundle;

public class ToolbarLogging
{
    public static Bundle logADMSBackClick(String listingType) {
        Bundle params = new Bundle();
        final String sId = "338";
        // Back button tap
        params.putString("prop6", sId);
        params.putString("eVar6", sId);

        params.putString("prop8", listingType);
        params.putString("eVar8", listingType);

        return params;
    }

    public static Bundle logYPCSTBackClick(String listingType) {
        Bundle params = new Bundle();
        final String sId = "338";
        // Back button tap
        params.putString("linkType", sId);

        return params;
    }

    public static Bundle logADMSShareClick(String listingType) {
        Bundle params = new Bundle();
        // Share taps use id 1945 in both formats, just as back taps use 338 in both.
        final String sId = "1945";
        params.putString("prop6", sId);
        params.putString("eVar6", sId);
        params.putString("prop8", listingType);
        params.putString("eVar8", listingType);
        return params;
    }

    public static Bundle logYPCSTShareClick(String listingType) {
        Bundle params = new Bundle();
        final String sId = "1945";
        params.putString("linkType", sId);
        return params;
    }
}
