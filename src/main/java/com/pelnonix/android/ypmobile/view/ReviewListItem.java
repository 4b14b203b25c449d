/*
 * A list row that inflates the review layout into itself and fills it from a Review in setData:
 * avatar, author details, rating bar, badge, date line, title, body, an image grid and a business
 * response block. setReviewSource, showYourReview and setBusinessName only store fields that
 * setData reads, so they take effect only if called before setData. mReviewSource picks between
 * two presentations: 0 shows the author block, the review rating bar and the promo icon, while 1
 * hides the author block, uses the trip rating bar and moves the author name into the date line.
 * calculateLayout fills mColumns and mItemSize, which the image grid then uses for its column
 * count, cell size and height.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Image;
import com.pelnonix.android.ypmobile.data.Review;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.intent.ProfileIntent;
import com.pelnonix.android.ypmobile.intent.WebViewIntent;
import com.pelnonix.android.ypmobile.me.UserPhotoGridAdapter;
import com.pelnonix.android.ypmobile.util.PhotoUtil;
import com.pelnonix.android.ypmobile.util.ReviewRatingUtils;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ReviewListItem extends RelativeLayout {
  /**
   * setData tests this against 0 for the author block, rating bar and promo icon, and against 1
   * for the date prefix and end divider. Any other value therefore gets the non-zero branches of
   * the first group and neither branch of the second.
   */
  private int mReviewSource;

  public Context mContext;

  /**
   * mColumns and mItemSize are written by calculateLayout each time a review with images is bound,
   * and read right after to size the grid and its adapter.
   */
  private int mColumns;
  private int mItemSize;
  private String mBusinessName;

  /**
   * Stays false unless showYourReview is called, so by default every row takes the plain
   * background and hides the current-user label and warnings.
   */
  private boolean mShowYourReview = false;

  public ReviewListItem(Context context) {
    super(context);
    init(context);
  }

  /**
   * The image grid is disabled once here, and setData also clears its item click listener.
   */
  private void init(Context context) {
    mContext = context;
    RelativeLayout.inflate(context, R.layout.listitem_review, this);
    GridView gridView = (GridView) findViewById(R.id.review_image_grid);
    gridView.setEnabled(false);
    ViewUtil.adjustTextViewMargins(this);
  }

  public void setReviewSource(int reviewSource) {
    mReviewSource = reviewSource;
  }

  /**
   * Three cases, tried in order. With an avatar URL, initials are set first and the download is
   * started. With no user id and a null or whitespace-only name, the "00" key picks the color and
   * no initials are set. Otherwise the color key is chosen as described below.
   */
  private void setAvatar(CircularNetworkImageView avatarView, Review review) {
    if (review.userProfile != null && review.userProfile.avatarUrl != null) {
      avatarView.setUserInitials(review.authorName, 19);
      avatarView.setImageGlideDownload(review.userProfile.avatarUrl);
    } else if (review.authorUserId == null && (review.authorName == null || TextUtils.isEmpty(review.authorName.trim()))) {
      // If neither can be obtained, set the default picture and the default background
      int colorIdx = PhotoUtil.getAvatarBackgroundColor(getContext(), "00");
      int drawableId = PhotoUtil.getDefaultAvatarIcon();
      avatarView.setBackgroundColor(getResources().getColor(colorIdx));
      avatarView.setLocalDrawableResource(drawableId);
    } else {
      String userId = review.authorUserId;
      String userFullName = review.authorName;
      int colorIdx = 0;
      int drawableId = 0;
      // Successfully obtained userId, pick the background color from it
      if (!TextUtils.isEmpty(userId) && userId.length() > 1) {
        colorIdx = PhotoUtil.getAvatarBackgroundColor(getContext(), userId);
        drawableId = PhotoUtil.getDefaultAvatarIcon();
      } else if (!TextUtils.isEmpty(userFullName)) {
        // Get ASCII value from user name if no userId
        String userName = PhotoUtil.getAsciiValue(userFullName);
        colorIdx = PhotoUtil.getAvatarBackgroundColor(getContext(), userName);
        drawableId = PhotoUtil.getDefaultAvatarIcon();
      } else {
        // If userid or username cannot be obtained, use the default color
        colorIdx = PhotoUtil.getAvatarBackgroundColor(getContext(), "00");
        drawableId = PhotoUtil.getDefaultAvatarIcon();
      }
      avatarView.setBackgroundColor(getResources().getColor(colorIdx));
      avatarView.setLocalDrawableResource(drawableId);
      avatarView.setUserInitials(userFullName, 19);
    }
  }

  /**
   * Read only by setData, so call this before binding.
   */
  public void showYourReview(boolean isYourReview) {
    mShowYourReview = isYourReview;
  }

  /**
   * Sizes the image cells from the full display width, not from this view's width. If convertDp
   * yields 60 and 132 on a 1080-pixel screen: available is 1020, so 1020/132 gives 7 columns. The
   * remainder of 96 is split as 96/7 = 13 per cell, so cells are 145 pixels and 7×145 = 1015 fits.
   */
  private void calculateLayout() {
    DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

    int pixels = metrics.widthPixels;
    int padding = ViewUtil.convertDp(20, mContext);

    int minCellSize = ViewUtil.convertDp(44, mContext);
    int available = pixels - padding;
    mColumns = available / minCellSize;

    available = available % minCellSize;
    int picswidth = minCellSize + (available / mColumns);
    mItemSize = picswidth;
  }

  public void setBusinessName(String businessName) {
    mBusinessName = businessName;
  }

  /**
   * A null review leaves the row as it was. Most views are shown or hidden on every call, but some
   * are only ever hidden or left untouched, as noted below.
   */
  public void setData(final Review review) {
    if (review == null) return;
    TextView current_user_label = (TextView) findViewById(R.id.current_user_Review);
    if (!this.mShowYourReview) {
      current_user_label.setVisibility(View.GONE);
      findViewById(R.id.local_review_warning_overlay).setVisibility(View.GONE);
      findViewById(R.id.local_review_warning).setVisibility(View.GONE);
      setBackgroundResource(R.drawable.bg_listitem);
    } else {
      final User user = Data.appSession().getUser();
      // The row counts as someone else's review unless review.currentUser is set or the signed-in
      // profile's userId equals authorUserId. Any null along that chain counts as not matching.
      if (!(review.currentUser) && (user == null || user.profile == null || review.authorUserId == null || !(review.authorUserId.equals(user.profile.userId)))) {
        current_user_label.setVisibility(View.GONE);
        findViewById(R.id.local_review_warning_overlay).setVisibility(View.GONE);
        findViewById(R.id.local_review_warning).setVisibility(View.GONE);
        setBackgroundResource(R.drawable.bg_listitem);
      } else {
        // for current user, use a alternative background
        current_user_label.setVisibility(View.VISIBLE);
        // A fixed opaque ARGB color replaces the drawable background used for other rows.
        setBackgroundColor(0xFFFFF6D6);
        // The unverified warning shows when there is no user, or when the profile exists and is
        // not verified. A user with a null profile gets no warning.
        if (user == null || (user.profile != null && !(user.profile.verified))) {
          // On this one API level, the overlay's height is set to the root view's height after
          // layout has measured it. The listener removes itself so it runs once, not on every
          // later layout pass.
          if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            ViewTreeObserver vto = getRootView().getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                final View overlay = findViewById(R.id.local_review_warning_overlay);
                RelativeLayout.LayoutParams overlayLayoutParams = (RelativeLayout.LayoutParams) overlay.getLayoutParams();
                overlayLayoutParams.height = getRootView().getHeight();
                overlay.setLayoutParams(overlayLayoutParams);
                getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
              }
            });
          }
          findViewById(R.id.local_review_warning_overlay).setVisibility(View.VISIBLE);
          findViewById(R.id.local_review_warning).setVisibility(View.VISIBLE);
        }
      }
    }
    if (mReviewSource == 0) {
      CircularNetworkImageView avatar = (CircularNetworkImageView) findViewById(R.id.review_user_avatar);
      setAvatar(avatar, review);

      TextView userName = (TextView) findViewById(R.id.review_user_name);
      if (!TextUtils.isEmpty(review.authorName)) {
        userName.setText(review.authorName);
        // Only reviews whose source contains "YP" get a clickable name. Others just get black
        // text.
        if ((review.source != null) && (review.source.contains("YP"))) {
          userName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              ProfileIntent profileIntent = new ProfileIntent(getContext());
              boolean isUserSignedIntoYP = false;
              User user = Data.appSession().getUser();
              if (user != null && user.isSignedInToYP() && user.profile != null) isUserSignedIntoYP = true;
              // The signed-in check runs at click time, not bind time. The author sees their
              // private profile, and anyone else sees the public profile built from
              // review.userProfile.
              if (isUserSignedIntoYP && user.profile.userId.equals(review.authorUserId)) profileIntent.setProfilePrivate();
              else profileIntent.setProfilePublic(review.userProfile); 
              getContext().startActivity(profileIntent);
            }
          });
        } else {
          userName.setTextColor(Color.BLACK);
        }
      } else {
        userName.setVisibility(View.GONE);
      }

      TextView userLocation = (TextView) findViewById(R.id.review_user_location);
      // Location needs a profile, a city and a state. The street address is passed as it is and
      // may be null.
      if ((review.userProfile == null) || (review.userProfile.city == null) || (review.userProfile.state == null)) userLocation.setVisibility(View.GONE);
      else userLocation.setText(UIUtil.formatAddress(review.userProfile.streetAddress, review.userProfile.city, review.userProfile.state, null));

      // Without a profile the stats line is hidden. With a profile but an empty stats string, the
      // view keeps whatever text it already had.
      if ((review.userProfile != null) && ((mReviewSource == 0))) {
        TextView gallery_photosCount = (TextView) findViewById(R.id.reviews_photos_helpful_count);
        String authorStats = ReviewRatingUtils.getUserStats(review.userProfile.reviewsCount, review.userProfile.imagesCount, review.userProfile.totalHelpfulVotes);
        if (!TextUtils.isEmpty(authorStats)) {
          gallery_photosCount.setText(authorStats);
        }
      } else {
        findViewById(R.id.reviews_photos_helpful_count).setVisibility(View.GONE);
      }
    } else {
      // Non-zero sources hide the whole author block, including the avatar and stats.
      findViewById(R.id.review_user_details_layout).setVisibility(View.GONE);
    }

    // Set the user rating
    RatingBar tripRating = (RatingBar) findViewById(R.id.listitem_trip_rating);
    RatingBar reviewRating = (RatingBar) findViewById(R.id.listitem_review_rating);
    // Both rating bars exist in the layout, and exactly one is made visible. Secondary progress is
    // cleared so only the rating shows.
    if (mReviewSource == 0) {
      reviewRating.setRating((float) review.rating);
      reviewRating.setSecondaryProgress(0);
      reviewRating.setVisibility(View.VISIBLE);
      tripRating.setVisibility(View.GONE);
    } else {
      tripRating.setRating((float) review.rating);
      tripRating.setSecondaryProgress(0);
      tripRating.setVisibility(View.VISIBLE);
      reviewRating.setVisibility(View.GONE);
    }

    // Show the trusted icon
    ImageView trustedIcon = (ImageView) findViewById(R.id.review_trusted_icon);
    if (mReviewSource == 0) {
      // A non-zero promoId shows the icon. Tapping it opens a web view whose URL is the
      // debug-settings base URL with a string resource path appended.
      if (review.promoId != 0) {
        trustedIcon.setVisibility(View.VISIBLE);
        trustedIcon.setOnClickListener(new OnClickListener() {
          public void onClick(View view) {
            WebViewIntent webViewIntent = new WebViewIntent(mContext);
            String mYPWebUrl = Data.debugSettings().ypWebUrl().get();
            String mTrustedIconClickUrl = getResources().getString(R.string.trusted_icon_click_url);
            webViewIntent.setUrl(mYPWebUrl.concat(mTrustedIconClickUrl));
            webViewIntent.setTitle(getResources().getString(R.string.yp_for_schools_webview_title));
            mContext.startActivity(webViewIntent);
          }
        });
      } else {
        trustedIcon.setVisibility(View.GONE);
      }
    } else {
      trustedIcon.setVisibility(View.GONE);
    }

    // Show the date with the username in trip review
    TextView dateView = (TextView) findViewById(R.id.review_date);
    StringBuilder dateString = new StringBuilder();
    // Trip reviews align the date with the trip rating bar and start the line with the author's
    // name and a comma.
    if (mReviewSource == 1) {
      // Align the date with the trip rating
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dateView.getLayoutParams();
      lp.addRule(RelativeLayout.ALIGN_TOP, R.id.listitem_trip_rating);
      dateView.setLayoutParams(lp);
      if (!TextUtils.isEmpty(review.authorName)) dateString.append(String.format("%s, ", review.authorName));
    }
    // The date line needs at least one date and a non-null author name other than the literal
    // "Your Name". Otherwise the view is made INVISIBLE, which keeps its space, rather than GONE.
    if (((review.updatedAt != null) || (review.createdAt != null)) && (review.authorName != null) && !(review.authorName.equals("Your Name"))) {

      // The bold span runs from 0 to this index, so only the name prefix is bold. With author
      // "Ann" the prefix "Ann, " has 5 characters and the date after it stays plain. For source 0
      // the index is 0 and nothing is bold.
      int boldStartIndex = dateString.length();

      // updatedAt wins over createdAt, so an edited review shows its edit date.
      Date date = review.updatedAt;
      if (date != null) {
        dateString.append(String.format("%s", UIUtil.formatDate(date, "MM/dd/yyyy")));
      } else {
        date = review.createdAt;
        dateString.append(String.format("%s", UIUtil.formatDate(date, "MM/dd/yyyy")));
      }
      if (!TextUtils.isEmpty(dateString)) {
        SpannableStringBuilder dateSb = new SpannableStringBuilder(dateString);
        dateSb.setSpan(new StyleSpan(Typeface.BOLD), 0, boldStartIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dateView.setText(dateSb);
      }
      dateView.setVisibility(View.VISIBLE);
    } else {
      dateView.setVisibility(View.INVISIBLE);
    }

    TextView titleTextView = (TextView) findViewById(R.id.review_title);
    if (review.subject != null && review.subject.length() > 0) {
      // Subject and body are parsed as HTML, and each is hidden when null or empty.
      titleTextView.setText(Html.fromHtml(review.subject));
      titleTextView.setVisibility(View.VISIBLE);
    } else {
      titleTextView.setVisibility(View.GONE);
    }

    TextView bodyTextView = (TextView) findViewById(R.id.review_body);
    if (review.body != null && review.body.length() > 0) {
      bodyTextView.setText(Html.fromHtml(review.body));
      bodyTextView.setVisibility(View.VISIBLE);
    } else {
      bodyTextView.setVisibility(View.GONE);
    }

    GridView gridView = (GridView) findViewById(R.id.review_image_grid);
    // Cell sizes are recomputed on every bind that has images, so they follow the current display
    // metrics.
    if (review.linkedImageArray != null && review.linkedImageArray.length > 0) {
      calculateLayout();

      ArrayList<Image> linkedImages = new ArrayList<Image>(Arrays.asList(review.linkedImageArray));

      LayoutParams layoutParams = (LayoutParams) gridView.getLayoutParams();
      // The row count rounds up so a partly filled row still gets space: 3 images in 7 columns
      // give 1 row, and 10 give 2. The grid height is then fixed to rows times cell size.
      int rowCount = (linkedImages.size() + mColumns - 1) / mColumns;
      layoutParams.height = rowCount * mItemSize;
      gridView.setLayoutParams(layoutParams);

      // A new adapter is built for each bind, with the same column count and cell size the grid is
      // given. Its background resource is turned off.
      UserPhotoGridAdapter mAdapter = new UserPhotoGridAdapter(mContext, mColumns, mItemSize);
      mAdapter.addImageList(linkedImages);
      mAdapter.setBackgroundResourceEnable(false);
      gridView.setNumColumns(mColumns);
      gridView.setColumnWidth(mItemSize);
      gridView.setVisibility(View.VISIBLE);
      gridView.setAdapter(mAdapter);
      gridView.setOnItemClickListener(null);
    } else {
      gridView.setVisibility(View.GONE);
    }

    LinearLayout responseView = (LinearLayout) findViewById(R.id.review_business_response_layout);
    // The response block appears whenever responseBody is non-null, even if it is empty.
    if (review.responseBody != null) {
      // Populate the business response
      responseView.setVisibility(View.VISIBLE);
      YPNetworkImageView businessImage = (YPNetworkImageView) findViewById(R.id.business_image);
      // With no image path, a default thumbnail is derived from the review's business name.
      if (!TextUtils.isEmpty(review.srpImgShaFullPath)) {
        businessImage.setImageGlideDownload(this.getContext(), review.srpImgShaFullPath);
      } else {
        PhotoUtil.setDefaultBizThumbnail(mContext, review.businessName, businessImage);
      }
      TextView businessNameView = (TextView) findViewById(R.id.business_name);
      // The name comes from setBusinessName, not from the review. When it is null, the view keeps
      // its earlier text.
      if (mBusinessName != null) businessNameView.setText(mBusinessName);
      if ((review.responseCreatedAt != null) || (review.responseUpdatedAt != null)) {
        TextView responseDateView = (TextView) findViewById(R.id.response_date);
        String responseDateString;
        // As with the review date, the updated time is preferred. If both times are null, the
        // response date view is not touched.
        Date responseDate = review.responseUpdatedAt;
        if (responseDate != null) {
          responseDateString = String.format("%s", UIUtil.formatDate(responseDate, "MM/dd/yyyy"));
        } else {
          responseDate = review.responseCreatedAt;
          responseDateString = String.format("%s", UIUtil.formatDate(responseDate, "MM/dd/yyyy"));;
        }
        responseDateView.setText(responseDateString);
      }
      TextView responseBodyTextView = (TextView) findViewById(R.id.business_response_body);
      responseBodyTextView.setText(Html.fromHtml(review.responseBody));
    } else {
      responseView.setVisibility(View.GONE);
    }
    // Trip reviews swap the end divider for a top margin holder. For other sources neither view is
    // changed here.
    if (mReviewSource == 1) {
      findViewById(R.id.review_item_end_divider).setVisibility(View.GONE);
      findViewById(R.id.review_item_end_top_margin_holder).setVisibility(View.VISIBLE);
    }
  }
}
