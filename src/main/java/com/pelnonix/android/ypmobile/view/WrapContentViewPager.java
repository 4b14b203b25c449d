/*
 * A ViewPager whose height follows its content. Until a page position is given, it takes the
 * tallest child's height. After shrinkPageToContent, one child decides the height, and for current
 * items 0 and 1 that child is checked by tag.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class WrapContentViewPager extends ViewPager
{

	private int m_currentPagePosition = -1;

	public WrapContentViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		try
		{
			int measuredHeight = 0;
			// -1 means no position has been set, so every child is measured.
			if (m_currentPagePosition != -1)
			{
				View child = getChildAt(m_currentPagePosition);
				if (getCurrentItem() == 0 && child != null)
				{
					// For item 0, a child without either first-page tag is replaced by the next
					// index, wrapping with modulo; e.g. position 2 of 3 children gives index 0.
					if (child.getTag() != "YPREVIEW"
							&& child.getTag() != "USRREVIEW")
					{
						child = getChildAt((m_currentPagePosition + 1)
								% getChildCount());
					}
				} else if (getCurrentItem() == 1 && child != null)
				{
					if (child.getTag() != "TAREVIEW"
							&& child.getTag() != "USERIMAGE")
					{
						child = getChildAt((m_currentPagePosition + 1)
								% getChildCount());
					}
				}
				if (child != null)
				{
					// An unspecified height spec yields the child's natural height.
					child.measure(widthMeasureSpec,
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					measuredHeight = child.getMeasuredHeight();
				}
			} else
			{
				for (int i = 0; i < getChildCount(); i++)
				{
					View child = getChildAt(i);
					child.measure(widthMeasureSpec,
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					int h = child.getMeasuredHeight();
					if (h > measuredHeight)
					{
						measuredHeight = h;
					}
				}
			}
			// Forces the pager to exactly the chosen height.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight,
					MeasureSpec.EXACTLY);
		} catch (Exception e)
		{
			// On any failure the original height spec is passed through unchanged.
			e.printStackTrace();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void shrinkPageToContent(int currentPagePosition)
	{
		m_currentPagePosition = currentPagePosition;
		// Triggers a new measure pass so onMeasure uses the new position.
		requestLayout();
	}
}
