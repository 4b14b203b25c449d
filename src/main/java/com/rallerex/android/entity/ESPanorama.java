/*
 * The contract for a panorama. It covers position, heading, altitude and rig height, and the pitch
 * limits for looking up and down. It also covers linked panoramas, transitions keyed by id and
 * world tags keyed by id. ESPanoramaInMemory implements it through ESPanoramaInternal.
 */
package com.rallerex.android.entity;

import java.util.ArrayList;
import java.util.Map;

public interface ESPanorama {
	public float getHeading();

	public float getRigHeightFeet();

	public void setHeading(float heading);

	public double getLatitude();

	public double getLongitude();

	public void setLatitude(double latitude);

	public void setLongitude(double longitude);

	public long getPanoramaId();

	public void setAltitudeFeet(float altitudeFeet);

	public void setAltitudeMeters(float altitudeMeters);

	public void setRigHeightFeet(float rigHeightFeet);

	public void setName(String name);

	/**
	 * Returns whether the transition was newly added; in ESPanoramaInMemory a transition from
	 * another source is refused.
	 */
	public boolean addTransition(final ESTransition transition);

	public void setDefaultDropoff(final ESDropoff dropoff);

	public void addConnectionsObject(ESPanorama connection);

	/**
	 * In ESPanoramaInMemory this is the stored list itself, so changes made through it change the
	 * panorama.
	 */
	public ArrayList<ESPanorama> getConnections();

	public float getAltitudeFeet();

	public Map<Long, ESTransition> getTransitions();

	public float getLookDownMinPitch();

	public void setLookDownMinPitch(float lookDownMinPitch);

	public float getLookUpMaxPitch();

	public void setLookUpMaxPitch(float lookUpMaxPitch);

	public void addWorldTag(ESWorldTag worldTag);

	public Map<Long, ESWorldTag> getWorldTags();

	/**
	 * Looks up by destination panorama id and gives null when there is no match.
	 */
	public ESTransition getTransitionToPanorama(long panoId);
}
