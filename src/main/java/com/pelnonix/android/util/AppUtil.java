package com.pelnonix.android.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pelnonix.android.ypmobile.data.Uber;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Static helpers for the device and the app package: version, network and location state, the
 * soft keyboard, and the intents the app hands to other apps (dialer, email, stores, Uber, voice).
 */
public class AppUtil
{
	private static final String UBER_PACKAGE = "com.ubercab";

	/**
	 * A new random id each call, e.g. "3f1c0a2e-...". The context is not needed to build it.
	 */
	public static String generateUniqueAppId(Context context)
	{
		return UUID.randomUUID().toString();
	}

	/**
	 * 0 when the package is not installed.
	 */
	public static int getVersionCode(Context context, String packageName)
	{
		PackageInfo info = getPackageInfo(context, packageName);
		return info != null ? info.versionCode : 0;
	}

	/**
	 * null when the package is not installed.
	 */
	public static String getVersionName(Context context, String packageName)
	{
		PackageInfo info = getPackageInfo(context, packageName);
		return info != null ? info.versionName : null;
	}

	private static PackageInfo getPackageInfo(Context context, String packageName)
	{
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		}
		catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The launcher intent of the named package, or null when it has none.
	 */
	public static Intent getAppIntent(Context context, String packageName)
	{
		return context.getPackageManager().getLaunchIntentForPackage(packageName);
	}

	public static Intent getPlayStoreIntent(String packageName)
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
	}

	public static Intent getAmazonStoreIntent(String packageName)
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + packageName));
	}

	/**
	 * Opens the dialer with the number filled in; nothing is called without the user.
	 */
	public static Intent getPhoneCallIntent(String phone)
	{
		return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
	}

	/**
	 * A null subject or body is left out.
	 */
	public static Intent getEmailIntent(String address, String subject, String body)
	{
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (address != null ? address : "")));
		if (subject != null)
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (body != null)
			intent.putExtra(Intent.EXTRA_TEXT, body);
		return intent;
	}

	public static Intent getVoiceRecognizerIntent()
	{
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		return intent;
	}

	/**
	 * Ride request for the Uber app; uber.address is already URI-encoded by the caller.
	 */
	public static Intent getUberIntent(Context context, Uber uber)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("uber://?" + getUberQuery(uber)));
		intent.setPackage(UBER_PACKAGE);
		return intent;
	}

	/**
	 * The same request for Uber's mobile site, used when the app is not installed.
	 */
	public static Intent getUberWebIntent(Context context, Uber uber)
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.uber.com/ul/?" + getUberQuery(uber)));
	}

	private static String getUberQuery(Uber uber)
	{
		StringBuilder sb = new StringBuilder("action=setPickup");
		sb.append("&pickup[latitude]=").append(uber.pickupLatitude);
		sb.append("&pickup[longitude]=").append(uber.pickupLongitude);
		sb.append("&dropoff[latitude]=").append(uber.dropoffLatitude);
		sb.append("&dropoff[longitude]=").append(uber.dropoffLongitude);
		if (uber.address != null)
			sb.append("&dropoff[formatted_address]=").append(uber.address);
		if (uber.productId != null)
			sb.append("&product_id=").append(uber.productId);
		return sb.toString();
	}

	public static boolean isUberAppAvailable(Context context)
	{
		return getPackageInfo(context, UBER_PACKAGE) != null;
	}

	public static boolean isVoiceRecognitionEnabled(Context context)
	{
		List<?> activities = context.getPackageManager().queryIntentActivities(getVoiceRecognizerIntent(), 0);
		return activities != null && !activities.isEmpty();
	}

	public static boolean isGooglePlayServicesAvailable(Context context)
	{
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}

	public static boolean isNetworkEnabled(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	/**
	 * True when either the GPS or the network provider is on.
	 */
	public static boolean isLocationEnabled(Context context)
	{
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/**
	 * True when the device has a phone radio that can place calls.
	 */
	public static boolean isTelephonyServiceEnabled(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	public static boolean isNotificationEnabled(Activity activity)
	{
		return NotificationManagerCompat.from(activity).areNotificationsEnabled();
	}

	/**
	 * The first IPv4 address of a network interface other than loopback, or null.
	 */
	public static String getIpAddress()
	{
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address.getAddress().length == 4)
						return address.getHostAddress();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void copyClipboard(Context context, String text)
	{
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	public static void showVirtualKeyboard(Context context, View view)
	{
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideVirtualKeyboard(Context context, View view)
	{
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
