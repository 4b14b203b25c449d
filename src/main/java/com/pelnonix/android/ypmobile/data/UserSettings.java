/*
 * Exposes per-user preferences kept in the private SharedPreferences file "settings_user", with
 * one accessor per setting. Each accessor builds a fresh Setting from the shared preferences
 * object, a key and a default. This class therefore holds no state beyond that preferences object,
 * and each key and default is defined only in its accessor.
 */
package com.pelnonix.android.ypmobile.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnonix.android.data.Setting;

public class UserSettings {

    private SharedPreferences m_prefs;

    /**
     * The constructor is package-private, so only code in this package can create instances.
     */
    UserSettings(Context context) {
        m_prefs = context.getSharedPreferences("settings_user", Context.MODE_PRIVATE);
    }

    /**
     * Gives direct access to the underlying preferences, bypassing the typed Setting wrappers.
     */
    public SharedPreferences getPref() {
        return m_prefs;
    }

    public Setting<Boolean> allowPersonalInfoToBeSharedUnderCCPA() {
        return new Setting<Boolean>(m_prefs, "allowPersonalInfo", true);
    }

    public Setting<Boolean> saveToMyBook() {
        return new Setting<Boolean>(m_prefs, "saveToMyBook", true);
    }

    public Setting<String> gasGrade() {
        return new Setting<String>(m_prefs, "gasGrade", "regular");
    }

    public Setting<String> gasSort() {
        return new Setting<String>(m_prefs, "gasSort", "distance");
    }

    public Setting<String> widgetLocation() {
        // Defaults to null, as mybookCollectionsSort does, unlike the other settings.
        return new Setting<String>(m_prefs, "widgetLocation", null);
    }

    public Setting<Boolean> surveyPopup() {
        return new Setting<Boolean>(m_prefs, "surveyPopup", true);
    }

    public Setting<Boolean> widgetPopup() {
        return new Setting<Boolean>(m_prefs, "widgetPopup", true);
    }

    public Setting<String> mybookCollectionsSort() {
        return new Setting<String>(m_prefs, "mybookCollectionsSort", null);
    }

    public Setting<Boolean> receivePushNotification() {
        return new Setting<Boolean>(m_prefs, "receivePushNotification", true);
    }

    public Setting<Boolean> firstTimeRunningApp() {
        return new Setting<Boolean>(m_prefs, "firstTime", true);
    }

    public Setting<Long> lastCheckIn() {
        // The L suffix is needed: a plain int literal cannot box to Long, so Setting<Long> would
        // not compile with 0.
        return new Setting<Long>(m_prefs, "lastCheckIn", 0L);
    }

    public Setting<Integer> homeBGDownloadedImagesCount() {
        return new Setting<Integer>(m_prefs, "bgCount", 0);
    }

}
