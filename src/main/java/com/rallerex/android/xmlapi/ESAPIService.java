/*
 * Abstract entry point for building API URLs, with the shared instance supplied by
 * ESAPIServiceImpl. Its constructor chooses the media server for the current environment and
 * writes it to a static field. Creating any service therefore changes the value every other reader
 * of DEFAULT_MEDIA_SERVER sees.
 */
package com.rallerex.android.xmlapi;

import com.rallerex.android.base.ESConstants;

import java.net.URL;
import java.util.List;

public abstract class ESAPIService {
    public static String DEFAULT_MEDIA_SERVER = "http://media.panorama.example";

    public ESAPIService() {
        ESConstants.ESEnvironment environment;
        try {
            environment = ESConstants.environment;
        } catch (Exception e) {
            e.printStackTrace();
            environment = null;
        }

        // PROD and any environment other than DEV and CONTENT_DEV fall to the default media
        // server.
        switch (environment) {
            default:
                DEFAULT_MEDIA_SERVER = "http://media.panorama.example";
                break;
            case DEV:
                DEFAULT_MEDIA_SERVER = "http://api.dev.panorama.example/xmlapi/DYN";
                break;
            case CONTENT_DEV:
                DEFAULT_MEDIA_SERVER = "http://api.contentdev.panorama.example/xmlapi/DYN";
                break;
        }
    }

    public static ESAPIService sharedService() {
        return ESAPIServiceImpl.sharedService();
    }

    public abstract void setApiKey(String apiKey);

    public abstract URL POIByIDURL(long poiId);

    public abstract URL ToursByIDsURL(List<Long> tourIds);

    public abstract URL PanoramaByIDURL(long panoramaId);

    public abstract URL TourByVideoScapeIDURL(long videoScapeId);

    public abstract String textureURL(String texturePath);

    /**
     * ESAPIRequest passes these states to its setStatus as a request moves from not called through
     * pending to success or failure.
     */
    public static enum ESAPIRequestStatus {
        kESAPIRequestNotCalled, kESAPIRequestPending, kESAPIRequestSuccess, kESAPIRequestFailed;

    }
}
