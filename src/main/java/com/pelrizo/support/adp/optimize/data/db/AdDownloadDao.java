/*
 * Stores retention tasks as rows keyed by taskId and rebuilds RetentionTask objects from rows,
 * passing the stored state string through AdRecordManager.changeState. Each database method opens
 * the shared connection, runs one statement and closes the connection in finally, so no connection
 * stays open between calls. Exceptions inside the lock are caught and reported as false, null or
 * an empty list. isAppInstalled only asks the PackageManager and never touches the table.
 */
package com.pelrizo.support.adp.optimize.data.db;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.WorkerThread;

import com.pelrizo.support.adp.AdSdk;
import com.pelrizo.support.adp.model.RetentionTask;
import com.pelrizo.support.adp.data.AdRecordManager;
import com.pelrizo.support.adp.optimize.state.AdState;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Singleton access to the ad_download_info table. Every database method synchronizes on
 * AdDbHelper.LOCK, the same monitor AdDbHelper uses, so calls run one at a time. The nested
 * locking inside closeLink works because Java monitors are reentrant.
 */
public final class AdDownloadDao {

    public static final AdDownloadDao INSTANCE = new AdDownloadDao();


    /**
     * Taken from the AdDbHelper singleton when this class initializes, which also triggers
     * AdDbHelper's own initialization.
     */
    private static AdDbHelper helper = AdDbHelper.Companion.getInstance();

    private AdDownloadDao() {

    }


    /**
     * 删除数据
     */
    @WorkerThread
    public final boolean deletByTaskId(String taskId) {
        // A null taskId throws NullPointerException here, before the lock is taken and outside the
        // try, so it is not turned into false.
        Objects.requireNonNull(taskId, "taskId");
        synchronized (AdDbHelper.LOCK) {
            boolean success = false;
            try {
                SQLiteDatabase db = helper.openWriteLink();
                if (db != null) {
                    db.delete(AdDbHelper.TABLE_NAME_ACTION, "taskId=?", new String[]{taskId});
                }
                // true means no exception was thrown, not that a row was removed: delete's row
                // count is ignored, so an unknown taskId also gives true.
                success = true;
            } catch (Exception ignored) {
            } finally {
                // Runs after the return value is fixed, so the connection is closed on success and
                // failure alike.
                helper.closeLink();
            }
            return success;
        }
    }

    /**
     * 删除数据
     */
    @WorkerThread
    public final boolean deleteAll() {
        synchronized (AdDbHelper.LOCK) {
            boolean success = false;
            try {
                SQLiteDatabase db = helper.openWriteLink();
                if (db != null) {
                    // Null where-clause and arguments delete every row in the table.
                    db.delete(AdDbHelper.TABLE_NAME_ACTION, null, null);
                }
                success = true;
            } catch (Exception e) {
                // The only method that prints the stack trace; the others drop the exception
                // silently.
                e.printStackTrace();
            } finally {
                helper.closeLink();
            }
            return success;
        }
    }

    /**
     * 新增数据
     */
    @WorkerThread
    public final boolean insert(RetentionTask info) {
        Objects.requireNonNull(info, "info");
        synchronized (AdDbHelper.LOCK) {
            boolean success = false;
            try {
                SQLiteDatabase writableDatabase = helper.openWriteLink();
                ContentValues values = new ContentValues();
                values.put("taskId", info.getTaskId());
                // A task with a null state throws inside the try, so insert returns false and
                // writes nothing.
                values.put("state", info.getState().getState());
                values.put("packageName", info.getPackageName());
                values.put("appName", info.getAppName());
                values.put("iconUrl", info.getIconUrl());
                values.put("downloadUrl", info.getDownloadUrl());
                values.put("sdkPath", info.getSdkPath());
                values.put("manualPath", info.getManualPath());
                values.put("nextRewardTime", info.getNextRewardTime());
                values.put("expirationTime", info.getExpirationTime());
                values.put("localOpenTime", info.getLocalOpenTime());
                if (writableDatabase != null) {
                    // Because taskId is unique, REPLACE deletes any existing row with the same
                    // taskId and inserts the new one, which gets a new _id.
                    writableDatabase.insertWithOnConflict(AdDbHelper.TABLE_NAME_ACTION, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                success = true;
            } catch (Exception ignored) {
            } finally {
                helper.closeLink();
            }
            return success;
        }
    }

    @WorkerThread
    public final boolean isAppInstalled(String packageName) {
        // Null returns false without calling the PackageManager.
        if (packageName == null) {
            return false;
        }

        PackageManager pm = AdSdk.INSTANCE.getApp().getPackageManager();
        // getLaunchIntentForPackage returns null for a package with no launchable activity, so
        // such an installed app also counts as not installed.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        return intent != null;
    }

    @WorkerThread
    public final RetentionTask queryByTaskId(String taskId) {
        Objects.requireNonNull(taskId, "taskId");
        synchronized (AdDbHelper.LOCK) {

            Cursor cursor = null;
            try {
                SQLiteDatabase readableDatabase = helper.openReadLink();
                if (readableDatabase == null) {
                    return null;
                }
                cursor = readableDatabase.query(AdDbHelper.TABLE_NAME_ACTION, null, "taskId=?", new String[]{taskId}, null, null, null, null);
                // At most one row can match because taskId is unique, and the loop returns on the
                // first row it reads. An empty cursor skips the loop and yields null.
                while ((cursor.getCount() > 0) && cursor.moveToNext()) {
                    ContentValues rowValues = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, rowValues);
                    //逐一取出数据
                    String storedTaskId = rowValues.getAsString("taskId");
                    // The raw state text is passed to AdRecordManager.changeState to become an
                    // AdState.
                    AdState adState = AdRecordManager.INSTANCE.changeState(rowValues.getAsString("state"));
                    String packageName = rowValues.getAsString("packageName");
                    String appName = rowValues.getAsString("appName");
                    String iconUrl = rowValues.getAsString("iconUrl");
                    String downloadUrl = rowValues.getAsString("downloadUrl");
                    String sdkPath = rowValues.getAsString("sdkPath");
                    String manualPath = rowValues.getAsString("manualPath");
                    String nextRewardTime = rowValues.getAsString("nextRewardTime");
                    String expirationTime = rowValues.getAsString("expirationTime");
                    String localOpenTime = rowValues.getAsString("localOpenTime");

                    // Returning from inside try still runs finally, which closes the cursor and
                    // then the link.
                    return new RetentionTask(storedTaskId, adState, packageName, appName, iconUrl, downloadUrl, sdkPath, manualPath, nextRewardTime, expirationTime, localOpenTime);
                }
                return null;
            } catch (Exception ignored) {
                // Any exception gives null, the same result as no matching row, so callers cannot
                // tell the two apart.
                return null;
            } finally {
                if (cursor != null) cursor.close();
                helper.closeLink();
            }
        }
    }


    /**
     * 查询所有
     */
    @WorkerThread
    public final List<RetentionTask> qureyAll() {
        synchronized (AdDbHelper.LOCK) {
            ArrayList<RetentionTask> result = new ArrayList<>();
            Cursor cursor = null;
            try {
                SQLiteDatabase readableDatabase = helper.openReadLink();
                if (readableDatabase == null) {
                    return result;
                }
                // No selection and no orderBy, so every row comes back in whatever order SQLite
                // returns them.
                cursor = readableDatabase.query(AdDbHelper.TABLE_NAME_ACTION, null, null, null, null, null, null, null);
                while ((cursor.getCount() > 0) && cursor.moveToNext()) {
                    ContentValues rowValues = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, rowValues);
                    //逐一取出数据
                    String taskId = rowValues.getAsString("taskId");
                    AdState adState = AdRecordManager.INSTANCE.changeState(rowValues.getAsString("state"));
                    String packageName = rowValues.getAsString("packageName");
                    String appName = rowValues.getAsString("appName");
                    String iconUrl = rowValues.getAsString("iconUrl");
                    String downloadUrl = rowValues.getAsString("downloadUrl");
                    String sdkPath = rowValues.getAsString("sdkPath");
                    String manualPath = rowValues.getAsString("manualPath");
                    String nextRewardTime = rowValues.getAsString("nextRewardTime");
                    String expirationTime = rowValues.getAsString("expirationTime");
                    String localOpenTime = rowValues.getAsString("localOpenTime");

                    result.add(new RetentionTask(taskId, adState, packageName, appName, iconUrl, downloadUrl, sdkPath, manualPath, nextRewardTime, expirationTime, localOpenTime));
                }
            } catch (Exception ignored) {
            } finally {
                // The cursor is closed before the connection it reads from.
                if (cursor != null) cursor.close();
                helper.closeLink();
            }
            // If an exception stops the loop partway, the rows read so far are still returned.
            return result;
        }
    }

    /**
     * 更新
     */
    @WorkerThread
    public final boolean updateInfo(RetentionTask info) {
        Objects.requireNonNull(info, "info");

        synchronized (AdDbHelper.LOCK) {
            boolean success = false;
            try {
                SQLiteDatabase writableDatabase = helper.openWriteLink();
                ContentValues values = new ContentValues();
                // taskId is written with the same value used in the where-clause, so the key does
                // not change.
                values.put("taskId", info.getTaskId());
                values.put("state", info.getState().getState());
                values.put("packageName", info.getPackageName());
                values.put("appName", info.getAppName());
                values.put("iconUrl", info.getIconUrl());
                values.put("downloadUrl", info.getDownloadUrl());
                values.put("sdkPath", info.getSdkPath());
                values.put("manualPath", info.getManualPath());
                values.put("nextRewardTime", info.getNextRewardTime());
                values.put("expirationTime", info.getExpirationTime());
                values.put("localOpenTime", info.getLocalOpenTime());
                if (writableDatabase != null) {
                    // Unlike insert, this never creates a row: an unknown taskId updates nothing
                    // and still yields true.
                    writableDatabase.update(AdDbHelper.TABLE_NAME_ACTION, values, "taskId=?", new String[]{info.getTaskId()});
                }
                success = true;
            } catch (Exception ignored) {
            } finally {
                helper.closeLink();
            }
            return success;
        }
    }

    /**
     * 更新状态
     */
    @WorkerThread
    public final boolean updateStateByTaskId(String taskId, String state) {
        Objects.requireNonNull(taskId, "taskId");
        // Both nulls throw before the lock, outside the try, so neither is turned into false.
        Objects.requireNonNull(state, "state");

        synchronized (AdDbHelper.LOCK) {
            boolean success = false;
            try {
                SQLiteDatabase writableDatabase = helper.openWriteLink();
                ContentValues values = new ContentValues();
                // Only the state column changes, and the string is stored as given without going
                // through AdState.
                values.put("state", state);
                if (writableDatabase != null) {
                    writableDatabase.update(AdDbHelper.TABLE_NAME_ACTION, values, "taskId=?", new String[]{taskId});
                }
                success = true;
            } catch (Exception ignored) {
            } finally {
                helper.closeLink();
            }
            return success;
        }
    }
}
