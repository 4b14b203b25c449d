/*
 * Turns a gas-price search response into a location (city, state), an array of GasStation
 * listings, a request id, a suggested ad category and a queue of extra listings, then derives
 * per-grade price statistics into a GasPricesRanking. parse builds the stations and calls
 * calculateGasPricesRanking right away, and unmarshall restores only gasStations and recomputes
 * the ranking, so no other field survives marshall. getGasStationsSorted replaces gasStations with
 * a filtered and optionally price-sorted array, reading the grade and sort order from
 * Data.userSettings(). It does not touch gasRankings, so the rankings still reflect the full
 * station list.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

public class GasPricesResult extends DataBlob
{
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<GasPricesResult>() {
		public GasPricesResult createFromParcel(Parcel in) {
			GasPricesResult result = new GasPricesResult();
			result.readFromParcel(in);
			return result;
		}

		public GasPricesResult[] newArray(int size) {
			return new GasPricesResult[size];
		}
	};

	/**
	 * Reads keys with opt* calls, so missing keys give null objects or empty strings rather than
	 * exceptions. If geo_location is absent, city and state stay null.
	 */
	public static GasPricesResult parse(JSONObject json)
	{
		GasPricesResult result = new GasPricesResult();
		
		//fill in the geo location
		JSONObject geoLocation = json.optJSONObject("geo_location"); 
		if(geoLocation != null)
		{
			result.city = geoLocation.optString("city");
			result.state = geoLocation.optString("state");
		}
		
		JSONObject searchResult = json.optJSONObject("search_result");
		// When search_result or its business_listings array is missing or empty, gasStations stays
		// null and the ranking is never computed, so gasRankings also stays null.
		JSONArray gasStationListing = searchResult != null ? searchResult.optJSONArray("business_listings") : null;
		if(gasStationListing != null && gasStationListing.length() > 0)
		{
			result.gasStations = GasStation.parseArray(gasStationListing);
			result.calculateGasPricesRanking();
		}
		
		//store Request Id
		result.requestId = json.optString("request_id");
		result.mSuggestedAdCategory = json.optString("suggested_ad_category");
		json.optString("suggested_ad_category_icon_path");
		
		//get pmp ad
		if(result.gasStations != null && result.gasStations.length > 0){
			if (json.has("iyp_business_listings")) {
	            JSONArray bizListings = json.optJSONArray("iyp_business_listings");
	            GasStation[] businessSRPAdsArray = GasStation.parseArray(bizListings);
	            result.businessSRPAds.addAll( Arrays.asList(businessSRPAdsArray) );
	        } 
		}else{
			Data.srpSession().setPmpAdAvailabilty(false);
		}
		
		return result;
	}

	/**
	 * Precondition: gasStations and each station's features are non-null, because the loop and
	 * getPrice dereference them. It keeps only stations whose price for the chosen grade is
	 * nonzero. It sorts ascending only when the sort setting, lowercased, is "price", and
	 * otherwise keeps response order. Example: prices 3.10, 0.0, 2.95 with sort "price" become
	 * [2.95, 3.10].
	 */
	public void getGasStationsSorted()
	{
		
		ArrayList<GasStation> temp = new ArrayList<GasStation>();
		//Only add gas stations with non-0.0 prices
		for(GasStation station : gasStations){
			if(station.getPrice(Data.userSettings().gasGrade().get()) != 0.0){
				temp.add(station);
			}
		}

		String gasSortValue = Data.userSettings().gasSort().get().toLowerCase();
		if ("price".equals(gasSortValue))
		{
			Collections.sort(temp, comparePriceAscending);
		}

		gasStations = temp.toArray(new GasStation[temp.size()]);
	}

	/**
	 * Re-reads the grade setting on each comparison. Double.compare gives a consistent total order
	 * even for equal prices.
	 */
	private static Comparator<GasStation> comparePriceAscending = new Comparator<GasStation>()
	{
		public int compare(GasStation object1, GasStation object2)
		{
			double price1 = object1.getPrice(Data.userSettings().gasGrade().get());
			double price2 = object2.getPrice(Data.userSettings().gasGrade().get());

			return Double.compare(price1, price2);
		}
	};

	/**
	 * Always assigns a fresh GasPricesRanking, so a grade with no nonzero prices keeps that
	 * object's default values. One prices buffer is reused for all four grades. Each sortGasPrices
	 * call overwrites only its first N slots, and only those N are read, so leftovers from an
	 * earlier grade are never used.
	 */
	private void calculateGasPricesRanking()
	{
		gasRankings = new GasPricesRanking();

		if (gasStations == null || gasStations.length == 0)
		{
			return;
		}

		// Populate regular gas prices.
		int regularLength;
		double[] prices = new double[gasStations.length];

		regularLength = sortGasPrices("regular", prices);
		if (regularLength > 0)
		{

			// Example with 7 regular prices: round(1.4)=1 gives best index 0, and round(3.5)=4
			// gives good index 3.
			int bestIndex = getCutoffIndex(regularLength, 0.2);
			int goodIndex = getCutoffIndex(regularLength, 0.5);

			gasRankings.bestRegular = prices[0];
			gasRankings.bestCutoffRegular = prices[bestIndex];
			gasRankings.goodCutoffRegular = prices[goodIndex];
			gasRankings.worstRegular = prices[regularLength - 1];
		}

		// Gather and populate midgrade gas prices
		int midgradeLength = sortGasPrices("midgrade", prices);
		if (midgradeLength > 0)
		{
			int bestMidgrade = getCutoffIndex(midgradeLength, 0.2);
			int goodMidgrade = getCutoffIndex(midgradeLength, 0.5);
			gasRankings.bestMidgrade = prices[0];
			gasRankings.bestCutoffMidgrade = prices[bestMidgrade];
			gasRankings.goodCutoffMidgrade = prices[goodMidgrade];
			gasRankings.worstMidgrade = prices[midgradeLength - 1];
		}

		// Gather and populate premium gas prices
		int premiumLength = sortGasPrices("premium", prices);
		if (premiumLength > 0)
		{
			int bestPremium = getCutoffIndex(premiumLength, 0.2);
			int goodPremium = getCutoffIndex(premiumLength, 0.5);
			gasRankings.bestPremium = prices[0];
			gasRankings.bestCutoffPremium = prices[bestPremium];
			gasRankings.goodCutoffPremium = prices[goodPremium];
			gasRankings.worstPremium = prices[premiumLength - 1];
		}

		// Gather and populate diesel gas prices
		int dieselLength = sortGasPrices("diesel", prices);
		if (dieselLength > 0)
		{
			int bestDiesel = getCutoffIndex(dieselLength, 0.2);
			int goodDiesel = getCutoffIndex(dieselLength, 0.5);
			gasRankings.bestDiesel = prices[0];
			gasRankings.bestCutoffDiesel = prices[bestDiesel];
			gasRankings.goodCutoffDiesel = prices[goodDiesel];
			gasRankings.worstDiesel = prices[dieselLength - 1];
		}
	}

	/**
	 * Maps a fraction to the 0-based index of the element at that position in the sorted list,
	 * clamped to 0. Math.round rounds halves up. Example: length 1 gives round(0.2)=0 and
	 * round(0.5)=1, and both become index 0.
	 */
	private int getCutoffIndex(int length, double decimalPercentage)
	{
		int cutoff = (int) Math.round(length * decimalPercentage);
		cutoff = Math.max(cutoff - 1, 0);
		return cutoff;
	}

	/**
	 * Insertion-sorts every nonzero price of gasType into the front of prices and returns how many
	 * were stored. prices needs at least gasStations.length slots. A strict < puts an equal price
	 * after those already stored. Example: 3.1, 2.9, 0, 3.0 gives [2.9, 3.0, 3.1] and returns 3.
	 */
	private int sortGasPrices(String gasType, double[] prices)
	{
		int length = 0;
		for (int i = 0; i < gasStations.length; i++)
		{
			double price = gasStations[i].getPrice(gasType);

			if (price != 0.0)
			{
				boolean added = false;
				for (int x = 0; x < length; x++)
				{
					if (price < prices[x])
					{
						// Shifts slots x through length-1 one step right to open slot x. Index
						// length stays within bounds because length is less than the number of
						// stations checked so far.
						for (int y = length; y > x; y--)
						{
							prices[y] = prices[y - 1];
						}

						prices[x] = price;
						added = true;
						break;
					}
				}

				// A price not lower than any stored one goes at the end.
				if (!added)
				{
					prices[length] = price;
				}

				length++;
			}
		}
		return length;
	}

	public String city;
	public String state;
	public GasStation[] gasStations;
	public String requestId;
	/**
	 * Starts empty and is filled only by parse, and only when stations exist.
	 */
	public Queue<GasStation> businessSRPAds = new LinkedList<GasStation>();
	public GasPricesRanking gasRankings;
	public String mSuggestedAdCategory;

	/**
	 * Writes only gasStations. Location, request id, ads, ad category and rankings are not stored.
	 */
	@Override
	public byte[] marshall()
	{
		DataBlobStream stream = new DataBlobStream();
		stream.write("gasStations", gasStations);
		return stream.marshall();
	}

	@Override
	public void unmarshall(byte[] buffer)
	{
		DataBlobStream stream = new DataBlobStream(buffer);
		gasStations = stream.readDataBlobArray("gasStations", GasStation.class);
		// The ranking is rebuilt from the restored stations rather than read back.
		calculateGasPricesRanking();
	}
}
