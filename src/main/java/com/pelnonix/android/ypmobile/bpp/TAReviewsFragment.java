/*
 * Builds up to five generic Review objects from the business's TripAdvisor reviews in onCreate,
 * then adds one ReviewListItem per review to the inflated layout in onViewCreated. Each row's view
 * id is its list index, so the shared click listener passes that index to viewReview, which opens
 * ReviewDetailIntent with the converted list. The "see more" link appears only when the
 * TripAdvisor review count exceeds five, and it opens a web view at the TripAdvisor reviews URL.
 * The business comes from the "business_object" argument, so the fragment must be given an
 * arguments bundle before onCreate runs.
 */
package com.pelnonix.android.ypmobile.bpp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Review;
import com.pelnonix.android.ypmobile.data.TripAdvReview;
import com.pelnonix.android.ypmobile.data.TripAdvisor;
import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.intent.ReviewDetailIntent;
import com.pelnonix.android.ypmobile.intent.WebViewIntent;
import com.pelnonix.android.ypmobile.log.BPPLogging;
import com.pelnonix.android.ypmobile.view.ReviewListItem;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;

public class TAReviewsFragment extends Fragment {

    /**
     * Read once in onCreate and then used by the view setup and both click paths.
     */
    private Business mBusiness;
    /**
     * Replaced in onAttach and cleared in onDetach, so viewReview only has a context while the
     * fragment is attached.
     */
    private Context mContext;
    /**
     * Holds at most five converted reviews; the fragment is retained, so the list survives
     * orientation changes while the view is rebuilt from it.
     */
    private ArrayList<Review> taReviews;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //this forces the non recreation of fragments during orientation changes
        this.setRetainInstance(true);
        // getArguments() must be non-null here, but the business inside it may be null, which the
        // check below allows for.
        mBusiness = getArguments().getParcelable("business_object");
        mContext = getActivity();
        taReviews = new ArrayList<Review>();


        //handle tripadvisor ratings
        if (mBusiness != null &&
                mBusiness.tripAdvisor != null &&
                mBusiness.tripAdvisor.reviews != null) {

            // Only the first five reviews are kept: with eight reviews, indices 0 to 4 are
            // converted and the loop breaks at i = 5.
            for (int i=0; i<mBusiness.tripAdvisor.reviews.length; i++){
                if(i < 5){

                    Review mReview = new Review();
                    // The index is passed so the converted review records its position.
                    convertToBusinessReview(mBusiness.tripAdvisor.reviews[i],mReview,i);
                    taReviews.add(mReview);
                }else{
                    break;
                }
            }
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ta_reviews, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every new view, so a retained fragment repopulates its fresh layout from the
        // existing taReviews list.
        setReviewResults(taReviews,view);
        view.setTag("TAREVIEW");
    }

    private void setReviewResults(ArrayList<Review> reviewList, View view) {

        LinearLayout reviewLayout = (LinearLayout)view.findViewById(R.id.business_mip_reviews_list);
        reviewLayout.setVisibility(View.VISIBLE);
        ReviewListItem item;
        for (int i=0; i<reviewList.size(); i++) {
            item = new ReviewListItem(getActivity());
            // Source 1 is used for the TripAdvisor list here, while YPReviewsFragment uses 0.
            item.setReviewSource(1);
            item.setData(reviewList.get(i));
            // The id is the row's list index, which onClick passes on as the review position.
            item.setId(i);
            item.setTag(reviewList.get(i).id);
            item.setOnClickListener(getOnClickListener());

            reviewLayout.addView(item);


        }

        TextView seeMoreReviews = (TextView) view.findViewById(R.id.bpp_ta_see_more_reviews);

        // More than five reviews in total means some are not in the list, so the link to the full
        // set is shown.
        if (mBusiness.tripAdvisor != null && mBusiness.tripAdvisor.reviewCount > 5) {
            seeMoreReviews.setVisibility(View.VISIBLE);
            seeMoreReviews.setOnClickListener(getOnClickListener());
        }else{
            seeMoreReviews.setVisibility(View.GONE);
        }

    }

    /**
     * One listener serves both the rows and the "see more" link, told apart by view id.
     */
    private View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v){
                if(v.getId() == R.id.bpp_ta_see_more_reviews) {
                    launchTAWebView();
                    BPPLogging.getInstance().logClick(getContext(), v.getId(), mBusiness);
                }else{
                    viewReview(v.getId());
                }
            }
        };
    }

    private void launchTAWebView(){
        WebViewIntent webView = new WebViewIntent(getContext());
        TripAdvisor ta = mBusiness.tripAdvisor;
        if(ta != null) {
            // Without TripAdvisor data, the URL falls back to the ta_web_url string resource.
            webView.setUrl(ta.reviewsUrl);
        }else{
            webView.setUrl(getResources().getString(R.string.ta_web_url));
        }
        webView.setTitle(getResources().getString(R.string.mip_trip_advisor_reviews_webview_title));
        getContext().startActivity(webView);
    }
    private void viewReview(int position) {
        int reviewCount = 0;
        ReviewDetailIntent rdi =  new ReviewDetailIntent(mContext);
        rdi.setBusiness(mBusiness);
        TripAdvisor ta = mBusiness.tripAdvisor;
        if(ta != null) {
            // The count comes from the reviews array length, not the reviewCount field.
            reviewCount = ta.reviews.length;
        }
        rdi.setReviews(taReviews);
        // The total is capped at five to match the converted list: 12 reviews give 5, and 3 give
        // 3.
        if(reviewCount > 5){
            rdi.setReviewsTotal(5);
        }else{
            rdi.setReviewsTotal(reviewCount);
        }

        rdi.setReviewSource(1);
        rdi.setReviewPosition(position);

        startActivity(rdi);
    }

    //convert tripAdvisor reviews to generic reviews
    private void convertToBusinessReview(TripAdvReview tripreview, Review newReview, int index){
        // With a null input, newReview keeps its default fields, yet the caller still adds it to
        // the list.
        if(tripreview != null  && newReview != null){
            UserProfile user = new UserProfile();
            // The chained assignment gives the profile's display name and the review's author name
            // the same userName.
            String reviewName = user.displayName = tripreview.userName;
            user.avatarUrl = tripreview.avatarUrlLarge;
            newReview.userProfile = user;
            newReview.authorName = reviewName;
            newReview.body = tripreview.text;
            newReview.createdAt = tripreview.publishedDate;
            newReview.rating = Double.valueOf(tripreview.rating);
            newReview.subject = tripreview.title;
            // authorUserId receives the review's position (0 to 4), not an account id.
            newReview.authorUserId = String.valueOf(index);


        }

    }


}
