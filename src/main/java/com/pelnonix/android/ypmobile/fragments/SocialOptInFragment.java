/*
 * Runs a two-step opt-in page: step 0 shows the user's email with an opt-in checkbox, and step 1
 * asks for a five-digit zip code. The step comes from the "current_fragment" argument, or from
 * restored "selected_fragment" state, and updateView reconfigures the same set of views for it.
 * Step 0's button hands the checkbox value and page numbers to the host through changeFragment(1,
 * ...). Step 1 checks the zip and runs task 0 through execBG; runTask then posts the opt-in and
 * zip with ProfileUpdateTask, copies the returned profile into the session user and finishes the
 * host. The host activity must implement OnFragmentChangeListener, which onAttach enforces.
 */
package com.pelnonix.android.ypmobile.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.task.ProfileUpdateTask;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.HashMap;

public class SocialOptInFragment extends YPFragment {

	/**
	 * The right fragment being shown.
	 */
	private int mSelectedFragment;
	
	/**
	 * Session user, fetched in onViewCreated before updateView, because step 0 reads its email and
	 * runTaskUpdateUser reads its id, token and profile.
	 */
	private User mUser;
	
	private TextView mOptInDetails;
	private EditText mOptInEditBox;
	private CheckBox mEmailOptInCheckBox;
	private Button mSubmitButton;
	private TextView mEditBoxHeader;
	private TextView mPageNumber;
	private TextView mSkip;
	

	private ImageView headerImage;

	/**
	 * Host activity, set in onAttach; used to move on to step 1 and to close the page.
	 */
	public OnFragmentChangeListener mCallback;
    
    /**
     * The listener interface for defining what should happen on going to the next fragment.
     */
    public interface OnFragmentChangeListener {
        /**
         * updateZipCode passes the step index 1 here, together with a Bundle that becomes the next
         * step's arguments.
         */
        public void changeFragment(int pageNumber, Bundle args);
        public void finishActivity();
    }
	
    /**
     * In attach, we verify that the listening activity implements the {@link OnFragmentChangeListener}.
     * if it doesn't, it throws in exception.
     */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast is rethrown with the host's name, so the crash says which activity
			// lacks the interface.
			mCallback = (OnFragmentChangeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentChangeListener");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The layout root must be a ScrollView or this cast fails; it is inflated with a null
		// parent and returned as the fragment's view.
		ScrollView fragmentView = (ScrollView) inflater.inflate(R.layout.view_opt_in, null);

		mOptInDetails = (TextView) fragmentView.findViewById(R.id.opt_in_details);
		mOptInEditBox = (EditText) fragmentView.findViewById(R.id.enter_box);
		mSubmitButton = (Button) fragmentView.findViewById(R.id.opt_in_submit_button);
		mEmailOptInCheckBox = (CheckBox) fragmentView.findViewById(R.id.opt_in_checkbox);
		mEditBoxHeader = (TextView) fragmentView.findViewById(R.id.box_title);
		mPageNumber = (TextView) fragmentView.findViewById(R.id.opt_in_page_number);
		mSkip = (TextView) fragmentView.findViewById(R.id.opt_in_skip);
		headerImage = (ImageView) fragmentView.findViewById(R.id.header_image);

		return fragmentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle args = getArguments(); 
		if (args != null) {
			if (args.containsKey("current_fragment")) {
				mSelectedFragment = args.getInt("current_fragment");
			}
			// The page label is set only when both keys are present. For example, current 2 and
			// total 2 format to page 2 of 2 and show the label; a total of 1 hides it.
			if (args.containsKey("total_page") && args.containsKey(("current_page"))) {
				String pageNumber = String.format(getResources().getString(R.string.page_number),
						args.getInt("current_page"),
						args.getInt("total_page"));
				mPageNumber.setText(pageNumber);
				if (args.getInt("total_page") > 1) {
					mPageNumber.setVisibility(View.VISIBLE);
				} else {
					mPageNumber.setVisibility(View.GONE);
				}
			}
		}
		
		mUser = Data.appSession().getUser();
		
		// If "current_fragment" was absent, mSelectedFragment is still 0, so the email step is
		// drawn.
		updateView(mSelectedFragment);
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// This runs after onViewCreated, so a saved step redraws over the one taken from the
		// arguments.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("selected_fragment"))
			updateView(savedInstanceState.getInt("selected_fragment"));
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The step is saved under "selected_fragment", a different key from the argument key
		// "current_fragment".
		outState.putInt("selected_fragment", mSelectedFragment);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void runTask(int taskId, Object... params) {
		switch (taskId) {
		// Id 0 is the only task handled; any exception is printed and swallowed, so it does not
		// leave runTask.
		case 0:
			try {
				runTaskUpdateUser();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	private void updateView(final int selectedFragment) {
		String detail = "";
		String details = "";
		// This same LayoutParams object is changed per step and set back on the view after the
		// switch.
		LinearLayout.LayoutParams detailsLayoutParams = (LinearLayout.LayoutParams) mOptInDetails.getLayoutParams();
		switch (selectedFragment) {
		case 0:
			detail = getResources().getString(R.string.opt_in_dont_miss_out);
			details = getResources().getString(R.string.opt_in_get_suggestions);
			// LayoutParams margins are in pixels: 28 for the email step and 42 for the zip step.
			detailsLayoutParams.bottomMargin = 28;
			mEditBoxHeader.setVisibility(View.VISIBLE);
			mEmailOptInCheckBox.setVisibility(View.VISIBLE);
			mEmailOptInCheckBox.setChecked(true);
			mOptInEditBox.setHint(getResources().getString(R.string.opt_in_email_hint));
			// A known email is locked by removing focus, key input, the cursor and clicks;
			// otherwise the box takes email-address input.
			if (!TextUtils.isEmpty(mUser.profile.email)) {
				mOptInEditBox.setText(mUser.profile.email);
				mOptInEditBox.setFocusable(false);
				mOptInEditBox.setKeyListener(null);
				mOptInEditBox.setCursorVisible(false);
				mOptInEditBox.setClickable(false);
			} else {
				mOptInEditBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}
			mOptInDetails.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_email_join_yellow, 0, 0);
			mSubmitButton.setText(getResources().getString(R.string.next));
			mSubmitButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					updateZipCode();
					
				}
			});
			headerImage.setImageDrawable(getResources().getDrawable(R.drawable.image_join_email));
			break;
		case 1:
			detail = getResources().getString(R.string.opt_in_help_us);
			details = getResources().getString(R.string.opt_in_provide_us);
			detailsLayoutParams.bottomMargin = 42;
			mOptInEditBox.setHint(getResources().getString(R.string.opt_in_enter_zip));
			mOptInEditBox.setInputType(InputType.TYPE_CLASS_NUMBER);
			// With number input and a length filter of 5, the box holds at most five digits;
			// verifyZip still requires exactly five.
			mOptInEditBox.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
			// Any editor action, such as the keyboard's done key, runs verifyZip and returns true
			// to consume the action.
			mOptInEditBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					verifyZip();
					return true;
				}
			});
			mEditBoxHeader.setVisibility(View.GONE);
			mEmailOptInCheckBox.setVisibility(View.GONE);
			mOptInDetails.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_provide_zipcode, 0, 0);
			mSubmitButton.setText(getResources().getString(R.string.done_exclamation));
			mSubmitButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					verifyZip();
				}
			});
			mSkip.setVisibility(View.VISIBLE);
			mSkip.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// "selected_check" is present only when step 0 opened this step through
					// updateZipCode. Skip then still runs task 0, which posts the opt-in together
					// with whatever is in the box, possibly empty; otherwise it just closes the
					// page.
					if (getArguments().containsKey("selected_check")) {
						execBG(0); // update user first name, last name, email, profile, etc and zip.
					} else {
						mCallback.finishActivity();	
					}
					
				}
			});
			headerImage.setImageDrawable(getResources().getDrawable(R.drawable.image_provide_zipcode));
			break;
		// Any other step leaves the views as inflated, and the detail strings stay empty, so no
		// styled text is set.
		default:
			break;
		}
		
		mOptInDetails.setCompoundDrawablePadding(4);
		mOptInDetails.setLayoutParams(detailsLayoutParams);
		
		// The heading and body are joined with a blank line between them and styled separately.
		if (!TextUtils.isEmpty(detail) && !TextUtils.isEmpty(details)) {
			updateDetails(detail + "\n\n" + details, detail, details);
		}
	}
	
	/**
	 * Styles the heading at 18 dip in general_text_color and the body at 14 dip in
	 * general_header_text_color, both within one builder.
	 */
	private void updateDetails(String fullDetail, String headingDetail, String headerDetail) {
		 SpannableStringBuilder builder = new SpannableStringBuilder(fullDetail);
		 updateDetailsText(fullDetail, headingDetail, builder, R.color.general_text_color, 18);
		 updateDetailsText(fullDetail, headerDetail, builder, R.color.general_header_text_color, 14);
			 
		 mOptInDetails.setText(builder);
	}
	
	private void updateDetailsText(String fullDetail, String detail, SpannableStringBuilder builder, int color, int textSize) {
		// The span range is the first occurrence of detail in fullDetail. For example, with
		// "Abc\n\nXyz", "Abc" spans 0 to 3 and "Xyz" spans 5 to 8. The callers always pass
		// substrings of fullDetail, so indexOf finds them.
		builder.setSpan(
	        		 new ForegroundColorSpan(getActivity().getResources().getColor(color)), 
	        		 fullDetail.indexOf(detail), 
	        		 fullDetail.indexOf(detail) + detail.length(), 
	        		 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE 
	        );
		// The true flag makes textSize a dip value rather than pixels.
		builder.setSpan(new AbsoluteSizeSpan(textSize, true), fullDetail.indexOf(detail), fullDetail.indexOf(detail) + detail.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	private void updateZipCode() {
		// Carries the checkbox state and a fixed page 2 of 2 into step 1, where onViewCreated
		// shows them as the page label.
		Bundle bundle = new Bundle();
		bundle.putBoolean("selected_check", mEmailOptInCheckBox.isChecked());
		bundle.putInt("total_page", 2);
		bundle.putInt("current_page", 2);
		mCallback.changeFragment(1, bundle);
	}
	
	/**
	 * Verify the zip code obtained from the edit text field.
	 */
	private void verifyZip() {
		String zipcode = mOptInEditBox.getEditableText().toString();
		
		// Only a length of exactly five passes, so "9021" shows the error in red. A valid zip
		// shows the updating message and starts task 0.
		if (!TextUtils.isEmpty(zipcode) && zipcode.length() == 5) {
			mEditBoxHeader.setVisibility(View.VISIBLE);
			mEditBoxHeader.setText(getResources().getString(R.string.opt_in_updating_zip));
			mEditBoxHeader.setTextColor(getResources().getColor(R.color.general_text_color));
			execBG(0); // update user first name, last name, email, profile, etc and zip.
		} else {
			mEditBoxHeader.setVisibility(View.VISIBLE);
			mEditBoxHeader.setText(getResources().getString(R.string.opt_in_zip_error));
			mEditBoxHeader.setTextColor(getResources().getColor(R.color.error_red_color));
		}
		 
	}
	
	private void runTaskUpdateUser() {
		// If no user is signed in, nothing is posted and the page stays open.
		if (mUser != null && mUser.isSignedInToYP()) {	
			ProfileUpdateTask updateTask = new ProfileUpdateTask(getActivity());
			updateTask.setUserId(mUser.profile.userId);
			updateTask.setAccessToken(mUser.accessToken);

			String zipcode = mOptInEditBox.getEditableText().toString();
			HashMap<String, String> postParams = new HashMap<String, String>();
			
			if (getArguments().containsKey("selected_check")) {
				// email_opt_in is sent as "true" or "false" only when the flag came from step 0.
				postParams.put("email_opt_in", getArguments().getBoolean("selected_check") ? "true" : "false");		
			}
			
			// The zip is sent as typed, which can be empty when the user skipped.
			postParams.put("user[zip_code]", zipcode == null ? "" : zipcode);
			updateTask.setPostParams(postParams);

			try {
				// execute returns the updated profile here, and its fields are copied onto the
				// existing profile object.
				UserProfile task = updateTask.execute();
				
				UserProfile mProfile = mUser.profile;
				mProfile.firstName = task.firstName;
				mProfile.lastName = task.lastName;
				mProfile.streetAddress = task.streetAddress;
				mProfile.city = task.city;
				mProfile.state = task.state;
				mProfile.email = task.email;
				mProfile.zip = task.zip;
				mProfile.location = task.location;
				
				// Keep a social avatar unless the server sends a new one
				if (mUser.isSignedInToFB(getContext()) || mUser.isSignedInToGoogle(getContext())) {
					if (mProfile.avatarUrl != null) {
						if (task.avatarUrl != null) {
							mProfile.avatarUrl = task.avatarUrl;
							mProfile.avatarImage = task.avatarImage;
						}
					} else {
						mProfile.avatarUrl = task.avatarUrl;
						mProfile.avatarImage = task.avatarImage;
					}
				} else {
					// A user without a Facebook or Google sign-in always takes the server's
					// avatar, even when it is null.
					mProfile.avatarUrl = task.avatarUrl;
					mProfile.avatarImage = task.avatarImage;
				}

				mUser.profile = mProfile;
				mUser.update();
				
				mCallback.finishActivity();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block closes the host even when execute or the copy throws, so the
				// page also ends after a failed update.
				mCallback.finishActivity();
			}
		}
	}
}
