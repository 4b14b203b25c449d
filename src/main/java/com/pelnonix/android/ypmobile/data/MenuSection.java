/*
 * Describes one menu section. parse fills its text fields and order number from JSON, and marshall
 * and unmarshall carry those fields plus the items array through a DataBlobStream. parse never
 * sets items, so a freshly parsed section has null items until a caller assigns them. The JSON
 * "id" key lands in sid, which the stream stores under "sid".
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONObject;

public class MenuSection extends DataBlob
{
  public String desc;
  public MenuItem[] items;
  public String name;
  public int orderNum;
  public String sid;
  public String title;
  public String type;

  public static MenuSection parse(JSONObject object)
  {
    MenuSection section = new MenuSection();
    section.name = JSONUtil.optString(object, "name");
    section.title = JSONUtil.optString(object, "title");
    section.type = JSONUtil.optString(object, "type");
    section.sid = JSONUtil.optString(object, "id");
    section.desc = JSONUtil.optString(object, "desc");
    // Defaults to 0 when "orderNum" is missing or not numeric.
    section.orderNum = object.optInt("orderNum");
    return section;
  }

  @Override
  public byte[] marshall()
  {
    DataBlobStream stream = new DataBlobStream();
    stream.write("name", this.name);
    stream.write("title", this.title);
    stream.write("type", this.type);
    stream.write("sid", this.sid);
    stream.write("desc", this.desc);
    stream.write("orderNum", this.orderNum);
    // items is written as an array of blobs and is read back in unmarshall with MenuItem as the
    // element class.
    stream.write("items", this.items);
    return stream.marshall();
  }

  @Override
  public void unmarshall(byte[] bytes)
  {
    DataBlobStream stream = new DataBlobStream(bytes);
    this.name = stream.readString("name");
    this.title = stream.readString("title");
    this.type = stream.readString("type");
    this.sid = stream.readString("sid");
    this.desc = stream.readString("desc");
    this.orderNum = stream.readInt("orderNum");
    // MenuItem.class is passed so each element comes back as a MenuItem. It has to agree with what
    // marshall wrote under "items".
    this.items = stream.readDataBlobArray("items", MenuItem.class);
  }

  public static final Parcelable.Creator CREATOR = new Parcelable.Creator<MenuSection>()
  {
    @Override
    public MenuSection createFromParcel(Parcel parcel)
    {
      MenuSection section = new MenuSection();
      section.readFromParcel(parcel);
      return section;
    }

    @Override
    public MenuSection[] newArray(int size)
    {
      return new MenuSection[size];
    }
  };
}
