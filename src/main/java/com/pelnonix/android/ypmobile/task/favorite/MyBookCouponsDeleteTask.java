/*
 * Removes one saved coupon by sending a DELETE through a wrapped SyndicationTask. The constructor
 * sets the method, the base coupons path and the signed-in user's token, setCouponId moves the
 * coupon id into the path, and execute returns the JSON reply.
 */
package com.pelnonix.android.ypmobile.task.favorite;

import android.content.Context;
import android.net.Uri;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.task.SyndicationTask;

import org.json.JSONObject;

/**
 * Removes a saved coupon (by id) from the user's MyBook.
 */
public class MyBookCouponsDeleteTask extends Task<JSONObject> {

    private SyndicationTask m_task;

    public MyBookCouponsDeleteTask(Context context)
    {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/my_book/coupons");
        m_task.setRequestMethod("DELETE");

        // A token is attached only for a user signed in to YP.
        User user = Data.appSession().getUser();
        if (user != null && user.isSignedInToYP())
        {
            setAccessToken(user.accessToken.token);
        }
    }

    public void setAccessToken(String token)
    {
        m_task.setParam("oauth_token", token);
    }

    public void setCouponId(String couponId)
    {
        // Uri.encode percent-encodes the id, so an id with a space or slash still forms one
        // segment. Without this call the DELETE targets the bare coupons path.
        m_task.setPath("v2/my_book/coupons/" + Uri.encode(couponId));
    }

    @Override
    public JSONObject execute() throws Exception
    {
        return m_task.execute();
    }
}
