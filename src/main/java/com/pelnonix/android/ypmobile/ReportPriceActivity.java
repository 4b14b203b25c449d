/*
 * Shows one gas station's brand and logo with four fuel-grade rows (regular, midgrade, premium,
 * diesel), then submits the user's credit prices in the background. The station and price ranking
 * arrive as intent extras in onCreate, and onResume sets up the toolbar and binds the rows. On
 * submit, onClick reads each row's view tag as a Double into the four price fields. It then calls
 * execBG, which reaches runTask, where a ReportPriceTask is built from those fields, the device
 * location and the signed-in user. Both the hardware back key and the toolbar back button go
 * through setupClosingDialog.
 */
package com.pelnonix.android.ypmobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.GasPricesRanking;
import com.pelnonix.android.ypmobile.data.GasStation;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.enums.ToolbarLogScreen;
import com.pelnonix.android.ypmobile.task.ReportPriceTask;
import com.pelnonix.android.ypmobile.view.GasPriceReportingListItem;
import com.pelnonix.androidtablet.ypmobile.R;

public class ReportPriceActivity extends YPContainerActivity implements View.OnClickListener
{

	/**
	 * Task id passed to execBG and matched in runTask.
	 */
	private static final int TASK_REPORT_GAS_PRICE_SUBMIT = 1;

	/**
	 * Set when the activity object is constructed, not when it resumes, so the elapsed time sent
	 * with the report counts from creation.
	 */
	private final long DISPLAY_START_TIME = System.currentTimeMillis();
	private GasStation mStation;
	private GasPricesRanking mRanking;

	/**
	 * These stay 0.0 for any grade whose row has no tag, so an unset grade is sent as 0.
	 */
	private double mReportedRegularPrice;
	private double mReportedMidPrice;
	private double mReportedPremiumPrice;
	private double mReportedDieselPrice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_gas_price);

        // mStation must be non-null: setupGasBusinessCard and runTask read its fields without
        // checks.
        mStation = getIntent().getParcelableExtra("biz");
		mRanking = getIntent().getParcelableExtra("rank");
    }


    @Override
    protected void onResume() {
        super.onResume();
        Toolbar toolbar = getActionBarToolbar();
        showToolbarDefaultItems(false);
        toolbar.setTag(R.id.toolbar_log_screen_enum, ToolbarLogScreen.MIP_BUSINESS_DETAIL);

        enableToolbarBackButton(true, onBackClickListener);

        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMarginEnd((int) getResources().getDimension(R.dimen.search_box_left_right_margin));


		String title = "Report Prices";
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(Color.WHITE);

        // Runs on every resume, so the card and all four rows are bound again each time the screen
        // returns to the foreground.
        setupGasBusinessCard();
    }
	private void setupGasBusinessCard() {
		((TextView) findViewById(R.id.bpp_business_title)).setText(mStation.brandName);

		// The logo is loaded only when a chain image path exists; otherwise the layout's own image
		// stays.
		if (!TextUtils.isEmpty(mStation.chainImagePath)) {
			Glide.with(this)
					.load(mStation.chainImagePath)
					.into((ImageView) findViewById(R.id.bpp_gas_station_logo));
		}

		((TextView) findViewById(R.id.gas_mip_report_price_label)).setText(Html.fromHtml("Please report <b>credit</b> prices."));


		((GasPriceReportingListItem) findViewById(R.id.gas_mip_regular)).setData(mStation, mRanking, "regular", this);
		((GasPriceReportingListItem) findViewById(R.id.gas_mip_midgrade)).setData(mStation, mRanking, "midgrade", this);
		((GasPriceReportingListItem) findViewById(R.id.gas_mip_premium)).setData(mStation, mRanking, "premium", this);
		((GasPriceReportingListItem) findViewById(R.id.gas_mip_diesel)).setData(mStation, mRanking, "diesel", this);

		findViewById(R.id.gas_price_submit).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// A click on the report-correct view turns the submit button on.
		if (v.getId() == R.id.gas_price_report_correct) {
			findViewById(R.id.gas_price_submit).setEnabled(true);
		} else if (v.getId() == R.id.gas_price_submit) {
			// A null tag means no price was entered for that grade, and the field keeps its
			// earlier value.
			if(findViewById(R.id.gas_mip_regular).getTag() != null) {
				mReportedRegularPrice = (Double) findViewById(R.id.gas_mip_regular).getTag();
			}
			if(findViewById(R.id.gas_mip_midgrade).getTag() != null) {
				mReportedMidPrice = (Double) findViewById(R.id.gas_mip_midgrade).getTag();
			}
			if(findViewById(R.id.gas_mip_premium).getTag() != null) {
				mReportedPremiumPrice = (Double) findViewById(R.id.gas_mip_premium).getTag();
			}
			if(findViewById(R.id.gas_mip_diesel).getTag() != null) {
				mReportedDieselPrice = (Double) findViewById(R.id.gas_mip_diesel).getTag();
			}
			// The fields must be filled before this call because runTask reads them. The result,
			// the toast and finish all happen right away, without waiting for the task.
			execBG(TASK_REPORT_GAS_PRICE_SUBMIT);
			setResult(RESULT_OK, new Intent());
			Toast.makeText(this, "Thank you! We are reviewing your gas prices submission.", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();

		// Hides the soft keyboard so it does not stay open once this screen is no longer in front.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(findViewById(R.id.bpp_main_page_scroll_view).getWindowToken(), 0);
	}

	@Override
	public void runTask(int taskId, Object... data) {
		switch (taskId) {
			case (TASK_REPORT_GAS_PRICE_SUBMIT):
				ReportPriceTask task = new ReportPriceTask(this);
				// "credit" matches the label that asks the user for credit prices.
				task.setPrices("credit", mReportedRegularPrice, mReportedMidPrice, mReportedPremiumPrice, mReportedDieselPrice);
				Location loc = Data.appSession().getLastDeviceLocation();
				// Location is optional; the report is still built when no last location is known.
				if (loc != null) {
					task.setDeviceLocation(loc.getLatitude(), loc.getLongitude());
				}
				task.setYPId(mStation.ypid);
				task.setTimeFromViewToSubmit(System.currentTimeMillis() - DISPLAY_START_TIME);

				User user = Data.appSession().getUser();
				// The token and user id are attached only for users signed in to YP; other reports
				// are sent without them.
				if (user != null && user.isSignedInToYP()) {
					task.setAccessToken(user.accessToken);
					task.setUserId(user.profile.userId);
				}

				// A failure from execute is reported to the user with a toast and not rethrown.
				try {
					task.execute();
				} catch (Exception e) {
					Toast.makeText(this, "Sorry. We might have hit a little glitch. Please try again.", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
	@Override
	public void onBackPressed() {
		setupClosingDialog();
	}

	private void setupClosingDialog() {
		// If no row has a tag, nothing was entered, so the screen closes without asking; otherwise
		// the user must confirm leaving.
		if(findViewById(R.id.gas_mip_regular).getTag() == null && findViewById(R.id.gas_mip_midgrade).getTag() == null
				&& findViewById(R.id.gas_mip_premium).getTag() == null && findViewById(R.id.gas_mip_diesel).getTag() == null ) {
			finish();
		} else {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("You have not submitted a gas price yet.")
					.setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							final Intent intent = new Intent();

							// Leaving through the dialog reports RESULT_CANCELED to the caller
							// before the soft-back handling and finish.
							setResult(RESULT_CANCELED, intent);
							onSoftBackPressed();
							finish();
						}
					})
					.setNegativeButton("Go back", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							// Cancelling the dialog keeps the user on the form with their entries
							// intact.
							dialog.cancel();
						}
					});
			final AlertDialog alert = builder.create();
			alert.setTitle("Do you want to leave?");
			alert.show();
		}
	}

	/**
	 * The toolbar back button uses the same confirmation path as onBackPressed.
	 */
	private final View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			setupClosingDialog();
		}
	};



}
