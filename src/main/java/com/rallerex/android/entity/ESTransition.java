/*
 * Describes a move between panoramas by source and destination ids, start and end look directions,
 * and a hotspot direction given as phi and theta. The hotspot direction is created on first use,
 * so its accessors never meet null. The start and end directions stay null until they are set.
 */
package com.rallerex.android.entity;

public class ESTransition  {
	private long _srcPanoramaId;
	private long _destPanoramaId;
	
	private ESLookDirection _startLookDirection;
	private ESLookDirection _endLookDirection;
	private ESLookDirection _hotspotLookDirection;

	public void setSrcPanoramaId (long value) { _srcPanoramaId = value; }
	public long getSrcPanoramaId() {return _srcPanoramaId; }

	public void setDestPanoramaId (long value) { _destPanoramaId = value; }
	public long getDestPanoramaId()	{ return _destPanoramaId;	}
	
	/**
	 * Yaw 0 and pitch 0 in the server system.
	 */
	private ESLookDirection createDefaultLookDirection() {
		return new ESLookDirection(0.0f, 0.0f, ESCoordinateSystem.ES_CS_Server);
	}

	// Creates the hotspot look direction on first access.
	private void checkHotspotLookDirection() {
		if (_hotspotLookDirection == null) {
			_hotspotLookDirection = createDefaultLookDirection();
		}
	}

	/**
	 * Phi is stored as the hotspot yaw and theta as its pitch; reading either one on a fresh
	 * transition returns 0 and creates the direction.
	 */
	public void setHotspotDirPhi (float value) { checkHotspotLookDirection();_hotspotLookDirection.setYaw(value); }
	public float getHotspotDirPhi() {checkHotspotLookDirection();  return _hotspotLookDirection.getYaw(); }

	public void setHotspotDirTheta(float value) { checkHotspotLookDirection();_hotspotLookDirection.setPitch(value); }
	public float getHotspotDirTheta() { checkHotspotLookDirection(); return _hotspotLookDirection.getPitch(); }

	public ESTransition(long destPanoramaId) {
	}

	
	public void setName(String name) {  }


	/**
	 * Stored without conversion, so the direction keeps whatever coordinate system it already has.
	 */
	public void setStartLookDirection(ESLookDirection startLookDirection) {
		_startLookDirection = startLookDirection;
	}

	public ESLookDirection getStartLookDirection() {
		return _startLookDirection;
	}


	public void setEndLookDirection(ESLookDirection endLookDirection) {
		_endLookDirection = endLookDirection;
	}

	public ESLookDirection getEndLookDirection() {
		return _endLookDirection;
	}
 
}
