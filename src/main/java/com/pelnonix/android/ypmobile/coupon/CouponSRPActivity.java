package com.pelnonix.android.ypmobile.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.enums.ToolbarLogScreen;
import com.pelnonix.android.ypmobile.fragments.CouponFragment;
import com.pelnonix.android.ypmobile.intent.CouponSearchIntent;
import com.pelnonix.android.ypmobile.intent.SearchIntent;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.UUID;

/**
 * Coupon results, the base screen of the coupons tab. It shows one CouponFragment for the intent's
 * "searchTerm" (a plain search), or, without a term, the "All" category, which also brings the
 * featured deals. The search box in the toolbar opens the coupon search screen.
 */
public class CouponSRPActivity extends YPContainerActivity implements View.OnClickListener {

    private static final String CATEGORY_ALL = "All";

    private EditText mSearchTextField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setCurrentBottomNavId(R.id.action_coupon);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_srp);
        setupToolbar();
        showResults(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The base class finishes a screen that is closed from the bottom navigation, and a screen
        // only brought to the front keeps its results.
        if (isFinishing() || (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            return;
        }
        setIntent(intent);
        showResults(intent);
    }

    private void setupToolbar() {
        Toolbar toolbar = getActionBarToolbar();
        toolbar.setTag(R.id.toolbar_log_screen_enum, ToolbarLogScreen.COUPON_SRP_RESULTS);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginEnd((int) getResources().getDimension(R.dimen.search_box_left_right_margin));
        View searchBox = getLayoutInflater().inflate(R.layout.toolbar_searchbox, null);
        mSearchTextField = (EditText) searchBox.findViewById(R.id.toolbar_search_field);
        // The field only opens the search screen; nothing is typed here.
        mSearchTextField.setFocusable(false);
        mSearchTextField.setKeyListener(null);
        mSearchTextField.setOnClickListener(this);
        searchBox.findViewById(R.id.toolbar_search_icon).setOnClickListener(this);
        searchBox.findViewById(R.id.toolbar_loc_icon).setOnClickListener(this);
        searchBox.findViewById(R.id.search_voice).setVisibility(View.GONE);
        View couponArrow = searchBox.findViewById(R.id.toolbar_sub_search_arrow_coupon);
        couponArrow.setVisibility(View.VISIBLE);
        couponArrow.setOnClickListener(this);
        searchBox.setLayoutParams(layoutParams);
        toolbar.addView(searchBox);
    }

    private void showResults(Intent intent) {
        String term = intent.getStringExtra("searchTerm");
        if (TextUtils.isEmpty(term)) {
            showCoupons(CATEGORY_ALL, true);
        } else {
            showCoupons(term, false);
        }
    }

    private void showCoupons(String term, boolean isCategory) {
        mSearchTextField.setText(isCategory ? "" : term);

        Bundle args = new Bundle();
        args.putString("searchTerm", term);
        args.putBoolean("isCategoryTerm", isCategory);
        args.putString("bizRequestId", UUID.randomUUID().toString());
        CouponFragment fragment = new CouponFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.coupon_srp_fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Called from the no-result view: shows every coupon nearby.
     */
    public void changeToAllCategory() {
        showCoupons(CATEGORY_ALL, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_search_field:
            case R.id.toolbar_search_icon:
            case R.id.toolbar_loc_icon:
                CouponSearchIntent couponSearchIntent = new CouponSearchIntent(this);
                couponSearchIntent.isLocationSearch(v.getId() == R.id.toolbar_loc_icon);
                startActivityWithAnimation(couponSearchIntent);
                break;
            case R.id.toolbar_sub_search_arrow_coupon:
                // Leaves coupons for the general search with an empty term.
                SearchIntent searchIntent = new SearchIntent(this);
                searchIntent.setSearchTerm("");
                startActivity(searchIntent);
                break;
        }
    }
}
