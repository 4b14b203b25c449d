/*
 * One HTTP GET of a texture URL, run on an AsyncTask and reported back to ESDownloadManager.
 * startRequest launches the task. Its background step writes the body into the manager's URL
 * cache, or through ESUtilities.saveDataToCache when no cache is set, and records the file path or
 * an ESError on the request. It then returns the request itself. Back on the main thread the task
 * calls the manager's completed, failed or cancelled method, and the manager reads the listener,
 * data and error through the getters.
 */
package com.rallerex.android.download;

import android.os.AsyncTask;

import com.rallerex.android.base.ESError;
import com.rallerex.android.base.ESUtilities;
import com.rallerex.android.cache.ESURLCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Dictionary;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ESDownloadRequest {

    /**
     * The manager is held weakly, but its constructor is private and the only instance is the
     * static singleton, so get() does not return null here.
     */
    class ImageDownloadTask extends AsyncTask<String, Void, ESDownloadRequest> {
        private String _url;

        private final WeakReference<ESDownloadManager> _reportDelegate;

        public ImageDownloadTask(ESDownloadManager reportTo) {
            _reportDelegate = new WeakReference<ESDownloadManager>(reportTo);
        }

        @Override
        protected ESDownloadRequest doInBackground(String... params) {
            // Only the first parameter is used; startRequest passes exactly one URL.
            _url = params[0];
            return downloadImage(_url);
        }

        @Override
        protected void onPostExecute(ESDownloadRequest result) {
            ESDownloadManager reportTo = _reportDelegate.get();
            // A cancelled task's result is dropped here and onCancelled reports it instead. A set
            // error means failure; otherwise the request completes, even when no file path was
            // recorded.
            if (!isCancelled()) {
                if (result._error != null) {
                    reportTo.downloadRequestFailed(result);
                }
                else {
                    reportTo.downloadRequestCompleted(result);
                }
            }
        }

        @Override
        protected void onCancelled() {
            ESDownloadManager reportTo = _reportDelegate.get();
            if (isCancelled()) {
                reportTo.downloadRequestCancelled(ESDownloadRequest.this);
            }
        }
    }

    /**
     * Replaced by each startRequest and null until the first start, which cancelRequest checks
     * for.
     */
    ImageDownloadTask task;

    private Dictionary<String, Object> _reqData;
    private Object _listener;
    private String _url;
    private Dictionary<String, Object> _userInfo;
    private ESError _error;
    private String _downloadData;
    private ESDownloadManager _reportTo;

    public ESDownloadRequest(String url, ESDownloadManager reportTo,
            Dictionary<String, Object> userInfo,
            Dictionary<String, Object> reqData, Object listener) {
        _url = url;
        _reportTo = reportTo;
        setReqData(reqData);
        setListener(listener);
        setUserInfo(userInfo);
    }

    public ESError getError() {
        return _error;
    }

    /**
     * Each call creates a fresh task because an AsyncTask instance can execute only once; calling
     * twice starts two downloads that report on the same request.
     */
    public void startRequest() {
        task = new ImageDownloadTask(_reportTo);
        task.execute(_url);
    }

    /**
     * cancel(true) may interrupt the background thread; the manager then hears of it through
     * onCancelled, not onPostExecute.
     */
    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Runs on the background thread and never throws: every failure becomes _error, and the
     * request itself is returned for onPostExecute. A 200 response with no entity leaves both
     * _error and the file path null, which counts as success.
     */
    ESDownloadRequest downloadImage(String url)
    {
        final HttpClient httpClient = ESHttpClientProvider.getHttpClient();

        final HttpGet httpGet = new HttpGet(url);
        try
        {
            final HttpResponse response = httpClient.execute(httpGet);
            final int statusCode = response.getStatusLine().getStatusCode();
            InputStream in = null;

            if (statusCode == HttpStatus.SC_OK)
            {
                final HttpEntity httpEntity = response.getEntity();
                if (httpEntity != null)
                {
                    try
                    {
                        in = httpEntity.getContent();
                        ESURLCache urlcache = _reportTo.getURLCache();
                        String destinationFile = null;
                        // With a cache, the deprecated putFile(String, InputStream, HttpResponse)
                        // stores the stream and returns the file or null. Without one, the URL's
                        // path names the destination passed to ESUtilities.saveDataToCache.
                        if (urlcache != null) {
                            File destFile = urlcache.putFile(url, in, response);
                            if (destFile != null) {
                                destinationFile = destFile.getPath();
                            }
                        } else {
                            URL parsedUrl = new URL(url);
                            String destinationPath = parsedUrl.getPath();
                            destinationFile = ESUtilities.saveDataToCache(ESHttpClientProvider.getApplicationContext(), in, destinationPath);
                        }
                        setDownloadData(destinationFile);
                    }
                    catch (IOException e)
                    {
                       // Records only the save failure; the finally still closes the stream and
                       // consumes the entity so the connection is released.
                       _error=new ESError("ESDownloadRequest","could not save texture file to sdcard",null);
                    }
                    finally
                    {
                        if (in != null)
                        {
                            // An IOException from close or consumeContent escapes to the outer
                            // catch, which aborts the GET and replaces any error set above.
                            in.close();
                        }
                        httpEntity.consumeContent();
                    }
                }
            }
            else
            {
                // Non-200 statuses become an error naming the code and URL; the error body is
                // consumed and discarded.
                String errorMsg = String.format(Locale.ENGLISH, "Error %d while retrieving image from %s", statusCode, url.toString());
                _error=new ESError("ESDownloadRequest", errorMsg,null);
                final HttpEntity errorEntity = response.getEntity();
                if (errorEntity != null)
                {
                    errorEntity.consumeContent();
                }
            }
        }
        catch (IOException e)
        {
            // Each catch aborts the GET to release its connection before recording a message with
            // the URL.
            httpGet.abort();
            String errorMsg = String.format("I/O error while retrieving bitmap from %s", url.toString());
            _error=new ESError("ESDownloadRequest", errorMsg, e);
        }
        catch (IllegalStateException e)
        {
            // IllegalStateException is caught ahead of the general Exception so it gets its own
            // message.
            httpGet.abort();
            String errorMsg = String.format("Incorrect URL %s", url.toString());
            _error=new ESError("ESDownloadRequest", errorMsg, e);
        }
        catch (Exception e)
        {
            httpGet.abort();
            String errorMsg = String.format("Error while retrieving texture from %s", url.toString());
            _error=new ESError("ESDownloadRequest", errorMsg, e);
        }
        return this;
    }

    public void setReqData(Dictionary<String, Object> reqData) {
        _reqData = reqData;
    }

    public Dictionary<String, Object> getReqData() {
        return _reqData;
    }

    public void setListener(Object listener) {
        _listener = listener;
    }

    public Object getListener() {
        return _listener;
    }

    public void setDownloadData(String downloadData) {
        _downloadData = downloadData;
    }

    public String getDownloadData() {
        return _downloadData;
    }

    public void setUserInfo(Dictionary<String, Object> userInfo) {
        _userInfo = userInfo;
    }

    public Dictionary<String, Object> getUserInfo() {
        return _userInfo;
    }

}
