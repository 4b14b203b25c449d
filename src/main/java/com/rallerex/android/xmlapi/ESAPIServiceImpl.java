/*
 * Lazily created singleton that turns ids into V2 XML API URLs. Each method returning a URL
 * formats its ids as prefixed values and passes fixed parameter keys and values to getV2apiURL,
 * which builds the path and an encoded query string. _APIURL then prefixes the API server chosen
 * for the environment. The API key is read on every call, so a key set through setApiKey applies
 * to every URL built afterwards.
 */
package com.rallerex.android.xmlapi;

import com.rallerex.android.base.ESConstants;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

class ESAPIServiceImpl extends ESAPIService {
    public static String ESAPIServiceDefaultAPIServer = "http://api.panorama.example";
    private static ESAPIServiceImpl _instance;
    private String _apiKey;
    private URL _apiServer;
    private String _mediaServer;

    static {
        TimeZone.getTimeZone("GMT");
    }

    private ESAPIServiceImpl() throws Exception {
        // The implicit super() call has already run, so DEFAULT_MEDIA_SERVER holds the
        // environment's media server when it is copied below. Any environment other than DEV, PROD
        // and CONTENT_DEV throws, and sharedService turns that into null.
        switch (ESConstants.environment) {

            default:
                throw new Exception(
                        "Invalid environment " + ESConstants.environment.name());
            case DEV:
                ESAPIServiceDefaultAPIServer = "http://api.dev.panorama.example";
                break;
            case PROD:
                ESAPIServiceDefaultAPIServer = "http://api.panorama.example";
                break;
            case CONTENT_DEV:
                ESAPIServiceDefaultAPIServer = "http://api.contentdev.panorama.example";
                break;
        }

        setAPIServer(new URL(ESAPIServiceDefaultAPIServer));
        setMediaServer(DEFAULT_MEDIA_SERVER);

    }

    public static ESAPIServiceImpl sharedService() {
        // A failed construction leaves _instance null, so each later call tries again and returns
        // null until construction succeeds.
        if (_instance == null) {
            try {
                _instance = new ESAPIServiceImpl();
            } catch (Exception e) {
                return null;
            }
        }
        return _instance;
    }

    public void setMediaServer(String mediaServer) {
        _mediaServer = mediaServer;
    }

    public String getMediaServer() {
        return _mediaServer;
    }

    @Override
    public void setApiKey(String apiKey) {
        this._apiKey = apiKey;
    }

    @Override
    public URL POIByIDURL(long id) {
        // Locale.ENGLISH keeps ASCII digits whatever the device locale; e.g. id 42 gives "poi:42",
        // which stays unescaped because ':' is restored after encoding.
        String ids = String.format(Locale.ENGLISH, "poi:%d", id);
        String[] paramKeys = {"detailLevel", "ids"};
        String[] paramValues = {"full,address:short,pmedia:android", ids};
        // With apiKey "K" the path becomes
        // "/V2/API.SVC/XML/GET?apiKey=K&locale=en&domains=Everything&detailLevel=full%2Caddress:short%2Cpmedia:android&ids=poi:42";
        // the commas stay encoded.
        String urlSubstring = getV2apiURL("GET", "en", new String[]{"Everything"}, paramKeys, paramValues, ServiceType.XML);
        return _APIURL(urlSubstring);
    }

    @Override
    public String textureURL(String texturePath) {
        // E.g. texture path "a/b.jpg" becomes the media server followed by "/MOBILE/a/b.jpg"; the
        // path is inserted without encoding.
        return String.format(Locale.ENGLISH, "%s/MOBILE/%s", getMediaServer(), texturePath);
    }

    public String getAPIServer() {
        return _apiServer.toString();
    }

    public void setAPIServer(URL apiServer) {
        _apiServer = apiServer;
    }

    private URL _APIURL(String path) {
        URL url = null;
        try {
            // The path starts with "/", so the server string must not end in one; a malformed
            // result gives null, which the URL methods return unchanged.
            url = new URL(getAPIServer() + path);
        } catch (MalformedURLException e) {
        }
        return url;
    }

    private String componentsJoinedByString(List<String> components, String separator) {
        StringBuffer buffer = new StringBuffer();
        // Separators go only between items, e.g. ["a", "b"] gives "a,b" and an empty list gives
        // "".
        for (int i = 0; i < components.size(); i++) {
            if (i > 0) {
                buffer.append(separator);
            }
            buffer.append(components.get(i));
        }

        return buffer.toString();
    }

    public void appendUrlParameter(StringBuffer buffer, String name, Object value) {
        // A null value adds nothing, not even the "&", so an optional parameter such as an unset
        // API key is simply left out.
        if ((buffer == null) || (value == null)) {
            return;
        }
        if (buffer.length() > 0) {
            buffer.append("&");
        }
        try {
            buffer.append(URLEncoder.encode(name, "UTF-8"));
            buffer.append("=");
            String valueString;
            // Lists and String arrays are joined with commas before encoding; the cast assumes
            // list items are Strings.
            if ((value instanceof List)) {
                List<String> values = (List<String>) value;
                valueString = componentsJoinedByString(values, ",");
            } else if ((value instanceof String[])) {
                List<String> values = new ArrayList<String>();
                for (String item : (String[]) value) {
                    values.add(item);
                }
                valueString = componentsJoinedByString(values, ",");
            } else {
                valueString = value.toString();
            }

            // URLEncoder writes spaces as "+", so they become "%20", while a literal plus is
            // already "%2B" and is unaffected. Parentheses, "=" and ":" are turned back into
            // literal characters, but commas stay "%2C".
            buffer.append(URLEncoder.encode(valueString, "UTF-8").replace("+", "%20")
                    .replace("%28", "(")
                    .replace("%29", ")")
                    .replace("%3D", "=")
                    .replace("%3A", ":"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public String getV2apiURL(String methodName, String lang, String[] paramDomains, String[] paramKeys, String[] paramValues, ServiceType serviceType) {
        StringBuffer urlBuffer = new StringBuffer();

        if (serviceType == ServiceType.XML) {
            urlBuffer.append("/V2/API.SVC/XML/");
        } else {
            urlBuffer.append("/V2/API.SVC/JSON/");
        }
        urlBuffer.append(methodName);

        StringBuffer queryBuffer = new StringBuffer();
        appendUrlParameter(queryBuffer, "apiKey", this._apiKey);
        appendUrlParameter(queryBuffer, "locale", lang);
        appendUrlParameter(queryBuffer, "domains", paramDomains);
        // paramValues must have at least as many entries as paramKeys, or indexing throws
        // ArrayIndexOutOfBoundsException.
        int count = paramKeys.length;
        for (int i = 0; i < count; i++) {
            String key = paramKeys[i];
            Object value = paramValues[i];
            appendUrlParameter(queryBuffer, key, value);
        }

        // The "?" is added only when some parameter was appended; a null key, locale and domains
        // with no keys leave only the path.
        if (queryBuffer.length() > 0) {
            urlBuffer.append("?");
            urlBuffer.append(queryBuffer);
        }

        return urlBuffer.toString();
    }

    private String newIdValue(long id, String format) {
        return String.format(Locale.ENGLISH, format, id);
    }

    private String newIdsValue(List<Long> ids, String format) {
        StringBuffer buffer = new StringBuffer();
        // E.g. [7, 9] with "tour:%d" gives "tour:7,tour:9"; an empty list gives "", which is still
        // sent as an empty ids parameter.
        for (int i = 0; i < ids.size(); i++) {
            long id = ids.get(i).longValue();
            String idValue = String.format(Locale.ENGLISH, format, id);
            if (buffer.length() > 0) {
                buffer.append(",");
            }
            buffer.append(idValue);
        }
        return buffer.toString();
    }

    private String newPanoIdsValue(List<Long> panoIds) {
        return newIdsValue(panoIds, "panorama:%d");
    }

    private String newTourIdsValue(List<Long> tourIds) {
        return newIdsValue(tourIds, "tour:%d");
    }

    public URL PanoramasByIDsURL(List<Long> panoIds) {
        String ids = newPanoIdsValue(panoIds);
        String[] paramKeys = {"detailLevel", "includeRelatedContent", "ids"};
        // Asks for transition panoramas and hotspots along with the panoramas; ids like
        // "panorama:5" keep their colon after encoding.
        String[] paramValues = {"full,address:short,pmedia:android", "transitionPanoramas,hotspots", ids};
        String urlSubstring = getV2apiURL("GET", "en", new String[]{"Everything"}, paramKeys, paramValues, ServiceType.XML);
        return _APIURL(urlSubstring);
    }

    @Override
    public URL PanoramaByIDURL(long panoId) {
        // A single id is wrapped in a one-element list so it shares the multi-id URL, e.g. 5
        // becomes "panorama:5".
        List<Long> panoIds = new ArrayList<Long>();
        panoIds.add(Long.valueOf(panoId));
        return PanoramasByIDsURL(panoIds);
    }

    @Override
    public URL ToursByIDsURL(List<Long> tourIds) {
        String ids = newTourIdsValue(tourIds);
        String[] paramKeys = {"detailLevel", "ids"};
        String[] paramValues = {"full,address:short,pmedia:android", ids};
        String urlSubstring = getV2apiURL("GET", "en", new String[]{"Everything"}, paramKeys, paramValues, ServiceType.XML);
        return _APIURL(urlSubstring);
    }

    @Override
    public URL TourByVideoScapeIDURL(long videoScapeId) {
        String ids = newIdValue(videoScapeId, "videoscape:%d");
        String[] paramKeys = {"detailLevel", "ids", "includeRelatedContent"};
        // Requests the tour's panoramas as related content for a "videoscape:%d" id.
        String[] paramValues = {"full,address:short,pmedia:android", ids, "tourPanoramas"};
        String urlSubstring = getV2apiURL("GET", "en", new String[]{"Everything"}, paramKeys, paramValues, ServiceType.XML);

        return _APIURL(urlSubstring);
    }

    /**
     * Any value other than XML selects the JSON path in getV2apiURL.
     */
    enum ServiceType {
        XML, JSON
    }
}
