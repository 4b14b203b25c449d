/*
 * Turns a menu JSON object into a title, a list of items that come before any section, and
 * sections that each own the items listed after them. parse walks the flat entries array once,
 * buffering items and handing the buffer to the right owner whenever a new section starts and
 * again at the end. Sections left without items are then dropped. marshall and unmarshall store
 * the items and sections arrays as blobs of MenuItem and MenuSection.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unchecked") public class Menu extends DataBlob
{
    public String title = null;
    public MenuItem[] items = null;
    public MenuSection[] sections = null;

    public static Menu parse(final JSONObject json)
    {
        final Menu menu = new Menu();
        menu.title = JSONUtil.optString(json, "title");
        JSONUtil.optString(json, "footnote");
        JSONUtil.optString(json, "footnote");
        JSONUtil.optString(json, "desc");
        JSONUtil.optString(json, "desc");
        json.optInt("name");
        // Without an entries array, items and sections both stay null.
        final JSONArray entries = json.optJSONArray("entries");
        if (entries != null)
        {
            ArrayList<MenuSection> sectionList = new ArrayList<>();
            ArrayList<MenuItem> itemList = new ArrayList<>();
            for (int x = 0; x < entries.length(); x++)
            {
                // Non-object elements and types other than "section" or "item" are skipped; an
                // item or section whose parse returns null is ignored, so items after an
                // unparsable section join the section before it.
                final JSONObject obj = entries.optJSONObject(x);
                if (obj != null)
                {
                    final String type = obj.optString("type");
                    if (type != null)
                    {
                        if (type.equals("section"))
                        {
                            final MenuSection section = MenuSection.parse(obj);
                            if (section != null)
                            {
                                // items collected so far belong to the previous section, or to the menu itself
                                if (itemList.size() > 0)
                                {
                                    // Buffered items go to menu.items only while no section has
                                    // been seen, so menu.items is set at most once, from the items
                                    // before the first section.
                                    if (sectionList.size() > 0)
                                    {
                                        sectionList.get(sectionList.size() - 1).items = itemList.toArray(new MenuItem[itemList.size()]);
                                    }
                                    else
                                    {
                                        menu.items = itemList.toArray(new MenuItem[itemList.size()]);
                                    }
                                    itemList.clear();
                                }
                                sectionList.add(section);
                            }

                        }
                        else if (type.equals("item"))
                        {
                            final MenuItem item = MenuItem.parse(obj);
                            if (item != null)
                            {
                                itemList.add(item);
                            }
                        }
                    }
                }
            }
            // Flushes the items after the last section the same way; entries item A, section S1,
            // item B, item C, section S2, section S3, item D give menu.items [A], S1 [B, C], S2
            // nothing and S3 [D].
            if (itemList.size() > 0)
            {
                if (sectionList.size() > 0)
                {
                    sectionList.get(sectionList.size() - 1).items = itemList.toArray(new MenuItem[itemList.size()]);
                }
                else
                {
                    menu.items = itemList.toArray(new MenuItem[itemList.size()]);
                }
            }
            if (sectionList.size() > 0)
            {
                // drop sections without items
                for (final Iterator<MenuSection> iterator = sectionList.iterator(); iterator.hasNext(); )
                {
                    // Only sections whose items array is still null are removed; in the example
                    // above S2 goes, leaving [S1, S3].
                    if ((iterator.next()).items == null)
                    {
                        iterator.remove();
                    }
                }

                // Set whenever at least one section was parsed, so it becomes an empty array
                // rather than null if every section was dropped.
                menu.sections = sectionList.toArray(new MenuSection[sectionList.size()]);
            }
        }

        return menu;
    }

    @Override
    public byte[] marshall()
    {
        final DataBlobStream stream = new DataBlobStream();

        // Both arrays are written as blob arrays; unmarshall reads them back under the same keys
        // with their element classes.
        stream.write("items", items);
        stream.write("sections", sections);

        return stream.marshall();
    }

    @Override
    public void unmarshall(final byte[] data)
    {
        final DataBlobStream stream = new DataBlobStream(data);

        items = stream.readDataBlobArray("items", MenuItem.class);
        sections = stream.readDataBlobArray("sections", MenuSection.class);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        @Override
        public Menu createFromParcel(Parcel in)
        {
            Menu r = new Menu();
            r.readFromParcel(in);
            return r;
        }

        @Override
        public Menu[] newArray(int size)
        {
            return new Menu[size];
        }
    };
}
