/*
 * Turns tracking broadcasts into YPCST calls: onReceive picks a handler by the intent's action
 * string, and each handler reads its bundle or extras and calls the matching method on one YPCST
 * instance. Two pieces of state are shared across broadcasts. A page-id to request-id map lets
 * page views, activity creation and fragment starts reuse one request id per page until a pause
 * removes it. A flag set by an application resume without network makes the next tracked event,
 * once the network is back, send one extra click with a fixed link type.
 */
package com.pelnonix.android.ypmobile.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.ypmobile.data.AdPMP;
import com.pelnonix.android.ypmobile.data.AdPPC;
import com.pelnonix.android.ypmobile.data.AdSense;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessCoupon;
import com.pelnonix.android.ypmobile.data.MenuAttribution;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class YPCSTBroadcastReceiver extends BroadcastReceiver {
    /**
     * Keyed by page id. It is filled by sendPageView and SET_REQUEST_ID, read by page views and
     * LOAD_REQUEST_ID, and cleared per page by logPagePause.
     */
    private final Map<String, String> m_pageRequestIds;
    private final YPCST m_ypcst;
    /**
     * Set only by logApplicationResume and cleared only by sendOfflineClick, so each resume
     * without network yields at most one offline click.
     */
    private boolean m_logOffline;

    public YPCSTBroadcastReceiver(Context context) {
        m_ypcst = new YPCST(context);
        m_pageRequestIds = new HashMap<>();
    }

    /**
     * The request id is resolved in this order: the payload's own id, then the id already stored
     * for this page, then a new random UUID. For example, with no requestId in the payload and
     * "744" mapped to "abc", the page view is sent with "abc".
     */
    private void sendPageView(Bundle payload) {
        String pageId = payload.getString("pageId");
        String requestId = payload.getString("requestId");

        if (requestId == null) {
            if (TextUtils.isEmpty(getRequestIdIfAlreadyExist(pageId))) {
                requestId = UUID.randomUUID().toString();
            } else {
                requestId = getRequestIdIfAlreadyExist(pageId);
            }
        }

        // The id is written back even when the payload supplied it, replacing any earlier id for
        // the page, so later events on the page share it.
        m_pageRequestIds.put(pageId, requestId);
        m_ypcst.setRequestId(requestId);
        m_ypcst.request(pageId, payload);
    }

    /**
     * Each of the four payload kinds is checked on its own, so one bundle holding both "business"
     * and "businesses" produces two impression calls. Without a "requestId" key, the id already
     * set on m_ypcst stays in effect.
     */
    private void sendImpression(Bundle payload) {
        if (payload != null && payload.containsKey("requestId")) {
            String requestId = payload.getString("requestId");
            m_ypcst.setRequestId(requestId);
        }

        Parcelable businessParcelable = payload.getParcelable("business");

        if (businessParcelable != null) {
            Business business = (Business) businessParcelable;
            m_ypcst.impression(new Business[]{business}, payload);
        }

        Parcelable[] businesses = payload.getParcelableArray("businesses");

        if (businesses != null) {
            // getParcelableArray returns Parcelable[], which cannot be cast as a whole to
            // Business[], so each element is cast one by one. A non-Business element throws
            // ClassCastException.
            Business[] businessArray = new Business[businesses.length];

            for (int i = 0; i < businesses.length; i++) {
                Business business = (Business) businesses[i];
                businessArray[i] = business;
            }

            m_ypcst.impression(businessArray, payload);
        }

        Parcelable menuAttributionParcelable = payload.getParcelable("menu");

        if (menuAttributionParcelable != null) {
            MenuAttribution menuAttribution = (MenuAttribution) menuAttributionParcelable;
            m_ypcst.impression(menuAttribution, payload);
        }

        Parcelable[] coupons = payload.getParcelableArray("coupons");
        // Arrays.copyOf with a target array class does the same conversion in one step. It throws
        // ArrayStoreException if any element is not a BusinessCoupon.
        BusinessCoupon[] couponsArray = coupons == null ? null : Arrays.copyOf(coupons, coupons.length, BusinessCoupon[].class);

        if (couponsArray != null) {
            m_ypcst.impression(couponsArray, payload);
        }
    }

    private void sendAdSenseSearch(Bundle payload) {
        if (payload != null && payload.containsKey("requestId")) {
            String requestId = payload.getString("requestId");
            m_ypcst.setRequestId(requestId);
        }

        Parcelable adSenseParcelable = payload.getParcelable("adSense");

        if (adSenseParcelable != null) {
            AdSense adSense = (AdSense) adSenseParcelable;
            m_ypcst.adSenseSearchEvent(adSense, payload);
        }
    }

    /**
     * Exactly one YPCST call is made, picked by priority: business, then adPPC, then adPMP, then
     * adSense, and otherwise a plain link click. The SRP flag defaults to false and linkId to null
     * when absent. linkId is passed only for PMP clicks.
     */
    private void sendClick(Bundle payload) {
        String linkType = payload.getString("linkType");

        boolean businessClicked = payload.containsKey("srp_business_clicked") ? payload.getBoolean("srp_business_clicked") : false;
        String linkId = payload.containsKey("link_id") ? payload.getString("link_id") : null;
        Business business = payload.getParcelable("business");
        AdPPC adPPC = payload.getParcelable("adPPC");
        AdPMP adPMP = payload.getParcelable("adPMP");
        AdSense adSense = payload.getParcelable("adSense");

        // A business click goes to srpAdClick or adClick depending on the flag.
        if (business != null) {
            if (businessClicked) {
                m_ypcst.srpAdClick(linkType, business);
            } else {
                m_ypcst.adClick(linkType, business);
            }
        } else if (adPPC != null) {
            m_ypcst.ppcClick(linkType, adPPC);
        } else if (adPMP != null) {
            m_ypcst.pmpClick(linkType, linkId, adPMP);
        } else if (adSense != null) {
            m_ypcst.adSenseClick(linkType, adSense);
        } else {
            m_ypcst.linkClick(linkType);
        }
    }

    /**
     * The flag is cleared before sending, so the tracked events that follow do not repeat the
     * click. The bundle holds only linkType, so sendClick ends in linkClick.
     */
    private void sendOfflineClick(Context context) {
        if (m_logOffline && AppUtil.isNetworkEnabled(context)) {
            m_logOffline = false;
            Bundle payload = new Bundle();
            payload.putString("linkType", "562");
            sendClick(payload);
        }
    }

    private void sendAutosuggest(Bundle payload) {
        String type = payload.getString("type");
        String value = payload.getString("value");

        m_ypcst.autosuggest(type, value);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.pelnonix.android.ypmobile.YPCST_PAGEVIEW".equals(action)) {
            sendPageView(intent.getBundleExtra("ypcst"));
            sendOfflineClick(context);
        } else if ("com.pelnonix.android.ypmobile.YPCST_IMPRESSION".equals(action)) {
            sendImpression(intent.getBundleExtra("ypcst"));
            sendOfflineClick(context);
        } else if ("com.pelnonix.android.ypmobile.YPCST_ADSENSE_SEARCH".equals(action)) {
            sendAdSenseSearch(intent.getBundleExtra("ypcst"));
            sendOfflineClick(context);
        } else if ("com.pelnonix.android.ypmobile.YPCST_CLICK".equals(action)) {
            sendClick(intent.getBundleExtra("ypcst"));
            sendOfflineClick(context);
        } else if ("com.pelnonix.android.ypmobile.YPCST_AUTOSUGGEST".equals(action)) {
            sendAutosuggest(intent.getBundleExtra("ypcst"));
        } else if ("com.pelnonix.android.ypmobile.YPCST_SET_REQUEST_ID".equals(action)) {
            String pageId = intent.getStringExtra("pageId");
            String requestId = intent.getStringExtra("requestId");
            m_pageRequestIds.put(pageId, requestId);
        } else if ("com.pelnonix.android.ypmobile.YPCST_LOAD_REQUEST_ID".equals(action)) {
            // With no stored id for the page, m_ypcst gets a null request id.
            String pageId = intent.getStringExtra("pageId");
            String requestId = m_pageRequestIds.get(pageId);
            m_ypcst.setRequestId(requestId);
        } else if ("com.pelnonix.android.ypmobile.TOOLBAR_VIEW_ONCLICK".equals(action)) {
            logToolbarViewOnClick(context, intent);
        } else if ("com.pelnonix.android.ypmobile.VIEW_ONCLICK".equals(action)) {
            logViewOnClick(context, intent);
        } else if ("com.pelnonix.android.ACTIVITY_CREATE".equals(action)) {
            logActivityCreate(context, intent);
        } else if ("com.pelnonix.android.ACTIVITY_PAUSE".equals(action)) {
            logActivityPause(context, intent);
        } else if ("com.pelnonix.android.FRAGMENT_START".equals(action)) {
            logFragmentStart(context, intent);
        } else if ("com.pelnonix.android.FRAGMENT_PAUSE".equals(action)) {
            logFragmentPause(context, intent);
        } else if ("com.pelnonix.android.APPLICATION_RESUME".equals(action)) {
            logApplicationResume(context, intent);
        }
    }

    /**
     * The id defaults to 0 when the extra is absent. A null or empty bundle from getClickBundle
     * means the view is not tracked and no offline check runs.
     */
    private void logViewOnClick(Context context, Intent intent) {
        int id = intent.getIntExtra("id", 0);
        Bundle payload = intent.getBundleExtra("data");
        payload = getClickBundle(id, payload);

        if (payload != null && !payload.isEmpty()) {
            sendClick(payload);
            sendOfflineClick(context);
        }
    }

    /**
     * The bundle is used as given, without going through getClickBundle.
     */
    private void logToolbarViewOnClick(Context context, Intent intent) {
        Bundle payload = intent.getBundleExtra("data");

        if (payload != null && !payload.isEmpty()) {
            sendClick(payload);
            sendOfflineClick(context);
        }
    }

    /**
     * The stored request id is applied first, then the page view is sent. Because that payload has
     * no requestId, sendPageView reuses the stored id or creates one.
     */
    private void logActivityCreate(Context context, Intent intent) {
        String activityName = intent.getStringExtra("activityName");
        logPageView(context, activityName);

        String pageId = getYpcstPageId(activityName);

        if (TextUtils.isEmpty(pageId)) {
            return;
        }

        Bundle payload = new Bundle();
        payload.putString("pageId", pageId);
        sendPageView(payload);
    }

    /**
     * Only restores the stored request id. No page view is sent for fragments.
     */
    private void logFragmentStart(Context context, Intent intent) {
        String fragmentName = intent.getStringExtra("fragmentName");
        logPageView(context, fragmentName);
    }

    /**
     * Names with no page id leave m_ypcst unchanged. A known page with no stored id sets m_ypcst's
     * request id to null.
     */
    private void logPageView(Context context, String className) {
        String pageId = getYpcstPageId(className);

        if (TextUtils.isEmpty(pageId)) {
            return;
        }

        String requestId = getRequestIdIfAlreadyExist(pageId);
        m_ypcst.setRequestId(requestId);
    }

    private String getRequestIdIfAlreadyExist(String pageId) {
        return m_pageRequestIds.containsKey(pageId) ? m_pageRequestIds.get(pageId) : null;
    }

    private void logActivityPause(Context context, Intent intent) {
        String activityName = intent.getStringExtra("activityName");
        boolean isFinishing = intent.getBooleanExtra("finishing", false);

        // Activities drop their stored id only when finishing.
        if (isFinishing) {
            logPagePause(context, activityName);
        }
    }

    private void logFragmentPause(Context context, Intent intent) {
        String activityName = intent.getStringExtra("fragmentName");
        boolean isFinishing = intent.getBooleanExtra("finishing", false);

        // Fragments drop their stored id only when the pause is not a finishing one.
        if (!isFinishing) {
            logPagePause(context, activityName);
        }
    }

    private void logPagePause(Context context, String className) {
        String pageId = getYpcstPageId(className);

        if (TextUtils.isEmpty(pageId)) {
            return;
        }

        // After removal, the next page view for this page without its own requestId gets a new
        // UUID.
        m_pageRequestIds.remove(pageId);
    }

    private void logApplicationResume(Context context, Intent intent) {
        if (!AppUtil.isNetworkEnabled(context)) {
            // The flag is never cleared here. A resume with the network on leaves it as it was.
            m_logOffline = true;
        }
    }

    /**
     * Each logging class is tried in turn and the first non-null bundle wins, so the order decides
     * which class handles an id that more than one of them recognises. If every class returns
     * null, the result is null.
     */
    private Bundle getClickBundle(int id, Bundle payload) {
        Bundle clickBundle = BottomNavigationLogging.logYPCSTClick(id, payload);
        if (clickBundle == null) {
            clickBundle = SettingsLogging.logYPCSTClick(id, payload);
        }
        if (clickBundle == null) {
            clickBundle = NotificationLogging.logYPCSTClick(id, payload);
        }
        if (clickBundle == null) {
            clickBundle = HomeLogging.logYPCSTClick(id, payload);
        }
        if (clickBundle == null) {
            clickBundle = SRPLogging.logYPCSTClick(id, payload);
        }
        if (clickBundle == null) {
            clickBundle = FavoriteLogging.logYPCSTClick(id, payload);
        }
        if (clickBundle == null) {
            clickBundle = MyHistoryLogging.logYPCSTClick(id, payload);
        }
        if (clickBundle == null) {
            clickBundle = SearchLogging.logYPCSTClick(id, payload);
        }
        if (clickBundle == null) {
            clickBundle = EditProfileLogging.logYPCSTClick(id, payload);
        }
        if (clickBundle == null) {
            clickBundle = OOBELogging.logYPCSTClick(id, payload);
        }
        if (clickBundle == null) {
            clickBundle = SignInSignUpLogging.logYPCSTClick(id, payload);
        }
        if (clickBundle == null) {
            clickBundle = ProfileLogging.logYPCSTClick(id, payload);
        }
        return clickBundle;
    }

    // Tries to return a YPCST pageId based on an activity class name.
    // If no pageId is known for the name, returns an empty string.
    private String getYpcstPageId(String activityName) {
        // A switch on a null String throws NullPointerException, so callers must pass a non-null
        // name. Fragment names are mapped here as well. The five sign-in and join screens share
        // one page id, and the SRP filter id comes from SRPLogging rather than a constant.
        switch (activityName) {
            case "MoreNearbyActivity":
                return "733";
            case "AddQuickSearchActivity":
                return "732";
            case "SRPFilterActivity":
                return SRPLogging.getYpcstFilterPageId();
            case "CouponMIPActivity":
                return "122";
            case "BPPMenuActivity":
                return "658";
            case "BusinessReviewsActivity":
                return "269";
            case "WriteReviewActivity":
                return "708";
            case "AddPhotoActivity":
                return "1160";
            case "SearchActivity":
                return "1190";
            case "SettingsActivity":
                return "744";
            case "MyBookCollectionsFragment":
                return "735";
            case "MyBookBusinessesFragment":
                return "736";
            case "MyBookNotesFragment":
                return "763";
            case "MyBookCouponsFragment":
                return "747";
            case "MyBookOnboardingActivity":
                return "755";
            case "HistoryFragmentActivity":
                return "653";
            case "EditProfileWithAttributeActivity":
                return "743";
            case "SignInActivity":
            case "SignInAddNameActivity":
            case "ForgotPasswordActivity":
            case "JoinLandingActivity":
            case "JoinActivity":
                return "685";
            default:
                return "";
        }
    }
}
