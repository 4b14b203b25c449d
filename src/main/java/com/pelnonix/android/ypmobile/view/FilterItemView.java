package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.androidtablet.ypmobile.R;

/**
 * FilterItemView defines the View for the filter item.
 */
public class FilterItemView extends RelativeLayout{
    /**
     * Constructor for FilterItemView.
     * @param context - Application context.
     */
    public FilterItemView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Initialize the view of FilterItemView.
     * @param context - Application context.
     */
    private void init(Context context){
        inflate(context, R.layout.view_filter_item, this);
    }

    /**
     * Data binding for filter view
     * @param text - label.
     * @param imageResId - drawable id.
     * @param groupIndex - parent category index.
     * @param index - index.
     * @param isSelected - selected flag.
     * @param onClick - refines the onItemClick functionality.
     */
    public void setData(String text, int imageResId, int groupIndex, int index, boolean isSelected, View.OnClickListener onClick) {
        // A zero or negative id leaves the image as the layout defines it.
        if(imageResId > 0) {
            ImageView image = (ImageView) findViewById(R.id.filterImage);
            image.setImageDrawable(getResources().getDrawable(imageResId));
            image.setVisibility(View.VISIBLE);
        }

        TextView tv = (TextView) findViewById(R.id.filter_name);
        tv.setText(text);
        View item = findViewById(R.id.filter_item_view);
        item.setSelected(isSelected);
        // Dark bold text is only applied here, never reset, so an unselected item keeps the
        // layout's style.
        if (isSelected) {
            tv.setTextColor(Color.parseColor("#222222"));
            tv.setTypeface(Typeface.DEFAULT_BOLD);
        }

        item.setOnClickListener(onClick);
        // The position is stored as "group,index" text, e.g. group 2 item 5 gives "2,5"; the text
        // view is tagged too so it can be reached from the clicked item.
        item.setTag(R.id.srp_filter_item_x_y, String.format("%s,%s", groupIndex, index));
        item.setTag(R.id.srp_filter_item_text_view, tv);
    }
}
