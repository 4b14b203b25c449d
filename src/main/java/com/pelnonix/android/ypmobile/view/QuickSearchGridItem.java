/*
 * Builds one tile of a quick-search grid: an image above a label, inflated from a layout, with a
 * click listener and optional logging data stored as view tags. Callers give QuickGridItemBuilder
 * the context, label, drawable and a numeric view type, chain the optional setters and call build.
 * build runs the builder constructor, which inflates the layout, sizes the image and text for the
 * view type, sets the view id and background by that same type, and finally stores the logging
 * Bundle. View types 1 and 4 change sizes, and types 1, 2, 4 and 5 pick ids and backgrounds; any
 * other value keeps the layout's own settings.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class QuickSearchGridItem extends RelativeLayout
{
    private Context mContext;
    private View view;
    /**
     * The constructor takes the required settings; logString, listener and savedItem are optional,
     * and each setter returns the builder so calls can be chained before build.
     */
    public static class QuickGridItemBuilder {

        private Context context;
        private String label;
        private int drawableId;
        private int viewType;
        private View.OnClickListener listener;
        private String logString;

        /**
         * Read only when logString is set; it then decides whether the label also goes into the
         * log Bundle under "search".
         */
        private boolean savedItem;

        public QuickGridItemBuilder(Context context, String label, int id, int viewType) {
            this.context = context;
            this.label = label;
            this.drawableId = id;
            this.viewType = viewType;
        }

        public QuickGridItemBuilder logString(String logString) {
            this.logString = logString;
            return this;
        }

        public QuickGridItemBuilder listener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public QuickGridItemBuilder savedItem(boolean saved) {
            savedItem = saved;
            return this;
        }

        public QuickSearchGridItem build() {
            return new QuickSearchGridItem(this);
        }
    }

    /**
     * Only inflates the layout; the image, text, id and tags stay as the layout defines them until
     * the caller sets them.
     */
    public QuickSearchGridItem(Context context)
    {
        super(context);
        init(context);
    }

    protected void init(Context context)
    {
        mContext = context;
        // Inflating with this as root attaches the layout's views to this item and returns the
        // item itself, so view and the params below apply to the whole tile, not to an inner
        // child.
        view = RelativeLayout.inflate(context, R.layout.griditem_home_search, this);

        // Wrap-content size with weight 1, so tiles placed in a LinearLayout share its spare space
        // equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        view.setLayoutParams(params);

        ViewUtil.adjustTextViewMargins(this);

    }

    protected ImageView getImage()
    {
        ImageView image = (ImageView) findViewById(R.id.home_search_photo);
        return image;
    }

    protected TextView getTextView()
    {
        TextView text = (TextView) findViewById(R.id.home_search_text);
        return text;
    }

    private void setImageResource(int resId, int viewType)
    {
        ImageView image = getImage();

        // Type 1 makes the image a square whose side is home_qs_image_height, with equal padding
        // on all four sides, and crops the picture to fill it.
        if(viewType == 1)
        {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) image.getLayoutParams();
            layoutParams.height = (int) getResources().getDimension(R.dimen.home_qs_image_height);
            layoutParams.width = (int) getResources().getDimension(R.dimen.home_qs_image_height);
            image.setPadding((int)getResources().getDimension(R.dimen.home_qs_image_padding),
                    (int)getResources().getDimension(R.dimen.home_qs_image_padding),
                    (int)getResources().getDimension(R.dimen.home_qs_image_padding),
                    (int)getResources().getDimension(R.dimen.home_qs_image_padding));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        else if(viewType == 4)
        {

            // Type 4 keeps the width and sets a 28 dp height and a 5 dp top margin, converted to
            // pixels for this device.
            LayoutParams layoutParams = (LayoutParams)image.getLayoutParams();
            layoutParams.height = ViewUtil.convertDp(28, mContext);
            layoutParams.setMargins(0, ViewUtil.convertDp(5, mContext), 0, 0);
            image.setLayoutParams(layoutParams);
        }

        // Runs after any resizing, for every view type.
        image.setImageResource(resId);
    }

    public void setText(CharSequence text, int viewType)
    {
        TextView view = getTextView();

        view.setText(text);

        // Type 1 reads its size in pixels from a dimension resource, while type 4 passes 8 to
        // setTextSize, which is taken as scaled pixels.
        if(viewType == 1)
        {
            getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.home_qs_text_size));
            view.setTextColor(Color.parseColor("#4F4C4C"));
        }
        else if(viewType == 4)
        {
            view.setTextSize(8);
            view.setTextColor(Color.parseColor("#4F4C4C"));
            LayoutParams layoutParams = (LayoutParams)view.getLayoutParams();
            // This 5 dp bottom margin matches the 5 dp top margin that setImageResource gives the
            // type 4 image.
            layoutParams.setMargins(0, 0, 0, ViewUtil.convertDp(5, mContext));
            view.setLayoutParams(layoutParams);
        }

    }

    public void setTextVisibility(int visibility)
    {
        getTextView().setVisibility(visibility);
    }

    /**
     * Order matters: init must inflate first, because the sizing methods and the switch below look
     * up child views by id.
     */
    public QuickSearchGridItem(QuickGridItemBuilder builder) {
        super(builder.context);
        init(builder.context);
        setImageResource(builder.drawableId, builder.viewType);
        setText(builder.label, builder.viewType);
        // The plain tag holds the label, and the log Bundle goes under the separate key
        // R.id.tag_log, so both can be read back from the tile.
        this.setTag(builder.label);
        this.setOnClickListener(builder.listener);

        // Types 2 and 5 get the same id and the white circular image background; type 4 sets its
        // background on the whole tile rather than on the image; any other type gets neither.
        switch(builder.viewType) {
            case 1:
                getImage().setBackgroundResource(R.drawable.bg_qs_circular_dark);
                setId(R.id.home_quicksearch_griditem);
                break;
            case 2:
                setId(R.id.search_quicksearch_griditem);
                getImage().setBackgroundResource(R.drawable.bg_qs_circular_white);
                break;
            case 4:
                setId(R.id.filters_cuisines_griditem);
                setBackgroundResource(R.drawable.bg_filter_cuisines);
                break;
            case 5:
                setId(R.id.search_quicksearch_griditem);
                getImage().setBackgroundResource(R.drawable.bg_qs_circular_white);
                break;
        }

        // With logString set and savedItem true the Bundle holds both "type" and "search" (the
        // label); with savedItem false it holds only "type"; with no logString no log tag is
        // stored.
        if(builder.logString != null) {
            Bundle logBundle = new Bundle();
            logBundle.putString("type", builder.logString);
            if(builder.savedItem) {
                logBundle.putString("search", builder.label);
            }
            setTag(R.id.tag_log, logBundle);
        }


    }

}
