/*
 * Shows a bottom sheet where the user picks which favorite categories a business belongs to, and
 * then saves, clears or cancels that choice. Setup registers with the MyBook session, asks
 * FavoriteOrganizeTasks to fetch the category list, and shows a fixed placeholder row. When the
 * session reports an "organize" change, updateCategories replaces the placeholder with real rows.
 * Row clicks edit mCategories, and Save is enabled only while that selection's sorted codes differ
 * from the snapshot taken at setup. Save and Remove hand the selection to the tasks object, which
 * calls back toastAndFinish to close the sheet; the session listener is dropped again on dismiss.
 */
package com.pelnonix.android.ypmobile.favorite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelnonix.android.ypmobile.YPBroadcast;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.FavoriteCategory;
import com.pelnonix.android.ypmobile.data.Session;
import com.pelnonix.android.ypmobile.data.session.MyBookSession;
import com.pelnonix.android.ypmobile.intent.AddFavoriteCategoryIntent;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.util.LogUtil;
import com.pelnonix.android.ypmobile.view.FavoriteOrganizeCollectionItem;
import com.pelnonix.android.ypmobile.view.FavoriteOrganizeListItem;
import com.pelnonix.android.ypmobile.view.FavoriteOrganizeRemoveItem;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements both callback interfaces of FavoriteOrganizeTasks itself, so the spinner, activity
 * launches and the final close all come back through this fragment.
 */
public class FavoriteOrganizeBottomSheetFragment extends BottomSheetDialogFragment implements FavoriteOrganizeTasks.OnShowProgressListener, View.OnClickListener, Session.Listener, FavoriteOrganizeTasks.ActivityInterface {

    /**
     * Request code for the add-category screen; because it is non-negative, startMyBookActivity
     * starts that screen for a result, which returns to onActivityResult.
     */
    private static final int REQUEST_ADD_CATEGORY = 1;

    private Business mBusiness;
    /**
     * Working selection of categories for the business; rows are checked by code membership in
     * this list, and Save sends exactly this list.
     */
    private ArrayList<FavoriteCategory> mCategories;
    /**
     * Sorted codes of the selection as it stood at the end of setup, used only to decide whether
     * Save has anything to send.
     */
    private ArrayList<String> mCategoryCodes;
    private View mContentView;
    private ViewGroup mCategoryRows;
    private TextView mMybookOrganizeError;
    private ProgressBar mProgressBar;
    /**
     * Row that clears every selection; it is attached only while mCategories is non-empty, and is
     * added or removed as the count moves between zero and one.
     */
    private View mRemoveItemView;
    private FavoriteOrganizeTasks mFavoriteOrganizeTasks;
    /**
     * Page name sent with every analytics event from this sheet.
     */
    private String mPageName;

    /**
     * Packs the business, its current categories and the flags into the fragment arguments;
     * setupDialog reads the business, categories, selectPrimary and page name back by the same
     * keys.
     */
    public static FavoriteOrganizeBottomSheetFragment newInstance(Business business, int position, ArrayList<FavoriteCategory> businessCategories, boolean selectPrimary, String pageName) {
        FavoriteOrganizeBottomSheetFragment fragment = new FavoriteOrganizeBottomSheetFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("business_categories", businessCategories);
        args.putParcelable("business", business);
        args.putInt("business_position", position);
        args.putBoolean("selectPrimary", selectPrimary);
        args.putString("admsPagename", pageName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        Data.myBookSession().addListener(this);
        // The tasks object is built and the categories request queued before the layout is
        // inflated; the result arrives later through the session listener registered just above.
        mFavoriteOrganizeTasks  = new FavoriteOrganizeTasks(getActivity(), this, this);
        mFavoriteOrganizeTasks.requestCategories();
        View contentView = View.inflate(getContext(), R.layout.fragment_mybook_organize, null);
        dialog.setContentView(contentView);
        mContentView = contentView;

        Bundle args = getArguments();
        // selectPrimary only takes effect inside the args block, so with no arguments the
        // description text stays as the layout sets it.
        boolean selectPrimary = true;
        if (args != null){
            mBusiness = args.getParcelable("business");
            mCategories = args.getParcelableArrayList("business_categories");
            selectPrimary = args.getBoolean("selectPrimary");
            mPageName = args.getString("admsPagename");
            if (selectPrimary){
                TextView textView = (TextView) contentView.findViewById(R.id.mybook_organize_description);
                textView.setText(ORGANIZE_HINT);
            }
        }
        // A null categories argument yields a fresh empty selection.
        if(mCategories==null){
            mCategories = new ArrayList<>();
            mCategoryCodes = new ArrayList<>();
        }
        // Collections already stored on the business are appended to the selection, so they show
        // as checked once the rows are built.
        if (mBusiness.collections != null) {
            Collections.addAll(mCategories, mBusiness.collections);
        }
        // The content view's parent is the bottom-sheet container, whose CoordinatorLayout
        // behavior controls how far the sheet opens; the fixed peek height is applied only when
        // that behavior is a BottomSheetBehavior.
        View parentView = (View) contentView.getParent();
        CoordinatorLayout.LayoutParams layoutParams = ((CoordinatorLayout.LayoutParams) parentView.getLayoutParams());
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if( behavior instanceof BottomSheetBehavior) {
            BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) behavior;
            bottomSheetBehavior.setPeekHeight(1500);
        }
        mMybookOrganizeError = (TextView) contentView.findViewById(R.id.mybook_organize_error);
        mProgressBar = (ProgressBar) contentView.findViewById(R.id.mybook_organize_spinner);
        contentView.findViewById(R.id.mybook_organize_cancel).setOnClickListener(this);
        // Save starts disabled because nothing differs from the snapshot yet.
        enabledSave(false);
        // Real rows go into this container, which stays hidden until updateCategories runs;
        // meanwhile the loading container with its placeholders is shown.
        mCategoryRows = (ViewGroup) contentView.findViewById(R.id.mybook_organize_row_one);
        mContentView.findViewById(R.id.mybook_organize_row_one).setVisibility(View.GONE);
        mContentView.findViewById(R.id.mybook_organize_loading).setVisibility(View.VISIBLE);
        // The snapshot is taken after business.collections are merged in, so those categories
        // count as unchanged.
        mCategoryCodes = sortedArray(mCategories);
        updateCategoryLoading();
    }

    private void updateCategoryLoading(){
        // Placeholder labels for the loading state; the loop reads totalLoadingColumn entries, so
        // this array must hold at least that many.
        String[] loadingStr = new String[]{"Car", "Community", "Food", "Health", "Home", " Other", "Pets", "Services", "Shopping", "Travel"};
        int totalLoadingColumn = 10;
        View contentView = mContentView;
        LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.mybook_organize_loading);
        // The add-category item here is live, with this fragment as its listener. The ten name
        // items below have no listener and a zero count, so they cannot change the selection.
        linearLayout.addView(createAddCategoryItem());

        for (int i=0; i < totalLoadingColumn; i++){
            String loadingName = loadingStr[i];
            FavoriteOrganizeListItem gridItem = new FavoriteOrganizeListItem(getContext());
            gridItem.setText(loadingName, 0);
            gridItem.setChecked(false);
            linearLayout.addView(gridItem);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Pairs with addListener in setupDialog; without it the session would keep this fragment
        // and rebuild rows on a dismissed sheet.
        super.onDismiss(dialog);
        Data.myBookSession().removeListener(this);
    }

    @Override
    public void showProgressBar(boolean showBar) {
        // Called from the tasks object's spinner step, which surrounds both the category fetch and
        // the send.
        mProgressBar.setVisibility(showBar ?View.VISIBLE : View.GONE);
    }

    /**
     * In-place exchange sort by name, case-sensitive through String.compareTo, O(n²); a pair is
     * never swapped when either name is null. Example: [Pets, Food, Car] becomes [Food, Pets,
     * Car], then [Car, Pets, Food] after i=0, and [Car, Food, Pets] after i=1.
     */
    private void organizeAlphabetically(FavoriteCategory[] array){
        for (int i=0; i<array.length; i++)
        {
            for(int m=i+1; m<array.length; m++)
            {
                if(array[i].name!=null&&array[m].name!=null&&array[i].name.compareTo(array[m].name) > 0)
                {
                    FavoriteCategory tmp = array[i];
                    array[i]=array[m];
                    array[m]=tmp;
                }
            }
        }
    }

    /**
     * Rebuilds the rows from the session's category list. The list is put in alphabetical order
     * and current selections are moved to the front; then come one add item, one row per category
     * and, when something is selected, the remove item.
     */
    private void updateCategories() {
        FavoriteCategory[] categories = Data.myBookSession().getOrganize();
        organizeAlphabetically(categories);
        // An empty list shows the error text and leaves the row container as it was, because the
        // rebuild below only runs for a non-empty list.
        mMybookOrganizeError.setVisibility(categories.length == 0 ? View.VISIBLE : View.GONE);
        mContentView.findViewById(R.id.mybook_organize_row_one).setVisibility(View.VISIBLE);
        mContentView.findViewById(R.id.mybook_organize_loading).setVisibility(View.GONE);


        if (categories.length > 0) {
            // Clearing first lets this run again, for example after a new category is added,
            // without duplicating rows.
            mCategoryRows.removeAllViews();

            // Put the current categories at the top.
            if (mCategories != null && mCategories.size() > 0) {
                // For each current category in order, its match at j is rotated to slot pos. This
                // shifts entries pos..j-1 down by one. Example: [A,B,C,D] with current [C] gives
                // pos=0, j=2 and the result [C,A,B,D]. Selected categories therefore lead, in
                // mCategories order, and the rest stay alphabetical.
                int categoryCount = mCategories.size();
                int pos = 0;
                for (int i = 0; i < categoryCount; i++) {
                    FavoriteCategory cur = mCategories.get(i);
                    for (int j = pos; j < categories.length; j++) {
                        if (cur.code.equals(categories[j].code)) {
                            FavoriteCategory tmp = categories[j];
                            // move everything between pos and j down one.
                            int shiftCount = j - pos;
                            // arraycopy rejects a negative length, so when j < pos the shift is
                            // skipped.
                            if (shiftCount >= 0) {
                                System.arraycopy(categories, pos, categories, pos + 1, shiftCount);
                            }
                            categories[pos++] = tmp;
                            break;
                        }
                    }
                }
            }

            FavoriteCategory category;
            FavoriteOrganizeListItem gridItem;
            LinearLayout.LayoutParams layoutParams;

            // The add-category item leads the row. The casts assume mCategoryRows is a
            // LinearLayout, which gives its children LinearLayout.LayoutParams; a weight of 1 on
            // each item shares the space evenly.
            View v = createAddCategoryItem();
            mCategoryRows.addView(v);
            layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
            layoutParams.weight = 1.0f;

            for (int i = 0, c = categories.length; i < c; i++) {
                category = categories[i];
                gridItem = new FavoriteOrganizeListItem(getActivity());
                gridItem.setOnClickListener(LogClickListener.get(this));
                // All category items share this id, so onClick sends them to onClickItem, which
                // finds the category through the tag.
                gridItem.setId(R.id.mybook_organize_griditem);
                gridItem.setText(category.name, category.count);
                gridItem.setTag(category);
                gridItem.setCountVisibility(true);
                // Checked by code match rather than object identity, since the selection comes
                // from arguments and the list comes from the session.
                gridItem.setChecked(categoriesContain(category));
                mCategoryRows.addView(gridItem);
                layoutParams = (LinearLayout.LayoutParams) gridItem.getLayoutParams();
                layoutParams.weight = 1.0f;
            }

            // A fresh remove item is made on each rebuild; it replaces the reference that
            // onClickItem and categoriesRemove use to attach and detach it.
            mRemoveItemView = createRemoveMyBookItem();
            if(mCategories.size() >0)
                mCategoryRows.addView(mRemoveItemView);
        }
    }

    /**
     * Linear scan by code; returns false on an empty selection.
     */
    private boolean categoriesContain(FavoriteCategory category) {
        for (FavoriteCategory favoriteCategory : mCategories) {
            if (favoriteCategory.code.equals(category.code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first entry with the same code, then stops; if that empties the selection,
     * the remove item is detached. When no entry matches, nothing changes.
     */
    private void categoriesRemove(FavoriteCategory category) {
        FavoriteCategory tmpCategory;
        int size = mCategories.size();
        for (int i = 0; i < size; i++) {
            tmpCategory = mCategories.get(i);
            if (tmpCategory.code.equals(category.code)) {
                mCategories.remove(i);

                if(mCategories.size() == 0) {
                    mCategoryRows.removeView(mRemoveItemView);
                }
                return;
            }
        }
    }

    /**
     * The listener sits on the item's inner layout, so onClick dispatches on that inner view's id.
     */
    private View createAddCategoryItem() {
        FavoriteOrganizeCollectionItem item = new FavoriteOrganizeCollectionItem(getContext());
        item.getOverallLayout().setOnClickListener(this);
        return item;
    }

    private View createRemoveMyBookItem() {
        FavoriteOrganizeRemoveItem item = new FavoriteOrganizeRemoveItem(getContext());
        item.getOverallLayout().setOnClickListener(this);
        return item;
    }

    @Override
    public void onClick(View v) {
        // Remove clears the selection and then saves the now-empty list, which the tasks object
        // turns into a delete of the business from MyBook.
        switch (v.getId()) {
            case R.id.listitem_mybook_add_collection:
                onClickAddCategory(v);
                break;
            case R.id.mybook_organize_cancel:
                onClickCancel(v);
                break;
            case R.id.mybook_organize_save:
                onClickSave();
                break;
            case R.id.mybook_organize_griditem:
                onClickItem(v);
                break;
            case R.id.mybook_organize_remove:
                onClickRemoveLink();
                onClickSave();
                break;
        }

        // Runs after the action for every click, but logClick itself only reports cancel and save.
        logClick(v.getId(), v.getTag());
    }

    private void onClickCancel(View v) {
        dismiss();
    }

    /**
     * Sends a copy of the selection as an array with position -1; the tasks object later calls
     * toastAndFinish, which closes the sheet. myBookChanged is broadcast here right after the send
     * is handed off.
     */
    private void onClickSave() {
        // Send our list back to the server.
        FavoriteCategory[] categories = new FavoriteCategory[mCategories.size()];
        mCategories.toArray(categories);
        mFavoriteOrganizeTasks.sendCategories(categories, mBusiness, -1);
        YPBroadcast.myBookChanged(getContext());
    }

    /**
     * Toggles the tapped row and mirrors it into mCategories; the remove item appears when the
     * first category is selected. Save is then enabled only if the sorted codes differ from the
     * setup snapshot. Example: with snapshot [food, pets], unchecking pets gives [food] and
     * enables Save; checking pets again gives [food, pets] and disables it.
     */
    private void onClickItem(View v) {
        FavoriteCategory category = (FavoriteCategory) v.getTag();
        FavoriteOrganizeListItem gridItem = (FavoriteOrganizeListItem) v;
        gridItem.setChecked(!gridItem.isChecked());

        if (gridItem.isChecked()) {
            mCategories.add(category);
            logMyBookCollectionSelect(true);

            if(mCategories.size() == 1) {
                mCategoryRows.addView(mRemoveItemView);
            }
        } else {
            categoriesRemove(category);
            logMyBookCollectionSelect(false);
        }
        if(mCategoryCodes.equals(sortedArray(mCategories))){
            enabledSave(false);
        }else {
            enabledSave(true);
        }

    }

    /**
     * Returns the codes in lexicographic order with duplicates kept, so comparing two results
     * ignores selection order but not counts.
     */
    private ArrayList<String> sortedArray(ArrayList<FavoriteCategory> categories){
        ArrayList<String> codeCategories = new ArrayList<>();
        for (FavoriteCategory category : categories){
            codeCategories.add(category.code);
        }
        Collections.sort(codeCategories, String::compareTo);
        return codeCategories;
    }

    /**
     * Disabling drops the click listener instead of disabling the view, so a grey Save stays in
     * place but no longer reaches onClick.
     */
    private void enabledSave(boolean able){
        mContentView.findViewById(R.id.mybook_organize_save).setOnClickListener(able? this: null);
        int textColor = able? Color.WHITE: Color.LTGRAY;
        ((TextView) mContentView.findViewById(R.id.mybook_organize_save)).setTextColor(textColor);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ADD_CATEGORY:
                onActivityResultAddCategory(resultCode, data);
                break;
        }
    }

    /**
     * A category created on the add screen goes first in the selection, so the rotation in
     * updateCategories places it at the top. The list is fetched again so the new row exists, and
     * Save is enabled because the selection now differs.
     */
    private void onActivityResultAddCategory(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            FavoriteCategory category = data.getParcelableExtra("category");
            mCategories.add(0, category);
            mFavoriteOrganizeTasks.requestCategories();
            enabledSave(true);
        }
    }


    /**
     * The launch goes through the tasks object, which checks sign-in first and then calls
     * startMyBookActivity with REQUEST_ADD_CATEGORY.
     */
    private void onClickAddCategory(View v) {
        Intent intent = new AddFavoriteCategoryIntent(getActivity());
        mFavoriteOrganizeTasks.signInBeforeLaunch(intent, REQUEST_ADD_CATEGORY);
        logMyBookCollectionAddCustom();
    }

    /**
     * Unchecks every checked category row, drops it from mCategories, and then broadcasts the
     * removal with position -1. The remove item is detached first, so the loop only sees the add
     * item and the category rows.
     */
    private void onClickRemoveLink() {
        mCategoryRows.removeView(mRemoveItemView);
        for(int i=0; i<mCategoryRows.getChildCount(); i++) {
            View categoryItemView = mCategoryRows.getChildAt(i);
            if(categoryItemView instanceof FavoriteOrganizeListItem) {
                FavoriteOrganizeListItem favoriteOrganizeListItem = (FavoriteOrganizeListItem) categoryItemView;
                if(favoriteOrganizeListItem.isChecked()) {
                    favoriteOrganizeListItem.setChecked(false);
                    categoriesRemove((FavoriteCategory) categoryItemView.getTag());
                }
            }
        }
        YPBroadcast.myBookBusinessRemoved(getContext(), mBusiness, -1);

    }

    /**
     * A negative code, which the tasks object uses when none is given, starts the activity without
     * expecting a result.
     */
    @Override
    public void startMyBookActivity(Intent intent, int requestCode) {
        if (requestCode >= 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void toastAndFinish(CharSequence toastMessage, Intent data, int resultCode) {
        if (toastMessage != null) {
            Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();
        }
        if (data != null) {
            getActivity().setResult(resultCode, data);
        }
        dismiss();
    }

    @Override
    public void onSessionChanged(Session session, String what) {
        if (session instanceof MyBookSession) {
            if ("organize".equals(what)) {
                updateCategories();
            }
        }

    }


    /**
     * Description text shown when selectPrimary is set.
     */
    private static final String ORGANIZE_HINT = "Organize";


    /**
     * Only cancel and save produce events; any other id leaves both bundles null and logs nothing.
     * Both events report the page name, and the save event also carries the business.
     */
    private void logClick(int viewId, Object... data) {
        Business business = mBusiness;
        String pageName = mPageName;
        Bundle admsParams = null;
        Bundle ypcstParams = null;

        switch (viewId) {

            case R.id.mybook_organize_cancel:
                admsParams = new Bundle();
                admsParams.putString("prop6", "265");
                admsParams.putString("eVar6", "265");
                admsParams.putString("prop8", pageName);
                admsParams.putString("eVar8", pageName);

                ypcstParams = new Bundle();
                ypcstParams.putString("linkType", "265");
                break;

            case R.id.mybook_organize_save:
                admsParams = new Bundle();
                admsParams.putString("prop6", "1898");
                admsParams.putString("eVar6", "1898");
                admsParams.putString("prop8", pageName);
                admsParams.putString("eVar8", pageName);

                ypcstParams = new Bundle();
                ypcstParams.putString("linkType", "1898");
                ypcstParams.putParcelable("business", business);
                break;
        }

        if (admsParams != null) {
            Log.admsClick(getContext(), admsParams);
        }
        if (ypcstParams != null) {
            Log.ypcstClick(getContext(), ypcstParams);
        }
    }

    /**
     * Reports the add-category tap with the page name and the business's category code.
     */
    private void logMyBookCollectionAddCustom() {
        Business business = mBusiness;
        String pageName = mPageName;

        Bundle admsParams = new Bundle();
        admsParams.putString("prop6", "537");
        admsParams.putString("eVar6", "537");
        admsParams.putString("prop8", pageName);
        admsParams.putString("eVar8", pageName);
        admsParams.putString("prop65", LogUtil.getCategoryCode(business));

        Log.admsClick(getContext(), admsParams);

        Bundle ypcstParams = new Bundle();
        ypcstParams.putString("linkType", "537");

        Log.ypcstClick(getContext(), ypcstParams);
    }

    /**
     * Selecting and deselecting use different link codes; the other fields match the add-category
     * event.
     */
    private void logMyBookCollectionSelect(boolean add) {
        Business business = mBusiness;
        String pageName = mPageName;
        String linkType = add ? "477" : "515";

        Bundle admsParams = new Bundle();
        admsParams.putString("prop6", linkType);
        admsParams.putString("eVar6", linkType);
        admsParams.putString("prop8", pageName);
        admsParams.putString("eVar8", pageName);
        admsParams.putString("prop65", LogUtil.getCategoryCode(business));

        Log.admsClick(getContext(), admsParams);

        Bundle ypcstParams = new Bundle();
        ypcstParams.putString("linkType", linkType);

        Log.ypcstClick(getContext(), ypcstParams);
    }




}
