/*
 * Holds restaurant search filter settings: a distance, a features int and an optional nested
 * radius. The settings are persisted through a DataBlobStream and a Parcel, and equals lets two
 * filters be compared by their settings.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

public class RestaurantFilter extends DataBlob
{
  public double distance;
  public int features;
  public RestaurantRadius radius;

  @Override
  public byte[] marshall()
  {
    DataBlobStream stream = new DataBlobStream();
    stream.write("distance", this.distance);
    stream.write("radius", this.radius);
    stream.write("features", this.features);
    return stream.marshall();
  }

  @Override
  public void unmarshall(byte[] bytes)
  {
    DataBlobStream stream = new DataBlobStream(bytes);
    this.distance = stream.readDouble("distance");
    // radius is read back as a nested RestaurantRadius blob under the key marshall used.
    this.radius = stream.readDataBlob("radius", RestaurantRadius.class);
    this.features = stream.readInt("features");
  }

  @Override
  public boolean equals(Object object)
  {
    // A null argument or an object of another type returns false.
    if (!(object instanceof RestaurantFilter))
      return false;
    // Distances are compared with exact double equality, so for example 1.0 and 1.0000001 count as
    // different filters.
    RestaurantFilter filter = (RestaurantFilter)object;
    // The radius is not part of the comparison
    return (this.features == filter.features) && (this.distance == filter.distance);
  }

  public static final Parcelable.Creator CREATOR = new Parcelable.Creator<RestaurantFilter>()
  {
    @Override
    public RestaurantFilter createFromParcel(Parcel parcel)
    {
      RestaurantFilter filter = new RestaurantFilter();
      filter.readFromParcel(parcel);
      return filter;
    }

    @Override
    public RestaurantFilter[] newArray(int size)
    {
      return new RestaurantFilter[size];
    }
  };
}
