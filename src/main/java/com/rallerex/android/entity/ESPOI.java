package com.rallerex.android.entity;

import android.location.Location;

/**
 * Setter surface used to fill a point of interest, along with its primary drop-off.
 */
public interface ESPOI {

public void setLocation(Location mLocation);
public ESDropoff getPrimaryDropoff(); 
public void setPrimaryDropoff(ESDropoff primaryDropoff);
public void setName(String string);
public void setAddressLine(String addressLine1);
public void setCityName(String cityName);
public void setStateAbbreviation(String abbreviation);
public void setPhone(String string);
}
