/*
 * Collects a new business's name, city, state and optional details and posts them as a new
 * listing. onCreate fills city and state from intent extras and makes the activity the text
 * watcher of the three required fields, so each edit runs enableSubmitMenuItem to enable or gray
 * the toolbar's first menu item. Picking that item checks the fields again and hands
 * MSG_SUBMIT_BUSINESS to execBG. runTask maps that id to runTaskSubmitBusiness, which builds the
 * POST fields, runs AddBusinessTask, then uses execUI to show a toast and finish with RESULT_OK.
 * Leaving by back press sets RESULT_CANCELED instead.
 */
package com.pelnonix.android.ypmobile;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.enums.ToolbarMenuItem;
import com.pelnonix.android.ypmobile.intent.WebViewIntent;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.task.AddBusinessTask;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.HashMap;

public class AddBusinessActivity extends YPContainerActivity implements View.OnClickListener, TextWatcher {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_add_business);
		ViewUtil.addOnClickListeners(getWindow().getDecorView(), LogClickListener.get(this));
		
		String city = getIntent().getStringExtra("city");
		if (city != null) {
			TextView tv = (TextView) findViewById(R.id.add_business_edit_city);
			tv.setText(city);
		}
		
		String state = getIntent().getStringExtra("state");
		if (state != null) {
			TextView tv = (TextView) findViewById(R.id.add_business_edit_state);
			// The state is trimmed and upper-cased, so an extra of " tx " shows as "TX".
			tv.setText(state.trim().toUpperCase());
		}
		
		((TextView) findViewById(R.id.add_business_edit_name)).addTextChangedListener(this);
		((TextView) findViewById(R.id.add_business_edit_city)).addTextChangedListener(this);
		((TextView) findViewById(R.id.add_business_edit_state)).addTextChangedListener(this);
		
		// The watchers are attached after the prefills, so those setText calls do not run
		// afterTextChanged. mToolBar is only set here, and until then enableSubmitMenuItem does
		// nothing.
		setUpToolbar();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// invalidateOptionsMenu leads to onPrepareOptionsMenu, which reruns enableSubmitMenuItem,
		// so on each resume the submit item matches the current field text.
		invalidateOptionsMenu();
		getActionBarToolbar().setTitle(null);
	}

	private Toolbar mToolBar;

	private void setUpToolbar() {
		mToolBar = getActionBarToolbar();
		View customToolbar = getLayoutInflater().inflate(R.layout.toolbar_actionbar, null);
		enableToolbarSearchBackButton(customToolbar);
		resizeNavigationButton(customToolbar.findViewById(R.id.nav_cancel));
		reformToolbarTitle(getString(R.string.add_a_business), customToolbar, false);
		mToolBar.setTag(ToolbarMenuItem.MENU_ITEM_SUBMIT);
		mToolBar.addView(customToolbar);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		enableSubmitMenuItem();
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_item_primary:
			onClickSubmitButton();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_business_claim_business:
			onClickBusinessListCenter();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	//
	// actions
	//
	private void onClickSubmitButton() {
		String name = ((TextView) findViewById(R.id.add_business_edit_name)).getText().toString().trim();
		String city = ((TextView) findViewById(R.id.add_business_edit_city)).getText().toString().trim();
		String state = ((TextView) findViewById(R.id.add_business_edit_state)).getText().toString().trim();
		// This is the same rule enableSubmitMenuItem uses. A field of only spaces trims to "" and
		// counts as empty.
		if (name.length() == 0 || city.length() == 0 || state.length() == 0) {
			showMessageDialog("Business Name, City, and State are required.");
			return;
		}
		
		execBG(MSG_SUBMIT_BUSINESS);
	}
	
	private void onClickBusinessListCenter() {
		String url = getString(R.string.advertise_url);
		String model = Build.MODEL;
		String osVersion = Build.VERSION.RELEASE;

		WebViewIntent intent = new WebViewIntent(this);
		intent.setTitle("YP for Business");
		
		// A device model of "X1" on release "13" gives a query ending in utm_source=android-X1-13.
		intent.setUrl(url + "?utm_medium=YPR_mobapp&utm_campaign=YPR_mobapp&utm_source=android-" + model + "-" + osVersion);
		
		intent.setUrlInternal(true);
		
		startActivity(intent);
	}
	
	//
	// async tasks
	//
	@Override
	public void runTask(int taskId, Object... taskArgs) {
		// An exception from any task is printed and swallowed here, so it does not leave runTask.
		try {
			switch (taskId) {
			case MSG_ACTIVITY_FINISH:
				runTaskActivityFinish();
				break;
			case MSG_SUBMIT_BUSINESS:
				runTaskSubmitBusiness();
				break;
			case MSG_SHOW_TOAST:
				// MSG_SHOW_TOAST needs a String and a Boolean as its first two args. If they are
				// missing or of the wrong type, the exception is caught below.
				runTaskShowToast((String) taskArgs[0], (Boolean) taskArgs[1]);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * These are the task ids passed to execBG and execUI and matched in runTask.
	 */
	private static final int MSG_ACTIVITY_FINISH	= 0;
	private static final int MSG_SUBMIT_BUSINESS	= 1;
	private static final int MSG_SHOW_TOAST			= 2;
	
	private void runTaskActivityFinish() {
		finish();
	}
	
	private void runTaskSubmitBusiness() {
		AddBusinessTask task = new AddBusinessTask(this);
		HashMap<String, String> hashMapParam = new HashMap<String, String>();
		User currentUser = Data.appSession().getUser();

		// The access token and the user id are added only for a user signed in to YP. The id is
		// sent under two keys.
		if (currentUser != null && currentUser.isSignedInToYP()) {
			task.setAccessToken(currentUser.accessToken);
			hashMapParam.put("listing_improvement[user_id]", currentUser.profile.userId);
			hashMapParam.put("user_id", currentUser.profile.userId);
		}

		// Unlike the check in onClickSubmitButton, the name is sent untrimmed.
		hashMapParam.put("listing_improvement[name]", 
				((TextView) findViewById(R.id.add_business_edit_name)).getText().toString());

		hashMapParam.put("listing_improvement[new_listing]", "true");

		// City and state are joined by a bare comma: "Austin" and "TX" become "Austin,TX".
		hashMapParam.put("listing_improvement[address]", 
				((TextView) findViewById(R.id.add_business_edit_city)).getText().toString() 
				+ "," + 
				((TextView) findViewById(R.id.add_business_edit_state)).getText().toString());

		hashMapParam.put("listing_improvement[feedback]", 
				((TextView) findViewById(R.id.add_business_edit_additional_info)).getText().toString());

		hashMapParam.put("listing_improvement[site]", "YPM");
		// ip_address is left out when getIpAddress returns null.
		if (AppUtil.getIpAddress() != null) {
			hashMapParam.put("ip_address", AppUtil.getIpAddress());
		}
		
		task.setPostParams(hashMapParam);

		try {
			// If execute throws, the toast, logging and result are skipped. The error dialog is
			// shown and the screen stays open with no result set.
			task.execute();
			execUI(MSG_SHOW_TOAST, "Thanks for taking the time to add a business.", false);
			Bundle adms = new Bundle();
			adms.putString("events", "event48");
			Log.admsClick(this, adms);
			setResult(Activity.RESULT_OK);
			// Finishing goes through execUI after RESULT_OK is set, so the caller receives the
			// success result.
			execUI(MSG_ACTIVITY_FINISH);
		} catch (Exception e) {
			e.printStackTrace();
			showMessageDialog("Sorry. We might have hit a little glitch. Please try again.");
		}
	}
	
	private void runTaskShowToast(String text, boolean isCentered) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
		if (isCentered) {
            // Centering is applied only when isCentered is true. The submit path passes false, so
            // its toast keeps the default position.
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
		toast.show();
	}

	//
	// text watcher callback
	//
	@Override
	public void afterTextChanged(Editable s) {
		enableSubmitMenuItem();
	}

	private void enableSubmitMenuItem() {
		String name = ((TextView) findViewById(R.id.add_business_edit_name)).getText().toString().trim();
		String city = ((TextView) findViewById(R.id.add_business_edit_city)).getText().toString().trim();
		String state = ((TextView) findViewById(R.id.add_business_edit_state)).getText().toString().trim();

		if (mToolBar != null) {
			if (name.length() == 0 || city.length() == 0 || state.length() == 0) {
				// Menu item 0 is taken as the submit action. While it is disabled, its text uses
				// the hint color so it reads as inactive.
				mToolBar.getMenu().getItem(0).setEnabled(false);
				setToolbarMenuItemTextColor(ContextCompat.getColor(this, R.color.common_hint_text_color));
			} else {
				mToolBar.getMenu().getItem(0).setEnabled(true);
				setToolbarMenuItemTextColor(ContextCompat.getColor(this, R.color.menu_item_color_white));
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
