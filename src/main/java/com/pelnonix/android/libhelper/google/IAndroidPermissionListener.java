package com.pelnonix.android.libhelper.google;

/**
 * Told by AndroidPermissionManager how the user answered the permission request.
 */
public interface IAndroidPermissionListener
{
    void onAndroidPermissionGranted();

    void onAndroidPermissionDenied();
}
