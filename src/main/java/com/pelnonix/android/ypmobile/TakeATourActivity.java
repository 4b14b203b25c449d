/*
 * Runs a two-page tour in a ViewPager with a row of radio-button dots that stay in step with the
 * pages in both directions. The dot ids are the page numbers 0 and 1, so a checked dot maps
 * straight to a page and a selected page maps straight to a dot. The done button either finishes
 * with RESULT_OK or runs a sign-up landing task through the runTask dispatcher. It runs the task
 * for an out-of-box tour when no user is signed in, hiding the content while the task runs and
 * finishing only when it returns code -1.
 */
package com.pelnonix.android.ypmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.task.OOBESignUpLandingTask;
import com.pelnonix.androidtablet.ypmobile.R;

public class TakeATourActivity extends YPActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    private Context m_context;
    private ViewPager m_viewPager;
    /**
     * The page shown by the dots. It is updated only in onCheckedChanged and compared there and in
     * onPageSelected so that the two listeners do not keep triggering each other.
     */
    private int m_checkedPageNum;
    private RadioGroup m_dotsLayout;
    private boolean m_oobeTour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_context = this;

        Intent intent = getIntent();
        // Defaults to true, so a caller that omits the extra gets the sign-up step when the user
        // taps done.
        m_oobeTour = intent.getBooleanExtra("oobeTour", true);

        setContentView(R.layout.activity_oobe_tour);
        m_dotsLayout = (RadioGroup)findViewById(R.id.oobe_tour_pager_dots);
        int padding = (int) getResources().getDimension(R.dimen.oobe_tour_page_indicator_padding);
        // Two dots to match the adapter's getCount of 2; the ids set here double as page numbers.
        for (int i = 0; i < 2; i++) {
            RadioButton dot = new RadioButton(this);
            dot.setId(i);
            dot.setPadding(0, 0, padding, 0);
            dot.setButtonDrawable(R.drawable.btn_page_dot);
            m_dotsLayout.addView(dot);
            // The first dot is checked before the listener is attached below, so this does not
            // cause a page change.
            if (i == 0) {
                dot.setChecked(true);
            }
        }
        m_checkedPageNum = 0;
        m_dotsLayout.setOnCheckedChangeListener(this);

        m_viewPager = (ViewPager)findViewById(R.id.oobe_tour_pager);
        m_viewPager.setOnPageChangeListener(this);
        m_viewPager.setAdapter(new OOBEPageAdaper());

        ViewUtil.addOnClickListeners(getWindow().getDecorView(), LogClickListener.get(this));

        // Cancelled is the default result; only the done paths replace it with RESULT_OK.
        setResult(RESULT_CANCELED);
        Log.admsAndYpcstPageView(this, "oobe_tour", "731", null);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checked_id) {
        // Example: swiping to page 1 checks dot 1 through onPageSelected. This method then runs
        // with id 1, records it and calls setCurrentItem(1), which the pager is already showing.
        // The isChecked test skips an id whose dot is not the one now checked.
        if (checked_id != m_checkedPageNum) {
            RadioButton checkedRadio = (RadioButton) findViewById(checked_id);
            if (checkedRadio.isChecked()) {
                m_checkedPageNum = checked_id;
                m_viewPager.setCurrentItem(checked_id);
            }
        }
    }

    private boolean isUserSignedIn() {
        User user = Data.appSession().getUser();
        return ( user != null && user.isSignedInToYP() );
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.oobe_tour_done:
                onClickDone();
                break;
        }
    }

    private void onClickDone() {
        // A signed-in user, or a tour opened with oobeTour set to false, skips the landing task.
        if(m_oobeTour && ! isUserSignedIn()){
            execBG(1);
        } else {
            setResult(RESULT_OK);
            execUI(0);
        }
    }

    /**
     * Task ids used by this screen: 0 finishes, 1 runs the sign-up landing, 2 hides and 3 shows
     * the content view. Exceptions from any task are printed and swallowed, and unknown ids do
     * nothing.
     */
    @Override
    public void runTask(int taskId, Object...params) {
        try {
            switch (taskId) {
                case 0:
                    runTaskFinish();
                    break;

                case 1:
                    runTaskOOBESignIn();
                    break;

                case 2:
                    runTaskHideContentView();;
                    break;

                case 3:
                    runTaskShowContentView();;
                    break;

                default:
                    break;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskFinish() {
        finish();
    }

    private void runTaskOOBESignIn(){
        try {
            // The content is hidden before the landing task runs. It is shown again on every
            // outcome except success, including when the task throws.
            execUI(2);

            OOBESignUpLandingTask landingTask = new OOBESignUpLandingTask(this);

            // A code of -1 counts as success: RESULT_OK is set and the activity finishes. Any
            // other code returns the user to the tour.
            if(landingTask.execute().code == -1){
                setResult(RESULT_OK);
                execUI(0);
            } else {
                execUI(3);
            }

        } catch (Exception ex){
            ex.printStackTrace();
            execUI(3);
        }
    }

    private void runTaskHideContentView(){
        View view = findViewById(android.R.id.content);
        view.setVisibility(View.GONE);
    }

    private void runTaskShowContentView(){
        View view = findViewById(android.R.id.content);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Builds each page on demand from one layout; pages 0 and 1 take the page_2 and page_4 text
     * and image resources.
     */
    private class OOBEPageAdaper extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup collection, int pageNum) {
            int imageResId, topTextResId, bottomTextResId;

            switch (pageNum) {
                case 0:
                    topTextResId = R.string.oobe_tour_page_2_top;
                    bottomTextResId = R.string.oobe_tour_page_2_bottom;
                    imageResId = R.drawable.ic_oobe_tour_page_2;
                    break;

                case 1:
                    topTextResId = R.string.oobe_tour_page_4_top;
                    bottomTextResId = R.string.oobe_tour_page_4_bottom;
                    imageResId = R.drawable.ic_oobe_tour_page_4;
                    break;

                // Not reached while getCount returns 2.
                default:
                    return null;
            }

            LayoutInflater inflater = LayoutInflater.from(m_context);
            LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.view_oobe_scroll_page, null);
            ((ImageView) layout.findViewById(R.id.oobe_scroll_page_image)).setImageResource(imageResId);
            ((TextView) layout.findViewById(R.id.oobe_scroll_page_text_top)).setText(getString(topTextResId));
            ((TextView) layout.findViewById(R.id.oobe_scroll_page_text_bottom)).setText(getString(bottomTextResId));
            // consume all touches on the page
            layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // The page is added to the pager and also returned as its key. That is why
            // isViewFromObject compares by identity and destroyItem removes the key as a view.
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(View collection, int pageNum, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onPageSelected(int pageNum) {
        // Checking the dot fires onCheckedChanged, which updates m_checkedPageNum. When the change
        // came from a dot, the numbers already match and nothing is checked again.
        if (m_checkedPageNum != pageNum) {
            RadioButton currentDot = (RadioButton) m_dotsLayout.getChildAt(pageNum);
            currentDot.setChecked(true);
        }
    }

    // Keep parent views from intercepting touches while dragging
    @Override
    public void onPageScrollStateChanged(int state) {
        if(state == ViewPager.SCROLL_STATE_DRAGGING) {
            m_viewPager.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Do nothing
    }
}
