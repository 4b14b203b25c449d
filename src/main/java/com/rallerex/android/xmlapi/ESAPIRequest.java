/*
 * Represents one XML API call that starts working as soon as it is constructed. The constructor
 * stores the URL, parser class name and request data, then launches a background thread running
 * _downloadAndParse. That thread takes the response from the data manager's URL cache when
 * present; otherwise it downloads it over HTTP and, if a cache exists, stores it there first. It
 * then instantiates the named parser by reflection and lets it parse the stream with this request
 * as caller. Outcomes reach the data manager as messages obtained from and sent to it: code 1001
 * carries this request, and code 1002 carries a map with this request and any exception.
 */
package com.rallerex.android.xmlapi;

import android.os.Message;
import android.util.Log;

import com.rallerex.android.cache.ESURLCache;
import com.rallerex.android.download.ESHttpClientProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class ESAPIRequest {
    /**
     * Never null after construction, because a missing dictionary is replaced by an empty
     * Hashtable; _downloadAndParse adds a "submittedAt" entry to it.
     */
    private Dictionary<String, Object> _requestData;
    private URL _requestUrl;
    private ESDataManager _reportToDelegate;
    private Dictionary<String, Object> _responseData;
    private ESAPIResponseStatus _responseStatus;
    private ESAPIRequestDataListener _listener;
    private Dictionary<String, Object> _userInfo;
    private Thread _thread;
    private String _parserClass;
    private InputStream xmlData;

    public URL getRequestUrl() {
        return _requestUrl;
    }

    public ESAPIRequestDataListener getListener() {
        return _listener;
    }

    public Dictionary<String, Object> getRequestData() {
        return _requestData;
    }

    public void setResponseData(Dictionary<String, Object> responseData) {
        _responseData = responseData;
    }

    public Dictionary<String, Object> getResponseData() {
        return _responseData;
    }

    @Override
    public String toString() {
        Dictionary<String, Object> requestData = getRequestData();
        URL requestUrl = getRequestUrl();
        String format = "ESAPIRequest: %s";
        Object[] args = new Object[1];

        // Request data wins over the URL. An empty dictionary with a URL yields "ESAPIRequest: "
        // followed by the URL, and with neither the text ends in "null".
        if ((requestData != null) && (!requestData.isEmpty()))
            args[0] = requestData.toString();
        else if (requestUrl != null)
            args[0] = requestUrl.toString();
        else
            args[0] = null;
        return String.format(format, args);
    }

    public void setStatus(ESAPIService.ESAPIRequestStatus status) {
    }

    public ESAPIRequest(URL url, ESDataManager dataManager, String parserClass, ESAPIRequestDataListener listener, Dictionary<String, Object> requestData, Dictionary<String, Object> userInfo) {
        _requestUrl = url;
        _listener = listener;
        _reportToDelegate = dataManager;
        _parserClass = parserClass;
        // Defaulting to an empty Hashtable keeps the later put of "submittedAt" from failing; a
        // dictionary supplied by the caller is used as is and receives that entry too.
        if (requestData == null)
            requestData = new Hashtable<String, Object>();
        _requestData = requestData;

        setStatus(ESAPIService.ESAPIRequestStatus.kESAPIRequestNotCalled);
        _userInfo = userInfo;
        setResponseStatus(new ESAPIResponseStatus());
        // The name is computed before the thread exists, from the request data and URL already
        // assigned above.
        String threadName = toString();
        _thread = new Thread(threadName) {
            @Override
            public void run() {
                _downloadAndParse();
            }
        };
        // The download may begin before the constructor returns, so every field the thread reads
        // is assigned above this line.
        _thread.start();
    }

    public Map<String, Object> createMessageMapObject(Exception exception) {
        Map<String, Object> map = new HashMap<String, Object>();

        // The exception is stored only when given, so receivers of the map must allow the
        // "exception" key to be absent.
        map.put("apiRequest", this);
        if (exception != null)
            map.put("exception", exception);
        return map;
    }

    private void downloadAndParseFailed(String message, Exception exception) {
        if (exception != null)
            Log.e("ESAPIRequest", message, exception);
        else
            Log.e("ESAPIRequest", message);
        Map<String, Object> map = createMessageMapObject(exception);
        // Code 1002 is the same failure code updateStatus uses; here the map, not the request
        // itself, is the message object.
        Message delegateMessage = _reportToDelegate.obtainMessage(1002, map);

        _reportToDelegate.sendMessage(delegateMessage);
    }

    private ESURLCache getURLCache() {
        ESURLCache urlCache = null;

        // Without a data manager there is no cache, and callers go straight to the network.
        if (_reportToDelegate != null) {
            urlCache = _reportToDelegate.getURLCache();
        }
        return urlCache;
    }

    private InputStream downloadResponseInputStream() {
        InputStream stream = null;
        HttpGet httpGet;
        try {
            httpGet = new HttpGet(_requestUrl.toString());
            HttpResponse response = ESHttpClientProvider.getHttpClient().execute(httpGet);
            setStatus(ESAPIService.ESAPIRequestStatus.kESAPIRequestPending);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only 200 and 201 are accepted; e.g. a 304 or a 404 is reported as a failure and
            // yields null.
            if ((statusCode != 200) && (statusCode != 201)) {
                HttpEntity errorEntity = response.getEntity();
                if (errorEntity != null) {
                    // Consuming the error body lets the HTTP client release the connection before
                    // this method returns.
                    errorEntity.consumeContent();
                }
                downloadAndParseFailed(String.format("Unexpected status %d in response to API request %s", statusCode, _requestUrl.toString()), null);
                return stream;
            }
            HttpEntity entity = response.getEntity();
            if (entity == null) {
                downloadAndParseFailed(String.format("No content in response to API request %s", _requestUrl.toString()), null);
                return stream;
            }
            stream = entity.getContent();
            ESURLCache urlCache = getURLCache();
            // Without a cache the live network stream is returned as is, and _downloadAndParse
            // closes it after parsing.
            if (urlCache == null) {
                if (stream != null) {
                    setStatus(ESAPIService.ESAPIRequestStatus.kESAPIRequestSuccess);
                }
                return stream;
            } else {
                long contentLength = ESURLCache.getContentLength(response);
                // The body is written through putFile keyed by _requestUrl, the same key
                // getResponseInputStream looks up with getFile, and is then read back from the
                // stored copy.
                ByteBufferInputStream cached = ByteBufferInputStream.open(urlCache.putFile(_requestUrl, stream, contentLength));
                if (cached == null) {
                    downloadAndParseFailed(String.format("Failed to cache response to API request %s", _requestUrl.toString()), null);
                }
                return (cached != null) ? cached.getInputStream() : null;
            }
        } catch (IOException e) {
            // I/O errors and a repeated read of the entity (IllegalStateException) are both
            // reported with the exception attached; the stream returned is null unless the failure
            // came after getContent.
            setStatus(ESAPIService.ESAPIRequestStatus.kESAPIRequestFailed);
            downloadAndParseFailed(String.format("Failed to download response to API request %s", _requestUrl.toString()), e);
            return stream;
        } catch (IllegalStateException e) {
            setStatus(ESAPIService.ESAPIRequestStatus.kESAPIRequestFailed);
            downloadAndParseFailed(String.format("Attempted to download response to API request multiple times %s", _requestUrl.toString()),
                    e);

        }
        return stream;
    }

    private InputStream getResponseInputStream() {
        InputStream inputStream = null;

        ESURLCache cache = getURLCache();
        if (cache != null) {
            // A cached copy for this URL is used without any HTTP call; only when opening it gives
            // null is the network tried.
            ByteBufferInputStream byteBufferInputStream = ByteBufferInputStream.open(cache.getFile(_requestUrl));
            if (byteBufferInputStream != null) {
                inputStream = byteBufferInputStream.getInputStream();
            } else {
                inputStream = downloadResponseInputStream();
            }
        } else {
            inputStream = downloadResponseInputStream();
        }
        return inputStream;
    }

    public void _downloadAndParse() {
        ESAPIResponseParser parser;
        long submittedAt = System.currentTimeMillis();
        // The time is stored in the request dictionary before fetching, and that same dictionary
        // is later handed to the parser.
        _requestData.put("submittedAt", Long.valueOf(submittedAt));

        this.xmlData = getResponseInputStream();
        // When no stream was obtained, no parser is created and nothing more is reported here.
        if (xmlData != null) {
            try {

                // The named class must extend ESAPIResponseParser and have a public no-argument
                // constructor. Otherwise forName, asSubclass or newInstance throws, and the catch
                // below reports a parse failure; the stream, delegate, caller and request data are
                // all set before parse() runs.
                parser = Class.forName(_parserClass).asSubclass(ESAPIResponseParser.class).newInstance();
                parser.setData(xmlData);
                parser.setDelegate(_reportToDelegate);
                parser.setCaller(this);
                parser.setRequestData(getRequestData());
                parser.parse();
                ESAPIResponseStatus responseStatus = parser.getResponseStatus();
                // A parser that finishes but marks its status unsuccessful is still reported as a
                // failure; a null status counts as success.
                if ((responseStatus != null) && (!responseStatus.isSuccessful()))
                    downloadAndParseFailed(String.format("Parsed error in response to API request %s", _requestUrl.toString()), null);
            } catch (Exception e) {
                downloadAndParseFailed(String.format("Failed to parse response to API request %s", _requestUrl.toString()), e);
            } finally {
                // The stream is closed whether parsing returned or threw, and an error on close is
                // ignored because the outcome has already been reported.
                try {
                    if (xmlData != null)
                        xmlData.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Code 1001 stores the data and status on this request and sends the request itself, 1002
     * sends a map holding only this request, and any other code sends nothing. For example,
     * updateStatus(1002, data, status) discards both data and status.
     */
    public void updateStatus(int status, Dictionary<String, Object> responseData, ESAPIResponseStatus responseStatus) {
        Message message;
        switch (status) {
            default:
                return;
            case 1001:
                setResponseData(responseData);
                setResponseStatus(responseStatus);
                message = _reportToDelegate.obtainMessage(status, this);
                _reportToDelegate.sendMessage(message);
                return;
            // Case 1002 falls out of the switch into the failure message below.
            case 1002:
        }
        Map<String, Object> map = createMessageMapObject(null);
        message = _reportToDelegate.obtainMessage(status, map);
        _reportToDelegate.sendMessage(message);
    }

    public void setResponseStatus(ESAPIResponseStatus responseStatus) {
        _responseStatus = responseStatus;
    }

    public ESAPIResponseStatus getResponseStatus() {
        return _responseStatus;
    }

    public Dictionary<String, Object> getUserInfo() {
        return _userInfo;
    }
}
