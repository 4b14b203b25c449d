/*
 * Android Handler that receives request results as messages and passes them to the shared data
 * manager's callbacks. What 1002 means is set by the code here: it carries a Map holding the
 * "apiRequest" and the "exception". What 1001 means is also set here: it carries the ESAPIRequest
 * itself. The abstract methods make up the contract a concrete manager fills in: looking up and
 * creating POIs, panoramas and tours, starting API requests for them, and saving. Both accessors
 * for the shared manager return the ESDataManagerInMemory singleton.
 */
package com.rallerex.android.xmlapi;

import android.os.Handler;
import android.os.Message;

import com.rallerex.android.cache.ESURLCache;
import com.rallerex.android.entity.ESPOI;
import com.rallerex.android.entity.ESPanorama;
import com.rallerex.android.entity.ESTour;

import java.util.Dictionary;
import java.util.Map;

public abstract class ESDataManager extends Handler {
	
	// internal implementation
	private ESURLCache _urlCache = null;
	
	public ESURLCache getURLCache() { return _urlCache; }
	
	abstract public void apiRequestCompleted(ESAPIRequest r) ;
	abstract public void apiRequestFailed(ESAPIRequest r, Exception e);
	abstract public ESPOI createNewPOI(long publicID);
	abstract public ESPanorama networkForPanorama(long panoramaId);
	abstract public ESTour networkForTour(long tourId);
	abstract public ESPOI retrievePOI(long publicID);
	abstract public boolean save();
	abstract public ESAPIRequest startGetPanoramaById(long panoramaId, Dictionary<String, Object> downloadParameters, ESAPIRequestDataListener requestDataListener);
	abstract public ESAPIRequest startGetTourById(long tourId, Dictionary<String, Object> downloadParameters, ESAPIRequestDataListener requestDataListener);
	abstract public void startPOIByID(long publicID, Dictionary<String, Object> downloadParameters,
                                      ESAPIRequestDataListener requestDataListener);

    abstract public ESAPIRequest startTourByVideoScapeID(long videoScapeId, Dictionary<String, Object> downloadParameters, ESAPIRequestDataListener requestDataListener);

	@Override
	public void handleMessage(Message msg) {
		
		Object obj = msg.obj;

		// Callbacks go to the shared singleton, not necessarily to the Handler instance that
		// received the message.
		ESDataManager mgr = ESDataManager.sharedDataManager();
		super.handleMessage(msg);
		ESAPIRequest apiRequest = null;
		
		switch(msg.what) {
		case 1002:
			// A 1002 message whose object is not a Map is ignored; missing keys give null, and
			// apiRequestFailed returns at once for a null request.
			if (obj instanceof Map<?, ?>)
			{
				apiRequest = (ESAPIRequest) ((Map) obj).get("apiRequest");
				Exception e = (Exception) ((Map) obj).get("exception");
				mgr.apiRequestFailed(apiRequest, e);
			}
			break;
		case 1001:
			// Only a message whose object is the request itself is passed on; a 1001 with no
			// object, such as one sent by sendEmptyMessage, is dropped.
			if (obj instanceof ESAPIRequest)
			{
				mgr.apiRequestCompleted((ESAPIRequest) msg.obj);
			}
			break;
  		} // switch(msg.what)
		
		// This removes pending messages of this type for the same object from the queue. A null
		// object would match every message of this type, so nothing is removed then.
		if (msg.obj != null) {
			removeMessages(msg.what, msg.obj);
		}
	}
	
	/**
	 * Returns the shared data manager object.
	 * @return ESDataManager
	 */
	public ESDataManager sharedManager() {
		return ESDataManagerInMemory.sharedInstance();
	}
	
	public static ESDataManager sharedDataManager() {
		return ESDataManagerInMemory.sharedInstance();
	}
}
