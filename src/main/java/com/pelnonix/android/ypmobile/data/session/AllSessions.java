/*
 * Bundles the app's nine session objects into one DataBlob so they can be written and restored
 * together. The constructor takes each session from Data with the argument true. marshall stores
 * each session's own marshalled bytes under a fixed key, and unmarshall hands each stored byte
 * array back to the session instance already held in the matching field. CREATOR rebuilds an
 * instance from a Parcel by building a fresh one and calling readFromParcel.
 */
package com.pelnonix.android.ypmobile.data.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.ypmobile.data.Data;

public class AllSessions extends DataBlob {

	public AppSession appSession;
	public HomeSession homeSession;
	public SRPSession srpSession;
	public MIPSession mipSession;
	public MyBookSession myBookSession;
	public MyHistorySession myHistorySession;
	public UserSession userSession;
	public NotesSession notesSession;
    public SearchSession searchSession;


	/**
	 * Fields are filled before any unmarshall, because unmarshall restores data into these
	 * existing objects instead of creating new ones.
	 */
	public AllSessions()
    {
        appSession = Data.appSession(true);
        homeSession = Data.homeSession(true);
        srpSession = Data.srpSession(true);
        mipSession = Data.mipSession(true);
        myBookSession = Data.myBookSession(true);
        myHistorySession = Data.myHistorySession(true);
        userSession = Data.userSession(true);
        notesSession = Data.notesSession(true);
        searchSession = Data.searchSession(true);
    }

	@Override
	public byte[] marshall() {
		DataBlobStream stream = new DataBlobStream();

        stream.write("appSession", appSession.marshall());
        stream.write("homeSession", homeSession.marshall());
        stream.write("srpSession", srpSession.marshall());
        stream.write("mipSession", mipSession.marshall());
        stream.write("myBookSession", myBookSession.marshall());
        stream.write("myHistorySession", myHistorySession.marshall());
        stream.write("userSession", userSession.marshall());
        stream.write("notesSession", notesSession.marshall());
        stream.write("searchSession", searchSession.marshall());
		

		return stream.marshall();
	}

	@Override
	public void unmarshall(byte[] data) {
		DataBlobStream stream = new DataBlobStream(data);

        // Each key must match the one used in marshall; a session whose key is renamed on one side
        // only would not be restored.
        appSession.unmarshall(stream.readByteArray("appSession"));
        homeSession.unmarshall(stream.readByteArray("homeSession"));
        srpSession.unmarshall(stream.readByteArray("srpSession"));
        mipSession.unmarshall(stream.readByteArray("mipSession"));
        myBookSession.unmarshall(stream.readByteArray("myBookSession"));
        myHistorySession.unmarshall(stream.readByteArray("myHistorySession"));
        userSession.unmarshall(stream.readByteArray("userSession"));
        notesSession.unmarshall(stream.readByteArray("notesSession"));
        searchSession.unmarshall(stream.readByteArray("searchSession"));

	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<AllSessions>() {
		@Override
		public AllSessions createFromParcel(Parcel parcel) {
			// The constructor first fetches sessions from Data, then readFromParcel restores their
			// state from the parcel.
			AllSessions dataBlobArray = new AllSessions();
			dataBlobArray.readFromParcel(parcel);
			return dataBlobArray;
		}

		@Override
		public AllSessions[] newArray(int size) {
			return new AllSessions[size];
		}
	};
}
