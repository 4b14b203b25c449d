/*
 * Sends requests to the server at the debug-settings yupUrl, with the API key also taken from
 * debug settings. Callers set the path, method, body, parameters and headers through pass-through
 * setters, and execute returns the response body as a string.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.HttpTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;

public class YupTask extends Task<String> {

    private HttpTask m_task;

    public YupTask(Context context) {
        String url = Data.debugSettings().yupUrl().get();
        String key = Data.debugSettings().yupKey().get();

        m_task = new HttpTask(url);
        m_task.setParam("api_key", key);
    }

    public void setPath(String path) {
        m_task.setPath(path);
    }

    public void setData(byte[] data) {
        m_task.setData(data);
    }

    public void setRequestMethod(String method) {
        m_task.setRequestMethod(method);
    }

    public void setParam(String name, String value) {
        m_task.setParam(name, value);
    }

    public void setHeader(String name, String value) {
        m_task.setHeader(name, value);
    }

    @Override
    public String execute() throws Exception {
        byte[] resultData = m_task.execute();
		// Decoded with the platform default charset and returned unparsed, so callers parse any
		// JSON themselves.
		String jsonDataString = new String(resultData);
        return jsonDataString;
    }
    
}
