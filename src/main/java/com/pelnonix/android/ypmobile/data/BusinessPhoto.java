/*
 * Extends Image with one ranking tag and a primary value, both read from JSON in the constructor
 * and appended to Image's marshalled stream. setTag reduces a tag list to profile, cover, the
 * first tag with an a prefix, or an empty string. TagComparator ranks photos by that string in
 * reverse order, and compareTo ranks them by primary from highest to lowest.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessPhoto extends Image implements Comparable<BusinessPhoto> {
	private static String TAG_PRECEDER = "a";
	public  String tags = null;
	public int primary = 0;
	
	public BusinessPhoto(JSONObject jImage) {
		super(jImage);
		this.tags = setTag(JSONUtil.optStringArray(jImage, "tags"));
		this.primary = jImage.optInt("primary");
		
	}
	
	public BusinessPhoto(){
		super();
	}
	public BusinessPhoto(Image image){
		super(image);
	}
	
	public static BusinessPhoto parse(JSONObject jPhoto) {
		return new BusinessPhoto(jPhoto);
	}

	/**
	 * An entry that is not a JSON object makes getJSONObject throw; it is logged and skipped, so
	 * the returned array can be shorter than the input.
	 */
	public static BusinessPhoto[] parseJSONArray(JSONArray arrayPhoto) {
		List<BusinessPhoto> albumAL = new ArrayList<BusinessPhoto>(arrayPhoto.length());
		for (int i = 0; i < arrayPhoto.length(); i++) {
			try {
				BusinessPhoto test = BusinessPhoto.parse(arrayPhoto.getJSONObject(i));
				albumAL.add(test);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		
		return albumAL.toArray(new BusinessPhoto[albumAL.size()]);
	}

	@Override
	public byte[] marshall() {
		DataBlobStream stream = new DataBlobStream();
		// Loads Image's serialized fields into the stream first so one buffer carries both sets of
		// keys. tags and primary must therefore stay distinct from any key Image writes.
		stream.unmarshall(super.marshall());
		stream.write("tags", this.tags);
		stream.write("primary", this.primary);
		return stream.marshall();
	}
	
	@Override
	public void unmarshall(byte[] buffer) {
		// Image reads its fields from the full buffer, and this method then reads the same buffer
		// again for its own two keys.
		super.unmarshall(buffer);
		DataBlobStream stream = new DataBlobStream(buffer);
		
		this.tags = stream.readString("tags");
		this.primary = stream.readInt("primary");
	}	
	
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<BusinessPhoto>() {
        @Override
        public BusinessPhoto createFromParcel(Parcel source) {
        	BusinessPhoto businessPhoto = new BusinessPhoto();
        	businessPhoto.readFromParcel(source);
            return businessPhoto;
        }

        @Override
        public BusinessPhoto[] newArray(int size) {
            return new BusinessPhoto[size];
        }
    };	
    
	/**
	 * profile takes priority over cover, and cover over any other tag. ["cover","profile"] gives
	 * profile, ["menu"] gives amenu, and a null or empty list gives an empty string.
	 */
	private static String setTag(String values[]){
		if ((values != null) && ((values.length) != 0) && Arrays.asList(values).contains("profile")) {
			return "profile";
		} else if ((values != null) && ((values.length) != 0) && Arrays.asList(values).contains("cover")) {
			return "cover";
		} else if ((values != null) && ((values.length) != 0)) {
			return 	TAG_PRECEDER + values[0];
		} else {
			return 	"";
		}
	
	}
	/**
	 * Sorts tags in reverse string order: profile before cover, cover before any a-prefixed tag,
	 * and those before the empty string, because p > c > a and the empty string sorts lowest. A
	 * null tag on either photo counts as equal.
	 */
	public static Comparator<BusinessPhoto> TagComparator = new Comparator<BusinessPhoto>() {

		@Override
		public int compare(BusinessPhoto photo1, BusinessPhoto photo2) {
			int compareResult = 0;
            if (photo2.tags != null && photo1.tags != null) {
                compareResult = photo2.tags.compareTo(photo1.tags);
            }
			return compareResult;
		}

	};

	/**
	 * The photo with the higher primary sorts first. When this photo has primary 1 and the other
	 * has 0, it returns 0 - 1 = -1, placing this photo first.
	 */
	@Override
	public int compareTo(BusinessPhoto another) {
		return another.primary - this.primary;	
	}
}
