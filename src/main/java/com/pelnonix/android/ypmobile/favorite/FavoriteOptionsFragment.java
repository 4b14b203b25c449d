/*
 * Shows a bottom-sheet action menu for one favorites collection passed in through the arguments.
 * setupDialog inflates the layout and sizes the sheet to a fraction of the screen height. It shows
 * the add, edit and delete actions only for user-defined collections, and it registers a local
 * broadcast receiver. Tapping an action forwards to the listener from setOnOptionsClickListener
 * and then closes the sheet. A favorite-added or favorite-removed broadcast also closes it, and
 * onDismiss unregisters the receiver. A separate dialog-button handler stores the user's
 * save-to-MyBook choice.
 */
package com.pelnonix.android.ypmobile.favorite;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.FavoriteCategory;
import com.pelnonix.androidtablet.ypmobile.R;

public class FavoriteOptionsFragment extends BottomSheetDialogFragment implements View.OnClickListener, DialogInterface.OnClickListener {

    private View mView;
    private FavoriteCategory mCurrentCategory;
    private OnOptionsClickListener mOnOptionsClickListener;
    private MyBookBroadcastReceiver mMyBookBroadcastReceiver;

    /**
     * Stores the category under the myBookCategory key that setupDialog reads back. Creating the
     * fragment without this factory leaves mCurrentCategory null, so the sheet shows only the
     * small height and no custom actions.
     */
    public static FavoriteOptionsFragment newInstance(FavoriteCategory category) {
        FavoriteOptionsFragment favoriteOptionsFragment = new FavoriteOptionsFragment();
        Bundle args = new Bundle();
        args.putParcelable("myBookCategory", category);
        favoriteOptionsFragment.setArguments(args);
        return favoriteOptionsFragment;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // A missing bundle simply leaves the category unset. The later checks treat that like a
        // non-user-defined collection.
        Bundle extras = getArguments();
        if (extras != null) {
            mCurrentCategory = extras.getParcelable("myBookCategory");
        }

        View view = View.inflate(getContext(), R.layout.favorite_action_sheet, null);
        dialog.setContentView(view);

        mView = view;
        // User-defined collections show extra actions, so the sheet needs more height
        double ratio = 0.11;
        // The type is lowercased before comparing, so USER_DEFINED or User_Defined match as well.
        if (mCurrentCategory != null && mCurrentCategory.type.toLowerCase().equals("user_defined")) {
            ratio = 0.28;
        }

        // The inflated view's parent is the sheet container inside a CoordinatorLayout, and its
        // layout params carry the BottomSheetBehavior whose peek height is set here. On a
        // 2000-pixel-high screen the peek is about 220 pixels for other types and 560 for
        // user-defined ones.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setPeekHeight((int) (ViewUtil.getScreenHeight() * ratio));
        }

        // The inner layout gets the same computed height as the peek, so the content area matches
        // the visible part of the sheet.
        ViewGroup.LayoutParams lp = mView.findViewById(R.id.favorite_action_sheet_layout).getLayoutParams();
        lp.height = (int) (ViewUtil.getScreenHeight() * ratio);
        mView.findViewById(R.id.favorite_action_sheet_layout).setLayoutParams(lp);

        View customActionsView = mView.findViewById(R.id.collections_custom_actions);
        customActionsView.setVisibility((mCurrentCategory != null && mCurrentCategory.type.toLowerCase().equals("user_defined")) ? View.VISIBLE : View.GONE);

        mView.findViewById(R.id.custom_actions_add_business).setOnClickListener(this);
        mView.findViewById(R.id.custom_actions_edit_collection_button).setOnClickListener(this);
        mView.findViewById(R.id.custom_actions_delete_collection_button).setOnClickListener(this);

        // If setupDialog runs again on this fragment, the earlier receiver is unregistered first.
        // Without this, two receivers would stay registered and the first one would never be
        // removed.
        if (mMyBookBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMyBookBroadcastReceiver);
        }
        MyBookBroadcastReceiver myBookBroadcastReceiver = new MyBookBroadcastReceiver();
        mMyBookBroadcastReceiver = myBookBroadcastReceiver;
        IntentFilter myBookBroadcastFilter = new IntentFilter();
        myBookBroadcastFilter.addAction("com.pelnonix.android.FAVORITE_BUSINESS_ADDED");
        myBookBroadcastFilter.addAction("com.pelnonix.android.FAVORITE_BUSINESS_REMOVED");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(myBookBroadcastReceiver, myBookBroadcastFilter);
    }

    public void setOnOptionsClickListener(OnOptionsClickListener onOptionsClickListener) {
        mOnOptionsClickListener = onOptionsClickListener;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (mMyBookBroadcastReceiver != null) {
            // Unregisters through the dialog's context, then clears the field so a later dismiss
            // skips the unregister call.
            LocalBroadcastManager.getInstance(((Dialog) dialogInterface).getContext()).unregisterReceiver(mMyBookBroadcastReceiver);
            mMyBookBroadcastReceiver = null;
        }
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onClick(View view) {
        // Each action calls the listener before dismissing. The listener is called without a null
        // check, so it must be set before the user can tap.
        switch(view.getId()) {
            case R.id.custom_actions_add_business:
                mOnOptionsClickListener.onAddBusiness();
                dismiss();
                break;
            case R.id.custom_actions_edit_collection_button:
                mOnOptionsClickListener.onEditCollection();
                dismiss();
                break;
            case R.id.custom_actions_delete_collection_button:
                mOnOptionsClickListener.onDeleteCollection();
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton) {
        // Every button first cancels the dialog. Positive then saves true to the save-to-MyBook
        // setting, negative saves false, and any other button only cancels.
        Dialog dialog = (Dialog) dialogInterface;
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                dialog.cancel();
                Data.userSettings()
                        .saveToMyBook()
                        .set(true);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.cancel();
                Data.userSettings()
                        .saveToMyBook()
                        .set(false);
                break;
            default:
                dialog.cancel();
        }
    }

    public interface OnOptionsClickListener {
        void onAddBusiness();
        void onEditCollection();
        void onDeleteCollection();
    }

    private class MyBookBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both the added and removed actions close the sheet, so any change to favorites while
            // the menu is open dismisses it.
            switch (intent.getAction()) {
                case "com.pelnonix.android.FAVORITE_BUSINESS_ADDED":
                case "com.pelnonix.android.FAVORITE_BUSINESS_REMOVED":
                    dismiss();
                    break;
            }
        }
    }
}
