/*
 * Shows a business's menu as a scrolling list, plus buttons to book a table, order online or book
 * an appointment. The Business comes in with the launching intent, and the screen closes at once
 * when it has no menu. MenuListAdapter flattens the menu into rows in a fixed order: an optional
 * header with the standalone items, then a header and items for each non-empty section, then one
 * attribution row. getCount, getItemViewType and getView each walk that same order, so a change to
 * one must be made in all three. Action buttons and attribution links open web views with URLs
 * from the business, and ADMS and YPCST logging calls record clicks and page views.
 */
package com.pelnonix.android.ypmobile.bpp;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessActions;
import com.pelnonix.android.ypmobile.data.BusinessFeatures;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.MenuItem;
import com.pelnonix.android.ypmobile.data.MenuItemPrice;
import com.pelnonix.android.ypmobile.data.MenuSection;
import com.pelnonix.android.ypmobile.data.YPUserAction;
import com.pelnonix.android.ypmobile.enums.ToolbarLogScreen;
import com.pelnonix.android.ypmobile.intent.WebViewIntent;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.util.ImageLoadingUtil;
import com.pelnonix.android.ypmobile.util.LogUtil;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class BPPMenuActivity extends YPContainerActivity implements View.OnClickListener
{
	/**
	 * The menu list view; it and the adapter are created in onCreate only after the business is
	 * known to have a menu.
	 */
	private ListView m_listView;
	private MenuListAdapter m_listAdapter;
	private Business m_business;

	/**
	 * The one observer the list view registers through the adapter; it stays null until setAdapter
	 * runs and after the list unregisters.
	 */
	private DataSetObserver m_listObserver;
	/**
	 * Page name sent in ADMS page-view and click bundles; onCreate switches it to the service or
	 * product name where those apply.
	 */
	private String m_pageName = "MIP_menu";


	// ================================================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Every list row, toolbar subtitle and action URL on this screen is read from this
		// Business.
		m_business = getIntent().getParcelableExtra("business");

		// With no menu there are no rows to build, so the activity cancels before setting a
		// layout, which also skips logging and toolbar setup.
		if (! m_business.hasMenu ||
			m_business.menu == null)
		{
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		// Services are tested before products, so a business with both is logged under the service
		// page name; onResume uses the same order.
		if (UIUtil.hasServices(m_business))
		{
			m_pageName = "MIP_service_menu";
		}
		else if(UIUtil.hasProducts(m_business))
		{
			m_pageName = "MIP_product_menu";
		}

		setContentView(R.layout.activity_menu);

		m_listAdapter = new MenuListAdapter();
		m_listView = (ListView)findViewById(R.id.menu_list);
		// Attaching the adapter makes the ListView register its DataSetObserver, which fills
		// m_listObserver through registerDataSetObserver.
		m_listView.setAdapter(m_listAdapter);

		BusinessFeatures features = m_business.features;
		if (features != null)
		{
			BusinessActions actions = features.actions;
			// The action container is shown only when at least one action is enabled; each button
			// is then shown and wired to onClick on its own flag.
			if (actions.reservations || actions.orderOnline || actions.hasScheduling)
			{
				View menu_actions = findViewById(R.id.menu_actions);
				menu_actions.setVisibility(View.VISIBLE);

				if (m_business.features.actions.reservations)
				{
					View bookTable = findViewById(R.id.menu_booktable);
					bookTable.setVisibility(View.VISIBLE);
					bookTable.setOnClickListener(this);
				}

				if (m_business.features.actions.orderOnline)
				{
					View orderOnline = findViewById(R.id.menu_orderonline);
					orderOnline.setVisibility(View.VISIBLE);
					orderOnline.setOnClickListener(this);
				}

				if (m_business.features.actions.hasScheduling)
				{
					View scheduling = findViewById(R.id.menu_appointment_layout);
					scheduling.setVisibility(View.VISIBLE);
					scheduling.setOnClickListener(this);
				}

			}
		}

		// Both calls go to the list's observer so it re-reads the count and rebuilds its rows;
		// they do nothing if no observer is registered.
		notifyListChanged();
		notifyListInvalidated();

		// savedInstanceState is null only on a fresh launch, so recreating the activity, for
		// example after rotation, does not log a second impression.
		if (savedInstanceState == null)
		{
			logMenuImpression();
		}
		setUpToolbar();
	}

	// ================================================================================================
	@Override
	protected void onResume()
	{
		super.onResume();

		// A page view is sent on every resume, including a return from one of the web views this
		// screen opens.
		if (UIUtil.hasServices(m_business))
		{
			LocalyticsLogging.getInstance().eventPageView(getString(R.string.bpp_service_menu_pagename));
		}
		else if(UIUtil.hasProducts(m_business))
		{
			LocalyticsLogging.getInstance().eventPageView(getString(R.string.bpp_product_menu_pagename));
		}
		else
		{
			LocalyticsLogging.getInstance().eventPageView(getString(R.string.bpp_menu_pagename));
		}

		// Clears the toolbar's own title on each resume; the heading comes from the view that
		// setUpToolbar adds.
		getActionBarToolbar().setTitle(null);
	}

	// ================================================================================================
	private void setUpToolbar()
	{
		ViewGroup toolbarActionBar = getActionBarToolbar();
		// The custom toolbar view is inflated with no parent and is attached to the action bar
		// toolbar only at the end of this method.
		View toolbar = getLayoutInflater().inflate(R.layout.toolbar_actionbar, null);
		enableToolbarSearchBackButton(toolbar);
		resizeNavigationButton(toolbar.findViewById(R.id.nav_cancel));

		reformToolbarTitle(getString(R.string.menu), toolbar, true);

		// Tags the toolbar with its log screen so toolbar actions can be logged against the
		// business menu screen.
		toolbarActionBar.setTag(R.id.toolbar_log_screen_enum, ToolbarLogScreen.MIP_BUSINESS_MENU);

		// When a menu category is set, reformToolbarTitle is called a second time with it, after
		// the generic menu title.
		String subtitle = m_business.menuCategory;
		if(subtitle != null)
		{
			reformToolbarTitle(subtitle, toolbar, true);
		}

		toolbarActionBar.addView(toolbar);
	}

	// ================================================================================================
	@Override
	public void onClick(View v)
	{
		// Each branch opens a WebViewIntent with a title and a URL from the business; only
		// book-table and order-online log the click first.
		switch (v.getId())
		{

			case R.id.menu_appointment_layout:
				WebViewIntent wv = new WebViewIntent(this);
				wv.setTitle(getString(R.string.book_appointment_one_line));
				wv.setUrl(m_business.features.actions.schedulingURL);
				startActivity(wv);
				break;
			case R.id.menu_booktable:
				logBookTableClick();
				WebViewIntent intentBookTable = new WebViewIntent(this);
				intentBookTable.setTitle("Book a Table");
				intentBookTable.setUrl(m_business.features.actions.reservationURL);
				startActivity(intentBookTable);
				Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionBookedTable, true, false);
				break;
			// Logo and text share one branch; populateAttribution attaches their listeners only
			// when the landing URL is non-empty.
			case R.id.menu_attribution_logo:
			case R.id.menu_attribution_text:
				onClickProvider();
				break;
			case R.id.menu_orderonline:
				logOrderOnlineClick();
				WebViewIntent tableIntent = new WebViewIntent(this);
				tableIntent.setTitle("Order Online");
				tableIntent.setUrl(m_business.features.actions.orderOnlineURL);
				startActivity(tableIntent);
				break;
			default:
				break;
		}
	}

	// ================================================================================================
	private void onClickProvider()
	{
		WebViewIntent wv = new WebViewIntent(this);
		wv.setTitle("Menu Attribution");
		wv.setUrl(m_business.menuAttribution.landingUrl);
		startActivity(wv);
	}

	// ================================================================================================
	private void notifyListChanged()
	{
		// Null-checked because an observer exists only while the list view is registered with the
		// adapter.
		if (m_listObserver != null)
			m_listObserver.onChanged();
	}

	// ================================================================================================
	private void notifyListInvalidated()
	{
		if (m_listObserver != null)
			m_listObserver.onInvalidated();
	}

	//================================================================================================
	private void logBookTableClick()
	{
		// ADMS
		Bundle admsBundle = new Bundle();
		// The same link code, 84, goes into prop6, eVar6 and the YPCST linkType for the book-table
		// click.
		admsBundle.putString("prop6", "84");
		admsBundle.putString("eVar6", "84");
		admsBundle.putString("prop8", m_pageName);
		admsBundle.putString("eVar8", m_pageName);
		admsBundle.putString("events", LogUtil.getClickEvents(m_business));
		Log.admsClick(this, admsBundle);

		// YPCST
		Bundle ypcstClickBundle = new Bundle();
		ypcstClickBundle.putString("linkType", "84");
		ypcstClickBundle.putParcelable("business", m_business);
		Log.ypcstClick(this, ypcstClickBundle);
	}

	//================================================================================================
	private void logOrderOnlineClick()
	{
		// ADMS
		Bundle admsBundle = new Bundle();
		// Order-online clicks follow the book-table layout but use link code 523.
		admsBundle.putString("prop6", "523");
		admsBundle.putString("eVar6", "523");
		admsBundle.putString("prop8", m_pageName);
		admsBundle.putString("eVar8", m_pageName);
		admsBundle.putString("events", LogUtil.getClickEvents(m_business));
		Log.admsClick(this, admsBundle);

		// YPCST
		Bundle ypcstClickBundle = new Bundle();
		ypcstClickBundle.putString("linkType", "523");
		ypcstClickBundle.putParcelable("business", m_business);
		Log.ypcstClick(this, ypcstClickBundle);
	}

	//================================================================================================
	private void logMenuImpression()
	{
		// Builds a comma-joined list of the enabled actions; with both enabled prop60 is
		// "reservation,grubhub", with only reservations it is "reservation".
		StringBuilder prop60sb = new StringBuilder();
		StringBuilder evar60sb = new StringBuilder();

		if (m_business.features != null && m_business.features.actions.reservations)
		{
			prop60sb.append("reservation");
			evar60sb.append("booktable");
		}

		if (m_business.features != null && m_business.features.actions.orderOnline)
		{
			// The comma is added only when a reservation entry already precedes this one.
			if (prop60sb.length() > 0)
			{
				prop60sb.append(",");
				evar60sb.append(",");
			}
			prop60sb.append("grubhub");
			evar60sb.append("grub_hub");
		}

		Bundle aBundle = new Bundle();
		aBundle.putString("pageName", m_pageName);
		// prop60 is left out entirely when neither action is enabled.
		if (prop60sb.length() > 0)
			aBundle.putString("prop60", prop60sb.toString());
		Log.admsPageView(this, aBundle);
	}

	// ================================================================================================
	private class MenuListAdapter implements ListAdapter
	{
		public boolean areAllItemsEnabled()
		{
			return true;
		}

		/**
		 * Example: 2 standalone items and sections with 3, 0 and 1 items give 1 + (1+2) + (1+3) +
		 * (1+1) = 10 rows. The attribution row is always counted, even when the business has no
		 * attribution.
		 */
		public int getCount()
		{
			int count = 1;	// attribution

			// count standalone items
			if (m_business.menu.items != null &&
				m_business.menu.items.length > 0)
			{
				count += 1;			// header
				count += m_business.menu.items.length;
			}

			// count section items
			if (m_business.menu.sections != null &&
				m_business.menu.sections.length > 0)
			{
				for (int i = 0; i < m_business.menu.sections.length; ++i)
				{
					MenuSection section = m_business.menu.sections[i];
					MenuItem[] items = section.items;

					// An empty section adds no rows at all, not even a header; getItemViewType and
					// getView skip it the same way.
					if (items.length > 0)
					{
						count += 1;			// header
						count += items.length;
					}
				}
			}

			return count;
		}

		// ================================================================================================
		public Object getItem(int iDex)
		{
			// No row objects are exposed; every row is built straight from the business in
			// getView, and all ids are 0.
			return null;
		}

		// ================================================================================================
		public long getItemId(int i)
		{
			return 0;
		}

		// ================================================================================================
		public int getItemViewType(int pos)
		{
			// Returns 0 for a header, 1 for a menu item and 2 for the attribution row. With the
			// 10-row example, pos 4 becomes 1 after the standalone block and is an item in the
			// first section. Pos 9 becomes 6, then 2, skips the empty section, is not below 2 in
			// the last section, and falls through to 2.
			if (m_business.menu.items != null &&
				m_business.menu.items.length > 0)
			{
				// The block covers the header at offset 0 and the items at offsets 1 to length;
				// past it, pos is shifted to be relative to the first section.
				if (pos < 1 + m_business.menu.items.length + 0)
				{
					if (pos == 0)
						return 0;
					return 1;
				}
				else
					pos -= (1 + m_business.menu.items.length);
			}

			if (m_business.menu.sections != null &&
				m_business.menu.sections.length > 0)
			{
				for (int i = 0; i < m_business.menu.sections.length; ++i)
				{
					MenuSection section = m_business.menu.sections[i];
					MenuItem[] items = section.items;

					if (items.length > 0)
					{
						if (pos < 1 + items.length)
						{
							if (pos == 0)
								return 0;
							return 1;
						}
						else
							pos -= (1 + items.length);
					}
				}
			}
			return 2;
		}

		public int getViewTypeCount()
		{
			// Must match the three values getItemViewType returns, because the list recycles views
			// by type.
			return 3;
		}

		public boolean hasStableIds()
		{
			return false;
		}

		// ================================================================================================
		public boolean isEmpty()
		{
			// getCount is always at least 1 for the attribution row, so this never reports empty.
			return getCount() == 0;
		}

		// ================================================================================================
		public void registerDataSetObserver(DataSetObserver dataSetObserver)
		{
			// Only the latest observer is kept, and unregistering clears it whatever observer is
			// passed in.
			m_listObserver = dataSetObserver;
		}

		// ================================================================================================
		public void unregisterDataSetObserver(DataSetObserver dataSetObserver)
		{
			m_listObserver = null;
		}

		// ================================================================================================
		public boolean isEnabled(int position)
		{
			// The attribution row cannot be selected as a list item; its logo and text take clicks
			// through their own listeners.
			return (getItemViewType(position) != 2);
		}

		// ================================================================================================
		private View populateMenuHeaderItem(View v, String title)
		{
			// A recycled view is reused only if it is a LinearLayout holding the header text;
			// otherwise a fresh header layout is inflated.
			if (v == null ||
				! (v instanceof LinearLayout) ||
				v.findViewById(R.id.menu_header) == null)
			{
				LayoutInflater inflater = LayoutInflater.from(BPPMenuActivity.this);
				v = inflater.inflate(R.layout.listitem_menu_header, null);
			}

			TextView tv = (TextView)v.findViewById(R.id.menu_header);
			tv.setText(title);

			return v;
		}

		// ================================================================================================
		private View populateMenuListItem(View v, MenuItem item)
		{
			if (v == null ||
				! (v instanceof LinearLayout) ||
				v.findViewById(R.id.menu_item_name) == null)
			{
				LayoutInflater inflater = LayoutInflater.from(BPPMenuActivity.this);
				v = inflater.inflate(R.layout.listitem_menu, null);
			}

			// Visibility is reset on every call because a recycled row may carry the previous
			// item's state. The spacer returns only when both a name and a description are shown.
			View spacer = v.findViewById(R.id.menu_item_spacer);
			spacer.setVisibility(View.GONE);

			boolean sawValue = false;

			// name
			TextView tv = (TextView)v.findViewById(R.id.menu_item_name);
			if (item.title != null &&
				item.title.length() > 0)
			{
				tv.setText(item.title);
				tv.setVisibility(View.VISIBLE);

				sawValue = true;
			}
			else
				tv.setVisibility(View.GONE);

			// price
			tv = (TextView)v.findViewById(R.id.menu_item_price);
			tv.setVisibility(View.GONE);
			MenuItemPrice[] prices = item.prices;
			if (prices != null &&
				prices.length > 0)
			{
				// Only the first price with a non-empty amount is shown; for amounts "", "9.99"
				// and "12" the row shows 9.99.
				for (MenuItemPrice price : prices)
				{
					if (price.amount != null &&
						price.amount.length() > 0)
					{
						tv.setText(price.amount);
						tv.setVisibility(View.VISIBLE);
						break;
					}
				}
			}

			// desc
			tv = (TextView)v.findViewById(R.id.menu_item_desc);
			if (item.desc!= null &&
				item.desc.length() > 0)
			{
				if (sawValue)
					spacer.setVisibility(View.VISIBLE);
				tv.setText(item.desc);
				tv.setVisibility(View.VISIBLE);
			}
			else
				tv.setVisibility(View.GONE);

			return v;
		}

		// ================================================================================================
		private View populateAttribution(View v)
		{
			if (v == null ||
				! (v instanceof LinearLayout) ||
				v.findViewById(R.id.menu_attribution_logo) == null)
			{
				LayoutInflater inflater = LayoutInflater.from(BPPMenuActivity.this);
				v = inflater.inflate(R.layout.listitem_menu_attribution, null);
			}

			// Without attribution the row is hidden but still counted by getCount.
			if (m_business.menuAttribution != null)
			{
				ImageView iv = (ImageView)v.findViewById(R.id.menu_attribution_logo);
				TextView tv = (TextView)v.findViewById(R.id.menu_attribution_text);
				if (m_business.menuAttribution.logo != null &&
					m_business.menuAttribution.logo.length() > 0)
				{
					TextView mProvidedBy = (TextView) v.findViewById(R.id.menu_provided_by);
					// A menu category of "Dinner" gives "Dinner Provided By"; with no category the
					// label is just "Provided By".
					mProvidedBy.setText((m_business.menuCategory != null ? m_business.menuCategory + " " : "") + "Provided By");

					ImageLoadingUtil.getInstance().setGlideImageLoading(getApplicationContext(), m_business.menuAttribution.logo, iv);
					iv.setVisibility(View.VISIBLE);
					// The logo is clickable only when a landing URL exists; the click reaches
					// onClickProvider through onClick.
					if (m_business.menuAttribution.landingUrl != null &&
						m_business.menuAttribution.landingUrl.length() > 0)
					{
						iv.setOnClickListener(BPPMenuActivity.this);
					}
					tv.setVisibility(View.GONE);
				}
				else if (m_business.menuAttribution.text != null &&
						 m_business.menuAttribution.text.length() > 0)
				{
					// Text attribution is used only when there is no logo, and the other view is
					// hidden so the row shows one or the other.
					tv.setText(m_business.menuAttribution.text);
					tv.setVisibility(View.VISIBLE);
					if (m_business.menuAttribution.landingUrl != null &&
						m_business.menuAttribution.landingUrl.length() > 0)
					{
						tv.setOnClickListener(BPPMenuActivity.this);
					}
					iv.setVisibility(View.GONE);
				}
				else
				{
					iv.setVisibility(View.GONE);
					tv.setVisibility(View.GONE);
				}

				tv = (TextView)v.findViewById(R.id.menu_attribution_disclaimer);
				if (m_business.menuAttribution.disclaimer != null &&
					m_business.menuAttribution.disclaimer.length() > 0)
				{
					// The disclaimer is parsed as HTML after a bold prefix, so any markup in it is
					// rendered as well.
					tv.setText(Html.fromHtml("<b>Disclaimer:</b> " + m_business.menuAttribution.disclaimer));
					tv.setVisibility(View.VISIBLE);
				}
				else
				{
					tv.setVisibility(View.GONE);
				}
			}
			else
				v.setVisibility(View.GONE);

			return v;
		}

		// ================================================================================================
		public View getView(int pos, View v, ViewGroup parent)
		{
			// Uses the same walk as getItemViewType; items sit at pos - 1 because the header takes
			// offset 0 of each block.
			if (m_business.menu.items != null &&
				m_business.menu.items.length > 0)
			{
				if (pos < 1 + m_business.menu.items.length + 0)
				{
					if (pos == 0)
					{
						// The standalone block's header falls back to "Menu" when the menu has no
						// title.
						String title = "Menu";
						if (m_business.menu.title != null)
							title = m_business.menu.title;
						return populateMenuHeaderItem(v, title);
					}
					else
						return populateMenuListItem(v, m_business.menu.items[pos - 1]);
				}
				else
					pos -= (1 + m_business.menu.items.length);
			}

			if (m_business.menu.sections != null &&
				m_business.menu.sections.length > 0)
			{
				for (int i = 0; i < m_business.menu.sections.length; ++i)
				{
					MenuSection section = m_business.menu.sections[i];
					MenuItem[] items = section.items;

					if (items.length > 0)
					{
						if (pos < 1 + items.length)
						{
							if (pos == 0)
							{
								return populateMenuHeaderItem(v, section.title);
							}
							else
								return populateMenuListItem(v, items[pos - 1]);
						}
						else
							pos -= (1 + items.length);
					}
				}
			}

			// the remaining row is the attribution
			return populateAttribution(v);
		}
	}
}
