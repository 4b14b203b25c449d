/*
 * Holds the drawable resource ID of one tour page and builds the fixed list of welcome images in
 * display order.
 */
package com.pelnonix.android.ypmobile.oobe;

import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.List;

public class OOBEItem {

    public int mImageResourceId;

    public OOBEItem(int itemImageResourceId) {
        this.mImageResourceId = itemImageResourceId;
    }

    /**
     * Returns a new list on each call; its size of three matches the dot count and the modulus in
     * OOBEActivity.
     */
    public static List<OOBEItem> createOOBEItem() {
        List<OOBEItem> oobeItems = new ArrayList<OOBEItem>();
        oobeItems.add(new OOBEItem(R.drawable.welcome_screens_1));
        oobeItems.add(new OOBEItem(R.drawable.welcome_screens_2));
        oobeItems.add(new OOBEItem(R.drawable.welcome_screens_3));
        return oobeItems;
    }
}
