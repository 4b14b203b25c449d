/*
 * A session with no state of its own: marshall yields an empty DataBlobStream blob, unmarshall
 * ignores its input, and CREATOR rebuilds instances from a Parcel through the inherited
 * readFromParcel.
 */
package com.pelnonix.android.ypmobile.data.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.ypmobile.data.Session;

public class MyHistorySession extends Session {

	@Override
	public byte[] marshall() {
		DataBlobStream dataBlobStream = new DataBlobStream();
		return dataBlobStream.marshall();
	}

	/**
	 * There is nothing to restore, since marshall writes no keys.
	 */
	@Override
	public void unmarshall(byte[] data) {
    }

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<MyHistorySession>() {
		@Override
		public MyHistorySession createFromParcel(Parcel in) {
			MyHistorySession myHistorySession = new MyHistorySession();
			myHistorySession.readFromParcel(in);
			return myHistorySession;
		}

		@Override
		public MyHistorySession[] newArray(int size) {
			return new MyHistorySession[size];
		}
	};
}
