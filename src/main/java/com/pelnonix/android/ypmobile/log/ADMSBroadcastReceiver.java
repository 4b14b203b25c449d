/*
 * Turns in-app broadcasts into analytics calls. onReceive dispatches on the intent action, and
 * page-view, impression and click requests pass through convertBundle and appendCommonParams
 * before reaching Analytics.trackState or trackAction. For view taps, getClickBundle looks up the
 * click bundle through a chain of per-screen logging classes. Activity and fragment starts become
 * page views through getAdmsPageName. A resume with the network off sets m_logOffline, and the
 * next event handled by a path that calls sendOfflineClick sends one extra click once the network
 * is back. Some app settings are cleared or updated as one-shot or last-sent markers while hits
 * are built, so the order of calls changes what each hit carries.
 */
package com.pelnonix.android.ypmobile.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.util.BuildUtil;
import com.pelnonix.android.ypmobile.util.LogUtil;

import java.util.Hashtable;
import java.util.Iterator;

public class ADMSBroadcastReceiver extends BroadcastReceiver {
	private Context m_context;
	private String m_appVersion;
	private String m_installString;
	/**
	 * Set only by logApplicationResume when the network is off, and cleared by sendOfflineClick
	 * once the network is back. The activity and fragment start paths never check it.
	 */
	private boolean m_logOffline;

	/**
	 * Pushes the context and the stored unique app id into Config, and appendCommonParams later
	 * reads the id back as eVar19. The version name and the formatted install date are computed
	 * once here and reused by every hit.
	 */
	public ADMSBroadcastReceiver(Context context) {
		m_context = context;
		Config.setContext(m_context);
		m_appVersion = AppUtil.getVersionName(m_context, m_context.getPackageName());
		m_installString = LogUtil.formatInstallDate(Data.appSettings().appInstallDate().get());
		Config.setUserIdentifier(Data.appSettings().uniqueAppId().get());
	}

	/**
	 * Keeps only entries whose value is a String, because Bundle.getString returns null for
	 * missing keys and for values of other types. Int or Parcelable extras are therefore dropped
	 * from the hit.
	 */
	private Hashtable<String, Object> convertBundle(Bundle bundle) {
		Hashtable<String, Object> map = new Hashtable<String, Object>();
		Iterator<String> params = bundle.keySet().iterator();
		while (params.hasNext()) {
			String key = params.next();
			String value = bundle.getString(key);
			if (value != null) {
				map.put(key, value);
			}
		}
		return map;
	}

	/**
	 * Adds the fields that every hit shares. The sign-in checks run in order isSignedInToFB,
	 * isSignedInToGoogle, isSignedInToYP, so a user signed in to several is reported under the
	 * first match. A non-null user matching none of them gets neither eVar67 nor eVar68.
	 */
	private void appendCommonParams(Hashtable<String, Object> data) {
		data.put("eVar12", m_appVersion);
		data.put("eVar19", Config.getUserIdentifier());
		data.put("eVar66", getBuildSourceStr());
		data.put("prop55", m_installString);

		User user = Data.appSession().getUser();
		if (user == null) {
			data.put("eVar68", "Not Registered");
		} else if (user.isSignedInToFB(m_context)) {
			data.put("eVar67", user.profile.userId);
			data.put("eVar68", "Registered-FB");
		} else if (user.isSignedInToGoogle(m_context)) {
			data.put("eVar67", user.profile.userId);
			data.put("eVar68", "Registered-GPlus");
		} else if (user.isSignedInToYP()) {
			data.put("eVar67", user.profile.userId);
			data.put("eVar68", "Registered-YP");
		}

		if (m_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			data.put("prop22", "landscape");
		} else {
			data.put("prop22", "portrait");
		}

		// days since the previous app start
		long lastStartAt = Data.appSettings().appPreviousStartDate().get();
		// Integer division truncates to whole days. For example, a previous start 2.5 days ago
		// gives 216,000,000 ms / 86,400,000 = 2. With no stored start (0), the string "0" is sent
		// instead.
		if (lastStartAt != 0) {
			data.put("eVar47", (System.currentTimeMillis() - lastStartAt) / (1000 * 60 * 60 * 24));
		} else {
			data.put("eVar47","0");
		}

		// Only a start count of exactly 1 reports "new"; 0, or 2 and up, reports "repeat".
		data.put("eVar15", (Data.appSettings().appStartCount().get() == 1) ? "new" : "repeat");
	}

	/**
	 * Besides the common fields, page views carry one-shot fields and prop70. They are tracked as
	 * a state named by pageName.
	 */
	private void sendPageView(Bundle params) {
		Hashtable<String, Object> data = convertBundle(params);
		appendCommonParams(data);
		// The external entry and push campaign values are cleared right after they are copied.
		// Only the first page view after either is set carries it, and impressions and clicks
		// never do.
		if (Data.appSettings().externalAppEntryTracking().get() != null) {
			data.put("eVar57", Data.appSettings().externalAppEntryTracking().get());
			Data.appSettings().externalAppEntryTracking().set(null);
		}
		if (Data.appSettings().campaignForPushTracking().get() != null) {
			data.put("eVar58", Data.appSettings().campaignForPushTracking().get());
			Data.appSettings().campaignForPushTracking().set(null);
		}
		// prop70 is sent only when the favorite count differs from the last value sent. For
		// example, if 4 was last sent and the count is now 5, the hit gets 5 and 5 is stored, so
		// the next page view at 5 omits it. The count is also written into the caller's bundle, so
		// it shows in the params section of the debug log as well.
		int allBizCount = Data.appSettings().allFavoriteBusinessCount().get();
		if (allBizCount != Data.appSettings().prop70LastSent().get()){
			data.put("prop70", allBizCount);
			params.putInt("prop70", allBizCount);
			Data.appSettings().prop70LastSent().set(allBizCount);
		}
		boolean enableLogging = Data.debugSettings().admsLog().get();
		// Debug logging is re-applied from the debug setting on every hit, so toggling the setting
		// takes effect on the next event.
		Config.setDebugLogging(enableLogging);
		if (enableLogging) {
			StringBuilder buf = new StringBuilder();
			buf.append("PAGEVIEW");
			for (String key : data.keySet()) {
				buf.append("\n    ");
				buf.append(key);
				buf.append(": ");
				buf.append(data.get(key));
			}
			for (String key : params.keySet()) {
				buf.append("\n    ");
				buf.append(key);
				buf.append(": ");
				buf.append(params.get(key));
			}
			Log.d("ADMS", buf.toString());
		}
		// If pageName is absent, String.valueOf turns the null into the state name "null".
		Analytics.trackState(String.valueOf(data.get("pageName")), data);
	}

	/**
	 * Works like a page view, but without the one-shot fields and prop70.
	 */
	private void sendImpression(Bundle params) {
		Hashtable<String, Object> data = convertBundle(params);
		appendCommonParams(data);
		boolean enableLogging = Data.debugSettings().admsLog().get();
		Config.setDebugLogging(enableLogging);
		if (enableLogging) {
			StringBuilder buf = new StringBuilder();
			buf.append("IMPRESSION");
			for (String key : data.keySet()) {
				buf.append("\n    ");
				buf.append(key);
				buf.append(": ");
				buf.append(data.get(key));
			}
			Log.d("ADMS", buf.toString());
		}
		Analytics.trackState(String.valueOf(data.get("pageName")), data);
	}

	/**
	 * Tracked as an action named by prop6 rather than as a state.
	 */
	private void sendClick(Bundle params) {
		Hashtable<String, Object> data = convertBundle(params);
		appendCommonParams(data);
		boolean enableLogging = Data.debugSettings().admsLog().get();
		Config.setDebugLogging(enableLogging);
		if (enableLogging) {
			StringBuilder buf = new StringBuilder();
			buf.append("CLICK");
			for (String key: data.keySet()) {
				buf.append("\n    ");
				buf.append(key);
				buf.append(": ");
				buf.append(data.get(key));
			}
			Log.d("ADMS", buf.toString());
		}
		Analytics.trackAction(String.valueOf(data.get("prop6")), data);
	}

	/**
	 * Runs after the event it follows, so the extra click reports that event's pageName, or its
	 * prop8 when no pageName is present. The flag is cleared before sendClick, and sendClick does
	 * not come back here, so one offline click goes out per stretch with the flag set.
	 */
	private void sendOfflineClick(Context context, Bundle params) {
		if (m_logOffline && AppUtil.isNetworkEnabled(context)) {
			m_logOffline = false;
			String pagename = params.getString("pageName");
			if (pagename == null) {
				pagename = params.getString("prop8");
			}
			Bundle offlineBundle = new Bundle();
			offlineBundle.putString("prop6", "562");
			offlineBundle.putString("eVar6", "562");
			offlineBundle.putString("prop8", pagename);
			offlineBundle.putString("eVar8", pagename);
			sendClick(offlineBundle);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.pelnonix.android.ypmobile.ADMS_PAGEVIEW".equals(action)) {
			Bundle params = intent.getBundleExtra("adms");
			sendPageView(params);
			sendOfflineClick(context, params);
		} else if ("com.pelnonix.android.ypmobile.ADMS_IMPRESSION".equals(action)) {
			Bundle params = intent.getBundleExtra("adms");
			sendImpression(params);
			sendOfflineClick(context, params);
		} else if ("com.pelnonix.android.ypmobile.ADMS_CLICK".equals(action)) {
			Bundle params = intent.getBundleExtra("adms");
			sendClick(params);
			sendOfflineClick(context, params);
		} else if ("com.pelnonix.android.ypmobile.TOOLBAR_VIEW_ADMS_ONCLICK".equals(action)) {
			logToolbarViewOnClick(context, intent);
		} else if ("com.pelnonix.android.ypmobile.VIEW_ONCLICK".equals(action)) {
			logViewOnClick(context, intent);
		} else if ("com.pelnonix.android.ACTIVITY_CREATE".equals(action)) {
			logActivityCreate(context, intent);
		} else if ("com.pelnonix.android.FRAGMENT_START".equals(action)) {
			logFragmentStart(context, intent);
		} else if ("com.pelnonix.android.APPLICATION_RESUME".equals(action)) {
			logApplicationResume(context, intent);
		}
	}

	/**
	 * A missing id defaults to 0. An id that no logging class recognises yields null, and nothing
	 * is sent.
	 */
	private void logViewOnClick(Context context, Intent intent) {
		int id = intent.getIntExtra("id", 0);
		Bundle data = intent.getBundleExtra("data");
		Bundle activityData = getClickBundle(id, data);
		if (activityData != null && !activityData.isEmpty()) {
			sendClick(activityData);
			sendOfflineClick(context, activityData);
		}
	}

	private void logToolbarViewOnClick(Context context, Intent intent) {
		Bundle data = intent.getBundleExtra("data");
		if (data != null && !data.isEmpty()) {
			sendClick(data);
			sendOfflineClick(context, data);
		}
	}

	/**
	 * Intents flagged as recreate are skipped, so a recreated screen is not counted as a second
	 * page view.
	 */
	private void logActivityCreate(Context context, Intent intent) {
		String activityName = intent.getStringExtra("activityName");
		boolean isRecreate = intent.getBooleanExtra("recreate", false);
		if (isRecreate) {
			return;
		}
		logPageView(context, activityName);
	}

	private void logFragmentStart(Context context, Intent intent) {
		String fragmentName = intent.getStringExtra("fragmentName");
		boolean isRecreate = intent.getBooleanExtra("recreate", false);
		if (isRecreate) {
			return;
		}
		logPageView(context, fragmentName);
	}

	/**
	 * Names without a mapping in getAdmsPageName come back empty and produce no hit. The offline
	 * flag is not checked on this path.
	 */
	private void logPageView(Context context, String currentActivity) {
		Bundle activityData = null;
		String admsPageName = getAdmsPageName(currentActivity);
		if (!TextUtils.isEmpty(admsPageName)) {
			activityData = new Bundle();
			activityData.putString("pageName", admsPageName);
		}
		if (activityData != null && !activityData.isEmpty()) {
			sendPageView(activityData);
		}
	}

	/**
	 * Only ever sets the flag. A resume with the network on leaves a flag set by an earlier resume
	 * untouched.
	 */
	private void logApplicationResume(Context context, Intent intent) {
		if (!AppUtil.isNetworkEnabled(context)) {
			m_logOffline = true;
		}
	}

	/**
	 * Asks each screen's logging class in a fixed order and keeps the first non-null bundle. If
	 * two classes map the same view id, the earlier one wins; for instance, EditProfileLogging is
	 * reached only after eight others return null.
	 */
	private Bundle getClickBundle(int id, Bundle data) {
		Bundle bundle = BottomNavigationLogging.logADMSClick(id, data);

		if(bundle == null) {
			bundle = HomeLogging.logADMSClick(id, data);
		}
		if(bundle == null) {
			bundle = SRPLogging.logADMSClick(id, data);
		}
		if(bundle == null) {
			bundle = SearchLogging.logADMSClick(id, data);
		}
		if(bundle == null) {
			bundle = FavoriteLogging.logADMSClick(id, data);
		}
		if(bundle == null) {
			bundle = SettingsLogging.logADMSClick(id, data);
		}
		if(bundle == null) {
			bundle = NotificationLogging.logADMSClick(id, data);
		}
		if(bundle == null) {
			bundle = MyHistoryLogging.logADMSClick(id, data);
		}
		if(bundle == null) {
			bundle = EditProfileLogging.logADMSClick(id, data);
		}
		if(bundle == null) {
            bundle = OOBELogging.logADMSClick(id, data);
        }
        if(bundle == null) {
            bundle = SignInSignUpLogging.logADMSClick(id, data);
        }
		if(bundle == null) {
			bundle = ProfileLogging.logADMSClick(id, data);
		}

		return bundle;
	}

	/**
	 * Maps a simple activity name to a page name, and unlisted names return "". Two cases build
	 * the name from other classes at call time: SRPFilterActivity asks SRPLogging, and
	 * JoinLandingActivity appends a suffix from the SignUpTailoredPageName singleton.
	 */
	public static String getAdmsPageName(String currentPage) {

		String admsPageName = "";
		switch (currentPage) {

			case "MoreNearbyActivity":
				admsPageName = "more_nearby";
				break;
			case "AddQuickSearchActivity":
				admsPageName = "edit_home_category";
				break;
			case "SRPFilterActivity":
				admsPageName = SRPLogging.getAdmsFilterPageName();
				break;
			case "CouponMIPActivity":
				admsPageName = "MIP_coupon_detail";
				break;
			case "BusinessReviewsActivity":
				admsPageName = "MIP_read_reviews";
				break;
			case "AddPhotoActivity":
				admsPageName = "submit_photo";
				break;
			case "SearchActivity":
				admsPageName = "search_interface";
				break;
			case "SettingsActivity":
				admsPageName = "settings";
				break;
			case "EditProfileWithAttributeActivity":
				admsPageName = "account_profile_edit";
				break;
			case "SignInActivity":
				admsPageName = "sign_in";
				break;
			case "ForgotPasswordActivity":
				admsPageName = "forgot_password";
				break;
			case "JoinLandingActivity":
				admsPageName = "sign_up" + SignInSignUpLogging.SignUpTailoredPageName.getInstance().getPageName();
				break;
		}

		return admsPageName;

	}

	/**
	 * Compares case-insensitively against two build source codes; every other value reports
	 * "download".
	 */
	private String getBuildSourceStr() {

		String buildSource = BuildUtil.getBuildSource();
		String result = "download";
		if (buildSource.equalsIgnoreCase("DT"))
			result = "digitalturbine";
		else if (buildSource.equalsIgnoreCase("P"))
			result = "preload";

		return result;
	}	

}
