package com.pelnonix.android.libhelper.push;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * This class handles Firebase token updates
 *
 */
public class YPFirebaseInstanceIDService extends FirebaseMessagingService
{

    /**
     * Called when a new token is generated. Nothing is done with it here.
     *
     * @param refreshedToken
     */
    @Override
    public void onNewToken(String refreshedToken)
    {

    }

}
