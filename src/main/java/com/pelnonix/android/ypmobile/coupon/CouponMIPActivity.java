/*
 * Shows a swipeable pager of business coupons, taken from the launching intent or from the shared
 * CouponList, and keeps the toolbar title in step with the visible page. It shares the current
 * coupon as text, saves or removes coupons in MyBook through network tasks, and sends analytics
 * for views and clicks. m_dispCouponIdx is the state most of the code shares: the pager writes it,
 * and sharing, call tracking and logging read it to find the current coupon. Work is queued by
 * numeric codes that runTask sends to the matching private method, so a new task needs both a code
 * and a case there.
 */
package com.pelnonix.android.ypmobile.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnonix.android.libhelper.facebook.FacebookHelper;
import com.pelnonix.android.libhelper.facebook.IFBShareListener;
import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.ypmobile.YPBroadcast;
import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.bpp.BPPUtil;
import com.pelnonix.android.ypmobile.data.BusinessCoupon;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.FavoriteCategory;
import com.pelnonix.android.ypmobile.data.Session;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.session.MIPSession;
import com.pelnonix.android.ypmobile.intent.BPPIntent;
import com.pelnonix.android.ypmobile.intent.CouponMIPIntent;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.task.PhoneCallTrackingTask;
import com.pelnonix.android.ypmobile.task.ShortUrlTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookCouponsAddTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookCouponsDeleteTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookOrganizeGetTask;
import com.pelnonix.android.ypmobile.task.login.JoinLandingActivityTask;
import com.pelnonix.android.ypmobile.util.CouponList;
import com.pelnonix.android.ypmobile.util.LogUtil;
import com.pelnonix.android.ypmobile.util.PopupScreenBase;
import com.pelnonix.android.ypmobile.view.CouponView;
import com.pelnonix.android.ypmobile.view.WrapContentViewPager;
import com.pelnonix.androidtablet.ypmobile.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hosts the coupon pager and is its page-change listener, the click handler for toolbar and coupon
 * buttons, and a listener for MIP session, popup and MyBook add/remove callbacks.
 */
public class CouponMIPActivity extends YPContainerActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, IFBShareListener, Session.Listener, PopupScreenBase.OnPopupRemovedListener, CouponAddRemoveToMybookListener {

    /**
     * Coupons backing the pager; every lookup by m_dispCouponIdx assumes the index is inside this
     * array.
     */
    private BusinessCoupon[] coupons;
    /**
     * Index of the coupon on screen; it starts from the intent extra and is replaced on each
     * onPageSelected.
     */
    private int m_dispCouponIdx;
    /**
     * This flag and the four fields below are written to the saved-state Bundle, so they survive
     * activity recreation.
     */
    private boolean m_downloadingMyBookCategories;
    private boolean m_organizingMyBook;
    private ArrayList<FavoriteCategory> m_selectedCategories;
    /**
     * Bumped on each popup touch or removal and set to -1 in onDestroy.
     */
    private int m_organizingTimeoutFlag;
    private boolean m_fbShareInProgress;

    /**
     * When non-empty, onResume titles the screen with this category instead of the "n of m"
     * position.
     */
    private String mCouponCategory;
    private boolean mIsCategorySearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_mip);
        // Registered here and removed in onDestroy, so the session never holds a listener for a
        // destroyed activity.
        Data.mipSession().addListener(this);

        Intent i = getIntent();
        // getParcelableArrayExtra returns Parcelable[], which cannot be cast to BusinessCoupon[]
        // as a whole, so each element is cast into a new typed array.
        Parcelable[] coupons = i.getParcelableArrayExtra(CouponMIPIntent.KEY_COUPONS);
        if (coupons != null) {
            this.coupons = new BusinessCoupon[coupons.length];
            for (int j = 0; j < coupons.length; j++) {
                this.coupons[j] = (BusinessCoupon) coupons[j];
            }
        } else {
            // With no coupons in the intent the shared CouponList array is used directly, so
            // changes to its entries show here too.
            this.coupons = CouponList.getInstance().mBusinessCoupons;
        }

        // Defaults to 0; a value at or past coupons.length would make the later array lookups
        // throw.
        m_dispCouponIdx = i.getIntExtra(CouponMIPIntent.KEY_COUPON_INDEX, 0);
        this.mCouponCategory = i.getStringExtra(CouponMIPIntent.KEY_COUPON_CATEGORY);
        this.mIsCategorySearch = i.getBooleanExtra(CouponMIPIntent.KEY_IS_CATEGORY_SEARCH, false);
        // Only restored state fills these flags; on a fresh launch they keep their Java defaults
        // (false, null, 0).
        if (savedInstanceState != null) {
            m_downloadingMyBookCategories = savedInstanceState.getBoolean("downloadingMyBookCategories");
            m_organizingMyBook = savedInstanceState.getBoolean("organizingMyBook");
            m_selectedCategories = savedInstanceState.getParcelableArrayList("selectedCategories");
            m_organizingTimeoutFlag = savedInstanceState.getInt("organizingTimeoutFlag");
            m_fbShareInProgress = savedInstanceState.getBoolean("fbShareInProgress");
        }
        // onActivityResult adds to this list, so it must exist even when no saved list was
        // restored.
        if (m_selectedCategories == null) {
            m_selectedCategories = new ArrayList<>();
        }


        // Must run after coupons and m_dispCouponIdx are set, since the adapter and setCurrentItem
        // both read them.
        setupCouponPager();
        findViewById(R.id.custom_toolbar_share_action).setOnClickListener(this);
        findViewById(R.id.custom_toolbar_close_action).setOnClickListener(this);
        // The next/previous swipe hints are hidden 2000 ms after creation, so they show only
        // briefly on first display.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.coupon_detail_next_indicator_view).setVisibility(View.GONE);
                findViewById(R.id.coupon_detail_previous_indicator_view).setVisibility(View.GONE);
            }
        }, 2000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logged on every start, so returning to the activity records the impression again.
        logMyBookCollectionOpen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView tvTitle = (TextView) findViewById(R.id.custom_toolbar_actionbar_title);
        String title;

        // Example: category "Pizza" gives "Coupons & Deals - Pizza"; with no category and index 2
        // of 5 coupons the title is "Coupons & Deals - 3 of 5".
        if (!TextUtils.isEmpty(mCouponCategory)) {
            title = String.format("Coupons & Deals - %s", mCouponCategory);
            LocalyticsLogging.getInstance().eventPageView(getString(R.string.coupon_detail_pagename));
        } else {
            title = String.format("Coupons & Deals - %d of %d", m_dispCouponIdx + 1, coupons.length);
            LocalyticsLogging.getInstance().eventPageView(getString(R.string.bpp_coupon_detail_pagename));
        }
        // Logged on each resume for the coupon now shown; an empty coupons array would throw here.
        LocalyticsLogging.getInstance().eventCouponViewed(mCouponCategory, coupons[m_dispCouponIdx]);
        tvTitle.setText(title);
    }

    @Override
    protected void onDestroy() {
        Data.mipSession().removeListener(this);
        // The cached categories are cleared only on a real finish, not when the activity is
        // recreated after a configuration change.
        if (isFinishing()) {
            Data.mipSession().setMyBookCategories(null);
        }
        m_organizingTimeoutFlag = -1;
        super.onDestroy();
    }


    /**
     * The primary menu item starts the same share chooser as the toolbar share button.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_item_primary) {
            onClickShare();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onCreate, or the restored flags silently fall back to
        // defaults.
        super.onSaveInstanceState(outState);
        outState.putBoolean("downloadingMyBookCategories", m_downloadingMyBookCategories);
        outState.putBoolean("organizingMyBook", m_organizingMyBook);
        outState.putParcelableArrayList("selectedCategories", m_selectedCategories);
        outState.putInt("organizingTimeoutFlag", m_organizingTimeoutFlag);
        outState.putBoolean("fbShareInProgress", m_fbShareInProgress);
    }

    /**
     * The hardware menu key opens sharing instead of a menu; other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                onClickShare();

                return true;
        }

        return super.onKeyDown(keyCode, e);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // results not requested by this activity go to the facebook callback manager
        if (requestCode != 0 && requestCode != 1 && requestCode != 2) {
            // Codes 0, 1 and 2 are handled below; anything else is passed to Facebook so share
            // callbacks can complete.
            FacebookHelper.getInstance(this).getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }

        // Request 0 returns a picked category in the "category" extra; data must be non-null when
        // the result is RESULT_OK.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            FavoriteCategory category = data.getParcelableExtra("category");
            m_selectedCategories.add(category);

            // download the latest myBook structure
            execBG(24);
            m_downloadingMyBookCategories = true;
        }
    }

    /**
     * Builds the long URL from the current coupon's ypId and runs the shortener; execution
     * failures are only printed.
     */
    private void downloadShortUrl(String url) {
        ShortUrlTask shortUrlTask = new ShortUrlTask(this);
        String c = "http://www.yp.com/listings/mip/";
        c = c + coupons[m_dispCouponIdx].impression.ypId;

        shortUrlTask.setLongUrl(c);

        try {
            shortUrlTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showMyBookCouponToast(boolean isAdd) {
        // Code 23 runs runTaskShowToast, so the chosen message string is shown as a long toast.
        execUI(23,isAdd?getResources().getString(R.string.coupon_added_in_mybook):getResources().getString(R.string.coupon_removed_from_mybook));
    }

    /**
     * If no user is signed in, JoinLandingActivityTask runs and its returned user is checked
     * again; only a signed-in user leads to code 27, which gets the same params (intent and
     * optional request code).
     */
    private void runTaskSignInBeforeLaunch(Object... params) {
        try {
            User user = Data.appSession().getUser();

            if (user == null || !user.isSignedInToYP()) {
                JoinLandingActivityTask joinLandingActivityTask = new JoinLandingActivityTask(this);
                user = joinLandingActivityTask.execute();
            }
            if (user != null && user.isSignedInToYP()) {
                execUI(27, params);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void runTaskLaunchActivity(Object... params) {
        // params[0] must be an Intent; params[1], when given, must be an Integer request code.
        Intent intent = (Intent) params[0];

        int requestCode = -1;
        if (params.length > 1) {
            requestCode = (Integer) params[1];
        }

        // Example: params (intent, 0) start it for result with code 0, whose reply
        // onActivityResult handles; params (intent) alone give -1 and a plain startActivity.
        if (requestCode >= 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    private void runTaskShowSpinner(Object... params) {
        // true shows the loading throbber, false removes it from layout with GONE.
        boolean showSpinner = (Boolean)params[0];
        findViewById(R.id.coupon_mip_loading_throbber).setVisibility(showSpinner ? View.VISIBLE : View.GONE);
    }

    /**
     * Codes with no case (such as 1 or 22) are ignored without error.
     */
    public void runTask(int what, Object... params) {
        switch (what) {
            case 2: {
                updateCouponToMyBook(params);
                break;
            }
            case 3: {
                uploadCallTracking();
                break;
            }
            case 21: {
                downloadShortUrl((String) params[0]);
                break;
            }
            case 23: {
                runTaskShowToast(params);
                break;
            }
            case 24: {
                runTaskDownloadMyBookCategories(params);
                break;
            }
            case 27: {
                runTaskLaunchActivity(params);
                break;
            }
            case 26: {
                runTaskSignInBeforeLaunch(params);
                break;
            }
            case 29: {
                runTaskShowSpinner(params);
                break;
            }
        }
    }

    /* BusinessCoupon task */
    private void uploadCallTracking() {

        // Without a ypId there is nothing to tie the call to, so no tracking request is sent.
        if (coupons[m_dispCouponIdx].impression.ypId == null) {
            return;
        }

        PhoneCallTrackingTask phoneCallTrackingTask = new PhoneCallTrackingTask(this);
        phoneCallTrackingTask.setPhoneNumber(coupons[m_dispCouponIdx].phone);
        phoneCallTrackingTask.setYpId(coupons[m_dispCouponIdx].impression.ypId);

        try {
            phoneCallTrackingTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void runTaskShowToast(Object... params) {
        CharSequence toastMsg = (CharSequence) params[0];
        Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Fetches the saved MyBook collections and stores them, minus the one with code "coupons", in
     * the MIP session.
     */
    private void runTaskDownloadMyBookCategories(Object... params) {
        FavoriteCategory arrCategories[] = null;

        try {
            // download the latest saved info
            MyBookOrganizeGetTask task = new MyBookOrganizeGetTask(this);
            JSONObject j = task.execute();
            // A response without a "collections" array throws here and reaches the error dialog
            // below.
            arrCategories = FavoriteCategory.parseArray(j.getJSONArray("collections"));

            // get rid of the "coupons" category
            List<FavoriteCategory> categoriesFiltered = new ArrayList<FavoriteCategory>();
            // Example: collections with codes "food", "coupons" and "travel" are reduced to "food"
            // and "travel".
            for (FavoriteCategory category : arrCategories) {
                if (!"coupons".equals(category.code)) {
                    categoriesFiltered.add(category);
                }
            }
            arrCategories = new FavoriteCategory[categoriesFiltered.size()];
            categoriesFiltered.toArray(arrCategories);

        } catch (Exception ex) {
            ex.printStackTrace();
            showMessageDialog("Uh oh. Minor network issue.", "We couldn't complete your request. Please try again.");
        } finally {
            // Runs even after a failure: if the task failed, null is stored; if filtering failed,
            // the unfiltered array is stored.
            Data.mipSession().setMyBookCategories(arrCategories);
        }
    }

    /**
     * Example: title "20% off", name "Joe's", city "San Diego", state "CA" give "20 percent off at
     * Joe's", a newline, then a link whose path has "San-Diego-CA/mip/business-" followed by the
     * ypId, with coupon_id and a "#coupons" anchor.
     */
    private String getShareMessageBody() {
        StringBuilder sb = new StringBuilder();

        String title = coupons[m_dispCouponIdx].title;
        if (title != null) {
            String outputString = title;
            String regex = "%";
            String replaceString = " percent";

            // "%" has no special meaning in a regex, so every percent sign is replaced literally.
            Pattern p = Pattern.compile(regex);
            Matcher matcher = p.matcher(outputString);
            outputString = matcher.replaceAll(replaceString);

            sb.append(outputString).append(" at ");
        }
        sb.append(coupons[m_dispCouponIdx].name).append("\n");

        if (coupons[m_dispCouponIdx].impression.ypId != null) {
            sb.append("https://www.pelnonix.com/");
            // Spaces in the city-state pair become hyphens so the pair forms one URL path segment.
            sb.append((coupons[m_dispCouponIdx].city + "-" +
                    coupons[m_dispCouponIdx].state).replace(" ", "-"));

            sb.append("/mip/");
            sb.append("business-");
            sb.append(coupons[m_dispCouponIdx].impression.ypId);
            sb.append("?coupon_id=");
            sb.append(coupons[m_dispCouponIdx].id);
            sb.append("#coupons");
        }

        return sb.toString();
    }

    /* BusinessCoupon MyBook add/remove task */
    private void updateCouponToMyBook(Object... params) {
        // The coupon's inMyBook flag decides the action: true deletes it, false adds it, and the
        // flag is flipped only after the request returns.
        BusinessCoupon coupon = (BusinessCoupon) params[0];
        try {
            if (coupon.inMyBook) {
                Bundle map = new Bundle();
                map.putString("business", coupon.title);
                map.putString("category", "Coupon");

                MyBookCouponsDeleteTask couponTask = new MyBookCouponsDeleteTask(this);
                couponTask.setCouponId(coupon.id);
                couponTask.execute();
                // Logged before the flag flips, so logMybookAddRemove still sees the old state and
                // records a removal.
                logMybookAddRemove();
                coupon.inMyBook = false;
                YPBroadcast.myBookCouponRemoved(this, coupon);
                showMyBookCouponToast(false);
                // Both sessions are told about the deletion so other screens reading them see it.
                Data.mipSession().setMyBookCouponDeleted(coupon.id);
                Data.myBookSession().deleteCoupon(coupon.id);
            } else {
                MyBookCouponsAddTask couponTask = new MyBookCouponsAddTask(this);
                // The business id comes from the coupon on screen, not from the coupon passed in
                // params.
                couponTask.setYpid(coupons[m_dispCouponIdx].impression.ypId);
                couponTask.setCouponId(coupon.id);
                couponTask.execute();
                // As in the delete branch, logging runs while inMyBook is still false, so an add
                // is recorded.
                logMybookAddRemove();
                coupon.inMyBook = true;
                YPBroadcast.myBookCouponAdded(this, coupon);
                showMyBookCouponToast(true);
                Data.mipSession().setMyBookCouponAdded(coupon.id);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSessionChanged(Session session, String key) {
        if (session instanceof MIPSession) {
            if (MIPSession.MYBOOK_COUPON_ADDED.equals(key)) {
            } else if (MIPSession.MYBOOK_COUPON_DELETED.equals(key)) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Logged before super so the event is sent before the activity finishes.
        logBackButtonClick();
        super.onBackPressed();
    }

    /* Click handler */

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.coupon_mip_content_container: {
                logBusinessMipClick();
                // Opens the business profile screen, marked as coming from a coupon search.
                BPPIntent intent = new BPPIntent(this, BPPUtil.getBPPActivity());
                intent.fromCouponsSearch(true);
                startActivity(intent);
                break;
            }
            case R.id.custom_toolbar_close_action:
                finish();
                break;
            case R.id.custom_toolbar_share_action: {
                onClickShare();
                break;
            }
            case R.id.view_coupon_actions: {
                LocalyticsLogging.getInstance().eventCouponPurchased(mCouponCategory, (BusinessCoupon) v.getTag());
                CouponView cv = (CouponView)v.getTag();
                cv.onViewOfferButtonClicked();
                break;
            }
            case R.id.view_coupon_save: {
                // The view's tag holds the coupon; the label and icon are set from inMyBook as it
                // stands before task 2 flips it.
                BusinessCoupon coupon = (BusinessCoupon)v.getTag();
                Button save = (Button)findViewById(R.id.view_coupon_save);
                if (coupon.inMyBook) {
                    save.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coupon_bookmark_on, 0, 0, 0);
                    save.setText("Remove");
                } else {
                    save.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coupon_bookmark_off, 0, 0, 0);
                    save.setText("Save");
                }
                // Code 2 runs updateCouponToMyBook with this coupon, which sends the add or delete
                // request.
                execBG(2,coupon);
                break;
            }
        }

        // Called for every click; logADMSClick sends events only for the view_coupon_actions id.
        logADMSClick(v.getId());
    }

    private void onClickShare() {

        // Opens a share chooser with plain text; the subject is the coupon title plus " from YP
        // app".
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
        builder.setType("text/plain");
        builder.setSubject(coupons[m_dispCouponIdx].title + " from YP app");
        String title = "Share with";
        builder.setChooserTitle(title);
        String text = getShareMessageBody();
        builder.setText(text);
        builder.startChooser();
    }

    public void onPopupTouched() {
        // Each popup touch or removal bumps this counter, the same as onPopupRemoved.
        ++m_organizingTimeoutFlag;
    }

    public void onPopupRemoved() {
        ++m_organizingTimeoutFlag;
    }

    /** Coupon details pager */

    private void setupCouponPager() {
        // Builds the pager over the coupon array and shows the coupon at m_dispCouponIdx.
        WrapContentViewPager pager = (WrapContentViewPager) findViewById(R.id.coupon_mip_coupons_pager);

        CouponPagerAdapter adapter = new CouponPagerAdapter(this, coupons);
        pager.setAdapter(adapter);
        // The listener is set before setCurrentItem, so a jump to a new page reaches
        // onPageSelected and updates m_dispCouponIdx.
        pager.setOnPageChangeListener(this);
        pager.setCurrentItem(m_dispCouponIdx);

        // Called directly because selecting the page already current (such as index 0) does not
        // trigger a page change.
        updateCouponDisplay();
    }

    /** Called when the current selection was changed, updates the toolbar title */
    private void updateCouponDisplay() {


        // With only one coupon the title is left as onResume set it.
        if (coupons.length > 1) {
            TextView tvTitle = (TextView) findViewById(R.id.custom_toolbar_actionbar_title);
            String title;
            // Unlike onResume, the category title is used here only when the category is set and
            // the screen came from a category search.
            if (!TextUtils.isEmpty(mCouponCategory) & mIsCategorySearch) {
                title = String.format("Coupons & Deals - %s", mCouponCategory);
            } else {
                title = String.format("Coupons & Deals - %d of %d", m_dispCouponIdx + 1, coupons.length);

            }

            tvTitle.setText(title);
            // Each page change logs a coupon view for the newly shown coupon.
            LocalyticsLogging.getInstance().eventCouponViewed(mCouponCategory, coupons[m_dispCouponIdx]);

        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        // Keeps the shared index in step with the pager before the title and logging read it.
        m_dispCouponIdx = position;
        updateCouponDisplay();
    }

    public void onPageScrollStateChanged(int state) {
        // When a drag starts, parents are asked not to intercept touches, so they do not take over
        // the horizontal swipe.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            WrapContentViewPager pager = (WrapContentViewPager) findViewById(R.id.coupon_mip_coupons_pager);
            pager.requestDisallowInterceptTouchEvent(true);
        }
    }

    public void OnFBShareFailed(String txt) {

    }

    public void OnFBShareSuccessful() {
        // Clears the in-progress flag and shows a thank-you toast through task code 23.
        m_fbShareInProgress = false;
        execUI(23, "Thanks for sharing this coupon.");
    }

    /** Pager adapter which contain all coupon details */
    private class CouponPagerAdapter extends PagerAdapter {
        private final CouponView[] m_views;

        private BusinessCoupon[] coupons;

        CouponPagerAdapter(Context context, BusinessCoupon[] coupons) {
            super();
            this.coupons = coupons;
            m_views = new CouponView[coupons.length];
        }

        public int getCount() {
            return coupons.length;
        }

        public boolean isViewFromObject(View view, Object object) {
            // Pages are the CouponViews themselves, so the key object and the page view are the
            // same instance.
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            // A cached view is reused, but setData runs every time so it shows the coupon now at
            // this position.
            CouponView view = m_views[position];
            if (view == null) {
                view = new CouponView(CouponMIPActivity.this, CouponMIPActivity.this.mCouponCategory);
            }

            m_views[position] = view;
            view.setData(coupons[position]);
            container.addView(view);
            return view;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view leaves the container but stays cached in m_views for reuse.
            container.removeView((View) object);
        }
    }

    public void onAddRemoveCouponToMybook(BusinessCoupon businessCoupon){
        // Coupon views call this to toggle MyBook membership through task code 2 in the
        // background.
        execBG(2,businessCoupon);
    }

    /**
     * Only the view_coupon_actions id builds events; other ids leave both bundles null and send
     * nothing.
     */
    private void logADMSClick(int viewId) {
        String linkType1 = null;

        Bundle admsEvent = null;
        Bundle admsEvent1 = null;

        switch (viewId) {
            case R.id.view_coupon_actions: {
                linkType1 = "1549";

                admsEvent = new Bundle();
                admsEvent.putString("prop6", linkType1);
                admsEvent.putString("eVar6", linkType1);
                admsEvent.putString("prop8", "MIP_coupon_detail");
                admsEvent.putString("eVar8", "MIP_coupon_detail");

                admsEvent1 = new Bundle();
                admsEvent1.putString("linkType", linkType1);
                break;
            }
        }

        if (admsEvent != null) {
            // Click events depend on the current coupon's tier, and a heading code is added as
            // prop65 only when present.
            admsEvent.putString("events", "" + LogUtil.getClickEvents(coupons[m_dispCouponIdx].tier));

            if (coupons[m_dispCouponIdx].impression.headingCode != null) {
                admsEvent.putString("prop65", coupons[m_dispCouponIdx].impression.headingCode);
            }
        }

        if (admsEvent != null) Log.admsClick(this, admsEvent);
        if (admsEvent1 != null) Log.ypcstClick(this, admsEvent1);
    }

    /**
     * Reads inMyBook before it is flipped: true logs link type 1774 (removal), false logs 1533
     * (add) with an events list.
     */
    private void logMybookAddRemove() {
        Bundle map = new Bundle();

        String linkType1;

        BusinessCoupon coupon = coupons[m_dispCouponIdx];
        StringBuilder tmpEvents = null;

        if (coupon.inMyBook) {
            linkType1 = "1774";
        } else {
            linkType1 = "1533";

            tmpEvents = new StringBuilder();
            tmpEvents.append("event3,");

            // && binds tighter than ||, so the test is tier in 70..79 or tier equal to 90;
            // example: tier 75 or 90 adds event68, tier 50 adds event67.
            if (70 <= coupon.tier && coupon.tier <= 79 || coupon.tier == 90) {
                tmpEvents.append(",event68");
            } else {
                tmpEvents.append(",event67");
            }
            map.putString("events", tmpEvents.toString());
        }

        String categoryName = "MIP_coupon_detail";

        map.putString("prop6", linkType1);
        map.putString("eVar6", linkType1);
        map.putString("prop8", categoryName);
        map.putString("eVar8", categoryName);

        // The same link type is sent twice, once with the prop and eVar fields and once as a bare
        // linkType bundle.
        Log.admsClick(this, map);

        map = new Bundle();
        map.putString("linkType", linkType1);
        Log.ypcstClick(this, map);
    }

    /* LOG */
    private void logBackButtonClick() {
        // The back button always logs link type 338 on the coupon detail page.
        String linkType1 = "338";
        String categoryName = "MIP_coupon_detail";

        Bundle map = new Bundle();
        map.putString("prop6", linkType1);
        map.putString("eVar6", linkType1);
        map.putString("prop8", categoryName);
        map.putString("eVar8", categoryName);

        Log.admsClick(this, map);

        map = new Bundle();
        map.putString("linkType", linkType1);
        Log.ypcstClick(this, map);
    }

    private void logBusinessMipClick() {
        String linkType1 = null;
        Bundle map = new Bundle();

        String url = coupons[m_dispCouponIdx].url;
        String categoryName = "MIP_coupon_detail";

        // Link type 1601 means the current coupon has a URL and 1600 means it has none; the other
        // fields are the same in both branches.
        if (url != null) {
            linkType1 = "1601";
            map.putString("prop6", linkType1);
            map.putString("eVar6", linkType1);
            map.putString("prop8", categoryName);
            map.putString("eVar8", categoryName);
            map.putString("events", LogUtil.getClickEvents(coupons[m_dispCouponIdx].tier));
        } else {
            linkType1 = "1600";
            map.putString("prop6", linkType1);
            map.putString("eVar6", linkType1);
            map.putString("prop8", categoryName);
            map.putString("eVar8", categoryName);
            map.putString("events", LogUtil.getClickEvents(coupons[m_dispCouponIdx].tier));
        }

        Log.admsClick(this, map);

        map = new Bundle();

        // The second bundle repeats the same choice of link type from the URL check.
        if (url != null) {
            map.putString("linkType", "1601");
        } else {
            map.putString("linkType", "1600");
        }

        Log.ypcstClick(this, map);
    }

    private void logMyBookCollectionOpen() {
        Bundle map = new Bundle();
        // An impression with moi 131 and type "popup" is logged each time onStart runs.
        map.putString("moi", "131");
        map.putString("t", "popup");
        Log.ypcstImpression(this, map);
    }
}
