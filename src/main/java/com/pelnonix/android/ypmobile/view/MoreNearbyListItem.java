/*
 * Row view that inflates its layout into itself with a list-item background, and offers setters
 * for its text and for showing or hiding its arrow image. Each setter looks its child up by id on
 * every call.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.androidtablet.ypmobile.R;

public class MoreNearbyListItem extends RelativeLayout
{
	public MoreNearbyListItem(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		inflate(context, R.layout.listitem_morenearby, this);
		setBackgroundResource(R.drawable.bg_quicksearch_listitem);
	}

	private TextView getText()
	{
		return (TextView) findViewById(R.id.morenearby_text);
	}

	private ImageView getArrow()
	{
		return (ImageView) findViewById(R.id.morenearby_arrow);
	}

	public void setText(CharSequence text)
	{
		getText().setText(text);
	}

	public void setArrowVisible(boolean visible)
	{
		// GONE rather than INVISIBLE, so the hidden arrow takes no layout space.
		getArrow().setVisibility(visible ? VISIBLE : GONE);
	}
}
