/*
 * Reuses the join landing layout as the sign-in step of first-run setup, hiding the toolbar,
 * showing a skip control and hiding the Google button where Google sign-in is not supported.
 * Clicks go to the SignInUtils listener wrapped in LogClickListener. The result is CANCELED unless
 * it is changed later. Activity results with request code 9001 go to Google sign-in handling; all
 * others go to the Facebook callback manager.
 */
package com.pelnonix.android.ypmobile.oobe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelnonix.android.libhelper.facebook.FacebookHelper;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.YPActivity;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.util.SignInUtils;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class OOBESignInLandingActivity extends YPActivity {

    private SignInUtils mSignInUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_landing);

        findViewById(R.id.toolbar_actionbar).setVisibility(View.GONE);
        findViewById(R.id.join_sign_in_landing_skip).setVisibility(View.VISIBLE);

        mSignInUtils = new SignInUtils(this, getSupportFragmentManager());
        ViewUtil.addOnClickListeners(getWindow().getDecorView(), LogClickListener.get(mSignInUtils.mViewOnClickListener));
        setResult(Activity.RESULT_CANCELED);
        
        if (!UIUtil.isGoogleSignInSupported(this)) {
            findViewById(R.id.join_landing_google_btn).setVisibility(View.GONE);
        }
        // Logged only on a fresh start, so recreating the activity from saved state does not log a
        // second page view.
        if (savedInstanceState == null) {
            Bundle extra = new Bundle();
            extra.putString("pageName", "oobe_sign_in");
            Log.admsPageView(this, extra);
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 9001) {
            mSignInUtils.handleGoogleSignInResult(intent);
        }
        else
            FacebookHelper.getInstance(this).getCallbackManager().onActivityResult(requestCode, resultCode, intent);
	}
}
