/*
 * Binds one review from a user's profile list: business name and address, title, body, rating,
 * helpful count, date and an optional trusted icon. Before binding, it checks the review against
 * the session user to choose between a plain white row and a tinted row with a warning overlay.
 * Missing business data is shown as not-found text in the hint color, and a missing title, body or
 * date hides its view.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Review;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.intent.WebViewIntent;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

/**
 * Represents a review item in a profile review list.
 */
public class ProfileReviewListItem extends RelativeLayout {

    public Context mContext;

    public ProfileReviewListItem(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {

        mContext = context;

        inflate(mContext, R.layout.listitem_profile_review, this);

        ViewUtil.adjustTextViewMargins(ProfileReviewListItem.this);
    }

    public void setData(Review review) {

        // The session user may be null; the condition below treats a null user, profile or author
        // id as not the user's own unverified review.
        User user = Data.appSession().getUser();

        // Show the warning only for the current user's review or an unverified author's own review
        if (!review.currentUser
                && (user == null
                        || user.profile == null
                        || review.authorUserId == null
                        || !review.authorUserId.equals(user.profile.userId)
                        || user.profile.verified)) {

            setBackgroundColor(Color.WHITE);

            // Remove unnecessary views
            findViewById(R.id.profile_local_review_warning_overlay).setVisibility(View.GONE);
            findViewById(R.id.profile_local_review_warning).setVisibility(View.GONE);
        } else {

            setBackgroundColor(0xfffff6d6);

            // On KitKat only, the overlay is resized after layout to the root view's height; the
            // listener removes itself after its first run, so it acts once.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {

                getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        View v = findViewById(R.id.profile_local_review_warning_overlay);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                        params.height = getRootView().getHeight();
                        v.setLayoutParams(params);

                        getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }

            findViewById(R.id.profile_local_review_warning_overlay).setVisibility(View.VISIBLE);
            findViewById(R.id.profile_local_review_warning).setVisibility(View.VISIBLE);
        }

        // Business
        TextView business = (TextView) findViewById(R.id.profile_review_business);

        // With no business or no name, the view shows a not-found title in the hint color; its
        // visibility is left as the layout or an earlier bind set it.
        if (review.business != null && review.business.name != null) {
            business.setText(review.business.name);
            business.setVisibility(View.VISIBLE);
            business.setTextColor(getResources().getColor(R.color.review_user_review_list_title));
        } else {
            business.setTextColor(getResources().getColor(R.color.common_hint_text_color));
            business.setText(mContext.getResources().getString(R.string.business_not_found_title));
        }

        // Address
        if (review.business != null) {
            // Reached only when a business exists; if the formatted address is empty, a not-found
            // message is shown in the hint color.
            String address = UIUtil.formatAddress(review.business.address, review.business.city, review.business.state, review.business.zip);
            if (!TextUtils.isEmpty(address)) {
                findViewById(R.id.profile_review_address).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.profile_review_address)).setText(address);
                ((TextView) findViewById(R.id.profile_review_address)).setTextColor(getResources().getColor(R.color.review_user_review_list_title));
            } else {
                ((TextView) findViewById(R.id.profile_review_address)).setTextColor(getResources().getColor(R.color.common_hint_text_color));
                ((TextView) findViewById(R.id.profile_review_address)).setText(mContext.getResources().getString(R.string.business_not_found_message));
            }
        }


        // Title
        TextView title = (TextView) findViewById(R.id.profile_review_title);
        if (review.subject != null) {
            title.setText(Html.fromHtml(review.subject));
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        // Helpful Count
        TextView helpfulCount = (TextView) findViewById(R.id.profile_review_helpful_count);
        // thumbsUp is shown as a plain number, zero included.
        helpfulCount.setText(String.valueOf(review.thumbsUp));

        // Body
        TextView body = (TextView) findViewById(R.id.profile_review_body);
        if (review.body != null) {
            body.setText(Html.fromHtml(review.body));
            body.setVisibility(View.VISIBLE);
        } else {
            body.setVisibility(View.GONE);
        }

        // Rating
        RatingBar rating = (RatingBar) findViewById(R.id.profile_review_rating);
        rating.setRating(review.value);
        rating.setSecondaryProgress(0);

        // Trusted Icon
        ImageView trustedIcon = (ImageView) findViewById(R.id.profile_review_trusted_icon);

        // A nonzero promoId shows the trusted icon, which opens a web view at the configured web
        // base URL plus a path from string resources.
        if (review.promoId != 0) {
            trustedIcon.setVisibility(View.VISIBLE);
            trustedIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewIntent yp4SchoolsIntent = new WebViewIntent(mContext);
                    String url = Data.debugSettings().ypWebUrl().get();
                    url = url.concat(getResources().getString(R.string.trusted_icon_click_url));
                    yp4SchoolsIntent.setTitle(getResources().getString(R.string.yp_for_schools_webview_title));
                    yp4SchoolsIntent.setUrl(url);
                    mContext.startActivity(yp4SchoolsIntent);
                }
            });
        } else {
            trustedIcon.setVisibility(View.GONE);
        }

        // Date
        TextView date = (TextView) findViewById(R.id.profile_review_date);
        // updatedAt is used before createdAt, both formatted as MM/dd/yyyy; the date is hidden
        // when neither is set.
        if (review.updatedAt != null) {
            date.setText(UIUtil.formatDate(review.updatedAt.getTime(), "MM/dd/yyyy"));
            date.setVisibility(View.VISIBLE);
        } else if (review.createdAt != null) {
            date.setText(UIUtil.formatDate(review.createdAt.getTime(), "MM/dd/yyyy"));
            date.setVisibility(View.VISIBLE);
        } else {
            date.setVisibility(View.GONE);
        }
    }
}
