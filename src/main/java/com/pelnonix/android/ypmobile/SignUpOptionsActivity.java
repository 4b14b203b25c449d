/*
 * Presents the sign-up choices: Facebook and Google buttons, an email sign-up button and a sign-in
 * link. The social buttons are passed to a SignInUtils helper. Sign-up and sign-in open their own
 * screens for a result under request codes 101 and 100. onActivityResult closes this screen with
 * RESULT_OK when either of those returns it, routes code 9001 to the Google handler and hands
 * every other code to the Facebook callback manager. The messageType extra read in onCreate
 * switches the header texts, the image and the toolbar title.
 */
package com.pelnonix.android.ypmobile;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.android.libhelper.facebook.FacebookHelper;
import com.pelnonix.android.ypmobile.intent.JoinIntent;
import com.pelnonix.android.ypmobile.intent.SignInIntent;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.util.SignInUtils;
import com.pelnonix.android.ypmobile.util.Typefaces;
import com.pelnonix.android.ypmobile.view.ButtonDrawableAligned;
import com.pelnonix.androidtablet.ypmobile.R;

public class SignUpOptionsActivity extends YPContainerActivity implements View.OnClickListener {

    private SignInUtils mSignInUtils;

    /**
     * Read once from the "messageType" extra, defaulting to 0; only the value 1 changes the header
     * in onCreate and the toolbar title in onResume.
     */
    private int mMessageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mMessageType = intent.getIntExtra("messageType", 0);
        setContentView(R.layout.activity_sign_up_options);

        // One medium typeface is shared by all three buttons.
        Typeface typeface = Typefaces.get(this, "Roboto-Medium.ttf");

        ButtonDrawableAligned facebookToggleButton = (ButtonDrawableAligned) findViewById(R.id.join_landing_fb_btn);
        facebookToggleButton.setOnClickListener(this);
        facebookToggleButton.setTypeface(typeface);
        facebookToggleButton.setVisibility(View.VISIBLE);

        ButtonDrawableAligned googleToggleButton = (ButtonDrawableAligned) findViewById(R.id.join_landing_google_btn);
        googleToggleButton.setOnClickListener(this);
        googleToggleButton.setTypeface(typeface);
        googleToggleButton.setVisibility(View.VISIBLE);

        ButtonDrawableAligned buttonDrawableAligned = (ButtonDrawableAligned) findViewById(R.id.join_landing_sign_up_btn);
        buttonDrawableAligned.setOnClickListener(this);
        buttonDrawableAligned.setTypeface(typeface);
        findViewById(R.id.join_landing_sign_in_tv).setOnClickListener(this);

        // message type 1: shown for setting email preferences
        if(mMessageType == 1){
            ((TextView)findViewById(R.id.top_message_1)).setText(getString(R.string.sign_up_message_email_pref_1));
            ((TextView)findViewById(R.id.top_message_2)).setText(getString(R.string.sign_up_message_email_pref_2));
            ((ImageView)findViewById(R.id.top_image)).setImageDrawable(getResources().getDrawable(R.drawable.ic_image_email, getTheme()));
        }
        // Both onClick and onActivityResult go through this helper, and neither can run before
        // onCreate has set it.
        mSignInUtils = new SignInUtils(this, getSupportFragmentManager());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mMessageType == 1) {
            // Set in onResume rather than onCreate, so the title is applied again each time the
            // screen returns to the foreground.
            enableToolbarBackArrowButton(R.string.set_email_preferences);
        } else {
            enableToolbarBackArrowButton(R.string.sign_up);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful return from sign-in (100) or sign-up (101) passes RESULT_OK to this
        // screen's caller and closes it; execution still goes on to the check below.
        if((requestCode == 100 || requestCode == 101) && resultCode == RESULT_OK) {
            setResult(resultCode);
            finish();
        }
        // 9001 carries the Google sign-in result; all other codes, 100 and 101 included, go to the
        // Facebook callback manager.
        if(requestCode == 9001){
            mSignInUtils.handleGoogleSignInResult(data);
        } else {
            FacebookHelper.getInstance(this).getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The toolbar's left item calls the superclass back handling directly.
            case R.id.toolbar_left_menu_item:
                super.onBackPressed();
                break;
            case R.id.join_landing_fb_btn:
                // Both social buttons pass the clicked view unchanged to the helper's listener.
                mSignInUtils.mViewOnClickListener.onClick(view);
                break;
            case R.id.join_landing_google_btn:
                mSignInUtils.mViewOnClickListener.onClick(view);
                break;
            case R.id.join_landing_sign_up_btn:
                Intent intent = new JoinIntent(this);
                // Request code 101 is the value onActivityResult checks to close this screen after
                // a successful sign-up.
                startActivityForResult(intent,101);
                logClickSignUp();
                break;
            case R.id.join_landing_sign_in_tv:
                SignInIntent signInIntent = new SignInIntent(this);
                signInIntent.setMenuCross();
                // Request code 100 pairs with the same check in onActivityResult for sign-in.
                startActivityForResult(signInIntent,100);
                logClickSignIn();
                break;
        }
    }

    /**
     * Sends one click event to each of two logging calls: Log.admsClick gets prop and eVar pairs
     * and Log.ypcstClick gets a link type, all carrying code 165. logClickSignIn is identical
     * apart from code 164.
     */
    private void logClickSignUp() {
        Bundle admsData = new Bundle();
        admsData.putString("prop6", "165");
        admsData.putString("eVar6", "165");
        admsData.putString("prop8", "account_mystuff");
        admsData.putString("eVar8", "account_mystuff");
        Log.admsClick(this, admsData);

        Bundle ypcstData = new Bundle();
        ypcstData.putString("linkType", "165");
        Log.ypcstClick(this, ypcstData);
    }

    private void logClickSignIn() {
        Bundle admsData = new Bundle();
        admsData.putString("prop6", "164");
        admsData.putString("eVar6", "164");
        admsData.putString("prop8", "account_mystuff");
        admsData.putString("eVar8", "account_mystuff");
        Log.admsClick(this, admsData);

        Bundle ypcstData = new Bundle();
        ypcstData.putString("linkType", "164");
        Log.ypcstClick(this, ypcstData);
    }
}
