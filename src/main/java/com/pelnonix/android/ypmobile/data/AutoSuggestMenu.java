/*
 * Parses menu-item suggestions from JSON, as single objects or as arrays, into AutoSuggestMenu
 * values that hold the suggestion text and a history flag.
 */
package com.pelnonix.android.ypmobile.data;

import android.annotation.SuppressLint;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ParcelCreator lint check is suppressed because this class declares no CREATOR field.
 */
@SuppressLint("ParcelCreator")
public class AutoSuggestMenu extends DataBlob {
	private static final String MENU_ITEM = "suggestion";

	public String menuItem;
	public boolean isFromHistory;
	public static AutoSuggestMenu parse(JSONObject b) {
		AutoSuggestMenu menu = new AutoSuggestMenu();
		menu.menuItem = JSONUtil.optString(b, MENU_ITEM);
		menu.isFromHistory = b.optBoolean("isFromHistory");


		return menu;
	}

	/**
	 * Null input returns null; otherwise there is one slot per element, left null where the
	 * element is not a JSON object.
	 */
	public static AutoSuggestMenu[] parseArray(JSONArray locations) {
		if (locations != null) {
			AutoSuggestMenu[] menuData = new AutoSuggestMenu[locations
					.length()];

			int len = locations.length();

			for (int i = 0; i < len; i++) {
				JSONObject b = locations.optJSONObject(i);
				if (b != null) {
					menuData[i] = parse(b);
				}
			}

			return menuData;
		} else {
			return null;
		}
	}

	@Override
	public byte[] marshall() {
		return null;
	}

	@Override
	public void unmarshall(byte[] buffer) {
	}

}
