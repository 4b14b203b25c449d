package com.pelnonix.android.ypmobile.me;

import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelnonix.androidtablet.ypmobile.R;

import java.util.List;

/**
 * Pages of the user profile: the reviews tab (position 0) and the photos tab (position 1), in
 * the order of the list given.
 */
public class UserProfileFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragments;
    private final Resources mResources;

    public UserProfileFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, Resources resources) {
        super(fm);
        mFragments = fragments;
        mResources = resources;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mResources.getString(position == 0 ? R.string.profile_tab_my_reviews : R.string.profile_tab_my_photos);
    }
}
