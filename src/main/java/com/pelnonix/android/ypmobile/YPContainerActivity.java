/*
 * Wraps each subclass's layout in a drawer-based root that holds a content frame and an optional
 * bottom navigation bar, and keeps a list of launch intents for each bottom tab in the shared app
 * session. onCreate builds the root, finds the toolbar and appends the activity's own intent to
 * the list of the current tab. onDestroy and forced-close intents remove entries by short class
 * name. Tab taps, soft back and forced closes reuse the stored intents with reorder-to-front
 * flags, so running activities come forward instead of being recreated. Toolbar helpers set up
 * back and cancel buttons, titles, a spinner and the primary menu item, and a nested task class
 * uploads saved reviews, asks for a location and shows the verification dialog off the main
 * thread.
 */
package com.pelnonix.android.ypmobile;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.task.ActivityResultTask;
import com.pelnonix.android.task.DialogTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.task.Tasks;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.adapters.SimpleSpinnerAdapter;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.data.RatingAttribute;
import com.pelnonix.android.ypmobile.data.Review;
import com.pelnonix.android.ypmobile.data.Session;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.dialog.ResendEmailConfirmationDialog;
import com.pelnonix.android.ypmobile.enums.ToolbarLogScreen;
import com.pelnonix.android.ypmobile.enums.ToolbarMenuItem;
import com.pelnonix.android.ypmobile.exception.HttpTaskResponseException;
import com.pelnonix.android.ypmobile.favorite.FavoritesActivity;
import com.pelnonix.android.ypmobile.intent.CouponSRPIntent;
import com.pelnonix.android.ypmobile.intent.HomeIntent;
import com.pelnonix.android.ypmobile.intent.ProfileIntent;
import com.pelnonix.android.ypmobile.intent.SRPIntent;
import com.pelnonix.android.ypmobile.intent.SearchIntent;
import com.pelnonix.android.ypmobile.log.BottomNavigationLogging;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.log.ToolbarLogging;
import com.pelnonix.android.ypmobile.task.SubmitReviewTask;
import com.pelnonix.android.ypmobile.util.CustomSpinner;
import com.pelnonix.android.ypmobile.util.LocalStorageUtil;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpResponseException;

/**
 * For the bottom bar to exist, mEnableBottomBar must already be true when this class's onCreate
 * runs, so a subclass calls enableBottomBar or setCurrentBottomNavId before super.onCreate. Once
 * the root view is built, setting the flag no longer adds the bar frame.
 */
public abstract class YPContainerActivity extends YPActivity
{
    /**
     * DrawerLayout returned by createRootView. Child 0 is the content frame, and child 1 exists
     * only when the bar was enabled at creation and hosts the inflated bottom navigation layout.
     */
    private ViewGroup mRootView;
    /**
     * Stays null unless setBottomNavView ran in onCreate. onResume and onPause check it before
     * attaching or detaching the keyboard listener, and the keyboard callbacks rely on it being
     * set.
     */
    private BottomNavigationView mBottomNavigationView;
    private MySessionListener mSessionListener;

    /**
     * Read by createRootView, setContentView(int) and onCreate. Only enableBottomBar sets it, and
     * setCurrentBottomNavId calls enableBottomBar.
     */
    private boolean mEnableBottomBar;
    /**
     * Keyboard state from the last global layout pass. onKeyboardShown and onKeyboardHidden fire
     * only when a new pass disagrees with it.
     */
    private boolean mKeyboardVisible;
    /**
     * When true, onKeyboardHidden leaves the bar hidden and does not restore the content padding.
     */
    private boolean mHideNavBar;
    /**
     * Set in onNewIntent on API 24 and later when the delivered intent carries
     * FLAG_ACTIVITY_REORDER_TO_FRONT. finish reads it to decide whether to move the task to the
     * front.
     */
    private boolean mIsReorderedToFront;
    /**
     * When true, onBackClickListener only finishes the activity and skips the tab-stack navigation
     * in onSoftBackPressed. The enableToolbarBackArrowButton and isXIcon variants set it.
     */
    private boolean mActionBarToolbarXIcon;
    private Toolbar mActionBarToolbar;
    /**
     * Spinner found and configured by getToolbarSpinner. The delayed runnable there reads it to
     * size the drop-down.
     */
    private CustomSpinner mSpinner;

    /**
     * Scene transition options rebuilt in each onStart. startActivityWithAnimation needs them, so
     * it must not be called before the first onStart.
     */
    private ActivityOptions activityOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // YPActivity's setup runs first, before the custom root replaces the window content.
        super.onCreate(savedInstanceState);
        // Calls the superclass setContentView directly, because this class's own overrides insert
        // into getContentView, which reads mRootView. The field is assigned inside the call, so it
        // is set before any override can run.
        super.setContentView(mRootView = createRootView());
        // The root holds only empty frames at this point. Each setContentView override repeats
        // this lookup after inflating, so a toolbar in the subclass layout is found then. Once a
        // toolbar is found it stays cached.
        getActionBarToolbar();

        if (mEnableBottomBar)
        {
          // Inflates into child 1 of the root. That child exists only because createRootView saw
          // the same flag as true.
          setBottomNavView(R.layout.bottom_nav_view);
        }

      // Listen for session changes
      mSessionListener = new MySessionListener();
      // Paired with removeListener in onDestroy, so the session does not keep a reference to a
      // destroyed activity.
      Data.appSession().addListener(mSessionListener);

      // Appends only when the session has a current tab (nonzero id) and this launch is not
      // FLAG_ACTIVITY_NO_HISTORY, which the system keeps out of the task's history. The tab is
      // whichever the session marks as current, not one tied to this activity's class. For
      // example, opening a detail screen while search is current turns search's list [SRP] into
      // [SRP, Detail].
      if(getCurrentBottomNavId() != 0 && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) == 0 ){
        HashMap<Integer,ArrayList<Intent>> bottomStack = Data.appSession().getBottomNavigationStack();
        ArrayList<Intent> intents = bottomStack.get(getCurrentBottomNavId());
        if(intents == null){
          intents = new ArrayList<>();
        }
        // Appending at the end makes the last element the top of the tab. onSoftBackPressed and
        // launchActivity depend on that order.
        intents.add(intents.size(),getIntent());
        bottomStack.put(getCurrentBottomNavId(),intents);
        // Writes the updated map back through the session setter so the session holds the new
        // list.
        Data.appSession().setBottomNavigationStack(bottomStack);
      }


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Built from this activity in every onStart, so each start gets fresh transition options
        // for startActivityWithAnimation.
        activityOptions = ActivityOptions.makeSceneTransitionAnimation(this);
    }

    public void startActivityWithAnimation(Intent intent) {
        // Passes the scene transition bundle so the started activity can run a shared-element
        // transition from this one.
        startActivity(intent, activityOptions.toBundle());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregisters the listener added in onCreate.
        Data.appSession().removeListener(mSessionListener);
        // Matching is by short class name only. If a tab holds two entries of this activity's
        // class, the earliest one is removed, whichever instance is being destroyed.
        removeIntentFromMap(getIntent().getComponent().getShortClassName());
    }

    /**
     * Scans every tab list and drops at most one matching entry from each, so an activity recorded
     * under several tabs is removed from all of them.
     */
    private void removeIntentFromMap(String className){
      // The fixed set of tabs that get cleaned. A list stored under any other id is never touched
      // here.
      int[] bottomNavIds = new int[] {R.id.action_home, R.id.action_search, R.id.action_coupon, R.id.action_favorites, R.id.action_mystuff};
      HashMap<Integer,ArrayList<Intent>> bottomStack = Data.appSession().getBottomNavigationStack();
       for(int navId:bottomNavIds){
         if(bottomStack.containsKey(navId)){
           ArrayList<Intent> intents = bottomStack.get(navId);
             if(intents != null && intents.size() > 0){
               for(int i = 0;i< intents.size();i++){
                 // Stops at the first match in each list. Later duplicates of the same class stay
                 // until another removal.
                 if(intents.get(i).getComponent().getShortClassName().equals(className)){
                   intents.remove(i);
                   break;
                 }
               }
               // Puts the same list back under its id. Unlike onCreate, this method does not call
               // the session setter.
               bottomStack.put(navId,intents);
             }
         }
       }
    }

  @Override
    protected void onResume()
    {
        super.onResume();
      // Records the resumed activity's simple class name for bottom navigation logging, so later
      // tab taps are logged against the screen in front.
      BottomNavigationLogging.setActivity(getClass().getSimpleName());

        if (mBottomNavigationView != null)
        {
            // Attached on every resume and detached on every pause, so keyboard detection runs
            // only while this activity is in the foreground and is never registered twice.
            getContentView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutKeyboardVisibilityListener);
            // Makes the session's current tab follow the item checked in this activity's bar.
            // Returning to a screen from another tab therefore restores its tab. If nothing is
            // checked the id becomes 0, which stops onCreate from recording later activities.
            setCurrentBottomNavId(getSelectedItem(mBottomNavigationView));
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (mBottomNavigationView != null)
        {
            getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutKeyboardVisibilityListener);
        }
    }

    @Override
    public void finish() {
      super.finish();
      // Applies only on API 24 and later, and only when other activities lie below this one in the
      // task.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !isTaskRoot()){
        // Only for activities that were brought forward by a reorder-to-front intent. After such
        // an activity finishes, its task is moved to the front again without counting as a user
        // action.
        if(mIsReorderedToFront){
          ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
          // Moves the current task to the front
          am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
        }

      }
    }

    /*
    * Removes the given activity from the current tab's stack and brings the remaining one to the front
    * */
    private void updateBackStack(Intent intent){
      HashMap<Integer,ArrayList<Intent>> bottomStack = Data.appSession().getBottomNavigationStack();
      ArrayList<Intent> intents = bottomStack.get((getCurrentBottomNavId()));
      // A tab with no stored list is skipped, so no activity is relaunched.
      if(intents != null){
        String className = intent.getComponent().getShortClassName();
        if(intents.size() > 0){
          for(int i = 0; i < intents.size();i++){
            if(intents.get(i).getComponent().getShortClassName().equals(className)){
              // Removes the first entry with the closing activity's class name, the same rule
              // removeIntentFromMap uses.
              intents.remove(i);
              break;
            }
          }
          bottomStack.put(getCurrentBottomNavId(),intents);
        }
        // Relaunches the tab's last remaining entry only when exactly one is left. For example,
        // clearBackStack on [Home, A, B] sends forced closes to A and B. When A handles its intent
        // the list becomes [Home, B] and nothing is relaunched. When B handles its intent the list
        // becomes [Home], so Home is brought to the front.
        if(intents.size() == 1){
          Intent lastIntent = intents.get(intents.size()-1);
          lastIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          // The flags come from the incoming forced-close intent, not from the stored one, and
          // setFlags replaces all flags. The reorder flag added just above survives only because
          // forceActivityToFinish puts FLAG_ACTIVITY_REORDER_TO_FRONT on the forced intent.
          // SINGLE_TOP is added and CLEAR_TOP removed, so activities above the target are not
          // destroyed.
          int flags = (intent.getFlags() | Intent.FLAG_ACTIVITY_SINGLE_TOP) & ~ Intent.FLAG_ACTIVITY_CLEAR_TOP;
          lastIntent.setFlags(flags);
          startActivity(lastIntent);
        }
      }
    }

    @Override
    protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);


      // Forced-close intents come from forceActivityToFinish. The activity removes itself from the
      // tab list and may bring the tab's root forward, then finishes. It returns early, so the
      // closing intent is never stored.
      if(intent.getBooleanExtra("forceCloseActivity",false)){
          updateBackStack(intent);
          finish();
          return;
      }
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

        // FLAG_ACTIVITY_REORDER_TO_FRONT is a single positive bit, so a nonzero masked value means
        // the flag is present.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) > 0) {
            mIsReorderedToFront = true;
        }
      }
      HashMap<Integer,ArrayList<Intent>> bottomStack = Data.appSession().getBottomNavigationStack();
      // Uses the session's current tab, which may differ from the tab under which this activity
      // was first recorded. If that tab has no list, nothing is updated.
      ArrayList<Intent> intents = bottomStack.get((getCurrentBottomNavId()));
        if(intents == null){
          return;
        }
        String className = intent.getComponent().getShortClassName();
        for(int i = 0; i < intents.size();i++){
          if(intents.get(i).getComponent().getShortClassName().equals(className)){
            // Replaces the stored entry of the same class with the newly delivered intent. A later
            // relaunch from the stack then carries the latest extras instead of the ones from the
            // first launch.
            intents.set(i,intent);
            bottomStack.put(getCurrentBottomNavId(),intents);
            Data.appSession().setBottomNavigationStack(bottomStack);
            break;
          }
        }
        return;
    }

    /**
     * Finds the toolbar lazily and installs it as the support action bar once. While the current
     * layout lacks toolbar_actionbar it returns null, and each call tries again.
     */
    public Toolbar getActionBarToolbar()
    {
        if (mActionBarToolbar == null)
        {
            mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (mActionBarToolbar != null)
                setSupportActionBar(mActionBarToolbar);
        }
        return mActionBarToolbar;
    }

    /**
     * Returns null when no toolbar has been found. Otherwise it shows the spinner in place of the
     * action bar title, wires the listener and an adapter over the given items, and selects index
     * 0.
     */
    public CustomSpinner getToolbarSpinner(CustomSpinner.CustomSpinnerEventListener spinnerListener, String[] items)
    {
        if (this.mActionBarToolbar != null)
        {
            this.mActionBarToolbar.findViewById(R.id.toolbar_spinner).setVisibility(View.VISIBLE);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            mSpinner = (CustomSpinner) findViewById(R.id.toolbar_spinner);
            mSpinner.setListener(spinnerListener);

            SimpleSpinnerAdapter spinnerAdapter = new SimpleSpinnerAdapter(this, items);
            mSpinner.setSelection(0);
            mSpinner.setAdapter(spinnerAdapter);
            // Waits 50 ms so the spinner has been laid out and its width is known, then makes the
            // drop-down match that width. If the width is still 0, the drop-down keeps its default
            // width.
            mSpinner.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mSpinner.getWidth() > 0)
                        mSpinner.setDropDownWidth(mSpinner.getWidth());
                }
            }, 50);


            // Below Lollipop the drop-down is shifted up by 60 dp, converted to pixels for the
            // current screen.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                mSpinner.setDropDownVerticalOffset(ViewUtil.convertDp(-60, this));
            }

            return mSpinner;
        }

        return null;
    }

    /**
     * Recolors only the toolbar menu's first item, by wrapping its current title in a span that
     * covers the whole text. The menu must have at least one item, for example after
     * onCreateOptionsMenu has inflated toolbar_menu.
     */
    public void setToolbarMenuItemTextColor(int textColor)
    {
        if (this.mActionBarToolbar != null)
        {
            String text = this.mActionBarToolbar.getMenu().getItem(0).getTitle().toString();
            SpannableString styled = new SpannableString(text);
            styled.setSpan(new ForegroundColorSpan(textColor), 0, styled.length(), 0);
            this.mActionBarToolbar.getMenu().getItem(0).setTitle(styled);
        }
    }

    /**
     * Hiding also clears the navigation icon, but showing does not restore it. After showing, one
     * of the enableToolbarBackButton variants must set the icon again.
     */
    public void showToolbarDefaultItems(boolean display)
    {
        if (display)
        {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);

        }
        else
        {
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mActionBarToolbar.setNavigationIcon(null);
        }
    }

    public void hideDefaultToolbarTitle()
    {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * The id must belong to a view inside the toolbar, because the lookup result is used without a
     * null check.
     */
    public void hideDualActionToolBarItem(int resId)
    {
        if (mActionBarToolbar != null)
            mActionBarToolbar.findViewById(resId).setVisibility(View.GONE);
    }

    /**
     * Empty or null text keeps the button's current label, and a null listener keeps its current
     * click handler. A given listener is always passed through LogClickListener.get, unlike the
     * doNotLog overload below.
     */
    public void showDualActionToolBarItem(int resId, String text, View.OnClickListener clickListener)
    {
        if (mActionBarToolbar != null)
        {
            TextView toolbarTextButton = (TextView) mActionBarToolbar.findViewById(resId);
            toolbarTextButton.setVisibility(View.VISIBLE);

            if (text != null && !text.isEmpty())
                toolbarTextButton.setText(text);

            if (clickListener != null)
                toolbarTextButton.setOnClickListener(LogClickListener.get(clickListener));
        }
    }

    /**
     * Same as the three-argument version, except doNotLog set to true attaches the listener
     * directly instead of through LogClickListener.get.
     */
    public void showDualActionToolBarItem(int resId, String text, View.OnClickListener clickListener, boolean doNotLog)
    {
        if (mActionBarToolbar != null)
        {
            TextView toolbarTextButton = (TextView) mActionBarToolbar.findViewById(resId);
            toolbarTextButton.setVisibility(View.VISIBLE);

            if (text != null && !text.isEmpty())
                toolbarTextButton.setText(text);

            if (clickListener != null)
            {
                if (doNotLog)
                    toolbarTextButton.setOnClickListener(clickListener);
                else
                    toolbarTextButton.setOnClickListener(LogClickListener.get(clickListener));
            }
        }
    }

    /**
     * Only a visible item changes. A missing or hidden view is ignored, so enabling a button that
     * is not shown has no effect until it is shown and enabled again.
     */
    public void setDualActionToolBarItemEnabled(int resId, boolean enable)
    {
        if (mActionBarToolbar != null)
        {
            TextView toolbarTextButton = (TextView) mActionBarToolbar.findViewById(resId);
            if (toolbarTextButton != null && toolbarTextButton.getVisibility() == View.VISIBLE)
            {
                toolbarTextButton.setEnabled(enable);
            }
        }
    }

    /**
     * The color argument is a color resource id, resolved through getResources().getColor, not a
     * packed ARGB value.
     */
    public void setDualActionToolBarItemColor(int resId, int color)
    {
        if (mActionBarToolbar != null)
        {
            TextView toolbarTextButton = (TextView) mActionBarToolbar.findViewById(resId);
            if (toolbarTextButton != null && toolbarTextButton.getVisibility() == View.VISIBLE)
            {
                toolbarTextButton.setTextColor(getResources().getColor(color));
            }
        }
    }

    /**
     * Uses the custom nav_cancel image button inside the toolbar layout instead of the toolbar's
     * own navigation icon, with a back arrow, the shared back handler and the fixed button size.
     */
    public void enableToolbarBackButtonSpinner()
    {
        if (mActionBarToolbar != null)
        {
            ((ImageButton) mActionBarToolbar.findViewById(R.id.nav_cancel)).setImageResource(R.drawable.ic_hdr_back);
            mActionBarToolbar.findViewById(R.id.nav_cancel).setVisibility(View.VISIBLE);
            mActionBarToolbar.findViewById(R.id.nav_cancel).setOnClickListener(onBackClickListener);
            resizeNavigationButton(mActionBarToolbar.findViewById(R.id.nav_cancel));
        }
    }

    /**
     * Also makes the toolbar visible. mActionBarToolbarXIcon is left unchanged, so the value set
     * by an earlier call (false at first) decides whether a tap navigates the tab stack.
     */
    public void enableToolbarBackButton()
    {
        if (mActionBarToolbar != null)
        {

            mActionBarToolbar.setVisibility(View.VISIBLE);
            mActionBarToolbar.setNavigationIcon(R.drawable.ic_hdr_back);
            // Connects the shared back handler, so a tap runs onSoftBackPressed unless the X-icon
            // flag is set, and then finishes.
            mActionBarToolbar.setNavigationOnClickListener(onBackClickListener);

        }
    }

    /**
     * Sets up the nav_cancel button of a toolbar view passed in by the caller, but does nothing
     * unless the activity toolbar exists. It clears the standard navigation icon so only the
     * custom button shows.
     */
    public void enableToolbarSearchBackButton(View toolbar)
    {
        if (mActionBarToolbar != null)
        {
            ((ImageButton) toolbar.findViewById(R.id.nav_cancel)).setImageResource(R.drawable.ic_hdr_back);
            toolbar.findViewById(R.id.nav_cancel).setOnClickListener(onBackClickListener);
            toolbar.findViewById(R.id.nav_cancel).setVisibility(View.VISIBLE);
            mActionBarToolbar.setNavigationIcon(null);
        }
    }

    /**
     * Shows the centered title at 20 sp and clears the standard toolbar title so the text is not
     * shown twice. A bold typeface is only ever applied here, never removed, so a later call with
     * fontBold false keeps an earlier bold.
     */
    public void reformToolbarTitle(String toolbarTitle, View toolbar, boolean fontBold)
    {
        if (mActionBarToolbar != null)
        {
            ((TextView) toolbar.findViewById(R.id.toolbar_center_title_item)).setText(toolbarTitle);
            ((TextView) toolbar.findViewById(R.id.toolbar_center_title_item)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            if (fontBold)
                ((TextView) toolbar.findViewById(R.id.toolbar_center_title_item)).setTypeface(Typeface.DEFAULT_BOLD);
            toolbar.findViewById(R.id.toolbar_center_title_item).setVisibility(View.VISIBLE);
            mActionBarToolbar.setTitle(null);
        }
    }

    /**
     * Same as reformToolbarTitle, except the centered title is set to 16 sp instead of 20 sp.
     */
    public void reformShowtimeToolbarTitle(String toolbarTitle, View toolbar, boolean fontBold)
    {
        if (mActionBarToolbar != null)
        {
            ((TextView) toolbar.findViewById(R.id.toolbar_center_title_item)).setText(toolbarTitle);
            ((TextView) toolbar.findViewById(R.id.toolbar_center_title_item)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            if (fontBold)
                ((TextView) toolbar.findViewById(R.id.toolbar_center_title_item)).setTypeface(Typeface.DEFAULT_BOLD);
            toolbar.findViewById(R.id.toolbar_center_title_item).setVisibility(View.VISIBLE);
            mActionBarToolbar.setTitle(null);
        }
    }

    /**
     * Removes every child of the toolbar and adds a freshly inflated toolbar_actionbar layout, so
     * any earlier spinner, title or buttons are lost. It sets the X-icon flag, so a tap only
     * finishes without tab-stack navigation.
     */
    public void enableToolbarBackArrowButton(int toolbarTitleResId)
    {
        if (mActionBarToolbar != null)
        {
            mActionBarToolbarXIcon = true;
            mActionBarToolbar.removeAllViews();
            // Inflated with no parent, so the root element's layout parameters from the XML are
            // dropped and addView falls back to the toolbar's default child parameters.
            View toolbar = getLayoutInflater().inflate(R.layout.toolbar_actionbar, null);
            ((ImageButton) toolbar.findViewById(R.id.nav_cancel)).setImageResource(R.drawable.ic_arrow_back);
            resizeNavigationButton(toolbar.findViewById(R.id.nav_cancel));
            toolbar.findViewById(R.id.nav_cancel).setOnClickListener(onBackClickListener);
            toolbar.findViewById(R.id.nav_cancel).setVisibility(View.VISIBLE);
            ((TextView) toolbar.findViewById(R.id.toolbar_center_title_item)).setText(getString(toolbarTitleResId));
            toolbar.findViewById(R.id.toolbar_center_title_item).setVisibility(View.VISIBLE);
            mActionBarToolbar.addView(toolbar);
        }
    }

    /**
     * Same rebuild as the single-argument overload, but the caller's listener replaces
     * onBackClickListener. The X-icon flag is still set, although only onBackClickListener reads
     * it.
     */
    public void enableToolbarBackArrowButton(int toolbarTitleResId, View.OnClickListener clickListener)
    {
        if (mActionBarToolbar != null)
        {
            mActionBarToolbarXIcon = true;
            mActionBarToolbar.removeAllViews();
            View toolbar = getLayoutInflater().inflate(R.layout.toolbar_actionbar, null);
            ((ImageButton) toolbar.findViewById(R.id.nav_cancel)).setImageResource(R.drawable.ic_arrow_back);
            resizeNavigationButton(toolbar.findViewById(R.id.nav_cancel));
            toolbar.findViewById(R.id.nav_cancel).setOnClickListener(clickListener);
            toolbar.findViewById(R.id.nav_cancel).setVisibility(View.VISIBLE);
            ((TextView) toolbar.findViewById(R.id.toolbar_center_title_item)).setText(getString(toolbarTitleResId));
            toolbar.findViewById(R.id.toolbar_center_title_item).setVisibility(View.VISIBLE);
            mActionBarToolbar.addView(toolbar);
        }
    }

    /**
     * Sets up the standard back button first. Then, only when setOnClick is true, the caller's
     * listener replaces the shared back handler.
     */
    public void enableToolbarBackButton(boolean setOnClick, View.OnClickListener clickListener)
    {
        enableToolbarBackButton();
        if (setOnClick && mActionBarToolbar != null)
        {
            mActionBarToolbar.setNavigationOnClickListener(clickListener);
        }
    }

    /**
     * true shows the cancel icon, and a tap only finishes. false shows the back icon, and a tap
     * runs onSoftBackPressed first and then finishes.
     */
    public void enableToolbarBackButton(boolean isXIcon)
    {
        if (mActionBarToolbar != null)
        {
            mActionBarToolbarXIcon = isXIcon;

            int iconToUse = isXIcon ? R.drawable.ic_hdr_cancel_white : R.drawable.ic_hdr_back;
            mActionBarToolbar.setNavigationIcon(iconToUse);
            mActionBarToolbar.setNavigationOnClickListener(onBackClickListener);
        }
    }

    /**
     * Same choice of icon and flag as enableToolbarBackButton(boolean), but applied to the
     * nav_cancel button of a caller-supplied toolbar view, with the standard navigation icon
     * cleared.
     */
    public void enableToolbarNavBackButton(boolean isXIcon, View toolbar)
    {
        if (mActionBarToolbar != null)
        {
            mActionBarToolbarXIcon = isXIcon;

            int iconToUse = isXIcon ? R.drawable.ic_hdr_cancel_white : R.drawable.ic_hdr_back;
            ((ImageButton) toolbar.findViewById(R.id.nav_cancel)).setImageResource(iconToUse);
            toolbar.findViewById(R.id.nav_cancel).setOnClickListener(onBackClickListener);
            toolbar.findViewById(R.id.nav_cancel).setVisibility(View.VISIBLE);
            mActionBarToolbar.setNavigationIcon(null);
        }
    }

    /**
     * Fixes the button at 32 by 25 dp with 7 dp of left padding. applyDimension multiplies by the
     * screen density and the cast truncates, so at density 2.0 the button is 64 by 50 px with 14
     * px of padding.
     */
    public void resizeNavigationButton(View button)
    {
        button.setLayoutParams(new Toolbar.LayoutParams(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics())
        ));
        button.setPadding(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics())
        );
    }

    /**
     * When the X-icon flag is false, onSoftBackPressed runs first and either brings the tab's
     * previous entry to the front or runs the default back handling. The keyboard is then hidden
     * through the clicked view, and finish is called in every case.
     */
    private final View.OnClickListener onBackClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (!mActionBarToolbarXIcon)
                onSoftBackPressed();

            AppUtil.hideVirtualKeyboard(YPContainerActivity.this, v);
            finish();
        }
    };

    /**
     * Treats the second-to-last entry of the current tab as the previous screen, because the last
     * entry is the top. For example, [Home, SRP, Detail] brings SRP to the front. With zero or one
     * entries it calls the superclass onBackPressed directly, which skips this class's override,
     * so the back click is logged exactly once, at the end.
     */
    public void onSoftBackPressed() {
      ArrayList<Intent> intents = Data.appSession().getBottomNavigationStack().get(Data.appSession().getCurrentBottomNavId());
      if(intents != null && intents.size() > 1){
        Intent lastIntent = intents.get(intents.size() - 2 );
        lastIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Here the flags come from the stored intent itself, so the reorder flag added just before
        // is kept. CLEAR_TOP is removed so activities above the target survive.
        int flags = (lastIntent.getFlags() | Intent.FLAG_ACTIVITY_SINGLE_TOP) & ~ Intent.FLAG_ACTIVITY_CLEAR_TOP;
        lastIntent.setFlags(flags);
        startActivity(lastIntent);

      }else {
        super.onBackPressed();
      }
      logBackButtonClick();
    }

    @Override
    public void onBackPressed()
    {
        // Logs before the default back handling runs. onSoftBackPressed logs on its own path
        // instead of going through this method.
        logBackButtonClick();
        super.onBackPressed();
    }

    /**
     * The screen name comes from the toolbar's toolbar_log_screen_string tag, and a
     * toolbar_log_screen_enum tag overrides it when present. With no toolbar, or neither tag,
     * nothing is logged. Otherwise the same name goes to both toolbar click loggers.
     */
    private void logBackButtonClick()
    {
        if (mActionBarToolbar != null)
        {
            String csString = (String) mActionBarToolbar.getTag(R.id.toolbar_log_screen_string);
            ToolbarLogScreen toolbarLogScreenEnum = (ToolbarLogScreen) mActionBarToolbar.getTag(R.id.toolbar_log_screen_enum);
            if (toolbarLogScreenEnum != null && toolbarLogScreenEnum.toString() != null)
                csString = toolbarLogScreenEnum.toString();
            if (csString != null)
            {
                Log.ypcstToolbarClick(YPContainerActivity.this, ToolbarLogging.logYPCSTBackClick(csString));
                Log.admsToolbarClick(YPContainerActivity.this, ToolbarLogging.logADMSBackClick(csString));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        if (mActionBarToolbar != null)
        {
            // The toolbar's untagged default tag holds the ToolbarMenuItem to show. Without it,
            // menu_item_primary keeps whatever visibility toolbar_menu gives it.
            ToolbarMenuItem itemToUse = (ToolbarMenuItem) mActionBarToolbar.getTag();
            if (itemToUse != null)
            {
                // Each case makes the same primary item visible with a different title, and some
                // cases also set an icon. The map and list cases use literal titles instead of
                // string resources.
                switch (itemToUse)
                {
                    case MENU_ITEM_CLEAR:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.clear_all));
                        break;
                    case MENU_ITEM_DELETE:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.delete));
                        break;
                    case MENU_ITEM_EDIT:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.edit));
                        break;
                    case MENU_ITEM_RATE:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.rate));
                        break;
                    case MENU_ITEM_SUBMIT:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.submit));
                        break;
                    case MENU_ITEM_SAVE:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.save));
                        break;
                    case MENU_ITEM_ADD_TEXT:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.add));
                        break;
                    case MENU_ITEM_ADD_ICON:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.add)).setIcon(R.drawable.ic_add_normal_white);
                        break;
                    case MENU_ITEM_ADD_PHOTO:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.add)).setIcon(R.drawable.ic_add_photo_icon);
                        break;
                    case MENU_ITEM_DONE:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.done));
                        break;
                    case MENU_ITEM_INFO:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.info));
                        break;
                    case MENU_ITEM_NEXT:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.next));
                        break;
                    case MENU_ITEM_3DOT_ICON:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.more_options)).setIcon(R.drawable.ic_hdr_more);
                        break;
                    case MENU_ITEM_SHARE_ICON:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.share)).setIcon(R.drawable.ic_share);
                        break;
                    case MENU_ITEM_INVITE_ICON:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.invite)).setIcon(R.drawable.ic_hdr_invite);
                        break;
                    case MENU_ITEM_SETTING:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.settings)).setIcon(R.drawable.ic_hdr_setting);
                        break;
                    case MENU_ITEM_MAP:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle("Map").setIcon(R.drawable.ic_hdr_map);
                        break;
                    case MENU_ITEM_LIST:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle("List").setIcon(R.drawable.ic_hdr_list);
                        break;
                }
            }
        }
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    /**
     * Detects the soft keyboard by comparing the visible window frame with the root view height.
     * With a 1920 px root and a visible bottom of 1100, the keypad is 820 px, above the 288 px
     * threshold (15%), so the keyboard counts as shown. A bottom of 1794 leaves 126 px, which
     * counts as hidden.
     */
    public ViewTreeObserver.OnGlobalLayoutListener mLayoutKeyboardVisibilityListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {

        @Override
        public void onGlobalLayout()
        {

            Rect r = new Rect();
            View contentView = getContentView();
            contentView.getWindowVisibleDisplayFrame(r);
            int screenHeight = contentView.getRootView().getHeight();

            // r.bottom is the position above soft keypad or device bottom.
            int keypadHeight = screenHeight - r.bottom;

            boolean showing = (keypadHeight > screenHeight * 0.15);
            // The callbacks fire only on a change, but the stored state is updated on every layout
            // pass.
            if (mKeyboardVisible != showing)
            {
                if (showing)
                    onKeyboardShown();
                else
                    onKeyboardHidden();
            }
            mKeyboardVisible = showing;
        }
    };

    /**
     * Drops the bottom padding that reserves room for the bar and hides the bar. This relies on
     * the bar view existing, which holds because the listener is attached only when it does.
     */
    private void onKeyboardShown()
    {
        // Hide nav bar
        getContentView().setPadding(0, 0, 0, 0);
        mBottomNavigationView.setVisibility(View.GONE);
    }

    /**
     * Unless mHideNavBar is set, restores the nav_bar_height padding and shows the bar 10 ms
     * later, after posting to the main thread's queue.
     */
    private void onKeyboardHidden()
    {
        // Show nav bar
        if (!mHideNavBar)
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    getContentView().setPadding(0, 0, 0, getBottomNavHeight());
                    mBottomNavigationView.setVisibility(View.VISIBLE);
                }
            }, 10);
        }
    }

    /**
     * Builds a DrawerLayout with a match-parent content frame at index 0 and, only when the bar is
     * enabled, a wrap-content frame at index 1. getContentView and getBottomNavView depend on
     * those indexes.
     */
    private ViewGroup createRootView()
    {
        // Create content view
        ViewGroup contentView = new FrameLayout(this);
        {
            // The (0, 0) size is replaced on the next lines. No gravity is set, so DrawerLayout
            // does not treat this child as a sliding drawer.
            ViewGroup.MarginLayoutParams lp = new DrawerLayout.LayoutParams(0, 0);
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            contentView.setLayoutParams(lp);
        }

        // Create bottom nav view
        ViewGroup bottomNavView;
        if (mEnableBottomBar)
        {
            bottomNavView = new FrameLayout(this);
            ViewGroup.MarginLayoutParams lp = new DrawerLayout.LayoutParams(0, 0);
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bottomNavView.setLayoutParams(lp);
        }
        else
        {
            bottomNavView = null;
        }

        // Create root view
        ViewGroup rootView = new DrawerLayout(this);
        rootView.addView(contentView);
        if (mEnableBottomBar)
            rootView.addView(bottomNavView);
        return rootView;
    }

    /**
     * Index 0 is always the content frame created in createRootView.
     */
    private ViewGroup getContentView()
    {
        return (ViewGroup) mRootView.getChildAt(0);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        // Clears the frame first, so each call replaces the previous layout instead of stacking on
        // it.
        ViewGroup contentView = getContentView();
        contentView.removeAllViews();
        // With a parent given, inflate attaches the layout and returns the parent, so view is the
        // content frame itself. The bar padding is therefore applied to the same frame that the
        // keyboard callbacks pad and unpad.
        View view = this.getLayoutInflater().inflate(layoutResID, contentView);
        if (mEnableBottomBar) view.setPadding(0, 0, 0, getBottomNavHeight());
        // Looks for the toolbar again now that the layout holding it has been inflated.
        getActionBarToolbar();
    }

    /**
     * Unlike the resource-id overload, this one adds no bottom padding for the bar.
     */
    @Override
    public void setContentView(View view)
    {
        ViewGroup contentView = getContentView();
        contentView.removeAllViews();
        contentView.addView(view);
        getActionBarToolbar();
    }

    /**
     * Same as the View overload, but attaches the view with the caller's layout parameters. No
     * bottom padding is added for the bar either.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        ViewGroup contentView = getContentView();
        contentView.removeAllViews();
        contentView.addView(view, params);
        getActionBarToolbar();
    }

    /**
     * Inflates the bar into frame 1, marks the inflated view with tag_deny_onclick, always shows
     * labels and adds 4 dp of vertical padding from Lollipop on. It checks the session's current
     * tab, whose id must exist in the bar's menu, or findItem returns null.
     */
    private void setBottomNavView(int navViewLayout)
    {
        ViewGroup bottomNavView = getBottomNavView();
        bottomNavView.removeAllViews();
        View navView = this.getLayoutInflater().inflate(navViewLayout, bottomNavView);
        mBottomNavigationView = navView.findViewById(R.id.bottom_navigation);
        navView.setTag(R.id.tag_deny_onclick, true);
        mBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavClickListener());
        mBottomNavigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mBottomNavigationView.setPadding(0, ViewUtil.convertDp(4, this), 0, ViewUtil.convertDp(4, this));

        //set the starting item selected
        if (getCurrentBottomNavId() != 0)
            mBottomNavigationView.getMenu().findItem(getCurrentBottomNavId()).setChecked(true);

        BottomNavigationLogging.setActivity(getClass().getSimpleName());
    }

    /**
     * Index 1 exists only when the bar was enabled in createRootView. Otherwise getChildAt returns
     * null.
     */
    private ViewGroup getBottomNavView()
    {
        return (ViewGroup) mRootView.getChildAt(1);
    }

    /**
     * The nav_bar_height dimension in pixels, truncated to an int. Both the content padding and
     * the keyboard callbacks use this value.
     */
    public int getBottomNavHeight()
    {
        return (int) getResources().getDimension(R.dimen.nav_bar_height);
    }

    /**
     * Also sets the bar flag, which only has a visible effect before super.onCreate builds the
     * root. The id is stored in the app session, so every activity of this class shares it.
     */
    public void setCurrentBottomNavId(int id)
    {
        enableBottomBar();
        Data.appSession().setCurrentBottomNavId(id);
    }

    public int getCurrentBottomNavId()
    {
        return Data.appSession().getCurrentBottomNavId();
    }

    /**
     * Returns the id of the first checked menu item, or 0 when none is checked.
     */
    private int getSelectedItem(BottomNavigationView navigation)
    {
        Menu m = navigation.getMenu();
        for (int i = 0; i < navigation.getMenu().size(); i++)
        {
            MenuItem mi = m.getItem(i);

            // check if view is checked
            if (mi.isChecked())
            {
                return mi.getItemId();
            }
        }
        return 0;
    }

    public void enableBottomBar()
    {
        mEnableBottomBar = true;
    }

    /**
     * Logs the tap by item id and then schedules the navigation. Returning false leaves the view's
     * checked item unchanged, so the highlighted tab is set by setBottomNavView in the activity
     * that comes forward.
     */
    private class BottomNavClickListener implements BottomNavigationView.OnNavigationItemSelectedListener
    {
        @Override
        public boolean onNavigationItemSelected(MenuItem item)
        {
            int id = item.getItemId();

            Log.admsAndYpcstViewClick(YPContainerActivity.this, id);

            launchActivity(item);

            return false;
        }
    }

  /**
   * Keeps index 0, the tab's root, and sends a forced-close intent to every later entry. The
   * entries are removed later, as each activity handles its intent in updateBackStack. When the
   * tab has no list, null is stored under its id.
   */
  private void clearBackStack(HashMap<Integer, ArrayList<Intent>> bottomStack, MenuItem item) {
      ArrayList<Intent> intents = bottomStack.get(item.getItemId());
      if(intents != null){
        for(int i = 1;i<intents.size();i++){
          forceActivityToFinish(intents.get(i));
        }
      }
    bottomStack.put(item.getItemId(),intents);
    Data.appSession().setBottomNavigationStack(bottomStack);
  }

  /**
   * The stored intent is changed in place. The extra triggers the early exit in onNewIntent, and
   * REORDER_TO_FRONT with SINGLE_TOP delivers it to the running instance. Clearing CLEAR_TOP keeps
   * other activities of the task alive.
   */
  private void forceActivityToFinish(Intent intent) {
      intent.putExtra("forceCloseActivity",true);
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
  }

  private void launchActivity(final MenuItem item)
    {
        // Posted with no delay, so navigation runs after the current item-selected callback has
        // returned.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                HashMap<Integer, ArrayList<Intent>> bottomStack = Data.appSession().getBottomNavigationStack();

                // Tapping the tab that is already current resets it to its root screen instead of
                // opening anything new.
                if (item.getItemId() == getCurrentBottomNavId())
                {
                  clearBackStack(bottomStack,item);
                }
                //could be empty
                else {
                      ArrayList<Intent> stackList = bottomStack.get(item.getItemId());
                      if(stackList!= null && stackList.size() > 0){
                       // The last entry is the top of the other tab, so switching tabs returns to
                       // where that tab was left.
                       Intent intent = stackList.get(stackList.size() - 1);
                        //we need to send the activity to the front
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        //clear out any duplicates
                        int flags = (intent.getFlags() | Intent.FLAG_ACTIVITY_SINGLE_TOP) & ~ Intent.FLAG_ACTIVITY_CLEAR_TOP;
                        // Here the flags come from the stored intent's own flags, so the reorder
                        // flag just added is kept and duplicates are avoided through SINGLE_TOP.
                        intent.setFlags(flags);
                        startActivity(intent);
                      }else{
                        // A tab with no stored entries starts its base screen.
                        launchBaseActivity(item);
                      }
                }
                // Records the tapped tab as current for all three paths, after the start request.
                // The next activity's onCreate then appends its intent to this tab.
                setCurrentBottomNavId(item.getItemId());

            }
        }, 0);
    }

    /**
     * Maps each of the five tab ids to its base screen. Any other id starts nothing.
     */
    private void launchBaseActivity(final MenuItem item) {
      switch (item.getItemId())
      {
          case R.id.action_home:
              startActivity(new HomeIntent(YPContainerActivity.this));
              break;
          case R.id.action_search:
              startSrp();
              break;
          case R.id.action_coupon:
              startCoupon();
              break;
          case R.id.action_favorites:
              startActivity(new Intent(YPContainerActivity.this, FavoritesActivity.class));
              break;
          case R.id.action_mystuff:
            startMyStuff();
            break;
      }
    }

    /**
     * When a previous search term exists, the search tab reopens results for that term and marks
     * them as the gas type when the last search was one. Otherwise it opens the search screen with
     * the scene transition, which requires onStart to have run.
     */
    private void startSrp()
    {
        if (!TextUtils.isEmpty(Data.srpSession().getLastSearchTerm()))
        {
            LocalyticsLogging.getInstance().startTime(1);
            SRPIntent srpIntent = new SRPIntent(YPContainerActivity.this);
            srpIntent.setSearchTerm(Data.srpSession().getLastSearchTerm());
            if (Data.srpSession().isGasSrp())
            {
                srpIntent.setSrpTypeGas();
            }
            startActivity(srpIntent);
        }
        else
        {
            startActivityWithAnimation(new SearchIntent(this));
        }
    }

    private void startCoupon()
    {
        startActivity(new CouponSRPIntent(this));
    }

    /**
     * Opens the user's own profile on its first tab (index 0).
     */
    private void startMyStuff()
    {
        ProfileIntent profileIntent = new ProfileIntent(this);
        profileIntent.setProfilePrivate();
        profileIntent.setSelectedTab(0);
        startActivity(profileIntent);
    }

    /**
     * Does nothing when signed out. Each saved review is uploaded in its own background task, and
     * each task removes its local copy once it is uploaded or refused as invalid (422). Any other
     * failure keeps it, so the next upload tries it again.
     */
    protected void uploadLocalReviews()
    {
        // if local reviews exist, upload them for the signed-in user
        if (Data.appSession().getUser() == null)
            return;

        // Each saved review gets its own background task. The tasks delete their entries from
        // local storage as they finish.
        HashMap<String, Review> map = LocalStorageUtil.getInstance().mSavedReviewMap;
        if (!map.isEmpty())
        {
            for (Map.Entry<String, Review> entry : map.entrySet())
            {
                String listingId = entry.getKey();
                Review review = entry.getValue();
                MyTask task = new MyTask(MyTask.TASK_UPLOAD_REVIEW, listingId, review);
                Tasks.execBG(task);
            }
        }

        // After the uploads are queued, stored unverified-photo data is cleared for verified users
        // only. Unverified users keep it.
        if (isAccountVerified())
            LocalStorageUtil.getInstance().clearUnverifiedPhotoData();
    }

    /**
     * True only when a user, that user's profile and its verified flag are all present.
     */
    public boolean isAccountVerified()
    {
        return (Data.appSession().getUser() != null &&
                Data.appSession().getUser().profile != null &&
                Data.appSession().getUser().profile.verified);
    }

    /**
     * Does nothing for signed-out or verified users. Otherwise a background task shows the
     * confirmation dialog and receives hideWelcome as a flag.
     */
    protected void showAccountVerification(boolean hideWelcome)
    {
        // show verify alert for unverified signed-in user
        if (Data.appSession().getUser() == null)
            return;

        if (!isAccountVerified())
        {
            MyTask task = new MyTask(MyTask.TASK_SHOW_VERIFY_ALERT, hideWelcome);
            Tasks.execBG(task);
        }
    }

    /**
     * The id picks one of four handlers in execute, and args are read by position for that id.
     * Upload takes a listing id String and a Review, the verify alert takes a boolean,
     * start-activity takes an Intent, and enter-location takes the Intent to open afterwards.
     */
    private class MyTask extends Task<Void>
    {
        /**
         * These ids are read only by the switch in execute, so their values only need to differ
         * from each other.
         */
        private static final int TASK_UPLOAD_REVIEW = 5;
        private static final int TASK_SHOW_VERIFY_ALERT = 4;
        private static final int TASK_START_ACTIVITY = 3;
        private static final int TASK_ENTER_LOCATION = 2;

        private final int m_id;
        private final Object[] m_args;

        MyTask(int id, Object... args)
        {
            m_id = id;
            m_args = args;
        }

        @Override
        public Void execute() throws Exception
        {
            try
            {
                switch (m_id)
                {
                    case TASK_ENTER_LOCATION:
                        runTaskEnterLocation(m_args);
                        break;

                    case TASK_START_ACTIVITY:
                        runTaskStartActivity(m_args);
                        break;

                    case TASK_SHOW_VERIFY_ALERT:
                        runTaskShowVerifyAlert(m_args);
                        break;

                    case TASK_UPLOAD_REVIEW:
                        runTaskUploadReview(m_args);
                        break;
                }
            }
            catch (Exception e)
            {
                // Any exception from a handler is printed and swallowed, so execute still returns
                // null and callers never see the failure.
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Builds the form fields for one review. The cast sends the rating as an int, so a
         * fractional rating such as 4.5 is sent as "4".
         */
        private void runTaskUploadReview(Object... args)
        {
            String listingId = (String) args[0];
            Review review = (Review) args[1];

            HashMap<String, Object> postParams = new HashMap<>();

            // add post params
            postParams.put("listing_id", listingId);
            postParams.put("ypid", review.business.impression.ypId);
            postParams.put("source", "YPMOBILE");
            postParams.put("request_id", review.businessRequestId);
            postParams.put("value", Integer.toString((int) (review.rating)));
            postParams.put("body", review.body);

            // The key pattern is filled with each attribute's id. An attribute with id 7 and score
            // 3 becomes "attribute[7]" = "3".
            addRatingAttributes(postParams, "attribute[%d]", review.ratingAttributes);

            // add access token
            if (Data.appSession().getUser() != null)
            {
                postParams.put("oauth_token", Data.appSession().getUser().accessToken.token);

                SubmitReviewTask httpTask = new SubmitReviewTask(YPContainerActivity.this);
                httpTask.setUserId(Data.appSession().getUser().profile.userId);
                httpTask.setPostParams(postParams);

                // execute task
                try
                {
                    // Only when this call returns without throwing is the local copy deleted, the
                    // success logged and a broadcast sent with true and the remaining count.
                    httpTask.execute();

                    logSubmitReviewSuccess();

                    LocalStorageUtil.getInstance().deleteLocalReview(listingId);
                    LocalyticsLogging.getInstance().eventLocalReviewSubmitted(review);
                    YPBroadcast.localReviewSubmitted(YPContainerActivity.this, true, LocalStorageUtil.getInstance().getNumLocalReviews(), listingId);
                }
                catch (HttpTaskResponseException e)
                {
                    // an exception occurred, run broadcast
                    if (((HttpResponseException) e).getStatusCode() == 422)
                    {
                        e.printStackTrace();
                        LocalStorageUtil.getInstance().deleteLocalReview(listingId);
                    }
                    else
                    {
                        e.printStackTrace();
                    }
                    YPBroadcast.localReviewSubmitted(YPContainerActivity.this, false, LocalStorageUtil.getInstance().getNumLocalReviews(), listingId);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    YPBroadcast.localReviewSubmitted(YPContainerActivity.this, false, LocalStorageUtil.getInstance().getNumLocalReviews(), listingId);
                }
            }
        }

        /**
         * Adds the user id to the click parameters only when a user with a non-empty id is signed
         * in, together with the fixed events value.
         */
        private void logSubmitReviewSuccess()
        {
            Bundle params = new Bundle();

            User user = Data.appSession().getUser();
            if (user != null && !TextUtils.isEmpty(user.profile.userId))
            {
                params.putString("user_id", user.profile.userId);
            }

            params.putString("events", "event10");

            Log.admsClick(YPContainerActivity.this, params);
        }

        private void addRatingAttributes(HashMap<String, Object> params, String key, RatingAttribute[] attributes)
        {
            for (RatingAttribute attr : attributes)
            {
                // The %d conversion needs an integer attribute id. Format throws for other types,
                // and execute catches it.
                String updatedKey = String.format(key, attr.id);
                params.put(updatedKey, Integer.toString(attr.score));
            }
        }

        /**
         * Opens the search screen in location mode and waits for its result inside this task. On
         * RESULT_OK with data, the returned location is stored in the session and the redirect
         * intent is queued on the UI thread. A cancel or missing data leaves everything unchanged.
         */
        private void runTaskEnterLocation(Object... args)
        {
            try
            {
                Intent redirectIntent = (Intent) args[0];

                ActivityResultTask httpTask = new ActivityResultTask(YPContainerActivity.this);
                SearchIntent searchIntent = new SearchIntent(YPContainerActivity.this);
                searchIntent.setSearchTypeLocation();
                httpTask.setIntent(searchIntent);

                // execute task
                ActivityResultTask.ActivityResult result = httpTask.execute();
                if (result.code == Activity.RESULT_OK && result.data != null)
                {
                    Location newLocation = result.data.getParcelableExtra("location");
                    Data.appSession().setLocation(newLocation);
                    Tasks.execUI(new MyTask(MyTask.TASK_START_ACTIVITY, redirectIntent));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        private void runTaskStartActivity(Object... args)
        {
            // Runs on whichever thread the task was queued on. The enter-location path queues it
            // with execUI.
            startActivity((Intent) args[0]);
        }

        private void runTaskShowVerifyAlert(Object... args)
        {
            // The dialog is skipped while one is already in the foreground, so repeated calls do
            // not stack alerts. Errors from showing it are only printed.
            boolean hideWelcome = (boolean) args[0];
            DialogTask dialogTask = new DialogTask(YPContainerActivity.this);

            if (!dialogTask.isDialogInForeground())
            {
                dialogTask.setDialog(ResendEmailConfirmationDialog.class);
                dialogTask.setFlag("hideWelcome", hideWelcome);

                try
                {
                    dialogTask.execute();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private class MySessionListener implements Session.Listener
    {
        @Override
        public void onSessionChanged(Session session, String propertyName)
        {
        }

    }


}
