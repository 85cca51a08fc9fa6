/*
 * Opens the SQLite database whose one table, ad_download_info, stores download tasks under a
 * unique taskId, with every other column as TEXT. A single static instance is built from AdSdk's
 * app context when the class loads and is handed out through Companion. Callers such as
 * AdDownloadDao open a link, run one statement and then call closeLink.
 */
package com.pelrizo.support.adp.optimize.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrizo.support.adp.AdSdk;

/**
 * Shared helper for ad_opt_sec.db. It caches one connection in mDB and guards it with LOCK, the
 * monitor AdDownloadDao also holds.
 */
public final class AdDbHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;
    public static final String TABLE_NAME_ACTION = "ad_download_info";
    private static final String DB_NAME = "ad_opt_sec.db";
    /**
     * Companion is the only InstanceHolder, since its constructor is private.
     */
    public static final InstanceHolder Companion = new InstanceHolder();
    static final Object LOCK = new Object();

    public static final class InstanceHolder {
        public final AdDbHelper getInstance() {
            return instance;
        }

        private InstanceHolder() {
        }
    }

    /**
     * Built during class initialization, so AdSdk.INSTANCE.getApp() must already return the app
     * the first time this class is touched.
     */
    private static final AdDbHelper instance = new AdDbHelper(AdSdk.INSTANCE.getApp());

    public AdDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

    }

    /**
     * Drops any table of that name before creating it, so running it on a live database would
     * erase its rows. onCreate calls it only when the database file is first created. The unique
     * taskId is what lets insert's CONFLICT_REPLACE overwrite an existing task.
     */
    private final void createTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName + ";");
        db.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ")
                .append(tableName)
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT ,")
                .append("taskId TEXT unique,")
                .append("state TEXT,")
                .append("packageName TEXT,")
                .append("appName TEXT,")
                .append("iconUrl TEXT,")
                .append("downloadUrl TEXT,")
                .append("sdkPath TEXT,")
                .append("manualPath TEXT,")
                .append("nextRewardTime TEXT,")
                .append("expirationTime TEXT,")
                .append("localOpenTime TEXT")
                .append(");").toString());
    }

    private SQLiteDatabase mDB;

    public final void closeLink() {
        synchronized (LOCK) {
            if (mDB != null && mDB.isOpen()) {
                mDB.close();

                // Clearing mDB after close makes the next open call fetch a fresh connection.
                this.mDB = null;
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME_ACTION);
    }

    /**
     * Read and write links share mDB. If a connection is already open, it is returned no matter
     * which method opened it, and both methods go through the static instance.
     */
    public final SQLiteDatabase openReadLink() {
        synchronized (LOCK) {
            if (mDB == null || !mDB.isOpen()) {
                this.mDB = instance.getReadableDatabase();
            }
            return this.mDB;
        }
    }

    public final SQLiteDatabase openWriteLink() {
        synchronized (LOCK) {
            if (mDB == null || !mDB.isOpen()) {
                this.mDB = instance.getWritableDatabase();
            }
            return this.mDB;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
