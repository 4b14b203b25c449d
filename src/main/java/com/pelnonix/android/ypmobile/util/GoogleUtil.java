/*
 * Turns android.location.Address results into the app's Location objects and reverse-geocodes a
 * device fix through GoogleReverseGeoTask. An address is kept only if its country name is United
 * States and it has a city or a state. parseGoogleAddress handles one Address and also fills
 * stateCode from a two-letter token in the address lines; parseGoogleAddresses does the same for
 * each list entry but leaves stateCode unset. Both return an empty array rather than null when
 * nothing qualifies.
 */
package com.pelnonix.android.ypmobile.util;

import android.content.Context;
import android.location.Address;

import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.task.GoogleReverseGeoTask;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
*
* Uses Google reverse geocoding to fetch address information
*
*/
public class GoogleUtil {
    public static Location[] parseGoogleAddress(Address geocodedAddress) {
        if (geocodedAddress == null) {
            // A null address gives an empty array, never null.
            return new Location[0];
        } else {
            List<Location> locations = new ArrayList<Location>();

            String street = geocodedAddress.getAddressLine(0);
            String city=geocodedAddress.getLocality();
            String state = geocodedAddress.getAdminArea();
            String country = geocodedAddress.getCountryName();
            String zip = geocodedAddress.getPostalCode();
            // equalsIgnoreCase on a null country is false, so an address with no country name is
            // dropped as well.
            if (!"United States".equalsIgnoreCase(country)){
                //We'll only support US, So let's filter out other countries first
                return new Location[0];
            }
            // An address with neither a city nor a state yields an empty array.
            if (city!=null||state!=null){
                double latitude=geocodedAddress.getLatitude();
                double longitude=geocodedAddress.getLongitude();
                Location location =new Location();
                location.street=street;
                location.city=city;
                location.state=state;
                location.stateCode=getUSStateCode(geocodedAddress);
                location.zip=zip;
                location.latitude=latitude;
                location.longitude=longitude;
                // The name is built from the street alone only when the city is missing; when a
                // city is known, the street is left out of fullName.
                if(city==null&&street!=null){
                    location.fullName=UIUtil.formatAddress(street,null,null,null);
                }else{
                    location.fullName=UIUtil.formatAddress(null,city,state,zip);
                }
                locations.add(location);
            }
            Location[] out=new Location[locations.size()];
            locations.toArray(out);
            return out;

        }
    }

    /**
     * Joins every non-null address line with a leading space, upper-cases the result, cuts it
     * before the first "USA" if there is one, and returns the last space-bounded two-letter token,
     * or null. For lines "1 Main St", "Springfield IL 62701" and "USA", the search text is " 1
     * MAIN ST SPRINGFIELD IL 62701 ". " ST " matches first and " IL " later, so "IL" wins. A code
     * at the very end of the text, with no space after it, is not matched.
     */
    private static String getUSStateCode(Address address){
        String addressLines="";
        for(int i=0;i<=address.getMaxAddressLineIndex();i++){
            if(address.getAddressLine(i)!=null)addressLines+=" "+address.getAddressLine(i);
        }
        String lastStateCode=null;
        Pattern p = Pattern.compile(" [A-Z]{2} ");
        String upperLines=addressLines.toUpperCase();
        int usaIndex=upperLines.indexOf("USA");
        // search only the part before "USA" when it is present
        Matcher m=p.matcher(usaIndex==-1?upperLines:upperLines.substring(0, usaIndex));
        while (m.find()) {
            lastStateCode=m.group().trim();
        }
        return lastStateCode;
    }

    public static Location[] parseGoogleAddresses(List<Address> addresses) {
        if (addresses == null) {
            return new Location[0];
        } else {
            List<Location> locations = new ArrayList<Location>();

            for (int i = 0; i < addresses.size(); i++) {
                Address address = addresses.get(i);

                String street = address.getAddressLine(0);
                String city=address.getLocality();
                String state = address.getAdminArea();
                String country = address.getCountryName();
                String zip = address.getPostalCode();
                // Non-US entries are skipped with continue, so the remaining addresses are still
                // examined.
                if (!"United States".equalsIgnoreCase(country)){
                    //We'll only support US, So let's filter out other countries first
                    continue;
                }
                if (city!=null||state!=null){
                    double latitude=address.getLatitude();
                    double longitude=address.getLongitude();
                    Location location =new Location();
                    location.street=street;
                    location.city=city;
                    location.state=state;
                    location.latitude=latitude;
                    location.longitude=longitude;
                    location.zip=zip;
                    if(city==null&&street!=null){
                        location.fullName=UIUtil.formatAddress(street,null,null,null);
                    }else{
                        location.fullName=UIUtil.formatAddress(null,city,state,zip);
                    }
                    locations.add(location);
                }
            }
            // The output keeps input order, minus the skipped entries; a list with no qualifying
            // address gives an empty array.
            Location[] out=new Location[locations.size()];
            locations.toArray(out);
            return out;
        }
    }

    /**
     * Returns null when loc is null, and also when anything in the geocode step throws, including
     * a null result from execute, because the field writes that follow would then fail inside the
     * try.
     */
    public static Location parseGoogleLocation(Context context,android.location.Location loc) {
        GoogleReverseGeoTask geoTask=new GoogleReverseGeoTask(context);
        if (loc != null) {
            Location location=null;
            try {
                geoTask.setLatitude(loc.getLatitude());
                geoTask.setLongitude(loc.getLongitude());
                // execute returns the Location directly, so this method waits for the geocode
                // result before filling in the accuracy fields.
                location=geoTask.execute();
                location.accurate=true;
                location.accuracy = loc.getAccuracy();
                location.source=0;
                //reset location name after geocoding
                if(loc.getAccuracy()>50){
                    location.fullName=UIUtil.formatAddress(null,location.city,location.state,location.zip);
                }

            } catch (Exception e){
                e.printStackTrace();
                return null;
            }
            return location;
        } else {
            return null;
        }
    }
}
