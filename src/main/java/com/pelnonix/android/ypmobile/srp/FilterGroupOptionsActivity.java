/*
 * Shows one group of filter options as a checklist with a leading "All" row, lets the user toggle
 * entries, and returns the edited group when the toolbar Save item is tapped. onCreate copies the
 * FilterInfo array from the launching intent and turns an empty selection into a full one. The
 * adapter draws rows from that array and from mAllSelect. Row clicks change the array in place,
 * then call selectAll or checkAllToBeSelected to keep mAllSelect in step and redraw. Save sends
 * the array and the group index back as the activity result.
 */
package com.pelnonix.android.ypmobile.srp;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.data.FilterInfo;
import com.pelnonix.androidtablet.ypmobile.R;

public class FilterGroupOptionsActivity extends YPContainerActivity implements View.OnClickListener {

    /**
     * Shared by the adapter and the activity; the selected flags are changed in place, and this
     * same array is returned on Save.
     */
    private FilterInfo[] mFilterGroup;
    /**
     * Read from the intent and handed back unchanged as filterResultGroupIndex, so the caller
     * knows which group was edited.
     */
    private int mIndex;
    /**
     * True when every entry is selected; it drives the "All" row's checkmark and stops individual
     * rows from being shown in bold.
     */
    private boolean mAllSelect;

    private class FilterOptionsViewHolder extends RecyclerView.ViewHolder {

        LinearLayout filterLayout;
        TextView filterOptionView;
        ImageView filterSelected;

        FilterOptionsViewHolder(View v) {
            super(v);
            filterLayout = (LinearLayout) v.findViewById(R.id.filter_layout);
            filterOptionView = (TextView) v.findViewById(R.id.filter_option);
            filterSelected = (ImageView) v.findViewById(R.id.filter_selected);
        }
    }

    private class FilterOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.filter_group_option_view, null);
            FilterOptionsViewHolder vh = new FilterOptionsViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FilterOptionsViewHolder filterViewHolder = (FilterOptionsViewHolder) holder;
            // Row 0 is the "All" option; the filter rows follow it, tagged with their index
            if (position == 0) {
                filterViewHolder.filterOptionView.setText("All");
                filterViewHolder.filterSelected.setVisibility(mAllSelect ?
                        View.VISIBLE : View.GONE);
                if (mAllSelect) {
                    filterViewHolder.filterOptionView.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    filterViewHolder.filterOptionView.setTypeface(Typeface.DEFAULT);
                }
                // The tag -1 tells the click handler this is the "All" row; filter rows store
                // their array index instead, so position 3 gets tag 2.
                filterViewHolder.filterSelected.setTag(-1);
            } else {
                filterViewHolder.filterOptionView.setText(mFilterGroup[position - 1].label);
                filterViewHolder.filterSelected.setVisibility(mFilterGroup[position - 1].selected ?
                        View.VISIBLE : View.GONE);
                // While "All" is on, each row still shows its checkmark but keeps a plain
                // typeface, so only the "All" row appears bold.
                if (mFilterGroup[position - 1].selected && !mAllSelect) {
                    filterViewHolder.filterOptionView.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    filterViewHolder.filterOptionView.setTypeface(Typeface.DEFAULT);
                }
                filterViewHolder.filterSelected.setTag(position - 1);
            }
            // The layout carries its holder so the listener can reach this row's views; the
            // listener is replaced on every bind because holders are recycled across positions.
            filterViewHolder.filterLayout.setTag(filterViewHolder);
            filterViewHolder.filterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterOptionsViewHolder filterViewHolder =
                            (FilterOptionsViewHolder) v.getTag();
                    ImageView filterSelected =
                            filterViewHolder.filterSelected;
                    TextView filterOptionView =
                            filterViewHolder.filterOptionView;
                    // The checkmark's visibility is read as the current state and flipped. A
                    // single-row toggle redraws only that row unless the "All" state changes: with
                    // three options all on, turning one off makes mAllSelect false and triggers a
                    // full redraw.
                    if (filterSelected.getVisibility() == View.VISIBLE) {
                        filterSelected.setVisibility(View.GONE);
                        if ((int) filterSelected.getTag() == -1) {
                            selectAll(false);
                        } else {
                            mFilterGroup[(int) filterSelected.getTag()].selected = false;
                            filterOptionView.setTypeface(Typeface.DEFAULT);
                            checkAllToBeSelected();
                        }
                    } else {
                        filterSelected.setVisibility(View.VISIBLE);
                        if ((int) filterSelected.getTag() == -1) {
                            selectAll(true);
                        } else {
                            mFilterGroup[(int) filterSelected.getTag()].selected = true;
                            filterOptionView.setTypeface(Typeface.DEFAULT_BOLD);
                            checkAllToBeSelected();
                        }
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // One extra row for the leading "All" entry.
            return mFilterGroup.length + 1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_options);
        Parcelable[] filterGroup =
                getIntent().getParcelableArrayExtra("filterGroup");
        if (filterGroup != null) {
            mFilterGroup = new FilterInfo[filterGroup.length];
            for (int i = 0; i < filterGroup.length; i++) {
                mFilterGroup[i] = (FilterInfo) filterGroup[i];
            }
        }

        mIndex = getIntent().getIntExtra("filterGroupIndex", 0);
        // Counts the selected entries. None selected is treated the same as all selected: with 0
        // of 4 selected, all four flags become true and mAllSelect becomes true.
        int selected = 0;
        for (int i = 0; i < mFilterGroup.length; i++) {
            if (mFilterGroup[i].selected) {
                selected++;
            }
        }
        if (selected == mFilterGroup.length) {
            mAllSelect = true;
        }
        if (selected == 0) {
            mAllSelect = true;
            for (int i = 0; i < mFilterGroup.length; i++) {
                mFilterGroup[i].selected = true;
            }
        }
        getActionBarToolbar();
        setDualToolBarItemsVisibility();
        RecyclerView filterOptionsRecyclerView =
                (RecyclerView) findViewById(R.id.filter_options_recycler_view);
        filterOptionsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        filterOptionsRecyclerView.setAdapter(new FilterOptionsAdapter());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setDualToolBarItemsVisibility() {
        // The title comes from the first entry's group, so this needs at least one entry in the
        // array.
        showDualActionToolBarItem(R.id.toolbar_center_title_item, mFilterGroup[0].group, this, true);
        showDualActionToolBarItem(R.id.toolbar_right_menu_item, getString(R.string.save), this, true);
        showDualActionToolBarItem(R.id.toolbar_left_menu_item, " ", this, true);
        enableToolbarBackButton();
        hideDefaultToolbarTitle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the right-hand Save item is handled here. The result carries the array as
            // changed during this screen.
            case R.id.toolbar_right_menu_item:
                Intent data = new Intent();

                data.putExtra("filterUpdatedGroup", mFilterGroup);
                data.putExtra("filterResultGroupIndex", mIndex);
                FilterGroupOptionsActivity.this.setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    /**
     * The scan stops at the first unselected entry, so i reaches the array length only when every
     * entry is selected. An empty array therefore counts as all selected. The list is redrawn only
     * when the flag actually flips, because the "All" checkmark and every row's bold state depend
     * on it.
     */
    private void checkAllToBeSelected() {
        boolean oldAllSelect = mAllSelect;
        int i;
        for (i = 0; i < mFilterGroup.length; i++) {
            if (!mFilterGroup[i].selected) {
                break;
            }
        }
        mAllSelect = (i == mFilterGroup.length);
        if (oldAllSelect != mAllSelect) {
            RecyclerView filterOptionsRecyclerView =
                    (RecyclerView) findViewById(R.id.filter_options_recycler_view);
            filterOptionsRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Sets every entry and mAllSelect to the same value, then always redraws, because every row's
     * checkmark and typeface change. Turning "All" off leaves no entry selected.
     */
    private void selectAll(boolean select) {
        for (int i = 0; i < mFilterGroup.length; i++) {
            mFilterGroup[i].selected = select;
        }
        mAllSelect = select;
        RecyclerView filterOptionsRecyclerView =
                (RecyclerView) findViewById(R.id.filter_options_recycler_view);
        filterOptionsRecyclerView.getAdapter().notifyDataSetChanged();
    }

}
