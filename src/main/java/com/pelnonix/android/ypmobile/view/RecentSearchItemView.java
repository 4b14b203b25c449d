package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnonix.android.ypmobile.data.SearchHistory;
import com.pelnonix.androidtablet.ypmobile.R;

/**
 * Row of the home screen's recent searches: the search term and a remove button. The home screen
 * sets the click listeners of both.
 */
public class RecentSearchItemView extends LinearLayout {

    public RecentSearchItemView(Context context) {
        super(context);
        inflate(context, R.layout.recent_search_item, this);
    }

    public void setData(SearchHistory history) {
        ((TextView) findViewById(R.id.recent_search_item_text)).setText(history.searchTerm);
    }
}
