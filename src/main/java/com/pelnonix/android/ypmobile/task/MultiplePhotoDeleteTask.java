/*
 * Deletes a list of a user's photos for one business through DeleteUserImageTask, one request per
 * image. Call setImageList and setYpid before execute. execute always returns null, and results
 * are reported through broadcasts rather than the return value.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;
import android.text.TextUtils;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.YPBroadcast;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Image;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.util.LocalStorageUtil;

import java.util.ArrayList;

public class MultiplePhotoDeleteTask extends Task<String[]>
{
    private ArrayList<Image> mImageList;
    private String mYpId;
    private Context mContext;

    public MultiplePhotoDeleteTask(Context context)
    {
        mContext = context;
    }

    public void setImageList(ArrayList<Image> imageList)
    {
        mImageList = imageList;
    }

    public void setYpid(String ypid)
    {
        mYpId = ypid;
    }

    @Override
    public String[] execute() throws Exception
    {
        // Nothing is sent when the list is null or empty or when the business id is empty.
        if (mImageList == null || mImageList.size() <= 0 || TextUtils.isEmpty(mYpId))
        {
            return null;
        }

        for (int i = 0; i < mImageList.size(); i++)
        {
            deletePhoto(mImageList.get(i).id, mYpId, mImageList.get(i).reviewId);
        }

        return null;
    }

    /**
     * Needs a signed-in user for the token. A failed delete is printed and skipped, so later
     * images are still tried. A success broadcasts the deletion, flagged as a review photo when
     * reviewId is non-empty. For unverified users, the locally stored photo record for ypid is
     * also removed.
     */
    private void deletePhoto(String imageId, String ypid, String reviewId)
    {
        DeleteUserImageTask deleteTask = new DeleteUserImageTask(mContext);

        deleteTask.setImageIdAndYpid(imageId, ypid);
        deleteTask.setAccessToken(Data.appSession(false).getUser().accessToken);
        deleteTask.setReason("6", Data.appSession(false).getUser().accessToken);

        try
        {
            deleteTask.execute();
            YPBroadcast.photoDeleted(mContext, imageId, false, ypid, !TextUtils.isEmpty(reviewId), true);
            User user = Data.appSession().getUser();
            if (user != null && !user.profile.verified)
            {
                LocalStorageUtil.getInstance().deleteUnverifiedUserPhoto(ypid);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
