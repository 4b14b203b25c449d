/*
 * Holds a place (street, city, state, ZIP, full name, coordinates with an accuracy figure, and
 * source and freshness flags) in two stored forms: the keyed blob of marshall and unmarshall, and
 * Java serialization through Serializable. equals and hashCode compare by value over a subset of
 * the fields, so equal places also hash alike in collections.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import java.io.Serializable;

public class Location extends DataBlob implements Parcelable, Serializable
{
    /**
     * The value the class had before hashCode was added, so search history stored with Java
     * serialization (SearchHistoryStorageUtil) still reads.
     */
    private static final long serialVersionUID = 8186216531355740278L;
    public boolean accurate;
    public String city;
    public String fullName;
    public double latitude;
    public double longitude;
    public boolean old;
    public int source;
    public String state;
    public String stateCode;
    public String street;
    public String zip;
    public double accuracy;

    @Override
    public byte[] marshall()
    {
        final DataBlobStream stream = new DataBlobStream();

        // All twelve fields are written here, each under the key unmarshall reads it back with.
        stream.write("accurate", accurate);
        stream.write("city", city);
        stream.write("fullName", fullName);
        stream.write("latitude", latitude);
        stream.write("longitude", longitude);
        stream.write("old", old);
        stream.write("source", source);
        stream.write("state", state);
        stream.write("stateCode", stateCode);
        stream.write("street", street);
        stream.write("zip", zip);
        stream.write("accuracy", accuracy);

        return stream.marshall();
    }

    @Override
    public void unmarshall(final byte[] data)
    {
        final DataBlobStream stream = new DataBlobStream(data);

        accurate = stream.readBoolean("accurate");
        city = stream.readString("city");
        fullName = stream.readString("fullName");
        latitude = stream.readDouble("latitude");
        longitude = stream.readDouble("longitude");
        old = stream.readBoolean("old");
        source = stream.readInt("source");
        state = stream.readString("state");
        stateCode = stream.readString("stateCode");
        street = stream.readString("street");
        zip = stream.readString("zip");
        accuracy = stream.readDouble("accuracy");
    }

    @Override
    public boolean equals(Object obj)
    {
        // Compares accurate, city, fullName, the coordinates, state, street and zip; old, source,
        // stateCode and accuracy are ignored, so two readings of one place that differ only in
        // those fields compare equal.
        if (obj instanceof Location)
        {
            Location loc = (Location)obj;

            if (accurate != loc.accurate)
            {
                return false;
            }
            // Each string test fails only when exactly one side is null or both are non-null and
            // differ: "Main" against null hits the first clause through loc.city == null and the
            // second through city != null, so it returns false, while null against null passes
            // because the second clause is false.
            if ((city == null || loc.city == null || !city.equals(loc.city)) && (city != null || loc.city != null))
            {
                return false;
            }
            if ((fullName == null || loc.fullName == null || !fullName.equals(loc.fullName)) && (fullName != null || loc.fullName != null))
            {
                return false;
            }
            // Plain double comparison treats 0.0 and -0.0 as equal and a NaN coordinate as unequal
            // even to itself.
            if (latitude != loc.latitude || longitude != loc.longitude)
            {
                return false;
            }
            if ((state == null || loc.state == null || !state.equals(loc.state)) && (state != null || loc.state != null))
            {
                return false;
            }
            if ((street == null || loc.street == null || !street.equals(loc.street)) && (street != null || loc.street != null))
            {
                return false;
            }
            if ((zip == null || loc.zip == null || !zip.equals(loc.zip)) && (zip != null || loc.zip != null))
            {
                return false;
            }
        }
        else
        {
            // Null and objects of any other type are never equal to a Location.
            return false;
        }

        return true;
    }

    /**
     * Uses the same fields as equals. Adding 0.0 maps -0.0 to 0.0, which equals treats as the same.
     */
    @Override
    public int hashCode()
    {
        // Starts from 1 or 0 for accurate, then folds in each compared field with multiplier 31, a
        // null string adding 0.
        int result = accurate ? 1 : 0;
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (fullName != null ? fullName.hashCode() : 0);
        result = 31 * result + Double.valueOf(latitude + 0.0).hashCode();
        result = 31 * result + Double.valueOf(longitude + 0.0).hashCode();
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (street != null ? street.hashCode() : 0);
        result = 31 * result + (zip != null ? zip.hashCode() : 0);
        return result;
    }

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        @Override
        public Location createFromParcel(Parcel in)
        {
            // Builds an empty Location and lets the inherited readFromParcel fill it.
            Location r = new Location();
            r.readFromParcel(in);
            return r;
        }

        @Override
        public Location[] newArray(int size)
        {
            return new Location[size];
        }
    };
}
