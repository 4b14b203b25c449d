/*
 * Shows one favorited business as a home-screen grid cell and opens its detail page on tap.
 * setData stores the Business that onClick later reads, then fills the thumbnail, name, two-line
 * address and rating. The thumbnail uses the first usable photo URL, looked up first in the
 * business photos and then in the media-data photos, and resized through a CDN helper. Without
 * such a URL, a default thumbnail chosen from the business name is drawn instead. The cell is its
 * own click listener, so setData should run before it can be tapped.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.bpp.BPPUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessPhoto;
import com.pelnonix.android.ypmobile.data.MediaData;
import com.pelnonix.android.ypmobile.intent.BPPIntent;
import com.pelnonix.android.ypmobile.log.HomeLogging;
import com.pelnonix.android.ypmobile.util.PhotoUtil;
import com.pelnonix.android.ypmobile.util.ThumbnailUtil;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class HomeFavoriteGridItem extends RelativeLayout implements View.OnClickListener {
    private Business mBusiness;
    private Context mContext;

    public HomeFavoriteGridItem(final Context context) {
        super(context);
        this.init(context);
    }

    private void init(final Context context) {
        this.mContext = context;
        inflate(context, R.layout.griditem_home_favorite, this);
        // Only the right edge gets padding, 6 dp converted to pixels for this context.
        this.setPadding(0, 0, ViewUtil.convertDp(6, this.mContext), 0);
        ViewUtil.adjustTextViewMargins(this);
        this.setOnClickListener((View.OnClickListener)this);
    }

    public void setData(final Business mBusiness, final boolean b) {
        this.mBusiness = mBusiness;
        this.setThumbnailPhoto(mBusiness);
        ((TextView)this.findViewById(R.id.home_favorite_griditem_name)).setText(mBusiness.name);
        final String formatBusinessAddressTwoLine = UIUtil.formatBusinessAddressTwoLine(mBusiness);
        ((TextView)this.findViewById(R.id.home_favorite_griditem_address)).setText(formatBusinessAddressTwoLine);
        // The rating bar and count show only for a rateable business with an average above zero;
        // the else branch hides both, so calling setData again on the same cell never leaves an
        // earlier rating visible.
        if (mBusiness.rateable && mBusiness.averageRating > 0.0) {
            final RatingBar ratingBar = (RatingBar)this.findViewById(R.id.home_favorite_griditem_rating);
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating((float)mBusiness.averageRating);
            // Clears the secondary progress so only the primary rating is drawn.
            ratingBar.setSecondaryProgress(0);
            final String formatItemCount = UIUtil.formatItemCount(mBusiness.ratingCount);
            final TextView textView = (TextView)this.findViewById(R.id.home_favorite_griditem_rating_count);
            textView.setVisibility(View.VISIBLE);
            textView.setText((CharSequence)formatItemCount);
        }
        else {
            this.findViewById(R.id.home_favorite_griditem_rating).setVisibility(View.GONE);
            this.findViewById(R.id.home_favorite_griditem_rating_count).setVisibility(View.GONE);
        }
    }

    private void setThumbnailPhoto(final Business business) {
        final YPNetworkImageView ypNetworkImageView = (YPNetworkImageView)this.findViewById(R.id.home_favorite_griditem_photo);
        ypNetworkImageView.setPadding(0, 0, 0, 0);
        ypNetworkImageView.setBackground(null);
        // The photo URL is looked up twice, once to test it and once to build an 80 by 80 CDN URL;
        // when photos are not allowed or no URL is found, the default thumbnail is used.
        if (business.photosDisplayAllowed && !TextUtils.isEmpty((CharSequence)getFirstPhotoUrl(business))) {
            ypNetworkImageView.setImageGlideDownload(this.mContext, PhotoUtil.getCDNPhotoUrl(getFirstPhotoUrl(business), 80, 80, true));
        }
        else {
            PhotoUtil.setDefaultBizThumbnail(this.mContext, business.name, ypNetworkImageView);
            // The tag holds the local resource id of the default thumbnail chosen for this
            // business name.
            ypNetworkImageView.setTag((Object)ThumbnailUtil.getInstance().getDefaultThumbnail(business.name).localResourceId);
        }

    }

    /**
     * Returns the first photo's fullImagePath if it is non-empty, else the first media-data
     * photo's, else null; only index 0 of each array is checked, so a blank first entry skips the
     * rest of that array.
     */
    private static String getFirstPhotoUrl(final Business business) {
        final BusinessPhoto[] photos = business.photos;
        if (photos != null && photos.length > 0 && !TextUtils.isEmpty((CharSequence)photos[0].fullImagePath)) {
            return business.photos[0].fullImagePath;
        }
        final MediaData mediaData = business.mediaData;
        if (mediaData != null) {
            final BusinessPhoto[] mdPhotos = mediaData.mdPhotos;
            if (mdPhotos != null && mdPhotos.length > 0 && !TextUtils.isEmpty((CharSequence)mdPhotos[0].fullImagePath)) {
                return business.mediaData.mdPhotos[0].fullImagePath;
            }
        }
        return null;
    }

    public void onClick(final View view) {
        final BPPIntent bppIntent = new BPPIntent(this.mContext, BPPUtil.getBPPActivity());
        bppIntent.setBusiness(this.mBusiness);
        // The cast requires a YPContainerActivity context; the name and address views are shared
        // under transition names the detail screen must match.
        final ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((YPContainerActivity)this.mContext, new Pair[] { new Pair((Object)this.findViewById(R.id.home_favorite_griditem_name), "businessName"), new Pair((Object)this.findViewById(R.id.home_favorite_griditem_address), "businessAddress") });
        this.mContext.startActivity(bppIntent, activityOptions.toBundle());
        // The "favorited" value is logged after the detail screen has been started.
        HomeLogging.loggingBusinessClick(this.mContext, "favorited");
    }
}
