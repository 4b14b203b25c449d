/*
 * Singleton that turns panorama ids into texture URLs and runs one ESDownloadRequest per URL,
 * tracking each in a shared set until it completes, fails or is cancelled. URLs come from the
 * panorama's media resources when the data manager has them, otherwise from a base32 hash
 * directory path plus the quality codes set by setPanoramaPreviewQuality. Each request carries a
 * "method" entry in its request data, and downloadRequestCompleted uses that entry together with
 * the listener's interface to pick the callback. A cached file skips the network and completes
 * synchronously inside the request call.
 */
package com.rallerex.android.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.rallerex.android.base.ESConstants;
import com.rallerex.android.cache.ESURLCache;
import com.rallerex.android.entity.ESMediaResource;
import com.rallerex.android.entity.ESMediaResourceType;
import com.rallerex.android.entity.ESPanorama;
import com.rallerex.android.entity.ESPanoramaInternal;
import com.rallerex.android.xmlapi.ESAPIService;
import com.rallerex.android.xmlapi.ESDataManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class ESDownloadManager {

    /**
     * One-letter format codes that must start every quality code; toString gives the letter, not
     * the constant name.
     */
    public static enum PanoramaFormatType {
        Sphere("S"), SphereCompressed("T"), SphereUncompressed(
                "U"), Preview(
                "R"), PreviewCompressed(
                "Q");
        private final String name;

        PanoramaFormatType(String name) {
            this.name = name;
        }

        public String toString() {
            return this.name;
        }

        /**
         * Compares case-insensitively, so "u" is accepted like "U"; null input matches nothing and
         * returns false.
         */
        public final static boolean isValidType(String value) {
            PanoramaFormatType[] formats = PanoramaFormatType.values();
            for (PanoramaFormatType format : formats) {
                if (format.name
                        .equalsIgnoreCase(value)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Initial capacity for the compound dictionary, sized for its three keys: request, userData
     * and downloadRequest.
     */
    public static int kESDownloadManagerUserInfoNumberOfItems = 3;

    /**
     * Created eagerly at class load, so the default quality codes are in place before
     * sharedManager first returns.
     */
    private static ESDownloadManager _sharedManager = new ESDownloadManager();

    /**
     * Three-character code such as "UA8": a format letter, then a hex panorama size level, then a
     * hex tile size level; it is validated before it is stored.
     */
    private String _tileQuality;
    private String _previewQuality;
    /**
     * Requests started and not yet finished. Every access synchronizes on the set itself, because
     * callers add requests and completion callbacks remove them.
     */
    private Set<ESDownloadRequest> _activeRequests;
    /**
     * Number of tile rows in a full-resolution panorama, 2^(panorama level - tile level); each row
     * holds twice as many columns.
     */
    private int _numTilesHeight;

    /**
     * When null, no cache lookup is done and every request goes to the network.
     */
    protected ESURLCache _urlCache;

    public ESURLCache getURLCache()
    {
        return _urlCache;
    }

    /**
     * Joins the non-empty components with "/" and drops the leading slash, so ["AA", "", "AB",
     * "7"] gives "AA/AB/7". A list with no non-empty component makes substring(1) on "" throw
     * StringIndexOutOfBoundsException.
     */
    private static String convertArrayToPath(ArrayList<String> components) {
        StringBuffer path = new StringBuffer();
        for (String str : components) {
            if (str != null && str.length() > 0) {
                path.append("/" + str);
            }
        }
        return path.toString().substring(1);
    }

    /**
     * Builds the directory levels for a panorama id. The id is written in base32 with the most
     * significant digit first, padded with the zero digit 'A' to at least six characters, and cut
     * into two-character pieces; the final piece is dropped. Example: 1024 is 32^2, giving code
     * "BAA", padded to "AAABAA", pieces AA, AB, AA, result [AA, AB]. Ids of zero or below skip the
     * loop and yield [AA, AA].
     */
    public static ArrayList<String> _getHashComponentsForPanoramaId(long panoId) {
        // base32 alphabet, one character per 5 bits
        final String AZ_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        String code = "";
        long bits = panoId;
        while (bits > 0) {
            // The low five bits select one alphabet character, and prepending keeps the most
            // significant digit leftmost.
            int fivebits = (int) (bits & 0x1f);
            code = AZ_CHARS.charAt(fivebits) + code;
            bits >>= 5;
        }

        // Padding to six characters guarantees at least three pieces, so the removal below always
        // leaves at least two directory levels.
        if (code.length() < 6) {
            code = "AAAAAA".substring(0, 6 - code.length()) + code;
        }

        ArrayList<String> dirs = new ArrayList<String>();
        while (!code.equals("")) {
            int len = Math.min(2, code.length());
            dirs.add(code.substring(0, len));
            code = code.substring(len, code.length());
        }

        // With an odd code length, the dropped piece is the single leftover character.
        dirs.remove(dirs.size() - 1);
        return dirs;
    }

    /**
     * Only checks the length and the format letter; setPanoramaPreviewQuality parses and
     * range-checks the two size digits.
     */
    private static boolean isValidPanoramaTileCode(String code) {
        if (code == null) {
            return false;
        }
        if (code.length() != 3) {
            return false;
        }

        String formatCode = code.substring(0, 1);
        if (!PanoramaFormatType.isValidType(formatCode)) {
            return false;
        }

        return true;
    }

    /**
     * Validates both codes before assigning anything, so a rejected call leaves the previous
     * qualities and tile count in place. The panorama code's second and third characters are
     * single hex digits: panorama level 5..12 and tile level 5..10. A non-hex digit throws
     * NumberFormatException from parseInt. The preview code's digits are not checked.
     */
    public void setPanoramaPreviewQuality(String preview, String panorama)
            throws Exception {

        if (!isValidPanoramaTileCode(preview)) {
            throw new Exception("invalid preview code " + preview);
        }

        if (!isValidPanoramaTileCode(panorama)) {
            throw new Exception("invalid panorama tile code " + panorama);
        }

        int panoramaSize = Integer.parseInt(panorama.substring(1, 2), 16);
        if (panoramaSize < 5 || panoramaSize > 12) {
            throw new Exception("invalid panorama size level " + panoramaSize);
        }

        int tileSize = Integer.parseInt(panorama.substring(2, 3), 16);
        if (tileSize < 5 || tileSize > 10) {
            throw new Exception("invalid tile size level " + tileSize);
        }

        _tileQuality = panorama;
        _previewQuality = preview;

        // Example "UA8": levels 10 and 8 give 2^2 = 4 rows of 8 tiles, 32 tiles in all. A tile
        // level above the panorama level gives a fraction that the cast truncates to 0, so no
        // tiles are requested.
        _numTilesHeight = (int) Math.pow(2, panoramaSize - tileSize);
    }

    private ESDownloadManager() {
        _activeRequests = new HashSet<ESDownloadRequest>();
        try {
            // The defaults pass every check, so the empty catch only satisfies the declared
            // Exception.
            setPanoramaPreviewQuality("Q77", "UA8");
        }
        catch (Exception ex) {
        }
    }

    public static ESDownloadManager sharedManager() {
        return _sharedManager;
    }

    /**
     * Only asks each started request to cancel. Entries leave the set later through
     * downloadRequestCancelled, and a request that was never started has no task and is
     * unaffected.
     */
    public void cancelAllPendingDownloads() {
        synchronized (_activeRequests) {
            for (ESDownloadRequest r : _activeRequests) {
                r.cancelRequest();
            }
            return;
        }
    }

    /**
     * Null when the data manager returns no panorama or one that is not an ESPanoramaInternal.
     */
    private ESPanoramaInternal getPanoramaInternal(long panoramaId) {
        ESDataManager dataManager = ESDataManager.sharedDataManager();
        ESPanorama pan = dataManager.networkForPanorama(panoramaId);
        if (pan instanceof ESPanoramaInternal) {
            return (ESPanoramaInternal) pan;
        }
        return null;
    }

    /**
     * Returns the first resource of the given type whose subtype matches case-insensitively; a
     * null mediaSubType takes the first resource of that type.
     */
    private ESMediaResource getPanoramaMediaResource(long panoramaId,
            ESMediaResourceType mediaResourceType, String mediaSubType) {
        ESPanoramaInternal pan = getPanoramaInternal(panoramaId);
        if (pan != null) {
            List<ESMediaResource> mediaList = pan
                    .getMediaResources(mediaResourceType);
            if (mediaList != null) {
                for (ESMediaResource mr : mediaList) {
                    if (mediaSubType == null
                            || mr.getMediaSubType().equalsIgnoreCase(
                                    mediaSubType)) {
                        return mr;
                    }
                }
            }
        }
        return null;
    }

    private String getHtml5CubePreviewTextureUrl(long panoramaId) {
        String textureUrl = null;

        ESMediaResource resource = getPanoramaMediaResource(panoramaId,
                ESMediaResourceType.Pano_Html5Tile, null);

        if (resource != null) {
            URL url = resource.getUrl();
            String path = url.getPath();
            String parent = new File(path).getParent();
            String newpath = new File(parent, "preview.jpg").getPath();
            URL newurl = null;
            try {
                newurl = new URL(url.getProtocol(), url.getHost(), url.getPort(), newpath);
            }
            catch (MalformedURLException ex) {
            }

            if (newurl != null) {
                textureUrl = newurl.toString();
            }
        }

        return textureUrl;
    }

    public ESDownloadRequest downloadPreviewForPanorama(long panoramaId,
            ESDownloadManagerTextureListener listener,
            Dictionary<String, Object> userInfo) {

        // Three sources, tried in order: an HTML5 tile resource, then a tour path when userInfo
        // holds a Long "tourId", else the hash path. userInfo must be non-null when the first
        // source is missing.
        String textureUrl = getHtml5CubePreviewTextureUrl(panoramaId);
        if (textureUrl == null) {
            Long tourId = (Long) userInfo.get("tourId");
            if (tourId != null) {
                long tour = tourId;
                ArrayList<String> components = new ArrayList<String>();
                components.add("TOURX");
                // The tour directory bucket is the id modulo 1000, so tour 12345 and panorama 9
                // give TOURX/345/12345/9.tiles/preview.jpg.
                components.add(Long.toString(tour % 1000));
                components.add(Long.toString(tour));
                components.add(Long.toString(panoramaId) + ".tiles");
                components.add("preview.jpg");
                textureUrl = "http://media3.example/"
                        + convertArrayToPath(components);
            }
            else {

                ArrayList<String> components = _getHashComponentsForPanoramaId(panoramaId);
                components.add(String.valueOf(panoramaId));
                components.add(_previewQuality);

// ETC gets the .pkm name, any type other than ATI gets the PVR name, and ATI adds no file name.
if (ESConstants.defaultType == ESConstants.TextureCompressedType.ETC
) {
                    components.add("2--FWS.pkm");
                }
                else if (ESConstants.defaultType != ESConstants.TextureCompressedType.ATI) {
                    components.add("T_01_01.PVR");
                }

                String texturePath = convertArrayToPath(components);
                textureUrl = ESAPIService.sharedService().textureURL(
                        texturePath);
            }
        }
        Dictionary<String, Object> requestData = new Hashtable<String, Object>();
        // "method" selects the completion callback in downloadRequestCompleted; the other entries
        // reach the listener inside the compound dictionary.
        requestData.put("method", "downloadPreviewForPanorama");
        requestData.put("panoramaId", Long.valueOf(panoramaId));
        requestData.put("type", "preview");

        return _requestUrl(textureUrl, userInfo, requestData, listener);
    }

    /**
     * Returns null without tracking anything unless the listener implements the image or texture
     * interface. The request joins the active set before it starts, so cancelAllPendingDownloads
     * can reach it. On a cache hit the request's data is set to the cached path and completion
     * runs synchronously on the calling thread, so the listener is called before this method
     * returns.
     */
    private ESDownloadRequest _requestUrl(
            String textureUrl,
            Dictionary<String, Object> userInfo,
            Dictionary<String, Object> requestData,
            Object listener) {
        if ((listener instanceof ESDownloadManagerImageListener) == false
                && (listener instanceof ESDownloadManagerTextureListener) == false) {
            return null;
        }
        else {
            ESDownloadRequest request = new ESDownloadRequest(textureUrl,
                    this, userInfo, requestData, listener);
            synchronized (_activeRequests) {
                _activeRequests.add(request);
            }
            if (_urlCache != null) {
                boolean inCache = false;
                URL textureUrlContent = null;
                try {
                    // A null or malformed URL lands in the catch, which still starts the request
                    // and leaves the background download to report the error.
                    textureUrlContent = new URL(textureUrl);
                    File file = _urlCache.getFile(textureUrlContent);
                    if (file != null) {
                        inCache = true;
                        request.setDownloadData(file.getPath());
                    }
                }
                catch (Exception ex) {
                    Log.d("ESDownloadManager", "Malformed url: " + textureUrl);
                    request.startRequest();
                    return request;
                }
                if (!inCache) {
                    request.startRequest();
                }
                else {
                    downloadRequestCompleted(request);
                }
            }
            else {
                request.startRequest();
            }
            return request;
        }
    }

    /**
     * Removes the request first, then picks the callback from the listener type and the "method"
     * entry. Image listeners get a decoded Bitmap only for "downloadThumbnailForPanorama". Texture
     * listeners get the file path for full-resolution and preview downloads. Any other pairing
     * completes with no callback, and a null request is ignored.
     */
    public void downloadRequestCompleted(ESDownloadRequest request) {
        if (request == null) {
            return;
        }
        _removeRequestAndCheckIfDone(request);
        Dictionary<String, Object> userInfo = createCompoundUserDictionary(request);
        String requestMethod = (String) request
                .getReqData().get("method");
        if ((request
                .getListener() instanceof ESDownloadManagerImageListener)
                && requestMethod
                        .equalsIgnoreCase("downloadThumbnailForPanorama")) {
            // Without a file path the image listener is not called at all.
            if (request.getDownloadData() != null) {
                Bitmap bm = null;
                FileInputStream fi;
                try {
                    fi = new FileInputStream(request.getDownloadData());
                    BufferedInputStream buffer = new BufferedInputStream(fi);
                    // decodeStream returns null for data it cannot decode, and that null is passed
                    // to the listener. A missing file throws FileNotFoundException, which is
                    // printed and skips the callback.
                    bm = BitmapFactory.decodeStream(buffer);
                    ((ESDownloadManagerImageListener) request
                            .getListener()).finishedLoadingImage(
                            this, bm, userInfo);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        else {
            // The path passed on may be null when the cache or save step returned no file.
            if ((request
                    .getListener() instanceof ESDownloadManagerTextureListener)
                    && (requestMethod
                            .equalsIgnoreCase("downloadFullResolutionPanorama") || requestMethod
                            .equalsIgnoreCase("downloadPreviewForPanorama"))) {
                ((ESDownloadManagerTextureListener) request
                        .getListener()).finishedLoadingTexture(this,
                        request.getDownloadData(), userInfo);
            }
        }
    }

    /**
     * Wraps the request data under "request", the caller's userInfo under "userData" and the
     * request itself under "downloadRequest". Null values are skipped because Hashtable rejects
     * them.
     */
    private Dictionary<String, Object> createCompoundUserDictionary(
            ESDownloadRequest request) {
        if (request == null) {
            return null;
        }
        Dictionary<String, Object> d = new Hashtable<String, Object>(
                kESDownloadManagerUserInfoNumberOfItems);
        if (request.getReqData() != null) {
            d.put("request", request.getReqData());
        }
        if (request.getUserInfo() != null) {
            d.put("userData", request.getUserInfo());
        }
        d.put("downloadRequest", request);

        return d;
    }

    /**
     * Removes under the set's own lock, matching every other access to the set.
     */
    private void _removeRequestAndCheckIfDone(ESDownloadRequest request) {
        synchronized (_activeRequests) {
            _activeRequests.remove(request);
        }
    }

    private URL getBaseURLForFullResolutionTextures(long panoramaId,
            String quality) {
        ESMediaResourceType mediaResourceType = ESMediaResourceType.Pano_PvrFormat1;
        URL textureUrl = null;

        ESMediaResource mr = getPanoramaMediaResource(panoramaId,
                mediaResourceType, quality);
        if (mr != null) {
            textureUrl = mr.getUrl();
            String path = textureUrl.toString() + File.separator;
            try {
                textureUrl = new URL(path);
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        if (textureUrl == null) {
            ArrayList<String> components = new ArrayList<String>(
                    _getHashComponentsForPanoramaId(panoramaId));
            components.add(String.format("%d", panoramaId));
            components.add(_tileQuality);
            String textureFileName = convertArrayToPath(components);

            String texturePath = ESAPIService.sharedService().textureURL(
                    textureFileName);
            try {
                textureUrl = new URL(texturePath + File.separator);
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return textureUrl;
    }

    /**
     * Requests every tile of the grid: rows 1.._numTilesHeight and columns 1..twice that, named
     * T_row_column with two-digit padding. The default "UA8" gives 32 requests, from T_01_01.JPG
     * to T_04_08.JPG. A null base URL makes each URL construction throw, so no tile is requested.
     * A null listener adds null entries because _requestUrl rejects it.
     */
    public List<ESDownloadRequest> downloadFullResolutionPanorama(
            long panoramaId,
            ESDownloadManagerTextureListener listener,
            Dictionary<String, Object> userInfo) {

        List<ESDownloadRequest> requestedDownloads = new ArrayList<ESDownloadRequest>();
        URL textureBaseUrl = getBaseURLForFullResolutionTextures(panoramaId,
                _tileQuality);

        for (int y = 1; y <= _numTilesHeight; y++) {
            for (int x = 1; x <= _numTilesHeight * 2; x++) {
                String textureName = String.format("T_%02d_%02d.JPG", y, x);

                URL textureUrl = null;
                try {
                    textureUrl = new URL(textureBaseUrl, textureName);
                }
                catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                String url = (textureUrl == null) ? null : textureUrl
                        .toString();
                if (url != null) {
                    Dictionary<String, Object> requestData = new Hashtable<String, Object>();
                    requestData.put("method", "downloadFullResolutionPanorama");
                    requestData.put("panoramaId", Long.valueOf(panoramaId));
                    requestData.put("type", "full");
                    // Row and column are stored as boxed Integers and reach the listener inside
                    // the compound dictionary under "request".
                    requestData.put("x", x);
                    requestData.put("y", y);


                    requestedDownloads.add(_requestUrl(url,
                            userInfo,
                            requestData,
                            listener));
                }
            }
        }

        return requestedDownloads;
    }

    /**
     * Both listener interfaces extend ESDownloadManagerListener, so either kind is told. The
     * request is removed only after the callback returns, unlike completion, which removes first.
     */
    public void downloadRequestCancelled(ESDownloadRequest request) {
        Dictionary<String, Object> userInfo = createCompoundUserDictionary(request);
        Object listener = request.getListener();
        if (listener instanceof ESDownloadManagerListener) {
            ((ESDownloadManagerListener) listener).downloadManagerCancelled(
                    this, userInfo);
        }
        _removeRequestAndCheckIfDone(request);
    }

    /**
     * Same order as cancellation, passing the error recorded by the request's background download.
     */
    public void downloadRequestFailed(ESDownloadRequest request) {
        Dictionary<String, Object> userInfo = createCompoundUserDictionary(request);
        Object listener = request.getListener();
        if (listener instanceof ESDownloadManagerListener) {
            ((ESDownloadManagerListener) listener).downloadManagerFailed(
                    this, userInfo, request.getError());
        }
        _removeRequestAndCheckIfDone(request);
    }
}
