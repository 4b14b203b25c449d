/*
 * Shows a business's review section: a "view all" link and button, an add-review prompt with the
 * user's avatar and five tappable stars, and either a two-tab pager (the business's own reviews
 * and TripAdvisor reviews) or a single embedded YPReviewsFragment. All business data is read from
 * the BPPViewModel tied to the host BPPActivity's tab id. onCreate starts a loader that can
 * download reviews and adjust rating counts in the background. onLoadFinished then calls
 * setupReviews to rebuild or update the views and tells the activity through
 * OnReviewFragmentListner. newInstance and contentChanged pass their settings to the static loader
 * through static fields, so every instance shares them.
 */
package com.pelnonix.android.ypmobile.bpp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Review;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.intent.BusinessReviewsIntent;
import com.pelnonix.android.ypmobile.log.BPPLogging;
import com.pelnonix.android.ypmobile.util.LocalStorageUtil;
import com.pelnonix.android.ypmobile.util.PhotoUtil;
import com.pelnonix.android.ypmobile.view.BPPSecondaryActionItem;
import com.pelnonix.android.ypmobile.view.CircularNetworkImageView;
import com.pelnonix.android.ypmobile.view.SlidingTabLayout;
import com.pelnonix.android.ypmobile.view.WrapContentViewPager;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The host activity must be a BPPActivity that also implements OnReviewFragmentListner, because
 * onAttach and the loader cast to both.
 */
public class BPPReviewsFragment
	extends Fragment
	implements LoaderManager.LoaderCallbacks, View.OnClickListener
{
	private View mView;
	/**
	 * Static so the static loader can read it on its background thread; newInstance and
	 * contentChanged overwrite it for every instance at once.
	 */
	private static boolean mDownloadReviews;
	OnReviewFragmentListner mCallback;
	private BusinessReviewsLoader mLoader;
	/**
	 * Set by loadInBackground after a download and cleared in onLoadFinished; while true,
	 * onStartLoading hands back the view model's current reviews straight away.
	 */
	private static boolean mReviewDataChanged;

	private WrapContentViewPager mViewPager;
	private YPReviewsFragment mYpReviewsFragment;
	private static String mReviewAction;
	private BPPViewModel mBppViewModel;
	private ReviewsFragmentPagerAdapter mReviewsAdapter;
	/**
	 * Tab views in the order SlidingTabLayout configured them, so index 0 is the business's own
	 * tab and index 1 the TripAdvisor tab.
	 */
	private ArrayList<View> mCustomTabViewArray;
	/**
	 * Set when the view is restored from saved state, so onResume refreshes the first tab's rating
	 * once and then clears it.
	 */
	private boolean mConfigurationChange;
	/**
	 * While true, setupReviews builds the pager or the single fragment instead of updating
	 * existing ones; setupReviews clears it at its end.
	 */
	private boolean mFirstTime;
	/**
	 * One-shot value passed to onReviewsUpdated and reset after every finished load.
	 */
	private boolean mDisableAnchorToReview;

	/**
	 * The arguments go into static fields, not a Bundle, so they also change the settings of any
	 * existing instance and of its loader.
	 */
	public static BPPReviewsFragment newInstance(boolean downloadReviews, String reviewAction) {
		BPPReviewsFragment fragment = new BPPReviewsFragment();
		mDownloadReviews = downloadReviews;
		mReviewAction = reviewAction;
		return fragment;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		try
		{
			// A failed cast here or in the BPPActivity cast below is rethrown with the listener
			// message.
			mCallback = (OnReviewFragmentListner) getActivity();
			mBppViewModel = BPPViewModel.getInstance((((BPPActivity) getContext()).getTabId()));
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(getActivity().toString()
			                             + " must implement OnReviewFragmentListner");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The retained instance keeps the adapter, pager and flags across configuration changes,
		// so the loader below is set up only once.
		setRetainInstance(true);

		if (savedInstanceState == null)
		{
			mFirstTime = true;
			mReviewsAdapter = new ReviewsFragmentPagerAdapter(getChildFragmentManager());
			// forceLoad starts loadInBackground at once, whatever onStartLoading would decide.
			getLoaderManager().initLoader(1, null, this).forceLoad();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		mView = inflater.inflate(R.layout.fragment_reviews, container, false);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// A non-null state means the view was rebuilt, so setupReviews must build a new pager on
		// the new view rather than update the old one.
		if (savedInstanceState != null)
		{
			mFirstTime = true;
			mConfigurationChange = true;
			setupReviews();
		}
	}

	/**
	 * Refreshes the YP rating shown on the first tab, used from onResume() after an orientation change.
	 */
	private void setYPRatingOnTab()
	{
		// Runs only once configureTabData has created the tab views.
		if(mCustomTabViewArray != null && mCustomTabViewArray.get(0) != null)
		{
			TextView ypRatingView = (TextView) mCustomTabViewArray.get(0).findViewById(R.id.YP_rating_textView);
			RatingBar ypRatingStars = (RatingBar) mCustomTabViewArray.get(0).findViewById(R.id.yp_rating_stars);
			setRatingBarTextView(ypRatingStars, ypRatingView);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// If the star row is shown, all five stars go back to the unselected image, clearing any
		// stars highlighted by an earlier tap.
		if (mView.findViewById(R.id.rating_star1).getVisibility() == View.VISIBLE)
		{
			toggleRatingStar(5, false);
		}
		if (mConfigurationChange)
		{
			// The device orientation changed, so refresh the rating shown on the review tab.
			setYPRatingOnTab();
			mConfigurationChange = false;
		}
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args)
	{
		mLoader = new BusinessReviewsLoader(getContext());
		return mLoader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data)
	{
		// The data argument is not used; setupReviews reads everything from the view model.
		setupReviews();
		mReviewDataChanged = false;
		// The activity is notified only when this load was meant to download reviews.
		if (mCallback != null && mDownloadReviews)
		{
			mCallback.onReviewsUpdated(mDisableAnchorToReview);
		}
		mDisableAnchorToReview = false;
	}

	@Override
	public void onLoaderReset(Loader loader)
	{
	}

	public interface OnReviewFragmentListner
	{
		void onReviewsUpdated(boolean disableAnchorToReview);
	}

	public void disableAnchorToReviewOnce()
	{
		mDisableAnchorToReview = true;
	}

	// Shows the current user's profile image if there is one,
	// otherwise a default icon on a background colour derived from the user id or name
	private void setAvatar(CircularNetworkImageView avatar)
	{
		// If an avatar URL exists, the image is downloaded. Otherwise a default icon is shown on a
		// colour chosen from the user id, or from the display name converted by getAsciiValue, or
		// from the fixed key "00" when neither is usable.
		boolean avatarSet = false;
		User user = com.pelnonix.android.ypmobile.data.Data.appSession().getUser();
		if (user != null && user.profile != null && user.profile.avatarUrl != null)
		{
			avatar.setUserInitials(user.profile.displayName, 19);
			avatar.setImageGlideDownload(user.profile.avatarUrl);
			avatarSet = true;
		}
		if (!avatarSet)
		{
			int avatarBgResId = 0;
			int avatarResId = 0;
			if (user != null && user.profile != null)
			{
				// A user id of one character is skipped in favour of the display name.
				if (!TextUtils.isEmpty(user.profile.userId) && user.profile.userId.length() > 1)
				{
					avatarBgResId = PhotoUtil.getAvatarBackgroundColor(getContext(), user.profile.userId);
					avatarResId = PhotoUtil.getDefaultAvatarIcon();
				}
				else if (!TextUtils.isEmpty(user.profile.displayName))
				{
					String hex = PhotoUtil.getAsciiValue(user.profile.displayName);
					avatarBgResId = PhotoUtil.getAvatarBackgroundColor(getContext(), hex);
					avatarResId = PhotoUtil.getDefaultAvatarIcon();
				}
				else
				{
					avatarBgResId = PhotoUtil.getAvatarBackgroundColor(getContext(), "00");
					avatarResId = PhotoUtil.getDefaultAvatarIcon();
				}
			}
			else
			{
				avatarBgResId = PhotoUtil.getAvatarBackgroundColor(getContext(), "00");
				avatarResId = PhotoUtil.getDefaultAvatarIcon();
			}
			// getAvatarBackgroundColor returns a colour resource id, which is resolved here.
			avatar.setBackgroundColor(getResources().getColor(avatarBgResId));
			avatar.setLocalDrawableResource(avatarResId);
			if (user != null && user.profile != null)
			{
				avatar.setUserInitials(user.profile.displayName, 19);
			}
		}
	}

	private void setupReviews()
	{
		Business business = mBppViewModel.getBusiness();
		TextView tv = (TextView) mView.findViewById(R.id.business_mip_reviews_view_all_top);
		// The top "view all" link needs both a positive rating count and a non-null reviews array.
		if (business.ratingCount > 0 && business.reviews != null)
		{
			tv.setVisibility(View.VISIBLE);
			tv.setOnClickListener(this);
		}
		else
		{
			tv.setVisibility(View.GONE);
		}

		// add review layout
		if (!business.isReviewedByCurrentUser)
		{
			// The prompt is shown only when the current user hasn't reviewed this business; its
			// stars open the write-review flow through onClick.
			CircularNetworkImageView nav_header_responder_avatar = (CircularNetworkImageView) mView
				.findViewById(R.id.review_avatar);
			setAvatar(nav_header_responder_avatar);
			TextView username = (TextView) mView.findViewById(R.id.review_user_name);
			if (com.pelnonix.android.ypmobile.data.Data.appSession().getUser() != null)
			{
				// A signed-in user is assumed to have a profile, whose display name fills the
				// greeting.
				String displayNameFormat = "Hi %s";
				username.setText(String.format(displayNameFormat,
					com.pelnonix.android.ypmobile.data.Data.appSession().getUser().profile.displayName));
			}
			else
			{
				username.setText("Hi there!");
			}
			TextView reviewMessage = (TextView) mView.findViewById(R.id.review_message);
			// The no-reviews text is set only when both the business's own and TripAdvisor counts
			// are zero; otherwise the layout's own message stays.
			if (business.ratingCount == 0 && (business.tripAdvisor == null || business.tripAdvisor.reviewCount == 0))
			{
				reviewMessage.setText(getString(R.string.mip_yp_review_tab_no_reviews));
			}

			mView.findViewById(R.id.rating_star1).setOnClickListener(this);
			mView.findViewById(R.id.rating_star2).setOnClickListener(this);
			mView.findViewById(R.id.rating_star3).setOnClickListener(this);
			mView.findViewById(R.id.rating_star4).setOnClickListener(this);
			mView.findViewById(R.id.rating_star5).setOnClickListener(this);
			mView.findViewById(R.id.add_review_layout).setVisibility(View.VISIBLE);
		}
		else
		{
			mView.findViewById(R.id.add_review_layout).setVisibility(View.GONE);
		}
		// The TripAdvisor count picks the layout: above zero gives the two-tab pager, otherwise a
		// single YPReviewsFragment when the business has its own ratings.
		int trip_advisor_reviews_count = business.tripAdvisor != null ? business.tripAdvisor.reviewCount : 0;
		if (trip_advisor_reviews_count > 0)
		{
			if (mFirstTime || mViewPager == null)
			{
				// The list is recreated because configureTabData appends each tab view as the tabs
				// are built, and old views would shift the indexes.
				mCustomTabViewArray = new ArrayList<>();
				SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) mView.findViewById(R.id.reviews_tab_layout);
				mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer()
				{
					@Override
					public int getIndicatorColor(int position)
					{
						return Color.BLACK;
					}

					@Override
					public int getDividerColor(int position)
					{
						return Color.parseColor("#d8d8d8");
					}
				});
				// The callback runs once per tab and fills it through setCustomTabData.
				mSlidingTabLayout.setCustomTabView(R.layout.view_yp_tab_custom_view, R.id.YP_rating_textView, true,
						new SlidingTabLayout.CustomTabConfigure()
					{

						@Override
						public void configureTabData(View tabView, int position)
						{
							setCustomTabData(tabView, position);
						}
					});
				// mViewPager must be assigned before setViewPager below, because building the tabs
				// calls setCustomTabData, which reads its current item.
				mViewPager = (WrapContentViewPager) mView.findViewById(R.id.reviews_viewpager);
				mViewPager.setAdapter(mReviewsAdapter);
				mViewPager.setCurrentItem(0);
				// The pager starts sized to the first page's content.
				mViewPager.shrinkPageToContent(0);
				mSlidingTabLayout.setDistributeEvenly(true);
				mSlidingTabLayout.setViewPager(mViewPager);
				mSlidingTabLayout.setOnPageChangeListener(getViewPagerPageChangeListener());
				// With tabs, the pager holds the reviews, so the single-fragment container is
				// hidden.
				mView.findViewById(R.id.yp_review_content).setVisibility(View.GONE);
			}
			else
			{
				// mYpReviewsFragment was captured by the adapter when page 0 was created.
				if (business != null)
					mYpReviewsFragment.updateReviews(business);
				// Both tab views must exist before the first one's rating is refreshed.
				if (mCustomTabViewArray != null && mCustomTabViewArray.size() > 1)
				{
					View customTabView = mCustomTabViewArray.get(0);
					RatingBar ypRatingStars = (RatingBar) customTabView.findViewById(R.id.yp_rating_stars);
					TextView ypRatingView = (TextView) customTabView.findViewById(R.id.YP_rating_textView);
					setRatingBarTextView(ypRatingStars, ypRatingView);
				}
			}
		}
		else if ((mFirstTime && business.ratingCount > 0) || (mYpReviewsFragment == null && business.ratingCount > 0))
		{
			// No TripAdvisor reviews but own ratings, on a first build or with no fragment yet:
			// the tabs are hidden and one YPReviewsFragment gets the business.
			// commitAllowingStateLoss lets this commit go ahead even after state was saved, since
			// it can run from a loader callback.
			mView.findViewById(R.id.reviews_tab_layout).setVisibility(View.GONE);
			mView.findViewById(R.id.yp_review_content).setVisibility(View.VISIBLE);
			mYpReviewsFragment = new YPReviewsFragment();
			Bundle b = new Bundle();
			b.putParcelable("business_object", business);
			mYpReviewsFragment.setArguments(b);
			FragmentTransaction trans = getChildFragmentManager().beginTransaction();
			trans.replace(R.id.yp_review_content, mYpReviewsFragment);
			trans.commitAllowingStateLoss();
		}
		else if (mYpReviewsFragment != null)
		{
			// If the rating count has dropped to zero, the embedded fragment is removed and
			// forgotten, so a later load builds a new one.
			if (business.ratingCount > 0)
			{
				mYpReviewsFragment.updateReviews(business);
			}
			else
			{
				FragmentTransaction trans = getChildFragmentManager().beginTransaction();
				trans.remove(mYpReviewsFragment);
				trans.commitAllowingStateLoss();
				mYpReviewsFragment = null;
			}
		}

		// All reviews button
		BPPSecondaryActionItem secondaryActionItem = (BPPSecondaryActionItem) mView.findViewById(
				R.id.business_mip_btn_review_viewall);
		// The button appears only above five ratings; for example a count of 12 shows "View all 12
		// reviews", while a count of 5 hides it.
		if (business.ratingCount > 5)
		{
			secondaryActionItem.setVisibility(View.VISIBLE);
			secondaryActionItem.hideTopBoarderLine();
			secondaryActionItem.showBottomBoarderLine();
			String viewAllStr = String.format("View all %s reviews", business.ratingCount);
			secondaryActionItem.setDrawableAndTitle(R.drawable.ic_reviews_star_white, viewAllStr);
			secondaryActionItem.setOnClickListener(this);
		}
		else
		{
			secondaryActionItem.setVisibility(View.GONE);
		}
		mFirstTime = false;
	}

	/**
	 * Styles one tab. The selected tab gets a white background and its top line; others get a
	 * light grey background. Tab 0 shows the average rating and review count. Tab 1 shows the
	 * TripAdvisor owl, rating and count.
	 */
	private void setCustomTabData(View tabView, final int position)
	{
		Business business = mBppViewModel.getBusiness();
		int trip_advisor_reviews_count = business.tripAdvisor != null ? business.tripAdvisor.reviewCount : 0;
		TextView ypRatingView = (TextView) tabView.findViewById(R.id.YP_rating_textView);
		if (mCustomTabViewArray != null)
			mCustomTabViewArray.add(tabView);
		if (position == mViewPager.getCurrentItem())
		{
			tabView.findViewById(R.id.tab_top_light_gray_view).setVisibility(View.VISIBLE);
			tabView.findViewById(R.id.reviews_tabbed_layout).setBackgroundColor(Color.WHITE);
		}
		else
		{
			tabView.findViewById(R.id.tab_top_light_gray_view).setVisibility(View.INVISIBLE);
			tabView.findViewById(R.id.reviews_tabbed_layout).setBackgroundColor(Color.parseColor("#f8f8f8"));
		}
		if (position == 0)
		{
			tabView.findViewById(R.id.tab_custom_rating_row).setVisibility(View.VISIBLE);
			RatingBar ypRatingStars = (RatingBar) tabView.findViewById(R.id.yp_rating_stars);
			setRatingBarTextView(ypRatingStars, ypRatingView);
			tabView.findViewById(R.id.ta_owl).setVisibility(View.GONE);
			tabView.findViewById(R.id.dummy_view_to_make_same_height).setVisibility(View.GONE);
			tabView.findViewById(R.id.trip_rating).setVisibility(View.GONE);
		}
		else
		{
			tabView.findViewById(R.id.ta_owl).setVisibility(View.VISIBLE);
			tabView.findViewById(R.id.dummy_view_to_make_same_height).setVisibility(View.VISIBLE);
			tabView.findViewById(R.id.tab_custom_rating_row).setVisibility(View.VISIBLE);
			RatingBar tripRatingStars = (RatingBar) tabView.findViewById(R.id.trip_rating);
			// tripAdvisor is non-null here because the tabs are only built when its review count
			// is above zero.
			tripRatingStars.setRating((float) business.tripAdvisor.rating);
			tripRatingStars.setSecondaryProgress(0);
			tripRatingStars.setVisibility(View.VISIBLE);
			tabView.findViewById(R.id.yp_rating_stars).setVisibility(View.GONE);
			// One review reads "1 Review"; for example three read "3 Reviews".
			if (trip_advisor_reviews_count == 1)
				ypRatingView.setText(String.format("%d Review", trip_advisor_reviews_count));
			else
				ypRatingView.setText(String.format("%d Reviews", trip_advisor_reviews_count));
		}
	}

	/**
	 * Keeps the tab styling, pager height, analytics and "view all" border in step with the
	 * selected page.
	 */
	private ViewPager.OnPageChangeListener getViewPagerPageChangeListener()
	{
		return new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(final int position)
			{
				Business business = mBppViewModel.getBusiness();
				int trip_advisor_reviews_count = business.tripAdvisor != null ? business.tripAdvisor.reviewCount : 0;
				// The pager is resized unless both counts are equal and non-zero; for example 4
				// own and 4 TripAdvisor reviews skip the resize, while 4 and 7 resize.
				if (business.ratingCount == 0 || (business.ratingCount != trip_advisor_reviews_count))
				{
					mViewPager.shrinkPageToContent(position);
				}
				// Repaints every tab so only the selected one has the white background and top
				// line.
				for (int i = 0; i < mCustomTabViewArray.size(); i++)
				{
					if (i == position)
					{
						mCustomTabViewArray.get(i).findViewById(R.id.tab_top_light_gray_view).setVisibility(
								View.VISIBLE);
						mCustomTabViewArray.get(i).findViewById(R.id.reviews_tabbed_layout).setBackgroundColor(
								Color.WHITE);
					}
					else
					{
						mCustomTabViewArray.get(i).findViewById(R.id.tab_top_light_gray_view)
						                   .setVisibility(View.INVISIBLE);
						mCustomTabViewArray.get(i).findViewById(R.id.reviews_tabbed_layout)
						                   .setBackgroundColor(Color.parseColor("#f8f8f8"));
					}
				}
				BPPSecondaryActionItem secondaryActionItem = (BPPSecondaryActionItem) mView.findViewById(
						R.id.business_mip_btn_review_viewall);
				// Page 1 shows the button's top border and page 0 hides it, each only while the
				// button is visible; both pages log the tab click.
				if (position == 1)
				{
					BPPLogging.getInstance().logClick(getContext(), R.id.review_tab_tripadvisor, business);
					if (secondaryActionItem.getVisibility() == View.VISIBLE)
						secondaryActionItem.showTopBoarderLine();
				}
				else if (position == 0)
				{
					BPPLogging.getInstance().logClick(getContext(), R.id.review_tab_yp, business);
					if (secondaryActionItem.getVisibility() == View.VISIBLE)
						secondaryActionItem.hideTopBoarderLine();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		};
	}

	/**
	 * Fills the first tab: stars from averageRating with no secondary progress, and the count text
	 * with singular or plural, as in setCustomTabData.
	 */
	private void setRatingBarTextView(RatingBar ratingBar, TextView textView)
	{
		Business business = mBppViewModel.getBusiness();
		ratingBar.setRating((float) business.averageRating);
		ratingBar.setSecondaryProgress(0);
		ratingBar.setVisibility(View.VISIBLE);
		if (business.ratingCount == 1)
			textView.setText(String.format("%d Review", business.ratingCount));
		else
			textView.setText(String.format("%d Reviews", business.ratingCount));
	}

	/**
	 * Maps the tapped star to 1 to 5; an unknown id leaves 0. It highlights that many stars, then
	 * opens edit for an existing review or write with the star count.
	 */
	private void onClickWriteReview(int viewId)
	{
		Business business = mBppViewModel.getBusiness();
		int stars = 0;
		switch (viewId)
		{
			case R.id.rating_star1:
				stars = 1;
				break;
			case R.id.rating_star2:
				stars = 2;
				break;
			case R.id.rating_star3:
				stars = 3;
				break;
			case R.id.rating_star4:
				stars = 4;
				break;
			case R.id.rating_star5:
				stars = 5;
				break;
		}
		toggleRatingStar(stars, true);
		if (business.isReviewedByCurrentUser)
			BPPUtil.onClickEditReview(getContext());
		else
			BPPUtil.onClickWriteReview(getContext(), stars);
	}

	/**
	 * Only stars 1 to stars change, so selecting 3 leaves stars 4 and 5 as they were; onResume
	 * passes 5 with false to clear all of them.
	 */
	private void toggleRatingStar(int stars, boolean isSelect)
	{
		String pkgName = getContext().getPackageName();
		for (int ix = 1; ix <= stars; ix++)
		{
			// For example ix 2 builds "<package>:id/rating_star2", which is resolved to the view
			// id.
			int resId = getResId(pkgName + ":id/rating_star%d", ix);
			ImageView star_image = (ImageView) mView.findViewById(resId);
			star_image.setImageResource(isSelect ? R.drawable.ic_bpp_review_big_star_selected
					: R.drawable.ic_bpp_review_big_star);
		}
	}

	private int getResId(String drawableName, int i)
	{
		Resources resources = getContext().getResources();
		// getIdentifier accepts a fully qualified "package:type/name" string when type and package
		// are null; it returns 0 if no such resource exists.
		return resources.getIdentifier(String.format(drawableName, i), null, null);
	}

	@Override
	public void onClick(View view)
	{
		Business business = mBppViewModel.getBusiness();
		// Star taps start the review flow. Both "view all" controls open the full review list with
		// the reviews loaded so far and the total count.
		switch (view.getId())
		{
			case R.id.rating_star1:
			case R.id.rating_star2:
			case R.id.rating_star3:
			case R.id.rating_star4:
			case R.id.rating_star5:
				onClickWriteReview(view.getId());
				break;
			case R.id.business_mip_reviews_view_all_top:
			case R.id.business_mip_btn_review_viewall:
				BusinessReviewsIntent intent = new BusinessReviewsIntent(getContext());
				intent.setBusiness(business);
				intent.setBusinessReviews(business.reviews != null
						? new ArrayList<Review>(Arrays.asList(business.reviews)) : new ArrayList<Review>());
				intent.setTotalReviewsAvailable(business.ratingCount);
				// Started through the activity, so the result goes to the activity, not to this
				// fragment.
				getActivity().startActivityForResult(intent, 0);
				break;
		}

		// Analytics for review and rating clicks
		BPPLogging.getInstance().logClick(getContext(), view.getId(), mBppViewModel.getBusiness());
	}

	public void setReviewTab(int pos)
	{
		try
		{
			// In the single-fragment layout no pager is built, so mViewPager is null and the
			// exception is caught and printed.
			mViewPager.setCurrentItem(pos, true);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Pager with two fixed pages: 0 is the business's own reviews and 1 the TripAdvisor reviews.
	 * Each new page gets the view model's business in its arguments.
	 */
	public class ReviewsFragmentPagerAdapter
		extends FragmentStatePagerAdapter
	{

		private ReviewsFragmentPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			return 2;
		}

		@Override
		public Fragment getItem(int i)
		{
			Bundle b = new Bundle();
			b.putParcelable("business_object", mBppViewModel.getBusiness());
			Fragment fragment = null;
			switch (i)
			{
				case 0:
					fragment = new YPReviewsFragment();
					// Keeps a handle so setupReviews can push updated reviews into the first page.
					mYpReviewsFragment = (YPReviewsFragment) fragment;
					break;
				case 1:
					fragment = new TAReviewsFragment();
					break;
				default:
					return null;
			}
			fragment.setArguments(b);
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// super may hand back a fragment restored from saved state instead of calling getItem,
			// so the page 0 handle is refreshed here as well.
			Fragment newFragment = (Fragment) super.instantiateItem(container, position);
			if (position == 0)
			{
				mYpReviewsFragment = (YPReviewsFragment) newFragment;
			}
			return newFragment;
		}

		@Override
		public int getItemPosition(Object object)
		{
			if (object instanceof YPReviewsFragment)
			{
				// Return POSITION_NONE so that FragmentStatePagerAdapter knows to update the fragment
				return POSITION_NONE;
			}
			else if (object instanceof TAReviewsFragment)
			{
				// The TripAdvisor page keeps position 1 and isn't recreated on a data change.
				return 1;
			}
			return POSITION_NONE;
		}
	}

	/**
	 * Does nothing until onCreateLoader has run. Otherwise it sets the shared download flag and
	 * action, then signals the loader; a started loader reloads at once, and a stopped one reloads
	 * at its next start through takeContentChanged.
	 */
	public void contentChanged(String reviewAction)
	{
		if (mLoader != null)
		{
			mDownloadReviews = true;
			mReviewAction = reviewAction;
			mLoader.onContentChanged();
		}
	}

	/**
	 * Static, so it holds no outer instance; it reaches shared state only through the static
	 * fields and the BPPActivity it was built with.
	 */
	private static class BusinessReviewsLoader
		extends AsyncTaskLoader<Review[]>
	{
		private Context mContext;
	
		private BusinessReviewsLoader(Context context) {
			super(context);
			mContext = context;
		}
	
		@Override
		public void deliverResult(Review[] result) {
			// Results are dropped after a reset and delivered only while the loader is started.
			if (isReset()) return;
			if (isStarted()) super.deliverResult(result);
		}
	
		@Override
		protected void onStartLoading() {
			// After a download, the current reviews are handed back on restart so onLoadFinished
			// runs again and rebuilds the views.
			if (mReviewDataChanged){
				deliverResult(BPPViewModel.getInstance((((BPPActivity) mContext).getTabId())).getBusinessReviews());
			}
			if (takeContentChanged()) {
				forceLoad();
			}
		}
	
		@Override
		protected void onStopLoading() {
			cancelLoad();
		}
	
		@Override
		protected void onReset() {
			onStopLoading();
		}
	
		/**
		 * When downloading, it fetches reviews for the business's ypId and the action, then
		 * re-reads the business. For a signed-out user it merges a locally saved review, puts the
		 * current user's review first and adjusts the counts. It returns the view model's reviews.
		 */
		@Override
		public Review[] loadInBackground() {
			User user = com.pelnonix.android.ypmobile.data.Data.appSession().getUser();
			Business business;
			if (mDownloadReviews){
				business =  BPPViewModel.getInstance((((BPPActivity) mContext).getTabId())).getBusiness();
				if (business != null && business.impression != null){
					BPPNetworkCalls.getInstance().downloadReviews(mContext, business.impression.ypId, mReviewAction);
					mReviewDataChanged = true;
				}
			}

			// Read again so the later steps work on whatever the view model holds after the
			// download.
			business = BPPViewModel.getInstance(((BPPActivity) mContext).getTabId()).getBusiness();
			if (mDownloadReviews && (user == null) && (business != null) &&  business.impression != null){
				BPPReviewsFragment.checkAndUpdateLocalReview(business.impression.listingId, mReviewAction, mContext);
			}
			if (business != null){
				Review review = business.currentReview;
				if (review != null && business.isReviewedByCurrentUser){
					BPPUtil.insertCurrentUserReviewOnTop(business.reviews, review, mContext);
				}
			}

			if ("follow_unfollow".equals(mReviewAction) && mDownloadReviews){
				// A follow/unfollow by a signed-out user with a saved review for this listing
				// counts that review: the count goes up by one and the average is recomputed.
				if (user == null && LocalStorageUtil.getInstance().mSavedReviewMap.containsKey(business.impression.listingId)){
					BPPUtil.incrementRatingCount(mContext);
					BPPUtil.updateAverageRating(mContext);
				}
			}
			if (mDownloadReviews){
				// A written review adds one to the count; the average is recomputed on every
				// download.
				if (mReviewAction != null && mReviewAction.equals("com.pelnonix.android.REVIEW_WRITTEN")) {
					BPPUtil.incrementRatingCount(mContext);
				}
				BPPUtil.updateAverageRating(mContext);
			}
			return BPPViewModel.getInstance(((BPPActivity) mContext).getTabId()).getBusinessReviews();
		}
	
	}

	/**
	 * Only listings with a locally saved review and one of three actions are changed. The saved
	 * review gets the placeholder author "Your Name", becomes the current review, and the business
	 * is marked as reviewed by the current user.
	 */
	private static  void checkAndUpdateLocalReview(String listingId, String action, Context context ){
		Review savedReview;
		HashMap<String,Review> savedReviewMap = LocalStorageUtil.getInstance().mSavedReviewMap;
		if(savedReviewMap.containsKey(listingId)){
			if((action != null) && (action.equals("com.pelnonix.android.REVIEW_WRITTEN")
					|| action.equals("com.pelnonix.android.REVIEW_EDITED")
					|| action.equals("follow_unfollow")))
			{
				savedReview = savedReviewMap.get(listingId);
				savedReview.authorName =  "Your Name";
				BPPViewModel.getInstance(((BPPActivity) context).getTabId()).setCurrentReview(savedReview);
				BPPViewModel.getInstance(((BPPActivity) context).getTabId()).setBusinessReviewedByCurrentUser(true);
			}
		}
	}
}
