/*
 * Hands out typed Setting wrappers over one private SharedPreferences file named settings_app,
 * with one accessor per stored value. Each call builds a fresh Setting from the preferences, a key
 * string and a value of the setting's type. The accessors therefore hold no state beyond m_prefs
 * and can be called any number of times. The constructor is package-private, so instances are
 * created by code in this package.
 */
package com.pelnonix.android.ypmobile.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnonix.android.data.Setting;

public class AppSettings
{

	/**
	 * Shared by every Setting this class creates and by callers of getPref, so writes made through
	 * either one land under the same keys.
	 */
	private SharedPreferences m_prefs;

	AppSettings(Context context)
	{
		m_prefs = context.getSharedPreferences("settings_app", Context.MODE_PRIVATE);
	}

	public SharedPreferences getPref()
	{
		return m_prefs;
	}

	/**
	 * Key strings are the storage identity: renaming one leaves values saved under the old key
	 * unread.
	 */
	public Setting<Long> appInstallDate()
	{
		return new Setting<Long>(m_prefs, "appInstallDate", 0L);
	}

	public Setting<Long> appStartDate()
	{
		return new Setting<Long>(m_prefs, "appStartDate", 0L);
	}

	public Setting<Long> appPreviousStartDate()
	{
		return new Setting<Long>(m_prefs, "appPreviousStartDate", 0L);
	}

	public Setting<Integer> appStartCount()
	{
		return new Setting<Integer>(m_prefs, "appStartCount", 0);
	}

	public Setting<String> uniqueAppId()
	{
		// Every String setting here is built with null as its value argument.
		return new Setting<String>(m_prefs, "uniqueAppId", null);
	}

	public Setting<String> locationHistory()
	{
		return new Setting<String>(m_prefs, "locationHistory", null);
	}

	public Setting<String> searchHistory()
	{
		return new Setting<String>(m_prefs, "searchHistory", null);
	}

	public Setting<String> menuHistory()
	{
		return new Setting<String>(m_prefs, "menuHistory", null);
	}

	public Setting<String> couponHistory()
	{
		return new Setting<String>(m_prefs, "couponHistory", null);
	}

	public Setting<String> accessToken()
	{
		return new Setting<String>(m_prefs, "accessToken", null);
	}

	public Setting<Long> accessTokenExpiration()
	{
		return new Setting<Long>(m_prefs, "accessTokenExpiration", 0L);
	}

	public Setting<String> googleUserName()
	{
		return new Setting<String>(m_prefs, "googleUserName", null);
	}

	public Setting<Boolean> myBookInteracted()
	{
		return new Setting<Boolean>(m_prefs, "myBookInteracted", false);
	}

	/**
	 * Unlike the other Boolean settings, this one and saveToMyBookFirstTime are built with true.
	 */
	public Setting<Boolean> oobeFirstTime()
	{
		return new Setting<Boolean>(m_prefs, "oobeFirstTime", true);
	}

	public Setting<Integer> homePopupCounter()
	{
		return new Setting<Integer>(m_prefs, "homePopupCounter", 0);
	}

	public Setting<Integer> emailVerificationPopupCounter()
	{
		return new Setting<Integer>(m_prefs, "emailVerificationPopupCounter", 0);
	}

	public Setting<Boolean> saveToMyBookFirstTime()
	{
		return new Setting<Boolean>(m_prefs, "saveToMyBookFirstTime", true);
	}

	public Setting<String> advertisingId()
	{
		return new Setting<String>(m_prefs, "advertisingId", null);
	}

	public Setting<Boolean> limitAdTracking()
	{
		return new Setting<Boolean>(m_prefs, "limitAdTracking", false);
	}

	public Setting<String> userProfileDisplayName()
	{
		return new Setting<String>(m_prefs, "userProfileDisplayName", null);
	}
	public Setting<String> userId()
	{
		return new Setting<String>(m_prefs, "userId", null);
	}
    public Setting<String> installReferrer()
	{
		return new Setting<String>(m_prefs, "installReferrer", null);
	}

    public Setting<Integer> lastUpgradeVersionCode()
    {
        return new Setting<Integer>(m_prefs, "lastUpgradeVersionCode", 0);
    }

    /**
     * The stored key is mybookCollectionCount, not the method name; code that reads the
     * preferences directly must use that key.
     */
    public Setting<Integer> allFavoriteBusinessCount()
    {
        return new Setting<Integer>(m_prefs, "mybookCollectionCount", 0);
    }

    public Setting<Integer> prop70LastSent()
    {
        return new Setting<Integer>(m_prefs, "prop70LastSent", 0);
    }

	public Setting<String> externalAppEntryTracking()
	{
		return new Setting<String>(m_prefs, "externalAppEntryTracking", null);
	}

	public Setting<String> campaignForPushTracking()
	{
		return new Setting<String>(m_prefs, "campaignForPushTracking", null);
	}

	public Setting<Boolean> hadASession()
	{
		return new Setting<Boolean>(m_prefs, "hadASession", false);
	}

	public Setting<String> buildSource()
	{
		return new Setting<String>(m_prefs, "buildSource", null);
	}

}
