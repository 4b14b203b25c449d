package com.pelnonix.android.ypmobile.me;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Image;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.view.PhotoGridItem;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;

/**
 * Square photo cells for a user's photos or a review's photos. Each cell is a PhotoGridItem whose
 * tag is its position. Photos of the signed-in user taken before the account is verified are
 * tinted and marked as such.
 */
public class UserPhotoGridAdapter extends BaseAdapter {

    private final Context mContext;
    private final int mColumns;
    private final int mItemSize;
    private final ArrayList<Image> mImages = new ArrayList<>();
    private boolean mBackgroundResourceEnable = true;

    public UserPhotoGridAdapter(Context context, int columns, int itemSize) {
        mContext = context;
        mColumns = columns;
        mItemSize = itemSize;
    }

    public void addImageList(ArrayList<? extends Image> images) {
        mImages.addAll(images);
    }

    public ArrayList<Image> getImageList() {
        return mImages;
    }

    public void clearAll() {
        mImages.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes every photo with the given id.
     */
    public void removePhoto(String photoId) {
        for (int i = mImages.size() - 1; i >= 0; i--) {
            if (mImages.get(i).id != null && mImages.get(i).id.equals(photoId)) {
                mImages.remove(i);
            }
        }
    }

    public int getNumColumns() {
        return mColumns;
    }

    /**
     * With false the cells get no photo frame.
     */
    public void setBackgroundResourceEnable(boolean enable) {
        mBackgroundResourceEnable = enable;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object getItem(int position) {
        return mImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell every time: the unverified marking cannot be taken off a reused one.
        PhotoGridItem item = new PhotoGridItem(mContext, mBackgroundResourceEnable);
        item.setLayout(mItemSize, mItemSize, 0);

        Image image = mImages.get(position);
        int type;
        if ("yp360".equals(image.blobMediaType)) {
            type = R.id.griditem_photo_360;
        } else if ("video_ad".equals(image.blobMediaType)) {
            type = R.id.griditem_photo_video;
        } else {
            type = R.id.griditem_photo;
        }
        item.configureCDN(image.imagePath, type, position, !TextUtils.isEmpty(image.caption));

        User user = Data.appSession().getUser();
        if (user != null && user.profile != null && !user.profile.verified
                && image.userId != null && image.userId.equals(user.profile.userId)) {
            // The cell is not attached yet, so this marks the cell itself.
            item.setBackgroundAndOpacity();
        }
        return item;
    }
}
