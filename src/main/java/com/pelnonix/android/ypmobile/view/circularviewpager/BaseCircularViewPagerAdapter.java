package com.pelnonix.android.ypmobile.view.circularviewpager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager adapter for a circular pager. Besides one page per item it has an extra page at each end:
 * position 0 repeats the last item and position size + 1 repeats the first. CircularViewPagerHandler
 * jumps from those copies to the real pages once a swipe settles, so the pages seem to wrap around.
 */
public abstract class BaseCircularViewPagerAdapter<T> extends FragmentStatePagerAdapter {
    private final List<T> mItems;

    public BaseCircularViewPagerAdapter(FragmentManager fragmentManager, List<T> items) {
        super(fragmentManager);
        mItems = items;
    }

    protected abstract Fragment getFragmentForItem(T item);

    @Override
    public Fragment getItem(int position) {
        // Position 1 is the first item; 0 and size + 1 fold onto the last and the first item.
        int size = mItems.size();
        int index = ((position - 1) % size + size) % size;
        return getFragmentForItem(mItems.get(index));
    }

    @Override
    public int getCount() {
        // With a single item there is nothing to wrap to, so no copies are added.
        return mItems.size() > 1 ? mItems.size() + 2 : mItems.size();
    }
}
