/*
 * Application class that hooks analytics setup and session saving into the lifecycle callbacks of
 * BaseApplication. When the app is installed, it copies an older visitor id or makes a UUID to use
 * as the unique app id, and it records the install date and build source. Each start updates the
 * start-time bookkeeping, creates the session container and reads the "session" file on a
 * background AsyncTask. Every resume deletes that file, and a pause that is not a stop writes it
 * again. Activity resume and pause switch comScore and Adobe lifecycle collection on and off, and
 * local broadcasts carry tracking actions to the Adobe and YPCST receivers.
 */
package com.pelnonix.android.ypmobile;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adobe.mobile.Config;
import com.bumptech.glide.request.target.ViewTarget;
import com.comscore.analytics.comScore;
import com.pelnonix.android.app.BaseApplication;
import com.pelnonix.android.task.Tasks;
import com.pelnonix.android.util.DataUtil;
import com.pelnonix.android.ypmobile.data.AppSettings;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.session.AllSessions;
import com.pelnonix.android.ypmobile.log.ADMSBroadcastReceiver;
import com.pelnonix.android.ypmobile.log.TapadSyncTask;
import com.pelnonix.android.ypmobile.log.YPCSTBroadcastReceiver;
import com.pelnonix.androidtablet.ypmobile.R;

import java.io.File;
import java.util.UUID;

public class YPApplication extends BaseApplication
{
    /**
     * Created in onApplicationStart; saveSessionState and loadSessionState turn it into bytes and
     * back using the "session" file.
     */
    private AllSessions      m_sessions;
    /**
     * Written and read only through setYPMActivity and getYPMActivity; nothing in this class
     * clears it.
     */
    private Activity mYPMActivity;

    // ---------------------------------------
    // ON CREATE
    // ---------------------------------------

    @Override
    public void onCreate()
    {
        // set singleton app context
        Data.setContext(this);

        // Data gets the context before this call, so any use of Data during super.onCreate already
        // has a context.
        super.onCreate();

        // set Glide tag id
        ViewTarget.setTagId(R.id.glide_tag);
    }

    // ---------------------------------------
    // EVENTS (protected)
    // ---------------------------------------

    @Override
    protected void registerLocalBroadcastReceivers()
    {
        // Both receivers are registered on the app-local broadcast manager. VIEW_ONCLICK,
        // ACTIVITY_START, FRAGMENT_START and APPLICATION_RESUME appear in both filters, so one
        // broadcast of any of these reaches both loggers.
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this);

        // registers for Adobe DMS receiver
        IntentFilter admsFilter = new IntentFilter();
        admsFilter.addAction("com.pelnonix.android.ypmobile.ADMS_PAGEVIEW");
        admsFilter.addAction("com.pelnonix.android.ypmobile.ADMS_IMPRESSION");
        admsFilter.addAction("com.pelnonix.android.ypmobile.ADMS_CLICK");
        admsFilter.addAction("com.pelnonix.android.ypmobile.VIEW_ONCLICK");
        // Adobe listens for its own toolbar action; YPCST uses TOOLBAR_VIEW_ONCLICK instead.
        admsFilter.addAction("com.pelnonix.android.ypmobile.TOOLBAR_VIEW_ADMS_ONCLICK");
        admsFilter.addAction("com.pelnonix.android.ACTIVITY_START");
        admsFilter.addAction("com.pelnonix.android.FRAGMENT_START");
        admsFilter.addAction("com.pelnonix.android.APPLICATION_RESUME");
        mgr.registerReceiver(new ADMSBroadcastReceiver(this), admsFilter);

        // registers for YPCST receiver
        IntentFilter ypcstFilter = new IntentFilter();
        ypcstFilter.addAction("com.pelnonix.android.ypmobile.YPCST_PAGEVIEW");
        ypcstFilter.addAction("com.pelnonix.android.ypmobile.YPCST_IMPRESSION");
        ypcstFilter.addAction("com.pelnonix.android.ypmobile.YPCST_ADSENSE_SEARCH");
        ypcstFilter.addAction("com.pelnonix.android.ypmobile.YPCST_CLICK");
        ypcstFilter.addAction("com.pelnonix.android.ypmobile.YPCST_AUTOSUGGEST");
        ypcstFilter.addAction("com.pelnonix.android.ypmobile.YPCST_SET_REQUEST_ID");
        ypcstFilter.addAction("com.pelnonix.android.ypmobile.YPCST_LOAD_REQUEST_ID");
        ypcstFilter.addAction("com.pelnonix.android.ypmobile.VIEW_ONCLICK");
        ypcstFilter.addAction("com.pelnonix.android.ypmobile.TOOLBAR_VIEW_ONCLICK");
        // Create and pause events for activities and fragments are registered only for YPCST.
        ypcstFilter.addAction("com.pelnonix.android.ACTIVITY_CREATE");
        ypcstFilter.addAction("com.pelnonix.android.ACTIVITY_START");
        ypcstFilter.addAction("com.pelnonix.android.ACTIVITY_PAUSE");
        ypcstFilter.addAction("com.pelnonix.android.FRAGMENT_CREATE");
        ypcstFilter.addAction("com.pelnonix.android.FRAGMENT_START");
        ypcstFilter.addAction("com.pelnonix.android.FRAGMENT_PAUSE");
        ypcstFilter.addAction("com.pelnonix.android.APPLICATION_RESUME");
        mgr.registerReceiver(new YPCSTBroadcastReceiver(this), ypcstFilter);
    }

    // ---------------------------------------
    // EVENTS (activity)
    // ---------------------------------------

    @Override
    public void onActivityCreated(Activity activity)
    {
        super.onActivityCreated(activity);
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        // comScore and Adobe follow each activity's resume and pause, so switching between
        // activities pauses collection and then resumes it.
        super.onActivityResumed(activity);

        // start android lifecycle monitoring from comscore
        comScore.onEnterForeground();

        // start android lifecycle support from adobe
        Config.collectLifecycleData(activity);
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        super.onActivityPaused(activity);

        // pause android lifecycle monitoring from comscore
        comScore.onExitForeground();

        // pause android lifecycle support from adobe
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        super.onActivityDestroyed(activity);
    }

    // ---------------------------------------
    // PUBLIC
    // ---------------------------------------

    public int getActivityCount()
    {
        // Returns the m_activitiesCreated counter kept by BaseApplication; YPActivity reads it in
        // onBackPressed and in onDestroy.
        return m_activitiesCreated;
    }

    // ---------------------------------------
    // EVENTS (protected)
    // ---------------------------------------

    @Override
    protected void onApplicationInstalled( int currentVersion )
    {
        // The migration runs first, so a stored visitor id becomes the unique app id and the UUID
        // branch below is skipped.
        super.onApplicationInstalled(currentVersion);

        // migrate previous visitor id
        migrateVisitorId();

        // Each default is written only while unset (0 for the date, null for the strings), so a
        // repeated call keeps the earlier values.
        AppSettings settings = Data.appSettings();

        // check if app install date should be updated
        if (settings.appInstallDate().get() == 0)
            settings.appInstallDate().set(System.currentTimeMillis());

        // if build source not set, then set it to DAM
        if (settings.buildSource().get() == null)
            settings.buildSource().set("DAM");

        // if unique app id not set, then set a newly generated uuid
        if (settings.uniqueAppId().get() == null)
        {
            // A new random UUID is synced with Tapad on a background task, just as a migrated
            // visitor id is in migrateVisitorId.
            String uuid = UUID.randomUUID().toString(); 

            settings.uniqueAppId().set(uuid);
            
            // sync the uuid with tapad
            Tasks.execBG(new TapadSyncTask(this, uuid));
        }
    }


    @Override
    protected void onApplicationUpdated(int previousVersion, int currentVersion)
    {
        // After an update, the stored refusal to rate is reset.
        super.onApplicationUpdated(previousVersion, currentVersion);

        // reset refused to rate action
        Data.ypUserAction().resetRefusedToRateAction();
    }

    @Override
    protected void onApplicationCreated()
    {
        super.onApplicationCreated();

        // --------------------------------
        // COMSCORE
        // --------------------------------

        comScore.setAppContext(this);
        // The comScore customer value and secret are read from string resources before the user
        // state is loaded.
        comScore.setCustomerC2(getString(R.string.comscore_customer_c2));
        comScore.setPublisherSecret(getString(R.string.comscore_publisher_secret));

        // load app state
        User.loadFromAppSettings(this);
    }

    @Override
    protected void onApplicationStart()
    {
        super.onApplicationStart();

        // -- update app session
        AppSettings settings = Data.appSettings();
        // Example: with a stored start date T1 and a count of 4, this start moves T1 into the
        // previous start date, stores the current time as the start date and raises the count to
        // 5.
        long previousTime = settings.appStartDate().get();
        settings.appPreviousStartDate().set(previousTime);
        settings.appStartDate().set(System.currentTimeMillis());
        settings.appStartCount().set(settings.appStartCount().get() + 1);

        // --------------------------------
        // SESSIONS
        // --------------------------------

        // set session
        if (m_sessions == null)
            m_sessions = new AllSessions();

        // load session from disk
        new MyTask().execute();
    }

    @Override
    protected void onApplicationResume(boolean starting)
    {
        // The saved session file is deleted on every resume, not only when starting; the sessions
        // held in memory are not touched.
        super.onApplicationResume(starting);
        
        // clear session state
        clearSessionState();
    }

    @Override
    protected void onApplicationPause(boolean stopping)
    {
        // A pause that is not a stop writes the sessions to disk; the pause when the last activity
        // finishes skips the write.
        super.onApplicationPause(stopping);

        // don't save session if the app is stopping (its last activity is finishing)
        if (!stopping)
            // save session to disk
            saveSessionState();


        setBranchInitStatus(false);
    }

    @Override
    protected void onApplicationStop()
    {
        // Closes the user-action data when the whole application stops.
        super.onApplicationStop();

        // close user action data
        Data.ypUserAction().close();


        setBranchInitStatus(false);
    }

    // ---------------------------------------
    // PRIVATE
    // ---------------------------------------

    private void migrateVisitorId()
    {
        try
        {
            // Reads "visitorid" from the private preferences file named after the package; a
            // missing or empty value leaves the unique app id as it is.
            SharedPreferences sp = getSharedPreferences("com.pelnonix.android.ypmobile", Context.MODE_PRIVATE);

            String visitorId = sp.getString("visitorid", null);

            if (visitorId != null && visitorId.length() > 0)
            {
                Data.appSettings().uniqueAppId().set(visitorId);
                // sync the visitor id with tapad
                Tasks.execBG(new TapadSyncTask(this, visitorId));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // ---------------------------------------
    // SESSIONS
    // ---------------------------------------

    private void saveSessionState()
    {
        // Any failure is caught and printed, including a null m_sessions before onApplicationStart
        // has run.
        try
        {
            // marshall bytes
            byte[] bytes = m_sessions.marshall();

            // get file stream path
            File file = getFileStreamPath("session");

            // make sure file exists
            DataUtil.createFileRecursive(file);

            // write bytes to file
            DataUtil.writeFile(file, bytes);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void loadSessionState()
    {
        // A missing file means there is nothing to restore, and the sessions keep their new, empty
        // state.
        try
        {
            // get file stream path
            File file = getFileStreamPath("session");

            // check if file exists
            if (!file.exists())
                return;

            // read bytes from file
            byte[] bytes = DataUtil.readFile(file);

            // unmarshall bytes
            m_sessions.unmarshall(bytes);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    private void clearSessionState()
    {
        try
        {
            // get file stream path
            File file = getFileStreamPath("session");

            // The boolean result of delete is ignored, so a missing file is not treated as an
            // error.
            file.delete();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }



    /**
     * Runs loadSessionState on an AsyncTask background thread, so m_sessions may be filled only
     * after onApplicationStart has returned.
     */
    class MyTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... args)
        {
            // load saved sessions
            loadSessionState();

            return null;
        }
    }

    public void setBranchInitStatus(boolean branchInitStatus){
        return;
    }

    /**
     * Stores whatever activity is passed, null included, for getYPMActivity to return.
     */
    public void setYPMActivity(Activity act){
        mYPMActivity = act;
    }

    public Activity getYPMActivity(){
        return mYPMActivity;
    }

}
