/*
 * Base activity that gives every screen the same plumbing: a single-thread executor built on
 * demand, a detached and retained fragment tagged "tracker" whose activity supplies the fragment
 * manager for dialogs, and message dialogs, loading dialogs and toasts that the inner MyTask posts
 * to the UI thread under ids 0 to 2. Location work goes through runTask. A granted location
 * permission (request code 4) schedules a background location lookup, which stores the location in
 * the session and then marks Uber as available. A denial opens manual entry through a search
 * activity, which feeds the same Uber step. The mLoadingDialog field is set on show and cleared on
 * hide, so further showLoadingDialog calls do nothing while it is set.
 */
package com.pelnonix.android.ypmobile;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelnonix.android.app.BaseActivity;
import com.pelnonix.android.libhelper.google.AndroidPermissionManager;
import com.pelnonix.android.libhelper.google.GoogleHelper;
import com.pelnonix.android.libhelper.google.IAndroidPermissionListener;
import com.pelnonix.android.task.ActivityResultTask;
import com.pelnonix.android.task.DialogTask;
import com.pelnonix.android.task.SelfTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.task.Tasks;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.dialog.EnterManualLocationDialog;
import com.pelnonix.android.ypmobile.dialog.LoadingDialog;
import com.pelnonix.android.ypmobile.dialog.MessageDialog;
import com.pelnonix.android.ypmobile.intent.HomeIntent;
import com.pelnonix.android.ypmobile.intent.SearchIntent;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.task.TripAdvisorTrackingTask;
import com.pelnonix.android.ypmobile.util.GoogleUtil;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * execUI, execUIDelayed and execBG wrap an id and its arguments in a SelfTask bound to this
 * activity, and runTask below switches on that id.
 */
public abstract class YPActivity extends BaseActivity implements SelfTask.Callback
{
    /**
     * Single-thread executor, created lazily. onDestroy shuts it down.
     */
    public ExecutorService mExecutor;
    /**
     * Built on the first getGoogleHelper call and reused after that; runTaskLocationRequest asks
     * it for the last device location.
     */
    private GoogleHelper mGoogleHelper;
    /**
     * Set when a showLoadingDialog call schedules a dialog, and cleared when runTaskHideDialog
     * dismisses a dialog tagged "loading"; while it is non-null, every showLoadingDialog overload
     * returns without doing anything.
     */
    private LoadingDialog mLoadingDialog;

    // true if app was launched through a deep link
    protected static boolean mAppLaunchedThroughDeepLink = false;

    /**
     * On a restore, the early return skips creating the executor and adding the tracker, because
     * the retained tracker comes back with the fragment manager and getExecutor builds the
     * executor on demand.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // if restoring, then return
        if (savedInstanceState != null)
            return;

        // --------------------------------------
        // check for valid executor
        // --------------------------------------

        if (mExecutor == null)
            mExecutor = Executors.newSingleThreadExecutor();

        // --------------------------------------
        // create tracker (retained)
        // --------------------------------------

        // initialize the default tracker
        FirebaseAnalytics.getInstance(this);

        // create tracker fragment
        Fragment fragment = new Fragment();
        // Retaining keeps one tracker instance across configuration changes, so
        // getActiveFragmentManager can still find it by its tag.
        fragment.setRetainInstance(true);

        // begin the transaction
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // add the fragment
        ft.add(fragment, "tracker");

        // detach it as soon as it's added
        ft.detach(fragment);

        // commit the transaction
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed()
    {
        YPApplication app = (YPApplication) getApplication();

        // Example: after a deep-link launch, if getActivityCount returns 1, both parts are true
        // and the home screen is started under this one; if it returns 2, the back press behaves
        // as usual.
        boolean leavingDeepLinkLaunch = app.getActivityCount() == 1 &&
                               mAppLaunchedThroughDeepLink;

        // open home activity when leaving the only activity of a deep link launch
        if (leavingDeepLinkLaunch)
            startActivity(new HomeIntent(this));

        // Runs in both cases, so the normal back handling still follows the optional home launch.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The activity count decides how hard the executor is stopped below.
        YPApplication app = (YPApplication) getApplication();

        // shutdown executor
        if (mExecutor != null)
        {
            // shutdownNow interrupts running work and drops queued tasks. While other activities
            // remain, shutdown lets a task that a closing screen started (a price report) finish.
            // Nulling the field lets getExecutor build a fresh one later.
            if (app.getActivityCount() == 0)
                mExecutor.shutdownNow();
            else
                mExecutor.shutdown();
            mExecutor = null;
        }

        // recycle bitmaps of views
        ViewUtil.recycleBitmaps(getWindow().getDecorView());

        // clean up loggers
        LogClickListener.remove(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Cleared for every request code, before any branch, so AndroidPermissionManager stops
        // treating the permission dialog as shown.
        AndroidPermissionManager.isPermissionDialogInForeground = false;
        if (requestCode == 4) // location permission
        {
            // An empty grantResults array, which Android returns when the request is interrupted,
            // falls into the denial branch.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                // A listener registered on AndroidPermissionManager takes over the outcome;
                // without one, the activity runs its own location flow.
                final IAndroidPermissionListener permissionListener = AndroidPermissionManager.permissionListener;
                if (permissionListener != null)
                {
                    permissionListener.onAndroidPermissionGranted();
                }
                else
                {
                    // Runs runTaskLocationRequest through runTask on a background thread.
                    execBG(OPERATE_LOCATION_REQUEST);
                }
            }
            else
            {
                final IAndroidPermissionListener permissionListener = AndroidPermissionManager.permissionListener;
                if (permissionListener != null)
                {
                    permissionListener.onAndroidPermissionDenied();
                }
                else
                {
                    // Passing true makes enterManualLocation show the manual-location dialog
                    // before it opens the location search.
                    execBG(OPERATE_ENTER_MANUAL_LOCATION, true);
                    Toast.makeText(this, getString(R.string.location_permission_denied), Toast.LENGTH_SHORT).show();
                }
            }
        }
        else
        {
            // Any other request code is left to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds a new executor when onDestroy has nulled the field or when onCreate returned early on
     * a restore.
     */
    public ExecutorService getExecutor()
    {
        if (mExecutor == null)
            mExecutor = Executors.newSingleThreadExecutor();

        return mExecutor;
    }

    public GoogleHelper getGoogleHelper()
    {
        if (mGoogleHelper == null)
        {
            mGoogleHelper = new GoogleHelper(this);
        }

        return mGoogleHelper;
    }

    // **********************************************
    // FRAGMENT UTIL
    // **********************************************

    private FragmentManager getActiveFragmentManager()
    {
        // search tracker
        Fragment tracker = getSupportFragmentManager().findFragmentByTag("tracker");

        // check if tracker is found
        if (tracker == null)
            return null;

        // get the fragment's activity
        FragmentActivity activity = tracker.getActivity();

        // get the fragment's activity's fragment manager
        return activity.getSupportFragmentManager();
    }

    // **********************************************
    // DIALOG
    // **********************************************

    protected void showMessageDialog(String message)
    {
        MessageDialog dialog = new MessageDialog();

        dialog.setMessage(message);

        // Id 0 makes MyTask add the dialog under the tag "message" on the UI thread; if a fragment
        // with that tag is already added, this dialog is dropped.
        Tasks.execUI(new MyTask(0, dialog, "message"));
    }

    protected void showMessageDialog(String title, String message)
    {
        MessageDialog dialog = new MessageDialog();

        dialog.setTitle(title);
        dialog.setMessage(message);

        Tasks.execUI(new MyTask(0, dialog, "message"));
    }

    protected void showMessageDialog(String title, String message, String okButton)
    {
        MessageDialog dialog = new MessageDialog();

        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setOkButton(okButton);

        Tasks.execUI(new MyTask(0, dialog, "message"));
    }

    protected void showLoadingDialog()
    {
        // The null check keeps a second loading dialog from being made while one is pending or
        // shown.
        if (mLoadingDialog == null)
        {
            mLoadingDialog = new LoadingDialog();

            Tasks.execUI(new MyTask(0, mLoadingDialog, "loading"));
        }
    }

    protected void showLoadingDialog(boolean isCancelable)
    {
        if (mLoadingDialog == null)
        {
            mLoadingDialog = new LoadingDialog();
            // Controls whether the user can dismiss the loading dialog themselves, for example
            // with back.
            mLoadingDialog.setCancelable(isCancelable);

            Tasks.execUI(new MyTask(0, mLoadingDialog, "loading"));
        }
    }



    protected void showLoadingDialog(String message)
    {
        if (mLoadingDialog == null)
        {
            mLoadingDialog = new LoadingDialog();

            Bundle args = new Bundle();
            // The text travels in the fragment's arguments under the key "message".
            args.putString("message", message);
            mLoadingDialog.setArguments(args);

            Tasks.execUI(new MyTask(0, mLoadingDialog, "loading"));
        }
    }

    protected void hideLoadingDialog()
    {
        // Passes the instance when known, else the tag, so a dialog restored after a
        // configuration change is found as well.
        Tasks.execUI(new MyTask(1, mLoadingDialog != null ? mLoadingDialog : "loading"));
    }

    /*************************************************************
     *
     * UI TASKS
     *
     ************************************************************/

    protected void showToast(String message)
    {
        // Id 2; MyTask shows nothing for a null or empty message.
        Tasks.execUI(new MyTask(2, message));
    }

    /*************************************************************
    *
    * LOCATION TASKS
    *
    ************************************************************/

    protected void execUI( int id, Object... args )
    {
        Tasks.execUI(new SelfTask(this, id, args));
    }

    protected void execUIDelayed( long msec, int id, Object... args )
    {
        Tasks.execUIDelayed(new SelfTask(this, id, args), msec);
    }

    /**
     * Returns the Future from Tasks.execBG, so a caller can wait for the background run or cancel
     * it.
     */
    protected Future<Void> execBG( int id, Object... args )
    {
        return Tasks.execBG(new SelfTask(this, id, args));
    }

    /**
     * Ids for runTask. They are separate from MyTask's ids 0 to 2, which its own switch handles.
     */
    private static final int OPERATE_LOCATION_REQUEST = 1000;
    private static final int OPERATE_ENTER_MANUAL_LOCATION = 2000;
    private static final int OPERATE_GET_UBER_PRODUCTS = 3000;
    private static final int OPERATE_TRIP_ADVISOR_PIXEL = 4000;

    /**
     * Uses the session location first. Only when that is null does it ask Google for the last
     * device location, convert it and cache it in the session, so later calls skip Google.
     */
    private void runTaskLocationRequest(Object... args)
    {
        // *********************************
        // get last location and post it
        // *********************************

        Location lastLocation = Data.appSession().getLocation();

        if (lastLocation == null)
        {
            android.location.Location location = getGoogleHelper().getLastLocation();
            if (location != null)
            {
                // set to session
                lastLocation = GoogleUtil.parseGoogleLocation(this, location);
                Data.appSession().setLocation(lastLocation);
            }
        }

        // When neither the session nor Google has a location, the chain stops here.
        if (lastLocation != null)
            execBG(OPERATE_GET_UBER_PRODUCTS, lastLocation);
    }

    private void runTaskGetUberProducts(Object... args)
    {
        // A null first argument leaves the session's Uber flag untouched; a missing argument
        // throws an exception.
        if (args[0] != null)
        {
            Location location = (Location) args[0];

            // Set to true for any non-null location that reaches this method.
            Data.appSession().setUberAvailable(true);
        }
    }

    /**
     * UI-thread task for dialog and toast work, chosen by id: 0 shows a (fragment, tag) pair, 1
     * hides by fragment or tag, and 2 shows a toast for a message.
     */
    private class MyTask extends Task<Void>
    {
        private int     m_id;
        private Object[] m_args;

        public MyTask( int id, Object... args )
        {
            m_id = id;
            m_args = args;
        }

        @Override
        public Void execute() throws Exception
        {
            // Any exception, such as a bad cast of an argument or a failing fragment call, is
            // printed and swallowed, and the task returns null.
            try
            {
                switch (m_id)
                {
                case 0:
                    runTaskShowDialog(m_args);
                    break;
                case 1:
                    runTaskHideDialog(m_args);
                    break;
                case 2:
                    showToast(m_args);
                    break;
                // Unknown ids do nothing.
                default:
                    break;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            return null;
        }

        private void showToast(Object... args)
        {
            String message = (String) args[0];

            if (!TextUtils.isEmpty(message))
                Toast.makeText(YPActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        private void runTaskShowDialog(Object... args)
        {
            // obtain args
            Fragment fragment = (Fragment) args[0];
            // The tag is used both to look for a duplicate and to add the fragment.
            String tag = (String) args[1];

            // get active fragment manager for specified tag
            FragmentManager fm = getActiveFragmentManager();

            // Without the tracker fragment there is no manager, and the dialog is quietly dropped.
            if (fm == null)
                return;

            // check if fragment is already added
            Fragment f = fm.findFragmentByTag(tag);

            // An existing fragment under the tag wins. Example: a second showMessageDialog while
            // the first "message" dialog is open shows nothing.
            if ((f != null) && f.isAdded())
                return;

            // show fragment
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(fragment, tag);
            // Allowing state loss lets the commit go through after onSaveInstanceState without
            // throwing; a dialog committed then may not be restored.
            ft.commitAllowingStateLoss();
        }

        private void runTaskHideDialog(Object... args)
        {
            // The argument is either a tag, looked up through the tracker's manager, or the
            // fragment instance itself; any other type leaves fragment null, and nothing is
            // dismissed.
            Object obj = args[0];
            // Only a DialogFragment is dismissed. mLoadingDialog is cleared only when the tag is
            // "loading", which lets the next showLoadingDialog create a new dialog.
            Fragment fragment = null;

            // find fragment with specified tag
            if (obj instanceof String)
            {
                FragmentManager fm = getActiveFragmentManager();

                if (fm == null)
                    return;

                fragment = fm.findFragmentByTag((String) obj);
            }

            // find fragment with specified instance
            else if (obj instanceof Fragment)
                fragment = (Fragment) obj;

            // check if fragment was found
            if (fragment != null)
                // check if fragment is dialog
                if (fragment instanceof DialogFragment)
                {
                    // dismiss dialog
                    ((DialogFragment) fragment).dismiss();

                    // dialog fragment's tag is loading dialog
                    if ("loading".equals(fragment.getTag()))
                    {
                        // clear the loading dialog reference
                        mLoadingDialog = null;
                    }
                }
        }
    }

    @Override
    public void runTask( int id, Object... args )
    {
        // Called for every SelfTask made by execUI, execUIDelayed or execBG; ids without a case
        // are ignored.
        switch (id)
        {
        case OPERATE_LOCATION_REQUEST:
            runTaskLocationRequest(args);
            break;

        case OPERATE_ENTER_MANUAL_LOCATION:
            enterManualLocation(args);
            break;

        case OPERATE_GET_UBER_PRODUCTS:
            runTaskGetUberProducts(args);
            break;
        case OPERATE_TRIP_ADVISOR_PIXEL:
            runTaskLoadTrackingPixel();
            break;
        default:
            break;
        }
    }

    private void runTaskLoadTrackingPixel(){

        // The pixel URL comes from string resources, and any failure in building or running the
        // tracking task is printed only.
        String pixelUrl = getResources().getString(R.string.ta_tracking_pixel_url);
        try{
            TripAdvisorTrackingTask trackTask = new TripAdvisorTrackingTask(pixelUrl);
            trackTask.execute();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Takes one Boolean argument; a missing or null argument throws, and the catch below ends the
     * method without a search.
     */
    private void enterManualLocation(Object... args)
    {
        try
        {
            boolean showDialog = (Boolean) args[0];

            if (showDialog)
            {
                // If a dialog is already in the foreground, the method returns before the search,
                // so a second flow is not started on top of the first one.
                DialogTask dlgTask = new DialogTask(this);

                // if dialog is already in foreground - return
                if (dlgTask.isDialogInForeground())
                    return;

                dlgTask.setDialog(EnterManualLocationDialog.class);
                dlgTask.execute();
            }

            // start the search intent and retrieve the manual location
            ActivityResultTask arTask = new ActivityResultTask(this);
            SearchIntent intent = new SearchIntent(this);
            // Sets the search screen to location search.
            intent.setSearchTypeLocation();
            arTask.setIntent(intent);
            // Returns the result of the started search activity as a code and an Intent.
            ActivityResultTask.ActivityResult arResult = arTask.execute();

            // A cancelled search or one that returns no data leaves the session location
            // unchanged.
            if ((arResult.code == Activity.RESULT_OK) && (arResult.data != null))
            {
                Location location = arResult.data.getParcelableExtra("location");
                // The extra is stored even when it is null, which replaces the session location
                // with null; only a non-null location goes on to the Uber step.
                Data.appSession().setLocation(location);

                if (location != null)
                    execBG(OPERATE_GET_UBER_PRODUCTS, Data.appSession().getLocation());
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
