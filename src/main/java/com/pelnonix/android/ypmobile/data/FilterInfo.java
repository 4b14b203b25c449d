package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import java.io.Serializable;

/**
 * Provides the parameters required for filtering a list of search results.
 */
public class FilterInfo extends DataBlob implements Serializable {

	/**
	 * The parameter name for the filter.
	 */
	public String key;
	/**
	 * The value for the parameter name for the filter.
	 */
	public String value;
	/**
	 * The label displayed to the user for the filter.
	 */
	public String label;
	/**
	 * Determines whether or not the filter is selected.
	 */
	public boolean selected;
	/**
	 * The identifier for the group the filter belongs to.
	 */
	public String group;

	// ====================================================================================================
	// Parcelable

	@Override
	public byte[] marshall() {
		// Each key written here must also be read in unmarshall; a new field has to be added to
		// both methods.
		final DataBlobStream stream = new DataBlobStream();
		stream.write("label", this.label);
		stream.write("key", this.key);
		stream.write("value", this.value);
		stream.write("group", this.group);
		stream.write("selected", this.selected);
		return stream.marshall();
	}

	@Override
	public void unmarshall(byte[] b) {
		// A key that marshall never wrote is read back in whatever state DataBlobStream gives it,
		// so keep the two key lists identical.
		final DataBlobStream stream = new DataBlobStream(b);
		this.label = stream.readString("label");
		this.key = stream.readString("key");
		this.value = stream.readString("value");
		this.group = stream.readString("group");
		this.selected = stream.readBoolean("selected");
	}
	
	/**
	 * No constructor is declared, so the implicit no-argument one builds an empty filter that
	 * readFromParcel then fills.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<FilterInfo>() {
		@Override
		public FilterInfo createFromParcel(Parcel in) {

			final FilterInfo filterInfo = new FilterInfo();
			filterInfo.readFromParcel(in);
			return filterInfo;
		}

		@Override
		public FilterInfo[] newArray(int size) {
			return new FilterInfo[size];
		}
	};
}
