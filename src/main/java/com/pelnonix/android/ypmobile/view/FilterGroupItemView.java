package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.android.ypmobile.data.FilterInfo;
import com.pelnonix.androidtablet.ypmobile.R;

/**
 * FilterGroupItemView defines the View for the category.
 */
public class FilterGroupItemView extends RelativeLayout{
    /**
     * Constructor for FilterGroupItemView.
     * @param context - Application context.
     */
    public FilterGroupItemView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Initialize the view of FilterGroupItemView.
     * @param context - Application context.
     */
    private void init(Context context){
        inflate(context, R.layout.view_filter_group_item, this);
    }

    /**
     * Data binding for category view
     * @param mFilterInfo - Filter/Category info.
     * @param index - Index.
     */
    public void setData(FilterInfo[] mFilterInfo, int index, View.OnClickListener clickListener) {
        setSelectedFilters(mFilterInfo);
        TextView name = (TextView) findViewById(R.id.filter_group);
        // The row, the label and the chevron all get the same listener and index tag, so a tap on
        // any of them hands the listener the same group index.
        findViewById(R.id.filter_group_layout).setOnClickListener(clickListener);
        findViewById(R.id.filter_group_layout).setTag(index);

        name.setOnClickListener(clickListener);
        name.setTag(index);

        findViewById(R.id.chevron).setOnClickListener(clickListener);
        findViewById(R.id.chevron).setTag(index);
    }

    /**
     * Filter category label shown in blue color.
     * @param mFilterInfo - Filter/Category info.
     */
    public void setSelectedFilters(FilterInfo[] mFilterInfo) {
        TextView name = (TextView) findViewById(R.id.filter_group);
        SpannableStringBuilder range = new SpannableStringBuilder();
        // Only the first element's group is read, so the array must hold at least one item.
        range.append(mFilterInfo[0].group);
        range.append(": ");
        range.append(getSelectedFilters(mFilterInfo));
        // The span starts at group length plus one, the space after the colon. Example: for
        // "Price: $, $$ " coloring starts at index 6, leaving "Price:" uncolored.
        range.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.highlighted_blue_color)), mFilterInfo[0].group.length()+1, range.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        name.setText(range);
    }

    /**
     * Return the FilterInfo label that is selected.
     * @param mFilterInfo - Filter/Category info.
     * @return String - label of selected FilterInfo.
     */
    private String getSelectedFilters(FilterInfo[] mFilterInfo) {
        StringBuilder filters = new StringBuilder();
        int selectedFilterCount = 0;
        for (int i = 0; i < mFilterInfo.length; i++) {
            FilterInfo filterInfo = mFilterInfo[i];
            if (filterInfo.selected) {
                filters.append(filterInfo.label);
                filters.append(", ");
                selectedFilterCount++;
            }
        }
        // Each label is followed by ", " and only the last comma is removed, so "A, B, " becomes
        // "A, B " with a trailing space.
        int commaIndex = filters.lastIndexOf(",");
        if (commaIndex > 0) filters.deleteCharAt(commaIndex);

        // No selection and every item selected both show "All"; two of three selected gives "A, C
        // ".
        if (filters.length() == 0) {
            //label to be placed as "All" instead of nothing.
            filters.append("All");
        } else {
            //label to be placed as "All" instead of displaying multiple filters.
            if (selectedFilterCount == mFilterInfo.length) {
                filters.setLength(0);
                filters.append("All");
            }
        }
        return filters.toString();
    }
}
