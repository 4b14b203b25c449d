/*
 * Holds one movie rating entry whose four text fields are copied straight from JSON, and
 * round-trips them through a DataBlobStream and a Parcel. parse accepts any object and never
 * returns null, so the null check in Movie never drops a rating. The JSON key "ratings_body" maps
 * to ratingsBody, and the stream uses the field names as keys.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import org.json.JSONObject;

public class MovieRating extends DataBlob
{
  public String area;
  public String code;
  public String quality;
  public String ratingsBody;

  public static MovieRating parse(JSONObject object)
  {
    MovieRating rating = new MovieRating();
    // optString without a fallback returns an empty string for a missing key, so absent fields
    // become "" rather than null.
    rating.ratingsBody = object.optString("ratings_body");
    rating.code = object.optString("code");
    rating.area = object.optString("area");
    rating.quality = object.optString("quality");
    return rating;
  }

  @Override
  public byte[] marshall()
  {
    DataBlobStream stream = new DataBlobStream();
    stream.write("ratingsBody", this.ratingsBody);
    stream.write("code", this.code);
    stream.write("area", this.area);
    stream.write("quality", this.quality);
    return stream.marshall();
  }

  @Override
  public void unmarshall(byte[] bytes)
  {
    // Keys match the ones marshall writes, so each field comes back from the entry it was stored
    // under.
    DataBlobStream stream = new DataBlobStream(bytes);
    this.ratingsBody = stream.readString("ratingsBody");
    this.code = stream.readString("code");
    this.area = stream.readString("area");
    this.quality = stream.readString("quality");
  }

  public static final Parcelable.Creator CREATOR = new Parcelable.Creator<MovieRating>()
  {
    @Override
    public MovieRating createFromParcel(Parcel parcel)
    {
      MovieRating rating = new MovieRating();
      rating.readFromParcel(parcel);
      return rating;
    }

    @Override
    public MovieRating[] newArray(int size)
    {
      return new MovieRating[size];
    }
  };
}
