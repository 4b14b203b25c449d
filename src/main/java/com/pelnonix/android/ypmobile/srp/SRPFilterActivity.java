/*
 * Lets the user adjust search-result filters and returns them to the caller. It reads a
 * two-dimensional filter array, a sort choice and, for type 0, a restaurant filter from the
 * launching intent. It builds inline toggle rows, up to three group rows and, for type 0 only, a
 * cuisine grid and a distance slider. If no distance is known, the radius is fetched on a
 * background task and the slider is filled in on the UI thread. Each user edit sets
 * mFilterModified and enables Apply. Apply packs everything into a RESULT_OK intent; group rows
 * open a sub-activity whose result replaces that row and refreshes its view.
 */
package com.pelnonix.android.ypmobile.srp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.task.SelfTask;
import com.pelnonix.android.task.Tasks;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.FilterInfo;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.data.RestaurantFilter;
import com.pelnonix.android.ypmobile.data.RestaurantRadius;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.log.SRPLogging;
import com.pelnonix.android.ypmobile.task.RestaurantRadiusTask;
import com.pelnonix.android.ypmobile.view.FilterGroupItemView;
import com.pelnonix.android.ypmobile.view.FilterItemView;
import com.pelnonix.android.ypmobile.view.QuickSearchGridItem;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is its own listener for toolbar and filter clicks, sort radio changes and slider
 * drags. As the SelfTask callback, it handles task 100 on a background thread and task 101 on the
 * UI thread.
 */
public class SRPFilterActivity extends YPContainerActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, SelfTask.Callback {

    /**
     * Outer index is the row or group, inner index the option. Toggles change entries in place, a
     * group result replaces a whole row, and the array is sent back under the same "filters" key
     * on Apply.
     */
    private FilterInfo[][] filters;

    /**
     * Set from the intent for type 0, or created when the radius download succeeds. It is sent
     * back as "restaurantFilter".
     */
    private RestaurantFilter m_filter;

    /**
     * Holds the view id of the checked sort button, not a string; Apply maps it back to
     * "distance", "name" or "relevance".
     */
    private int m_sortById;
    /**
     * Child index of the cuisine preselected from the search term, or -1 when none matched.
     * isCuisinesChanged compares the final selection against it.
     */
    private int m_InitialCuisineId;

    /**
     * Any value other than 0 skips the cuisine grid and distance slider and shows a spacer
     * instead.
     */
    private int filterType;
    /**
     * Keyed by the row index in filters, so onActivityResult can refresh the view of the group it
     * replaced.
     */
    private HashMap<Integer, FilterGroupItemView> mGroupItemView;
    /**
     * Reported to the caller as "filtersChanged".
     */
    private boolean mFilterModified;
    /**
     * One-shot flag so the first check change, which initSortBy triggers in code, is not counted
     * as a user edit.
     */
    private boolean mInitSortBy;

    public SRPFilterActivity() {
        m_InitialCuisineId = -1;
        mGroupItemView = new HashMap<Integer, FilterGroupItemView>();
        mFilterModified = false;
        mInitSortBy = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_srp_filter);

        Intent intent = getIntent();
        filterType = intent.getIntExtra("type", 3);
        // getExtras() is dereferenced directly, so the intent must carry extras, and "filters"
        // must be present because setFilters iterates it.
        filters = (FilterInfo[][]) intent.getExtras().getSerializable("filters");

        // The transparent spacer takes the caller-supplied height, so the visible panel starts
        // that many pixels down (0 by default).
        int marginTop = intent.getIntExtra("marginTop", 0);
        View view = findViewById(R.id.transparent_view);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        lp.height = marginTop;
        view.setLayoutParams(lp);

        if (filterType == 0) {
            setupFindByCuisinesView();
            // m_filter must be assigned before setupDistanceSlider, which decides from it whether
            // a download is needed.
            RestaurantFilter restaurantFilter = (RestaurantFilter) intent.getParcelableExtra("restaurantFilter");
            m_filter = restaurantFilter;
            setupDistanceSlider();
        } else {
            findViewById(R.id.margin_view_for_non_restaurant_filter).setVisibility(View.VISIBLE);
        }

        setFilters();
        SRPLogging.setFilterPageName(getSRPLoggingType(filterType));

        // Runs after the radio group exists in the layout, and registers the listener before
        // checking the initial button so the styling is applied.
        initSortBy(intent);

        getActionBarToolbar();
        setDualToolBarItemsVisibility(true);
        // Apply starts disabled; click, drag, sort and cuisine handlers each enable it.
        setDualActionToolBarItemEnabled(R.id.toolbar_right_menu_item, false);
    }

    /**
     * Runs on the background thread through task 100. With no session location it returns without
     * posting task 101, so the throbber is not hidden on that path.
     */
    private void downloadDistanceRadius() {
        Location location = Data.appSession().getLocation();
        if (location == null) {
            Log.i("TODO", "no location available");
            return;
        }

        RestaurantRadiusTask task = new RestaurantRadiusTask(this);
        task.setLatitude(location.latitude);
        task.setLongitude(location.longitude);
        try {
            // execute() runs synchronously here, which is acceptable only because this method
            // already runs off the UI thread.
            RestaurantRadius radius = task.execute();
            // Default distance: capped at 5.3, otherwise a fraction of the search radius.
            double distance = Math.min(5.3, radius.radius * 0.45689655172413796);
            // The filter is created only when none came from the intent. For example, a radius of
            // 10 gives 10 × 0.4569 ≈ 4.57, while a radius of 20 gives 9.14, which is capped to
            // 5.3.
            if (m_filter == null)
                m_filter = new RestaurantFilter();
            m_filter.radius = radius;
            m_filter.distance = distance;

            // The result goes through the session, not a task argument, because task 101 reads it
            // from there on the UI thread.
            Data.srpSession().setRestaurantFilter(m_filter);
            // Views may only be touched on the UI thread, so the slider update is posted as task
            // 101.
            Tasks.execUI(new SelfTask(this, 101));
        } catch (Exception e) {
            e.printStackTrace();
            // On failure task 101 is still posted so the throbber is hidden. It then shows
            // whatever filter the session already holds, or no slider if that is null.
            Tasks.execUI(new SelfTask(this, 101));
        }
    }

    @Override
    public void runTask(int taskId, Object... args) {
        // Task 100 comes from setupDistanceSlider via execBG; task 101 is posted back via execUI.
        switch (taskId) {
            case 100:
                downloadDistanceRadius();
                break;
            case 101: {
                RestaurantFilter restaurantFilter = Data.srpSession().getRestaurantFilter();
                findViewById(R.id.filter_throbber).setVisibility(View.GONE);
                if (restaurantFilter != null) {
                    setDistanceSlider(restaurantFilter.radius, restaurantFilter.distance);
                }
                break;
            }
        }
    }

    /**
     * The slider appears only for a point-type radius. A null or other radius hides both the text
     * and the slider with GONE.
     */
    private void setDistanceSlider(RestaurantRadius radius, double distance) {
        if (radius != null && radius.isTypePoint()) {
            findViewById(R.id.filter_distance_text).setVisibility(View.VISIBLE);
            findViewById(R.id.filter_distance_slider).setVisibility(View.VISIBLE);

            // Distances below 0.1 are raised to it. For example, 0.05 becomes 0.1, shows "within
            // 0.1 miles" and sets progress to 10.
            double distancePercentage = (distance < 0.1) ? 0.1 : distance;
            setDistanceDisplay(distancePercentage);
            SeekBar distanceSlider = (SeekBar) findViewById(R.id.filter_distance_slider);
            // slider units are hundredths of a mile
            distanceSlider.setMax((int) (radius.radius * 100));
            // With a radius of 10 and a distance of 4.57, the max is 1000 and the progress is 457.
            distanceSlider.setProgress((int) (distancePercentage * 100));
        } else {
            findViewById(R.id.filter_distance_text).setVisibility(View.GONE);
            findViewById(R.id.filter_distance_slider).setVisibility(View.GONE);
        }
    }

    private void setDistanceDisplay(double distance) {
        // One decimal in the default locale, so 4.57 displays as "within 4.6 miles".
        String distanceText = String.format("within %.1f miles", distance);
        TextView distance_text_view = (TextView) findViewById(R.id.filter_distance_text);
        distance_text_view.setText(distanceText);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags count; the programmatic setProgress from setDistanceSlider arrives with
        // fromUser false and does not mark the filter modified.
        if (fromUser) {
            // The same 10-hundredths floor as collectDistanceFilterData, so progress 5 displays as
            // 0.10 miles.
            setDistanceDisplay(((progress >= 10) ? progress : 10) / 100.0);
            mFilterModified = true;
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        // Apply is enabled as soon as a drag starts, even if the value ends up unchanged.
        setDualActionToolBarItemEnabled(R.id.toolbar_right_menu_item, true);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }



    /**
     * A positive distance from the intent is shown at once. Otherwise the controls are made
     * INVISIBLE, so they keep their space, and the radius is fetched in the background.
     */
    private void setupDistanceSlider() {
        SeekBar distanceSlider = (SeekBar) findViewById(R.id.filter_distance_slider);
        if (m_filter != null && m_filter.distance > 0)
            setDistanceSlider(m_filter.radius, m_filter.distance);
        else {
            findViewById(R.id.filter_distance_text).setVisibility(View.INVISIBLE);
            distanceSlider.setVisibility(View.INVISIBLE);
            findViewById(R.id.filter_throbber).setVisibility(View.VISIBLE);
            Tasks.execBG(new SelfTask(this, 100));
        }

        // Registered after setDistanceSlider, so the initial setProgress here does not reach
        // onProgressChanged.
        distanceSlider.setOnSeekBarChangeListener(this);
    }

    private void setupFindByCuisinesView() {
        findViewById(R.id.restaurant_cuisines_layout).setVisibility(View.VISIBLE);
        ViewGroup findByCuisineLayout = (ViewGroup)findViewById(R.id.restaurant_cuisines);
        QuickSearchGridItem.QuickGridItemBuilder builder;
        View item;

        // The order of these six additions fixes child indexes 0 to 5, which
        // selectCusineBasedOnRestaurantType hard-codes. getBackEndRestaurantTypeFromTag matches
        // the same string resources.
        builder = new QuickSearchGridItem.QuickGridItemBuilder(this, getString(R.string.pizza), R.drawable.ic_srp_filter_pizza, 4);
        builder.savedItem(false);
        builder.listener(LogClickListener.get(SRPFilterActivity.this));
        item = builder.build();
        findByCuisineLayout.addView(item);

        builder = new QuickSearchGridItem.QuickGridItemBuilder(this, getString(R.string.chinese), R.drawable.ic_srp_filter_chinese, 4);
        builder.savedItem(false);
        builder.listener(LogClickListener.get(SRPFilterActivity.this));
        item = builder.build();
        findByCuisineLayout.addView(item);

        builder = new QuickSearchGridItem.QuickGridItemBuilder(this, getString(R.string.mexican), R.drawable.ic_srp_filter_mexican, 4);
        builder.savedItem(false);
        builder.listener(LogClickListener.get(SRPFilterActivity.this));
        item = builder.build();
        findByCuisineLayout.addView(item);

        builder = new QuickSearchGridItem.QuickGridItemBuilder(this, getString(R.string.coffee), R.drawable.ic_srp_filter_coffee, 4);
        builder.savedItem(false);
        builder.listener(LogClickListener.get(SRPFilterActivity.this));
        item = builder.build();
        findByCuisineLayout.addView(item);

        builder = new QuickSearchGridItem.QuickGridItemBuilder(this, getString(R.string.fast_food), R.drawable.ic_srp_filter_fastfood, 4);
        builder.savedItem(false);
        builder.listener(LogClickListener.get(SRPFilterActivity.this));
        item = builder.build();
        findByCuisineLayout.addView(item);

        builder = new QuickSearchGridItem.QuickGridItemBuilder(this, getString(R.string.breakfast), R.drawable.ic_srp_filter_breakfast, 4);
        builder.savedItem(false);
        builder.listener(LogClickListener.get(SRPFilterActivity.this));
        item = builder.build();
        findByCuisineLayout.addView(item);

        // Widths are assigned after all items are added; only QuickSearchGridItem children are
        // resized.
        int width = calculateWidthOfEachItem();
        int count = findByCuisineLayout.getChildCount();
        for (int index = 0; index < count; index++) {
            View view = findByCuisineLayout.getChildAt(index);
            if (view instanceof QuickSearchGridItem) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = width;
            }
        }
        selectCusineBasedOnRestaurantType(findByCuisineLayout);
    }

    /**
     * Highlight cuisine based on the search term
     * @param findByCuisineLayout
     */
    private void selectCusineBasedOnRestaurantType(ViewGroup findByCuisineLayout) {
        // The intent's "restaurantType" takes priority over the session's last search term.
        // Matching is exact and case-sensitive, and any other text leaves the index at -1.
        String restaurantType = getIntent().getStringExtra("restaurantType");
        if(restaurantType == null) {
            restaurantType = Data.srpSession().getLastSearchTerm();
        }

        if(restaurantType != null) {
            int index = -1;
            switch(restaurantType) {
                case ("Pizza"):
                    index = 0;
                    break;
                case ("Chinese Restaurants"):
                    index = 1;
                    break;
                case ("Mexican Restaurants"):
                    index = 2;
                    break;
                case ("Coffee Shops"):
                    index = 3;
                    break;
                case ("Fast Food Restaurants"):
                    index = 4;
                    break;
                case ("Breakfast, Brunch & Lunch Restaurants"):
                    index = 5;
                    break;
            }
            m_InitialCuisineId = index;
            if(m_InitialCuisineId > -1) {
                // The switch index is used directly as a child index, relying on the insertion
                // order in setupFindByCuisinesView.
                findByCuisineLayout.getChildAt(m_InitialCuisineId).setSelected(true);
            }
        }

    }

    /**
     * Stops at the first selected item. Selection only happens here and in onClickCuisineFilter,
     * which deselects first, so at most one item is selected at a time.
     */
    private void deselectPreviousSelection() {
        ViewGroup findByCuisineLayout = (ViewGroup)findViewById(R.id.restaurant_cuisines);
        int childCount = findByCuisineLayout.getChildCount();
        for(int i = 0; i < childCount; i++) {
            View view = findByCuisineLayout.getChildAt(i);
            if(view instanceof QuickSearchGridItem) {
                if (view.isSelected()) {
                    view.setSelected(false);
                    break;
                }
            }
        }
    }

    /**
     * Horizontal padding of 10 dp is removed from each side, then it counts how many 28 dp items
     * fit. If convertDp gave 30 and 84 on a 1080-pixel screen, the width is 1020 and 12 items fit,
     * so each item gets 1020 / 6 = 170.
     */
    private int calculateWidthOfEachItem() {
        int widthSide = 10;
        int width = ViewUtil.getScreenWidth() - (ViewUtil.convertDp(widthSide, this) * 2); // remove side padding
        int numberOfGridItems = width / ViewUtil.convertDp(28, this);
        if (numberOfGridItems >= 6)
            return width / 6; // If Screen width can fit more then 6 grid items then use 6.
        else
            return width / numberOfGridItems; // Else setup only that many items that can fit.
    }

    private void onClickCuisineFilter(View cuisineFilterView) {
        // The state is read before deselecting, so tapping the selected item clears it, while
        // tapping another item moves the selection to it.
        boolean selected = cuisineFilterView.isSelected();
        deselectPreviousSelection();
        if(!selected) {
            cuisineFilterView.setSelected(true);
        }
    }

    private int getResId(String res, int index) {
        // The index is formatted into a full "package:id/name" string, such as ".../filter_line_1"
        // for index 1. getIdentifier returns 0 when no such id exists.
        return getResources().getIdentifier(String.format(res, index), null, null);
    }

    private void setFilters() {
        // Collects the row indexes that are shown as group rows instead of inline toggles.
        ArrayList<Integer> groupFilterList = new ArrayList<Integer>();

        String pkg = getPackageName();
        for (int index = 0; index < filters.length; index++) {
            FilterInfo[] f = filters[index];
            // A row with a non-empty group other than "Price", or any row at index 4 or above,
            // becomes a group row. Rows 0 to 3 that pass go inline into filter_line_1 to
            // filter_line_4. Each row needs at least one entry because f[0] is read.
            if (!TextUtils.isEmpty(f[0].group) && !"Price".equals(f[0].group)) {
                groupFilterList.add(index);
                continue;
            } else if (index >= 4) {
                groupFilterList.add(index);
                continue;
            }
            LinearLayout line = (LinearLayout) findViewById(getResId(pkg + ":id/filter_line_%d", index + 1));
            // The weight sum equals the option count and each item has weight 1, so the options
            // share the line equally.
            line.setWeightSum(f.length);

            for (int k = 0; k < f.length; k++) {
                FilterItemView itemView = new FilterItemView(this);
                // The (row, option) position is passed into the item; onClick later reads an "x,y"
                // tag back into filters[x][y].
                itemView.setData(f[k].label, getImageResourceId(f[k].label), index, k, f[k].selected, this);
                itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                line.addView(itemView);
            }
            line.setVisibility(View.VISIBLE);
        }

        int row = 0;
        for (Integer groupIndex : groupFilterList) {
            // Only three group lines exist (filter_group_line_1 to 3); any further group rows are
            // skipped.
            if (row > 2)
                break;
            LinearLayout line = (LinearLayout) findViewById(getResId(pkg + ":id/filter_group_line_%d", ++row));
            FilterInfo[] t = filters[groupIndex];
            FilterGroupItemView groupView = new FilterGroupItemView(this);
            // Registered here so onActivityResult can refresh this view when its row is replaced.
            mGroupItemView.put(groupIndex, groupView);
            groupView.setData(t, groupIndex, this);
            line.addView(groupView);
            line.setVisibility(View.VISIBLE);
        }
    }

    private int getImageResourceId(String label) {
        // Several labels share an icon; any other label yields 0.
        switch (label) {
            case "Coupons":
            case "Coupons and Deals":
                return R.drawable.ic_srp_filter_coupons_updated;

            case "Book a Table":
                return R.drawable.ic_bpp_book_a_table;

            case "Order Online":
                return R.drawable.ic_bpp_order_online;

            case "Make an Appointment":
            case "Book an Appointment":
                return R.drawable.ic_bpp_make_appointment;

            default:
                return 0;
        }
    }

    private void initSortBy(Intent intent) {
        // Relevance is the default; a missing or unrecognised "sort" extra keeps it. The
        // comparison ignores case.
        m_sortById = R.id.filter_sortby_relevance;
        String sort = intent.getStringExtra("sort");
        if (sort != null) {
            if (sort.compareToIgnoreCase("distance") == 0)
                m_sortById = R.id.filter_sortby_distance;
            else if (sort.compareToIgnoreCase("name") == 0)
                m_sortById = R.id.filter_sortby_name;
        }

        // Set just before the programmatic setChecked so the resulting onCheckedChanged neither
        // enables Apply nor sets mFilterModified.
        mInitSortBy = true;
        RadioGroup rg = (RadioGroup) findViewById(R.id.filter_sortby_radio_grp);
        rg.setOnCheckedChangeListener(this);
        RadioButton rb = (RadioButton) findViewById(m_sortById);
        rb.setChecked(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume, so the page name is current again after returning from the
        // group options screen.
        SRPLogging.setFilterPageName(getSRPLoggingType(filterType));
        LocalyticsLogging.getInstance().eventPageView(getString(R.string.srp_filter_pagename));
    }

    private void setDualToolBarItemsVisibility(boolean show) {
        boolean  showToolBar = show;
        // Only the true branch does anything; it puts Cancel, the title and Apply into the toolbar
        // and hides its default items.
        if (showToolBar) {
            showDualActionToolBarItem(R.id.toolbar_left_menu_item, getString(android.R.string.cancel), this, true);
            showDualActionToolBarItem(R.id.toolbar_center_title_item, getString(R.string.filters), this, true);
            showDualActionToolBarItem(R.id.toolbar_right_menu_item, getString(R.string.apply), this, true);
            showToolbarDefaultItems(false);

            View toolBarView = findViewById(R.id.toolbar_actionbar);
            toolBarView.setBackgroundColor(Color.parseColor("#3CADC9"));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Applies only to the sort group. All three buttons are restyled so the button that was
        // checked before loses its bold style.
        if (group.getId() == R.id.filter_sortby_radio_grp) {
            RadioButton rb = (RadioButton) findViewById(checkedId);
            if (rb.isChecked()) {
                m_sortById = checkedId;
                updatePressedState((RadioButton) findViewById(checkedId), true);
            }
            RadioButton relevance = ((RadioButton) findViewById(R.id.filter_sortby_relevance));
            RadioButton distance = ((RadioButton) findViewById(R.id.filter_sortby_distance));
            RadioButton name = ((RadioButton) findViewById(R.id.filter_sortby_name));
            updatePressedState(relevance, relevance.isChecked());
            updatePressedState(distance, distance.isChecked());
            updatePressedState(name, name.isChecked());
            // mInitSortBy is cleared after the first call, so every later change enables Apply and
            // marks the filter modified.
            if(!mInitSortBy) {
                setDualActionToolBarItemEnabled(R.id.toolbar_right_menu_item, true);
                mFilterModified = true;
            }
            mInitSortBy = false;
        }
    }

    // style the RadioButton.
    private void updatePressedState(RadioButton rb, boolean isPressed) {
        // Checked buttons get darker bold text; unchecked ones get lighter normal text.
        if (isPressed) {
            rb.setTextColor(Color.parseColor("#222222"));
            rb.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            rb.setTextColor(Color.parseColor("#555555"));
            rb.setTypeface(Typeface.DEFAULT);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The cast means this listener only works when attached to RadioButtons.
        updatePressedState((RadioButton) buttonView, isChecked);
    }

    /**
     * Converts the slider to miles with a floor of 10 hundredths. The stored value is overwritten
     * only if it differs at hundredth precision: a stored 4.5689 with progress 456 stays exact,
     * while progress 300 becomes 3.0.
     */
    private void collectDistanceFilterData() {
        SeekBar seekBar = (SeekBar)findViewById(R.id.filter_distance_slider);
        int progress = (seekBar.getProgress() < 10) ? 10 : seekBar.getProgress();

        if(m_filter == null) {
            m_filter = new RestaurantFilter();
            // A filter created here has no radius, only the distance.
            m_filter.distance = (double)progress / 100.0;
        } else {
            if(progress != (int)(m_filter.distance * 100.0)) { //If user is modified the filter
                m_filter.distance = (double)progress / 100.0;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chevron:
            case R.id.filter_group:
            case R.id.filter_group_layout: {
                setDualActionToolBarItemEnabled(R.id.toolbar_right_menu_item, true);
                Intent it = new Intent(this, FilterGroupOptionsActivity.class);
                // The view's Integer tag is the row index in filters; both the row and its index
                // go out, and request code 1 is matched in onActivityResult.
                it.putExtra("filterGroup", filters[((Integer) view.getTag()).intValue()]);
                it.putExtra("filterGroupIndex", ((Integer) view.getTag()).intValue());
                startActivityForResult(it, 1);

            }
            break;
            case R.id.filters_cuisines_griditem: {
                setDualActionToolBarItemEnabled(R.id.toolbar_right_menu_item, true);
                onClickCuisineFilter(view);
            }
            break;
            case R.id.filter_item_view: {
                setDualActionToolBarItemEnabled(R.id.toolbar_right_menu_item, true);
                String posstr = (String) view.getTag(R.id.srp_filter_item_x_y);
                TextView t = (TextView) view.getTag(R.id.srp_filter_item_text_view);
                // The tag holds "x,y", so "1,2" toggles filters[1][2]. The view's selection, the
                // data flag and the text style are kept in step.
                int x = Integer.parseInt(posstr.substring(0, posstr.indexOf(",")));
                int y = Integer.parseInt(posstr.substring(posstr.indexOf(",") + 1));
                if (view.isSelected()) {
                    view.setSelected(false);
                    filters[x][y].selected = false;
                    t.setTextColor(Color.parseColor("#555555")); //Dark Grey
                    t.setTypeface(Typeface.DEFAULT);
                } else {
                    view.setSelected(true);
                    filters[x][y].selected = true;
                    t.setTextColor(Color.parseColor("#222222")); //Black
                    t.setTypeface(Typeface.DEFAULT_BOLD);
                }

                mFilterModified = true;
            }
            break;
            case R.id.toolbar_left_menu_item: {
                // No setResult is called, so the caller receives the activity's default cancelled
                // result.
                SRPLogging.loggingFilterClick(this, "371");
                finish();
            }
            break;
            case R.id.toolbar_right_menu_item: {
                Intent intent = new Intent();
                // Any id other than distance or name maps to "relevance".
                intent.putExtra("sort",
                        (m_sortById == R.id.filter_sortby_distance) ? "distance" : ((m_sortById == R.id.filter_sortby_name) ? "name" : "relevance"));
                // Distance and cuisine extras are added only for the restaurant type.
                if (this.filterType == 0) {
                    collectDistanceFilterData();
                    intent.putExtra("restaurantFilter", m_filter);
                    isCuisinesChanged(intent);

                }
                Bundle b = new Bundle();
                // Sent as Serializable under the same key onCreate reads, so the caller can read
                // it back the same way.
                b.putSerializable("filters", filters);
                intent.putExtras(b);
                intent.putExtra("filtersChanged", mFilterModified); //Tell the caller whether the filters changed
                setResult(RESULT_OK, intent);
                SRPLogging.loggingFilterClick(this, "2469");
                finish();
            }
            break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK) {    // 1: result from FilterGroupOptionsActivity
            // The elements are copied one by one because a Parcelable[] cannot be cast to
            // FilterInfo[] as a whole.
            Parcelable[] p = data.getParcelableArrayExtra("filterUpdatedGroup");
            FilterInfo[] updatedf = null;
            if (p != null) {
                updatedf = new FilterInfo[p.length];
                for (int i = 0; i < p.length; i++)
                    updatedf[i] = (FilterInfo) p[i];
            }
            // The index defaults to 0 if the extra is missing.
            int groupIndex = data.getIntExtra("filterResultGroupIndex", 0);
            filters[groupIndex] = updatedf;
            // mGroupItemView.get only finds rows that setFilters registered as group rows.
            mGroupItemView.get(groupIndex).setSelectedFilters(filters[groupIndex]);
            mFilterModified = true;
        }
    }

    /**
     * The reverse of the mapping in selectCusineBasedOnRestaurantType. It compares the tag against
     * the same string resources used for the labels and returns null if none match.
     */
    private String getBackEndRestaurantTypeFromTag(String tag) {
        String backEndRestaurantType = null;
        if (tag.equals(getString(R.string.pizza))) {
            backEndRestaurantType = "Pizza";
        } else if (tag.equals(getString(R.string.chinese))) {
            backEndRestaurantType = "Chinese Restaurants";
        } else if (tag.equals(getString(R.string.mexican))) {
            backEndRestaurantType = "Mexican Restaurants";
        } else if (tag.equals(getString(R.string.coffee))) {
            backEndRestaurantType = "Coffee Shops";
        } else if (tag.equals(getString(R.string.fast_food))) {
            backEndRestaurantType = "Fast Food Restaurants";
        } else if (tag.equals(getString(R.string.breakfast))) {
            backEndRestaurantType = "Breakfast, Brunch & Lunch Restaurants";
        }
        return backEndRestaurantType;
    }

    /**
     * Writes false defaults for both flags, then scans the grid in order. The first selected item
     * other than the initial one sets that cuisine and stops. If the initial item is unselected,
     * the generic "Restaurants" search is written instead. For example, with Pizza (0) initial and
     * Mexican (2) tapped, index 0 writes the generic extras and index 2 overwrites them with
     * Mexican.
     */
    private void isCuisinesChanged(Intent intent)
    {
        ViewGroup findByCuisineLayout = (ViewGroup)findViewById(R.id.restaurant_cuisines);
        intent.putExtra("cuisineChanged", false);
        intent.putExtra("cuisineSelected", false);
        boolean cuisineSelected = false;

        int count = findByCuisineLayout.getChildCount();
        for (int index = 0; index < count; index++) {
            View view = findByCuisineLayout.getChildAt(index);
            boolean selected = view.isSelected();
            // Accumulates whether anything is selected; it only stays true when the initial
            // cuisine is still the sole selection.
            cuisineSelected |= selected;
            if(view instanceof QuickSearchGridItem && selected && index != m_InitialCuisineId) {
                intent.putExtra("cuisineChanged", true);
                // The item's tag must be its label text, which is mapped back to the search term
                // sent as both "restaurantType" and "searchTerm".
                String restaurantType = getBackEndRestaurantTypeFromTag((String)view.getTag());
                intent.putExtra("restaurantType", restaurantType);
                intent.putExtra("searchTerm", restaurantType);
                // a newly picked cuisine does not set "cuisineSelected"
                cuisineSelected = false;
                break;
            } else if(index == m_InitialCuisineId && selected != true) {
                cuisineSelected = false;
                intent.putExtra("cuisineChanged", true);
                intent.putExtra("restaurantType", "1");
                intent.putExtra("searchTerm", "Restaurants");
            }
        }

        if(cuisineSelected) {
            intent.putExtra("cuisineSelected", true);
        }
    }


    /**
     * Type 0 maps to logging type 1; every other type maps to 0.
     */
    private int getSRPLoggingType(int filterType) {
        int loggingType = -1;
        switch(filterType) {
            case 0:
                loggingType = 1;
                break;
            default:
                loggingType = 0;
        }
        return loggingType;
    }

}
