/*
 * Shows a list of nearby-category names parsed from a JSON object, taken from the categoryData
 * extra or, without it, from the morenearby.txt asset. Keys become sorted rows: a value that is
 * itself a JSON object is a subcategory and opens another instance of this screen, while other
 * rows open a search results screen once the session has a location. The activity supplies the
 * list's data through the m_adapter delegate and notifies its single observer when the rows are
 * replaced. A RESULT_OK from any child screen is passed up and closes this one, so a chain of
 * nested screens unwinds together.
 */
package com.pelnonix.android.ypmobile;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.pelnonix.android.task.ActivityResultTask;
import com.pelnonix.android.task.OpenAssetTask;
import com.pelnonix.android.task.SelfTask;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.intent.MoreNearbyIntent;
import com.pelnonix.android.ypmobile.intent.SRPIntent;
import com.pelnonix.android.ypmobile.intent.SearchIntent;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.view.MoreNearbyListItem;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreNearbyActivity
        extends YPContainerActivity
        implements
        SelfTask.Callback,
        AdapterView.OnItemClickListener {

    /**
     * Maps a category name to its JSON value; keys whose value is JSON null are left out, so get
     * returns null for them.
     */
    private Map<String, Object> m_map;
    /**
     * Row titles in display order: the sorted keys, then an optional "All <title>" row. It is null
     * until the first load, which leaves the list empty.
     */
    private List<String> m_list;
    /**
     * The single observer the list registered; a later registration replaces it.
     */
    private DataSetObserver m_observer;

    /**
     * The list's adapter, handing every call to this activity's adapter methods. The activity
     * is not a ListAdapter itself: Adapter.getAutofillOptions clashes with Context's.
     */
    private final ListAdapter m_adapter = new ListAdapter() {
        public boolean areAllItemsEnabled() { return MoreNearbyActivity.this.areAllItemsEnabled(); }
        public boolean isEnabled(int position) { return MoreNearbyActivity.this.isEnabled(position); }
        public void registerDataSetObserver(DataSetObserver observer) { MoreNearbyActivity.this.registerDataSetObserver(observer); }
        public void unregisterDataSetObserver(DataSetObserver observer) { MoreNearbyActivity.this.unregisterDataSetObserver(observer); }
        public int getCount() { return MoreNearbyActivity.this.getCount(); }
        public Object getItem(int position) { return MoreNearbyActivity.this.getItem(position); }
        public long getItemId(int position) { return MoreNearbyActivity.this.getItemId(position); }
        public boolean hasStableIds() { return MoreNearbyActivity.this.hasStableIds(); }
        public View getView(int position, View view, ViewGroup parent) { return MoreNearbyActivity.this.getView(position, view, parent); }
        public int getItemViewType(int position) { return MoreNearbyActivity.this.getItemViewType(position); }
        public int getViewTypeCount() { return MoreNearbyActivity.this.getViewTypeCount(); }
        public boolean isEmpty() { return MoreNearbyActivity.this.isEmpty(); }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_morenearby);

        ViewUtil.addOnClickListeners(getWindow().getDecorView(), LogClickListener.get(this));

        // Data passed in by a parent screen is parsed directly together with its title, while the
        // top level loads the asset with no title and so gets no "All" row.
        final String moreNearbyTitle = getIntent().getStringExtra("categoryName");
        final String moreNearbyData = getIntent().getStringExtra("categoryData");
        if (moreNearbyData != null) {
            execUI(1, moreNearbyData, moreNearbyTitle);
        } else {
            execBG(0, "morenearby.txt");
        }

        final ListView listView = (ListView) findViewById(R.id.morenearby_list);
        listView.setOnItemClickListener(LogClickListener.get(this));
        // Works in either order: a load that finishes before this line finds no observer, but
        // getCount already reports the rows when the adapter is attached.
        listView.setAdapter(m_adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The generic title is set first and is replaced by the categoryName extra when that extra
        // is non-empty.
        final Toolbar toolbar = getActionBarToolbar();
        final String title = getString(R.string.more_nearby);
        toolbar.setTitle(title);

        enableToolbarBackButton();


        // Pick up the title text  
        final String moreNearbyTitle = getIntent().getStringExtra("categoryName");
        if (moreNearbyTitle != null && !moreNearbyTitle.isEmpty()) {
            toolbar.setTitle(moreNearbyTitle);
        }
    }

    /**
     * Tasks 2 and 3 form a chain: location is checked in the background, then the target screen
     * starts with the same parameters.
     */
    @Override
    public void runTask(final int taskId, final Object... params) {
        // 0: load categories, 1: update categories, 2: verify location, 3: start activity for result
        switch (taskId) {
            case 0:
                runTaskLoadCategories(params);
                break;
            case 1:
                runTaskUpdateCategories(params);
                break;
            case 2:
                runTaskVerifyLocation(params);
                break;
            case 3:
                runTaskStartActivityForResult(params);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the named asset and hands its text to task 1 without a title; a failure is only
     * printed, so the list stays empty.
     */
    private void runTaskLoadCategories(final Object... params) {
        try {
            final String assetName = (String) params[0];
            final OpenAssetTask task = new OpenAssetTask(this, assetName);
            execUI(1, new String(task.execute()));
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the rows from a JSON object string, with params[1] as the parent title when
     * present. Example: {"Food":{...},"Bars":null} with title "Dining" gives the rows Bars, Food,
     * All Dining; Food maps to its sub-object and Bars is absent from the map.
     */
    private void runTaskUpdateCategories(final Object... params) {
        try {
            final JSONObject jsonObject = new JSONObject((String) params[0]);
            final Map<String, Object> map = new HashMap<>();
            final List<String> list = new ArrayList<>();
            // For an object with no keys names() returns null, so the call ends in the catch and
            // the previous rows stay.
            final JSONArray names = jsonObject.names();
            final int length = names.length();
            for (int i = 0; i < length; ++i) {
                final String name = names.getString(i);
                final Object value = jsonObject.get(name);
                list.add(name);
                if (!JSONObject.NULL.equals(value)) {
                    map.put(name, value);
                }
            }
            // Sorting happens before the "All" row is added, so that row always comes last.
            Collections.sort(list);
            if (params.length > 1) {
                list.add("All " + params[1]);
            }
            // The map and the list are replaced together before the observer is notified, so
            // getView never pairs titles from one load with the map from another.
            m_map = map;
            m_list = list;
            if (m_observer != null) {
                m_observer.onChanged();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs in the background with the intent and request code from onItemClick. With no session
     * location it blocks on a location search screen; a cancelled or empty result drops the click,
     * and otherwise the chosen location is stored before task 3 opens the target.
     */
    private void runTaskVerifyLocation(final Object... params) {
        try {
            final Location location = Data.appSession().getLocation();
            if (location == null) {
                final ActivityResultTask task = new ActivityResultTask(this);
                final SearchIntent searchIntent = new SearchIntent(this);
                searchIntent.setSearchTypeLocation();
                task.setIntent(searchIntent);
                final ActivityResultTask.ActivityResult activityResult = task.execute();
                if (activityResult.code == RESULT_OK
                        && activityResult.data != null) {
                    Data.appSession().setLocation((Location) activityResult.data.getParcelableExtra("location"));
                } else {
                    return;
                }
            }
            execUI(3, params);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskStartActivityForResult(final Object... params) {
        // params[0] is the intent and params[1] the boxed request code, both passed through
        // unchanged from execBG(2, ...).
        final Intent intent = (Intent) params[0];
        final int requestCode = (Integer) params[1];
        startActivityForResult(intent, requestCode);
    }

    /**
     * The row title comes from the view tag set in getView. The branches are tried in order, so a
     * title mapped to a JSON object opens a subcategory even if it is "Gas Prices" or starts with
     * "All ".
     */
    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        final String title = (String) view.getTag();
        final Object categories = m_map.get(title);
        // request codes: 0 more nearby, 1 business SRP, 2 gas SRP
        if (categories instanceof JSONObject) {
            final MoreNearbyIntent intent = new MoreNearbyIntent(this);
            intent.setData(title, (JSONObject) categories);
            startActivityForResult(intent, 0);
        } else if ("Gas Prices".equals(title)) {
            final SRPIntent srpIntent = new SRPIntent(this);
            srpIntent.setSrpTypeGas();
            srpIntent.setBackEnabled(true);
            execBG(2, srpIntent, 2);
        } else if ("All ".regionMatches(0, title, 0, 4)) {
            final SRPIntent srpIntent = new SRPIntent(this);
            srpIntent.setLoggingProp7("more_nearby_search_term");
            srpIntent.setLoggingSearchTypeId("85");
            srpIntent.setSearchCategory(title);
            srpIntent.setBackEnabled(true);
            execBG(2, srpIntent, 1);
        } else {
            final SRPIntent srpIntent = new SRPIntent(this);
            // A key with a null value is searched as free text, while any other non-object value
            // is searched as the category "All <title>".
            if (categories == null) {
                srpIntent.setLoggingProp7("more_nearby_search_term");
                srpIntent.setLoggingSearchTypeId("85");
                srpIntent.setSearchTerm(title.toString());
                srpIntent.setBackEnabled(true);

            } else {
                final String newTitle = "All " + title;
                srpIntent.setLoggingProp7("more_nearby_search_term");
                srpIntent.setLoggingSearchTypeId("85");
                srpIntent.setSearchCategory(newTitle.toString());
                srpIntent.setBackEnabled(true);
            }
            execBG(2, srpIntent, 1);
        }
    }

    /**
     * Codes 0, 1 and 2 are the request codes used in onItemClick. Each closes this screen with
     * RESULT_OK only when the child returned RESULT_OK; any other result keeps this screen open.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 2:
                onActivityResultGasSRP(resultCode, data);
                break;
            case 0:
                onActivityResultMoreNearby(resultCode, data);
                break;
            case 1:
                onActivityResultBusinessSRP(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void onActivityResultMoreNearby(final int resultCode, final Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    private void onActivityResultBusinessSRP(final int resultCode, final Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    private void onActivityResultGasSRP(final int resultCode, final Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The adapter methods below are reached through m_adapter: every row is enabled and of one
     * view type, and ids are not stable.
     */
    public boolean areAllItemsEnabled() {
        return true;
    }

    public boolean isEnabled(final int position) {
        return true;
    }

    /**
     * Zero until the first load sets m_list.
     */
    public int getCount() {
        if (m_list != null) {
            return m_list.size();
        } else {
            return 0;
        }
    }

    public Object getItem(final int position) {
        if (m_list != null) {
            return m_list.get(position);
        } else {
            return null;
        }
    }

    public long getItemId(final int position) {
        return 0;
    }

    public boolean hasStableIds() {
        return false;
    }

    public int getItemViewType(final int position) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Reuses the row view the list passes back when there is one; a new row fills the width and is
     * 48 dp tall.
     */
    public View getView(final int position, View view, final ViewGroup parent) {
        MoreNearbyListItem moreNearbyListItem = (MoreNearbyListItem) view;
        if (moreNearbyListItem == null) {
            moreNearbyListItem = new MoreNearbyListItem(this);
            moreNearbyListItem.setId(R.id.morenearby_listitem);
            final AbsListView.LayoutParams listItemParams = new AbsListView.LayoutParams(0, 0);
            listItemParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            listItemParams.height = ViewUtil.convertDp(48, this);
            moreNearbyListItem.setLayoutParams(listItemParams);
        }
        final String title = (String) getItem(position);
        // Safe to read here, because rows exist only after m_map has been set together with
        // m_list.
        final Object categories = m_map.get(title);
        moreNearbyListItem.setText(title);
        // The arrow marks rows with subcategories, using the same JSONObject test that onItemClick
        // uses to open another level.
        moreNearbyListItem.setArrowVisible(categories instanceof JSONObject);
        // onItemClick reads the title back from this tag.
        moreNearbyListItem.setTag(title);
        return moreNearbyListItem;
    }

    public boolean isEmpty() {
        return m_list == null || m_list.isEmpty();
    }

    public void registerDataSetObserver(final DataSetObserver observer) {
        m_observer = observer;
    }

    /**
     * Clears the stored observer whichever observer is passed in.
     */
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        m_observer = null;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The search key opens a search screen on top of this one without closing it.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            startActivity(new SearchIntent(this));
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
