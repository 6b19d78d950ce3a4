/*
 * Keeps the signed-in user in one SQLite table, login, in the SoruMatik database. onCreate builds
 * the table, getUserDetails reads its first row into a map keyed by column name, getRowCount
 * counts its rows and resetTables empties it. Each method opens the database through the helper
 * and closes it before returning, so callers never hold a handle between calls.
 */
package com.PrinoTia.SoruMatik.library;

import java.util.HashMap;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Raising this makes onUpgrade run on existing installs, which drops login and recreates it
	 * empty.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "SoruMatik";
	private static final String TABLE_LOGIN = "login"; //Kullanici giris bilgileri tablosu

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_LOGIN + " (id INTEGER PRIMARY KEY, uid TEXT, name TEXT, email TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN);
		onCreate(db);
	}

	/**
	 * Kayıtlı kullanici bilgilerini dönderir,
	 * kullanici yoksa bos dönderir...
	 * **/
	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> kullanici = new HashMap<String, String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_LOGIN, null);
		// Only the first row is read, and an empty table gives an empty map. A row inserted with
		// only uid "42" gives {id=1, uid=42, name=null, email=null}.
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				kullanici.put(cursor.getColumnName(i), cursor.getString(i));
			}
		}
		cursor.close();
		db.close();
		return kullanici;
	}

	public int getRowCount() {
		SQLiteDatabase db = getReadableDatabase();
		// queryNumEntries returns a long, narrowed here to int.
		int sayi = (int) DatabaseUtils.queryNumEntries(db, TABLE_LOGIN);
		db.close();
		return sayi;
	}

	/**
	 * Tabloyu bosaltir...
	 * **/
	public void resetTables() {
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause deletes every row but keeps the table.
		db.delete(TABLE_LOGIN, null, null);
		db.close();
	}
}
