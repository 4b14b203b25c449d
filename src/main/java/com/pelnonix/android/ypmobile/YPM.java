package com.pelnonix.android.ypmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.LocationServices;
import com.pelnonix.android.libhelper.deeplink.DeepLinkParser;
import com.pelnonix.android.libhelper.google.AndroidPermissionManager;
import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.task.Tasks;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.ypmobile.bpp.BPPUtil;
import com.pelnonix.android.ypmobile.data.AccessToken;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessReviewsResult;
import com.pelnonix.android.ypmobile.data.RatingAttribute;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.data.RestaurantFilter;
import com.pelnonix.android.ypmobile.data.Review;
import com.pelnonix.android.ypmobile.data.Session;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.data.session.AppSession;
import com.pelnonix.android.ypmobile.favorite.FavoritesActivity;
import com.pelnonix.android.ypmobile.intent.BPPIntent;
import com.pelnonix.android.ypmobile.intent.ChainIntent;
import com.pelnonix.android.ypmobile.intent.CouponSRPIntent;
import com.pelnonix.android.ypmobile.intent.CouponSearchIntent;
import com.pelnonix.android.ypmobile.intent.HomeIntent;
import com.pelnonix.android.ypmobile.intent.MyHistoryIntent;
import com.pelnonix.android.ypmobile.intent.OOBEIntroIntent;
import com.pelnonix.android.ypmobile.intent.PhotoPickerIntent;
import com.pelnonix.android.ypmobile.intent.ProfileIntent;
import com.pelnonix.android.ypmobile.intent.SRPIntent;
import com.pelnonix.android.ypmobile.intent.SearchIntent;
import com.pelnonix.android.ypmobile.intent.UGCSearchIntent;
import com.pelnonix.android.ypmobile.intent.WidgetLocationIntent;
import com.pelnonix.android.ypmobile.intent.WriteReviewIntent;
import com.pelnonix.android.ypmobile.log.GetAdvertisingIdTask;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.oobe.OOBEActivity;
import com.pelnonix.android.ypmobile.task.BusinessDetailsTask;
import com.pelnonix.android.ypmobile.task.BusinessReviewsTask;
import com.pelnonix.android.ypmobile.task.GoogleGeoTask;
import com.pelnonix.android.ypmobile.task.login.JoinLandingActivityTask;
import com.pelnonix.android.ypmobile.util.GoogleUtil;
import com.pelnonix.android.ypmobile.util.ReviewRatingUtils;
import com.pelnonix.androidtablet.ypmobile.R;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Listens to the app session so that onSessionChanged can flag user updates for
 * runTaskDelayForUser. The listener is added in runTaskLaunchSetup and again after geocoding, and
 * it is removed in onDestroy.
 */
public class YPM extends YPActivity implements Session.Listener
{
    // Task ids for execBG / execUI
    private static final int GET_LOCATION = 0;
    /**
     * Ids must stay distinct from each other and from any id YPActivity.runTask handles, because
     * runTask passes every id it does not match to the superclass.
     */
    private static final int SET_LOCATION = 1;
    private static final int LAUNCH_IF_SIGNED_IN = 4;
    private static final int DELAY_FOR_USER = 5;
    private static final int FINISH = 6;
    private static final int LAUNCH_GOOGLE_GEO_LOCATION = 7;
    private static final int BUSINESS_ADD_REVIEW = 8;
    private static final int LAUNCH_ACTIVITY = 9;
    private static final int DOWNLOAD_REVIEWS = 10;
    private static final int LAUNCH_SETUP = 11;
    private static final int BUSINESS_ADD_PHOTO = 81;
    /**
     * GET_UBER_PRODUCTS is not in this class's runTask switch, so it is handled by YPActivity.runTask.
     */
    private static final int GET_UBER_PRODUCTS = 3000;

    /**
     * Stays null when onCreate took the KEY_OPEN link branch and no fade was started;
     * runTaskLaunchActivity then treats it as nothing to wait for.
     */
    private Animation mSplashAnimation;
    private ImageView mSplashImageView;
    private BroadcastReceiver m_receiver;
    /**
     * Starts as the intent this activity was opened with. Each launch method and background task
     * overwrites it with the screen to open. runTaskLaunchActivity reads this field rather than
     * its argument, so the last assignment made before a queued launch runs is the one that wins.
     */
    private Intent mLaunchIntent;
    /**
     * Bit 0x1 marks that a user change has been seen. onSessionChanged sets it for the USER key,
     * and runTaskDelayForUser sets it after its timeout when a signed-in user exists;
     * runTaskDelayForUser polls it from the background queue.
     */
    private int m_updatedBitRegister;
    /**
     * Address text taken from a deep link, either left by DeepLinkParser or read from a path
     * segment. While it is non-null, the launch methods skip their immediate launch because
     * LAUNCH_GOOGLE_GEO_LOCATION will do it, and runTaskLaunchSetup skips checkAppLocation.
     */
    private String m_location;
    /**
     * True once the wait for the user to load has been started.
     */
    private boolean m_waitedForUser;

    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Kept in a field so that both the background setup and the end of the fade can reach it.
        mLaunchIntent = getIntent();
        // A launch with no data URI but with extras may carry a link string under the KEY_OPEN
        // key.
        if(mLaunchIntent.getData() == null && mLaunchIntent.getExtras() != null)
        {
            String key = getResources().getString(R.string.KEY_OPEN);
            String uri = mLaunchIntent.getExtras().getString(key);

            if(!TextUtils.isEmpty(uri))
            {
                // Turns the link into an app URI. DeepLinkParser.mLocation is read right after the
                // call so the location belongs to this link. Setting the new URI as the intent
                // data makes checkLaunchIntent take its link branch later. No fade starts in this
                // branch, so nothing holds the launch back.
                Uri newUri = DeepLinkParser.parseAndReturnYPMUrl(uri);
                m_location = DeepLinkParser.mLocation;
                mLaunchIntent.setData(newUri);
            }
            else
            {
                // Without a link the fade runs, and the end of the fade queues the launch.
                startSplashLogoAnimation();
            }

            // Remember where the app was opened from for tracking
            Data.appSettings().externalAppEntryTracking().set(mLaunchIntent.getExtras().getString(getString(R.string.KEY_FROM)));
            // Both tracking values are copied whenever extras exist, and are stored as null when a
            // key is absent. getExternalAppEntryParameter may later replace the entry tracking
            // value with a referrer.
            Data.appSettings().campaignForPushTracking().set(mLaunchIntent.getExtras().getString(getString(R.string.KEY_CAMPAIGN)));
        }
        else
        {
            startSplashLogoAnimation();
        }

        // Runs the setup, link parsing and location lookups as the LAUNCH_SETUP task on the execBG
        // queue instead of inside onCreate.
        execBG(LAUNCH_SETUP);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new link. checkLaunchIntent then dispatches it
        // directly on this thread rather than through LAUNCH_SETUP, and the listener, receiver and
        // shortcuts from the first setup stay in place.
        setIntent(intent);
        checkLaunchIntent(intent);
    }

    @Override
    public void startActivity(Intent intent)
    {
        super.startActivity(intent);
        // finish YPM once the next activity is started so back does not return here
        if ((Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT != Build.VERSION_CODES.M) || mAppLaunchedThroughDeepLink)
        {
            execUI(FINISH);
        }
        else// on KitKat and M the activity is handed to the application instead
        {
            ((YPApplication) getApplicationContext()).setYPMActivity(this);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Undoes the two registrations made in runTaskLaunchSetup.
        Data.appSession().removeListener(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(m_receiver);
    }

    @Override
    public void onBackPressed()
    {
        if(mSplashImageView != null)
        {
            // Detaches the fade from the logo before the default back handling closes the screen.
            mSplashImageView.setAnimation(null);
        }
        super.onBackPressed();
    }

    private void startSplashLogoAnimation()
    {
        mSplashImageView = (ImageView) findViewById(R.id.splash_logo_yp);
        // Fades the logo from fully opaque to transparent over 1000 ms at a constant rate.
        // Fill-after keeps the logo transparent at the end instead of snapping it back.
        mSplashAnimation = new AlphaAnimation(1, 0);
        mSplashAnimation.setDuration(1000);
        mSplashAnimation.setAnimationListener(splashLogoAnimationListener);
        mSplashAnimation.setFillAfter(true);
        mSplashAnimation.setInterpolator(new LinearInterpolator());

        mSplashImageView.startAnimation(mSplashAnimation);
    }


    /**
     * Only the end of the fade matters, because it is the point from which a launch may start.
     */
    private Animation.AnimationListener splashLogoAnimationListener = new Animation.AnimationListener()
    {

        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Queues a launch of whatever mLaunchIntent holds at this moment. If background setup
            // has already picked a target, that target opens now. If setup picks one later, its
            // own LAUNCH_ACTIVITY starts it, because the fade has then ended.
            execUI(LAUNCH_ACTIVITY, mLaunchIntent);
        }
    };

    private void checkLaunchIntent(Intent intent)
    {
        // Records that the app has had a session.
        Data.appSettings().hadASession().set(Boolean.TRUE);
        // Enable advertisement identifier
        Tasks.execBG(new GetAdvertisingIdTask(this, false));
        // A referrer extra, when present, replaces the entry tracking value that onCreate stored.
        getExternalAppEntryParameter(intent);
        Uri data = intent.getData();
        // With no data URI, the launch falls to the home or first-run flow.
        if (data == null)
        {
            launchDefault(intent);
        }
        else
        {
            String scheme = data.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme))
            {
                Uri newUri = DeepLinkParser.parseAndReturnYPMUrl(data);
                m_location = DeepLinkParser.mLocation;
                intent.setData(newUri);
                parseYPScheme(intent);
            }
            else if ("yp".equals(scheme))
            {
                parseYPScheme(intent);
            }
            else
            {
                // Any other scheme gets the default flow.
                launchDefault(intent);
            }
        }
    }

    private void getExternalAppEntryParameter(Intent intent)
    {
        try
        {
            // EXTRA_REFERRER_NAME exists from API 22. When it is present it wins, and the return
            // skips the Uri extra.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                String referrer = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
                if (referrer != null)
                {
                    Data.appSettings().externalAppEntryTracking().set(referrer);
                    return;
                }
            }

            // Otherwise the EXTRA_REFERRER Uri is stored as text; nothing changes when it is
            // absent.
            Uri referrer = intent.getParcelableExtra(Intent.EXTRA_REFERRER);
            if (referrer != null)
            {
                Data.appSettings().externalAppEntryTracking().set(referrer.toString());
            }
        }
        catch (BadParcelableException ex)
        {

        }
    }


    private void parseYPScheme(Intent intent)
    {
        YPActivity.mAppLaunchedThroughDeepLink = true;
        Uri data = intent.getData();
        String host = data.getHost();
        if (TextUtils.isEmpty(host))
        {
            launchDefault(intent);
        }
        else if ("ugc".equals(host))
        {
            launchUGC(intent);
        }
        else if ("history".equals(host))
        {
            launchHistory();
        }
        else if ("srp".equals(host))
        {
            launchSRP(intent);
        }
        else if ("coupons".equals(host))
        {
            launchSRPCoupon(intent);
        }
        else if ("menus".equals(host))
        {
            launchSRPMenu(intent);
        }
        else if ("mip".equals(host) || "contribute".equals(host))
        {
            launchMIP(intent);
        }
        else if ("search".equals(host))
        {
            launchSearch(intent);
        }
        else if ("mybook".equals(host) || "favorites".equals(host))
        {
            launchMyBook(intent);
        }
        else if ("user".equals(host))
        {
            launchPublicProfile(intent);
        }
        else if ("profile".equals(host))
        {
            launchProfile(intent);
        }
        else if ("location".equals(host))
        {
            launchLocation(intent);
        }
        else if (getResources().getString(R.string.VALUE_OPEN_BOOK_TABLE).equals(host))
        {
            launchBookTable();
        }
        else if (getResources().getString(R.string.VALUE_OPEN_ORDER_ONLINE).equals(host))
        {
            launchOrderOnline();
        }
        else if (getResources().getString(R.string.VALUE_OPEN_BUY_MOVIE_TICKETS).equals(host))
        {
            launchBuyMovieTickets();
        }
        else
        {
            launchDefault(intent);
        }
    }

    private void launchUGC(Intent intent)
    {
        String path = intent.getData().getPath();
        // Only these two paths queue a launch; any other path queues nothing here.
        switch (path)
        {
            case "/addreview":
                launchUGCAddReview();
                break;
            case "/addphoto":
                launchUGCAddPhoto();
                break;
        }
    }

    private void launchUGCAddPhoto()
    {
        UGCSearchIntent searchIntent = new UGCSearchIntent(this);
        // The same search screen serves both contribution flows; only the flag set on it differs
        // from launchUGCAddReview.
        searchIntent.isUgcFlowAddPhoto(true);
        mLaunchIntent = searchIntent;
        execUI(LAUNCH_ACTIVITY, mLaunchIntent);
    }

    private void launchUGCAddReview()
    {
        UGCSearchIntent searchIntent = new UGCSearchIntent(this);
        searchIntent.isUGCFlow(true);
        mLaunchIntent = searchIntent;
        execUI(LAUNCH_ACTIVITY, mLaunchIntent);
    }

    protected void launchHistory()
    {
        // Calls startActivity directly instead of queuing LAUNCH_ACTIVITY, so it neither waits for
        // the fade nor updates mLaunchIntent.
        startActivity(new MyHistoryIntent(this));
    }

    private void launchBookTable()
    {
        SRPIntent srpIntent = new SRPIntent(YPM.this);
        srpIntent.setActionBaseBtnClicked("reservations");
        srpIntent.setBackEnabled(true);
        RestaurantFilter filter = new RestaurantFilter();
        // setIntentParamsBasedOnAction builds the same filter for an actions segment, so the two
        // places must change together.
        filter.features |= 0x80;
        srpIntent.setRestaurantSearch(filter, "1");//set the first index not -1
        srpIntent.setSearchTerm(getString(R.string.restaurants));
        // With no session location, a lookup is queued, but the launch below does not wait for it.
        // runTaskSetLocation stores the result later, and only if the session is still empty.
        if(Data.appSession().getLocation() == null)
        {
            execBG(GET_LOCATION);
        }

        mLaunchIntent = srpIntent;
        execUI(LAUNCH_ACTIVITY, mLaunchIntent);
    }

    private void launchOrderOnline()
    {
        // Same steps as launchBookTable, with a different action name and feature mask.
        SRPIntent srpIntent = new SRPIntent(YPM.this);
        srpIntent.setActionBaseBtnClicked("order_online");
        srpIntent.setBackEnabled(true);
        RestaurantFilter filter = new RestaurantFilter();
        filter.features |= 0x160;
        srpIntent.setRestaurantSearch(filter, "1");//set the first index not -1
        srpIntent.setSearchTerm(getString(R.string.restaurants));
        if(Data.appSession().getLocation() == null)
        {
            execBG(GET_LOCATION);
        }

        mLaunchIntent = srpIntent;
        execUI(LAUNCH_ACTIVITY, mLaunchIntent);
    }

    private void launchBuyMovieTickets()
    {
        // Same steps as launchBookTable, except that the movie-ticket filter replaces the
        // restaurant filter and the term comes from the theatres string.
        SRPIntent srpIntent = new SRPIntent(YPM.this);
        srpIntent.setActionBaseBtnClicked("movie_ticketing");
        srpIntent.setBackEnabled(true);
        srpIntent.setFilterBuyMovieTicket(2);
        srpIntent.setSearchTerm(getString(R.string.theatres));
        if(Data.appSession().getLocation() == null)
        {
            execBG(GET_LOCATION);
        }

        mLaunchIntent = srpIntent;
        execUI(LAUNCH_ACTIVITY, mLaunchIntent);
    }

    private boolean checkInstallReferrer(Intent intent)
    {
        // The install referrer saved in app settings; null means there is none to act on.
        String installReferrerUri = Data.appSettings().installReferrer().get();
        if(installReferrerUri != null)
        {
            try
            {
                // Decoding twice undoes two layers of percent-encoding. For example, %253A becomes
                // %3A and then a colon.
                installReferrerUri = URLDecoder.decode(installReferrerUri, "UTF-8");
                installReferrerUri = URLDecoder.decode(installReferrerUri, "UTF-8");
                if(installReferrerUri.contains("deeplink"))
                {
                    int start = installReferrerUri.indexOf("http://");
                    if (start < 0)
                    {
                        start = installReferrerUri.indexOf("https://");
                    }
                    installReferrerUri = installReferrerUri.substring(start);
                    Uri data = Uri.parse(installReferrerUri);
                    // Compares the first 12 characters of the path with /collection/, ignoring
                    // case. A null path throws inside regionMatches and is caught below.
                    if("/collection/".regionMatches(true, 0, data.getPath(), 0, "/collection/".length()))
                    {
                        intent.setData(data);
                        launchMyBook(intent);
                        // Clearing the stored referrer makes it act only once, and returning true
                        // tells launchDefault not to open the home flow. launchMyBook does not
                        // read the URI set above; it simply opens favorites.
                        Data.appSettings().installReferrer().set(null);
                        return true;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean checkBooleanQueryParameter(Uri deeplinkUri, String parameterName)
    {
        // An absent parameter is false. Any other value is true unless, once trimmed and
        // lower-cased, it is one of the four words below. Example: ?voice=%20No%20 gives "no", so
        // false; ?category=yes gives true.
        String parameterValue = deeplinkUri.getQueryParameter(parameterName);
        if (parameterValue == null)
        {
            return false;
        }
        parameterValue = parameterValue.trim().toLowerCase();
        String[] falseValues = { "false", "no", "n", "0" };
        for (String falseValue : falseValues)
        {
            if (falseValue.equals(parameterValue))
            {
                return false;
            }
        }
        return true;
    }

    private void launchDefault(Intent intent)
    {

        // A pending install-referrer collection link takes priority over both the home flow and
        // the first-run flow.
        if (checkInstallReferrer(intent))
        {
            return;
        }

        // The first-run flag chooses the intro chain; otherwise the home screen opens.
        if ( Data.appSettings().oobeFirstTime().get() )
        {
            launchOOBE(intent);
        }
        else
        {
            mLaunchIntent = new HomeIntent(YPM.this);
            execUI(LAUNCH_ACTIVITY, mLaunchIntent);

        }
        // Clearing the static flag makes startActivity apply its normal finishing rule, even when
        // parseYPScheme set the flag before falling back here.
        YPActivity.mAppLaunchedThroughDeepLink=false;
    }

    private void launchOOBE(Intent intent)
    {
        ChainIntent chain = new ChainIntent(YPM.this);
        HomeIntent homeIntent = new HomeIntent(YPM.this);
        int downloadedImagesCount = Data.userSettings().homeBGDownloadedImagesCount().get();
        // When no home background images have been downloaded, the home screen is told to use its
        // default image.
        if (downloadedImagesCount==0)
        {
            homeIntent.setDefaultImage();
        }
        // With a saved access token, the home screen waits for the user to be loaded
        OOBEIntroIntent oobeIntent = new OOBEIntroIntent(YPM.this);
        if (AccessToken.loadFromAppSettings() != null)
        {
            homeIntent.setDelayForUser(true);
        }

        // setClass points the intro intent at OOBEActivity.
        oobeIntent.setClass(OOBEActivity.class);
        chain.addIntent(oobeIntent);
        // The chain holds the intro first and the home screen second.
        chain.addIntent(homeIntent);
        mLaunchIntent = chain;
        execUI(LAUNCH_ACTIVITY, mLaunchIntent);
    }

    private void launchSRP(Intent intent)
    {
        String path = intent.getData().getPath();
        if (path == null || path.startsWith("/business"))
        {
            launchSRPBusiness(intent);
        }
        else if (path.startsWith("/gas"))
        {
            launchSRPGas(intent);
        }
        else
        {
            launchDefault(intent);
        }
    }

    private void launchSRPBusiness(Intent intent)
    {
        Uri data = intent.getData();
        List<String> path = data.getPathSegments();
        if (path != null && path.size() >= 2)
        {
            // Hyphens become spaces, so pizza-delivery searches for "pizza delivery".
            String term = path.get(1).replace('-', ' ');
            // category wins over voice when both are true; with neither, the term is a plain
            // search.
            boolean category = checkBooleanQueryParameter(data, "category");
            boolean voice = checkBooleanQueryParameter(data, "voice");
            SRPIntent srpIntent = new SRPIntent(YPM.this);
            if (category)
            {
                srpIntent.setSearchCategory(term);
            }
            else if (voice)
            {
                srpIntent.setSearchVoiceTerms(term);
            }
            else
            {
                srpIntent.setSearchTerm(term);
            }

            // The third segment is either "s=<sort>", e.g. "s=distance" sorts by "distance", with
            // the location in the segment after it, or "actions", or otherwise a location to geocode.
            if (path.size() > 2 && path.get(2).startsWith("s="))
            {
                srpIntent.setSearchSort(path.get(2).substring(2));
                // Dropping the first segment moves the location to index 2. In the example the
                // list becomes pizza-delivery, s=distance, los-angeles, so los-angeles is read as
                // the location below.
                path = path.subList(1, path.size());
            }
            if (path.size() > 2)
            {
                // Here the fourth segment names the action. Geocoding runs only if the parser
                // already gave a location; otherwise m_location stays null and the search launches
                // immediately below.
                if(path.get(2).equalsIgnoreCase("actions"))
                {
                    if(path.size() > 3)
                    {
                        setIntentParamsBasedOnAction(path.get(3), srpIntent);
                    }

                    if (m_location != null)
                    {
                        execBG(LAUNCH_GOOGLE_GEO_LOCATION, srpIntent);
                    }
                }
                else
                {
                    // The segment is stored as it is, hyphens included, and the geocode task opens
                    // the search once it has a result or has failed.
                    m_location = path.get(2);
                    if (m_location != null)
                    {
                        // Defer launch of the search intent until after fetching the location
                        execBG(LAUNCH_GOOGLE_GEO_LOCATION, srpIntent);
                    }
                }
            }
            else
            {
                // With only a term, the device location is fetched in the background while the
                // search opens at once.
                execBG(GET_LOCATION);
            }

            // If location was not set, launch immediately
            if (m_location == null)
            {
                mLaunchIntent = srpIntent;
                execUI(LAUNCH_ACTIVITY, mLaunchIntent);
            }
        }
    }

    private void setIntentParamsBasedOnAction(String actionName, SRPIntent srpIntent)
    {
        // Each check uses contains, so the segment only needs to include the resource value, and
        // the first match wins. Unlike launchBookTable and its siblings, this keeps the term and
        // location already set on the intent.
        if (actionName.contains(getResources().getString(R.string.VALUE_OPEN_BOOK_TABLE)))
        {
            srpIntent.setActionBaseBtnClicked("reservations");
            srpIntent.setBackEnabled(true);
            RestaurantFilter filter = new RestaurantFilter();
            filter.features |= 0x80;
            srpIntent.setRestaurantSearch(filter, "1");//set the first index not -1
        }
        else if (actionName.contains(getResources().getString(R.string.VALUE_OPEN_ORDER_ONLINE)))
        {
            srpIntent.setActionBaseBtnClicked("order_online");
            srpIntent.setBackEnabled(true);
            RestaurantFilter filter = new RestaurantFilter();
            filter.features |= 0x160;
            srpIntent.setRestaurantSearch(filter, "1");//set the first index not -1
        }
        else if (actionName.contains(getResources().getString(R.string.VALUE_OPEN_BUY_MOVIE_TICKETS)))
        {
            srpIntent.setActionBaseBtnClicked("movie_ticketing");
            srpIntent.setBackEnabled(true);
            srpIntent.setFilterBuyMovieTicket(2);
        }
    }

    private void launchSRPCoupon(Intent intent)
    {
        CouponSRPIntent srpIntent = new CouponSRPIntent(YPM.this);
        List<String> path = intent.getData().getPathSegments();
        if (path.size() >= 1)
        {
            m_location = path.get(0);
            if (m_location != null)
            {
                // Defer launch of the search intent until after fetching the location
                execBG(LAUNCH_GOOGLE_GEO_LOCATION, srpIntent);
            }
            if (path.size() >= 2)
            {
                srpIntent.setSearchTerm(path.get(1));
            }
        }
        else
        {
            // With no segments, the device location is fetched and the search opens at once.
            execBG(GET_LOCATION);
        }

        // If location was not set, launch immediately
        if (m_location == null)
        {
            mLaunchIntent = srpIntent;
            execUI(LAUNCH_ACTIVITY, mLaunchIntent);
        }
    }

    private void launchSRPMenu(Intent intent)
    {
        SRPIntent srpIntent = new SRPIntent(YPM.this);
        srpIntent.clearFilters(true);
        List<String> path = intent.getData().getPathSegments();
        if (path.size() >= 1)
        {
            m_location = path.get(0);
            if (m_location != null)
            {
                // Defer launch of the search intent until after fetching the location
                execBG(LAUNCH_GOOGLE_GEO_LOCATION, srpIntent);
            }
            if (path.size() >= 2)
            {
                srpIntent.setMenuSearch(path.get(1));
            }
        }
        else
        {
            execBG(GET_LOCATION);
        }

        // If location was not set, launch immediately
        if (m_location == null)
        {
            mLaunchIntent = srpIntent;
            execUI(LAUNCH_ACTIVITY, mLaunchIntent);
        }
    }

    private void launchSRPGas(Intent intent)
    {
        SRPIntent srpIntent = new SRPIntent(YPM.this);
        srpIntent.setSrpTypeGas();
        List<String> path = intent.getData().getPathSegments();
        if (path.size() >= 2)
        {
            String gasGrade = path.get(1);
            srpIntent.setGasGrade(gasGrade);
            if (path.size() > 2)
            {
                m_location = path.get(2);
                if (m_location != null)
                {
                    // Defer launch of the search intent until after fetching the
                    // location
                    execBG(LAUNCH_GOOGLE_GEO_LOCATION, srpIntent);
                }
            }
        }
        else
        {
            // With fewer than two segments, no grade is set and the device location is fetched in
            // the background.
            execBG(GET_LOCATION);
        }

        // If location was not set, launch immediately
        if (m_location == null)
        {
            mLaunchIntent = srpIntent;
            execUI(LAUNCH_ACTIVITY, mLaunchIntent);
        }
    }

    private void launchMIP(Intent intent)
    {
        String path = intent.getData().getPath();
        // A missing path or /business opens the business page, /coupon opens its coupon section,
        // and /gas goes to launchMIPGas; any other path queues nothing.
        if (path == null || path.startsWith("/business"))
        {
            launchMIPBusiness(intent);
        }
        else if(path.startsWith("/coupon"))
        {
            launchMIPCoupon(intent);
        }
        else if(path.startsWith("/gas"))
        {
            launchMIPGas(intent);
        }
    }

    private void launchMIPBusiness(Intent intent)
    {
        List<String> path = intent.getData().getPathSegments();
        if (path != null && path.size() >= 2)
        {
            String ypId = null;
            String listingId = null;
            // An id containing "-" carries the YP id in its last part, otherwise it is a listing id
            if(path.get(1).contains("-"))
            {
                String[] idParts = path.get(1).split("-");
                ypId = idParts[idParts.length -1];
            }
            else
            {
                listingId = path.get(1);
            }
            if (path.size() >= 3)
            {
                // A third segment of review or photos starts the matching background task with
                // whichever id was found, passed as the listing id. Any other third segment queues
                // nothing.
                if ("review".equals(path.get(2)))
                {
                    execBG(BUSINESS_ADD_REVIEW, listingId == null ? ypId : listingId);
                }
                else if("photos".equals(path.get(2)))
                {
                    execBG(BUSINESS_ADD_PHOTO, listingId == null ? ypId : listingId);
                }
            }
            else
            {
                // With exactly two segments, the business page opens directly.
                BPPIntent bppIntent = new BPPIntent(this, BPPUtil.getBPPActivity());
                if (listingId != null)
                    bppIntent.setListingId(listingId);
                else
                    bppIntent.setYPId(ypId);
                bppIntent.setLaunchedThroughDeeplink(true);
                mLaunchIntent = bppIntent;
                execUI(LAUNCH_ACTIVITY, mLaunchIntent);
            }
        }
    }

    private void launchMIPGas(Intent intent)
    {
    }

    private void launchMIPCoupon(Intent intent)
    {
        List<String> path = intent.getData().getPathSegments();
        if (path != null && path.size() >= 2)
        {
            String ypId = null;
            String listingId = null;
            // An id containing "-" carries the YP id in its last part, otherwise it is a listing id
            if(path.get(1).contains("-"))
            {
                String[] idParts = path.get(1).split("-");
                ypId = idParts[idParts.length -1];
            }
            else
            {
                listingId = path.get(1);
            }
            // Uses the same id rule as launchMIPBusiness, ignores any extra segments, and anchors
            // the page to its coupon.
            BPPIntent bppIntent = new BPPIntent(this, BPPUtil.getBPPActivity());
            if (listingId != null)
                bppIntent.setListingId(listingId);
            else
                bppIntent.setYPId(ypId);
            bppIntent.setLaunchedThroughDeeplink(true);
            bppIntent.setAnchorToCoupon(true);
            mLaunchIntent = bppIntent;
            execUI(LAUNCH_ACTIVITY, mLaunchIntent);
        }
    }

    private void launchSearch(Intent intent)
    {
        String path = intent.getData().getPath();
        // Uses the same prefix rule as launchMIP; an unmatched path queues nothing.
        if (path == null || path.startsWith("/business"))
        {
            launchSearchBusiness(intent);
        }
        else if (path.startsWith("/restaurant"))
        {
            launchSearchRestaurant(intent);
        }
        else if (path.startsWith("/coupon"))
        {
            launchSearchCoupon(intent);
        }
        else if (path.startsWith("/gas"))
        {
            launchSearchGas(intent);
        }
    }

    private void launchSearchBusiness(Intent intent)
    {
        // Clearing the last search term opens the search screen without a prefilled term, whereas
        // launchSearchRestaurant presets restaurants.
        Data.srpSession().setLastSearchTerm(null);
        SearchIntent searchIntent = new SearchIntent(YPM.this);
        mLaunchIntent = searchIntent;
        execUI(LAUNCH_ACTIVITY, mLaunchIntent);
    }

    private void launchSearchRestaurant(Intent intent)
    {
        Data.srpSession().setLastSearchTerm("restaurants");
        SearchIntent searchIntent = new SearchIntent(YPM.this);
        mLaunchIntent = searchIntent;
        execUI(LAUNCH_ACTIVITY, mLaunchIntent);
    }

    private void launchSearchCoupon(Intent intent)
    {
        CouponSearchIntent couponIntent = new CouponSearchIntent(YPM.this);
        mLaunchIntent = couponIntent;
        execUI(LAUNCH_ACTIVITY, mLaunchIntent);
    }

    private void launchSearchGas(Intent intent)
    {
        SRPIntent gasIntent = new SRPIntent(YPM.this);
        // Gas goes straight to the results screen in gas mode rather than to the search screen.
        gasIntent.setSrpTypeGas();
        mLaunchIntent = gasIntent;
        execUI(LAUNCH_ACTIVITY, mLaunchIntent);
    }

    private void launchMyBook(Intent intent)
    {
        // Launches from a shortcut first send a click event that carries a fixed link id and name
        // in prop and eVar pairs. The URI is not read, so every favorites link opens the same
        // screen.
        if (intent.getBooleanExtra("isShortcut", false))
        {
            Bundle adBundle = new Bundle();
            String varName = "mybook_widget";
            String linkId =  "568";
            adBundle.putString("prop6", linkId);
            adBundle.putString("eVar6", linkId);
            adBundle.putString("prop8", varName);
            adBundle.putString("eVar8", varName);
            Log.admsClick(this, adBundle);
        }
        mLaunchIntent = new Intent(YPM.this, FavoritesActivity.class);
        execUI(LAUNCH_ACTIVITY, mLaunchIntent);
    }

    private void launchLocation(Intent intent)
    {
        WidgetLocationIntent locationIntent = new WidgetLocationIntent(YPM.this);
        mLaunchIntent = locationIntent;
        execUI(LAUNCH_ACTIVITY, mLaunchIntent);
    }


    // launch the public profile of the user named in the link
    private void launchPublicProfile(Intent intent)
    {
        List<String> path = intent.getData().getPathSegments();
        // Stays null when the link has no path, and the profile still opens with a null id.
        String userId = null;
        // the userId is the first path segment (e.g. /user/<userId>)
        if (path != null && path.size() >= 1)
        {
            userId = path.get(0);
        }

        ProfileIntent profileIntent = new ProfileIntent(YPM.this);
        profileIntent.setProfilePublic();
        profileIntent.setUserId(userId);

        mLaunchIntent = profileIntent;
        execUI(LAUNCH_ACTIVITY, profileIntent);
    }


    // launch the private profile once the user is signed in on this device
    private void launchProfile(Intent intent)
    {
        ProfileIntent profileIntent = new ProfileIntent(YPM.this);
        List<String> path = intent.getData().getPathSegments();
        int tab = 0;
        if (path != null && path.size() >= 1 && !path.get(0).equalsIgnoreCase("reviews"))
        {
            tab = 1;
        }
        profileIntent.setProfilePrivate();
        profileIntent.setSelectedTab(tab);
        // runTaskSignInBeforeLaunch reads the intent from params[1] and never reads params[0].
        execBG(LAUNCH_IF_SIGNED_IN, 0, profileIntent);
    }

    private void checkAppLocation(Intent intent)
    {
        // A location handed in through the extras becomes the session location; read failures are
        // printed and ignored.
        if (intent.hasExtra("location"))
        {
            try
            {
                Location location = intent.getParcelableExtra("location");
                Data.appSession().setLocation(location);
            }
            catch (Exception e)
            {
                // Ignore this exception.
                e.printStackTrace();
            }

        }

        // A location is fetched only when one of the two locations is missing and permission is
        // granted. Otherwise the current session location, possibly null, goes to GET_UBER_PRODUCTS.
        if (Data.appSession().getLocation() == null || Data.appSession().getLastDeviceLocation() == null)
        {
            if (AndroidPermissionManager.isLocationPermissionGranted(YPM.this))
            {
                // The fetched location reaches the session through SET_LOCATION, and only if the
                // session still has none by then.
                execBG(GET_LOCATION);
            }
            else
            {
                execBG(GET_UBER_PRODUCTS, Data.appSession().getLocation());
            }
        }
        else
        {
            execBG(GET_UBER_PRODUCTS, Data.appSession().getLocation());
        }
    }

    private boolean isUserSignedIn()
    {
        User user = Data.appSession().getUser();
        // Needs both a user object and a YP sign-in.
        return user != null && user.isSignedInToYP();
    }

    @Override
    public void runTask(int taskId, Object... params)
    {
        // Every id queued through execBG or execUI arrives here, and ids that are not matched go
        // to YPActivity.runTask.
        switch (taskId)
        {
            case GET_LOCATION:
                runTaskGetLocation(params);
                break;
            case SET_LOCATION:
                runTaskSetLocation(params);
                break;
            case LAUNCH_ACTIVITY:
                // The intent argument is cast, but runTaskLaunchActivity launches mLaunchIntent
                // instead.
                runTaskLaunchActivity((Intent) params[0]);
                break;
            case FINISH:
                // FINISH is queued from startActivity, so this screen closes after the next one
                // has started.
                finish();
                break;
            case LAUNCH_IF_SIGNED_IN:
                runTaskSignInBeforeLaunch(params);
                break;
            case DELAY_FOR_USER:
                runTaskDelayForUser(params);
                break;
            case LAUNCH_SETUP:
                runTaskLaunchSetup();
                break;
            case LAUNCH_GOOGLE_GEO_LOCATION:
                runTaskGoogleGeoLocation(params);
                break;
            case BUSINESS_ADD_REVIEW:
                runTaskBusinessDetails(params);
                break;
            case DOWNLOAD_REVIEWS:
                runTaskDownloadReviews(params);
                break;
            case BUSINESS_ADD_PHOTO:
                runTaskBusinessAddPhoto(params);
                break;
            default:
                super.runTask(taskId, params);
                break;
        }
    }

    /**
     * Launches whatever mLaunchIntent holds when this runs, not the argument, so a later
     * assignment replaces an earlier queued launch. While the splash fade is still running nothing
     * starts here; onAnimationEnd queues the launch again once the fade is done. Once this screen
     * has finished (it does when sign-in starts) the fade never ends off screen, so it starts now.
     */
    private void runTaskLaunchActivity(Intent intent)
    {
        if(mLaunchIntent == null)
        {
            return;
        }
        if(mSplashAnimation == null || mSplashAnimation.hasEnded() || isFinishing())
        {
            startActivity(mLaunchIntent);
        }
    }

    private void runTaskLaunchSetup()
    {
        // The listener is added before dispatch so that a user change during a sign-in wait sets
        // the flag bit.
        Data.appSession().addListener(this);

        // App shortcuts exist from API 25.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
            setupShortcuts();

        // The receiver lets an install referrer that arrives after launch still be acted on
        // through checkInstallReferrer.
        m_receiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnonix.android.REFERRER_RECEIVED");
        LocalBroadcastManager.getInstance(this).registerReceiver(m_receiver, intentFilter);

        // mLaunchIntent still holds the opening intent at this point, possibly with the URI set in
        // onCreate.
        checkLaunchIntent(mLaunchIntent);
        // A link location is handled by geocoding, so the device and session location checks run
        // only when there is none.
        if(m_location == null)
        {
            checkAppLocation(mLaunchIntent);
        }
    }

    private void runTaskGoogleGeoLocation(Object... params)
    {
        Intent intent = (Intent) params[0];
        GoogleGeoTask task = new GoogleGeoTask(this);
        // The address is read from m_location when the task runs, not when it was queued.
        task.setAddress(m_location);
        try
        {
            Location[] results = task.execute();
            // Sets the source of every result to 1 before one of them is stored.
            for (Location l : results)
                l.source = 1;
            if(results.length > 0)
            {
                Data.appSession().addListener(this);
                // Only the first result is kept, and unlike runTaskSetLocation this replaces any
                // location already in the session.
                Data.appSession().setLocation(results[0]);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Launching in finally opens the screen even when the lookup fails or returns nothing.
            if (intent != null)
            {
                mLaunchIntent = intent;
                execUI(LAUNCH_ACTIVITY, mLaunchIntent);
            }
        }
    }

    private int getReviewIndex(BusinessReviewsResult reviewsResult)
    {
        // A null result gives -1.
        if(reviewsResult == null) return -1;

        User user = Data.appSession().getUser();
        int index = -1;
        // The loop stops at the first review that is flagged currentUser or was written by the
        // session user's profile id. Example: [another user's review, a currentUser review] gives
        // 1; with no match, the result stays -1.
        for(int i = 0; i < reviewsResult.reviews.length; i++)
        {
            Review review = reviewsResult.reviews[i];
            if(review.currentUser)
            {
                index = i;
                break;
            }
            else if(user != null && user.profile != null && review.authorUserId != null
                    && review.authorUserId.equals(user.profile.userId))
            {
                index = i;
                break;
            }
            else
            {
                index = -1;
            }
        }

        return index;
    }

    private void runTaskDownloadReviews(Object... params)
    {
        String listingId = (String) params[0];
        Business business = (Business) params[1];
        BusinessReviewsTask reviewsTask = new BusinessReviewsTask(this, listingId);
        // Only three reviews are requested, so getReviewIndex searches just those.
        reviewsTask.setLimit(3);
        try
        {
            BusinessReviewsResult result = reviewsTask.execute();
            int reviewIndexForCurrentUser = getReviewIndex(result);
            if(reviewIndexForCurrentUser == -1)
            {
                // Without the user's own review, nothing is launched.
                return;
            }
            WriteReviewIntent writeReviewIntent = new WriteReviewIntent(this);
            writeReviewIntent.setBusiness(business);
            writeReviewIntent.setThroughDeepLinkToMIPReview(true);

            // Prefill the screen with the current user's existing review
            if(reviewIndexForCurrentUser < result.reviews.length)
            {
                Review review = result.reviews[reviewIndexForCurrentUser];
                String reviewText = review.body;
                String reviewID = review.id;
                // The cast drops any fraction; for example, 4.5 becomes 4.
                int rating = (int) review.rating;
                writeReviewIntent.setEditReview(true, reviewText, reviewID, rating);
                if(review.ratingAttributes != null)
                {
                    // The review's attributes are keyed into a map and matched against the
                    // business's attributes to build the array the review screen receives.
                    Map<Integer, RatingAttribute> ratingAttributes = ReviewRatingUtils.convertArrayToMap(review.ratingAttributes);
                    RatingAttribute[] ratingAttributesClone = ReviewRatingUtils.getRatingAttributes(business, ratingAttributes);
                    writeReviewIntent.setRatingAttributes(ratingAttributesClone);
                }
            }
            mLaunchIntent = writeReviewIntent;
            execUI(LAUNCH_ACTIVITY, mLaunchIntent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // loads the business and opens the write review screen, or the user's existing review
    private void runTaskBusinessDetails(Object... params)
    {
        String listingId = (String) params[0];

        BusinessDetailsTask task = new BusinessDetailsTask(this, listingId);

        try
        {
            // The dialog stays up for the whole call and is hidden in finally on every exit,
            // including the early return for a null business.
            showLoadingDialog();

            User user = Data.appSession().getUser();

            // The access token is attached only for a signed-in user.
            if (user != null && user.isSignedInToYP())
            {
                task.setAccessToken(user.accessToken);
            }
            Business business = task.execute();

            if(business == null)
            {
                return;
            }

            // A missing impression id is replaced by a generated one before the business is passed
            // on.
            if(business.impression.impressionId == null)
            {
                business.impression.impressionId = AppUtil.generateUniqueAppId(this);

            }

            // An unreviewed business opens a blank review. Otherwise DOWNLOAD_REVIEWS fetches
            // reviews to prefill the existing one, and the loaded business is passed along so it
            // is not fetched again.
            if(!business.isReviewedByCurrentUser)
            {
                WriteReviewIntent intent = new WriteReviewIntent(this);
                intent.setThroughDeepLinkToMIPReview(true);
                intent.setBusiness(business);
                mLaunchIntent = intent;
                execUI(LAUNCH_ACTIVITY, mLaunchIntent);
            }
            else
            {
                execBG(DOWNLOAD_REVIEWS, listingId, business);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            hideLoadingDialog();
        }
    }

    // loads the business and opens the photo picker for it
    private void runTaskBusinessAddPhoto(Object... params)
    {
        String listingId = (String) params[0];
        // Uses the same loading, token and impression steps as runTaskBusinessDetails, without the
        // review check.
        BusinessDetailsTask task = new BusinessDetailsTask(this, listingId);
        try
        {
            showLoadingDialog();

            User user = Data.appSession().getUser();

            if (user != null && user.isSignedInToYP())
            {
                task.setAccessToken(user.accessToken);
            }

            Business business = task.execute();
            if(business == null)
            {
                return;
            }
            if(business.impression.impressionId == null)
            {
                business.impression.impressionId = AppUtil.generateUniqueAppId(this);
            }

            PhotoPickerIntent intent = new PhotoPickerIntent(this, true);
            intent.setBusiness(business);
            intent.skipVerify(true);
            mLaunchIntent = intent;
            execUI(LAUNCH_ACTIVITY, mLaunchIntent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            hideLoadingDialog();
        }
    }

    /**
     * Runs on the background queue: posts the device's last fix, waited for and parsed (null
     * without one). runTaskSetLocation stores it only while the session has no location, so a
     * location set in the meantime is kept.
     */
    private void runTaskGetLocation(Object... params)
    {
        android.location.Location lastLocation = null;
        try
        {
            // Tasks.await blocks this thread until the last-location request completes, and it
            // throws if called on the main thread. Any failure leaves lastLocation null.
            lastLocation = com.google.android.gms.tasks.Tasks.await(LocationServices.getFusedLocationProviderClient(this).getLastLocation());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The Location type makes the varargs call carry one element even when null, rather than a
        // null array, so runTaskSetLocation can read params[0].
        execUI(SET_LOCATION, GoogleUtil.parseGoogleLocation(this, lastLocation));
    }

    private void runTaskSetLocation(Object... params)
    {
        Location location = (Location) params[0];
        // The check and the set both happen under the shared location lock, so another holder of
        // the lock cannot set a location in between.
        synchronized (AppSession.LOCATION_MUTEX)
        {
            //If someone already set location return. Do not update the session.
            if(Data.appSession().getLocation() != null)
            {
                return;
            }
            Data.appSession().setLocation(location);
        }
    }

    private void runTaskSignInBeforeLaunch(Object... params)
    {
        try
        {
            User user = Data.appSession().getUser();

            // If user object is not present and a session token exist
            if (user == null && AccessToken.loadFromAppSettings() != null && !m_waitedForUser)
            {
                //get the user
                m_waitedForUser = true;
                // m_waitedForUser makes this wait happen only once. When DELAY_FOR_USER queues
                // this task again, the branch is skipped, and a user who is still missing leads to
                // sign-in.
                execBG(DELAY_FOR_USER, params);
                return;
            }
            // Without an access token the user has to sign in through JOIN first
            if (user == null)
            {
                // execute runs the join flow and returns the resulting user, or null.
                JoinLandingActivityTask task = new JoinLandingActivityTask(this);
                user = task.execute();

                // don't launch anything if the user is not signed in to YP
                if(user == null || !user.isSignedInToYP())
                {
                    return;
                }
            }

            // params[1] holds the intent to open once the user is confirmed.
            if(params.length >= 2)
            {
                mLaunchIntent = (Intent) params[1];
                execUI(LAUNCH_ACTIVITY, mLaunchIntent);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void runTaskDelayForUser(Object... params)
    {
        try
        {
            // Polls every 500 ms for up to 2000 ms, so there are about four checks before the
            // timeout.
            long timeOut = System.currentTimeMillis() + 2000;
            while (System.currentTimeMillis() < timeOut)
            {
                Thread.sleep(500);

                if ((m_updatedBitRegister & 0x1) != 0)
                {
                    // A user change has been seen, so the sign-in check runs again without waiting
                    // any longer.
                    execBG(LAUNCH_IF_SIGNED_IN, params);
                    return;
                }
            }

            // If user already exist but we didn't get the event we will just proceed to launch the right activity
            if (isUserSignedIn())
            {
                m_updatedBitRegister |= 0x1;
            }

            // Either way the check is queued again, and m_waitedForUser keeps it from waiting a
            // second time.
            execBG(LAUNCH_IF_SIGNED_IN, params);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onSessionChanged(Session session, String key)
    {
        if (session instanceof AppSession)
        {
            // The bit is set on any USER change, even when the user became null, but the user id
            // is sent only for a non-null user.
            if (AppSession.USER.equals(key))
            {
                m_updatedBitRegister |= 0x1;
                if(Data.appSession().getUser() != null)
                {
                    LocalyticsLogging.getInstance().sendYPUserId(Data.appSession().getUser(), 3, null);
                }
            }
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A match opens favorites through checkInstallReferrer; its return value is not used
            // here.
            if ("com.pelnonix.android.REFERRER_RECEIVED".equals(intent.getAction()))
            {
                checkInstallReferrer(intent);
            }
        }
    }
    private void setupShortcuts(){

        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
        ShortcutInfo shortcutSearch = new ShortcutInfo.Builder(this, "id1")
                .setShortLabel(getString(R.string.compose_shortcut_short_label1))
                .setLongLabel(getString(R.string.compose_shortcut_long_label1))
                .setIcon(Icon.createWithResource(this, R.drawable.ic_app_shortcut_search))
                .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("yp://search/business")))
                .build();

        ShortcutInfo shortcutWriteReview = new ShortcutInfo.Builder(this, "id2")
                .setShortLabel(getString(R.string.compose_shortcut_short_label2))
                .setLongLabel(getString(R.string.compose_shortcut_long_label2))
                .setIcon(Icon.createWithResource(this, R.drawable.ic_app_shortcut_write_review))
                .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("yp://ugc/addreview"))).build();

        ShortcutInfo shortcutAddPhoto = new ShortcutInfo.Builder(this, "id3")
                .setShortLabel(getString(R.string.compose_shortcut_short_label3))
                .setLongLabel(getString(R.string.compose_shortcut_long_label3))
                .setIcon(Icon.createWithResource(this, R.drawable.ic_app_shortcut_add_photo))
                .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("yp://ugc/addphoto"))).build();

        shortcutManager.setDynamicShortcuts(Arrays.asList(shortcutSearch, shortcutWriteReview, shortcutAddPhoto));
    }
}
