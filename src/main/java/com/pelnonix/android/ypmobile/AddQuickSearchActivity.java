/*
 * Lets the user build a list of quick-search shortcuts by merging saved shortcuts, predefined
 * categories read from an asset, and autosuggest results for the typed text into one filtered,
 * deduplicated list. Saved shortcuts come from the search session, which is filled from the server
 * if empty. Tapping items toggles them, and Save sends m_saved to the server and then finishes
 * with RESULT_OK. Every change to m_saved, m_predefined, m_autosuggest or m_currentText ends in
 * runTaskRefreshListView, which rebuilds m_list and notifies the single stored observer.
 * Autosuggest requests run on a single-thread executor, and each new edit cancels the previous
 * one.
 */
package com.pelnonix.android.ypmobile;

import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.task.OpenAssetTask;
import com.pelnonix.android.task.SelfTask;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.JSONUtil;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.AutosuggestCategories;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.data.Session;
import com.pelnonix.android.ypmobile.data.session.SearchSession;
import com.pelnonix.android.ypmobile.dialog.QuickSearchDuplicateDialog;
import com.pelnonix.android.ypmobile.enums.ToolbarLogScreen;
import com.pelnonix.android.ypmobile.intent.DialogIntent;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.task.AutosuggestCategoriesTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookPreferencesGetTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookPreferencesSetTask;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.android.ypmobile.view.AddQuickSearchListItem;
import com.pelnonix.androidtablet.ypmobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its list's adapter over m_list (through m_adapter), and routes background and UI work through runTask ids
 * 0 to 8.
 */
public class AddQuickSearchActivity extends YPContainerActivity implements
        Session.Listener,
        AdapterView.OnItemClickListener,
        View.OnClickListener,
        TextView.OnEditorActionListener,
        TextWatcher {
    /**
     * Upper bound on m_saved for user additions; both the item tap and the Save path refuse to add
     * once the size reaches 50, while shortcuts merged from the session are not checked.
     */
    private static final int MAX_SHORTCUTS = 50;
    /**
     * Bundle keys that carry m_saved (in order) and m_previouslySaved across recreation.
     */
    private static final String BUNDLE_SHORTCUTS = "new";
    private static final String BUNDLE_SHORTCUTS_OLD = "old";

    /**
     * Category names taken from the asset's JSON keys and sorted case-insensitively, which the
     * merge in runTaskRefreshListView relies on.
     */
    private final List<String> m_predefined = new ArrayList<>();
    /**
     * The user's shortcuts in display order: session shortcuts first, then additions made on this
     * screen. Save sends exactly this list.
     */
    private final List<String> m_saved = new ArrayList<>();
    /**
     * Suggestions for m_currentText; cleared on every edit and only refilled with results whose
     * request text still equals the current text.
     */
    private final List<String> m_autosuggest = new ArrayList<>();
    /**
     * Rebuilt from scratch on each refresh; getCount, getItem and getView read only this list.
     */
    private final List<String> m_list = new ArrayList<>();// final list showing both saved and predefined
    /**
     * Shortcuts that came from the session; they get the delete icon, and on Save anything not in
     * this set counts as new for logging.
     */
    private final Set<String> m_previouslySaved = new HashSet<>();
    /**
     * Items tapped to add since the last edit. Excluding them from the saved block at the top
     * keeps them where they were tapped; clearing the set on the next edit moves them up.
     */
    private final Set<String> m_freshlySaved = new HashSet<>();

    /**
     * Runs autosuggest requests one at a time; shut down with interrupts in onDestroy.
     */
    private ExecutorService m_executor;
    /**
     * Only one observer is held; registering another replaces it.
     */
    private DataSetObserver m_observer;

    /**
     * The list's adapter, handing every call to this activity's adapter methods. The activity
     * is not a ListAdapter itself: Adapter.getAutofillOptions clashes with Context's.
     */
    private final ListAdapter m_adapter = new ListAdapter() {
        public boolean areAllItemsEnabled() { return AddQuickSearchActivity.this.areAllItemsEnabled(); }
        public boolean isEnabled(int position) { return AddQuickSearchActivity.this.isEnabled(position); }
        public void registerDataSetObserver(DataSetObserver observer) { AddQuickSearchActivity.this.registerDataSetObserver(observer); }
        public void unregisterDataSetObserver(DataSetObserver observer) { AddQuickSearchActivity.this.unregisterDataSetObserver(observer); }
        public int getCount() { return AddQuickSearchActivity.this.getCount(); }
        public Object getItem(int position) { return AddQuickSearchActivity.this.getItem(position); }
        public long getItemId(int position) { return AddQuickSearchActivity.this.getItemId(position); }
        public boolean hasStableIds() { return AddQuickSearchActivity.this.hasStableIds(); }
        public View getView(int position, View view, ViewGroup parent) { return AddQuickSearchActivity.this.getView(position, view, parent); }
        public int getItemViewType(int position) { return AddQuickSearchActivity.this.getItemViewType(position); }
        public int getViewTypeCount() { return AddQuickSearchActivity.this.getViewTypeCount(); }
        public boolean isEmpty() { return AddQuickSearchActivity.this.isEmpty(); }
    };

    /**
     * Future of the latest autosuggest request, cancelled with interrupt when the text changes
     * again.
     */
    private Future<?> m_currentAutosuggestTask;
    /**
     * Trimmed search text, or null when the field is empty or only whitespace; used as the prefix
     * filter and to drop stale suggestions.
     */
    private String m_currentText;

    private Toolbar mToolbar;
    /**
     * Set on every edit and cleared when an item is tapped to add; Save appends the typed text
     * only while it is true.
     */
    private boolean m_saveCurrentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered first so a later change to the session's shortcuts reaches onSessionChanged;
        // removed in onDestroy.
        Data.searchSession().addListener(this);
        setContentView(R.layout.activity_addquicksearch);

        if (savedInstanceState != null) {
            // restore saved items
            Collections.addAll(m_saved, savedInstanceState.getStringArray(BUNDLE_SHORTCUTS));
            // load previously saved shortcuts
            Collections.addAll(m_previouslySaved, savedInstanceState.getStringArray(BUNDLE_SHORTCUTS_OLD));
        }
        ViewUtil.addOnClickListeners(getWindow().getDecorView(), LogClickListener.get(this));

        // Must exist before the text watcher is attached below, because afterTextChanged submits
        // to it.
        m_executor = Executors.newSingleThreadExecutor();

        // setup search field
        EditText field = (EditText) findViewById(R.id.addqs_search_field);
        field.setOnEditorActionListener(this);
        field.addTextChangedListener(this);
        field.setPadding(ViewUtil.convertDp(16, this), 0, 0, 0);

        // setup listview
        ListView list = (ListView) findViewById(R.id.addqs_list);
        list.setOnItemClickListener(LogClickListener.get(this));
        list.setAdapter(m_adapter);

        // load predefined categories
        execBG(2, "quicksearch.txt");

        // After recreation m_saved and m_previouslySaved are already restored from the bundle, so
        // the session is not consulted again.
        if (savedInstanceState != null) {
            return;
        }
        // With no shortcuts in the session, task 0 fetches them from the server and stores them
        // there, and a later SHORTCUTS change reported to onSessionChanged queues task 1.
        // Otherwise task 1 merges them now.
        if (Data.searchSession().getShortcuts() == null) {
            // load shortcuts
            execBG(0);
        } else {
            execUI(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // mToolbar is only set here, so setToolbarDefaultItemsVisibility(true) depends on onResume
        // having run.
        mToolbar = getActionBarToolbar();
        mToolbar.setTitle(getString(R.string.quick_search));
        // The Cancel/Save bar stays hidden until the user types or taps an item.
        setDualToolBarItemsVisibility(false);
    }

    /**
     * Switches between the Cancel / title / Save bar, whose left and right items route to onClick,
     * and the default toolbar.
     */
    private void setDualToolBarItemsVisibility(boolean toShow) {
        if (toShow) {
            Resources resources = getResources();

            showDualActionToolBarItem(R.id.toolbar_left_menu_item, resources.getString(android.R.string.cancel), this);
            showDualActionToolBarItem(R.id.toolbar_center_title_item, resources.getString(R.string.quick_search), this);
            showDualActionToolBarItem(R.id.toolbar_right_menu_item, resources.getString(R.string.save), this);

            setToolbarDefaultItemsVisibility(false);
        } else {
            hideDualActionToolBarItem(R.id.toolbar_left_menu_item);
            hideDualActionToolBarItem(R.id.toolbar_center_title_item);
            hideDualActionToolBarItem(R.id.toolbar_right_menu_item);

            setToolbarDefaultItemsVisibility(true);
        }
    }

    /**
     * Restoring the default state also resets the title, back button and log-screen tag; mToolbar
     * must already be set.
     */
    private void setToolbarDefaultItemsVisibility(boolean toShow) {
        if (toShow) {
            showToolbarDefaultItems(true);
            mToolbar.setTitle(getResources().getString(R.string.quick_search));
            enableToolbarBackButton();
            mToolbar.setTag(R.id.toolbar_log_screen_enum, ToolbarLogScreen.EDIT_HOME_CATEGORY);
        } else {
            showToolbarDefaultItems(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only m_saved and m_previouslySaved are kept; the typed text, autosuggest results and
        // m_freshlySaved are not.
        String[] saved = new String[m_saved.size()];
        m_saved.toArray(saved);
        outState.putStringArray(BUNDLE_SHORTCUTS, saved);
        String[] oldSaved = new String[m_previouslySaved.size()];
        m_previouslySaved.toArray(oldSaved);
        outState.putStringArray(BUNDLE_SHORTCUTS_OLD, oldSaved);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Data.searchSession().removeListener(this);
        if (m_executor != null) {
            // Interrupts a running autosuggest request, whose Thread.interrupted check then stops
            // it from posting results.
            m_executor.shutdownNow();
            m_executor = null;
        }
    }

    private void showTooManySavedItemsMessage() {
        // With MAX_SHORTCUTS at 50, the text reads "... 50 is the max."
        showMessageDialog("Sorry!", "You've reached your Quick Search limit. " + MAX_SHORTCUTS + " is the max.");
    }

    private void showDuplicateItemMessage(String term) {
        // The dialog receives the term under the "term" key.
        Bundle args = new Bundle();
        args.putString("term", term);
        DialogIntent intent = new DialogIntent(this);
        intent.setDialogClass(QuickSearchDuplicateDialog.class);
        intent.setArgs(args);
        startActivity(intent);
    }

    /**
     * Case-insensitive linear scan, so "Pizza" matches "pizza"; List.contains, used elsewhere in
     * this class, is case-sensitive.
     */
    private boolean contains(Collection<String> list, String item) {
        for (String compare : list) {
            if (compare.equalsIgnoreCase(item)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void runTask(int i, Object... args) {
        // 0 fetches shortcuts, 1 merges session shortcuts, 2 reads the asset, 3 parses categories,
        // 4 requests autosuggest, 5 applies it, 6 refreshes, 7 saves to the server, and 8
        // finishes; any other id is ignored.
        switch (i) {
            case 0:
                runTaskLoadSaved(args);
                break;
            case 1:
                runTaskUpdateSaved(args);
                break;
            case 2:
                runTaskLoadCategories(args);
                break;
            case 3:
                runTaskUpdateCategories(args);
                break;
            case 4:
                runTaskLoadAutosuggest(args);
                break;
            case 5:
                runTaskUpdateAutosuggest(args);
                break;
            case 6:
                runTaskRefreshListView(args);
                break;
            case 7:
                runTaskSendSavedToServer(args);
                break;
            case 8:
                runTaskFinish(args);
                break;
        }
    }

    /**
     * Fetches the shortcuts preference and collects each entry's "name" into the session. A
     * missing or empty array returns early, leaving the session untouched; exceptions are printed
     * and swallowed.
     */
    private void runTaskLoadSaved(Object... args) {
        try {
            MyBookPreferencesGetTask task = new MyBookPreferencesGetTask(this);
            task.setTypeShortcuts();
            JSONObject shortcuts = task.execute();

            JSONArray array = shortcuts.optJSONArray("shortcuts");
            if (array == null || array.length() == 0) {
                return;
            }

            List<String> list = new ArrayList<>();
            // Entries that are not objects or have no name are skipped.
            for (int j = 0, c = array.length(); j < c; ++j) {
                JSONObject saved = array.optJSONObject(j);
                if (saved != null) {
                    String name = JSONUtil.optString(saved, "name");
                    if (name != null) {
                        list.add(name);
                    }
                }
            }

            String[] saved = new String[list.size()];
            list.toArray(saved);
            Data.searchSession().setShortcuts(saved);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the session shortcuts to the front of m_saved in session order and keeps user
     * additions after them. Example: m_saved [x, a] and shortcuts [a, b] become [x] after removal,
     * then [a, b, x].
     */
    private void runTaskUpdateSaved(Object... args) {
        try {
            String[] shortcuts = Data.searchSession().getShortcuts();
            if (shortcuts == null || shortcuts.length == 0) {
                return;
            }

            // remove previously-added shortcuts
            for (String shortcut : shortcuts) {
                // List.remove drops only the first exact (case-sensitive) match.
                m_saved.remove(shortcut);
            }

            // put the shortcuts at the front
            for (int j = shortcuts.length - 1; j >= 0; --j) {
                m_saved.add(0, shortcuts[j]);
            }

            // remember which shortcuts were already saved
            Collections.addAll(m_previouslySaved, shortcuts);
            runTaskRefreshListView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskLoadCategories(Object... args) {
        try {
            // Decodes the asset bytes with the platform default charset and passes the text to
            // task 3.
            String file = (String) args[0];

            OpenAssetTask task = new OpenAssetTask(this, file);

            byte[] bytes = task.execute();

            String json = new String(bytes);
            execUI(3, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskUpdateCategories(Object... args) {
        try {
            String json = (String) args[0];

            // Only the top-level object's keys become category names; their values are ignored.
            JSONArray list = new JSONObject(json).names();

            for (int j = 0, c = list.length(); j < c; ++j) {
                String term = list.getString(j);
                m_predefined.add(term);
            }

            // Sorted so the refresh merge can interleave them with suggestions.
            Collections.sort(m_predefined, String.CASE_INSENSITIVE_ORDER);
            runTaskRefreshListView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for suggestions near the app session's location and checks a cache file named after the
     * text in the external cache dir first. Without a location it does nothing.
     */
    private void runTaskLoadAutosuggest(Object... args) {
        try {
            String text = (String) args[0];

            Location loc = Data.appSession().getLocation();
            if (loc == null) {
                return;
            }

            AutosuggestCategoriesTask task = new AutosuggestCategoriesTask(this);
            task.setConstraint(text);
            task.setCacheFile(new File(getExternalCacheDir(), text));
            task.loadFromCachedDataFirst(true);
            task.setLatitude(loc.latitude);
            task.setLongitude(loc.longitude);
            AutosuggestCategories[] list = task.execute();

            int size = list.length;
            String[] array = new String[size];
            for (int j = 0; j < size; ++j) {
                array[j] = list[j].suggestion;
            }

            // True if cancel(true) or shutdownNow interrupted this worker (the call also clears
            // the flag); the results are then dropped.
            if (Thread.interrupted()) {
                return;
            }
            // The request text travels with the results so task 5 can spot stale ones.
            execUI(5, text, array);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskUpdateAutosuggest(Object... args) {
        try {
            String text = (String) args[0];
            String[] suggestions = (String[]) args[1];

            // Results for "piz" that arrive after the text became "pizz" are dropped; a null
            // current text also fails this check.
            if (!text.equals(m_currentText)) {
                return;
            }

            m_autosuggest.clear();
            Collections.addAll(m_autosuggest, suggestions);
            runTaskRefreshListView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds m_list in this order: saved shortcuts without fresh ones, the typed text, then
     * predefined and suggestions merged. It then applies the prefix filter and a case-insensitive
     * dedupe that keeps the first occurrence.
     */
    private void runTaskRefreshListView(Object... args) {
        try {
            m_list.clear();

            // add previously saved
            m_list.addAll(m_saved);

            // remove just saved
            m_list.removeAll(m_freshlySaved);

            // add the user-input text
            if (m_currentText != null && !contains(m_list, m_currentText)) {
                m_list.add(0, m_currentText);
            }

            // add the set of predefined/autosuggest alphabetically
            int np = m_predefined.size();
            int na = m_autosuggest.size();
            // Two-pointer merge; on a case-insensitive tie it keeps the predefined spelling and
            // advances both. Example: [ATM, Bakery] and [atm, Bank] yield ATM, Bakery, Bank,
            // because "bak" sorts before "ban".
            for (int j = 0, k = 0; j < np || k < na; ) {
                if (j < np && k < na) {
                    String predefined = m_predefined.get(j);
                    String autosuggest = m_autosuggest.get(k);
                    int cmp = predefined.compareToIgnoreCase(autosuggest);
                    if (cmp < 0) {
                        m_list.add(predefined);
                        ++j;
                    } else if (cmp > 0) {
                        m_list.add(autosuggest);
                        ++k;
                    } else {
                        m_list.add(predefined);
                        ++j;
                        ++k;
                    }
                } else if (j < np) {
                    m_list.add(m_predefined.get(j));
                    ++j;
                } else {
                    m_list.add(m_autosuggest.get(k));
                    ++k;
                }
            }

            // filter by the user-input text
            if (m_currentText != null) {
                // Walks backwards so removals do not skip entries. Matching is a case-insensitive
                // prefix test: for "piz", "Pizza Hut" stays and "Best Pizza" goes, and saved
                // shortcuts are filtered the same way.
                for (int j = m_list.size() - 1; j >= 0; --j) {
                    if (!m_list.get(j).regionMatches(true, 0, m_currentText, 0, m_currentText.length())) {
                        m_list.remove(j);
                    }
                }
            }

            // filter the duplicated items
            for (int j = 0; j < m_list.size(); ++j) {
                String item = m_list.get(j);
                for (int k = m_list.size() - 1; k > j; --k) {
                    if (item.equalsIgnoreCase(m_list.get(k))) {
                        m_list.remove(k);
                    }
                }
            }

            // Tells the ListView to call getCount and getView again.
            if (m_observer != null) {
                m_observer.onChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends all of m_saved, logs an impression per shortcut not in m_previouslySaved plus one
     * analytics event listing them, then queues task 8. A failure shows an error dialog and skips
     * finishing.
     */
    private void runTaskSendSavedToServer(Object... args) {
        try {
            showLoadingDialog();

            int size = m_saved.size();

            String[] shortcuts = new String[size];
            m_saved.toArray(shortcuts);

            MyBookPreferencesSetTask task = new MyBookPreferencesSetTask(this);
            task.setShortcuts(shortcuts);
            task.execute();

            // impression log and localytics log
            boolean newFavorites = false;
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < size; i++) {
                String shortcut = shortcuts[i];

                if (!m_previouslySaved.contains(shortcut)) {
                    builder.append(shortcut).append(",");
                    //impression log
                    Bundle adms = new Bundle();
                    adms.putString("pageName", "edit_home_category");
                    adms.putString("events", "event49");
                    Log.admsImpression(this, adms);

                    newFavorites = true;
                }
            }

            if (newFavorites) {
                String quickSearch = builder.toString();
                // newFavorites means at least one name and comma were appended, so cutting the
                // last character turns "a,b," into "a,b".
                quickSearch = quickSearch.substring(0, quickSearch.length() - 1);
                //Localytics Log
                LocalyticsLogging.getInstance().eventAddCustomQuickSearch(quickSearch);
            }
            execUI(8, RESULT_OK);
        } catch (Exception e) {
            showMessageDialog("Error. Please try again.");
            e.printStackTrace();
        } finally {
            hideLoadingDialog();
        }
    }

    private void runTaskFinish(Object... args) {
        // args[0] is the boxed result code passed to execUI(8, ...).
        int result = (int) args[0];

        setResult(result);
        finish();
    }

    @Override
    public void onSessionChanged(Session session, String key) {
        // Reacts only to the search session's SHORTCUTS key.
        if (!(session instanceof SearchSession) || !SearchSession.SHORTCUTS.equals(key)) {
            return;
        }
        execUI(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addqs_search_field_clear:
                onClickClearField(v);
                break;
            case R.id.toolbar_left_menu_item:
                // Cancel leaves through back navigation without sending anything.
                super.onBackPressed();
                break;
            case R.id.toolbar_right_menu_item:
                onClickSave(v);
                break;
        }
    }

    /**
     * Both click logs carry link code 410; the ADMS click also carries the EDIT_HOME_CATEGORY
     * screen.
     */
    private void logSaveClick() {
        // Adms Click
        {
            Bundle args = new Bundle();
            args.putString("prop6", "410");
            args.putString("eVar6", "410");
            args.putString("prop8", ToolbarLogScreen.EDIT_HOME_CATEGORY.toString());
            args.putString("eVar8", ToolbarLogScreen.EDIT_HOME_CATEGORY.toString());
            Log.admsClick(this, args);
        }
        // YPCST Click
        {
            Bundle args = new Bundle();
            args.putString("linkType", "410");
            Log.ypcstClick(this, args);
        }
    }

    /**
     * Adds the typed text if it was edited since the last tap. Reaching the limit aborts the whole
     * save. A case-insensitive match with a saved shortcut or one of three string resources only
     * shows the duplicate dialog, and the save still proceeds.
     */
    private void onClickSave(View v) {
        if (m_saveCurrentText && m_currentText != null) {
            if (m_saved.size() >= MAX_SHORTCUTS) {
                showTooManySavedItemsMessage();
                return;
            }
            if (contains(m_saved, m_currentText) ||
                    m_currentText.equalsIgnoreCase(getString(R.string.atm)) ||
                    m_currentText.equalsIgnoreCase(getString(R.string.pizza)) ||
                    m_currentText.equalsIgnoreCase(getString(R.string.auto_repair))) {
                showDuplicateItemMessage(m_currentText);
            } else {
                m_saved.add(m_currentText);
            }
        }
        logSaveClick();
        execBG(7);
    }

    private void onClickClearField(View v) {
        ((EditText) findViewById(R.id.addqs_search_field)).setText("");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The tag is the term set in getView, and the membership tests are case-sensitive.
        String item = (String) v.getTag();
        if (m_saved.contains(item)) {
            // item is already saved, remove it
            m_saved.remove(item);
            m_previouslySaved.remove(item);
            m_freshlySaved.remove(item);
        } else {
            // item isn't saved yet, save it
            if (m_saved.size() >= MAX_SHORTCUTS) {
                showTooManySavedItemsMessage();
                return;
            }
            // add to my quick list
            m_saved.add(item);
            // Stops Save from also appending the typed text once the user picked an item.
            m_saveCurrentText = false;
            m_freshlySaved.add(item);
        }
        // The item stays in place because it is in m_freshlySaved.
        setDualToolBarItemsVisibility(true);
        runTaskRefreshListView();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing
    }

    /**
     * On each edit, this updates the clear button from the untrimmed length and the label from the
     * trimmed text. It cancels and resubmits autosuggest, then refreshes at once so the prefix
     * filter applies before results arrive.
     */
    @Override
    public void afterTextChanged(Editable s) {
        findViewById(R.id.addqs_search_field_clear).setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);

        String text = s.toString().trim();
        m_currentText = text.length() > 0 ? text : null;
        m_saveCurrentText = true;

        findViewById(R.id.addqs_label).setVisibility(m_currentText == null ? View.VISIBLE : View.GONE);
        setDualToolBarItemsVisibility(true);

        if (m_currentText != null) {
            //Check if autosuggest task is running and cancel it if necessary.
            if (m_currentAutosuggestTask != null) {
                m_currentAutosuggestTask.cancel(true);
                m_currentAutosuggestTask = null;
            }
            // Id 4 with the current text; the Future is kept so the next edit can cancel it.
            SelfTask autosuggestTask = new SelfTask(this, 4, m_currentText);
            m_currentAutosuggestTask = m_executor.submit((Callable<?>) autosuggestTask);
        }
        m_autosuggest.clear();
        // Clearing the set moves earlier taps into the saved block at the top.
        m_freshlySaved.clear();
        runTaskRefreshListView();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action drops focus and hides the keyboard; returning true consumes it.
        v.clearFocus();
        AppUtil.hideVirtualKeyboard(this, v);
        return true;
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    public boolean isEnabled(int position) {
        return true;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        // Keeps only this observer; runTaskRefreshListView notifies it.
        m_observer = observer;
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Clears the observer whichever one is passed.
        m_observer = null;
    }

    public int getCount() {
        return m_list.size();
    }

    public Object getItem(int position) {
        return m_list.get(position);
    }

    public long getItemId(int position) {
        // No real ids; hasStableIds returns false to match.
        return 0;
    }

    public boolean hasStableIds() {
        return false;
    }

    public View getView(int position, View v, ViewGroup parent) {
        // With a single view type, a recycled view is always one returned here earlier.
        AddQuickSearchListItem item = (AddQuickSearchListItem) v;
        if (item == null) {
            item = new AddQuickSearchListItem(this);
            item.setId(R.id.addqs_listitem);
        }

        String term = (String) getItem(position);
        // When text is typed, the term and the typed text are passed to UIUtil.bold.
        item.setText((m_currentText != null) ? UIUtil.bold(term, m_currentText) : term);
        // Session shortcuts get delete, items added on this screen get check, and all others get
        // add; the session test comes first.
        if (m_previouslySaved.contains(term)) {
            item.setIconResource(R.drawable.ic_qs_delete);
        } else if (m_saved.contains(term)) {
            item.setIconResource(R.drawable.ic_qs_check);
        } else {
            item.setIconResource(R.drawable.ic_qs_add);
        }
        item.setTag(term);
        return item;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public boolean isEmpty() {
        return m_list.isEmpty();
    }
}
