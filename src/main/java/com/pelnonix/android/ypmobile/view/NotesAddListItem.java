/*
 * Row for writing a new note. It inflates its layout, watches the text field to show how many
 * characters remain against a 2500 limit, and on touch keeps ancestors from taking the gesture
 * from the field. Accessors return the field and the delete button, looked up by id on each call.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class NotesAddListItem extends RelativeLayout implements TextWatcher, View.OnTouchListener
{
	public NotesAddListItem(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		inflate(context, R.layout.listitem_note_add, this);
		// Adds 4dp of padding above and below the row.
		int padding = ViewUtil.convertDp(4, context);
		setPadding(0, padding, 0, padding);
		ViewUtil.adjustTextViewMargins(this);
		
		EditText field = (EditText)findViewById(R.id.note_add_field);
		field.addTextChangedListener(this);
		field.setOnTouchListener(this);
	}

	public EditText getNoteField()
	{
		return (EditText) findViewById(R.id.note_add_field);
	}

	public ImageButton getDeleteButton()
	{
		return (ImageButton) findViewById(R.id.note_add_delete);
	}

	public boolean onTouch(View v, MotionEvent event)
	{
		// On ACTION_DOWN the parent is asked not to intercept the rest of the gesture, and the
		// request passes up through its ancestors.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			((ViewGroup) v.getParent()).requestDisallowInterceptTouchEvent(true);
		}
		// Returns false so the field still handles the touch itself.
		return false;
	}

	/**
	 * Used only for the counter text; nothing here limits input.
	 */
	private static final int NOTE_MAX_LENGTH = 2500;
	
	/**
	 * Updates the counter after every edit. For example, 2480 characters show "Remaining
	 * characters: 20".
	 */
	@Override
	public void afterTextChanged(Editable s)
	{
		((TextView)findViewById(R.id.note_add_count)).setText("Remaining characters: " + (NOTE_MAX_LENGTH - s.length()));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// nothing to do
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// nothing to do
	}
}
