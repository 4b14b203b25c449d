/*
 * Exposes debug-time overrides for service endpoints, client credentials and logging flags, each
 * as a Setting bound to the private "settings_debug" preferences file. Every accessor builds a new
 * Setting from that file, a fixed key and a value taken from string resources or a literal false.
 * No Setting is cached, so each call yields a separate object over the same stored key. Instances
 * come from Data.debugSettings(), since the constructor is package-private.
 */
package com.pelnonix.android.ypmobile.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnonix.android.data.Setting;
import com.pelnonix.androidtablet.ypmobile.R;

public class DebugSettings {

	private final Context m_context;
	private final SharedPreferences m_prefs;

	DebugSettings(Context context) {
		m_context = context;
		// The file name is fixed, so every instance reads and writes the same keys; MODE_PRIVATE
		// limits the file to this app.
		m_prefs = m_context.getSharedPreferences("settings_debug", Context.MODE_PRIVATE);	
	}
	 
	//////////////////////////////////////////////////////////////////////////
	// General
	
	public Setting<String> syndicationUrl() {
		// The resource string is read through m_context each time the accessor runs, not once at
		// construction.
		return new Setting<String>(m_prefs, "syndicationUrl", m_context.getString(R.string.syndication_url));
	}
	
	public Setting<String> ypWebUrl() {
		return new Setting<String>(m_prefs, "ypWebUrl", m_context.getString(R.string.yp_web_url));
	}
	
	public Setting<String> loginUrl() {
		return new Setting<String>(m_prefs, "loginUrl", m_context.getString(R.string.login_url));
	}
	
	public Setting<String> loginClientId() {
		return new Setting<String>(m_prefs, "loginClientId", m_context.getString(R.string.login_client_id));
	}
	
	public Setting<String> loginClientSecret() {
		return new Setting<String>(m_prefs, "loginClientSecret", m_context.getString(R.string.login_client_secret));
	}
	
	public Setting<String> yupUrl() {
		return new Setting<String>(m_prefs, "yupUrl", m_context.getString(R.string.yup_url)); 
	}
	
	public Setting<String> yupKey() {
		return new Setting<String>(m_prefs, "yupKey", m_context.getString(R.string.yup_key));
	}
	
	public Setting<String> cdnUrl() {
		// Uses getResources().getString, which returns the same string as the Context.getString
		// used by the other accessors.
		return new Setting<String>(m_prefs, "cdnUrl", m_context.getResources().getString(R.string.photos_cdn_url_default));
	}
	
	public Setting<String> updateBusinessHost() {
		return new Setting<String>(m_prefs, "updateBusinessHost", m_context.getString(R.string.update_business_host)); 
	}
	
	public Setting<String> ypcstUrl() {
		return new Setting<String>(m_prefs, "ypcstUrl", m_context.getString(R.string.ypcst_url));
	}
	
	public Setting<String> shareUrl() {
		return new Setting<String>(m_prefs, "shareUrl", m_context.getString(R.string.share_url));
	}
	
	/**
	 * The three log flags follow the same pattern but pair their key with a literal false instead
	 * of a resource.
	 */
	public Setting<Boolean> httpLog() {
		return new Setting<Boolean>(m_prefs, "httpLog", false);
	}
	
	public Setting<Boolean> admsLog() {
		return new Setting<Boolean>(m_prefs, "admsLog", false);
	}
	
	public Setting<Boolean> ypcstLog() {
		return new Setting<Boolean>(m_prefs, "ypcstLog", false);
	}
}
