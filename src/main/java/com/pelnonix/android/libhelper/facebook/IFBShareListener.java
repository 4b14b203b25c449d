package com.pelnonix.android.libhelper.facebook;

/**
 * Told by FacebookHelper how a Facebook share ended.
 */
public interface IFBShareListener
{
    void OnFBShareSuccessful();

    void OnFBShareFailed(String error);
}
