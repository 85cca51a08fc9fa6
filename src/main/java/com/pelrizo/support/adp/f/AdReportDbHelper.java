/*
 * Owns the SQLite file ad_report.db and its single event_action table, which EventActionDao reads
 * and writes. getInstance builds one shared helper. openReadLink and openWriteLink hand out one
 * cached database handle, mDB, and reopen it only when it is null or closed. closeLink closes and
 * clears that handle, so the next open call creates a fresh one.
 */
package com.pelrizo.support.adp.f;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class AdReportDbHelper extends SQLiteOpenHelper {
	private final static String DB_NAME = "ad_report.db";
	private final static int DB_VERSION = 1;
	/**
	 * Set only by getInstance; openReadLink and openWriteLink go through this static, so
	 * getInstance must have run before either is called.
	 */
	private static AdReportDbHelper mHelper = null;
	private SQLiteDatabase mDB = null;
	private static final Object mLock = new Object();
	public static final String TABLE_NAME_ACTION = "event_action";

	public static AdReportDbHelper getInstance(Context context) {
		if (mHelper == null) {
			synchronized (mLock) {
				if (mHelper == null) {
					mHelper = new AdReportDbHelper(context);
				}
			}
		}
		return mHelper;
	}

	public AdReportDbHelper(@Nullable Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public void closeLink() {
		if (mDB != null && mDB.isOpen()) {
			mDB.close();
			mDB = null;
		}
	}

	public String getDbName() {
		return mHelper != null ? mHelper.getDatabaseName() : DB_NAME;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the file has no schema yet; dropping first makes the table
		// always match the column list below.
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME_ACTION + ";";
		db.execSQL(sql);

		String actionSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ACTION + " (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
				"adKey TEXT," +
				"source TEXT," +
				"siteSet TEXT," +
				"reportAction TEXT," +
				"type TEXT," +
				"bundle TEXT," +
				"adDisplayType TEXT," +
				"descAd TEXT," +
				"material TEXT," +
				"scheme TEXT," +
				"downloadUrl TEXT," +
				"h5Local TEXT," +
				"adAppName TEXT," +
				"adAppBundle TEXT," +
				"adAppVersion TEXT," +
				"adAppCompany TEXT," +
				"uuid TEXT," +
				"time TEXT" +
				");";
		db.execSQL(actionSql);
	}

	/**
	 * The version stays 1 and upgrades do nothing, so changing the columns needs a higher
	 * DB_VERSION plus migration code here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public SQLiteDatabase openReadLink() {
		if (mDB == null || !mDB.isOpen()) {
			mDB = mHelper.getReadableDatabase();
		}
		return mDB;
	}

	public SQLiteDatabase openWriteLink() {
		// If openReadLink opened the cached handle and it is still open, it is returned as is
		// rather than reopened for writing.
		if (mDB == null || !mDB.isOpen()) {
			mDB = mHelper.getWritableDatabase();
		}
		return mDB;
	}
}
