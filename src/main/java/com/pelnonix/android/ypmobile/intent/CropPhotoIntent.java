/*
 * Opens CropPhotoActivity with the path of the image to crop, the output path, the target size and
 * whether to crop inside a square frame.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

public class CropPhotoIntent extends Intent
{
    public CropPhotoIntent(Context packageContext)
    {
        super(packageContext, com.pelnonix.android.ypmobile.CropPhotoActivity.class);
    }

    public void setSourcePath(String sourcePath)
    {
        putExtra("sourcePath", sourcePath);
    }

    public void setDestinationPath(String destinationPath)
    {
        putExtra("destinationPath", destinationPath);
    }

    /**
     * Takes height before width, matching the method name; each value goes to its own key.
     */
    public void setCroppedImageHeightWidth(int cropHeight, int cropWidth)
    {
        putExtra("crop_image_height", cropHeight);
        putExtra("crop_image_width", cropWidth);
    }

    public void setUseSquareFrame(boolean useSquareFrame)
    {
        putExtra("use_square_frame", useSquareFrame);
    }

}
