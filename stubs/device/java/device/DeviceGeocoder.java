/*
 * Answers Geocoder lookups from seed cities read once from a JSON file, matching names and zip
 * codes or picking the nearest coordinates.
 */
package device;

import android.location.Address;
import android.location.Geocoder;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's platform geocoder (not part of the app): it answers place names and
 * coordinates from the local server's seed places (stubs/server/seed/cities.json), as a device's
 * geocoder answers from its provider. Registered with {@code @Config(shadows = DeviceGeocoder.class)}.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
  private static List<JSONObject> cities;

  private static synchronized List<JSONObject> cities() throws Exception {
    if (cities == null) {
      String dir = System.getProperty("server.seed", "stubs/server/seed");
      JSONArray array = new JSONArray(new String(Files.readAllBytes(new File(dir, "cities.json").toPath()), StandardCharsets.UTF_8));
      cities = new ArrayList<>();
      for (int i = 0; i < array.length(); i++) cities.add(array.getJSONObject(i));
    }
    return cities;
  }

  /**
   * Fixed true here; on a device isPresent reports whether a geocoder backend is installed.
   */
  @Implementation
  protected static boolean isPresent() {
    return true;
  }

  @Implementation
  protected List<Address> getFromLocationName(String name, int maxResults) throws Exception {
    String query = name.trim().toLowerCase(Locale.US);
    List<Address> found = new ArrayList<>();
    for (JSONObject city : cities()) {
      String cityName = city.getString("city").toLowerCase(Locale.US);
      String full = cityName + ", " + city.getString("state").toLowerCase(Locale.US);
      JSONArray zips = city.getJSONArray("zips");
      String zip = null;
      for (int i = 0; i < zips.length(); i++) if (query.contains(zips.getString(i))) zip = zips.getString(i);
      if (zip != null || query.equals(cityName) || query.startsWith(full)) {
        found.add(address(city, zip));
      }
      if (found.size() >= maxResults) break;
    }
    return found;
  }

  /**
   * Out-of-range latitude or longitude is not rejected here, unlike Geocoder, which throws
   * IllegalArgumentException.
   */
  @Implementation
  protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws Exception {
    List<Address> found = new ArrayList<>();
    JSONObject nearest = null;
    double best = Double.MAX_VALUE;
    for (JSONObject city : cities()) {
      double d = Math.hypot(city.getDouble("lat") - latitude, city.getDouble("lon") - longitude);
      if (d < best) {
        best = d;
        nearest = city;
      }
    }
    // Within about 50 km of a seed place; further away the geocoder knows nothing.
    if (nearest != null && best < 0.5 && maxResults > 0) found.add(address(nearest, null));
    return found;
  }

  private static Address address(JSONObject city, String zip) throws Exception {
    Address address = new Address(Locale.US);
    if (zip == null) zip = city.getJSONArray("zips").getString(0);
    address.setLocality(city.getString("city"));
    address.setAdminArea(city.getString("state"));
    address.setPostalCode(zip);
    address.setCountryName("United States");
    address.setCountryCode("US");
    address.setLatitude(city.getDouble("lat"));
    address.setLongitude(city.getDouble("lon"));
    address.setAddressLine(0, city.getString("city") + ", " + city.getString("state") + " " + zip + ", USA");
    return address;
  }
}
