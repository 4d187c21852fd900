/*
 * Creates and opens the app's SQLite database file ISLab.db at schema version 1, keeping one
 * shared helper in a static field. initDatabase must run before dbHelper is used. It builds the
 * helper only once, so later calls keep the first context. The six CREATE statements run in
 * onCreate, which SQLiteOpenHelper calls only when the database does not yet exist at first open.
 */
package org.cyletra.islab.islabv13.sqliteHandle;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabaseHelper extends SQLiteOpenHelper {

	public static MyDatabaseHelper dbHelper = null;

	public static void initDatabase(Context context){
		if (dbHelper == null){
			// Building the helper does not open the file; the database and its tables are created
			// on the first getReadableDatabase or getWritableDatabase call.
			dbHelper = new MyDatabaseHelper(context, "ISLab.db", null, 1);
		}
	}
	/**
	 * Names the six tables that onCreate builds, though in a different order from the create
	 * calls.
	 */
	public static final String[] DB_TABLE_ARRAY={"userinfo", "signedPreKeyInfo", "signedPreKey",
			"groupInfo", "test", "t_p2pLocalKey"};

	/**
	 * SQLite uses type affinity and does not enforce widths such as VARCHAR(30) or CHAR(32), so
	 * longer values are still stored.
	 */
	public static final String CREATE_USERINFO = "create table userinfo ("
			+ "id integer primary key autoincrement, "
			+ "userId VARCHAR(30), "
			+ "userName  VARCHAR(30), "
			+ "identityPubKey CHAR(32))";

	public static final String CREATE_SIGNEDPREKEYINFO = "create table signedPreKeyInfo ("
			+ "id integer primary key autoincrement, "
			+ "userId  Blob, "
			+ "identityPubKey  Blob, "
			+ "signedPreKey Blob, "
			+ "fingerprint Blob, "
			+ "signature Blob, "
			+ "signedPreKeyCreateTime integer, "
			+ "signedPreKeyExpireTime integer)";

	public static final String CREATE_GROUPINFO = "create table groupInfo ("
			+ "id integer primary key autoincrement, "
			+ "groupId VARCHAR(30), "
			+ "groupKey CHAR(32), "
			+ "status integer, "
			+ "expireTime integer, "
			+ "createTime integer, "
			+ "groupKeyFingerprint CHAR(8))";

	public static final String CREATE_SIGNEDPREKEY = "create table signedPreKey ("
			+ "id integer primary key autoincrement, "
			+ "indexId integer, "
			+ "signedPrePubKey Blob, "
			+ "signedPrePriKey Blob, "
			+ "signature Blob, "
			+ "fingerPrint Blob, "
			+ "expireTime integer, "
			+ "createTime integer)";

	public static final String CREATE_TEST = "create table test ("
			+ "id integer primary key autoincrement, "
			+ "groupId VARCHAR(30), "
			+ "groupLevel text, "
			+ "groupKey CHAR(32), "
			+ "status integer, "
			+ "expireTime integer, "
			+ "createTime integer, "
			+ "groupKeyFingerprint CHAR(32))";

	/**
	 * The constant is named CREATE_EPHEMERAL, but it creates table t_p2pLocalKey, the name listed
	 * in DB_TABLE_ARRAY.
	 */
	public static final String CREATE_EPHEMERAL = "CREATE TABLE t_p2pLocalKey ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ "userId TEXT, "
			+ "targetUserId TEXT, "
			+ "times INTEGER, "
			+ "ephemeralPriKey BLOB, "
			+ "ephemeralPubKey BLOB, "
			+ "targetEphemeralPubKey BLOB)";

	private Context mContext;

	protected MyDatabaseHelper(Context context, String name,
							   SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, name, cursorFactory, version);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// An existing version 1 file never reruns onCreate, so edits to these statements reach
		// only databases created afterwards.
		db.execSQL(CREATE_USERINFO);
		db.execSQL(CREATE_SIGNEDPREKEYINFO);
		db.execSQL(CREATE_GROUPINFO);
		db.execSQL(CREATE_SIGNEDPREKEY);
		db.execSQL(CREATE_TEST);
		db.execSQL(CREATE_EPHEMERAL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
