/*
 * Shows one saved business as a swipeable row: the swipe layer carries name, address or phone and
 * the first note, while the options layer goes to the parent SwipeOptionsView with its notes
 * button hidden. setData binds the business and list position into fields that later clicks read.
 * Tapping the row opens the business page with a shared-element transition, the note button or
 * text opens the notes editor, and the organize button shows a bottom sheet through the fragment
 * manager given to setSupportFragmentManager.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;

import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.bpp.BPPUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessNote;
import com.pelnonix.android.ypmobile.favorite.FavoriteOrganizeBottomSheetFragment;
import com.pelnonix.android.ypmobile.intent.BPPIntent;
import com.pelnonix.android.ypmobile.intent.NotesIntent;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class FavoriteMiniBusinessView extends SwipeOptionsView implements View.OnClickListener{

	private Context mContext;
	/**
	 * List position passed on to the notes editor and the organize sheet.
	 */
	int itemPosition;
	private View mSwipeView;
	private Business mBusiness;
	private FragmentManager mSupportFragmentManager;


	public FavoriteMiniBusinessView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Must be called before the organize button is tapped, since organizeMybook shows the sheet on
	 * this manager.
	 */
	public void setSupportFragmentManager(FragmentManager supportFragmentManager){
		mSupportFragmentManager = supportFragmentManager;
	}

	private void init(Context context) {

		mContext = context;

		mSwipeView = FrameLayout.inflate(context, R.layout.listitem_favorite_business, null);
		View mOptionsView = FrameLayout.inflate(context, R.layout.listitem_favorite_business_options, null);
		// Hidden in the options layer; notes are reached through the row's own note button and
		// text instead.
		mOptionsView.findViewById(R.id.mybook_business_button_notes).setVisibility(View.GONE);

		setBackgroundColor(context.getResources().getColor(R.color.delete_red_Color));
		setSwipeView(mSwipeView);
		setOptionsView(mOptionsView);
	}

	public void setData(final Business business, int position){

		// A null business is ignored, leaving earlier data and listeners in place.
		if(business == null) return;

		mBusiness = business;
		itemPosition = position;

		TextView businessName = (TextView) findViewById(R.id.mybook_business_name);
		TextView businessAddress = (TextView) findViewById(R.id.mybook_phone_address);

		businessName.setText(business.name);

		if(!TextUtils.isEmpty(business.address)) {
			String temp = UIUtil.formatAddress(business.address, business.city, business.state, business.zip);
			businessAddress.setText(temp);
		} else if(!TextUtils.isEmpty(business.phone)) {
			// Without an address the phone is stripped, set to ten digits and formatted; with
			// neither, the text is cleared so no earlier text remains.
			businessAddress.setText(UIUtil.formatPhoneNumber(UIUtil.setPhoneNumberToTenDigits(UIUtil.stripPhoneNumber(business.phone))));
		} else {
			businessAddress.setText("");
		}

		mSwipeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the business captured by this call, while onClick reads mBusiness.
				openBusiness(business);
			}
		});

		findViewById(R.id.favorites_note_button).setOnClickListener(this);
		TextView noteText =  (TextView) findViewById(R.id.favorites_note_text);
		noteText.setOnClickListener(this);
		BusinessNote[] notes = business.notes;
		// Shows only the first note, and requires hasNote together with a non-empty array.
		if(business.hasNote && notes != null && notes.length > 0) {
			noteText.setText(notes[0].notes);
			noteText.setVisibility(View.VISIBLE);
			findViewById(R.id.favorites_note_button).setSelected(true);

		} else {
			noteText.setVisibility(View.GONE);
			findViewById(R.id.favorites_note_button).setSelected(false);
		}

		findViewById(R.id.favorites_organize_button).setOnClickListener(this);
	}

	private void organizeMybook(Business business, int position){
		// Passes the business and position to the sheet and shows it tagged with the fragment's
		// class name.
		FavoriteOrganizeBottomSheetFragment.newInstance(business, position, null, true, "")
				.show(mSupportFragmentManager,"com.pelnonix.android.ypmobile.favorite.FavoriteOrganizeBottomSheetFragment");
	}

    public void showBottomDivider(){
        findViewById(R.id.mybook_mini_bottom_divider).setVisibility(VISIBLE);
    }

	@SuppressWarnings("unchecked")
	private void openBusiness(Business business) {

		BPPIntent bizD = new BPPIntent(mContext, BPPUtil.getBPPActivity());
		bizD.setBusiness(business);

		// mContext must be a YPContainerActivity or the casts throw. "businessName" and
		// "businessAddress" are transition names pairing these views with views in the opened
		// screen.
		ActivityOptionsCompat options = ActivityOptionsCompat
				.makeSceneTransitionAnimation(
						(YPContainerActivity)mContext,
						Pair.create(findViewById(R.id.mybook_business_name), "businessName"),
						Pair.create(findViewById(R.id.mybook_phone_address), "businessAddress"));
		((YPContainerActivity)mContext).startActivity(bizD,options.toBundle());
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.favorites_note_button || v.getId() == R.id.favorites_note_text){
			NotesIntent intent = new NotesIntent(mContext);
			intent.setBusiness(mBusiness);
			// The editor learns from hasNote whether a note exists, and gets the first note to
			// edit only when the array is non-empty.
			intent.setHasExisting(mBusiness.hasNote);

			BusinessNote[] notes = mBusiness.notes;
			if(notes != null && notes.length > 0)
				intent.setEditing(notes[0]);
			intent.setItemPosition(itemPosition);
			((YPContainerActivity)mContext).startActivityWithAnimation(intent);

		} else if(v.getId() == R.id.favorites_organize_button){
			organizeMybook(mBusiness, itemPosition);
		}
	}
}
