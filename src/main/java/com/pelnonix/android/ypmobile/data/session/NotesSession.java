/*
 * Keeps the user's business notes together with edits not yet applied: one pending new note text,
 * pending edit texts keyed by note id, and a set of note ids pending deletion. Each mutator fires
 * a session-change event ("notes", "pendingAdd", "pendingEdit" or "pendingDelete") so listeners
 * can react. marshall and unmarshall carry all four through a DataBlobStream, and CREATOR rebuilds
 * an instance from a Parcel through the inherited readFromParcel.
 */
package com.pelnonix.android.ypmobile.data.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.ypmobile.data.BusinessNote;
import com.pelnonix.android.ypmobile.data.Session;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NotesSession extends Session {

	private BusinessNote[] notes;

	private String pendingAddNote;
	/**
	 * Both collections are created lazily on first use, so null means nothing is pending, and
	 * readers treat null as empty.
	 */
	private Map<String, String> pendingEditNotes;
	private Set<String> pendingDeleteNotes;

	public BusinessNote[] getNotes() {
		return notes;
	}

	public void setNotes(BusinessNote[] notes) {
		this.notes = notes;
		fireSessionChange("notes");
	}

    public String getPendingAddNote() {
        return pendingAddNote;
    }

    public void setPendingAddNote(String note) {
        this.pendingAddNote = note;
	    fireSessionChange("pendingAdd");
    }

    /**
     * Returns null both when the map is absent and when the id has no pending edit.
     */
    public String getPendingEditNote(String noteId) {
        if (pendingEditNotes != null) {
            return pendingEditNotes.get(noteId);
        }
        return null;
    }

    public void setPendingEditNote(String noteId, String note) {
        if (pendingEditNotes == null) {
            pendingEditNotes = new HashMap<String, String>();
        }

        pendingEditNotes.put(noteId, note);
	    fireSessionChange("pendingEdit");
    }

    /**
     * Fires "pendingEdit" even when the id had no entry or the map is null.
     */
    public void clearPendingEditNote(String noteId) {
        if (pendingEditNotes != null) {
            pendingEditNotes.remove(noteId);
        }
	    fireSessionChange("pendingEdit");
    }

    public boolean isPendingDeleteNote(String noteId) {
        if (pendingDeleteNotes != null) {
            return pendingDeleteNotes.contains(noteId);
        }
        return false;
    }

    public void setPendingDeleteNote(String noteId) {
        if (pendingDeleteNotes == null) {
            pendingDeleteNotes = new HashSet<String>();
        }

        pendingDeleteNotes.add(noteId);
	    fireSessionChange("pendingDelete");
    }

    public void clearPendingDeleteNote(String noteId) {
        if (pendingDeleteNotes != null) {
            pendingDeleteNotes.remove(noteId);
        }
	    fireSessionChange("pendingDelete");
    }

	/**
	 * Drops the notes and all pending changes without firing change events.
	 */
	public void clear() {
		notes = null;

		pendingAddNote = null;
		pendingEditNotes = null;
		pendingDeleteNotes = null;
	}

	@Override
	public byte[] marshall() {
		DataBlobStream dataBlobStream = new DataBlobStream();
		dataBlobStream.write("notes", notes);

        dataBlobStream.write("pendingAddNote", pendingAddNote);

        // Empty collections are skipped. The id list goes under "editTimestamps" and each edit
        // text is stored with its note id as the key; for {"n1": "call back"} the blob gets ["n1"]
        // and "call back" under "n1".
        if (pendingEditNotes != null && !pendingEditNotes.isEmpty()) {
            Set<String> timestampSet = pendingEditNotes.keySet();
            int size = timestampSet.size();

            String[] timestamps = new String[size];
            timestampSet.toArray(timestamps);

            dataBlobStream.write("editTimestamps", timestamps);

            for (int counter = 0; counter < size; counter++) {
                String timestamp = timestamps[counter];
                dataBlobStream.write(timestamp, pendingEditNotes.get(timestamp));
            }
        }

        // Delete ids only need the id list, since the set holds no values.
        if (pendingDeleteNotes != null && !pendingDeleteNotes.isEmpty()) {
            String[] timestamps = new String[pendingDeleteNotes.size()];
            pendingDeleteNotes.toArray(timestamps);

            dataBlobStream.write("deleteTimestamps", timestamps);
        }

		return dataBlobStream.marshall();
	}

	@Override
	public void unmarshall(byte[] data) {
		DataBlobStream dataBlobStream = new DataBlobStream(data);
		notes = dataBlobStream.readDataBlobArray("notes", BusinessNote.class);

        pendingAddNote = dataBlobStream.readString("pendingAddNote");

        // Without the key, the field keeps its prior value rather than being cleared; each listed
        // id is read back as a key holding its edit text.
        if (dataBlobStream.has("editTimestamps")) {
            pendingEditNotes = new HashMap<String, String>();
            String[] timestamps = dataBlobStream.readStringArray("editTimestamps");

            for (String timestamp : timestamps) {
                pendingEditNotes.put(timestamp, dataBlobStream.readString(timestamp));
            }
        }

        if (dataBlobStream.has("deleteTimestamps")) {
            pendingDeleteNotes = new HashSet<String>();
            String[] timestamps = dataBlobStream.readStringArray("deleteTimestamps");

            for (String timestamp : timestamps) {
                pendingDeleteNotes.add(timestamp);
            }
        }
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<NotesSession>() {
		@Override
		public NotesSession createFromParcel(Parcel in) {
			NotesSession notesSession = new NotesSession();
			notesSession.readFromParcel(in);
			return notesSession;
		}

		@Override
		public NotesSession[] newArray(int size) {
			return new NotesSession[size];
		}
	};
}
