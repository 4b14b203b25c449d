/*
 * Runs the search-results page's work as numbered tasks through the TasksUtils runTask hook. Each
 * runTask* method queues a task id with its arguments through execBG or execUI, or on the injected
 * executor for downloads. runTask then dispatches on the id to a private method that unpacks the
 * Object params by index, in the order the queuing method put them. Business and gas downloads
 * write their results into the SRP session and report to an SrpDownloadListener, either as a
 * result or as a failure code. Only the latest download is tracked, and starting one cancels the
 * previous one. The remaining tasks handle MyBook add and remove with broadcasts, reverse
 * geocoding of a map point, the rate-the-app prompt, call tracking, toasts and list updates.
 */
package com.pelnonix.android.ypmobile.srp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.task.ActivityResultTask;
import com.pelnonix.android.task.DialogTask;
import com.pelnonix.android.task.SelfTask;
import com.pelnonix.android.ypmobile.YPBroadcast;
import com.pelnonix.android.ypmobile.data.AddBusiness;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessSearchResult;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.GasPricesResult;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.YPUserAction;
import com.pelnonix.android.ypmobile.dialog.EnterManualLocationDialog;
import com.pelnonix.android.ypmobile.dialog.MyBookDeleteBusinessDialog2;
import com.pelnonix.android.ypmobile.dialog.RateTheAppDialog;
import com.pelnonix.android.ypmobile.exception.HttpTaskResponseException;
import com.pelnonix.android.ypmobile.intent.SearchIntent;
import com.pelnonix.android.ypmobile.srp.listeners.ReverseGeoLocationListener;
import com.pelnonix.android.ypmobile.srp.listeners.SrpDownloadListener;
import com.pelnonix.android.ypmobile.srp.listeners.SrpViewModelListener;
import com.pelnonix.android.ypmobile.task.BusinessSearchTask;
import com.pelnonix.android.ypmobile.task.GasPriceTask;
import com.pelnonix.android.ypmobile.task.GoogleReverseGeoTask;
import com.pelnonix.android.ypmobile.task.PhoneCallTrackingTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookBusinessesAddTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookBusinessesDeleteTask;
import com.pelnonix.android.ypmobile.util.BuildUtil;
import com.pelnonix.android.ypmobile.util.RateMeDialogUtil;
import com.pelnonix.android.ypmobile.util.TasksUtils;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class SRPViewImpl extends TasksUtils {

    private final Context mContext;
    /**
     * Future of the most recent download, replaced each time runTaskSrpDownload is called; earlier
     * futures are cancelled and dropped.
     */
    private Future<?> mSrpDownloadTask;
    /**
     * Set only by the two-argument constructor; runTaskSrpDownload submits to it, so downloads
     * need an instance built with an executor.
     */
    private ExecutorService mExecutor;

    public SRPViewImpl(Context context) {
        mContext = context;
    }

    public SRPViewImpl(Context context, ExecutorService executor) {
        mContext = context;
        mExecutor = executor;
    }

    /**
     * args[0] must be a String. Null or empty text shows no toast.
     */
    private void showToast(Object... args) {
        String text = (String) args[0];
        if (!TextUtils.isEmpty(text))
            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * offset is handed unchanged to the business search as its paging offset; gas downloads do not
     * read it.
     */
    void runTaskSrpDownload(SearchParameters searchParameters, boolean downloadAds,
                            SrpDownloadListener listener, int offset) {
        // At most one download is tracked. cancel(true) stops a download that has not started
        // yet and interrupts a running one, which then skips the session and listener updates.
        if (mSrpDownloadTask != null) {
            mSrpDownloadTask.cancel(true);
            mSrpDownloadTask = null;
        }
        // Params are passed in the order the download methods read them: parameters, ads
        // flag, listener, offset.
        mSrpDownloadTask = mExecutor.submit((Callable) new SelfTask(this, 0, searchParameters, downloadAds, listener, offset));
    }

    /**
     * Params go as listener then data, which is the order updateListView reads them by index.
     */
    void runTaskUpdateList(SrpViewModelListener listener, List<DataBlob> data) {
        execUI(2, listener, data);
    }

    public void runTaskShowToast(String text) {
        execUI(5, text);
    }

    /**
     * The position travels with the business into the removal broadcast, so receivers can tell
     * which row changed.
     */
    public void runTaskRemoveFromMyBook(Business business, int position) {
        execBG(3, business, position);
    }

    void runTaskReverseGeoLocation(LatLng pos, ReverseGeoLocationListener listener) {
        execBG(7, pos, listener);
    }

    public void runTaskAddToMyBook(Business business, int position) {
        execBG(4, business, position);
    }

    /**
     * The task is queued only when RateMeDialogUtil says the prompt is due; otherwise nothing
     * happens.
     */
    public void runTaskShowRateMePopup() {
        if (RateMeDialogUtil.showRateMeDialog()) {
            execBG(6);
        }
    }

    /**
     * Asks the user for a location first, then starts a normal download with these same arguments
     * once one is chosen.
     */
    void runTaskEnterManualLocation(SearchParameters searchParameters, boolean downloadAds,
                                    SrpDownloadListener listener, int offset) {
        execBG(2000, searchParameters, downloadAds, listener, offset);
    }

    void runTaskShowDidYouMean(String text, SrpViewModelListener listener) {
        execUI(8, text, listener);
    }
    void runTaskShowNearbyGasSuggestionBar(SrpViewModelListener listener){
        execUI(9, listener);
    }

    public void runTaskUploadCallTracking(Business business) {
        // Reads business.impression.ypId when queuing; a null ypId makes uploadCallTracking return
        // without sending anything.
        execBG(50, business.phone, business.impression.ypId);
    }

    @Override
    public void runTask(int taskId, Object... params) {
        // Any exception a task throws is printed and swallowed here, so a bad cast or failed call
        // never leaves runTask. Ids not handled here go to the superclass.
        try {
            switch (taskId) {
                case 2000:
                    enterManualLocation(params);
                    break;

                case 0:
                    // Id 0 serves both download kinds; isGasSrp picks the gas or the business
                    // path, and both read the same param layout.
                    SearchParameters searchParameters = (SearchParameters) params[0];
                    if (searchParameters.isGasSrp())
                        downloadGasSrp(params);
                    else
                        downloadBusinessSRP(params);
                    break;
                case 2:
                    updateListView(params);
                    break;
                case 8:
                    showDidYouMeanView(params);
                    break;
                case 9:
                    showNearbyGasSuggestionBar(params);
                    break;
                case 50:
                    uploadCallTracking(params);
                    break;
                case 6:
                    showRateMePopUp();
                    break;
                case 3:
                    deleteBusinessFromMybook(params);
                    break;
                case 4:
                    addBusinessToMybook(params);
                    break;
                case 5:
                    showToast(params);
                    break;
                case 7:
                    getReverseGeoLocation(params);
                    break;
                default:
                    super.runTask(taskId, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void enterManualLocation(Object... params) {
        try {
            SearchParameters searchParameters = (SearchParameters) params[0];
            boolean downloadAds = (Boolean) params[1];
            SrpDownloadListener listener = (SrpDownloadListener) params[2];
            int offset = (Integer) params[3];
            DialogTask dt = new DialogTask((Activity) mContext);
            // If a dialog is already showing, the method returns at once, so neither the location
            // picker nor the download starts.
            if (dt.isDialogInForeground()) {
                return;
            }

            dt.setDialog(EnterManualLocationDialog.class);
            dt.execute();

            ActivityResultTask rt = new ActivityResultTask(mContext);
            SearchIntent intent = new SearchIntent(mContext);
            intent.setSearchTypeLocation();
            rt.setIntent(intent);
            ActivityResultTask.ActivityResult result = rt.execute();

            // A picked location becomes the app location before the download restarts, so
            // downloadGasSrp or downloadBusinessSRP finds it. Any other result, such as backing
            // out of the picker, finishes the activity.
            if (result.code == Activity.RESULT_OK && result.data != null) {
                Location l = (Location) result.data.getParcelableExtra("location");
                Data.appSession().setLocation(l);
                runTaskSrpDownload(searchParameters, downloadAds, listener, offset);
            } else {
                Activity activity = (Activity) mContext;
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Failure codes: 1 no internet, 2 other error, 3 no location, 4 no results
    private void downloadGasSrp(Object... params) {
        SearchParameters searchParameters = (SearchParameters) params[0];
        // The location carried by the search parameters takes precedence; the app location is only
        // the fallback.
        Location loc = searchParameters.searchLocation;
        if (loc == null)
            loc = Data.appSession().getLocation();
        SrpDownloadListener listener = (SrpDownloadListener) params[2];
        if (loc != null) {
            GasPriceTask gasTask = new GasPriceTask(mContext, searchParameters);
            gasTask.setLocation(loc);
            gasTask.setSort(Data.userSettings().gasSort().get());
            gasTask.setGasGrade(searchParameters.getGasGrade());
            try {
                GasPricesResult result = gasTask.execute();
                // Thread.interrupted also clears the flag. It is true when cancel(true)
                // interrupted this download after the request returned, and then neither the
                // session nor the listener is touched.
                if (Thread.interrupted()) {
                    return;
                }
                // The session is updated before the listener is called, both with the result and
                // with the coordinates the search used.
                Data.srpSession().setGasResult(result);
                Data.srpSession().setCurrentSearchResultsLocation(loc.latitude, loc.longitude);
                // The recorded term is the localized gas-stations string, not anything the user
                // typed.
                Data.srpSession().setLastSearchTerm(mContext.getString(R.string.gas_stations));
                // A null or empty station array counts as no results and is reported with code 4.
                if (result.gasStations != null && result.gasStations.length != 0)
                    listener.onGasListingsDownloadSuccessful(result);
                else
                    listener.onListingsDownloadFailed(4);
            } catch (UnknownHostException e) {
                // An unresolvable host is treated as no internet and reported with code 1.
                listener.onListingsDownloadFailed(1);
            } catch (Exception e) {
                // cancel(true) can surface as an InterruptedIOException; like the check above, it
                // reports nothing. A timeout is still a failure.
                if (e instanceof InterruptedIOException && !(e instanceof SocketTimeoutException))
                    return;
                listener.onListingsDownloadFailed(2);
                e.printStackTrace();
            }
        } else
            listener.onListingsDownloadFailed(3);
    }

    private void downloadBusinessSRP(Object... params) {
        SearchParameters searchParameters = (SearchParameters) params[0];
        Location loc = searchParameters.searchLocation;
        if (loc == null) {
            loc = Data.appSession().getLocation();
        }
        // The casts unbox params[1] and params[3]; a null in either throws, and runTask catches
        // and prints that.
        boolean downloadAds = (Boolean) params[1];
        SrpDownloadListener listener = (SrpDownloadListener) params[2];
        int offset = (Integer) params[3];
        // Business search task
        if (loc == null && !searchParameters.isVoiceSearch)
            listener.onListingsDownloadFailed(3);
        else {
            // The last argument is false for top-rated searches and true otherwise.
            BusinessSearchTask bsTask = new BusinessSearchTask(mContext, searchParameters.isVoiceSearch,
                    searchParameters.recordHistory(), downloadAds, !searchParameters.isTopRatedSrp);
            // Setup search task
            String requestId = UUID.randomUUID().toString();
            // The first matching case wins. Category searches use the converted browse term, chain
            // searches apply only when not top-rated, then menu searches, then the switch back
            // from a menu search, and otherwise the plain term.
            if (searchParameters.isCategorySearch) // Category based search
                bsTask.setSearchCategory(convertCategoryToSearchTerm(searchParameters.searchTerm));
            else if (searchParameters.isChainSearch() && !searchParameters.isTopRatedSrp) // Chain based search
                bsTask.setChainSearch(searchParameters.chainId, searchParameters.chainSearchRadius);
            else if (searchParameters.isMenuSearch) { // Menu search
                bsTask.setMenuSearch(true);
                bsTask.setSearchTerm(searchParameters.searchTerm);
            } else if (searchParameters.wasMenuSearch) { // from menu search to restaurant search.
                // Falls back to "Restaurants" when no earlier non-menu restaurant term was saved.
                // The term is stored as the last search term before the request runs.
                String term = !TextUtils.isEmpty(Data.srpSession().getLastNoneMenuRestaurantSearchTerm()) ? Data.srpSession()
                        .getLastNoneMenuRestaurantSearchTerm() : "Restaurants";
                bsTask.setSearchTerm(term);
                Data.srpSession().setLastSearchTerm(term);
            } else
                bsTask.setSearchTerm(searchParameters.searchTerm);

            // These parameters are set for all search requests
            LatLng chainLocation = searchParameters.chainMyBookLocation;
            // A chain location from MyBook replaces the search location unless the search is
            // top-rated.
            if (chainLocation != null && !searchParameters.isTopRatedSrp)
                bsTask.setLocation(chainLocation);
            else if (loc == null)
                bsTask.setLocation("Los angeles ca");
            else
                bsTask.setLocation(loc);

            bsTask.setRequestId(requestId);
            bsTask.setSort(searchParameters.sortType);
            // Each request asks for 10 results, starting at the given offset.
            bsTask.setLimit(10);
            bsTask.setOffset(offset);
            bsTask.setFilterRefinements(searchParameters.filterRefinements);

            // Restaurant searches get the restaurant filter. All other searches get the deals flag
            // instead.
            if (searchParameters.isRestaurantSearch()) {
                bsTask.setRestaurantFilter(searchParameters.restaurantFilter);
            } else {
                bsTask.setDealsOnly(searchParameters.dealsOnly);
                // Closed businesses are always allowed.
                bsTask.setAllowClosedBusiness(true);
            }

            // Pass in the action type filter when present
            String actionType = searchParameters.actionType;
            if (actionType != null) {
                bsTask.setFilterAction(actionType);
            }

            User user = Data.appSession().getUser();
            // The access token is sent only for a user who is signed in.
            if (user != null && user.isSignedInToYP())
                bsTask.setAccessToken(user.accessToken);

            String searchTypeId = searchParameters.searchTypeId;
            if (searchTypeId != null)
                bsTask.setSearchTypeId(searchTypeId);

            // Execute request
            try {
                BusinessSearchResult result = bsTask.execute();

                if (Thread.interrupted()) {
                    return;
                }

                // loc can still be null here on a voice search, and then the stored results
                // location keeps its previous value.
                if (loc != null)
                    Data.srpSession().setCurrentSearchResultsLocation(loc.latitude, loc.longitude);

                listener.onBusinessListingsDownloadSuccessful(result);
                // Set only after a successful response and after the listener has run. On the
                // switch back from a menu search it overwrites the term stored earlier with
                // searchParameters.searchTerm.
                Data.srpSession().setLastSearchTerm(searchParameters.searchTerm);

            } catch (UnknownHostException e) {
                listener.onListingsDownloadFailed(1);
            } catch (HttpTaskResponseException e) {
                // An HTTP error response is not given a failure code; the listener gets a success
                // call with a null result.
                listener.onBusinessListingsDownloadSuccessful(null);
            } catch (Exception e) {
                // Same cancellation rule as in downloadGasSrp: an interrupt reports nothing, while
                // a timeout is reported as code 2.
                if (e instanceof InterruptedIOException && !(e instanceof SocketTimeoutException))
                    return;
                listener.onListingsDownloadFailed(2);
                e.printStackTrace();
            }
        }
    }


    /**
     * Appends one AddBusiness row only when the result has at least one business and the search
     * was not by voice. For example, 3 businesses from a typed search grow data by one entry.
     */
    void appendAddBusiness(BusinessSearchResult result, List<DataBlob> data, boolean isVoiceSearch) {
        if (result != null && result.businesses != null && result.businesses.length > 0
                && !isVoiceSearch)
            data.add(new AddBusiness());
    }


    private void getReverseGeoLocation(Object... params) {
        LatLng pos = (LatLng) params[0];
        ReverseGeoLocationListener listener = (ReverseGeoLocationListener) params[1];
        GoogleReverseGeoTask task = new GoogleReverseGeoTask(mContext);
        task.setLatitude(pos.latitude);
        task.setLongitude(pos.longitude);
        Location gpsLoc = null;
        try {
            // If the lookup throws or returns null, the exception is printed and gpsLoc ends up
            // null, which leads to the fallback below.
            gpsLoc = task.execute();
            gpsLoc.fullName = UIUtil.formatAddress(null, gpsLoc.city, gpsLoc.state,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (gpsLoc == null) {
            gpsLoc = new Location();
            // Without a geocoded address, the location is shown under a fixed generic name.
            gpsLoc.fullName = "Current Map Location";
        }

        // The coordinates are always set to the tapped position, even when the geocoder returned a
        // location of its own.
        gpsLoc.latitude = pos.latitude;
        gpsLoc.longitude = pos.longitude;
        gpsLoc.accurate = true;
        // 2: location picked from the map
        gpsLoc.source = 2;

        // The location is stored as the app location before the listener hears about it.
        Data.appSession().setLocation(gpsLoc);
        listener.onReverseGeoLocationFound(gpsLoc);
    }

    private String convertCategoryToSearchTerm(String category) {
        // The "All " prefix check is case-sensitive. For example, "All Bars & Pubs" becomes "Bars
        // & Pubs", then "Bars and Pubs", then "Bars_and_Pubs", and finally "browse_bars_and_pubs".
        // Any other category is returned unchanged.
        if ("All ".regionMatches(0, category, 0, 4)) {
            return "browse_" + category.substring(4).replace("&", "and").replace(" ", "_").toLowerCase();
        } else
            return category;
    }

    private void updateListView(Object... params) {
        // Index 0 holds the listener and index 1 the data, matching the order runTaskUpdateList
        // queues them.
        List<DataBlob> data = (List<DataBlob>) params[1];
        SrpViewModelListener listener = (SrpViewModelListener) params[0];
        listener.onUpdateListView(data);
    }

    private void showDidYouMeanView(Object... params) {
        String searchTerm = (String) params[0];
        SrpViewModelListener listener = (SrpViewModelListener) params[1];
        listener.showDidYouMeanMessage(searchTerm);
    }
    private void showNearbyGasSuggestionBar(Object... params){
        SrpViewModelListener listener = (SrpViewModelListener) params[0];
        listener.showNearByGasSuggestionBar();
    }

    private void showRateMePopUp() {
        DialogTask dt = new DialogTask((Activity) mContext);
        // If another dialog is already showing, the prompt is skipped and no user action is
        // recorded.
        if (dt.isDialogInForeground()) {
            return;
        }
        try {
            dt.setDialog(RateTheAppDialog.class);
            int res = dt.execute();
            // Positive opens this app's store page and records it as rated, and negative records a
            // refusal. Any other result records "may rate later".
            if (res == DialogInterface.BUTTON_POSITIVE) {
                mContext.startActivity(BuildUtil.getStoreIntent(mContext,
                        mContext.getPackageName()));
                Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionRatedTheApp, false, false);
            } else if (res == DialogInterface.BUTTON_NEGATIVE) {
                Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionRefusedToRate, false, false);
            } else {
                Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionMayRateLater, false, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadCallTracking(Object... params) {
        String phNo = (String) params[0];
        String ypId = (String) params[1];
        // Without a ypId nothing is uploaded; a missing phone number is still passed through.
        if (ypId == null)
            return;
        PhoneCallTrackingTask task = new PhoneCallTrackingTask(mContext);
        task.setPhoneNumber(phNo);
        task.setYpId(ypId);
        try {
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void deleteBusinessFromMybook(Object... params) {
        try {
            Business biz = (Business) params[0];
            int position = (Integer) params[1];
            Activity activity = (Activity) mContext;
            DialogTask dt = new DialogTask(activity);
            dt.setDialog(MyBookDeleteBusinessDialog2.class);
            int option = dt.execute();
            // Anything other than the positive button cancels the removal with no change.
            if (option != DialogInterface.BUTTON_POSITIVE)
                return;

            MyBookBusinessesDeleteTask mbTask = new MyBookBusinessesDeleteTask(mContext);
            mbTask.setYpid(biz.impression.ypId);
            mbTask.execute();
            // The local flags change only after the delete task returns without throwing. The
            // broadcasts and the toast come after that.
            biz.inMyBook = false;
            biz.collections = null;
            YPBroadcast.myBookBusinessRemoved(mContext, biz, position);
            YPBroadcast.myBookChanged(mContext);
            runTaskShowToast(UIUtil.formatMybookRemoved(biz).toString());
        } catch (IOException e) {
            showMessageDialog("Uh oh. Minor network issue.");
            e.printStackTrace();
        } catch (Exception e) {
            showMessageDialog("Error. Please try again.");
            e.printStackTrace();
        }
    }

    private void addBusinessToMybook(Object... params) {
        Business biz = (Business) params[0];
        int position = (Integer) params[1];
        try {
            MyBookBusinessesAddTask mbTask = new MyBookBusinessesAddTask(mContext);
            mbTask.setBusiness(biz);
            // The server's response is parsed and only its collections are copied onto the passed
            // business. If anything throws, biz keeps its old state and the user sees no message.
            Business result = Business.parse(mbTask.execute());
            biz.collections = result.collections;
            biz.inMyBook = true;
            // Records the business's ypId in the MIP session as added to MyBook.
            Data.mipSession().setMyBookBusinessAdded(biz.impression.ypId);

            YPBroadcast.myBookBusinessAdded(mContext, biz, position);
            YPBroadcast.myBookChanged(mContext);
            runTaskShowToast(UIUtil.formatMybookAdded(biz.collections).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
