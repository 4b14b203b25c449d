/*
 * Supplies location suggestions to a filterable list for text the user types. MyFilter's
 * performFiltering runs AutoSuggestLocationsTask synchronously on the filter's worker thread,
 * sending the typed text and the session location. publishResults then replaces m_locationsList on
 * the UI thread and notifies the registered observers. getView renders each suggestion's address
 * in a fixed-height row with the typed text emphasised by UIUtil.bold. Empty input or a failed
 * lookup leaves the previous suggestions in place.
 */
package com.pelnonix.android.ypmobile.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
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
import java.util.List;

public class MyProfileLocationAdapter implements ListAdapter, Filterable {

    private Context m_context;

    private List<AutoSuggestLocation> m_locationsList;

    /**
     * Holds the observers that the list view registers; they are notified only when a lookup
     * returns a non-null array.
     */
    private DataSetObservable m_observers;

    private Location m_autoLocation;

    /**
     * Last non-null constraint, used for bolding; a later null constraint keeps the older text.
     */
    private String m_currentText;

    public MyProfileLocationAdapter(Context context) {
        this.m_context = context;
        m_locationsList = new ArrayList<>();
        m_observers = new DataSetObservable();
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
        return m_locationsList.size();
    }

    @Override
    public Object getItem(int position) {
        return m_locationsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, which hasStableIds returning false tells the list not to rely
        // on.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewLocation(position, convertView, parent);
    }

    private View getViewLocation(int position, View convertView, ViewGroup parent) {
        TextView name;

        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // reuse the historical layout and just adjust text
        if (convertView == null)
            convertView = inflater.inflate(R.layout.listitem_autosuggest, parent, false);

        name = (TextView) convertView.findViewById(R.id.autosuggest_history_item_name);
        // Row height is forced to 40dp on each bind; this relies on layout params, which inflating
        // with the parent and attachToRoot false supplies.
        convertView.getLayoutParams().height = ViewUtil.convertDp(40, parent.getContext());

        AutoSuggestLocation location = (AutoSuggestLocation) getItem(position);
        name.setPadding(ViewUtil.convertDp(10, m_context), 0, 0, 0);
        name.setText(location.address);
        name.setTextColor(Color.BLACK);

        name.setTypeface(null, Typeface.NORMAL);
        // The plain address set above is replaced by a version with the typed text emphasised
        // whenever a constraint has been seen.
        if (m_currentText != null) {
            name.setText(UIUtil.bold(location.address, m_currentText));
        } else {
            name.setText(location.address);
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

    @Override
    public Filter getFilter() {
        // Each call returns a new filter with no state of its own; its results land in the
        // adapter's fields.
        return new MyFilter();
    }

    private class MyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // fetches location suggestions for the input
            // performed in the background thread, no access to UI
            FilterResults results = new FilterResults();
            // A null or empty constraint returns a count of 0 and null values, so publishResults
            // keeps the old list.
            if (constraint != null && constraint.length() > 0) {
                // If the task throws or returns null, the catch prints the trace and
                // results.values is left null, so the current suggestions stay as they are.
                try {

                    AutoSuggestLocationsTask autoSuggestLocationsTask = new AutoSuggestLocationsTask(
                            m_context);

                    // Suggestions are biased to the session location's city, state and
                    // coordinates. Without a session location, the fixed "united+states" string is
                    // sent and no coordinates are set.
                    m_autoLocation = Data.appSession().getLocation();
                    String city = m_autoLocation != null ? m_autoLocation.city : null;
                    String state = m_autoLocation != null ? m_autoLocation.state : null;

                    String location = m_autoLocation != null ? city + " " + state : "united+states";

                    if(m_autoLocation != null) {
                        autoSuggestLocationsTask.setLatitude(m_autoLocation.latitude);
                        autoSuggestLocationsTask.setLongitude(m_autoLocation.longitude);
                    }

                    autoSuggestLocationsTask.setLocation(location);

                    autoSuggestLocationsTask.setConstraint(constraint.toString());

                    // Assign the data to the FilterResults
                    results.values = autoSuggestLocationsTask.execute();
                    AutoSuggestLocation[] values = (AutoSuggestLocation[]) results.values;
                    results.count = values.length;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // returns us the results
            // we want to populate the data structure with this function
            // the results will be filtered data :)
            // defined publishResults-method will be executed in the UI thread

            if (constraint != null) {
                // Remembered so getView can emphasise the typed text in each address.
                m_currentText = constraint.toString();
            }

            AutoSuggestLocation[] values = (AutoSuggestLocation[]) results.values;
            // Only a non-null array replaces the list; an empty array clears it and still notifies
            // the observers.
            if (values != null) {
                m_locationsList.clear();
                for (int i = 0; i < values.length; i++) {
                    m_locationsList.add(values[i]);
                }
                m_observers.notifyChanged();
            }

        }

    }

}
