/*
 * Represents a user's note on a business. It is parsed from one JSON object or a JSON array of
 * them, and round-tripped through DataBlobStream under its field names.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessNote extends DataBlob {

	public String noteid;
	public String notes;
	public long timestamp;
	public String uvrid;
	public String ypid;
	
	public static BusinessNote parse(JSONObject jNote) {
		BusinessNote note = new BusinessNote();
		note.noteid = JSONUtil.optString(jNote, "noteid");
		note.notes = JSONUtil.optString(jNote, "notes");
		// The note time comes from the ts key, and optLong yields 0 when that key is absent or not
		// numeric.
		note.timestamp = jNote.optLong("ts");
		note.uvrid = JSONUtil.optString(jNote, "uvrid");
		note.ypid = JSONUtil.optString(jNote, "ypid");
		return note;
	}
	
	/**
	 * The result always has the JSON array's length. An element that is not an object leaves a
	 * null slot, so [{...}, 5] gives [note, null], and callers must check for nulls.
	 */
	public static BusinessNote[] parseArray(JSONArray array) {
		BusinessNote[] notes = new BusinessNote[array.length()];
		for(int i = 0, l = array.length(); i < l; i++) {
			JSONObject jNote = array.optJSONObject(i);
			if (jNote != null)
				notes[i] = BusinessNote.parse(jNote);
		}
		return notes;
	}
	
	@Override
	public byte[] marshall() {
		DataBlobStream stream = new DataBlobStream();
		
		stream.write("noteid", noteid);
		stream.write("notes", notes);
		// The time is stored under timestamp rather than the JSON key ts.
		stream.write("timestamp", timestamp);
		stream.write("uvrid", uvrid);
		stream.write("ypid", ypid);
		
		return stream.marshall();
	}

	@Override
	public void unmarshall(byte[] buffer) {
		DataBlobStream stream = new DataBlobStream(buffer);
		
		noteid =  stream.readString("noteid");
		notes = stream.readString("notes");
		timestamp = stream.readLong("timestamp");
		uvrid = stream.readString("uvrid");
		ypid = stream.readString("ypid");
		
	}
	
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<BusinessNote>() {
        @Override
        public BusinessNote createFromParcel(Parcel source) {
        	BusinessNote record = new BusinessNote();
        	record.readFromParcel(source);
            return record;
        }

        @Override
        public BusinessNote[] newArray(int size) {
            return new BusinessNote[size];
        }
    };
}
