package com.pelnonix.android.ypmobile.exception;

import org.apache.http.client.HttpResponseException;

@Deprecated
public class HttpTaskResponseException extends HttpResponseException {

    private String m_error;

    /**
     * Only statusCode, reasonPhrase and error are kept; getError returns error exactly as passed.
     */
    public HttpTaskResponseException(int statusCode, String reasonPhrase, String url, String error) {
        super(statusCode, reasonPhrase);
        m_error = error;
    }

    public String getError() {
        return m_error;
    }
}
