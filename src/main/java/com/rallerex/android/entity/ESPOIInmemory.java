/*
 * Keeps a point of interest's location and primary drop-off in plain fields, and returns the
 * drop-off object exactly as it was set.
 */
package com.rallerex.android.entity;

import android.location.Location;

public class ESPOIInmemory implements ESPOI {
	
	/**
	 * Null until setPrimaryDropoff is called, so getPrimaryDropoff can return null.
	 */
	private ESDropoff primaryDropoff;
	private Location location;

	public void setPoiId(long id){
		
	}
	@Override
	public void setLocation(Location location) {
		this.location = location;
		
	}
	@Override
	public ESDropoff getPrimaryDropoff() {
		return primaryDropoff;
	}
	@Override
	public void setPrimaryDropoff(ESDropoff primaryDropoff) {
		this.primaryDropoff = primaryDropoff;
	}
	@Override
	public void setName(String name) {
		
	}
	@Override
	public void setAddressLine(String addressLine) {
		
	}
	@Override
	public void setCityName(String cityName) {
		
	}
	@Override
	public void setStateAbbreviation(String abbreviation) {
		
	}
	@Override
	public void setPhone(String phone) {
		
	}
}
