/*
 * Holds one menu entry (names, description, type, order, spice level, prices, and allergen and
 * dietary lists). parse fills it from JSON, and marshall and unmarshall keep it as a keyed blob
 * whose keys pair one for one. Prices are nested MenuItemPrice blobs and the three lists are plain
 * string arrays.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuItem extends DataBlob
{
    public String mid = null;
    public String title = null;
    public String name = null;
    public String desc = null;
    public String type = null;
    public int orderNum = 0;
    public String[] allergens = null;
    public String[] allergenFree = null;
    public String[] restrictions = null;
    public String spicy = null;
    public MenuItemPrice[] prices = null;

    public static MenuItem parse(final JSONObject obj)
    {
        final MenuItem item = new MenuItem();
        // The JSON "id" is stored as mid.
        item.mid = JSONUtil.optString(obj, "id");
        item.title = JSONUtil.optString(obj, "title");
        item.name = JSONUtil.optString(obj, "name");
        item.desc = JSONUtil.optString(obj, "desc");
        item.type = JSONUtil.optString(obj, "type");
        // This key, like "allergenFree" below, is camel case in the JSON itself; optInt gives 0
        // when orderNum is missing or not numeric.
        item.orderNum = obj.optInt("orderNum");
        item.spicy = JSONUtil.optString(obj, "spicy");
        final JSONArray prices = obj.optJSONArray("prices");
        // prices stays null when the JSON has no prices array; otherwise MenuItemPrice.parseArray
        // builds it.
        if (prices != null)
        {
            item.prices = MenuItemPrice.parseArray(prices);
        }
        // Each string list is read only when its key holds a JSON array, so a missing or non-array
        // value leaves the field null rather than an empty array.
        if (obj.optJSONArray("allergens") != null)
        {
            item.allergens = JSONUtil.optStringArray(obj, "allergens");
        }
        if (obj.optJSONArray("allergenFree") != null)
        {
            item.allergenFree = JSONUtil.optStringArray(obj, "allergenFree");
        }
        if (obj.optJSONArray("restrictions") != null)
        {
            item.restrictions = JSONUtil.optStringArray(obj, "restrictions");
        }

        return item;
    }

    @Override
    public byte[] marshall()
    {
        final DataBlobStream stream = new DataBlobStream();

        stream.write("mid", mid);
        stream.write("title", title);
        stream.write("name", name);
        stream.write("desc", desc);
        stream.write("type", type);
        stream.write("orderNum", orderNum);
        stream.write("spicy", spicy);
        // Prices are written as a blob array and read back as MenuItemPrice blobs, while the three
        // lists use the stream's string-array form under the same keys in unmarshall.
        stream.write("prices", prices);
        stream.write("allergens", allergens);
        stream.write("allergenFree", allergenFree);
        stream.write("restrictions", restrictions);

        return stream.marshall();
    }

    @Override
    public void unmarshall(final byte[] data)
    {
        final DataBlobStream stream = new DataBlobStream(data);

        mid = stream.readString("mid");
        title = stream.readString("title");
        name = stream.readString("name");
        desc = stream.readString("desc");
        type = stream.readString("type");
        orderNum = stream.readInt("orderNum");
        spicy = stream.readString("spicy");
        prices = stream.readDataBlobArray("prices", MenuItemPrice.class);
        allergens = stream.readStringArray("allergens");
        allergenFree = stream.readStringArray("allergenFree");
        restrictions = stream.readStringArray("restrictions");
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        @Override
        public MenuItem createFromParcel(Parcel in)
        {
            // Builds an empty MenuItem and lets the inherited readFromParcel fill it.
            MenuItem r = new MenuItem();
            r.readFromParcel(in);
            return r;
        }

        @Override
        public MenuItem[] newArray(int size)
        {
            return new MenuItem[size];
        }
    };
}
