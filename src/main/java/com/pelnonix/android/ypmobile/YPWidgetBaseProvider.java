package com.pelnonix.android.ypmobile;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.JSONUtil;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Holds no fields; each size-specific behaviour comes from subclasses overriding onUpdate and the
 * click methods.
 */
public abstract class YPWidgetBaseProvider extends AppWidgetProvider {
	
	// =================================================================================================================
	// Constants
	// =================================================================================================================

	// ---------------------------------------------------
	// Actions
	
	protected final static String ACTION_CLICK_YP = "clickYP";
	/**
	 * These plain strings are used as actions on explicit intents aimed at the provider class
	 * itself, and onReceive compares against them.
	 */
	protected final static String ACTION_CLICK_WHAT = "clickWhat";
	protected final static String ACTION_CLICK_WHERE = "clickWhere";
	protected final static String ACTION_CLICK_VOICE = "clickVoice";
	protected final static String ACTION_CLICK_GAS = "clickGas";
	protected final static String ACTION_CLICK_RESTAURANT = "clickRestaurant";
	protected final static String ACTION_CLICK_PIZZA = "clickPizza";
	protected final static String ACTION_CLICK_BANKS = "clickBanks";
	
	protected final static String ACTION_CLICK_MYBOOK = "clickMyBook";

	/**
	 * Bound to no view; it is the action of the PendingIntent that the recognizer fires with its
	 * results.
	 */
	protected final static String ACTION_RESULT_VOICE = "resultVoice";

	// =================================================================================================================
	// Static Methods
	// =================================================================================================================

	/**
	 * Refreshes every placed small and large widget directly through their onUpdate.
	 */
	public static void manuallyUpdate(Context context) {
		// Creates new provider instances and calls onUpdate directly instead of broadcasting an
		// update, so the views are rebuilt on the caller's thread.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] smallWidgetIds = appWidgetManager.getAppWidgetIds(
				new ComponentName(context, YPWidgetSmallProvider.class));
		int[] largeWidgetIds = appWidgetManager.getAppWidgetIds(
				new ComponentName(context, YPWidgetLargeProvider.class));
		// A size with no placed widgets is skipped, so onUpdate is never called with a null or
		// empty id array.
		if (smallWidgetIds != null && smallWidgetIds.length > 0) {
			new YPWidgetSmallProvider().onUpdate(context, appWidgetManager, smallWidgetIds);
		}
		if (largeWidgetIds != null && largeWidgetIds.length > 0) {
			new YPWidgetLargeProvider().onUpdate(context, appWidgetManager, largeWidgetIds);
		}
	}

	// =================================================================================================================
	// Methods from base AppWidgetProvider
	// =================================================================================================================

	@Override
	public void onReceive(Context context, Intent intent) {
		// The custom click actions are checked first; anything else, including the standard widget
		// update broadcasts, falls through to super, which routes it to onUpdate and the other
		// lifecycle callbacks.
		String action = intent.getAction();
		if (ACTION_CLICK_YP.equals(action)) {
			onClickYP(context, intent);
		} else if (ACTION_CLICK_WHAT.equals(action)) {
			onClickWhat(context, intent);
		} else if (ACTION_CLICK_WHERE.equals(action)) {
			onClickWhere(context, intent);
		} else if (ACTION_CLICK_VOICE.equals(action)) {
			onClickVoice(context, intent);
		} else if (ACTION_CLICK_GAS.equals(action)) {
			onClickGas(context, intent);
		} else if (ACTION_CLICK_RESTAURANT.equals(action)) {
			onClickRestaurant(context, intent);
		} else if (ACTION_CLICK_PIZZA.equals(action)) {
			onClickPizza(context, intent);
		} else if (ACTION_CLICK_BANKS.equals(action)) {
			onClickBanks(context, intent);
		} else if (ACTION_CLICK_MYBOOK.equals(action)) {
			onClickMyBook(context, intent);
		} else if (ACTION_RESULT_VOICE.equals(action)) {
			onResultVoice(context, intent);
		} else {
			super.onReceive(context, intent);
		}
		
	}
	
	@Override
	public void onEnabled(Context context) {
		// Android calls this when the first instance of this provider is placed; it clears the
		// widgetPopup user setting.
		Data.userSettings().widgetPopup().set(false);
	}
	
	protected RemoteViews getViews(Context context, int resID) {
		RemoteViews views = new RemoteViews(context.getPackageName(), resID);
		views.setOnClickPendingIntent(R.id.appwidget_yp,
				getBroadcastIntent(context, ACTION_CLICK_YP));
		
		views.setOnClickPendingIntent(R.id.appwidget_field_what,
				getBroadcastIntent(context, ACTION_CLICK_WHAT));
		
		views.setOnClickPendingIntent(R.id.appwidget_button_voice,
				getBroadcastIntent(context, ACTION_CLICK_VOICE));
		// Only the visibility changes; the click binding above stays in place.
		if (!AppUtil.isVoiceRecognitionEnabled(context))
			views.setViewVisibility(R.id.appwidget_button_voice, View.GONE);
		
		views.setOnClickPendingIntent(R.id.appwidget_button_gas,
				getBroadcastIntent(context, ACTION_CLICK_GAS));
		views.setOnClickPendingIntent(R.id.appwidget_button_restaurant,
				getBroadcastIntent(context, ACTION_CLICK_RESTAURANT));
		views.setOnClickPendingIntent(R.id.appwidget_button_pizza,
				getBroadcastIntent(context, ACTION_CLICK_PIZZA));
		views.setOnClickPendingIntent(R.id.appwidget_button_banks,
				getBroadcastIntent(context, ACTION_CLICK_BANKS));
		
		views.setOnClickPendingIntent(R.id.appwidget_button_mybook,
				getBroadcastIntent(context, ACTION_CLICK_MYBOOK));
		
		return views;
	}

	// =================================================================================================================
	// Helpers
	
	protected PendingIntent getBroadcastIntent(Context context, String action) {
		// The explicit component from getClass() sends the click back to the concrete subclass, so
		// that subclass's overrides run, not just the base methods.
		Intent intent = new Intent(context, getClass());
		intent.setAction(action);
		// Every button uses request code 0, but the PendingIntents stay distinct because their
		// intents differ by action. FLAG_UPDATE_CURRENT reuses an existing match instead of
		// creating a new one.
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	protected Intent getMainAppIntent(Context context) {
		// Each click handler calls this and then sets its own data URI on the result before
		// starting it.
		return AppUtil.getAppIntent(context, context.getPackageName());
	}
	
	// =================================================================================================================
	// Action methods
	
	protected void onClickYP(Context context, Intent intent) {
		// Starts the app with no data URI, unlike the other handlers.
		setLocationAndStart(context, getMainAppIntent(context));
	}
	
	protected void onClickWhat(Context context, Intent intent) {
		Intent mainIntent = getMainAppIntent(context);
		mainIntent.setData(Uri.parse("yp://search/business"));
		setLocationAndStart(context, mainIntent);
	}
	
	protected void onClickWhere(Context context, Intent intent) {
		Intent mainIntent = getMainAppIntent(context);
		mainIntent.setData(Uri.parse("yp://location"));
		setLocationAndStart(context, mainIntent);
	}
	
	protected void onClickVoice(Context context, Intent intent) {
		try {
			Intent voiceIntent = AppUtil.getVoiceRecognizerIntent();
			// The recognizer delivers its results as a broadcast to this provider with
			// ACTION_RESULT_VOICE, since a widget has no activity to receive an activity result.
			voiceIntent.putExtra(RecognizerIntent.EXTRA_RESULTS_PENDINGINTENT,
					getBroadcastIntent(context, ACTION_RESULT_VOICE));
			// Needed because this context is a receiver context, not an activity. setFlags
			// replaces any flags the helper had already set.
			voiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(voiceIntent);
		} catch (ActivityNotFoundException e) {
			// Thrown when no recognizer activity exists.
			Toast.makeText(context, "Oops! That function isn't available. Try typing instead.", Toast.LENGTH_SHORT).show();
		}
	}
	
	protected void onClickGas(Context context, Intent intent) {
		Intent mainIntent = getMainAppIntent(context);
		mainIntent.setData(Uri.parse("yp://srp/gas"));
		setLocationAndStart(context, mainIntent);
	}
	
	protected void onClickRestaurant(Context context, Intent intent) {
		startBusinessSRPActivity(context, "restaurant");
	}
	
	protected void onClickPizza(Context context, Intent intent) {
		startBusinessSRPActivity(context, "Pizza");
	}
	
	protected void onClickBanks(Context context, Intent intent) {
		startBusinessSRPActivity(context, "Banks");
	}
	
	protected void onClickMyBook(Context context, Intent intent) {
		Intent mainIntent = getMainAppIntent(context);
		mainIntent.setData(Uri.parse("yp://mybook"));
		setLocationAndStart(context, mainIntent);
	}

	protected void onResultVoice(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		List<String> inputList = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		// Only the first result, the recognizer's top match, is searched, and it is marked as
		// voice. A missing or empty list does nothing.
		if (inputList != null && !inputList.isEmpty()) {
			startBusinessSRPActivity(context, inputList.get(0), false, true);
		}
	}

	// =================================================================================================================
	// Utility

	protected void startBusinessSRPActivity(Context context, String term) {
		startBusinessSRPActivity(context, term, false, false);
	}
	
	protected void startBusinessSRPActivity(Context context, String term, boolean isCategory, boolean isVoice) {
		Intent intent = getMainAppIntent(context);
		String uri = "yp://srp/business/" + Uri.encode(term) + "?category=" + isCategory + "&voice=" + isVoice;
		intent.setData(Uri.parse(uri));
		setLocationAndStart(context, intent);
	}
	
	protected void setLocationAndStart(Context context, Intent intent) {
		// The location is stored as a JSON string. Null means none is saved, and the activity then
		// starts without a location extra.
		String locationJSONStr = Data.userSettings().widgetLocation().get();
		if (locationJSONStr != null) {
			try {
				JSONObject obj = new JSONObject(locationJSONStr);
				Location location = new Location();
				// Missing keys take the org.json defaults: false for accurate, NaN for latitude
				// and longitude, and 0 for source.
				location.accurate = obj.optBoolean("accurate");
				location.city = JSONUtil.optString(obj, "city");
				location.fullName = JSONUtil.optString(obj, "fullName");
				location.latitude = obj.optDouble("latitude");
				location.longitude = obj.optDouble("longitude");
				location.source = obj.optInt("source");
				location.state = JSONUtil.optString(obj, "state");
				location.street = JSONUtil.optString(obj, "street");
				location.zip = JSONUtil.optString(obj, "zip");
				// The cast selects the Parcelable overload of putExtra.
				intent.putExtra("location", (Parcelable) location);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		context.startActivity(intent);
	}

}
