/*
 * Builds and runs a gas-station search request against the syndication search endpoint, then
 * parses the reply into a GasPricesResult. Both constructors set up the shared SyndicationTask
 * m_task with the base query, the facet list, the fuel-price flag and a page size of 30. The first
 * constructor also adds brand, amenity filters and ad parameters taken from SearchParameters.
 * Callers then refine m_task with setLocation, setSort and setGasGrade before execute, which adds
 * vertical_facets and sends the request.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.GasPricesResult;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.srp.SearchParameters;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;

public class GasPriceTask extends Task<GasPricesResult>
{
    /**
     * Sent as learch_ads_h, and only when the search parameters ask for ads.
     */
    private static final Object NUM_OF_LEARCH_ADS_PER_REQUEST = 4;
    /**
     * Public request holder: both constructors and every setter write parameters into it, and
     * execute sends it.
     */
    public final SyndicationTask m_task;
    /**
     * Read by execute, where a null value is left out of the collected filter array.
     */
    private String m_filterDistance;

    /**
     * Full search: SearchParameters supply the brand, the amenity filters and whether ad
     * parameters are added.
     */
    public GasPriceTask(final Context context, final SearchParameters searchParameters)
    {
        m_task = new SyndicationTask(context);
        m_task.setParam("img_paths", "true");
        m_task.setParam("aid", "ypmandroid");
        m_task.setParam("q", "gas station");
        m_task.setPath("v2/consumer/search");
        m_task.setParam("search_event", "true");


        String[] qBrand = context.getResources().getStringArray(R.array.gas_query);
        // Overwrites the q set above. Brand indexes 0 and 1 keep "gas station"; any higher index,
        // say 3, sends the gas_query resource entry at position 3 as the query.
        m_task.setParam("q", searchParameters.getGasStationFilters().getGasBrandSelect() > 1 ? qBrand[searchParameters.getGasStationFilters().getGasBrandSelect()] : "gas station");

        String[] facets = {"average_rating", "features", "heading_text", "listing_name", "neighborhood", "radius", "promo_rating", "actions", "bbb_grade_display"};
        // Each selected amenity adds one f[] value, so with nothing selected an empty array is
        // sent.
        ArrayList<String> f = new ArrayList<>();
        if (searchParameters.getGasStationFilters().hasStore())
        {
            f.add("uber_service:Store");
        }
        if (searchParameters.getGasStationFilters().isHasAtm())
        {
            f.add("uber_service:ATM");
        }
        if (searchParameters.getGasStationFilters().hasAutoRepair())
        {
            f.add("uber_service:Auto Repair");
        }
        if (searchParameters.getGasStationFilters().hasCarWash())
        {
            f.add("uber_service:Car Wash");
        }
        if (searchParameters.getGasStationFilters().hasEatery())
        {
            f.add("uber_service:Eatery");
        }
        if (searchParameters.getGasStationFilters().isOpen247())
        {
            // Round-the-clock opening uses its own 24_hours key rather than an uber_service value.
            f.add("24_hours:1");
        }
        if (searchParameters.getGasStationFilters().hasEmergencyService())
        {
            f.add("uber_service:Emergency Service");
        }
        if (searchParameters.getGasStationFilters().isHasCashDiscount())
        {
            f.add("uber_service:Cash Discount");
        }

        String[] filters = f.toArray(new String[]{});
        m_task.setParam("facets[]", facets);
        m_task.setParam("f[]", filters);
        m_task.setParam("user_fuel_prices", Boolean.TRUE);
        m_task.setParam("h", 30);

        // The ad parameters are added only when the caller asked for ads; otherwise the request
        // carries none of them.
        if (searchParameters.downloadAds)
        {
            m_task.setParam("learch_ads", Boolean.TRUE);
            m_task.setParam("learch_ads_h", NUM_OF_LEARCH_ADS_PER_REQUEST);
            m_task.setParam("sponsored_results", "0");
            m_task.setParam("use_flash", Boolean.FALSE);
            m_task.setParam("flash_version", "2");
            m_task.setParam("flash_modules[]", "TOP_6_0");
            m_task.setParam("suggested_ad_categories", "true");
        }
    }


    /**
     * Plain search with no brand, no amenity filters and no ads, so q stays "gas station".
     */
    public GasPriceTask(final Context context)
    {
        m_task = new SyndicationTask(context);
        m_task.setParam("img_paths", "true");
        m_task.setParam("aid", "ypmandroid");
        m_task.setParam("q", "gas station");
        m_task.setPath("v2/consumer/search");
        m_task.setParam("search_event", "true");

        String[] facets = {"average_rating", "features", "heading_text", "listing_name", "neighborhood", "radius", "promo_rating", "actions", "bbb_grade_display"};
        m_task.setParam("facets[]", facets);
        m_task.setParam("user_fuel_prices", Boolean.TRUE);
        m_task.setParam("h", 30);
    }

    /**
     * Accurate locations are sent as lat/lon. Inaccurate ones fall back to the place name through
     * setLocation(String). A null location adds nothing to the request.
     */
    public void setLocation(final Location location)
    {
        if (location != null)
        {
            if (location.accurate)
            {
                m_task.setParam("lat", String.valueOf(location.latitude));
                m_task.setParam("lon", String.valueOf(location.longitude));
            }
            else
            {
                setLocation(location.fullName);
            }
        }
    }


    /**
     * Sends a place name in g, together with force_first_location.
     */
    public void setLocation(final String location)
    {
        m_task.setParam("g", location);
        m_task.setParam("force_first_location", Boolean.TRUE);
    }

    public void setSort(final String sort)
    {
        m_task.setParam("s", sort);
    }

    /**
     * Maps the grade name to an index, then maps the index to an fq filter that requires that
     * grade's price field. Matching is exact and case-sensitive: "Premium" leaves the index at -1,
     * so gas_grade is still sent but no fq is set. A null grade throws NullPointerException from
     * the string switch.
     */
    public void setGasGrade(final String gasGrade)
    {
        m_task.setParam("gas_grade", gasGrade);

        int gasGradeIdx = -1;

        switch (gasGrade)
        {
            case "regular":
                gasGradeIdx = 0;
                break;
            case "midgrade":
                gasGradeIdx = 1;
                break;
            case "premium":
                gasGradeIdx = 2;
                break;
            case "diesel":
                gasGradeIdx = 3;
                break;
        }

        switch (gasGradeIdx)
        {
            case 0:
                m_task.setParam("fq", "REGULAR_FUEL_PRICE_f:[* TO *]");
                break;
            case 1:
                m_task.setParam("fq", "MID_GRADE_FUEL_PRICE_f:[* TO *]");
                break;
            case 2:
                m_task.setParam("fq", "PREMIUM_FUEL_PRICE_f:[* TO *]");
                break;
            case 3:
                m_task.setParam("fq", "DIESEL_FUEL_PRICE_f:[* TO *]");
                break;

        }
    }

    @Override
    public GasPricesResult execute() throws Exception
    {
        // Gathers the optional filter values, then copies the non-null ones into fq. With
        // m_filterDistance null, cnt is 0 and fq is empty.
        ArrayList<String> filterList = new ArrayList<>();
        String fq[] = new String[]{};

        filterList.add(m_filterDistance);

        int cnt = 0;
        for (int i = 0; i < filterList.size(); i++)
        {
            if (filterList.get(i) != null)
            {
                cnt++;
            }
        }

        int j = 0;
        fq = new String[cnt];
        for(int i = 0; i < filterList.size(); i++)
        {
            if (filterList.get(i) != null)
            {
                fq[j] = filterList.get(i);
                j++;
            }
        }

        m_task.setParam("vertical_facets", Boolean.TRUE);
        // Sends every parameter set so far and parses the JSON reply.
        return GasPricesResult.parse(m_task.execute());
    }
}
