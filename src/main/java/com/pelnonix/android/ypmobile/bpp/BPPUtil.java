/*
 * Static helpers for the business profile screen, each resolving the per-tab BPPViewModel from the
 * tab id of the BPPActivity it is given and then reading or updating that view model's cached
 * Business. Review actions check the business and its current review, then either show a
 * one-button dialog through showAlertDialog or start the review editor intent.
 * insertCurrentUserReviewOnTop and incrementRatingCount rewrite the feed and the rating count that
 * updateAverageRating reads, so the average reflects them only if it runs after both. The
 * remaining methods open the photo gallery, add the business to contacts, decide whether the Uber
 * and more-info buttons appear, and pick the profile activity class for the bottom-navigation tab.
 */
package com.pelnonix.android.ypmobile.bpp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessPhoto;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Image;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.data.RatingAttribute;
import com.pelnonix.android.ypmobile.data.Review;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.intent.PhotoGalleryViewIntent;
import com.pelnonix.android.ypmobile.intent.WriteReviewIntent;
import com.pelnonix.android.ypmobile.util.ContactAccessor;
import com.pelnonix.android.ypmobile.util.ReviewRatingUtils;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BPPUtil {

    // Maximum number of reviews kept in the review feed
    private static final int REVIEWS_TAKE = 5;

    /**
     * on user tap of "Write Review" button
     */
    static void onClickWriteReview(Context context) {
        // The context is cast to BPPActivity, so callers must pass that activity; its tab id picks
        // the view model whose business is reviewed.
        Business business = BPPViewModel.getInstance(((BPPActivity) context).getTabId()).getBusiness();
        // A business this user already reviewed gets a dialog with a single "OK" button, which
        // showAlertDialog gives a listener that only cancels the dialog, and the editor is not
        // opened.
        if (business.isReviewedByCurrentUser) {
            showAlertDialog(context, null, context.getString(R.string.current_user_already_reviewed_business),
                    null, null, "OK", null, null, null);
            return;
        }

        WriteReviewIntent writeReviewIntent = new WriteReviewIntent(context);
        writeReviewIntent.setBusiness(business);
        context.startActivity(writeReviewIntent);
    }


    /**
     * opens the review editor with a preset rating
     */
    static void onClickWriteReview(Context context, int rating) {
        // Same check as the overload without a rating; only the preset rating set on the intent
        // differs.
        Business business = BPPViewModel.getInstance(((BPPActivity) context).getTabId()).getBusiness();
        if (business.isReviewedByCurrentUser) {
            showAlertDialog(context, null, context.getString(R.string.current_user_already_reviewed_business),
                    null, null, "OK", null, null, null);
            return;
        }

        WriteReviewIntent writeReviewIntent = new WriteReviewIntent(context);
        writeReviewIntent.setBusiness(business);
        // No range check is made here; the value goes to the intent as given.
        writeReviewIntent.setRating(rating);
        context.startActivity(writeReviewIntent);
    }


    /**
     * opens the review editor for the current user's review
     */
    static void onClickEditReview(Context context) {
        // Nothing happens when the business has no current review, as the whole body is guarded by
        // the null check below.
        Business business = BPPViewModel.getInstance(((BPPActivity) context).getTabId()).getBusiness();
        Review currentUserReview = business.currentReview;
        if (currentUserReview != null) {
            // A suppressed review cannot be edited from here: the user sees a dialog instead of
            // the editor.
            if (currentUserReview.suppressed) {
                showAlertDialog(context, null, context.getString(R.string.current_user_review_suppressed),
                        null, null, "OK", null, null, null);
                return;
            }

            WriteReviewIntent writeReviewIntent = new WriteReviewIntent(context);
            writeReviewIntent.setBusiness(business);
            // The editor opens in edit mode with the existing text, id and rating, the rating
            // narrowed to int by the cast.
            writeReviewIntent.setEditReview(true, currentUserReview.body, currentUserReview.id,
                    (int) currentUserReview.rating);
            if (currentUserReview.ratingAttributes != null) {
                // Convert rating attributes array into map
                Map<Integer, RatingAttribute> RatingAttributesListFromApiResponse =
                        ReviewRatingUtils.convertArrayToMap(currentUserReview.ratingAttributes);
                RatingAttribute[] ratingAttributes =
                        ReviewRatingUtils.getRatingAttributes(business, RatingAttributesListFromApiResponse);
                writeReviewIntent.setRatingAttributes(ratingAttributes);
            }

            if (currentUserReview.linkedImageArray != null && currentUserReview.linkedImageArray.length > 0) {
                // Arrays.asList gives a fixed-size view backed by the review's array, so it is
                // copied into an ArrayList before going to the intent; an empty array is skipped
                // by the check above.
                ArrayList<Image> imageList = new ArrayList<>(Arrays.asList(currentUserReview.linkedImageArray));
                writeReviewIntent.setLinkedImageList(imageList);
            }
            context.startActivity(writeReviewIntent);
        }
    }


    /**
     * on user tap of add to contacts
     */
    static void addToContacts(Context context, Business business) {
        // A new accessor is created on each call and the contact insertion is left to it.
        ContactAccessor contactAccessor = new ContactAccessor(context);
        contactAccessor.addToContact(business);
    }


    /**
     * Builds a dialog that adds the title, the message and each button only when its text is
     * non-empty, with null counting as empty. A button given text but no listener gets a default
     * that just cancels the dialog, so callers here pass only the negative text "OK" and three
     * null listeners to get a plain dismiss button.
     */
    static void showAlertDialog(Context context, String title, String message, String positiveButton,
                                String neutralButton, String negativeButton,
                                DialogInterface.OnClickListener positiveClickListener,
                                DialogInterface.OnClickListener neutralClickListener,
                                DialogInterface.OnClickListener negativeClickListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            alertDialogBuilder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            alertDialogBuilder.setMessage(message);
        }
        // Cancelable, so the back key dismisses the dialog even when no button is shown.
        alertDialogBuilder.setCancelable(true);

        if (!TextUtils.isEmpty(positiveButton)) {
            if (positiveClickListener != null) {
                alertDialogBuilder.setPositiveButton(positiveButton, positiveClickListener);
            } else {
                alertDialogBuilder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
            }
        }
        if (!TextUtils.isEmpty(neutralButton)) {
            if (neutralClickListener != null) {
                alertDialogBuilder.setNeutralButton(neutralButton, neutralClickListener);
            } else {
                alertDialogBuilder.setNeutralButton(neutralButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
            }
        }
        if (!TextUtils.isEmpty(negativeButton)) {
            if (negativeClickListener != null) {
                alertDialogBuilder.setNegativeButton(negativeButton, negativeClickListener);
            } else {
                alertDialogBuilder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
            }
        }
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * insert current user review on top of review feed
     */
    static void insertCurrentUserReviewOnTop(Review[] reviews, Review newReview, Context context) {
        // Builds a new feed of at most REVIEWS_TAKE reviews with newReview first, followed by the
        // earlier reviews in order, minus any flagged as the current user's or written by the
        // signed-in user's profile id, so an older copy of this user's review is not shown twice.
        // Example: with a limit of five and six old reviews where the second is the user's, the
        // feed becomes the new review plus old reviews one, three, four and five. The result
        // replaces the business's reviews in the view model.
        ArrayList<Review> reviewFeed = new ArrayList<>(REVIEWS_TAKE);
        User user = Data.appSession().getUser();
        reviewFeed.add(0, newReview);
        int reviewCount = 1;
        if (reviews != null) {
            // Stops at the end of the old array or as soon as the feed is full, whichever comes
            // first.
            for (int i = 0; i < reviews.length && reviewCount < REVIEWS_TAKE; i++) {
                Review currentReview = reviews[i];
                // The null checks guard the author comparison, so without a signed-in user,
                // profile or author id only the currentUser flag filters a review out.
                if (!currentReview.currentUser && !(user != null && user.profile != null && currentReview.authorUserId != null
                        && currentReview.authorUserId.equals(user.profile.userId))) {
                    reviewFeed.add(reviewCount, currentReview);
                    reviewCount++;
                }
            }
        }
        BPPViewModel.getInstance(((BPPActivity) context).getTabId()).setBusinessReviews(reviewFeed.toArray(new Review[reviewFeed.size()]));
    }


    /**
     * Increment ratingCount
     */
    static void incrementRatingCount(Context context) {
        BPPViewModel viewModel = BPPViewModel.getInstance(((BPPActivity) context).getTabId());
        // Writes the count plus one back through the view model onto the cached business.
        viewModel.setRatingCount(viewModel.getBusiness().ratingCount + 1);
    }


    /**
     * Update current average rating
     */
    static void updateAverageRating(Context context) {
        BPPViewModel viewModel = BPPViewModel.getInstance(((BPPActivity) context).getTabId());
        // Recomputes only for counts from one up to REVIEWS_TAKE; a count of zero resets the
        // average to 0.0, and any larger count leaves the stored average untouched.
        if (viewModel.getBusiness().ratingCount > 0 && viewModel.getBusiness().ratingCount <= REVIEWS_TAKE) {
            viewModel.setAverageRating(calculateAverageRating(viewModel.getBusinessReviews(), viewModel.getBusiness().ratingCount, context));
        } else if (viewModel.getBusiness().ratingCount == 0) {
            viewModel.setAverageRating(0.0);
        }

    }


    /**
     * Calculate average rating
     */
    private static Double calculateAverageRating(Review[] reviews, int ratingCount, Context context) {
        // Sums the rating of every review in the feed and divides by ratingCount, not by the feed
        // length: ratings 4, 5 and 3 with a count of 3 give 12 / 3 = 4.0. With no feed, the
        // current user's review rating is used alone and undivided, or 0.0 if there is none. The
        // only caller passes counts above zero, so the division never sees zero.
        Double averageRating = 0.0;
        if (reviews != null) {
            for (Review review : reviews) {
                averageRating += review.rating;
            }
            averageRating = averageRating / ratingCount;
        } else if (BPPViewModel.getInstance(((BPPActivity) context).getTabId()).getBusiness().currentReview != null) {
            averageRating += BPPViewModel.getInstance(((BPPActivity) context).getTabId()).getBusiness().currentReview.rating;
        }
        return averageRating;
    }


    /**
     * launches photo gallery activity
     */
    static void launchPhotoGalleryActivity(Activity activity, int requestCode) {
        Business business = BPPViewModel.getInstance(((BPPActivity) activity).getTabId()).getBusiness();
        PhotoGalleryViewIntent photoGalleryViewIntent = new PhotoGalleryViewIntent(activity);
        photoGalleryViewIntent.setFromProfile(false);
        photoGalleryViewIntent.setIsPrivate(false);
        BusinessPhoto[] businessPhotoArray = business.mediaData.mdPhotos;
        if (businessPhotoArray != null) {
            // Sorts the business's own photo array in place with BusinessPhoto.TagComparator, so
            // the cached business keeps the sorted order, then hands a copy of it to the gallery.
            Arrays.sort(businessPhotoArray, BusinessPhoto.TagComparator);
            ArrayList<BusinessPhoto> photoArrayList = new ArrayList<>(Arrays.asList(businessPhotoArray));
            photoGalleryViewIntent.setBusinessPhotos(photoArrayList);
        }
        photoGalleryViewIntent.setBusinessMediaDataTotal(business.media_total_count);
        if (business.tripAdvisor != null && business.tripAdvisor.images != null) {
            // The TripAdvisor photo total is set only when there is an image array; otherwise the
            // intent is left without it.
            photoGalleryViewIntent.setTripAdvisorPhotoTotal(business.tripAdvisor.images.length);
        }
        photoGalleryViewIntent.setBusiness(business);
        // Started for a result, so the outcome returns to this activity's onActivityResult under
        // requestCode.
        activity.startActivityForResult(photoGalleryViewIntent, requestCode);
    }


    /**
     * shows UBER icon for getting ride from BPP
     */
    public static boolean showUber(Business business, Context context) {
        // Returns true only when the business is mappable and not suppressed for Uber, Uber is
        // available to the session, location is enabled, and a known distance lies from 0 to 100
        // inclusive.
        boolean showUber = false;

        // Don't set up the Uber button for businesses that don't want it
        if (!business.mappable) return showUber;
        if (business.suppressUber) return showUber;
        // Don't show the Uber button if Uber is not available.
        if (!Data.appSession().isUberAvailable()) return showUber;
        // User has disabled location in settings
        if (!AppUtil.isLocationEnabled(context)) return showUber;
        // Distance stays negative if the user's location is unknown
        double distance = -1;

        Location sessionLocation = Data.appSession().getLocation();
        // The session location is used only when its source field is 0; otherwise the last device
        // location is tried, and if neither applies the distance stays -1 and the button is
        // hidden.
        if (sessionLocation != null && sessionLocation.source == 0) {
            // Distance from the business to the session location
            distance = UIUtil.calculateDistance(business, new LatLng(sessionLocation.latitude, sessionLocation.longitude));
        } else if (Data.appSession().getLastDeviceLocation() != null) {
            // Otherwise distance from the business to the last known device location
            android.location.Location lastDeviceLocation = Data.appSession().getLastDeviceLocation();
            distance = UIUtil.calculateDistance(business, new LatLng(lastDeviceLocation.getLatitude(), lastDeviceLocation.getLongitude()));
        }
        // Both bounds are inclusive: 0 and 100 pass, 100.5 fails, and the -1 of an unknown
        // location fails.
        if (!(distance < 0) && !(distance > 100)) {
            showUber = true;
        }
        return showUber;
    }

    /**
     * Each branch only sets the flag to true, so the chain acts as an OR over content checks and
     * its order only decides which check ends the evaluation. The button shows for a slogan, a
     * first logo with an image path, a banner or print ad, TripAdvisor awards, a bbb_grade, social
     * networks on an "advertiser" listing, any of several description details, or any of several
     * feature fields. A null business returns false.
     */
    static boolean showMoreInfoActionButton(Context context) {
        Business currentBusiness = BPPViewModel.getInstance(((BPPActivity) context).getTabId()).getBusiness();
        boolean showAdditionalHeaderButtons = false;
        if (currentBusiness == null) return false;
        if (currentBusiness.description != null && currentBusiness.description.slogan != null) {
            showAdditionalHeaderButtons = true;
        } else if (currentBusiness.logos != null && currentBusiness.logos.mdPhotos != null && currentBusiness.logos.mdPhotos.length > 0 && currentBusiness.logos.mdPhotos[0].fullImagePath != null) {
            showAdditionalHeaderButtons = true;
        } else if (currentBusiness.bannerImage != null || currentBusiness.printAd != null) {
            showAdditionalHeaderButtons = true;
        } else if (currentBusiness.tripAdvisor != null && currentBusiness.tripAdvisor.tripAdvAwardCount > 0) {
            showAdditionalHeaderButtons = true;
        } else if (currentBusiness.features != null && currentBusiness.features.bbb_grade != null) {
            showAdditionalHeaderButtons = true;
        } else if (currentBusiness.features != null && currentBusiness.features.social_networks != null
                && currentBusiness.features.social_networks.length > 0 && currentBusiness.listingType.equalsIgnoreCase("advertiser")) {
            showAdditionalHeaderButtons = true;
        } else if (currentBusiness.description != null && (currentBusiness.description.email != null
                || currentBusiness.description.payment != null
                || currentBusiness.description.locationDescription != null
                || currentBusiness.description.generalInfo != null
                || currentBusiness.description.languagesSpoken != null
                || ((currentBusiness.description != null) && currentBusiness.description.services != null)
                || (currentBusiness.description.amenities != null && currentBusiness.description.amenities.length > 0))) {
            showAdditionalHeaderButtons = true;
        } else if (currentBusiness.features != null && (currentBusiness.features.business_history != null
                && currentBusiness.features.business_history.length > 0 && currentBusiness.listingType.equalsIgnoreCase("advertiser")
                || currentBusiness.features.alcohol != null
                || currentBusiness.features.ambiance != null
                || currentBusiness.features.cuisine != null
                || currentBusiness.features.attire_type != null
                || currentBusiness.features.features != null
                || currentBusiness.features.food_service != null
                || currentBusiness.features.parking != null
                || currentBusiness.features.seating != null
                || currentBusiness.features.wheelchair_accessible != null)) {
            showAdditionalHeaderButtons = true;
        }

        return showAdditionalHeaderButtons;
    }

    public static Class<?> getBPPActivity() {
        Class<?> bppActivity = BPPActivity.class;
        // Maps the current bottom-navigation id to the profile activity class for that tab;
        // favorites and any unmatched id fall back to BPPActivity.
        switch (Data.appSession().getCurrentBottomNavId()) {
            case R.id.action_search:
                bppActivity = SearchBPPActivity.class;
                break;
            case R.id.action_coupon:
                bppActivity = CouponBPPActivity.class;
                break;
            case R.id.action_mystuff:
                bppActivity = MyStuffBPPActivity.class;
                break;
            case R.id.action_home:
                bppActivity = HomeBPPActivity.class;
                break;
            case R.id.action_favorites:
                bppActivity = BPPActivity.class;
                break;
        }
        return bppActivity;
    }
}
