/*
 * Wraps the crop activity in an ActivityResultTask so that a caller can run it like any other Task
 * and receive a file path. The constructor decides where the output file goes and passes the
 * source, destination, size and frame settings to the intent. execute blocks on the activity
 * result and maps it to a path or null.
 */
package com.pelnonix.android.ypmobile.task.login;

import android.app.Activity;
import android.content.Context;

import com.pelnonix.android.task.ActivityResultTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.intent.CropPhotoIntent;

import java.io.File;

/**
 * Task for starting the crop activity for a photo and returning
 * the path of the newly cropped photo.
 *
 */
public class CropPhotoTask extends Task<String>
{

    //----------------------------------------------------------------
    // Members
    //----------------------------------------------------------------

    private final ActivityResultTask m_art;

    /**
     * The destination file that the crop activity writes; execute returns its path on success.
     */
    private File m_previewFile;

    //----------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------

    public CropPhotoTask(Context context, String path, int height, int width, boolean useSquareFrame)
    {
        CropPhotoIntent photoIntent = new CropPhotoIntent(context);

        // The name is fixed, so building a new task deletes any earlier crop result left in the
        // external cache directory before the activity writes a new one.
        m_previewFile = new File(context.getExternalCacheDir(), "cropped_image");
        if (m_previewFile.exists()) {
            m_previewFile.delete();
        }

        photoIntent.setSourcePath(path);
        photoIntent.setDestinationPath(m_previewFile.getPath());
        photoIntent.setCroppedImageHeightWidth(height, width);
        photoIntent.setUseSquareFrame(useSquareFrame);

        m_art = new ActivityResultTask(context);
        m_art.setIntent(photoIntent);
    }

    //----------------------------------------------------------------
    // Overridden Methods
    //----------------------------------------------------------------

    @Override
    public String execute() throws Exception
    {
        String path = null;
        try {
            // Only RESULT_OK yields the path. Any other result code, or an exception from the
            // activity task, leaves path null.
            if (m_art.execute().code == Activity.RESULT_OK) {
                path = m_previewFile.getPath();
            }
        } catch (Exception e) {}
        return path;
    }

}
