/*
 * Drives the home screen: search fields for a term and a location, quick-search buttons with a
 * live cheapest-gas tile, carousels of recently viewed and favorited businesses, a randomly picked
 * group of personalized recommendations, recent searches, and a time-of-day greeting. Much of the
 * work is requested by passing an integer id to execBG or execUI, and runTask routes each id to a
 * runTask* handler. Request handlers make blocking task calls and store the results in fields or
 * in the home session, then post an update id whose handler redraws views from that stored state.
 * Location drives most of the screen: when the app session reports a LOCATION change,
 * onSessionChanged refreshes the where-field, gas prices and recommendations. Startup popups are
 * tried in order, upgrade first and then rate-me, while survey popups arrive through a
 * home-session change.
 */
package com.pelnonix.android.ypmobile;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import com.pelnonix.android.libhelper.google.AndroidPermissionManager;
import com.pelnonix.android.libhelper.google.IAndroidPermissionListener;
import com.pelnonix.android.libhelper.google.IGoogleLocationListener;
import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.task.ActivityResultTask;
import com.pelnonix.android.task.DialogTask;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.GasPricesResult;
import com.pelnonix.android.ypmobile.data.GasStation;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.data.MyHistoryActivitiesResult;
import com.pelnonix.android.ypmobile.data.MyHistoryBusiness;
import com.pelnonix.android.ypmobile.data.PersonalRecommendationsBusinessGroup;
import com.pelnonix.android.ypmobile.data.SearchHistory;
import com.pelnonix.android.ypmobile.data.Session;
import com.pelnonix.android.ypmobile.data.Survey;
import com.pelnonix.android.ypmobile.data.YPUserAction;
import com.pelnonix.android.ypmobile.data.session.AppSession;
import com.pelnonix.android.ypmobile.data.session.HomeSession;
import com.pelnonix.android.ypmobile.dialog.RateTheAppDialog;
import com.pelnonix.android.ypmobile.dialog.TakeASurveyDialog;
import com.pelnonix.android.ypmobile.dialog.UpgradeAppDialog;
import com.pelnonix.android.ypmobile.intent.FavoriteAllBusinessIntent;
import com.pelnonix.android.ypmobile.intent.MyHistoryIntent;
import com.pelnonix.android.ypmobile.intent.SRPIntent;
import com.pelnonix.android.ypmobile.intent.SearchIntent;
import com.pelnonix.android.ypmobile.intent.UGCSearchIntent;
import com.pelnonix.android.ypmobile.intent.WebViewIntent;
import com.pelnonix.android.ypmobile.log.HomeLogging;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.task.GasPriceTask;
import com.pelnonix.android.ypmobile.task.MarketVersionTask;
import com.pelnonix.android.ypmobile.task.MyHistoryBusinessesTask;
import com.pelnonix.android.ypmobile.task.PersonalizedRecommendationsTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookBusinessesGetTask;
import com.pelnonix.android.ypmobile.util.BuildUtil;
import com.pelnonix.android.ypmobile.util.GoogleUtil;
import com.pelnonix.android.ypmobile.util.RateMeDialogUtil;
import com.pelnonix.android.ypmobile.util.SearchHistoryStorageUtil;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.android.ypmobile.view.HomeFavoriteGridItem;
import com.pelnonix.android.ypmobile.view.HomeGasGridItem;
import com.pelnonix.android.ypmobile.view.HomeHistoryGridItem;
import com.pelnonix.android.ypmobile.view.HomeRecommendationBusinessCardView;
import com.pelnonix.android.ypmobile.view.QuickSearchGridItem;
import com.pelnonix.android.ypmobile.view.RecentSearchItemView;
import com.pelnonix.androidtablet.ypmobile.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class HomeActivity extends YPContainerActivity implements IGoogleLocationListener, View.OnClickListener, Session.Listener, IAndroidPermissionListener {

    /**
     * Preference key under which onCreate writes the time of each creation, in a preferences file
     * named after this class; nothing in this class reads it back.
     */
    private static String LAST_VIEW = "last_view";

    // Task ids dispatched through runTask
    private static final int RUNTASK_LOCATION_REQUEST = 1;
    private static final int RUNTASK_GAS_PRICE_ACTIVITY = 2;
    /**
     * The EXECBG prefix marks handlers that make blocking task calls and EXECUI marks handlers
     * that touch views, but the prefix does not pick the queue: EXECUI_LOCATION_REQUEST is passed
     * to execBG and RUNTASK_GAS_PRICE_ACTIVITY to execUI.
     */
    private static final int EXECBG_HOME_GAS_REQUEST = 3;
    private static final int EXECUI_GAS_UPDATE = 4;
    private static final int EXECUI_LOCATION_UPDATE = 5;
    private static final int EXECUI_LOCATION_INVALID = 6;
    private static final int EXECBG_SETUP_POPUPS = 7;
    private static final int EXECBG_SURVEY_POPUP = 8;
    private static final int EXECBG_HOME_RATE_ME_POPUP = 10;
    private static final int EXECBG_HOME_UPGRADE_POPUP = 11;
    private static final int EXECUI_LOCATION_REQUEST = 13;
    private static final int EXECBG_HOME_RECOMMENDATIONS_REQUEST = 14;
    private static final int EXECUI_HOME_RECOMMENDATIONS_UPDATE = 15;
    private static final int EXECBG_HOME_FAVORITES_REQUEST = 16;
    private static final int EXECUI_HOME_FAVORITES_BOOT_UPDATED = 17;
    private static final int EXECBG_HOME_HISTORY_REQUEST = 18;
    private static final int EXECUI_HOME_HISTORY_BOOT_UPDATED = 19;

    // Activity request codes
    private static final int REQUEST_VOICE_SEARCH = 0;
    private static final int REQUEST_CODE_UPDATED_LOCATION = 1;
    private static final int MYHISTORY_INTENT_REQUEST_CODE = 2;
    /**
     * Each code is matched in onActivityResult; a REQUEST_GPS_ENABLE result also sets or clears
     * the helper's location-denied flag.
     */
    private static final int REQUEST_GPS_ENABLE = 9003;

    /**
     * True between onStart and onStop; onSessionChanged only counts and shows the
     * email-verification popup while this is set.
     */
    private boolean m_isStarted;
    /**
     * Stays true until the first onResume finishes, so the first onStart keeps the background
     * onCreate already picked, and each later restart picks a new random image.
     */
    private boolean m_isCreated = true;
    /**
     * Filled by runTaskSetupPopups and read by runTaskUpgradePopup, which stores it as the last
     * offered version, so the two must run in that order.
     */
    private int m_marketVersionCode;
    private String m_ypcstRequestId;
    /**
     * Set when the email-verification popup is shown; from then on, runTaskSetupPopups skips the
     * rate-me dialog for the rest of this instance.
     */
    private boolean mShowEmailVerification;
    /**
     * Holds the first Google location fix; once set it is never cleared, so later fixes are
     * ignored for the life of the activity.
     */
    private Location mLocation;
    private TextView mGreetingTextView;

    @Override
    protected void onCreate(Bundle state) {
        setCurrentBottomNavId(R.id.action_home);
        super.onCreate(state);

        // Records the time of each creation of this screen in private preferences; apply writes
        // asynchronously, so onCreate does not wait on disk.
        SharedPreferences preferences = getSharedPreferences(HomeActivity.class.getCanonicalName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(LAST_VIEW, System.currentTimeMillis());
        editor.apply();

        // Registered before setLocationField can request location, so the resulting updates reach
        // onGoogleLocationUpdate.
        getGoogleHelper().setGoogleLocationListener(this);
        setContentView(R.layout.activity_home);
        setBackgroundImage();

        mGreetingTextView = ((TextView) findViewById(R.id.home_greeting));
        mGreetingTextView.setText(getGreetingText());
        // The layout listener shrinks the greeting after each layout pass until it fits on one
        // line, then removes itself.
        mGreetingTextView.getViewTreeObserver().addOnGlobalLayoutListener(onGreetingTextLayoutListener);

        findViewById(R.id.home_what_srch).setOnClickListener(this);
        findViewById(R.id.home_where_srch).setOnClickListener(this);
        findViewById(R.id.floating_mic_action_button).setOnClickListener(this);

        // With no session location this shows the enter-location hint and either requests a fix or
        // shows the enable-location message.
        setLocationField();
        execBG(EXECBG_SETUP_POPUPS);
        addQuickActionButtons();
        // Both listeners are removed in onDestroy; until then, session changes arrive in
        // onSessionChanged.
        Data.appSession().addListener(this);
        Data.homeSession().addListener(this);

        // Setup Event Listener for User Favorites Data
        mReceiver = new HomeBroadcastReceiver();
        // The receiver is kept in mReceiver so onDestroy can unregister the same instance.
        updateBroadcastListeners();

        // Recommendations are fetched only when a location is already known; otherwise they wait
        // for the LOCATION change in onSessionChanged, and the spinner stays hidden.
        if (Data.appSession().getLocation() != null) {
            findViewById(R.id.progress_bar_loading_recommendation).setVisibility(View.VISIBLE);
            findViewById(R.id.home_location_enable_in_screen_msg).setVisibility(View.GONE);
            execBG(EXECBG_HOME_RECOMMENDATIONS_REQUEST);
        }
        // Init the favorites required data and send execBG to get the data
        Data.appSession().setUpdateHistory(true);
        // Setting the flag makes the first onResume fetch history exactly once, while favorites
        // are requested right away whether or not a location exists.
        execBG(EXECBG_HOME_FAVORITES_REQUEST);

        ViewUtil.addOnClickListeners(getWindow().getDecorView(), LogClickListener.get(this));
        logADMSPageView();
        // Creates the request id that onStart later loads and sends with each page view.
        logYPCSTPageCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        m_isStarted = true;

        // Skipped on the first start because onCreate has just set an image.
        if (!m_isCreated) setBackgroundImage();

        // With a location, gas prices are fetched only when none are cached in the home session;
        // otherwise the tile is redrawn from the cache.
        if (Data.appSession().getLocation() != null) {
            if (Data.homeSession().getGas() == null) {
                execBG(EXECBG_HOME_GAS_REQUEST);
            } else {
                execUI(EXECUI_GAS_UPDATE);
            }
        }

        logYPCSTPageStart();

        // The same view action is started here and ended in onStop, bracketing the time the screen
        // is visible.
        FirebaseUserActions.getInstance().start(getIndexApiAction());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Once the user has denied location permission or settings, resuming does not request
        // location again.
        if (!getGoogleHelper().isLocationPermissionOrSettingDenied) setLocationField();

        // The flag is consumed here, so history reloads once per request for it, whether the
        // request came from onCreate or from a USER change.
        if (Data.appSession().getUpdateHistory()) {
            Data.appSession().setUpdateHistory(false);
            execBG(EXECBG_HOME_HISTORY_REQUEST);
        }

        // Cleared after onCreate has built the greeting, so the first-run greeting appears only on
        // the very first creation of this screen.
        Data.userSettings().firstTimeRunningApp().set(false);

        setRecentSearches();
        // Called directly instead of through execUI, redrawing the tile from cached gas prices on
        // every resume.
        runTaskGasUpdate();

        m_isCreated = false;
    }

    @Override
    protected void onStop() {
        FirebaseUserActions.getInstance().end(getIndexApiAction());
        super.onStop();

        m_isStarted = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops Google location updates and detaches every listener registered in onCreate so the
        // finished activity no longer receives callbacks.
        getGoogleHelper().removeLocationUpdates();
        Data.appSession().removeListener(this);
        Data.homeSession().removeListener(this);
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        // Only on API level 23, the activity the application holds through getYPMActivity is
        // finished before the normal back handling, when one exists.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            if (((YPApplication) getApplicationContext()).getYPMActivity() != null)
                ((YPApplication) getApplicationContext()).getYPMActivity().finish();
        }
        super.onBackPressed();
    }

    /**
     * History from the last fetch; it is set to null when the history screen reports a clear,
     * which hides the carousel.
     */
    private MyHistoryActivitiesResult mHistoryBusinessesList;
    /**
     * Favorites from the last fetch, at most six; null when the fetch returned none.
     */
    private Business[] mFavoriteBusinesses;
    private HomeBroadcastReceiver mReceiver;
    /**
     * The recommendation group chosen by the last fetch; null while loading or after a failure.
     * The search_for_more click also reads its category.
     */
    private PersonalRecommendationsBusinessGroup mRecommendationsBusinessGroup;

    /**
     * Favorite additions and removals trigger a favorites reload, and a cleared history item
     * triggers a history reload; registration goes through LocalBroadcastManager, so only
     * broadcasts sent inside the app process arrive.
     */
    private void updateBroadcastListeners() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnonix.android.FAVORITE_BUSINESS_ADDED");
        filter.addAction("com.pelnonix.android.FAVORITE_BUSINESS_REMOVED");
        filter.addAction("com.pelnonix.android.MYHISTORY_CLEAR_ITEM");

        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    /**
     * Routes every id posted through execBG or execUI to its handler. Ids without a case here,
     * such as 1000, go to super.runTask. Any exception is printed and dropped, so a failing
     * handler leaves the screen as it was.
     */
    @Override
    public void runTask(int task, Object... params) {
        try {
            switch (task) {
                case RUNTASK_LOCATION_REQUEST:
                    runTaskEnterLocation(params);
                    break;
                case RUNTASK_GAS_PRICE_ACTIVITY:
                    runTaskStartActivity(params);
                    break;
                case EXECBG_HOME_GAS_REQUEST:
                    runTaskGasRequest(params);
                    break;
                case EXECUI_GAS_UPDATE:
                    runTaskGasUpdate(params);
                    break;
                case EXECUI_LOCATION_UPDATE:
                    runTaskLocationUpdate(params);
                    break;
                case EXECUI_LOCATION_INVALID:
                    runTaskLocationInvalid(params);
                    break;
                case EXECBG_SETUP_POPUPS:
                    runTaskSetupPopups(params);
                    break;
                case EXECBG_SURVEY_POPUP:
                    runTaskSurveyPopup(params);
                    break;
                case EXECBG_HOME_RATE_ME_POPUP:
                    runTaskRateMePopup(params);
                    break;
                case EXECBG_HOME_UPGRADE_POPUP:
                    runTaskUpgradePopup(params);
                    break;
                case EXECBG_HOME_FAVORITES_REQUEST:
                    runTaskGetUserFavoriteData();
                    break;
                case EXECUI_HOME_FAVORITES_BOOT_UPDATED:
                    runTaskUpdatedFavoritesUI();
                    break;
                case EXECBG_HOME_HISTORY_REQUEST:
                    runTaskGetUserHistoryData();
                    break;
                case EXECUI_HOME_HISTORY_BOOT_UPDATED:
                    runTaskUpdatedHistoryUI();
                    break;
                case EXECUI_LOCATION_REQUEST:
                    runTaskGetLocation();
                    break;
                case EXECBG_HOME_RECOMMENDATIONS_REQUEST:
                    runTaskGetPersonalizedRecommendations();
                    break;
                case EXECUI_HOME_RECOMMENDATIONS_UPDATE:
                    runTaskShowPersonalizedRecommendations();
                    break;
                default:
                    super.runTask(task, params);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when a location is already set. Otherwise the last known Google fix is parsed
     * and stored; with no fix, and only if the user has not denied location, a settings check
     * starts.
     */
    private void runTaskGetLocation() {
        if (Data.appSession().getLocation() == null) {
            android.location.Location lastLocation = getGoogleHelper().getLastLocation();
            if (lastLocation != null) {
                Location location = GoogleUtil.parseGoogleLocation(this, lastLocation);
                Data.appSession().setLocation(location);
            } else if (!getGoogleHelper().isLocationPermissionOrSettingDenied) {
                getGoogleHelper().checkLocationSettings(this);
            }
        }
    }

    /**
     * Fetches up to ten history entries with a blocking call. The UI update is posted only on
     * success, so a failure keeps the carousel as it was.
     */
    private void runTaskGetUserHistoryData() {
        MyHistoryBusinessesTask b_task = new MyHistoryBusinessesTask(this);
        b_task.setLimit(10);
        try {
            mHistoryBusinessesList = b_task.execute();
            execUI(EXECUI_HOME_HISTORY_BOOT_UPDATED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the carousel when there is no history; otherwise rebuilds it from scratch and appends
     * the options card (view all, write review, add photo) after the business items.
     */
    private void runTaskUpdatedHistoryUI() {
        if (mHistoryBusinessesList == null || mHistoryBusinessesList.businesses == null || mHistoryBusinessesList.businesses.length <= 0) {
            findViewById(R.id.home_business_history_container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.home_business_history_container).setVisibility(View.VISIBLE);
            ViewGroup container = (ViewGroup) findViewById(R.id.home_business_history_carousel_content);
            container.removeAllViews();
            HashSet<String> listingIds = new HashSet<>();
            for (MyHistoryBusiness b : mHistoryBusinessesList.businesses) {
                Business business = b.business;
                // Items are deduplicated by listing id, and only the first five distinct listings
                // get views. Listings A, A, B, C, D, E, F give items A to E; F makes the set size
                // 6 and is skipped.
                if (listingIds.add(business.impression.listingId)) {
                    if (listingIds.size() <= 5) {
                        HomeHistoryGridItem v = new HomeHistoryGridItem(this);
                        v.setData(business, Data.appSession().getLocation() != null);
                        container.addView(v);
                    }
                }
            }

            View options = LayoutInflater.from(this).inflate(R.layout.griditem_home_history_options, null, false);
            options.findViewById(R.id.home_history_carousel_option_viewall).setOnClickListener(this);
            options.findViewById(R.id.home_history_carousel_option_write_review).setOnClickListener(this);
            options.findViewById(R.id.home_history_carousel_option_add_photo).setOnClickListener(this);
            container.addView(options);
        }
    }

    /**
     * Replaces the where-field text with the enter-location prompt.
     */
    private void runTaskLocationInvalid(Object... params) {
        ((TextView) findViewById(R.id.home_where_srch)).setText(getString(R.string.enter_location));
    }

    /**
     * The field is cleared first so that a failed fetch ends with no group and the section hidden.
     */
    private void runTaskGetPersonalizedRecommendations() {
        mRecommendationsBusinessGroup = null;
        PersonalizedRecommendationsTask task = new PersonalizedRecommendationsTask(this);
        task.setRequestId(UUID.randomUUID().toString());
        task.setLocation(Data.appSession().getLocation());
        try {
            PersonalRecommendationsBusinessGroup[] recomm = task.execute();
            // Picks one group at random: Math.random() is below 1, so three groups give an index
            // of 0, 1 or 2. An empty or null result throws here; the catch leaves the field null.
            int randomIndex = (int) (Math.random() * recomm.length);
            mRecommendationsBusinessGroup = recomm[randomIndex];
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Posted in finally, so the spinner is always hidden whether the fetch succeeded or
            // failed.
            execUI(EXECUI_HOME_RECOMMENDATIONS_UPDATE);
        }
    }

    /**
     * Hides the spinner and location message, then shows the chosen group's name with its first
     * business, plus a second card only when the group has two or more.
     */
    private void runTaskShowPersonalizedRecommendations() {
        findViewById(R.id.progress_bar_loading_recommendation).setVisibility(View.GONE);
        findViewById(R.id.home_location_enable_in_screen_msg).setVisibility(View.GONE);
        findViewById(R.id.search_for_more).setOnClickListener(LogClickListener.get(this));
        if ((mRecommendationsBusinessGroup == null)
                || (mRecommendationsBusinessGroup.businesses == null)
                || (mRecommendationsBusinessGroup.businesses.length <= 0)) {
            findViewById(R.id.home_recommendation_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.home_recommendation_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.home_personal_recommendations).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.recommendations_group_name)).setText(mRecommendationsBusinessGroup.name);
            ((HomeRecommendationBusinessCardView) findViewById(R.id.business_card_view1))
                    .setData(mRecommendationsBusinessGroup.businesses[0], "home");
            if (mRecommendationsBusinessGroup.businesses.length > 1) {
                findViewById(R.id.business_card_view2).setVisibility(View.VISIBLE);
                ((HomeRecommendationBusinessCardView) findViewById(R.id.business_card_view2))
                        .setData(mRecommendationsBusinessGroup.businesses[1], "home");
            } else {
                findViewById(R.id.business_card_view2).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the survey dialog unless another dialog is already showing. It returns quietly when
     * the session holds no survey or the survey has no URL; execute blocks until a button is
     * chosen.
     */
    private void runTaskSurveyPopup(Object... params) {
        DialogTask dTask = new DialogTask(this);
        if (!dTask.isDialogInForeground()) {
            try {
                Survey survey = Data.homeSession().getSurvey();
                if (survey == null || survey.url == null) return;

                Bundle arguments = new Bundle();
                arguments.putString("message", survey.description);
                dTask.setDialog(TakeASurveyDialog.class);
                dTask.setArguments(arguments);

                int button = dTask.execute();
                // Positive opens the survey URL in the in-app web view, negative turns off future
                // survey popups in user settings, and any other result leaves the setting
                // unchanged.
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    WebViewIntent webIntent = new WebViewIntent(this);
                    webIntent.setTitle("Take a Survey");
                    webIntent.setUrl(survey.url);
                    webIntent.setUrlInternal(true);
                    startActivity(webIntent);
                } else if (button == DialogInterface.BUTTON_NEGATIVE) {
                    Data.userSettings().surveyPopup().set(false);
                }

            } catch (IOException ignored) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Asks for the first six favorites, most recent activity first, with a blocking call; six are
     * fetched so the UI can tell whether more than five exist.
     */
    private void runTaskGetUserFavoriteData() {
        try {
            MyBookBusinessesGetTask task = new MyBookBusinessesGetTask(this);
            task.setOffset(0);
            task.setLimit(6);
            task.setSort("activity");
            task.setOrder("desc");
            JSONArray array = task.execute().optJSONArray("businesses");

            // A missing or empty businesses array clears the field. If execute throws, the field
            // keeps its previous list, and the finally block redraws from it.
            if (array != null && array.length() > 0) {
                mFavoriteBusinesses = Business.parseArray(array);
            } else {
                mFavoriteBusinesses = null;
            }
        } catch (Exception ignored) {
        } finally {
            execUI(EXECUI_HOME_FAVORITES_BOOT_UPDATED);
        }
    }

    /**
     * Hides the favorites carousel when the list is empty; otherwise rebuilds it from scratch.
     */
    private void runTaskUpdatedFavoritesUI() {
        if (mFavoriteBusinesses == null || mFavoriteBusinesses.length <= 0) {
            findViewById(R.id.home_favorite_business_container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.home_favorite_business_container).setVisibility(View.VISIBLE);
            ViewGroup container = (ViewGroup) findViewById(R.id.home_favorite_business_carousel_content);
            container.removeAllViews();

            int count = 0;
            for (Business b : mFavoriteBusinesses) {
                // count++ compares before incrementing, so items 0 to 4 get views; with six
                // favorites the sixth is skipped.
                if (count++ < 5) {
                    HomeFavoriteGridItem v = new HomeFavoriteGridItem(this);
                    v.setData(b, Data.appSession().getLocation() != null);
                    container.addView(v);
                }
            }
            // The view-all card appears only when the fetch returned more than five, meaning six,
            // since the fetch limit is six.
            if (mFavoriteBusinesses.length > 5) {
                View options = LayoutInflater.from(this).inflate(R.layout.griditem_home_favorites_options, null, false);
                options.findViewById(R.id.home_carousel_option_viewall).setOnClickListener(this);
                container.addView(options);
            }
        }
    }

    /**
     * With a session location the where-field shows it; otherwise the prompt is shown and a fix is
     * requested only when location has not been denied and permission is granted, else the
     * enable-location message and its button appear instead.
     */
    private void setLocationField() {
        if (Data.appSession().getLocation() != null) {
            execUI(EXECUI_LOCATION_UPDATE);
        } else {
            execUI(EXECUI_LOCATION_INVALID);
            if (!getGoogleHelper().isLocationPermissionOrSettingDenied && AndroidPermissionManager.isLocationPermissionEnabled(this)) {
                execBG(EXECUI_LOCATION_REQUEST);
            } else {
                findViewById(R.id.progress_bar_loading_recommendation).setVisibility(View.GONE);
                findViewById(R.id.home_location_enable_in_screen_msg).setVisibility(View.VISIBLE);
                findViewById(R.id.turn_on_location_services).setOnClickListener(LogClickListener.get(this));
            }
        }
    }

    /**
     * Chooses one of twelve background drawables named hero_1 to hero_12 by resource name lookup.
     */
    private void setBackgroundImage() {
        ImageView bgImage = (ImageView) findViewById(R.id.home_bg);
        // (int)(Math.random() * 12) is 0 to 11, so adding 1 gives 1 to 12; a draw of 0.5 gives 6 +
        // 1 = 7 and loads hero_7.
        int randomIndex = (int) (Math.random() * 12) + 1;
        int resId = getResources().getIdentifier("hero_" + randomIndex, "drawable", getPackageName());
        bgImage.setImageDrawable(getDrawable(resId));
    }

    /**
     * Routes each result by request code; the super call comes first, so the container also sees
     * every result.
     */
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        switch (reqCode) {
            case REQUEST_VOICE_SEARCH:
                onActivityResultVoice(resCode, data);
                break;
            case REQUEST_GPS_ENABLE:
                if (resCode == RESULT_OK) {
                    getGoogleHelper().startLocationUpdates();
                }
                // Only a cancel marks location as denied, so any other result clears the flag and
                // lets setLocationField and onResume request location again.
                getGoogleHelper().isLocationPermissionOrSettingDenied = resCode == RESULT_CANCELED;
                break;
            case REQUEST_CODE_UPDATED_LOCATION:
                onActivityRequestLocation(resCode, data);
                break;
            case MYHISTORY_INTENT_REQUEST_CODE:
                // A cleared history empties the field and redraws, which hides the history
                // carousel.
                if (resCode == RESULT_OK) {
                    Toast.makeText(this, "Your history has been cleared.", Toast.LENGTH_SHORT).show();
                    mHistoryBusinessesList = null;
                    execUI(EXECUI_HOME_HISTORY_BOOT_UPDATED);
                }
                break;
        }
    }

    /**
     * The first recognized phrase is used as the search term, stored as the last search term and
     * opened on the results screen; a cancel or empty result list does nothing.
     */
    private void onActivityResultVoice(int resCode, Intent data) {
        if (resCode == RESULT_OK && data != null) {
            List<String> mappings = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (mappings != null && !mappings.isEmpty()) {
                String voiceTerms = mappings.get(0);
                Data.srpSession().setLastSearchTerm(voiceTerms);
                SRPIntent i_SRP = new SRPIntent(this);
                i_SRP.setLoggingProp7("home_search_term");
                i_SRP.setSearchVoiceTerms(voiceTerms);
                startActivity(i_SRP);
            }
        }
    }

    /**
     * A location picked on the search screen replaces the session location only when it differs
     * from the current one, so picking the same place again changes nothing.
     */
    private void onActivityRequestLocation(int resCode, Intent data) {
        if (resCode == RESULT_OK && data != null) {
            Location location = data.getParcelableExtra("location");
            if (location != null) {
                if (!location.equals(Data.appSession().getLocation())) {
                    Data.appSession().setLocation(location);
                }
            }
        }
    }

    /**
     * Builds the quick-search buttons. The gas tile is tagged "Cheap Gas", which
     * onClickActionBaseItem matches, and carries a separate log bundle under tag_log. The other
     * buttons come from QuickGridItemBuilder with a label, icon and log string.
     */
    private void addQuickActionButtons() {
        // Add Home Gas Quick Search button
        ViewGroup cgi_first = (ViewGroup) findViewById(R.id.home_quick_act_1st_row);
        HomeGasGridItem home_gas_cgi = new HomeGasGridItem(this);
        home_gas_cgi.setGasGridTypeForHome();
        home_gas_cgi.setId(R.id.home_quicksearch_griditem);
        home_gas_cgi.setTag("Cheap Gas");
        home_gas_cgi.setOnClickListener(LogClickListener.get(this));
        cgi_first.addView(home_gas_cgi);
        Bundle cgi_first_logbundle = new Bundle();
        cgi_first_logbundle.putString("type", "gas");
        home_gas_cgi.setTag(R.id.tag_log, cgi_first_logbundle);

        // add remaining buttons
        ViewGroup cgi = (ViewGroup) findViewById(R.id.home_quick_act_1st_row);

        // Add Restaurant
        QuickSearchGridItem.QuickGridItemBuilder _btnrestaurant = new QuickSearchGridItem.QuickGridItemBuilder(this, getString(R.string.restaurants), R.drawable.ic_home_restaurants, 1);
        _btnrestaurant.logString("restaurant");
        _btnrestaurant.savedItem(true);
        _btnrestaurant.listener(LogClickListener.get(this));
        cgi.addView(_btnrestaurant.build());

        // Add Pizza
        QuickSearchGridItem.QuickGridItemBuilder _btnpizza = new QuickSearchGridItem.QuickGridItemBuilder(this, getString(R.string.pizza), R.drawable.ic_home_qs_pizza, 1);
        _btnpizza.logString("pizza");
        _btnpizza.savedItem(true);
        _btnpizza.listener(LogClickListener.get(this));
        cgi.addView(_btnpizza.build());

        // Add Urgent Care
        QuickSearchGridItem.QuickGridItemBuilder _btnurgentcare = new QuickSearchGridItem.QuickGridItemBuilder(this, getString(R.string.urgent_care), R.drawable.ic_home_urgent_care, 1);
        _btnurgentcare.logString("urgent_care");
        _btnurgentcare.savedItem(true);
        _btnurgentcare.listener(LogClickListener.get(this));
        cgi.addView(_btnurgentcare.build());

        // cgi refers to the same first row as cgi_first, so the first row ends with the gas tile,
        // restaurants, pizza and urgent care, and the four buttons below go to the second row.
        ViewGroup cgi_2nd = (ViewGroup) findViewById(R.id.home_quick_act_2nd_row);

        // Add Auto
        QuickSearchGridItem.QuickGridItemBuilder _btnauto = new QuickSearchGridItem.QuickGridItemBuilder(this, getString(R.string.auto_repair), R.drawable.ic_home_auto, 1);
        _btnauto.logString("auto_repair");
        _btnauto.savedItem(true);
        _btnauto.listener(LogClickListener.get(this));
        cgi_2nd.addView(_btnauto.build());

        // Add Plumber
        QuickSearchGridItem.QuickGridItemBuilder _btnplumber = new QuickSearchGridItem.QuickGridItemBuilder(this, getString(R.string.plumber), R.drawable.ic_home_qs_plumber, 1);
        _btnplumber.logString("plumber");
        _btnplumber.savedItem(true);
        _btnplumber.listener(LogClickListener.get(this));
        cgi_2nd.addView(_btnplumber.build());

        // Add Pharmacy
        QuickSearchGridItem.QuickGridItemBuilder _btnpharmacy = new QuickSearchGridItem.QuickGridItemBuilder(this, getString(R.string.Pharmacy), R.drawable.ic_home_pharmacy, 1);
        _btnpharmacy.logString("pharmacies");
        _btnpharmacy.savedItem(true);
        _btnpharmacy.listener(LogClickListener.get(this));
        cgi_2nd.addView(_btnpharmacy.build());

        // Add Taxi
        QuickSearchGridItem.QuickGridItemBuilder _btntaxi = new QuickSearchGridItem.QuickGridItemBuilder(this, getString(R.string.taxis), R.drawable.ic_home_qs_taxi, 1);
        _btntaxi.logString("taxi");
        _btntaxi.savedItem(true);
        _btntaxi.listener(LogClickListener.get(this));
        cgi_2nd.addView(_btntaxi.build());

        // Both rows get the same width from the home_qs_items dimension, truncated to whole
        // pixels.
        setQuickIconsWidth(cgi, (int) getResources().getDimension(R.dimen.home_qs_items));
        setQuickIconsWidth(cgi_2nd, (int) getResources().getDimension(R.dimen.home_qs_items));

    }

    /**
     * Sets a fixed width on each child that is a QuickSearchGridItem and leaves other children
     * alone. The width is written into the existing layout params, so each child must already have
     * them, which addView provides.
     */
    private void setQuickIconsWidth(ViewGroup quickSearchItems, int itemWidth) {

        if (quickSearchItems != null) {
            final int count = quickSearchItems.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = quickSearchItems.getChildAt(i);
                if (child instanceof QuickSearchGridItem) {
                    ViewGroup.LayoutParams lp = child.getLayoutParams();
                    lp.width = itemWidth;
                }
            }
        }
    }

    /**
     * A tag equal to "Cheap Gas" opens a gas results search; any other String tag is used as the
     * search term with filters cleared; a non-String tag does nothing. Both searches go through
     * the location check.
     */
    private void onClickActionBaseItem(View view) {
        Object item = view.getTag();
        LocalyticsLogging.getInstance().startTime(1);
        if (item instanceof String && "Cheap Gas".equals(item)) {
            SRPIntent intent = new SRPIntent(this);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setSrpTypeGas();
            intent.setBackEnabled(true);
            intent.setSearchTerm(getString(R.string.gas_stations));
            startActivityWithLocCheck(intent);
            LocalyticsLogging.getInstance().eventFindGasPrices();
        } else if (item instanceof String) {
            SRPIntent intent = new SRPIntent(this);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.clearFilters(true);
            intent.setBackEnabled(true);
            intent.setSearchTerm((String) item);
            startActivityWithLocCheck(intent);
        }
    }

    /**
     * Reacts to session keys: a location change refreshes the where-field, gas and
     * recommendations; an invalid location resets the field; a user change updates the greeting
     * and reloads history and favorites; gas and survey changes in the home session redraw the
     * tile or try the survey popup.
     */
    @Override
    public void onSessionChanged(Session session, String key) {
        if (session instanceof AppSession) {
            if (AppSession.LOCATION.equals(key)) {
                execUI(EXECUI_LOCATION_UPDATE);
                execBG(EXECBG_HOME_GAS_REQUEST);
                findViewById(R.id.progress_bar_loading_recommendation).setVisibility(View.VISIBLE);
                findViewById(R.id.home_location_enable_in_screen_msg).setVisibility(View.GONE);
                execBG(EXECBG_HOME_RECOMMENDATIONS_REQUEST);
            } else if (AppSession.LOCATION_INVALID.equals(key)) {
                execUI(EXECUI_LOCATION_INVALID);
            } else if (AppSession.USER.equals(key)) {
                // The counter grows only while the screen is started; the increment is stored
                // before the check, so each user change counts once.
                if (m_isStarted) {
                    int passiveLoginPopupCounter = Data.appSettings().emailVerificationPopupCounter().get();
                    Data.appSettings().emailVerificationPopupCounter().set(++passiveLoginPopupCounter);
                    // For an unverified account the popup shows when the counter is at least 3 and
                    // a multiple of 3, that is on the 3rd, 6th, 9th change and so on; at 4 or 5
                    // nothing appears.
                    if (!isAccountVerified() && passiveLoginPopupCounter >= 3) {
                        if (passiveLoginPopupCounter % 3 == 0) {
                            mShowEmailVerification = true;
                            showAccountVerification(false);
                        }
                    }
                }
                mGreetingTextView.setText(getGreetingText());
                mGreetingTextView.getViewTreeObserver().addOnGlobalLayoutListener(onGreetingTextLayoutListener);
                // The flag is set so the next onResume does not skip its reload, although history
                // is also requested right here.
                Data.appSession().setUpdateHistory(true);
                execBG(EXECBG_HOME_HISTORY_REQUEST);
                execBG(EXECBG_HOME_FAVORITES_REQUEST);
            }
        } else if (session instanceof HomeSession) {
            if (HomeSession.GAS.equals(key)) {
                execUI(EXECUI_GAS_UPDATE);
            } else if (HomeSession.SURVEY.equals(key)) {
                execBG(EXECBG_SURVEY_POPUP);
            }
        }
    }

    /**
     * Picks at most one startup popup. Nothing happens while a permission dialog is showing. A
     * newer market version queues the upgrade dialog and stops; a failing version fetch falls
     * through to the rate-me check.
     */
    private void runTaskSetupPopups(Object... params) {
        try {
            if (AndroidPermissionManager.isPermissionDialogInForeground) return;
            MarketVersionTask mv_task = new MarketVersionTask(this);
            m_marketVersionCode = mv_task.execute();
            // A stored 0 means the upgrade dialog has never been shown. The higher of the
            // installed version and the market version saved when the dialog was last shown is
            // compared. This offers each market version once: installed 50, market 52 shows
            // the dialog and stores 52. Market 52 then stays quiet until 53 appears.
            int lastUpgradeVersionCode = Data.appSettings().lastUpgradeVersionCode().get();
            int currentVersionCode = Math.max(AppUtil.getVersionCode(this, getPackageName()), lastUpgradeVersionCode);
            if (m_marketVersionCode > currentVersionCode) {
                execBG(EXECBG_HOME_UPGRADE_POPUP);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rate-me is not tried once email verification has been shown; when rate-me is not due,
        // the home popup counter is incremented instead.
        if (!mShowEmailVerification) {
            if (RateMeDialogUtil.showRateMeDialog()) {
                execBG(EXECBG_HOME_RATE_ME_POPUP);
                return;
            } else {
                int counter = Data.appSettings().homePopupCounter().get();
                Data.appSettings().homePopupCounter().set(++counter);
            }
        }
    }

    /**
     * Shows the rate dialog unless one is already showing, and records one of three user actions:
     * positive opens the store and records rated, negative records refused, any other result
     * records may-rate-later.
     */
    private void runTaskRateMePopup(Object... params) {
        DialogTask dTask = new DialogTask(this);
        if (!dTask.isDialogInForeground()) {
            try {
                dTask.setDialog(RateTheAppDialog.class);
                int button = dTask.execute();
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    startActivity(BuildUtil.getStoreIntent(this, getPackageName()));
                    Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionRatedTheApp, false, false);
                } else if (button == DialogInterface.BUTTON_NEGATIVE) {
                    Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionRefusedToRate, false, false);
                } else {
                    Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionMayRateLater, false, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offers the upgrade unless another dialog is showing; the positive button opens the store
     * listing.
     */
    private void runTaskUpgradePopup(Object... params) {
        DialogTask dTask = new DialogTask(this);
        if (!dTask.isDialogInForeground()) {
            try {
                dTask.setDialog(UpgradeAppDialog.class);
                int button = dTask.execute();
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    startActivity(BuildUtil.getStoreIntent(this, getPackageName()));
                }

                // Stored whatever button was chosen, so the same market version is not offered
                // again. If another dialog blocked this one, nothing is stored and the next setup
                // pass can offer it.
                Data.appSettings().lastUpgradeVersionCode().set(m_marketVersionCode);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the where-field text from the session location; with no location the field is left
     * unchanged.
     */
    private void runTaskLocationUpdate(Object... params) {
        Location appLocation = Data.appSession().getLocation();
        if (appLocation == null) return;

        String addressLine;
        // A location with a nonzero source and neither city nor state yields an empty line;
        // otherwise the city is formatted with the state code, falling back to the full state
        // name.
        if (appLocation.source != 0 && appLocation.city == null && appLocation.state == null) {
            addressLine = "";
        } else {
            String state = !TextUtils.isEmpty(appLocation.stateCode) ? appLocation.stateCode : appLocation.state;
            addressLine = UIUtil.formatAddress(null, appLocation.city, state, null);
        }

        // An empty line falls back to the location's full name, except for the name "Current Map
        // Location", which leaves the field empty.
        if ("".equals(addressLine) && !"Current Map Location".equals(appLocation.fullName)) {
            addressLine = appLocation.fullName;
        }
        ((TextView) findViewById(R.id.home_where_srch)).setText(addressLine);
    }

    /**
     * Fetches gas prices near the session location, using the user's saved sort and grade.
     */
    private void runTaskGasRequest(Object... params) {
        GasPricesResult result = null;
        try {
            Location location = Data.appSession().getLocation();
            GasPriceTask task = new GasPriceTask(this);
            task.setLocation(location);
            task.setSort(Data.userSettings().gasSort().get());
            task.setGasGrade(Data.userSettings().gasGrade().get());
            result = task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // a failed request clears the cached gas prices
            Data.homeSession().setGas(result);
            // The redraw always follows, so after a failure the tile shows its placeholder text.
            execUI(EXECUI_GAS_UPDATE);
        }
    }

    /**
     * Redraws the gas tile from cached prices; nothing happens when the first row holds no gas
     * tile.
     */
    private void runTaskGasUpdate(Object... params) {
        HomeGasGridItem gridItem = null;
        // find gridItem first
        {
            ViewGroup quickActions = (ViewGroup) findViewById(R.id.home_quick_act_1st_row);
            int count = quickActions.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = quickActions.getChildAt(i);
                if (child instanceof HomeGasGridItem) {
                    gridItem = (HomeGasGridItem) child;
                    break;
                }
            }
            // early exit
            if (gridItem == null) {
                return;
            }
        }

        GasStation station = null;
        // Placeholders are set first, so they remain whenever no price is available or no station
        // qualifies.
        gridItem.setStationName("- - -");
        gridItem.setStationPrice(-1.0);

        GasPricesResult gasResult = Data.homeSession().getGas();
        if (gasResult != null && gasResult.gasRankings != null) {
            String gasGrade = Data.userSettings().gasGrade().get();
            for (GasStation s : gasResult.gasStations) {
                // Chooses the first listed station whose price for the user's grade is positive
                // and no higher than the best-price cutoff; with a cutoff of 3.10, prices 3.25, 0,
                // 3.05 pick the third station.
                if (s.getPrice(gasGrade) <= gasResult.gasRankings.getBestCutoff(gasGrade)
                        && s.getPrice(gasGrade) > 0) {
                    station = s;
                    break;
                }
            }
            if (station == null) return;

            gridItem.setStationName(UIUtil.formatGasStationDisplayName(station));
            gridItem.setStationPrice(station.getPrice(gasGrade));
        }
    }

    /**
     * Starts the intent immediately when a location is known; otherwise it is passed along to
     * runTaskEnterLocation, which asks for a location first.
     */
    private void startActivityWithLocCheck(Intent intent) {
        if (Data.appSession().getLocation() != null) {
            startActivityWithAnimation(intent);
        } else {
            execBG(RUNTASK_LOCATION_REQUEST, intent);
        }
    }

    /**
     * params[0] is the results intent waiting for a location. The location search screen is opened
     * with a blocking call; on success the location is stored and the waiting intent is posted to
     * the UI to start.
     */
    private void runTaskEnterLocation(Object... params) {
        try {
            Intent intentSRP = (Intent) params[0];
            ActivityResultTask task = new ActivityResultTask(this);
            SearchIntent intent = new SearchIntent(this);
            intent.setSearchTypeLocation();
            task.setIntent(intent);

            ActivityResultTask.ActivityResult result = task.execute();
            // A cancel or an empty result leaves the location unchanged and never starts the
            // waiting intent.
            if (result.code == RESULT_OK && result.data != null) {
                Location location = result.data.getParcelableExtra("location");
                Data.appSession().setLocation(location);
                LocalyticsLogging.getInstance().startTime(1);
                execUI(RUNTASK_GAS_PRICE_ACTIVITY, intentSRP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * params[0] must be the Intent posted by runTaskEnterLocation.
     */
    private void runTaskStartActivity(Object... params) {
        startActivityWithAnimation((Intent) params[0]);
    }

    /**
     * Handles clicks by view id. Several of these ids are registered with
     * LogClickListener.get(this) rather than with this activity directly.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_what_srch:
            case R.id.home_where_srch:
                SearchIntent intent = new SearchIntent(this);
                if (view.getId() == R.id.home_what_srch) {
                    intent.setSearchTerm("");
                }
                // The where-field opens location search for a result and animates the location
                // icon; the break leaves the switch, so only the what-field reaches the
                // search-icon animation below.
                if (view.getId() == R.id.home_where_srch) {
                    intent.setSearchTypeLocation();

                    ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(HomeActivity.this, new Pair<>(findViewById(R.id.toolbar_loc_icon), "gpsIcon"));
                    startActivityForResult(intent, REQUEST_CODE_UPDATED_LOCATION, activityOptionsCompat.toBundle());
                    break;
                }
                ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(HomeActivity.this, new Pair<>(findViewById(R.id.toolbar_search_icon), "magnifyingGlass"));
                startActivity(intent, activityOptionsCompat.toBundle());
                break;
            case R.id.floating_mic_action_button:
                onClickSearchVoice();
                HomeLogging.loggingFloatingMicrophoneClick(getApplicationContext());
                break;
            case R.id.home_quicksearch_griditem:
                onClickActionBaseItem(view);
                HomeLogging.loggingQuickSearchClick(getApplicationContext(), view.getTag().toString());
                break;
            case R.id.turn_on_location_services:
                onClickTurnOnLocationService();
                HomeLogging.loggingLocationSwitch(getApplicationContext());
                break;
            // Searches the category of the currently shown recommendation group; the results open
            // only after the location check.
            case R.id.search_for_more:
                HomeLogging.loggingTimeSeasonalMoreClick(getApplicationContext());
                SRPIntent intentSRP = new SRPIntent(this);
                intentSRP.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentSRP.clearFilters(true);
                intentSRP.setBackEnabled(true);
                intentSRP.setSearchTerm(mRecommendationsBusinessGroup.category);
                startActivityWithLocCheck(intentSRP);
                break;
            // Passes the loaded history along; a RESULT_OK from this screen is handled in
            // onActivityResult as a cleared history.
            case R.id.home_history_carousel_option_viewall:
                HomeLogging.loggingBusinessViewAll(getApplicationContext(), "viewed");
                MyHistoryIntent histIntent = new MyHistoryIntent(this);
                histIntent.setHistoryBusinesses(mHistoryBusinessesList);
                startActivityForResult(histIntent, MYHISTORY_INTENT_REQUEST_CODE);
                break;

            case R.id.home_carousel_option_viewall:
                startActivityForResult(new FavoriteAllBusinessIntent(getApplicationContext()), 0);
                HomeLogging.loggingBusinessViewAll(getApplicationContext(), "favorited");
                break;
            case R.id.home_history_carousel_option_write_review:
                UGCSearchIntent wr_intent = new UGCSearchIntent(this);
                wr_intent.isUGCFlow(true);
                startActivity(wr_intent);
                HomeLogging.loggingWriteReview(getApplicationContext());
                break;
            case R.id.home_history_carousel_option_add_photo:
                UGCSearchIntent ap_intent = new UGCSearchIntent(this);
                ap_intent.isUgcFlowAddPhoto(true);
                startActivity(ap_intent);
                HomeLogging.loggingAddPhoto(getApplicationContext());
                break;
            // Clears every stored recent search and rebuilds the list, which then hides itself.
            case R.id.home_recent_searches_clearall:
                SearchHistoryStorageUtil.getInstance().clearAllHistory();
                setRecentSearches();
                HomeLogging.loggingRecentSearchClearAll(getApplicationContext());
                break;
        }
    }

    /**
     * Requests a location fix only when the OS permission is granted; otherwise the click does
     * nothing here.
     */
    private void onClickTurnOnLocationService() {
        if (AndroidPermissionManager.isLocationPermissionEnabled(this)) {
            execBG(EXECUI_LOCATION_REQUEST);
        }
    }

    /**
     * Starts the voice recognizer for a result; a device with no activity to handle the intent
     * gets a toast instead of a crash.
     */
    private void onClickSearchVoice() {
        try {
            Intent intent = AppUtil.getVoiceRecognizerIntent();
            startActivityForResult(intent, REQUEST_VOICE_SEARCH);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Oops! That function isn't available. Try typing instead.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the home page-view tags; the push tag reads "enabled" only when both OS notifications
     * and the user's push setting are on.
     */
    private void logADMSPageView() {
        Bundle pageTags = new Bundle();
        {
            pageTags.putString("pageName", "home");
            pageTags.putString("eVar48", "Mobyp:homepage:yellowfloatingsearch");
            boolean hasOSPermission = AppUtil.isNotificationEnabled(this);
            if (hasOSPermission && Data.userSettings().receivePushNotification().get()) {
                pageTags.putString("eVar28", "enabled");
            } else {
                pageTags.putString("eVar28", "disabled");
            }
        }
        Log.admsPageView(this, pageTags);
    }

    /**
     * Keeps one request id per activity instance, registered under page id "100";
     * logYPCSTPageStart loads it again on each start.
     */
    private void logYPCSTPageCreate() {
        if (m_ypcstRequestId == null)
            m_ypcstRequestId = UUID.randomUUID().toString();
        Log.ypcstSetRequestId(this, "100", m_ypcstRequestId);
    }

    /**
     * Reports a page view for page id "100" together with this instance's request id, so onCreate
     * must already have created the id.
     */
    private void logYpcstPageView() {
        Bundle pageTags = new Bundle();
        {
            pageTags.putString("pageId", "100");
            Bundle extra = new Bundle();
            {
                extra.putString("sgt", "mobyp:homepage:yellowfloatingsearch");
            }
            pageTags.putBundle("extra", extra);
            pageTags.putString("requestId", m_ypcstRequestId);
        }
        Log.ypcstPageView(this, pageTags);
    }

    private void logYPCSTPageStart() {
        Log.ypcstLoadRequestId(this, "100");
        logYpcstPageView();
    }

    /**
     * Rebuilds the recent-search list from storage, hiding it when storage is empty.
     */
    private void setRecentSearches() {
        List<SearchHistory> searchHistoryList = SearchHistoryStorageUtil.getInstance().getSearchHistory();
        if (searchHistoryList.size() == 0) {
            findViewById(R.id.home_recent_searches_layout).setVisibility(View.GONE);

        } else {
            findViewById(R.id.home_recent_searches_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.home_recent_searches_clearall).setOnClickListener(LogClickListener.get(this));
            ViewGroup container = (ViewGroup) findViewById(R.id.home_recent_searches_content);
            container.removeAllViews();

            HashSet<String> searchTermSet = new HashSet<>();
            for (final SearchHistory history : searchHistoryList) {
                // Only the first entry for each search term gets a row; later entries with the
                // same term are skipped.
                if (!searchTermSet.add(history.searchTerm)) {
                    continue;
                }
                RecentSearchItemView recItem = new RecentSearchItemView(this);
                recItem.setData(history);
                container.addView(recItem);
                recItem.findViewById(R.id.recent_search_item_text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SRPIntent intentSRP = new SRPIntent(HomeActivity.this);
                        // REORDER_TO_FRONT is added to the intent's existing flags, so a running
                        // results screen is brought forward rather than stacked again.
                        intentSRP.setFlags(intentSRP.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intentSRP.clearFilters(true);
                        intentSRP.setSearchTerm(history.searchTerm);
                        if (history.isMenuSearch) {
                            intentSRP.setMenuSearch(history.searchTerm);
                        }
                        startActivity(intentSRP);
                        HomeLogging.loggingRecentSearchClick(getApplicationContext());
                    }
                });
                recItem.findViewById(R.id.recent_search_item_remove).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the entry by term, listing id and location, then rebuilds the
                        // whole list from storage.
                        SearchHistoryStorageUtil.getInstance().removeBusinessHistory(history.searchTerm, history.ypID, history.location);
                        setRecentSearches();
                    }
                });
            }
        }
    }

    /**
     * Builds the greeting from the user's first name, capitalized and prefixed with a space. First
     * runs get greeting 0; later runs get greeting 1 after a gap of more than thirty days,
     * otherwise greeting 2 with the time of day.
     */
    private String getGreetingText() {
        String userName = "";

        if (Data.appSession().getUser() != null && Data.appSession().getUser().profile != null) {
            userName = Data.appSession().getUser().profile.firstName;

            if (!TextUtils.isEmpty(userName)) {
                // A one-letter name is fully uppercased and longer names only have their first
                // letter uppercased: "j" gives " J" and "jane" gives " Jane".
                userName = userName.length() == 1 ? " " + userName.toUpperCase() : " " + userName.substring(0, 1).toUpperCase()
                        + userName.substring(1);
            }
        }

        if (Data.userSettings().firstTimeRunningApp().get()) {
            // records the current check-in time
            moreThan30Days();
            String greetingText;
            greetingText = String.format(getString(R.string.home_greeting_0), TextUtils.isEmpty(userName) ? "!"
                    : "," + userName + "!");
            return greetingText;
        }

        String greetingText;
        // moreThan30Days both checks and updates the last check-in time, so each greeting build
        // resets the gap.
        if (moreThan30Days()) {
            greetingText = getString(R.string.home_greeting_1);
        } else {
            String timeOfDay = getTimeOfTheDay();
            greetingText = String.format(getString(R.string.home_greeting_2), timeOfDay, TextUtils.isEmpty(userName) ? "." : "," + userName + ".");
        }
        return greetingText;
    }

    /**
     * Maps the hour of the current time to a greeting word.
     */
    private String getTimeOfTheDay() {
        // The "H" pattern gives 0 to 23, so 0–11 is morning, 12–17 afternoon and 18–23 evening;
        // 17:59 still counts as afternoon.
        int hour = Integer.valueOf(new SimpleDateFormat("H", Locale.US).format(Calendar.getInstance().getTime()));
        if (hour < 12) {
            return "morning";
        } else if (hour < 18) {
            return "afternoon";
        } else {
            return "evening";
        }
    }

    /**
     * Reads the last check-in, then stores now before comparing. A stored 0 means no check-in yet
     * and gives false.
     */
    private boolean moreThan30Days() {
        Date currentDate = new Date();
        long currentTime = currentDate.getTime();
        long lastCheckInTime = Data.userSettings().lastCheckIn().get();
        Data.userSettings().lastCheckIn().set(currentTime);
        boolean moreThan30Days = false;

        if (lastCheckInTime != 0) {
            // The gap is truncated to whole days and must exceed 30: 31 days gives true, while 30
            // days and 23 hours gives 30 and false.
            int diff = (int) TimeUnit.DAYS.convert(currentTime - lastCheckInTime, TimeUnit.MILLISECONDS);

            if (diff > 30) {
                moreThan30Days = true;
            }
        }

        return moreThan30Days;
    }

    /**
     * Each layout pass with more than one line converts the pixel size to dp and sets 4 less as
     * sp, which triggers another pass; 48 px at density 2 is 24, so the text becomes 20 sp.
     */
    public ViewTreeObserver.OnGlobalLayoutListener onGreetingTextLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            int lineCount = mGreetingTextView.getLineCount();

            // shrink the greeting until it fits on one line
            if (lineCount > 1) {
                float textSize = mGreetingTextView.getTextSize();
                float textSizeInDip = textSize / mGreetingTextView.getContext().getResources().getDisplayMetrics().density;
                float newTextSize = textSizeInDip - 4;
                mGreetingTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, newTextSize);
            } else {
                // Removed once the text fits, so later layouts no longer resize it;
                // onSessionChanged attaches it again after changing the text.
                mGreetingTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    };

    /**
     * Last broadcast action and its time in milliseconds; the receiver uses them to drop repeats.
     */
    private String previousAction = "";
    private long previousActionTimeStamp = 0;

    /**
     * Id 1000 has no case in this class's runTask, so the superclass handles it.
     */
    @Override
    public void onAndroidPermissionGranted() {
        execBG(1000);
    }

    /**
     * Marks location as denied, which stops onResume, setLocationField and runTaskGetLocation from
     * requesting it again.
     */
    @Override
    public void onAndroidPermissionDenied() {
        getGoogleHelper().isLocationPermissionOrSettingDenied = true;
    }

    /**
     * Only the first fix is parsed and stored in the session; later updates are ignored while
     * mLocation is set.
     */
    @Override
    public void onGoogleLocationUpdate(android.location.Location location) {
        if (mLocation == null) {
            mLocation = GoogleUtil.parseGoogleLocation(this, location);
            Data.appSession().setLocation(mLocation);
        }
    }

    /**
     * Inner class, so it reads and writes the activity's previousAction fields and posts reload
     * ids through execBG.
     */
    private class HomeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // ignore the same action repeated within a short interval
            if (!previousAction.equals(action) || ((System.currentTimeMillis() - previousActionTimeStamp) >= 5)) {

                // An identical action less than 5 ms after the last one is dropped, while a
                // different action always passes: ADDED at t and ADDED at t+3 runs once, but
                // REMOVED at t+3 runs too.
                previousAction = action;
                previousActionTimeStamp = System.currentTimeMillis();

                // Both favorite actions reload favorites, and a cleared history item reloads
                // history; other actions are not registered in the filter.
                switch (action) {
                    case "com.pelnonix.android.FAVORITE_BUSINESS_ADDED":
                    case "com.pelnonix.android.FAVORITE_BUSINESS_REMOVED":
                        execBG(EXECBG_HOME_FAVORITES_REQUEST);
                        break;
                    case "com.pelnonix.android.MYHISTORY_CLEAR_ITEM":
                        execBG(EXECBG_HOME_HISTORY_REQUEST);
                        break;
                }
            }
        }
    }

    /**
     * Builds a new view action on each call; onStart and onStop pass it to start and end.
     */
    public Action getIndexApiAction() {
        return Actions.newView("NewHome", "http://[ENTER-YOUR-URL-HERE]");
    }


}
