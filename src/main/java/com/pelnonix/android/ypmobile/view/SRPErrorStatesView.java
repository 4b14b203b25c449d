/*
 * Switches one inflated results footer among three states: no search results, no coupon results
 * and network error. init caches the child views and the title's original text size in pixels.
 * Each show method sets the visibility, text and margins of the pieces it uses, because the same
 * instance can move from one state to another. The two no-results states call resetMargins first
 * so that margins from an earlier state do not carry over.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.srp.SRPViewModel;
import com.pelnonix.androidtablet.ypmobile.R;

public class SRPErrorStatesView extends RelativeLayout
{
	// empty list footer.
	private ProgressBar mProgressBar;
	private TextView mTitle;
	private TextView mTitle1;
	private TextView mTitle2;
	private TextView mMessage;
	private TextView mChangeLocation;
    private Button mTryAgain;
	private LinearLayout mListFooterContainer;
	private TextView mAddBusiness;
    private TextView mAddBusinessMsg;
	private Context mContext;
	/**
	 * Pixel size read in init. The no-results states restore it with COMPLEX_UNIT_PX because the
	 * network error state switches the title to 18 sp.
	 */
	private float mTitleTextSize;
	
	public SRPErrorStatesView(Context context)
	{
		super(context);
		init(context);
	}

	public SRPErrorStatesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		
		inflate(context, R.layout.list_results_footer, this);
		mProgressBar = (ProgressBar) findViewById(R.id.list_footer_more_throbber);
		mTitle = (TextView) findViewById(R.id.list_footer_title);
		mTitleTextSize = mTitle.getTextSize();
        mTitle1 = (TextView) findViewById(R.id.list_footer_title_1);
        mTitle2 = (TextView) findViewById(R.id.list_footer_title_2);
		mMessage = (TextView) findViewById(R.id.list_footer_message);
		mChangeLocation = (TextView) findViewById(R.id.list_footer_change_loc);
		mTryAgain = (Button) findViewById(R.id.list_footer_tryagain);
		mListFooterContainer = (LinearLayout) findViewById(R.id.list_footer_container);
        mAddBusinessMsg = (TextView) findViewById(R.id.add_business_title_find_coupons_near_you);
		mAddBusiness = (TextView) findViewById(R.id.add_business_change_coupon_search_location);
	}
	
	/**
	 * One listener serves all four tappable views. The network error state may later replace the
	 * try-again listener, and calling this again puts the shared one back.
	 */
	public void setClickListeners(View.OnClickListener listener) {
		mChangeLocation.setOnClickListener(listener);
		mTryAgain.setOnClickListener(listener);
        mAddBusiness.setOnClickListener(listener);
        mAddBusinessMsg.setOnClickListener(listener);
	}

    /**
     * In map mode the main title is hidden and the first subtitle gets a 16 dp top margin instead.
     * sponsoredOnly adds a 16 dp bottom margin under the second subtitle and hides both
     * add-business rows.
     */
    public void showSrpNoResultView(boolean srpMapMode, boolean sponsoredOnly) {
        mListFooterContainer.setVisibility(VISIBLE);
        mTryAgain.setVisibility(GONE);
        resetMargins();
        // Restores the cached pixel size, undoing the 18 sp that the network error state may have
        // set.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);

        if (srpMapMode == false) {
            mTitle.setVisibility(VISIBLE);
            mTitle.setText(mContext.getString(R.string.sorry_srp_found_no_results));
        } else {
            mTitle.setVisibility(GONE);

            LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) mTitle1.getLayoutParams();
            contentParams.setMargins(0, ViewUtil.convertDp(16, mContext), 0, 0);
            mTitle1.setLayoutParams(contentParams);

            if (sponsoredOnly) {
                contentParams = (LinearLayout.LayoutParams) mTitle2.getLayoutParams();
                contentParams.setMargins(0, 0, 0, ViewUtil.convertDp(16, mContext));
                mTitle2.setLayoutParams(contentParams);
            }
        }

        mTitle1.setText(mContext.getString(R.string.sorry_srp_found_no_results_1));
        mTitle2.setText(mContext.getString(R.string.sorry_srp_found_no_results_2));
        mTitle1.setVisibility(VISIBLE);
        mTitle2.setVisibility(VISIBLE);

        if (srpMapMode == true) {
            // In map mode the add-business message also gets a 16 dp top gap.
            LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) mAddBusinessMsg.getLayoutParams();
            contentParams.setMargins(0, ViewUtil.convertDp(16, mContext), 0, 0);
            mAddBusinessMsg.setLayoutParams(contentParams);
        }

        mMessage.setVisibility(GONE);
        mChangeLocation.setVisibility(GONE);

        // Sponsored-only results hide the add-business message and link. All other results show
        // them.
        int visibility = sponsoredOnly ? View.GONE : View.VISIBLE;
        mAddBusinessMsg.setVisibility(visibility);
        mAddBusiness.setVisibility(visibility);
    }

    /**
     * listCity must not be null. The bold span covers the first listCity.length() characters, so
     * it falls on the city name only when the formatted string starts with it.
     */
    public void showCouponNoResultView(String listCity) {
        mListFooterContainer.setVisibility(VISIBLE);
        mTryAgain.setVisibility(GONE);

        resetMargins();
        mTitle.setVisibility(VISIBLE);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);
        mTitle.setText(mContext.getString(R.string.sorry_coupon_found_no_results));
        mTitle1.setText(mContext.getString(R.string.sorry_coupon_found_no_results_1));
        mTitle1.setVisibility(VISIBLE);
        mTitle2.setVisibility(VISIBLE);

        SpannableStringBuilder spanStr = new SpannableStringBuilder(
                String.format(mContext.getString(R.string.sorry_coupon_found_no_results_2),
                listCity));
        spanStr.setSpan(new StyleSpan(Typeface.BOLD), 0, listCity.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTitle2.setText(spanStr);

        mMessage.setVisibility(GONE);
        mChangeLocation.setVisibility(GONE);

        // For any city except exactly "All", adds the "find other coupons" link and the "or"
        // separator above the change-location link.
        if (listCity.equals("All") == false) {
            mAddBusinessMsg.setVisibility(VISIBLE);
            mAddBusinessMsg.setText(mContext.getString(R.string.find_other_coupons_near_you));
            mAddBusinessMsg.setTextColor(getResources().getColor(R.color.highlighted_blue_color));

            View coupon_or = findViewById(R.id.coupon_or);
            coupon_or.setVisibility(VISIBLE);
        }
        mAddBusiness.setVisibility(VISIBLE);
        mAddBusiness.setText(mContext.getString(R.string.change_search_location));
    }
	
	/**
	 * Hides every no-results piece, including the coupon "or" separator, and shows a network
	 * message with a try-again button.
	 */
	public void showSrpNetworkErrorView(final SRPViewModel srpViewModel, View.OnClickListener onClickListener) {
		mListFooterContainer.setVisibility(VISIBLE);

		mChangeLocation.setVisibility(GONE);

		mTitle1.setVisibility(GONE);
		mTitle2.setVisibility(GONE);
		mAddBusinessMsg.setVisibility(GONE);
		mAddBusiness.setVisibility(GONE);
		findViewById(R.id.coupon_or).setVisibility(GONE);

		mTitle.setVisibility(VISIBLE);
		mTitle.setText(mContext.getString(R.string.minor_network_issue));
        // This overload takes scaled pixels, so 18 sp here. The no-results states set the size
        // back.
        mTitle.setTextSize(18.0f);
        mMessage.setText(mContext.getString(R.string.could_not_complete_request));
        mMessage.setVisibility(VISIBLE);

		mTryAgain.setVisibility(VISIBLE);
        // A caller's listener takes priority. Without one, a tap asks the view model to download
        // again using the stored downloadAds flag and true.
        if(onClickListener != null) {

            mTryAgain.setOnClickListener(onClickListener);
        } else {
            mTryAgain.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    srpViewModel.downloadSrpData(srpViewModel.mSearchParameters.downloadAds, true);
                }
            });
        }

	}

	/**
	 * Sets all margins of the two subtitles and the add-business message to zero. The cast
	 * requires each of them to sit in a LinearLayout.
	 */
	private void resetMargins() {
		View[] views = { mTitle1, mTitle2, mAddBusinessMsg };
		for (View view : views) {
			LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			contentParams.setMargins(0, 0, 0, 0);
			view.setLayoutParams(contentParams);
		}
	}

}
