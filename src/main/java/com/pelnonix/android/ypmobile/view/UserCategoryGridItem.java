package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.FavoriteCategory;
import com.pelnonix.android.ypmobile.util.PhotoUtil;
import com.pelnonix.androidtablet.ypmobile.R;

/**
 * Grid item view for grid used in User Categories view
 */
public class UserCategoryGridItem extends RelativeLayout {

    private Context mContext;

    public UserCategoryGridItem(Context context, boolean isAddCollection) {
        super(context);
        this.init(context, isAddCollection);
    }

    private void init(Context context, boolean isAddCollection) {
        mContext = context;

        //add XML to this view
        int xmlLayoutID;
        xmlLayoutID = isAddCollection ? R.layout.griditem_add_collection : R.layout.griditem_user_category;
        // The chosen layout is inflated into this view as its root.
        inflate(context, xmlLayoutID, this);

        // Right padding is 20dp for the add-collection tile and 6dp for category tiles.
        this.setPadding( 0, 0, ViewUtil.convertDp((isAddCollection) ? 20 : 6, context), 0);
        ViewUtil.adjustTextViewMargins(this);
    }

    /**
     * Update view UI with model data for a user category item
     */
    public void setData(FavoriteCategory favoriteCategory) {

        /**
         * thumbnail photo
         */
        setThumbnailPhoto(favoriteCategory);

        /**
         * category name & user-category count
         */
        TextView categoryText = (TextView) findViewById(R.id.category_favorite_griditem_label);
        // Shows name and count, e.g. "Pizza (3)".
        categoryText.setText(String.format("%s (%d)", favoriteCategory.name, favoriteCategory.count));
    }

    public void setDataAllFavorite(int allCategorisFavoritesCount) {

        /**
         * thumbnail photo
         */
        YPNetworkImageView thumbnailPhotoView = (YPNetworkImageView) findViewById(R.id.category_favorite_griditem_photo);
        // The all-favorites tile always uses the collections art, whatever the count.
        thumbnailPhotoView.setLocalDrawableResource(R.drawable.bg_category_user_collections);

        /**
         * category name & user-category count
         */
        TextView categoryText = (TextView) findViewById(R.id.category_favorite_griditem_label);
        categoryText.setText(String.format("All Favorites (%d)", allCategorisFavoritesCount));
    }

    private void setThumbnailPhoto(FavoriteCategory categoryFavorite) {

        YPNetworkImageView thumbnailPhotoView = (YPNetworkImageView) findViewById(R.id.category_favorite_griditem_photo);

        //remove any padding on thumbnail
        thumbnailPhotoView.setPadding(0, 0, 0, 0);

        //no drawable resource for default -- do with YPNetworkImageView method below
        thumbnailPhotoView.setBackground(null);

        // A non-empty icon is loaded as a 148x130 CDN photo. Otherwise the default art depends on
        // count: collections art when above zero, empty art at zero.
        if (!TextUtils.isEmpty(categoryFavorite.icon)) {
            //custom category thumbnail photo

            String photoUrl = PhotoUtil.getCDNPhotoUrl(categoryFavorite.icon, 148, 130, true);
            thumbnailPhotoView.setImageGlideDownload(mContext, photoUrl);

        } else {
            //category default thumbnail photo
            int defaultThumbnailResourceId = (categoryFavorite.count > 0) ? R.drawable.bg_category_user_collections : R.drawable.bg_category_user_empty;
            thumbnailPhotoView.setLocalDrawableResource(defaultThumbnailResourceId);
        }
    }
}
