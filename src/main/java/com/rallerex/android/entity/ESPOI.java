/*
 * The contract for a point of interest: its location, its primary drop-off, and name, address,
 * city, state and phone setters.
 */
package com.rallerex.android.entity;

import android.location.Location;

public interface ESPOI {

public void setLocation(Location location);
public ESDropoff getPrimaryDropoff(); 
public void setPrimaryDropoff(ESDropoff primaryDropoff);
public void setName(String name);
public void setAddressLine(String addressLine);
public void setCityName(String cityName);
public void setStateAbbreviation(String abbreviation);
public void setPhone(String phone);
}
