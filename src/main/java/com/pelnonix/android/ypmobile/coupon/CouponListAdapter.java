/*
 * Backs a list of recently entered coupon strings, stored in memory and saved as one
 * newline-joined string in app settings. The constructor loads the saved history into
 * m_historyList and copies it into m_couponList, which is the list the ListView reads.
 * addCouponHistoryItem moves a value to the front, keeps at most ten entries and rewrites the
 * setting, but it changes neither m_couponList nor the observers. Each row's delete button removes
 * the entry from both lists and notifies the registered observers so the list redraws.
 */
package com.pelnonix.android.ypmobile.coupon;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CouponListAdapter implements ListAdapter {

    /**
     * The rows shown by the adapter, fixed at construction except for deletions.
     */
    private List<String> m_couponList;
    /**
     * The saved history in most-recent-first order, limited to ten by addCouponHistoryItem.
     */
    private LinkedList<String> m_historyList;
    /**
     * Observers registered by the ListView, notified after a row is deleted.
     */
    private DataSetObservable m_observers;

    public CouponListAdapter(Context context) {
        m_couponList = new ArrayList<>();
        m_historyList = new LinkedList<>();
        m_observers = new DataSetObservable();

        // history is stored as newline-separated entries
        String history = Data.appSettings().couponHistory().get();
        if (history != null && !history.isEmpty()) {
            // The saved string ends with "\n", and split drops trailing empty strings, so "a\nb\n"
            // yields [a, b].
            m_historyList.addAll(Arrays.asList(history.split("\n")));
        }

        m_couponList.addAll(m_historyList);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        m_observers.registerObserver(dataSetObserver);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        m_observers.unregisterObserver(dataSetObserver);
    }

    @Override
    public int getCount() {
        return m_couponList.size();
    }

    @Override
    public Object getItem(int position) {
        return m_couponList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0, which matches hasStableIds returning false.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return getCouponView(i, view, viewGroup);
    }

    private View getCouponView(final int position, View convertView, final ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View suggestItemView;
        TextView textView;

        if (convertView == null) {
            suggestItemView = layoutInflater.inflate(R.layout.listitem_autosuggest, parent, false);
        } else{
            suggestItemView = convertView;
        }

        textView = (TextView) suggestItemView.findViewById(R.id.autosuggest_history_item_name);

        // The row height is forced to 40dp on every bind; this relies on the inflated or recycled
        // view already having layout params.
        suggestItemView.getLayoutParams().height = ViewUtil.convertDp(40, parent.getContext());
        String value = (String)getItem(position);
        textView.setText(value);

        final ImageView deleteButton = (ImageView) suggestItemView.findViewById(R.id.autosuggest_delete_historyitem);

        // The listener is reset on every bind, so the captured position matches the row's current
        // binding.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectedValue = (String)getItem(position);
                // The entry is removed from the saved history first and then from the visible list
                // by index, and notifying makes the ListView re-read the count and redraw.
                removeCouponHistoryItem(selectedValue);
                m_couponList.remove(position);
                m_observers.notifyChanged();
            }
        });

        if(position < m_couponList.size()) {
            textView.setTextColor(0xFF067AB4);
            deleteButton.setVisibility(View.VISIBLE);
        }

        return suggestItemView;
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


    public void addCouponHistoryItem(String value) {

        String prefString = "";

        // Removing before adding moves a repeated value to the front instead of duplicating it:
        // [a, b, c] plus b gives [b, a, c].
        m_historyList.remove(value);
        m_historyList.addFirst(value);
        // An eleventh entry pushes out the oldest one at the tail.
        if (m_historyList.size() > 10) {
            m_historyList.removeLast();
        }

        // Each entry is followed by "\n", matching the split in the constructor.
        for (int i = 0; i < m_historyList.size(); i++) {
            prefString += m_historyList.get(i) + "\n";
        }

        Data.appSettings().couponHistory().set(prefString);
    }


    public void removeCouponHistoryItem(String value) {

        String prefString = "";

        // Only the saved history changes here; the delete listener removes the visible row itself.
        m_historyList.remove(value);

        for (int i = 0; i < m_historyList.size(); i++) {
            prefString += m_historyList.get(i) + "\n";
        }

        Data.appSettings().couponHistory().set(prefString);
    }

}
