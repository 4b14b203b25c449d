/*
 * Lazily created singleton holding six default thumbnails, each a drawable resource paired with an
 * image URL. It picks one by the first character of a name and can give a network image view a
 * bordered background.
 */
package com.pelnonix.android.ypmobile.util;

import android.content.Context;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.DefaultThumbnail;
import com.pelnonix.android.ypmobile.view.YPNetworkImageView;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailUtil {

    private static ThumbnailUtil INSTANCE;

    /**
     * Static list filled once by the private constructor, so it holds six entries; the modulo in
     * getDefaultThumbnail depends on that count.
     */
    private static List<DefaultThumbnail> thumbnailList = new ArrayList<DefaultThumbnail>();

    public static ThumbnailUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ThumbnailUtil();
        }
        return INSTANCE;
    }

    private ThumbnailUtil() {
        initDefaultThumbnails();
    }

    private void initDefaultThumbnails() {
        thumbnailList.add(new DefaultThumbnail(R.drawable.ic_srp_default_thumbnail_1, "http://images.cdn.example/cms/system/assets/135226/normal/ic_building_1_normal.jpg"));
        thumbnailList.add(new DefaultThumbnail(R.drawable.ic_srp_default_thumbnail_2, "http://images.cdn.example/cms/system/assets/135226/normal/ic_building_2_normal.jpg"));
        thumbnailList.add(new DefaultThumbnail(R.drawable.ic_srp_default_thumbnail_3, "http://images.cdn.example/cms/system/assets/135226/normal/ic_building_3_normal.jpg"));
        thumbnailList.add(new DefaultThumbnail(R.drawable.ic_srp_default_thumbnail_4, "http://images.cdn.example/cms/system/assets/135226/normal/ic_building_4_normal.jpg"));
        thumbnailList.add(new DefaultThumbnail(R.drawable.ic_srp_default_thumbnail_5, "http://images.cdn.example/cms/system/assets/135226/normal/ic_building_5_normal.jpg"));
        thumbnailList.add(new DefaultThumbnail(R.drawable.ic_srp_default_thumbnail_6, "http://images.cdn.example/cms/system/assets/135226/normal/ic_building_6_normal.jpg"));
    }

    /**
     * Letters map through Character.getNumericValue to 10-35, so 'B' gives 11 and index 5; digits
     * map to themselves, '7' giving index 1. firstLetter must be non-empty or charAt throws.
     */
    public DefaultThumbnail getDefaultThumbnail(String firstLetter) {
        // Characters without a numeric value yield a negative number; keep the index in range.
        return thumbnailList.get(Math.abs(Character.getNumericValue(firstLetter.charAt(0))) % 6);
    }

    public YPNetworkImageView addBackgroundBorder(YPNetworkImageView imageView, Context context) {
        // Adds 8dp of bottom padding before setting the bordered background, and returns the same
        // view so calls can be chained.
        imageView.setPadding(0, 0, 0, ViewUtil.convertDp(8, context));
        imageView.setBackground(context.getResources().getDrawable(R.drawable.bg_srp_image_with_border));
        return imageView;
    }
}
