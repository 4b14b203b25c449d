/*
 * Checks that keyed values written to a DataBlobStream come back unchanged, both through a Parcel
 * by way of a DataBlob subclass and straight from marshalled bytes, and that Setting reads fall
 * back to its default. Blob wraps one stream: marshall hands over that stream's bytes and
 * unmarshall swaps in a new stream built from them, so a restored Blob never shares the writer's
 * stream. Nested blobs are read back by class, and the NoDefaultConstructor case shows that a
 * class reflection can't build yields null instead of an exception.
 */
package com.pelnonix.android.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the sessions save and restore goes through DataBlobStream, DataBlob and Setting. */
@RunWith(RobolectricTestRunner.class)
public class DataBlobStreamTest {
  public static class Blob extends DataBlob {
    /**
     * The stream that writes go to; unmarshall replaces this reference rather than filling it, so
     * anything written before unmarshall is discarded.
     */
    DataBlobStream stream = new DataBlobStream();

    @Override
    public byte[] marshall() {
      return stream.marshall();
    }

    @Override
    public void unmarshall(byte[] blob) {
      stream = new DataBlobStream(blob);
    }
  }

  /** A DataBlob that can't be built by reflection. */
  public static class NoDefaultConstructor extends Blob {
    public NoDefaultConstructor(int unused) {}
  }

  @Test
  public void savesAndRestoresAllTypesThroughAParcel() {
    Blob inner = new Blob();
    inner.stream.write("name", "Pizza Place");
    DataBlobStream out = new DataBlobStream();
    out.write("i", 7);
    out.write("l", 1L << 40);
    out.write("d", 2.5);
    out.write("b", true);
    // A null string is accepted by write, but the has("s") check below shows it reads back as
    // absent, not as a stored null.
    out.write("s", (String) null);
    out.write("arr", new String[] {"a", "b"});
    out.write("inner", inner);
    // The second element is an empty Blob; the asserted length of 2 shows an empty nested blob
    // still counts as an element and is not dropped.
    out.write("list", new DataBlob[] {inner, new Blob()});

    Blob outer = new Blob();
    outer.stream = out;
    Parcel parcel = Parcel.obtain();
    outer.writeToParcel(parcel, 0);
    // writeToParcel leaves the position at the end of what it wrote, so without this rewind
    // readFromParcel would find no data.
    parcel.setDataPosition(0);
    Blob restored = new Blob();
    restored.readFromParcel(parcel);

    DataBlobStream in = restored.stream;
    assertEquals(7, in.readInt("i"));
    assertEquals(1L << 40, in.readLong("l"));
    assertEquals(2.5, in.readDouble("d"), 0);
    assertTrue(in.readBoolean("b"));
    assertFalse(in.has("s"));
    // A key that was never written reads as 0 rather than throwing.
    assertEquals(0, in.readInt("missing"));
    assertArrayEquals(new String[] {"a", "b"}, in.readStringArray("arr"));
    assertEquals("Pizza Place", in.readDataBlob("inner", Blob.class).stream.readString("name"));
    Blob[] list = in.readDataBlobArray("list", Blob.class);
    assertEquals(2, list.length);
    assertEquals("Pizza Place", list[0].stream.readString("name"));
    // Every key of an empty nested blob reads as the default, here 0.
    assertEquals(0, list[1].stream.readInt("any"));
  }

  @Test
  public void aTypeWithoutANoArgumentConstructorReadsAsNull() {
    DataBlobStream out = new DataBlobStream();
    out.write("inner", new Blob());
    // Only the read class changes: the same bytes read as Blob would succeed, so the null comes
    // from building NoDefaultConstructor.
    assertNull(new DataBlobStream(out.marshall()).readDataBlob("inner", NoDefaultConstructor.class));
  }

  @Test
  public void settingKeepsTheDefaultsTypeAndNullRemovesTheKey() {
    SharedPreferences prefs = RuntimeEnvironment.getApplication()
        .getSharedPreferences("test", Context.MODE_PRIVATE);
    Setting<Integer> count = new Setting<>(prefs, "count", 3);
    assertEquals(3, (int) count.get());
    count.set(9);
    // A second Setting on the same preferences and key sees 9, so set writes through to
    // SharedPreferences instead of only caching in the first object.
    assertEquals(9, (int) new Setting<>(prefs, "count", 3).get());
    // Setting null removes the key, so get falls back to the default 3 instead of keeping 9.
    count.set(null);
    assertEquals(3, (int) count.get());
    // Even with a null default a String is stored and read back, so storing does not depend on
    // having a default value.
    Setting<String> name = new Setting<>(prefs, "name", null);
    name.set("joe");
    assertEquals("joe", name.get());
  }
}
