/*
 * Swipeable row for one saved note, with the note card in front and an options layout behind it.
 * setData fills the note text and a formatted timestamp from a BusinessNote. setNoteText turns web
 * addresses, email addresses and phone numbers in the text into links. setPendingSpinner shows or
 * hides a progress view.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.text.util.Linkify;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.BusinessNote;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class NotesListItem extends SwipeOptionsView
{
	public NotesListItem(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		View note = FrameLayout.inflate(context, R.layout.listitem_note, null);
		View options = FrameLayout.inflate(context, R.layout.listitem_note_options, null);
		setSwipeView(note);
		setOptionsView(options);
		ViewUtil.adjustTextViewMargins(this);
	}

	/**
	 * Returns the note card view, not a text field.
	 */
	public View getNoteField()
	{
		return findViewById(R.id.note_card);
	}

	public void setData(BusinessNote data)
	{
		setNoteText(data.notes);
		setTimestampText(UIUtil.formatNotesTimestamp(data.timestamp));
	}

	public void setNoteText(String note)
	{
		TextView text = (TextView)findViewById(R.id.note_text);
		text.setText(note);
		// Linkify scans the text just set, so it must run after setText; each call to setNoteText
		// links the new text again.
		Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
	}

	public void setTimestampText(String timestamp)
	{
		((TextView)findViewById(R.id.note_timestamp)).setText(timestamp);
	}

	public void setPendingSpinner(boolean pending)
	{
		// GONE hides the spinner without keeping its space.
		findViewById(R.id.note_spinner).setVisibility(pending ? VISIBLE : GONE);
	}
}
