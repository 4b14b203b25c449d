/*
 * Keeps profile screen state separately for each tab: a static SparseArray maps a tab id to a
 * lazily created view model holding the business, search result, community events, Uber data,
 * directions, serving location and last network error. Several setters write into fields of the
 * held Business rather than the view model, so setBusiness must have been called for that tab
 * first, and their changes are visible through any other reference to the same Business object.
 * Nothing in this class removes an entry from the map.
 */
package com.pelnonix.android.ypmobile.bpp;

import android.util.SparseArray;

import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessNote;
import com.pelnonix.android.ypmobile.data.BusinessSearchResult;
import com.pelnonix.android.ypmobile.data.CommunityEvent;
import com.pelnonix.android.ypmobile.data.DirectionsData;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.data.Review;
import com.pelnonix.android.ypmobile.data.Uber;

public class BPPViewModel {

    /**
     * Shared by all tabs and keyed by tab id; created with room for five entries in the static
     * block below.
     */
    private static SparseArray<BPPViewModel> bppViewModelSparseArray;
    private Business mBusiness;
    private BusinessSearchResult mBusinessSearchResult;
    private CommunityEvent[] mCommunityEvents;
    private Uber mUber;
    private String mNetworkError;
    private DirectionsData mDirectionsData;
    private Location mServingLocation;

    private BPPViewModel() {

    }

    static {
        bppViewModelSparseArray = new SparseArray<>(5);
    }

    /**
     * Returns the stored view model for tabId, or creates, stores and returns a new one, so
     * repeated calls for one tab see the same state.
     */
    public static BPPViewModel getInstance(int tabId) {
        BPPViewModel bppViewModel = bppViewModelSparseArray.get(tabId);
        if (bppViewModel == null) {
            bppViewModel = new BPPViewModel();
            bppViewModelSparseArray.put(tabId, bppViewModel);
        }
        return bppViewModel;
    }

    Business getBusiness() {
        return mBusiness;
    }

    void setBusiness(Business business) {
        mBusiness = business;
    }

    /**
     * Replaces the review array on the business itself, which getBusinessReviews then reads back.
     */
    void setBusinessReviews(Review[] reviews) {
        mBusiness.reviews = reviews;
    }

    Review[] getBusinessReviews() {
        return mBusiness.reviews;
    }

    /**
     * The argument is discarded and nothing is stored.
     */
    void setShortUrl(String shortUrl) {
        // No-op
    }

    void setRatingCount(int ratingCount){
        mBusiness.ratingCount = ratingCount;
    }

    void setAverageRating(double averageRating) {
        mBusiness.averageRating = averageRating;
    }

    void setCurrentReview(Review review){
        mBusiness.currentReview = review;
    }

    void setBusinessReviewedByCurrentUser(boolean isReviewedByCurrentUser) {
        mBusiness.isReviewedByCurrentUser = isReviewedByCurrentUser;
    }

    void setBusinessSearchResult(BusinessSearchResult businessSearchResult) {
        mBusinessSearchResult = businessSearchResult;
    }

    BusinessSearchResult getBusinessSearchResult() {
        return mBusinessSearchResult;
    }

    void setCommunityEvents(CommunityEvent[] communityEvents) {
        mCommunityEvents = communityEvents;
    }

    void setUber(Uber uber) {
        mUber = uber;
    }

    Uber getUber() {
        return mUber;
    }

    void setNotes(BusinessNote[] notes) {
        mBusiness.notes = notes;
    }

    void setDirectionsData(DirectionsData directionsData) {
        mDirectionsData = directionsData;
    }

    DirectionsData getDirectionsData() {
        return mDirectionsData;
    }

    void setServingLocation(Location servingLocation) {
        mServingLocation = servingLocation;
    }

    Location getServingLocation() {
        return mServingLocation;
    }

    String getNetworkError() {
        return mNetworkError;
    }

    void setNetworkError(String error) {
        mNetworkError = error;
    }

    /**
     * A non-null message marks an error; setNetworkError(null) clears it.
     */
    boolean isNetworkError() {
        return mNetworkError != null;
    }
}
