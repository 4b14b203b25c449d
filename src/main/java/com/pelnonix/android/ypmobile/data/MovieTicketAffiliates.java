/*
 * Pairs a ticket seller name with a purchase link, read from JSON by parse and stored through a
 * DataBlobStream and a Parcel under the field names. parse always returns an object, so Movie
 * keeps every affiliate entry that is a JSON object.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import org.json.JSONObject;

public class MovieTicketAffiliates extends DataBlob
{
  public String company;
  public String purchaseUri;

  public static MovieTicketAffiliates parse(JSONObject object)
  {
    MovieTicketAffiliates affiliates = new MovieTicketAffiliates();
    JSONObject offer = object.optJSONObject("ticket_offer");
    // The purchase link is read only from a non-empty "ticket_offer" object. Otherwise purchaseUri
    // stays null, while company is still set.
    if ((offer != null) && (offer.length() > 0))
      affiliates.purchaseUri = offer.optString("purchase_uri");
    // A missing "company" yields an empty string.
    affiliates.company = object.optString("company");
    return affiliates;
  }

  @Override
  public byte[] marshall()
  {
    DataBlobStream stream = new DataBlobStream();
    stream.write("purchaseUri", this.purchaseUri);
    stream.write("company", this.company);
    return stream.marshall();
  }

  @Override
  public void unmarshall(byte[] bytes)
  {
    DataBlobStream stream = new DataBlobStream(bytes);
    this.purchaseUri = stream.readString("purchaseUri");
    this.company = stream.readString("company");
  }

  public static final Parcelable.Creator CREATOR = new Parcelable.Creator<MovieTicketAffiliates>()
  {
    @Override
    public MovieTicketAffiliates createFromParcel(Parcel parcel)
    {
      MovieTicketAffiliates affiliates = new MovieTicketAffiliates();
      affiliates.readFromParcel(parcel);
      return affiliates;
    }

    @Override
    public MovieTicketAffiliates[] newArray(int size)
    {
      return new MovieTicketAffiliates[size];
    }
  };
}
