/*
 * Runs the background downloads for a business profile page and stores their results in the
 * per-tab BPPViewModel. The package-level methods pass task ids to execBG, and runTask switches on
 * the same ids to call a worker. runTask prints and swallows any exception a worker throws. Each
 * worker reads the business from the view model, calls a task's execute synchronously and writes
 * the result back. Most workers then report to BPPDownloadListener with their own code: 1
 * directions, 2 Uber, 3 community events, 4 check-in, 5 added, 6 removed, 7 notes, 8 serving city.
 */
package com.pelnonix.android.ypmobile.bpp;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.pelnonix.android.libhelper.google.AndroidPermissionManager;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.ypmobile.YPBroadcast;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessNote;
import com.pelnonix.android.ypmobile.data.CommunityEventsResult;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.DirectionsData;
import com.pelnonix.android.ypmobile.data.Uber;
import com.pelnonix.android.ypmobile.data.UberPriceEstimator;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.task.DirectionsTask;
import com.pelnonix.android.ypmobile.task.GoogleGeoTask;
import com.pelnonix.android.ypmobile.task.PhoneCallTrackingTask;
import com.pelnonix.android.ypmobile.task.ShortUrlTask;
import com.pelnonix.android.ypmobile.task.TripAdvisorTrackingTask;
import com.pelnonix.android.ypmobile.task.UberGetPriceDetailTask;
import com.pelnonix.android.ypmobile.task.YPCommunityEventsCheckinTask;
import com.pelnonix.android.ypmobile.task.YPCommunityEventsTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookBusinessesAddTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookBusinessesDeleteTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookNotesGetTask;
import com.pelnonix.android.ypmobile.util.TasksUtils;
import com.pelnonix.androidtablet.ypmobile.R;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is responsible for downloading data of BPP in background
 */
class BPPBgNetworkCalls extends TasksUtils {

    /**
     * Must be the BPPActivity, because the constructor casts it to read the tab id.
     */
    private Context mContext;
    private BPPViewModel mBppViewModel;
    private BPPDownloadListener mCallBack;

    /**
     * These are the task ids handed to execBG and matched in runTask. They differ from the codes
     * sent to onDownloadSuccessful; for example, MY_BOOK_DIRECTLY_ADD is 6 but reports 5.
     */
    private final static int DIRECTIONS = 1;
    private final static int YP_REP = 2;
    private final static int SHORT_URL = 3;
    private final static int COMMUNITY_EVENTS = 4;

    private final static int YP_CHECKIN = 5;
    private final static int MY_BOOK_DIRECTLY_ADD = 6;
    private final static int DOWNLOAD_NOTES = 7;
    private final static int CALL_TRACKING = 8;
    private final static int TRIPADVISOR_TRACKING = 9;
    private final static int SERVING_CITY = 10;
    private final static int MY_BOOK_REMOVE = 11;

    BPPBgNetworkCalls(Context context, BPPDownloadListener listener) {
        this.mContext = context;
        this.mCallBack = listener;
        // There is one view model per tab, so calls made from different tabs keep separate
        // business, directions and notes state.
        mBppViewModel = BPPViewModel.getInstance(((BPPActivity)context).getTabId());
    }

    void downloadAdditionalDetails(boolean isUberAvailable) {
        Business business = mBppViewModel.getBusiness();
        // Clears any serving location left from an earlier load before new tasks are queued. This
        // way a mappable business, which never geocodes a serving city, is not left with an old
        // one.
        mBppViewModel.setServingLocation(null);
        // A mappable business gets driving directions and, when Uber is offered, a price estimate
        // through YP_REP. Otherwise only its serving city is geocoded. The short URL and community
        // events are queued in both cases.
        if (business.mappable) {
            execBG(DIRECTIONS);
            if (isUberAvailable) {
                execBG(YP_REP); // fetches uber price
            }
        } else {
            execBG(SERVING_CITY);
        }
        execBG(SHORT_URL);
        execBG(COMMUNITY_EVENTS);
    }

    void downloadDistanceData(double destinationLat, double destinationLng ) {
        // Passes the target as two Double params, which downloadDirections reads instead of the
        // business position.
        execBG(DIRECTIONS, destinationLat, destinationLng);
    }

    void addToMyBook() {
        execBG(MY_BOOK_DIRECTLY_ADD);
    }

    void removeFromMybook() {
        execBG(MY_BOOK_REMOVE);
    }

    void downloadNotes() {
        execBG(DOWNLOAD_NOTES);
    }

    void uploadCallTracking() {
        execBG(CALL_TRACKING);
    }

    void loadTripAdvisorTrackingPixel() {
        execBG(TRIPADVISOR_TRACKING);
    }

    @Override
    public void runTask(int taskID, Object... params) {
        try {
            switch (taskID) {
                case DIRECTIONS:
                    downloadDirections(params);
                    break;
                case YP_REP:
                    runTaskGetUberPriceDetail();
                    break;
                case SHORT_URL:
                    downloadShortUrl();
                    break;
                case COMMUNITY_EVENTS:
                    runTaskDownloadCommunityEvents();
                    break;
                case YP_CHECKIN:
                    runTaskYPCheckin(params);
                    break;
                case MY_BOOK_DIRECTLY_ADD:
                    runTaskMyBookDirectlyAdd();
                    break;
                case MY_BOOK_REMOVE:
                    runTaskMyBookRemove();
                    break;
                case DOWNLOAD_NOTES:
                    runTaskDownloadNotes();
                    break;
                case CALL_TRACKING:
                    runTaskUploadCallTracking();
                    break;
                case TRIPADVISOR_TRACKING:
                    runTaskLoadTATrackingPixel();
                    break;
                case SERVING_CITY:
                    runTaskGetServingCityLatLng();
                    break;
                default:
                    super.runTask(taskID, params);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadDirections(Object... bpp_directions_params) {
        double destinationLat, destinationLng;
        double originLat, originLng;
        // When params is non-empty, both params[0] and params[1] must be Doubles. A single value
        // throws, and runTask catches it.
        if (bpp_directions_params != null && bpp_directions_params.length > 0) {
            // If this is called from distance feature, custom latitude and longitude are passed in
            destinationLat = (Double) bpp_directions_params[0];
            destinationLng = (Double) bpp_directions_params[1];
        } else {
            Business business = mBppViewModel.getBusiness();
            destinationLat = business.latitude;
            destinationLng = business.longitude;
        }

        boolean hasLocationSetting = AndroidPermissionManager.isLocationPermissionGranted(mContext) &&
                AppUtil.isLocationEnabled(mContext);

        // Without both location permission and location services enabled, the method exits with no
        // request and no callback.
        if (!hasLocationSetting) return;
        // The origin is the last device fix when there is one, otherwise the session's chosen
        // location. If both are null, nothing is requested.
        Location deviceLocation = Data.appSession().getLastDeviceLocation();
        if(deviceLocation != null) {
            originLat = deviceLocation.getLatitude();
            originLng = deviceLocation.getLongitude();
        } else {
            com.pelnonix.android.ypmobile.data.Location appLocation = Data.appSession().getLocation();
            if (appLocation != null) {
                originLat = appLocation.latitude;
                originLng = appLocation.longitude;
            } else {
                return;
            }
        }

        DirectionsTask mDirectionsTask = new DirectionsTask(mContext);
        mDirectionsTask.setStartLocation(originLat,originLng);
        mDirectionsTask.setEndLocation(destinationLat,destinationLng);
        DirectionsData mDirectionsData;
        try {
            // Code 1 is reported only after the new directions are stored. A failed request is
            // printed and leaves the previous directions in the view model.
            mDirectionsData = mDirectionsTask.execute();
            mBppViewModel.setDirectionsData(mDirectionsData);
            if (mCallBack != null) {
                mCallBack.onDownloadSuccessful(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadShortUrl() {
        ShortUrlTask task = new ShortUrlTask(mContext);
        // The long URL is the listing page for the business ypId. The shortened result is stored
        // in the view model with no listener callback.
        String longUrl = "http://www.yp.com/listings/mip/"
                + mBppViewModel.getBusiness().impression.ypId;
        task.setLongUrl(longUrl);
        try {
            String shortUrl = task.execute();
            mBppViewModel.setShortUrl(shortUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskGetUberPriceDetail() {
        Business business = mBppViewModel.getBusiness();
        Uber mUberData = new Uber();
        mUberData.dropoffLatitude = business.latitude;
        mUberData.dropoffLongitude = business.longitude;
        com.pelnonix.android.ypmobile.data.Location location = Data.appSession().getLocation();
        // source 0: location picked by the user for search
        if (location != null && location.source == 0) {
            mUberData.pickupLatitude = location.latitude;
            mUberData.pickupLongitude = location.longitude;
        } else {
            if (Data.appSession().getLastDeviceLocation() != null) {
                Location pickLocation = Data.appSession().getLastDeviceLocation();
                mUberData.pickupLatitude = pickLocation.getLatitude();
                mUberData.pickupLongitude = pickLocation.getLongitude();
            }
        }

        try {
            UberGetPriceDetailTask task = new UberGetPriceDetailTask(mContext);
            task.setDropoffLatitude(mUberData.dropoffLatitude);
            task.setDropoffLongitude(mUberData.dropoffLongitude);
            task.setPickupLatitude(mUberData.pickupLatitude);
            task.setPickupLongitude(mUberData.pickupLongitude);
            UberPriceEstimator priceEstimator = task.execute();
            // A null estimator or a thrown error leaves priceEstimate and productId unset. The
            // Uber object is still stored and code 2 is still reported.
            if (priceEstimator != null) {
                mUberData.priceEstimate = priceEstimator.getLowastPriceExtimate();
                mUberData.productId = priceEstimator.getProductId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mBppViewModel.setUber(mUberData);
        if (mCallBack != null)
            mCallBack.onDownloadSuccessful(2);
    }

    private void runTaskDownloadCommunityEvents() {
        YPCommunityEventsTask task = new YPCommunityEventsTask(mContext);

        // Appending oauth2 access token which gives us the current user information
        User mUser = Data.appSession().getUser();

        // The access token is attached only for a user signed in to YP. Anyone else sends the
        // request without it.
        if(mUser!=null && mUser.isSignedInToYP())
            task.setAccessToken(mUser.accessToken);

        try {
            CommunityEventsResult communityEvents = task.execute();
            // Code 3 is reported only when a result with a non-null events list arrives. Otherwise
            // the view model keeps its previous events.
            if (communityEvents != null && communityEvents.events != null) {
                mBppViewModel.setCommunityEvents(communityEvents.events);
                if(mCallBack != null)
                    mCallBack.onDownloadSuccessful(3);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskYPCheckin(Object... ypCheckinParams) {
        // Expects params as latitude Double, longitude Double, precision Float and ypid String, in
        // that order. The loading dialog shown here is hidden in the finally block after the
        // request.
        showLoadingDialog();
        Double lat = (Double)    ypCheckinParams[0];
        Double lng  = (Double)    ypCheckinParams[1];
        float precision = (Float)    ypCheckinParams[2];
        String ypid = (String)   ypCheckinParams[3];

        HashMap<String, String> p = new HashMap<String, String>();
        // Every value is posted as a string; for example, lat 34.05 becomes "34.05".
        p.put("lat", String.valueOf(lat));
        p.put("lon", String.valueOf(lng));
        p.put("precision", String.valueOf(precision));
        p.put("ypid", ypid);

        YPCommunityEventsCheckinTask task = new YPCommunityEventsCheckinTask(mContext);
        task.setPostParams(p);

        User mUser = Data.appSession().getUser();
        if (mUser != null && mUser.isSignedInToYP()) {
            task.setAccessToken(mUser.accessToken);
        }

        try {
            String response = task.execute();
            // Code 4 is sent only when the response is empty. A non-empty response ends without a
            // callback.
            if (TextUtils.isEmpty(response)) {
                if (mCallBack != null)
                    mCallBack.onDownloadSuccessful(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            hideLoadingDialog();
        }
    }

    private void runTaskMyBookDirectlyAdd() {
        Business business = mBppViewModel.getBusiness();
        try {
            MyBookBusinessesAddTask task = new MyBookBusinessesAddTask(mContext);
            task.setBusiness(business);
            JSONObject response = task.execute();
            // The flag and collections change only after execute returns. If execute throws, the
            // business is untouched and neither the callback nor the broadcast happens.
            business.inMyBook = true;
            business.collections = Business.parse(response).collections;
            if (mCallBack != null) {
                mCallBack.onDownloadSuccessful(5);
            }
            // Broadcasts the addition after the listener has been told, passing -1 as the last
            // argument.
            YPBroadcast.myBookBusinessAdded(mContext, business, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskMyBookRemove() {

        Business business = mBppViewModel.getBusiness();
        try {
            MyBookBusinessesDeleteTask task = new MyBookBusinessesDeleteTask(mContext);
            task.setYpid(business.impression.ypId);
            task.execute();
            // The deletion is recorded in the MIP session before code 6 and the removal broadcast
            // are sent.
            Data.mipSession().setMyBookBusinessDeleted(business.impression.ypId);

            if (mCallBack != null) {
                mCallBack.onDownloadSuccessful(6);
            }
            YPBroadcast.myBookBusinessRemoved(mContext, business, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskDownloadNotes() {
        Business business = mBppViewModel.getBusiness();
        try {
            MyBookNotesGetTask task = new MyBookNotesGetTask(mContext);
            task.setYpid(business.impression.ypId);
            // The cache file is named per business in the external cache dir; for example, ypId
            // 123 uses notes_123.
            task.setCacheFile(new File(mContext.getExternalCacheDir(), "notes_" + business.impression.ypId));
            JSONObject response = task.execute();
            JSONArray arr = response.optJSONArray("notes");
            // A missing or empty notes array clears the notes to null. Code 7 is reported in
            // either case.
            if (arr != null && arr.length() > 0)
                mBppViewModel.setNotes(BusinessNote.parseArray(arr));
            else
                mBppViewModel.setNotes(null);
            if (mCallBack != null) {
                mCallBack.onDownloadSuccessful(7);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskUploadCallTracking() {
        Business business = mBppViewModel.getBusiness();
        // Tracking is skipped when there is no ypId. Otherwise the phone number and ypId are sent,
        // with no callback afterwards.
        if (business.impression.ypId == null) return;
        PhoneCallTrackingTask callTrackingTask = new PhoneCallTrackingTask(mContext);
        callTrackingTask.setPhoneNumber(business.phone);
        callTrackingTask.setYpId(business.impression.ypId);
        try {
            callTrackingTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskLoadTATrackingPixel() {
        // The pixel URL comes from a string resource. The task result is ignored and no callback
        // follows.
        String url = mContext.getString(R.string.ta_tracking_pixel_url);
        TripAdvisorTrackingTask mTrackingTask = new TripAdvisorTrackingTask(url);
        try {
            mTrackingTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskGetServingCityLatLng() {
        Business business = mBppViewModel.getBusiness();
        GoogleGeoTask mGoogleGeoTask = new GoogleGeoTask(mContext);

        //TODO Use a formatted address
        if (Data.appSession().getLocation() != null) {
            com.pelnonix.android.ypmobile.data.Location location = Data.appSession().getLocation();
            mGoogleGeoTask.setAddress(String.format("%s,%s", location.city, location.state));

        } else {
            if (business.city != null && business.state != null) {
                mGoogleGeoTask.setAddress(String.format("%s,%s", business.city, business.state));

            } else if (business.city != null) {
                mGoogleGeoTask.setAddress(String.format("%s", business.city));

            } else if (business.state != null) {
                mGoogleGeoTask.setAddress(String.format("%s", business.state));

            } else {
                return;
            }
        }

        try {
            com.pelnonix.android.ypmobile.data.Location[] mResponse;
            mResponse = mGoogleGeoTask.execute();
            // Only the first geocoded location is kept. It becomes the serving location, and code
            // 8 is sent.
            if (mResponse != null) {
                if (mResponse[0] != null) {
                    mBppViewModel.setServingLocation(mResponse[0]);
                    mCallBack.onDownloadSuccessful(8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
