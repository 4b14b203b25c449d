/*
 * Shows an array of strings in a spinner with one custom row layout for both the closed spinner
 * and its dropdown: getView and getDropDownView both go through getCustomView, which reuses a
 * recycled row when one is given and sets its title to the string at that position.
 */
package com.pelnonix.android.ypmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelnonix.androidtablet.ypmobile.R;

public class SimpleSpinnerAdapter extends ArrayAdapter<String> {
    private LayoutInflater inflater;
    /**
     * The same array is passed to the ArrayAdapter superclass; rows read from this reference
     * directly.
     */
    private String[] data;

    public SimpleSpinnerAdapter(Context context, String[] data) {
        super(context, R.layout.spinner_row, data);
        this.data = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // Reuse the recycled view when available
        if (convertView == null)
            convertView = inflater.inflate(R.layout.spinner_row, parent, false);

        TextView title = (TextView) convertView.findViewById(R.id.spinner_row_title);
        // Indexes the array directly, so position must lie within its length.
        title.setText(data[position]);

        return convertView;
    }
}
