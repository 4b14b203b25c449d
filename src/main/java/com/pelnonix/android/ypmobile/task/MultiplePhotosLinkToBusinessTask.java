/*
 * Links images that are already uploaded to one business, sending one PhotoLinkToBusinessTask
 * request per image. execute stores each image's errorType on the caller's list and returns the
 * images with non-zero codes. Linked images collect in mLinkedPhotoList.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Image;
import com.pelnonix.android.ypmobile.exception.HttpTaskResponseException;

import java.util.ArrayList;

public class MultiplePhotosLinkToBusinessTask extends Task<ArrayList<Image>>
{
    private Business mBusiness;
    private ArrayList<Image> mImageList;
    /**
     * Images whose link returned 0, in list order.
     */
    private ArrayList<Image> mLinkedPhotoList = new ArrayList<Image>();
    private Context mContext;

    public MultiplePhotosLinkToBusinessTask(Context context)
    {
        mContext = context;
    }

    public void setBusiness(Business business)
    {
        mBusiness = business;
    }

    public void setImageList(ArrayList<Image> imageList)
    {
        mImageList = imageList;
    }

    /**
     * Only HTTP 400 gives 1, and HTTP 5xx and non-HTTP exceptions give 3. Every other HTTP error
     * returns 0 and counts as linked.
     */
    private int linkToBusiness(String caption, String imagePath, String ypid)
    {
        // Starts at 0, so only the catch blocks below can mark a failure.
        int errorType = 0;
        try
        {
            PhotoLinkToBusinessTask linkerTask = new PhotoLinkToBusinessTask(mContext);
            linkerTask.setYpid(ypid);
            if (caption != null)
            {
                linkerTask.setCaption(caption);
            }
            // Without a signed-in user this line throws, and the generic catch turns that into 3.
            linkerTask.setAccessToken(Data.appSession().getUser().accessToken);
            linkerTask.setImagePath(imagePath);
            linkerTask.execute();
        }
        catch (HttpTaskResponseException e)
        {
            if (e.getStatusCode() < 500)
            {
                if (e.getStatusCode() == 400)
                {
                    errorType = 1;
                }
            }
            else
            {
                errorType = 3;
            }
            e.printStackTrace();
        }
        catch (Exception e)
        {
            errorType = 3;
            e.printStackTrace();
        }

        return errorType;
    }

    @Override
    public ArrayList<Image> execute() throws Exception
    {
        // Returns null without sending anything when there is no business or no images.
        if (mBusiness == null || mImageList == null || mImageList.size() <= 0)
        {
            return null;
        }

        int errorType;
        int count = 0;
        ArrayList<Image> failImageList = new ArrayList<Image>(mImageList.size());
        for (int i = 0; i < mImageList.size(); i++)
        {
            // The image id is passed as the image path for the link request.
            errorType = linkToBusiness(mImageList.get(i).caption, mImageList.get(i).id, mBusiness.impression.ypId);
            mImageList.get(i).errorType = errorType;
            if (errorType != 0)
            {
                // count tracks the list size, so this appends.
                failImageList.add(count++, mImageList.get(i));
            }
            else
            {
                mLinkedPhotoList.add(mImageList.get(i));
            }
        }

        return failImageList;
    }

}
