/*
 * Supplies the rows of a spinner from a list of strings, one row per entry, inflating a sort-order
 * row layout only when no recycled view is given. Row 0 acts as a header that shows the arrow and
 * a spinner background and cannot be picked, while every other row hides the arrow and gets back
 * the background its layout was inflated with.
 */
package com.pelnonix.android.ypmobile.gas;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;

/**
 * Adapter for the spinner used to sort results.
 */
public class SortSpinnerAdapter extends BaseAdapter {

    /**
     * Not copied: the adapter reads the caller's list directly, so edits to that list show on the
     * next count or view request.
     */
    private ArrayList<String> mDataArray;

    private final Context mContext;

    public SortSpinnerAdapter(Context context, ArrayList<String> dataArray) {
        mDataArray = dataArray;
        mContext = context;
    }

    @Override
    public int getCount() { return mDataArray.size(); }

    @Override
    public Object getItem(int i) { return mDataArray.get(i); }

    @Override
    public long getItemId(int i) { return i; }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View myView = view;

        if(myView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            myView = layoutInflater.inflate(
                    mContext.getResources().getLayout(R.layout.spinner_item_sort_order),
                    null
            );
            View contentHolder = myView.findViewById(R.id.layout_content_holder);
            // Stores the layout's own background in the tag once per inflated view, so the else
            // branch can put it back after a recycled view was used as the header row and had its
            // background replaced.
            contentHolder.setTag(contentHolder.getBackground());
        }

        // The first entry acts as the header: show the arrow and the spinner background
        if(position == 0) {
            myView.findViewById(R.id.imageview_arrow).setVisibility(View.VISIBLE);
            myView.findViewById(R.id.layout_content_holder).setBackground(
                    mContext.getDrawable(R.drawable.bg_spinner_background)
            );
        }
        else {
            // Non-header rows restore the background saved in the tag when the view was inflated.
            myView.findViewById(R.id.imageview_arrow).setVisibility(View.GONE);
            View contentHolder = myView.findViewById(R.id.layout_content_holder);
            contentHolder.setBackground((Drawable) contentHolder.getTag());
        }

        TextView labelTextView = (TextView) myView.findViewById(R.id.textview_label);
        labelTextView.setText(mDataArray.get(position));

        return myView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Row 0 is the header, so it is disabled and cannot be chosen as a sort order.
        return (position != 0);
    }
}
