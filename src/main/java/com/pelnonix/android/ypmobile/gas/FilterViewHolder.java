/*
 * Holds the views of one filter chip and forwards a tap anywhere on the item to its listener as
 * the row's current adapter position; FilterAdapter is that listener and does the removal.
 */
package com.pelnonix.android.ypmobile.gas;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.androidtablet.ypmobile.R;

public class FilterViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    public TextView title;
    public ImageView icon;
    public ImageView close;
    public ImageView logo;
    public LinearLayout layout;
    FilterViewHolderListener listener;

    public FilterViewHolder(View view, FilterViewHolderListener filterViewHolderListener) {
        super(view);
        this.listener = filterViewHolderListener;
        title = (TextView) view.findViewById(R.id.text_view_title);
        icon = (ImageView) view.findViewById(R.id.image_view_icon);
        close = (ImageView) view.findViewById(R.id.image_view_close);
        logo = (ImageView) view.findViewById(R.id.image_view_logo);
        layout = (LinearLayout) view.findViewById(R.id.linear_layout_cell);
        // The whole item view takes the click, not only the close image.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The position is read at tap time, so it reflects earlier removals; it can be
        // NO_POSITION, which the listener has to check.
        listener.onViewClick(getAdapterPosition());
    }

    interface FilterViewHolderListener {
        void onViewClick(int position);
    }
}
