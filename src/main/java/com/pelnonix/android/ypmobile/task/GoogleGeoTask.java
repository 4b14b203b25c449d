/*
 * Uses Android's Geocoder to turn a free-text address, or a coordinate pair marked by "@", into
 * Location values. setAddress must be called before execute, which reads m_address and may rewrite
 * it.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.exception.NoLocationException;
import com.pelnonix.android.ypmobile.util.GoogleUtil;

import java.io.IOException;
import java.util.List;

public class GoogleGeoTask extends Task<Location[]>
{
    private String m_address;

    private Context m_context;

    public GoogleGeoTask(final Context context)
    {
        m_context = context;
    }

    public void setAddress(final String address)
    {
        m_address = address;
    }

    @Override
    public Location[] execute() throws Exception
    {
        try
        {
            List<Address> addresses = null;
            Geocoder geocoder = new Geocoder(m_context);
            // Any "@" selects the coordinate path. The first and last characters are dropped and
            // the rest is split on commas, so "@34.05,-118.25@" yields latitude 34.05 and
            // longitude -118.25, which are reverse-geocoded to at most one address. Fewer than two
            // parts leaves addresses null.
            if (m_address.contains("@"))
            {
                m_address = m_address.substring(1, m_address.length() - 1);
                String[] latLon = m_address.split(",");
                if (latLon.length >= 2)
                {
                    Double latitude = Double.valueOf(latLon[0]);
                    Double longitude = Double.valueOf(latLon[1]);
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                }
            }
            else
            {
                // Name lookups ask for up to five candidate addresses.
                addresses = geocoder.getFromLocationName(m_address, 5);
            }
            // An empty result gives an empty array, not an exception.
            if (addresses != null && addresses.isEmpty())
            {
                return new Location[0];
            }
            return GoogleUtil.parseGoogleAddresses(addresses);
        }
        catch (IOException | IllegalArgumentException e)
        {
            // A NumberFormatException from a bad coordinate is an IllegalArgumentException, so it
            // too becomes NoLocationException.
            throw new NoLocationException();
        }
    }
}
