/*
 * Shows photos the user picked for a business, collects a caption for each, and lets the user add
 * more, remove some or upload them all. Button clicks, the toolbar item and the per-photo remove
 * listener all route through runTask by numeric id, using execBG or execUI. Submitting goes
 * through login (4) when needed and then upload (1). A full upload either finishes with a result
 * or opens the business page (3); a partial failure reloads only the failed photos. Removing a
 * photo runs the dialog (6), then a server delete (9) for photos that already have an id, then
 * local removal (7); mSelectedImages and the container's child views are kept index-aligned
 * throughout.
 */
package com.pelnonix.android.ypmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.task.DialogTask;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.ypmobile.bpp.BPPUtil;
import com.pelnonix.android.ypmobile.data.AdMPL;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessPhoto;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Image;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.dialog.CancelReviewDialog;
import com.pelnonix.android.ypmobile.dialog.DeletePhotosOnReviewDialog;
import com.pelnonix.android.ypmobile.enums.ToolbarMenuItem;
import com.pelnonix.android.ypmobile.intent.BPPIntent;
import com.pelnonix.android.ypmobile.intent.PhotoPickerIntent;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.YPCST;
import com.pelnonix.android.ypmobile.task.DeleteUserImageTask;
import com.pelnonix.android.ypmobile.task.EditReviewTask;
import com.pelnonix.android.ypmobile.task.MultiplePhotoUploadTask;
import com.pelnonix.android.ypmobile.task.UserProfileTask;
import com.pelnonix.android.ypmobile.task.login.JoinLandingActivityTask;
import com.pelnonix.android.ypmobile.util.LocalStorageUtil;
import com.pelnonix.android.ypmobile.view.AddPhotoView;
import com.pelnonix.android.ypmobile.view.BusinessCardView;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddPhotoActivity extends YPContainerActivity implements View.OnClickListener, AddPhotoView.RemovePhotoListener
{
	//list of selected images
	private ArrayList<Image> mSelectedImages;
	private LinearLayout mPhotosContainer;
	/**
	 * Original positions (as passed to setData and onRemovePhoto) of photos already removed;
	 * currentPosition uses it to map a stale position to the current index, and it is cleared
	 * whenever the views are rebuilt.
	 */
	private ArrayList<Integer> mDeletedPositions = new ArrayList<Integer>();
	private Business m_business;
	/**
	 * Photos the upload task reported as failed; after a partial failure it replaces
	 * mSelectedImages so a retry uploads only these.
	 */
	private ArrayList<Image> mFailedPhotos;
	private boolean m_fromReview;
	private Context mContext = this;
	/**
	 * Set whenever a confirmation dialog is shown; onBackPressed checks it to finish directly once
	 * a dialog has been used.
	 */
	private DialogTask m_dialogTask;
	// Flag to decide if BPP activity should be launched after submitting the photos
	private boolean mLaunchBPPAfter;
	/**
	 * Count passed in when opened from a review; compared with the number of selected photos to
	 * decide whether more may be added.
	 */
	private int mTotalPhotos;
	private String mReviewId;
	private Toolbar mToolBar;
	/**
	 * Stays -1 unless opened from a review; 2 and 1 pick which review broadcast is sent.
	 */
	private int mReviewActionType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_photo_activity);
		
		// Default result, so leaving by any path that does not set RESULT_OK reports cancellation
		// to the caller.
		setResult(RESULT_CANCELED);
		m_business = getIntent().getParcelableExtra("business");
		mSelectedImages = getIntent().getParcelableArrayListExtra("LocalPhotos");

		mPhotosContainer = (LinearLayout) findViewById(R.id.photo_list_container);

		mLaunchBPPAfter = getIntent().getBooleanExtra("bpp", false);

		m_fromReview = getIntent().getBooleanExtra("from_review", false);
		// Review-only extras are read only when from_review is set; otherwise they keep their
		// defaults of 0, null and 0.
		if (m_fromReview)
		{
			mTotalPhotos = getIntent().getIntExtra("total_photos", 0);
			mReviewId = getIntent().getStringExtra("review_id");
			mReviewActionType = getIntent().getIntExtra("review_action_type", -1);
		}
		setupInitialLayouts();
		setUpToolbar();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		mSelectedImages = intent.getParcelableArrayListExtra("LocalPhotos");
		m_business = intent.getParcelableExtra("business");
		// The new intent carries a fresh photo list, so old views and recorded deletions are
		// dropped before rebuilding; stale entries in mDeletedPositions would shift the new
		// positions wrongly.
		mPhotosContainer.removeAllViews();
		mDeletedPositions.clear();
		addPhotoViews(mSelectedImages);
		// Re-runs onPrepareOptionsMenu so the submit styling matches the new list.
		invalidateOptionsMenu();
	}

	@Override
	public void onBackPressed()
	{
		if (mSelectedImages.size() > 0)
		{
			// With photos pending, back asks for confirmation through task 5; action 0 means a
			// confirmed cancel finishes with RESULT_CANCELED instead of opening the business page.
			execBG(5, 0);
		}
		else
		{
			if (m_dialogTask != null)
			{
				finish();
				return;
			}

			super.onBackPressed();
		}
	}

	private void setupInitialLayouts()
	{
		//Hide Error messages bar
		findViewById(R.id.error_messaging_bar).setVisibility(View.GONE);
		findViewById(R.id.add_photo_btn).setOnClickListener(this);

		// Add Business Card Info
		if (m_business != null)
			AddBusinessInfo();
		else
			findViewById(R.id.add_photo_business_card_view).setVisibility(View.GONE);

		// Populate Selected Photos
		addPhotoViews(mSelectedImages);

		findViewById(R.id.submit_btn).setOnClickListener(this);

		//Display total upload/edit error logic
		if (m_fromReview)
		{
			// From a review, when the allowed total is at least the number selected, the bar
			// reports the selection and the add button is hidden. For example, total 5 and 3
			// selected give a title built from 2 and 5.
			if (mTotalPhotos >= mSelectedImages.size())
			{
				setupErrorMessageBar(mTotalPhotos, mSelectedImages.size(), false, false);
				findViewById(R.id.add_photo_btn).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_item_primary)
		{
			// The toolbar item forwards to the submit button so both share the checks in onClick.
			findViewById(R.id.submit_btn).performClick();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void AddBusinessInfo()
	{
		BusinessCardView bcard = (BusinessCardView) findViewById(R.id.add_photo_business_card_view);
		// Fills the card for the "add_photo" context and allows its review-disclaimer warning
		// dialog.
		bcard.setData(m_business, "add_photo", false);
		//Set warning dialog for review disclaimer
		bcard.canShowWarningDialog(true);
		bcard.hideBottomBorder();


	}

	private void addPhotoViews(ArrayList<Image> selectedImages)
	{
		if (selectedImages == null || selectedImages.isEmpty())
			return;

		// Each view receives its list index both through setData and as a tag; after removals
		// those indices go stale, which is why onRemovePhoto positions must pass through
		// currentPosition.
		for (int i = 0; i < selectedImages.size(); i++)
		{
			Image photo = selectedImages.get(i);
			AddPhotoView addView = new AddPhotoView(mContext, false);
			addView.setData(photo, i, this);
			addView.setTag(Integer.valueOf(i));
			mPhotosContainer.addView(addView);
		}
	}

	@Override
	public void onRemovePhoto(int position)
	{
		// Removal starts with a confirmation dialog (task 6) rather than removing the photo
		// immediately.
		execBG(6, position);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Outside a review flow, every menu refresh hides the error bar. A review flow keeps it so
		// the limit message stays visible.
		if (!m_fromReview)
		{
			findViewById(R.id.error_messaging_bar).setVisibility(View.GONE);
		}
		Button submitbtn = (Button) findViewById(R.id.submit_btn);
		int userpreview_submitbtn_bg_drawable;
		int userpreview_submitbtn_txt_color;
		// With no photos, the toolbar item and the submit button are shown in hint grey. Otherwise
		// they use the active colors and yellow background.
		if (mSelectedImages.size() <= 0)
		{
			setToolbarMenuItemTextColor(ContextCompat.getColor(this, R.color.common_hint_text_color));
			userpreview_submitbtn_bg_drawable = R.drawable.btn_login_lightgray_48x;
			userpreview_submitbtn_txt_color = ContextCompat.getColor(this, R.color.common_hint_text_color);
		}
		else
		{
			setToolbarMenuItemTextColor(ContextCompat.getColor(this, R.color.menu_item_color_white));
			userpreview_submitbtn_bg_drawable = R.drawable.btn_login_yellow;
			userpreview_submitbtn_txt_color = ContextCompat.getColor(this, R.color.submit_btn_color);
		}
		submitbtn.setBackgroundResource(userpreview_submitbtn_bg_drawable);
		submitbtn.setTextColor(userpreview_submitbtn_txt_color);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Local Analytics
		LocalyticsLogging.getInstance().eventPageView(getString(R.string.add_photo_pagename));
		// The title comes from the custom view added in setUpToolbar, so the default toolbar title
		// is cleared.
		getActionBarToolbar().setTitle(null);

	}

	private void setUpToolbar()
	{
		mToolBar = getActionBarToolbar();
		View customActionBar = getLayoutInflater().inflate(R.layout.toolbar_actionbar, null);
		enableToolbarSearchBackButton(customActionBar);
		View leftnavigationBtn = customActionBar.findViewById(R.id.nav_cancel);
		resizeNavigationButton(leftnavigationBtn);
		reformToolbarTitle(getString(R.string.add_photo_lower), customActionBar, false);
		// Tags the toolbar with MENU_ITEM_SUBMIT so its menu item is treated as a submit action.
		mToolBar.setTag(ToolbarMenuItem.MENU_ITEM_SUBMIT);
		mToolBar.addView(customActionBar);
	}

	@Override
	public void runTask(int taskId, Object... params)
	{
		// Ids 1, 4, 5, 6, 8 and 9 are queued from this class through execBG, and 2, 3 and 7
		// through execUI. Ids 5, 6, 7 and 9 take an Integer first parameter, and 8 takes the
		// uploaded photo list.
		switch (taskId)
		{
			case 1:
				runTaskUploadPhotos();
				break;
			case 2:
				Toast.makeText(this, (String) params[0], Toast.LENGTH_LONG).show();
				break;
			case 3 :
				runTaskLaunchBPP(params);
				break;
			case 4:
				runTaskUserLogin();
				break;
			case 5:
				runTaskUploadCancelDialog((Integer) params[0]);
				break;
			case 6:
				runTaskDeletePhotoDialog((Integer) params[0]);
				break;
			case 7:
				runTaskRemovePhotoLocally((Integer) params[0]);
				break;
			case 8:
				runTaskEditReview(params[0]);
				break;
			case 9:
				runTaskDeletePhotoUniversally((Integer) params[0]);
				break;
		}
	}

	private void runTaskUserLogin()
	{
		int loginSuccess = 1;
		JoinLandingActivityTask join = new JoinLandingActivityTask(AddPhotoActivity.this, loginSuccess);
		try
		{
			// Upload (1) is queued only when the join flow reports the user as signed in.
			// Otherwise, or if the task throws, nothing further happens and the photos remain.
			if (join.execute().isSignedInToYP())
			{
				// user signed in, upload photos
				execBG(1);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * run background upload on background thread
	 */
	private void runTaskUploadPhotos()
	{
		final boolean hideCancel = false;
		showLoadingDialog(hideCancel);
		// Replaced by the task's own list below; this sized list only stands until execute
		// returns.
		mFailedPhotos = new ArrayList<Image>(mSelectedImages.size());
		MultiplePhotoUploadTask task = new MultiplePhotoUploadTask(mContext);
		task.setBusiness(m_business);
		task.setImageList(mSelectedImages);
		task.linkToBusiness(true);
		try
		{
			mFailedPhotos = task.execute();

			if (mFailedPhotos.size() == 0)
			{
				// All photos were uploaded successfully
				String successMessage = "Your photo(s) has been submitted.";

				User user = Data.appSession().getUser();

				UserProfileTask profileTask = new UserProfileTask(this);
				profileTask.setAccessToken(user.accessToken);
				try
				{
					// The profile is refreshed so the verified flag checked next reflects the
					// account after the upload; if refresh fails the cached profile is used.
					final UserProfile newUserProfile = profileTask.execute();
					if (newUserProfile != null)
					{
						user.profile = newUserProfile;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// Check if user is in verified state
				if (!user.profile.verified)
				{
					// Unverified User

					successMessage = getString(R.string.unverified_user_message);

					// Add photo information
					LocalStorageUtil.getInstance().
							writeUnverifiedUserPhotoInformation(m_business.impression.listingId, mSelectedImages.size());

				}

				hideLoadingDialog();
				execUI(2, successMessage);
				// When the business page should follow, task 3 gets !m_fromReview. Outside a
				// review this returns RESULT_OK with success=true; from a review it opens the
				// business page.
				if (mLaunchBPPAfter)
				{
					execUI(3, !this.m_fromReview);
				}
				else
				{
					setResult(RESULT_OK);
					finish();
				}
				// Review broadcasts are sent after the finish or launch request. A
				// reviewActionType of -1 sends neither.
				if (m_fromReview)
				{
					// 2 - edited review, 1 - written review
					if (mReviewActionType == 2)
					{
						YPBroadcast.reviewEdited(this, null, m_business.impression.ypId);
					}
					else if (mReviewActionType == 1)
					{
						YPBroadcast.reviewWritten(this, null, m_business.impression.ypId);
					}
				}
			}
			else
			{
				//one or more images failed to upload
				hideLoadingDialog();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Runs on the UI thread because it touches views. setupErrorMessageBar
						// reads mSelectedImages before it is reassigned, so the bar compares the
						// full attempt with the failures. For example, 4 tried and 1 failed gives
						// 3 of 4.
						mPhotosContainer.removeAllViews();
						mDeletedPositions.clear();
						addPhotoViews(mFailedPhotos);
						setupErrorMessageBar(mSelectedImages.size(), mFailedPhotos.size(), false, false);
						//Now re-load with failed images
						mSelectedImages = mFailedPhotos;
					}
				});
			}
			// Checked on both full and partial success, so photos that did upload are broadcast
			// even when others failed.
			final ArrayList<BusinessPhoto> uploadedPhotos = task.getUploadedPhotoList();
			if (uploadedPhotos != null && uploadedPhotos.size() > 0)
			{
				if (!m_fromReview)
				{
					YPBroadcast.multiplePhotosUploaded(this, uploadedPhotos, m_business);
				}
				else
				{
					YPBroadcast.multiplePhotosUploaded(this, uploadedPhotos, m_business);
					//update reviews
					execBG(8, uploadedPhotos);
				}
			}


		}
		catch (Exception e)
		{
			hideLoadingDialog();
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private void runTaskEditReview(Object... params)
	{
		// Nothing is sent when there is no signed-in user or the list is empty.
		ArrayList<BusinessPhoto> publicPhotos = (ArrayList<BusinessPhoto>) params[0];
		HashMap<String, Object> postParams = new HashMap<>();
		User user = null;
		if ((user = Data.appSession().getUser()) != null)
		{
			postParams.put("user_id", user.profile.userId);
			postParams.put("oauth_token", user.accessToken.token);
			//process captions
			if (publicPhotos != null && publicPhotos.size() > 0)
			{
				JSONArray photosList = new JSONArray();
				try
				{
					for (int i = 0; i < publicPhotos.size(); i++)
					{
						JSONObject photoObj = new JSONObject();
						photoObj.put("id", publicPhotos.get(i).id);
						photoObj.put("caption", publicPhotos.get(i).caption);
						photosList.put(photoObj);
					}
					// Each photo becomes an object with id and caption, and the array is posted
					// under "rating[images]" alongside user_id and oauth_token.
					postParams.put("rating[images]", photosList);
					EditReviewTask task = new EditReviewTask(this, mReviewId);
					task.setPostParams(postParams);
					task.execute();
					YPBroadcast.reviewEdited(this, null, m_business.impression.ypId);
				}
				catch (Exception e)
				{
					hideLoadingDialog();
					// The network message is shown only when the device is offline; other failures
					// are only printed.
					if (!AppUtil.isNetworkEnabled(this))
					{
						showMessageDialog("Uh oh. Minor network issue. We couldn't complete your request. Please try again.");
					}
					e.printStackTrace();
				}
			}
		}
	}

	private void runTaskDeletePhotoDialog(int position)
	{
		m_dialogTask = new DialogTask(this);
		// If a dialog is already in the foreground, this request is dropped so two dialogs never
		// stack.
		if (!m_dialogTask.isDialogInForeground())
		{
			m_dialogTask.setDialog(DeletePhotosOnReviewDialog.class);
		}
		else
		{
			return;
		}
		try
		{
			int result = m_dialogTask.execute();
			if (result == -1)
			{
				// The dialog result is acted on only when it is -1. The stored position is mapped
				// to the current index to check whether the photo already has a server id.
				int index = currentPosition(position);
				if (this.mSelectedImages != null && index < mSelectedImages.size() &&
						!TextUtils.isEmpty(mSelectedImages.get(index).id))
				{
					// The original position, not the mapped index, is passed on, because task 9
					// and task 7 both do their own mapping through currentPosition.
					execBG(9, position);
				}
				else
					execUI(7, position);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void runTaskDeletePhotoUniversally(int position)
	{
		int index = currentPosition(position);
		if (this.mSelectedImages != null && index < mSelectedImages.size())
		{
			Image image = mSelectedImages.get(index);
			// Needs both the image id and the business ypId; if either is missing nothing is
			// deleted and the view stays.
			if (!TextUtils.isEmpty(image.id) && this.m_business != null && this.m_business.impression != null
					&& !TextUtils.isEmpty(this.m_business.impression.ypId))
			{
				DeleteUserImageTask deleteimgTask = new DeleteUserImageTask(mContext);
				deleteimgTask.setImageIdAndYpid(image.id, this.m_business.impression.ypId);
				deleteimgTask.setAccessToken(Data.appSession(false).getUser().accessToken);
				// Reason code "6" is sent with the user's access token as the task requires.
				deleteimgTask.setReason("6", Data.appSession(false).getUser().accessToken);
				try
				{
					deleteimgTask.execute();
					YPBroadcast.photoDeleted(mContext, image.id,
							false, this.m_business.impression.ypId, !TextUtils.isEmpty(image.reviewId));
					User user = Data.appSession().getUser();
					if (user != null)
					{
						// For unverified users the locally stored photo record for this business
						// is removed too.
						if (!user.profile.verified)
						{
							// Unverified User
							LocalStorageUtil.getInstance().
									deleteUnverifiedUserPhoto(this.m_business.impression.ypId);
						}
					}
					// The view is removed only after the server delete returned; if it threw, the
					// photo stays on screen.
					execUI(7, position);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	private void runTaskRemovePhotoLocally(int position)
	{
		// Shift the position by the number of earlier photos already removed
		int newPos = currentPosition(position);
		// The bounds check makes a repeated removal of an index that no longer exists a no-op.
		if (mPhotosContainer.getChildCount() > newPos &&
				mPhotosContainer.getChildAt(newPos) != null)
		{
			mPhotosContainer.removeViewAt(newPos);
			mSelectedImages.remove(newPos);
			// Records the original position, not newPos, since later mapping compares against
			// original positions.
			mDeletedPositions.add(position);
			if (mSelectedImages.size() == 0)
			{
				// Only the transition to empty changes the submit styling, so the menu is
				// refreshed only then.
				invalidateOptionsMenu();
			}
		}
		if (m_fromReview)
		{
			// In a review flow, removing the last photo leaves the screen; passing true allows the
			// business page to open when requested.
			if (mPhotosContainer.getChildCount() == 0)
			{
				handleBackPressEvents(m_fromReview);
			}
		}
	}

	private void runTaskUploadCancelDialog(int dialogAction)
	{
		m_dialogTask = new DialogTask(this);
		if (!m_dialogTask.isDialogInForeground())
		{
			m_dialogTask.setDialog(CancelReviewDialog.class);
		}
		else
		{
			return;
		}
		try
		{
			int result = m_dialogTask.execute();
			// Proceeds on any result other than -1. Action 1 opens the business page via task 3
			// with false; any other action, such as 0 from back, cancels out.
			if (result != -1)
			{
				if (dialogAction != 1)
					handleBackPressEvents(false);
				else
					execUI(3, false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void handleBackPressEvents(boolean b)
	{
		// Reviews are reported as edited or written even when the user leaves without uploading.
		if (m_fromReview)
		{
			// 2 - edited review, 1 - written review
			if (mReviewActionType == 2)
			{
				YPBroadcast.reviewEdited(this, null, m_business.impression.ypId);
			}
			else if (mReviewActionType == 1)
			{
				YPBroadcast.reviewWritten(this, null, m_business.impression.ypId);
			}
		}
		// The business page opens only when both the intent asked for it and the caller allows it;
		// otherwise the activity finishes with RESULT_CANCELED.
		if (mLaunchBPPAfter && b)
		{
			execUI(3, !this.m_fromReview);
		}
		else
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void runTaskLaunchBPP(Object[] params)
	{
		// True returns to the caller with RESULT_OK and success=true. False opens the business
		// page, with retained data and the review action type when coming from a review.
		if ((boolean)params[0])
		{
			Intent resultIntent = new Intent();
			resultIntent.putExtra("success", true);
			setResult(RESULT_OK, resultIntent);
			this.finish();
		}
		else
		{
			BPPIntent intent = new BPPIntent(this, BPPUtil.getBPPActivity());
			// Clears any flags the intent may have carried, so the business page starts with
			// default launch behavior.
			intent.setFlags(0);
			intent.setRetainData(true);
			intent.setBusiness(m_business);
			if (m_fromReview)
			{
				intent.setReviewActionType(mReviewActionType);
			}
			startActivity(intent);
			finish();
		}
	}

	private void setupErrorMessageBar(int total, int failed, boolean isError, boolean noPhotos)
	{
		findViewById(R.id.error_messaging_bar).setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.err_message_title);
		TextView content = (TextView) findViewById(R.id.err_message_text);
		// noPhotos shows only the add-at-least-one text without a title. The other variant formats
		// the title from succeeded count (total - failed), total, and an "s" suffix when total
		// exceeds 1. isError selects the network text.
		if (noPhotos)
		{
			title.setVisibility(View.GONE);
			content.setText(getString(R.string.add_at_lease_1_photo));
			content.setVisibility(View.VISIBLE);
		}
		else
		{
			String errorTitle = getResources().getString(R.string.photo_upload_error_bar_title);
			title.setText(String.format(m_fromReview ?
					getResources().getString(R.string.review_error_upload_photo) : errorTitle,
					(total - failed), total, total > 1 ? "s" : ""));
			title.setVisibility(View.VISIBLE);
			if (isError)
				content.setText(getString(R.string.error_bar_text_network));
			else
				content.setText(getString(R.string.error_bar_text));
			content.setVisibility(View.VISIBLE);
		}
		((ScrollView) findViewById(R.id.add_photo_scroller)).fullScroll(ScrollView.FOCUS_UP);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.add_photo_btn:
				// Save caption values
				attachCaptions();
				// Start a new photo selection activity
				final PhotoPickerIntent i = new PhotoPickerIntent(this, mLaunchBPPAfter);
				i.putExtra("addMore", true);
				i.putParcelableArrayListExtra("LocalPhotos", mSelectedImages);
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
				finish();
				break;
			case R.id.submit_btn:
				if (!AppUtil.isNetworkEnabled(this))
				{
					// Offline, every selected photo is counted as failed and the network text is
					// shown.
					setupErrorMessageBar(mSelectedImages.size(), mSelectedImages.size(), true, false);
				}
				else
				{
					if (mSelectedImages.size() > 0)
					{
						// Save caption values
						attachCaptions();

						User user = Data.appSession().getUser();
						// A user who is absent or not signed in goes through login (4), which
						// queues the upload itself on success.
						if (user == null || !user.isSignedInToYP())
						{
							execBG(4);
						}
						else
						{
							execBG(1);
						}
					}
					else
					{
						setupErrorMessageBar(0, 0, false, true);
					}
				}
				// Logged on every submit tap with a business, whether or not anything was
				// uploaded.
				if (m_business != null)
					logSubmitBtnClick();
				break;
		}
	}

	private void logSubmitBtnClick()
	{
		Bundle omnitureTracks = new Bundle();
		omnitureTracks.putString("prop6", "1821");
		omnitureTracks.putString("eVar6", "1821");
		omnitureTracks.putString("prop8", "MIP_business_detail");
		omnitureTracks.putString("eVar8", "MIP_business_detail");
		// AdMPL is checked first, so an ad is tagged event66 regardless of tier. Tiers 70–79 or 90
		// get event68, for example tier 75. Otherwise a "free" listing type gets event67 and
		// anything else event66.
		if (m_business instanceof AdMPL)
		{
			omnitureTracks.putString("events", "event3,event66");
		}
		else if ((70 <= m_business.tier && m_business.tier <= 79) || m_business.tier == 90)
		{
			omnitureTracks.putString("events", "event3,event68");
		}
		else
		{
			String lstType = this.m_business.listingType;
			if ("free".equals(lstType))
			{
				omnitureTracks.putString("events", "event3,event67");
			}
			else
			{
				omnitureTracks.putString("events", "event3,event66");
			}
		}
		Log.admsClick(this, omnitureTracks);
		new YPCST(AddPhotoActivity.this).adClick("1821", m_business);
	}

	private void attachCaptions()
	{
		// Relies on child i showing mSelectedImages[i]; removals drop both at the same index to
		// keep that true.
		for (int i = 0; i < mPhotosContainer.getChildCount(); i++)
		{
			TextView caption = ((TextView) mPhotosContainer.getChildAt(i).findViewById(R.id.photo_upload_caption));
			mSelectedImages.get(i).caption = caption.getText().toString();
		}
	}

	private int currentPosition(int position)
	{
		// Each earlier removal below the given position shifts it down by one. For example, with
		// positions 0 and 2 removed, original position 3 maps to index 1.
		int newPos = position;
		for (int i = 0; i < mDeletedPositions.size(); i++)
		{
			if (mDeletedPositions.get(i) < position)
				newPos--;
		}
		return newPos;
	}
}
