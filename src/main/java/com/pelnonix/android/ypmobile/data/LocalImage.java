/*
 * Extends Image with an album name, a device file path and a selection flag, and has its own
 * Parcel format separate from the blob format. The parcel carries the flag, album name, path,
 * caption, error message and error type, while marshall and unmarshall carry only the album name,
 * path and flag.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;

public class LocalImage extends Image implements Parcelable
{
    public String albumName;
    public String localImagePath;
    public boolean selected;

    public LocalImage()
    {
    }

    /**
     * Reads in exactly the order writeToParcel writes; moving one field in either method shifts
     * every later read.
     */
    protected LocalImage(Parcel in)
    {
        // Any nonzero byte counts as selected; writeToParcel only ever writes 1 or 0.
        selected = in.readByte() != 0;
        albumName = in.readString();
        localImagePath = in.readString();
        caption = in.readString();
        errorMessage = in.readString();
        errorType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeByte((byte)(selected ? 1 : 0));
        dest.writeString(albumName);
        dest.writeString(localImagePath);
        dest.writeString(caption);
        dest.writeString(errorMessage);
        dest.writeInt(errorType);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public byte[] marshall()
    {
        final DataBlobStream stream = new DataBlobStream();

        stream.write("albumName", albumName);
        stream.write("localImagePath", localImagePath);
        stream.write("selected", selected);

        return stream.marshall();
    }

    @Override
    public void unmarshall(final byte[] data)
    {
        final DataBlobStream stream = new DataBlobStream(data);

        albumName = stream.readString("albumName");
        localImagePath = stream.readString("localImagePath");
        selected = stream.readBoolean("selected");
    }

    public static final Creator<LocalImage> CREATOR = new Creator<LocalImage>()
    {
        @Override
        public LocalImage createFromParcel(Parcel in)
        {
            // Goes through the Parcel constructor above rather than readFromParcel, so the
            // six-field parcel layout applies.
            return new LocalImage(in);
        }

        @Override
        public LocalImage[] newArray(int size)
        {
            return new LocalImage[size];
        }
    };
}
