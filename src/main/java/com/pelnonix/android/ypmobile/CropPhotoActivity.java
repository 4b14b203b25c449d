/*
 * Lets the user pan and pinch-zoom a photo behind a fixed frame, then saves the framed region as a
 * JPEG. onCreate queues TASK_GET_PHOTO, which decodes and rotates the source file and passes the
 * bitmap to TASK_SET_PHOTO; that task installs the bitmap, computes the frame bounds and restores
 * any saved crop. The Use button queues TASK_PROCESS_PHOTO, which cuts out the framed rectangle,
 * writes it and triggers TASK_FINISH. Touch and scale gestures edit the shared m_matrix, and every
 * change is clamped so the image keeps covering the frame. The static mUseSquareFrame flag is set
 * before setContentView, so the nested CropImageView can read it when the layout is inflated.
 */
package com.pelnonix.android.ypmobile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.util.PhotoUtil;
import com.pelnonix.androidtablet.ypmobile.R;

import java.io.FileOutputStream;

public class CropPhotoActivity extends YPActivity implements View.OnClickListener, ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener
{
    /**
     * Intent extra keys; the crop width and height are dp values (converted in
     * calculateMatrixTranslationBounds) and default to 272 by 194.
     */
    public static final String INTENT_EXTRA_SOURCE_PATH = "sourcePath";
    public static final String INTENT_EXTRA_DESTINATION_PATH = "destinationPath";
    public static final String INTENT_EXTRA_CROP_IMAGE_WIDTH = "crop_image_width";
    public static final String INTENT_EXTRA_CROP_IMAGE_HEIGHT = "crop_image_height";
    public static final String INTENT_EXTRA_USE_SQUARE_FRAME = "use_square_frame";

    /**
     * Bundle key for the crop saved as {left, top, width, height} in bitmap pixels.
     */
    private static final String INSTANCESTATE_PREVIOUS_CROP = "previousCrop";

    private ImageView m_imageView;
    private Bitmap m_bitmap;
    private ScaleGestureDetector m_scaleDetector;
    private Matrix m_matrix;
    /**
     * Scratch array for Matrix.getValues/setValues, reused by every method that reads or edits
     * m_matrix.
     */
    private float[] m_values;
    /**
     * Crop from the saved state, consumed once by restorePreviousTransformation and then cleared.
     */
    private int[] m_previousCrop;
    private int mCropImageWidth, mCropImageHeight;
    /**
     * Frame rectangle in view pixels; the clamping keeps the image's left edge at or before
     * m_maxLeft and its right edge at or after m_minRight, and the same for top and bottom.
     */
    private int m_maxLeft, m_minRight, m_maxTop, m_minBottom;
    /**
     * Smallest uniform scale at which the bitmap still covers the whole frame.
     */
    private float m_minScale;
    /**
     * Average position of the active pointers, used to turn each move event into a pan delta.
     */
    private float m_lastFocusX, m_lastFocusY;
    /**
     * Lets runTaskSetPhoto recycle a bitmap that arrives after onDestroy instead of showing it.
     */
    private boolean m_destroyed;

    /**
     * Static, so CropImageView.init sees the value set by the latest onCreate.
     */
    public static boolean mUseSquareFrame = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            m_previousCrop = savedInstanceState.getIntArray(CropPhotoActivity.INSTANCESTATE_PREVIOUS_CROP);
        mCropImageWidth = getIntent().getIntExtra(INTENT_EXTRA_CROP_IMAGE_WIDTH, 272);
        mCropImageHeight = getIntent().getIntExtra(INTENT_EXTRA_CROP_IMAGE_HEIGHT, 194);
        mUseSquareFrame = getIntent().getBooleanExtra(INTENT_EXTRA_USE_SQUARE_FRAME, false);
        setContentView(R.layout.activity_cropphoto);
        Button button = (Button) findViewById(R.id.cropphoto_button_retake);
        // Square-frame mode hides the Retake button.
        if(mUseSquareFrame){
            button.setVisibility(View.GONE);
        }
        View root = this.getWindow().getDecorView();
        ViewUtil.addOnClickListeners(root, LogClickListener.get(this));
        ViewUtil.adjustTextViewMargins(root);
        // Use stays hidden until runTaskSetPhoto has a bitmap to show.
        findViewById(R.id.cropphoto_button_use).setVisibility(View.GONE);
        m_imageView = (ImageView) findViewById(R.id.cropphoto_image);
        m_scaleDetector = new ScaleGestureDetector(this, this);
        m_matrix = new Matrix();
        m_values = new float[9];
        execBG(TASK_GET_PHOTO);
    }

    @Override
    protected void onSaveInstanceState(final Bundle b)
    {
        super.onSaveInstanceState(b);
        if (m_bitmap != null)
        {
            // Store the crop rectangle in bitmap coordinates
            m_matrix.getValues(m_values);
            // View x equals bitmap x times scale plus translation, so the frame corner maps back
            // to the bitmap as (corner - trans) / scale; for example, m_maxLeft 200, transX -400
            // and scale 0.5 give l = 1200. The int casts truncate.
            float transX = m_values[Matrix.MTRANS_X];
            float transY = m_values[Matrix.MTRANS_Y];
            float scaleX = m_values[Matrix.MSCALE_X];
            float scaleY = m_values[Matrix.MSCALE_Y];
            int l = (int) ((m_maxLeft - transX) / scaleX);
            int t = (int) ((m_maxTop - transY) / scaleY);
            int w = (int) ((m_minRight - m_maxLeft) / scaleX);
            int h = (int) ((m_minBottom - m_maxTop) / scaleY);
            b.putIntArray(INSTANCESTATE_PREVIOUS_CROP, new int[] { l, t, w, h });
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        m_destroyed = true;
        if (m_bitmap != null)
            m_bitmap.recycle();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(final View v)
    {
        switch (v.getId())
        {
            case R.id.cropphoto_button_retake:
                onClickRetake(v);
                break;
            case R.id.cropphoto_button_use:
                onClickUse(v);
                break;
        }
    }

    private void onClickRetake(final View v)
    {
        finish();
    }

    private void onClickUse(final View v)
    {
        execBG(TASK_PROCESS_PHOTO);
    }


    public boolean onScale(final ScaleGestureDetector detector)
    {
        float scale = detector.getScaleFactor();
        float x = detector.getFocusX();
        float y = detector.getFocusY();
        // Scales around the gesture focus; zooming out below m_minScale is snapped back by the
        // clamp that follows.
        m_matrix.postScale(scale, scale, x, y);
        m_imageView.setImageMatrix(m_matrix);
        restrictMatrixTranslationBounds();
        return true;
    }

    public boolean onScaleBegin(final ScaleGestureDetector detector)
    {
        return true;
    }

    public void onScaleEnd(final ScaleGestureDetector detector)
    {

    }

    public boolean onTouch(final View v, final MotionEvent event)
    {
        // The scale detector sees every event first, and panning below also runs during a pinch,
        // so drift of the focus point moves the image as well.
        m_scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked() & MotionEvent.ACTION_MASK;
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Recompute the focus point, ignoring a pointer that is being lifted
                int liftedIndex = -1;
                // A lifted pointer is still counted in this event, so it is left out of the
                // average; with three pointers and one lifting, the divisor is 2. Otherwise the
                // next move, which no longer includes that pointer, would register a jump.
                if (action == MotionEvent.ACTION_POINTER_UP) liftedIndex = event.getActionIndex();
                int n = event.getPointerCount();
                float sumx = 0, sumy = 0;
                for (int i = 0; i < n; i++) if (liftedIndex != i)
                {
                    sumx += event.getX(i);
                    sumy += event.getY(i);
                }
                int divisor = liftedIndex == -1 ? n : n - 1;
                m_lastFocusX = sumx / divisor;
                m_lastFocusY = sumy / divisor;
                return true;
            case MotionEvent.ACTION_MOVE:
                n = event.getPointerCount();
                sumx = 0; sumy = 0;
                for (int i = 0; i < n; i++)
                {
                    sumx += event.getX(i);
                    sumy += event.getY(i);
                }
                // The pan is the focus shift since the last event; a focus moving from (200,300)
                // to (210,295) translates the image by (10,-5).
                float focusx = sumx / n;
                float focusy = sumy / n;
                float dx = focusx - m_lastFocusX;
                float dy = focusy - m_lastFocusY;
                m_lastFocusX = focusx;
                m_lastFocusY = focusy;
                m_matrix.postTranslate(dx, dy);
                m_imageView.setImageMatrix(m_matrix);
                restrictMatrixTranslationBounds();
                return true;
            default:
                // Other actions are consumed but change nothing.
                return true;
        }
    }

    private void calculateMatrixTranslationBounds()
    {
        // The crop size is converted from dp to pixels and scaled by the same factor that
        // CropImageView applied to the frame drawable, then centred in the view; with a 1000 px
        // wide view and a 600 px frame, m_maxLeft is 200 and m_minRight is 800.
        float scaling = ((CropImageView) m_imageView).getFrameScaling();
        int crop_width = ViewUtil.convertDp(mCropImageWidth, this);
        int crop_height = ViewUtil.convertDp(mCropImageHeight, this);
        int frameWidth = (int) (crop_width * scaling);
        int frameHeight = (int) (crop_height * scaling);
        m_maxTop = (m_imageView.getHeight() - frameHeight) / 2;
        m_maxLeft = (m_imageView.getWidth() - frameWidth) / 2;
        m_minRight = m_maxLeft + frameWidth;
        m_minBottom = m_maxTop + frameHeight;
        // The larger ratio is taken so both dimensions cover the frame; a 600x400 frame over a
        // 3000x1000 bitmap gives max(0.2, 0.4) = 0.4.
        m_minScale = Math.max((float) frameWidth / m_bitmap.getWidth(), (float) frameHeight / m_bitmap.getHeight());
    }

    private void restrictMatrixTranslationBounds()
    {
        m_matrix.getValues(m_values);
        float transX = m_values[Matrix.MTRANS_X];
        float transY = m_values[Matrix.MTRANS_Y];
        float scaleX = m_values[Matrix.MSCALE_X];
        float scaleY = m_values[Matrix.MSCALE_Y];
        float w = m_bitmap.getWidth() * scaleX;
        float h = m_bitmap.getHeight() * scaleY;
        // A too-small scale is reset to m_minScale without moving the translation; the edge clamps
        // below then pull the image back over the frame. Only scale and translation entries are
        // touched, since the matrix is only ever scaled and translated.
        if (scaleX < m_minScale || w < m_minRight - m_maxLeft)
        {
            scaleX = scaleY = m_minScale;
            m_values[Matrix.MSCALE_X] = scaleX;
            m_values[Matrix.MSCALE_Y] = scaleY;
            w = m_bitmap.getWidth() * scaleX;
            h = m_bitmap.getHeight() * scaleY;
        }
        // Each axis is clamped at one side only; for example, transX 250 with m_maxLeft 200
        // becomes 200.
        if (transX > m_maxLeft)
            m_values[Matrix.MTRANS_X] = m_maxLeft;
        else if (transX + w < m_minRight)
            m_values[Matrix.MTRANS_X] = m_minRight - w;
        if (transY > m_maxTop)
            m_values[Matrix.MTRANS_Y] = m_maxTop;
        else if (transY + h < m_minBottom)
            m_values[Matrix.MTRANS_Y] = m_minBottom - h;
        m_matrix.setValues(m_values);
        m_imageView.setImageMatrix(m_matrix);
    }

    private void restorePreviousTransformation()
    {
        if (m_previousCrop == null) return;
        int l = m_previousCrop[0];
        int t = m_previousCrop[1];
        int w = m_previousCrop[2];
        int h = m_previousCrop[3];
        // Cleared so the saved crop is applied only to the first bitmap set.
        m_previousCrop = null;
        // The smaller ratio fits the whole saved crop inside the frame; a 600x400 frame and a
        // saved 1200x800 crop give s = 0.5.
        float s = Math.min((float) (m_minRight - m_maxLeft) / w, (float) (m_minBottom - m_maxTop) / h);
        // Places the saved left edge on the frame's left edge; with m_maxLeft 200, l = 300 and s =
        // 0.5, tx = 50.
        float tx = m_maxLeft - l * s;
        float ty = m_maxTop - t * s;
        m_matrix.getValues(m_values);
        m_values[Matrix.MTRANS_X] = tx;
        m_values[Matrix.MTRANS_Y] = ty;
        m_values[Matrix.MSCALE_X] = s;
        m_values[Matrix.MSCALE_Y] = s;
        m_matrix.setValues(m_values);
        // Re-clamped because the saved values were truncated and the frame may differ from when
        // they were stored.
        restrictMatrixTranslationBounds();
    }


    private static final int TASK_GET_PHOTO = 0;
    private static final int TASK_SET_PHOTO = 1;
    private static final int TASK_PROCESS_PHOTO = 2;
    private static final int TASK_FINISH = 3;

    /**
     * Dispatches the task ids passed to execBG and execUI; unknown ids do nothing.
     */
    public void runTask(final int task, final Object... params)
    {
        switch (task)
        {
            case TASK_GET_PHOTO:
                runTaskGetPhoto(params);
                break;
            case TASK_SET_PHOTO:
                runTaskSetPhoto(params);
                break;
            case TASK_PROCESS_PHOTO:
                runTaskProcessPhoto(params);
                break;
            case TASK_FINISH:
                runTaskFinish(params);
                break;
        }
    }

    private void runTaskGetPhoto(final Object... params)
    {
        Bitmap b = null;
        try
        {
            String path = getIntent().getStringExtra(INTENT_EXTRA_SOURCE_PATH);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The first decode reads only the dimensions.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opt);

            // Halve the sample size until the longest side is at most 3200 px
            int max = Math.max(opt.outWidth, opt.outHeight);
            int sample = 1;
            // For a 5000 px long side, one halving gives 2500 and a sample size of 2.
            while (max > 3200)
            {
                max >>= 1;
                sample <<= 1;
            }

            opt.inJustDecodeBounds = false;
            opt.inSampleSize = sample;
            b = BitmapFactory.decodeFile(path, opt);
            // Turns the pixels upright according to the EXIF orientation and recycles the
            // unrotated copy.
            float rotate = PhotoUtil.getExifRotation(path);
            if (rotate != 0)
            {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotate);
                Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
                b.recycle();
                b = b2;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs even after a failure, so TASK_SET_PHOTO always receives a bitmap or null.
            execUI(TASK_SET_PHOTO, b);
        }
    }

    private void runTaskSetPhoto(final Object... params)
    {
        Bitmap b = (Bitmap) params[0];
        if (m_destroyed)
        {
            if (b != null)
                b.recycle();
            return;
        }
        // A null bitmap shows the error view and keeps Use hidden.
        findViewById(R.id.cropphoto_error).setVisibility(b == null ? View.VISIBLE : View.GONE);
        findViewById(R.id.cropphoto_button_use).setVisibility(b == null ? View.GONE : View.VISIBLE);
        if (b == null) return;
        m_bitmap = b;
        // The bitmap is set while CENTER_CROP is active so that the ImageView's own centre-crop
        // matrix becomes the starting transform, which is copied before switching to MATRIX.
        m_imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        m_imageView.setImageBitmap(b);
        m_matrix.set(m_imageView.getImageMatrix());
        m_imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // Touch handling starts only once a bitmap exists, because the clamping reads m_bitmap.
        m_imageView.setOnTouchListener(this);
        // The bounds must exist before the saved crop is restored, since the restore is computed
        // against them.
        calculateMatrixTranslationBounds();
        restorePreviousTransformation();
    }

    private void runTaskProcessPhoto(final Object... params)
    {
        try
        {
            Bitmap b = m_bitmap;
            m_matrix.getValues(m_values);
            float transX = m_values[Matrix.MTRANS_X];
            float transY = m_values[Matrix.MTRANS_Y];
            float scaleX = m_values[Matrix.MSCALE_X];
            float scaleY = m_values[Matrix.MSCALE_Y];
            // Same inverse mapping as in onSaveInstanceState, turning the frame rectangle into a
            // bitmap rectangle.
            int l = (int) ((m_maxLeft - transX) / scaleX);
            int t = (int) ((m_maxTop - transY) / scaleY);
            int w = (int) ((m_minRight - m_maxLeft) / scaleX);
            int h = (int) ((m_minBottom - m_maxTop) / scaleY);
            // createBitmap may return the source itself when the region is the whole bitmap, which
            // is why the recycle below compares against m_bitmap.
            b = Bitmap.createBitmap(b, l, t, w, h);
            String path = getIntent().getStringExtra(INTENT_EXTRA_DESTINATION_PATH);
            FileOutputStream f = new FileOutputStream(path);
            boolean written = b.compress(Bitmap.CompressFormat.JPEG, 90, f);
            f.close();
            if (b != m_bitmap)
                b.recycle();
            // The result is set and the activity finished only when compression succeeded; on an
            // exception the trace is printed and the screen stays open.
            if (!written) return;
            setResult(RESULT_OK);
            execUI(TASK_FINISH);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void runTaskFinish(final Object... params)
    {
        finish();
    }


    /**
     * An ImageView that draws the crop-frame drawable over the image, scaled uniformly to fit the
     * view.
     */
    public static class CropImageView extends ImageView
    {
        /**
         * Stays 1 until the first layout.
         */
        private float m_frameScaling = 1;
        private Drawable m_drawable;
        private Matrix m_matrix;
        private RectF m_tempSrcRect;
        private RectF m_tempDstRect;
        private float[] m_matrixValues;

        public CropImageView(final Context context, final AttributeSet attrs)
        {
            super(context, attrs);
            init(context);
        }

        private void init(final Context context)
        {
            Resources r = context.getResources();
            // Reads the static flag at construction, so it must be set before the layout is
            // inflated.
            if(mUseSquareFrame==true){
                m_drawable = r.getDrawable(R.drawable.bg_square_crop_frame);
            }else{
                m_drawable = r.getDrawable(R.drawable.bg_crop_frame);

            }
            m_matrix = new Matrix();
            m_tempSrcRect = new RectF();
            m_tempDstRect = new RectF();
            m_matrixValues = new float[9];
        }

        public float getFrameScaling()
        {
            return m_frameScaling;
        }

        @Override
        protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom)
        {
            super.onLayout(changed, left, top, right, bottom);
            int w = m_drawable.getIntrinsicWidth();
            int h = m_drawable.getIntrinsicHeight();
            m_tempSrcRect.set(0, 0, w, h);
            m_tempDstRect.set(left, top, right, bottom);
            // START scales uniformly by the smaller ratio and aligns to the top-left; a 400x300
            // drawable in an 800x900 view gives a factor of 2.
            m_matrix.setRectToRect(m_tempSrcRect, m_tempDstRect, Matrix.ScaleToFit.START);
            m_matrix.getValues(m_matrixValues);
            m_frameScaling = m_matrixValues[Matrix.MSCALE_X];
            // The right and bottom bounds are divided by the factor because onDraw draws through
            // m_matrix, which scales them back up.
            m_drawable.setBounds(left, top, (int) ((right - left) / m_frameScaling), (int) ((bottom - top) / m_frameScaling));
        }

        @Override
        protected void onDraw(final Canvas canvas)
        {
            // The image is drawn first and the frame on top; save and restore keep the frame
            // matrix from affecting later drawing.
            super.onDraw(canvas);
            canvas.save();
            canvas.concat(m_matrix);
            m_drawable.draw(canvas);
            canvas.restore();
        }
    }
}
