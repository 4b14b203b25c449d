/*
 * Shows the current gas filters as removable chips in a RecyclerView. FilterViewHolder reports a
 * tap as an adapter position, and onViewClick takes that entry out of the backing list, passes it
 * to the FilterItemListener and then animates the removal. addAll replaces the whole list, and
 * hasItemsChanged lets a caller compare a new list with the current one entry by entry before
 * reloading.
 */
package com.pelnonix.android.ypmobile.gas;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> implements FilterViewHolder.FilterViewHolderListener {

    /**
     * Receives each filter removed by a tap, after it has left the list and before
     * notifyItemRemoved runs.
     */
    FilterItemListener filterItemListener;
    private ArrayList<GasFilter> items = new ArrayList<GasFilter>();

    public FilterAdapter(FilterItemListener filterItemListener) {
        this.filterItemListener = filterItemListener;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_filter_item, parent, false);
        return new FilterViewHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        GasFilter filter = items.get(position);

        // A null title marks a placeholder chip that gets the grey background and no logo. An
        // empty but non-null title still gets the bordered styling, but its text view is hidden.
        if (TextUtils.isEmpty(filter.getTitle())) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
        }

        if (filter.getIcon() > 0) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(filter.getIcon());
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        if (filter.getTitle() != null) {
            holder.layout.setBackgroundResource(R.drawable.bg_tab_with_border);
            holder.title.setText(filter.getTitle());
            // The logo is chosen by the filter's select index, the same position index
            // GasBrandAdapter uses for its rows.
            holder.logo.setImageResource(GasLogoHelper.getInstance()
                    .getGasLogoResource(filter.getSelect()));
            holder.close.setImageResource(R.drawable.ic_remove_filter_main);
        } else {
            holder.layout.setBackgroundResource(R.drawable.bg_tab_grey_with_border);
        }

        holder.logo.setVisibility(filter.getTitle() == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onViewClick(int position) {
        // getAdapterPosition returns NO_POSITION while the holder's position is pending or after
        // it has been removed, so a quick second tap is ignored instead of indexing the list with
        // -1.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        filterItemListener.itemRemoved(items.remove(position));
        notifyItemRemoved(position);
    }

    public void addAll(ArrayList<GasFilter> filters) {
        items.clear();
        items.addAll(filters);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns true when filters is null or the sizes differ; otherwise it compares pairs by
     * position. Two entries that both have empty keys are compared by select index, so key "" with
     * select 2 against key "" with select 3 counts as a change. Any other pair counts as changed
     * when the keys differ, and a null key throws NullPointerException.
     */
    public boolean hasItemsChanged(ArrayList<GasFilter> filters) {
        if (filters == null || items.size() != filters.size()) {
            return true;
        }

        for (int i = 0; i < items.size(); i++) {
            if (filters.get(i).getKey().equals("") && items.get(i).getKey().equals("")) {
                if (filters.get(i).getSelect() != items.get(i).getSelect()) {
                    return true;
                }
            } else if (!items.get(i).getKey().equals(filters.get(i).getKey())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
