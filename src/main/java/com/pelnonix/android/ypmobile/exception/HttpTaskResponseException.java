package com.pelnonix.android.ypmobile.exception;

import org.apache.http.client.HttpResponseException;

@Deprecated
public class HttpTaskResponseException extends HttpResponseException {

    private String m_error;

    /**
     * Only statusCode, s and _runMediaError are kept; getError returns _runMediaError exactly as
     * passed.
     */
    public HttpTaskResponseException(int statusCode, String s, String at_LocationHeader, String _runMediaError) {
        super(statusCode, s);
        m_error = _runMediaError;
    }

    public String getError() {
        return m_error;
    }
}
