/*
 * Gathers a business's media from a server JSON array into one record: image entries become a
 * BusinessPhoto array, a yp360 entry sets the 360 id, and a video_ad entry sets the video fields.
 * The record is stored and restored through marshall and unmarshall under short keys that differ
 * from the field names.
 */
package com.pelnonix.android.ypmobile.data;

import android.annotation.SuppressLint;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ParcelCreator") public class MediaData extends DataBlob
{
    public BusinessPhoto[] mdPhotos;
    public String mdVideoImageUrl;
    public String mdVideoId;
    public String mdYp360Id;
    public String mdVideoThumb;
    public String mdVideoImgPath;
    public int totalCount;
    /**
     * Set once the business page's gallery has added the TripAdvisor photos or count to this
     * media, so a later gallery setup adds them no more. Not marshalled.
     */
    public boolean tripAdvisorAdded;

    public MediaData()
    {
    }

    /**
     * For elements image, video_ad, image, yp360, banner the result holds two photos in array
     * order, video fields from the second element and the 360 id from the fourth, with banner
     * ignored; a later yp360 or video_ad element overwrites an earlier one's values.
     */
    public MediaData(final JSONArray mediaJson)
    {
        final ArrayList photoList = new ArrayList();

        for (int x = 0; x < mediaJson.length(); ++x)
        {
            final JSONObject mediaObj = mediaJson.optJSONObject(x);
            // Elements that are not JSON objects are skipped, and a missing media_category reads
            // as "" under optString, so it matches no branch.
            if (mediaObj != null)
            {
                if ("image".equals(mediaObj.optString("media_category")))
                {
                    photoList.add(new BusinessPhoto(mediaObj));
                }
                else if ("yp360".equals(mediaObj.optString("media_category")))
                {
                    parseData360(this, mediaObj);
                }
                else if ("video_ad".equals(mediaObj.optString("media_category")))
                {
                    parseDataVideo(this, mediaObj);
                }
            }
        }

        // mdPhotos is never null after this constructor, an empty array when no image element
        // exists; totalCount is not set here and stays 0.
        mdPhotos = (BusinessPhoto[])photoList.toArray(new BusinessPhoto[photoList.size()]);
    }

    private static void parseData360(final MediaData mediaData, final JSONObject json)
    {
        mediaData.mdYp360Id = JSONUtil.optString(json, "id");
    }

    private static void parseDataVideo(final MediaData mediaData, final JSONObject json)
    {
        mediaData.mdVideoImageUrl = JSONUtil.optString(json, "video_path");
        mediaData.mdVideoId = JSONUtil.optString(json, "id");
        mediaData.mdVideoThumb = JSONUtil.optString(json, "video_thumbnail_path");
        mediaData.mdVideoImgPath = JSONUtil.optString(json, "video_image_path");
    }

    @Override
    public byte[] marshall()
    {
        final DataBlobStream stream = new DataBlobStream();

        // mdVideoImageUrl is stored as "videoImgUrl" and the other fields also drop their prefix;
        // unmarshall must use the same keys.
        stream.write("videoImgUrl", mdVideoImageUrl);
        stream.write("videoId", mdVideoId);
        stream.write("videoThumb", mdVideoThumb);
        stream.write("videoImgPath", mdVideoImgPath);
        stream.write("yp360Id", mdYp360Id);
        stream.write("photos", mdPhotos);
        stream.write("totalCount", totalCount);

        return stream.marshall();
    }

    @Override
    public void unmarshall(final byte[] data)
    {
        final DataBlobStream stream = new DataBlobStream(data);

        mdVideoImageUrl = stream.readString("videoImgUrl");
        mdVideoId = stream.readString("videoId");
        mdVideoThumb = stream.readString("videoThumb");
        mdVideoImgPath = stream.readString("videoImgPath");
        mdYp360Id = stream.readString("yp360Id");
        // Photos come back as BusinessPhoto blobs.
        mdPhotos = stream.readDataBlobArray("photos", BusinessPhoto.class);
        totalCount = stream.readInt("totalCount");
    }
}
