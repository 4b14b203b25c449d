/*
 * Stores one panorama in memory. It holds the id, position, heading, heights and pitch limits. It
 * also holds linked panoramas, outgoing transitions keyed by destination id, world tags keyed by
 * tag id, and media resources grouped by type. The collection getters return the live maps and
 * list, so callers who change them change the panorama. The fully-defined flag is only stored
 * here; callers decide when to set it.
 */
package com.rallerex.android.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ESPanoramaInMemory implements ESPanoramaInternal {

	
	private long _panoramaId;
	private double _latitude;
	private double _longitude;
	private float _heading;
	private float _altitudeFeet;
	private float _rigHeightFeet;
	/**
	 * Defaults allow the full pitch range, from -90 (straight down) to 90 (straight up), which
	 * matches the ESLookDirection pitch scale.
	 */
	private float _lookUpMaxPitch = 90.0f;
	private float _lookDownMinPitch = -90.0f;
	/**
	 * A tag whose id is already present replaces the earlier tag.
	 */
	private Map<Long, ESWorldTag> _worldTags = new HashMap<Long, ESWorldTag>();

	private ArrayList<ESPanorama> _connections = new ArrayList<ESPanorama>();
	private Map<Long, ESTransition> _transitions = new HashMap<Long, ESTransition>();

	private Map<ESMediaResourceType, List<ESMediaResource>> _mediaResources
		= new HashMap<ESMediaResourceType, List<ESMediaResource>>();
	private boolean _fullyDefined;



	public void addConnectionsObject(ESPanorama connection) {
		_connections.add(connection);
	}

	public float getAltitudeFeet() {
		return _altitudeFeet;
	}

	public ArrayList<ESPanorama> getConnections() {
		return _connections;
	}

	public float getHeading() {
		return _heading;
	}

	public double getLatitude() {
		return _latitude;
	}

	public double getLongitude() {
		return _longitude;
	}

	public float getRigHeightFeet() {
		return _rigHeightFeet;
	}

	public void setHeading(float heading) {
		_heading = heading;
	}

	public void setLatitude(double latitude) {
		_latitude = latitude;
	}

	public void setLongitude(double longitude) {
		_longitude = longitude;
	}

	public long getPanoramaId() {
		return _panoramaId;
	}

	public void setPanoramaId(long panoramaId) {
		_panoramaId = panoramaId;
	}

	public void setAltitudeFeet(float altitudeFeet) {
		_altitudeFeet = altitudeFeet;
	}

	public void setAltitudeMeters(float altitudeMeters) {
		
	}

	public void setRigHeightFeet(float rigHeightFeet) {
		_rigHeightFeet = rigHeightFeet;
	}

	public void setName(String name) {
		
	}

	public Map<Long, ESTransition> getTransitions() {
		return _transitions;
	}

	private Long getTransitionKey(final ESTransition transition) {
		return transition.getDestPanoramaId();
	}

	// Returns true only if the transition starts here and no transition to its destination existed before.
	public boolean addTransition(final ESTransition transition) {
		boolean added = false;
		// A transition whose source id differs from this panorama's id is not stored at all.
		if (transition.getSrcPanoramaId() == getPanoramaId()) {
			Long key = getTransitionKey(transition);
			// put replaces any transition to the same destination, so a duplicate is stored yet
			// reported as false. With id 5, adding a 5-to-7 transition twice gives true and then
			// false, and the second object is kept.
			if (_transitions.put(key, transition) == null) {
				added = true;
			}
		}
		return added;
	}

	/**
	 * Returns null when no transition to that destination has been added.
	 */
	public ESTransition getTransitionToPanorama(long destPanoId){
		Long key = destPanoId;
		return _transitions.get(key);
	}
	
	public void setDefaultDropoff(ESDropoff dropoff){
		
	}
	public float getLookUpMaxPitch() {
		return _lookUpMaxPitch;
	}

	public void setLookUpMaxPitch(float lookUpMaxPitch) {
		_lookUpMaxPitch = lookUpMaxPitch;
	}

	public float getLookDownMinPitch() {
		return _lookDownMinPitch;
	}

	public void setLookDownMinPitch(float lookDownMinPitch) {
		_lookDownMinPitch = lookDownMinPitch;
	}

	
	/**
	 * Creates the list for a type when its first resource arrives; resources of the same type keep
	 * their insertion order.
	 */
	public void addMediaResource(ESMediaResource mediaResource) {
		ESMediaResourceType mediaType = mediaResource.getMediaType();
		List<ESMediaResource> resources = _mediaResources.get(mediaType);
		if (resources == null) {
			resources = new ArrayList<ESMediaResource>();
			_mediaResources.put(mediaType, resources);
		}
		resources.add(mediaResource);
	}

	/**
	 * Returns null, not an empty list, for a type that was never added.
	 */
	public List<ESMediaResource> getMediaResources(ESMediaResourceType mediaType) {
		return _mediaResources.get(mediaType);
	}

	
	public boolean isFullyDefined() {
		return _fullyDefined;
	}

	public void setFullyDefined(boolean fullyDefined) {
		_fullyDefined = fullyDefined;
	}


	public void addWorldTag(ESWorldTag worldTag) {
		_worldTags.put(worldTag.getId(), worldTag);
	}

	public Map<Long, ESWorldTag> getWorldTags() {
		return _worldTags;
	}
}
