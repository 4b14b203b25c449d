/*
 * Camera model for the panorama view that keeps yaw, pitch and field of view in range. It mirrors
 * each value into the inherited ESCamera setters and announces each change with a synchronous
 * local broadcast. setSlinksForPanorama takes the pitch limits from the current panorama, fills up
 * to 16 connection slots of six floats each, then re-clamps the camera. setState drives a panning,
 * waiting-to-morph and morphing cycle, and broadcasts the start and the end of a morph. Each
 * method that posts a notification needs the broadcast manager, which only the Context constructor
 * sets.
 */
package com.rallerex.android.panoramaui;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rallerex.android.base.ESConstants;
import com.rallerex.android.base.ESGeometry;
import com.rallerex.android.base.ESLinearAlgebra;
import com.rallerex.android.base.ESPoseCalculation;
import com.rallerex.android.base.ESUtilities;
import com.rallerex.android.base.datatype.ESVector3f;
import com.rallerex.android.entity.ESCoordinateSystem;
import com.rallerex.android.entity.ESPanorama;
import com.rallerex.android.entity.ESTransition;
import com.rallerex.android.entity.ESWorldTag;
import com.rallerex.android.graphics.ESCamera;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ESPanoramaViewModel extends ESCamera {

	/**
	 * Pitch limits in degrees, kept within -90..90 and put in order by setSlinksForPanorama.
	 */
	private float _maxPitch;
	private float _minPitch;
	private float _cameraPitch;
	private float _cameraYaw;
	private float _cameraFov;
	/**
	 * Upper bound for the field of view, held between 30 and 90, so esCanonicalFov returns a value
	 * in that span.
	 */
	private float _vFovLimit;

	// The viewstate
	private ViewState _state;

	// The broadcast manager to send notifications 
	private LocalBroadcastManager _localBroadcastManager;
	
	/**
	 * Property indicating how the scene should be rendered
	 */
	enum ViewQuality {
		STANDARD,
		MEDIUM_LOW_PREVIEW,
		FEWER_TILES,
		MEDIUM_HIGH_TILES,
		MEDIUM_QUALITY,
		MEDIUM_QUALITY_FEWER_TILES,
		LOW_QUALITY,
		LOW_QUALITY_FEWER_TILES,
		LOWEST_QUALITY,
		LOWEST_QUALITY_FEWER_TILES
	}
	
	/**
	 * Property indicating whether the view is panning, waiting to morph, or morphing
	 */
	public enum ViewState{
		PANNING,
		WAITING_TO_MORPH,
		MORPHING,
	}

	/**
	 * Id whose connections fill the slink slots; setCurrentPanoramaId posts a panorama-change
	 * broadcast on every call.
	 */
	private long _srcPanoramaId;
	public long getCurrentPanoramaId() {		
		return _srcPanoramaId;
	}

	public void setCurrentPanoramaId(long id) {		
		_srcPanoramaId = id;
		this.postNotificationName("com.rallerex.android.panoramaui.ESPanoramaViewModel.ACTION_DID_CHANGE_PANORAMA");
	}
		
	public void setCameraYaw(float yaw) 
	{
		// The comparison happens after normalization, so a yaw that normalizes to the current
		// value posts nothing.
		yaw = ESGeometry.esNormalizedYaw(yaw, ESCoordinateSystem.ES_CS_Client_Mobile);
		if (yaw != this._cameraYaw) 
		{
			this._cameraYaw = yaw;
			this.setYaw(yaw);
			
			this.postNotificationName(
					"com.rallerex.android.panoramaui.ESPanoramaViewModel.ACTION_DID_CHANGE_CAMERA");
		}
	}
	
	// Clamps the field of view between 30 degrees and the vertical limit
	private float esCanonicalFov(float fov) {
		// Example: with the limit at 90, a request of 100 becomes 90 and a request of 20 becomes
		// 30.
		float min = Math.min(fov, this._vFovLimit);
		float max = Math.max(min, 30.0f);
		return max;
	}
	
	// Shifts the pitch so the visible range stays within the pitch limits
	private float esCanonicalPitch(float pitch)
	{
		// Uses the stored field of view, so a caller that changes both values must store the new
		// fov first.
		float fov = esCanonicalFov(this._cameraFov);
		float minY = pitch - fov / 2;
		float maxY = pitch + fov / 2;

		// Example: with fov 70 and limits of ±90, pitch 80 gives maxY 115, so pitch drops by 25 to
		// 55. A pitch of -80 rises to -55 the same way. Only one edge is corrected per call.
		if (maxY > _maxPitch) {
			pitch -= maxY - _maxPitch ;
		}
		else if (minY < _minPitch) {
			pitch += _minPitch - minY;
		}

		return pitch;
	}
	
	public void setCameraPitch(float pitch)
	{
		// Always posts, even when the clamped pitch is unchanged.
		this._cameraPitch = esCanonicalPitch(pitch);
		this.setPitch(this._cameraPitch);
		this.postNotificationName(
			"com.rallerex.android.panoramaui.ESPanoramaViewModel.ACTION_DID_CHANGE_CAMERA");
	}
	
	public float getCameraPitch(){
		return _cameraPitch;
	}
	
	public float getCameraFov()
	{
		return this._cameraFov;
	}
	
	public LocalBroadcastManager getLocalBroadcastManager() {
		return this._localBroadcastManager;
	}
	
	public void setLocalBroadcastManager(LocalBroadcastManager localBroadcastManager) {
		this._localBroadcastManager = localBroadcastManager;
	}

	public void postNotificationName(String action) {
		Intent intent = new Intent(action);    
		
	    // local broadcast to registered broadcast receivers, synchronously
	    _localBroadcastManager.sendBroadcastSync(intent);
	}
	
	public void setCameraFov(float fov) 
	{
		// The stored pitch is re-clamped against the new fov. Example: widening from 70 to 90 at
		// pitch 55 with max 90 gives maxY 100, so pitch moves to 45.
		float pitch = this._cameraPitch;
		this._cameraFov = this.esCanonicalFov(fov);
		this._cameraPitch = this.esCanonicalPitch(pitch);

		this.setFieldOfView(this._cameraFov);
		this.setPitch(this._cameraPitch);
		
		this.postNotificationName(
			"com.rallerex.android.panoramaui.ESPanoramaViewModel.ACTION_DID_CHANGE_CAMERA");
	}
	
	public void setCameraYaw(float yaw, float pitch, float fov) {
		// Fov is stored before pitch is clamped, so esCanonicalPitch measures against the new fov.
		// Unlike setCameraYaw(float), this posts even when nothing changed.
		this._cameraYaw = ESGeometry.esNormalizedYaw(yaw, ESCoordinateSystem.ES_CS_Client_Mobile);
		this._cameraFov =this.esCanonicalFov(fov);
		this._cameraPitch = esCanonicalPitch(pitch);
		
		this.setYaw(this._cameraYaw);
		this.setFieldOfView(this._cameraFov);
		this.setPitch(this._cameraPitch);
		
		this.postNotificationName(
			"com.rallerex.android.panoramaui.ESPanoramaViewModel.ACTION_DID_CHANGE_CAMERA");
	}
	
	public float getCameraYaw() {
		return this._cameraYaw;
	}
	
	/**
	 * Number of filled slots, 0..16; slots past it are not cleared.
	 */
	private int _totalConnections;
	private int _selectedSlinkIndex;
	private long _selectedDstId;
	/**
	 * Copy of the selected slot's six floats; it is left as it was when the selection is cleared
	 * to -1.
	 */
	private float[] _selectedSlinkData;
	private long[] _dstPanoramaIds;
	/**
	 * Flat storage for 16 slots of six floats each. Each slot holds the x, y, z offset from the
	 * default panorama location, the magnifier, the panorama rotation and the negated click
	 * rotation.
	 */
	private float[] _slinkData;
	private List<ESWorldTag> _worldTags;
	
	/**
	 * The morph destination values are only stored and returned by this class; none of its own
	 * methods read them.
	 */
	private long _morphDstId;
	
	private ESVector3f _morphDstLocation;
	
	private float _morphDstRelativeHeading;
	
	protected ESPanoramaViewModel() 
	{
		// The arrays are sized for 16 slots once and reused for every panorama.
		_slinkData = new float[16 * 6];
		this._dstPanoramaIds = new long[16];
		this._selectedSlinkData = new float[6];
		this._worldTags = new ArrayList<ESWorldTag>();
		this._srcPanoramaId = 0;
		
		this.setCountSlinks(0);
		this._cameraPitch = 0;
		this._cameraYaw = 0;
		this._vFovLimit = 90.0f;
		this._cameraFov = 70.0f;
		// -1 means no slink is selected.
		this._selectedSlinkIndex = -1;
		this._state = ViewState.PANNING;

		ViewQuality quality = ViewQuality.MEDIUM_QUALITY;
		setMorphStageStep(0.04f);

		// Full ±90 range until a panorama supplies its own limits.
		this._minPitch = -90.0f;
		this._maxPitch = 90.0f;
		
		// Uses the inherited camera setters rather than the posting ones above, because no
		// broadcast manager is set yet.
		this.setPitch(this._cameraPitch);
		this.setYaw(this._cameraYaw);
        this.setFieldOfView(this._cameraFov);
        this.setNearPlaneDistance(0.5f);

	}

	public ViewState getViewState() {
		return this._state;
	}

	public void setState(ESPanoramaViewModel.ViewState state) 
	{
		// Convenience: do not do anything if no state change
		ViewState oldState = this._state;
		if (oldState == state) {
			return;
		}

		// Check for the "will morph" notification
		if (oldState == ViewState.PANNING
				&& state == ViewState.WAITING_TO_MORPH)
		{
			// Posted before _state changes, so receivers still read PANNING. No other transition
			// into WAITING_TO_MORPH posts this.
			this.postNotificationName(
						"com.rallerex.android.panoramaui.ESPanoramaViewModel.ACTION_WILL_MORPH");
		}

		// Update the viewstate
		this._state = state;
		
		// We are done if no morph has finished
		if (oldState != ViewState.MORPHING || state != ViewState.PANNING) {
			return;
		}

		// Reached only for MORPHING to PANNING, after _state is updated, so receivers already see
		// PANNING. Example: going from PANNING straight to MORPHING posts neither notification.
		this.postNotificationName(
					"com.rallerex.android.panoramaui.ESPanoramaViewModel.ACTION_DID_MORPH");
	}
	
	public int getCountSlinks() {
		return _totalConnections;
	}
	
	public void setCountSlinks(int countSlinks) {
		this._totalConnections = countSlinks;
	}
	
	public void setSelectedSlinkIndex(int selectedSlinkIndex) 
	{
		// -1 clears the selection but leaves the previous data and destination id in place; any
		// other value must be in 0..15.
		this._selectedSlinkIndex = selectedSlinkIndex;
		if(selectedSlinkIndex == -1){
			return;
		}
		
		float[] selectedSlinkData = this.slinkDataAtIndex(selectedSlinkIndex);
		ESUtilities.memcpy(
			this._selectedSlinkData, selectedSlinkData, 6);

		// Taken from the same slot index as the copied data.
		this._selectedDstId = this._dstPanoramaIds[this._selectedSlinkIndex];
		
	}
	
	/**
	 * Get the active destination ID
	 * @return the active destination ID
	 */
	public long getSelectedDstId() {
		return this._selectedDstId;
	}
	
	/**
	 * Get the slink data at the provided index
	 * @param index - the index of the desired slink
	 * @return float array of the slink data
	 */
	public final float[] slinkDataAtIndex(int index) 
	{
		// Only the upper bound is checked, and not against the slink count. Example: index 2
		// copies _slinkData[12] through [17] into a fresh array, so callers cannot change the
		// stored slots through the result.
		if(index >= 16){
			return null;
		}
		
		float[] newData = new float[6];
		
		newData[0] = _slinkData[index * 6 + 0];
		newData[1] = _slinkData[index * 6 + 1];
		newData[2] = _slinkData[index * 6 + 2];
		newData[3] = _slinkData[index * 6 + 3];
		newData[4] = _slinkData[index * 6 + 4];
		newData[5] = _slinkData[index * 6 + 5];
		
		return newData;	
	}
	
	public ESPanoramaViewModel(Context context)
	{

		this();
		
		// Wires the broadcast manager that the protected no-arg constructor leaves unset.
		this.setLocalBroadcastManager(LocalBroadcastManager.getInstance(context));
	}
	

	public void setSlinksForPanorama(ESPanorama panorama)
	{
		long loadedPanoramaDataId = this.getCurrentPanoramaId();
		// A null panorama only zeroes the count, leaving the current id, the selection and the
		// pitch limits as they were.
		if (panorama == null) {
			this.setCountSlinks(0);
			return;
		}

		if (panorama.getPanoramaId() != loadedPanoramaDataId) {
			// Posts the panorama-change broadcast only when the id actually differs.
			this.setCurrentPanoramaId(panorama.getPanoramaId());
		}
		// Clears the selection before the slots are rewritten.
		this.setSelectedSlinkIndex(-1);

		Map<Long, ESTransition> transitionsMap = panorama.getTransitions();

		// Loop through the connected panoramas
		int i = 0;

		List<ESPanorama> connectedPanoramas = panorama.getConnections();
		for (ESPanorama connectedPanorama : connectedPanoramas) 
		{
			// Connections beyond the 16th are dropped.
			if (i >= 16) {
				break;
			}

			ESTransition transition = null;
			long connectedPanoramaId = connectedPanorama.getPanoramaId();
			float[] slinkData;

			// Get the transition
			float hotspotHorzAngle = 0.0f;
			float hotspotVertAngle = 0.0f;
			this._dstPanoramaIds[i] = connectedPanorama.getPanoramaId();
			slinkData = new float[6];
			// With no transition the hotspot angles stay 0, and the position-only calculation
			// below is used instead.
			if (transitionsMap == null 
					|| (transition = panorama.getTransitionToPanorama(connectedPanoramaId)) == null ) {
				// no transition: hotspot angles stay zero
			}
			else {
				hotspotHorzAngle = transition.getHotspotDirPhi();
				hotspotVertAngle = transition.getHotspotDirTheta();
			}

			ESPoseCalculation transformData = null;

			if (transition != null) {
				transformData = ESGeometry.esCalculateTransitionWithHotspotDir(
							(float) panorama.getLatitude(), (float) panorama.getLongitude(), panorama.getHeading(), panorama.getAltitudeFeet(), panorama.getRigHeightFeet(),
							(float) connectedPanorama.getLatitude(), (float) connectedPanorama.getLongitude(), connectedPanorama.getHeading(), connectedPanorama.getAltitudeFeet(), connectedPanorama.getRigHeightFeet(),
							 hotspotHorzAngle, hotspotVertAngle);
				
				// When the transition carries both look directions, the end look yaw replaces the
				// computed panorama rotation, which ends up in slot element 4.
				if (null != transition.getStartLookDirection() && null != transition.getEndLookDirection()) {
					
					transformData.setPanoramaRotation(transition.getEndLookDirection().getYaw());
				}
			}
			else {
				transformData = ESGeometry.esCalculateTransition(
						(float) panorama.getLatitude(), (float) panorama.getLongitude(), panorama.getHeading(), panorama.getAltitudeFeet(), panorama.getRigHeightFeet(),
						(float) connectedPanorama.getLatitude(), (float) connectedPanorama.getLongitude(), connectedPanorama.getHeading(), connectedPanorama.getAltitudeFeet(), connectedPanorama.getRigHeightFeet());
			}

			
			
			ESVector3f slinkLocation = new ESVector3f(slinkData);
			
			// The slot position is the transform's translation minus DEFAULT_PANORAMA_LOCATION.
			ESLinearAlgebra.esInitialize3fv(slinkLocation, transformData.getTranslation());
			ESLinearAlgebra.esSubtract3f(slinkLocation, slinkLocation, new ESVector3f(ESConstants.DEFAULT_PANORAMA_LOCATION));

			slinkData[0] = slinkLocation.x;
			slinkData[1] = slinkLocation.y;
			slinkData[2] = slinkLocation.z;
			
			// magnifier: square root of the distance, at least 1
			slinkData[3] = (float) Math.max(Math.sqrt(Math.sqrt(slinkData[0] * slinkData[0] + slinkData[1] * slinkData[1]+ slinkData[2] * slinkData[2])),1);
			
			// Magnifier example for the line above: an offset of length 16 gives 4, and one of
			// 0.25 gives 0.5, which is raised to 1. Element 4 holds the panorama rotation and
			// element 5 the negated click rotation.
			slinkData[4] = transformData.getPanoramaRotation();
			slinkData[5] = -transformData.getClickRotation();

			for (int j = 0; j < 6; j++) {
				// Slot i spans elements i*6 to i*6+5, so slot 3 uses 18..23.
				this._slinkData[i*6+j] = slinkData[j];
			}
			
			i++;
		}

		// Set the number of slinks
		this.setCountSlinks(i);

		// Set FOVs
		float maxPitch = panorama.getLookUpMaxPitch();
		// The limits are reordered and then clamped: inputs of max -10 and min 20 give _maxPitch
		// 20 and _minPitch -10. The fov limit is their span held within 30..90, so a span of 30 or
		// less caps the fov at 30.
		float minPitch = panorama.getLookDownMinPitch();
		this._maxPitch = Math.min(Math.max(maxPitch, minPitch), 90.0f);
		this._minPitch = Math.max(Math.min(minPitch, maxPitch), -90.0f);
		this._vFovLimit = Math.max(30.0f, Math.min(90.0f, this._maxPitch - this._minPitch));

		// Re-clamps the current fov and pitch against the new limits and posts a camera change.
		this.setCameraFov(this.getCameraFov());
	}
	
	public void setAreConnectionsLoaded(boolean b) {
		
	}

	public void setMorphDstId(long morphDstId) {
		this._morphDstId = morphDstId;
	}

	public long getMorphDstId() {
		return this._morphDstId;
	}

	public void setMorphDstRelativeHeading(float morphDstRelativeHeading) {
		this._morphDstRelativeHeading = morphDstRelativeHeading;
	}

	public float getMorphDstRelativeHeading() {
		return this._morphDstRelativeHeading;
	}

	public void setMorphStage(float stage)  {
		
	}

	public void setMorphDstLocation(ESVector3f morphDstLocation) 
	{
		// Keeps its own vector, allocated on the first call, instead of storing the caller's
		// reference.
		if (this._morphDstLocation == null) {
			this._morphDstLocation = new ESVector3f();
		}

		ESLinearAlgebra.esInitialize3fv(this._morphDstLocation, morphDstLocation);
	}

	public void setWorldTagsForPanorama(ESPanorama panorama) 
	{
		// Replaces the contents in place, so a list already handed out by getWorldTags shows each
		// new panorama's tags.
		this._worldTags.clear();
		
		Map<Long, ESWorldTag> worldTags = panorama
				.getWorldTags();
		this._worldTags.addAll(worldTags.values());
	}

	public List<ESWorldTag> getWorldTags() {
		// Returns the live list, not a copy.
		return this._worldTags;
	}
	
	public void setMorphStageStep(float step){
	}
	
}
