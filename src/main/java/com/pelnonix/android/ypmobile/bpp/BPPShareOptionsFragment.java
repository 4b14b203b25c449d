/*
 * Shows a bottom sheet of actions for the business held by the view model for the current tab:
 * share, organize into favorites, write or edit a review, add a photo, add a note, save to
 * contacts and suggest an edit. onAttach must run before setupDialog, because it stores the
 * activity and fetches the view model that setupDialog reads. setupDialog inflates the sheet,
 * shows or hides each button from the business's flags, and registers a local receiver that closes
 * the sheet on favorite changes; onDismiss unregisters it. Clicks run the action, log it through
 * BPPLogging and usually dismiss the sheet. Save to contacts first shows a one-time message, and
 * its buttons store the favorites preference before contacts are added.
 */
package com.pelnonix.android.ypmobile.bpp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ShareCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelnonix.android.libhelper.facebook.IFBShareListener;
import com.pelnonix.android.libhelper.google.AndroidPermissionManager;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.YPUserAction;
import com.pelnonix.android.ypmobile.favorite.FavoriteOrganizeBottomSheetFragment;
import com.pelnonix.android.ypmobile.intent.NotesIntent;
import com.pelnonix.android.ypmobile.intent.PhotoPickerIntent;
import com.pelnonix.android.ypmobile.intent.WebViewIntent;
import com.pelnonix.android.ypmobile.log.BPPLogging;
import com.pelnonix.androidtablet.ypmobile.R;

public class BPPShareOptionsFragment extends BottomSheetDialogFragment implements View.OnClickListener, IFBShareListener, DialogInterface.OnClickListener
{
    private View mView;
    /**
     * Read from the mapState argument; when true, the note button is hidden.
     */
    private boolean mIsMapExpanded;
    /**
     * Host activity from onAttach, used to unregister the receiver and to start activities for
     * result so the results reach the host activity.
     */
    Activity mActivity;
    private BPPViewModel mBppViewModel;
    /**
     * Set when the receiver is registered and cleared in onDismiss, so each registration is
     * unregistered at most once.
     */
    private MyBookBroadcastReceiver mReceiver;

    public static BPPShareOptionsFragment newInstance(boolean isExpanded) {
        BPPShareOptionsFragment fragment = new BPPShareOptionsFragment();
        Bundle args = new Bundle();
        args.putBoolean("mapState", isExpanded);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style)
    {
        super.setupDialog(dialog, style);
        // With no business, the method returns before inflating, so the dialog gets no content
        // view or receiver from this fragment.
        Business b = mBppViewModel.getBusiness();
        if ( b == null ) {
            return;
        }

        // Arguments may be absent if the fragment was created without newInstance; mIsMapExpanded
        // then stays false.
        Bundle args = getArguments();
        if (args != null) {
            mIsMapExpanded = args.getBoolean("mapState");
        }

        mView = View.inflate(getContext(), R.layout.bpp_action_sheet, null);
        dialog.setContentView(mView);

        // The content view's parent sits in a CoordinatorLayout whose BottomSheetBehavior controls
        // the peek height. Both the peek height and the sheet layout height become half the screen
        // height, e.g. 960 px on a 1920 px tall screen.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) mView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setPeekHeight((int) (.5 * ViewUtil.getScreenHeight()));
        }
        ViewGroup.LayoutParams sheetParams = mView.findViewById(R.id.bpp_action_sheet_layout).getLayoutParams();
        sheetParams.height = (int) (.5 * ViewUtil.getScreenHeight());
        mView.findViewById(R.id.bpp_action_sheet_layout).setLayoutParams(sheetParams);


        mView.findViewById(R.id.personal_custom_actions).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.future_custom_actions).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.custom_actions_social_share).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.custom_actions_social_share).setOnClickListener(this);
        // Any non-zero closed value hides the organize, review and photo buttons, so they never
        // get a listener.
        if (b.closed != 0) {
            mView.findViewById(R.id.custom_actions_organize_button).setVisibility(View.GONE);
            mView.findViewById(R.id.custom_actions_write_a_review_button).setVisibility(View.GONE);
            mView.findViewById(R.id.custom_actions_add_photo_button).setVisibility(View.GONE);
        }
        else {
            Button t = (Button) mView.findViewById(R.id.custom_actions_write_a_review_button);
            t.setOnClickListener(this);
            // The text and tag follow whether the current user has already reviewed the business.
            if (b.isReviewedByCurrentUser) {
                t.setText(R.string.action_sheet_edit_review);
                t.setTag(R.string.action_sheet_edit_review);
            }
            else {
                t.setText(R.string.action_sheet_review);
                t.setTag(R.string.action_sheet_review);
            }
            mView.findViewById(R.id.custom_actions_organize_button).setOnClickListener(this);
            mView.findViewById(R.id.custom_actions_add_photo_button).setOnClickListener(this);
        }

        // The listener is set before the visibility check; the button stays shown only when the
        // map is collapsed and the business is in MyBook.
        mView.findViewById(R.id.custom_actions_note_button).setOnClickListener(this);
        //show hide add note on bpp screen
        if(!mIsMapExpanded && b.inMyBook){
            mView.findViewById(R.id.custom_actions_note_button).setOnClickListener(this);
        }else {
            mView.findViewById(R.id.custom_actions_note_button).setVisibility(View.GONE);
        }
        mView.findViewById(R.id.custom_actions_save_to_contacts_button).setOnClickListener(this);
        mView.findViewById(R.id.custom_actions_suggest_an_edit_button).setOnClickListener(this);
        // These checks run after the closed branch, so an open business can still lose its review
        // or photo button.
        if (!b.rateable) {
            mView.findViewById(R.id.custom_actions_write_a_review_button).setVisibility(View.GONE);
        }
        if (!b.photosUploadAllowed) {
            mView.findViewById(R.id.custom_actions_add_photo_button).setVisibility(View.GONE);
        }

        // Registered on every setupDialog call that gets past the business check; a favorite added
        // or removed broadcast closes the sheet.
        MyBookBroadcastReceiver receiver = new MyBookBroadcastReceiver();
        mReceiver = receiver;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnonix.android.FAVORITE_BUSINESS_ADDED");
        intentFilter.addAction("com.pelnonix.android.FAVORITE_BUSINESS_REMOVED");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Skipped when nothing was registered (no business) or the receiver was already
        // unregistered.
        if (mReceiver != null && mActivity != null) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // Requires a BPPActivity host, the same as the quick-search fragment.
        mBppViewModel = BPPViewModel.getInstance(((BPPActivity) getContext()).getTabId());
    }

    @Override
    public void onClick(View v)
    {
        // Each branch reads the business from the view model again, so it reflects the model at
        // the time of the click.
        switch (v.getId()) {
            case R.id.custom_actions_social_share:
                onClickSocialShare();
                BPPLogging.getInstance().logSMSShare(getContext(), mBppViewModel.getBusiness());
                break;

            case R.id.custom_actions_organize_button:
                FavoriteOrganizeBottomSheetFragment favoriteSheet = FavoriteOrganizeBottomSheetFragment.newInstance(mBppViewModel.getBusiness(), -1, null, true, "");
                favoriteSheet.show(getFragmentManager(), "com.pelnonix.android.ypmobile.favorite.FavoriteOrganizeBottomSheetFragment");
                BPPLogging.getInstance().logOrganizeButtonClick(getContext(), mBppViewModel.getBusiness());
                break;

            case R.id.custom_actions_add_photo_button:
                onClickAddPhoto();
                BPPLogging.getInstance().logAddPhotoClick(getContext(), mBppViewModel.getBusiness());
                break;

            case R.id.custom_actions_note_button:
                startNotesActivity();
                BPPLogging.getInstance().logAddNoteClick(getContext(), mBppViewModel.getBusiness());
                break;

            case R.id.custom_actions_write_a_review_button:
                // The choice uses isReviewedByCurrentUser at click time, not the tag set on the
                // button.
                if (mBppViewModel.getBusiness().isReviewedByCurrentUser) {
                    BPPUtil.onClickEditReview(getContext());
                }
                else {
                    BPPUtil.onClickWriteReview(getContext());
                }
                BPPLogging.getInstance().logWriteReviewClick(getContext(), mBppViewModel.getBusiness());
                break;

            case R.id.custom_actions_suggest_an_edit_button:
                onClickSuggestAnEdit();
                BPPLogging.getInstance().logUpdateBusinessInfoClick(getContext(), mBppViewModel.getBusiness());
                break;

            case R.id.custom_actions_save_to_contacts_button:
                // The first-time flag decides whether the explanation dialog is shown before
                // saving.
                boolean showSaveToAddressBookMessage = Data.appSettings().saveToMyBookFirstTime().get();
                if (showSaveToAddressBookMessage) {
                    showSaveToAddressBookMessage();
                }
                else {
                    onClickSaveToAddressBook(getActivity(), getContext());
                }
                BPPLogging.getInstance().logAddToAddressBookClick(getContext(), mBppViewModel.getBusiness());
                break;

            default:
                break;
        }

        if (v.getId() != R.id.custom_actions_save_to_contacts_button) { // Save to contacts action will fire another dialog box (AlertDialog).
            this.dismiss();
        }
    }

    private void startNotesActivity()
    {
        Business b = mBppViewModel.getBusiness();
        NotesIntent notesIntent = new NotesIntent(getContext());
        notesIntent.setBusiness(b);
        notesIntent.setHasExisting(b.hasNote);
        // The first note, if any, is opened for editing; a null or empty notes array leaves the
        // intent without one.
        if (b.notes != null && b.notes.length > 0) {
            notesIntent.setEditing(b.notes[0]);
        }
        // Started from the host activity, so the result with request code 5 goes to the activity's
        // onActivityResult, not this fragment's.
        mActivity.startActivityForResult(notesIntent, 5);
    }

    private void showSaveToAddressBookMessage()
    {
        // The flag is cleared before the dialog is shown, so the message appears only once, even
        // if it is cancelled.
        Data.appSettings().saveToMyBookFirstTime().set(false);
        String message = "We'll always add the businesses you save to your contacts to Favorites, where you can see the most up-to-date business info.";
        // This fragment is passed as the button listener, so the choice arrives in
        // onClick(DialogInterface, int).
        BPPUtil.showAlertDialog(getContext(), null, message,
                "OK", null, "Cancel", this, null, this);
    }

    private void onClickSaveToAddressBook(Activity activity, Context context)
    {
        Business b = mBppViewModel.getBusiness();

        try {
            // Contacts are added only when the permission is already granted; an
            // ActivityNotFoundException from the add is printed and the flow continues.
            if (AndroidPermissionManager.isContactPermissionEnabled(activity)) {
                BPPUtil.addToContacts(context, b);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        // With saveToMyBook on, the sheet stays open unless the business is already in MyBook, and
        // the receiver closes it if a favorite change broadcast follows. With it off, the sheet
        // closes at once.
        if (Data.userSettings().saveToMyBook().get()) {
            if (b.inMyBook) {
                this.dismiss();
            }
        }
        else {
            this.dismiss();
        }
    }

    @Override
    public void OnFBShareSuccessful() {
        // A successful share shows a thank-you toast; a failed one closes the sheet without any
        // message.
        Toast.makeText(getActivity(), "Thanks for sharing this business.", Toast.LENGTH_SHORT).show();
        dismiss();
    }

    @Override
    public void OnFBShareFailed(String errorMessage) {
        dismiss();
    }

    private void onClickSocialShare()
    {
        Business b = mBppViewModel.getBusiness();

        // Opens the system share chooser with a plain-text subject and body built from the
        // business.
        ShareCompat.IntentBuilder shareIntentBuilder = ShareCompat.IntentBuilder.from(getActivity());
        shareIntentBuilder.setType("text/plain");
        shareIntentBuilder.setSubject(b.name + " on YP app");
        shareIntentBuilder.setChooserTitle("Share with");
        String messageBody = getShareMessageBody(b);
        shareIntentBuilder.setText(messageBody);
        shareIntentBuilder.startChooser();
    }

    private String getShareMessageBody(Business b)
    {
        StringBuilder sbl = new StringBuilder();
        sbl.append(b.name + "\n");
        // The link part is added only when the impression has a ypId; otherwise the body is just
        // the name and a newline.
        if (b.impression.ypId != null) {
            sbl.append("https://www.pelnonix.com/");
            // City and state are joined by a hyphen and spaces become hyphens, e.g. city San Diego
            // and state CA give San-Diego-CA.
            String loc = (b.city + "-" + b.state).replace(" ", "-");
            sbl.append(loc);
            sbl.append("/mip/business-");
            sbl.append(b.impression.ypId);
        }
        return sbl.toString();
    }

    private void onClickSuggestAnEdit()
    {
        WebViewIntent wvi = new WebViewIntent(getContext());
        wvi.setTitle("Suggest an Edit");

        // Both URLs are format strings filled with the host from debug settings; the edit URL also
        // takes the business ypId.
        String updateBusinessUrl = String.format(getString(R.string.update_business_url),
                Data.debugSettings().updateBusinessHost().get(), mBppViewModel.getBusiness().impression.ypId);
        wvi.setUrlInternal(true);
        wvi.setUrl(updateBusinessUrl);

        String updateBusinessCompleteUrl = String.format(getString(R.string.update_business_complete_url),
                Data.debugSettings().updateBusinessHost().get());
        wvi.setFinishUrl(updateBusinessCompleteUrl);
        startActivity(wvi);

        // record the completed edit as a user action
        Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionCompletedITL, true, false);
    }

    private void onClickAddPhoto()
    {
        PhotoPickerIntent picker = new PhotoPickerIntent(getContext(), true);
        picker.setBusiness(mBppViewModel.getBusiness());
        // The result for request code 3 also goes to the host activity.
        mActivity.startActivityForResult(picker, 3);
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Negative stores false and positive stores true in saveToMyBook after cancelling the
        // dialog; any other button only cancels it.
        Dialog dlg = (Dialog) dialog;
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                dlg.cancel();
                Data.userSettings().saveToMyBook().set(false);
                BPPLogging.getInstance().logCancelButtonClick(dlg.getContext(), mBppViewModel.getBusiness());
                break;

            case DialogInterface.BUTTON_POSITIVE:
                dlg.cancel();
                Data.userSettings().saveToMyBook().set(true);
                BPPLogging.getInstance().logOkButtonClick(dlg.getContext(), mBppViewModel.getBusiness());
                break;

            default:
                dlg.cancel();
                break;
        }

        // Runs for every button, so contacts are still added, given permission, even after Cancel;
        // only the stored saveToMyBook choice and the later dismiss differ.
        onClickSaveToAddressBook(mActivity, dlg.getContext());
    }

    private class MyBookBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Both favorite actions close the sheet; other actions are ignored.
            switch (action) {
                case "com.pelnonix.android.FAVORITE_BUSINESS_REMOVED":
                case "com.pelnonix.android.FAVORITE_BUSINESS_ADDED":
                    dismiss();
                    break;
            }
        }
    }

}
