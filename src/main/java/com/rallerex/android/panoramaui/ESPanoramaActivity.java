/*
 * Full-screen activity that shows a panorama chosen by the extras of the launching intent.
 * onCreate builds the shared texture-point buffer once, empties the texture directory and installs
 * an ESPanoramaView2. It then reads the optional yaw, pitch and environment, and dispatches on the
 * first id extra it finds. Panorama ids jump straight to the view, while POI, videoscape and tour
 * ids may go through ESDataManager, whose asynchronous answer comes back to requestCompleted or
 * requestFailed on this listener. Every jump passes through jumpToPanorama(long, float, float),
 * and any invalid input ends in handleError, which cancels and finishes the activity.
 */
package com.rallerex.android.panoramaui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.rallerex.android.base.ESConstants;
import com.rallerex.android.base.textdata.S_32_1;
import com.rallerex.android.base.textdata.S_32_2;
import com.rallerex.android.base.textdata.S_32_3;
import com.rallerex.android.download.ESDownloadManager;
import com.rallerex.android.entity.ESPOI;
import com.rallerex.android.entity.ESPanoramaVista;
import com.rallerex.android.entity.ESTour;
import com.rallerex.android.graphics.ESPanoramaOpenGL2Renderer;
import com.rallerex.android.xmlapi.ESAPIRequestDataListener;
import com.rallerex.android.xmlapi.ESDataManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Dictionary;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ESPanoramaActivity extends Activity implements ESAPIRequestDataListener {

	/**
	 * Created in onCreate before any id is dispatched; every jump forwards to it, so it must exist
	 * before jumpToPanorama runs.
	 */
	private ESPanoramaView2 esview;

	/**
	 * Id of the panorama last sent to the view. It starts at 0, so a first request for panorama 0
	 * is skipped by jumpToPanorama.
	 */
	protected long _currentPanoId;

	// YAW
	protected void setYaw(float yaw) {
		_yaw = yaw;
	}

	protected float getYaw() {		
		return _yaw;
	}
	
	/**
	 * Default yaw for jumps that carry none of their own; set from the YAW extra and overwritten
	 * by each jump that goes through.
	 */
	protected float _yaw;
	
	// PITCH
	protected float getPitch() {		
		return _pitch;
	}
	
	protected void setPitch(float pitch) {
		_pitch = pitch;
	}
	
	/**
	 * Pitch counterpart of _yaw, fed by the PITCH extra and by each jump that goes through.
	 */
	protected float _pitch;	
	
	// POI Handler
	private void handlePOI(ESPOI poi)
	{
		// A POI without a primary dropoff produces no jump and no error, so the activity stays
		// open on whatever the view already shows.
		ESPanoramaVista vista = poi.getPrimaryDropoff();

		if (vista != null) {
			jumpToPanorama(vista.getPanoramaID(), vista.getYaw(), vista.getPitch());
		}
	}
	
	private void handleTour(ESTour tour)
	{
		if(tour != null){
			List<Long> panoramaIds = tour.getPanoramaIds();
			if(panoramaIds != null && panoramaIds.size() > 0){
				// Only the first panorama of the tour is opened, using the current default yaw and
				// pitch.
				jumpToPanorama(panoramaIds.get(0));
			}
		}
	}

	private void handleEnvironment(String env) {
		// The string must match an ESEnvironment constant name exactly, including case.
		ESConstants.ESEnvironment newEnvironment = ESConstants.ESEnvironment.valueOf(env);

		// Static and process-wide, so the choice outlives this activity.
		ESConstants.environment = newEnvironment;
		Log.i("ESSDK", "environment=" + ESConstants.environment.name());
	}

	private void handleTourId(long tourId) {
		if(tourId>0){
			
			ESDataManager dm = ESDataManager.sharedDataManager();
			
			// Asynchronous: the answer arrives in requestCompleted, where the first value of a
			// tours map is handled, or in requestFailed.
			dm.startGetTourById( tourId, null, this);
		}
		else
		{
			handleError(String.format(Locale.ENGLISH,"Invalid tour id: %d", tourId));
		}
	}
	private void handleVideoScapeId(long videoScapeId) {

		if(videoScapeId>0){
			
			ESDataManager dm = ESDataManager.sharedDataManager();
			
			// Handled by requestCompleted or requestFailed; only a pois list or a tours map in the
			// response leads to a jump.
			dm.startTourByVideoScapeID(videoScapeId , null, this);
		}
		else
		{
			handleError(String.format(Locale.ENGLISH,"Invalid videoscape id: %d", videoScapeId));
		}
	}

	private void handlePoiId(long poiId)
	{
		if (poiId > 0) {
			ESDataManager dm = ESDataManager.sharedDataManager();

			// A POI the data manager already holds is shown at once; otherwise it is fetched, and
			// the answer is handled in requestCompleted.
			ESPOI poi = dm.retrievePOI(poiId);
			if (poi == null) {
				dm.startPOIByID(poiId, null, this);
			}
			else {
				handlePOI(poi);
			}
		}
		else {
			handleError(String.format(Locale.ENGLISH, "Invalid POI id: %d", poiId));
		}
	}

	private void handleError(String errMsg)
	{
		// Logging and the toast are skipped for a null or empty message, but the activity is still
		// cancelled and finished.
		if(errMsg != null && !errMsg.isEmpty()) {
			Log.e("ESSDK", errMsg);
			Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
		}

		this.setResult(RESULT_CANCELED);

		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);

		// Built once per process, and later launches reuse the static buffer. The capacity 20480 +
		// 2560 is 23040 floats, which is 92160 bytes.
		if(ESConstants.s_32fullTexturePoints == null) {
			ESConstants.s_32fullTexturePoints = readTexturePoint(3, 20480 + 2560);
		}

        // Runs before the view is created and before any jump is made.
        this.clearCache();

        // Must precede setContentView, because Android rejects window features requested after the
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);	

    	this.getWindow().setFlags(
    			WindowManager.LayoutParams.FLAG_FULLSCREEN,
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);

    	this.esview = new ESPanoramaView2(this);
        this.setContentView(esview);
		// Static hand-off of this activity's resources to the renderer class.
		ESPanoramaOpenGL2Renderer.mResources = getResources();

		Intent intent = this.getIntent();
		if (intent == null) {
			handleError("Intent was null!");
			return;
		}

		Bundle args = intent.getExtras();
		if (args == null) {
			handleError("No content identifier was specified");
			return;
		}
		// Yaw and pitch are read before the id dispatch, so jumpToPanorama(long) and handleTour
		// use them as the starting view.
		if (args.containsKey("com.rallerex.android.panoramaui.extra.YAW")) {
			this.setYaw(args.getFloat("com.rallerex.android.panoramaui.extra.YAW"));
		}
		if (args.containsKey("com.rallerex.android.panoramaui.extra.PITCH")) {
			this.setPitch(args.getFloat("com.rallerex.android.panoramaui.extra.PITCH"));
		}
		// The short key wins when both environment keys are present, and the environment is set
		// before any data request below is started.
		if (args.containsKey("environment")) {
			String env = args.getString("environment");
			handleEnvironment(env);
		}
		else if (args.containsKey("com.rallerex.android.panoramaui.extra.ENVIRONMENT")) {
			String env = args.getString("com.rallerex.android.panoramaui.extra.ENVIRONMENT");
			handleEnvironment(env);
		}

		// Ids may be passed as long or as int extras
		if (args.containsKey("poiid")) {
			// Bundle.getLong returns 0 when the value was stored as an int, so a 0 triggers a
			// getInt retry. For an int extra of 42, getLong gives 0 and getInt gives 42. Only the
			// first matching key is used, in the order POI, panorama, videoscape and tour, with
			// each short key checked before its namespaced twin.
			long poiId = args.getLong("poiid");

			if (poiId == 0) {
				poiId = args.getInt("poiid");
			}

			handlePoiId(poiId);
		}
		else if (args.containsKey("com.rallerex.android.panoramaui.extra.POI_ID")) {
			long poiId = args.getLong("com.rallerex.android.panoramaui.extra.POI_ID");

			if (poiId == 0) {
				poiId = args.getInt("com.rallerex.android.panoramaui.extra.POI_ID");
			}

			handlePoiId(poiId);
		}
		else if (args.containsKey("panoramaid")) {
			long panoramaId = args.getLong("panoramaid");

			if (panoramaId == 0) {
				panoramaId = args.getInt("panoramaid");
			}

			// Panorama ids are not range-checked here, unlike the other id kinds; while no jump
			// has happened, an id of 0 matches _currentPanoId and nothing is shown.
			jumpToPanorama(panoramaId);
		}
		else if (args.containsKey("com.rallerex.android.panoramaui.extra.PANORAMA_ID")) {
			long panoramaId = args.getLong("com.rallerex.android.panoramaui.extra.PANORAMA_ID");

			if (panoramaId == 0) {
				panoramaId = args.getInt("com.rallerex.android.panoramaui.extra.PANORAMA_ID");
			}

			jumpToPanorama(panoramaId);
		}
		else if (args.containsKey("videoscapeid")) {
			long videoScapeId = args.getLong("videoscapeid");

			if (videoScapeId == 0) {
				videoScapeId = args.getInt("videoscapeid");
			}

			handleVideoScapeId(videoScapeId);
		}
		else if (args.containsKey("com.rallerex.android.panoramaui.extra.VIDEOSCAPE_ID")) {
			long videoScapeId = args.getLong("com.rallerex.android.panoramaui.extra.VIDEOSCAPE_ID");

			if (videoScapeId == 0) {
				videoScapeId = args.getInt("com.rallerex.android.panoramaui.extra.VIDEOSCAPE_ID");
			}

			handleVideoScapeId(videoScapeId);
		}
		else if (args.containsKey("tourid")) {
			long tourId = args.getLong("tourid");

			if (tourId == 0) {
				tourId = args.getInt("tourid");
			}

			handleTourId(tourId);
		}
		else if (args.containsKey("com.rallerex.android.panoramaui.extra.TOUR_ID")) {
			long tourId = args.getLong("com.rallerex.android.panoramaui.extra.TOUR_ID");

			if (tourId == 0) {
				tourId = args.getInt("com.rallerex.android.panoramaui.extra.TOUR_ID");
			}

			handleTourId(tourId);
		}
		else {
			// Reached only when none of the eight id keys is present.
			handleError("No content identifier was specified");
		}
    }

	/**
	 * Saves nothing, so a recreated activity rebuilds everything from its launching intent in
	 * onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
	}

	private void clearCache() {
		File dir = new File(ESConstants.DEFAULT_TEXTURE_PATH);

		if (dir.exists()) {

			// Only plain files are removed, and the final delete of the directory succeeds only if
			// no subdirectory remains.
			for (File child : dir.listFiles()) {
				if (!child.isDirectory()) child.delete();
			}

			dir.delete();
		}
	}

	/**
	 * Jumps to the specified panorama, keeping the current yaw and pitch
	 * @param panoramaId The ID of the panorama to jump to.
	 * @see #jumpToPanorama(long, float, float)
	 */
	protected void jumpToPanorama(long panoramaId)
	{
		float yaw = getYaw();
		float pitch = getPitch();
		jumpToPanorama(panoramaId, yaw, pitch);
	}
	
	/**
	 * Jumps to the specified panorama
	 * @param panoramaId The ID of the panorama to jump to.
	 * @param yaw The final yaw for the panorama.
	 * @param pitch The final pitch for the panorama.
	 */
	protected void jumpToPanorama(long panoramaId, float yaw, float pitch)
	{
		// Ignore jumps to the panorama that is already shown
		if (panoramaId != _currentPanoId) {
			esview.jumpToPanorama(panoramaId, yaw, pitch);
			// The new id and angles are recorded after forwarding, so the next
			// jumpToPanorama(long) reuses these angles.
			_currentPanoId = panoramaId;
			_yaw = yaw;
			_pitch = pitch;
		}
	}
	
	
	// read texture points
	private FloatBuffer readTexturePoint(int texturePointNumberForPolygons, int pointCount )
	{
		// Uses 4 bytes per float, so pointCount counts floats; the new buffer starts zero-filled
		// with position 0.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(pointCount * 4);		
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer texturePoints = byteBuffer.asFloatBuffer();
	
		// Selector 3 loads the three S_32 arrays. Any other selector, including 1 (which passes 2,
		// a value readDataFromArray has no case for), leaves the buffer zero-filled as allocated.
		switch (texturePointNumberForPolygons)
		{
		case 1:readDataFromArray(2, texturePoints);break;
		case 3:readDataFromArray(32, texturePoints);break;
		default:break;
		}
		
		return texturePoints;
	}

	private void readDataFromArray(int texturePointNumberForPolygons,
			FloatBuffer texturePoints) {
		switch(texturePointNumberForPolygons)
		{
		case 32: concat(S_32_1.s_32_1 , S_32_2.s_32_2,S_32_3.s_32_3, texturePoints);break;
		}
		
	}
	
 	private void concat(float[] first, float[] second, float[] third, FloatBuffer texturePoints) {
	 // Each put advances the position, and the three arrays together must fit the capacity or put
	 // throws BufferOverflowException.
	 texturePoints.put(first);

	 texturePoints.put(second);

	 texturePoints.put(third);

	 // Rewinds the buffer so readers start at the first float rather than after the last one
	 // written.
	 texturePoints.position(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		esview.onPause();

		// Stop all downloads that weren't completed
		ESDownloadManager.sharedManager().cancelAllPendingDownloads();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Mirrors onPause only for the view; downloads cancelled on pause are not restarted here.
		esview.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void requestCompleted(Map<String, Object> results) {
        // Expects results to hold a response map. A pois list takes precedence, and tours are
        // checked only when pois is not a list.
        Object response = results.get("response");
        if (response instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> resultsMap = (Map<String, Object>) response;

            Object poisValue = resultsMap.get("pois");
            Object toursValue = resultsMap.get("tours");

            if (poisValue instanceof List) {
                @SuppressWarnings("unchecked")
                List<ESPOI> poiList = (List<ESPOI>) poisValue;

                int poiCount = (poiList != null) ? poiList.size() : 0;
                if (poiCount > 0) {
                    // Only the first POI of the list is used.
                    final ESPOI poi = poiList.get(0);
                    ESPanoramaActivity.this.handlePOI(poi);
                }
			} else if (toursValue instanceof Map) {
				Map<String,ESTour> tours = (Map<String,ESTour>)toursValue;
				if( tours.values().iterator().hasNext()){
					// The first tour in the map's iteration order is the one opened.
					ESTour tour = tours.values().iterator().next();
					ESPanoramaActivity.this.handleTour(tour);
				}

			}
		}
	}

	@Override
	public void requestFailed(Map<String, Object> results) {
		// The status entry must be a Dictionary. Only the first exception's localized message is
		// reported, and handleError then finishes the activity; without a status or an error list
		// the failure is dropped and the activity stays open.
		Dictionary status = (Dictionary) results.get("status");
		if (status != null) {
			Object errors = status.get("errors");
			if (errors instanceof List) {
				List<Exception> errorList = (List<Exception>) errors;
				if (errorList.size() > 0) {
					Exception e = errorList.get(0);
					handleError(e.getLocalizedMessage());
				}
			}
		}
	}
}
