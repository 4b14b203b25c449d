/*
 * Describes a search area by a geometry type name and a radius. It is parsed from JSON and
 * persisted through a DataBlobStream and a Parcel, and isTypePoint tells whether the type is a
 * point.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import org.json.JSONObject;

public class RestaurantRadius extends DataBlob
{
  /**
   * Starting as an empty string lets isTypePoint run on a newly constructed instance without a
   * null check.
   */
  public String geoType = "";
  public double radius;

  public static RestaurantRadius parse(JSONObject object)
  {
    RestaurantRadius radius = new RestaurantRadius();
    // A missing "geo_type" gives an empty string.
    radius.geoType = object.optString("geo_type");
    // optDouble yields NaN when "radius" is missing or not numeric.
    radius.radius = object.optDouble("radius");
    return radius;
  }

  public boolean isTypePoint()
  {
    // The comparison ignores case, so "POINT" and "Point" both count as a point. Any other value,
    // including "", returns false.
    return this.geoType.compareToIgnoreCase("point") == 0;
  }

  @Override
  public byte[] marshall()
  {
    DataBlobStream stream = new DataBlobStream();
    stream.write("geoType", this.geoType);
    stream.write("radius", this.radius);
    return stream.marshall();
  }

  @Override
  public void unmarshall(byte[] bytes)
  {
    DataBlobStream stream = new DataBlobStream(bytes);
    this.geoType = stream.readString("geoType");
    this.radius = stream.readDouble("radius");
  }

  public static final Parcelable.Creator CREATOR = new Parcelable.Creator<RestaurantRadius>()
  {
    @Override
    public RestaurantRadius createFromParcel(Parcel parcel)
    {
      RestaurantRadius radius = new RestaurantRadius();
      radius.readFromParcel(parcel);
      return radius;
    }

    @Override
    public RestaurantRadius[] newArray(int size)
    {
      return new RestaurantRadius[size];
    }
  };
}
