package com.pelnonix.android.ypmobile.exception;

/**
 * Thrown by the geocoding tasks when no location could be found for the request.
 */
public class NoLocationException extends Exception {
}
