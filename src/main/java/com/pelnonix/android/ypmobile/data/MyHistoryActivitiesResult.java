/*
 * Collects history activities from a JSON response and keeps only those that carry a business,
 * while itemCount records how many activities the response held in total. concatenateListings
 * merges two such results. marshall, unmarshall and the Parcelable creator carry a result through
 * a DataBlobStream and a Parcel.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHistoryActivitiesResult extends DataBlob
{
  public MyHistoryBusiness[] businesses;
  public int itemCount;

  public static MyHistoryActivitiesResult parse(JSONObject object)
    throws JSONException
  {
    JSONArray activities = object.optJSONArray("activities");
    MyHistoryActivitiesResult result = new MyHistoryActivitiesResult();
    JSONArray businessActivities = new JSONArray();
    if (activities != null)
    {
      // itemCount counts every activity, including those without a business, so it can exceed the
      // number of businesses. For example, 5 activities of which 3 have a business give itemCount
      // 5.
      result.itemCount = activities.length();
      for (int i = 0; i < activities.length(); i++)
        if (activities.optJSONObject(i).has("business"))
          businessActivities.put(activities.optJSONObject(i));
    }
    // With no business activities, businesses stays null rather than becoming an empty array.
    if (businessActivities.length() > 0)
      result.businesses = MyHistoryBusiness.parseArray(businessActivities);
    return result;
  }

  // The entries of added come first, followed by the ones already in existing
  public static MyHistoryActivitiesResult concatenateListings(MyHistoryActivitiesResult existing, MyHistoryActivitiesResult added)
  {
    // When added carries no businesses, existing is returned as is, even if it is null.
    if ((added == null) || (added.businesses == null))
      return existing;
    // existing is changed in place: its array is replaced by one sized to both lengths. With 2
    // added and 3 existing there are 5 slots, with the added entries at 0 to 1 and the previous
    // ones at 2 to 4. The itemCount of existing is kept.
    if ((existing != null) && (existing.businesses != null))
    {
      MyHistoryBusiness[] previousBusinesses = existing.businesses;
      existing.businesses = new MyHistoryBusiness[previousBusinesses.length + added.businesses.length];
      int i = 0;
      for (; i < added.businesses.length; i++)
        existing.businesses[i] = added.businesses[i];
      int count = previousBusinesses.length;
      for (int k = 0; k < count; k++)
      {
        MyHistoryBusiness business = previousBusinesses[k];
        existing.businesses[i] = business;
        i++;
      }
      return existing;
    }
    // When existing has no businesses, added is returned instead, but it takes over the itemCount
    // of existing, replacing the count added was parsed with.
    if (existing != null)
      added.itemCount = existing.itemCount;
    return added;
  }

  @Override
  public byte[] marshall()
  {
    DataBlobStream stream = new DataBlobStream();
    stream.write("businesses", this.businesses);
    stream.write("itemCount", this.itemCount);
    return stream.marshall();
  }

  @Override
  public void unmarshall(byte[] bytes)
  {
    // Keys match those written by marshall, and MyHistoryBusiness.class gives the element type of
    // the array.
    DataBlobStream stream = new DataBlobStream(bytes);
    this.businesses = stream.readDataBlobArray("businesses", MyHistoryBusiness.class);
    this.itemCount = stream.readInt("itemCount");
  }

  public static final Parcelable.Creator CREATOR = new Parcelable.Creator<MyHistoryActivitiesResult>()
  {
    @Override
    public MyHistoryActivitiesResult createFromParcel(Parcel parcel)
    {
      MyHistoryActivitiesResult result = new MyHistoryActivitiesResult();
      result.readFromParcel(parcel);
      return result;
    }

    @Override
    public MyHistoryActivitiesResult[] newArray(int size)
    {
      return new MyHistoryActivitiesResult[size];
    }
  };
}
