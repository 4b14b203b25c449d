/*
 * Extends a list so that, while more data may follow, a last row shows a loading spinner and
 * scrolling to it asks a listener for the next page. setAdapter wraps the caller's adapter in
 * MyAdapter and keeps the wrapper in m_wrapper so end() can notify through it. The view is its own
 * scroll listener and passes events on to any listener given through setOnScrollListener.
 * onInfiniteScrolled fires only after ready() has been called and at most once per call, so the
 * caller calls ready() after each page and end() when no data remains.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pelnonix.android.util.ViewUtil;

public class InfiniteListView extends ListView implements AbsListView.OnScrollListener
{
	public interface OnInfiniteScrollListener
	{
		public void onInfiniteScrolled(InfiniteListView listview);
	}

	public InfiniteListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	@SuppressWarnings("deprecation")
	private void init(Context context)
	{
		super.setOnScrollListener(this);
		setFooterDividersEnabled(false);
	}

	private OnInfiniteScrollListener m_listener;
	private OnScrollListener m_scrollListener;

	private boolean m_ready;
	private boolean m_end;
	private MyAdapter m_wrapper;

	/**
	 * Clears m_end without notifying, so the spinner row is counted again only when the list next
	 * re-reads the adapter, such as after the wrapped adapter reports a change.
	 */
	public void ready()
	{
		m_ready = true;
		m_end = false;
	}

	/**
	 * Notifies through the wrapper on every call, so the list drops the spinner row; before any
	 * adapter is set, only the flag changes.
	 */
	public void end()
	{
		m_end = true;
		if(m_wrapper != null)
		{
			m_wrapper.notifyChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		m_wrapper = new MyAdapter(adapter);
		super.setAdapter(m_wrapper);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l)
	{
		// Stored rather than installed, because this view must remain the registered scroll
		// listener.
		m_scrollListener = l;
	}

	public void setOnInfiniteScrollListener(OnInfiniteScrollListener l)
	{
		m_listener = l;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if(m_scrollListener != null)
		{
			m_scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		if(m_end)
		{
			return;
		}

		// A total of 1 or less is at most the spinner row, so there is nothing to page from.
		if(totalItemCount <= 1)
		{
			return;
		}

		// Fires only when the last row is visible. For example, 5 + 8 = 13 against a total of 13
		// goes on, and against 30 it returns.
		if(firstVisibleItem + visibleItemCount < totalItemCount)
		{
			return;
		}

		if(!m_ready)
		{
			return;
		}

		// Cleared before the callback so that later scroll events during the load don't request
		// again.
		m_ready = false;

		if(m_listener != null)
		{
			m_listener.onInfiniteScrolled(this);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if(m_scrollListener != null)
		{
			m_scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * Builds a new spinner view on every call, centred with 16dp of vertical padding.
	 */
	private View createLoadingSpinner()
	{
		ProgressBar spinner = new ProgressBar(getContext());
		spinner.setIndeterminate(true);

		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(0, 0);
		layout.width = FrameLayout.LayoutParams.WRAP_CONTENT;
		layout.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		layout.gravity = Gravity.CENTER;

		final int margin = ViewUtil.convertDp(16, getContext());

		FrameLayout container = new FrameLayout(getContext());
		container.setPadding(0, margin, 0, margin);
		container.addView(spinner, layout);

		return container;
	}

	/**
	 * Wrapper whose positions past the wrapped count, one when m_end is false, are the spinner
	 * row.
	 */
	private class MyAdapter implements ListAdapter
	{
		private final ListAdapter m_adapter;
		private final DataSetObservable m_observable = new DataSetObservable();

		public MyAdapter(ListAdapter adapter)
		{
			m_adapter = adapter;
		}

		/**
		 * Fires only the wrapper's own observers, which is enough for the list to re-read getCount
		 * after m_end changes.
		 */
		private void notifyChanged()
		{
			m_observable.notifyChanged();
		}

		@Override
		public int getCount()
		{
			return m_adapter.getCount() + (m_end ? 0 : 1);
		}

		@Override
		public Object getItem(int position)
		{
			return (position >= m_adapter.getCount()) ? null : m_adapter.getItem(position);
		}

		@Override
		public long getItemId(int position)
		{
			return (position >= m_adapter.getCount()) ? 0 : m_adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds()
		{
			return m_adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position)
		{
			// The spinner gets type index equal to the wrapped type count, the extra slot that
			// getViewTypeCount adds.
			return (position >= m_adapter.getCount()) ? m_adapter.getViewTypeCount() : m_adapter.getItemViewType(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			return (position >= m_adapter.getCount()) ? createLoadingSpinner() : m_adapter.getView(position, convertView, parent);
		}

		@Override
		public int getViewTypeCount()
		{
			return m_adapter.getViewTypeCount() + 1;
		}

		@Override
		public boolean isEmpty()
		{
			// Not empty while the spinner row is present, even if the wrapped adapter has no
			// items.
			return m_adapter.isEmpty() && m_end;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer)
		{
			// Observers are registered with both sources so they hear wrapped changes and spinner
			// changes.
			m_adapter.registerDataSetObserver(observer);
			m_observable.registerObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer)
		{
			m_adapter.unregisterDataSetObserver(observer);
			m_observable.unregisterObserver(observer);
		}

		@Override
		public boolean areAllItemsEnabled()
		{
			return m_adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position)
		{
			return (position >= m_adapter.getCount()) ? true : m_adapter.isEnabled(position);
		}
	}
}
