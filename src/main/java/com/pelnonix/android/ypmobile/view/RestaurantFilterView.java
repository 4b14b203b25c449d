/*
 * Hosts a restaurant filter panel with a distance slider and check boxes for price levels, rating,
 * menus, deals, table booking and online ordering. Loading runs through SelfTask ids. Task 100
 * fetches a search radius for the session location, stores it with a capped distance in m_filter
 * and in the search session, then posts task 101. Task 101 hides the throbber and sizes the slider
 * from the session's filter. Check box changes only restyle the boxes and keep booking and
 * ordering mutually exclusive, and user moves of the slider only update the distance text.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnonix.android.task.SelfTask;
import com.pelnonix.android.task.Tasks;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.data.RestaurantFilter;
import com.pelnonix.android.ypmobile.data.RestaurantRadius;
import com.pelnonix.android.ypmobile.task.RestaurantRadiusTask;
import com.pelnonix.androidtablet.ypmobile.R;

public class RestaurantFilterView extends RelativeLayout
    implements SeekBar.OnSeekBarChangeListener, SelfTask.Callback, CompoundButton.OnCheckedChangeListener
{

    /**
     * Null until task 100 succeeds; getFilter returns this same object.
     */
    public RestaurantFilter m_filter;

    public RestaurantFilterView(Context context,AttributeSet attrs)
    {
    	super(context,attrs);
    	init(context);
    }

    private void init(Context context) {
        inflate(context,R.layout.view_restaurant_filter,this);

        SeekBar distanceSlider = (SeekBar)findViewById(R.id.filter_distance_slider);
        distanceSlider.setOnSeekBarChangeListener(this);

        CheckBox price1 = (CheckBox)findViewById(R.id.filter_price1);
        price1.setOnCheckedChangeListener(this);

        CheckBox price2 = (CheckBox)findViewById(R.id.filter_price2);
        price2.setOnCheckedChangeListener(this);

        CheckBox price3 = (CheckBox)findViewById(R.id.filter_price3);
        price3.setOnCheckedChangeListener(this);

        CheckBox price4 = (CheckBox)findViewById(R.id.filter_price4);
        price4.setOnCheckedChangeListener(this);

        CheckBox highestRatedText = (CheckBox) findViewById(R.id.filter_highest_rated);
        highestRatedText.setOnCheckedChangeListener(this);

        CheckBox hasMenu = (CheckBox) findViewById(R.id.filter_has_menu);
        hasMenu.setOnCheckedChangeListener(this);

        CheckBox dealsOnly = (CheckBox)findViewById(R.id.filter_deals_only);
        dealsOnly.setOnCheckedChangeListener(this);


        // The image span covers the first of the leading spaces, so the icon replaces that
        // character and the remaining spaces separate the icon from the label.
        CheckBox bookRezBtn = (CheckBox)findViewById(R.id.filter_book_table);
        Spannable wordtoSpan = new SpannableString("    Book a Table");
        wordtoSpan.setSpan(new ImageSpan(context, R.drawable.ic_bpp_book_a_table, DynamicDrawableSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bookRezBtn.setText(wordtoSpan);
        bookRezBtn.setOnCheckedChangeListener(this);


        CheckBox orderOnlineBtn = (CheckBox)findViewById(R.id.filter_order_online);
        wordtoSpan = new SpannableString("   Order Online");
        wordtoSpan.setSpan(new ImageSpan(context, R.drawable.ic_bpp_order_online, DynamicDrawableSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        orderOnlineBtn.setText(wordtoSpan);
        orderOnlineBtn.setOnCheckedChangeListener(this);

    }

    //----------------------------------------------------------------------------
    // load restaurant radius
    //----------------------------------------------------------------------------

    private void downloadDistanceRadius()
    {
        // get location
        Location location = Data.appSession().getLocation();
        // With no location nothing is downloaded and task 101 is not posted.
        if (location == null)
        {
            Log.i("TODO", "no location available");
            return;
        }

        // download restaurant radius
        RestaurantRadiusTask task = new RestaurantRadiusTask(getContext());
        task.setLatitude(location.latitude);
        task.setLongitude(location.longitude);
        try
        {
            // execute returns the result directly, so this call blocks until the radius arrives or
            // an exception is thrown.
            RestaurantRadius radius = task.execute();

            double maxMiles = 5.3;
            // The radius is scaled down and capped at 5.3; for example, radius 2.9 gives about 1.32.
            double miles = Math.min(maxMiles, radius.radius * 0.45689655172413796);

            // An existing filter is reused, so its other fields keep their values and only radius
            // and distance change.
            if (m_filter == null)
                m_filter = new RestaurantFilter();

            m_filter.radius = radius;
            m_filter.distance = miles;

            // Task 101 reads the filter back from the session, so it must be stored there before
            // the task is posted.
            Data.srpSession().setRestaurantFilter(m_filter);

            // Posted to the UI thread because task 101 changes views.
            Tasks.execUI(new SelfTask(this,101));
        }
        catch (Exception ex)
        {
            // Any failure is printed, and task 101 still runs so the throbber is hidden.
            ex.printStackTrace();
            Tasks.execUI(new SelfTask(this,101));
        }
    }

    /**
     * SelfTask callback: 100 is the radius download and 101 the view update that follows it; other
     * ids are ignored.
     */
    public void runTask(int task, Object... args)
    {
        switch (task)
        {
            case 100:
                downloadDistanceRadius();
                break;

            case 101:
                RestaurantFilter filter = Data.srpSession().getRestaurantFilter();
                findViewById(R.id.filter_throbber).setVisibility(GONE);
                // The throbber is hidden before this check, so it goes away even when no filter
                // was stored.
                if (filter == null)
                    break;
                setDistanceSlider(filter.radius,filter.distance);
                break;
        }
    }

    public RestaurantFilter getFilter()
    {
        return m_filter;
    }

    private void setDistanceSlider(RestaurantRadius radius,double distance)
    {

        // The slider and its text are shown only for a point-type radius; otherwise both are
        // hidden and nothing else changes.
        if (radius == null || !radius.isTypePoint())
        {
            findViewById(R.id.filter_distance_text).setVisibility(GONE);
            findViewById(R.id.filter_distance_slider).setVisibility(GONE);
            return;
        }

        findViewById(R.id.filter_distance_text).setVisibility(VISIBLE);
        findViewById(R.id.filter_distance_slider).setVisibility(VISIBLE);

        // Distances below 0.1 mile are raised to 0.1, the same floor that onProgressChanged
        // applies.
        if (distance < 0.1d)
            distance = 0.1d;

        setDistanceDisplay(distance);

        SeekBar seek = (SeekBar)findViewById(R.id.filter_distance_slider);
        // The slider counts hundredths of a mile: radius 2.9 gives a max of 290, and distance 1.32
        // a progress of 132.
        seek.setMax((int)(radius.radius * 100.0d));

        seek.setProgress((int)(distance * 100.0d));

    }

    private void setDistanceDisplay(double distance)
    {
        // Formatted to one decimal place, so 1.32 shows as "within 1.3 miles".
        String dist = String.format("within %.1f miles",distance);

        ((TextView)findViewById(R.id.filter_distance_text)).setText(dist);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only user drags update the text; setProgress from setDistanceSlider does not need to,
        // because the text is already set there.
        if (fromUser == true)
        {
            // Progress below 10 counts as 10, so the smallest shown value is 0.1 miles; progress
            // 87 gives 0.87, shown as 0.9.
            double miles = (double)(progress < 10 ? 10 : progress) / (double)100;
            setDistanceDisplay(miles);
        }
    }

    public void onStartTrackingTouch(SeekBar arg0) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {

    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        int id = view.getId();

        switch (id)
        {

            // Checking booking or ordering unchecks the other box, which calls this method again
            // for that box with false and restyles it.
            case R.id.filter_book_table:
                if (isChecked == true) {
                    ((CheckBox) findViewById(R.id.filter_order_online)).setChecked(false);
                }
                handleCheckUnCheckState((CheckBox)view, isChecked);
                break;

            case R.id.filter_deals_only:
                // The deals option is styled through its surrounding layout and text view, not
                // through the check box itself.
                onCouponsChecked(isChecked);
                break;

            // These cases fall through to the shared restyle and have no other effect.
            case R.id.filter_has_menu:

            case R.id.filter_highest_rated:

            case R.id.filter_price1:

            case R.id.filter_price2:

            case R.id.filter_price3:

            case R.id.filter_price4:
                handleCheckUnCheckState((CheckBox) view, isChecked);
                break;

            case R.id.filter_order_online:
                if (isChecked == true)
                    ((CheckBox) findViewById(R.id.filter_book_table)).setChecked(false);
                handleCheckUnCheckState((CheckBox) view, isChecked);
                break;
            default:
        }
    }

    private void onCouponsChecked(boolean isChecked) {
        if(isChecked)
        {
            findViewById(R.id.filter_deals_only_layout).setSelected(true);
            TextView txt = ((TextView) findViewById(R.id.coupon_text));
            txt.setTextColor(Color.parseColor("#222222"));
            txt.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            findViewById(R.id.filter_deals_only_layout).setSelected(false);
            TextView txt = ((TextView) findViewById(R.id.coupon_text));
            txt.setTextColor(Color.parseColor("#555555"));
            txt.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * A checked box gets one color and a bold face, an unchecked box another color and the default
     * face; onCouponsChecked uses the same pair of colors for the deals text.
     */
    private void handleCheckUnCheckState(CheckBox checkBox, boolean isChecked) {
        if(isChecked) {
            checkBox.setTextColor(Color.parseColor("#222222"));
            checkBox.setTypeface(Typeface.DEFAULT_BOLD);
        }
        else
        {
            checkBox.setTextColor(Color.parseColor("#555555"));
            checkBox.setTypeface(Typeface.DEFAULT);
        }
    }
}
