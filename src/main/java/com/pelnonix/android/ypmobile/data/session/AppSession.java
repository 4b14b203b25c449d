/*
 * Holds application-wide session state: the current location, the last device location, the
 * signed-in user, bottom-navigation intent stacks and several flags. Location reads and writes go
 * through LOCATION_MUTEX, and the location and user setters notify listeners with
 * fireSessionChange, passing the key constants. marshall stores only the location, the invalid
 * flag, the user and the Uber flag. The navigation stacks, last device location, update-history
 * flag and COVID flag are not written, so an instance rebuilt from a Parcel holds their defaults.
 */
package com.pelnonix.android.ypmobile.data.session;

import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Session;
import com.pelnonix.android.ypmobile.data.User;

import java.util.ArrayList;
import java.util.HashMap;

public class AppSession extends Session {
	/**
	 * LOCATION, LOCATION_INVALID and USER serve both as change-event names and as stream keys;
	 * UBER_AVAILABLE is used only as a stream key.
	 */
	public static String LOCATION = "location";
	public static String LOCATION_INVALID = "locationInvalid";
	public static String USER = "user";
	private static String UBER_AVAILABLE = "uberAvailable";
	
	// *******************************************************************
	// members
	// *******************************************************************

	private boolean m_uberAvailable;
	/**
	 * Kept in step with m_location by setLocation: true exactly when the last location set was
	 * null.
	 */
	private boolean m_locationInvalid;
	private com.pelnonix.android.ypmobile.data.Location m_location;
	private User m_user;
	private Location m_lastLocation;
	private boolean m_updateHistory = true;
	/**
	 * Maps a bottom-bar id to its list of intents; the setter replaces this reference with the
	 * caller's map.
	 */
	private HashMap<Integer, ArrayList<Intent>> m_bottomBarNavigationMap= new HashMap<>();
	private int m_currentBottomSelectId;

	public void setBottomNavigationStack(HashMap<Integer, ArrayList<Intent>> intentsList){
		this.m_bottomBarNavigationMap = intentsList;
	}

	public HashMap<Integer, ArrayList<Intent>> getBottomNavigationStack(){
		return this.m_bottomBarNavigationMap;
	}

	public void setCurrentBottomNavId(int navID){
		this.m_currentBottomSelectId = navID;
	}

	public int getCurrentBottomNavId(){
		return this.m_currentBottomSelectId;
	}

	public void setUpdateHistory(boolean update){
		this.m_updateHistory = update;
	}

	public boolean getUpdateHistory(){
		return this.m_updateHistory;
	}

	/**
	 * Object for synchronization with location
	 */
	public static final Object LOCATION_MUTEX = new Object();

	// *******************************************************************
	// properties
	// *******************************************************************

	public com.pelnonix.android.ypmobile.data.Location getLocation() {
        // Locks the same mutex as setLocation, so a read waits until any location update in
        // progress has finished.
        synchronized (LOCATION_MUTEX) {
            return m_location;
        }
	}
	
	public void setLocation(com.pelnonix.android.ypmobile.data.Location location) {
        synchronized (LOCATION_MUTEX) {
            m_location = location;
            m_locationInvalid = location == null;

            if(location != null) {
                // Listeners are notified while LOCATION_MUTEX is still held.
                fireSessionChange(LOCATION);

                // source 0 is the device's own location
                if (location.source == 0) {
                    // The argument's static type selects the private overload, which turns the app
                    // location into a platform Location.
                    setLastDeviceLocation(location);
                }
            } else {
                fireSessionChange(LOCATION_INVALID);
            }
        }
	}

	public Location getLastDeviceLocation() {
		return m_lastLocation;
	}
	
	public void setLastDeviceLocation(Location location) {
		m_lastLocation = location;
	}
	private void setLastDeviceLocation(com.pelnonix.android.ypmobile.data.Location location) {
		// Copies only latitude and longitude into a new platform Location; its other fields stay
		// unset.
		m_lastLocation = new Location("");
		m_lastLocation.setLatitude(location.latitude);
		m_lastLocation.setLongitude(location.longitude);
	}

	public User getUser() {
		return m_user;
	}

	public void setUser(User user) {
		// A non-null user clears the first-run flag and is saved to app settings; null removes the
		// stored user. USER fires in both cases.
		m_user = user;
		if (m_user != null) {
			Data.appSettings().oobeFirstTime().set(false);
			m_user.saveToAppSettings();
		}else {
			User.clearFromAppSettings();
		}

		fireSessionChange(USER);
	
	}
    /**
     * Same storage steps as setUser but fires no change event, so listeners are not told.
     */
    public void setUserWithoutSessionChange(User user) {
        m_user = user;
        if (m_user != null) {
            Data.appSettings().oobeFirstTime().set(false);
            m_user.saveToAppSettings();
        }else {
            User.clearFromAppSettings();
        }
    }

	public boolean isUberAvailable() {
		return m_uberAvailable;
	}
	
	public void setUberAvailable(boolean isUberAvailable) {
		m_uberAvailable = isUberAvailable;
	}

	/**
	 * Whether the COVID19 disclaimer and message are enabled
	 */
	private boolean enableCOVID19Message;

	public boolean isEnableCOVID19Message() {
		return enableCOVID19Message;
	}

	public void setEnableCOVID19Message(boolean enableCOVID19Message) {
		this.enableCOVID19Message = enableCOVID19Message;
	}

	// *******************************************************************
	// DataBlob
	// *******************************************************************
	
	@Override
	public byte[] marshall() {
		DataBlobStream stream = new DataBlobStream();

		// Keys must match those read in unmarshall; the remaining fields are not stored.
		stream.write(LOCATION, m_location);
		stream.write(LOCATION_INVALID, m_locationInvalid);
		stream.write(USER, m_user);
		stream.write(UBER_AVAILABLE, m_uberAvailable);
		
		return stream.marshall();
	}

	@Override
	public void unmarshall(byte[] data) {
		DataBlobStream stream = new DataBlobStream(data);

		// The class argument tells the stream which DataBlob type to build for the stored bytes.
		m_location = stream.readDataBlob(LOCATION, com.pelnonix.android.ypmobile.data.Location.class);
		m_locationInvalid = stream.readBoolean(LOCATION_INVALID);
		m_user = stream.readDataBlob(USER, User.class);
		m_uberAvailable = stream.readBoolean(UBER_AVAILABLE);
		
	}

	// *******************************************************************
	// Parcelable
	// *******************************************************************
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<AppSession>() {
		@Override
		public AppSession createFromParcel(Parcel parcel) {
			// Builds a default instance, then readFromParcel restores its stored fields from the
			// parcel.
			AppSession appSession = new AppSession();
			appSession.readFromParcel(parcel);
			return appSession;
		}

		@Override
		public AppSession[] newArray(int size) {
			return new AppSession[size];
		}
	};
	
}
