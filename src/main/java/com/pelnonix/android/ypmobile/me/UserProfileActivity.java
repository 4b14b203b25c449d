/*
 * Displays a profile screen in two modes chosen by the "profileType" intent extra: a public
 * profile passed in or loaded by user id, and the private My Stuff profile of the session user,
 * which falls back to a sign-in/sign-up zero state when there is no profile. onCreate either
 * fetches first (task 1) or draws at once (task 2). runTask routes task 1 to runTaskUserProfile,
 * which stores the result in m_profile and the count fields and then requests task 2, and task 2
 * to runTaskUpdateProfileUI, which sets up the header and builds or refreshes the two-tab view
 * pager. The reviews and gallery fragments report count changes back through listener callbacks
 * that rewrite the tab labels and recheck the empty state, while session-change events redraw the
 * private view on sign-in and sign-out. Clicks, tab switches and page views also send analytics
 * bundles through Log.
 */
package com.pelnonix.android.ypmobile.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.pelnonix.android.libhelper.facebook.FacebookHelper;
import com.pelnonix.android.task.DialogTask;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Session;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.data.YPUserAction;
import com.pelnonix.android.ypmobile.data.session.AppSession;
import com.pelnonix.android.ypmobile.dialog.AboutVerifyAccountDialog;
import com.pelnonix.android.ypmobile.dialog.RateTheAppDialog;
import com.pelnonix.android.ypmobile.intent.EditProfileIntent;
import com.pelnonix.android.ypmobile.intent.SettingsIntent;
import com.pelnonix.android.ypmobile.intent.SignInIntent;
import com.pelnonix.android.ypmobile.intent.SignUpOptionsIntent;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.task.UserProfileTask;
import com.pelnonix.android.ypmobile.util.AnimationUtils;
import com.pelnonix.android.ypmobile.util.BuildUtil;
import com.pelnonix.android.ypmobile.util.LocalStorageUtil;
import com.pelnonix.android.ypmobile.util.PhotoUtil;
import com.pelnonix.android.ypmobile.util.SignInUtils;
import com.pelnonix.android.ypmobile.util.Typefaces;
import com.pelnonix.android.ypmobile.view.CircularNetworkImageView;
import com.pelnonix.android.ypmobile.view.SlidingTabLayout;
import com.pelnonix.android.ypmobile.view.WrapContentViewPager;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a public or private user profile with reviews and photos tabs.
 *
 * If the user is signed out, it shows the sign in/sign up options instead of the profile data.
 */
public class UserProfileActivity extends YPContainerActivity implements View.OnClickListener,
    Session.Listener, UserReviewsFragment.OnProfileReviewsFragmentListener, UserImageGalleryFragment
    .OnProfileGalleryFragmentListener{

    private Context mContext = this;
    private NestedScrollView mNestedScrollView;
    /**
     * Profile being shown; null stands for the signed-out or unloaded state, which
     * runTaskUpdateProfileUI draws as the zero state. In the private case it can be the very
     * object held by the session user, so count changes made below also change the session's copy.
     */
    private UserProfile m_profile;
    /**
     * Id used by the task 1 fetch; taken from the profile when one exists, otherwise from the
     * "userId" extra for public profiles.
     */
    private String m_userId;
    /**
     * Current pager page, 0 for reviews and 1 for photos; onPageSelected keeps it in step and
     * onClickProfileEdit reads it to pick the analytics page name.
     */
    private int m_selectedTab = 0;

    private UserReviewsFragment mUserReviewsFragment;
    private UserImageGalleryFragment mUserImageGalleryFragment;
    private WrapContentViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    /**
     * Tab views in the order setCustomTabData receives them, so index 0 is the reviews tab and
     * index 1 the photos tab; replaced by an empty list in each createProfileViewPager and null
     * before the first build, which the count callbacks check before indexing.
     */
    private ArrayList<View> mCustomTabViewArray;

    // Whether user profile is supposed to showing public profile
    private boolean mIsPublicProfile;
    /**
     * Set when the edit screen is launched. While it is set, onSessionChanged leaves totals and
     * fragments alone and runTaskUpdateProfileUI redraws only the header, clearing the flag;
     * onActivityResult also clears it for the edit request.
     */
    private boolean mProfileEditInitiated;
    // The total number of reviews for this profile
    private int mReviewsTotal = 0;
    // The total number of avatars + image gallery for this profile. When returning profile object,
    // image count does not include avatar if avatar is set
    private int mImagesTotal = 0;
    // The total number of helpful votes for this profile
    private int m_helpfulVotesTotal = 0;
    /**
     * Created only in the zero-state branch of runTaskUpdateProfileUI; onActivityResult hands it
     * Google sign-in results for request code 9001.
     */
    private SignInUtils mSignInUtils;
    // Represents if signIn signUp process is triggered from mystuff screen
    private boolean mSignUpProcessTriggeredInMyStuff;
    // Whether this activity is visible
    private boolean mActivityVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Matching is case-insensitive; a value other than "public" or "private" leaves m_profile
        // and m_userId null, so the screen ends in task 2's zero state.
        final String profileType = getIntent().getStringExtra("profileType");
        if(profileType.equalsIgnoreCase("private")){
            setCurrentBottomNavId(R.id.action_mystuff);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // A null session user leaves the private case without a profile or id, which later draws
        // the signed-out zero state.
        User user = Data.appSession().getUser();
        if (profileType.equalsIgnoreCase("public")) {
            mIsPublicProfile = true;
            m_profile = getIntent().getParcelableExtra("profile");
            // already we have the profile object when reaching here, so just  showing the ui
            // without server call. If this object is null then just fall back to server hit with
            // user id
            if(m_profile == null){
                m_userId = getIntent().getStringExtra("userId");
            }else {
                // Totals come from the passed object so the screen can draw without a fetch; the
                // helpful-votes total stays 0 on this path because only runTaskUserProfile sets
                // it.
                m_userId = m_profile.userId;
                mReviewsTotal = m_profile.reviewsCount;
                mImagesTotal = m_profile.imagesCount;
            }
        } else if (profileType.equalsIgnoreCase("private")) {
            mIsPublicProfile = false;
            if (user != null) {
                // The session's own profile object is shown at first and is fetched again below
                // with its user id.
                m_profile = user.profile;
                m_userId = m_profile.userId;
                mReviewsTotal = m_profile.reviewsCount;
                mImagesTotal = m_profile.imagesCount;
            }
        }
        // Add on click listeners
        ViewUtil.addOnClickListeners(getWindow().getDecorView(), LogClickListener.get(this));
        mViewPager = (WrapContentViewPager) findViewById(R.id.user_profile_tabs_view_pager);
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.profile_sliding_tabs);
        // Change the tab indicator and divider colors
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return Color.BLACK;
            }

            @Override
            public int getDividerColor(int position) {
                return Color.parseColor("#d8d8d8");
            }
        });
        mNestedScrollView = (NestedScrollView) findViewById(R.id.user_profile_nested_scrollview);
        // Choice of first task: a private profile with a user id is refetched, a public profile
        // passed in the intent is drawn at once, a public profile with only an id is fetched, and
        // every other case draws the zero state. Example: private with a signed-in user runs task
        // 1 with that user's id, and task 1 then requests task 2 itself.
        if(m_userId != null && profileType.equalsIgnoreCase("private")){
            execBG(1, m_userId);
        }else if(profileType.equalsIgnoreCase("public") && m_profile == null){
            if(m_userId != null) {
                execBG(1, m_userId);
            }else{
                // Neither a profile nor a user id to load it with
                execUI(2, false);
            }
        }else{
            execUI(2, false);
        }
        findViewById(R.id.profile_settings).setOnClickListener(this);
        findViewById(R.id.profile_edit).setOnClickListener(this);
        findViewById(R.id.sign_in_with_yp).setOnClickListener(this);
        findViewById(R.id.sign_up_with_yp).setOnClickListener(this);
        findViewById(R.id.profile_public_back_arrow).setOnClickListener(this);

        logPageView();
    }

    private void logPageView() {

        // One page view goes to each analytics channel; prop73 records whether the public or
        // private variant is open.
        Bundle values = new Bundle();
        values.putString("prop73",mIsPublicProfile?"public":"private");
        values.putString("pageName", "account_mystuff");
        Log.admsPageView(this, values);

        Bundle valuesYPCST = new Bundle();
        valuesYPCST.putString("pageId","1187");
        Log.ypcstPageView(this,valuesYPCST);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
        // Restore state members from saved instance
        if (savedInstanceState != null) {
            // Only the tab index is restored; createProfileViewPager later overwrites
            // m_selectedTab from the intent's "selectedTab" extra whenever the pager is built.
            m_selectedTab = savedInstanceState.getInt("selectedTab");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // updateProfileInformation reads this flag and skips its fade-in animations while the
        // screen is not resumed.
        mActivityVisible = true;
        // From here on session changes reach onSessionChanged; the listener is removed only in
        // onDestroy, so events keep arriving while the activity is paused.
        Data.appSession().addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityVisible = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The primary menu item opens settings with a plain startActivity, not the animated start
        // used by the settings button in onClick.
        if (itemId == R.id.menu_item_primary) {
            startActivity(new SettingsIntent(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Data.appSession().removeListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the edit-profile launch from onClickProfileEdit; a successful edit
        // refetches the profile through task 1 using the current profile's id.
        if (requestCode == 2) {
            mProfileEditInitiated = false;
            if(resultCode == Activity.RESULT_OK){
                execBG(1, m_profile.userId);
            }
        }
        // Every code other than 9001, including 2, is also forwarded to the Facebook callback
        // manager.
        if (requestCode == 9001) {
            mSignInUtils.handleGoogleSignInResult(data);
        } else {
            FacebookHelper.getInstance(this).getCallbackManager().onActivityResult(requestCode,
                    resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("selectedTab", m_selectedTab);
        savedInstanceState.clear();
    }

    @Override
    public void onClick(View view) {
        // Handles the header buttons (settings, edit, back) and the sign-in, sign-up and help
        // entry points of the zero state.
        switch (view.getId()) {
            case R.id.profile_settings:
                onClickSettings();
                logSettingClick();
                break;

            case R.id.profile_edit:
                onClickProfileEdit();
                break;

            case R.id.sign_up_with_yp:
                // Marks that sign-up started here, so the next signed-in session event passes true
                // to task 2 and reviews stored while signed out are uploaded; the sign-in case
                // below sets the same marker.
                mSignUpProcessTriggeredInMyStuff = true;
                SignUpOptionsIntent optionsIntent = new SignUpOptionsIntent(this);
                optionsIntent.setMessageType(0);
                startActivity(optionsIntent);
                logClickSignUp();
                break;

            case R.id.sign_in_with_yp:
                mSignUpProcessTriggeredInMyStuff = true;
                SignInIntent intent = new SignInIntent(this);
                intent.setMenuCross();
                startActivity(intent);
                logClickSignIn();
                break;

            case R.id.need_help_btn:
                showDialogAboutVerifyAccount();
                break;

            case R.id.profile_public_back_arrow:
                onBackPressed();
                break;
        }
    }

    private boolean isUserSignedIn() {
        // Signed in means a session user exists and that user reports isSignedInToYP; recheckUi
        // uses this to tell a signed-out viewer apart from a profile that simply has no content.
        final User user = Data.appSession().getUser();
        return user != null && user.isSignedInToYP();
    }

    /**
     * Just to show the Dialog using the fragment
     */
    private void showDialogAboutVerifyAccount() {
        final FragmentManager manager =
                getSupportFragmentManager();
        final AboutVerifyAccountDialog dialogFragment = new AboutVerifyAccountDialog();
        dialogFragment.show(manager, "fragment_login_info_screen");
    }

    private void onClickSettings() {
        SettingsIntent settingsIntent = new SettingsIntent(this);
        startActivityWithAnimation(settingsIntent);
    }

    private void onClickProfileEdit() {
        // Set before launching so that session updates arriving during the edit only refresh the
        // header; request code 2 ties the result back to onActivityResult.
        mProfileEditInitiated = true;
        EditProfileIntent editProfileIntent = new EditProfileIntent(this);
        editProfileIntent.setProfileEdit(true);
        editProfileIntent.setUserProfile(m_profile);
        startActivityForResult(editProfileIntent, 2);

        // The click is logged with the page name of the tab on screen, so m_selectedTab must be
        // current; a value other than 0 or 1 logs nothing.
        switch (m_selectedTab){
            case 0:
                //Reviews Tab
                Bundle values=new Bundle();
                values.putString("prop6","479");
                values.putString("eVar6","479");
                values.putString("prop73",mIsPublicProfile?"public":"private");
                values.putString("prop8","account_mystuff_myreviews");
                values.putString("eVar8","account_mystuff_myreviews");
                Log.admsClick(this,values);
                break;

            case 1:
                //Photo Tab
                Bundle valuesPhoto=new Bundle();
                valuesPhoto.putString("prop6","479");
                valuesPhoto.putString("eVar6","479");
                valuesPhoto.putString("prop73",mIsPublicProfile?"public":"private");
                valuesPhoto.putString("prop8","account_mystuff_myphotos");
                valuesPhoto.putString("eVar8","account_mystuff_myphotos");
                Log.admsClick(this,valuesPhoto);
                break;
        }
    }

    /**
     * A new listener is made for each pager build; only onPageSelected acts, the two scroll
     * callbacks are empty.
     */
    private ViewPager.OnPageChangeListener getViewPagerPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Stores the tab position
                m_selectedTab = position;
                // The position is stored first because shrinkPageToContent and onClickProfileEdit
                // read m_selectedTab.
                switch (position) {
                    // Reviews tab clicked
                    case 0:
                        logReviewsTabCLick();
                        break;
                    // Photos tab clicked
                    case 1:
                        logPhotosTabClick();
                        break;
                }
                // Adjust the height of viewpager content
                mViewPager.shrinkPageToContent(m_selectedTab);
                // Restyles every tab view: the selected one gets a white body and bottom border
                // with its top bar and end divider shown, the rest get the unselected colours with
                // the top bar invisible and the divider gone. Example: selecting position 1 styles
                // tab 1 as selected and tab 0 as unselected.
                for (int index = 0; index < mCustomTabViewArray.size(); index++) {
                    if (index == position) {
                        mCustomTabViewArray.get(index).findViewById(R.id.user_profile_tabbed_layout)
                                .setBackgroundColor(Color.parseColor("#ffffff"));
                        mCustomTabViewArray.get(index).findViewById(R.id.tab_top_light_black_view)
                                .setVisibility(View.VISIBLE);
                        mCustomTabViewArray.get(index).findViewById(R.id.boarder_line_bottom_height)
                                .setBackgroundColor(Color.parseColor("#ffffff"));
                        mCustomTabViewArray.get(index).findViewById(R.id.divider_line_at_end)
                                .setVisibility(View.VISIBLE);
                    } else {
                        mCustomTabViewArray.get(index).findViewById(R.id.user_profile_tabbed_layout)
                                .setBackgroundColor(Color.parseColor("#f8f8f8"));
                        mCustomTabViewArray.get(index).findViewById(R.id.tab_top_light_black_view)
                                .setVisibility(View.INVISIBLE);
                        mCustomTabViewArray.get(index).findViewById(R.id.boarder_line_bottom_height)
                                .setBackgroundColor(Color.parseColor("#e8e8e8"));
                        mCustomTabViewArray.get(index).findViewById(R.id.divider_line_at_end)
                                .setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        };
    }

    @Override
    public void runTask(int taskId, Object... params) {
        try {
            // Task ids: 0 finishes, 1 fetches the profile, 2 redraws the screen, 7 shows the rate
            // dialog; other ids do nothing.
            switch (taskId) {
                case 0:
                    runTaskFinishActivity();
                    break;
                case 1:
                    runTaskUserProfile(params);
                    break;
                case 2:
                    runTaskUpdateProfileUI(params);
                    break;
                case 7:
                    runTaskRatemePopup(params);
                    break;
            }
        } catch (Exception e) {
            // Any exception from a task is printed and swallowed, so a failed fetch or redraw
            // leaves the screen as it was.
            e.printStackTrace();
        }
    }

    private void runTaskFinishActivity() {
        finish();
    }

    /**
     * Fetches the profile data of the given user id from the user profile service.
     * @param params
     * @throws Exception
     */
    private void runTaskUserProfile(Object... params) throws Exception {
        // params[0] must be the user id as a String.
        String userId = (String) params[0];
        UserProfileTask task = new UserProfileTask(this);
        task.setUserId(userId);
        // Only the private profile sends the session user's access token; a public view is fetched
        // without one.
        if (!mIsPublicProfile) {
            task.setAccessToken(Data.appSession().getUser().accessToken);
        }
        // A null result means the profile could not be loaded, and the screen goes back instead of
        // drawing.
        m_profile = task.execute();
        if (m_profile != null) {
            mReviewsTotal = m_profile.reviewsCount;
            // avatar is another form of an image gallery, so count that too if it is non fb uploaded
            // image
            if(m_profile.avatarUrl != null && !m_profile.avatarUrl.contains("https://graph.facebook" +
                                                                                    ".com")) {
                m_profile.imagesCount = m_profile.imagesCount + 1;
            }
            // mImagesTotal takes the adjusted count. Example: 3 gallery images with a ypcdn.com
            // avatar give 4, while the same profile with a Facebook graph avatar stays at 3.
            mImagesTotal = m_profile.imagesCount;
            m_helpfulVotesTotal = m_profile.totalHelpfulVotes;
            // update current user's profile object, if user is currently signed in
            User user = Data.appSession().getUser();
            if(user != null && user.profile.userId.equals(m_profile.userId)){
                // if current user is accessing public profile of self, during that time it will get
                // updated here easilt
                user.profile = m_profile;
            }

            // Show up UI
            execUI(2, false);
        } else {
            // Leaving goes through onBackPressed.
            exit();
        }
    }

    /**
     * Fills the header from m_profile: avatar, capitalised name and city/state. Used by both the
     * full redraw and the edit-only path of runTaskUpdateProfileUI, and expects m_profile to be
     * non-null.
     */
    private void updateProfileInformation() {
        // Set up the "avatar" imageview, and download the user's avatar image
        CircularNetworkImageView cnv = (CircularNetworkImageView) findViewById(R.id.profile_photo);
        // With an avatar URL the image is downloaded; without one the view gets a background
        // colour resource that PhotoUtil picks from the user id, plus the default avatar icon.
        // Initials are set in both cases.
        int randomNum = PhotoUtil.getAvatarBackgroundColor(mContext, m_profile.userId);
        int imageToUse = PhotoUtil.getDefaultAvatarIcon();
        cnv.setUserInitials(m_profile.displayName, 22);
        if(m_profile.avatarUrl != null) {
            cnv.setImageGlideDownload(m_profile.avatarUrl);
        }else{
            cnv.setBackgroundColor(getResources().getColor(randomNum));
            cnv.setLocalDrawableResource(imageToUse);
        }

        if (!TextUtils.isEmpty(m_profile.displayName)) {
            // set up the user's name on the profile
            Typeface titleFont = Typefaces.get(this, "Roboto-Medium.ttf");
            // Only the first character is upper-cased and the rest is kept. Example: "jane doe"
            // becomes "Jane doe".
            String firstLetterCapsName = m_profile.displayName.substring(0, 1).toUpperCase() +
                    m_profile.displayName.substring(1);
            TextView acctName =  ((TextView) findViewById(R.id.profile_name));
            acctName.setTypeface(titleFont);
            acctName.setText(firstLetterCapsName);
            // Animations run only between onResume and onPause, so a redraw while hidden just sets
            // the text.
            if(mActivityVisible) {
                acctName.startAnimation(AnimationUtils.fadeInOutAnimation(acctName, false, 500));
            }
            ((TextView) findViewById(R.id.profile_name)).setVisibility(View.VISIBLE);
        }

        // show the profile's city and state
        TextView locationCity = (TextView) findViewById(R.id.profile_member_city_state);
        // City and state are joined by a bare comma. Examples: "Austin" and "TX" give "Austin,TX",
        // only "Austin" gives "Austin,", only "TX" gives "TX", and neither hides the line.
        StringBuilder cityStateStr = new StringBuilder();
        if (!TextUtils.isEmpty(m_profile.city)) {
            cityStateStr.append(m_profile.city);
            cityStateStr.append(",");
        }
        if (!TextUtils.isEmpty(m_profile.state)) {
            cityStateStr.append(m_profile.state);
        }

        String setCityState = cityStateStr.toString();
        if (!TextUtils.isEmpty(setCityState)) {
            locationCity.setText(setCityState);
            locationCity.setVisibility(View.VISIBLE);
            if(mActivityVisible) {
                locationCity.startAnimation(AnimationUtils.fadeInOutAnimation(locationCity, false,
                                                                              500));
            }
        } else {
            locationCity.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the whole screen from m_profile and mIsPublicProfile; params[0], when given, is a
     * Boolean asking for the local review upload at the end. The deprecation suppression covers
     * calls such as Display.getHeight and Resources.getColor(int).
     */
    @SuppressWarnings("deprecation")
    private void runTaskUpdateProfileUI(Object... params) {
        //if mProfileEditInitiated is True it means that Profile data is being edited, so we will just update
        //the profile information instead of completely redrawing the ui.
        if(mProfileEditInitiated) {
            mProfileEditInitiated = false;
            updateProfileInformation();
            return;
        }

        // Set up the buttons first
        if (mIsPublicProfile) {
            // Public view shows only the back arrow, private view shows settings and edit; the
            // null-profile branch below changes settings and edit again.
            findViewById(R.id.profile_public_back_arrow).setVisibility(View.VISIBLE);
            findViewById(R.id.profile_settings).setVisibility(View.GONE);
            findViewById(R.id.profile_edit).setVisibility(View.GONE);
        } else {
            findViewById(R.id.profile_public_back_arrow).setVisibility(View.INVISIBLE);
            findViewById(R.id.profile_settings).setVisibility(View.VISIBLE);
            findViewById(R.id.profile_edit).setVisibility(View.VISIBLE);
        }

        // No profile: switch to the signed-out zero state with a placeholder avatar, the
        // sign-in/sign-up header, the settings icon variant for that header and a light status
        // bar.
        if (m_profile == null) {
            // set up the "no avatar" drawable
            CircularNetworkImageView emptyAvatar = (CircularNetworkImageView) findViewById(R.id
                                                                                                    .empty_photo);
            int imageToUse = PhotoUtil.getDefaultAvatarIcon();

            emptyAvatar.setBackgroundColor(getResources().getColor(R.color.bg_profile_avatar_4));
            emptyAvatar.setLocalDrawableResource(imageToUse);
            emptyAvatar.clearUserInitials();

            // hide the regular 'avatar'
            findViewById(R.id.profile_photo).setVisibility(View.GONE);

            //view pager view visibility
            findViewById(R.id.profile_header_signout_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.profile_settings).setVisibility(View.VISIBLE);
            findViewById(R.id.profile_header_signed_or_public_layout).setVisibility(View.GONE);
            findViewById(R.id.profile_edit).setVisibility(View.GONE);
            findViewById(R.id.zero_state_container).setVisibility(View.VISIBLE);
            findViewById(R.id.user_profile_data_container).setVisibility(View.GONE);

            ((ImageView) findViewById(R.id.profile_settings)).setImageResource(R.drawable
                                                                                       .ic_mystuff_settings_black);
            findViewById(R.id.profile_header_layout).setBackgroundResource(R.drawable.bg_user_profile_zero);
            findViewById(R.id.profile_company_logo).setVisibility(View.VISIBLE);
            // The light status bar flag and Context.getColor need API 23 (M); older versions keep
            // their default status bar.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(getColor(R.color.status_bar_background_light));
            }
            // A new helper is made on every zero-state redraw, and onActivityResult sends Google
            // results to whichever one is current.
            mSignInUtils = new SignInUtils(this, getSupportFragmentManager());
            mSignInUtils.setLaunchedFrom(1);
        } else {
            // signed in state change status bar color
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Setting the flags to 0 turns the light status bar off again after an earlier
                // zero-state redraw.
                getWindow().getDecorView().setSystemUiVisibility(0);
                getWindow().setStatusBarColor(getColor(R.color.status_bar_background_dark));
            }
            findViewById(R.id.profile_photo).setVisibility(View.VISIBLE);
            findViewById(R.id.profile_header_signout_layout).setVisibility(View.GONE);
            findViewById(R.id.profile_header_signed_or_public_layout).setVisibility(View.VISIBLE);

            //view pager view visibility
            findViewById(R.id.zero_state_container).setVisibility(View.GONE);
            findViewById(R.id.user_profile_data_container).setVisibility(View.VISIBLE);

            ((ImageView) findViewById(R.id.profile_settings)).setImageResource(R.drawable
                                                                                       .ic_mystuff_settings);
            findViewById(R.id.profile_header_layout).setBackgroundColor(Color.parseColor("#233142"));
            findViewById(R.id.profile_company_logo).setVisibility(View.GONE);
            if(!mIsPublicProfile) {
                findViewById(R.id.profile_settings).setVisibility(View.VISIBLE);
                findViewById(R.id.profile_edit).setVisibility(View.VISIBLE);
            }

            updateProfileInformation();
            // Paging for both tabs is driven by the outer scroll view: each scroll adds the
            // display height to scrollY and, once that reaches the active tab's list or grid
            // height, asks that fragment for more items. Example: display height 1920 and scrollY
            // 600 give 2520, so a 2400 px review list loads more.
            mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int
                        oldScrollX, int oldScrollY) {
                    int dHeight = getWindowManager().getDefaultDisplay().getHeight();
                    int bbScrolly = scrollY + dHeight;
                    // Page 0 is reviews; any other page is treated as the gallery.
                    if (mViewPager.getCurrentItem() == 0) {
                        // For reviews tab
                        if (mUserReviewsFragment != null && mUserReviewsFragment.getListView() != null) {
                            int lvHeight = mUserReviewsFragment.getListView().getHeight();
                            if (bbScrolly >= lvHeight) {
                                mUserReviewsFragment.loadNewItems();
                            }
                        }
                    } else {
                        // For image gallery tab
                        if (mUserImageGalleryFragment != null && mUserImageGalleryFragment.getGridView()
                                != null) {
                            int gvHeight = mUserImageGalleryFragment.getGridView().getHeight();
                            if (bbScrolly >= gvHeight) {
                                mUserImageGalleryFragment.loadNewItems();
                            }
                        }
                    }
                }
            });
        }
        // Create/update view pager with fragments
        if ((mUserReviewsFragment == null && mUserImageGalleryFragment == null) || (!mUserReviewsFragment
                .isDetached() && !mUserImageGalleryFragment.isDetached())) {
            // New fragments are built when none exist yet or when both are still attached, so an
            // ordinary redraw recreates the pager; only when one is detached are the existing
            // fragments refreshed through updateProfileViewPager.
            createProfileViewPager();
        } else {
            updateProfileViewPager();
        }
        // Upload signed out reviews to logged in user profile
        if (params != null && (boolean)params[0]) {
            // Only onSessionChanged passes true, after a sign-in or sign-up that started from this
            // screen.
            uploadLocalReviews();
        }
    }

    private void runTaskRatemePopup(Object... params) {
        DialogTask task = new DialogTask(this);
        // Returns early when a dialog is already in the foreground, so the rate prompt is not
        // shown twice.
        if (task.isDialogInForeground()) {
            return;
        }
        try {
            task.setDialog(RateTheAppDialog.class);
            // The returned button decides the recorded action: positive opens the store page and
            // records a rating, negative records a refusal, and any other result records a
            // maybe-later.
            int option = task.execute();
            if (option == AlertDialog.BUTTON_POSITIVE) {
                Intent intent = BuildUtil.getStoreIntent(this, getPackageName());
                startActivity(intent);
                Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionRatedTheApp, false, false);
            } else if (option == AlertDialog.BUTTON_NEGATIVE) {
                Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionRefusedToRate, false, false);
            } else {
                Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionMayRateLater, false, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is just to update the view pager fragments with the latest data.
     * No need to call this method, if it's the first time view pager creation
     */
    private void updateProfileViewPager() {
        // Uses the same bundle keys as createProfileViewPager; after each fragment takes the data,
        // the count callbacks rewrite its tab label and recheck the empty state.
        Bundle bundle = new Bundle();
        if (m_profile != null) {
            bundle.putString("user_profile_id", m_profile.userId);
            bundle.putParcelable("user_profile", m_profile);
        }
        bundle.putBoolean("is_private_profile", !mIsPublicProfile);
        bundle.putInt("total_reviews", mReviewsTotal);
        bundle.putInt("total_helpful_votes", m_helpfulVotesTotal);
        bundle.putInt("total_photos", mImagesTotal);
        mUserReviewsFragment.updateBundleData(bundle);
        onReviewsCountChanged(mReviewsTotal);

        mUserImageGalleryFragment.updateBundleData(bundle);
        onGalleryCountChanged(mImagesTotal);
    }

    /**
     * This is to create the view pager for the first time.
     * Use {@link #updateProfileViewPager()} to update the view pager
     */
    private void createProfileViewPager() {
        // Profile data passed to both fragments
        Bundle bundle = new Bundle();
        if (m_profile != null) {
            bundle.putString("user_profile_id", m_profile.userId);
            bundle.putParcelable("user_profile", m_profile);
        }
        bundle.putBoolean("is_private_profile", !mIsPublicProfile);
        bundle.putInt("total_reviews", mReviewsTotal);
        bundle.putInt("total_helpful_votes", m_helpfulVotesTotal);
        bundle.putInt("total_photos", mImagesTotal);

        // Page order is fixed, reviews at 0 and gallery at 1, matching the indices used by
        // m_selectedTab, getTabTerm and the count callbacks.
        List<Fragment> fragments = new ArrayList<>();
        UserImageGalleryFragment userImageGalleryFragment = new UserImageGalleryFragment();
        UserReviewsFragment userReviewsFragment = new UserReviewsFragment();
        // getArguments is used without a null check, so both fragments are expected to create an
        // arguments bundle in their constructors; the profile data is merged into it.
        userImageGalleryFragment.getArguments().putAll(bundle);
        userReviewsFragment.getArguments().putAll(bundle);
        mUserReviewsFragment = userReviewsFragment;
        mUserImageGalleryFragment = userImageGalleryFragment;
        fragments.add(userReviewsFragment);
        fragments.add(userImageGalleryFragment);

        FragmentManager fragMgr = getSupportFragmentManager();
        UserProfileFragmentPagerAdapter pagerAdapter = new UserProfileFragmentPagerAdapter(fragMgr,
                                                                                           fragments, getResources());

        mViewPager.setAdapter(pagerAdapter);
        // Starts empty and is filled by setCustomTabData as the tab layout configures each tab
        // view.
        mCustomTabViewArray = new ArrayList<View>();

        mSlidingTabLayout.setCustomTabView(R.layout.view_profile_tab_custom_view, 0, true, new SlidingTabLayout.CustomTabConfigure() {
            @Override
            public void configureTabData(View view, int position) {
                setCustomTabData(view, position);
            }
        });
        // set up viewpager with 2 tabs
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setOnPageChangeListener(getViewPagerPageChangeListener());
        // Opens on the tab from the intent extra, default 0, replacing any restored value; an
        // index past the last page is ignored and the pager stays where it is.
        m_selectedTab = getIntent().getIntExtra("selectedTab", 0);
        // Validate the position of selectedTab.
        if (m_selectedTab < fragments.size()) {
            mViewPager.setCurrentItem(m_selectedTab);
            mViewPager.shrinkPageToContent(m_selectedTab);
        }
    }

    /**
     * This method is used to set the Tab data for each tab.
     * @param view
     * @param position
     */
    private void setCustomTabData(View view, int position) {
        // Keeps the view for later restyling and count updates; the null check covers calls made
        // before the list exists.
        if (mCustomTabViewArray != null) {
            mCustomTabViewArray.add(view);
        }

        // Set the background color of selected tab.
        if (position == mViewPager.getCurrentItem()) {
            view.findViewById(R.id.user_profile_tabbed_layout).setBackgroundColor(Color.parseColor(
                    "#ffffff"));
            view.findViewById(R.id.tab_top_light_black_view).setVisibility(
                    View.VISIBLE);
            view.findViewById(R.id.divider_line_at_end).setVisibility(
                    View.GONE);
            view.findViewById(R.id.boarder_line_bottom_height).setBackgroundColor(Color.parseColor(
                    "#ffffff"));
        } else {
            view.findViewById(R.id.user_profile_tabbed_layout).setBackgroundColor(Color.parseColor(
                    "#f8f8f8"));
            view.findViewById(R.id.tab_top_light_black_view).setVisibility(
                    View.INVISIBLE);
            view.findViewById(R.id.boarder_line_bottom_height).setBackgroundColor(Color.parseColor(
                    "#e8e8e8"));
            view.findViewById(R.id.divider_line_at_end).setVisibility(
                    View.GONE);
        }

        if (position == 0) {
            //Set icon for Reviews Tab
            ((ImageView) view.findViewById(R.id.profile_tab_icon)).setImageResource(R.drawable
                                                                                             .ic_profile_tab_review);
            TextView userProfileTab = (TextView) view.findViewById(R.id.user_profile_tab_reviews);
            if (!mIsPublicProfile) {
                userProfileTab.setText(getResources().getString(R.string.profile_tab_my_reviews));
            } else {
                userProfileTab.setText(getResources().getString(R.string
                                                                         .profile_reviews_count_title));
            }
            TextView userProfileTabCount = (TextView) view.findViewById(R.id.user_profile_tab_count);
            // Without a profile, count the locally stored reviews
            if (m_profile == null) {
                // Label rule: exactly 1 gives the singular, 0 or more than 1 the plural. Examples:
                // 1 gives "1 Review", 0 gives "0 Reviews", 4 gives "4 Reviews".
                if (LocalStorageUtil.getInstance().getNumLocalReviews() <= 1 && LocalStorageUtil.getInstance().getNumLocalReviews() != 0) {
                    userProfileTabCount.setText(String.format("%d Review", LocalStorageUtil.getInstance().getNumLocalReviews()));
                } else {
                    userProfileTabCount.setText(String.format("%d Reviews", LocalStorageUtil.getInstance().getNumLocalReviews()));
                }
            } else {
                if (m_profile.reviewsCount <= 1 && m_profile.reviewsCount != 0) {
                    userProfileTabCount.setText(String.format("%d Review", m_profile.reviewsCount));
                } else {
                    userProfileTabCount.setText(String.format("%d Reviews", m_profile.reviewsCount));
                }
            }
        } else {
            //Set icon for Photo Tab
            ((ImageView) view.findViewById(R.id.profile_tab_icon)).setImageResource(R.drawable
                                                                                             .ic_profile_tab_photo);
            TextView userProfileTab = (TextView) view.findViewById(R.id.user_profile_tab_reviews);
            if (!mIsPublicProfile) {
                userProfileTab.setText(getResources().getString(R.string.profile_tab_my_photos));
            } else {
                userProfileTab.setText(getResources().getString(R.string
                                                                         .profile_photos_count_title));
            }
            // Takes back the avatar's +1 for ypcdn.com avatars when the photos tab is drawn,
            // writing to m_profile while leaving mImagesTotal unchanged. Example: a count of 4
            // after runTaskUserProfile shows "3 Photos".
            if(m_profile != null && m_profile.avatarUrl != null && m_profile.avatarUrl.contains("ypcdn.com") && m_profile
                    .imagesCount > 0){
                m_profile.imagesCount = m_profile.imagesCount - 1;
            }
            TextView userProfileTabCount = (TextView) view.findViewById(R.id.user_profile_tab_count);
            if (m_profile == null) {
                // count == 0
                userProfileTabCount.setText(String.format("%d Photos", 0));
            } else if (m_profile.imagesCount <= 1 && m_profile.imagesCount != 0) {
                userProfileTabCount.setText(String.format("%d Photo", m_profile.imagesCount));
            } else {
                userProfileTabCount.setText(String.format("%d Photos", m_profile.imagesCount));
            }
        }
    }

    /**
     * This method is used to update the tab title according the changed tab number count.
     * @param view
     * @param count
     * @param tabtype
     */
    private void updateTabCount(View view, int count, int tabtype) {
        // Plural for 0 and any count above 1, singular otherwise. Examples: (0, reviews) gives "0
        // Reviews", (1, photos) gives "1 Photo", (7, photos) gives "7 Photos".
        TextView tabCountTextView = (TextView) view.findViewById(R.id.user_profile_tab_count);
        if ( count == 0 ){
            tabCountTextView.setText(String.format("%d %ss", 0, getTabTerm(tabtype)));
        } else if (count > 1) {
            tabCountTextView.setText(String.format("%d %ss", count, getTabTerm(tabtype)));
        } else {
            tabCountTextView.setText(String.format("%d %s", count, getTabTerm(tabtype)));
        }
    }

    /**
     * This method is used to send Adobe Analytics for Reviews tab click.
     */
    private void logReviewsTabCLick() {
        // The same link code goes into prop6 and eVar6 for one channel and into linkType for the
        // other; the photos tab below follows the same pattern.
        Bundle values=new Bundle();
        values.putString("prop6","1074");
        values.putString("eVar6","1074");
        values.putString("prop26", "account_mystuff_myreviews");
        values.putString("prop73", mIsPublicProfile?"public":"private");
        values.putString("prop8","account_mystuff");
        values.putString("eVar8","account_mystuff");
        Log.admsClick(this, values);

        Bundle valuesYPCST = new Bundle();
        valuesYPCST.putString("linkType", "1074");
        Log.ypcstClick(this,valuesYPCST);
    }

    /**
     * This method is used to send Adobe Analytics for Photos tab click.
     */
    private void logPhotosTabClick() {
        Bundle valuesPhoto=new Bundle();
        valuesPhoto.putString("prop6","1517");
        valuesPhoto.putString("eVar6","1517");
        valuesPhoto.putString("prop26", "account_mystuff_myphotos");
        valuesPhoto.putString("prop73",mIsPublicProfile?"public":"private");
        valuesPhoto.putString("prop8","account_mystuff");
        valuesPhoto.putString("eVar8","account_mystuff");
        Log.admsClick(this, valuesPhoto);

        //YPCST Photo Tab
        Bundle valuesYPCSTPhoto = new Bundle();
        valuesYPCSTPhoto.putString("linkType", "1517");
        Log.ypcstClick(this,valuesYPCSTPhoto);
    }

    private String getTabTerm(int tabtype) {
        // Any tab type other than 0 falls back to the photo term.
        switch (tabtype) {
            // Reviews Tab
            case 0:
                return "Review";
            // Photos Tab
            case 1:
                return "Photo";
        }
        return "Photo";
    }

    /**
     * This method is used to send Adobe Analytics for Sign In click.
     */
    private void logClickSignIn() {
        // Unlike the tab and edit clicks, the sign-in, sign-up and settings clicks carry no
        // public/private marker.
        Bundle values = new Bundle();
        values.putString("prop6", "164");
        values.putString("eVar6", "164");
        values.putString("prop8", "account_mystuff");
        values.putString("eVar8", "account_mystuff");
        Log.admsClick(this, values);

        Bundle valuesYPCST = new Bundle();
        valuesYPCST.putString("linkType", "164");
        Log.ypcstClick(this, valuesYPCST);
    }

    /**
     * This method is used to send Adobe Analytics for Sign Up click.
     */
    private void logClickSignUp() {
        Bundle values = new Bundle();
        values.putString("prop6", "2540");
        values.putString("eVar6", "2540");
        values.putString("prop8", "account_mystuff");
        values.putString("eVar8", "account_mystuff");
        Log.admsClick(this, values);

        Bundle valuesYPCST = new Bundle();
        valuesYPCST.putString("linkType", "2540");
        Log.ypcstClick(this, valuesYPCST);
    }

    /**
     * This method is used to send Adobe Analytics for Settings click.
     */
    private void logSettingClick(){
        Bundle values = new Bundle();
        values.putString("prop6", "400");
        values.putString("eVar6", "400");
        values.putString("prop8", "account_mystuff");
        values.putString("eVar8", "account_mystuff");
        Log.admsClick(this, values);

        Bundle valuesYPCST = new Bundle();
        valuesYPCST.putString("linkType", "400");
        Log.ypcstClick(this, valuesYPCST);
    }

    /**
     * Whenever we have a change in app session, we get notified in the callback.
     */
    @Override
    public void onSessionChanged(Session session, String key) {
        // Only the private My Stuff profile follows the session, and only for the USER key.
        if (!mIsPublicProfile) {
            if (AppSession.USER.equals(key)) {
                User user = Data.appSession().getUser();
                // A session user with a YP sign-in takes over the screen; anything else, including
                // a user object without that sign-in, is handled as signed out.
                if (user != null && user.isSignedInToYP()) {
                    // The same object as shown here already carries the avatar's +1 below.
                    boolean counted = m_profile == user.profile;
                    m_profile = user.profile;
                    // A signed-in user without a profile object triggers no redraw.
                    if (m_profile != null){
                        if(!mProfileEditInitiated) {
                            // update totals
                            mReviewsTotal = m_profile.reviewsCount;
                            // Same avatar-as-photo rule as in runTaskUserProfile. This writes into
                            // the session's profile object. A profile already counted gets it again
                            // only for a ypcdn.com avatar, whose +1 the rebuilt tab strip takes back
                            // off in setCustomTabData; so the count does not grow on every event.
                            if(m_profile.avatarUrl != null && !m_profile.avatarUrl.contains("https://graph" +
                                                                                                    ".facebook.com")
                                    && (!counted || m_profile.avatarUrl.contains("ypcdn.com"))) {
                                m_profile.imagesCount = m_profile.imagesCount + 1;
                            }
                            mImagesTotal = m_profile.imagesCount;
                            // Reset fragments
                            if(mUserReviewsFragment != null){
                                mUserReviewsFragment.resetData();
                            }
                            if(mUserImageGalleryFragment != null){
                                mUserImageGalleryFragment.resetData();
                            }
                        }
                        // The redraw happens even during an edit; the upload flag is passed once
                        // and then reset, so later session events do not upload again.
                        execUI(2, mSignUpProcessTriggeredInMyStuff);
                        mSignUpProcessTriggeredInMyStuff = false;
                    }
                } else {
                    // Signed out: clear the profile and totals and draw the zero state, then make
                    // both fragments drop their data.
                    m_profile = null;
                    mReviewsTotal = 0;
                    mImagesTotal = 0;
                    execUI(2, false);
                    // It means user is signed out, so no need to show the same user reviews in mystuff
                    // screen
                    if (mUserReviewsFragment != null) {
                        mUserReviewsFragment.resetData();
                    }
                    if(mUserImageGalleryFragment != null){
                        mUserImageGalleryFragment.resetData();
                    }
                }
            }
        }
    }

    private void exit() {
        // Leaving is plain back navigation.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onReviewsCountChanged(final int reviewsCount) {
        // Index 0 is the reviews tab view; the label is rewritten before the total is stored and
        // the empty state rechecked.
        if (mCustomTabViewArray != null) {
            updateTabCount(mCustomTabViewArray.get(0), reviewsCount, 0);
        }
        mReviewsTotal = reviewsCount;
        recheckUi();
    }

    @Override
    public void onGalleryCountChanged(final int galleryCount) {
        // Gallery counterpart of onReviewsCountChanged, using tab index 1 and mImagesTotal.
        if (mCustomTabViewArray != null) {
            updateTabCount(mCustomTabViewArray.get(1), galleryCount, 1);
        }
        mImagesTotal = galleryCount;
        recheckUi();
    }

    /**
     * Shows the empty state when the user is signed out and has neither reviews nor photos,
     * otherwise shows the profile data.
     */
    private void recheckUi() {
        // Example: a signed-out viewer of a public profile with 0 reviews and 0 photos also gets
        // the empty state, while a single review keeps the pager visible.
        boolean hasReviews = mReviewsTotal > 0;
        boolean hasImages = mImagesTotal > 0;

        if (!isUserSignedIn() && !hasReviews && !hasImages) {
            justShowEmptyState();
        } else {
            makeViewPagerVisible();
        }
    }

    private void makeViewPagerVisible() {
        findViewById(R.id.user_profile_data_container).setVisibility(View.VISIBLE);
        findViewById(R.id.zero_state_container).setVisibility(View.GONE);
    }

    private void justShowEmptyState() {
        findViewById(R.id.zero_state_container).setVisibility(View.VISIBLE);
        findViewById(R.id.user_profile_data_container).setVisibility(View.GONE);
    }
}
