/*
 * Shows a panorama for the business passed in the "business" extra, and on each resume puts the
 * business name in the toolbar title with a back button.
 */
package com.pelnonix.android.ypmobile;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.rallerex.android.panoramaui.ESPanoramaWrapperView;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.androidtablet.ypmobile.R;

public class YP360DetailActivity extends YPContainerActivity
{
    private Business m_business;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Retrieve extra data from Intent.
        m_business = getIntent().getParcelableExtra("business");

        // Setup layout.
        setContentView(R.layout.activity_yp360_detail);
        
        // Add click listeners.
        ViewUtil.addOnClickListeners(getWindow().getDecorView(), LogClickListener.get(this));

        ESPanoramaWrapperView panoramaView = (ESPanoramaWrapperView) findViewById(R.id.yp360_detail_panorama);
        // The business extra must be present, and its yp360Id must be a decimal number string,
        // since Long.parseLong throws NumberFormatException otherwise.
        panoramaView.jumpToVideoScape(Long.parseLong(m_business.yp360Id));
    }

    @Override
    protected void onResume() {
        super.onResume();

        Toolbar toolbar = getActionBarToolbar();
        enableToolbarBackButton();
        // Set in onResume, so the title is reapplied whenever the activity returns to the
        // foreground.
        toolbar.setTitle(m_business.name);
    }

}
