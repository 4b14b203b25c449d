/*
 * Keeps named values in a map and converts them to and from a byte format built on
 * DataOutputStream and DataInputStream. The typed write overloads put values into the map, and
 * DataBlob values go in as their marshalled bytes. The read methods cast the values back, and
 * readDataBlob and readDataBlobArray rebuild objects through a no-argument constructor followed by
 * unmarshall. marshall and toStream write an entry count, then each entry as a UTF key, a one-byte
 * type tag and the payload. unmarshall and fromStream read that layout back into the same map,
 * merging with what is already there rather than replacing it.
 */
package com.pelnonix.android.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DataBlobStream {
  /**
   * Writing a name again replaces its value; unmarshall adds entries without clearing the map
   * first.
   */
  private Map<String, Object> m_map = new HashMap<String, Object> ();

  public DataBlobStream()
  {
  }

  /**
   * Fills the new map straight from a blob produced by marshall.
   */
  public DataBlobStream(byte[] blob)
  {
    this();
    unmarshall(blob);
  }

  public boolean has(String name)
  {
    return m_map.containsKey(name);
  }

  /**
   * A missing name gives 0; a value stored under another type, such as a Long, makes the cast
   * throw ClassCastException.
   */
  public int readInt(String name)
  {
    Object o = m_map.get(name);
    return (o != null)? (int)o : 0;
  }

  /**
   * A missing name gives 0, and the value must be a Long, so a name written with write(String,
   * int) throws here.
   */
  public long readLong(String name)
  {
    Object o = m_map.get(name);
    return (o != null)? (long)o : 0;
  }

  public double readDouble(String name)
  {
    Object o = m_map.get(name);
    return (o != null)? (double)o : 0.0;
  }

  /**
   * A missing name gives null here, unlike the numeric and boolean readers, which give 0 or false.
   */
  public String readString(String name)
  {
    Object o = m_map.get(name);
    return (String)o;
  }

  public boolean readBoolean(String name)
  {
    Object o = m_map.get(name);
    return (o != null)? (boolean)o : false;
  }

  public String[] readStringArray(String name)
  {
    Object o = m_map.get(name);
    return (String[])o;
  }

  public byte[] readByteArray(String name)
  {
    Object o = m_map.get(name);
    return (byte[])o;
  }

  /**
   * type needs an accessible no-argument constructor; any failure while creating or unmarshalling
   * is printed and yields null.
   */
  public <T extends DataBlob> T readDataBlob(String name, Class<T> type)
  {
    byte[] blob = readByteArray(name);
    if (blob == null)
      return null;

    try {
      T ret = type.newInstance();
      ret.unmarshall(blob);
      return ret;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Slots written as null come back as null elements; a failure on any element discards the whole
   * array and returns null.
   */
  @SuppressWarnings("unchecked")
  public <T extends DataBlob> T[] readDataBlobArray(String name, Class<T> type)
  {
    byte[][] blobs = (byte[][])m_map.get(name);
    if (blobs == null)
      return null;

    try {
      T[] ret = (T[])Array.newInstance(type, blobs.length);
      for (int i = 0; i < blobs.length; ++i) {
        if (blobs[i] == null)
          continue;
        ret[i] = type.newInstance();
        ret[i].unmarshall(blobs[i]);
      }

      return ret;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public void write(String name, int data)
  {
    m_map.put(name, data);
  }

  public void write(String name, long data)
  {
    m_map.put(name, data);
  }

  public void write(String name, double data)
  {
    m_map.put(name, data);
  }

  public void write(String name, String data)
  {
    m_map.put(name, data);
  }

  public void write(String name, boolean data)
  {
    m_map.put(name, data);
  }

  public void write(String name, String[] data)
  {
    m_map.put(name, data);
  }

  public void write(String name, byte[] data)
  {
    m_map.put(name, data);
  }

  public void write(String name, byte[][] data)
  {
    m_map.put(name, data);
  }

  /**
   * A null blob stores nothing, so an earlier value under the same name stays in place.
   */
  public void write(String name, DataBlob data)
  {
    if (data == null)
      return;

    write(name, data.marshall());
  }

  /**
   * Null elements become null slots, which toStream writes with a length of -1.
   */
  public void write(String name, DataBlob[] data)
  {
    if (data == null)
      return;

    byte[][] blobs = new byte[data.length][];
    for (int i = 0; i < data.length; ++i)
      if (data[i] != null)
        blobs[i] = data[i].marshall();

    write(name, blobs);
  }

  /**
   * DataOutputStream does not buffer, so baos holds every byte without a flush; after an exception
   * the bytes written so far are still returned.
   */
  public byte[] marshall()
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    try {
      toStream(dos);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return baos.toByteArray();
  }

  /**
   * A failure is printed, and any entries read before it stay in the map.
   */
  public void unmarshall(byte[] blob)
  {
    ByteArrayInputStream bais = new ByteArrayInputStream(blob);
    DataInputStream dis = new DataInputStream(bais);
    try {
      fromStream(dis);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

	public void toStream(DataOutputStream ds) throws IOException {
    // Removing null values changes the map itself, so has() returns false afterwards for names
    // that held null.
    Collection<Object> values = m_map.values();
    while (values.remove(null));
    
		// fromStream reads exactly this many entries. One int entry under key "a" takes 4 + 3 + 1
		// + 4 = 12 bytes. Each entry is built apart first, so one that throws is left out whole
		// and the count still matches the entries written.
    ByteArrayOutputStream entries = new ByteArrayOutputStream();
    int count = 0;
    for (String key : m_map.keySet()) {
      ByteArrayOutputStream entry = new ByteArrayOutputStream();
      try {
        // A false result means the value's type has no tag, so the entry is skipped like one that
        // threw.
        if (!writeEntry(new DataOutputStream(entry), key, m_map.get(key)))
          continue;
      } catch (Exception e) {
        e.printStackTrace();
        continue;
      }
      entry.writeTo(entries);
      ++count;
    }
		ds.writeInt(count);
    entries.writeTo(ds);
	}

  /**
   * Writes the key, then a tag from 0 to 13 chosen by the value's runtime type, then the payload;
   * arrays carry an int length before their elements. A key or string over 65535 encoded bytes
   * makes writeUTF throw, and toStream then drops that entry.
   */
  private boolean writeEntry(DataOutputStream ds, String key, Object value) throws IOException {
      ds.writeUTF(key);
      if (value instanceof Integer) {
        // The tags in this chain must match the cases in fromStream, so a new type needs a branch
        // in both.
        ds.writeByte(0);
	      ds.writeInt((Integer)value);
      } else if (value instanceof Long) {
        ds.writeByte(1);
	      ds.writeLong((Long)value);
      } else if (value instanceof Float) {
        ds.writeByte(2);
	      ds.writeFloat((Float)value);
      } else if (value instanceof Double) {
        ds.writeByte(3);
	      ds.writeDouble((Double)value);
      } else if (value instanceof String) {
        ds.writeByte(4);
	      ds.writeUTF((String)value);
      } else if (value instanceof Boolean) {
        ds.writeByte(5);
	      ds.writeBoolean((Boolean)value);
      } else if (value instanceof int[]) {
        int[] values = (int[])value;
        ds.writeByte(6);
        ds.writeInt(values.length);
        for (int i = 0; i < values.length; ++i)
          ds.writeInt(values[i]);
      } else if (value instanceof long[]) {
        long[] values = (long[])value;
        ds.writeByte(7);
        ds.writeInt(values.length);
        for (int i = 0; i < values.length; ++i)
          ds.writeLong(values[i]);
      } else if (value instanceof float[]) {
        float[] values = (float[])value;
        ds.writeByte(8);
        ds.writeInt(values.length);
        for (int i = 0; i < values.length; ++i)
          ds.writeFloat(values[i]);
      } else if (value instanceof double[]) {
        double[] values = (double[])value;
        ds.writeByte(9);
        ds.writeInt(values.length);
        for (int i = 0; i < values.length; ++i)
          ds.writeDouble(values[i]);
      } else if (value instanceof String[]) {
        String[] values = (String[])value;
        ds.writeByte(10);
        ds.writeInt(values.length);
        for (int i = 0; i < values.length; ++i)
          ds.writeUTF(values[i]);
      } else if (value instanceof boolean[]) {
        boolean[] values = (boolean[])value;
        ds.writeByte(11);
        ds.writeInt(values.length);
        for (int i = 0; i < values.length; ++i)
          ds.writeBoolean(values[i]);
      } else if (value instanceof byte[]) {
        byte[] blob = (byte[])value;
        ds.writeByte(12);
        ds.writeInt(blob.length);
        ds.write(blob);
      } else if (value instanceof byte[][]) {
        // Example: {{1, 2}, null} writes tag 13, count 2, length 2, bytes 1 and 2, then -1 for the
        // null slot.
        byte[][] blobs = (byte[][])value;
        ds.writeByte(13);
        ds.writeInt(blobs.length);
        for (int i = 0; i < blobs.length; ++i)
          if (blobs[i] != null) {
            ds.writeInt(blobs[i].length);
            ds.write(blobs[i]);
          }
          else {
            ds.writeInt(-1);
          }
      } else
				return false;
      return true;
  }

	/**
	 * Expects the layout that toStream writes; each entry goes into the map as soon as it is read.
	 */
	public void fromStream(DataInputStream ds) throws IOException {
		int len = ds.readInt();
		for (int i = 0; i < len; ++i) {
      Object value = null;
      String key = ds.readUTF();
      byte type = ds.readByte();

      // Each case must read exactly the payload its tag had in writeEntry, or every later key is
      // read from the wrong offset.
      switch (type) {
        case 0:
          value = ds.readInt();
          break;

        case 1:
          value = ds.readLong();
          break;

        case 2:
          value = ds.readFloat();
          break;

        case 3:
          value = ds.readDouble();
          break;

        case 4:
          value = ds.readUTF();
          break;

        case 5:
          value = ds.readBoolean();
          break;

        case 6:
        {
          int[] values = new int[ds.readInt()];
          value = values;
          for (int j = 0; j < values.length; ++j)
            values[j] = ds.readInt();
          break;
        }

        case 7:
        {
          long[] values = new long[ds.readInt()];
          value = values;
          for (int j = 0; j < values.length; ++j)
            values[j] = ds.readLong();
          break;
        }

        case 8:
        {
          float[] values = new float[ds.readInt()];
          value = values;
          for (int j = 0; j < values.length; ++j)
            values[j] = ds.readFloat();
          break;
        }

        case 9:
        {
          double[] values = new double[ds.readInt()];
          value = values;
          for (int j = 0; j < values.length; ++j)
            values[j] = ds.readDouble();
          break;
        }

        case 10:
        {
          String[] values = new String[ds.readInt()];
          value = values;
          for (int j = 0; j < values.length; ++j)
            values[j] = ds.readUTF();
          break;
        }

        case 11:
        {
          boolean[] values = new boolean[ds.readInt()];
          value = values;
          for (int j = 0; j < values.length; ++j)
            values[j] = ds.readBoolean();
          break;
        }

        case 12:
        {
          byte[] blob = new byte[ds.readInt()];
          value = blob;
          ds.read(blob);
          break;
        }

        case 13:
        {
          byte[][] blobs = new byte[ds.readInt()][];
          value = blobs;
          for (int j = 0; j < blobs.length; ++j) {
            int l = ds.readInt();
            // A length of -1 marks a slot that was null when written, so it stays null here.
            if (l >= 0) {
              blobs[j] = new byte[l];
              ds.read(blobs[j]);
            }
          }
          break;
        }

        // An unknown tag reads no payload and stores null under the key.
        default:
          break;
      }

      m_map.put(key, value);
		}
	}
}
