package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelnonix.androidtablet.ypmobile.R;

/**
 * One showtime of a movie row: a button with the time. The screen tags the button with the ticket
 * link and listens to its clicks.
 */
public class ShowTimeTimeGridItem extends LinearLayout {
    private Button mTime;

    public ShowTimeTimeGridItem(Context context) {
        super(context);
        inflate(context, R.layout.showtime_time_grid_item, this);
        mTime = (Button) findViewById(R.id.showtimes_times_btn);
    }

    public Button getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime.setText(time);
    }

    /**
     * color is a Color.parseColor string such as "#FFCCCCCC".
     */
    public void setTextColor(String color) {
        mTime.setTextColor(Color.parseColor(color));
    }
}
