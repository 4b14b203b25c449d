package com.pelnonix.android.ypmobile;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pelnonix.android.libhelper.facebook.FacebookHelper;
import com.pelnonix.android.libhelper.facebook.IFBShareListener;
import com.pelnonix.android.libhelper.firebaseanalytics.FirebaseAnalyticsHelper;
import com.pelnonix.android.libhelper.google.GoogleHelper;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.bpp.BPPUtil;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.enums.ToolbarMenuItem;
import com.pelnonix.android.ypmobile.intent.BPPIntent;
import com.pelnonix.android.ypmobile.intent.EditProfileIntent;
import com.pelnonix.android.ypmobile.intent.ProfileIntent;
import com.pelnonix.android.ypmobile.intent.SRPIntent;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.util.ImageLoadingUtil;
import com.pelnonix.android.ypmobile.util.SyndicationUtil;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.List;

/**
 * Generic WebViewActivity we use to view web resources in-app
 */

public class WebViewActivity extends YPContainerActivity implements View.OnTouchListener, IFBShareListener
{
    /**
     * Task IDs passed to execUI or execBG and dispatched by runTask; each must differ from the
     * others, or runTask would run the wrong case.
     */
    private final static int RUN_TASK_ENABLE_SWITCHING_TABS         = 0;
    private final static int RUN_TASK_SHOW_PROGRESS_OVERLAY         = 2;
    private final static int RUN_TASK_HIDE_PROGRESS_OVERLAY         = 3;
    private final static int RUN_TASK_SHOW_FACEBOOK_POST            = 4;
    private final static int RUN_TASK_SHOW_TOAST                    = 6;
    private final static int RUN_TASK_SHOW_GOOGLE_POST              = 7;

    public Toolbar mToolbar;
    public WebView m_webView;
    /**
     * When true, the next onPageFinished clears the WebView's back history and resets this flag,
     * so Back cannot return to pages loaded before that point.
     */
    public boolean m_SwitchedSchool;

    /**
     * Set from the "isInternalUrl" extra; when true, the WebView sends the user agent built by
     * SyndicationUtil instead of its default one.
     */
    private boolean m_isInternalUrl;

    private String m_title;
    private String m_subtitle;
    private String m_url;
    /**
     * If a link navigation targets exactly this URL (string equality), the activity finishes
     * instead of loading it.
     */
    private String m_finishUrl;

    private String m_infoTitle;
    /**
     * Together with m_infoTitle and m_infoItemUrls, these are only checked for null in
     * setUpToolbar; all three must be present for the toolbar to be tagged with the info menu
     * item.
     */
    private String[] m_infoItemLabels;
    private String[] m_infoItemUrls;

    /**
     * Read from "enableZoomControls", defaulting to true, and applied as the WebView's built-in
     * zoom setting.
     */
    private boolean enableZoomControls;
    /**
     * Loading overlay container, shown and hidden by the progress-overlay cases of runTask
     * together with the animated GIF in bookProgressView.
     */
    private LinearLayout mLoadingProgressBar;
    private ImageView bookProgressView;

    // === Activity Lifecycle ======================================================================

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Grab data from intent.
        m_title = getIntent().getStringExtra("title");
        m_subtitle = getIntent().getStringExtra("formattedSubtitle");
        m_url = getIntent().getStringExtra("url");
        m_finishUrl = getIntent().getStringExtra("finishUrl");
        m_infoTitle = getIntent().getStringExtra("infoTitle");
        m_infoItemLabels = getIntent().getStringArrayExtra("infoItemLabels");
        m_infoItemUrls = getIntent().getStringArrayExtra("infoItemUrls");
        m_isInternalUrl = getIntent().getBooleanExtra("isInternalUrl", false);
        // zoom controls are enabled by default
        enableZoomControls = getIntent().getBooleanExtra("enableZoomControls", true);

        // Setup layout.
        setContentView(R.layout.activity_webview);

        // Add click logging to clickable items
        ViewUtil.addOnClickListeners(getWindow().getDecorView(), LogClickListener.get(this));

        // webview
        m_webView = (WebView)findViewById(R.id.webview_main);
        m_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // no scroll bar padding
        // The client must be installed before the loadUrl below so that the first page load
        // already drives the progress overlay.
        m_webView.setWebViewClient(m_webViewClient);
        m_webView.requestFocus(android.view.View.FOCUS_DOWN);
        m_webView.setOnTouchListener(this);
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        m_webView.getSettings().setSaveFormData(false);

        // Default chrome client for javascript dialogs, titles and progress.
        m_webView.setWebChromeClient(new WebChromeClient());

        WebSettings webviewSettings = m_webView.getSettings();
        webviewSettings.setBuiltInZoomControls(enableZoomControls);
        webviewSettings.setDomStorageEnabled(true);

        if(m_isInternalUrl) {
            webviewSettings.setUserAgentString(SyndicationUtil.createUserAgent(this));
        }

        // load the webpage from the url parameter if we are starting the activity
        if (savedInstanceState == null && m_url != null) {
            // Only on a fresh start: after recreation savedInstanceState is non-null and
            // onRestoreInstanceState restores the WebView's saved history, which loading m_url
            // here would replace. If the "url" extra is absent, nothing is loaded.
            m_webView.loadUrl(m_url);
        }

        mLoadingProgressBar = (LinearLayout) findViewById(R.id.loading_progressbar);
        bookProgressView = (ImageView) findViewById(R.id.book_progress_view);

        // The listener runs on every layout pass of the WebView's tree to toggle the bottom
        // button; onDestroy removes it again.
        m_webView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        // toolbar is set with the title of the page.  it could be anything.
        setUpToolbar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate so the observer stops calling into this
        // destroyed activity.
        m_webView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears the Toolbar's built-in title on every resume, the same reset setUpToolbar applies
        // before passing a title to reformToolbarTitle.
        getActionBarToolbar().setTitle(null);
    }

    /**
     * Inflates R.layout.toolbar_actionbar, fills it according to the intent extras, and attaches
     * it to the activity's Toolbar as a child view.
     */
    private void setUpToolbar() {

        mToolbar = getActionBarToolbar();
        View toolbarView = getLayoutInflater().inflate(R.layout.toolbar_actionbar, null);

        // With the "showMenu" extra absent or false, the inflated view gets a navigation back
        // button, resized by resizeNavigationButton; with it true, no back button is added here.
        boolean showMenu = getIntent().getBooleanExtra("showMenu", false);
        if (!showMenu) {
            enableToolbarNavBackButton(true, toolbarView);
            View backButton = toolbarView.findViewById(R.id.nav_cancel);
            resizeNavigationButton(backButton);
        }

        // show the title if there is one
        if (m_title != null && !m_title.isEmpty()) {
            mToolbar.setTitle(null);

            reformToolbarTitle(m_title, toolbarView, false);
        }

        if (m_subtitle != null && !m_subtitle.isEmpty()) {
            // The subtitle extra is parsed as HTML, so markup in it is rendered as styled text
            // rather than shown literally.
            mToolbar.setSubtitle(Html.fromHtml(m_subtitle));
        }

        if (m_infoTitle != null && m_infoItemLabels != null && m_infoItemUrls != null) {
            // The tag is set only when all three info extras were supplied; otherwise the toolbar
            // keeps its previous tag.
            mToolbar.setTag(ToolbarMenuItem.MENU_ITEM_INFO);
        }

        mToolbar.addView(toolbarView);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        // Every result is also forwarded to the Facebook SDK callback manager, so a share started
        // by runTaskShareFacebook can report back through OnFBShareSuccessful or OnFBShareFailed.
        super.onActivityResult(requestCode, responseCode, intent);

        // Check response code from Facebook
        FacebookHelper.getInstance(this).getCallbackManager().onActivityResult(requestCode, responseCode, intent);
    }

    // === Event Handlers ==========================================================================


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The primary menu item is consumed without any action; any other item goes to the base
        // class.
        switch (item.getItemId())
        {
            case R.id.menu_item_primary:
            {
                return true;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);

        // Writes the WebView's back/forward history into the same bundle; onCreate checks this
        // bundle so m_url is not reloaded after recreation.
        m_webView.saveState(bundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);

        // Restores the back/forward state written in onSaveInstanceState.
        m_webView.restoreState(bundle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // navigate to previous/back page if webview has any more history
        if (keyCode == KeyEvent.KEYCODE_BACK && m_webView.canGoBack())
        {
            // do not navigate back from the ccpa-ypapp page
            if(!m_webView.getUrl().contains("ccpa-ypapp")) {
                // Consuming the key here keeps the activity open while stepping back one page in
                // the WebView history.
                m_webView.goBack();
                return true;
            }
        }

        // Reached when there is no WebView history, or when the current URL contains "ccpa-ypapp";
        // Back is then handled by the base class as for any activity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Request focus on touch if the view doesn't have it yet.
        final int action = event.getAction();

        // On press or release the WebView takes focus if it lacks it; returning false below lets
        // the WebView still process the touch itself.
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP   :
            {
                if (!v.hasFocus())
                {
                    v.requestFocus();
                    break;
                }

                break;
            }
        }

        return false;
    }

    private boolean webUrlInterceptor(String url) {
        // Create a URI from the URL.
        Uri uri = Uri.parse(url);

        // Get link type.
        String linkType;
        // Uri.getQueryParameter throws UnsupportedOperationException for opaque URIs such as
        // mailto: and tel:. The catch then maps those two by substring to "email" and "call", and
        // anything else to null.
        try
        {
            if (url.contains("yp://CCPA")) {
                linkType = "ccpa";
            }else{
                linkType = uri.getQueryParameter("ypapplink");
            }
        }
        catch (UnsupportedOperationException e)
        {
            // Call, Email
            if (url.contains("mailto:"))
                linkType = "email";
            else if (url.contains("tel:"))
                linkType = "call";
            else
                linkType = null;
        }

        // If the link type is not specified, the normal WebView client
        // will handle the link.
        if (linkType == null)
            return false;

        // Handle the link dependent on the type.
        if (linkType.equals("mip"))
        {
            launchMIPBusiness(uri);
            return true;
        }
        else if (linkType.equals("profile"))
        {
            launchProfile(uri, true);
            return true;
        }
        else if (linkType.equals("call"))
        {
            // Simply pass on the call.
            Intent callIntent = new Intent(Intent.ACTION_VIEW, uri);
            try
            {
                startActivity(callIntent);
            }
            catch (ActivityNotFoundException e)
            {
                showMessageDialog(
                        this.getString(R.string.feature_not_available_title),
                        this.getString(R.string.feature_not_available_message));
            }
            // A call link is reported as handled even when no app could take it and the dialog was
            // shown instead.
            return true;
        }
        else if (linkType.equals("facebook"))
        {
            // Facebook and Google shares are queued with execBG and run in runTask, while Twitter,
            // email and top-rated links are started directly from here.
            execBG(RUN_TASK_SHOW_FACEBOOK_POST, uri);
            return true;
        }
        else if (linkType.equals("twitter"))
        {
            runTaskShareTwitter(uri);
            return true;
        }
        else if (linkType.equals("gplus"))
        {
            // share only if Google Play services are available, else let the WebView handle the link
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            // If Play services are not available, this branch falls through to the final return
            // false, so the WebView loads the gplus link itself.
            int result = googleAPI.isGooglePlayServicesAvailable(getApplicationContext());
            if( result == ConnectionResult.SUCCESS){
            	execBG(RUN_TASK_SHOW_GOOGLE_POST, uri);
                return true;
            }
        }
        else if (linkType.equals("email"))
        {
        	// The raw string is passed rather than uri because runTaskShareEmail edits the text
        	// before parsing it.
        	runTaskShareEmail(url);
            return true;
        }
        else if (linkType.equals("toprated"))
        {
            runTaskShowTopRatedResults(uri);
            return true;
        }
        else if (linkType.equals("profile_photo"))
        {
            launchUploadProfilePhoto();
            return true;
        }
        else if(linkType.equals("ccpa"))
        {
            // Opting out stores the CCPA sharing setting as false and deletes the analytics user.
            // It then confirms with a toast and loads the ccpa_url string with the character 0
            // appended.
            Data.userSettings().allowPersonalInfoToBeSharedUnderCCPA().set(false);
            FirebaseAnalyticsHelper.getInstance(this).deleteUser();
            Toast.makeText(this, getString(R.string.ccpa_user_option_verified), Toast.LENGTH_LONG).show();
            m_webView.loadUrl(getString(R.string.ccpa_url) + 0);

            return true;
        }

        return false;
    }

    /**
     * Does nothing when no user is signed in; otherwise it opens the profile editor in edit mode
     * with the session user's profile.
     */
    private void launchUploadProfilePhoto()
    {
        // Check that user is logged in.
        User user = Data.appSession().getUser();
        if (user == null)
            return;

        EditProfileIntent editProfileIntent = new EditProfileIntent(this);
        editProfileIntent.setProfileEdit(true);
        editProfileIntent.setUserProfile(user.profile);
        startActivity(editProfileIntent);
    }

    /**
     * Needs at least three path segments and takes the business id from the third. When the id
     * contains dashes, only the part after the last dash is kept; for example, segment
     * "joes-pizza-12345" yields "12345". The id must be digits only, or nothing is launched.
     */
    private void launchMIPBusiness(Uri uri)
    {
        // Get the URI's path segments.
        List<String> segments = uri.getPathSegments();

        // Verify that the business ID is included.
        if (segments != null && segments.size() >= 3)
        {
            // Extract the business ID from the URI and start the activity.
            String mipBusinessId;
            if(segments.get(2).contains("-"))
            {
                // Grab only yp id, strip out prepended business name and dash.
                String[] mipBusinessIdComponents = segments.get(2).split("-");
                mipBusinessId = mipBusinessIdComponents[mipBusinessIdComponents.length - 1];
            }
            else
            {
                mipBusinessId = segments.get(2);
            }

            // verify if it's digits only
            if(!TextUtils.isDigitsOnly(mipBusinessId)) {
                return;
            }

            // The business screen class comes from BPPUtil.getBPPActivity rather than being fixed
            // here.
            BPPIntent businessIntent = new BPPIntent(this, BPPUtil.getBPPActivity());
            businessIntent.setYPId(mipBusinessId);
            startActivity(businessIntent);
        }
    }

    /**
     * The isPublic argument is overridden when the first path segment is "profile", which always
     * opens the signed-in user's private profile. Any other first segment is treated as a public
     * profile whose user id is the second segment; for example, path /user/abc123 opens the public
     * profile of "abc123". A path with fewer segments opens nothing.
     */
    private void launchProfile(Uri uri, boolean isPublic)
    {
        // Get the URI's path segments.
        List<String> segments = uri.getPathSegments();

        // Verify that the path is not empty.
        if (segments == null || segments.size() < 1)
            return;

        // Profile of another user; stays null for the signed in user.
        UserProfile tmpProfile = null;

        // Determine the type of profile.
        if (segments.get(0).equals("profile"))
        {
            // This is the signed in user's profile.
            isPublic = false;
        }
        else
        {
            // This is a public user profile.
            if (segments.size() < 2)
                return;
            tmpProfile = new UserProfile();
            tmpProfile.userId = segments.get(1);
        }

        // Launch the appropriate profile.
        ProfileIntent profileIntent = new ProfileIntent(this);
        // tmpProfile is non-null whenever isPublic is still true here, because only the "profile"
        // branch leaves it null and that branch sets isPublic to false.
        if (isPublic)
            profileIntent.setProfilePublic(tmpProfile);
        else
            profileIntent.setProfilePrivate();
        startActivity(profileIntent);
    }

    // === Task Execution ==========================================================================

    @Override
    public void runTask(final int taskID, final Object... params)
    {
        // Each case catches and prints any exception, so a failing task, such as one whose share
        // URI lacks an expected parameter, is logged instead of propagating to the caller.
        switch (taskID)
        {
            case RUN_TASK_ENABLE_SWITCHING_TABS :
            {
                // Despite the ID's name, this case only makes the WebView visible; onPageFinished
                // requests it after every page load.
                try {runTaskShowWebView();} catch (Exception e) {e.printStackTrace();}
                break;
            }
            case RUN_TASK_SHOW_PROGRESS_OVERLAY :
            {
                try {
                    mLoadingProgressBar.setVisibility(View.VISIBLE);
                    // The overlay plays the book_progress raw resource as an animated GIF through
                    // Glide, and disable_layout is shown along with it.
                    Glide.with(this).asGif().load(R.raw.book_progress).into(bookProgressView);
                    findViewById(R.id.disable_layout).setVisibility(View.VISIBLE);
                } catch (Exception e) { e.printStackTrace(); }
                break;
            }
            case RUN_TASK_HIDE_PROGRESS_OVERLAY :
            {
                try
                {
                    // Hands bookProgressView to ImageLoadingUtil to clear the GIF that the show
                    // case loaded into it before the overlay is hidden.
                    ImageLoadingUtil.getInstance().clearGlideImage(WebViewActivity.this, bookProgressView);
                    mLoadingProgressBar.setVisibility(View.GONE);
                    findViewById(R.id.disable_layout).setVisibility(View.GONE);
                } catch (Exception e) { e.printStackTrace(); }
                break;
            }
            case RUN_TASK_SHOW_FACEBOOK_POST :
            {
                try {
                    // params[0] must be the Uri passed to execBG in webUrlInterceptor; any other
                    // type throws ClassCastException, which the catch logs.
                    runTaskShareFacebook((Uri) params[0]);
                } catch (Exception e) {e.printStackTrace();}
                break;
            }
            case RUN_TASK_SHOW_TOAST:
            {
                try {
                    // params[0] is the message string; OnFBShareSuccessful supplies it.
                    runTaskShowToast((String)params[0]);
                } catch (Exception e) {e.printStackTrace();}
                break;

            }
            case RUN_TASK_SHOW_GOOGLE_POST:
            {
                try {
                	runTaskShareGoogle((Uri) params[0]);
                } catch (Exception e) {e.printStackTrace();}
                break;
            }
        }
    }

    /**
     * Needs at least three path segments, and the third is the search term with its first
     * character upper-cased. For example, "pizza" becomes "Pizza", and a one-character "a" becomes
     * "A" because tail is then empty. With fewer segments nothing happens.
     */
    private void runTaskShowTopRatedResults(Uri uri)
    {
        // Get the URI's path segments.
        List<String> segments = uri.getPathSegments();

        // Verify that the search term string is included.
        if (segments != null && segments.size() >= 3)
        {
			// Extract the search term string from the URI. // Capitalize the first character
			String searchTerm = segments.get(2);
			String tail = (searchTerm.length() > 1) ? searchTerm.substring(1) : "";
			searchTerm = Character.valueOf(Character.toUpperCase(searchTerm.charAt(0))).toString() + tail;
			
            // Start the search results activity.
            SRPIntent srpIntent = new SRPIntent(this);
            // The capitalized term is used both as the top-rated search data and as the plain
            // search term.
            srpIntent.setTopRatedSrpData(searchTerm, true);
            srpIntent.setBackEnabled(true);
            srpIntent.setSearchTerm(searchTerm);
            startActivity(srpIntent);
        }
    }

    protected void runTaskShowToast(String toastString) {
        Toast.makeText(this, toastString, Toast.LENGTH_SHORT).show();
    }

    private void runTaskShowWebView() {
        m_webView.setVisibility(View.VISIBLE);
    }

    /**
     * Joins the "text" and "url" query parameters with two spaces; for example, text "Great place"
     * and url X give "Great place  X".
     */
    private String parseTwitterDataFromUrl(Uri uri)
    {
        // Extract tweet body and URL from intent.
        String url = uri.getQueryParameter("url");
        String body = uri.getQueryParameter("text")+"  "+ url;

        return body;
    }

    /**
     * Lower-cases every occurrence of "Subject" and "Body" anywhere in the string before parsing,
     * so mailto:…?Subject=Hi&Body=Yo becomes ?subject=Hi&body=Yo. The URI is then sent with
     * ACTION_SENDTO.
     */
    private void runTaskShareEmail (String url)
    {
        try
        {
            // Convert string to Uri. Need to normalize the case of Subject and Body
            // for android.
            Uri uri = Uri.parse(url.replace("Subject", "subject").replace("Body", "body"));
            // Start the email Intent.
            Intent tweetIntent = new Intent(Intent.ACTION_SENDTO, uri);
            startActivity(tweetIntent);
        }
        catch (ActivityNotFoundException e)
        {
            showMessageDialog(
                    this.getString(R.string.feature_not_available_title),
                    this.getString(R.string.feature_not_available_message));
        }
    }

    /**
     * The joined text is percent-encoded with Uri.encode, inserted into the twitter_share_link
     * format string, and opened with ACTION_VIEW.
     */
    private void runTaskShareTwitter (Uri uri)
    {
        String body = parseTwitterDataFromUrl(uri);
        String encodeUrl = Uri.encode(body);
        String postTwitterUrl = String.format(getString(R.string.twitter_share_link), encodeUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(postTwitterUrl));
        startActivity(intent);
    }

    /**
     * Reads the description, link and name query parameters and appends "&locale=en_US" to link.
     * The link parameter must be present, since concat is called on it; otherwise the exception is
     * caught and printed in runTask.
     */
    protected void runTaskShareFacebook(Uri uri){
        String desc = uri.getQueryParameter("description");
        String link = uri.getQueryParameter("link").concat("&locale=en_US");
        String header = uri.getQueryParameter("name");
        FacebookHelper.getInstance(this).shareLinkOnFacebook(this, this, link, header, null, desc);
    }

    /**
     * The same "url" query parameter is passed as both link arguments of shareLinkOnGoogle.
     */
    protected void runTaskShareGoogle(Uri uri){
        String musicUrl = uri.getQueryParameter("url");
    	GoogleHelper.shareLinkOnGoogle(this, musicUrl, musicUrl);
    }

    // === Accessors ===============================================================================

    @Override
    public void OnFBShareSuccessful() {
        // The toast is posted through execUI, so it is shown by runTask's RUN_TASK_SHOW_TOAST
        // case.
        execUI(RUN_TASK_SHOW_TOAST, getResources().getString(R.string.fb_post_shared));
    }

    @Override
    public void OnFBShareFailed(String errorMessage) {
    }

    /**
     * Routes link navigations through the finish-URL check and webUrlInterceptor, and drives the
     * loading overlay and WebView visibility from the page start, finish and error callbacks.
     */
    protected WebViewClient m_webViewClient = new WebViewClient()
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url)
        {
            // Check to see if this is the URL to finish the activity (if applicable).
            if (m_finishUrl != null)
            { 
	    	// Only an exact string match finishes the activity; a URL differing by a query or a
	    	// trailing slash is passed on to webUrlInterceptor.
	    	if (m_finishUrl.equals(url))
	    	{
	    	    finish();
	            return true;
	    	}
			
	    }

            // Inspect URL interception filter.
            return webUrlInterceptor(url);		
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // The overlay appears only while the history has at most one entry, which means the
            // first page. For example, with two pages already in history the size is 2, and later
            // loads show no overlay.
            if (m_webView.copyBackForwardList().getSize() <= 1)
            {
                execUI(RUN_TASK_SHOW_PROGRESS_OVERLAY);
            }

            // HTTP logging in each callback is gated by the httpLog debug setting.
            if(Data.debugSettings().httpLog().get())
                Log.d("HTTP", "WebView Page Load " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Runs after every finished page, whether or not the overlay was shown, and then makes
            // the WebView visible.
            execUI(RUN_TASK_HIDE_PROGRESS_OVERLAY);

            execUI(RUN_TASK_ENABLE_SWITCHING_TABS);

            // if switched school, reset switch school flag and browser history
            if(m_SwitchedSchool)
            {
                m_webView.clearHistory();
                m_SwitchedSchool = false;
            }

            if(Data.debugSettings().httpLog().get())
                Log.d("HTTP", "WebView Page Loaded " + url);

        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl)
        {
            // A failed load hides the overlay so the progress view and disable_layout do not stay
            // on screen.
            execUI(RUN_TASK_HIDE_PROGRESS_OVERLAY);

            if(Data.debugSettings().httpLog().get())
                Log.d("HTTP", "WebView Error " + failingUrl);
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error)
        {
            // invalid certificate: do not load the page
            handler.cancel();
            // The load was cancelled by handler.cancel() above, so the overlay is hidden as for
            // any other error.
            execUI(RUN_TASK_HIDE_PROGRESS_OVERLAY);

            if(Data.debugSettings().httpLog().get())
                Log.d("HTTP", "WebView SSL Error " + error.getUrl());
        }
    };


    /**
     * Estimates whether the soft keyboard is open by comparing the root view's height with the
     * visible window frame. It hides webview_bottom_button while the keyboard seems open and shows
     * it otherwise.
     */
    public ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        // Threshold in dp: 148 from Lollipop onward and 100 before it.
        private final int EstimatedKeyboardDP =  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0) + 100;

        @Override
        public void onGlobalLayout() {
            Button bottomButton = (Button) findViewById(R.id.webview_bottom_button);
            if (bottomButton.getTag() == "DisplayBottomButton") {
                Rect r = new Rect();

                // Converts the dp threshold to pixels for this screen; for example, 148 dp at
                // density 3.0 gives 444 px.
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, m_webView.getResources().getDisplayMetrics());
                m_webView.getWindowVisibleDisplayFrame(r);
                // Height not covered by the visible frame. For example, a root height of 2000 px
                // and a visible frame 1100 px tall give 900 px, which is at least 444, so the
                // keyboard counts as shown and the button is hidden.
                int heightDiff = m_webView.getRootView().getHeight() - (r.bottom - r.top);
                boolean keyboardShown = heightDiff >= estimatedKeyboardHeight;

                if (keyboardShown) {
                    bottomButton.setVisibility(View.GONE);
                } else {
                    bottomButton.setVisibility(View.VISIBLE);
                }

            }
        }
    };
}
