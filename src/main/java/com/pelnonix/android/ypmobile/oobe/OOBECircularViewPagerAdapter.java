/*
 * Supplies the circular tour pager with fragments: the item list goes to the base adapter, and
 * getFragmentForItem turns each OOBEItem into an OOBEViewPagerItemFragment that shows its image,
 * using the stored context only for that.
 */
package com.pelnonix.android.ypmobile.oobe;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelnonix.android.ypmobile.view.circularviewpager.BaseCircularViewPagerAdapter;

import java.util.List;

public class OOBECircularViewPagerAdapter extends BaseCircularViewPagerAdapter<OOBEItem> {
    private final Context mContext;

    public OOBECircularViewPagerAdapter(Context context, FragmentManager fm, List<OOBEItem> itemList) {
        super(fm, itemList);
        this.mContext = context;
    }

    @Override
    protected Fragment getFragmentForItem(OOBEItem item) {
        return OOBEViewPagerItemFragment.instantiateWithArgs(mContext, item);
    }
}
