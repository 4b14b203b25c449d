/*
 * Turns API responses delivered to this panorama view into navigation. requestCompleted reads the
 * request method from the result map and passes GetPanorama results to the superclass. It routes
 * POIByID and GetTour/TourByVideoScapeID results, taken from the inner "response" map, to handlers
 * that jump to a panorama. A POI leads to its primary dropoff with that dropoff's yaw and pitch,
 * and a tour leads to its first panorama id, looking straight ahead. jumpToVideoScape starts a
 * tour request through the shared data manager with this view passed along, and requestFailed
 * picks a failure message per method.
 */
package com.rallerex.android.panoramaui;

import android.content.Context;
import android.util.AttributeSet;

import com.rallerex.android.entity.ESPOI;
import com.rallerex.android.entity.ESPanoramaVista;
import com.rallerex.android.entity.ESTour;
import com.rallerex.android.xmlapi.ESDataManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ESPanoramaWrapperView extends ESPanoramaView2 {

    public ESPanoramaWrapperView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    private void handlePOI(ESPOI poi)
    {
        // A POI without a primary dropoff is ignored, so the view stays where it is.
        ESPanoramaVista primaryDropoff = poi.getPrimaryDropoff();
        if (primaryDropoff != null)
            jumpToPanorama(primaryDropoff.getPanoramaID(), primaryDropoff.getYaw(), primaryDropoff.getPitch());
    }

    private void handleTour(ESTour tour)
    {
        if (tour != null)
        {
            // A null tour, a null id list and an empty list are each ignored; only element 0 is
            // used, e.g. ids [12, 15] jump to panorama 12.
            List<Long> panoramaIds = tour.getPanoramaIds();
            if (panoramaIds != null)
            {
                if (panoramaIds.size() > 0)
                {
                    Long firstPanoramaId = panoramaIds.get(0);
                    jumpToPanorama(firstPanoramaId.longValue());
                }
            }
        }
    }

    protected void handleRequestMethod_GetTour(Map<String, Object> map)
    {
        Object tours = map.get("tours");
        if ((tours != null) && ((tours instanceof Map)))
        {
            // Only the first value the map's iterator yields is used, so with several tours the
            // one shown depends on the map's iteration order; the value is cast to ESTour without
            // a check.
            Iterator iterator = ((Map)tours).values().iterator();
            if (iterator.hasNext())
            {
                ESTour tour = (ESTour) iterator.next();
                handleTour(tour);
            }
        }
    }

    protected void handleRequestMethod_POIByID(Map<String, Object> map)
    {
        Object pois = map.get("pois");
        // instanceof is false for null, so a missing "pois" key and a non-list value are both
        // skipped, as is an empty list.
        if ((pois instanceof List))
        {
            List<ESPOI> poiList = (List<ESPOI>) pois;
            if (poiList.size() > 0)
            {
                ESPOI poi = poiList.get(0);
                handlePOI(poi);
            }
        }
    }

    public void jumpToPanorama(long panoramaId)
    {
        // Zero yaw and zero pitch are passed to the three-argument overload.
        jumpToPanorama(panoramaId, 0.0F, 0.0F);
    }

    public void jumpToVideoScape(long videoScapeId)
    {
        _showedFailure = false;
        ESDataManager dataManager = ESDataManager.sharedDataManager();
        dataManager.startTourByVideoScapeID(videoScapeId, null, this);
    }

    @Override
    public void requestCompleted(Map<String, Object> map)
    {
        if (map != null)
        {
            String method = getRequestMethod(getRequestMap(map));
            // GetPanorama results go to the superclass with the whole map, while the other methods
            // get only the inner "response" map; any other method name is ignored.
            if (method.equals("GetPanorama"))
                super.handleRequestMethod_GetPanorama(map);
            else
            {
                Object response = map.get("response");
                if ((response != null) && ((response instanceof Map)))
                {
                    Map<String, Object> responseMap = (Map<String, Object>) response;
                    if (method.equals("POIByID"))
                        handleRequestMethod_POIByID(responseMap);
                    else if ((method.equals("GetTour")) || (method.equals("TourByVideoScapeID")))
                        handleRequestMethod_GetTour(responseMap);
                }
            }
        }
    }

    @Override
    public void requestFailed(Map<String, Object> map) {
        if (map == null) {
            return;
        }
        String method = getRequestMethod(getRequestMap(map));

        // Tour and POI failures get their own messages; any other method, GetPanorama included,
        // falls through to the superclass's failure handling.
        if (method == null) {

            maybeShowFailureFromAPIRequest(map,
                    "Internal error: API request method is null");
        } else if (method.equals("GetTour")
                || method.equals("TourByVideoScapeID")) {
            maybeShowFailureFromAPIRequest(map,
                    "Failed to obtain tour meta data");
        } else if (method.equals("POIByID")) {
            maybeShowFailureFromAPIRequest(map,
                    "Failed to obtain POI meta data");
        } else {
            super.requestFailed(map);
        }
    }
}
