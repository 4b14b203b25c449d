package com.pelnonix.android.ypmobile.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class PopupScreenBase extends RelativeLayout {

	private View m_popupView;
	private OnPopupRemovedListener m_listener;
	private Rect m_rect = new Rect();


	public PopupScreenBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Hosts the popup shown in this layout until a tap outside it hides it and tells the listener. */
	public void setPopup(View popupView, OnPopupRemovedListener listener) {
		m_popupView = popupView;
		m_listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only the initial press is checked, so a gesture that starts inside the popup is never
		// cut off midway.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && m_popupView != null) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			getGlobalVisibleRect(m_rect);
			// Global coordinates are shifted by this layout's top so they match the event's local
			// coordinates. Only the vertical offset is removed.
			int offset = m_rect.top;

			m_popupView.getGlobalVisibleRect(m_rect);
			m_rect.offset(0, -offset);
			// remove the popup if the user clicks outside
			if (!m_rect.contains(x, y)) {
				m_popupView.setVisibility(View.GONE);
				m_popupView = null;
				if (m_listener != null) {
					m_listener.onPopupRemoved();
				}
				// Consuming the outside tap keeps it from reaching the views underneath.
				return true;
			} else {
				if (m_listener != null) {
					m_listener.onPopupTouched();
				}
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// consume all touch events
		return true;
	}

	public interface OnPopupRemovedListener {
        void onPopupRemoved();
        void onPopupTouched();
	}

}
