/*
 * Persists a single User: marshall writes it under the USER key of a DataBlobStream, unmarshall
 * reads it back as a User, and CREATOR rebuilds an instance from a Parcel through the inherited
 * readFromParcel.
 */
package com.pelnonix.android.ypmobile.data.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.ypmobile.data.Session;
import com.pelnonix.android.ypmobile.data.User;

public class UserSession  extends Session {

	public static String USER = "user";

	/**
	 * Only unmarshall sets this field, and the class has no accessors for it.
	 */
	private User user;

    @Override
	public byte[] marshall() {
		DataBlobStream dataBlobStream = new DataBlobStream();
		dataBlobStream.write(USER, user);
		return dataBlobStream.marshall();
	}

	@Override
	public void unmarshall(byte[] data) {
		DataBlobStream dataBlobStream = new DataBlobStream(data);
		user = dataBlobStream.readDataBlob(USER, User.class);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<UserSession>() {
		@Override
		public UserSession createFromParcel(Parcel in) {
			UserSession srpSession = new UserSession();
			srpSession.readFromParcel(in);
			return srpSession;
		}

		@Override
		public UserSession[] newArray(int size) {
			return new UserSession[size];
		}
	};

}
