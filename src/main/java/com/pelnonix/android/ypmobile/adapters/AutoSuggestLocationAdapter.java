/*
 * Backs a location drop-down. fillList rebuilds m_list from the saved history and, when given, the
 * server's suggestions, and getView draws each row from that list. The history lives in
 * m_historyList as raw JSON lines, newest first, and saveHistory writes each change back to app
 * settings. Typing runs LocationFilter: its worker step fetches suggestions near the session
 * location, and its publish step stores the typed text, rebuilds the list and notifies the
 * registered observers. Deleting a history row in getView updates the stored history and the
 * displayed list together.
 */
package com.pelnonix.android.ypmobile.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.AutoSuggestLocation;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.task.AutoSuggestLocationsTask;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Where" list of a search box: the "Current Location" row, then the saved location history, or,
 * once text is typed, the history entries that contain it followed by the server's suggestions.
 * The history is kept in app settings as one JSON object ("suggestion", "centroid") per line, the
 * format the search screen reads too.
 */
public class AutoSuggestLocationAdapter implements ListAdapter, Filterable {

    private Context m_context;

    // Holds the "Current Location" string first, then AutoSuggestLocation rows.
    private List<Object> m_list;

    /**
     * Raw JSON strings, parsed again on every fillList and every removal. They are kept newest
     * first, because addLocationHistoryItem inserts at the front.
     */
    private LinkedList<String> m_historyList;

    /**
     * Observers registered by the list view; calling notifyChanged on them is how a rebuilt m_list
     * gets redrawn.
     */
    private DataSetObservable m_observers;

    /**
     * Text of the last published filter, or null when that text was empty; getView bolds it within
     * each address.
     */
    private String m_currentText;

    public AutoSuggestLocationAdapter(Context context) {
        m_context = context;
        m_list = new ArrayList<>();
        m_historyList = new LinkedList<>();
        m_observers = new DataSetObservable();

        String history = Data.appSettings().locationHistory().get();
        if (history != null && !history.isEmpty()) {
            // The saved string ends every entry with a newline, so blank pieces are skipped.
            for (String line : history.split("\n")) {
                if (line.trim().length() > 0)
                    m_historyList.add(line);
            }
        }
        // Starts with the Current Location row and the whole history, before any filtering.
        fillList(null, null);
    }

    private void fillList(String constraint, AutoSuggestLocation[] suggestions) {
        m_list.clear();
        // The Current Location label is row 0 whatever the constraint.
        m_list.add(m_context.getString(R.string.current_location));

        List<String> addresses = new ArrayList<>();
        for (String line : m_historyList) {
            try {
                AutoSuggestLocation location = AutoSuggestLocation.parse(new JSONObject(line));
                // Case-insensitive substring match: the constraint "spr" keeps "Springfield, IL".
                // Lines that fail to parse are skipped here but stay in m_historyList until a
                // removal pass drops them.
                if (constraint != null && !location.address.toLowerCase().contains(constraint.toLowerCase()))
                    continue;
                location.isFromHistory = true;
                m_list.add(location);
                addresses.add(location.address.toLowerCase());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A suggestion already shown from the history is not listed twice.
        if (suggestions != null) {
            for (AutoSuggestLocation location : suggestions) {
                // Addresses are compared lower-cased, e.g. history "Austin, TX" hides a suggestion
                // "AUSTIN, TX". Null entries in the server array are skipped.
                if (location != null && !addresses.contains(location.address.toLowerCase()))
                    m_list.add(location);
            }
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        m_observers.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        m_observers.unregisterObserver(observer);
    }

    @Override
    public int getCount() {
        return m_list.size();
    }

    @Override
    public Object getItem(int position) {
        return m_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Every row uses this one layout (a single view type), so any recycled view can be
        // refilled. The name, colour and delete button are set again below, so nothing from an
        // earlier row carries over.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.listitem_autosuggest, parent, false);

        TextView name = (TextView) convertView.findViewById(R.id.autosuggest_history_item_name);
        ImageView deleteButton = (ImageView) convertView.findViewById(R.id.autosuggest_delete_historyitem);
        // The row height is forced to 40dp on every bind.
        convertView.getLayoutParams().height = ViewUtil.convertDp(40, parent.getContext());

        final Object item = getItem(position);
        if (item instanceof AutoSuggestLocation) {
            final AutoSuggestLocation location = (AutoSuggestLocation) item;
            if (m_currentText != null) {
                name.setText(UIUtil.bold(location.address, m_currentText));
            } else {
                name.setText(location.address);
            }
            // Only history rows can be deleted.
            if (location.isFromHistory) {
                name.setTextColor(0xFF067AB4);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes every stored entry with this address, ignoring case, then drops
                        // the row from the current list and redraws without a new request.
                        removeLocationHistoryItem(location.address);
                        m_list.remove(item);
                        m_observers.notifyChanged();
                    }
                });
            } else {
                name.setTextColor(0xFF000000);
                deleteButton.setVisibility(View.GONE);
            }
        } else {
            // The only String in m_list is the Current Location label.
            name.setText((String) item);
            name.setTextColor(0xFF067AB4);
            deleteButton.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * Puts a location (a JSON object with "suggestion" and "centroid") first in the history. An
     * entry with the same address is moved rather than repeated, and the history keeps 10 entries.
     */
    public void addLocationHistoryItem(String value) {
        String address;
        try {
            // The value is parsed only to get its address. Text that is not JSON returns here and
            // leaves the history unchanged.
            address = AutoSuggestLocation.parse(new JSONObject(value)).address;
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        removeFromHistory(address);
        m_historyList.addFirst(value);
        // With 10 entries stored, a new address makes 11, and the oldest one, at the end, is
        // removed. An address that is only moved keeps the count the same.
        if (m_historyList.size() > 10) {
            m_historyList.removeLast();
        }
        // m_list is not rebuilt here, so the new entry appears after the next filter run.
        saveHistory();
    }

    private void removeLocationHistoryItem(String address) {
        removeFromHistory(address);
        saveHistory();
    }

    private void removeFromHistory(String address) {
        // Walks backwards so that removing index i does not shift entries still to be checked.
        // Lines that no longer parse are removed as well.
        for (int i = m_historyList.size() - 1; i >= 0; i--) {
            try {
                if (AutoSuggestLocation.parse(new JSONObject(m_historyList.get(i))).address.equalsIgnoreCase(address))
                    m_historyList.remove(i);
            } catch (JSONException e) {
                m_historyList.remove(i);
            }
        }
    }

    private void saveHistory() {
        StringBuilder history = new StringBuilder();
        // One entry per line, each followed by a newline; an empty history is saved as an empty
        // string.
        for (String line : m_historyList) {
            history.append(line).append("\n");
        }
        Data.appSettings().locationHistory().set(history.toString());
    }

    @Override
    public Filter getFilter() {
        // Returns a new filter on each call, but m_currentText and m_list are shared by all of
        // them.
        return new LocationFilter();
    }

    private class LocationFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the filter's worker thread. No text, or a failed request, gives no
            // suggestions, so only the history is shown.
            FilterResults results = new FilterResults();
            // Text equal to the Current Location label, in any case, sends no request.
            if (constraint != null && constraint.length() > 0
                    && !constraint.toString().equalsIgnoreCase(m_context.getString(R.string.current_location))) {
                try {
                    AutoSuggestLocationsTask task = new AutoSuggestLocationsTask(m_context);
                    Location location = Data.appSession().getLocation();
                    // Without a session location, the request carries only the typed text.
                    if (location != null) {
                        task.setLatitude(location.latitude);
                        task.setLongitude(location.longitude);
                        task.setLocation(location.city + " " + location.state);
                    }
                    task.setConstraint(constraint.toString());
                    AutoSuggestLocation[] values = task.execute();
                    results.values = values;
                    results.count = values != null ? values.length : 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the UI thread, so m_list and the observers change there. A null
            // or empty constraint clears the bolding and shows the full history.
            m_currentText = (constraint != null && constraint.length() > 0) ? constraint.toString() : null;
            fillList(m_currentText, (AutoSuggestLocation[]) results.values);
            m_observers.notifyChanged();
        }
    }

}
