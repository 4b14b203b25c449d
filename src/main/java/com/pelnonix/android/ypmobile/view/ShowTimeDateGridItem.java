package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnonix.androidtablet.ypmobile.R;

/**
 * Date tile of the showtimes screen: weekday (or "TODAY"), month and day of month, one above the
 * other. The screen marks the chosen tile activated.
 */
public class ShowTimeDateGridItem extends LinearLayout {
    private TextView mDay;
    private TextView mMonth;
    private TextView mDate;

    public ShowTimeDateGridItem(Context context) {
        super(context);
        inflate(context, R.layout.showtime_date_grid_item, this);
        setOrientation(VERTICAL);
        mDay = (TextView) findViewById(R.id.showtime_date_day);
        mMonth = (TextView) findViewById(R.id.showtime_date_month);
        mDate = (TextView) findViewById(R.id.showtime_date_date);
    }

    public void setDay(String day) {
        mDay.setText(day);
    }

    public void setMonth(String month) {
        mMonth.setText(month);
    }

    public void setDate(String date) {
        mDate.setText(date);
    }
}
