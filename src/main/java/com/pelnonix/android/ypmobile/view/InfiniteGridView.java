/*
 * Extends a grid so that, while more data may follow, an extra last cell shows a loading spinner,
 * and reaching that cell asks a listener for more items. setAdapter wraps the caller's adapter in
 * MyAdapter, which adds the cell unless m_end is set. The view is its own scroll listener and
 * passes events on to any listener given through setOnScrollListener. m_ready starts false and is
 * cleared on each request, so onInfiniteScrolled fires only after ready() and at most once per
 * call; the caller calls ready() after each page and end() when nothing remains. onDraw also sets
 * the grid's height to fit every row whenever the item count changes.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.pelnonix.android.util.ViewUtil;

public class InfiniteGridView extends GridView implements AbsListView.OnScrollListener
{
	public interface OnInfiniteScrollListener
	{
		public void onInfiniteScrolled(InfiniteGridView listview);
	}

	public InfiniteGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	@SuppressWarnings("deprecation")
	private void init(Context context)
	{
		super.setOnScrollListener(this);
	}

	/**
	 * Item count at the last resize; the height is recomputed only when the count differs from it.
	 */
	private int m_oldCount;

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(getCount() > 0 && getCount() != m_oldCount)
		{
			// Row height is the first child's height plus 10dp of spacing, so every row is taken
			// to be as tall as the first.
			final int rowHeight = getChildAt(0).getHeight()+ViewUtil.convertDp(10, getContext());
			m_oldCount = getCount();

			ViewGroup.LayoutParams layout = getLayoutParams();

			if(m_oldCount > getNumColumns())
			{
				// Rows are rounded up. For example, 7 cells in 3 columns give 7/3 = 2 plus 1 for
				// the remainder, so 3 rows times rowHeight. The count includes the spinner cell
				// while m_end is false.
				layout.height = ((m_oldCount/getNumColumns()) + (m_oldCount % getNumColumns() > 0 ? 1 : 0)) * rowHeight;
			}
			else
			{
				// One row or less still gets a full row's height.
				layout.height = rowHeight;
			}

			layout.height += ViewUtil.convertDp(16, getContext());



			// Setting the layout params again makes the grid lay itself out at the new height.
			setLayoutParams(layout);
		}
		super.onDraw(canvas);
	}

	private OnInfiniteScrollListener m_listener;
	private OnScrollListener m_scrollListener;

	/**
	 * m_ready is set by ready() and cleared when a request fires. m_end means no more data: it
	 * removes the spinner cell and stops requests.
	 */
	private boolean m_ready;
	private boolean m_end;

	/**
	 * Re-arms loading. If end() had been called, it clears the flag and notifies, so the spinner
	 * cell comes back.
	 */
	public void ready()
	{
		m_ready = true;
		if(m_end)
		{
			m_end = false;
			notifySpinnerChanged();
		}
	}

	/**
	 * Notifies only when the flag actually changes, so repeated calls cause no extra refresh.
	 */
	public void end()
	{
		if(!m_end)
		{
			m_end = true;
			notifySpinnerChanged();
		}
	}

	/**
	 * Fires the wrapper's own observable, so the grid re-reads getCount after m_end changes even
	 * though the wrapped data did not change. It does nothing if the adapter is not a MyAdapter.
	 */
	private void notifySpinnerChanged()
	{
		ListAdapter adapter = getAdapter();
		if(adapter instanceof MyAdapter)
		{
			((MyAdapter) adapter).m_observable.notifyChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		// Every adapter passed in is wrapped, so getAdapter returns the wrapper rather than the
		// caller's adapter.
		super.setAdapter(new MyAdapter(adapter));
	}

	@Override
	public void setOnScrollListener(OnScrollListener l)
	{
		// The listener is stored rather than installed, because this view must stay the registered
		// scroll listener for infinite loading to work.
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

		// A total of 0 or 1 means there are no real items beside the spinner cell, so nothing is
		// requested.
		if(totalItemCount <= 1)
		{
			return;
		}

		// Fires only once the last cell is on screen. For example, first 10 plus 6 visible equals
		// a total of 16, so it goes on; with a total of 20 it returns.
		if(firstVisibleItem + visibleItemCount < totalItemCount)
		{
			return;
		}

		if(!m_ready)
		{
			return;
		}

		// Cleared before calling the listener, so scroll events during the load cannot request
		// again until ready().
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
	 * Builds a new view on each call: an indeterminate spinner, centred in a frame with 16dp of
	 * padding above and below.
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
	 * Adapter that passes positions below the wrapped count through, and maps the one extra
	 * position to the spinner cell.
	 */
	private class MyAdapter implements ListAdapter
	{
		private final ListAdapter m_adapter;
		private final DataSetObservable m_observable = new DataSetObservable();

		public MyAdapter(ListAdapter adapter)
		{
			m_adapter = adapter;
		}

		@Override
		public int getCount()
		{
			// For example, 20 wrapped items with m_end false give 21.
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
			// The spinner's type is one past the wrapped adapter's last type. If the wrapped
			// adapter has types 0 and 1, the spinner is type 2, and getViewTypeCount reserves it
			// with +1.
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
			// Empty only when there are no items and loading has ended, because otherwise the
			// spinner cell counts.
			return m_adapter.isEmpty() && m_end;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer)
		{
			// Observers are registered with both, so they hear wrapped data changes and spinner
			// toggles alike.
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
