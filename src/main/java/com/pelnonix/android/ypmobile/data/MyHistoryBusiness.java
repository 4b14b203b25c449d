/*
 * Represents one history entry tied to a business, with its timestamp and type. It is parsed from
 * JSON and persisted through a DataBlobStream and a Parcel. parseArray maps a JSON array to an
 * array of the same length. The nested business is built by Business.parse from JSON and is stored
 * as a nested blob.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHistoryBusiness extends DataBlob
{
  public Business business;
  public long timestamp;
  public String type;

  public static MyHistoryBusiness parse(JSONObject object)
    throws JSONException
  {
    JSONObject businessObject = object.optJSONObject("business");
    MyHistoryBusiness historyBusiness = new MyHistoryBusiness();
    // "ts" falls back to 0 when it is missing or not numeric.
    historyBusiness.timestamp = object.optLong("ts");
    historyBusiness.type = JSONUtil.optString(object, "type");
    JSONUtil.optString(object, "label");
    // business stays null when the entry has no "business" object.
    if (businessObject != null)
      historyBusiness.business = Business.parse(businessObject);
    return historyBusiness;
  }

  public static MyHistoryBusiness[] parseArray(JSONArray array)
    throws JSONException
  {
    // The result keeps the input length, so a non-object entry leaves a null slot at its index
    // instead of being removed. For example, [object, 5, object] gives [entry, null, entry].
    MyHistoryBusiness[] businesses = new MyHistoryBusiness[array.length()];
    int length = array.length();
    for (int i = 0; i < length; i++)
    {
      JSONObject item = array.optJSONObject(i);
      if (item != null)
        businesses[i] = parse(item);
    }
    return businesses;
  }

  @Override
  public byte[] marshall()
  {
    DataBlobStream stream = new DataBlobStream();
    stream.write("business", this.business);
    stream.write("timestamp", this.timestamp);
    stream.write("type", this.type);
    stream.write("label", this.type);
    return stream.marshall();
  }

  @Override
  public void unmarshall(byte[] bytes)
  {
    DataBlobStream stream = new DataBlobStream(bytes);
    // The nested business is read back as a Business blob under the same key that marshall used.
    this.business = stream.readDataBlob("business", Business.class);
    this.timestamp = stream.readLong("timestamp");
    this.type = stream.readString("type");
    stream.readString("label");
  }

  public static final Parcelable.Creator CREATOR = new Parcelable.Creator<MyHistoryBusiness>()
  {
    @Override
    public MyHistoryBusiness createFromParcel(Parcel parcel)
    {
      MyHistoryBusiness business = new MyHistoryBusiness();
      business.readFromParcel(parcel);
      return business;
    }

    @Override
    public MyHistoryBusiness[] newArray(int size)
    {
      return new MyHistoryBusiness[size];
    }
  };
}
