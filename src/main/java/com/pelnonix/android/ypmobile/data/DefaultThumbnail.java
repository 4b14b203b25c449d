/*
 * Pairs a local resource id with a CDN image URL and makes the pair Parcelable so it can be passed
 * in Bundles and Intents.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DefaultThumbnail implements Parcelable {

	public int localResourceId;
	public String cdnImageUrl;
	
	public DefaultThumbnail(int localResourceId, String cdnImageUrl) {
		this.localResourceId = localResourceId;
		this.cdnImageUrl = cdnImageUrl;
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		// The write order, int then string, must match the order the Parcel constructor reads
		// them; reordering either side mixes up the fields.
		p.writeInt(this.localResourceId);
		p.writeString(this.cdnImageUrl);
	}
	
	public static final Parcelable.Creator<DefaultThumbnail> CREATOR = new Parcelable.Creator<DefaultThumbnail>() {
		public DefaultThumbnail createFromParcel(Parcel in) {
			return new DefaultThumbnail(in);
		}

		public DefaultThumbnail[] newArray(int size) {
			return new DefaultThumbnail[size];
		}
	};
	
	protected DefaultThumbnail(Parcel in) {
		this.localResourceId = in.readInt();
		this.cdnImageUrl = in.readString();
	}
}
