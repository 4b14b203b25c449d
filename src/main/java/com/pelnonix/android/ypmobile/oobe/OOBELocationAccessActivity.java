/*
 * Full-screen prompt about location access shown during first-run setup. The not-right-now button,
 * back, and both permission callbacks end in skipToHomeNTurnoffOOBE, which turns off the
 * first-time flag, sets RESULT_OK and finishes through execUI(0), which runTask maps to finish.
 * The allow button finishes only when location permission is already enabled; otherwise it just
 * logs the click and the screen stays. Page views and each button click are logged.
 */
package com.pelnonix.android.ypmobile.oobe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.pelnonix.android.libhelper.google.AndroidPermissionManager;
import com.pelnonix.android.libhelper.google.IAndroidPermissionListener;
import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.YPActivity;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.androidtablet.ypmobile.R;

public class OOBELocationAccessActivity extends YPActivity implements View.OnClickListener, IAndroidPermissionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oobe_location_access);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewUtil.addOnClickListeners(getWindow().getDecorView(), LogClickListener.get(this));
        logPageView();
	}

    @Override
    protected void onResume() {
        super.onResume();
        LocalyticsLogging.getInstance().eventPageView(getString(R.string.allow_location_access_pagename));
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);
	}

    @Override
    public void onBackPressed() {
    	// Back is treated like not right now: the first-time flag is cleared and the result is OK,
    	// not cancelled.
    	skipToHomeNTurnoffOOBE();
    }

    private void skipToHomeNTurnoffOOBE() {
    	Data.appSettings().oobeFirstTime().set(false);

    	setResult(Activity.RESULT_OK);

        // finishes the activity on the UI thread
        execUI(0);
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.oobe_allow_location_access_btn:
			// When permission is not yet enabled, nothing in this branch requests it, so only the
			// click is logged.
			if (AndroidPermissionManager.isLocationPermissionEnabled(this))
				skipToHomeNTurnoffOOBE();
			logAllowLocationAccessBtnClick();

			break;
		case R.id.oobe_not_rignt_now_btn:
			skipToHomeNTurnoffOOBE();
			logNotRightNowBtnClick();
			break;
		default:
			break;
		}
	}

    @Override
    public void runTask(int event, Object ... params) {
        try{
            switch (event) {
            case 0:
                runTaskFinish();
            	break;
            default:
            	super.runTask(event, params);
            }
        }catch (Exception e) {
        }
    }

    private void runTaskFinish() {
        finish();
    }

    @Override
    public void onAndroidPermissionGranted() {
    	// Event 1000 is not in this class's runTask switch, so if it is dispatched there it goes
    	// to the parent.
    	execBG(1000);
    	skipToHomeNTurnoffOOBE();
    }

    @Override
    public void onAndroidPermissionDenied() {
    	skipToHomeNTurnoffOOBE();
    }

    private void logPageView() {
    	Bundle extra = new Bundle();
        extra.putString("pageName", "Allow_location_access_page");
        extra.putString("eVar48", "Moby:oobe:oobescreenwithlocationaccess");
        extra.putString("sgt", "Moby:oobe:oobescreenwithlocationaccess");
        Log.admsPageView(this, extra);

        // The bundle is reused, so this log gets the three earlier keys plus pageId.
        extra.putString("pageId", "731");
        Log.ypcstPageView(this, extra);
    }

    private void logAllowLocationAccessBtnClick() {
    	Bundle extra = new Bundle();
        // This method differs from logNotRightNowBtnClick only in the eVar6 and prop6 value.
        extra.putString("eVar6", "2411");
        extra.putString("prop6", "2411");
    	extra.putString("prop8", "Allow_location_access_page");
    	extra.putString("eVar8", "Allow_location_access_page");
        Log.admsClick(this, extra);
    }

    private void logNotRightNowBtnClick() {
    	Bundle extra = new Bundle();
    	extra.putString("eVar6", "2423");
        extra.putString("prop6", "2423");
    	extra.putString("prop8", "Allow_location_access_page");
    	extra.putString("eVar8", "Allow_location_access_page");
        Log.admsClick(this, extra);
    }
}
