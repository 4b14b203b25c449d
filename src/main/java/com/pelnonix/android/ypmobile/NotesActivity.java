/*
 * Shows, adds, edits and deletes the notes of one business, which arrives as the "business" intent
 * extra, and it also serves as the adapter, click, focus, text and swipe listener for the note
 * list. The shared notes session (Data.notesSession()) is the hub. The runTask* request methods
 * write fetched notes and pending add, edit and delete markers into it. onSessionChanged reacts by
 * rebuilding m_list (task 1) or by notifying the single registered DataSetObserver, and
 * getItemViewType then picks one of seven row kinds from m_list plus those markers. AnimationStore
 * measures off-screen rows to animate row heights, and logPageView and logClick send page and
 * click analytics keyed by per-page request ids.
 */
package com.pelnonix.android.ypmobile;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pelnonix.android.task.DialogTask;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessNote;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Session;
import com.pelnonix.android.ypmobile.data.YPUserAction;
import com.pelnonix.android.ypmobile.data.session.NotesSession;
import com.pelnonix.android.ypmobile.dialog.DeleteNoteDialog;
import com.pelnonix.android.ypmobile.dialog.MyBookAddBusinessNoteDialog;
import com.pelnonix.android.ypmobile.dialog.RemoveNoteDialog;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.log.YPCST;
import com.pelnonix.android.ypmobile.task.favorite.MyBookBusinessesAddTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookNotesAddTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookNotesDeleteTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookNotesGetTask;
import com.pelnonix.android.ypmobile.util.LogUtil;
import com.pelnonix.android.ypmobile.view.NotesAddListItem;
import com.pelnonix.android.ypmobile.view.NotesListItem;
import com.pelnonix.android.ypmobile.view.SwipeOptionsView;
import com.pelnonix.androidtablet.ypmobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

/**
 * Every numbered task passed to execBG, execUI or execUIDelayed comes back through runTask, which
 * routes it by number to one of the runTask* methods below.
 */
public class NotesActivity extends YPContainerActivity
		implements View.OnClickListener, View.OnFocusChangeListener,
				   Session.Listener, TextWatcher, SwipeOptionsView.OnSwipeListener {

	/** for resuming the state */
	private static final String SIS_ADDING_NEW = "addingNew";
	/**
	 * Bundle key for the notes list, saved as a Parcelable array of BusinessNote and rebuilt into
	 * m_list in onCreate.
	 */
	private static final String SIS_NOTES_LIST = "notesList";
	private static final String SIS_EDITING_INDEX = "editingIndex";
	private static final String SIS_CURRENT_TEXT = "currentText";
	private static final String SIS_REQUEST_FINISHED = "requestFinished";
	private static final String SIS_ALLOW_ANIMATE_SWIPE = "allowAnimateSwipe";
	private static final String SIS_LIST_PAGE_VIEW_SENT = "listPageViewSent";
	private static final String SIS_YPCST_LIST_REQUEST_ID = "ypcstListRequestId";
	private static final String SIS_YPCST_ADD_REQUEST_ID = "ypcstAddRequestId";
	private static final String SIS_YPCST_EDIT_REQUEST_ID = "ypcstEditRequestId";
	private static final String SIS_YPCST_LAST_PAGE_SENT = "ypcstLastPageSent";
	private static final String SIS_YPCST_IMPRESSION_SENT = "ypcstImpressionSent";

	/**
	 * Read from the intent in onCreate. Its name fills the header, and runTaskAddToMybook updates
	 * its MyBook fields.
	 */
	private Business m_business;
	/**
	 * Text of the add or edit field being typed. afterTextChanged and onFocusChange keep it
	 * current, so each rebind in getViewAdd or getViewEditing puts back what was typed.
	 */
	private String m_currentText;
	/**
	 * True while the add row is in edit mode. It makes getItemViewType return type 0 for position
	 * 0.
	 */
	private boolean m_addingNew;
	/**
	 * Index into m_list, not an adapter position, of the note being edited; -1 means no note is
	 * being edited. runTaskNotesUpdate finds it again by timestamp after each reload.
	 */
	private int m_editingIndex = -1;
	/**
	 * False until the first "notes" session change. While false, getCount adds a trailing loading
	 * row.
	 */
	private boolean m_requestFinished;
	private boolean m_allowAnimateSwipe;
	/**
	 * The only observer this adapter keeps. Each state change in this class calls onChanged on it
	 * so the ListView asks for its rows again.
	 */
	private DataSetObserver m_observer;

	/**
	 * The list's adapter, handing every call to this activity's adapter methods. The activity
	 * is not a ListAdapter itself: Adapter.getAutofillOptions clashes with Context's.
	 */
	private final ListAdapter m_adapter = new ListAdapter() {
		public boolean areAllItemsEnabled() { return NotesActivity.this.areAllItemsEnabled(); }
		public boolean isEnabled(int position) { return NotesActivity.this.isEnabled(position); }
		public void registerDataSetObserver(DataSetObserver observer) { NotesActivity.this.registerDataSetObserver(observer); }
		public void unregisterDataSetObserver(DataSetObserver observer) { NotesActivity.this.unregisterDataSetObserver(observer); }
		public int getCount() { return NotesActivity.this.getCount(); }
		public Object getItem(int position) { return NotesActivity.this.getItem(position); }
		public long getItemId(int position) { return NotesActivity.this.getItemId(position); }
		public boolean hasStableIds() { return NotesActivity.this.hasStableIds(); }
		public View getView(int position, View view, ViewGroup parent) { return NotesActivity.this.getView(position, view, parent); }
		public int getItemViewType(int position) { return NotesActivity.this.getItemViewType(position); }
		public int getViewTypeCount() { return NotesActivity.this.getViewTypeCount(); }
		public boolean isEmpty() { return NotesActivity.this.isEmpty(); }
	};
	/**
	 * Holds the dialog task of runTaskShowAddToMybookDialog, which returns OK or a cancel result
	 * from execute.
	 */
	private DialogTask m_dialogTask;
	/**
	 * The business's position in the list of the screen that opened this one; it is passed to
	 * every YPBroadcast call.
	 */
	private int mBusinessPosition;
	
	private Toolbar mToolbar;
	/**
	 * Read only by onPrepareOptionsMenu to colour the Save item. onClickSave does its own empty
	 * check.
	 */
	private boolean mSaveButtonEnabled;
	/**
	 * Localised titles loaded in onCreate. mToolbarTitle picks which one setupToolbar shows.
	 */
	private String mAddANote, mEditNote, mToolbarTitle;
	
	/**
	 * Made visible when Save is pressed with no text. enableSaveButton hides it again as soon as
	 * text is entered.
	 */
	private TextView mErrorView;

	/**
	 * Analytics client. setRequestId must be called before each request, linkClick or adClick call
	 * to tie the event to its page.
	 */
	private final YPCST m_ypcst = new YPCST(this);
	/**
	 * Analytics state, saved in the bundle so a recreated activity does not resend a list page
	 * view or the impression.
	 */
	private boolean m_listPageViewSent;
	private String m_ypcstListRequestId;
	private String m_ypcstAddRequestId;
	private String m_ypcstEditRequestId;
	private String m_ypcstLastPageSent;
	private boolean m_ypcstImpressionSent;

	/**
	 * Local copy of the session's notes, in session order. runTaskNotesUpdate clears and refills
	 * it.
	 */
	private final List<BusinessNote> m_list = new ArrayList<BusinessNote>();
	
	/**
	 * Height animations for the add row and for one edited note. getView* methods pick them up
	 * while they are still running.
	 */
	private final AnimationStore m_animations = new AnimationStore();
	/**
	 * One shared field row, created lazily and handed out for both the add row and the editing
	 * row, so the same EditText keeps focus and its listeners across rebinds.
	 */
	private NotesAddListItem m_notesAddListItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The session listener is registered before any request starts, so the "notes" change from
		// task 0 reaches onSessionChanged.
		super.onCreate(savedInstanceState);
		
		Data.notesSession().addListener(this);
		
		// Restores the edit state and the analytics flags from before recreation. Focus goes back
		// to the edit row after 300 ms if that row exists then.
		if (savedInstanceState != null) {
			m_addingNew = savedInstanceState.getBoolean(SIS_ADDING_NEW);
			m_editingIndex = savedInstanceState.getInt(SIS_EDITING_INDEX);
			m_currentText = savedInstanceState.getString(SIS_CURRENT_TEXT);
			m_requestFinished = savedInstanceState.getBoolean(SIS_REQUEST_FINISHED);
			m_allowAnimateSwipe = savedInstanceState.getBoolean(SIS_ALLOW_ANIMATE_SWIPE);
			m_listPageViewSent = savedInstanceState.getBoolean(SIS_LIST_PAGE_VIEW_SENT);
			m_ypcstListRequestId = savedInstanceState.getString(SIS_YPCST_LIST_REQUEST_ID);
			m_ypcstAddRequestId = savedInstanceState.getString(SIS_YPCST_ADD_REQUEST_ID);
			m_ypcstEditRequestId = savedInstanceState.getString(SIS_YPCST_EDIT_REQUEST_ID);
			m_ypcstLastPageSent = savedInstanceState.getString(SIS_YPCST_LAST_PAGE_SENT);
			m_ypcstImpressionSent = savedInstanceState.getBoolean(SIS_YPCST_IMPRESSION_SENT);
			// A null array, such as from a bundle saved before any notes were set, leaves m_list
			// empty.
			Parcelable[] savedNotes = savedInstanceState.getParcelableArray(SIS_NOTES_LIST);
			if (savedNotes != null) {
				for (Parcelable savedNote : savedNotes) {
					m_list.add((BusinessNote) savedNote);
				}
			}

			requestFocusOnEditField();
		}
		
		Intent intent = getIntent();
		mAddANote = getResources().getString(R.string.add_a_note);
		mEditNote = getResources().getString(R.string.edit_a_note);
		m_business = intent.getParcelableExtra("business");
		// "existing" says whether the business already has notes, "addNew" opens the add row at
		// once, "editNote" picks the edit title, and "itemPosition" feeds mBusinessPosition.
		boolean isExist = intent.getBooleanExtra("existing", false);
		boolean addNew = intent.getBooleanExtra("addNew", false);
		boolean editNote = intent.getBooleanExtra("editNote", false);
		mBusinessPosition = intent.getIntExtra("itemPosition", 0);
		
		// An early result so that backing out still reports whether notes exist. onSessionChanged
		// sets it again once the server answers.
		setResult(isExist ? RESULT_OK : RESULT_CANCELED);
		
		setContentView(R.layout.activity_notes);
		mErrorView = (TextView) findViewById(R.id.add_notes_error);
		
		View rootView = getWindow().getDecorView();
		mToolbarTitle = editNote ? mEditNote : mAddANote;
		// Attaches the logging click listener to every view in the window's tree at this point.
		// Rows built later by getView are not part of it.
		ViewUtil.addOnClickListeners(rootView, LogClickListener.get(this));

		TextView businessName = (TextView) findViewById(R.id.notes_business);
		businessName.setText(m_business.name);

		// After recreation with a finished request, the list is rebuilt from the session (task 1)
		// rather than fetched again. This replaces the restored m_list with the session's current
		// notes.
		if (savedInstanceState != null && m_requestFinished) {
			// refresh the list from the notes session
			execUI(1);
		}
		
		ListView listView = (ListView) findViewById(R.id.notes_list);
		listView.setItemsCanFocus(true);
		listView.setAdapter(m_adapter);
		
		// A recreated activity keeps its restored mode and request state, so the add-mode setup,
		// the fetch and the list page view below run only on a fresh start.
		if (savedInstanceState != null) {
			// do not reset anything
			setupToolbar();
			return;
		}

		// Goes straight into add mode for a business with no notes or when "addNew" asks for it.
		// The add field is focused after 300 ms.
		if (!isExist || addNew) {
			m_addingNew = true;
			requestFocusOnAddField();
		}

		m_allowAnimateSwipe = isExist;

		// request the notes from the server
		execBG(0);
		// log the page view
		logPageView("list");
		// Task 0 fetches the notes and stores them in the session; the list fills in when
		// onSessionChanged sees the "notes" key.
		setupToolbar();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Inflates the custom action bar with a 10 dp left margin on nav_cancel, which this activity
	 * handles as Cancel. Save is wired to onClick, and invalidateOptionsMenu makes
	 * onPrepareOptionsMenu apply the enabled or disabled colour.
	 */
	private void setupToolbar() {
		
		// initialize toolbar
		mToolbar = getActionBarToolbar();

		View actionBar = getLayoutInflater().inflate(
				R.layout.toolbar_actionbar, null);
		enableToolbarSearchBackButton(actionBar);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) actionBar
				.findViewById(R.id.nav_cancel).getLayoutParams();
		layoutParams.leftMargin = ViewUtil.convertDp(10, this);
		actionBar.findViewById(R.id.nav_cancel).setLayoutParams(layoutParams);
		actionBar.findViewById(R.id.nav_cancel).setOnClickListener(this);
		reformToolbarTitle(mToolbarTitle, actionBar, false);
		mToolbar.addView(actionBar);

		showDualActionToolBarItem(R.id.toolbar_right_menu_item, getResources()
				.getString(R.string.save), this);
		showToolbarDefaultItems(false);
		invalidateOptionsMenu();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Only the colour of the Save item changes: white when text is present, the hint colour
		// when it is not.
		if (mToolbar != null) {
			if (mSaveButtonEnabled)
				setDualActionToolBarItemColor(R.id.toolbar_right_menu_item,
						android.R.color.white);
			else
				setDualActionToolBarItemColor(R.id.toolbar_right_menu_item,
						R.color.common_hint_text_color);

		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case R.id.menu_item_primary:
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Writes the same keys that onCreate reads back, plus the notes list via
		// saveNoteListState.
		super.onSaveInstanceState(outState);
		outState.putBoolean(SIS_ADDING_NEW, m_addingNew);
		outState.putInt(SIS_EDITING_INDEX, m_editingIndex);
		outState.putString(SIS_CURRENT_TEXT, m_currentText);
		outState.putBoolean(SIS_REQUEST_FINISHED, m_requestFinished);
		outState.putBoolean(SIS_ALLOW_ANIMATE_SWIPE, m_allowAnimateSwipe);
		outState.putBoolean(SIS_LIST_PAGE_VIEW_SENT, m_listPageViewSent);
		outState.putString(SIS_YPCST_LIST_REQUEST_ID, m_ypcstListRequestId);
		outState.putString(SIS_YPCST_ADD_REQUEST_ID, m_ypcstAddRequestId);
		outState.putString(SIS_YPCST_EDIT_REQUEST_ID, m_ypcstEditRequestId);
		outState.putString(SIS_YPCST_LAST_PAGE_SENT, m_ypcstLastPageSent);
		outState.putBoolean(SIS_YPCST_IMPRESSION_SENT, m_ypcstImpressionSent);
		saveNoteListState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removing the listener first keeps the session from calling back into a destroyed
		// activity.
		Data.notesSession().removeListener(this); // stop receiving session change notifications

		// clear the session if the user has finished the activity
		if (isFinishing()) {
			Data.notesSession().clear();
		}
	}


	/**
	 * The 300 ms delay gives the ListView time to lay out the row before task 2 looks it up by id.
	 * If the row is still missing, task 2 does nothing.
	 */
	private void requestFocusOnAddField() {
		execUIDelayed(300, 2, R.id.notes_add_listitem);
	}

	private void requestFocusOnEditField() {
		execUIDelayed(300, 2, R.id.notes_edit_listitem);
	}

	/**
	 * Editing ends the whole screen: finishing the activity is how Save, Cancel and a confirmed
	 * edit-delete leave.
	 */
	private void leaveEditingMode() {
		finish();
	}

	/**
	 * Empty or null text disables Save. Any text, even spaces, enables it and hides the error
	 * line. In both cases the menu is redrawn.
	 */
	private void enableSaveButton(String text) {
		if (TextUtils.isEmpty(text)) 
			mSaveButtonEnabled = false;
		else {
			mSaveButtonEnabled=true;
			if (mErrorView.getVisibility()==View.VISIBLE)
				mErrorView.setVisibility(View.GONE);
		}
		
		invalidateOptionsMenu();
	}

	/**
	 * The add row occupies adapter position 0 while the user is typing a new note and also while a
	 * saved add waits for the server.
	 */
	private boolean isAddNoteCellActive() {
		return m_addingNew || Data.notesSession().getPendingAddNote() != null;
	}
	/**
	 * position is already an index into m_list. Pending edits are keyed by the note's timestamp as
	 * a string.
	 */
	private boolean isEditNoteCellActive(int position) {
		if (m_editingIndex == position) {
			return true;
		} else {
			BusinessNote note = m_list.get(position);
			String key = String.valueOf(note.timestamp);
			return Data.notesSession().getPendingEditNote(key) != null;
		}
	}
	/**
	 * A note whose deletion is in flight is shown as a spinner row (type 4) until the session
	 * clears its marker.
	 */
	private boolean isDeleteNoteCellActive(int position) {
		BusinessNote note = m_list.get(position);
		String key = String.valueOf(note.timestamp);
		return Data.notesSession().isPendingDeleteNote(key);
	}

	private void saveNoteListState(Bundle bundle) {
		// An array of exactly m_list.size() is filled in place by toArray.
		Parcelable[] parcelables = new Parcelable[m_list.size()];
		m_list.toArray(parcelables);
		bundle.putParcelableArray(SIS_NOTES_LIST, parcelables);
	}

	/**
	 * Each play* method only records an animation in AnimationStore. It runs when getView next
	 * binds the matching row.
	 */
	private void playAddStartAnimation() {
		m_animations.setAddExpand();
	}
	private void playAddDoneAnimation(String text) {
		m_animations.setAddShrink(text);
	}
	private void playEditStartAnimation(int editingIndex) {
		BusinessNote note = m_list.get(editingIndex);
		m_animations.setEditExpand(note);
	}
	private void playEditDoneAnimation(int editingIndex, String text) {
		BusinessNote note = m_list.get(editingIndex);
		m_animations.setEditShrink(note, text);
	}

	/**
	 * A null string counts as equal to an empty field. Callers use this to skip setText, and so
	 * skip moving the caret, when the field already shows the text.
	 */
	private static boolean isEditTextEquals(EditText text, String other) {
		if (other == null) {
			return text.length() == 0;
		}
		else {
			return other.equals(text.getText().toString());
		}
	}

	/**
	 * Only rows the ListView currently has as children are checked. Off-screen rows are closed by
	 * getViewExisting when they are rebound.
	 */
	private void closeOtherSwipeViews(View sourceView) {
		ListView listView = (ListView) findViewById(R.id.notes_list);
		int childCount = listView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = listView.getChildAt(i);
			if (view != sourceView && view instanceof SwipeOptionsView) {
				// this is a swipe options view, so close it because some other was swiped open
				SwipeOptionsView optionsView = (SwipeOptionsView) view;
				if (optionsView.isOptionsOpen()) {
					optionsView.setOptionsOpen(false, true);
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// Every listener set with this in the toolbar and in getView arrives here and is routed by
		// view id.
		switch (view.getId()) {
			case R.id.nav_cancel:
				onClickCancel(view);
				break;
			case R.id.note_add_delete:
				onClickEditDelete(view);
				break;
			case R.id.note_button_delete:
				onClickDelete(view);
				break;
			case R.id.note_card:
				onClickNote(view);
				break;
			case R.id.toolbar_right_menu_item:
				onClickSave(view);
				break;
		}
	}
	private void onClickCancel(View view) {
		finish();
	}
	/**
	 * Rejects the save only when the text is empty; "   " passes that check, trims to "" and
	 * returns without showing the error. When adding, it marks a pending add and starts task 3;
	 * when editing, it marks a pending edit for the note's timestamp and starts task 5. It then
	 * finishes the activity.
	 */
	private void onClickSave(View view) {		
		if (TextUtils.isEmpty(m_currentText)) {			
			mErrorView.setVisibility(View.VISIBLE);
			return;
		}
		String noteText = m_currentText.trim();
		if (noteText.length() == 0) {
			return;
		}
		if (m_addingNew) {
			Data.notesSession().setPendingAddNote(noteText);
			execBG(3, noteText);
			playAddDoneAnimation(noteText);
		}
		else if (m_editingIndex != -1) {
			BusinessNote note = m_list.get(m_editingIndex);
			String key = String.valueOf(note.timestamp);
			Data.notesSession().setPendingEditNote(key, noteText);
			execBG(5, noteText, note);
			playEditDoneAnimation(m_editingIndex, noteText);
		}
		leaveEditingMode();
	}
	/* starts editing the clicked note */
	private void onClickNote(View view) {
		// Only one note can be in edit mode at a time, and never while the add row is being typed.
		if (m_addingNew || m_editingIndex != -1) {
			// do not support editing multiple notes at the same time
			return;
		}
		mToolbarTitle = mEditNote;
		// The tag is the very object getViewExisting took from m_list, so indexOf finds its index.
		BusinessNote note = (BusinessNote) view.getTag();
		m_editingIndex = m_list.indexOf(note);
		m_currentText = note.notes;
		playEditStartAnimation(m_editingIndex);
		requestFocusOnEditField();
		if (m_observer != null) {
			// Notifying the observer rebinds the tapped row as type 2, the editable field that
			// requestFocusOnEditField then focuses.
			m_observer.onChanged();
		}
		logClick(1);
	}
	private void onClickDelete(View view) {
		BusinessNote note = (BusinessNote) view.getTag();
		// The delete button sits two levels below its NotesListItem row, which is a
		// SwipeOptionsView. The row's options are closed before the delete starts.
		View listItem = (View) view.getParent().getParent();
		SwipeOptionsView swipeView = (SwipeOptionsView) listItem;
		swipeView.setOptionsOpen(false, true);
		// Task 6 with log type 2 and no third argument, so the RemoveNoteDialog confirmation is
		// shown first.
		execBG(6, note, 2);
		mToolbarTitle = mAddANote;
		if (m_observer != null) {
			m_observer.onChanged();
		}
	}
	private void onClickEditDelete(View view) {
		BusinessNote note = (BusinessNote) view.getTag();
		mToolbarTitle = mAddANote;
		// Task 7 asks through DeleteNoteDialog and, on OK, deletes the note without asking again.
		execBG(7, note);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Focus changes matter only in add or edit mode. The field's tag, "add" or "edit" from
		// getViewAdd or getViewEditing, picks the title and the page view to log. The current text
		// is then read so that Save matches the field.
		if (hasFocus) {
			if (!m_addingNew && m_editingIndex == -1) {
				return;
			}
			String type = (String) view.getTag();
			
			if (mToolbar != null) {
				View title = mToolbar.findViewById(R.id.toolbar_center_title_item);
				if ("add".equals(type)) {
					((TextView)title).setText(mAddANote);
					logPageView("add");
				} else if ("edit".equals(type)) {
					((TextView)title).setText(mEditNote);
					logPageView("edit");
				}
				
				
				EditText edittext = (EditText)view;
				m_currentText = edittext.getText().toString();
				enableSaveButton(m_currentText);
			}
		}
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Nothing to do
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Nothing to do
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Runs on every keystroke, so m_currentText always holds the field's text for the next
		// rebind and for onClickSave.
		m_currentText = s.toString();
		enableSaveButton(m_currentText);
	}
	
	@Override
	public void onSwipeOptions(View view,boolean visible) {
		// Opening one row's swipe options closes any other visible row that is open, so at most
		// one is open at a time.
		if (visible) {
			closeOtherSwipeViews(view);
		}
	}

	@Override
	public void onSwipeCall(View view) {
		// Nothing to do
	}

	@Override
	public void onSwipeDismiss(View view) {
		// Nothing to do
	}

	@Override
	public void runTask(int task, Object... params) {
		switch (task) {
			case 0: runTaskNotesRequest(params); break;
			case 1: runTaskNotesUpdate(params); break;
			case 2: runTaskRequestFocus(params); break;
			case 3: runTaskAddRequest(params); break;
			case 5: runTaskEditRequest(params); break;
			case 6: runTaskDeleteRequest(params); break;
			case 7: runTaskEditDeleteRequest(params); break;
			case 8: runTaskLeaveEditingMode(params); break;
			case 9: runTaskSendClickLog(params); break;
			case 10:runTaskScrollToFirstPosition(params);break;
			case 11:runTaskShowAddToMybookDialog(params);break;
			case 12:runTaskAddToMybook(params);break;
			case 13:runTaskAddNote(params);break;
		}
	}

	// TASKS


	private void runTaskAddNote(Object[] params) {
		// Scrolls to the top (task 10 with 0) and asks to focus the add field. It stops there if
		// the add row is already shown. Otherwise it drops any edit in progress, switches to add
		// mode, starts the expand animation and logs click type 0.
		execUI(10, 0);
		requestFocusOnAddField();
		if (isAddNoteCellActive())
			return;
		if (m_editingIndex != -1) {
			m_editingIndex = -1;
			m_currentText = null;
		}
		m_addingNew = true;
		playAddStartAnimation();
		if (m_observer != null) {
			m_observer.onChanged();
		}
		logClick(0);

	}

	/**
	 * Adds the business to MyBook, then copies the collections from the server's reply into
	 * m_business and marks it as in MyBook before broadcasting. Any failure is only printed, so
	 * m_business is left unchanged.
	 */
	private void runTaskAddToMybook(Object[] params) {
		try {
			MyBookBusinessesAddTask addTask = new MyBookBusinessesAddTask(this);
			addTask.setBusiness(m_business);
			Business updatedBusiness = Business.parse(addTask.execute());
			m_business.inMyBook = true;
			m_business.collections = updatedBusiness.collections;

			YPBroadcast.myBookBusinessAdded(this, m_business, mBusinessPosition);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Only an OK result from the dialog goes on. Then task 12 adds the business to MyBook and task
	 * 13 opens the add row; both get the same params.
	 */
	private void runTaskShowAddToMybookDialog(Object[] params) {
		try {
			int result;
			m_dialogTask = new DialogTask(this);
			m_dialogTask.setDialog(MyBookAddBusinessNoteDialog.class);
			result = m_dialogTask.execute();

			if (result != RESULT_OK) {
				return;
			}

			execBG(12, params);
			execUI(13, params);//execute add note task
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * params[0] false means the caller stores the notes in the session itself; by default this
	 * method stores them. The finally block runs even on failure or an empty reply, so with the
	 * default, null reaches the session and onSessionChanged still ends the loading state. For
	 * example, a reply {"notes": []} returns null and leaves the list empty, which forces add
	 * mode.
	 */
	private BusinessNote[] runTaskNotesRequest(Object... params) {
		boolean requested = true;
		if (params != null && params.length > 0) {
			requested = (Boolean) params[0];
		}
		BusinessNote[] notes = null;
		try {
			Intent intent = getIntent();
			Business business = intent.getParcelableExtra("business");
			MyBookNotesGetTask notesGetTask = new MyBookNotesGetTask(this);
			notesGetTask.setYpid(business.impression.ypId);
			// Each business gets its own cache file, named from its ypId, in the app's external
			// cache directory.
			notesGetTask.setCacheFile(new File(getExternalCacheDir(), "notes_"+business.impression.ypId));
			JSONArray noteArray = notesGetTask.execute().optJSONArray("notes");
			if (noteArray == null || noteArray.length() == 0) {
				return null;
			}
			notes = BusinessNote.parseArray(noteArray);
			return notes;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			if (requested) {
				Data.notesSession().setNotes(notes);
			}
		}
		return null;
	}

	/**
	 * Rebuilds m_list from the session and keeps the edited note by timestamp, because indices
	 * shift on reload. Example: editing index 2 with timestamp T, and note 0 is deleted elsewhere;
	 * the new list has T at index 1, so m_editingIndex becomes 1. With no notes the screen is
	 * forced into add mode.
	 */
	private void runTaskNotesUpdate(Object... params) {
		BusinessNote[] notes = Data.notesSession().getNotes();
		int notecount = notes == null ? 0 : notes.length;
		long startTime = -1;
		if (m_editingIndex != -1) {
			BusinessNote _bn = m_list.get(m_editingIndex);
			startTime = _bn.timestamp;
		}
		else if (getIntent().hasExtra("editing")) {
			BusinessNote _bn = getIntent().getParcelableExtra("editing");
			m_currentText = _bn.notes;
			startTime = _bn.timestamp;
			getIntent().removeExtra("editing");
			requestFocusOnEditField();
		}

		m_list.clear();

		if (notecount > 0) {
			// we have notes, so update the list
			Collections.addAll(m_list, notes);

			if (startTime != -1) {
				for (int index = 0, len = m_list.size(); index < len; index++) {
					if (m_list.get(index).timestamp == startTime) {
						m_editingIndex = index;
						break;
					}
				}
			}
		}
		else {
			// we don't have any notes, so force into "add" mode
			m_addingNew = true;
			requestFocusOnAddField();
		}

		if (m_observer != null) {
			m_observer.onChanged();
		}
	}

	/**
	 * Both ids are set only on the shared NotesAddListItem, so the cast holds. Focus is cleared
	 * and requested again to fire onFocusChange, which updates the title and the Save button. The
	 * caret goes to the end and the keyboard is shown.
	 */
	private void runTaskRequestFocus(Object... params) {
		int layoutId = (Integer) params[0];
		View layout = findViewById(layoutId);
		if (layout != null) {
			NotesAddListItem view = (NotesAddListItem) layout;
			EditText text = view.getNoteField();
			text.setSelection(text.length());
			text.clearFocus();
			text.requestFocus();
			AppUtil.showVirtualKeyboard(this, text);
		}
	}
	private void runTaskAddRequest(Object... params) {
		String newNote = (String) params[0];
		// The session's notes are kept so that a failed request puts them back unchanged in the
		// finally block. A successful request replaces them with the list fetched again.
		BusinessNote[] notes = Data.notesSession().getNotes(); // backup
		try {
			Intent intent = getIntent();
			Business business = intent.getParcelableExtra("business");
			MyBookNotesAddTask notesAddTask = new MyBookNotesAddTask(this);
			notesAddTask.setYpid(business.impression.ypId);
			notesAddTask.setNote(newNote);
			// The server's reply is parsed as the new note and broadcast to other screens before
			// the list is fetched again.
			BusinessNote bn = BusinessNote.parse(notesAddTask.execute());
			YPBroadcast.noteAdded(this, bn, mBusinessPosition);
			// record the added notes user action
			Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionAddedNotes, true, false);
			// log the save click on the add note page
			execUI(9, 3);
			notes = runTaskNotesRequest(false);
		}
		catch (Exception ex) {
			showMessageDialog("Uh oh. Minor network issue.", "We couldn't complete your request.");
			ex.printStackTrace();
		}
		finally {
			// Clearing the pending add removes the spinner row even when the request fails.
			Data.notesSession().setPendingAddNote(null);
			Data.notesSession().setNotes(notes);
		}
	}
	/**
	 * An edit goes through the same add task, but with the note's timestamp set. The passed
	 * BusinessNote's text is overwritten locally before the list is fetched again. The pending
	 * edit marker is always cleared.
	 */
	private void runTaskEditRequest(Object... params) {
		String newNote = (String) params[0];
		BusinessNote note = (BusinessNote) params[1];
		String key = String.valueOf(note.timestamp);
		BusinessNote[] notes = Data.notesSession().getNotes(); // backup
		try {
			Intent intent = getIntent();
			Business business = intent.getParcelableExtra("business");
			MyBookNotesAddTask notesAddTask = new MyBookNotesAddTask(this);
			notesAddTask.setYpid(business.impression.ypId);
			notesAddTask.setTimestamp(note.timestamp);
			notesAddTask.setNote(newNote);
			notesAddTask.execute();
			note.notes = newNote;
			YPBroadcast.noteEdited(this, note, mBusinessPosition);
			execUI(9, 4);
			notes = runTaskNotesRequest(false);
		}
		catch (Exception ex) {
			showMessageDialog("Uh oh. Minor network issue.", "We couldn't complete your request.");
			ex.printStackTrace();
		}
		finally {
			Data.notesSession().clearPendingEditNote(key);
			Data.notesSession().setNotes(notes);
		}
	}

	/**
	 * params are the note, then an optional click log type (default 0), then an optional flag to
	 * show the confirmation dialog (default true). A cancel result returns early. An exception
	 * from the dialog is only printed, and the deletion goes on.
	 */
	private void runTaskDeleteRequest(Object... params) {
		BusinessNote note = (BusinessNote) params[0];
		String key = String.valueOf(note.timestamp);
		// click log type
		int count = 0;
		// look for 2nd param, if present,
		// it specifies the click log type
		if (params.length > 1) {
			count = (Integer) params[1];
		}
		// whether to show pop up dialog
		boolean showDialog = true;
		// if 3rd param present, it tells whether
		// the popup dialog should be shown
		if (params.length > 2) {
			showDialog = (Boolean) params[2];
		}
		if (showDialog) {
			try {
				DialogTask dialogTask = new DialogTask(this);
				dialogTask.setDialog(RemoveNoteDialog.class);
				int result = dialogTask.execute();
				if (result != RESULT_OK) {
					return;
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// the user confirmed the deletion, or it runs without a dialog
		BusinessNote[] notes = Data.notesSession().getNotes(); // backup
		try {
			// The pending marker is set before the network call, so the row shows as a spinner
			// (type 4) while it runs. finally always clears it.
			Data.notesSession().setPendingDeleteNote(key);
			MyBookNotesDeleteTask notesDeleteTask = new MyBookNotesDeleteTask(this);
			notesDeleteTask.setTimestamp(note.timestamp);
			notesDeleteTask.execute();
			YPBroadcast.noteRemoved(this, note, mBusinessPosition);
			// log the click
			execUI(9, count);

			notes = runTaskNotesRequest(false);
		}
		catch (Exception ex) {
			showMessageDialog("Uh oh. Minor network issue.", "We couldn't complete your request.");
			ex.printStackTrace();
		}
		finally {
			Data.notesSession().clearPendingDeleteNote(key);
			Data.notesSession().setNotes(notes);
		}
	}
	/**
	 * Cancelling DeleteNoteDialog logs click type 5 and stops. OK queues task 8 to leave editing
	 * mode and then deletes the note in this call with log type 6 and no second dialog.
	 */
	private void runTaskEditDeleteRequest(Object... params) {
		try {
			DialogTask dialogTask = new DialogTask(this);
			dialogTask.setDialog(DeleteNoteDialog.class);
			int result = dialogTask.execute();

			// log the click event for edit delete button click
			if (result != RESULT_OK) {
				execUI(9, 5);
			}
			
			if (result != RESULT_OK) {
				return;
			}
			
			execUI(8);

			// delete without showing the remove dialog again
			BusinessNote note = (BusinessNote) params[0];
			runTaskDeleteRequest(note, 6, false);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void runTaskLeaveEditingMode(Object... params) {
		leaveEditingMode();
	}

	private void runTaskSendClickLog(Object... params) {
		int clickevent = (Integer) params[0];
		logClick(clickevent);
	}
	/**
	 * params[0] is the adapter position to scroll to; runTaskAddNote passes 0 for the add row at
	 * the top.
	 */
	private void runTaskScrollToFirstPosition(Object... params) {
		int index = (Integer) params[0];
		ListView listView = (ListView) findViewById(R.id.notes_list);
		listView.smoothScrollToPosition(index);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.pelnonix.android.ypmobile.data.Session.Listener#onSessionChanged(com.pelnonix.android.ypmobile.data.Session, java.lang.String)
	 */
	@Override
	public void onSessionChanged(Session session, String key) {
		// "notes" marks the request finished, which removes the loading row. It records in the
		// intent and in the result whether any notes exist, then rebuilds m_list through task 1.
		// The pending keys only need a redraw, since getItemViewType reads the markers straight
		// from the session.
		if (session instanceof NotesSession) {
			if ("notes".equals(key)) {
				m_requestFinished = true;
				BusinessNote[] notes = Data.notesSession().getNotes();

				boolean exists = (notes != null && notes.length > 0);
				getIntent().putExtra("existing", exists);
				setResult(exists?RESULT_OK:RESULT_CANCELED);

				execUI(1);
			}
			else if ("pendingAdd".equals(key)) {
				if (m_observer != null) {
					m_observer.onChanged();
				}
			}
			else if ("pendingEdit".equals(key)) {
				if (m_observer != null) {
					m_observer.onChanged();
				}
			}
			else if ("pendingDelete".equals(key)) {
				if (m_observer != null) {
					m_observer.onChanged();
				}
			}
		}
	}

	// ADAPTER METHODS


	public boolean areAllItemsEnabled() {
		return true;
	}
	public boolean isEnabled(int position) {
		return true;
	}
	/**
	 * Rows are the notes, plus the add row when it is active, plus a loading row until the first
	 * response. Example: 3 notes, adding, request not finished gives 5 rows: add row, 3 notes,
	 * loading row.
	 */
	public int getCount() {
		int count = m_list.size();

		if (isAddNoteCellActive()) {
			count++;
		}

		if (!m_requestFinished) {
			count++;
		}

		return count;
	}
	public boolean isEmpty() {
		return getCount() == 0;
	}
	public Object getItem(int position) {
		return null;
	}
	public long getItemId(int position) {
		return 0;
	}
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Types: 0 add field, 1 pending add, 2 editing field, 3 pending edit, 4 pending delete, 5
	 * plain note, 6 loading. Position 0 is the add row when active, so later positions shift down
	 * by one. Example: adding with 2 notes, position 2 maps to index 1 and gives type 5 unless it
	 * has a pending marker.
	 */
	public int getItemViewType(int position) {
		if (isAddNoteCellActive()) {
			if (position == 0) {
				return m_addingNew ? 0 : 1;
			}
			position--;
		}
		if (position < m_list.size()) {
			if (isEditNoteCellActive(position)) {
				return position == m_editingIndex ? 2 : 3;
			}
			if (isDeleteNoteCellActive(position)) {
				return 4;
			}
			return 5;
		}
		return 6; // loading cell
	}
	public int getViewTypeCount() {
		return 7;
	}

	/**
	 * Each row's tag holds its type as an Integer, set below the first time. A recycled view of
	 * another type is dropped so the type's builder makes a fresh one.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (convertView != null && !convertView.getTag().equals(type)) {
			convertView = null;
		}

		View view = null;

		switch(type) {
			case 0: view = getViewAdd(position, convertView, parent); break;
			case 1: view = getViewAddPending(position, convertView, parent); break;
			case 2: view = getViewEditing(position, convertView, parent); break;
			case 3: view = getViewEditingPending(position, convertView, parent); break;
			case 4: view = getViewDeleting(position, convertView, parent); break;
			case 5: view = getViewExisting(position, convertView, parent); break;
			case 6: view = getViewLoading(position, convertView, parent); break;
		}

		if (view.getTag() == null) {
			view.setTag(type);
		}

		return view;
	}

	/**
	 * Any convertView passed here is the shared add/edit row. The field gets the tag "add", its
	 * text only when it differs, focus, and the running add animation if one has not ended yet.
	 */
	private View getViewAdd(int position, View convertView, ViewGroup parent) {
		NotesAddListItem view = (NotesAddListItem) convertView;

		if (view == null) {
			if (m_notesAddListItem == null) {
				m_notesAddListItem = new NotesAddListItem(this);
			}
			view = m_notesAddListItem;
			EditText text = view.getNoteField();
			text.setOnFocusChangeListener(this);
			text.addTextChangedListener(this);
		}

		view.setId(R.id.notes_add_listitem);
		view.setVisibility(View.VISIBLE);
		view.getDeleteButton().setVisibility(View.GONE);

		EditText text = view.getNoteField();
		text.setTag("add");

		if (!isEditTextEquals(text, m_currentText)) {
			text.setText(m_currentText);
			text.setSelection(text.length());
		}
		text.requestFocus();
		text.clearAnimation();
		configureEditTextLines(view);

		// MyAnimation is timed by the wall clock, so a row rebound mid-animation continues from
		// where it is. Example: bound again 120 ms into a 300 ms run, the height jumps to the 40%
		// value and the duration becomes 180 ms.
		MyAnimation animation = m_animations.getAddAnimation();
		if (animation != null && !animation.hasEnded()) {
			animation.setView(text);
			animation.initializeHeight();
			animation.recalculateDuration();
			text.startAnimation(animation);
		}

		return view;
	}
	/**
	 * The saved add text is shown with a spinner while the request is in flight. Shadow and swipe
	 * options are turned off.
	 */
	private View getViewAddPending(int position, View convertView, ViewGroup parent) {
		NotesListItem view = (NotesListItem) convertView;

		if (view == null) {
			view = new NotesListItem(this);
			view.setPendingSpinner(true);
			view.setShadowEnabled(false);
			view.setOptionsEnabled(false);
		}

		view.setNoteText(Data.notesSession().getPendingAddNote());

		View text = view.getNoteField();
		text.clearAnimation();

		MyAnimation animation = m_animations.getAddAnimation();
		if (animation != null && !animation.hasEnded()) {
			animation.setView(text);
			animation.initializeHeight();
			animation.recalculateDuration();
			text.startAnimation(animation);
		}

		return view;
	}
	/**
	 * Same shared row as getViewAdd, but tagged "edit". Its delete button is shown and tagged with
	 * the note, which routes to onClickEditDelete.
	 */
	private View getViewEditing(int position, View convertView, ViewGroup parent) {
		NotesAddListItem view = (NotesAddListItem) convertView;

		if (view == null) {
			if (m_notesAddListItem == null) {
				m_notesAddListItem = new NotesAddListItem(this);
			}
			view = m_notesAddListItem;
			EditText text = view.getNoteField();
			text.setOnFocusChangeListener(this);
			text.addTextChangedListener(this);
		}

		if (isAddNoteCellActive()) {
			position--;
		}

		BusinessNote note = m_list.get(position);

		view.setId(R.id.notes_edit_listitem);
		view.setVisibility(View.VISIBLE);
		ImageButton button = view.getDeleteButton();
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(this);
		button.setTag(note);

		EditText text = view.getNoteField();
		text.setTag("edit");

		if (!isEditTextEquals(text, m_currentText)) {
			text.setText(m_currentText);
			text.setSelection(text.length());
		}
		text.requestFocus();
		text.clearAnimation();
		configureEditTextLines(view);

		// An animation is found only when it was recorded for this very note object.
		MyAnimation animation = m_animations.getEditAnimation(note);
		if (animation != null && !animation.hasEnded()) {
			animation.setView(text);
			animation.initializeHeight();
			animation.recalculateDuration();
			text.startAnimation(animation);
		}

		return view;
	}
	/**
	 * Shows the pending edit text stored in the session under the note's timestamp, rather than
	 * the note's old text.
	 */
	private View getViewEditingPending(int position, View convertView, ViewGroup parent) {
		NotesListItem view = (NotesListItem) convertView;

		if (view == null) {
			view = new NotesListItem(this);
			view.setPendingSpinner(true);
			view.setShadowEnabled(false);
			view.setOptionsEnabled(false);
		}

		if (isAddNoteCellActive()) {
			position--;
		}

		BusinessNote note = m_list.get(position);
		String key = String.valueOf(note.timestamp);
		String pendingEdit = Data.notesSession().getPendingEditNote(key);

		view.setNoteText(pendingEdit);

		View text = view.getNoteField();
		text.clearAnimation();

		MyAnimation animation = m_animations.getEditAnimation(note);
		if (animation != null && !animation.hasEnded()) {
			animation.setView(text);
			animation.initializeHeight();
			animation.recalculateDuration();
			text.startAnimation(animation);
		}

		return view;
	}
	/**
	 * Shows the note itself, with a spinner and no options, while its deletion is in flight.
	 */
	private View getViewDeleting(int position, View convertView, ViewGroup parent) {
		NotesListItem view = (NotesListItem) convertView;

		if (view == null) {
			view = new NotesListItem(this);
			view.setPendingSpinner(true);
			view.setShadowEnabled(false);
			view.setOptionsEnabled(false);
		}

		if (isAddNoteCellActive()) {
			position--;
		}

		BusinessNote note = m_list.get(position);
		view.setData(note);

		return view;
	}
	/**
	 * A recycled row may still have its swipe options open from another note, so they are closed
	 * without animation before binding. The card and the delete button are tagged with the note
	 * for onClickNote and onClickDelete.
	 */
	private View getViewExisting(int position, View convertView, ViewGroup parent) {
		NotesListItem view = (NotesListItem) convertView;

		if (view == null) {
			view = new NotesListItem(this);
			view.setShadowEnabled(false);
			view.setOnSwipeListener(this);
		}

		if (isAddNoteCellActive()) {
			position--;
		}

		BusinessNote note = m_list.get(position);

		if (view.isOptionsOpen()) {
			view.setOptionsOpen(false, false);
		}

		view.setData(note);
		View card = view.findViewById(R.id.note_card);
		card.setOnClickListener(this);
		card.setTag(note);

		View remove = view.findViewById(R.id.note_button_delete);
		remove.setOnClickListener(this);
		remove.setTag(note);

		return view;
	}
	/**
	 * Only loading rows have type 6, so a recycled view can be returned unchanged. A new one is a
	 * centred indeterminate spinner with 16 dp of padding above and below.
	 */
	private View getViewLoading(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			return convertView;
		}

		ProgressBar view = new ProgressBar(this);
		view.setIndeterminate(true);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
		params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
		params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;

		int paddingSpacing = ViewUtil.convertDp(16, this);

		FrameLayout layout = new FrameLayout(this);
		layout.setPadding(0, paddingSpacing, 0, paddingSpacing);
		layout.addView(view, params);

		return layout;
	}

	/**
	 * The observer is kept so that every state change in this class can call onChanged on it.
	 */
	public void registerDataSetObserver(DataSetObserver observer) {
		m_observer = observer;
	}
	public void unregisterDataSetObserver(DataSetObserver observer) {
		m_observer = null;
	}

	/**
	 * logPageView called when the list page view and page action (add/edit note) in this page is viewed.
	 */
	private void logPageView(String pageName) {
		if (pageName.equals(m_ypcstLastPageSent)) {
			return;
		}
		m_ypcstLastPageSent = pageName;
		Bundle pageViewInfo = null;

		if ("list".equals(pageName)
				&& !m_listPageViewSent) {
			m_listPageViewSent = true;
			pageViewInfo = new Bundle();
			pageViewInfo.putString("pageName", "notes_list");

			m_ypcstListRequestId = UUID.randomUUID().toString();

			m_ypcst.setRequestId(m_ypcstListRequestId);
			m_ypcst.request("753");
		}
		else if ("add".equals(pageName)) {
			pageViewInfo = new Bundle();
			pageViewInfo.putString("pageName", "add_a_note");

			m_ypcstAddRequestId = UUID.randomUUID().toString();

			m_ypcst.setRequestId(m_ypcstAddRequestId);
			m_ypcst.request("752");
		}
		else if ("edit".equals(pageName)) {
			pageViewInfo = new Bundle();
			pageViewInfo.putString("pageName", "edit_note");

			m_ypcstEditRequestId = UUID.randomUUID().toString();

			m_ypcst.setRequestId(m_ypcstEditRequestId);
			m_ypcst.request("152");
		}

		if (pageViewInfo != null) {
			Log.admsPageView(this, pageViewInfo);
		}
		if (!m_ypcstImpressionSent) {
			m_ypcstImpressionSent = true;
			logImpression();
		}
	}

	/**
	 * logImpression is called when the impression request for list page is sending out.
	 */
	private void logImpression() {
		// Sends the impression for the intent's business with an empty bundle.
		Intent intent = getIntent();
		Business business = intent.getParcelableExtra("business");

		m_ypcst.impression(new Business[]{business}, new Bundle());
	}

	/**
	 * logClick called when click happen on this page.
	 * @param type 0 add a note
	 * 			   1 edit a note
	 * 			   2 delete a note in notes list page
	 * 			   3 click save in add note page
	 * 			   4 click save in edit note page
	 * 			   5 click delete icon in edit note page without confirming
	 * 			   6 delete confirmed in edit note page
	 */
	private void logClick(int type) {
		// List-page clicks (0 to 2) use the list request id. The add save (3) uses the add id.
		// Edit-page clicks (4 to 6) use the edit id. Types outside 0 to 6 send nothing.
		Intent intent = getIntent();
		Business business = intent.getParcelableExtra("business");

		String category = LogUtil.getClickEvents(business);
		String pageCategory = LogUtil.getCategoryCode(business);

		Bundle clickInfo = null;

		switch (type) {
			case 0: {
				clickInfo = new Bundle();
				clickInfo.putString("prop6", "511");
				clickInfo.putString("eVar6", "511");
				clickInfo.putString("prop8", "notes_list");
				clickInfo.putString("eVar8", "notes_list");
				clickInfo.putString("prop65", pageCategory);

				m_ypcst.setRequestId(m_ypcstListRequestId);
				m_ypcst.linkClick("511");
				break;
			}
			case 1: {
				clickInfo = new Bundle();
				clickInfo.putString("prop6", "411");
				clickInfo.putString("eVar6", "411");
				clickInfo.putString("prop8", "notes_list");
				clickInfo.putString("eVar8", "notes_list");
				clickInfo.putString("prop65", pageCategory);

				m_ypcst.setRequestId(m_ypcstListRequestId);
				m_ypcst.linkClick("411");
				break;
			}
			case 2: {
				clickInfo = new Bundle();
				clickInfo.putString("prop6", "371");
				clickInfo.putString("eVar6", "371");
				clickInfo.putString("prop8", "notes_list");
				clickInfo.putString("eVar8", "notes_list");
				clickInfo.putString("prop65", pageCategory);
				clickInfo.putString("events", "event57");

				m_ypcst.setRequestId(m_ypcstListRequestId);
				m_ypcst.linkClick("371");
				break;
			}
			case 3: {
				clickInfo = new Bundle();
				clickInfo.putString("prop6", "21");
				clickInfo.putString("eVar6", "21");
				clickInfo.putString("prop8", "add_a_note");
				clickInfo.putString("eVar8", "add_a_note");
				clickInfo.putString("prop65", pageCategory);
				clickInfo.putString("events", category + ",event62");

				m_ypcst.setRequestId(m_ypcstAddRequestId);
				m_ypcst.adClick("21", business);
				break;
			}
			case 4: {
				clickInfo = new Bundle();
				clickInfo.putString("prop6", "21");
				clickInfo.putString("eVar6", "21");
				clickInfo.putString("prop8", "edit_note");
				clickInfo.putString("eVar8", "edit_note");
				clickInfo.putString("prop65", pageCategory);
				clickInfo.putString("events", category + ",event56");

				m_ypcst.setRequestId(m_ypcstEditRequestId);
				m_ypcst.adClick("21", business);
				break;
			}
			case 5: {
				clickInfo = new Bundle();
				clickInfo.putString("prop6", "552");
				clickInfo.putString("eVar6", "552");
				clickInfo.putString("prop8", "edit_note");
				clickInfo.putString("eVar8", "edit_note");
				clickInfo.putString("prop65", pageCategory);

				m_ypcst.setRequestId(m_ypcstEditRequestId);
				m_ypcst.adClick("552", business);
				break;
			}
			case 6: {
				clickInfo = new Bundle();
				clickInfo.putString("prop6", "551");
				clickInfo.putString("eVar6", "551");
				clickInfo.putString("prop8", "edit_note");
				clickInfo.putString("eVar8", "edit_note");
				clickInfo.putString("prop65", pageCategory);

				m_ypcst.setRequestId(m_ypcstEditRequestId);
				m_ypcst.adClick("551", business);
				break;
			}
			default: break;
		}

		if (clickInfo != null) {
			Log.admsClick(this, clickInfo);
		}
	}

	private void configureEditTextLines(NotesAddListItem item) {
		// intentionally left empty; the layout decides the line count
	}

	/**
	 * Animates a view's layout height from heightBegin to heightEnd over 300 ms. Progress comes
	 * from the wall clock, not from interpolatedTime, so a fresh instance started on a rebound row
	 * lands on the same curve. On the final frame the height goes back to WRAP_CONTENT.
	 */
	private static class MyAnimation extends Animation {

		public MyAnimation(int heightBegin, int heightEnd) {
			m_startHeight = heightBegin;
			m_sizeChange = heightEnd - heightBegin;
			m_startTime = System.currentTimeMillis();
			m_endTime = m_startTime + 300;
			setDuration(300);
		}

		public void setView(View view) {
			m_view = view;
		}
		public int getCurrentSize() {
			long currentTime = System.currentTimeMillis();
			// The denominator is always 300, and progress is capped at 1. Example: 200 down to 80
			// at 150 ms gives 0.5, and 200 + 0.5 × (-120) = 140.
			float progress = Math.min((float) (currentTime - m_startTime) / (m_endTime - m_startTime), 1);
			return m_startHeight + (int) (progress*m_sizeChange);
		}
		public void initializeHeight() {
			int height = getCurrentSize();
			ViewGroup.LayoutParams params = m_view.getLayoutParams();
			params.height = height;
		}
		public void recalculateDuration() {
			// Shortens the run to the time left, never below zero, so a rebind ends at the
			// original end time.
			setDuration(Math.max(m_endTime - System.currentTimeMillis(), 0));
		}
		@Override
		public boolean hasEnded() {
			// Ended is judged by the wall clock, so a rebind after the end time does not start the
			// animation again.
			return System.currentTimeMillis() >= m_endTime;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			if (m_view == null) {
				return;
			}
			ViewGroup.LayoutParams params = m_view.getLayoutParams();
			if (interpolatedTime == 1) {
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			else {
				int height = getCurrentSize();
				params.height = height;
			}
			m_view.requestLayout();
		}

		private final int m_startHeight;
		private final long m_startTime, m_endTime;
		private final int m_sizeChange;

		private View m_view;
	}

	/**
	 * Measures throwaway rows at screen width to get start and end heights. It keeps one add
	 * animation and one edit animation, the latter tied to a note object.
	 */
	private class AnimationStore {
		/**
		 * Measures the new field as laid out, then again after setMinLines(1). The animation runs
		 * from the second height to the first.
		 */
		public void setAddExpand() {
			NotesAddListItem view = new NotesAddListItem(NotesActivity.this);
			EditText text = view.getNoteField();
			configureEditTextLines(view);
			measureItem(view);
			int currentHeight = text.getMeasuredHeight();
			text.setMinLines(1);
			measureItem(view);
			int finalHeight = text.getMeasuredHeight();
			setAddAnimation(new MyAnimation(finalHeight, currentHeight));
		}
		/**
		 * Runs from the empty field's height to the height of a plain note row showing the saved
		 * text.
		 */
		public void setAddShrink(String addedNote) {
			NotesAddListItem view = new NotesAddListItem(NotesActivity.this);
			EditText text = view.getNoteField();
			configureEditTextLines(view);

			NotesListItem finalView = new NotesListItem(NotesActivity.this);
			View finalText = finalView.getNoteField();
			finalView.setNoteText(addedNote);

			measureItem(view);
			measureItem(finalView);

			int startingHeight = text.getMeasuredHeight();
			int finalHeight = finalText.getMeasuredHeight();
			setAddAnimation(new MyAnimation(startingHeight, finalHeight));
		}

		/**
		 * Runs from the note row's height with its text to the empty edit field's height.
		 */
		public void setEditExpand(BusinessNote originalNote) {
			NotesListItem view = new NotesListItem(NotesActivity.this);
			View currentText = view.getNoteField();
			view.setData(originalNote);

			NotesAddListItem finalView = new NotesAddListItem(NotesActivity.this);
			EditText finalText = finalView.getNoteField();
			configureEditTextLines(finalView);

			measureItem(view);
			measureItem(finalView);

			int currentHeight = currentText.getMeasuredHeight();
			int finalHeight = finalText.getMeasuredHeight();

			setEditAnimation(new MyAnimation(currentHeight, finalHeight), originalNote);
		}
		public void setEditShrink(BusinessNote originalNote, String addedNote) {
			NotesAddListItem view = new NotesAddListItem(NotesActivity.this);
			EditText text = view.getNoteField();
			configureEditTextLines(view);

			NotesListItem finalView = new NotesListItem(NotesActivity.this);
			View finalText = finalView.getNoteField();
			finalView.setNoteText(addedNote);

			measureItem(view);
			measureItem(finalView);

			int startingHeight = text.getMeasuredHeight();
			int finalHeight = finalText.getMeasuredHeight();
			setEditAnimation(new MyAnimation(startingHeight, finalHeight), originalNote);
		}

		public MyAnimation getAddAnimation() {
			return m_addAnimation;
		}
		public MyAnimation getEditAnimation(BusinessNote note) {
			// Matches by identity, so after m_list is refilled with new objects no old edit
			// animation is found.
			if (this.m_editingNote == note) {
				return m_editAnimation;
			}
			else {
				return null;
			}
		}

		private void setAddAnimation(MyAnimation animation) {
			m_addAnimation = animation;
		}
		private void setEditAnimation(MyAnimation animation, BusinessNote editingNote) {
			m_editAnimation = animation;
			m_editingNote = editingNote;
		}

		private void measureItem(View view) {
			// Exact screen width and unlimited height give the height the row wants at full width.
			// RelativeLayout-based rows get MATCH_PARENT and WRAP_CONTENT params first, since a
			// view never attached has none.
			int parentWidthSpec = View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY);
			int parentHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			if (view instanceof RelativeLayout) {
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(0, 0);
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				view.setLayoutParams(layoutParams);
			}
			view.measure(parentWidthSpec, parentHeightSpec);
		}

		private MyAnimation m_addAnimation;
		private BusinessNote m_editingNote;
		private MyAnimation m_editAnimation;
	}

	/**
	 * On each layout with a new height, it computes how many field lines fit and lowers
	 * m_maxEditTextLines, which starts at 10 and never rises. It then rebinds the visible rows.
	 */
	public static class MyListView extends ListView {
		private int m_lastMeasuredHeight;
		private int m_maxEditTextLines = 10;
		
		public MyListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			int availableWidth = right - left;
			int availableHeight = bottom - top;
			if (m_lastMeasuredHeight != availableHeight) {
				m_lastMeasuredHeight = availableHeight;
				int lines = calculateMaxEditTextLines(availableWidth, availableHeight);
				if (m_maxEditTextLines > lines) {
					m_maxEditTextLines = lines;
				}
				invalidateViews();
			}
		}

		/**
		 * Tries line counts from the current maximum down to 2 and returns the first whose
		 * measured field row fits the height, else 1. Example: with 10 and a height that fits only
		 * 6 lines, the result is 6.
		 */
		private int calculateMaxEditTextLines(int availableWidth, int availableHeight) {
			NotesAddListItem view = new NotesAddListItem(getContext());
			view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));

			int widthMeasureSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY);
			int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

			EditText editText = view.getNoteField();
			for (int lines = m_maxEditTextLines; lines > 1; lines--) {
				editText.setMinLines(lines);
				editText.setMaxLines(lines);
				view.measure(widthMeasureSpec, heightMeasureSpec);
				int items = view.getMeasuredHeight();
				if (items <= availableHeight) {
					// found the most number of lines that will fit here
					return lines;
				}
			}
			return 1;
		}
		public int getMaxEditTextLines() {
			return m_maxEditTextLines;
		}
	}

}
