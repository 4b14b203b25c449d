/*
 * Uploads or links a batch of images to one business and reports which ones failed. execute walks
 * mImageList. Local images are compressed and uploaded with PhotoUploadTask, then linked if
 * linkToBusiness(true) was set; images that already have an id and a web path are only linked.
 * Each image gets an errorType (0 success, 1 or 3 request failure, 5 compression failure), and
 * possibly an errorMessage, written back onto the caller's list. Successes collect in
 * mUploadedPhotoList.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessPhoto;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Image;
import com.pelnonix.android.ypmobile.data.LocalImage;
import com.pelnonix.android.ypmobile.exception.HttpTaskResponseException;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.util.PhotoUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiplePhotoUploadTask extends Task<ArrayList<Image>>
{
    private Business mBusiness;
    private ArrayList<Image> mImageList;
    /**
     * Holds successful uploads and links; read it through getUploadedPhotoList after execute.
     */
    private ArrayList<BusinessPhoto> mUploadedPhotoList = new ArrayList<BusinessPhoto>();
    /**
     * When false, local images are uploaded but not linked to the business.
     */
    private boolean mLinkToBusiness;
    private Context mContext;

    public MultiplePhotoUploadTask(Context context)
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

    public void linkToBusiness(boolean linkToBusiness)
    {
        mLinkToBusiness = linkToBusiness;
    }

    public ArrayList<BusinessPhoto> getUploadedPhotoList()
    {
        return mUploadedPhotoList;
    }

    /**
     * Returns 0 on success. index is the image's position in mImageList and is used to write its
     * errorMessage. errorType starts at 3, so an exception from the upload leaves 3 unless a later
     * branch changes it.
     */
    private int uploadImage(final Business business, byte[] imageData, String caption, int index)
    {
        int errorType = 3;

        Image image;

        PhotoUploadTask pUploads = new PhotoUploadTask(mContext);

        if (caption != null)
        {
            pUploads.setCaption(caption);
        }
        // Needs the business impression's request id and a signed-in user's access token.
        pUploads.setRequestId(business.impression.requestId);
        pUploads.setAccessToken(Data.appSession().getUser().accessToken);
        pUploads.setContentType("image/jpeg");
        pUploads.setData(imageData);
        try
        {
            image = pUploads.execute();
            errorType = 0;
            // A successful upload counts as success only if the follow-up link also returns 0.
            if (mLinkToBusiness)
            {
                errorType = linkToBusiness(caption, image.id, business.impression.ypId, index);
            }
            // On success the caption is copied onto the uploaded Image. The raw-type cast lets
            // that Image go straight into the list, whereas the web-image branch of execute wraps
            // its image in a BusinessPhoto.
            if (errorType == 0)
            {
                image.caption = caption;
                ((ArrayList) mUploadedPhotoList).add(image);
            }
            Bundle extras = new Bundle();
            // Analytics event: a non-empty caption adds event73 to event36.
            if(caption != null && caption.length() > 0)
                extras.putString("events", "event36, event73");
            else
                extras.putString("events", "event36");
            Log.admsClick(mContext, extras);
        }
        catch (HttpTaskResponseException e)
        {
            // For a 4xx response, the message field of the JSON error body becomes the image's
            // errorMessage and errorType stays 3. Only a 400 whose body is not valid JSON gives 1.
            if (e.getStatusCode() < 500)
            {
                pUploads.stopAndShowFailedNotification();
                try
                {
                    JSONObject jsonObject = new JSONObject(e.getError());
                    String err_message = jsonObject.getString("message");
                    mImageList.get(index).errorMessage = err_message;
                }
                catch (JSONException i)
                {
                    if (e.getStatusCode() == 400)
                    {
                        errorType = 1;
                    }
                    i.printStackTrace();
                }
            }
            else
            {
                // A 5xx response keeps errorType 3 and sets a generic message.
                pUploads.stopAndShowFailedNotification();
                errorType = 3;
                mImageList.get(index).errorMessage = "Unknown Error";
            }
            e.printStackTrace();
        }
        catch (Exception e)
        {
            pUploads.stopAndShowFailedNotification();
            errorType = 3;
            e.printStackTrace();
            mImageList.get(index).errorMessage = "Unknown Error";
        }

        return errorType;
    }

    /**
     * 400 gives 1, 403 gives "Forbidden", and other 4xx responses give "Unknown error". A 5xx
     * response returns 3 with "Unknown error".
     */
    private int linkToBusiness(String caption, String imagePath, String ypid, int index)
    {
        // Starts at 3 and becomes 0 only once the link request finishes without throwing.
        int errorType = 3;
        try
        {
            PhotoLinkToBusinessTask linkerTask = new PhotoLinkToBusinessTask(mContext);
            linkerTask.setYpid(ypid);
            if (caption != null)
            {
                linkerTask.setCaption(caption);
            }
            linkerTask.setAccessToken(Data.appSession().getUser().accessToken);
            linkerTask.setImagePath(imagePath);
            linkerTask.execute();
            errorType = 0;
        }
        catch (HttpTaskResponseException e)
        {
            if (e.getStatusCode() < 500)
            {
                if (e.getStatusCode() == 400)
                {
                    errorType = 1;
                }
                else if (e.getStatusCode() == 403)
                {
                    errorType = 3;
                    mImageList.get(index).errorMessage = "Forbidden";
                }
                else
                {
                    errorType = 3;
                    mImageList.get(index).errorMessage = "Unknown error";
                }
            }
            else
            {
                errorType = 3;
                mImageList.get(index).errorMessage = "Unknown error";
            }
            e.printStackTrace();
        }
        catch (Exception e)
        {
            errorType = 3;
            mImageList.get(index).errorMessage = "Unknown error";
            e.printStackTrace();
        }

        return errorType;
    }

    @Override
    public ArrayList<Image> execute() throws Exception
    {
        if (mBusiness == null || mImageList == null || mImageList.size() <= 0)
        {
            return null;
        }

        int errorType;
        int count = 0;
        // Collects failed images in their original order. count always equals the list size, so
        // add(count++, ...) appends.
        ArrayList<Image> failImageList = new ArrayList<Image>(mImageList.size());
        for (int i = 0; i < mImageList.size(); i++)
        {
            // An empty id or an empty web path marks a local image, so every such entry must be a
            // LocalImage for the cast below.
            if (TextUtils.isEmpty(mImageList.get(i).id) || TextUtils.isEmpty(mImageList.get(i).fullImagePath)) //must be local image
            {
                byte[] imageData = PhotoUtil.scaleRotateCompress(((LocalImage) mImageList.get(i)).localImagePath);

                // A compression failure marks errorType 5 and skips the upload for this image.
                if (imageData == null)
                {
                    mImageList.get(i).errorType = 5;
                    mImageList.get(i).errorMessage = "Failed to compress image";
                    failImageList.add(count++, mImageList.get(i));
                    continue;
                }
                errorType = uploadImage(mBusiness, imageData, mImageList.get(i).caption, i);
                mImageList.get(i).errorType = errorType;
                if (errorType != 0)
                {
                    failImageList.add(count++, mImageList.get(i));
                }
            }
            else // path must be web image
            {
                // Web images are linked by their id without being uploaded again; a success is
                // wrapped in a BusinessPhoto.
                errorType = linkToBusiness(mImageList.get(i).caption, mImageList.get(i).id, mBusiness.impression.ypId, i);
                mImageList.get(i).errorType = errorType;
                if (errorType != 0)
                {
                    failImageList.add(count++, mImageList.get(i));
                }
                else
                {
                    BusinessPhoto businessPhoto = new BusinessPhoto(mImageList.get(i));
                    mUploadedPhotoList.add(businessPhoto);
                }
            }
        }

        // Empty when every image succeeded; null comes only from the early return above.
        return failImageList;
    }

}
