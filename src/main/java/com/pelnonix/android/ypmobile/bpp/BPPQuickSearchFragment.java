/*
 * Builds the business page's row of quick-search tiles: a gas tile showing the cheapest qualifying
 * cached station, then restaurants, banks, taxis and more tiles. onCreateView inflates the layout
 * and calls setupQuickSearchView, which adds the tiles, fills in the gas price, and then sets each
 * grid tile's width and spreads leftover screen width across the tiles as end margins. Each tile
 * gets the listener returned by LogClickListener.get(this). onClick handles views with the grid
 * item id and routes on the view's plain tag. Depending on the tag, it opens a search results
 * screen or the more-nearby screen, and the search routes also finish the hosting activity.
 */
package com.pelnonix.android.ypmobile.bpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.GasPricesResult;
import com.pelnonix.android.ypmobile.data.GasStation;
import com.pelnonix.android.ypmobile.intent.MoreNearbyIntent;
import com.pelnonix.android.ypmobile.intent.SRPIntent;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.android.ypmobile.view.HomeGasGridItem;
import com.pelnonix.android.ypmobile.view.QuickSearchGridItem;
import com.pelnonix.androidtablet.ypmobile.R;

public class BPPQuickSearchFragment extends Fragment implements View.OnClickListener
{
    /**
     * Root of the inflated layout, set in onCreateView; setupQuickSearchView finds the tile
     * container through it, so it must be assigned first.
     */
    private View mView;
    
    public static BPPQuickSearchFragment newInstance() {
        BPPQuickSearchFragment bundleFragment = new BPPQuickSearchFragment();
        return bundleFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casts the context to BPPActivity, so this fragment works only when hosted by that
        // activity; the tab id selects which view model instance supplies the business.
        BPPViewModel model =  BPPViewModel.getInstance(((BPPActivity)getContext()).getTabId());
        Business business = model.getBusiness();
        Bundle args = new Bundle();
        args.putParcelable("business", business);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false, so the fragment framework attaches the returned view itself.
        mView = inflater.inflate(R.layout.fragment_quick_search, container, false);

        setupQuickSearchView();

        return mView;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Only the grid item id is handled; the gas tile gets that id in setupQuickSearchView, and
        // views with other ids fall through with no action.
        switch (id) {
            case R.id.search_quicksearch_griditem:
                onClickActionBaseItem(v);
        }
    }

    private void setupQuickSearchView()
    {
        ViewGroup bpp_quicksearch_content = (ViewGroup) mView.findViewById(R.id.bpp_quicksearch_content);
        // Clears tiles from any earlier call, so recreating the view does not duplicate them.
        bpp_quicksearch_content.removeAllViews();

        HomeGasGridItem gasItem = new HomeGasGridItem(getActivity());

        // This plain tag is the exact key onClickActionBaseItem matches to open the gas search.
        gasItem.setTag("Cheap Gas");
        gasItem.setId(R.id.search_quicksearch_griditem);
        gasItem.setOnClickListener(LogClickListener.get(this));
        gasItem.setGreenNumber(true);
        bpp_quicksearch_content.addView(gasItem);

        // Runs after addView because setupGasPrice looks the gas tile up among the container's
        // children.
        setupGasPrice(gasItem, bpp_quicksearch_content);

        Bundle logBundle = new Bundle();
        logBundle.putString("type", "gas");
        // Stored under the tag_log key, which is separate from the plain tag, so the "Cheap Gas"
        // value read on click is kept.
        gasItem.setTag(R.id.tag_log, logBundle);

        // Each remaining tile is built from a title string, an icon and the value 5. It also gets
        // a log string, savedItem set and the same click listener, and is appended after the gas
        // tile in call order.
        addQuickSearchGridItem(
                new QuickSearchGridItem.QuickGridItemBuilder(getActivity(), getString(R.string.restaurants), R.drawable.ic_qs_restaurants, 5)
                        .logString("restaurant")
                        .savedItem(true)
                        .listener(LogClickListener.get(this)),
                bpp_quicksearch_content);

        addQuickSearchGridItem(
                new QuickSearchGridItem.QuickGridItemBuilder(getActivity(), getString(R.string.banks), R.drawable.ic_qs_banks, 5)
                        .logString("bank")
                        .savedItem(true)
                        .listener(LogClickListener.get(this)),
                bpp_quicksearch_content);

        addQuickSearchGridItem(
                new QuickSearchGridItem.QuickGridItemBuilder(getActivity(), getString(R.string.taxis), R.drawable.ic_qs_taxi, 5)
                        .logString("taxis")
                        .savedItem(true)
                        .listener(LogClickListener.get(this)),
                bpp_quicksearch_content);

        addQuickSearchGridItem(
                new QuickSearchGridItem.QuickGridItemBuilder(getActivity(), getString(R.string.more), R.drawable.ic_qs_more, 5)
                        .logString("more")
                        .savedItem(true)
                        .listener(LogClickListener.get(this)),
                bpp_quicksearch_content);

        // Tile width is 70 dp in pixels for the current density, e.g. 140 px at 2x.
        final int GRID_ITEM_WIDTH = ViewUtil.convertDp(70, getActivity());
        // The child count includes the gas tile, so five children are passed here.
        int screenMargin = calculateMarginToAdjustItemSpacing(GRID_ITEM_WIDTH, bpp_quicksearch_content.getChildCount());
        for (int i = 0, len = bpp_quicksearch_content.getChildCount(); i < len; i++) {
            View v = bpp_quicksearch_content.getChildAt(i);
            // Only QuickSearchGridItem children get the fixed width and margin; other children
            // keep the layout params they already have.
            if (v instanceof QuickSearchGridItem) {
                v.getLayoutParams().width = GRID_ITEM_WIDTH;
                // A zero margin, returned when fewer children are present than fit, leaves the
                // existing margins unchanged.
                if (screenMargin > 0) {
                    final ViewGroup.MarginLayoutParams itemLayoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    // The cast requires the container to give its children MarginLayoutParams.
                    itemLayoutParams.setMarginEnd(screenMargin);
                }
            }
        }
    }

    /**
     * Example: a 1080 px screen at 3x density gives a 210 px tile and 48 px padding. contentWidth
     * is 1032, so consideredMinimalGridItems is (1032 - 105) / 210 = 4. With 5 children, the
     * remainder is (1032 - 105) % 210 = 87, and the margin is 87 / 4 = 21 px. The remainder uses
     * contentWidth, the same as the item count.
     */
    private int calculateMarginToAdjustItemSpacing(final int DEFAULT_GRID_ITEM_WIDTH, int numberOfChildItems)
    {
        final int CONTENT_CONAINER_PADDING_START_END = ViewUtil.convertDp(16, getActivity()); // horizontal padding of the content container
        // Screen width minus the 16 dp padding is the width treated as available for tiles.
        final int contentWidth = ViewUtil.getScreenWidth() - CONTENT_CONAINER_PADDING_START_END;

        // Half a tile is taken off before dividing, so the count rises only once there is room for
        // another tile plus half a tile; integer division drops the rest.
        final int consideredMinimalGridItems = (contentWidth - (DEFAULT_GRID_ITEM_WIDTH / 2)) / DEFAULT_GRID_ITEM_WIDTH;

        int margin = 0;

        // When the row has fewer tiles than fit, no extra spacing is added.
        if (numberOfChildItems >= consideredMinimalGridItems) {
            int totalSqueezedItemSpaceWidthInPx = (contentWidth - (DEFAULT_GRID_ITEM_WIDTH / 2)) % DEFAULT_GRID_ITEM_WIDTH;

            // The leftover pixels after the whole tiles are split equally as end margins, and
            // integer division discards what is left of that split.
            margin = totalSqueezedItemSpaceWidthInPx / consideredMinimalGridItems;
        }
        else {
            margin = 0;
        }

        return margin;
    }

    private void addQuickSearchGridItem(QuickSearchGridItem.QuickGridItemBuilder builder,
                                        ViewGroup gridContainer)
    {
        // Builds the tile and appends it, so tiles appear in the order of the calls.
        QuickSearchGridItem gridItem = builder.build();
        gridContainer.addView(gridItem);
    }

    private void onClickActionBaseItem(View v) {
        // The view's plain tag picks one of three routes.
        String clicked = (String) v.getTag();
        if ("Cheap Gas".equals(clicked)) {
            SRPIntent searchIntent = new SRPIntent(getActivity());
            searchIntent.setSrpTypeGas();
            searchIntent.setBackEnabled(true);
            searchIntent.setSearchTerm(getString(R.string.gas_stations));
            // REORDER_TO_FRONT brings an existing instance of the target activity forward instead
            // of stacking a new one; the hosting activity is then finished, leaving the results
            // screen in front.
            searchIntent.setFlags(searchIntent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityWithLocCheck(searchIntent);

            // localytics
            LocalyticsLogging.getInstance().eventFindGasPrices();

            ((Activity) this.getContext()).finish();
        }
        else if (getString(R.string.more).equals(clicked)) {
            // The more route starts the more-nearby screen and leaves the hosting activity open.
            startActivityWithLocCheck(new MoreNearbyIntent(getActivity()));
        }
        else {
            LocalyticsLogging.getInstance().startTime(1);

            // Any other tag becomes the search term, sent with fixed logging values and cleared
            // filters.
            SRPIntent bppIntent = new SRPIntent(getActivity());
            bppIntent.setLoggingProp7("bpp_search_term");
            bppIntent.setLoggingSearchTypeId("78");
            bppIntent.setSearchTerm(clicked);

            // Only the restaurants title sets the action-base value, and it sets it to an empty
            // string.
            if (clicked.equals(getString(R.string.restaurants))) {
                bppIntent.setActionBaseBtnClicked("");
            }

            bppIntent.setBackEnabled(true);
            bppIntent.clearFilters(true);

            bppIntent.setFlags(bppIntent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityWithLocCheck(bppIntent);

            ((Activity) this.getContext()).finish();
        }
    }

    private void startActivityWithLocCheck(Intent intent)
    {
        startActivity(intent);
    }

    private void setupGasPrice(HomeGasGridItem gasItem, ViewGroup bpp_quicksearch_content)
    {
        // get gas item view
        for (int i = 0, len = bpp_quicksearch_content.getChildCount(); i < len; i++) {
            View v = bpp_quicksearch_content.getChildAt(i);
            if (v instanceof HomeGasGridItem) {
                gasItem = (HomeGasGridItem) v;
                break;
            }
        }
        // Returns with nothing set if no gas tile was passed in or found.
        if (gasItem == null) {
            return;
        }

        // A placeholder name and a -1 price are set first, so the tile keeps them when there is no
        // cached gas data or no station qualifies.
        gasItem.setStationName("- - -");
        gasItem.setStationPrice(-1);

        GasPricesResult gasPricesResult = Data.homeSession().getGas();
        if (gasPricesResult != null && gasPricesResult.gasRankings != null) {
            // The user's chosen gas grade decides which price of each station is compared.
            String gasGrade = Data.userSettings().gasGrade().get();
            GasStation bestPricedStation = null;
            // Takes the first station in list order whose price is positive and at or below the
            // grade's best cutoff. For example, with a cutoff of 3.10, prices 0, 3.25 and 3.05
            // pick the third station, because 0 fails the positive check and 3.25 is above the
            // cutoff.
            for (GasStation gasStation : gasPricesResult.gasStations) {
                if (gasStation.getPrice(gasGrade) <= gasPricesResult.gasRankings.getBestCutoff(gasGrade)
                        && gasStation.getPrice(gasGrade) > 0) {
                    bestPricedStation = gasStation;
                    break;
                }
            }
            if (bestPricedStation == null) {
                return;
            }

            gasItem.setStationName(UIUtil.formatGasStationDisplayName(bestPricedStation));
            gasItem.setStationPrice(bestPricedStation.getPrice(gasGrade));
        }
    }
}
