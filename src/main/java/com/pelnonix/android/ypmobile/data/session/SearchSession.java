/*
 * Keeps the search shortcut strings: setShortcuts fires a "shortcuts" change event, the array
 * round-trips through a DataBlobStream under the same key, and CREATOR rebuilds an instance from a
 * Parcel through the inherited readFromParcel.
 */
package com.pelnonix.android.ypmobile.data.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.ypmobile.data.Session;

public class SearchSession extends Session {
	
    public static String SHORTCUTS = "shortcuts";
    private String[] shortcuts;

    public String[] getShortcuts() {
        return shortcuts;
    }

    public void setShortcuts(String[] shortcuts) {
        this.shortcuts = shortcuts;
        fireSessionChange(SHORTCUTS);
    }

    @Override
    public byte[] marshall(){
        DataBlobStream dataBlobStream = new DataBlobStream();
        // This literal must stay equal to SHORTCUTS and to the key read in unmarshall, or
        // unmarshall reads a different key.
        dataBlobStream.write("shortcuts", shortcuts);
        return dataBlobStream.marshall();
    }

    @Override
    public void unmarshall(byte[] data){
        DataBlobStream dataBlobStream = new DataBlobStream(data);
        shortcuts = dataBlobStream.readStringArray("shortcuts");
    }

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<SearchSession>() {
		@Override
		public SearchSession createFromParcel(Parcel in) {
			SearchSession srpSession = new SearchSession();
			srpSession.readFromParcel(in);
			return srpSession;
		}

		@Override
		public SearchSession[] newArray(int size) {
			return new SearchSession[size];
		}
	};

}
