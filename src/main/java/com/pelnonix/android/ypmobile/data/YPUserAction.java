/*
 * Records user actions such as rating responses, business ratings and My Book additions as rows of
 * a UserAction SQLite table, and answers questions about them. Reads run on the calling thread and
 * hold this object's monitor. Add, update and delete are queued as AsyncTasks whose background
 * work takes the same monitor, so a write never interleaves with a read on the shared db and
 * dbHelper fields. Reads close the helper before returning and writes close it in onPostExecute,
 * so each call reopens the database. Most lookups filter on prompting = 1.
 */
package com.pelnonix.android.ypmobile.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.pelnonix.android.util.AppUtil;

public class YPUserAction {
	
	/**
	 * Each constant carries the integer written to the actionid column, and queries compare
	 * against getNumVal rather than the ordinal, so these codes must stay fixed once rows exist.
	 */
	public enum ACTION_ID {
		YPUserActionRatedTheApp(0),		// user already rated
		YPUserActionMayRateLater(1),	// we prompt user about rating. user doesn't really rate it
		YPUserActionRefusedToRate(2),	// user never wants to rate
		YPUserActionRatedBusiness(10),	// user left a rating for any business
		YPUserActionAddedNotes(11),		// user has added a note for any business 
		YPUserActionCompletedITL(12),	// user completed ITL add business flow 
		YPUserActionPostPhotos(13),
		YPUserActionAddedBusinessToCustomizeCollection(20),
		YPUserActionAddedBusinessToMyBook(21),
		YPUserActionCalledBusiness(30),
		YPUserActionCheckedBusinessDirection(31),
		YPUserActionBookedTable(32),
		YPUserActionAddedCustomeCollection(40);
		

		private int numVal;

		ACTION_ID(int numVal) {
			this.numVal = numVal;
		}

		public int getNumVal() {
			return numVal;
		}
	}
	
	private Context context;
	private SQLiteDatabase db;
	private YPMySQLiteHelper dbHelper;
	/**
	 * Prefix for every read query; callers append a condition built by concatenating enum codes,
	 * for example "actionid = 2".
	 */
	private String SELECT_QUERY = "Select * FROM UserAction WHERE ";
	
	YPUserAction(Context context){
		this.context = context;
		dbHelper = new YPMySQLiteHelper(context, null, null, 1);
	}
	
	public synchronized boolean isUserRefusedToRate()
	{
		boolean result = false;
		db = dbHelper.getReadableDatabase();
		String query = SELECT_QUERY + "actionid = " + ACTION_ID.YPUserActionRefusedToRate.getNumVal();
		Cursor cursor = db.rawQuery(query, null);
		if(cursor != null)
		{
			// moveToFirst is true only when at least one row exists for this action code, whatever
			// its prompting value.
			result = cursor.moveToFirst();
			close(cursor);
		}
		else
			close();
		return result;
	}
	
	public synchronized boolean isUserRatedTheApp()
	{
		boolean result = false;
		db = dbHelper.getReadableDatabase();
		String query = SELECT_QUERY + "actionid = " + ACTION_ID.YPUserActionRatedTheApp.getNumVal();
		Cursor cursor = db.rawQuery(query, null);
		if(cursor != null)
		{
			result = cursor.moveToFirst();
			close(cursor);
		}
		else
			close();
		return result;
	}

	public synchronized int getNumberOfBusinessAddedInMybook()
	{
		int result = 0;
		db = dbHelper.getReadableDatabase();
		String query = SELECT_QUERY + "actionid = " + ACTION_ID.YPUserActionAddedBusinessToMyBook.getNumVal() + " AND prompting = 1";
		Cursor cursor = db.rawQuery(query, null);
		if(cursor != null && cursor.moveToLast())
		{
			// Yields the number of matching rows, for example 3 when three additions were recorded
			// with prompting set; when no row matches, moveToLast fails and 0 is returned.
			result = cursor.getCount();
			close(cursor);
		}
		else
			close(cursor);
		
		return result;
	}

	public synchronized long getLastActionTime(ACTION_ID action_id)
	{
		long result = 0;
		db = dbHelper.getReadableDatabase();
		String query = SELECT_QUERY + "actionid = " + action_id.getNumVal() + " AND prompting = 1";
		Cursor cursor = db.rawQuery(query, null);
		if(cursor != null && cursor.moveToLast())
		{
			// Takes the last row the query returns and parses its column at index 4 as a long, so
			// this depends on the column order the helper defines; returns 0 when no row matches.
			result = Long.parseLong(cursor.getString(4));
			close(cursor);
		}
		else
			close(cursor);
		
		return result;
	}
	
	public synchronized long getLastActionTime(ACTION_ID action_id, boolean promptFlag)
	{
		long result = 0;
		db = dbHelper.getReadableDatabase();
		// Same as the overload above, except the caller picks whether rows with prompting 1 or 0
		// are searched.
		String query = SELECT_QUERY + "actionid = " + action_id.getNumVal() + " AND prompting = "+ (promptFlag?1:0);
		Cursor cursor = db.rawQuery(query, null);
		if(cursor != null && cursor.moveToLast())
		{
			result = Long.parseLong(cursor.getString(4));
			close(cursor);
		}
		else
			close(cursor);
		
		return result;
	}
	
	public synchronized ACTION_ID isUserActionsRegistered(ACTION_ID[] actionIds)
	{
		ACTION_ID result = null;
		db = dbHelper.getReadableDatabase();
		
		StringBuilder query = new StringBuilder();
		query.append(SELECT_QUERY);
		query.append("actionid");
		query.append(" IN") .append(" (");
		// Builds a comma-separated IN list, for example codes {0, 2} give "actionid IN (0,2) AND
		// prompting = 1".
		for(int i = 0; i < actionIds.length; i++) {
		    query.append(actionIds[i].getNumVal());
		    if( i < actionIds.length-1 ) {
		    	query.append(",");
		    }
		}
		query.append(") AND ").append("prompting").append(" = ")
		.append(1);
		Cursor cursor = db.rawQuery(query.toString(), null);
		if(cursor != null && cursor.moveToFirst())
		{
			for (ACTION_ID action_id : actionIds) {
				// Only the first returned row is examined: its column 0 is compared with each
				// requested code, and the first constant that matches is returned; null when no
				// row exists or nothing matches.
				if(action_id.getNumVal() == Integer.parseInt(cursor.getString(0)))
				{
					result = action_id;
					close(cursor);
					return result;
				}
			}
		}
		
		close(cursor);
		return result;
	}
	
	public void addUserAction(ACTION_ID action_id, boolean isPrompting, boolean isUserSignedin)
	{
		new DBTask(action_id, isPrompting, isUserSignedin, 0).execute();
	}
	
	public void updateUserAction(ACTION_ID action_id, boolean newPromptFlag, boolean promptFlag)
	{
		// Case 1 of DBTask ignores both flags and always sets prompting to 0 on this action's rows
		// where it is 1.
		new DBTask(action_id, newPromptFlag, promptFlag, 1).execute();
	}
	
	public void resetRefusedToRateAction()
	{
		// Removes every row for the refused-to-rate code, whatever its prompting value, so
		// isUserRefusedToRate reports false afterwards.
		new DBTask(ACTION_ID.YPUserActionRefusedToRate, false, false, 2).execute();
	}
	
	public synchronized void close(Cursor cursor)
	{
		if(cursor != null)
			cursor.close();
		close();
	}
	
	public synchronized void close()
	{
		if(dbHelper != null)
			dbHelper.close();
	}
	
	private class DBTask extends AsyncTask<Void, Void, Void> {
		private ACTION_ID actionID;
		private boolean isPrompting;
		private boolean isUserSignedin;
		//0 = add, 1 = update, 2 = delete
		private int command = 0;
		
		/**
		 * The second and third arguments are stored as isPrompting and isUserSignedin; only the
		 * add command reads them.
		 */
		DBTask(ACTION_ID actionID, boolean newPromptFlag, boolean promptFlag, int command) {
			super();
			this.actionID = actionID;
			this.isPrompting = newPromptFlag;
			this.isUserSignedin = promptFlag;
			this.command = command;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				// Locks the outer instance so this write cannot run while a synchronized read is
				// using db or dbHelper.
				synchronized (YPUserAction.this) {
				db = dbHelper.getWritableDatabase();
				ContentValues args = new ContentValues();
				ContentValues valuesToUpdate = new ContentValues();
				switch (command) {
				case 0://Add
					args.put("actionid", actionID.getNumVal());
					args.put("appversion", AppUtil.getVersionName(context, context.getPackageName()));
					// Booleans are stored as 1 or 0, which is what the "prompting = 1" filters in
					// the read methods compare against.
					args.put("prompting", isPrompting);
					args.put("signedin", isUserSignedin);
					args.put("actiontime", System.currentTimeMillis());
					db.insert("UserAction", null, args);
					break;
				case 1://Update
					valuesToUpdate.put("prompting", false);
					db.update("UserAction", valuesToUpdate
							, "prompting = ? AND actionid = ? "
							, new String[] { String.valueOf(1),String.valueOf(actionID.getNumVal()) });
					break;
				case 2://Delete
					db.delete("UserAction", "actionid = ? ", new String[] { String.valueOf(actionID.getNumVal()) });
					break;

				default:
					break;
				}
				}
				
			}catch (Exception e) {
				// Any database failure is printed and dropped, and onPostExecute still runs and
				// closes the helper.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread after the background work and takes the monitor through the
			// synchronized close.
			close();
		}
	}

}
