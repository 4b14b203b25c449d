/*
 * Binds a list of favourite categories to a RecyclerView, one row per category showing its name
 * and count, and reports row taps through OnCategoryItemClickedListener. The list starts empty and
 * setData replaces it. Each bind attaches a click listener that captures that row's category.
 */
package com.pelnonix.android.ypmobile.me;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.android.ypmobile.data.FavoriteCategory;
import com.pelnonix.android.ypmobile.util.Typefaces;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.List;

public class UserMybookCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<FavoriteCategory> mCategoriesList;
    private Context mContext;
    public OnCategoryItemClickedListener mOnCategoryItemClickedListener;

    public UserMybookCategoryAdapter(Context context, OnCategoryItemClickedListener onCategoryItemClickedListener) {
        mContext = context;
        mCategoriesList = new ArrayList<>();
        this.mOnCategoryItemClickedListener = onCategoryItemClickedListener;
    }

    public void setData(List<FavoriteCategory> data) {
        // Stores the caller's list itself rather than a copy. It must not be null, since
        // getItemCount reads its size.
        mCategoriesList = data;
        notifyDataSetChanged();
    }
    private View inflateView(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflateView(parent, R.layout.view_mybook_category_item);
            return new MyBookCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final FavoriteCategory category = mCategoriesList.get(position);
            MyBookCategoryViewHolder mCategoryViewHolder = (MyBookCategoryViewHolder) holder;
            // Rows read as the name followed by the count in parentheses, for example "Food (3)".
            mCategoryViewHolder.myBookCategoryName.setText(category.name + " (" + category.count + ")");
            // A new listener is set on each bind, so a recycled row reports the category it shows
            // now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnCategoryItemClickedListener.onCategoryClickedListener(category);
                }
            });
    }

    @Override
    public int getItemCount() {
        return mCategoriesList.size();
    }

    /**
     * An inner class, so it can use the adapter's context to load the typeface for each new
     * holder.
     */
    public class MyBookCategoryViewHolder extends RecyclerView.ViewHolder {

        TextView myBookCategoryName;
        public MyBookCategoryViewHolder(View itemView) {
            super(itemView);
            myBookCategoryName = (TextView) itemView.findViewById(R.id.category_name);
            Typeface typeFace = Typefaces.get(mContext, "Roboto-Regular.ttf");
            myBookCategoryName.setTypeface(typeFace);
        }
    }

    public interface OnCategoryItemClickedListener {
        void onCategoryClickedListener(FavoriteCategory category);
    }
}
