/*
 * Hosts the social opt-in flow as SocialOptInFragment pages in one holder. A first login with an
 * email gets a two-page flow starting at fragment 0; every other case gets a single page at
 * fragment 1. The fragment moves to further pages through changeFragment and ends the flow through
 * finishActivity. Both of those paths, and backing out of the first page, return RESULT_OK.
 */
package com.pelnonix.android.ypmobile;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.fragments.SocialOptInFragment;
import com.pelnonix.androidtablet.ypmobile.R;

public class SocialOptInActivity extends YPActivity implements SocialOptInFragment.OnFragmentChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder);

        Bundle args = new Bundle();
        User user = Data.appSession().getUser();
        if (user == null) {
            finish();
            // finish() does not stop onCreate, so the return keeps the null user from being read
            // below.
            return;
        }

        UserProfile profile = user.profile;
        // two pages for a first login with an email, otherwise one
        if(profile.firstTimeLogin && !TextUtils.isEmpty(profile.email)) {
            args.putInt("total_page", 2);
            args.putInt("current_page", 1);
            addNewFragment(0, args);
        } else {
            args.putInt("total_page", 1);
            args.putInt("current_page", 1);
            addNewFragment(1, args);
        }
    }

    /**
     * Every page, including the first, replaces the holder's content and is pushed onto the back
     * stack, with its number stored in args under "current_fragment".
     */
    private void addNewFragment(int fragNumber, Bundle args) {
        args.putInt("current_fragment", fragNumber);
        Fragment optInFragment = new SocialOptInFragment();
        optInFragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_holder, optInFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // A count of one means only the first page is showing. Popping it would leave the holder
        // empty, so the activity finishes instead.
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void finishActivity() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void changeFragment(int fragNumber, Bundle args) {
        addNewFragment(fragNumber, args);
    }
}
