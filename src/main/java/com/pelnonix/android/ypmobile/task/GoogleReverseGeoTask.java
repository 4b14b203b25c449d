/*
 * Reverse-geocodes a latitude/longitude pair into a single Location with Android's Geocoder. Set
 * both coordinates before execute; a coordinate that is never set stays 0.0.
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

public class GoogleReverseGeoTask extends Task<Location>
{
    private Context m_context;
    private double m_latitude;
    private double m_longitude;

    public GoogleReverseGeoTask(final Context context)
    {
        m_context = context;
    }

    public void setLatitude(final double latitude)
    {
        m_latitude = latitude;
    }

    public void setLongitude(final double longitude)
    {
        m_longitude = longitude;
    }

    @Override
    public Location execute() throws Exception
    {


        try
        {
            final Geocoder geocoder = new Geocoder(m_context);
            final List<Address> addresses;
            Address address = null;

            // Only the first match is requested. With no match, address stays null and is still
            // handed to parseGoogleAddress.
            addresses = geocoder.getFromLocation(m_latitude, m_longitude, 1);

            if (!addresses.isEmpty())
            {
                address = addresses.get(0);
            }

            final Location[] locations = GoogleUtil.parseGoogleAddress(address);

            // Only the first parsed location is returned; a null or empty result becomes
            // NoLocationException.
            if (locations != null && locations.length != 0)
            {
                return locations[0];
            }
            else
            {
                throw new NoLocationException();
            }
        }
        catch (IOException e)
        {
            // Geocoder I/O failures, and in the next catch its IllegalArgumentException for
            // out-of-range coordinates, both surface as NoLocationException.
            throw new NoLocationException();
        }
        catch (IllegalArgumentException e)
        {
            throw new NoLocationException();
        }
    }
}
