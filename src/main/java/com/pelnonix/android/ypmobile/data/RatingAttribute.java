/*
 * Holds one named, scored rating attribute with an on/off flag. It is built through its
 * constructors and persisted through a DataBlobStream and a Parcel, and it also implements
 * Serializable. The stream uses the field names as keys.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import java.io.Serializable;

public class RatingAttribute extends DataBlob
  implements Serializable
{
  public boolean active;
  public int id;
  public String name;
  public int score = 0;

  /**
   * The Parcelable creator uses this constructor and then fills the fields from the parcel.
   */
  public RatingAttribute()
  {
  }

  /**
   * active is not set here, so it starts as false.
   */
  public RatingAttribute(int id, String name, int score)
  {
    this.id = id;
    this.name = name;
    this.score = score;
  }

  @Override
  public byte[] marshall()
  {
    DataBlobStream stream = new DataBlobStream();
    stream.write("name", this.name);
    stream.write("id", this.id);
    stream.write("score", this.score);
    stream.write("active", this.active);
    return stream.marshall();
  }

  @Override
  public void unmarshall(byte[] bytes)
  {
    // All four fields are read under the keys marshall wrote them with.
    DataBlobStream stream = new DataBlobStream(bytes);
    this.name = stream.readString("name");
    this.id = stream.readInt("id");
    this.score = stream.readInt("score");
    this.active = stream.readBoolean("active");
  }

  public static final Parcelable.Creator CREATOR = new Parcelable.Creator<RatingAttribute>()
  {
    @Override
    public RatingAttribute createFromParcel(Parcel parcel)
    {
      RatingAttribute attribute = new RatingAttribute();
      attribute.readFromParcel(parcel);
      return attribute;
    }

    @Override
    public RatingAttribute[] newArray(int size)
    {
      return new RatingAttribute[size];
    }
  };
}
