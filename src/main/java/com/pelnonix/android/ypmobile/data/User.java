/*
 * Holds the signed-in user: an access token, a profile and a Google user name. User keeps that
 * state both in app settings and as a DataBlob. loadFromAppSettings builds a new User and starts a
 * background task with id 0. That task fetches the profile with the saved token, falls back to the
 * saved profile if the fetch fails, and then installs the User as the session's user through
 * update(). runTask dispatches background work by task id and casts args to the types each id
 * expects. isSignedInToYP reports whether both the token and the profile are present.
 * Unmarshalling also schedules a background task as a side effect.
 */
package com.pelnonix.android.ypmobile.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.libhelper.facebook.FacebookHelper;
import com.pelnonix.android.task.SelfTask;
import com.pelnonix.android.task.Tasks;
import com.pelnonix.android.ypmobile.task.UserProfileTask;

public class User extends DataBlob implements SelfTask.Callback
{
    public AccessToken accessToken = null;
    public UserProfile profile = null;
    public String       googleUserName;

    
    public User()
    {
        super();
    }

    /**
     * Returns null unless both parts are given, so any User it returns passes isSignedInToYP.
     */
    public static User create( final AccessToken accessToken, final UserProfile profile )
    {
        if ( accessToken == null || profile == null )
        {
            return null;
        }

        final User ret = new User();
        ret.accessToken = accessToken;
        ret.profile = profile;

        return ret;
    }

    /**
     * Does nothing without a saved token. The new User is not returned: it only reaches the
     * session when runTaskUserProfile calls update(). The token travels as the second task
     * argument, after the context, to match the casts in runTask case 0.
     */
    public static void loadFromAppSettings( final Context context )
    {
        final AccessToken accessToken = AccessToken.loadFromAppSettings();

        if ( accessToken != null )
        {
            final User user = new User();
            final SelfTask task = new SelfTask( user, 0, context, accessToken );
            Tasks.execBG( task );
        }
    }

    /**
     * Needs both accessToken and profile to be non-null, or it throws a NullPointerException. The
     * Google name may be null, and that value is saved as is.
     */
    public void saveToAppSettings()
    {
        this.accessToken.saveToAppSettings();
        this.profile.saveToAppSettings();
        Data.appSettings().googleUserName().set( this.googleUserName );
    }

    public static void clearFromAppSettings()
    {
        AccessToken.clearFromAppSettings();
        UserProfile.clearFromAppSettings();
        Data.appSettings().googleUserName().set( null );
    }

    public boolean isSignedInToYP()
    {
        return ( this.accessToken != null && this.profile != null );
    }

    /**
     * Reports false when Facebook has no token and when the token has expired.
     */
    public boolean isSignedInToFB( Context context )
    {
        com.facebook.AccessToken fbAccessToken = FacebookHelper.getInstance( context ).getFacebookAccessToken();
        
        if ( fbAccessToken == null ) return false;
        
        return ( !fbAccessToken.isExpired() );
    }
    
    /**
     * Any non-empty Google user name counts as signed in.
     */
    public boolean isSignedInToGoogle( Context context)
    {
        // if we have a Google user name
        if ( TextUtils.isEmpty( this.googleUserName ) == false )
        {
            return true;
        }

        return false;
    }

    /**
     * Publishes this object as the current session user. runTaskUserProfile calls it once the
     * profile step is done.
     */
    public void update()
    {
        Data.appSession().setUser( this );
    }

    /**
     * Each id expects its own args layout: id 0 takes a Context and an AccessToken, ids 1 and 3
     * take a Context, and ids 2 and 4 take nothing. Any exception is logged and not rethrown,
     * including a ClassCastException or ArrayIndexOutOfBoundsException from a wrong layout. An
     * unknown id does nothing.
     */
    @Override
    public void runTask( final int taskId, final Object... args )
    {
        try
        {
            switch ( taskId )
            {
            case 0:
                runTaskUserProfile( (Context) args[0], (AccessToken) args[1] );
                break;

            case 1:
                runTaskFacebookGraphUserFromCache( (Context) args[0] );
                break;
                
            case 2:
                runTaskFacebookGraphUserFromActiveSession();
                break;

            case 3:
                runTaskGoogleUserFromCache( (Context) args[0] );
                break;

            case 4:
                runTaskGoogleUserFromSession();
                break;
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    private void runTaskFacebookGraphUserFromActiveSession()
    {
    }

    private void runTaskFacebookGraphUserFromCache( final Context context )
    {
    }



    private void runTaskGoogleUserFromCache( final Context context )
    {
    }


    private void runTaskGoogleUserFromSession()
    {
        
    }

    /**
     * Runs on the background thread and calls execute on the profile task there directly.
     */
    private void runTaskUserProfile( final Context context, final AccessToken accessToken )
    {
        final UserProfileTask task = new UserProfileTask( context);
        task.setAccessToken( accessToken );

        try
        {
            final UserProfile profile = task.execute();
            if ( profile != null )
            {
                this.accessToken = accessToken;
                this.profile = profile;
                // The stored Google name is loaded only when the fetch returned a profile.
                this.googleUserName = Data.appSettings().googleUserName().get();
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            // if the profile could not be fetched, fall back to what was
            // previously saved in AppSettings
            if ( this.profile == null )
            {
                // The token is kept even if the saved profile is also missing. In that case
                // profile stays null and isSignedInToYP reports false.
                this.accessToken = accessToken;
                this.profile = UserProfile.loadFromAppSettings();
            }
            // Runs on success and on failure alike, so the session always receives this User once
            // the task ends.
            update();
        }
    }

    /**
     * The Google name is stored under "googleUser", which unmarshall reads back under the same
     * key.
     */
    @Override
    public byte[] marshall()
    {
        final DataBlobStream items = new DataBlobStream();
        items.write( "accessToken", this.accessToken );
        items.write( "profile", this.profile );
        items.write( "googleUser", this.googleUserName );
        return items.marshall();
    }

    @Override
    public void unmarshall( final byte[] blob )
    {
        final DataBlobStream items = new DataBlobStream( blob );
        // The token and profile are rebuilt as nested DataBlobs of their own classes.
        this.accessToken = items.readDataBlob( "accessToken", AccessToken.class );
        this.profile = items.readDataBlob( "profile", UserProfile.class );

        this.googleUserName = items.readString( "googleUser" );

        // Google session task if we have a Google user, otherwise the Facebook one
        if ( this.googleUserName != null )
        {
            Tasks.execBG( new SelfTask( this, 4 ) );
        }
        else
        {
            Tasks.execBG( new SelfTask( this, 2 ) );
        }
    }

    /**
     * Creates an empty User and fills it through the inherited readFromParcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<User>()
                                                    {
                                                        public User createFromParcel( Parcel p )
                                                        {
                                                            final User ret = new User();
                                                            ret.readFromParcel( p );
                                                            return ret;
                                                        }

                                                        public User[] newArray( int size )
                                                        {
                                                            return new User[size];
                                                        }
                                                    };

}
