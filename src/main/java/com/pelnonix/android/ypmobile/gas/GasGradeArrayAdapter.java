/*
 * Supplies rows for a gas grade spinner from a list of labels, in the same pattern as
 * GasBrandAdapter but without logos. Row 0 is a header with an arrow and the spinner background
 * drawable, and isEnabled disables it. The other rows show only their label.
 */
package com.pelnonix.android.ypmobile.gas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;

public class GasGradeArrayAdapter extends BaseAdapter {

    private ArrayList<String> mItems;
    private Context mContext;

    public GasGradeArrayAdapter(Context context, ArrayList<String> items) {
        this.mContext = context;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public String getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are inflated without a parent and reused through convertView, so both branches
        // below set the arrow visibility and the background every time.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(mContext.getResources()
                    .getLayout(R.layout.gas_spinner_item), null);
        }

        TextView label = convertView.findViewById(R.id.textview_label);

        if (position == 0) {
            convertView.findViewById(R.id.imageview_arrow).setVisibility(View.VISIBLE);
            // Context.getDrawable(int) requires API level 21 or later.
            convertView.findViewById(R.id.layout)
                       .setBackground(mContext.getDrawable(R.drawable.bg_spinner_background));
        } else {
            // Non-header rows hide the arrow and clear the background, which only the header row uses.
            convertView.findViewById(R.id.imageview_arrow).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout).setBackground(null);
        }

        label.setText(mItems.get(position));
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Keeps the header row from being chosen in the dropdown.
        return position != 0;
    }
}
