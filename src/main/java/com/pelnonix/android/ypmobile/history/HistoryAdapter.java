/*
 * Backs the history list with the businesses array of a MyHistoryActivitiesResult, reporting zero
 * rows until a result with a non-null array has been added. Each page added is merged into the
 * held result. Each row is a MyHistoryBusinessItem that, whenever it is bound, is filled with its
 * business, given the swipe listener and reset to closed, so a recycled row does not stay swiped
 * open.
 */
package com.pelnonix.android.ypmobile.history;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnonix.android.ypmobile.data.MyHistoryActivitiesResult;
import com.pelnonix.android.ypmobile.data.MyHistoryBusiness;
import com.pelnonix.android.ypmobile.view.MyHistoryBusinessItem;
import com.pelnonix.android.ypmobile.view.SwipeOptionsView;

public class HistoryAdapter extends BaseAdapter {

    private Context mContext;
    private SwipeOptionsView.OnSwipeListener mListener;
    /**
     * Holds every row shown; each call to addHistoryBusinesses replaces it rather than editing it
     * in place.
     */
    private MyHistoryActivitiesResult m_businesses;
    private View.OnClickListener mClickListener;

    public HistoryAdapter(Context context, SwipeOptionsView.OnSwipeListener listener, View.OnClickListener onClickListener) {
        this.mContext = context;
        this.mListener = listener;
        this.mClickListener = onClickListener;
    }

    /**
     * Only swaps the held result; the caller must call notifyDataSetChanged afterwards for the
     * list to redraw.
     */
    public void addHistoryBusinesses(MyHistoryActivitiesResult mbusinesses) {
        // append history businesses to latest loaded history businesses
        if(m_businesses != null && m_businesses.businesses != null && m_businesses.businesses.length > 0) {
            // The new page is passed first and the held result second, and the merged result
            // replaces the held one.
            m_businesses = MyHistoryActivitiesResult.concatenateListings(mbusinesses, m_businesses);
        }
        else {
            // With no rows held yet, the new page is kept as given rather than merged.
            m_businesses = mbusinesses;
        }
    }

    @Override
    public int getCount() {
        if (m_businesses != null && m_businesses.businesses != null) {
            return m_businesses.businesses.length;
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        // Positions at or past the count give null, which the activity's onItemClick checks for.
        if (i < getCount() && m_businesses != null && m_businesses.businesses != null)
            return m_businesses.businesses[i];
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Stays null when no rows are loaded; getCount is 0 in that case.
        View result = null;

        if (m_businesses != null && m_businesses.businesses != null) {
            result = getViewBusinesses(position, convertView, parent);
        }

        return result;
    }

    private View getViewBusinesses(int position, View convertView, ViewGroup parent) {
        MyHistoryBusinessItem businessItem;
        if (convertView == null) {
            // The position is given only to a new row's constructor; a recycled row keeps the
            // position it was built with.
            businessItem = new MyHistoryBusinessItem(mContext, mClickListener, position);
            convertView = businessItem;
        }

        if (m_businesses.businesses != null) {
            businessItem = (MyHistoryBusinessItem) convertView;
            businessItem.setData(m_businesses.businesses[position]);
            businessItem.setOnSwipeListener(mListener);
            // Closes any swipe options left open on a recycled row before it shows another
            // business.
            businessItem.resetSwipedOpen();
        }

        return convertView;
    }



}
