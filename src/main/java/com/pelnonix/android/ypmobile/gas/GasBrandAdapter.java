/*
 * Supplies the rows of the gas brand spinner from a list of names. Row 0 is a header drawn with an
 * arrow, a grey background and a hidden logo, and isEnabled makes it unselectable. Every other row
 * shows its name next to a logo looked up by its position index.
 */
package com.pelnonix.android.ypmobile.gas;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;

public class GasBrandAdapter extends BaseAdapter {
    private ArrayList<String> items;
    private Context mContext;

    public GasBrandAdapter(Context context, ArrayList<String> items) {
        this.mContext = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are inflated without a parent and reused through convertView, so both branches
        // below reset the arrow, the logo visibility and the background; otherwise a recycled view
        // would keep another row's look.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(mContext.getResources().getLayout(R.layout.gas_brand_item),
                    null);
        }

        TextView label = convertView.findViewById(R.id.textview_label);
        ImageView logo = convertView.findViewById(R.id.imageview_logo);
        if (position == 0) {
            convertView.findViewById(R.id.imageview_arrow).setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the logo's space in the header row.
            convertView.findViewById(R.id.imageview_logo).setVisibility(View.INVISIBLE);
            convertView.setBackgroundColor(Color.parseColor("#e8e8e8"));
        } else {
            convertView.findViewById(R.id.imageview_arrow).setVisibility(View.GONE);
            convertView.findViewById(R.id.imageview_logo).setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        label.setText(items.get(position));

        // The position is passed straight through as the brand index, which is the same number
        // GasFilterActivity stores as the selected brand.
        logo.setImageResource(GasLogoHelper.getInstance().getGasLogoResource(position));

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disables the header row so it cannot be picked from the dropdown.
        return position != 0;
    }
}
