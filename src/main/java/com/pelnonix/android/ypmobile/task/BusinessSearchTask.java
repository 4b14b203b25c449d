/*
 * Builds and runs a business search request. The constructor picks the voice or regular search
 * path and the fixed flags. Most setters write query, location, paging, sort and token parameters
 * straight into the wrapped SyndicationTask, while the filter setters only store strings.
 * execute() merges those stored filters with the comma-split refinements into one f[] parameter,
 * sends the request and parses the JSON into a BusinessSearchResult. For voice searches, execute()
 * can also replace the session location with the response's geo_location, so it may change shared
 * app state as well as returning a result.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.util.JSONUtil;
import com.pelnonix.android.ypmobile.data.AccessToken;
import com.pelnonix.android.ypmobile.data.BusinessSearchResult;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.data.RestaurantFilter;
import com.pelnonix.android.ypmobile.data.RestaurantRadius;
import com.pelnonix.android.ypmobile.util.UIUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessSearchTask extends Task<BusinessSearchResult> {
  /**
   * Stored as "actions:<action>" and read only in execute(), where it becomes one entry of f[].
   */
  private String m_filterAction;
  /**
   * Set only by the constructor; when true, execute() may adopt the response's geo_location as the
   * session location.
   */
  private boolean m_isVoiceSearch;
  /**
   * Request that every setter writes into; the constructor fixes its starting path and base flags.
   */
  private final SyndicationTask m_task;

  /**
   * Either null or "coupon_flag:Y"; a null entry is dropped before f[] is sent.
   */
  private String m_dealsOnly;
  /**
   * Null unless a point-type restaurant radius was given; otherwise it holds "radius:" plus the
   * distance with three decimals.
   */
  private String m_filterDistance;

  /**
   * Comma-separated list kept as given; execute() splits it and adds each piece as its own filter
   * entry.
   */
  private String m_refinements;
  private String m_SearchFilter;

  /**
   * Each flag only adds parameters. voiceSearch also switches the path to the voice endpoint and
   * marks the task for location adoption, and sponsoredResults adds the four flash-related
   * parameters. The img_paths, aid and facets[] parameters are sent for every search.
   */
  public BusinessSearchTask(Context context, boolean voiceSearch, boolean recordHistory, boolean sponsoredResults, boolean chainCollapse) {
    SyndicationTask syndicationTask = new SyndicationTask(context);
    m_task = syndicationTask;
    if (chainCollapse) {
      syndicationTask.setParam("chain_collapse", "true");
    }
    syndicationTask.setParam("img_paths", "true");
    syndicationTask.setParam("aid", "ypmandroid");
    if (recordHistory) {
      syndicationTask.setParam("record_history", "true");
    }
    if (voiceSearch) {
      syndicationTask.setPath("v2/consumer/search/voice");
      syndicationTask.setParam("ssb", 1);
      m_isVoiceSearch = true;
    } else {
      syndicationTask.setPath("v2/consumer/search");
      syndicationTask.setParam("search_event", "true");
    }
    if (sponsoredResults) {
      syndicationTask.setParam("sponsored_results", "1");
      syndicationTask.setParam("use_flash", Boolean.TRUE);
      syndicationTask.setParam("flash_version", "2");
      syndicationTask.setParam("flash_modules[]", "TOP_6_0");
    }
    syndicationTask.setParam("facets[]", new String[] { "average_rating", "features", "heading_text", "listing_name", "neighborhood", "radius", "promo_rating", "actions", "bbb_grade_display" });
  }

  /**
   * Sets the path to the chain search endpoint after the constructor has set its own path. It
   * writes q, the same key that setSearchTerm uses, and sends radius_override only when it is
   * non-null.
   */
  public void setChainSearch(String query, String radiusOverride) {
    this.m_task.setPath("v2/businesses/chain_search");
    if (radiusOverride != null) {
      this.m_task.setParam("radius_override", radiusOverride);
    }
    this.m_task.setParam("q", query);
  }

  public void setSearchTerm(String searchTerm) {
    this.m_task.setParam("q", searchTerm);
  }

  public void setSearchCategory(String category) {
    this.m_task.setParam("uc[]", category);
  }

  public void setMenuSearch(boolean menuSearch) {
    this.m_task.setParam("menu_search", menuSearch);
  }

  /**
   * An accurate location sends its lat/lon. Otherwise its fullName goes through
   * setLocation(String) as g together with force_first_location. A null location adds nothing.
   */
  public void setLocation(Location location) {
    if (location != null) {
      if (location.accurate) {
        this.m_task.setParam("lat", String.valueOf(location.latitude));
        this.m_task.setParam("lon", String.valueOf(location.longitude));
        return;
      }
      setLocation(location.fullName);
    }
  }

  public void setLocation(String locationName) {
    this.m_task.setParam("g", locationName);
    this.m_task.setParam("force_first_location", Boolean.TRUE);
  }

  /**
   * latLng is dereferenced directly, so it must not be null.
   */
  public void setLocation(LatLng latLng) {
    this.m_task.setParam("lat", String.valueOf(latLng.latitude));
    this.m_task.setParam("lon", String.valueOf(latLng.longitude));
  }

  /**
   * Paging: o carries the offset of the first result and h (below) the page size, both as decimal
   * strings.
   */
  public void setOffset(int offset) {
    this.m_task.setParam("o", String.valueOf(offset));
  }

  public void setLimit(int limit) {
    this.m_task.setParam("h", String.valueOf(limit));
  }

  public void setSort(String sort) {
    this.m_task.setParam("sort", sort);
  }

  /**
   * accessToken must not be null; only its token string is sent.
   */
  public void setAccessToken(AccessToken accessToken) {
    this.m_task.setParam("oauth_token", accessToken.token);
  }

  public void setAllowClosedBusiness(boolean allowClosed) {
    this.m_task.setParam("allow_closed_businesses", allowClosed);
  }

  /**
   * Only stored here. In execute(), "a,,b" yields the three entries "a", "" and "b", because
   * String.split keeps inner empty pieces and drops only trailing ones.
   */
  public void setFilterRefinements(String refinements) {
    this.m_refinements = refinements;
  }

  /**
   * A filter is produced only when the radius exists and isTypePoint() is true, and its value
   * comes from restaurantFilter.distance rather than from the radius. For example, a distance of
   * 1.5 gives "radius:1.500". Locale.US keeps the decimal separator a dot.
   */
  public void setRestaurantFilter(RestaurantFilter restaurantFilter) {
    if (restaurantFilter == null) {
      return;
    }
    RestaurantRadius radius = restaurantFilter.radius;
    if ((radius != null) && (radius.isTypePoint())) {
      this.m_filterDistance = ("radius:" + String.format(Locale.US, "%.3f", new Object[] { Double.valueOf(restaurantFilter.distance) }));
    }
  }

  /**
   * Passing false leaves any earlier "coupon_flag:Y" in place; this method never clears the
   * filter.
   */
  public void setDealsOnly(boolean dealsOnly) {
    if (dealsOnly) {
      this.m_dealsOnly = "coupon_flag:Y";
    }
  }

  /**
   * A null action still yields the text "actions:null", because string concatenation turns null
   * into "null".
   */
  public void setFilterAction(String action) {
    this.m_filterAction = ("actions:" + action);
  }

  public void setRequestId(String requestId) {
    this.m_task.setParam("ypc[set_request_id]", requestId);
  }

  public void setSearchTypeId(String searchTypeId) {
    this.m_task.setParam("ypc[search_type_id]", searchTypeId);
  }

  /**
   * Order matters: filters are built and set first, then the request is sent, and only after that
   * can the voice-search location update run before parsing.
   */
  public BusinessSearchResult execute() throws Exception {
    // The four fixed slots are added even when they are null; the two passes below remove the
    // nulls.
    ArrayList<String> filters = new ArrayList<>();
    filters.add(this.m_dealsOnly);
    filters.add(this.m_filterDistance);
    filters.add(this.m_filterAction);
    filters.add(this.m_SearchFilter);
    if (this.m_refinements != null) {
      String[] refinements = this.m_refinements.split(",");
      int refinementCount = refinements.length;
      int i = 0;
      while (i < refinementCount) {
        filters.add(refinements[i]);
        i += 1;
      }
    }
    // keep only the filters that are set
    int count = 0;
    // The first pass counts non-null entries so the array can be sized exactly. Example: deals on,
    // no distance, an action set, and refinements "a,b" give the entries deals, null, action,
    // null, a, b, so count is 4.
    int i = 0;
    while (i < filters.size()) {
      if (filters.get(i) != null) {
        count += 1;
      }
      i += 1;
    }
    String[] filterArray = new String[count];
    i = 0;
    int k = 0;
    // The second pass copies the non-null entries in their original order, with k as the next free
    // slot.
    while (i < filters.size()) {
      if (filters.get(i) != null) {
        filterArray[k] = filters.get(i);
        k += 1;
      }
      i += 1;
    }
    // filterArray may have zero length when no filter is set; it is still passed as f[].
    this.m_task.setParam("f[]", filterArray);
    this.m_task.setParam("vertical_facets", Boolean.TRUE);
    // The two timing calls bracket the network request.
    LocalyticsLogging.getInstance().startTime(2);
    JSONObject response = this.m_task.execute();
    LocalyticsLogging.getInstance().startTime(3);
    // Only voice searches whose response has geo_location continue; missing coordinates default to
    // 0.0.
    if ((this.m_isVoiceSearch) && (response.has("geo_location"))) {
      JSONObject geoLocation = response.optJSONObject("geo_location");
      Location location = new Location();
      location.latitude = geoLocation.optDouble("latitude", 0.0D);
      location.longitude = geoLocation.optDouble("longitude", 0.0D);
      if (geoLocation.has("canonical_description")) {
        location.fullName = JSONUtil.optString(geoLocation, "canonical_description");
      }
      location.city = JSONUtil.optString(geoLocation, "city");
      location.state = JSONUtil.optString(geoLocation, "state");
      // If the session's city already contains the response city as a substring, the session is
      // left alone and the result is returned at once. For example, "New York City" contains "New
      // York", so nothing changes.
      Location currentLocation = Data.appSession().getLocation();
      if ((currentLocation != null) && (!TextUtils.isEmpty(currentLocation.city)) && (!TextUtils.isEmpty(location.city)) && (currentLocation.city.contains(location.city))) {
        return BusinessSearchResult.parse(response);
      }
      // Only the first zip is used; a blank or whitespace-only zip ends up as null.
      JSONArray zipArray = geoLocation.optJSONArray("zip");
      if (zipArray != null) {
        location.zip = zipArray.optString(0);
        if (location.zip != null) {
          location.zip = location.zip.trim();
          if (location.zip.isEmpty()) {
            location.zip = null;
          }
        }
      }
      location.source = 3;
      // The location is stored only when at least one of city, state or zip is known. Without a
      // canonical description, fullName is built from those parts by UIUtil.formatAddress.
      if ((location.city != null) || (location.state != null) || (location.zip != null)) {
        if (location.fullName == null) {
          location.fullName = UIUtil.formatAddress(null, location.city, location.state, location.zip);
        }
        Data.appSession().setLocation(location);
      }
    }
    // Every path parses the same response; the session update is only a side effect.
    return BusinessSearchResult.parse(response);
  }
}
