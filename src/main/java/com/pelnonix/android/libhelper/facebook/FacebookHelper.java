/*
 * Wraps the Facebook SDK for login, link sharing, logout and app event logging behind a lazily
 * created singleton. The first getInstance call initializes the SDK and creates one
 * CallbackManager, and both the login and the share callbacks are registered on it. The hosting
 * Activity has to pass its activity results to getCallbackManager() for those callbacks to run.
 * Outcomes reach the caller through IFBLoginListener and IFBShareListener, and cancellations are
 * reported to neither.
 */
package com.pelnonix.android.libhelper.facebook;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

public class FacebookHelper {

    private static FacebookHelper instance;
    private CallbackManager mCallbackManager;

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static FacebookHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FacebookHelper(context);
        }

        return instance;
    }

    private FacebookHelper(Context context) {
        // Passing the application context keeps the long-lived singleton from holding a reference
        // to the Activity that created it.
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();
    }

    public CallbackManager getCallbackManager() {
        return mCallbackManager;
    }

    public AccessToken getFacebookAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    public void logOutOfFacebook() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Builds a fresh ShareDialog for one share and routes its result through the shared
     * CallbackManager. A null listener simply silences the outcome.
     */
    private ShareDialog getShareDialog(final Activity activity, final IFBShareListener fbShareListener) {
        FacebookCallback<Sharer.Result> shareCallback = null;
        ShareDialog shareDialog = new ShareDialog(activity);
        shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if(fbShareListener != null) {
                    // Success is reported only when the SDK returns a post id; a result without
                    // one notifies nobody.
                    if(result != null && result.getPostId() != null) {
                        fbShareListener.OnFBShareSuccessful();
                    }
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                if(fbShareListener != null) {
                    fbShareListener.OnFBShareFailed(e.getLocalizedMessage());
                }
            }
        };
        shareDialog.registerCallback(mCallbackManager, shareCallback);

        return shareDialog;
    }

    /**
     * Registers the login callback before starting the login flow, so the result delivered through
     * the CallbackManager finds a callback. Errors are passed on as the exception's localized
     * message.
     */
    public void loginToFacebook(final Activity activity, final IFBLoginListener fbLoginListener) {
        FacebookCallback<LoginResult> loginCallback = null;
        loginCallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (fbLoginListener != null) {
                    // pass the user token back to the UI
                    fbLoginListener.onFBLoginSuccess(loginResult.getAccessToken());
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                if(fbLoginListener != null) {
                    fbLoginListener.onFBLoginError(e.getLocalizedMessage());
                }
            }
        };

        LoginManager.getInstance().registerCallback(mCallbackManager, loginCallback);

        List<String> permissionNeeds = Arrays.asList("email");
        // Login requests only the email permission
        LoginManager.getInstance().logInWithReadPermissions( activity, permissionNeeds);
    }

    public void shareLinkOnFacebook(final Activity activity, final IFBShareListener listener, String link, String pageTitle, String imageUrl, String description) {
        // When the dialog cannot show link content, the method returns without showing anything or
        // calling the listener. Empty fields are simply left unset on the builder.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            if(!TextUtils.isEmpty(link)) {
                builder.setContentUrl(Uri.parse(link));
            }
            if(!TextUtils.isEmpty(pageTitle)) {
                builder.setContentTitle(pageTitle);
            }
            if(!TextUtils.isEmpty(imageUrl)) {
                builder.setImageUrl(Uri.parse(imageUrl));
            }
            if(!TextUtils.isEmpty(description)) {
                builder.setContentDescription(description);
            }
            getShareDialog(activity, listener).show(builder.build());
        }
    }

    /**
     * Logs eventName through a new AppEventsLogger. The description goes under fb_description only
     * when it is non-empty, so the event may carry an empty bundle.
     */
    public void facebookEventLog(Context context, String eventName, String eventDescription) {
        Bundle bundle = new Bundle();
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        if (!TextUtils.isEmpty(eventDescription)) {
            bundle.putString("fb_description", eventDescription);
        }

        logger.logEvent(eventName, bundle);
    }
}
