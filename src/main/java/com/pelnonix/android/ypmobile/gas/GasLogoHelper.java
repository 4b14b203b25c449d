/*
 * Resolves gas station and ad entries to drawable logo resource ids for display. One lazily built
 * instance holds two lookups filled in its constructor: a map from lowercased brand names, with
 * some brands under two spellings, and a list of logos addressed by position. getResource matches
 * a station's name against the map through a fixed series of tests and falls back to a generic
 * station logo. getGasLogoResource simply reads the list by index, and neither lookup is changed
 * after construction.
 */
package com.pelnonix.android.ypmobile.gas;

import android.text.TextUtils;

import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.GasStation;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GasLogoHelper {
    /**
     * Created on the first getInstance call and returned by every later one, so both lookups are
     * built once and then shared.
     */
    private static GasLogoHelper INSTANCE;
    /**
     * Keys are lowercase brand names, including forms with spaces, hyphens and apostrophes, and
     * values are drawable ids. getResource lowercases every name before a lookup, so a key with
     * uppercase letters here could never match.
     */
    private HashMap<String, Integer> gasStationLogoMap;
    /**
     * Holds 47 entries: the generic logo at indexes 0 and 1, then one logo per brand from index 2.
     * Brands follow the order in which the map's brands are put, with each aliased brand listed
     * once.
     */
    private ArrayList<Integer> logoImages;

    public static GasLogoHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GasLogoHelper();
        }
        return INSTANCE;
    }

    private GasLogoHelper() {
        this.gasStationLogoMap = new HashMap<>();
        this.gasStationLogoMap.put("7-eleven", Integer.valueOf(R.drawable.ic_station_logo_7_eleven));
        this.gasStationLogoMap.put("76", Integer.valueOf(R.drawable.ic_station_logo_76));
        this.gasStationLogoMap.put("alon", Integer.valueOf(R.drawable.ic_station_logo_alon));
        this.gasStationLogoMap.put("arco", Integer.valueOf(R.drawable.ic_station_logo_arco));
        this.gasStationLogoMap.put("bjs", Integer.valueOf(R.drawable.ic_station_logo_bjs));
        this.gasStationLogoMap.put("bp", Integer.valueOf(R.drawable.ic_station_logo_bp));
        this.gasStationLogoMap.put("cenex", Integer.valueOf(R.drawable.ic_station_logo_cenex));
        this.gasStationLogoMap.put("chevron", Integer.valueOf(R.drawable.ic_station_logo_chevron));
        // One boxed id is shared by both spellings, so either key yields the same logo. The
        // ez-mart, mobil and travel-centers aliases below follow the same pattern.
        Integer circleKLogo = Integer.valueOf(R.drawable.ic_station_logo_circlek);
        this.gasStationLogoMap.put("circlek", circleKLogo);
        this.gasStationLogoMap.put("circle k", circleKLogo);
        this.gasStationLogoMap.put("citgo", Integer.valueOf(R.drawable.ic_station_logo_citgo));
        this.gasStationLogoMap.put("clark", Integer.valueOf(R.drawable.ic_station_logo_clark));
        this.gasStationLogoMap.put("conoco", Integer.valueOf(R.drawable.ic_station_logo_conoco));
        this.gasStationLogoMap.put("costco", Integer.valueOf(R.drawable.ic_station_logo_costco));
        this.gasStationLogoMap.put("delta-fuel", Integer.valueOf(R.drawable.ic_station_logo_delta_fuel));
        this.gasStationLogoMap.put("exxon", Integer.valueOf(R.drawable.ic_station_logo_exxon));
        this.gasStationLogoMap.put("exxon-mobile", Integer.valueOf(R.drawable.ic_station_logo_exxon_mobile));
        Integer ezMartLogo = Integer.valueOf(R.drawable.ic_station_logo_ez_mart);
        this.gasStationLogoMap.put("ez-mart", ezMartLogo);
        this.gasStationLogoMap.put("e-z mart", ezMartLogo);
        this.gasStationLogoMap.put("family-fare", Integer.valueOf(R.drawable.ic_station_logo_family_fare));
        this.gasStationLogoMap.put("fas-fuel", Integer.valueOf(R.drawable.ic_station_logo_fas_fuel));
        // getResource looks up this key directly for any name that contains "g & m".
        this.gasStationLogoMap.put("grandm", Integer.valueOf(R.drawable.ic_station_logo_gandm));
        this.gasStationLogoMap.put("getgo", Integer.valueOf(R.drawable.ic_station_logo_getgo));
        this.gasStationLogoMap.put("gulf", Integer.valueOf(R.drawable.ic_station_logo_gulf));
        this.gasStationLogoMap.put("hyvee", Integer.valueOf(R.drawable.ic_station_logo_hyvee));
        this.gasStationLogoMap.put("irving", Integer.valueOf(R.drawable.ic_station_logo_irving));
        this.gasStationLogoMap.put("jet-pep", Integer.valueOf(R.drawable.ic_station_logo_jet_pep));
        this.gasStationLogoMap.put("kroger", Integer.valueOf(R.drawable.ic_station_logo_kroger));
        this.gasStationLogoMap.put("liberty", Integer.valueOf(R.drawable.ic_station_logo_liberty));
        this.gasStationLogoMap.put("lukoil", Integer.valueOf(R.drawable.ic_station_logo_lukoil));
        this.gasStationLogoMap.put("marathon", Integer.valueOf(R.drawable.ic_station_logo_marathon));
        this.gasStationLogoMap.put("mfa-oil", Integer.valueOf(R.drawable.ic_station_logo_mfa_oil));
        Integer mobilLogo = Integer.valueOf(R.drawable.ic_station_logo_mobil);
        this.gasStationLogoMap.put("mobil", mobilLogo);
        this.gasStationLogoMap.put("mobile", mobilLogo);
        this.gasStationLogoMap.put("ontherun", Integer.valueOf(R.drawable.ic_station_logo_ontherun));
        this.gasStationLogoMap.put("pacific-pride", Integer.valueOf(R.drawable.ic_station_logo_pacific_pride));
        this.gasStationLogoMap.put("phillips", Integer.valueOf(R.drawable.ic_station_logo_phillips));
        this.gasStationLogoMap.put("pure-oil", Integer.valueOf(R.drawable.ic_station_logo_pure_oil));
        this.gasStationLogoMap.put("safeway", Integer.valueOf(R.drawable.ic_station_logo_safeway));
        this.gasStationLogoMap.put("sam's club", Integer.valueOf(R.drawable.ic_station_logo_sams_club));
        this.gasStationLogoMap.put("shell", Integer.valueOf(R.drawable.ic_station_logo_shell));
        this.gasStationLogoMap.put("sinclair", Integer.valueOf(R.drawable.ic_station_logo_sinclair));
        this.gasStationLogoMap.put("sunoco", Integer.valueOf(R.drawable.ic_station_logo_sunoco));
        this.gasStationLogoMap.put("tesoro", Integer.valueOf(R.drawable.ic_station_logo_tesoro));
        this.gasStationLogoMap.put("texaco", Integer.valueOf(R.drawable.ic_station_logo_texaco));
        Integer travelCentersLogo = Integer.valueOf(R.drawable.ic_station_logo_travel_centers_of_america);
        this.gasStationLogoMap.put("travel-centers-of-america", travelCentersLogo);
        this.gasStationLogoMap.put("travelcenters", travelCentersLogo);
        this.gasStationLogoMap.put("valero", Integer.valueOf(R.drawable.ic_station_logo_valero));
        this.gasStationLogoMap.put("walmart", Integer.valueOf(R.drawable.ic_station_logo_walmart));
        // Runs last in the constructor, so the index list exists before getInstance hands out the
        // instance.
        brandImageLoad();
    }

    /**
     * Position in this list is the only key getGasLogoResource uses, so inserting or reordering an
     * entry changes which logo every later index returns.
     */
    private void brandImageLoad() {
        this.logoImages = new ArrayList<>();
        Integer genericLogo = Integer.valueOf(R.drawable.ic_generic_gas_station);
        this.logoImages.add(genericLogo);
        // The second generic entry puts the first brand, 7-eleven, at index 2; dropping it would
        // shift every brand down by one.
        this.logoImages.add(genericLogo);
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_7_eleven));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_76));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_alon));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_arco));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_bjs));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_bp));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_cenex));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_chevron));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_circlek));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_citgo));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_clark));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_conoco));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_costco));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_delta_fuel));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_exxon));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_exxon_mobile));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_ez_mart));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_family_fare));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_fas_fuel));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_gandm));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_getgo));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_gulf));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_hyvee));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_irving));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_jet_pep));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_kroger));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_liberty));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_lukoil));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_marathon));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_mfa_oil));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_mobil));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_ontherun));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_pacific_pride));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_phillips));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_pure_oil));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_safeway));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_sams_club));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_shell));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_sinclair));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_sunoco));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_tesoro));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_texaco));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_travel_centers_of_america));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_valero));
        this.logoImages.add(Integer.valueOf(R.drawable.ic_station_logo_walmart));
    }

    /**
     * Tests run in a fixed order and the first hit wins: ad or unnamed entries, then the three
     * brands with spaces, then names containing "g & m", then single words of the name. The
     * generic station logo is the fallback.
     */
    public int getResource(GasStation mapMarker) {
        // Non-gas entries (ads) use the suggested ad category's logo, or the ad pin
        if (TextUtils.isEmpty(mapMarker.name) || !mapMarker.isGasStation) {
            // The category comes from the current search session's gas result rather than from the
            // marker, so every ad marker in one result gets the same logo.
            String adCategory = Data.srpSession().getGasResult().mSuggestedAdCategory;
            // Three outcomes: an empty or null category returns 0, meaning no resource; a category
            // whose lowercase form is a key returns that logo, e.g. "Chevron" gives the chevron
            // entry; any other category, such as "pizza", returns the small ad map pin.
            return !TextUtils.isEmpty(adCategory) ? this.gasStationLogoMap.get(adCategory.toLowerCase()) == null ? R.drawable.ic_ad_map_pin_sml : this.gasStationLogoMap.get(adCategory.toLowerCase()).intValue() : 0;
        }
        // Lowercased once here for the suffix tests and for the single-word lookup below.
        String lowerCase = mapMarker.name.toLowerCase();
        // These brands contain a space, so splitting the name on spaces could never match them.
        // They are tested before the split, and the brand that the name ends with is used as the key.
        if (mapMarker.name.equalsIgnoreCase("circle k") || mapMarker.name.endsWith("circle k") || mapMarker.name.equalsIgnoreCase("e-z mart") || mapMarker.name.endsWith("e-z mart") || mapMarker.name.equalsIgnoreCase("sam's club") || mapMarker.name.endsWith("sam's club")) {
            // Whenever the guard above holds, the lowercased name ends with one of these three, so
            // the loop returns before the later tests; e.g. "Circle K" becomes "circle k" and
            // yields that key's logo.
            for (String brand : new String[]{"circle k", "e-z mart", "sam's club"}) {
                if (lowerCase.endsWith(brand)) {
                    return this.gasStationLogoMap.get(brand).intValue();
                }
            }
        }
        // Matched anywhere in the lowercased name, so "Main St G & M" and "g & m" both resolve to
        // the "grandm" entry.
        if (mapMarker.name.toLowerCase().contains("g & m") || mapMarker.name.endsWith("g & m")) {
            return this.gasStationLogoMap.get("grandm").intValue();
        }
        // Splits on single spaces only, and words are checked left to right with the first key
        // found winning. So "Exxon Mobile Station" gives the exxon logo rather than mobil, and
        // "Shell Gas" gives shell.
        String[] split = mapMarker.name.split(" ");
        if (split.length > 1) {
            for (String word : split) {
                if (this.gasStationLogoMap.keySet().contains(word.toLowerCase())) {
                    return this.gasStationLogoMap.get(word.toLowerCase()).intValue();
                }
            }
        } else if (split.length == 1 && this.gasStationLogoMap.containsKey(lowerCase)) {
            return this.gasStationLogoMap.get(lowerCase).intValue();
        }
        // Reached when no test matched, including multi-word names where no single word is a key.
        return R.drawable.ic_generic_gas_station;
    }

    /**
     * Reads the list by position; valid indexes are 0 to 46, and any other index makes
     * ArrayList.get throw IndexOutOfBoundsException.
     */
    public int getGasLogoResource(int index) {
        return this.logoImages.get(index).intValue();
    }
}
