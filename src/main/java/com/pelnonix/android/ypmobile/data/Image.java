/*
 * Holds one image record (timestamps, identifiers, paths, size, flags, moderation counters and an
 * optional uploader profile) and moves it between three forms. The JSON constructor reads it from
 * a server JSON object, marshall and unmarshall write and read a keyed byte blob, and CREATOR
 * builds one from an Android Parcel. The copy constructor duplicates another record field by
 * field. The blob keys in marshall and unmarshall are paired one for one, so a field added to one
 * method needs the same key in the other.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.DataUtil;
import com.pelnonix.android.util.JSONUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Image extends DataBlob
{
    /**
     * Both timestamps stay null when the JSON lacks the key or its text does not match the parser
     * pattern.
     */
    public Date createdAt = null;
    public Date updatedAt = null;
    public String id = null;
    public String extId = null;
    public String imagePath = null;
    public String fullImagePath = null;
    public String blobMediaType = null;
    public String caption = null;
    public String userId = null;
    public String user = null;
    public String userType = null;
    public String reviewId = null;
    /**
     * From JSON these ints come through optInt, which also yields 0 for a missing or non-numeric
     * value, so a 0 does not tell an absent key from a real zero.
     */
    public int height = 0;
    public int width = 0;
    public int typeId = 0;
    public int primary = 0;
    public int verified = 0;
    public int flagCount = 0;
    public int deleted = 0;
    public int state = 0;
    public UserProfile userProfile = null;
    public int errorType = 0;
    public String errorMessage = null;
    public DefaultThumbnail defaultThumbnail;

    public Image()
    {
    }

    /**
     * Copies each field reference as is, so both records share the same Date, UserProfile and
     * DefaultThumbnail objects, and a change made to one of those objects through either record
     * shows in the other.
     */
    public Image(final Image src)
    {
        createdAt = src.createdAt;
        updatedAt = src.updatedAt;
        id = src.id;
        extId = src.extId;
        imagePath = src.imagePath;
        fullImagePath = src.fullImagePath;
        blobMediaType = src.blobMediaType;
        caption = src.caption;
        userId = src.userId;
        user = src.user;
        userType = src.userType;
        reviewId = src.reviewId;
        height = src.height;
        width = src.width;
        typeId = src.typeId;
        primary = src.primary;
        verified = src.verified;
        flagCount = src.flagCount;
        deleted = src.deleted;
        state = src.state;
        userProfile = src.userProfile;
        errorType = src.errorType;
        errorMessage = src.errorMessage;
        defaultThumbnail = src.defaultThumbnail;
    }

    public Image(final JSONObject json)
    {
        // One formatter serves both timestamps; the pattern expects a date, a 24-hour time and a
        // numeric zone offset, and Locale.US keeps parsing independent of the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZ", Locale.US);
        try
        {
            // A missing key raises JSONException and mismatched text raises ParseException; both
            // are swallowed so the field keeps null and the remaining fields are still parsed.
            createdAt = sdf.parse(json.getString("created_at"));
        }
        catch(final ParseException | JSONException ignored)
        {
        }
        try
        {
            updatedAt = sdf.parse(json.getString("updated_at"));
        }
        catch(final ParseException | JSONException ignored)
        {
        }
        blobMediaType = JSONUtil.optString(json, "blob_media_type");
        userType = JSONUtil.optString(json, "user_type");
        // The JSON "rating_id" value is stored as reviewId.
        reviewId = JSONUtil.optString(json, "rating_id");
        id = JSONUtil.optString(json, "id");
        // optInt gives 0 when user_id is missing or not a number, and only a positive value is
        // kept: 42 becomes "42", while 0 or -5 leaves userId null.
        int userIdInt = json.optInt("user_id");
        if (userIdInt > 0)
        {
            userId = Integer.toString(userIdInt);
        }
        user = JSONUtil.optString(json, "user");
        extId = JSONUtil.optString(json, "ext_id");
        imagePath = JSONUtil.optString(json, "image_path");
        fullImagePath = JSONUtil.optString(json, "full_image_path");
        caption = JSONUtil.optString(json, "caption");
        height = json.optInt("height");
        width = json.optInt("width");
        typeId = json.optInt("type_id");
        primary = json.optInt("primary");
        deleted = json.optInt("deleted");
        verified = json.optInt("verified");
        flagCount = json.optInt("flag_count");
        state = json.optInt("state");
        // The nested user_info object, when present, becomes userProfile; otherwise userProfile
        // stays null.
        final JSONObject userInfo = json.optJSONObject("user_info");
        if (userInfo != null)
        {
            userProfile = UserProfile.parse(userInfo);
        }
    }

    @Override
    public byte[] marshall()
    {
        // Each field is written under its own key; reviewId keeps the JSON name "rating_id" while
        // the other keys follow the field names, and unmarshall must read the very same keys.
        final DataBlobStream stream = new DataBlobStream();

        // Dates go through the DataUtil helpers rather than plain stream writes, and are read back
        // through the matching helper.
        DataUtil.writeDate(stream, "createdAt", createdAt);
        DataUtil.writeDate(stream, "updatedAt", updatedAt);

        stream.write("blobMediaType", blobMediaType);
        stream.write("userType", userType);
        stream.write("rating_id", reviewId);
        stream.write("id", id);
        stream.write("userId", userId);
        stream.write("user", user);
        stream.write("extId", extId);
        stream.write("imagePath", imagePath);
        stream.write("fullImagePath", fullImagePath);
        stream.write("caption", caption);
        stream.write("height", height);
        stream.write("width", width);
        stream.write("typeId", typeId);
        stream.write("primary", primary);
        stream.write("deleted", deleted);
        stream.write("verified", verified);
        stream.write("flagCount", flagCount);
        stream.write("state", state);
        stream.write("userProfile", userProfile);
        stream.write("errorType", errorType);
        stream.write("errorMessage", errorMessage);

        return stream.marshall();
    }

    @Override
    public void unmarshall(final byte[] data)
    {
        // Reads every field back under the key marshall wrote it with; userProfile is rebuilt as a
        // UserProfile blob.
        final DataBlobStream stream = new DataBlobStream(data);

        createdAt = DataUtil.readDate(stream, "createdAt");
        updatedAt = DataUtil.readDate(stream, "updatedAt");

        blobMediaType = stream.readString("blobMediaType");
        userType = stream.readString("userType");
        reviewId = stream.readString("rating_id");
        id = stream.readString("id");
        userId = stream.readString("userId");
        user = stream.readString("user");
        extId = stream.readString("extId");
        imagePath = stream.readString("imagePath");
        fullImagePath = stream.readString("fullImagePath");
        caption = stream.readString("caption");
        height = stream.readInt("height");
        width = stream.readInt("width");
        typeId = stream.readInt("typeId");
        primary = stream.readInt("primary");
        deleted = stream.readInt("deleted");
        verified = stream.readInt("verified");
        flagCount = stream.readInt("flagCount");
        state = stream.readInt("state");
        userProfile = stream.readDataBlob("userProfile", UserProfile.class);
        errorType = stream.readInt("errorType");
        errorMessage = stream.readString("errorMessage");
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        @Override
        public Image createFromParcel(Parcel in)
        {
            Image r = new Image();
            r.readFromParcel(in);
            return r;
        }

        @Override
        public Image[] newArray(int size)
        {
            return new Image[size];
        }
    };
}
