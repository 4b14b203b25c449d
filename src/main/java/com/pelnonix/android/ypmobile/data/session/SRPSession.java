/*
 * Holds the state of search result pages: the last search terms, a gas price result, a restaurant
 * filter, the map position of the current results and a few flags. Setters for search terms, the
 * gas result and the restaurant filter fire session-change events named by the key constants,
 * which also serve as the DataBlobStream keys in marshall and unmarshall. Only the gas result,
 * restaurant filter, last search term, coupon search term and gas flag are written; the other
 * fields live only in memory. CREATOR rebuilds an instance from a Parcel through the inherited
 * readFromParcel.
 */
package com.pelnonix.android.ypmobile.data.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.ypmobile.data.GasPricesRanking;
import com.pelnonix.android.ypmobile.data.GasPricesResult;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.data.RestaurantFilter;
import com.pelnonix.android.ypmobile.data.Session;

public class SRPSession extends Session {
	
	private static String LAST_SEARCH_TERM = "lastSearchTerm";
    private static String COUPON_LAST_SEARCH_TERM = "couponLastSearchTerm";
	public static String GAS_SRP = "gas_srp";
	public static String GAS_SRP_TYPE = "gas_srp_type";

	public static String RESTAURANT_FILTER = "restaurant_filter";
	
	private String lastSearchTerm;
	private String lastNonMenuRestaurantSrchTerm;
	private String couponLastSearchTerm;
	private GasPricesResult gasSearchResult;
	private Double searchResultLat, searchResultLng;
	private RestaurantFilter restaurantFilter;
	private boolean isPmpAdAvailable = false;
    private boolean isGasSrp = false;

	/**
	 * Starting at 0.0 keeps the boxed coordinates non-null, so getCurrentSearchResultsLocation can
	 * unbox them before any location is set.
	 */
	public SRPSession() {
		searchResultLat = 0.0;
		searchResultLng = 0.0;
	}
	

    public String getLastSearchTerm() {
		return lastSearchTerm;
    }
    
	public void setLastSearchTerm(String lastSearchTerm) {
		this.lastSearchTerm = lastSearchTerm;
		fireSessionChange(LAST_SEARCH_TERM);
	}

	public String getLastNoneMenuRestaurantSearchTerm() {
		return lastNonMenuRestaurantSrchTerm;
	}

	/**
	 * Unlike the other term setters, this one fires no change event, and marshall does not save
	 * its value.
	 */
	public void setLastNoneMenuRestaurantSearchTerm(String searchTerm) {
		this.lastNonMenuRestaurantSrchTerm = searchTerm;
	}
	
    public GasPricesResult getGasResult() {
    	return gasSearchResult;
    }
    
    /**
     * Returns null when no gas result is set, and otherwise the rankings held in that result.
     */
    public GasPricesRanking getGasRankings() {
        if(gasSearchResult != null) {
        	return gasSearchResult.gasRankings;
        }
    	return null;
    }    
	public void setGasResult(GasPricesResult gasResult) {
		this.gasSearchResult = gasResult;
		fireSessionChange(GAS_SRP);
	}

	/**
	 * Builds a new Location on each call from the stored coordinates, so changing the returned
	 * object does not alter this session.
	 */
	public Location getCurrentSearchResultsLocation() {
		Location location = new Location();
		location.latitude = searchResultLat;
		location.longitude = searchResultLng;
		return location;
	}

	public void setCurrentSearchResultsLocation(double latitude, double longitude) {
		this.searchResultLat = latitude;
		this.searchResultLng = longitude;
	}
	
	public RestaurantFilter getRestaurantFilter() {
		return this.restaurantFilter;
	}
	
	public void setRestaurantFilter(RestaurantFilter restaurantFilter) {
		this.restaurantFilter = restaurantFilter;
		fireSessionChange(RESTAURANT_FILTER);
	}

    public void setCouponsNonCategoryLastSearchTerm(String lastSearchTerm) {
    }

	public boolean getPmpAdAvailablity(){
		return isPmpAdAvailable;
	}

    /**
     * This flag is not persisted and defaults to false.
     */
    public void setPmpAdAvailabilty(boolean pmpAvailable){
        isPmpAdAvailable = pmpAvailable;
    }

    public boolean isGasSrp() {
        return isGasSrp;
    }

    public void setIsGasSrp(boolean val) {
        isGasSrp = val;
    }

    public String getCouponLastSearchTerm() {
        return couponLastSearchTerm;
    }

    public void setCouponLastSearchTerm(String couponLastSearchTerm) {
        this.couponLastSearchTerm = couponLastSearchTerm;
        fireSessionChange(COUPON_LAST_SEARCH_TERM);
    }

    /**
     * The keys are the class constants, shared with the event names; unmarshall must read the same
     * five keys.
     */
    @Override
	public byte[] marshall() {
		DataBlobStream dataBlobStream = new DataBlobStream();
        dataBlobStream.write(GAS_SRP, gasSearchResult);
		dataBlobStream.write(RESTAURANT_FILTER, restaurantFilter);
		dataBlobStream.write(LAST_SEARCH_TERM, lastSearchTerm);
        dataBlobStream.write(COUPON_LAST_SEARCH_TERM, couponLastSearchTerm);
        dataBlobStream.write(GAS_SRP_TYPE, isGasSrp);
        return dataBlobStream.marshall();
	}

	/**
	 * Fields that marshall does not store keep their in-memory values; on a fresh instance the
	 * coordinates stay 0.0.
	 */
	@Override
	public void unmarshall(byte[] data) {
		DataBlobStream dataBlobStream = new DataBlobStream(data);
		gasSearchResult = dataBlobStream.readDataBlob(GAS_SRP, GasPricesResult.class);
		restaurantFilter = dataBlobStream.readDataBlob(RESTAURANT_FILTER, RestaurantFilter.class);
		lastSearchTerm = dataBlobStream.readString(LAST_SEARCH_TERM);
        couponLastSearchTerm = dataBlobStream.readString(COUPON_LAST_SEARCH_TERM);
        isGasSrp = dataBlobStream.readBoolean(GAS_SRP_TYPE);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<SRPSession>() {
		@Override
		public SRPSession createFromParcel(Parcel in) {
			SRPSession srpSession = new SRPSession();
			srpSession.readFromParcel(in);
			return srpSession;
		}

		@Override
		public SRPSession[] newArray(int size) {
			return new SRPSession[size];
		}
	};

}
