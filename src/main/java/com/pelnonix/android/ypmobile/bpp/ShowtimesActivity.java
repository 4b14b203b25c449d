/*
 * Shows a theater's movie showtimes over several days: a ViewPager holds one page per TheaterDay,
 * each page a ListView of that day's movies, and a horizontal strip of date tiles above it mirrors
 * the selected page. The data is the MIP session's ShowtimesResult. onCreate either reuses a
 * cached result for the same theater or schedules a download (task code 0), and a session change
 * for BUSINESS_SHOWTIMES schedules task code 1, which reloads m_result and rebuilds the pager, the
 * lists and the strip. m_selectedDatePos ties the current page to the activated tile and survives
 * recreation through the saved state. With ticketing enabled each time becomes a button that opens
 * a purchase page; otherwise the times are joined into one text line.
 */
package com.pelnonix.android.ypmobile.bpp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Movie;
import com.pelnonix.android.ypmobile.data.MovieRating;
import com.pelnonix.android.ypmobile.data.MovieTicketAffiliates;
import com.pelnonix.android.ypmobile.data.Session;
import com.pelnonix.android.ypmobile.data.Showtime;
import com.pelnonix.android.ypmobile.data.ShowtimesResult;
import com.pelnonix.android.ypmobile.data.TheaterDay;
import com.pelnonix.android.ypmobile.data.session.MIPSession;
import com.pelnonix.android.ypmobile.enums.ToolbarLogScreen;
import com.pelnonix.android.ypmobile.intent.ShowtimesIntent;
import com.pelnonix.android.ypmobile.intent.WebViewIntent;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.YPCST;
import com.pelnonix.android.ypmobile.task.ShowtimesTask;
import com.pelnonix.android.ypmobile.util.LogUtil;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.android.ypmobile.view.ShowTimeDateGridItem;
import com.pelnonix.android.ypmobile.view.ShowTimeTimeGridItem;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.HashSet;

/**
 * Acts as the click listener for both date tiles and time buttons, as a session listener for
 * showtimes updates, and as the pager's page listener that keeps the date strip in step.
 */
public class ShowtimesActivity extends YPContainerActivity implements View.OnClickListener, Session.Listener, ViewPager.OnPageChangeListener{
	/**
	 * Lists one day's movies; its observers go into the activity-wide m_listObservers set, so
	 * notifyListChanged and notifyListInvalidated reach the list on every page at once.
	 */
	private class ShowtimesListAdapter implements ListAdapter{
		/* package */ TheaterDay m_theaterDay;
		/* package */ ShowtimesListAdapter(TheaterDay theaterDay){
			m_theaterDay = theaterDay;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public int getCount() {
			// A null day or a null movies array gives an empty list rather than an exception.
			return m_theaterDay != null && m_theaterDay.movies != null ? m_theaterDay.movies.length : 0;
		}

		@Override
		public Object getItem(int position) {
			if (m_theaterDay == null || m_theaterDay.movies == null || position >= m_theaterDay.movies.length){
				return null;
			}
			return m_theaterDay.movies[position];
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0 and hasStableIds is false, so the list cannot track rows by id across
			// data changes.
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused only if it is a LinearLayout; anything else is replaced by
			// a freshly inflated row, inflated without a parent.
			if (convertView == null || !(convertView instanceof LinearLayout)){
				convertView = LayoutInflater.from(m_context).inflate(R.layout.view_showtimes_list_item, null);
			}

			// Stays false for an out-of-range position or a movie with a null title; such a row
			// keeps its place in the list but is set to GONE below.
			boolean movieFound = false;
			if (m_theaterDay != null && m_theaterDay.movies != null && position < m_theaterDay.movies.length) {
				if (m_theaterDay.movies[position].title != null) {
					movieFound = true;
					((TextView) convertView.findViewById(R.id.showtimes_movie_title)).setText(m_theaterDay.movies[position].title);

					if (m_theaterDay.movies[position].ratings != null) {
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < m_theaterDay.movies[position].ratings.length; i++) {
							// Only the first rating whose body is exactly "MPAA" is used, with ",
							// " after it; the break skips any later MPAA entries. For example code
							// PG-13 with runtime 118 gives "PG-13, 118 min".
							if (m_theaterDay.movies[position].ratings[i].ratingsBody != null && m_theaterDay.movies[position].ratings[i].ratingsBody.equals("MPAA")) {
								sb.append(m_theaterDay.movies[position].ratings[i].code);
								sb.append(", ");
								break;
							}
						}

						// A runtime of zero or less adds nothing, so a movie with no MPAA rating
						// and no runtime ends up with the rating line hidden.
						if (m_theaterDay.movies[position].runtime > 0) {
							sb.append(m_theaterDay.movies[position].runtime);
							sb.append(" min");
						}

						if (sb.length() > 0) {
							((TextView) convertView.findViewById(R.id.showtimes_rating_runtime)).setText(sb.toString());
							convertView.findViewById(R.id.showtimes_rating_runtime).setVisibility(View.VISIBLE);
						} else {
							convertView.findViewById(R.id.showtimes_rating_runtime).setVisibility(View.GONE);
						}
					} else {
						convertView.findViewById(R.id.showtimes_rating_runtime).setVisibility(View.GONE);
					}

					if (m_theaterDay.movies[position].showtimes != null && m_theaterDay.movies[position].showtimes.length > 0) {
						// With ticketing, the times become rows of buttons in
						// showtimes_times_time; without it, each time is formatted with the
						// pattern hh:mmaa and joined with "   |   ", so three times read "t1   |
						// t2   |   t3".
						if (m_ticketingEnabled){
							createShowTimes(convertView, m_theaterDay.movies[position]);
						} else {
							StringBuilder sb = new StringBuilder();
							for (int i = 0; i < m_theaterDay.movies[position].showtimes.length; i++) {
								String showTime = UIUtil.formatDate(m_theaterDay.movies[position].showtimes[i].dateTime, "hh:mmaa");
								if (sb.length() == 0) {
									sb.append(showTime);
								} else {
									sb.append("   |   ");
									sb.append(showTime);
								}
							}

							if (sb.length() > 0) {
								((TextView) convertView.findViewById(R.id.showtimes_times)).setText(sb.toString());
								convertView.findViewById(R.id.showtimes_times).setVisibility(View.VISIBLE);
							}
						}
					} else {
						// Both the text line and the button grid are hidden, because a recycled
						// row may still show either from an earlier movie.
						convertView.findViewById(R.id.showtimes_times).setVisibility(View.GONE);
						convertView.findViewById(R.id.showtimes_times_time).setVisibility(View.GONE);
					}
				}
			}

			if (!movieFound){
				// Visibility is set in both branches since a recycled row may have been hidden for
				// a previous position.
				convertView.setVisibility(View.GONE);
			} else {
				convertView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return getCount() == 0;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// One set is shared by the adapters of all pages, so an observer registered by any
			// page's ListView is notified on every update.
			m_listObservers.add(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			m_listObservers.remove(observer);
		}
	}

	/**
	 * Has one page per TheaterDay in m_result; it reads the activity field directly, so the count
	 * follows whatever runTaskUpdateUI last stored.
	 */
	private class ShowtimesPageAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return m_result == null || m_result.theaterDays == null ? 0 : m_result.theaterDays.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = LayoutInflater.from(m_context);
			LinearLayout pageView = (LinearLayout)inflater.inflate(R.layout.view_showtimes_details_page, null);

			if (m_result != null && m_result.theaterDays != null && position < m_result.theaterDays.length){
				TheaterDay theaterDay = m_result.theaterDays[position];
				ShowtimesListAdapter adapter = new ShowtimesListAdapter(theaterDay);
				ListView listView = (ListView)pageView.findViewById(R.id.showtimes_list);
				listView.setAdapter(adapter);
			}

			container.addView(pageView);
			return pageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so a new
			// result replaces the old movie lists instead of being ignored.
			return PagerAdapter.POSITION_NONE;
		}
	}

	private Context m_context;
	/**
	 * Filled by the list adapters' registerDataSetObserver and used only to broadcast changes to
	 * all of them.
	 */
	private HashSet<DataSetObserver> m_listObservers;
	private ViewPager m_viewPager;
	/**
	 * Stays null until runTaskUpdateUI copies the session result, so the pager starts with zero
	 * pages.
	 */
	private ShowtimesResult m_result = null;
	/**
	 * Index of the current day, which is both the pager page and the activated tile in the date
	 * strip; it is written to the saved state.
	 */
	private int m_selectedDatePos = 0;
	private Business m_business;
	private boolean m_ticketingEnabled;
	/**
	 * The date strip container and its scroll view are looked up in setupShowtimeDateView, so they
	 * are null until the first UI update; updateHeaderBar checks m_viewGroup for that.
	 */
	private ViewGroup m_viewGroup;
	private HorizontalScrollView mHScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_context = this;
		m_listObservers = new HashSet<DataSetObserver>();

		Intent intent = getIntent();
		// The business must be present: its theaterId, name and impression are read later without
		// null checks.
		m_business = intent.getParcelableExtra(ShowtimesIntent.KEY_BUSINESS);
		m_ticketingEnabled = getIntent().getBooleanExtra(ShowtimesIntent.KEY_TICKETING_ENABLED, false);

		setContentView(R.layout.activity_showtimes);
		MIPSession session = Data.mipSession();
		// Registers for session changes; onDestroy removes the listener again so the session does
		// not keep this activity.
		session.addListener(this);

		if (savedInstanceState != null){
			// Restores the day index from before recreation under the same key that
			// onSaveInstanceState writes.
			m_selectedDatePos = savedInstanceState.getInt("selectedDatePos");
		}

		m_viewPager = (ViewPager)findViewById(R.id.showtimes_pager);
		m_viewPager.setOnPageChangeListener(this);
		// The adapter is attached before any result is loaded, which is why its getCount handles a
		// null m_result.
		m_viewPager.setAdapter(new ShowtimesPageAdapter());

		ShowtimesResult result = Data.mipSession().getShowtimesResult();
		// A cached result is reused only if it belongs to this theater. Then the UI is built right
		// away and, on a fresh start only, a refresh is scheduled without a loading dialog;
		// otherwise a download with a dialog is scheduled.
		if (result != null && result.theaterId.equals(m_business.theaterId)){
			m_result = result;
			runTaskUpdateUI(false);

			if (savedInstanceState == null){
				execBG(0, false);
			}
		} else {
			execBG(0, true);
		}

		logPageView();
		setUpToolbar();
	}

	@Override
	protected void onResume() {
		super.onResume();

		LocalyticsLogging.getInstance().eventPageView(getString(R.string.bpp_showtimes_pagename));

		// Clears the toolbar title on every resume, since the custom toolbar view added in
		// setUpToolbar shows the business name instead.
		getActionBarToolbar().setTitle(null);
	}

	private void setUpToolbar() {
		ViewGroup customView = getActionBarToolbar();

		View showtimesToolbar = getLayoutInflater().inflate(R.layout.toolbar_actionbar, null);
		enableToolbarSearchBackButton(showtimesToolbar);
		resizeNavigationButton(showtimesToolbar.findViewById(R.id.nav_cancel));
		// The title is the business name followed by " Showtimes", shown in the inflated toolbar
		// layout.
		reformShowtimeToolbarTitle(m_business.name + " Showtimes", showtimesToolbar, false);

		// The tag marks the toolbar with the screen enum under the toolbar_log_screen_enum key.
		customView.setTag(R.id.toolbar_log_screen_enum, ToolbarLogScreen.MIP_SHOWTIMES);
		customView.addView(showtimesToolbar);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	@Override
	protected void onDestroy() {
		// Removes the listener before the superclass teardown, balancing the addListener call in
		// onCreate.
		Data.mipSession().removeListener(this);
		super.onDestroy();
	}

	// //////////////////////////////////////////////////////////////
	// /// Activity, Lifecycle, and Saved State
	// //////////////////////////////////////////////////////////////

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selectedDatePos", m_selectedDatePos);
	}

	// //////////////////////////////////////////////////////////////
	// /// Showtime Dates
	// //////////////////////////////////////////////////////////////

	@Override
	public void onClick(View view) {
		// All date tiles share the id griditem_showtime_date and carry their day index as a tag;
		// time buttons use showtimes_times_btn and carry a purchase URL.
		switch (view.getId()){
			case R.id.griditem_showtime_date:{
				Integer tag = (Integer)view.getTag();
				onClickShowtimeDate(tag);
				break;
			}
			case R.id.showtimes_times_btn:{
				onClickShowTimeTime(view);
				break;
			}
		}
	}

	private void onClickShowTimeTime(View view){
		// The URL tag is set in createTimeRow, and the listener is attached there only when the
		// tag exists and the showtime is not yet past, so the tag is non-null here.
		String url = (String)view.getTag();
		WebViewIntent intent = new WebViewIntent(this);
		intent.setTitle("Buy Movie Tickets");
		intent.setUrl(url);
		startActivity(intent);

		logShowTimeTimeClick();
	}

	private void onClickShowtimeDate(int pos){
		// Tapping the tile already selected does nothing; otherwise setCurrentItem leads to
		// onPageSelected, where updateHeaderBar moves the highlight and updates m_selectedDatePos.
		if (pos != m_selectedDatePos){
			m_viewPager.setCurrentItem(pos);
			logShowTimeDateClick();
		}
	}

	// //////////////////////////////////////////////////////////////
	// /// MIP Session and Runnables
	// //////////////////////////////////////////////////////////////

	@Override
	public void onSessionChanged(Session session, String key) {
		if (session instanceof MIPSession){
			if (MIPSession.BUSINESS_SHOWTIMES.equals(key)){
				// Every session update for showtimes replaces the result and rebuilds the UI,
				// scrolling back to the saved date. The result is taken on the UI thread, in step
				// with the pager's notifyDataSetChanged.
				execUI(1, true);
			}
		}
	}

	@Override
	public void runTask(int code, Object... data) {
		switch (code){
			case 0:
				runTaskDownloadShowtimes((Boolean)data[0]);
				break;
			case 1:
				runTaskUpdateUI((Boolean)data[0]);
				break;
		}
	}

	/**
	 * Requests seven days for this theater and stores a non-null result in the session; this
	 * method does not touch the views itself. A null result changes nothing, while any exception
	 * shows the "not available" message, and the loading dialog is hidden in finally whether or
	 * not the call failed.
	 */
	private void runTaskDownloadShowtimes(boolean showDialog){
		ShowtimesTask task = new ShowtimesTask(this);
		task.setTheaterId(m_business.theaterId);
		task.setDays(7);
		try{
			if (showDialog){
				showLoadingDialog();
			}

			ShowtimesResult result = task.execute();
			if (result != null){
				Data.mipSession().setShowtimesResult(result);
			}
		} catch (Exception ex){
			showMessageDialog("Showtimes not available!", "The movie showtimes for this theater are not currently available. Sorry about that.");
			ex.printStackTrace();
		} finally{
			if (showDialog){
				hideLoadingDialog();
			}
		}
	}

	private void runTaskUpdateUI(boolean scrollToDate){
		// m_result must be set before the count is read, because the pager adapter counts days
		// from this field; a result with null or empty theaterDays gives zero and shows the "not
		// available" message.
		m_result = Data.mipSession().getShowtimesResult();
		if (m_viewPager.getAdapter().getCount() == 0) {
			showMessageDialog("Showtimes not available!", "The movie showtimes for this theater are not currently available. Sorry about that.");
		}
		m_viewPager.getAdapter().notifyDataSetChanged();

		if (scrollToDate){
			m_viewPager.setCurrentItem(m_selectedDatePos);
		}

		// Every page's list is first invalidated and then told its data changed, through the
		// shared observer set.
		notifyListInvalidated();
		notifyListChanged();

		// The strip is rebuilt from scratch, so no tile is activated until updateHeaderBar marks
		// the one for the current page.
		setupShowtimeDateView();
		updateHeaderBar(m_viewPager.getCurrentItem());
	}

	/**
	 * Works only when a tile exists at the position and is not already activated. It scrolls the
	 * strip by that tile's width toward the move (left when going back, right when going forward),
	 * deactivates the previously selected tile and records the new position. For example, going
	 * from day 2 to day 3 scrolls right by tile 3's width, and a jump from 0 to 4 also scrolls by
	 * one tile width.
	 */
	private void updateHeaderBar(int position){
		if(m_viewGroup != null && m_viewGroup.getChildAt(position) != null && !m_viewGroup.getChildAt(position).isActivated()){
			m_viewGroup.getChildAt(position).setActivated(true);

			if(m_selectedDatePos != position){
				if(m_selectedDatePos > position){
					mHScrollView.smoothScrollBy(-m_viewGroup.getChildAt(position).getWidth(), 0);
				} else {
					mHScrollView.smoothScrollBy(m_viewGroup.getChildAt(position).getWidth(), 0);
				}

				m_viewGroup.getChildAt(m_selectedDatePos).setActivated(false);
				m_selectedDatePos = position;
			}
		}
	}

	private void setupShowtimeDateView(){
		m_viewGroup = (ViewGroup) findViewById(R.id.showtime_date_content);
		mHScrollView = (HorizontalScrollView) findViewById(R.id.showtime_date_horizontal_scrollvew);
		m_viewGroup.removeAllViews();
		// A null result or null day array leaves the strip empty. The first tile reads "TODAY",
		// the others show the uppercase weekday from pattern EEE, and every tile also shows the
		// uppercase month (MMM) and the day number (d).
		for(int i = 0; m_result != null && m_result.theaterDays != null && i < m_result.theaterDays.length; i++){
			ShowTimeDateGridItem dateView = new ShowTimeDateGridItem(this);
			if(i == 0){
				dateView.setDay("TODAY");
			} else {
				dateView.setDay(UIUtil.formatDate(m_result.theaterDays[i].day, "EEE").toUpperCase());
			}

			dateView.setMonth(UIUtil.formatDate(m_result.theaterDays[i].day, "MMM").toUpperCase());
			dateView.setDate(UIUtil.formatDate(m_result.theaterDays[i].day, "d"));

			// The tag holds the day index that onClick passes to onClickShowtimeDate, and the
			// shared id is what routes the click there.
			dateView.setTag(i);
			dateView.setId(R.id.griditem_showtime_date);
			dateView.setOnClickListener(this);
			m_viewGroup.addView(dateView);
		}
	}

	// //////////////////////////////////////////////////////////////
	// /// ViewPager OnPageChangeListener
	// //////////////////////////////////////////////////////////////

	@Override
	public void onPageScrollStateChanged(int state) {
		// Once a drag starts, the pager asks its parents not to intercept touch events, so the
		// horizontal swipe stays with the pager.
		if (state == ViewPager.SCROLL_STATE_DRAGGING){
			ViewPager pager = m_viewPager;
			pager.requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the date strip in step whether the page changed by a swipe or through a tile tap.
		updateHeaderBar(position);
	}

	// //////////////////////////////////////////////////////////////
	// /// ListView Observer
	// //////////////////////////////////////////////////////////////

	private void notifyListChanged(){
		for (DataSetObserver observer : m_listObservers){
			observer.onChanged();
		}
	}

	private void notifyListInvalidated(){
		for (DataSetObserver observer : m_listObservers){
			observer.onInvalidated();
		}
	}

	// //////////////////////////////////////////////////////////////
	// /// Implementation
	// //////////////////////////////////////////////////////////////

	/**
	 * Description: Creates rows of showtime items, as many per row as fit the screen width
	 * Parameter 1: Layout which contains the showtimes
	 * Parameter 2: The movie to get the showtimes from
	 */
	private void createShowTimes(View v, Movie currentMovie){
		// Decides how many time buttons fit per row and adds one row per group. Starting from the
		// screen width, it subtracts the system navigation bar height in landscape when that
		// dimension exists, then subtracts convertDp(40), and divides by convertDp(76) per item.
		// For example, if the width is 1080 and the two conversions give 120 and 228, then (1080 -
		// 120) / 228 = 4 per row, so ten showtimes make rows [0,4), [4,8) and [8,10).
		Showtime[] showTimes = currentMovie.showtimes;

		DisplayMetrics metrics = m_context.getResources().getDisplayMetrics();
		int layoutWidth = metrics.widthPixels;
		Configuration configuration = getResources().getConfiguration();
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
			Resources myResources = m_context.getResources();
			int resourceId = myResources.getIdentifier("navigation_bar_height", "dimen", "android");
			if (resourceId > 0) {
				layoutWidth -= myResources.getDimensionPixelSize(resourceId);
			}
		}

		int shadingAndPadding = ViewUtil.convertDp(40, m_context);
		layoutWidth -= shadingAndPadding;

		int tableRowPadding = 0;
		layoutWidth -= tableRowPadding;


		int dpWidthOfGrid = ViewUtil.convertDp(76, m_context);
		int numItemsInRow = layoutWidth / dpWidthOfGrid;


		ViewGroup showTimesRoot = (ViewGroup)v.findViewById(R.id.showtimes_times_time);
		// The row may be recycled, so old button rows are removed before new ones are added.
		showTimesRoot.removeAllViews();

		for (int showTimeIdx  = 0; showTimeIdx < showTimes.length; showTimeIdx = showTimeIdx + numItemsInRow) {
			int startPos = showTimeIdx;
			int endPos = startPos + numItemsInRow;
			// The last row is cut off at the array length, so it may hold fewer items than the
			// others.
			if (endPos > showTimes.length){
				endPos = showTimes.length;
			}

			ViewGroup showTimesRow = createTimeRow(currentMovie, startPos, endPos);
			showTimesRoot.addView(showTimesRow);
		}

		showTimesRoot.setVisibility(View.VISIBLE);
	}


	/**
	 * Builds one horizontal row for showtimes startPos up to endPos, exclusive, with convertDp(4)
	 * of padding on each side.
	 */
	private ViewGroup createTimeRow(Movie movie, int startPos, int endPos){
		Showtime[] showtimes = movie.showtimes;

		int rightPadding = ViewUtil.convertDp(4, m_context);
		int leftPadding = rightPadding;
		LinearLayout showTimesRow = new LinearLayout(m_context);
		showTimesRow.setBaselineAligned(false);
		showTimesRow.setPadding(leftPadding, 0, rightPadding, 0);


		// Read once, so every time in the row is compared with the same moment.
		long currentDate= System.currentTimeMillis();
		for(int currentShowtime = startPos; currentShowtime < endPos; currentShowtime++){
			// one showtime item per position in the row
			ShowTimeTimeGridItem item = new ShowTimeTimeGridItem(m_context);
			Button showTimeButton = item.getTime();

			item.setTime(UIUtil.formatDate(showtimes[currentShowtime].dateTime, "hh:mmaa"));

			if (movie.ticketAffiliates != null && movie.ticketAffiliates.length > 0 && movie.ticketAffiliates[0] != null){
				// The purchase link is the first ticket affiliate's purchaseUri, then "+", the
				// time in pattern kk:mm, and "&a=" with the fandango_affiliate_id string; when
				// there are no affiliates the button gets no tag.
				String url = movie.ticketAffiliates[0].purchaseUri + "+" + UIUtil.formatDate(showtimes[currentShowtime].dateTime, "kk:mm") + "&a=" + getString(R.string.fandango_affiliate_id);
				showTimeButton.setTag(url);
			}

			// Past times are activated and greyed with #FFCCCCCC and get no listener; future times
			// get a listener only if they carry a link.
			if (showtimes[currentShowtime].dateTime.getTime() < currentDate){
				showTimeButton.setActivated(true);
				item.setTextColor("#FFCCCCCC");
			} else if (showTimeButton.getTag() != null) {
				showTimeButton.setOnClickListener(this);
			}

			showTimesRow.addView(item);
		}

		return showTimesRow;

	}

	// //////////////////////////////////////////////////////////////
	// /// ADMS
	// //////////////////////////////////////////////////////////////

	private void logShowTimeDateClick(){
		Bundle b = new Bundle();
		// Tile taps are logged as a YPCST click with linkType 132; onClickShowtimeDate only calls
		// this when the day actually changes.
		b.putString("linkType", "132");
		Log.ypcstClick(this, b);
	}

	private void logShowTimeTimeClick(){
		// Sends an ADMS click with the fixed 1279 id and the MIP_showtimes name, adding business
		// click events when a business is set, then records a YPCST ad click with the same id.
		Bundle b = new Bundle();
		b.putString("prop6", "1279");
		b.putString("eVar6", "1279");
		b.putString("prop8", "MIP_showtimes");
		b.putString("eVar8", "MIP_showtimes");
		if (m_business != null) {
			String clickEvents = LogUtil.getClickEvents(m_business);
			b.putString("events", clickEvents);
		}
		Log.admsClick(this, b);

		String bppId = "1279" ;
		YPCST ypcst = new YPCST(this);
		ypcst.adClick(bppId, m_business);
	}

	/**
	 * Sends two events: an ADMS page view carrying the heading code (prop62), "free" or
	 * "advertiser" depending on whether listingType equals "free" ignoring case (prop61), and a
	 * category chosen by ticketing (prop60); then a YPCST impression with moi 8, the matching
	 * product name and the business. m_business and its impression must be non-null here, since
	 * both are read before the later null check.
	 */
	private void logPageView() {
		Bundle b = new Bundle();
		b.putString("pageName", "MIP_showtimes");

		String homeTabCategory = m_business.impression.headingCode;
		if (homeTabCategory != null)
			b.putString("prop62", homeTabCategory);

		String ypListingType = m_business.listingType;
		if (ypListingType != null){
			if (ypListingType.equalsIgnoreCase("free")) {
				b.putString("prop61", "free");
			} else {
				b.putString("prop61", "advertiser");

			}
		}

		StringBuilder category = new StringBuilder();
		StringBuilder cstProdfuct = new StringBuilder();

		if (m_ticketingEnabled){
			category.append("showtimes-tickets");
			cstProdfuct.append("Showtimes & Tickets");
		} else {
			category.append("showtimes");
			cstProdfuct.append("Showtimes");
		}

		b.putString("prop60", category.toString());
		Log.admsPageView(this, b);
		b = new Bundle();
		b.putString("moi", "8");
		b.putString("pf", cstProdfuct.toString());

		if (m_business != null) {
			b.putParcelable("business", m_business);
		}

		Log.ypcstImpression(this, b);
	}
}
