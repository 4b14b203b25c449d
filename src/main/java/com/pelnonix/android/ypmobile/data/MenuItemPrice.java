/*
 * Holds one price entry of a menu item, built from JSON by parse or parseArray and round-tripped
 * through a DataBlobStream by marshall and unmarshall. The JSON key "desc" lands in unit and
 * "price" lands in amount, while the stream uses the field names as keys, so the two key sets
 * differ. The Parcelable creator builds an empty instance and fills it through readFromParcel,
 * which comes from DataBlob.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuItemPrice extends DataBlob
{
  public String amount;
  public int orderNum;
  public String title;
  public String unit;

  public static MenuItemPrice parse(JSONObject object)
  {
    MenuItemPrice price = new MenuItemPrice();
    price.title = JSONUtil.optString(object, "title");
    price.unit = JSONUtil.optString(object, "desc");
    price.amount = JSONUtil.optString(object, "price");
    // A non-empty amount without a leading dollar sign gets one prepended: "4.50" becomes "$4.50",
    // while "$4.50" stays the same. A null or empty amount is left untouched.
    if ((price.amount != null) && (price.amount.length() > 0) && (price.amount.charAt(0) != '$'))
      price.amount = ("$" + price.amount);
    // optInt gives 0 when "orderNum" is missing or not numeric.
    price.orderNum = object.optInt("orderNum");
    return price;
  }

  public static MenuItemPrice[] parseArray(JSONArray array)
  {
    ArrayList list = new ArrayList(array.length());
    for (int i = 0; i < array.length(); i++)
    {
      JSONObject item = array.optJSONObject(i);
      if (item != null)
        list.add(parse(item));
    }
    // Entries that are not JSON objects are skipped. An array with no objects, including an empty
    // one, therefore yields null rather than an empty array.
    if (list.size() > 0)
      return (MenuItemPrice[])list.toArray(new MenuItemPrice[list.size()]);
    return null;
  }

  @Override
  public byte[] marshall()
  {
    DataBlobStream stream = new DataBlobStream();
    stream.write("title", this.title);
    stream.write("unit", this.unit);
    stream.write("amount", this.amount);
    stream.write("orderNum", this.orderNum);
    return stream.marshall();
  }

  @Override
  public void unmarshall(byte[] bytes)
  {
    // Each value is read under the same key that marshall wrote it with, so a key must change on
    // both sides together.
    DataBlobStream stream = new DataBlobStream(bytes);
    this.title = stream.readString("title");
    this.unit = stream.readString("unit");
    this.amount = stream.readString("amount");
    this.orderNum = stream.readInt("orderNum");
  }

  public static final Parcelable.Creator CREATOR = new Parcelable.Creator<MenuItemPrice>()
  {
    @Override
    public MenuItemPrice createFromParcel(Parcel parcel)
    {
      MenuItemPrice price = new MenuItemPrice();
      price.readFromParcel(parcel);
      return price;
    }

    @Override
    public MenuItemPrice[] newArray(int size)
    {
      return new MenuItemPrice[size];
    }
  };
}
