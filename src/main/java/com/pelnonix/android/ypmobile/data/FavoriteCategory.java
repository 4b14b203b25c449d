/*
 * Models a collection category with its counts, owner and viewer role, filled from JSON by parse
 * or parseArray and serialized as a keyed DataBlobStream for Parcels. parse reads the top-level
 * fields and derives a name from code when none is given. It then takes the role from a nested
 * viewer object and the owner names from a nested owner object. marshall and unmarshall cover all
 * fifteen fields under matching keys, and CREATOR refills an empty instance through DataBlob's
 * inherited readFromParcel.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteCategory extends DataBlob {

	public String code;
	public int count;
	public String description;
	public int followers;
	public String icon;
	public String name;
	public String ownerFacebookId;
	public String ownerFirstName;
	public String ownerLastName;
	public String role;
	public String scope;
	public String sharedUrl;
	public String type;
	public String uniqueId;
	public int views;
	
	public FavoriteCategory() {
	}
	
	// ====================================================================================================
	// Parse
	
	public static FavoriteCategory parse(JSONObject json) {
		
		FavoriteCategory item = new FavoriteCategory();
		item.code = JSONUtil.optString(json, "code");
		// optInt yields 0 for count, follower_count and views when the key is missing.
		item.count = json.optInt("count");
		item.description = JSONUtil.optString(json, "description");
		item.followers = json.optInt("follower_count");
		item.icon = JSONUtil.optString(json, "icon");
		item.name = JSONUtil.optString(json, "name");
		// The fallback name is the part of code before the first "_."; for example, code
		// "coffee_.42" gives the name "coffee".
		if(TextUtils.isEmpty(item.name) && item.code != null) {
			item.name = item.code.substring(0, item.code.indexOf("_."));
		}
		// role stays null when the JSON has no viewer object.
		item.role = parseRole(json);
		item.scope = JSONUtil.optString(json, "scope");
		item.sharedUrl = JSONUtil.optString(json, "mybook_shared_url");
		item.type = JSONUtil.optString(json, "type");
		item.uniqueId = JSONUtil.optString(json, "unique_collection_id");
		item.views = json.optInt("views");
		
		// Without an owner object the three owner fields stay null.
		JSONObject owner = json.optJSONObject("owner");
		if (owner != null) {
			
			item.ownerFacebookId = JSONUtil.optString(owner, "facebook_uid");
			item.ownerFirstName = JSONUtil.optString(owner, "first_name");
			item.ownerLastName = JSONUtil.optString(owner, "last_name");
		}
		
		return item;
	}
	
	public static FavoriteCategory[] parseArray(JSONArray json) {
		// The array length equals the JSON length. An element that is not an object leaves a null
		// slot at the same index, so callers must skip nulls.
		final FavoriteCategory[] array = new FavoriteCategory[json.length()];
		final int length = json.length();
		for (int i = 0; i < length; ++i) {
			JSONObject jsonItem = json.optJSONObject(i);
			if (jsonItem != null) {
				array[i] = parse(jsonItem);
			}
		}
		return array;
	}
	
	private static String parseRole(JSONObject json) {
		
		final JSONObject viewer = json.optJSONObject("viewer");
		if (viewer == null) {
			return null;
		}
		return JSONUtil.optString(viewer, "role");
	}

	// ====================================================================================================
	// Parcelable

	@Override
	public void unmarshall(byte[] b) {
		final DataBlobStream s = new DataBlobStream(b);
		// Keys here mirror those written in marshall; the JSON follower_count value is stored
		// under the key followers.
		this.code = s.readString("code");
		this.count = s.readInt("count");
		this.description = s.readString("description");
		this.followers = s.readInt("followers");
		this.icon = s.readString("icon");
		this.name = s.readString("name");
		this.ownerFacebookId = s.readString("ownerFacebookId");
		this.ownerFirstName = s.readString("ownerFirstName");
		this.ownerLastName = s.readString("ownerLastName");
		this.role = s.readString("role");
		this.scope = s.readString("scope");
		this.sharedUrl = s.readString("sharedUrl");
		this.type = s.readString("type");
		this.uniqueId = s.readString("uniqueId");
		this.views = s.readInt("views");
	}

	@Override
	public byte[] marshall() {
		
		final DataBlobStream s = new DataBlobStream();
		s.write("code", this.code);
		s.write("count", this.count);
		s.write("description", this.description);
		s.write("followers", this.followers);
		s.write("icon", this.icon);
		s.write("name", this.name);
		s.write("ownerFacebookId", this.ownerFacebookId);
		s.write("ownerFirstName", this.ownerFirstName);
		s.write("ownerLastName", this.ownerLastName);
		s.write("role", this.role);
		s.write("scope", this.scope);
		s.write("sharedUrl", this.sharedUrl);
		s.write("type", this.type);
		s.write("uniqueId", this.uniqueId);
		s.write("views", this.views);
		return s.marshall();
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<FavoriteCategory>() {
		@Override
		public FavoriteCategory createFromParcel(Parcel in) {

			// Starts empty, so every field value comes from the parcel.
			final FavoriteCategory item = new FavoriteCategory();
			item.readFromParcel(in);
			return item;
		}

		@Override
		public FavoriteCategory[] newArray(int size) {
			return new FavoriteCategory[size];
		}
	};
}
