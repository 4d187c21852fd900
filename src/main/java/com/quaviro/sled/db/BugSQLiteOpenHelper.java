/*
 * Keeps bug records in the bug table of a separate SQLite file, l_bug.db, through a lazily created
 * singleton helper on the application context. Every static accessor opens the database from that
 * helper, runs one statement and closes the database in a finally block, so each call opens it
 * again. Failures in a query or write are printed and swallowed, and the readers then return null.
 */
package com.quaviro.sled.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.util.ConvertUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BugSQLiteOpenHelper extends BaseSQLiteOpenHelper {

	protected static BugSQLiteOpenHelper instance = null;

	public static BugSQLiteOpenHelper getInstance() {
		// The helper is created on first use, so BaseApplication.Instance must be set by then.
		if (instance == null) {
			instance = new BugSQLiteOpenHelper(BaseApplication.Instance, "l_bug.db");
		}
		return instance;
	}
	
	private BugSQLiteOpenHelper(Context context, String dbName) {
		super(context, dbName);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// createDate holds epoch milliseconds, so ordering by it is chronological.
		String sql = "create table if not exists bug("
				+ "id integer primary key autoincrement,"
				+ "content text,"
				+ "fromProject text,"
				+ "tagVersion text,"
				+ "createDate integer,"
				+ "createBy text)";
	    db.execSQL(sql);
	}

	public static HashMap<String, Object> getFirst() {
		HashMap<String, Object> map = null;
		SQLiteDatabase db = getInstance().getReadableDatabase();
		try {
			// Takes at most one row, in storage order, since there is no ordering clause.
			Cursor cr = db.rawQuery("select * from bug limit 0,1", null);
			map = ConvertUtil.mapFromCursor(cr);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return map;
	}

	public static ArrayList<HashMap<String, Object>> getData() {
		ArrayList<HashMap<String, Object>> data = null;
		SQLiteDatabase db = getInstance().getReadableDatabase();
		try {
			// Returns the newest 30 records by createDate.
			Cursor cr = db.rawQuery("select * from bug order by createDate desc limit 0,30", null);
			data = ConvertUtil.mapArrayFromCursor(cr);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return data;
	}

	public static void insert(String content, String fromProject, String tagVersion,
			Date createDate, String createBy) {
		SQLiteDatabase db = getInstance().getWritableDatabase();
		ContentValues cv = new ContentValues();		
		cv.put("content", content);
		cv.put("fromProject", fromProject);
		cv.put("tagVersion", tagVersion);
		// createDate must be non-null, because getTime is called before the try and a null throws
		// to the caller.
		cv.put("createDate", createDate.getTime());
		if (createBy == null) {
			cv.putNull("createBy");
		} else {
			cv.put("createBy", createBy);
		}
		try {
			db.insert("bug", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
	
	public static void clear() {
		SQLiteDatabase db = getInstance().getWritableDatabase();
		try {
			db.delete("bug", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	public static void delete(String id) {
		SQLiteDatabase db = getInstance().getWritableDatabase();
		try {
			// Deletes only the row whose id matches, and an unknown id removes nothing.
			db.delete("bug", "id=?", new String[] {
				id
			});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
}
