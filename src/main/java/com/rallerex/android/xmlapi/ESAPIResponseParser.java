/*
 * Base SAX handler that ESAPIRequest fills with the response stream, the data manager as delegate,
 * the request as caller and the request data before calling parse(). Every instance starts with a
 * fresh ESAPIResponseStatus, which ESAPIRequest reads after parsing to decide whether to report a
 * failure. The static helpers turn XML text into numbers, returning zero instead of throwing on
 * malformed text.
 */
package com.rallerex.android.xmlapi;

import java.io.InputStream;
import java.util.Dictionary;
import java.util.Hashtable;

import org.xml.sax.helpers.DefaultHandler;

public class ESAPIResponseParser extends DefaultHandler {
    protected Dictionary<String, Object> _response = new Hashtable<String, Object>();

    protected InputStream _data;
    protected ESDataManager _listener;
    protected ESAPIRequest _caller;
    private ESAPIResponseStatus _responseStatus;

    public void setData(InputStream data) {
        _data = data;
    }

    public void setDelegate(ESDataManager listener) {
        _listener = listener;
    }

    public ESDataManager getDelegate() {
        return _listener;
    }

    public ESAPIResponseParser() {
        setResponseStatus(new ESAPIResponseStatus());
    }

    public void setCaller(ESAPIRequest caller) {
        _caller = caller;
    }

    public ESAPIRequest getCaller() {
        return _caller;
    }

    public ESAPIResponseStatus getResponseStatus() {
        return _responseStatus;
    }

    public void setResponseStatus(ESAPIResponseStatus responseStatus) {
        _responseStatus = responseStatus;
    }

    // Returns the numeric part after the last ':' of an id like "panorama:123"
    public static long parseIdString(String idString) {
        long id = 0L;
        // With no colon the result is 0; otherwise only the text after the last colon counts, e.g.
        // "a:b:17" gives 17, "tour:abc" gives 0 and "panorama:" parses an empty string and gives
        // 0.
        int colonIndex = idString.lastIndexOf(':');
        if ((colonIndex >= 0) && (colonIndex + 1 <= idString.length()))
            id = parseLong(idString.substring(colonIndex + 1));
        return id;
    }

    public static double parseDouble(String value) {
        // Text such as "" or "1.2.3" gives 0.0, which callers cannot tell apart from a real zero.
        double d = 0.0D;
        try {
            d = Double.parseDouble(value);
        } catch (NumberFormatException e) {
        }
        return d;
    }

    public static float parseFloat(String value) {
        float f = 0.0F;
        try {
            f = Float.parseFloat(value);
        } catch (NumberFormatException e) {
        }
        return f;
    }

    /**
     * Text beyond long range, e.g. "9223372036854775808", also throws NumberFormatException and so
     * gives 0.
     */
    public static long parseLong(String value) {
        long l = 0L;
        try {
            l = Long.parseLong(value);
        } catch (NumberFormatException e) {
        }
        return l;
    }

    /**
     * Values beyond int range, e.g. "3000000000", give 0 rather than wrapping.
     */
    public static int parseInt(String value) {
        int i = 0;
        try {
            i = Integer.parseInt(value);
        } catch (NumberFormatException e) {
        }
        return i;
    }

    public void parse() throws Exception {
    }

    public void setRequestData(Dictionary<String, Object> requestData) {
    }
}
