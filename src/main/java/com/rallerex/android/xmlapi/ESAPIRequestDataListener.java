package com.rallerex.android.xmlapi;

import java.util.Map;

/**
 * Receives the outcome of an ESAPIRequest on the data manager's thread. The map carries
 * "request" (the request data, with "method"), "response", "status", "userData" and
 * "apiRequest" where present.
 */
public interface ESAPIRequestDataListener {
    void requestCompleted(Map<String, Object> requestDetails);

    void requestFailed(Map<String, Object> requestDetails);
}
