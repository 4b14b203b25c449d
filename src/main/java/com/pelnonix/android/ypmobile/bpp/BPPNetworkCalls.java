/*
 * Runs the blocking network requests for the business page and writes every result into the
 * per-tab BPPViewModel picked by the calling BPPActivity's tab id. Each method builds a task, adds
 * the signed-in user's access token where needed and calls execute(). It then stores the result or
 * keeps the previous value when the call throws. As the methods block until the task returns, they
 * run on a background thread, as BusinessNearByFcLoader does for the related lists.
 */
package com.pelnonix.android.ypmobile.bpp;

import android.content.Context;
import android.text.TextUtils;

import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessSearchResult;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.MediaData;
import com.pelnonix.android.ypmobile.data.Review;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.data.UserReviewsResult;
import com.pelnonix.android.ypmobile.exception.HttpTaskResponseException;
import com.pelnonix.android.ypmobile.task.BusinessAlsoClickedTask;
import com.pelnonix.android.ypmobile.task.BusinessDetailsTask;
import com.pelnonix.android.ypmobile.task.BusinessMediaTask;
import com.pelnonix.android.ypmobile.task.BusinessNearByTask;
import com.pelnonix.android.ypmobile.task.BusinessReviewsTask;
import com.pelnonix.android.ypmobile.task.UserProfileTask;
import com.pelnonix.android.ypmobile.task.UserReviewsTask;
import com.pelnonix.android.ypmobile.util.UIUtil;

import java.net.UnknownHostException;

public class BPPNetworkCalls {

    private BPPNetworkCalls() {
    }

    /**
     * Single shared instance, created on the first getInstance call; it holds no state of its own.
     */
    private static BPPNetworkCalls instance;

    public static BPPNetworkCalls getInstance() {
        if (instance == null) {
            instance = new BPPNetworkCalls();
        }
        return instance;
    }

    // ----------------------------------------------------------------------
    // DATA LOADING METHODS (THE MODEL)
    // ----------------------------------------------------------------------

    // Loads the Business object via network call
    void downloadBusinessDetails(Context context, String id, boolean incrementImpressionCount,
                                 String listingtype) {
        if (id == null) {
            return;
        }

        Business business = null;
        String error = null;
        BusinessDetailsTask task;
        BPPViewModel bppViewModel = BPPViewModel.getInstance(((BPPActivity)context).
                getTabId());

        // The flag only selects the task constructor that also counts an impression.
        if (incrementImpressionCount) {
            task = new BusinessDetailsTask(context, id, true);
        } else {
            task = new BusinessDetailsTask(context, id);
        }
        // Related coupons are requested for a null, empty or "free" listing type.
        if (TextUtils.isEmpty(listingtype)|| "free".equals(listingtype))
            task.setRelatedCoupons();

        User user = Data.appSession().getUser();
        if (user != null && user.isSignedInToYP()) {
            // An unverified profile is refreshed first; if the refresh fails or returns null, the
            // old profile is kept and the details call goes ahead.
            if (!user.profile.verified) {
                // call a synchronous task to refresh user profile info
                UserProfileTask userProfileTask = new UserProfileTask(context);
                userProfileTask.setAccessToken(user.accessToken);
                try {
                    UserProfile profile = userProfileTask.execute();
                    if (profile != null) {
                        user.profile = profile;
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            task.setAccessToken(user.accessToken);
        }

        // Cleared before the request so an error from an earlier call does not remain after a
        // success.
        bppViewModel.setNetworkError(null);
        try {
            business = task.execute();
            // A business without an impression id gets a locally generated one, so later logging
            // has an id.
            if (business.impression.impressionId == null) {
                String uniqueID = AppUtil.generateUniqueAppId(context);
                business.impression.impressionId = uniqueID;
            }
        } catch (UnknownHostException e) {
            error = "network";
        } catch (HttpTaskResponseException e) {
            error = "no_results";
        } catch (Exception e) {
            e.printStackTrace();
            error = "misc";
        }

        if (error != null) {
            bppViewModel.setNetworkError(error);
        } else {
            bppViewModel.setBusiness(business);
        }
    }

    /**
     * The action selects the path. After a review is written or edited, this user's review for the
     * business is fetched. Any other action fetches the business's first 5 reviews.
     */
    void downloadReviews(Context context, String id, String action) {
        BPPViewModel bppViewModel = BPPViewModel.getInstance(((BPPActivity)context).
                getTabId());

        if (action != null && (action.equals("com.pelnonix.android.REVIEW_WRITTEN") ||
                action.equals("com.pelnonix.android.REVIEW_EDITED"))) {
            UserReviewsTask task = new UserReviewsTask(context);
            User user = Data.appSession().getUser();
            if (user != null) {
                task.setUserId(user.profile.userId);
            }
            task.setYpId(id);

            try {
                UserReviewsResult result = task.execute();
                // The first returned review becomes the current review; an exception clears it
                // instead.
                if (result != null && result.reviews != null && result.reviews[0] != null) {
                    bppViewModel.setCurrentReview(result.reviews[0]);
                }
            } catch (Exception e) {
                bppViewModel.setCurrentReview(null);
                e.printStackTrace();
            }

            // The current review's author name, id and profile are refreshed from the user's
            // profile; a failed refresh leaves them unchanged.
            if (user != null && bppViewModel.getBusiness().currentReview != null) {
                // call a synchronous task to refresh user profile info
                UserProfileTask userProfileTask = new UserProfileTask(context);
                userProfileTask.setAccessToken(user.accessToken);
                try {
                    UserProfile profile = userProfileTask.execute();
                    if (profile != null) {
                        Review currentReview = bppViewModel.getBusiness().currentReview;
                        currentReview.authorName = profile.displayName;
                        currentReview.authorUserId = profile.userId;
                        currentReview.userProfile = profile;
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            BusinessReviewsTask task = new BusinessReviewsTask(context, id);
            task.setLimit(5);

            User user = Data.appSession().getUser();
            if (user != null) {
                task.setAccessToken(user.accessToken);
            }

            try {
                // On failure the previously stored reviews stay in the view model.
                bppViewModel.setBusinessReviews(task.execute().reviews);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the first 8 media items (offset 0) into the business in the view model, with a total
     * count of 0 when the task returns null.
     */
    void downloadMediaData(Context context, String id) {
        BPPViewModel bppViewModel = BPPViewModel.getInstance(((BPPActivity)context).
                getTabId());
        BusinessMediaTask task = new BusinessMediaTask(context, id);
        task.setOffset(0);
        task.setLimit(8);

        try {
            Business business = bppViewModel.getBusiness();
            MediaData data = task.execute();
            business.mediaData = data;
            if(data != null) {
                business.media_total_count = data.totalCount;
            } else {
                business.media_total_count = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the "also clicked" businesses for the given ids; the token is only sent for a user
     * signed in to the service.
     */
    void downloadAlsoClicked(Context context, String[] ids) {
        BPPViewModel bppViewModel = BPPViewModel.getInstance(((BPPActivity)context).
                getTabId());
        BusinessAlsoClickedTask task = new BusinessAlsoClickedTask(context);
        task.setIds(ids);

        User user = Data.appSession().getUser();
        if (user != null && user.isSignedInToYP()) {
            task.setAccessToken(user.accessToken);
        }

        try {
            BusinessSearchResult result = task.execute();
            // A failed request leaves the previous search result in place.
            bppViewModel.setBusinessSearchResult(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches around the business's coordinates, excluding the business itself by its id, with
     * its heading as search term.
     */
    public void downloadNearBy(Context context, Business business) {
        BPPViewModel bppViewModel = BPPViewModel.getInstance(((BPPActivity)context).
                getTabId());
        BusinessNearByTask task = new BusinessNearByTask(context);
        task.setLocation(business.latitude, business.longitude);
        task.setExcludeId(business.impression.ypId);

        String heading = UIUtil.getBusinessHeading(business);
        // A business with no heading falls back to "Restaurant" as the search term.
        heading = heading == null ? "Restaurant" : heading;

        task.setSearchTerm(heading);
        User user = Data.appSession().getUser();
        if (user != null && user.isSignedInToYP()) {
            task.setAccessToken(user.accessToken);
        }
        try {
            BusinessSearchResult result = task.execute();
            bppViewModel.setBusinessSearchResult(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
