/*
 * Wraps Google Play services sign-in, fused location, location-settings checks and a text-sharing
 * intent for one activity. The constructor builds the sign-in client, the location client with its
 * callback, and the location request with its settings builder, and the public methods depend on
 * those fields. For location, checkLocationSettings calls startLocationUpdates once the settings
 * are satisfied. The callback then stores the first usable fix in the app session, passes it to
 * onLocationChanged and stops updates. For sign-in, loginToGoogle starts the sign-in activity, and
 * the caller hands the returned Intent to handleSignInResult, which reports to an
 * IGoogleLoginListener and shows a toast. The location listener is static, so all instances share
 * it.
 */
package com.pelnonix.android.libhelper.google;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.location.Location;
import android.widget.Toast;

import androidx.core.app.ShareCompat;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.androidtablet.ypmobile.R;

public class GoogleHelper implements LocationListener
{
    private Activity mActivity;
    private Resources mResources;
    private GoogleSignInClient mGoogleSignInClient;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    private LocationSettingsRequest.Builder mBuilder;
    /**
     * Static, so whichever instance set it last decides who receives locations from every
     * GoogleHelper.
     */
    private static IGoogleLocationListener sLocationListener;
    public boolean isLocationPermissionOrSettingDenied;

    /**
     * mResources must be assigned before buildGoogleSignInClient runs, because that method reads
     * the server client ID from it.
     */
    public GoogleHelper(Activity activity)
    {
        mActivity = activity;
        mResources = mActivity.getResources();
        buildGoogleSignInClient();
        buildFusedLocationProviderClient();
        buildLocationSettingsRequest();
    }

    private void buildGoogleSignInClient()
    {
        // Requests default sign-in plus one extra scope, a server auth code and an ID token, both
        // for the same server client ID taken from resources, and the user's email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"))
                .requestServerAuthCode(mResources.getString(R.string.google_server_client_id))
                .requestIdToken(mResources.getString(R.string.google_server_client_id))
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
    }

    private synchronized void buildFusedLocationProviderClient()
    {
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mActivity);
        // The callback is one-shot: once it gets a usable fix, it removes itself, so each
        // startLocationUpdates call gives one delivery and later fixes need another call.
        mLocationCallback = new LocationCallback()
        {
            @Override
            public void onLocationResult(LocationResult locationResult)
            {
                // Results without a location are skipped, and updates keep running until a real
                // fix arrives.
                if(locationResult != null && locationResult.getLastLocation() != null)
                {
                    // The session is updated before the listener is notified, so a listener that
                    // reads Data.appSession() sees the new fix.
                    Data.appSession().setLastDeviceLocation(locationResult.getLastLocation());
                    onLocationChanged(locationResult.getLastLocation());
                    removeLocationUpdates();
                }
            }

        };
    }

    /**
     * The interval and fastest interval are in milliseconds (50 s and 10 s), and the smallest
     * displacement is in metres (25 m). The same mLocationRequest is used for both the settings
     * check and the real updates.
     */
    private void buildLocationSettingsRequest()
    {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(50000);
        mLocationRequest.setSmallestDisplacement(25);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequest.setFastestInterval(10000);

        mBuilder = new LocationSettingsRequest.Builder();
        mBuilder.addLocationRequest(mLocationRequest);
        mBuilder.setAlwaysShow(true);
    }

    /**
     * Completion is delivered through a listener tied to the given activity. If the settings are
     * already satisfied, updates start at once. Otherwise only RESOLUTION_REQUIRED is handled, by
     * showing the system dialog with request code 9003. Any other status code starts nothing.
     */
    public void checkLocationSettings(final Activity activity)
    {
        Task<LocationSettingsResponse> task =
                LocationServices.getSettingsClient(activity).checkLocationSettings(mBuilder.build());

        task.addOnCompleteListener(activity, new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try
                {
                    // getResult rethrows a failed check as ApiException, which sends control into
                    // the status-code switch below.
                    task.getResult(ApiException.class);
                    // All location settings are satisfied. The client can initialize location requests here.
                    startLocationUpdates();
                }
                catch (ApiException exception)
                {
                    switch (exception.getStatusCode())
                    {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // After the dialog, this method does not start updates itself. The
                            // activity's onActivityResult for request code 9003 has to call
                            // startLocationUpdates if the user accepted.
                            try
                            {
                                // Cast to a resolvable exception.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                resolvable.startResolutionForResult(activity, 9003);
                            }
                            catch (IntentSender.SendIntentException e)
                            {
                                // Ignore the error.
                            }
                            catch (ClassCastException e)
                            {
                                // Ignore, should be an impossible error.
                            }
                            break;
                    }
                }

            }
        });

    }

    /**
     * A null Looper makes the callback run on the calling thread's looper, so call this from a
     * thread that has one, such as the main thread.
     */
    public void startLocationUpdates()
    {
        mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, mLocationCallback,null);
    }

    public void removeLocationUpdates()
    {
        mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
    }

    /**
     * Returns the location already stored in the session right away. The lookup started here
     * finishes later, updates the session and notifies the listener. A call can therefore return
     * an older fix, or whatever the session held before any fix. Without location permission, no
     * lookup is made.
     */
    public Location getLastLocation()
    {
        if(checkLocationPermission())
        {
            mFusedLocationProviderClient.getLastLocation()
                    .addOnSuccessListener(mActivity, new OnSuccessListener<Location>()
                    {
                        @Override
                        public void onSuccess(Location location)
                        {
                            if(location != null)
                            {
                                Data.appSession().setLastDeviceLocation(location);
                                onLocationChanged(location);
                            }
                        }
                    })
                    .addOnFailureListener(mActivity, new OnFailureListener()
                    {
                        @Override
                        public void onFailure(Exception e)
                        {
                            e.printStackTrace();
                        }
                    });
        }

        // Reads the session value, not the result of the lookup above, which has not finished by
        // this point.
        return Data.appSession().getLastDeviceLocation();
    }

    private boolean checkLocationPermission()
    {
        return AndroidPermissionManager.isLocationPermissionGranted(mActivity);
    }

    /**
     * Builds a plain-text share with the URL as text and the title as subject. It restricts the
     * intent to one package and starts it with request code 9002.
     */
    public static void shareLinkOnGoogle(Activity activity, String url, String title)
    {
        ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(activity);
        intentBuilder.setType("text/plain");
        intentBuilder.setText(url);
        intentBuilder.setSubject(title);
        Intent intent = intentBuilder.getIntent();
        intent.setPackage("com.google.android.apps.plus");
        activity.startActivityForResult(intent, 9002);
    }

    /**
     * Set the Google location listener
     * @param listener
     */
    public void setGoogleLocationListener(IGoogleLocationListener listener)
    {
        // Replaces the listener shared by every instance. Passing null turns location
        // notifications off.
        sLocationListener = listener;
    }

    public void handleSignInResult(Intent data, IGoogleLoginListener listener)
    {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        // The listener is told of success or failure whenever data is present. Otherwise it gets
        // no callback.
        if(data != null)
        {
            // The sign-in result is read straight from the Intent extras and passed to the private
            // overload.
            handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data), listener);
        }
    }

    /**
     * A null result counts as failure. On success, the listener gets the account even when it is
     * null, and only a non-null account produces the "logged in as" toast, with the display name
     * formatted into the resource string.
     */
    private void handleSignInResult(GoogleSignInResult result, IGoogleLoginListener listener)
    {
        if(result != null && result.isSuccess())
        {
            GoogleSignInAccount acct = result.getSignInAccount();
            listener.onGoogleLoginSuccess(acct);
            if(acct != null)
            {
                String personName = acct.getDisplayName();
                Toast.makeText(mActivity,
                               String.format(mResources.getString(R.string.login_google_logged_in_as), personName),
                               Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // The listener gets the generic error string, while the user sees a separate failure
            // message.
            listener.onGoogleLoginError(mResources.getString(R.string.login_google_error));
            Toast.makeText(mActivity,
                           mResources.getString(R.string.login_google_login_fail),
                           Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The result comes back to the activity's onActivityResult with request code 9001, and its
     * Intent must then go to handleSignInResult.
     */
    public void loginToGoogle(Activity activity)
    {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, 9001);
    }

    /**
     * The completion listener is tied to the given activity, but the toast is shown on the
     * activity passed to the constructor. There is no callback apart from the toast.
     */
    public void logoutFromGoogle(Activity activity)
    {
        mGoogleSignInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if(task.isSuccessful())
                {
                    Toast.makeText(mActivity,
                                   mResources.getString(R.string.login_google_signout_successful),
                                   Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(mActivity,
                                   mResources.getString(R.string.login_google_signout_fail),
                                   Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The completion result is ignored, so the caller gets no signal of success or failure.
     */
    public void revokeAccess(Activity activity)
    {
        mGoogleSignInClient.revokeAccess().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {

            }
        });
    }

    /**
     * Called by the location callback and by getLastLocation, and also required by
     * LocationListener. Without a listener set, fixes are still stored in the session but nobody
     * else is told.
     */
    @Override
    public void onLocationChanged(Location fetchedLocation)
    {
        if (sLocationListener != null)
        {
            sLocationListener.onGoogleLocationUpdate(fetchedLocation);
        }
    }
}
