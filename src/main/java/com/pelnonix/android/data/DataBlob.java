/*
 * Base for Parcelable types that travel as one byte array: subclasses supply marshall and
 * unmarshall, and the parcel carries the array's length and then the array.
 */
package com.pelnonix.android.data;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public abstract class DataBlob implements Parcelable {
  @Override
  public int describeContents() {
    return 0;
  }

  public abstract byte[] marshall();

  public abstract void unmarshall(byte[] blob);

  public void readFromParcel(Parcel in) {
    // The length must be read before the array, in the same order writeToParcel writes them.
    byte[] blob = new byte[in.readInt()];
    in.readByteArray(blob);
    unmarshall(blob);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    byte[] blob = marshall();
    dest.writeInt(blob.length);
    dest.writeByteArray(blob);
  }
}
