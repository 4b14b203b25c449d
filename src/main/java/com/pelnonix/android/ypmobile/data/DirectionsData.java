/*
 * Holds the total distance, driving time and destination coordinates of a route, parsed from a
 * JSON response and carried across Parcels. marshall and unmarshall encode the four fields through
 * a keyed DataBlobStream, and CREATOR rebuilds instances through DataBlob's inherited
 * readFromParcel.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import org.json.JSONObject;

public class DirectionsData extends DataBlob {

	public double distance;
	public int drivingTime;
	public double latitude;
	public double longitude;

	public DirectionsData() {
	}

	public static DirectionsData parse(JSONObject json) {

		DirectionsData item = new DirectionsData();
		// optDouble yields NaN and optInt yields 0 when a key is missing or not numeric.
		item.distance = json.optDouble("total_distance");
		item.drivingTime = json.optInt("total_driving_time");

		// The destination coordinates come from the nested original_request object, not from the
		// top level.
		final JSONObject originalRequest = json.optJSONObject("original_request");
		item.latitude = originalRequest.optDouble("end_lat");
		item.longitude = originalRequest.optDouble("end_lon");

		return item;
	}

	// ====================================================================================================
	// Parcelable

	@Override
	public byte[] marshall() {

		final DataBlobStream s = new DataBlobStream();
		// Keys written here must match the ones unmarshall reads; the coordinates are stored under
		// the JSON names end_lat and end_lon.
		s.write("distance", this.distance);
		s.write("drivingTime", this.drivingTime);
		s.write("end_lat", this.latitude);
		s.write("end_lon", this.longitude);
		return s.marshall();
	}

	@Override
	public void unmarshall(byte[] b) {
		final DataBlobStream s = new DataBlobStream(b);
		this.distance = s.readDouble("distance");
		this.drivingTime = s.readInt("drivingTime");
		this.latitude = s.readDouble("end_lat");
		this.longitude = s.readDouble("end_lon");
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<DirectionsData>() {
		@Override
		public DirectionsData createFromParcel(Parcel in) {

			// Starts from the empty constructor and takes every field from the parcel.
			final DirectionsData item = new DirectionsData();
			item.readFromParcel(in);
			return item;
		}

		@Override
		public DirectionsData[] newArray(int size) {
			return new DirectionsData[size];
		}
	};
}
