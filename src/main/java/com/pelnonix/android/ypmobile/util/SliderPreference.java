/*
 * Preference that edits a float from 0 to 1 in a dialog holding a 100-step SeekBar and a label
 * showing the value with two decimals. The value lives in m_value and is persisted. The dialog
 * maps it to progress by multiplying by 100, and back by dividing when closed positively.
 */
package com.pelnonix.android.ypmobile.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnonix.android.util.ViewUtil;

public class SliderPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    private SeekBar m_seekBar;
    private TextView m_textView;
    private float m_value;
    private boolean m_valueSet;

    public SliderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Persists on the first call even when the value equals the initial 0, but calls notifyChanged
     * only when the value actually differs.
     */
    public void setValue(float value) {
        final boolean changed = m_value != value;
        if (changed || !m_valueSet) {
            m_value = value;
            m_valueSet = true;
            persistFloat(value);
            if (changed) {
                notifyChanged();
            }
        }
    }

    public float getValue() {
        return m_value;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is kept as a String and parsed with Float.parseFloat in
        // onSetInitialValue, so it must be a plain number such as "0.5".
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        float value;
        if (restoreValue) {
            // m_value, 0 before any set, is the fallback when nothing is persisted.
            value = getPersistedFloat(m_value);
        } else {
            value = Float.parseFloat((String) defaultValue);
        }
        setValue(value);
    }

    @Override
    protected View onCreateDialogView() {
        m_seekBar = new SeekBar(getContext());
        m_seekBar.setMax(100);
        // The cast truncates toward zero, and SeekBar clamps values outside 0 to 100.
        m_seekBar.setProgress((int) (m_value * 100));
        m_seekBar.setOnSeekBarChangeListener(this);

        m_textView = new TextView(getContext());
        m_textView.setText(formatSliderValue(m_seekBar.getProgress()));

        final int spaceDp = ViewUtil.convertDp(16, getContext());

        LinearLayout result = new LinearLayout(getContext());
        result.setGravity(Gravity.CENTER_VERTICAL);
        result.setPadding(spaceDp, spaceDp, spaceDp, spaceDp);
        result.addView(m_seekBar);
        result.addView(m_textView);

        // Layout params exist only after addView, which gives the seek bar LinearLayout params;
        // weight 1 lets it take the width the label leaves.
        LinearLayout.LayoutParams seekBarParams = (LinearLayout.LayoutParams) m_seekBar.getLayoutParams();
        seekBarParams.weight = 1.0f;

        return result;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (m_textView != null) {
            m_textView.setText(formatSliderValue(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            final float newValue = m_seekBar.getProgress() / 100.0f;
            // A change listener returning false discards the new value, and nothing is persisted.
            if (callChangeListener(newValue)) {
                setValue(newValue);
            }
        }
    }

    /**
     * Whole part before the dot, remainder padded to two digits: 5 gives "0.05", 75 gives "0.75",
     * 100 gives "1.00".
     */
    private static String formatSliderValue(int progress) {
        final int first = progress / 100;
        final int second = progress % 100;
        StringBuilder sb = new StringBuilder();
        sb.append(first).append(".");
        if (second < 10) {
            sb.append("0");
        }
        sb.append(second);
        return sb.toString();
    }
}
