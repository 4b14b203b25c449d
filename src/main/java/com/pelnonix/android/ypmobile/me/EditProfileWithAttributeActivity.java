/*
 * Lets a signed-in user edit profile fields (names, zip, address, city/state, email), a profile
 * photo and attribute checkboxes, either as a full profile edit or as an additional-info step
 * chosen by the "profile_edit" intent extra. onCreate fills the form through updateView, or first
 * runs a login task that calls updateView. Attributes come from the stored profile in edit mode or
 * from a server fetch otherwise, and then become a two-column checkbox table. Text and checkbox
 * listeners keep a preview card in sync and mark the form as edited. Save runs an optional photo
 * upload and link, then validation, an email update when the email changed, and a profile post
 * that copies the values into the session user and finishes. Numbered tasks dispatched by runTask
 * carry this work, and they share mProfile, the two attribute lists, mLocalImagePath and
 * mProfileEditedByUser.
 */
package com.pelnonix.android.ypmobile.me;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.adapters.MyProfileLocationAdapter;
import com.pelnonix.android.ypmobile.data.AutoSuggestLocation;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Image;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.UserAttribute;
import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.data.YPUserAction;
import com.pelnonix.android.ypmobile.enums.FormEditTextType;
import com.pelnonix.android.ypmobile.enums.ToolbarLogScreen;
import com.pelnonix.android.ypmobile.enums.ToolbarMenuItem;
import com.pelnonix.android.ypmobile.exception.HttpTaskResponseException;
import com.pelnonix.android.ypmobile.intent.ChangePasswordIntent;
import com.pelnonix.android.ypmobile.intent.EditProfileResultIntent;
import com.pelnonix.android.ypmobile.intent.PhotoPickerIntent;
import com.pelnonix.android.ypmobile.intent.WebViewIntent;
import com.pelnonix.android.ypmobile.listeners.FormErrorTextListener;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.task.EmailUpdateTask;
import com.pelnonix.android.ypmobile.task.GetUserAttributeTasks;
import com.pelnonix.android.ypmobile.task.PhotoLinkToProfileTask;
import com.pelnonix.android.ypmobile.task.PhotoUploadTask;
import com.pelnonix.android.ypmobile.task.ProfileUpdateShieldTask;
import com.pelnonix.android.ypmobile.task.login.JoinLandingActivityTask;
import com.pelnonix.android.ypmobile.util.ClickableTextSpan;
import com.pelnonix.android.ypmobile.util.FormUtils;
import com.pelnonix.android.ypmobile.util.PhotoUtil;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.android.ypmobile.view.CircularNetworkImageView;
import com.pelnonix.android.ypmobile.view.YPFormAutoCompleteTextView;
import com.pelnonix.android.ypmobile.view.YPFormEditTextView;
import com.pelnonix.androidtablet.ypmobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity allows the user to edit his/her profile
 */
public class EditProfileWithAttributeActivity extends YPContainerActivity
        implements View.OnClickListener, FormErrorTextListener,
        CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    /**
     * Request code for the photo picker; onActivityResult acts only on results that carry this
     * code.
     */
    private static final int PHOTO_UPLOAD_ACTIVITY = 110;

    /**
     * The activity itself, kept as a Context so that tasks and anonymous classes can use it.
     */
    private final Context mContext = this;
    /**
     * Bottom Save/Done button. It is looked up in updateView, so it stays null until the form has
     * been filled, which is why onCreate checks it before disabling it.
     */
    private Button mDone;
    /**
     * Profile loaded into the form; updateProfileEmail compares the typed email against its email.
     */
    private UserProfile mProfile;

    private YPFormEditTextView mUserEmailTextView;
    private YPFormEditTextView mFirstNameTextView;
    private YPFormEditTextView mLastNameTextView;
    private YPFormEditTextView mZipCodeTextView;
    private YPFormEditTextView mAddressTextView;
    private YPFormAutoCompleteTextView mCityStateTextView;
    private CircularNetworkImageView mUserCardProfileImage;

    private TextView mUserCardFirstName;
    private TextView mUserCardLastName;
    private TextView mUserCardAttributesTextView;

    private CircularNetworkImageView mUserProfileImage;
    private TableLayout mUserAttributesView;
    /**
     * Attributes as first shown. The checkboxes are built from these objects, and each checkbox's
     * tag points to one of them.
     */
    private List<UserAttribute> initialAttributes = new ArrayList<UserAttribute>();
    /**
     * Attributes posted on save; a toggled checkbox's object replaces the same-named entry here.
     * In edit mode the two lists hold separate clones, while after a server fetch they hold the
     * same objects.
     */
    private List<UserAttribute> updatedAttributes = new ArrayList<UserAttribute>();

    private RelativeLayout mUserPasswordLayout;

    private TextView mFormErrorTextView;
    private CircularNetworkImageView mEditImageView;
    private MyProfileLocationAdapter m_locationAdapter;
    private User mUser;
    private ScrollView mScrollView;
    /**
     * Set once in onCreate from the extra, false when it is absent; it selects the toolbar, the
     * validation rules, the attribute source and the result handling.
     */
    private boolean mEditProfile; // edit profile or additional user info

    /**
     * Drives the discard-changes dialog on back and on cancel; it is reset to false wherever Save
     * is disabled.
     */
    private boolean mProfileEditedByUser; // whether the user has edited the profile
    /**
     * Null until a photo is picked. A non-empty value makes performDone upload before saving and
     * lets back and save report RESULT_OK.
     */
    private String mLocalImagePath; // local user selected profile image path
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_profile_with_attribute);

        // A missing extra means additional-info mode.
        mEditProfile = getIntent().getBooleanExtra(
                "profile_edit", false);
        // May be null, or not signed in to YP; both cases take the login path below.
        mUser = Data.appSession().getUser();
        mUserCardAttributesTextView = (TextView) findViewById(R.id.profile_card_user_attribute);
        mUserAttributesView = (TableLayout) findViewById(R.id.attributes_table);
        m_locationAdapter = new MyProfileLocationAdapter(this);

        // Without a YP sign-in, task 0 logs in and calls updateView itself on success; otherwise
        // the form is filled right away.
        if (mUser == null || !mUser.isSignedInToYP()) {
            this.execBG(0);
        } else {
            updateView();
        }

        // Fetched here so that onResume and setupToolbar can use it.
        mToolbar = getActionBarToolbar();
        if (mEditProfile) {
            setupToolbar();
            // Runs after updateView may already have filled the fields, so an edit starts with
            // Save disabled and no pending changes. mDone is still null when the login task has
            // not yet filled the form.
            if (mDone != null) {
                mDone.setEnabled(false);
            }
            mProfileEditedByUser = false;
        }
        logPageView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Edit mode logs the page view on every resume and tags the toolbar for screen logging;
        // additional-info mode only sets a title and a Done tag.
        if (mEditProfile) {
            LocalyticsLogging.getInstance()
                    .eventPageView(
                            getString(R.string.account_profile_edit_pagename));
            mToolbar.setTag(R.id.toolbar_log_screen_enum,ToolbarLogScreen.PROFILE_EDIT);
        } else {
            mToolbar.setTitle(getString(R.string.additional_info));
            mToolbar.setTag(ToolbarMenuItem.MENU_ITEM_DONE);
        }
    }

    /**
     * Adds a custom bar holding a cancel button, the edit-profile title and a Save item on the
     * right, all routed to onClick. It is only called in edit mode.
     */
    private void setupToolbar() {
        LayoutInflater mInflater = getLayoutInflater();
        View mCustomToolBar = mInflater.inflate(
                R.layout.toolbar_actionbar, null);

        enableToolbarSearchBackButton(mCustomToolBar);
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) mCustomToolBar
                .findViewById(R.id.nav_cancel).getLayoutParams();
        // Indents the cancel button by 10 dp, converted to pixels for this device.
        marginParams.leftMargin = ViewUtil.convertDp(10, this);
        mCustomToolBar.findViewById(R.id.nav_cancel).setLayoutParams(
                marginParams);
        mCustomToolBar.findViewById(R.id.nav_cancel).setOnClickListener(this);

        reformToolbarTitle(
                getResources().getString(R.string.profile_edit_profile),
                mCustomToolBar, false);
        mToolbar.addView(mCustomToolBar);
        showDualActionToolBarItem(R.id.toolbar_right_menu_item, getResources()
                .getString(R.string.save), this);
        showToolbarDefaultItems(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The primary menu item saves, just like the Save button.
            case R.id.menu_item_primary:
                performDone();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onClick(View v) {
        // The bottom button and the toolbar Save item both lead to performDone; the password row
        // and its edit field and toggle all open the password screen.
        if (v.getId() == R.id.additonal_info_done
                || v.getId() == R.id.toolbar_right_menu_item) {
            performDone();
        } else if (v.getId() == R.id.profile_image) {
            runTaskAddPhoto();
        } else if (v.getId() == R.id.password_layout
                || v.getId() == R.id.myprofile_password_edit
                || v.getId() == R.id.myprofile_password_toggle) {
            showPasswordChange();
        } else if (v.getId() == R.id.nav_cancel) {
            // Cancel asks for confirmation only in edit mode with pending edits; otherwise it
            // closes without saving.
            if (mEditProfile && mProfileEditedByUser)
                alertUser();
            else
                finish();
        }
    }

    /**
     * Alerts the user on unsaved changes.
     */
    private void alertUser() {

        // "Keep editing" only dismisses the dialog. "Discard" finishes the activity, so when the
        // dialog was reached from back, the result set there is what the caller receives.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your unsaved changes will be lost");
        builder.setCancelable(true);
        builder.setPositiveButton("KEEP EDITING",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton("DISCARD CHANGES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    private void updateView() {
        // Binds every form view, fills it from mUser.profile and loads the attributes. It needs a
        // signed-in mUser and touches views, which is why the login task posts it to the UI
        // thread.
        mProfile = mUser.profile;

        mDone = (Button) findViewById(R.id.additonal_info_done);
        mDone.setOnClickListener(this);

        mScrollView = (ScrollView) findViewById(R.id.additional_info_scrollview);
        mFormErrorTextView = (TextView) findViewById(R.id.show_form_error);
        mFirstNameTextView = (YPFormEditTextView) findViewById(R.id.user_first_name);
        mFirstNameTextView.setFormErrorTextListener(this);
        mLastNameTextView = (YPFormEditTextView) findViewById(R.id.user_last_name);
        mLastNameTextView.setFormErrorTextListener(this);
        mUserCardFirstName = (TextView) findViewById(R.id.profile_card_first_name);
        mUserCardLastName = (TextView) findViewById(R.id.profile_card_last_name);

        mZipCodeTextView = (YPFormEditTextView) findViewById(R.id.user_zip_code);
        // Numeric input capped at 5 characters. isFormError rejects anything shorter than 5 after
        // trimming, so "1234" fails and "12345" passes.
        mZipCodeTextView.setTextInputType(InputType.TYPE_CLASS_NUMBER);
        mZipCodeTextView.setTextMaxCharacters(5);
        mZipCodeTextView.setFormErrorTextListener(this);

        mAddressTextView = (YPFormEditTextView) findViewById(R.id.user_address);

        mCityStateTextView = (YPFormAutoCompleteTextView) findViewById(R.id.user_city_state);
        mCityStateTextView.setFormErrorTextListener(this);
        mCityStateTextView.setOnItemClickListener(this);
        mCityStateTextView.setAdapter(m_locationAdapter);

        mUserPasswordLayout = (RelativeLayout) findViewById(R.id.password_layout);
        mUserPasswordLayout.setOnClickListener(this);
        mUserEmailTextView = (YPFormEditTextView) findViewById(R.id.user_email);
        mUserEmailTextView.setTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mUserEmailTextView.setFormErrorTextListener(this);

        mFirstNameTextView.setText(mProfile.firstName);
        // A last name of "none", in any letter case, is shown as empty. lastName must be non-null
        // here because it is lowercased.
        mLastNameTextView.setText(("none".equals(mProfile.lastName
                .toLowerCase())) ? "" : mProfile.lastName);

        // An empty stored zip leaves the field as it is in the layout.
        if (!TextUtils.isEmpty(mProfile.zip)) {
            mZipCodeTextView.setText(mProfile.zip);
        }

        mUserCardProfileImage = (CircularNetworkImageView) findViewById(R.id.profile_card_photo);

        mEditImageView = (CircularNetworkImageView) findViewById(R.id.edit_profile_image);
        mEditImageView.setBackgroundColor(this.getResources().getColor(
                R.color.gray_opaque_color));
        mEditImageView
                .setLocalDrawableResource(R.drawable.ic_edit_profile_icon);

        mUserProfileImage = (CircularNetworkImageView) findViewById(R.id.profile_image);
        mUserProfileImage.setOnClickListener(this);

        // Needs mProfile and both image views, so it runs only after they are set above.
        updateUserProfileImage();

        TextView locationTV = ((TextView) findViewById(R.id.profile_card_city));
        // Example: city "Austin" and state "TX" give "Austin,TX", the same comma form that saving
        // splits. A null city gives ",TX".
        if (TextUtils.isEmpty(mProfile.city)
                && TextUtils.isEmpty(mProfile.state)) {
            locationTV.setVisibility(View.GONE);
        } else {
            String location = (mProfile.city == null ? "" : mProfile.city) + "," + mProfile.state;
            locationTV.setText(location);
            mCityStateTextView.setText(location);
        }

        // Edit mode clones each stored attribute into both lists, so the objects the checkboxes
        // show are distinct from those posted. A CloneNotSupportedException stops the copying and
        // keeps what was copied so far. Task 2 builds the table only when at least one attribute
        // exists.
        if (mEditProfile) {
            showEditProfileFeatures();
            List<UserAttribute> attributes = mProfile.ptaAttributes;
            if (attributes != null && attributes.size() > 0) {
                try {
                    for (UserAttribute uAttribute : attributes) {
                        initialAttributes.add(uAttribute.clone());
                        updatedAttributes.add(uAttribute.clone());
                    }
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                execUI(2);
            }
        } else {
            // In additional-info mode the zip is the last field, so its keyboard offers Done.
            mZipCodeTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            updateLegalInfo();
            // Fetch the user attributes to show as check boxes
            execBG(1);
        }
    }

    /**
     * Reveals the address, city/state and email rows and fills them. Making email visible is what
     * turns on email validation in isFormError and runTaskUpdateError.
     */
    private void showEditProfileFeatures() {
        TextView mUserPasswordTitle = (TextView) findViewById(R.id.user_password_title);
        EditText mUserPassword = (EditText) findViewById(R.id.myprofile_password_edit);
        TextView mUserPasswordVisibilityToggle = (TextView) findViewById(R.id.myprofile_password_toggle);

        mAddressTextView.setVisibility(View.VISIBLE);
        mAddressTextView.setFormErrorTextListener(this);
        mCityStateTextView.setVisibility(View.VISIBLE);
        mUserEmailTextView.setVisibility(View.VISIBLE);

        String email = mProfile.email;
        if (email != null) {
            mUserEmailTextView.setText(email);
        }

        // Users signed in through Facebook or Google get no password row; everyone else can tap
        // the row, the field or the toggle to open the password screen.
        if (mUser.isSignedInToFB(this) || mUser.isSignedInToGoogle(this)) {
            mUserPasswordLayout.setVisibility(View.GONE);
            mUserPasswordTitle.setVisibility(View.GONE);

        } else {
            mUserPasswordLayout.setVisibility(View.VISIBLE);
            mUserPasswordTitle.setVisibility(View.VISIBLE);
            mUserPassword.setOnClickListener(this);
            mUserPasswordVisibilityToggle.setOnClickListener(this);
        }

        String address = mProfile.streetAddress;
        if (!TextUtils.isEmpty(address)) {
            mAddressTextView.setText(address);
        }
        // In edit mode the bottom button reads Save instead of its layout text.
        mDone.setText(getResources().getString(R.string.save));
    }

    private void updateUserProfileImage() {

        // Initials are set first as a fallback, smaller on the card (20) than on the large image
        // (45).
        mUserCardProfileImage.setUserInitials(mProfile.displayName, 20);

        mUserProfileImage.setUserInitials(mProfile.displayName, 45);

        String avatarUrl = mProfile.avatarUrl;

        // A URL wins over an in-memory bitmap. With neither, both images get the user's background
        // color and the default icon.
        if (avatarUrl != null) {
            updateProfileImageFromUrl(avatarUrl);
        } else if (mProfile.avatarImage != null) {
            updateProfileImageFromBitmap(mProfile.avatarImage);
        } else {// The default image
            int backgroundColor = PhotoUtil.getAvatarBackgroundColor(
                    mContext, mProfile.userId);
            int defaultImage = PhotoUtil.getDefaultAvatarIcon();
            mUserCardProfileImage.setBackgroundColor(this.getResources().getColor(backgroundColor));
            mUserCardProfileImage.setLocalDrawableResource(defaultImage);
            mUserProfileImage.setBackgroundColor(this.getResources().getColor(backgroundColor));
            mUserProfileImage.setLocalDrawableResource(defaultImage);
        }
    }

    private void updateProfileImageFromUrl(String url) {
        mUserCardProfileImage.setImageGlideDownload(url);
        mUserProfileImage.setImageGlideDownload(url);

    }

    /**
     * Does nothing when the file is missing; otherwise it decodes the whole file and shows it on
     * the card and on the large image.
     */
    private void updateProfileImageFromLocalPath(String localProfileImagePath) {
        File imageFile = new File(localProfileImagePath);
        if (imageFile.exists()) {
            updateProfileImageFromBitmap(BitmapFactory
                    .decodeFile(imageFile.getAbsolutePath()));
        }
    }

    private void updateProfileImageFromBitmap(Bitmap bitmap) {
        mUserCardProfileImage.setImageBitmap(bitmap);
        mUserProfileImage.setImageBitmap(bitmap);
    }

    /**
     * LinkMovementMethod lets the clickable span in the legal text receive taps.
     */
    private void updateLegalInfo() {
        TextView mLegalText = (TextView) findViewById(R.id.profile_legal);

        mLegalText.setVisibility(View.VISIBLE);
        mLegalText.setText(this.getLegalInfo(this));
        mLegalText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Inserts the link text into the legal sentence with String.format and makes that substring a
     * blue clickable span that opens the program rules page in an in-app WebView. The link text
     * must occur in the formatted sentence, because its first index bounds the span.
     */
    public SpannableStringBuilder getLegalInfo(final Context context) {
        String legalText = context.getResources().getString(
                R.string.profile_legal_text);
        final String legalClickableText = context.getResources().getString(
                R.string.profile_legal_link);
        final String formattedText = String.format(legalText, legalClickableText);
        final int textColor = context.getResources().getColor(
                R.color.highlighted_blue_color);
        SpannableStringBuilder ssb = new SpannableStringBuilder(formattedText);

        ClickableTextSpan clickableSpan = new ClickableTextSpan(textColor) {
            @Override
            public void onClick(View view) {
                // Rules URL is the configured web base URL followed by the rules path resource.
                String urlRulesLink = Data.debugSettings().ypWebUrl().get()
                        + context.getResources().getString(
                        R.string.pta_school_program_rules_url);
                WebViewIntent intent = new WebViewIntent(context);
                intent.setTitle(context.getString(R.string.program_rules_header));
                intent.setUrl(urlRulesLink);
                intent.setUrlInternal(true);
                intent.enableZoomControls(false);
                context.startActivity(intent);
            }
        };

        // Example: in "See Rules." with link text "Rules", the span covers indexes 4 to 9, end
        // exclusive.
        int startPosition = formattedText.indexOf(legalClickableText);
        int endPosition = formattedText.indexOf(legalClickableText)
                + legalClickableText.length();
        ssb.setSpan(clickableSpan, startPosition, endPosition,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Builds the attribute table from initialAttributes, two checkboxes per row.
     */
    private void addUserAtttributesCheckBoxes() {
        ((TextView) findViewById(R.id.select_that_apply_text)).setVisibility(View.VISIBLE);
        mUserAttributesView.setVisibility(View.VISIBLE);

        // Rows are 0 high with weight 1, so they share the table height equally.
        TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);

        // Cells are 0 wide with weight 1, so two cells split a row evenly. The left cell has a 12
        // px right margin, the right cell a 12 px left margin, and both have a 20 px top margin.
        TableRow.LayoutParams leftTopCell = new TableRow.LayoutParams(0,
                TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
        leftTopCell.topMargin = 20;
        leftTopCell.rightMargin = 12;

        TableRow.LayoutParams rightTopCell = new TableRow.LayoutParams(0,
                TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
        rightTopCell.topMargin = 20;
        rightTopCell.leftMargin = 12;

        TableRow.LayoutParams horizontalFillerParams = new TableRow.LayoutParams(
                0, 5, 0.2f);
        View hFiller = new View(this);
        hFiller.setLayoutParams(horizontalFillerParams);

        TableRow internalRow = new TableRow(this);
        UserAttribute uAttributes[] = new UserAttribute[initialAttributes.size()];
        uAttributes = initialAttributes.toArray(uAttributes);

        // Fills a row left then right and adds it to the table once it holds two boxes. With an
        // odd count, the last box sits in a row the loop never adds; the block below builds a
        // fresh row for that attribute instead. For example, 5 attributes give rows (1,2), (3,4)
        // and (5).
        for (UserAttribute uA : uAttributes) {

            if (internalRow.getChildCount() == 0) {
                CheckBox checkbox = getCheckBox(uA, leftTopCell);
                internalRow.addView(checkbox);
            } else if (internalRow.getChildCount() == 1) {
                CheckBox checkbox = getCheckBox(uA, rightTopCell);
                internalRow.addView(checkbox);
            }

            if (internalRow.getChildCount() > 1) {
                mUserAttributesView.addView(internalRow, tableRowParams);
                internalRow = new TableRow(this);
            }
        }

        if ((uAttributes.length) % 2 == 1) {
            internalRow = new TableRow(this);
            leftTopCell.span = 1;
            CheckBox checkbox = getCheckBox(
                    uAttributes[uAttributes.length - 1], leftTopCell);
            internalRow.addView(checkbox);
            mUserAttributesView.addView(internalRow, tableRowParams);
        }

        // Creating already-checked boxes fires onCheckedChanged, which marks the form as edited.
        // This undoes that, so the freshly built table does not count as a user edit.
        if (mEditProfile) {
            mDone.setEnabled(false);
            setDualActionToolBarItemEnabled(R.id.toolbar_right_menu_item, false);
            mProfileEditedByUser = false;
        }
    }

    /**
     * Styles a bordered tab: the transparent button drawable leaves only the text and background
     * visible. The attribute is the tag that onCheckedChanged reads. The listener is attached
     * before setChecked, so an attribute that is already checked fires onCheckedChanged at once
     * and is added to the card.
     */
    private CheckBox getCheckBox(UserAttribute uAttribute,
                                 TableRow.LayoutParams layoutParams) {

        CheckBox checkbox = new CheckBox(this);
        // The getDrawable overload that takes a theme exists only from API 21 (LOLLIPOP); older
        // versions use the one-argument form.
        checkbox.setBackground( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getResources().getDrawable(R.drawable.bg_tab_attribute_with_border,getTheme()) :getResources().getDrawable(R.drawable.bg_tab_attribute_with_border) );
        checkbox.setOnCheckedChangeListener(this);
        checkbox.setTag(uAttribute);
        checkbox.setText(uAttribute.name);
        checkbox.setTextColor(getResources().getColorStateList(
                R.color.btn_profile_attribute_text));
        checkbox.setTextSize(16.0f);
        checkbox.setGravity(Gravity.CENTER);
        checkbox.setButtonDrawable(android.R.color.transparent);
        checkbox.setPadding(10, 20, 10, 20);
        checkbox.setChecked(uAttribute.isChecked);
        checkbox.setLayoutParams(layoutParams);
        return checkbox;
    }

    private void addUserAttributeInCard(String uAttribute) {
        // Appends with ", ": "" plus "Teacher" gives "Teacher", then adding "Parent" gives
        // "Teacher, Parent". Text ending in "," gets only a space. Names already present as a
        // substring are skipped.
        String attribures = mUserCardAttributesTextView.getText().toString();
        if (!(attribures).contains(uAttribute)) {
            if (!TextUtils.isEmpty(attribures)) {
                uAttribute = attribures.endsWith(",") ? attribures + " "
                        + uAttribute : attribures + ", " + uAttribute;
            }
            mUserCardAttributesTextView.setText(uAttribute);
        }
    }

    private void removeUserAttributeFromCard(String uAttribute) {
        // Example: removing "Parent" from "Teacher, Parent" drops ", Parent", leaving "Teacher".
        // Removing "Teacher" leaves ", Parent", whose leading comma is dropped and whose space is
        // trimmed, giving "Parent".
        String attribures = mUserCardAttributesTextView.getText().toString();
        if (!TextUtils.isEmpty(attribures)) {
            if (attribures.contains(", " + uAttribute))
                attribures = attribures.replace(", " + uAttribute, "");
            else
                attribures = attribures.replace(uAttribute, "");

            if (attribures.startsWith(","))
                attribures = attribures.replaceFirst(",", "");

            mUserCardAttributesTextView.setText(attribures.trim());
        }
    }

    private void updateCardName() {
        // Card shows the first name and the last initial. For example, "Jane" and "Doe" give
        // "Jane" and "D."; an empty last name blanks the card's last name.
        final String nameFirstEditable = mFirstNameTextView.getText();
        final String nameLastEditable = mLastNameTextView.getText();

        String nameFirst = null;
        String nameLast = null;

        if (nameFirstEditable != null)
            nameFirst = nameFirstEditable.toString();
        if (nameLastEditable != null) {
            if (!TextUtils.isEmpty(nameLastEditable)) {
                nameLast = nameLastEditable.toString();
            }
        }

        if (nameFirst != null)
            mUserCardFirstName.setText(nameFirst);
        if (nameLast != null && !TextUtils.isEmpty(nameLast)) {
            // Show abbreviated last name on the card
            nameLast = nameLast.charAt(0) + ".";
            mUserCardLastName.setText(nameLast);
        } else
            mUserCardLastName.setText("");
    }

    private void updateLocation() {
        // Card's location line shows the typed city/state text, or is hidden when that text is
        // empty.
        final String location = mCityStateTextView.getText();

        String locationStr= null;

        if (location != null) {
            locationStr = location.toString();
        }

        TextView locationText = (TextView) findViewById(R.id.profile_card_city);;

        if(!TextUtils.isEmpty(locationStr)) {
            locationText.setVisibility(View.VISIBLE);
            locationText.setText(locationStr);
        }
        else
            locationText.setVisibility(View.GONE);

    }
    private void showPasswordChange() {
        // Opens the password screen with the loaded profile; it returns no result to this screen.
        ChangePasswordIntent changePasswordIntent = new ChangePasswordIntent(this);
        changePasswordIntent.setUserProfile(mProfile);
        startActivity(changePasswordIntent);
    }

    @Override
    public void onBackPressed() {
        // Result is OK only in edit mode after a photo was picked, otherwise CANCELED. It is set
        // before the possible dialog, so discarding from that dialog still returns it.
        if (TextUtils.isEmpty(mLocalImagePath) || !mEditProfile) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK);
        }
        if (mEditProfile && mProfileEditedByUser) {
            alertUser();
        } else {
            // Without pending edits, back closes at once.
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PHOTO_UPLOAD_ACTIVITY:
                if (resultCode == RESULT_OK && data != null) {
                    // Path is kept for performDone and the result intent, and task 7 shows the
                    // photo in both images. In edit mode, picking a photo enables Save and marks
                    // the form edited, so back asks before discarding.
                    mLocalImagePath = data.getStringExtra("photo_path");
                    String localProfileImagePath = data.getStringExtra("photo_path");
                    execUI(7, localProfileImagePath);
                    if (mEditProfile) {
                        mDone.setEnabled(true);
                        setDualActionToolBarItemEnabled(R.id.toolbar_right_menu_item, true);
                        mProfileEditedByUser = true;
                    }
                }
                break;
        }
    }

    @Override
    public void runTask(int taskId, Object... params) {
        try {
            switch (taskId) {
                case 0:

                    runTaskUserLogin();
                    break;
                case 1:
                    runTaskGetUserAttributes();
                    break;
                case 2:
                    addUserAtttributesCheckBoxes();
                    break;
                case 3:
                    runTaskUpdateError();
                    break;
                case 4:
                    launchActivity(params);
                    break;
                case 5:
                    runTaskUpdateEmail(params);
                    break;
                case 6:
                    runTaskUploadPhoto(params);
                    break;
                case 7:
                    updateProfileImageFromLocalPath((String) params[0]);
                    break;
                case 8:
                    runTaskUpdateUser(params);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private void runTaskUpdateUser(Object... params) {
        // Params arrive from updateUserProfile in this order: profile, attribute list, edit flag.
        UserProfile userProfile = (UserProfile) params[0];
        List<UserAttribute> uAttributes = (List<UserAttribute>) params[1];
        boolean isProfEdit = (Boolean) params[2];
        String firstName = null;
        String lastName = null;
        String zip = null;
        String address = null;
        String city = null;
        String state = null;
        String email = null;
        final User user = Data.appSession().getUser();

        // Nothing is posted when the session user is not signed in; the screen then just finishes.
        // Null fields are sent as empty strings.
        if (user != null && user.isSignedInToYP()) {
            ProfileUpdateShieldTask profileUpdateShieldTask = new ProfileUpdateShieldTask(
                    mContext);
            profileUpdateShieldTask.setAccessToken(user.accessToken);
            firstName = userProfile.firstName;
            lastName = userProfile.lastName;
            zip = userProfile.zip;
            address = userProfile.streetAddress;
            city = userProfile.city;
            state = userProfile.state;
            email = userProfile.email;
            HashMap<String, Object> params1 = new HashMap<>();
            params1.put("user[first_name]",
                    (firstName == null) ? "" : firstName);
            params1.put("user[last_name]",
                    (lastName == null) ? "" : lastName);
            params1.put("address[zip_code]",
                    (zip == null) ? "" : zip);
            params1.put("address[street_address]",
                    (address == null) ? "" : address);
            params1.put("address[city]", (city == null) ? ""
                    : city);
            params1.put("address[state]",
                    (state == null) ? "" : state);
            // Every attribute in the list is sent, checked or not. For example, "Teacher" checked
            // gives the key "user[user_attributes][Teacher]" with the value "true".
            if (uAttributes != null && uAttributes.size() > 0) {
                for (int i = 0; i < uAttributes.size(); i++) {
                    String attributeName = String.format(
                            "user[user_attributes][%s]",
                            uAttributes.get(i).name);
                    params1.put(attributeName,
                            String.valueOf(uAttributes.get(i).isChecked));
                }
            }
            // Email is not among the posted fields; it changes through runTaskUpdateEmail and is
            // only copied into the session profile below.
            profileUpdateShieldTask.setPostParams(params1);

            try {
                profileUpdateShieldTask.execute();
                // The session user's profile takes the new values only once the server has them.
                user.profile.firstName = firstName;
                user.profile.lastName = lastName;
                user.profile.zip = zip;
                user.profile.city = city;
                user.profile.state = state;
                user.profile.streetAddress = address;
                user.profile.email = email;
                user.profile.displayName = userProfile.displayName;
                // An empty or null attribute list leaves the session's stored attributes
                // untouched.
                if (uAttributes != null && uAttributes.size() > 0) {
                    user.profile.ptaAttributes = uAttributes;
                }
                user.update();
                showToast(getResources().getString(
                        R.string.profile_update_success));
            } catch (Exception e) {
                e.printStackTrace();
                // A failed update keeps the screen open with the edits, so that Save can try again.
                showMessageDialog(getString(R.string.minor_network_issue));
                return;
            }
        }
        // Finishes when the update was taken, or when the user is not signed in.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Sends the old and new email. On success, the email the server returns goes into the profile;
     * on failure, the session email is restored. Either way the profile update follows through
     * updateUserProfile. It returns without saving anything when the user is not signed in.
     */
    private void runTaskUpdateEmail(Object... params) {
        UserProfile userProfile = (UserProfile) params[0];
        String email = mUserEmailTextView.getText();
        if (mUser == null || !mUser.isSignedInToYP()) {
            return;
        }

        // Updates the User account with email address on server.
        EmailUpdateTask emailUpdateTask = new EmailUpdateTask(this);
        emailUpdateTask.setAccessToken(mUser.accessToken);
        emailUpdateTask.setPostParams(getOldEmail(), (email == null) ? ""
                : email);
        showLoadingDialog("Updating");
        try {
            userProfile.email = emailUpdateTask.execute().email;
            updateUserProfile(userProfile);
            hideLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
            hideLoadingDialog();
            userProfile.email = mUser.profile.email;
            updateUserProfile(userProfile);
        }
    }

    private String getOldEmail() {
        if (!TextUtils.isEmpty(mUser.profile.email))
            return mUser.profile.email;
        else if (!TextUtils.isEmpty(mUser.profile.autoGeneratedEmail)) {
            return mUser.profile.autoGeneratedEmail;
        } else return "";
    }

    private void launchActivity(Object... params) {
        // params[0] is the intent and params[1] an optional request code. A missing or negative
        // code starts the activity without expecting a result.
        Intent intent = (Intent) params[0];
        int requestCode = -1;
        if(params.length > 1){
            requestCode =   (Integer)params[1];
        }

        if (requestCode >= 0)
            startActivityForResult(intent, requestCode);
        else
            startActivity(intent);
    }

    protected void runTaskAddPhoto() {
        // Opens the picker for a cropped profile picture; the chosen path comes back to
        // onActivityResult under PHOTO_UPLOAD_ACTIVITY.
        PhotoPickerIntent intent = new PhotoPickerIntent(this, false);
        intent.skipVerify(true);
        intent.setIsProfilePicture(true);
        intent.cropImage(true);
        startActivityForResult(intent, PHOTO_UPLOAD_ACTIVITY);
    }

    private void runTaskGetUserAttributes(Object... args) {
        // Expects {"new_user_attributes":[{"attribute_name":..., "attribute_state":bool}]} and
        // adds each parsed attribute object to both lists. The loading dialog is hidden on every
        // path, and the table is built only when at least one attribute was parsed.
        GetUserAttributeTasks getUserAttributeTask = new GetUserAttributeTasks(
                this);
        try {
            showLoadingDialog();
            getUserAttributeTask.setAccessToken(mUser.accessToken);
            try {
                JSONObject attributes = getUserAttributeTask.execute();
                JSONArray attributesArray = attributes
                        .optJSONArray("new_user_attributes");

                // A missing array makes optJSONArray return null, and the resulting exception
                // lands in the generic catch below. A JSONException partway through keeps the
                // entries parsed before it.
                for (int i = 0; i < attributesArray.length(); i++) {
                    JSONObject attributeObj = attributesArray.getJSONObject(i);
                    UserAttribute attribute = new UserAttribute();
                    attribute.name = attributeObj.getString("attribute_name");
                    attribute.isChecked = attributeObj
                            .getBoolean("attribute_state");
                    initialAttributes.add(attribute);
                    updatedAttributes.add(attribute);
                }

            } catch (JSONException e) {
                e.printStackTrace();

            }
        } catch (HttpTaskResponseException e) {
            hideLoadingDialog();
            try {
                // Error body is read as {"message":{"Errors":[...]}}, and only the first error is
                // shown; a different shape just prints the parse failure.
                JSONObject errorObj = new JSONObject(e.getError());
                JSONObject messageObj = errorObj.getJSONObject("message");
                JSONArray errorsArr = messageObj.getJSONArray("Errors");
                String errorMsg = errorsArr.getString(0);
                showMessageDialog(errorMsg);
            } catch (JSONException jsone) {
                jsone.printStackTrace();
            }

            e.printStackTrace();
        } catch (Exception e) {
            hideLoadingDialog();
            // Other failures show the network message only when the device is offline.
            if (!AppUtil.isNetworkEnabled(this)) {
                showMessageDialog("Uh oh. Minor network issue. We couldn't complete your request. Please try again.");
            }
            e.printStackTrace();
        }
        hideLoadingDialog();
        if (initialAttributes != null && initialAttributes.size() > 0) {
            execUI(2);
        }
    }

    private void runTaskUserLogin() {
        // Logs in the user through the join landing flow
        JoinLandingActivityTask loginTask = new JoinLandingActivityTask(this);
        try {
            mUser = loginTask.execute();
            if (mUser != null && mUser.isSignedInToYP()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateView();
                    }
                });
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (mUser == null || !mUser.isSignedInToYP()) {
            finish();
        }

    }

    public void runTaskUpdateError() {
        // Applies the same checks as isFormError. Each failing field shows its default error and
        // has its name appended, and the error count lets FormUtils turn the last comma into
        // "and". The base text depends on the mode, and the view scrolls to the top so the message
        // is visible.
        String formError = getResources().getString(
                R.string.save_profile_error_base_text);
        if (!mEditProfile) {
            formError = getResources().getString(
                    R.string.additional_info_error_base_text);
        }
        StringBuilder sb = new StringBuilder();
        final String firstNameEditable = mFirstNameTextView.getText();
        final String lastNameEditable = mLastNameTextView.getText();
        final String zipCodeEditable = mZipCodeTextView.getText();
        int error = 0;
        mFormErrorTextView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(firstNameEditable)) {
            mFirstNameTextView.showDefaultError(true);
            FormUtils.appendError(sb, FormEditTextType.FIRST_NAME
                    .getName());
            error++;
        }

        if (TextUtils.isEmpty(lastNameEditable)) {
            mLastNameTextView.showDefaultError(true);
            FormUtils.appendError(sb, FormEditTextType.LAST_NAME
                    .getName());
            error++;
        }

        // A null zip is not flagged. "123 " trims to length 3 and is flagged.
        if (zipCodeEditable != null
                && zipCodeEditable.toString().trim().length() < 5) {
            mZipCodeTextView.showDefaultError(true);
            FormUtils.appendError(sb, FormEditTextType.ZIP_CODE
                    .getName());
            error++;
        }

        // Email is checked only while its row is visible.
        if (mUserEmailTextView.getVisibility() == View.VISIBLE) {
            final String userEmailEditable = mUserEmailTextView.getText();
            if (TextUtils.isEmpty(userEmailEditable)
                    || !UIUtil.isEMailValid(userEmailEditable.toString())) {
                mUserEmailTextView.showDefaultError(true);
                FormUtils.appendError(sb, FormEditTextType.EMAIL
                        .getName());
                error++;
            }
        }
        sb.append(".");
        formError = formError + sb.toString();
        formError = FormUtils.replaceLastCommaWithAnd(formError, error);
        mFormErrorTextView.setText(formError);
        mScrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Return true if there is form error, else return false.
     *
     * @return true if there is a form error
     */
    private boolean isFormError() {
        // Must stay in step with runTaskUpdateError, which shows the messages for these same
        // checks. Here email is judged only when it is visible and in edit mode.
        final String firstNameEditable = mFirstNameTextView.getText();
        final String lastNameEditable = mLastNameTextView.getText();
        final String zipCodeEditable = mZipCodeTextView.getText();
        if (TextUtils.isEmpty(firstNameEditable)
                || TextUtils.isEmpty(lastNameEditable)
                || (zipCodeEditable != null && zipCodeEditable.toString()
                .trim().length() < 5)) {
            return true;
        } else {

            if (mUserEmailTextView.getVisibility() == View.VISIBLE
                    && mEditProfile) {
                final String userEmailEditable = mUserEmailTextView.getText();
                if (TextUtils.isEmpty(userEmailEditable)
                        || !UIUtil.isEMailValid(userEmailEditable.toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Performs Done action for additional information.
     */
    private void performDone() {
        // Photo is uploaded first only in edit mode, with a picked photo and a valid form. Task 6
        // then saves the other fields when mProfileEditedByUser is set. Every other case,
        // including an invalid form, goes straight to validation and saving.
        if (mEditProfile && mLocalImagePath != null && !isFormError()) {
            execBG(6, mLocalImagePath);
        } else {
            updateUserProfileExceptAvatar();
        }
    }

    private void updateUserProfileExceptAvatar() {

        String email = null;
        String streetAddress = null;
        String city = null;
        String state = null;

        UserProfile userProfile = null;
        // Edit mode saves into a new profile object. Additional-info mode writes the typed values
        // straight into the session profile, before validation runs.
        if (mEditProfile) {
            userProfile = new UserProfile();
            email = mUserEmailTextView.getText();
            userProfile.email = email;
            streetAddress = mAddressTextView.getText();
            userProfile.streetAddress = streetAddress;

            String cityState = mCityStateTextView.getText();
            if (!TextUtils.isEmpty(cityState)) {
                // Splits on the comma. "Austin,TX" gives city "Austin" and state "TX"; "Austin,
                // TX" gives state " TX"; ",TX" gives an empty city; "Austin," and "A,B,C" set only
                // the first part as city. Text without a comma becomes the city.
                if (cityState.contains(",") && !cityState.equals(",")) {
                    String[] cityStateArr = cityState.split(",");
                    if (cityStateArr.length == 2) {
                        state = cityStateArr[cityStateArr.length - 1];
                        userProfile.state = state;
                    }
                    city = cityStateArr[0];
                    userProfile.city = city;
                } else {
                    userProfile.city = cityState;
                }
            }
        } else {
            userProfile = mUser.profile;
        }

        String firstName = mFirstNameTextView.getText();
        String lastName = mLastNameTextView.getText();
        String zip = mZipCodeTextView.getText();
        // Built from the card, so "Jane" and "Doe" give "Jane D.".
        String displayName = mUserCardFirstName.getText() + " " + mUserCardLastName.getText();
        userProfile.firstName = firstName;
        userProfile.lastName = lastName;
        userProfile.zip = zip;
        userProfile.displayName = displayName;


        // Keyboard is closed before any error message or dialog appears.
        AppUtil.hideVirtualKeyboard(mContext, mFirstNameTextView);
        if (isFormError()) {
            execUI(3);
        } else {
            // In edit mode a changed email runs task 5, which updates the email on the server and
            // then the profile. An unchanged email skips straight to the profile update.
            if (mUserEmailTextView.getVisibility() == View.VISIBLE && mEditProfile) {
                if (updateProfileEmail(email)) {
                    this.execBG(5, userProfile);
                } else {
                    updateUserProfile(userProfile);
                }
            } else {
                updateUserProfile(userProfile);
            }
        }
    }

    private boolean updateProfileEmail(String email) {

        boolean updateProfileEmail = false;
        if (mProfile.email != null) {
            if (!mProfile.email.equals(email)) {
                updateProfileEmail = true;
            }
        } else { // mProfile.email == null
            updateProfileEmail = true;
        }
        return updateProfileEmail;
    }

    private void updateUserProfile(UserProfile userProfile) {
        // Starts task 8 with the current updatedAttributes. The result intent carrying the profile
        // and photo path is set only when a photo was picked; otherwise any earlier result stays.
        execBG(8, userProfile, updatedAttributes, mEditProfile);
        final EditProfileResultIntent intent = new EditProfileResultIntent();
        intent.setUserProfile(userProfile);
        intent.setUpdatedImagePath(mLocalImagePath);
        if (!TextUtils.isEmpty(mLocalImagePath)) {
            setResult(Activity.RESULT_OK, intent);
        }
    }

    private int getAttributePosition(String attributeName) {
        // Linear search by exact name; it returns the first match, or -1 when there is none.
        int attributePosition = -1;
        for (int i = 0; i < updatedAttributes.size(); i++) {
            if (updatedAttributes.get(i).name.equals(attributeName)) {
                attributePosition = i;
                break;
            }
        }
        return attributePosition;
    }

    @Override
    public void onFormTextChanged() {
        // Card name follows every text change, but the card location only while the city field has
        // focus.
        updateCardName();
        if(mCityStateTextView.hasFocus())
            updateLocation();
        // In edit mode, any form change enables both Save controls and marks the form as edited.
        if (mEditProfile) {
            mDone.setEnabled(true);
            setDualActionToolBarItemEnabled(R.id.toolbar_right_menu_item, true);
            mProfileEditedByUser = true;
        }
        // Button background shows whether the form is valid. Once valid, any visible error message
        // is hidden.
        if (isFormError()) {
            mDone.setBackgroundResource(R.drawable.btn_login_lightgray_48x);
        } else {
            mDone.setBackgroundResource(R.drawable.btn_login_yellow);
            if (mFormErrorTextView != null
                    && mFormErrorTextView.getVisibility() == View.VISIBLE) {
                mFormErrorTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Tag is the attribute set in getCheckBox; untagged buttons are ignored.
        UserAttribute uAttribute = (UserAttribute) buttonView.getTag();
        if (uAttribute == null || uAttribute.equals("")) {
            return;
        }

        if (isChecked) {
            addUserAttributeInCard(uAttribute.name);
            uAttribute.isChecked = true;
        } else {
            removeUserAttributeFromCard(uAttribute.name);
            uAttribute.isChecked = false;
        }

        // Toggled object replaces the same-named entry in updatedAttributes and moves to the end.
        // For example, toggling A in [A,B,C] gives [B,C,A]. The server post keys each attribute by
        // name, so the order does not affect it.
        int attributePosition = getAttributePosition(uAttribute.name);
        if (attributePosition > -1) {
            updatedAttributes.remove(attributePosition);
            updatedAttributes.add(uAttribute);
        }
        if (mEditProfile) {
            mDone.setEnabled(true);
            setDualActionToolBarItemEnabled(R.id.toolbar_right_menu_item, true);
            mProfileEditedByUser = true;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Adapter adapter = parent.getAdapter();
        // Suggestions are either AutoSuggestLocation objects, whose address is used, or plain
        // strings. Only picks from the location adapter fill the city/state field, which saving
        // later splits on the comma.
        Object autoCompleteObj = parent.getItemAtPosition(position);
        String autoCompleteStr = "";
        if (autoCompleteObj instanceof AutoSuggestLocation) {
            autoCompleteStr = ((AutoSuggestLocation) autoCompleteObj).address;
        } else {
            autoCompleteStr = (String) autoCompleteObj;
        }

        if (adapter == m_locationAdapter) {
            mCityStateTextView.setText(autoCompleteStr);
        }
    }

    // A helper method for logging page view
    private void logPageView() {
        // Page name is always the edit page, in both modes; eVar45 carries the platform name.
        Bundle extraInfo = new Bundle();

        // runtime page name
        extraInfo.putString("pageName",
                "account_profile_edit");

        extraInfo.putString("eVar45", "Android");
        Log.admsPageView(this, extraInfo);
    }

    private void runTaskUploadPhoto(Object... args) {
        String givenPhotoPath = (String) args[0];
        showLoadingDialog("Uploading...");
        // Photo is scaled, rotated and compressed to bytes and uploaded as JPEG with the session
        // user's access token.
        byte[] data = PhotoUtil.scaleRotateCompress(givenPhotoPath);
        PhotoUploadTask photoUploadTask = new PhotoUploadTask(mContext);
        photoUploadTask.setAccessToken(Data.appSession().getUser().accessToken);
        photoUploadTask.setContentType("image/jpeg");
        photoUploadTask.setData(data);
        Image image;
        try {
            image = photoUploadTask.execute();
            if (image != null) {
                // Uploaded image's id is passed to linkToProfile, whose failures are swallowed, so
                // the flow continues either way.
                linkToProfile(image.id);

                Bundle params = new Bundle();
                params.putString("events",
                        "event36");
                Log.admsClick(mContext, params);

                hideLoadingDialog();
                // Result turns OK for the caller only in edit mode with a non-empty photo path.
                if (!TextUtils.isEmpty(givenPhotoPath) && mEditProfile) {
                    setResult(Activity.RESULT_OK);
                }
                Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionPostPhotos,true,false);
                // When the form was edited, the remaining fields are validated and saved next;
                // otherwise the screen closes with a success toast.
                if (mProfileEditedByUser) {
                    updateUserProfileExceptAvatar();
                } else {
                    finish();
                    showToast(getResources().getString(
                            R.string.profile_update_success));
                }
            } else {
                // A null upload result or an exception shows the upload error and keeps the screen
                // open, so Save can be pressed again.
                hideLoadingDialog();
                showMessageDialog(mContext.getResources().getString(
                        R.string.photo_upload_error));
            }
        } catch (Exception e) {
            hideLoadingDialog();
            showMessageDialog(mContext.getResources().getString(
                    R.string.photo_upload_error));
        }
    }

    private void linkToProfile(String imagePath) {

        // Links the image to the session user's profile with that user's access token; errors are
        // printed and not rethrown.
        try {

            User user = Data.appSession().getUser();

            PhotoLinkToProfileTask profileLinkeTask = new PhotoLinkToProfileTask(
                    mContext);
            profileLinkeTask.setAccessToken(user.accessToken);
            profileLinkeTask.setImagePath(imagePath);
            profileLinkeTask.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
