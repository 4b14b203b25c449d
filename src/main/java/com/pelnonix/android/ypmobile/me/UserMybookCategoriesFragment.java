/*
 * Shows the user's favourite categories in a bottom sheet and passes the one tapped back to the
 * host. newInstance stores the list in the arguments. onViewCreated keeps categories that have a
 * name and a positive count and are not named "Coupons", and gives them to the adapter. A tap
 * reaches onCategoryClickedListener through the adapter; it forwards the category to the host's
 * OnCategorySelectedListener and closes the sheet.
 */
package com.pelnonix.android.ypmobile.me;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelnonix.android.ypmobile.data.FavoriteCategory;
import com.pelnonix.android.ypmobile.util.Typefaces;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;

public class UserMybookCategoriesFragment extends BottomSheetDialogFragment
        implements UserMybookCategoryAdapter.OnCategoryItemClickedListener {

    private UserMybookCategoryAdapter mCategoryAdapter;
    private RecyclerView myBookCategoryRecyclerView;
    private OnCategorySelectedListener onCategorySelectedListener;
    private TextView mClose;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement OnCategorySelectedListener; otherwise attaching
            // fails with a ClassCastException.
            onCategorySelectedListener = (OnCategorySelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("UserMybookActivity must implement OnCategorySelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the root must be a LinearLayout to match the cast.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.view_mybook_categories, null);
        mClose = (TextView) view.findViewById(R.id.category_title_cancel);
        mCategoryAdapter = new UserMybookCategoryAdapter(getActivity(), this);
        myBookCategoryRecyclerView = (RecyclerView) view.findViewById(R.id.mybook_categories_list);
        myBookCategoryRecyclerView.setAdapter(mCategoryAdapter);
        myBookCategoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        Typeface typeFace = Typefaces.get(getActivity(), "Roboto-Regular.ttf");
        TextView title = (TextView) view.findViewById(R.id.category_title);
        title.setTypeface(typeFace);
        mClose.setTypeface(typeFace);
        return view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();

        // If the list is missing or empty, setData is not called and the adapter keeps its own
        // empty list.
        if (bundle != null && bundle.containsKey("categories_data")) {
            ArrayList<FavoriteCategory> data = bundle.getParcelableArrayList("categories_data");
            ArrayList<FavoriteCategory> validData = null;
            if (data != null && data.size() > 0) {
                validData = new ArrayList<>();
                for (FavoriteCategory category : data) {
                    if (category.name != null && category.count > 0) {
                        // Entries named exactly "Coupons" are never listed, whatever their count.
                        if (!category.name.equals("Coupons")) {
                            validData.add(category);
                        }
                    }
                }
                mCategoryAdapter.setData(validData);
            }
        }

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static UserMybookCategoriesFragment newInstance(ArrayList<FavoriteCategory> categories) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("categories_data", categories);
        UserMybookCategoriesFragment fragment = new UserMybookCategoriesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCategoryClickedListener(FavoriteCategory category) {
        // The host is told before the sheet dismisses itself, so each tap gives one selection.
        onCategorySelectedListener.onCategorySelected(category);
        dismiss();
    }

    public interface OnCategorySelectedListener {
        void onCategorySelected(FavoriteCategory category);
    }

}
