/*
 * Wraps one SharedPreferences key with a typed default: get picks the getter from the default's
 * runtime type, and set picks the putter from the value's type and then applies it.
 */
package com.pelnonix.android.data;

import android.content.SharedPreferences;

public class Setting<T> {
  private SharedPreferences m_prefs;
  private String m_key;
  private T m_defValue;

  public Setting(SharedPreferences prefs, String key, T defValue)
  {
    m_prefs = prefs;
    m_key = key;
    m_defValue = defValue;
  }

  @SuppressWarnings("unchecked")
	public T get()
  {
    if (m_defValue instanceof Boolean) {
      boolean value = (boolean)(Boolean)m_defValue;
      return (T)(Boolean)m_prefs.getBoolean(m_key, value);
    }

    if (m_defValue instanceof Integer) {
      int value = (int)(Integer)m_defValue;
      return (T)(Integer)m_prefs.getInt(m_key, value);
    }

    if (m_defValue instanceof Long) {
      long value = (long)(Long)m_defValue;
      return (T)(Long)m_prefs.getLong(m_key, value);
    }

    if (m_defValue instanceof Float) {
      float value = (float)(Float)m_defValue;
      return (T)(Float)m_prefs.getFloat(m_key, value);
    }

    // A null default is treated as a String setting, so get returns the stored string or null.
    if (m_defValue instanceof String || m_defValue == null) {
      String value = (String)m_defValue;
      return (T)(String)m_prefs.getString(m_key, value);
    }

    // Defaults of any other type return null without reading the preferences.
    return null;
  }

  public void set(T value)
  {
    SharedPreferences.Editor editor = m_prefs.edit();
    if (value instanceof Boolean)
      editor.putBoolean(m_key, (boolean)(Boolean)value);
    else if (value instanceof Integer)
      editor.putInt(m_key, (int)(Integer)value);
    else if (value instanceof Long)
      editor.putLong(m_key, (long)(Long)value);
    else if (value instanceof Float)
      editor.putFloat(m_key, (float)(Float)value);
    else if (value instanceof String)
      editor.putString(m_key, (String)value);
    else if (value == null)
      editor.remove(m_key);

    editor.apply();
  }
}
