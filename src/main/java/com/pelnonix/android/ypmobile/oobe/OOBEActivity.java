/*
 * Runs a full-screen, three-page welcome tour in a circular ViewPager, with a row of three
 * disabled radio dots that follow the current page and swap the message text under it with a fade.
 * Page changes flow from the pager through a CircularViewPagerHandler into an anonymous listener
 * that checks the matching dot; onCheckedChanged then records the page and updates the text. The
 * login, sign-up and skip buttons are passed to SignInUtils, which is rebuilt in onResume. A local
 * broadcast with the referrer action closes the screen, so the receiver is registered in onCreate
 * and must be unregistered in onDestroy.
 */
package com.pelnonix.android.ypmobile.oobe;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.pelnonix.android.libhelper.facebook.FacebookHelper;
import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.YPActivity;
import com.pelnonix.android.ypmobile.YPApplication;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.util.AnimationUtils;
import com.pelnonix.android.ypmobile.util.SignInUtils;
import com.pelnonix.android.ypmobile.view.circularviewpager.CircularViewPagerHandler;
import com.pelnonix.androidtablet.ypmobile.R;

public class OOBEActivity extends YPActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    private RadioGroup m_dotsLayout;
    private ViewPager m_viewPager;
    /**
     * Index, 0 to 2, of the dot last handled by onCheckedChanged; because each dot's view ID
     * equals its index, this is also the ID of the checked dot.
     */
    private int m_checkedPageNum;
    private SignInUtils mSignInUtils;
    private BroadcastReceiver m_receiver;

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.pelnonix.android.REFERRER_RECEIVED".equals(action)) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnonix.android.REFERRER_RECEIVED");
        // Local broadcast only, so only senders in this process reach it; the matching unregister
        // is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(m_receiver, filter);

        setContentView(R.layout.activity_oobe);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        createPageView();
        logPageView();
        // No other code here sets this activity as a click listener, so the buttons handled in
        // onClick depend on this call.
        ViewUtil.addOnClickListeners(getWindow().getDecorView(), LogClickListener.get(this));

    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalyticsLogging.getInstance().eventPageView(getString(R.string.oobe_pagename));
        // Rebuilt on every resume with the current fragment manager; onClick uses this instance.
        mSignInUtils = new SignInUtils(this,getSupportFragmentManager());
    }


    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        // Back also finishes the activity held by the application, if there is one, after marking
        // this result as cancelled.
        if ((((YPApplication)getApplicationContext()).getYPMActivity()) != null) {
        	((YPApplication)getApplicationContext()).getYPMActivity().finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(m_receiver);
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);

        // Results arrive before onResume, so mSignInUtils may not exist yet here and is created on
        // demand; request code 9001 goes to Google sign-in, every other code to the Facebook
        // callback manager.
        if (requestCode == 9001) {
            if(mSignInUtils==null){
                mSignInUtils = new SignInUtils(this,getSupportFragmentManager());
            }
            mSignInUtils.handleGoogleSignInResult(intent);
        }
        else
            FacebookHelper.getInstance(this).getCallbackManager().onActivityResult(requestCode, resultCode, intent);
	}

    private void createPageView() {
        m_dotsLayout = (RadioGroup) findViewById(R.id.oobe_pager_dots);
        int margin = (int) getResources().getDimension(R.dimen.oobe_tour_page_indicator_padding);
        // Dot IDs 0, 1 and 2 equal their page indices, which lets onCheckedChanged treat checkedId
        // as a page number and find the dot by ID; the dots are disabled so only the pager can
        // change them.
        for (int i=0; i<3; i++) {
            RadioButton dot = new RadioButton(this);
            dot.setId(i);
            dot.setPadding(0,0,margin,0);
            dot.setButtonDrawable(R.drawable.btn_page_dot);
            m_dotsLayout.addView(dot);
            dot.setEnabled(false);
            if (i == 0)
            	dot.setChecked(true);
        }
        // The first dot is checked before the listener is attached, so that initial check does not
        // run onCheckedChanged.
        m_checkedPageNum = 0;
        m_dotsLayout.setOnCheckedChangeListener(this);

        m_viewPager = (ViewPager) findViewById(R.id.oobe_pager);
        OOBECircularViewPagerAdapter adapter =
                new OOBECircularViewPagerAdapter(this, getSupportFragmentManager(), OOBEItem.createOOBEItem());
        m_viewPager.setAdapter(adapter);
        // The handler is what gets registered on the pager; it forwards to the listener built
        // below.
        CircularViewPagerHandler handler = new CircularViewPagerHandler(m_viewPager);
        handler.setOnPageChangeListener(createOnPageChangeListener());
        m_viewPager.addOnPageChangeListener(handler);
    }

    private ViewPager.OnPageChangeListener createOnPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Circular positions can go past 2 or below 0, so they are reduced to a dot index
                // first, for example 7 becomes 1.
                i = getPagePosition(i);
                if (m_checkedPageNum != i) {
                    RadioButton activeRadioButton = (RadioButton) m_dotsLayout.getChildAt(i);
                    activeRadioButton.setChecked(true);
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
    }

    private void logPageView() {
        Bundle extra = new Bundle();
        // The same bundle is reused, so the second page-view log receives these three keys plus
        // pageId.
        extra.putString("pageName", "oobe_simple");
        extra.putString("eVar48", "Moby:oobe:fullscreen");
        extra.putString("sgt", "Moby:oobe:fullscreen");
        Log.admsPageView(this, extra);

        extra.putString("pageId", "731");
        Log.ypcstPageView(this, extra);
    }

    @Override
    public void onPageSelected(int page_number) {
        // Here the page number is used directly as the dot index, with no reduction to 0 to 2.
        if (m_checkedPageNum != page_number) {
            RadioButton activeRadioButton = (RadioButton) m_dotsLayout.getChildAt(page_number);
            activeRadioButton.setChecked(true);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int status) {
        if (status == ViewPager.SCROLL_STATE_DRAGGING) {
            // While the user is dragging, parents are told not to intercept touch events, so the
            // swipe stays with the pager.
            m_viewPager.requestDisallowInterceptTouchEvent(true);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_login:
                mSignInUtils.onClickSignIn();
                break;
            case R.id.button_signup:
                mSignInUtils.onClickOOBESignUp();
                break;
            case R.id.oobe_skip_button:
                mSignInUtils.onClickSkip();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId != m_checkedPageNum) {
            RadioButton checkedButton = (RadioButton) findViewById(checkedId);
            // The check of isChecked makes sure only the newly checked dot updates the page and
            // the text.
            if (checkedButton.isChecked()) {
                m_checkedPageNum = checkedId;
                TextView messageView = (TextView) findViewById(R.id.oobe_much_more_text);
                switch (m_checkedPageNum) {
                    case 0:
                        messageView.setText(getString(R.string.oobe_message_1));
                        break;
                    case 1:
                        messageView.setText(getString(R.string.oobe_message_2));
                        break;
                    case 2:
                        messageView.setText(getString(R.string.oobe_message_3));
                        break;
                }
                // The message is replaced first and then animated, so the fade runs on the new
                // text.
                Animation fadeAnim = AnimationUtils.fadeInOutAnimation(messageView, false, 500);
                messageView.startAnimation(fadeAnim);
            }
        }
    }

    // Maps a circular pager position onto one of the three pages
    private int getPagePosition(int number) {
        int page_position = number % 3;
        // Java's % keeps the sign of the left side, so -1 % 3 is -1, and adding 3 gives page 2.
        if (page_position < 0) {
            page_position = page_position + 3;
        }
        return page_position;
    }

}
