/*
 * Shows the business's own reviews: onCreate copies its review array into ypReviews, and
 * setupYPReviews fills the view with an overall rating row, an empty-state layout or one row per
 * review. The rating row is hidden when TripAdvisor reviews exist or when there are no ratings.
 * updateReviews swaps in a new Business and reruns setupYPReviews on the saved root view, so it
 * needs onCreateView to have run first. Tapping a row opens review detail at that row's index
 * through the activity's startActivityForResult with request code 0.
 */
package com.pelnonix.android.ypmobile.bpp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Review;
import com.pelnonix.android.ypmobile.data.TripAdvisor;
import com.pelnonix.android.ypmobile.intent.ReviewDetailIntent;
import com.pelnonix.android.ypmobile.view.ReviewListItem;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.Arrays;

public class YPReviewsFragment extends Fragment {

    private Business mBusiness;
    private Context mContext;
    private ArrayList<Review> ypReviews;
    /**
     * The root view is saved for updateReviews; it is null until onCreateView runs.
     */
    private View mView;
    /**
     * Set only in onCreate, so updateReviews keeps the first business's TripAdvisor state when
     * deciding whether the rating row shows.
     */
    private boolean mTripAdvisorReviewsAvailable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //this forces the non recreation of fragments during orientation changes
        this.setRetainInstance(true);
        // mBusiness is dereferenced below without a check, so the argument must hold a business.
        mBusiness = getArguments().getParcelable("business_object");
        mContext = getActivity();

        if (mBusiness.reviews != null) {
            // The array is copied into a resizable ArrayList, and a missing array becomes an empty
            // list.
            ypReviews = new ArrayList<>(Arrays.asList(mBusiness.reviews));
        } else {
            ypReviews = new ArrayList<>();
        }
        TripAdvisor tripAdvisor = mBusiness.tripAdvisor;
        // A TripAdvisor object with a zero count counts as having no TripAdvisor reviews.
        if(tripAdvisor != null && tripAdvisor.reviewCount > 0){
            mTripAdvisorReviewsAvailable = true;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_yp_reviews, container, false);

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupYPReviews(view);
        view.setTag("YPREVIEW");
    }


    public void setupYPReviews(View view){
        // With ratingCount 0 the row is hidden; with 3 ratings and no TripAdvisor reviews it shows
        // the average and "3 Reviews".
        if (mTripAdvisorReviewsAvailable || mBusiness.ratingCount <= 0) {
            view.findViewById(R.id.business_mip_overall_rating_row).setVisibility(View.GONE);
            view.findViewById(R.id.bottom_divider).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.business_mip_overall_rating_row).setVisibility(View.VISIBLE);
            RatingBar bar = (RatingBar) view.findViewById(R.id.business_mip_overall_rating);
            bar.setRating((float) mBusiness.averageRating);
            // Clearing secondary progress leaves only the primary rating drawn on the bar.
            bar.setSecondaryProgress(0);

            TextView reviewCount = (TextView) view.findViewById(R.id.business_mip_overall_rating_count);
            int count = mBusiness.ratingCount;
            // A count of exactly 1 takes the singular form, "1 Review".
            if (count > 1)
                reviewCount.setText(String.format("%d Reviews", count));
            else
                reviewCount.setText(String.format("%d Review", count));

            view.findViewById(R.id.bottom_divider).setVisibility(View.VISIBLE);

        }

        if(ypReviews.size() == 0) {
            view.findViewById(R.id.no_reviews_layout).setVisibility(View.VISIBLE);

        }else{
            view.findViewById(R.id.no_reviews_layout).setVisibility(View.GONE);
        }
        if (ypReviews.size() > 0) {
            setReviewResults(ypReviews, view);
        } else {
            // An empty list hides the list container and leaves only the no-reviews layout.
            view.findViewById(R.id.business_mip_reviews_list).setVisibility(View.GONE);
        }
    }

    private void setReviewResults(ArrayList<Review> reviewList, View view) {

        LinearLayout reviewLayout = (LinearLayout) view.findViewById(R.id.business_mip_reviews_list);
        reviewLayout.setVisibility(View.VISIBLE);
        // Clearing the list is needed because updateReviews reruns this on the same view; without
        // it, rows would be added twice.
        reviewLayout.removeAllViews();
        ReviewListItem item;
        for (int i = 0; i < reviewList.size(); i++) {
            item = new ReviewListItem(getActivity());
            item.showYourReview(true);
            item.setBusinessName(mBusiness.name);
            item.setData(reviewList.get(i));
            // The id is the row's list index, which the click listener passes as the review
            // position.
            item.setId(i);
            item.setTag(reviewList.get(i).id);
            item.setOnClickListener(getOnClickListener());
            reviewLayout.addView(item);
        }
    }


    /**
     * This needs mView to be set, meaning onCreateView has already run.
     */
    public void updateReviews(Business business){
        mBusiness = business;
        if (business.reviews != null) {
            ypReviews = new ArrayList<>(Arrays.asList(business.reviews));
        } else {
            ypReviews = new ArrayList<>();
        }
        setupYPReviews(mView);
    }


    private View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewReview(v.getId());
            }
        };
    }

    private void viewReview(int position) {
        ReviewDetailIntent intent =  new ReviewDetailIntent(mContext);
        intent.setBusiness(mBusiness);
        intent.setReviews(ypReviews);
        // The total comes from ratingCount, which can differ from the number of reviews in the
        // list.
        intent.setReviewsTotal(mBusiness.ratingCount);
        intent.setReviewSource(0);
        intent.setReviewPosition(position);
        // Started through the host activity, so any result goes to the activity, not to this
        // fragment.
        getActivity().startActivityForResult(intent, 0);
    }


}
