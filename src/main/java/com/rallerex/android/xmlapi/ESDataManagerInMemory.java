/*
 * In-memory data manager kept as a lazily created singleton. Panoramas, tours and POIs sit in
 * Hashtables keyed by their public ID; the createNew methods fill them and the lookup methods read
 * them. Each start method builds a request-data dictionary holding an ID and a "method" name,
 * takes the URL from ESAPIService, and names a response parser class. It then builds an
 * ESAPIRequest with this manager as the delegate and records it in _activeRequests. The completion
 * and failure callbacks pack the request's status, data and user info into one map for the
 * listener, then drop the request from the active set.
 */
package com.rallerex.android.xmlapi;

import com.rallerex.android.entity.ESPOI;
import com.rallerex.android.entity.ESPOIInmemory;
import com.rallerex.android.entity.ESPanorama;
import com.rallerex.android.entity.ESPanoramaInMemory;
import com.rallerex.android.entity.ESPanoramaInternal;
import com.rallerex.android.entity.ESTour;

import java.net.URL;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ESDataManagerInMemory extends ESDataManager {
	
	/**
	 * Created on the first sharedInstance() call and kept for the life of the process.
	 */
	private static ESDataManagerInMemory _sharedManager;
	
	/**
	 * Holds each started request until its completion or failure callback removes it.
	 */
	private Set<ESAPIRequest> _activeRequests = new HashSet<ESAPIRequest>(64);
		
	/**
	 * Hashtable accepts neither null keys nor null values. A put with an ID already present
	 * replaces the stored object.
	 */
	private Dictionary<Long, ESPanorama> _panoramaDict = new Hashtable<Long, ESPanorama>();
	private Dictionary<Long, ESTour> _tourDict = new Hashtable<Long, ESTour>();
	private Dictionary<Long, ESPOI> _poiDict = new Hashtable<Long, ESPOI>();
	
	/**
	 * Filled once in the constructor, in the order listed.
	 */
	List<String> _defaultDomains;
	
	private ESDataManagerInMemory() { 
		
		_defaultDomains = new ArrayList<String>();
		
		_defaultDomains.add("2010_sidewalks");
		_defaultDomains.add("Project_SOHO");
		_defaultDomains.add("Project_LA");
		_defaultDomains.add("Project_DC");
		_defaultDomains.add("Project_SanFran");
		_defaultDomains.add("Project_NY");
		_defaultDomains.add("Project_Seattle");
		_defaultDomains.add("Project_Portland");
		_defaultDomains.add("Project_Chicago");
		
	}
	
	@Override
	public void apiRequestCompleted(ESAPIRequest r) {
		if (r == null) return;
		
		// Each value is null-checked before put because a Hashtable throws on a null value.
		Map<String, Object> info = new Hashtable<String, Object>();
		
		ESAPIResponseStatus s = r.getResponseStatus();
		if (s != null) {
			Dictionary<String, Object> status = s.getStatus();
			
			if (status != null) {
				info.put("status", status);
			}
		}
		
		Dictionary<String, Object> v = r.getRequestData();
		if (v != null) {
			info.put("request", v);
		}
		
		v = r.getResponseData();
		if (v != null) {
			info.put("response", v);
		}
		
		v = r.getUserInfo();
		if (v != null) {
			info.put("userData", v);
		}
		
		info.put("apiRequest", r);
		
		ESAPIRequestDataListener l = r.getListener();
		if (l != null) {
			// The listener runs before removal, so during the callback the request is still in
			// _activeRequests.
			l.requestCompleted(info);
		}
		
		_activeRequests.remove(r);
	}

	@Override
	public void apiRequestFailed(ESAPIRequest r, Exception e) {
		if (r == null) return;
		
		Map<String, Object> info = new Hashtable<String, Object>();
		
		ESAPIResponseStatus s = r.getResponseStatus();
		
		if (e != null) {
			// The exception is added to the status before the status is read, so the listener's
			// "status" entry already includes it.
			s.addError(e);
		}
		
		info.put("status", s.getStatus());
		
		info.put("request", r.getRequestData());
		
		Dictionary<String, Object> v = r.getResponseData();
		if (v != null) {
			info.put("response", v);
		}
		
		v = r.getUserInfo();
		if (v != null) {
			info.put("userData", r.getUserInfo());
		}
		
		info.put("apiRequest", r);
		
		ESAPIRequestDataListener l = r.getListener();
		if (l != null) {
			l.requestFailed(info);
		}
		
		_activeRequests.remove(r);
	}

	@Override
	public ESPOI createNewPOI(long publicID) {
		ESPOIInmemory result;
		
		result = new ESPOIInmemory();
		result.setPoiId(publicID);

		// Any POI already stored under this ID is replaced. The POI parser calls retrievePOI first
		// so an existing object is reused.
		_poiDict.put(publicID, result);
		
		return result;
	}
	
	public ESPanoramaInternal createNewPanorama(long publicID) {
		ESPanoramaInMemory result;
		
		result = new ESPanoramaInMemory();
		result.setPanoramaId(publicID);
		_panoramaDict.put(publicID, result);
		
		return result;
	}
	
	public ESTour createNewTour(long publicID) {
		ESTour result;
		
		result = new ESTour();
		result.setTourId(publicID);
		_tourDict.put(publicID, result);
		
		return result;
	}

	@Override
	public ESPanorama networkForPanorama(long panoramaId) {
		return _panoramaDict.get(panoramaId);
	}

	@Override
	public ESTour networkForTour(long tourId) {
		return _tourDict.get(tourId);
	}


	@Override
	public void startPOIByID(long publicID, Dictionary<String, Object> parameters, ESAPIRequestDataListener listener) {
		URL url;
		ESAPIRequest req;
		String parser;
		Dictionary<String, Object> requestData;
		
		requestData = new Hashtable<String, Object>();
		requestData.put("poiId", publicID);
		requestData.put("method", "POIByID");
		
		// Unlike the other start methods, this one returns nothing; the request can be reached
		// only through _activeRequests.
		url = ESAPIService.sharedService().POIByIDURL(publicID);
		// The parser is passed as a fully qualified class name, not as an instance.
		parser = ESPOIResponseParser.class.getName();
	
		req = new ESAPIRequest(url, this, parser, listener, requestData, parameters);
		_activeRequests.add(req);

	}

	static public ESDataManager sharedInstance() {		
		if (_sharedManager == null)
		{
			_sharedManager = new ESDataManagerInMemory();
		}
		
		return _sharedManager;
	}

	@Override
	public ESPOI retrievePOI(long publicID) {
		return _poiDict.get(publicID);
	}

	@Override
	public ESAPIRequest startGetPanoramaById(long panoramaId, Dictionary<String, Object> downloadParameters, ESAPIRequestDataListener requestDataListener) {
		Dictionary<String, Object> requestData = new Hashtable<String, Object>();
		requestData.put("panoramaId", panoramaId);
		requestData.put("method", "GetPanorama");
		
		URL url = ESAPIService.sharedService().PanoramaByIDURL(panoramaId);
		String parser = ESPanoramaResponseParser.class.getName();
		
		ESAPIRequest apiRequest = new ESAPIRequest(
				url, 
				this, 
				parser, 
				requestDataListener, 
				requestData, 
				downloadParameters);
		
		_activeRequests.add(apiRequest);
		return apiRequest;
	}
	
	@Override
	public ESAPIRequest startGetTourById(long tourId, Dictionary<String, Object> downloadParameters, ESAPIRequestDataListener requestDataListener) {		
		List<Long> tourIds = new ArrayList<Long>();
		tourIds.add(tourId);
		// One ID is wrapped in a one-element list. A single lookup then shares the URL builder and
		// parser of the batch path, so its request data holds "tourIds" rather than a single ID
		// key.
		return startGetToursByIds(tourIds, downloadParameters, requestDataListener);
	}


	public ESAPIRequest startGetToursByIds(List<Long> tourIds, Dictionary<String, Object> downloadParameters, ESAPIRequestDataListener requestDataListener) {
		Dictionary<String, Object> requestData = new Hashtable<String, Object>();
		requestData.put("tourIds", tourIds);
		requestData.put("method", "GetTour");
		
		URL url = ESAPIService.sharedService().ToursByIDsURL(tourIds);
		String parser = ESTourResponseParser.class.getName();
		
		ESAPIRequest apiRequest = new ESAPIRequest(
				url, 
				this, 
				parser, 
				requestDataListener, 
				requestData, 
				downloadParameters);
		
		_activeRequests.add(apiRequest);
		return apiRequest;
	}
	
	@Override
	public ESAPIRequest startTourByVideoScapeID(long videoScapeId, Dictionary<String, Object> downloadParameters, ESAPIRequestDataListener requestDataListener) {
		Dictionary<String, Object> requestData = new Hashtable<String, Object>();
		requestData.put("videoScapeId", videoScapeId);
		requestData.put("method", "TourByVideoScapeID");
		
		URL url = ESAPIService.sharedService().TourByVideoScapeIDURL(videoScapeId);
		// Uses the same tour parser as the ID lookups, so both produce the same kind of response.
		String parser = ESTourResponseParser.class.getName();
		
		ESAPIRequest apiRequest = new ESAPIRequest(
				url, 
				this, 
				parser, 
				requestDataListener, 
				requestData, 
				downloadParameters);
		
		_activeRequests.add(apiRequest);
		return apiRequest;
	}

	@Override
	public boolean save() {
		// Nothing is persisted; data lives in memory only.
		return true;
	}

}
