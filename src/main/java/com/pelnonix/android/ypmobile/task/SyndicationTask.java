/*
 * Builds and runs requests against the syndication API. The constructor sets up an HttpTask with a
 * shared user agent, logging headers, the API key, the profile, partner and visitor identifiers,
 * and location parameters taken from the app session. setPath and setParam then prune those
 * location parameters, and execute picks a cached or direct fetch and parses the body as JSON.
 * Wrapper tasks create one instance, call setPath and setParam, then execute.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.CacheHttpTask;
import com.pelnonix.android.task.CachedHttpTask;
import com.pelnonix.android.task.HttpTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.util.SyndicationUtil;
import com.pelnonix.androidtablet.ypmobile.R;

import java.io.File;
import java.util.Objects;

import org.json.JSONObject;

public class SyndicationTask extends Task<JSONObject> {

    /**
     * Static, so it is built once from the first Context passed in and reused by every later
     * instance.
     */
    private static String m_userAgent;

    private File m_cache;

    private boolean m_lookInCache;

    private HttpTask m_task;
    
    private Location m_location;

    public SyndicationTask(Context context) {
        if (m_userAgent == null) {
            m_userAgent = SyndicationUtil.createUserAgent(context);
        }

        String url = Data.debugSettings().syndicationUrl().get();
        String key = context.getString(R.string.syndication_key);
        String prof = context.getString(R.string.syndication_profile_id);
        String partnerId = context.getString(R.string.syndication_partner_id);
        
        String uniqueid = Data.appSettings().uniqueAppId().get(); 

        m_task = new HttpTask(url);
        m_task.setHeader("User-Agent", m_userAgent);
        m_task.setHeader("X-YPC-Only-Log-Search", "1");
        m_task.setHeader("X-YPC-No-Log-Impression", "1");	// Don't log impressions
        m_task.setHeader("X-YPC-No-Log-Click", "1");		// Don't log clicks
        m_task.setParam("api_key", key);
        m_task.setParam("prof", prof);
        m_task.setParam("vrid", uniqueid);
        m_task.setParam("ypc[partner_id]", partnerId);
        m_task.setParam("ypc[hashed_visitor]", uniqueid);
        m_task.setParam("app_id", "MOB");
        
        m_location = Data.appSession().getLocation();
        if (m_location != null) {
        	double accuracy = m_location.accuracy;
        	// geo_accuracy is added only when the session location's source is 0; setPath or
        	// setParam may remove it later.
        	if (m_location.source == 0)
        		m_task.setParam("geo_accuracy", accuracy);
        }
        
        android.location.Location deviceLocation = Data.appSession().getLastDeviceLocation();
        if (deviceLocation != null) {
        	m_task.setParam("user_lat", deviceLocation.getLatitude());
        	m_task.setParam("user_lon", deviceLocation.getLongitude());
        }
    }
    
    public void setPath(String path) {
        m_task.setPath(path);
        // Any path other than consumer search drops the three location parameters added in the
        // constructor, so setPath must run after construction for them to be stripped; setParam
        // calls made afterwards are kept.
        if (!path.equals("v2/consumer/search")) {
        	m_task.removeParam("geo_accuracy");
        	m_task.removeParam("user_lat");
        	m_task.removeParam("user_lon");
        }
    }
    
    public void setParam(String name, Object value) {
        m_task.setParam(name, value);
        if (m_location == null) return;
        
        // Compares string forms: with a session latitude of 40.5, setParam("lat", 40.5) keeps
        // geo_accuracy, while setParam("lat", "40.50") removes it because "40.50" differs from
        // "40.5".
        if (Objects.equals(name, "lat")) {
        	if (!value.toString().equals(String.valueOf(m_location.latitude)))
        		m_task.removeParam("geo_accuracy");
        } else if (Objects.equals(name, "lon")) {
        	if (!value.toString().equals(String.valueOf(m_location.longitude)))
        		m_task.removeParam("geo_accuracy");
        }
    }

    public void setHeader(String name, String value) {
        m_task.setHeader(name, value);
    }

    public void setData(byte[] data) {
        m_task.setData(data);
    }

    public void setRequestMethod(String method) {
        m_task.setRequestMethod(method);
    }
    
    HttpTask getHttpTask() {
        return m_task;
    }

    public void setCacheFile(File cacheFile) {
        m_cache = cacheFile;
    }

    public void loadFromCachedDataFirst(boolean lookInCache) {
        m_lookInCache = lookInCache;
    }

    @Override
    public JSONObject execute() throws Exception {
        byte[] bytes;
        // With loadFromCachedDataFirst(true) the request goes through CachedHttpTask; otherwise a
        // cache file alone selects CacheHttpTask, and with neither the HttpTask runs directly.
        if (m_lookInCache) {
            CachedHttpTask task = new CachedHttpTask(m_task, m_cache);
            bytes = task.execute();
        } else {
            if (m_cache != null) {
                CacheHttpTask task = new CacheHttpTask(m_task, m_cache);
                bytes = task.execute();
            } else {
                bytes = m_task.execute();
            }
        }
		// Decodes with the platform default charset; a body that is not a JSON object makes the
		// JSONObject constructor throw JSONException.
		String jsonDataString = new String(bytes);
        return new JSONObject(jsonDataString);
    }
    
}
