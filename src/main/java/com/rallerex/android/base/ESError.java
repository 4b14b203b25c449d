/*
 * The short constructor passes code 0 and null user info to the full one.
 */
package com.rallerex.android.base;

import java.util.Dictionary;

public class ESError {
    public ESError(String domain, String message, Exception exception) {
        this(domain, 0, message, null, exception);
    }

    public ESError(String domain, int code, String message, Dictionary<String, Object> userInfo, Exception exception) {
    }
}
