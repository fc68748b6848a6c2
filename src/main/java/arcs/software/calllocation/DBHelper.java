/*
 * Opens the calldbase.db SQLite database and creates calldata, the only table, which CSetCall
 * reads and writes. Column order matters, because CSetCall reads rows by column position, not by
 * name.
 */
package arcs.software.calllocation;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DBHelper extends SQLiteOpenHelper 
{
	private static final String DATABASE_NAME = "calldbase.db";
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_NAME = "calldata";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME
				+ " (" + 
				BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				"name TEXT NOT NULL, "+
				"calltype INTEGER, " +
				"setcall INTEGER, " +		// 0-未開啟; >0-已開啟
				"latitude REAL, " +
				"longitude REAL, " +
				"altitude REAL, " +
				"loc_toler REAL, " +		// 位置容許範圍
				"iscall INTEGER, " + 
				"callmethod INTEGER, " + 
				"callfor INTEGER, " + 
				"calltime TEXT, "+
				"memoinfo TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table with all stored entries and recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
