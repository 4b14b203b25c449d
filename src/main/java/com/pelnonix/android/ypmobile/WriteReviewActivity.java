/*
 * Runs the screen where a user writes a new review of a business, or edits one they already
 * posted. The business and any existing review arrive as intent extras, and the form collects an
 * overall star rating, a body of 25 to 4000 trimmed characters, optional per-attribute ratings and
 * photos. Listeners on the text, rating bars, captions and photo removal set mIsReviewChanged and
 * re-run isFormError to show or hide the submit controls. Submitting goes through numbered tasks
 * that runTask dispatches: login (1), new review (2) and edit (11). With a session user, photos
 * are uploaded and linked before the review is posted; without one, the review is stored on the
 * device. sendBroadcastAndFinish closes each finished path by broadcasting, optionally opening the
 * business page, and then posting task 0 to finish.
 */
package com.pelnonix.android.ypmobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.task.DialogTask;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.bpp.BPPUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessPhoto;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Image;
import com.pelnonix.android.ypmobile.data.RatingAttribute;
import com.pelnonix.android.ypmobile.data.Review;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.dialog.AlreadyReviewedDialog;
import com.pelnonix.android.ypmobile.dialog.CancelReviewDialog;
import com.pelnonix.android.ypmobile.enums.ToolbarMenuItem;
import com.pelnonix.android.ypmobile.exception.HttpTaskResponseException;
import com.pelnonix.android.ypmobile.intent.AddPhotoIntent;
import com.pelnonix.android.ypmobile.intent.BPPIntent;
import com.pelnonix.android.ypmobile.intent.PhotoPickerIntent;
import com.pelnonix.android.ypmobile.localphotopicker.AddRemovePhotoFragment;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.task.BusinessDetailsTask;
import com.pelnonix.android.ypmobile.task.EditReviewTask;
import com.pelnonix.android.ypmobile.task.MultiplePhotoDeleteTask;
import com.pelnonix.android.ypmobile.task.MultiplePhotoUploadTask;
import com.pelnonix.android.ypmobile.task.MultiplePhotosLinkToBusinessTask;
import com.pelnonix.android.ypmobile.task.SubmitReviewTask;
import com.pelnonix.android.ypmobile.task.login.JoinLandingActivityTask;
import com.pelnonix.android.ypmobile.util.LocalStorageUtil;
import com.pelnonix.android.ypmobile.util.LogUtil;
import com.pelnonix.android.ypmobile.util.ReviewRatingUtils;
import com.pelnonix.android.ypmobile.view.AddPhotoView;
import com.pelnonix.android.ypmobile.view.BusinessCardView;
import com.pelnonix.android.ypmobile.view.RatingAttributeItemEditView;
import com.pelnonix.androidtablet.ypmobile.R;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteReviewActivity extends YPContainerActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener, TextWatcher, View.OnFocusChangeListener, RatingAttributeItemEditView.CustomRatingBarChangeListener, AddPhotoView.OnPhotoCaptionChanged, AddRemovePhotoFragment.OnPhotoRemovedListener {
    /**
     * Context used for the intents, dialogs and network tasks created below.
     */
    private Context mContext = this;
    /**
     * Never reassigned in this class, so launchMIP always hands 0 to the business page intent.
     */
    private int m_pointsCollected = 0;
    /**
     * Analytics page name, also passed to the business card view.
     */
    private String m_pageName = "MIP_write_reviews";
    /**
     * Holds the dialog task while a dialog runs. onBackPressed finishes at once instead of logging
     * a back click when this is non-null.
     */
    private DialogTask m_dialogTask;
    private BroadcastReceiver m_receiver;
    private RatingBar mOverallRatingBar;
    private EditText mWriteReviewBody;
    private boolean mIsEditReview;
    /**
     * Set by updateReviewBoxBackground while the review box shows its error style. It decides
     * whether a count of 25 or less is drawn red or in the hint color.
     */
    private boolean mIsCountErrorShown;
    private TextView mReviewCharacterCountView;
    private LinearLayout mAdditionalRatingLayout;
    private TextView mAdditionalRatingText;
    private TextView errorTextView;
    private TextView mOverallRatingText;
    /**
     * Photos already linked to the review being edited, filled from the "reviewLinkedImaged"
     * extra. Its remove list drives deleteReviewPhotos.
     */
    private AddRemovePhotoFragment mUploadedPhotosFragment;
    /**
     * Photos picked in this session through the photo picker. They are uploaded on submit, and
     * runTaskAddPhoto caps them at 10.
     */
    private AddRemovePhotoFragment mLocalPhotosFragment;
    private Button mSubmitButton;
    private LinearLayout mReviewBoxBackground;
    private Toolbar mToolbar;
    /**
     * Initial overall rating taken from the "reviewCount" extra. It is applied once in
     * setupBusinessUI.
     */
    private int mRatingCount;
    private String mReviewText;
    private String mReviewId;
    /**
     * Attribute scores of the review being edited. runTaskEditReview turns them into a map whose
     * scores addRatingAttributes overwrites with the current row ratings.
     */
    private RatingAttribute[] mRatingAttributes;
    private Business m_business;
    /**
     * List sent to the photo picker so it can show what is already chosen. The picker's result
     * replaces it.
     */
    private ArrayList<Image> mSelectedImages = new ArrayList();
    /**
     * When true, sendBroadcastAndFinish opens the business page before finishing. It is cleared
     * after one use, and also before handing off to the photo screen, which gets the flag itself.
     */
    private boolean mFinishFlowOnMIP;
    /**
     * Set by any edit of text, ratings, captions or photos. A back press then asks for
     * confirmation instead of leaving silently.
     */
    private boolean mIsReviewChanged;
    /**
     * Set when a login during the edit flow led to a new submission. sendBroadcast then sends a
     * local-review broadcast instead of review-edited, and resets the flag.
     */
    private boolean mLocalReviewSubmittedInEditFlow;
    private boolean mIsUgcFlow;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required. Nearly every method below reads m_business or its impression without a null
        // check.
        m_business = getIntent().getParcelableExtra("business");
        
        mIsUgcFlow = getIntent().getBooleanExtra("isUGCFlow", false);
        mIsEditReview = getIntent().getBooleanExtra("isEditReview", false);
        mRatingCount = getIntent().getIntExtra("reviewCount", 0);
        
        // only when edit review, we need these additional data
        if(getIntent().hasExtra("reviewText")) {
	        mReviewText = getIntent().getStringExtra("reviewText");
	        mReviewId = getIntent().getStringExtra("reviewId");
	
	        // getParcelableArrayExtra returns Parcelable[], which cannot be cast to
	        // RatingAttribute[], so the elements are copied one by one into a typed array.
	        if(getIntent().hasExtra("ratingAttributes")) {
		         Parcelable[] p = getIntent().getParcelableArrayExtra("ratingAttributes");
		         if(p != null) {
		        	 mRatingAttributes = new RatingAttribute[p.length];
		        	 System.arraycopy(p, 0, mRatingAttributes, 0, p.length);
		         }
	        }
        }
        
        // A deep-link launch and the UGC flow both end by opening the business page.
        mFinishFlowOnMIP = getIntent().getBooleanExtra("isAddReviewDeepLink", false);

        mFinishFlowOnMIP = mFinishFlowOnMIP || mIsUgcFlow;
        
        setContentView(R.layout.activity_write_review);
        
        mToolbar = getActionBarToolbar();
        ViewUtil.adjustTextViewMargins(findViewById(R.id.write_reivew_container));

        mReviewBoxBackground = findViewById(R.id.review_box_background);
        // The tag records which background drawable the review box shows. afterTextChanged unboxes
        // it to tell whether the error style is on, so it must be set before any text change
        // fires.
        mReviewBoxBackground.setTag(R.id.review_box_background_id, new Integer(R.drawable.bg_form_field));

        mSubmitButton = findViewById(R.id.write_review_submit_btn);
        mOverallRatingBar = findViewById(R.id.review_overall_rating);
        mOverallRatingBar.setOnRatingBarChangeListener(this);

        mAdditionalRatingLayout = findViewById(R.id.rating_attributes);
        mAdditionalRatingText = findViewById(R.id.review_additional_ratings_text);
        // getCombineString shrinks the "optional" suffix next to the heading.
        mAdditionalRatingText.setText(getCombineString(getResources().getString(R.string.review_additional_ratings), getResources().getString(R.string.review_optional)));
        errorTextView = (TextView) findViewById(R.id.review_error_view);
        mOverallRatingText = findViewById(R.id.review_overall_rating_text);
        mOverallRatingText.setText(getCombineString(getResources().getString(R.string.review_overall), getResources().getString(R.string.review_required)));
        
        mUploadedPhotosFragment = (AddRemovePhotoFragment) getSupportFragmentManager().findFragmentById(R.id.review_uploaded_photo_container);
        mLocalPhotosFragment = (AddRemovePhotoFragment) getSupportFragmentManager().findFragmentById(R.id.review_local_photo_container);
        mWriteReviewBody = findViewById(R.id.write_review_body);
        // Listeners are registered before setupBusinessUI prefills the body. That is why
        // setupBusinessUI removes the watcher around its setText.
        mWriteReviewBody.addTextChangedListener(this);
        mWriteReviewBody.setOnFocusChangeListener(this);
        
        // Edit mode builds attribute rows from the saved scores and shows the photos already
        // linked. A new review starts every business attribute at 0.
        if(mIsEditReview){
        	setUpEditReviewAttributes();
        	if(getIntent().hasExtra("reviewLinkedImaged")){
        		ArrayList<Image> reviewPostedImages = getIntent().getParcelableArrayListExtra("reviewLinkedImaged");
        		// The removal listener is only registered when there are linked photos to show, so
        		// onPhotoRemovedLocally fires only in that case.
        		if(reviewPostedImages != null && reviewPostedImages.size() > 0){
        			mUploadedPhotosFragment.addPhotoViews(reviewPostedImages, this);
                    mUploadedPhotosFragment.setOnPhotoRemovedListener(this);
        		}
        	}
        }else{
        	setUpBusinessReviewAttributes();
        }
        // Must be looked up before setupBusinessUI, which calls updateCharacterCount and writes to
        // this view.
        mReviewCharacterCountView = findViewById(R.id.review_character_count);

        setupBusinessUI();

        // The default result is "canceled". It becomes RESULT_OK only after a successful submit or
        // edit, or a local save in edit mode.
        setResult(Activity.RESULT_CANCELED);

        logPageView();
        logWriteReviewImpression();
        
        setUpToolbar();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registration of m_receiver through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(m_receiver);
    }

    private void logWriteReviewImpression() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("business", m_business);
        Log.ypcstImpression(this, bundle);
    }
    
    /**
     * Joins the two strings with a space and sets the second one at 5dp. For "Overall" and
     * "(required)" the span covers "(required)" starting at index 8. indexOf finds the first
     * occurrence of string2, so the span starts wherever string2 first appears.
     */
    private Spannable getCombineString(String string1, String string2){
    	String combineString = string1 +" " + string2;
        Spannable spannable = new SpannableString(combineString);

        spannable.setSpan(new AbsoluteSizeSpan(5, true), combineString.indexOf(string2), combineString.indexOf(string2)+string2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
    
    /**
     * One editable row per business attribute, each starting at score 0. The attribute id and
     * score are kept as view tags for addRatingAttributes and updateRatingBarAttributes. With no
     * attributes, both the heading and the row container are hidden.
     */
    private void setUpBusinessReviewAttributes(){
    	RatingAttribute[] businessRatingAttributes = m_business.businessRatingAttributes;
        if(businessRatingAttributes != null && businessRatingAttributes.length > 0){
	        for ( final RatingAttribute attribute : businessRatingAttributes) {
	
	        	RatingAttributeItemEditView view = new RatingAttributeItemEditView(this);
	        	view.setData(attribute.name, 0);
	        	view.setCustomTouchListener(this);
	        	view.setTag(R.id.rating_attribute_id, attribute.id);
	        	view.setTag(R.id.rating_attribute_score, 0);
	        	mAdditionalRatingLayout.addView(view);
	        }
        }else{
        	mAdditionalRatingText.setVisibility(View.GONE);
        	mAdditionalRatingLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Rows come from the saved review's scores when the intent carried them. Otherwise the
     * business's own attribute list is used, and with neither, the section is hidden.
     */
    private void setUpEditReviewAttributes(){
    	if(this.mRatingAttributes != null && this.mRatingAttributes.length > 0){
	        for ( final RatingAttribute attribute : mRatingAttributes) {
	        	RatingAttributeItemEditView view = new RatingAttributeItemEditView(this);
	        	view.setData(attribute.name, attribute.score);
	        	view.setCustomTouchListener(this);
	        	view.setTag(R.id.rating_attribute_id, attribute.id);
	        	view.setTag(R.id.rating_attribute_score, attribute.score);
	        	mAdditionalRatingLayout.addView(view);
	        }
	        // Pushes each row's stored score tag into its rating view through setRating.
	        updateRatingBarAttributes();
    	}else if(m_business.businessRatingAttributes != null){
    		setUpBusinessReviewAttributes();
    	}else{
    		mAdditionalRatingText.setVisibility(View.GONE);
        	mAdditionalRatingLayout.setVisibility(View.GONE);
    	}
    }

    /**
     * Setup UI with business data
     */
    private void setupBusinessUI() {
        // A new review on a business this user already reviewed shows the dialog of task 9, which
        // then finishes the screen. None of the form below is wired up in that case.
        if (!mIsEditReview && m_business.isReviewedByCurrentUser) {
            execBG(9);
            return;
        }

        final BusinessCardView businessCardView = findViewById(R.id.write_review_business_card_view);
        businessCardView.setData(m_business, m_pageName, false);
        businessCardView.canShowWarningDialog(true);
        businessCardView.hideBottomBorder();
        
        // The submit button gets its listener only here. It stays clickable even when it looks
        // disabled, and onClickSubmitButton re-validates the form.
        mSubmitButton.setOnClickListener(this);
        if (mIsEditReview) {
        	mSubmitButton.setText(getString(R.string.save));
        }

        // The add-photo button is hidden when the business disallows uploads. logRatingSubmitted
        // reads that visibility later.
        if (this.m_business.photosUploadAllowed) {
            findViewById(R.id.write_review_add_photo_btn).setOnClickListener(this);
        } else {
            findViewById(R.id.write_review_add_photo_btn).setVisibility(View.GONE);
        }
        
        // Sets the count line from the body's current untrimmed length, which is 0 for an empty
        // body.
        if(TextUtils.isEmpty(mWriteReviewBody.getEditableText().toString())){
        	updateCharacterCount(0);
        }else{
        	
        	updateCharacterCount(mWriteReviewBody.getEditableText().toString().length());
        }
        
        
        // The listener is detached while the initial rating is applied. Otherwise onRatingChanged
        // would mark the review as changed and run the submit-button check on an untouched form.
        mOverallRatingBar.setOnRatingBarChangeListener(null);
        mOverallRatingBar.setRating(mRatingCount);
        mOverallRatingBar.setOnRatingBarChangeListener(this);

        // Prefills the body for an edit with the text watcher removed, so loading the old text
        // neither marks the review changed nor toggles the submit controls. The hint is hidden
        // because the field is not empty.
        if (mIsEditReview && !TextUtils.isEmpty(mReviewText)) {
            final View hintTextView = findViewById(R.id.write_review_body_hint);
            hintTextView.setVisibility(View.GONE);
            mWriteReviewBody.removeTextChangedListener(this);
            mWriteReviewBody.setText(mReviewText, TextView.BufferType.EDITABLE);
            updateCharacterCount(mWriteReviewBody.getEditableText().length());
            mWriteReviewBody.addTextChangedListener(this);
            mOverallRatingBar.setOnRatingBarChangeListener(this);
        }
    }

    /**
     * Picks one of three displays. A length of 25 or less is shown against the minimum of 25, in
     * red only while the error style is on. 26 to 4000 is shown against the maximum of 4000 in the
     * hint color. Above 4000 it is shown against 4000 in red. For example, 10 is formatted with 25
     * and the minimum label, 300 and 4100 with 4000 and the maximum label, and only 4100 turns
     * red.
     */
    private void updateCharacterCount(int length) {
        if (length == 0 || length <= 25){
            mReviewCharacterCountView.setText(String.format(getResources().getString(R.string.review_characters_count),
                    length, Integer.valueOf(25), getResources().getString(R.string.minimum)));
            if(mIsCountErrorShown){
            	mReviewCharacterCountView.setTextColor(ContextCompat.getColor(this, R.color.error_red_color));
            }else{
            	  mReviewCharacterCountView.setTextColor(ContextCompat.getColor(this, R.color.common_hint_text_color));
            }
    	}
        else if (length >= 25 && length <= 4000) {
            mReviewCharacterCountView.setText(String.format(getResources().getString(R.string.review_characters_count),
                    length, Integer.valueOf(4000), getResources().getString(R.string.maximum)));
            mReviewCharacterCountView.setTextColor(ContextCompat.getColor(this, R.color.common_hint_text_color));
        } else if (length > 4000) {
            mReviewCharacterCountView.setText(String.format(getResources().getString(R.string.review_characters_count), 
            		Integer.valueOf(length), Integer.valueOf(4000), getResources().getString(R.string.maximum)));
            mReviewCharacterCountView.setTextColor(ContextCompat.getColor(this, R.color.error_red_color));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A page view is logged on every resume, not only on creation.
        LocalyticsLogging.getInstance().eventPageView(getString(R.string.bpp_write_reviews_pagename));
        // The inflated custom toolbar view supplies the title, so the default one is cleared.
        getActionBarToolbar().setTitle(null);
    }
    
    /**
     * Inflates the custom toolbar view with an edit or add title. The toolbar tag marks whether
     * the primary menu item acts as Save or Submit.
     */
    private void setUpToolbar(){
    	mToolbar = getActionBarToolbar();
    	final View toolbarView = getLayoutInflater().inflate(R.layout.toolbar_actionbar, null);
    	if(mIsEditReview){
    		reformToolbarTitle(getString(R.string.review_edit_your_review), toolbarView, true);
    		mToolbar.setTag(ToolbarMenuItem.MENU_ITEM_SAVE);
    	}else{
    		reformToolbarTitle(getString(R.string.review_add_your_review), toolbarView, true);
    		mToolbar.setTag(ToolbarMenuItem.MENU_ITEM_SUBMIT);
    	}
    	
    	enableToolbarSearchBackButton(toolbarView);
    	resizeNavigationButton(toolbarView.findViewById(R.id.nav_cancel));
    	
    	mToolbar.addView(toolbarView);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The first menu item stays hidden until enableSubmitButton(true) shows it for a valid
        // form.
        if (mToolbar != null) {
            mToolbar.getMenu().getItem(0).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();

    	// The primary toolbar item follows the same validation and submit path as the on-screen
    	// button.
    	if (id == R.id.menu_item_primary) {
            onClickSubmitButton();
            return true;
        }

    	return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes, task 15 opens the cancel dialog. The argument 0 makes it finish on
        // confirmation rather than open the business page.
        if (mIsReviewChanged) {
            execBG(15, 0);
        } else {
            if (m_dialogTask != null) {
                finish();
                return;
            }
            logBackButtonClick();
            super.onBackPressed();
        }
    }

    /**
     * Toggles the toolbar item's visibility and swaps the button's background between yellow and
     * light gray. The button itself is never disabled.
     */
    private void enableSubmitButton(boolean enable) {
        if (mToolbar != null){
            mToolbar.getMenu().getItem(0).setVisible(enable);
            setToolbarMenuItemTextColor(ContextCompat.getColor(this, R.color.menu_item_color_white));
        }
        if (enable) {
            mSubmitButton.setBackgroundResource(R.drawable.btn_login_yellow);
        } else {
            mSubmitButton.setBackgroundResource(R.drawable.btn_login_lightgray_48x);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.write_review_add_photo_btn) {
            runTaskAddPhoto();
        } else if (id == R.id.write_review_submit_btn) {
            onClickSubmitButton();
        }
    }
    
    /**
     * Opens the business page without finishing this activity.
     */
    private void showMIP(){
        final BPPIntent intent = new BPPIntent(mContext, BPPUtil.getBPPActivity());
    	intent.setBusiness(m_business);
    	startActivity(intent);
    }

    /**
     * In charge of adding a photo to review.
     */
    protected void runTaskAddPhoto() {
        // Exactly 10 local photos blocks the picker with a message.
        if (mLocalPhotosFragment != null && mLocalPhotosFragment.getPhotoList() != null && mLocalPhotosFragment.getPhotoList().size() == 10) {
            showMessageDialog(mContext.getResources().getString(R.string.review_message_only_10_photos));
        } else {
	        if (m_business != null) {
	            final PhotoPickerIntent intent = new PhotoPickerIntent(this, false);
	            intent.setBusiness(m_business);
	            intent.putExtra("from_review", true);
	            
	            // The current selection is sent so the picker starts from it. Request code 22 is
	            // matched in onActivityResult to read the result back.
	            if(mLocalPhotosFragment != null && mLocalPhotosFragment.getPhotoList() != null && mLocalPhotosFragment.getPhotoList().size() > 0) {
	            	 mSelectedImages = mLocalPhotosFragment.getPhotoList();
	            }
	            
	            intent.putParcelableArrayListExtra("LocalPhotos", mSelectedImages);
	            intent.launchBPPOnSeccess(false);
	            startActivityForResult(intent, 22);
	
	            logAddAPhotoClicked();
	        }
        }
    }

    private void onClickSubmitButton() {
        // The keyboard is hidden first so it does not cover the error display or the dialogs that
        // follow.
        AppUtil.hideVirtualKeyboard(this, mWriteReviewBody);

        final User user = Data.appSession().getUser();
        // An invalid form runs task 12, showErrorUi. A signed-in user goes straight to edit (11)
        // or to submit (2) with afterLogin false. Anyone else goes through the login task 1 after
        // a "before login" analytics call.
        if (isFormError()) {
            execUI(12);
        } else if (user != null && user.isSignedInToYP()) {
        	if(mIsEditReview){
        		execBG(11);
        	}else{
        		execBG(2, Boolean.FALSE);
        	}
        } else {
            logRatingSubmitted(true);
            execBG(1);
        }
    }

    @Override
    public void runTask(int taskId, Object... params) {
        // Maps task ids to work. Every case catches and prints its own exception, so a failing
        // task never reaches the caller. Case 15 unboxes params[0] into the int that
        // runTaskReviewCancelDialog needs.
        switch (taskId) {
            case 0: {
                try {
                    runTaskActivityFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 1: {
                try {
                    runTaskUserLogin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 2: {
                try {
                    runTaskSubmitReview((Boolean) params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 11: {
                try {
                    runTaskEditReview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 4: {
                try {
                    launchActivity(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 7: {
                try {
                    downloadDetails();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 8: {
                try {
                    setupBusinessUI();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 9: {
                try {
                    showAlreadyReviewedDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 12: {
                try {
                    showErrorUi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 15: {
                try {
                    runTaskReviewCancelDialog((int) params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 14: {
                try {
                    launchMIP(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }

    private void runTaskUserLogin() {
        // Runs the join and login flow. The number 2 is the value JoinLandingActivityTask is given
        // here.
        final JoinLandingActivityTask task =
                new JoinLandingActivityTask(this, 2);

        try {
            final Object result = task.execute();
            // A non-null result always leads to a fresh submit (task 2, afterLogin true), even in
            // edit mode. The stored local review for the listing is then deleted and, in edit
            // mode, flagged so sendBroadcast reports a local submission.
            if (result != null) {
                execBG(2, Boolean.TRUE);
                final LocalStorageUtil lsu = LocalStorageUtil.getInstance();
                lsu.deleteLocalReview(m_business.impression.listingId);
                if(mIsEditReview){
                	mLocalReviewSubmittedInEditFlow = true;
                }
            } else {
            	// With no result, the edit or submit still runs. Those methods save the review on
            	// the device when no session user exists.
            	if (mIsEditReview) {
            		execBG(11);
            	} else {
            		execBG(2, Boolean.TRUE);
            	}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void launchMIP(Object ... params) {
    	// The action type comes from sendBroadcastAndFinish: 1 after a new review, 2 after an edit
    	// or a 422 response. The intent also anchors the business page to its review section.
    	int actionType = (int)params[0];
    	
    	final BPPIntent intent = new BPPIntent(this, BPPUtil.getBPPActivity());
    	intent.anchorToReview(true);
    	intent.setBusiness(m_business);
    	intent.setPointsCollected(m_pointsCollected);
    	intent.setReviewActionType(actionType);
        startActivity(intent);
    }
    
    private void showAlreadyReviewedDialog() {
        // Whether the dialog shows or fails, the finally block clears m_dialogTask and posts task
        // 0, so the screen always closes.
        try {
            m_dialogTask = new DialogTask(this);
            m_dialogTask.setDialog(AlreadyReviewedDialog.class);
            m_dialogTask.execute();
        } catch (Exception e) {
            // the screen is closed below in any case
        } finally {
            m_dialogTask = null;
            execUI(0);
        }
    }

    /**
     * Hide keyboard
     */
    private void hideKeyboard() {
        final InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only a focused view has a window token to hide the keyboard from, so nothing happens
        // without focus.
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Re-fetches the business by listing id, sending the access token only for a signed-in user. A
     * missing impression id is filled with an app-generated one, then task 8 rebuilds the form
     * with setupBusinessUI.
     */
    private void downloadDetails() {
        if (m_business != null && m_business.impression != null) {
            final String listingId = m_business.impression.listingId;

            final BusinessDetailsTask task = new BusinessDetailsTask(this, listingId);
            final User user = Data.appSession().getUser();
            if (user != null && user.isSignedInToYP()) {
                task.setAccessToken(user.accessToken);
            }
            try {
                m_business = task.execute();
                if (m_business.impression.impressionId == null) {
                    m_business.impression.impressionId = AppUtil.generateUniqueAppId(this);
                }
                execUI(8);
            } catch (UnknownHostException e) {
                // no connection; nothing to update
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * params[0] is the intent and an optional params[1] is the request code. A missing or negative
     * code starts the activity without waiting for a result.
     */
    private void launchActivity(Object ... params) {
        final Intent intent = (Intent) params[0];

        int requestCode = -1;
        if (params.length > 1) {
            requestCode = (int) params[1];
        }

        if (requestCode >= 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    private void runTaskActivityFinish() {
        finish();
    }
    
    private void runTaskEditReview(){
    	// The edit endpoint takes "rating[...]" keys. The overall rating is sent as a float string
    	// such as "4.0", while a new review sends an integer string.
    	final HashMap<String, Object> params = new HashMap<>();
    	final EditText editText = findViewById(R.id.write_review_body);
    	params.put("rating[body]", editText.getText().toString());
    	params.put("rating[value]", Float.toString(mOverallRatingBar.getRating()));
    	// The map is keyed by attribute id. addRatingAttributes writes the current row scores into
    	// it, and the updated values become the edited result.
    	Map<Integer,RatingAttribute> executedAttributes = ReviewRatingUtils.convertArrayToMap(mRatingAttributes);
    	addRatingAttributes(params, "rating[attribute][%d]", executedAttributes);

    	// Without a session user, the edit is stored on the device instead of being posted.
    	if (Data.appSession().getUser() != null) {
    		params.put("user_id", Data.appSession().getUser().profile.userId);
    		params.put("oauth_token", Data.appSession().getUser().accessToken.token);
    		
    		showLoadingDialog();
    		
    		// The order matters. Removed photos are deleted first, then local photos are uploaded
    		// and linked ones re-linked, and uploadReviewPhotos adds the "rating[images]" array to
    		// params before the task is given them.
    		if (mUploadedPhotosFragment.getRemovePhotoList() != null && mUploadedPhotosFragment.getRemovePhotoList().size() > 0) {
    			deleteReviewPhotos();
    		}
    		
    		ArrayList<Image> properlyUploadedImages = uploadReviewPhotos("rating[images]", params);
    		
    		
    		final EditReviewTask task = new EditReviewTask(this, mReviewId);
    		task.setPostParams(params);
    		try {
    			task.execute();
    			
    			// Sets RESULT_OK with the new text, rating and attribute scores before any
    			// hand-off to another screen.
    			setResultReviewEdited(convertMapToArray(executedAttributes));
    			
    			hideLoadingDialog();
    			// When the upload and link tasks returned any images, the photo screen takes over
    			// with action type 2 and the combined photo count. sendBroadcastAndFinish then
    			// runs without the edit broadcast.
    			if(properlyUploadedImages != null && properlyUploadedImages.size() > 0){
    				int photoCount = mLocalPhotosFragment.getPhotoList().size() + mUploadedPhotosFragment.getPhotoList().size();
    				startPhotoErrorScreen(mReviewId, photoCount, properlyUploadedImages, 2, mFinishFlowOnMIP);
    				mFinishFlowOnMIP = false; //Don't remove this please
    				sendBroadcastAndFinish(false, 0);
    			}else{
    				sendBroadcastAndFinish(true, 0);
    			}
    		} catch (Exception e) {
    			// On failure the screen stays open so the user can retry. A message is shown only
    			// when the network is off.
    			hideLoadingDialog();
    			
    			if(!AppUtil.isNetworkEnabled(this)){
    				showMessageDialog("Uh oh. Minor network issue. We couldn't complete your request. Please try again.");
    			}
    			e.printStackTrace();
    		}
    	}else{
    		saveReviewLocally();
    	}
    }

    /**
     * The extra keys match those onCreate reads, so the caller can reopen the editor with them.
     * The rating is cast to int, so 3.5 becomes 3.
     */
    private void setResultReviewEdited(RatingAttribute[] attributes){
    	final Intent intent = new Intent();
    	final EditText editText = findViewById(R.id.write_review_body);
    	intent.putExtra("reviewText", editText.getText().toString());
    	intent.putExtra("reviewId", mReviewId);
    	intent.putExtra("reviewCount", (int)mOverallRatingBar.getRating());

    	intent.putExtra("ratingAttributes", attributes);
    	setResult(Activity.RESULT_OK, intent);
    }

    private void runTaskSubmitReview(boolean afterLogin) {
        // The submit endpoint takes flat keys. The overall rating is truncated to an integer
        // string, so 4.5 becomes "4".
        final HashMap<String, Object> params = new HashMap<>();
        params.put("listing_id", m_business.impression.listingId);
        params.put("ypid", m_business.impression.ypId);
        params.put("source", "YPMOBILE");
        params.put("request_id", m_business.impression.requestId);
        params.put("value", Integer.toString((int) mOverallRatingBar.getRating()));
        final EditText editText = findViewById(R.id.write_review_body);
        params.put("body", editText.getText().toString());
        // A new review sends attribute keys such as "attribute[7]" and has no previous scores to
        // update, hence the null map.
        addRatingAttributes( params, "attribute[%d]", null);

        if (Data.appSession().getUser() != null) {
            showLoadingDialog();

            params.put("oauth_token", Data.appSession().getUser().accessToken.token);
            // Photos are uploaded and linked before the post, so their "images" array is part of
            // params.
            ArrayList<Image> properlyUploadedImages = uploadReviewPhotos("images", params);
            final SubmitReviewTask task = new SubmitReviewTask(this);
            task.setUserId(Data.appSession().getUser().profile.userId);
            task.setPostParams(params);
            try {
                hideKeyboard();
                final JSONObject r = task.execute();
                // The new review id is kept for the photo screen.
                String reviewId = r.getJSONObject("ratings").getString("rating_id");
                if (!TextUtils.isEmpty(reviewId)){
                	mReviewId = reviewId;
                }
                if (afterLogin) {
                    logEventAfterLogin();
                } else {
                    logRatingSubmitted(false);
                }

                hideLoadingDialog();
                // RESULT_OK is set before either finishing path is taken.
                setResult(Activity.RESULT_OK);
                if(properlyUploadedImages != null && properlyUploadedImages.size() > 0){
                	int photoCount = mLocalPhotosFragment.getPhotoList().size() + mUploadedPhotosFragment.getPhotoList().size();
                	startPhotoErrorScreen(mReviewId, photoCount, properlyUploadedImages, 1, mFinishFlowOnMIP);
                	mFinishFlowOnMIP = false; //Don't remove this please
    				sendBroadcastAndFinish(false, 0);
                }else{
                	sendBroadcastAndFinish(true, 0);
                }
            } catch (Exception e) {
            	hideLoadingDialog();
            	// Status 422 finishes the flow as a local review submission: it broadcasts the
            	// local review count and opens the business page with action type 2. Any other
            	// HTTP status is handled like other failures.
            	if(e instanceof HttpTaskResponseException && ((HttpTaskResponseException) e).getStatusCode() == 422){
            		e.printStackTrace();
            		sendBroadcastAndFinish(false, 422);
            		return;
            	}
            	
            	// Any other failure shows a network message only when offline. It then finishes
            	// without a broadcast, and the return skips the submit analytics below.
            	if(!AppUtil.isNetworkEnabled(this)){
            		showMessageDialog("Uh oh. Minor network issue. We couldn't complete your request. Please try again.");
            	}
            	e.printStackTrace();
            	sendBroadcastAndFinish(false, 0);
        		return;
            }

            // Reached only after a successful post. The flag is true when uploadReviewPhotos added
            // an "images" array.
            LocalyticsLogging.getInstance().eventSubmitReview(m_business, mOverallRatingBar.getRating(), params.containsKey("images"));
        } else {
            saveReviewLocally();
        }
    }

    /**
     * Builds a Review from the form and a snapshot of the business fields, then stores it under
     * the listing id. It is used whenever no session user exists at submit time.
     */
    private void saveReviewLocally() {
        Review review = new Review();
        review.createdAt = new Date();
        review.currentUser = true;
        review.authorName = "Your Name";
        review.rating = this.mOverallRatingBar.getRating();
        review.value = (int)this.mOverallRatingBar.getRating();
        final EditText editText = findViewById(R.id.write_review_body);
        review.body = editText.getText().toString();
        review.ratingAttributes = getRatingAttributesToReview();
        review.ypid = Integer.valueOf(this.m_business.impression.ypId);
        review.business = m_business;
        review.businessHeadingText = m_business.headingText;
        review.businessHeadingCode =  m_business.headingCode;
        review.businessAverageRating =  m_business.averageRating;
        review.businessListingType = m_business.listingType;
        review.businessName = m_business.name;
        review.businessYpId = m_business.impression.ypId;
        review.businessListingId = m_business.impression.listingId;
        review.businessAddress = m_business.address;
        review.businessZip = m_business.zip;
        review.businessCity = m_business.city;
        review.businessState = m_business.state;
        review.businessPhone = m_business.phone;
        review.distance = m_business.distance;
        if (m_business.description != null){
            review.webSite = m_business.description.website;
        }
        review.externalUrl = m_business.externalUrl;
        review.tier = m_business.tier;
        review.listingType = m_business.listingType;

        final LocalStorageUtil lsu = LocalStorageUtil.getInstance();
        lsu.writeReviewLocally(review, m_business.impression.listingId);

        // In edit mode the caller still gets RESULT_OK with the locally saved scores.
        if (mIsEditReview) {
            setResultReviewEdited(review.ratingAttributes);
        }

        LocalyticsLogging.getInstance().eventSubmitLocalReview(review);
        sendBroadcastAndFinish(true, 0);
    }

    /**
     * Hands the review id, the returned images, the total photo count, the action type (1 for new,
     * 2 for edit) and the finish-on-business-page flag to the photo screen.
     */
    private void startPhotoErrorScreen(final String reviewId, final int photoCount, final ArrayList<Image> reviewPhotos, final int actionType, final boolean finishbppForPhotoUpload) {
    	final AddPhotoIntent addPhotoIntent = new AddPhotoIntent(mContext);
    	addPhotoIntent.setBusiness(m_business);
    	addPhotoIntent.launchBPPOnSuccess(finishbppForPhotoUpload);
    	addPhotoIntent.fromReview(reviewId, reviewPhotos, photoCount, actionType);
    	startActivity(addPhotoIntent);
    }
    
    /**
     * Every completed submit path ends here. properlyExec sends the written or edited broadcast,
     * and errorCode 422 sends the local-review broadcast with the stored count. Edit mode posts
     * task 3 with a message. The business page opens when mFinishFlowOnMIP is set, and task 0
     * finishes the activity. For example, a successful new review from a deep link broadcasts
     * reviewWritten, posts task 14 with 1, then task 0.
     */
    private void sendBroadcastAndFinish(boolean properlyExec, int errorCode) {
    	if(properlyExec){
    		sendBroadcast();
    	}
        if(errorCode == 422){
        	YPBroadcast.localReviewSubmitted(this, true, LocalStorageUtil.getInstance().getNumLocalReviews(), m_business.impression.listingId);
        }
        if (mIsEditReview) {
        	// An unverified user in the UGC flow gets a warning that includes their email instead
        	// of the plain "updated" message.
        	if (mIsUgcFlow && Data.appSession().getUser() != null && Data.appSession().getUser().profile != null && !Data.appSession().getUser().profile.verified) {
        		execUI(3, String.format(getResources().getString(R.string.local_review_warning_user_not_verified), Data.appSession().getUser().profile.email));
        	} else {
        		execUI(3, getString(R.string.review_updated));
        	}
        }
        
        if(mFinishFlowOnMIP){
        	// Action type 2 follows an edit or a 422 response, and 1 follows a new review.
        	if((mIsEditReview || errorCode == 422)){
        		execUI(14, 2);
        	}else{
        		execUI(14, 1);
        	}
        	mFinishFlowOnMIP = false;
        }
        execUI(0);
    }
    
    /**
     * Deletes the photos removed from the linked list. A failure is only printed and the edit
     * continues.
     */
    private void deleteReviewPhotos() {
        MultiplePhotoDeleteTask task = new MultiplePhotoDeleteTask(mContext);
        task.setImageList(mUploadedPhotosFragment.getRemovePhotoList());
        task.setYpid(m_business.impression.ypId);
        try {task.execute();}catch (Exception e) {e.printStackTrace();}
    }
    
    /**
     * Runs two stages, each caught separately so one failing does not stop the other. Local photos
     * are uploaded and linked to the business, then previously linked photos are re-linked. The
     * returned list merges both tasks' results. Each photo becomes an {id, caption} JSON object,
     * and the array goes into params under tag only when it has entries. For example, two uploaded
     * and one linked photo give up to three entries.
     */
    private ArrayList<Image> uploadReviewPhotos(final String tag, HashMap<String, Object> params) {
        ArrayList<Image> properlyUploadedImages = new ArrayList<Image>();
        ArrayList<JSONObject> jsonBuilder = new ArrayList<JSONObject>();

        //upload from local photo picker
        ArrayList<Image> localImgList = mLocalPhotosFragment.getPhotoList();

        if (localImgList != null && localImgList.size() > 0) {
            MultiplePhotoUploadTask task = new MultiplePhotoUploadTask(mContext);
            task.setBusiness(m_business);
            task.setImageList(localImgList);
            task.linkToBusiness(true);

            try {
                properlyUploadedImages = task.execute();
                ArrayList<BusinessPhoto> uploadedPhotoList = task.getUploadedPhotoList();
                if (uploadedPhotoList != null && uploadedPhotoList.size() > 0){
                	YPBroadcast.multiplePhotosUploaded(this, uploadedPhotoList, m_business);
                }
                
                User user = Data.appSession().getUser(); 
            	if(user != null) {
            		// For an unverified user, the number of photos uploaded to this listing is
            		// recorded locally.
            		if(!user.profile.verified) {
            			final LocalStorageUtil lsu = LocalStorageUtil.getInstance();
            	        lsu.writeUnverifiedUserPhotoInformation(m_business.impression.listingId, uploadedPhotoList.size());
            		}
            	}
                
                // Entries are built from the uploaded BusinessPhoto list, whose server ids differ
                // from the local images that were sent.
                for (int i = 0; i < uploadedPhotoList.size(); i++) {
                	BusinessPhoto bp = uploadedPhotoList.get(i);
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("id", bp.id);
                        jsonObj.put("caption", bp.caption);
                        jsonBuilder.add(jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //link images that were uploaded before
        ArrayList<Image> imgList = mUploadedPhotosFragment.getPhotoList();
        // Already linked photos keep their ids, and their captions are taken from the fragment's
        // images, which the user may have edited.
        if (imgList != null && imgList.size() > 0) {
            MultiplePhotosLinkToBusinessTask task = new MultiplePhotosLinkToBusinessTask(mContext);
            task.setImageList(imgList);
            task.setBusiness(m_business);
            try {
                properlyUploadedImages.addAll(task.execute());
                for (int i = 0; i < imgList.size(); i++) {
                	Image image = imgList.get(i);
                	JSONObject jsonObj = new JSONObject();
                	try {
                        jsonObj.put("id", image.id);
                        jsonObj.put("caption", image.caption);
                        jsonBuilder.add(jsonObj);
                	} catch (JSONException e) {
                		e.printStackTrace();
                	}
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }

        if (jsonBuilder.size() > 0) {
            params.put(tag, new JSONArray(jsonBuilder));
        }
        return properlyUploadedImages;
    }
    
    /**
     * Add extra rating like atmosphere, food quality...
     * 
     * @param params
     */
    private void addRatingAttributes(HashMap<String, Object> params, String tagFormat,  Map<Integer,RatingAttribute> oldRatingAttributeMap) {
    	// Each row adds tagFormat filled with its attribute id, so "attribute[%d]" with id 7 gives
    	// "attribute[7]" with the score as a string. A new review skips rows left at 0. An edit
    	// sends "0" as well, so a cleared score replaces the old one on the server.
    	if(mAdditionalRatingLayout != null && mAdditionalRatingLayout.getChildCount() > 0) {
	        for(int i = 0 ; i < mAdditionalRatingLayout.getChildCount(); i ++) {
	        	   RatingAttributeItemEditView item = (RatingAttributeItemEditView) mAdditionalRatingLayout.getChildAt(i);
	               if (item != null) {
	            	   String tag =  String.format(tagFormat, item.getTag(R.id.rating_attribute_id));
	            	   int currentScore = item.getRating();
	            	   if ( currentScore > 0){
	            		   params.put(tag, Integer.toString(currentScore));
	            	   }else if (mIsEditReview && currentScore == 0){
	            		   params.put(tag, Integer.toString(currentScore));
	            	   }
	            	   
	            	   // Rows whose id is in the previous-score map get their current score
	            	   // written into that entry, which is what the edit result later returns.
	            	   if(oldRatingAttributeMap != null && oldRatingAttributeMap.containsKey(item.getTag(R.id.rating_attribute_id))) {
	                	   RatingAttribute attr = oldRatingAttributeMap.get(item.getTag(R.id.rating_attribute_id));
	            		   attr.score = item.getRating();
	                   }
	               }
	        }
    	}
    }
    
    /**
     * Collects the extra ratings (atmosphere, food quality...) entered in the attribute views.
     */
    private RatingAttribute[] getRatingAttributesToReview() {
    	// The array has one slot per row, and a null child leaves a null slot. The id tag is
    	// parsed back from its string form. With no rows the method returns null.
    	if(mAdditionalRatingLayout != null && mAdditionalRatingLayout.getChildCount() > 0) {
    		RatingAttribute[] attributesArray = new RatingAttribute[mAdditionalRatingLayout.getChildCount()];
	        for(int i = 0 ; i < mAdditionalRatingLayout.getChildCount(); i ++) {
	        	   RatingAttributeItemEditView item = (RatingAttributeItemEditView) mAdditionalRatingLayout.getChildAt(i);
	               if (item != null) {
	            	   float currentScore = item.getRating();
	            	   attributesArray[i] = new RatingAttribute(Integer.valueOf(String.valueOf(item.getTag(R.id.rating_attribute_id))), item.getName(), Float.valueOf(currentScore).intValue());
	               }
	        }
	        return attributesArray;
    	}
    	return null;
    }

    /**
     * Element order follows the map's iteration order, not the order of the rows.
     */
    private RatingAttribute[] convertMapToArray(Map<Integer,RatingAttribute> executedAttributes) {
    	RatingAttribute[] attributesArray = new RatingAttribute[executedAttributes.size()];
    	int i = 0;
    	for(RatingAttribute item : executedAttributes.values()) {
    		attributesArray[i] = item;
    		i++;
    	}
    	return attributesArray;
     }


	private void updateRatingBarAttributes() {
		if(mAdditionalRatingLayout != null && mAdditionalRatingLayout.getChildCount() > 0) {
	        for(int i = 0 ; i < mAdditionalRatingLayout.getChildCount(); i ++) {
	        	   RatingAttributeItemEditView item = (RatingAttributeItemEditView) mAdditionalRatingLayout.getChildAt(i);
	               if (item != null) {
	            	   // The score tag was stored as an int and is unboxed here.
	            	   int score = (Integer) item.getTag(R.id.rating_attribute_score);
	            	   item.setRating(score);
	               }
	        }
    	}
	}

    /**
     * A new review broadcasts reviewWritten. An edit broadcasts reviewEdited, unless the login
     * path turned it into a new submission, which broadcasts a local review with count 0.
     */
    private void sendBroadcast() {
        if (mIsEditReview) {
        	if(mLocalReviewSubmittedInEditFlow){
        		YPBroadcast.localReviewSubmitted(this, true, 0, this.m_business.impression.listingId);
        		mLocalReviewSubmittedInEditFlow = false;
        	}else {
        		YPBroadcast.reviewEdited(this, null, this.m_business.impression.ypId);
        	}
        } else {
            YPBroadcast.reviewWritten(this, null, this.m_business.impression.ypId);
        }
    }

    private void runTaskReviewCancelDialog(int pointsCollected) {
        m_dialogTask = new DialogTask(this);
        // No second cancel dialog is opened while one is already in the foreground.
        if (!m_dialogTask.isDialogInForeground()) {
            m_dialogTask.setDialog(CancelReviewDialog.class);
            try {
                int response = m_dialogTask.execute();
                // A response of -1 keeps the user on the form.
                if (-1 == response) {
                    return;
                }
                // Only an argument of 1 opens the business page, leaving this activity open. Any
                // other value cancels, logs the back click and finishes.
                if(pointsCollected != 1){
	                setResult(Activity.RESULT_CANCELED);
	                logBackButtonClick();
	                finish();
                }else{
                    showMIP();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The body is trimmed first, so "   hello   " counts 5. The form is valid only with a nonzero
     * rating and a body of 25 to 4000 characters, both ends included.
     */
    private boolean isFormError() {
        float rating = mOverallRatingBar.getRating();
        int reviewLength = mWriteReviewBody.getEditableText().toString().trim().length();
       
        return rating == 0 || reviewLength > 4000 || reviewLength < 25;
    }

    /**
     * Only the first matching case applies. The combined missing-rating cases come first, then
     * body-only problems, then a missing rating alone. For example, rating 3 with 10 characters
     * shows the below-25 message and error box. Rating 0 with 30 characters reaches the last case
     * and swaps only the rating bar.
     */
    private void showErrorUi() {
        float rating = mOverallRatingBar.getRating();
        int reviewLength = mWriteReviewBody.getEditableText().toString().trim().length();
        String errorMessage;
        errorTextView.setVisibility(View.VISIBLE);
        if (rating == 0 && reviewLength == 0) {
            errorMessage = getString(R.string.review_error_missing_rating_review);
            errorTextView.setText(errorMessage);
            updateReviewBoxBackground(R.drawable.bg_form_field_error, R.color.error_red_color, true, R.string.review_provide_your_exp);
            updateRatingBar(R.id.review_overall_rating_error, 0, R.color.error_red_color);
        } else if (rating == 0.0f && (reviewLength < 25 )) {
            errorMessage = getString(R.string.review_error_missing_rating_review_below_25);
            errorTextView.setText(errorMessage);
            updateReviewBoxBackground(R.drawable.bg_form_field_error, R.color.error_red_color, true, R.string.review_more_details);
            updateRatingBar(R.id.review_overall_rating_error, 0, R.color.error_red_color);
        } else if (rating == 0.0f && (reviewLength > 4000 )) {
            errorMessage = getString(R.string.review_error_missing_rating_review_above_4000);
            errorTextView.setText(errorMessage);
            updateReviewBoxBackground(R.drawable.bg_form_field_error, R.color.error_red_color, true, R.string.review_less_details);
            updateRatingBar(R.id.review_overall_rating_error, 0, R.color.error_red_color);
        }
        else if (reviewLength < 25 && reviewLength != 0 ) {
            errorMessage = getString(R.string.review_error_review_length_below_25);
            errorTextView.setText(errorMessage);
            updateReviewBoxBackground(R.drawable.bg_form_field_error, R.color.error_red_color, true, R.string.review_more_details);
        } else if (reviewLength > 4000 ) {
            errorMessage = getString(R.string.review_error_review_length_above_4000);
            errorTextView.setText(errorMessage);
            updateReviewBoxBackground(R.drawable.bg_form_field_error, R.color.error_red_color, true, R.string.review_less_details);
        } else if (reviewLength == 0 ) {
            errorMessage = getString(R.string.review_error_missing_review);
            errorTextView.setText(errorMessage);
            updateReviewBoxBackground(R.drawable.bg_form_field_error, R.color.error_red_color, true, R.string.review_provide_your_exp);
        } else if (rating == 0.0f ) {
            errorMessage = getString(R.string.review_error_missing_rating);
            errorTextView.setText(errorMessage);
            updateRatingBar(R.id.review_overall_rating_error, 0, R.color.error_red_color);
        }
        final ScrollView scrollView = (ScrollView) findViewById(R.id.write_review_scroll);
        // Scrolls to the top, where the error text and rating bar are.
        scrollView.fullScroll(View.FOCUS_UP);
    }
    
    /**
     * Hides the current bar and makes the bar with the given id the one in mOverallRatingBar, so
     * every later getRating and listener check uses it. The listener is moved over, and the value
     * is set while it is detached. The label is recolored to colorId.
     */
    private void updateRatingBar(int id, float rating, int colorId) {

        mOverallRatingBar.setOnRatingBarChangeListener(null);
        mOverallRatingBar.setVisibility(View.GONE);

        mOverallRatingBar = findViewById(id);
        mOverallRatingBar.setVisibility(View.VISIBLE);
        mOverallRatingBar.setRating(rating);
        mOverallRatingBar.setOnRatingBarChangeListener(this);
        mOverallRatingText.setTextColor(ContextCompat.getColor(this, colorId));
    }

    private void updateReviewBoxBackground(int bgId, int colorId, boolean showErrorText, int messageId) {
		Drawable background = ContextCompat.getDrawable(this, bgId);
		this.mReviewBoxBackground.setBackground(background);
		// The tag is updated with the background so afterTextChanged can tell whether the error
		// style is on.
		this.mReviewBoxBackground.setTag(R.id.review_box_background_id, new Integer(bgId));

		TextView hintTextView = findViewById(R.id.write_review_body_hint);
		hintTextView.setTextColor(getResources().getColor(colorId));

		TextView characterCountView = findViewById(R.id.review_character_count);
		characterCountView.setTextColor(getResources().getColor(colorId));

		TextView errorView = findViewById(R.id.review_error_message);
		// The error style shows the hint and error text and turns on red counts. A messageId of -1
		// leaves the error text unchanged. The normal style hides both and turns red counts off.
		if(showErrorText) {
			hintTextView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.VISIBLE);
			mIsCountErrorShown = true;
            if(messageId != -1)
			    errorView.setText(getResources().getString(messageId));
		} else {
			mIsCountErrorShown = false;
			errorView.setVisibility(View.GONE);
			hintTextView.setVisibility(View.GONE);
		}
	}

    /**
     * Any form edit lands here. It marks the review as changed, then shows or hides the submit
     * controls from isFormError.
     */
    private void updateSubmitButton(){
    	mIsReviewChanged = true;
    	boolean formValid = !isFormError();
    	if (formValid) {
            enableSubmitButton(true);
        } else {
            enableSubmitButton(false);
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
    	
    	updateSubmitButton();
    	
    	// When the error bar is showing and the user rates on it, the normal bar comes back with
    	// the chosen value and the error text is hidden. Task 12 runs again if the body is still
    	// invalid, for example at 10 characters.
    	if (ratingBar == mOverallRatingBar && findViewById(R.id.review_overall_rating_error).getVisibility() == View.VISIBLE) {
            updateRatingBar(R.id.review_overall_rating, v, android.R.color.white);
            findViewById(R.id.review_error_view).setVisibility(View.GONE);

            if (isFormError()){ // if review box is still error
                execUI(12);
            }
        }
    }
    
    public void onCustomRatingBarChanged(int rating){
    	updateSubmitButton();
    }
    
    @Override
    public void onCaptionUpdated(){
    	updateSubmitButton();
    }
    
    @Override
    public void onPhotoRemovedLocally(){
    	updateSubmitButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    	
    	// Same as updateSubmitButton, done inline.
    	mIsReviewChanged = true;
        if (!isFormError()) {
            enableSubmitButton(true);
        } else {
            enableSubmitButton(false);
        }

        // The trimmed length drives both the error reset and the count, so leading and trailing
        // spaces are not counted.
        int reviewLength = mWriteReviewBody.getEditableText().toString().trim().length();

        // The error look is cleared once the trimmed length is back between 25 and 4000. The count
        // below is refreshed either way.
        if ((Integer)mReviewBoxBackground.getTag(R.id.review_box_background_id)
                == R.drawable.bg_form_field_error && reviewLength >= 25
                && reviewLength <= 4000) {
            updateReviewBoxBackground(R.drawable.bg_form_field, R.color.common_hint_text_color, false, -1);
            findViewById(R.id.review_error_view).setVisibility(View.GONE);
        }
        updateCharacterCount(reviewLength);
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        // The hint is hidden while the body has focus. On blur it comes back only for an empty
        // field, where spaces still count as text.
        final View hintTextView = findViewById(R.id.write_review_body_hint);
        if (focused) {
            hintTextView.setVisibility(View.GONE);
        } else {
            final EditText editText = findViewById(R.id.write_review_body);
            if ( editText.getText().length() == 0) {
                hintTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Request 22 returns the picker's selection. The local photo views are rebuilt from
            // it, and submit is enabled if the form is valid, but never disabled here.
            if (requestCode == 22) {
                ArrayList<Image> photoList = data.getParcelableArrayListExtra("LocalPhotos");
                if(photoList != null) {
	                mSelectedImages = photoList;
	
	                mLocalPhotosFragment.clearAllViews();
	                mLocalPhotosFragment.addPhotoViews(mSelectedImages, this);

	                mIsReviewChanged = true;

	                if (!isFormError()) {
	                    enableSubmitButton(true);
	                }
                }
            }
            else if( requestCode == 24) {
               // A successful result for request 24 broadcasts and finishes like a successful
               // submit.
               sendBroadcastAndFinish(true, 0);
            }
        }
    }
    /**
     * Sends link type "338" to both analytics calls, along with the page name.
     */
    private void logBackButtonClick() {
        Bundle bundle = new Bundle();
        bundle.putString("prop6", "338");
        bundle.putString("eVar6", "338");
        bundle.putString("prop8", m_pageName);
        bundle.putString("eVar8", m_pageName);
        Log.admsClick(this, bundle);
        Bundle ypcst = new Bundle();
        ypcst.putString("linkType", "338");
        Log.ypcstClick(this, ypcst);
    }

    /**
     * Appends ",event10" to the business's click events. The user id is sent only when it is
     * non-empty.
     */
    private void logEventAfterLogin() {
        StringBuilder eventBuffer = new StringBuilder(LogUtil.getClickEvents(m_business));
        Bundle bundle = new Bundle();
        final User user = Data.appSession().getUser();
        if (user != null && !TextUtils.isEmpty(user.profile.userId)) {
            bundle.putString("user_id", user.profile.userId);
        }
        bundle.putString("events", eventBuffer.append(",event10").toString());
        Log.admsClick(this, bundle);
    }

    /**
     * With beforeLogin true, only the link props are sent, without events and without the second
     * click call. Otherwise the events get ",event10" when the add-photo button is visible and
     * ",event36,event10" when it is hidden.
     */
    private void logRatingSubmitted(boolean beforeLogin) {
        StringBuilder eventBuffer = new StringBuilder(LogUtil.getClickEvents(m_business));
        final String vertical = LogUtil.getCategoryCode(m_business);
        Bundle bundle = new Bundle();
        bundle.putString("prop6", "135");
        bundle.putString("eVar6", "135");
        bundle.putString("prop8", m_pageName);
        bundle.putString("eVar8", m_pageName);
        bundle.putString("prop65", vertical);
        if (!beforeLogin ) {
            if (findViewById(R.id.write_review_add_photo_btn).getVisibility() == View.VISIBLE) {
                bundle.putString("events", eventBuffer.append(",event10").toString());
            } else {
                bundle.putString("events", eventBuffer.append(",event36,event10").toString());
            }
        }
        Log.admsClick(this, bundle);

        if (!beforeLogin) {
            Bundle ypcst = new Bundle();
            ypcst.putString("linkType", "135");
            ypcst.putParcelable("business", m_business);
            Log.ypcstClick(this, ypcst);
        }
    }

    /**
     * Logs the add-photo click with link code "1783", the page name and the business's category
     * code.
     */
    private void logAddAPhotoClicked() {
        final String vertical = LogUtil.getCategoryCode(m_business);
        Bundle bundle = new Bundle();
        bundle.putString("prop6", "1783");
        bundle.putString("eVar6", "1783");
        bundle.putString("prop8", m_pageName);
        bundle.putString("eVar8", m_pageName);
        bundle.putString("prop65", vertical);
        Log.admsClick(this, bundle);
    }

    /**
     * Sends the page name, and the heading code only when the impression has one.
     */
    private void logPageView() {
        Bundle bundle = new Bundle();
        bundle.putString("pageName", m_pageName);
        final String headingCode = m_business.impression.headingCode;
        if (headingCode != null) {
            bundle.putString("prop62", headingCode);
        }
        Log.admsPageView(this, bundle);
    }
}
