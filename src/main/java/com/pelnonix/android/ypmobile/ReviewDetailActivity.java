/*
 * Shows reviews one per page in a swipeable pager. They are either a user's reviews (profile
 * mode), a business's reviews, or a single review fetched by id. All modes share m_Reviews, whose
 * index is the pager position, plus the m_offset and m_totalReviewsAvailable counters. While fewer
 * reviews are loaded than exist, the pager adds a loading page, and selecting it fetches the next
 * page. Helpful votes are applied to the page and model first, then sent, and rolled back if the
 * call fails. Edits, deletions and local broadcasts change m_Reviews, refresh the pager and copy
 * the new state into m_resultIntent for the caller.
 */
package com.pelnonix.android.ypmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.task.DialogTask;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.bpp.BPPUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessReviewsResult;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Image;
import com.pelnonix.android.ypmobile.data.RatingAttribute;
import com.pelnonix.android.ypmobile.data.Review;
import com.pelnonix.android.ypmobile.data.TripAdvReview;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.data.UserReviewsResult;
import com.pelnonix.android.ypmobile.dialog.AboutVerifyAccountDialog;
import com.pelnonix.android.ypmobile.dialog.DeleteReviewDialog;
import com.pelnonix.android.ypmobile.dialog.ResendEmailConfirmationDialog;
import com.pelnonix.android.ypmobile.enums.ToolbarMenuItem;
import com.pelnonix.android.ypmobile.intent.BPPIntent;
import com.pelnonix.android.ypmobile.intent.PhotoDetailIntent;
import com.pelnonix.android.ypmobile.intent.ProfileIntent;
import com.pelnonix.android.ypmobile.intent.WebViewIntent;
import com.pelnonix.android.ypmobile.intent.WriteReviewIntent;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.me.UserPhotoGridAdapter;
import com.pelnonix.android.ypmobile.task.BusinessDetailsTask;
import com.pelnonix.android.ypmobile.task.BusinessReviewsTask;
import com.pelnonix.android.ypmobile.task.DeleteUserReviewTask;
import com.pelnonix.android.ypmobile.task.GetReviewByReviewId;
import com.pelnonix.android.ypmobile.task.ReviewDetailActionActivityTask;
import com.pelnonix.android.ypmobile.task.SubmitHelpfulVoteForReviewTask;
import com.pelnonix.android.ypmobile.task.UserProfileTask;
import com.pelnonix.android.ypmobile.task.UserReviewsTask;
import com.pelnonix.android.ypmobile.task.login.JoinLandingActivityTask;
import com.pelnonix.android.ypmobile.util.LocalStorageUtil;
import com.pelnonix.android.ypmobile.util.PhotoList;
import com.pelnonix.android.ypmobile.util.PhotoUtil;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.android.ypmobile.view.BusinessCardView;
import com.pelnonix.android.ypmobile.view.ButtonDrawableAligned;
import com.pelnonix.android.ypmobile.view.CircularNetworkImageView;
import com.pelnonix.android.ypmobile.view.RatingAttributeItemDisplayView;
import com.pelnonix.android.ypmobile.view.YPViewPager;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.map.HashedMap;
import org.json.JSONObject;

/**
 * Numbered work goes through execBG/execUI with a task id, and runTask maps each id to one
 * runTask* method. Task ids therefore act as the contract between click handlers, broadcasts and
 * the worker methods below. For example, 5 downloads a page, 6 appends it, 10 sends a vote, 20
 * reverts it and 3 refreshes the pager.
 */
public class ReviewDetailActivity extends YPContainerActivity implements View.OnClickListener, ViewPager.OnPageChangeListener
{
    /**
     * Number of reviews that exist, not the number loaded. getCount compares it with
     * m_Reviews.size() to decide whether a trailing loading page is needed. In single-review mode
     * it stays -1 unless source 1 overrides it, so size < -1 is false and no loading page appears.
     */
    private int m_totalReviewsAvailable = -1;
    /**
     * Count of reviews already loaded into m_Reviews. instantiateItem serves a loading page for
     * any position at or past it, and onPageSelected uses it to trigger the next download.
     * Insertions and deletions adjust it together with m_totalReviewsAvailable so both stay
     * aligned.
     */
    int m_offset;
    /**
     * Read from the "reviewSource" extra, defaulting to 0. Source 0 enables helpful voting, the
     * trusted icon, the overflow menu and the "From X" attribution. Source 1 switches to the
     * reviewer data held on m_business.tripAdvisor.
     */
    private int m_reviewSource;
    /**
     * Chooses addUserReviewToItem over addBusinessReviewToItem and UserReviewsTask over
     * BusinessReviewsTask. It also decides whether header taps open the business or the reviewer's
     * profile.
     */
    boolean m_fromProfile;
    boolean m_isPrivate;
    private Business m_business;
    private UserProfile m_profile;
    private ArrayList<Review> m_Reviews;
    /**
     * Collects the extras returned to the caller, such as the updated list, the total count and
     * the action and swap flags. Each change that the caller must see calls setResult(RESULT_OK,
     * m_resultIntent) again.
     */
    private Intent m_resultIntent;
    /**
     * When non-empty, the screen is in single-review mode: the title drops the "n of total"
     * counter and edits go through a fresh business lookup.
     */
    private String m_ReviewId;
    /**
     * Set when a reviewer profile is opened from the header. onResume then clears it and refetches
     * the current review so vote and follow state changed elsewhere show up.
     */
    boolean m_refreshCurrentReview;
    /**
     * Set when login was started from the helpful button. onResume clears it and replays the vote
     * for the current page once the user is back.
     */
    private boolean m_userLoginScreenHelpfulButton;
    private Toolbar mToolbar;
    private View mToolbarView;
    private String mToolbarTitle;
    /**
     * Maps a review id to the layout and position of the page last bound for that review. Vote
     * handlers use it to repaint a page by id. Entries are overwritten on each rebind and cleared
     * only in onCreate, so a lookup may return the layout of a page that has already been
     * destroyed.
     */
    private Map<String, Object> m_reviewIdInternalDataMap = new HashedMap<>();
    private ReviewBroadcastReceiver m_receiver;

    private YPViewPager m_viewPager;
    private ReviewDetailsPageAdapter mReviewDetailsPageAdapter;

    /**
     * Per-review handle on the most recently inflated page layout and its pager position.
     * updateFooterButtons uses the position to find the review in m_Reviews.
     */
    private class ReviewDetailInternalData
    {
        private RelativeLayout layout;
        private int position;
    }

    /**
     * Binds each pager position to either a loading page or a review page. Since getItemPosition
     * returns POSITION_NONE, every notifyDataSetChanged rebuilds all live pages from m_Reviews.
     */
    private class ReviewDetailsPageAdapter extends PagerAdapter
    {
        private Context mContext;
        private int mColumns, mItemSize;

        ReviewDetailsPageAdapter(Context pContext)
        {
            mContext = pContext;
        }

        /**
         * Fits as many columns of the base image size as the screen allows, then spreads the
         * leftover pixels over the columns. Example: a 1080 px screen where 20 dp and 84 dp
         * convert to 60 px and 252 px gives 1020 px of room. That is 4 columns with 12 px left
         * over, so mItemSize is 252 + 3 = 255.
         */
        private void calculateLayout()
        {
            int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            int linkedImageListPadding = ViewUtil.convertDp(20, mContext);
            int oldImageWidth = ViewUtil.convertDp(84, mContext);
            int widthForImageView = screenWidth - linkedImageListPadding;
            mColumns = widthForImageView / oldImageWidth;
            mItemSize = oldImageWidth + (widthForImageView % oldImageWidth / mColumns);
        }

        /**
         * The image list travels through the shared PhotoList singleton rather than the intent.
         * Only the total, the start position and the profile flags are set on the intent itself.
         */
        private void openImageGallery(ArrayList<Image> imageList, int position, UserProfile profile, boolean isPrivate)
        {
            PhotoDetailIntent photoDetailIntent = new PhotoDetailIntent(mContext, false);
            photoDetailIntent.setFromReview(true);
            photoDetailIntent.setUserProfile(profile);
            photoDetailIntent.setIsPrivate(isPrivate);
            PhotoList.getInstance().images = imageList;
            photoDetailIntent.setImagesTotal(imageList.size());
            photoDetailIntent.setImagePosition(position);
            startActivity(photoDetailIntent);
        }

        /**
         * One extra page is added while more reviews exist than are loaded. Example: 10 loaded of
         * 25 gives 11 pages, the last one a loading page. Once everything is loaded, the count
         * equals the list size.
         */
        @Override
        public int getCount()
        {
            return m_Reviews.size() < m_totalReviewsAvailable ? m_Reviews.size() + 1 : m_Reviews.size();
        }

        /**
         * Fills a profile-mode page. Each review carries its own business, shown in a business
         * card instead of the reviewer header, and the helpful footer is wired through the id map.
         */
        private void addUserReviewToItem(ViewGroup layout, final int position)
        {
            final Review review = m_Reviews.get(position);
            User user = Data.appSession().getUser();

            // setupLocalReviewWarning decides by itself whether the warning is visible. Here it is
            // only called for the user's own reviews: when flagged currentUser, or when authored
            // by a signed-in user whose profile is not verified.
            if (review.currentUser)
            {
                setupLocalReviewWarning(layout, user, review);
            }
            else if (user != null && user.profile != null && review.authorUserId != null && review.authorUserId.equals(user.profile.userId))
            {
                if (!user.profile.verified)
                {
                    setupLocalReviewWarning(layout, user, review);
                }
            }

            // The image grid is sized to its content, so its height is set by hand from the
            // computed rows. It is hidden entirely when the review has no linked images.
            final GridView imagesGrid = (GridView) layout.findViewById(R.id.review_image_grid);

            if (review.linkedImageArray != null && review.linkedImageArray.length > 0)
            {
                // Recomputed on every bind so mColumns and mItemSize are current before the
                // adapter and the layout params use them.
                calculateLayout();
                final ArrayList<Image> imageList = new ArrayList<>(Arrays.asList(review.linkedImageArray));
                UserPhotoGridAdapter adapter = new UserPhotoGridAdapter(mContext, mColumns, mItemSize);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imagesGrid.getLayoutParams();
                // Example: 5 images in 4 columns give (5 + 3) / 4 = 2 rows, so the grid is 2 ×
                // mItemSize tall.
                int rows = (imageList.size() + mColumns - 1) / mColumns;
                params.height = mItemSize * rows;
                imagesGrid.setLayoutParams(params);
                adapter.addImageList(imageList);
                imagesGrid.setNumColumns(mColumns);
                imagesGrid.setColumnWidth(mItemSize);
                imagesGrid.setVisibility(View.VISIBLE);
                imagesGrid.setAdapter(adapter);
                imagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // The gallery gets the activity's profile and private flag, not anything
                        // stored on the review.
                        openImageGallery(imageList, position, m_profile, m_isPrivate);
                    }
                });
            }
            else
            {
                imagesGrid.setVisibility(View.GONE);
            }

            if (review.subject != null)
                ((TextView) layout.findViewById(R.id.review_detail_subject)).setText(Html.fromHtml(review.subject));

            if (review.body != null)
                ((TextView) layout.findViewById(R.id.review_detail_body)).setText(Html.fromHtml(review.body));

            final RatingAttributeItemDisplayView ratingView = (RatingAttributeItemDisplayView) layout.findViewById(R.id.overall_rating_display);
            ratingView.setRatingBarSize(0);
            ratingView.setTextSize(18);

            // With attributes, the overall score is shown with a label and each positive-scored
            // attribute gets its own row. Attributes scored 0 or less are skipped. Without
            // attributes, only the overall rating is shown and the divider and container are
            // hidden.
            final RatingAttribute[] additionalRatingAttributes = review.ratingAttributes;
            LinearLayout additionalRatingLayout = (LinearLayout) layout.findViewById(R.id.rating_additional_attributes);
            if (additionalRatingAttributes != null && additionalRatingAttributes.length > 0)
            {
                ratingView.setData(ReviewDetailActivity.this.getString(R.string.review_overall), review.value);

                for (RatingAttribute ratingAttribute : additionalRatingAttributes)
                {
                    if (ratingAttribute.score > 0)
                    {
                        RatingAttributeItemDisplayView itemView = new RatingAttributeItemDisplayView(mContext);
                        itemView.setData(ratingAttribute.name, ratingAttribute.score);
                        // The score is stored as the view's tag so the second loop can apply it
                        // once all rows have been added to the container.
                        itemView.setTag(ratingAttribute.score);
                        itemView.setRatingBarSize(1);
                        additionalRatingLayout.addView(itemView);
                    }
                }
                if (additionalRatingLayout.getChildCount() > 0)
                {
                    for (int i = 0; i < additionalRatingLayout.getChildCount(); i++)
                    {
                        RatingAttributeItemDisplayView itemView = (RatingAttributeItemDisplayView) additionalRatingLayout.getChildAt(i);
                        if (itemView != null)
                            itemView.setRating((int) itemView.getTag());
                    }
                }
            }
            else
            {
                ratingView.setRating(review.value);
                layout.findViewById(R.id.rating_attributes_divider).setVisibility(View.GONE);
                additionalRatingLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(review.source))
            {
                ((TextView) layout.findViewById(R.id.review_detail_attribution)).setText(String.format("From %s", review.source));
            }

            TextView helpfulCount = (TextView) layout.findViewById(R.id.helpful_vote_count);
            helpfulCount.setText(UIUtil.formatItemCount(review.thumbsUp));
            helpfulCount.setVisibility(View.VISIBLE);

            final ImageView tiIcon = (ImageView) layout.findViewById(R.id.review_detail_trusted_icon);
            // A non-zero promoId marks the review with the trusted icon. Tapping it reaches
            // onClickTrustedIcon through handleClick.
            if (review.promoId != 0)
            {
                tiIcon.setVisibility(View.VISIBLE);
                tiIcon.setOnClickListener(ReviewDetailActivity.this);
            }
            else
            {
                tiIcon.setVisibility(View.GONE);
            }

            // The update time is preferred over the creation time. If neither exists the date view
            // is hidden, and it is never left showing the layout's placeholder text.
            final TextView countText = (TextView) layout.findViewById(R.id.review_detail_date);
            if (review.updatedAt != null)
            {
                countText.setText(UIUtil.formatDate(review.updatedAt, "MM/dd/yy"));
            }
            else if (review.createdAt != null)
            {
                countText.setText(UIUtil.formatDate(review.createdAt, "MM/dd/yy"));
            }
            else
            {
                layout.findViewById(R.id.review_detail_date).setVisibility(View.GONE);
            }

            if (review.responseBody != null)
            {
                // The owner response block follows the same date rule as the review. The quoted
                // 'on' in the pattern prints as literal text before the date.
                layout.findViewById(R.id.review_detail_response_layout).setVisibility(View.VISIBLE);
                if(review.responseUpdatedAt != null)
                {
                    TextView responseDate = (TextView) layout.findViewById(R.id.review_detail_response_date);
                    responseDate.setText(UIUtil.formatDate(review.responseUpdatedAt, "'on' MM/dd/yy"));
                }
                else if(review.responseCreatedAt != null)
                {
                    TextView responseDate = (TextView) layout.findViewById(R.id.review_detail_response_date);
                    responseDate.setText(UIUtil.formatDate(review.responseCreatedAt, "'on' MM/dd/yy"));
                }
                else
                {
                    layout.findViewById(R.id.review_detail_response_date).setVisibility(View.GONE);
                }

                TextView responseText = (TextView) layout.findViewById(R.id.review_detail_response_body);
                if (review.responseBody != null)
                    responseText.setText(Html.fromHtml(review.responseBody));
            }
            else
            {
                layout.findViewById(R.id.review_detail_response_layout).setVisibility(View.GONE);
            }

            // Profile pages show the business card instead of the reviewer header, photo count and
            // avatar, because every review on them has the same author.
            layout.findViewById(R.id.photo_review_count).setVisibility(View.GONE);
            layout.findViewById(R.id.review_detail_public_user_photo).setVisibility(View.GONE);

            BusinessCardView businessCardView = (BusinessCardView) layout.findViewById(R.id.review_details_business_card_view);
            businessCardView.setVisibility(View.VISIBLE);
            businessCardView.setData(review.business, "account_profile_review_detail", true);

            layout.findViewById(R.id.review_detail_public_header).setVisibility(View.GONE);

            // The button starts hidden, and updateFooterButtons shows it unless the review is the
            // user's own. Reviews without an id never get a footer or a map entry.
            layout.findViewById(R.id.helpful_review_btn).setVisibility(View.GONE);
            if (review.id != null)
            {
                // On the first bind the map entry is created and the footer is set up.
                // On a rebind the footer is refreshed against the new layout.
                if (!m_reviewIdInternalDataMap.containsKey(review.id))
                {
                    ReviewDetailInternalData internalData = new ReviewDetailInternalData();
                    internalData.layout = (RelativeLayout) layout;
                    internalData.position = position;
                    m_reviewIdInternalDataMap.put(review.id, internalData);
                    updateFooterButtons(internalData);
                }
                else
                {
                    ReviewDetailInternalData internalData = (ReviewDetailInternalData) m_reviewIdInternalDataMap.get(review.id);
                    internalData.layout = (RelativeLayout) layout;
                    internalData.position = position;
                    updateFooterButtons(internalData);
                }
            }
            else
            {
                layout.findViewById(R.id.helpful_review_btn).setVisibility(View.GONE);
            }
        }

        /**
         * Fills a business-mode page: reviewer header, avatar, counts, images, text, attribution,
         * rating, owner response and, for source 0, the helpful footer. Display choices depend on
         * m_reviewSource and on whether the review is the signed-in user's or a local draft.
         */
        private void addBusinessReviewToItem(ViewGroup layout, final int position)
        {
            final Review review = m_Reviews.get(position);
            final User user = Data.appSession().getUser();
            // True when the signed-in user wrote this review. It is captured below for the image
            // gallery.
            boolean isPrivate =
                    (user != null && user.profile.userId.equals(review.authorUserId));

            User currentUser = Data.appSession().getUser();
            // The warning is considered for reviews flagged currentUser, for reviews whose author
            // id matches the signed-in user, and for local drafts whose author name is the "Your
            // Name" placeholder.
            if (!review.currentUser)
            {
                if (currentUser != null && currentUser.profile != null && review.authorUserId != null
                        && review.authorUserId.equals(currentUser.profile.userId))
                {
                    setupLocalReviewWarning(layout, user, review);
                }
                else if ("Your Name".equals(review.authorName))
                {
                    setupLocalReviewWarning(layout, user, review);
                }
            }
            else
            {
                setupLocalReviewWarning(layout, user, review);
            }

            // Review source 1 is TripAdvisor
            final UserProfile userProfileToGet;
            // For source 1, authorUserId holds an index into m_business.tripAdvisor.reviews,
            // parsed with Integer.valueOf. A profile is built from that entry's avatar and user
            // name. A non-numeric id would throw NumberFormatException.
            if (m_reviewSource == 1 && m_business.tripAdvisor != null)
            {
                TripAdvReview tripreview =
                        m_business.tripAdvisor.reviews[Integer.valueOf(review.authorUserId)];

                userProfileToGet = new UserProfile();
                userProfileToGet.avatarUrl = tripreview.avatarUrlLarge;
                userProfileToGet.displayName = tripreview.userName;
            }
            else
            {
                userProfileToGet = review.userProfile;
            }

            layout.findViewById(R.id.review_detail_biz_photo).setVisibility(View.GONE);
            CircularNetworkImageView userPhoto = (CircularNetworkImageView) layout.findViewById(R.id.review_detail_public_user_photo);
            userPhoto.setVisibility(View.VISIBLE);
            int avatarBackgroundColor;
            int defaultAvatarIcon;

            // The avatar colour key is the author id when it is longer than one character.
            // Otherwise it is PhotoUtil.getAsciiValue of the author name, and otherwise a fixed
            // key. The default icon is the same in all three cases.
            String id = review.authorUserId;
            if(!TextUtils.isEmpty(id) && id.length() > 1)
            {
                avatarBackgroundColor = PhotoUtil.getAvatarBackgroundColor(mContext, review.authorUserId);
                defaultAvatarIcon = PhotoUtil.getDefaultAvatarIcon();
            }
            else if(!TextUtils.isEmpty(review.authorName))
            {
                String asciiValue = PhotoUtil.getAsciiValue(review.authorName);
                avatarBackgroundColor = PhotoUtil.getAvatarBackgroundColor(mContext, asciiValue);
                defaultAvatarIcon = PhotoUtil.getDefaultAvatarIcon();
            }
            else
            {
                avatarBackgroundColor = PhotoUtil.getAvatarBackgroundColor(mContext, "00");
                defaultAvatarIcon = PhotoUtil.getDefaultAvatarIcon();
            }

            userPhoto.setBackgroundColor(getResources().getColor(avatarBackgroundColor));
            userPhoto.setLocalDrawableResource(defaultAvatarIcon);

            // Initials and the default icon are set first. When the profile has an avatar URL, the
            // downloaded image is requested on top of them.
            userPhoto.setUserInitials(review.authorName, 22);

            if (userProfileToGet != null && userProfileToGet.avatarUrl != null)
            {
                userPhoto.setImageGlideDownload(userProfileToGet.avatarUrl);
            }

            final TextView userName =
                    (TextView) layout.findViewById(R.id.review_detail_public_user_name);
            // Name fallback order: profile display name, then author name unless it is the
            // placeholder, then "<source> Reviewer", then an empty name for source 1, then the
            // placeholder itself. Example: no profile, author "Your Name", empty source and source
            // 0 give "Your Name", which later also hides the date.
            String displayName;
            if (userProfileToGet != null && !TextUtils.isEmpty(userProfileToGet.displayName))
            {
                displayName = userProfileToGet.displayName;
            }
            else if (!TextUtils.isEmpty(review.authorName) && !"Your Name".equals(review.authorName))
            {
                displayName = review.authorName;
            }
            else if (!TextUtils.isEmpty(review.source))
            {
                displayName = String.format("%s Reviewer", review.source);
            }
            else if (m_reviewSource == 1)
            {
                displayName = "";
            }
            else
            {
                displayName = "Your Name";
            }
            userName.setText(displayName);
            if (m_reviewSource == 1 && m_business.tripAdvisor != null)
            {
                TripAdvReview tripReview = m_business.tripAdvisor.reviews[Integer.valueOf(review.authorUserId)];
                String businessAddress = tripReview.locationName;
                if (businessAddress != null)
                {
                    ((TextView) layout.findViewById(R.id.review_detail_business_address)).setText(businessAddress);
                }
            }
            layout.findViewById(R.id.review_detail_business_address).setVisibility(View.GONE);

            final TextView reviewsCount = (TextView) layout.findViewById(R.id.review_detail_public_review_count);

            // Example: reviewsCount 3 gives "3 Reviews", 1 gives "1 Review", and 0 or a missing
            // profile hides the view. The photo count below follows the same rule.
            if (userProfileToGet != null && userProfileToGet.reviewsCount > 1)
            {
                reviewsCount.setText(userProfileToGet.reviewsCount + " Reviews");
                reviewsCount.setVisibility(View.VISIBLE);
            }
            else if (userProfileToGet != null && userProfileToGet.reviewsCount > 0)
            {
                reviewsCount.setText("1 Review");
                reviewsCount.setVisibility(View.VISIBLE);
            }
            else
            {
                reviewsCount.setVisibility(View.GONE);
            }

            final TextView photosCount = (TextView) layout.findViewById(R.id.review_detail_public_photo_count);
            if (userProfileToGet != null && userProfileToGet.imagesCount > 1)
            {
                photosCount.setText(userProfileToGet.imagesCount + " Photos");
                photosCount.setVisibility(View.VISIBLE);
                // Photo counts open the reviewer's profile on its photo tab through handleClick
                // and onClickPublicHeader(1), but only for reviews that are not source 1.
                if (m_reviewSource != 1)
                {
                    photosCount.setOnClickListener(ReviewDetailActivity.this);
                }
            }
            else if (userProfileToGet != null && userProfileToGet.imagesCount > 0)
            {
                photosCount.setText("1 Photo");
                photosCount.setVisibility(View.VISIBLE);
                if (m_reviewSource != 1)
                {
                    photosCount.setOnClickListener(ReviewDetailActivity.this);
                }
            }
            else
            {
                photosCount.setVisibility(View.GONE);
            }

            // The separator between the two counts is shown only when both counts are positive.
            View divider = layout.findViewById(R.id.reviews_photos_text_divider);
            if (divider != null)
            {
                if (userProfileToGet != null && userProfileToGet.imagesCount > 0 && userProfileToGet.reviewsCount > 0)
                    divider.setVisibility(View.VISIBLE);
                else
                    divider.setVisibility(View.GONE);
            }
            // The header tap opens the reviewer profile (onClickPublicHeader(0)), except for
            // source 1 reviews.
            if (m_reviewSource != 1)
                layout.findViewById(R.id.review_detail_public_header).setOnClickListener(ReviewDetailActivity.this);

            final GridView imagesGrid = (GridView) layout.findViewById(R.id.review_image_grid);

            if (review.linkedImageArray != null && review.linkedImageArray.length > 0)
            {
                calculateLayout();
                final ArrayList<Image> imageList = new ArrayList<>(Arrays.asList(review.linkedImageArray));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imagesGrid.getLayoutParams();
                int rows = (imageList.size() + mColumns - 1) / mColumns;
                params.height = mItemSize * rows;
                imagesGrid.setLayoutParams(params);
                UserPhotoGridAdapter adapter = new UserPhotoGridAdapter(mContext, mColumns, mItemSize);
                adapter.addImageList(imageList);
                imagesGrid.setNumColumns(mColumns);
                imagesGrid.setColumnWidth(mItemSize);
                imagesGrid.setVisibility(View.VISIBLE);
                imagesGrid.setAdapter(adapter);
                // Copies into final locals so the anonymous click listener can capture them.
                final UserProfile galleryProfile = userProfileToGet;
                final boolean isPrivate2 = isPrivate;
                imagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        openImageGallery(imageList, position, galleryProfile, isPrivate2);
                    }
                });
            }
            else
            {
                imagesGrid.setVisibility(View.GONE);
            }

            if (review.subject != null && !TextUtils.isEmpty(review.subject))
            {
                ((TextView) layout.findViewById(R.id.review_detail_subject)).setText(Html.fromHtml(review.subject));
            }

            ((TextView) layout.findViewById(R.id.review_detail_body)).setText(Html.fromHtml(review.body));

            // Source 0 shows "From <source>" unless the source name contains "YP". Source 1 shows
            // a fixed attribution, and any other case hides the view.
            if (m_reviewSource == 0 && !TextUtils.isEmpty(review.source) && !review.source.contains("YP"))
            {
                ((TextView) layout.findViewById(R.id.review_detail_attribution)).setText(String.format("From %s", review.source));
                layout.findViewById(R.id.review_detail_attribution).setVisibility(View.VISIBLE);
            }
            else if (m_reviewSource == 1)
            {
                ((TextView) layout.findViewById(R.id.review_detail_attribution)).setText("Provided by TripAdvisor");
                layout.findViewById(R.id.review_detail_attribution).setVisibility(View.VISIBLE);
            }
            else
            {
                layout.findViewById(R.id.review_detail_attribution).setVisibility(View.GONE);
            }

            if (m_reviewSource != 1)
            {
                // only show the helpful count for Yp native reviews
                ((TextView) layout.findViewById(R.id.helpful_vote_count)).setText(UIUtil.formatItemCount(review.thumbsUp));
                layout.findViewById(R.id.helpful_vote_count).setVisibility(View.VISIBLE);
            }

            // Only source 0 reviews with a non-zero promoId show the trusted icon.
            final ImageView tiIcon = (ImageView) layout.findViewById(R.id.review_detail_trusted_icon);

            if (m_reviewSource == 0)
            {
                if (review.promoId != 0)
                {
                    tiIcon.setVisibility(View.VISIBLE);
                    tiIcon.setOnClickListener(ReviewDetailActivity.this);
                }
                else
                {
                    tiIcon.setVisibility(View.GONE);
                }
            }
            else
            {
                tiIcon.setVisibility(View.GONE);
            }

            // Local drafts shown under the placeholder name get no date. Other reviews use the
            // update time, then the creation time, then hide the view.
            if (!"Your Name".equals(displayName))
            {
                if (review.updatedAt != null)
                {
                    TextView reviewDate = (TextView) layout.findViewById(R.id.review_detail_date);
                    reviewDate.setText(UIUtil.formatDate(review.updatedAt, "MM/dd/yy"));
                }
                else if (review.createdAt != null)
                {
                    TextView reviewDate = (TextView) layout.findViewById(R.id.review_detail_date);
                    reviewDate.setText(UIUtil.formatDate(review.createdAt, "MM/dd/yy"));
                }
                else
                {
                    layout.findViewById(R.id.review_detail_date).setVisibility(View.GONE);
                }
            }
            else
            {
                layout.findViewById(R.id.review_detail_date).setVisibility(View.GONE);
            }

            final RatingAttributeItemDisplayView ratingView = (RatingAttributeItemDisplayView) layout.findViewById(R.id.overall_rating_display);
            // Source 0 uses bar size 0 with 18-size text, and other sources use bar size 2. The
            // meaning of these size codes lives in RatingAttributeItemDisplayView.
            if (m_reviewSource == 0)
            {
                ratingView.setRatingBarSize(0);
                ratingView.setTextSize(18);
            }
            else
            {
                ratingView.setRatingBarSize(2);
            }

            final RatingAttribute[] additionalRatingAttributes = review.ratingAttributes;
            LinearLayout additionalRatingLayout = (LinearLayout) layout.findViewById(R.id.rating_additional_attributes);
            if (additionalRatingAttributes != null && additionalRatingAttributes.length > 0)
            {
                // This path reads review.rating rather than review.value, and the int cast drops
                // any fractional part.
                ratingView.setData(ReviewDetailActivity.this.getString(R.string.review_overall), (int) review.rating);

                for (RatingAttribute ratingAttribute : additionalRatingAttributes)
                {
                    if (ratingAttribute.score > 0)
                    {
                        RatingAttributeItemDisplayView itemView = new RatingAttributeItemDisplayView(mContext);
                        itemView.setData(ratingAttribute.name, ratingAttribute.score);
                        itemView.setRatingBarSize(1);
                        itemView.setTag(ratingAttribute.score);
                        additionalRatingLayout.addView(itemView);
                    }
                }
                if (additionalRatingLayout.getChildCount() > 0)
                {
                    for (int i = 0; i < additionalRatingLayout.getChildCount(); i++)
                    {
                        RatingAttributeItemDisplayView itemView = (RatingAttributeItemDisplayView) additionalRatingLayout.getChildAt(i);
                        if (itemView != null)
                            itemView.setRating((int) itemView.getTag());
                    }
                }
            }
            else
            {
                ratingView.setRating((int) review.rating);
                layout.findViewById(R.id.rating_attributes_divider).setVisibility(View.GONE);
                additionalRatingLayout.setVisibility(View.GONE);
            }

            if (review.responseBody != null)
            {
                layout.findViewById(R.id.review_detail_response_layout).setVisibility(View.VISIBLE);
                if (review.responseUpdatedAt != null)
                {
                    TextView responseDate = (TextView) layout.findViewById(R.id.review_detail_response_date);
                    responseDate.setText(UIUtil.formatDate(review.responseUpdatedAt, "'on' MM/dd/yy"));
                }
                else if (review.responseCreatedAt != null)
                {
                    TextView responseDate = (TextView) layout.findViewById(R.id.review_detail_response_date);
                    responseDate.setText(UIUtil.formatDate(review.responseCreatedAt, "'on' MM/dd/yy"));
                }
                else
                {
                    layout.findViewById(R.id.review_detail_response_date).setVisibility(View.GONE);
                }

                TextView responseText = (TextView) layout.findViewById(R.id.review_detail_response_body);
                if (review.responseBody != null)
                    responseText.setText(Html.fromHtml(review.responseBody));
            }
            else
            {
                layout.findViewById(R.id.review_detail_response_layout).setVisibility(View.GONE);
            }

            // Helpful voting is wired up only for source 0 reviews that have an id. As in the
            // profile path, the footer is refreshed on the first bind too.
            if (m_reviewSource == 0 && review.id != null)
            {
                layout.findViewById(R.id.helpful_review_btn).setVisibility(View.GONE);
                if (!m_reviewIdInternalDataMap.containsKey(review.id))
                {
                    ReviewDetailInternalData internalData = new ReviewDetailInternalData();
                    internalData.layout = (RelativeLayout) layout;
                    internalData.position = position;
                    m_reviewIdInternalDataMap.put(review.id, internalData);
                    if (review.id != null)
                        updateFooterButtons(internalData);
                }
                else
                {
                    ReviewDetailInternalData internalData = (ReviewDetailInternalData) m_reviewIdInternalDataMap.get(review.id);
                    internalData.layout = (RelativeLayout) layout;
                    internalData.position = position;
                    if (review.id != null)
                        updateFooterButtons(internalData);
                }
            }
            else
            {
                layout.findViewById(R.id.helpful_review_btn).setVisibility(View.GONE);
            }
        }

        /**
         * Example: m_offset 10 and total 25. Position 10 gives 10 + 1 > 10, so a loading page is
         * added. Positions 0 to 9 get a bound review page tagged with its position. When m_Reviews
         * is null in business mode, the page is added unbound.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            if (position + 1 >  m_offset && m_offset < m_totalReviewsAvailable)
            {
                RelativeLayout layout = (RelativeLayout)LayoutInflater.from(ReviewDetailActivity.this).inflate(R.layout.view_review_detail_loading_page, null);
                container.addView(layout);

                return layout;
            }
            else
            {
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(ReviewDetailActivity.this).inflate(R.layout.view_review_detail_page, null);
                layout.setTag(position);

                if (m_fromProfile)
                {
                    addUserReviewToItem(layout, position);
                }
                else if (m_Reviews != null)
                {
                    addBusinessReviewToItem(layout, position);
                }
                container.addView(layout);
                return layout;
            }
        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Repaints the vote button and count on the last page bound for id, and does nothing if
         * the page was never bound. With update set, the count is shifted by the pending vote.
         * Example: thumbsUp 4 with helpful shows 5, and without helpful shows 3. Without update,
         * thumbsUp is shown as given.
         */
        void notifyHelpfulButtonClicked(String id, int thumbsUp, boolean helpful, boolean currentUser, boolean update)
        {
            if (m_reviewIdInternalDataMap.containsKey(id))
            {
                ReviewDetailInternalData internalData = (ReviewDetailInternalData) m_reviewIdInternalDataMap.get(id);
                RelativeLayout layout = internalData.layout;
                if (helpful)
                {
                    setupFooterButtons(layout, R.drawable.helpful_green_thumb, UIUtil.formatItemCount(update ? thumbsUp + 1 : thumbsUp), currentUser);
                    ((TextView) layout.findViewById(R.id.helpful_vote_count)).setText(UIUtil.formatItemCount(update ? thumbsUp + 1 : thumbsUp));
                }
                else
                {
                    setupFooterButtons(layout, R.drawable.helpful_white_thumb, UIUtil.formatItemCount(update ? thumbsUp - 1 : thumbsUp), currentUser);
                    ((TextView) layout.findViewById(R.id.helpful_vote_count)).setText(UIUtil.formatItemCount(update ? thumbsUp - 1 : thumbsUp));
                }
            }
        }

        /**
         * Returns false when nobody is signed in or the session has no profile. With updateFlag it
         * compares the author id with the signed-in user id. Without it, it needs
         * review.userProfile and accepts that profile's currentUser flag or a matching userId. The
         * item must be a Review, or the cast throws.
         */
        boolean isCurrentUser(DataBlob item, boolean updateFlag)
        {
            boolean isCurrentUser = false;
            if (Data.appSession().getUser() != null && Data.appSession().getUser().profile != null)
            {
                if (updateFlag)
                {
                    isCurrentUser = Data.appSession().getUser().profile.userId.equals(((Review)item).authorUserId);
                }
                else
                {
                    if ((((Review)item).userProfile != null) &&
                            (((Review)item).userProfile.currentUser ||
                                    Data.appSession().getUser().profile.userId.equals((((Review)item).userProfile.userId))))
                    {
                        isCurrentUser = true;
                    }
                }

            }

            return isCurrentUser;
        }

        /**
         * Used to block repeat taps while a vote request is in flight and to re-enable them
         * afterwards. It affects only the layout stored for that review id.
         */
        void enableDisableHelpfulButton(String reviewId, boolean clickable)
        {
            if (m_reviewIdInternalDataMap.containsKey(reviewId))
            {
                ReviewDetailInternalData internalData = (ReviewDetailInternalData) m_reviewIdInternalDataMap.get(reviewId);
                RelativeLayout layout = internalData.layout;
                layout.findViewById(R.id.helpful_review_btn).setClickable(clickable);
            }
        }

        /**
         * Returning POSITION_NONE makes the pager drop and re-instantiate every live page on
         * notifyDataSetChanged. That is how inserts, removals and swaps in m_Reviews reach the
         * screen and how map entries get their new layouts.
         */
        @Override
        public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view==object;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_detail);

        // Extras from the caller: "isPrivate", "profile", "business", "review_id", "reviews",
        // "reviewSource", "totalReviewsCount" and "position".
        m_isPrivate = getIntent().getBooleanExtra("isPrivate", false);
        UserProfile profile = getIntent().getParcelableExtra("profile");
        m_business = getIntent().getParcelableExtra("business");

        m_ReviewId = getIntent().getStringExtra("review_id");
        // Single-review mode starts with an empty list and a loading dialog. Task 21
        // (runTaskGetReviewByReviewId) fetches the review, adds it because the list is empty, then
        // refreshes through task 3.
        if (!TextUtils.isEmpty(m_ReviewId))
        {
            m_Reviews = new ArrayList<Review>();
            showLoadingDialog();
            execBG(21, m_ReviewId, false, false);
        }
        else
        {
            m_Reviews = getIntent().getParcelableArrayListExtra("reviews");

            // Profile mode applies when a profile was passed or the view is private. The total
            // comes from the profile's review count, or from the list size when no profile was
            // given. m_offset starts at the number of reviews passed in.
            if (profile != null || m_isPrivate)
            {
                m_fromProfile = true;
                m_profile = profile;
                if (m_profile != null)
                    m_totalReviewsAvailable = m_profile.reviewsCount;
                else
                    m_totalReviewsAvailable = m_Reviews.size();
                m_offset = m_Reviews.size();
            }
            else if (m_Reviews != null)
            {
                m_fromProfile = false;
                // Business mode takes the total from the business rating count, so the caller must
                // pass "business" along with "reviews".
                m_totalReviewsAvailable = m_business.ratingCount;
                m_offset = m_Reviews.size();
            }
            else
            {
                // Without a review id, profile or review list there is nothing to show, so the
                // screen closes at once.
                finish();
                return;
            }
        }

        // Review source 1 is TripAdvisor
        m_reviewSource = getIntent().getIntExtra("reviewSource", 0);
        // For source 1 the total comes from the "totalReviewsCount" extra, defaulting to 0,
        // whatever the earlier branches set.
        if (m_reviewSource == 1)
            m_totalReviewsAvailable = getIntent().getIntExtra("totalReviewsCount", 0);

        ViewUtil.addOnClickListeners(getWindow().getDecorView(), LogClickListener.get(this));

        m_viewPager = (YPViewPager) findViewById(R.id.review_detail_pager);
        m_viewPager.setOnPageChangeListener(this);
        mReviewDetailsPageAdapter = new ReviewDetailsPageAdapter(ReviewDetailActivity.this);
        m_viewPager.setAdapter(mReviewDetailsPageAdapter);

        int position = getIntent().getIntExtra("position", 0);
        // The adapter must be attached before setCurrentItem so the starting page can be
        // instantiated.
        m_viewPager.setCurrentItem(position);

        if (m_reviewSource == 1 || !TextUtils.isEmpty(m_ReviewId))
        {
            mToolbarTitle = "Review Detail";
        }
        else
        {
            mToolbarTitle = "Review Detail " + (position + 1) + " of " + m_totalReviewsAvailable;
        }
        m_resultIntent = new Intent();
        // The caller sees RESULT_CANCELED unless a later change calls setResult with
        // m_resultIntent.
        setResult(RESULT_CANCELED);

        m_reviewIdInternalDataMap.clear();

        m_receiver = new ReviewBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnonix.android.REVIEW_WRITTEN");
        filter.addAction("local_review_submitted");
        filter.addAction("com.pelnonix.android.PHOTO_DELETED");
        filter.addAction("com.pelnonix.android.PHOTO_CAPTION_UPDATED");
        // Registered with the local broadcast manager only. It is unregistered in onDestroy, so it
        // receives events only while the activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(m_receiver, filter);

        // ADMS page view log
        Bundle data = new Bundle();
        data.putString("pageName", "account_profile_review_detail");
        Log.admsPageView(this, data);

        // YPCST page view logs
        Bundle params = new Bundle();
        params.putString("pageId", "741");
        Log.ypcstPageView(this, params);

        // YPCST Impression
        Bundle impressionData = new Bundle();
        // Reviews opened from a user profile carry their own business
        if (m_fromProfile)
        {
            // Profile-mode reviews have no m_business, so the first review's own business is
            // logged instead.
            impressionData.putParcelable("business", m_Reviews.get(0).business);
        }
        else
        {
            impressionData.putParcelable("business", m_business);
        }

        Log.ypcstImpression(this, impressionData);
        updatedToolbarReviewCounter();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(m_receiver);
    }

    /**
     * Request 0 comes from startEditReview and request 1 from the business screen opened in
     * runTaskBusinessDetails. RESULT_OK with data reloads the edited review by its "reviewId"
     * extra through task 8. Result code 3 means the review was deleted on that screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0 || requestCode == 1)
        {
            if (resultCode == RESULT_OK && null != data)
            {
                execBG(8, data.getStringExtra("reviewId"));
            }
            else if (resultCode == 3)
            {
                reviewDeletedOnMipFlow();
            }
        }
    }

    /**
     * Fetches the signed-in user's review for the business and takes only the first result. Any
     * list and pager changes are posted to the UI thread. The new review goes to index 0, and the
     * total and offset both grow by one so the loading-page logic stays consistent.
     */
    private void runTaskGetWrittenReviewOnMip(String ypId)
    {
        UserReviewsTask reviewsTask = new UserReviewsTask(this);
        reviewsTask.setUserId(Data.appSession().getUser().profile.userId);
        reviewsTask.setYpId(ypId);

        try
        {
            final UserReviewsResult userReviewsResult = reviewsTask.execute();
            if (userReviewsResult != null && userReviewsResult.reviews != null && userReviewsResult.reviews[0] != null)
            {
                this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        m_Reviews.add(0, userReviewsResult.reviews[0]);
                        m_totalReviewsAvailable++;
                        m_offset++;
                        m_viewPager.getAdapter().notifyDataSetChanged();
                        updateHeaderBar(-1);

                        m_resultIntent.putExtra("reviews", m_Reviews);
                        m_resultIntent.putExtra("totalReviewsCount", m_totalReviewsAvailable);
                        setResult(RESULT_OK, m_resultIntent);
                    }
                });
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Handles a review written elsewhere: task 26 fetches it by the "BUSINESS_YPID" extra and puts
     * it at the front.
     */
    private void reviewAddedOnMipFlow(Intent intent)
    {
        execBG(26, intent.getStringExtra("BUSINESS_YPID"));
    }

    /**
     * Removes the review on the current page and lowers both counters. If the list is now empty
     * the screen closes (task 0); otherwise the pager is refreshed (task 3).
     */
    private void reviewDeletedOnMipFlow()
    {
        int position = m_viewPager.getCurrentItem();
        m_Reviews.remove(position);
        m_totalReviewsAvailable--;
        m_offset--;

        m_resultIntent.putExtra("reviews", m_Reviews);
        m_resultIntent.putExtra("totalReviewsCount", m_totalReviewsAvailable);
        m_resultIntent.putExtra("action", true);
        setResult(RESULT_OK, m_resultIntent);

        if (m_Reviews.size() == 0)
        {
            execUI(0);
        }
        else
        {
            execUI(3);
        }
    }

    /**
     * Inflates a new title view on each call and adds it to the toolbar. updateHeaderBar removes
     * the previous one before calling, so only one title view stays attached.
     */
    private void updatedToolbarReviewCounter()
    {
        mToolbar = getActionBarToolbar();
        mToolbarView = getLayoutInflater().inflate(R.layout.toolbar_actionbar, null);
        enableToolbarSearchBackButton(mToolbarView);
        resizeNavigationButton(mToolbarView.findViewById(R.id.nav_cancel));

        reformToolbarTitle(mToolbarTitle, mToolbarView, true);
        mToolbar.addView(mToolbarView);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (m_fromProfile)
        {
            LocalyticsLogging.getInstance().eventPageView(getString(R.string.account_profile_review_detail_pagename));
        }

        getActionBarToolbar().setTitle(null);

        // The overflow menu is only considered for source 0 when someone is signed in or a local
        // review is stored.
        if (m_reviewSource == 0 &&
                (Data.appSession().getUser() != null || LocalStorageUtil.getInstance().hasLocalReview()))
        {
            if (m_viewPager != null) updateActionMenu(m_viewPager.getCurrentItem());
        }

        // Refetching needs a signed-in session. Otherwise the flag is simply consumed.
        if (m_refreshCurrentReview)
        {
            m_refreshCurrentReview = false;

            if(Data.appSession().getUser() != null && Data.appSession().getUser().isSignedInToYP())
            {
                showLoadingDialog();
                execBG(21, m_Reviews.get(m_viewPager.getCurrentItem()).id);
            }
        }

        // Replays the helpful tap once login returns. Authors cannot vote on their own review and
        // get a toast instead. Either way, the user's own review is then moved to the front.
        if (m_userLoginScreenHelpfulButton)
        {
            m_userLoginScreenHelpfulButton = false;

            boolean isCurrentUser = updateFooterButtons();
            if (!isCurrentUser)
            {
                onClickHelpfulButton(true, m_viewPager.getCurrentItem());
            }
            else
            {
                Toast.makeText(this, getString(R.string.current_user_review_cannot_mark_helpful), Toast.LENGTH_SHORT).show();
            }
            placeCurrentReviewOnTop();
        }
    }

    /**
     * Business mode only. Finds the first review whose author id is the signed-in user and swaps
     * it to index 0. Example: own review at index 3 swaps with index 0. Index 0 or no match leaves
     * the list as it is. It reads the signed-in profile, so it relies on the login that onResume
     * has just seen.
     */
    private void placeCurrentReviewOnTop()
    {
        if (!m_fromProfile)
        {
            int index = -1;
            for (int i = 0; i < m_Reviews.size(); i++)
            {
                Review review = m_Reviews.get(i);
                String current = Data.appSession().getUser().profile.userId;
                if (current.equals(review.authorUserId))
                {
                    index = i;
                    break;
                }
            }

            if (index == 0) return; // current user's review is already on top
            else if (index > 0) // swap current user's review to the top
            {
                Collections.swap(m_Reviews, 0, index);
                m_viewPager.getAdapter().notifyDataSetChanged();
                m_resultIntent.putExtra("reviewsSwapped", true);
            }
        }
    }

    /**
     * Shows or hides the helpful button on the current page's stored layout, judged by author id.
     * Returns true only when the current review is the user's own. It returns false when that page
     * has no map entry.
     */
    private boolean updateFooterButtons()
    {
        String reviewId = m_Reviews.get(m_viewPager.getCurrentItem()).id;
        Review review = m_Reviews.get(m_viewPager.getCurrentItem());
        if (m_reviewIdInternalDataMap.containsKey(reviewId))
        {
            ReviewDetailInternalData internalData = (ReviewDetailInternalData) m_reviewIdInternalDataMap.get(reviewId);
            boolean isCurrentUser = mReviewDetailsPageAdapter.isCurrentUser(review, true);
            if (isCurrentUser)
            {
                (internalData.layout).findViewById(R.id.helpful_review_btn).setVisibility(View.GONE);
                return true;
            }
            else
            {
                (internalData.layout).findViewById(R.id.helpful_review_btn).setVisibility(View.VISIBLE);
            }
        }
        return false;
    }

    /**
     * The primary toolbar item, which updateActionMenu enables, opens the edit/delete chooser
     * through task 17.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.menu_item_primary:
                onClickActionMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void onClickActionMenu()
    {
        execBG(17);
    }

    private void handleClick(View v)
    {
        switch (v.getId())
        {
            case R.id.helpful_review_btn:
                onClickHelpfulButton(true, m_viewPager.getCurrentItem());
                break;
            case R.id.need_help_btn:
                showDialogAboutVerifyAccount();
                break;
            // Task 19 with 2 starts login from the local-review warning. runTaskUserLogin then
            // shows a loading dialog instead of setting the helpful-button flag.
            case R.id.create_yp_account_btn:
                execBG(19, 2);
                break;
            // The same header id means different things. In profile mode it opens the review's
            // business; in business mode it opens the reviewer profile on tab 0.
            case R.id.review_detail_public_header:
                if (m_fromProfile)
                {
                    onClickVisitBusiness();
                }
                else
                {
                    onClickPublicHeader(0);
                }
                break;
            case R.id.review_detail_public_photo_count:
                onClickPublicHeader(1);
                break;
            case R.id.review_detail_trusted_icon:
                onClickTrustedIcon();
                break;
        }
    }

    private void showDialogAboutVerifyAccount()
    {
        FragmentManager fm = getSupportFragmentManager();
        AboutVerifyAccountDialog aboutDialog = new AboutVerifyAccountDialog();
        aboutDialog.show(fm, "fragment_login_info_screen");
    }


    @Override
    public void onClick(View v)
    {
        handleClick(v);
    }

    /**
     * Shows the resend-confirmation dialog unless a dialog is already in the foreground.
     * Exceptions from the dialog task are only printed.
     */
    private void runTaskEmailVerify()
    {
        DialogTask dialogTask = new DialogTask(this);

        if (dialogTask.isDialogInForeground())
        {
            return;
        }

        dialogTask.setDialog(ResendEmailConfirmationDialog.class);
        dialogTask.setFlag("hideWelcome", true);

        try
        {
            dialogTask.execute();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Signed-out users are sent to login with screen 0, and onResume later replays the vote.
     * Otherwise the vote is toggled against currentUserMarkedHelpful. The page is repainted first
     * from the old count with update=true, and only then are the model count and flag changed, so
     * the two steps must stay in this order.
     */
    private void onClickHelpfulButton(boolean writeToServer, int reviewPosition)
    {
        if ((Data.appSession().getUser() == null) || !Data.appSession().getUser().isSignedInToYP())
        {
            // Need to do user login
            execBG(19, 0);
            return;
        }

        Review review = m_Reviews.get(reviewPosition);
        boolean isCurrentUser = mReviewDetailsPageAdapter.isCurrentUser(review, false);

        {
            // Example: thumbsUp 4 and not yet marked gives helpful true. The page shows 5, the
            // model becomes 5 and marked becomes true.
            boolean helpful = !review.currentUserMarkedHelpful;

            String id = review.id;

            mReviewDetailsPageAdapter.notifyHelpfulButtonClicked(id, review.thumbsUp, helpful, isCurrentUser, true);
            int thumbsUp = review.currentUserMarkedHelpful ? review.thumbsUp - 1 : review.thumbsUp + 1;
            review.thumbsUp = thumbsUp;
            review.thumbsUp = thumbsUp;
            review.currentUserMarkedHelpful = !review.currentUserMarkedHelpful;

            if (writeToServer)
            {
                // From a profile, or without a business, the ypId comes from the review; otherwise
                // the business's ypId string must parse as an int.
                int ypId = (m_fromProfile || m_business == null) ? review.ypid : Integer.parseInt(m_business.impression.ypId);
                // Task 10 sends the vote. The button stays disabled until runTaskAddHelpfulVote
                // re-enables it or the revert path does.
                execBG(10, id, helpful, reviewPosition, ypId);
                mReviewDetailsPageAdapter.enableDisableHelpfulButton(id, false);
            }
            else
            {
                // The false path is the rollback from runTaskRevertHelpfulVote: it only restores
                // the local state and unblocks the button, without sending anything.
                hideLoadingDialog();
                mReviewDetailsPageAdapter.enableDisableHelpfulButton(id, true);
            }

            // Business-mode callers get the list back with the new counts. Profile mode does not
            // set a result here.
            if (!m_fromProfile)
            {
                m_resultIntent.putExtra("reviews", m_Reviews);
                setResult(RESULT_OK, m_resultIntent);
            }

            Bundle data = new Bundle();
            if(helpful)
                data.putString("prop27", "2285");
            else
                data.putString("prop27", "2286");

            Log.admsClick(this, data);
        }
    }

    /**
     * The page URL is the base web URL from debugSettings with a path from string resources
     * appended.
     */
    private void onClickTrustedIcon()
    {
        WebViewIntent webIntent = new WebViewIntent(ReviewDetailActivity.this);
        String yalpWelcomePageUrl = Data.debugSettings().ypWebUrl().get();
        webIntent.setUrl(yalpWelcomePageUrl.concat(getResources().getString(R.string.trusted_icon_click_url)));
        webIntent.setTitle(getResources().getString(R.string.yp_for_schools_webview_title));
        startActivity(webIntent);
    }

    private void onClickDeleteButton()
    {
        Review review = m_Reviews.get(m_viewPager.getCurrentItem());
        // Task 1 gets the position and review now, so the delete acts on the page that was visible
        // when the menu was used.
        execBG(1, m_viewPager.getCurrentItem(), review);

        // ADMS click log
        Bundle data = new Bundle();
        data.putString("prop6", "371");
        data.putString("eVar6", "371");
        data.putString("prop8", "account_profile_review_detail");
        data.putString("eVar8", "account_profile_review_detail");
        Log.admsClick(this, data);

        // YPCST click log
        Bundle ypcstData = new Bundle();
        ypcstData.putString("linkType", "371");
        Log.ypcstClick(ReviewDetailActivity.this, ypcstData);
    }

    /**
     * Profile and single-review modes have no full business object, so task 7 fetches one by the
     * review's ypId before editing. Business mode edits against m_business directly with the
     * review's rating.
     */
    private void onClickEditButton()
    {
        if (m_fromProfile || !TextUtils.isEmpty(m_ReviewId))
        {
            execBG(7, m_Reviews.get(m_viewPager.getCurrentItem()));
        }
        else
        {
            Review review = m_Reviews.get(m_viewPager.getCurrentItem());
            // Aligns the review's attribute scores to the business's attribute list. See
            // getRatingAttributes.
            RatingAttribute[] ratingAttribute = getRatingAttributes(m_business, convertArrayToMap(review.ratingAttributes));
            startEditReview(m_business, ratingAttribute, review.body, review.id, (int) review.rating,
                    review.linkedImageArray);
        }
    }

    /**
     * Reloads the edited review into the current page. It is taken from the server by id, from the
     * locally saved review of m_business, or, for a private view without a profile, from the local
     * save for the review's business. A signed-in user's fresh profile is then attached to it.
     * Finally the list and total are published as RESULT_OK and the pager is refreshed through
     * task 9.
     */
    private void runTaskUpdateReview(String reviewId)
    {
        User user = Data.appSession().getUser();
        if (reviewId != null)
        {
            UserReviewsTask reviewsTask = new UserReviewsTask(this);
            if (user != null)
            {
                reviewsTask.setUserId(user.profile.userId);
            }

            reviewsTask.setReviewId(reviewId);

            try
            {
                UserReviewsResult result = reviewsTask.execute();

                if (result != null && result.reviews != null && result.reviews[0] != null)
                {
                    m_Reviews.set(m_viewPager.getCurrentItem(), result.reviews[0]);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else if (m_business != null &&
                LocalStorageUtil.getInstance().hasLocalReviewForThisBusiness(m_business.impression.listingId)) // update Local review in MiP
        {
            m_Reviews.set(m_viewPager.getCurrentItem(), LocalStorageUtil.getInstance().mSavedReviewMap.get(m_business.impression.listingId));
        }
        else if (m_isPrivate && m_profile == null) // update Local review
        {
            Review currentReview = m_Reviews.get(m_viewPager.getCurrentItem());
            m_Reviews.set(m_viewPager.getCurrentItem(), LocalStorageUtil.getInstance().mSavedReviewMap.get(currentReview.business.impression.listingId));
        }

        if (user != null)
        {
            UserProfileTask profileTask = new UserProfileTask(this);
            profileTask.setAccessToken(user.accessToken);

            try
            {
                UserProfile profile = profileTask.execute();
                if (profile != null)
                {
                    m_Reviews.get(m_viewPager.getCurrentItem()).userProfile = profile;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        m_resultIntent.putExtra("reviews", m_Reviews);
        m_resultIntent.putExtra("totalReviewsCount", m_totalReviewsAvailable);

        setResult(RESULT_OK, m_resultIntent);
        execUI(9);
    }

    /**
     * args[0] must be the Review to edit. The loading dialog is hidden in finally, so failures
     * still dismiss it. If the business lookup returns null, no editor is opened.
     */
    private void runTaskEditReview(Object... args)
    {
        BusinessDetailsTask detailTask;
        try
        {
            showLoadingDialog();

            Review review = (Review) args[0];
            detailTask = new BusinessDetailsTask(this, review.business.impression.ypId);

            Business business = detailTask.execute();
            RatingAttribute[] ratingAttribute = getRatingAttributes(business, convertArrayToMap(review.ratingAttributes));
            if (business != null)
            {
                startEditReview(business, ratingAttribute, review.body, review.id, review.value,
                        review.linkedImageArray);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            hideLoadingDialog();
        }
    }

    /**
     * Opens the review editor in edit mode with request code 0, which onActivityResult matches to
     * reload the review. Image lists are passed only when non-empty.
     */
    private void startEditReview(Business business, RatingAttribute[] ratingAttributes, String reviewText, String reviewId,
                                 int starRating, Image[] linkedImageList)
    {
        if (business != null)
        {
            WriteReviewIntent writeIntent = new WriteReviewIntent(this);
            writeIntent.setEditReview(true, reviewText, reviewId, starRating);
            if (ratingAttributes != null)
            {
                writeIntent.setRatingAttributes(ratingAttributes);
            }
            writeIntent.setBusiness(business);

            if (linkedImageList != null && linkedImageList.length > 0)
            {
                ArrayList<Image> images = new ArrayList<>(Arrays.asList(linkedImageList));
                writeIntent.setLinkedImageList(images);
            }
            startActivityForResult(writeIntent, 0);
        }
    }

    /**
     * Returns attributes in the business's order. It keeps the review's entry where the ids match
     * and creates a zero-scored one otherwise. Example: business ids 1, 2, 3 and review {2: score
     * 4} give [1:0, 2:4, 3:0]. It returns null when the business defines no attributes.
     */
    private RatingAttribute[] getRatingAttributes(Business business, Map<Integer, RatingAttribute> reviewRatingAttributes)
    {
        RatingAttribute[] ratingAttributes = null;
        if (business.businessRatingAttributes != null && business.businessRatingAttributes.length > 0)
        {
            RatingAttribute[] businessRatingAttributes = business.businessRatingAttributes;
            ratingAttributes = new RatingAttribute[businessRatingAttributes.length];
            for (int i = 0; i < businessRatingAttributes.length; i++)
            {
                if (reviewRatingAttributes.containsKey(businessRatingAttributes[i].id))
                {
                    ratingAttributes[i] = reviewRatingAttributes.get(businessRatingAttributes[i].id);
                }
                else
                {
                    ratingAttributes[i] = new RatingAttribute(businessRatingAttributes[i].id, businessRatingAttributes[i].name, 0);
                }
            }
        }
        return ratingAttributes;
    }

    /**
     * Keys attributes by id, and a duplicate id keeps the later entry. A null or empty array gives
     * an empty map, so getRatingAttributes never sees null.
     */
    private Map<Integer, RatingAttribute> convertArrayToMap(RatingAttribute[] ratingAttributes)
    {
        Map<Integer, RatingAttribute> map = new HashMap<>();
        if (ratingAttributes != null && ratingAttributes.length > 0)
        {
            for (RatingAttribute ratingAttribute : ratingAttributes)
            {
                map.put(ratingAttribute.id, ratingAttribute);
            }
        }
        return map;
    }

    /**
     * Business mode only, and only when the review has an author id and a profile. The signed-in
     * user's own review opens the private profile; any other opens the public profile on the given
     * tab. The refresh flag makes onResume reload the review afterwards.
     */
    private void onClickPublicHeader(int tabId)
    {
        if (!m_fromProfile && m_Reviews != null)
        {
            Review review = m_Reviews.get(m_viewPager.getCurrentItem());
            if (review.authorUserId != null)
            {
                ProfileIntent intent = new ProfileIntent(ReviewDetailActivity.this);
                UserProfile profile = review.userProfile;
                if (profile != null)
                {
                    User user = Data.appSession().getUser();
                    boolean isPrivate = user != null && user.isSignedInToYP() && user.profile != null;

                    if (isPrivate && user.profile.userId.equals(profile.userId))
                    {
                        intent.setProfilePrivate();
                    }
                    else
                    {
                        intent.setProfilePublic(profile);
                    }
                    intent.setSelectedTab(tabId);

                    m_refreshCurrentReview = true;
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Task 2 opens the review's business. The click is logged only for private views.
     */
    private void onClickVisitBusiness()
    {
        execBG(2, m_viewPager.getCurrentItem());
        if (m_isPrivate)
        {// ADMS click log
            Bundle data = new Bundle();
            data.putString("prop6", "480");
            data.putString("eVar6", "480");
            data.putString("prop8", "account_profile_review_detail");
            data.putString("eVar8", "account_profile_review_detail");
            Log.admsClick(this, data);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    /**
     * A negative position means the current page. Example: p 2 with 25 total gives "Review Detail
     * 3 of 25". Source 1 and single-review mode drop the counter. The title view is rebuilt only
     * after the toolbar has been set up once.
     */
    private void updateHeaderBar(int position)
    {
        int p = position < 0 ? m_viewPager.getCurrentItem() : position;
        if (m_reviewSource == 1 || !TextUtils.isEmpty(m_ReviewId))
        {
            mToolbarTitle = "Review Detail";
        }
        else
        {
            mToolbarTitle = "Review Detail " + (p + 1) + " of " + m_totalReviewsAvailable;
        }
        if (mToolbar != null)
        {
            mToolbar.removeView(mToolbarView);
            updatedToolbarReviewCounter();
        }

        if (m_reviewSource == 0 &&
                (Data.appSession().getUser() != null || LocalStorageUtil.getInstance().hasLocalReview()))
        {
            updateActionMenu(p);
        }
    }

    // Shows the overflow menu only for the user's own or local reviews
    private void updateActionMenu(int position)
    {
        // Positions past the loaded list, such as the loading page, are never treated as owned.
        // Profile and private views compare the author id; business views check the review's
        // userProfile. A local draft named with the placeholder also counts, and
        // invalidateOptionsMenu rebuilds the menu from the tag set here.
        boolean ownerOfReview = ((position < m_Reviews.size()) && (mReviewDetailsPageAdapter.isCurrentUser(m_Reviews.get(position), m_profile != null || m_isPrivate)));
        boolean containsLocalUser = ((position < m_Reviews.size()) && ("Your Name".equals(m_Reviews.get(position).authorName)));
        if (mToolbar != null)
        {
            if (ownerOfReview || containsLocalUser)
            {
                mToolbar.setTag(ToolbarMenuItem.MENU_ITEM_3DOT_ICON);
            }
            else
            {
                mToolbar.setTag(null);
            }
            invalidateOptionsMenu();
        }
    }

    /**
     * Translates each action string into a local code, then handles it. Unknown actions fall
     * through with no effect.
     */
    private class ReviewBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final int _ACTION_UNKNOWN = -1;
            final int _ACTION_REVIEW_ADDED = 0;
            final int _ACTION_LOCAL_REVIEW_SUBMITTED = 1;
            final int _ACTION_DELETE_PHOTO = 2;
            final int _ACTION_CAPTION_EDITED = 3;
            int action;

            switch (intent.getAction())
            {
                case "com.pelnonix.android.REVIEW_WRITTEN":
                    action = _ACTION_REVIEW_ADDED;
                    break;
                case "local_review_submitted":
                    action = _ACTION_LOCAL_REVIEW_SUBMITTED;
                    break;
                case "com.pelnonix.android.PHOTO_DELETED":
                    action = _ACTION_DELETE_PHOTO;
                    break;
                case "com.pelnonix.android.PHOTO_CAPTION_UPDATED":
                    action = _ACTION_CAPTION_EDITED;
                    break;
                default:
                    action = _ACTION_UNKNOWN;
                    break;
            }
            switch (action)
            {
                case _ACTION_REVIEW_ADDED:
                    reviewAddedOnMipFlow(intent);
                    break;
                case _ACTION_LOCAL_REVIEW_SUBMITTED:
                    // A successful local submit fetches the stored server copy into the current
                    // page (task 25). A failed one removes the draft from the pager (task 27).
                    if (intent.getBooleanExtra("status", false))
                    {
                        execBG(25);
                    }
                    else
                    {
                        execUI(27);
                    }
                    break;
                // Removes the first image whose id matches from the current page's review. It
                // lowers the author's image count, but not below zero, and stores the shortened
                // array. The array is rebuilt and the pager refreshed even when no id matched.
                case _ACTION_DELETE_PHOTO:
                    Review review = m_Reviews.get(m_viewPager.getCurrentItem());
                    String photoId = intent.getStringExtra("photoId");
                    if (photoId != null && review != null && review.linkedImageArray != null &&
                            review.linkedImageArray.length > 0)
                    {
                        ArrayList<Image> imageArrayList = new ArrayList<>(Arrays.asList(review.linkedImageArray));
                        for (int index = 0; index < imageArrayList.size(); index++)
                        {
                            if (photoId.equals(imageArrayList.get(index).id))
                            {
                                imageArrayList.remove(index);
                                UserProfile userProfile = review.userProfile;
                                if (userProfile != null && userProfile.imagesCount > 0)
                                {
                                    userProfile.imagesCount--;
                                }
                                break;
                            }
                        }
                        review.linkedImageArray = imageArrayList.toArray(new Image[imageArrayList.size()]);
                        execUI(3);
                    }
                    break;
                // Sets the "caption" extra on the matching image of the current review and
                // refreshes the pager so the new caption reaches rebuilt pages.
                case _ACTION_CAPTION_EDITED:
                    Review review1 = m_Reviews.get(m_viewPager.getCurrentItem());
                    String photoId1 = intent.getStringExtra("photoId");
                    if (photoId1 != null && review1 != null && review1.linkedImageArray != null &&
                            review1.linkedImageArray.length > 0)
                    {
                        ArrayList<Image> imageArrayList = new ArrayList<>(Arrays.asList(review1.linkedImageArray));
                        for (int index = 0; index < imageArrayList.size(); index++)
                        {
                            if (photoId1.equals(imageArrayList.get(index).id))
                            {
                                imageArrayList.get(index).caption = intent.getStringExtra("caption");
                                break;
                            }
                        }
                        review1.linkedImageArray = imageArrayList.toArray(new Image[imageArrayList.size()]);
                        execUI(3);
                    }
                    break;
            }
        }
    }

    /**
     * Drops the current page's review after a failed local submit. It keeps both counters aligned,
     * refreshes the pager and title, and publishes the list to the caller.
     */
    private void runTaskLocalReviewDeleted()
    {
        m_Reviews.remove(m_viewPager.getCurrentItem());
        m_totalReviewsAvailable--;
        m_offset--;

        m_viewPager.getAdapter().notifyDataSetChanged();
        updateHeaderBar(-1);

        m_resultIntent.putExtra("reviews", m_Reviews);
        m_resultIntent.putExtra("totalReviewsCount", m_totalReviewsAvailable);
        setResult(RESULT_OK, m_resultIntent);
        hideLoadingDialog();
    }

    /**
     * The chooser is opened in owner mode for the author, any private view or a placeholder-named
     * local draft. It returns the picked item id, which maps to delete or edit. Exceptions are
     * only printed.
     */
    private void runTaskActionMenu()
    {
        try
        {
            User user = Data.appSession().getUser();
            Review review = m_Reviews.get(m_viewPager.getCurrentItem());
            boolean currentUser = (user != null && user.profile.userId.equals(review.authorUserId)) ||
                    m_isPrivate || (review.authorName != null && review.authorName.equals("Your Name"));

            int id = new ReviewDetailActionActivityTask(this, currentUser).execute();

            switch (id)
            {
                case R.id.review_detail_custom_actions_delete_review:
                    onClickDeleteButton();
                    break;
                case R.id.review_detail_custom_actions_edit_review:
                    onClickEditButton();
                    break;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Calling onClickHelpfulButton with false toggles the vote back locally without resending it.
     * The user then gets the failure toast and the button is unblocked.
     */
    private void runTaskRevertHelpfulVote(int position, String reviewId)
    {
        onClickHelpfulButton(false, position);
        execUI(4, getString(R.string.could_not_complete_request));
        mReviewDetailsPageAdapter.enableDisableHelpfulButton(reviewId, true);
        hideLoadingDialog();
    }

    /**
     * Repaints with update=false because the review already holds the server's count and vote
     * state copied in runTaskGetReviewByReviewId.
     */
    private void runTaskUpdateHelpfulVote(Review review)
    {
        boolean isCurrentUser = mReviewDetailsPageAdapter.isCurrentUser(review, false);
        mReviewDetailsPageAdapter.notifyHelpfulButtonClicked(review.id,
                review.thumbsUp, review.currentUserMarkedHelpful, isCurrentUser, false);
        hideLoadingDialog();
    }

    /**
     * Replaces the current page's review with the server copy of the user's review for m_business
     * and attaches the user's profile to it. Every outcome hides the loading dialog.
     */
    private void runTaskGetSubmittedLocalReview()
    {
        UserReviewsTask reviewsTask = new UserReviewsTask(this);
        final User user = Data.appSession().getUser();
        if (user != null)
        {
            reviewsTask.setUserId(user.profile.userId);
        }
        reviewsTask.setYpId(m_business.impression.ypId);

        try
        {
            final UserReviewsResult userReviewsResult = reviewsTask.execute();
            if (userReviewsResult != null && userReviewsResult.reviews != null && userReviewsResult.reviews[0] != null)
            {
                userReviewsResult.reviews[0].userProfile = user.profile;
                this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        m_Reviews.remove(m_viewPager.getCurrentItem());
                        m_Reviews.add(m_viewPager.getCurrentItem(), userReviewsResult.reviews[0]);
                        m_viewPager.getAdapter().notifyDataSetChanged();
                        hideLoadingDialog();
                    }
                });
            }
            else
            {
                hideLoadingDialog();
            }
        }
        catch (Exception ex)
        {
            hideLoadingDialog();
            ex.printStackTrace();
        }
    }

    /**
     * A non-null result from the join task is what triggers the follow-up for each login origin.
     * Any other screen value does nothing afterwards.
     */
    private void runTaskUserLogin(int loginScreen)
    {
        JoinLandingActivityTask joinLandingActivityTask = new JoinLandingActivityTask(this);
        try
        {
            if (joinLandingActivityTask.execute() != null)
            {
                // 0: login from the helpful button, 2: login from the local review warning
                if (loginScreen == 0)
                {
                    m_userLoginScreenHelpfulButton = true;
                }
                else if (loginScreen == 2)
                {
                    showLoadingDialog();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Sends +1 for helpful and -1 otherwise. A null or empty JSON reply, or any exception, counts
     * as failure and triggers task 20 to roll back. On success the button is unblocked and a
     * broadcast carries the business ypId so other screens can refresh.
     */
    private void runTaskAddHelpfulVote(String reviewId, boolean helpful, int reviewPosition, int ypId)
    {
        SubmitHelpfulVoteForReviewTask submitHelpfulVoteTask = new SubmitHelpfulVoteForReviewTask(this);
        showLoadingDialog(false);
        try
        {
            submitHelpfulVoteTask.setReviewId(reviewId);
            submitHelpfulVoteTask.setUserId(Data.appSession().getUser().profile.userId);
            int score = helpful ? 1 : -1;
            submitHelpfulVoteTask.setScore(score);
            JSONObject object = submitHelpfulVoteTask.execute();

            if (object == null || object.length() == 0)
            {
                execUI(20, reviewPosition, reviewId);
            }
            else
            {
                hideLoadingDialog();
                mReviewDetailsPageAdapter.enableDisableHelpfulButton(reviewId, true);
                YPBroadcast.reviewHelpFulEdited(this, Integer.toString(ypId));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            execUI(20, reviewPosition, reviewId);
        }
    }

    private void runTaskActivityFinish()
    {
        hideLoadingDialog();
        finish();
    }

    private void runTaskUpdateViewPager()
    {
        mReviewDetailsPageAdapter.notifyDataSetChanged();
        m_viewPager.invalidate();
    }

    /**
     * Proceeds only if the confirmation dialog returns -1. A local draft for m_business, or in a
     * private view for the review's business, is deleted from local storage. Anything else is
     * deleted on the server with the session token. A server failure returns early with the list
     * and result unchanged.
     */
    private void runTaskDeleteReview(int position, Review review)
    {
        DialogTask dialogTask = new DialogTask(this);
        dialogTask.setDialog(DeleteReviewDialog.class);
        try
        {
            // Stop unless the delete was confirmed
            if (dialogTask.execute().intValue() != -1)
            {
                return;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return;
        }

        if (m_business != null &&
                LocalStorageUtil.getInstance().hasLocalReviewForThisBusiness(m_business.impression.listingId))
        {
            LocalStorageUtil.getInstance().deleteLocalReview(m_business.impression.listingId);
            m_Reviews.remove(position);
            m_totalReviewsAvailable--;
            m_offset--;
        }
        else if (m_isPrivate && m_profile == null && review.business != null && review.business.impression != null
                && LocalStorageUtil.getInstance().hasLocalReviewForThisBusiness(review.business.impression.listingId))
        {
            LocalStorageUtil.getInstance().deleteLocalReview(review.business.impression.listingId);
            m_Reviews.remove(position);
            m_totalReviewsAvailable--;
            m_offset--;
        }
        else
        {
            DeleteUserReviewTask deleteTask = new DeleteUserReviewTask(this, review);
            deleteTask.setAccessToken(Data.appSession(false).getUser().accessToken);
            try
            {
                showLoadingDialog();
                deleteTask.execute();
                m_Reviews.remove(position);
                m_totalReviewsAvailable--;
                m_offset--;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                return;
            }
            finally
            {
                hideLoadingDialog();
            }
        }

        m_resultIntent.putExtra("reviews", m_Reviews);
        m_resultIntent.putExtra("totalReviewsCount", m_totalReviewsAvailable);
        m_resultIntent.putExtra("action", true);
        execUI(4, getString(R.string.review_detail_deleted));

        // The caller and the broadcast are told whether images went with the review so photo lists
        // can be refreshed.
        if (review.linkedImageArray != null && review.linkedImageArray.length > 0)
        {
            m_resultIntent.putExtra("reviewHasImages", true);
            YPBroadcast.reviewDeleted(this, true, Integer.toString(review.ypid));
        }
        else
        {
            YPBroadcast.reviewDeleted(this, false, Integer.toString(review.ypid));
        }
        setResult(RESULT_OK, m_resultIntent);

        // Deleting the last review closes the screen (task 0). Otherwise the pager and title
        // refresh (task 3).
        if (m_Reviews.size() == 0)
        {
            execUI(0);
        }
        else
        {
            execUI(3);
        }
    }

    /**
     * Profile mode only. Loads the review's business by its ypId and opens the business screen
     * with request code 1. A failure shows a toast instead.
     */
    private void runTaskBusinessDetails(int position)
    {
        if (m_fromProfile && m_Reviews != null)
        {
            BusinessDetailsTask detailTask = new BusinessDetailsTask(this, Integer.toString(m_Reviews.get(position).ypid));
            try
            {
                showLoadingDialog();
                Business business = detailTask.execute();
                BPPIntent bppIntent = new BPPIntent(this, BPPUtil.getBPPActivity());
                bppIntent.setBusiness(business);
                startActivityForResult(bppIntent, 1);
            }
            catch (Exception ex)
            {
                execUI(4, "Business listing not found");
                ex.printStackTrace();
            }
            finally
            {
                hideLoadingDialog();
            }
        }
    }

    private void runTaskDatasetChanged()
    {
        m_viewPager.getAdapter().notifyDataSetChanged();
        updateHeaderBar(-1);
    }

    private void runTaskShowToast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * An empty id only dismisses the dialog. A fetched review with a different id is ignored. With
     * an empty list this is the initial single-review load. Otherwise the vote state is copied
     * onto the current review and repainted through task 22 only when the count changed. The
     * follow state is copied in every case.
     */
    private void runTaskGetReviewByReviewId(String reviewId)
    {
        if (TextUtils.isEmpty(reviewId))
        {
            hideLoadingDialog();
            return;
        }

        GetReviewByReviewId reviewTask = new GetReviewByReviewId(this, reviewId);
        try
        {
            Review review = reviewTask.execute();
            if (review != null && reviewId.equals(review.id))
            {
                if (m_Reviews == null || m_Reviews.size() == 0)
                {
                    m_Reviews = new ArrayList<>();
                    m_Reviews.add(review);
                    execUI(3);
                    hideLoadingDialog();
                    return;
                }

                Review currentReview = m_Reviews.get(m_viewPager.getCurrentItem());
                if (currentReview.thumbsUp != review.thumbsUp)
                {
                    currentReview.thumbsUp = review.thumbsUp;
                    currentReview.currentUserMarkedHelpful = review.currentUserMarkedHelpful;
                    execUI(22, review);
                }
                else
                {
                    hideLoadingDialog();
                }
                currentReview.currentUserFollowing = review.currentUserFollowing;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            hideLoadingDialog();
        }
    }

    /**
     * A negative position requests the next page: offset equals the loaded count and the limit is
     * 10. Otherwise the task runs with its default paging. The result goes to task 6, and
     * exceptions are only printed.
     */
    private void runTaskDownloadReviews(int position)
    {
        if (m_fromProfile)
        {
            UserReviewsTask reviewsTask = new UserReviewsTask(this);
            reviewsTask.setUserId(m_profile.userId);
            // A negative position loads the next page
            if (position < 0)
            {
                m_offset = m_Reviews.size();
                reviewsTask.setOffset(m_offset);
                reviewsTask.setLimit(10);
            }

            try
            {
                UserReviewsResult result = reviewsTask.execute();
                execUI(6, position, result);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else
        {
            BusinessReviewsTask reviewsTask = new BusinessReviewsTask(this, m_business.impression.ypId);
            User user = Data.appSession().getUser();
            if (user != null)
            {
                reviewsTask.setAccessToken(user.accessToken);
            }
            if (position < 0)
            {
                m_offset = m_Reviews.size();
                reviewsTask.setOffset(m_offset);
                reviewsTask.setLimit(10);
            }

            try
            {
                BusinessReviewsResult result = reviewsTask.execute();
                execUI(6, position, result);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Appends the page and advances m_offset by its length. Example: 10 loaded plus a page of 10
     * gives 20. Only negative positions append. The menu is rechecked for source 0 with a
     * signed-in user.
     */
    private void runTaskUpdateUI(int position, DataBlob result)
    {
        hideLoadingDialog();
        if (result != null)
        {
            if (position < 0)
            {
                if (m_fromProfile)
                {
                    UserReviewsResult userReviewsResult = (UserReviewsResult) result;
                    if (userReviewsResult.reviews != null && userReviewsResult.reviews.length > 0)
                    {
                        m_Reviews.addAll(Arrays.asList(userReviewsResult.reviews));
                        m_offset += userReviewsResult.reviews.length;
                    }
                }
                else
                {
                    BusinessReviewsResult businessReviewsResult = (BusinessReviewsResult) result;
                    m_Reviews.addAll(Arrays.asList(businessReviewsResult.reviews));
                    m_offset += businessReviewsResult.reviews.length;
                }
                m_viewPager.getAdapter().notifyDataSetChanged();
            }

            if (m_reviewSource == 0 && Data.appSession().getUser() != null)
            {
                updateActionMenu(m_viewPager.getCurrentItem());
            }
        }
    }

    /**
     * Any exception from a task is printed and the loading dialog dismissed, so a failed step
     * never leaves the spinner up.
     */
    @Override
    public void runTask(int taskId, Object... args)
    {
        try
        {
            switch (taskId)
            {
                case 0:
                    runTaskActivityFinish();
                    break;
                case 9:
                    runTaskUpdateViewPager();
                    break;
                case 1:
                    runTaskDeleteReview((int) args[0], (Review) args[1]);
                    break;
                case 2:
                    runTaskBusinessDetails((int) args[0]);
                    break;
                case 3:
                    runTaskDatasetChanged();
                    break;
                case 4:
                    runTaskShowToast((String) args[0]);
                    break;
                case 5:
                    runTaskDownloadReviews((int) args[0]);
                    break;
                case 6:
                    runTaskUpdateUI((int) args[0], (DataBlob) args[1]);
                    break;
                case 21:
                    runTaskGetReviewByReviewId((String) args[0]);
                    break;
                case 22:
                    runTaskUpdateHelpfulVote((Review) args[0]);
                    break;
                case 10:
                    runTaskAddHelpfulVote((String) args[0], (Boolean) args[1], (int) args[2], (int) args[3]);
                    break;
                case 20:
                    runTaskRevertHelpfulVote((int) args[0], (String) args[1]);
                    break;
                case 17:
                    runTaskActionMenu();
                    break;
                case 8:
                    runTaskUpdateReview((String) args[0]);
                    break;
                case 7:
                    runTaskEditReview(args);
                    break;
                case 19:
                    runTaskUserLogin((int) args[0]);
                    break;
                case 23:
                    runTaskEmailVerify();
                    break;
                case 27:
                    runTaskLocalReviewDeleted();
                    break;
                case 25:
                    runTaskGetSubmittedLocalReview();
                    break;
                case 26:
                    runTaskGetWrittenReviewOnMip((String) args[0]);
                    break;
                case 24:
                    // Task 24 only forwards to task 25.
                    execBG(25);
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            hideLoadingDialog();
        }
    }


    @Override
    public void onPageSelected(int position)
    {
        // Example: m_offset 10 and total 25. Selecting position 10 gives 11 > 10, so task 5 with
        // -1 loads the next page while the loading page is shown.
        updateHeaderBar(position);
        if (position + 1 > m_offset && m_offset < m_totalReviewsAvailable)
        {
            execBG(5, -1);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    /**
     * The icon chooses both label and colour: the green thumb shows "helpful", and the white thumb
     * shows "helpful?". Both target helpful_review_btn. The result reads "<label> <count>", and
     * when no button is found nothing changes.
     */
    private void setupFooterButtons(ViewGroup layout, int helpfulIconResId, String helpfulCount, boolean hideFlag)
    {
        String label = "";
        int buttonId = 0;

        switch (helpfulIconResId)
        {
            case R.drawable.helpful_green_thumb:
                label = getString(R.string.helpful_review);
                buttonId = R.id.helpful_review_btn;
                break;
            case R.drawable.helpful_white_thumb:
                label = getString(R.string.helpful_review) + "?";
                buttonId = R.id.helpful_review_btn;
                break;
        }

        ButtonDrawableAligned button = (ButtonDrawableAligned) layout.findViewById(buttonId);
        if (button == null)
        {
            return;
        }

        button.setText(String.format("%s %s", label, helpfulCount));

        if (buttonId == R.id.helpful_review_btn)
        {
            button.setTextColor(getResources().getColor(helpfulIconResId ==
                    R.drawable.helpful_green_thumb ? R.color.helpful_btn_green :
                    R.color.helpful_btn_white));
        }
         button.setCompoundDrawablesWithIntrinsicBounds(helpfulIconResId, 0, 0, 0);
         button.setCompoundDrawablePadding(ViewUtil.convertDp(8, this));

        if (hideFlag)
            layout.findViewById(R.id.helpful_review_btn).setVisibility(View.GONE);
    }

    /**
     * Shows the vote button, wired to this activity, in the state given by
     * currentUserMarkedHelpful. The 54 dp bottom margin on the scroll view keeps content clear of
     * the footer. It stays hidden for the user's own review and for profile-mode reviews whose
     * business has no name.
     */
    private void updateFooterButtons(ReviewDetailInternalData layoutData)
    {
        Review review = m_Reviews.get(layoutData.position);
        boolean currentUserMarkedHelpful = review.currentUserMarkedHelpful;
        int thumbsUp = review.thumbsUp;
        String businessName = null;
        if (m_fromProfile) businessName = ((Business) review.business).name;

        RelativeLayout layout = layoutData.layout;
        layout.findViewById(R.id.helpful_review_btn).setVisibility(View.VISIBLE);

        boolean isCurrentUser = mReviewDetailsPageAdapter.isCurrentUser(review, m_fromProfile);

        Button helpfulButton = (Button) layout.findViewById(R.id.helpful_review_btn);

        if (!isCurrentUser)
        {
            helpfulButton.setOnClickListener(this);

            if (!currentUserMarkedHelpful)
            {
                setupFooterButtons(layout, R.drawable.helpful_white_thumb, UIUtil.formatItemCount(thumbsUp), false);
            }
            else
            {
                setupFooterButtons(layout, R.drawable.helpful_green_thumb, UIUtil.formatItemCount(thumbsUp), false);
            }
        }
        else
        {
            helpfulButton.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams reviewScrollParams = (RelativeLayout.LayoutParams) layout.findViewById(R.id.review_scroll).getLayoutParams();
        int px = ViewUtil.convertDp(54, this);
        reviewScrollParams.setMargins(0, 0, 0, px);

        if (isCurrentUser || (m_fromProfile && TextUtils.isEmpty(businessName)))
        {
            layout.findViewById(R.id.helpful_review_btn).setVisibility(View.GONE);
        }
    }

    /**
     * A review counts as local when its author name is the "Your Name" placeholder.
     */
    private boolean isLocalReview(Review review)
    {
        return !TextUtils.isEmpty(review.authorName) && review.authorName.equals("Your Name");
    }

    /**
     * Three cases. Signed out with a local draft shows the not-signed-in message and a
     * create-account button. Signed in but unverified shows a message with the profile email,
     * worded for photo reviews when images exist, and a help button. Every other case hides the
     * warning.
     */
    private void setupLocalReviewWarning(View layout, User user, Review review)
    {
        LinearLayout localReviewWarning = (LinearLayout) layout.findViewById(R.id.local_review_warning);
        Button createAccount = (Button) localReviewWarning.findViewById(R.id.create_yp_account_btn);
        Button verifyAccount = (Button) localReviewWarning.findViewById(R.id.need_help_btn);

        if (user == null && isLocalReview(review))
        { // Signed out + Local review
            localReviewWarning.setVisibility(View.VISIBLE);
            TextView warningMessage = (TextView) localReviewWarning.findViewById(R.id.warning_message);
            String message = getResources().getString(R.string.local_review_warning_user_not_signed_in);
            warningMessage.setText(message);
            createAccount.setVisibility(View.VISIBLE);
            createAccount.setOnClickListener(this);

            verifyAccount.setVisibility(View.GONE);
        }
        else if (user != null && !user.profile.verified)
        { // Signed in + Not verified
            localReviewWarning.setVisibility(View.VISIBLE);
            TextView warningMessage = (TextView) localReviewWarning.findViewById(R.id.warning_message);

            if (review.linkedImageArray != null && review.linkedImageArray.length > 0)
            {
                warningMessage.setText(String.format(getResources().getString(R.string.unverified_user_photo_local_review_warning), user.profile.email));
            }
            else
            {
                warningMessage.setText(String.format(getResources().getString(R.string.local_review_warning_user_not_verified), user.profile.email));
            }
            createAccount.setVisibility(View.GONE);

            verifyAccount.setVisibility(View.VISIBLE);
            verifyAccount.setOnClickListener(this);
        }
        else
        { // Signed in + Verified
            localReviewWarning.setVisibility(View.GONE);
        }
    }
}
