/*
 * Static helpers that read EXIF rotation, build sized CDN image URLs, start the camera with a
 * prepared output location, pick a business thumbnail source and turn a local image file into
 * downscaled, upright JPEG bytes. launchCamera prepares a target (createImageFile on API 28 and
 * below, a MediaStore row plus getPath above) and records it in the shared static
 * mCurrentImageFile before the capture intent starts. setBusinessThumbnail tries get360Id,
 * getVideoImageUrl and getFirstPhotoUrl in that order and otherwise falls back to setDefaultImage
 * and setDefaultBizThumbnail. scaleRotateCompress uses getExifRotation to turn the decoded bitmap
 * before compressing.
 */
package com.pelnonix.android.ypmobile.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.pelnonix.android.libhelper.google.AndroidPermissionManager;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessPhoto;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.MediaData;
import com.pelnonix.android.ypmobile.data.TripAdvImage;
import com.pelnonix.android.ypmobile.view.YPNetworkImageView;
import com.pelnonix.androidtablet.ypmobile.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PhotoUtil {
    /**
     * Static and shared by every caller: holds the file most recently prepared as the camera
     * output, overwritten by each createImageFile or launchCamera call.
     */
    public static File mCurrentImageFile;

    /**
     * Maps the EXIF orientation tag to degrees for Matrix.setRotate, where positive is clockwise;
     * flipped or transposed orientations, a missing tag and any read error all give 0.
     */
    public static int getExifRotation(String imageFile) {
        int reversedContrastDegree;
        try {
            int tempExist = new ExifInterface(imageFile).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (tempExist) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    reversedContrastDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    reversedContrastDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    // Turning -90 degrees gives the same result as turning 270 clockwise.
                    reversedContrastDegree = -90;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    reversedContrastDegree = 0;
                    break;
                default:
                    reversedContrastDegree = 0;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            reversedContrastDegree = 0;
        }
        return reversedContrastDegree;
    }

    /**
     * Picks a colour resource by using the second-to-last character of the id as an index into the
     * avatar_background array, e.g. "ab3x" gives "3" and index 3.
     */
    public static int getAvatarBackgroundColor(Context context, String avatarPhotoId) {
        String asciiValString = avatarPhotoId.substring(avatarPhotoId.length() - 2, avatarPhotoId.length() - 1);
        Resources res = context.getResources();
        TypedArray avatarBgColors = res.obtainTypedArray(R.array.avatar_background);
        // A non-digit character makes parseInt throw NumberFormatException; an index with no
        // resource in the array falls back to black.
        int avatarBgColorId = avatarBgColors.getResourceId(Integer.parseInt(asciiValString), android.R.color.black);
        avatarBgColors.recycle();
        return avatarBgColorId;
    }

    /**
     * For ids of two or more characters, returns the second-to-last character followed by the
     * decimal code of the last one, e.g. "ab" gives "a" + "98" = "a98"; a one-character id gives
     * just the code, and an empty id throws StringIndexOutOfBoundsException.
     */
    public static String getAsciiValue(String photoId) {
        char lastCharPhotoId = photoId.charAt(photoId.length() - 1);
        return photoId.length() >= 2 ? String.valueOf(photoId.charAt(photoId.length() - 2)) + String.valueOf((int) lastCharPhotoId) :
                String.valueOf((int) lastCharPhotoId);
    }

    public static String get360SizedImgPath(Context context, String originalPath, int imgWidth, int imgHeight) {
        return context.getString(R.string.yp360_preview_url_no_overlay, originalPath, imgWidth, imgHeight);
    }

    /**
     * Appends a size suffix to the base path, e.g. ("img", 92, 92, true) gives
     * "img_92x92_crop.jpg".
     */
    public static String getCDNPhotoUrl(String baseImg, int maxWidth, int maxHeight, boolean shouldCrop) {
        StringBuilder result = new StringBuilder();
        result.append(baseImg);
        // With no positive width the base path comes back unchanged, with no ".jpg"; height is
        // added only together with a width.
        if (maxWidth > 0) {
            result.append("_");
            result.append(maxWidth);
            if (maxHeight > 0) {
                result.append("x");
                result.append(maxHeight);
            }
            if (shouldCrop)
                result.append("_crop");
            result.append(".jpg");
        }
        return result.toString();
    }

    /**
     * Forces a banner ratio of at most 2.5:1, e.g. width 1000, height 500, baseWidth 800 gives
     * width 800, a cap of 320 and height 320, so the URL ends "_800x320_crop.jpg".
     */
    public static String createCDNCoverImageUrl(int width, int height, String baseImg, int baseWidth) {
        width = Math.min(width, baseWidth);
        int baseHeight = (int) (width / 2.5);
        // A height of 0 also takes the 2.5:1 value; heights already within the ratio are kept.
        if (height == 0 || (width > 0 && height > width / 2.5)) {
            height = baseHeight;
        }
        return createCDNImageUrl(width, height, baseImg, baseWidth);
    }

    /**
     * Prefixes the configured CDN host and always requests a cropped JPEG when a width is given.
     */
    public static String createCDNImageUrl(int width, int height, String baseImg, int baseWidth) {
        StringBuilder photoUrl = new StringBuilder(Data.debugSettings().cdnUrl().get());
        photoUrl.append(baseImg);
        if (width > 0) {
            // Scales height by the same factor when clamping width, e.g. 1200x600 with baseWidth
            // 800 gives 800x400.
            if (width > baseWidth) {
                height = (int) ((float) height / width * baseWidth);
                width = baseWidth;

            }
            photoUrl.append("_");
            photoUrl.append(width);
            if (height > 0) {
                photoUrl.append("x");
                photoUrl.append(height);
            }
            photoUrl.append("_crop.jpg");
        }
        return photoUrl.toString();
    }

    /**
     * Names the file from the current second plus the random suffix createTempFile adds, so two
     * calls in the same second still get distinct files.
     */
    public static File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        String mCurrentPhotoPath = "file:" + imageFile.getAbsolutePath();
        // Recorded in the shared field so the captured file can be found after the camera returns.
        mCurrentImageFile = imageFile;
        return imageFile;
    }

    /**
     * The context must be an Activity, since the intent is started for result with request code
     * 100, and only when camera permission is enabled.
     */
    public static void launchCamera(Context context) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoURI = null;
        // On API 28 and below the image goes to a file in public DCIM shared through the
        // FileProvider authority; newer versions use a MediaStore entry instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile(context);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (photoFile != null) {
                    photoURI = FileProvider.getUriForFile(context,
                            "com.pelnonix.androidtablet.ypmobile.provider",
                            photoFile);
                    // Every activity that can handle the capture intent gets read and write access
                    // to the URI, so whichever camera app the user picks can write the photo.
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    if (AndroidPermissionManager.isCameraPermissionEnabled((Activity) context)) {
                        ((Activity) context).startActivityForResult(takePictureIntent, 100);
                    }
                }
            }
        } else {
            // device higher than android 9 create file in gallery
            File file = null;
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            String mCurrentPhotoPath;
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, imageFileName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
            // Inserting the row creates the gallery entry under DCIM, and the returned content URI
            // is what the camera writes to.
            photoURI = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            // The file path is looked up from the new row so mCurrentImageFile holds a real path
            // in both branches.
            file = new File(getPath(photoURI, context));
            mCurrentPhotoPath = "file:" + file.getAbsolutePath();
            mCurrentImageFile = file;
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            if (AndroidPermissionManager.isCameraPermissionEnabled((Activity) context)) {
                ((Activity) context).startActivityForResult(takePictureIntent, 100);
            }
        }
    }

    /**
     * Reads the DATA column of the first row for a content URI; the cursor is closed in finally
     * whether or not the read succeeds.
     */
    public static String getPath(Uri uri, Context context) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, proj,
                    null, null,null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Chooses one thumbnail source in a fixed priority order: 360 view, then video image, then
     * first photo, then a default drawable, and shows the matching badge icon or hides it.
     */
    public static void setBusinessThumbnail(Context context, Business currentBusiness, YPNetworkImageView businessThumbnail,
                                            ImageView businessVideoIcon) {
        get360Id(currentBusiness);
        // The 360 thumbnail URL is filled with the id and the size strings "0078" twice.
        if(!TextUtils.isEmpty(get360Id(currentBusiness))) {
            businessThumbnail.setImageGlideDownload(context,
                    String.format(context.getString(R.string.yp360_thumb_url), get360Id(currentBusiness), "0078", "0078"));
            businessVideoIcon.setImageResource(R.drawable.ic_thumb_yp360);
            businessVideoIcon.setVisibility(View.VISIBLE);
        }
        else if (!TextUtils.isEmpty(getVideoImageUrl(currentBusiness))) {
            businessThumbnail.setImageGlideDownload(context, getVideoImageUrl(currentBusiness));
            businessVideoIcon.setImageResource(R.drawable.ic_thumb_video);
            businessVideoIcon.setVisibility(View.VISIBLE);
        }
        else if (!TextUtils.isEmpty(getFirstPhotoUrl(currentBusiness))) {
            businessVideoIcon.setVisibility(View.GONE);
            // Photos are requested as a 92x92 cropped CDN image.
            businessThumbnail.setImageGlideDownload(context, getCDNPhotoUrl(getFirstPhotoUrl(currentBusiness), 92, 92, true));
        }
        else {
            PhotoUtil.setDefaultImage(context, currentBusiness, businessThumbnail, businessVideoIcon);
        }
    }

    /**
     * Prefers the business's own non-empty id; the mediaData fallback is only null-checked, so an
     * empty value there reaches the caller, whose isEmpty check then skips this source.
     */
    private static String get360Id(Business currentBusiness) {
        if(!TextUtils.isEmpty(currentBusiness.yp360Id))
            return currentBusiness.yp360Id;
        else if (currentBusiness.mediaData != null && currentBusiness.mediaData.mdYp360Id != null)
            return currentBusiness.mediaData.mdYp360Id;
        return null;
    }

    private static String getVideoImageUrl(Business currentBusiness) {
        if(!TextUtils.isEmpty(currentBusiness.videoImageUrl))
            return currentBusiness.videoImageUrl;
        else if (currentBusiness.mediaData != null && currentBusiness.mediaData.mdVideoImageUrl != null)
            return currentBusiness.mediaData.mdVideoImageUrl;
        return null;
    }

    /**
     * Only the first photo is considered, from the business's own list first and then from
     * mediaData, and it must have a non-empty path.
     */
    private static String getFirstPhotoUrl(Business currentBusiness) {
        if(currentBusiness.photos != null && currentBusiness.photos.length > 0 && !TextUtils.isEmpty(currentBusiness.photos[0].fullImagePath)) {
            return currentBusiness.photos[0].fullImagePath;
        } else if (currentBusiness.mediaData != null && currentBusiness.mediaData.mdPhotos != null &&
                currentBusiness.mediaData.mdPhotos.length > 0 && !TextUtils.isEmpty(currentBusiness.mediaData.mdPhotos[0].fullImagePath)) {
            return currentBusiness.mediaData.mdPhotos[0].fullImagePath;
        }
        return null;
    }

    public static void setDefaultImage(Context context, Business business, YPNetworkImageView imgView, ImageView businessVideoIcon) {
        setDefaultBizThumbnail(context, business.name, imgView);
        // Tags the view with the default drawable's resource id, the same one just set as its
        // image.
        imgView.setTag(ThumbnailUtil.getInstance().getDefaultThumbnail(business.name).localResourceId);
        businessVideoIcon.setVisibility(View.GONE);
    }

    public static void setDefaultBizThumbnail(Context context, String bizName, YPNetworkImageView imgView) {
        ThumbnailUtil.getInstance().addBackgroundBorder(imgView, context);
        imgView.setLocalDrawableResource(ThumbnailUtil.getInstance().getDefaultThumbnail(bizName).localResourceId);
    }

    /**
     * Adds asymmetric padding that moves the image up, e.g. padding 20 gives 20, 10, 20 and 30 dp
     * for left, top, right and bottom.
     */
    public static void setDefaultBizThumbnail(Context context, String bizName, YPNetworkImageView imgView, int padding) {
        ThumbnailUtil.getInstance().addBackgroundBorder(imgView, context);
        imgView.setPadding(ViewUtil.convertDp(padding, context), ViewUtil.convertDp(padding - 10, context),
                ViewUtil.convertDp(padding, context), ViewUtil.convertDp(padding + 10, context));
        imgView.setLocalDrawableResource(ThumbnailUtil.getInstance().getDefaultThumbnail(bizName).localResourceId);
    }

    /**
     * Returns JPEG bytes at quality 90, with neither side larger than needed for about 3200
     * pixels, turned upright from EXIF.
     */
    public static byte[] scaleRotateCompress(String inputFilePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first decode reads only the dimensions, so sample size can be chosen before any
        // pixels are loaded.
        BitmapFactory.decodeFile(inputFilePath, options);

        options.inJustDecodeBounds = false;
        int minSide = 3200;
        boolean needScale = options.outHeight > minSide || options.outWidth > minSide;

        if (needScale) {
            float scaleH = (float) options.outHeight / minSide;
            float scaleW = (float) options.outWidth / minSide;
            // The ratio of the larger side to 3200 is rounded up, e.g. 8000x6000 gives 2.5 and
            // then 3.
            int scale = (int) Math.ceil(Math.max(scaleH, scaleW));
            if (scale > 1) {
                // Subtracting one, copying the top set bit into all lower bits and adding one
                // gives the next power of two, e.g. 3 becomes 2, then 3, then 4, while an exact 2
                // stays 2.
                scale--;
                // round up to the next power of 2
                scale |= scale >> 1;
                scale |= scale >> 2;
                scale |= scale >> 4;
                scale |= scale >> 8;
                scale |= scale >> 16;
                scale++;
            }
            // A sample size of 4 decodes 8000x6000 as 2000x1500.
            options.inSampleSize = scale;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(inputFilePath, options);
        // Rotation is read from the original file, since decoding does not apply EXIF orientation.
        int rotate  = getExifRotation(inputFilePath);
        if (rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotate);
            // The filter flag smooths the rotated pixels; the source bitmap is recycled only after
            // a new one is returned.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,  bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotatedBitmap != null) {
                bitmap.recycle();
                bitmap = rotatedBitmap;
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bitmap is recycled after flushing whether or not the flush throws.
        if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
            try {
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                bitmap.recycle();
            }
        }
        // When compression fails, the stream is still empty, so the caller gets a zero-length
        // array rather than null.
        return out.toByteArray();
    }

    /**
     * Maps each image to a photo with its original URL, caption and publish date, tagged with
     * media type "image" and user type "TripAdvisor", keeping input order.
     */
    public static ArrayList<BusinessPhoto> constructBusinessPhotos(TripAdvImage[] tripAdvImages) {
        ArrayList<BusinessPhoto> businessPhotos = new ArrayList<>();
        for (TripAdvImage tripAdvImage : tripAdvImages) {
            BusinessPhoto businessPhoto = new BusinessPhoto();
            businessPhoto.fullImagePath = tripAdvImage.originalUrl ;
            businessPhoto.caption = tripAdvImage.caption;
            businessPhoto.createdAt = tripAdvImage.publishedDate;
            businessPhoto.blobMediaType = "image";
            businessPhoto.userType = "TripAdvisor";
            businessPhotos.add(businessPhoto);
        }
        return businessPhotos;
    }

    public static int getDefaultAvatarIcon() {
        return R.drawable.ic_profile_avatar_default;
    }
}
