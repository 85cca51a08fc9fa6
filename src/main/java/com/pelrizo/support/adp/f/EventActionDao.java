/*
 * Stores ad report records, one AdReportInfo per row of event_action, and finds, updates and
 * deletes them by the adAppBundle column. Each table method takes the shared handle from the
 * static helper and calls closeLink in finally, so none leaves the database open after it returns.
 * Most failures are swallowed: insert then returns -1, selectByPackageName returns null, queryAll
 * returns whatever rows it read, and the deletes and the update return nothing. isAppInstalled
 * stands apart and asks the package manager rather than the table.
 */
package com.pelrizo.support.adp.f;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.pelrizo.support.adp.AdSdk;
import com.pelrizo.support.adp.model.AdReportInfo;

import java.util.ArrayList;
import java.util.List;

public final class EventActionDao {
	public final static EventActionDao INSTANCE = new EventActionDao();
	/**
	 * Runs on class load, so AdSdk must already hold the app when INSTANCE is first used.
	 */
	private static AdReportDbHelper helper = AdReportDbHelper.getInstance(AdSdk.INSTANCE.getApp());

	private EventActionDao() {
	}

	/**
	 * 删除数据
	 *  指定包名
	 */
	public void delectByPackageName(String pgm) {
		// Removes every row whose adAppBundle equals pgm, not only the first. Any error, including
		// one from opening the database, is dropped without a trace.
		try {
			helper.openWriteLink().delete(AdReportDbHelper.TABLE_NAME_ACTION, "adAppBundle=?", new String[]{pgm});
		} catch (Exception e) {
		} finally {
			helper.closeLink();
		}
	}

	/**
	 * 删除数据
	 * 清空数据库
	 */
	public void deleteAll() {
		// Opening happens outside the try here, so a failure to open reaches the caller instead of
		// being caught.
		SQLiteDatabase database = helper.openWriteLink();
		try {
			database.delete(AdReportDbHelper.TABLE_NAME_ACTION, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			helper.closeLink();
		}
	}

	public AdReportDbHelper getHelper() {
		return helper;
	}

	/**
	 * 新增数据
	 */
	public long insert(AdReportInfo info) {
		SQLiteDatabase database = helper.openWriteLink();
		// Stays -1 if anything throws; SQLiteDatabase.insert itself also returns -1 when the row
		// is not written.
		long id = -1;
		try {
			ContentValues values = new ContentValues();
			values.put("adKey", info.getAdKey());
			values.put("source", info.getSource());
			values.put("siteSet", info.getSiteSet());
			values.put("reportAction", info.getReportAction());
			values.put("type", info.getType());
			values.put("bundle", info.getBundle());
			values.put("adDisplayType", info.getAdDisplayType());
			values.put("descAd", info.getDescAd());
			values.put("material", info.getMaterial());
			values.put("scheme", info.getScheme());
			values.put("downloadUrl", info.getDownloadUrl());
			values.put("h5Local", info.getH5Local());
			values.put("adAppName", info.getAdAppName());
			values.put("adAppBundle", info.getAdAppBundle());
			values.put("adAppVersion", info.getAdAppVersion());
			values.put("adAppCompany", info.getAdAppCompany());
			values.put("uuid", info.getUuid());
			values.put("time", info.time);
			id = database.insert(AdReportDbHelper.TABLE_NAME_ACTION, null, values);
		} catch (Exception e) {
		} finally {
			helper.closeLink();
		}
		return id;
	}

	/**
	 * Counts a package as installed only when it has a launch intent, so an installed app with no
	 * launcher activity, or one hidden by package visibility rules, gives false.
	 */
	public boolean isAppInstalled(String packageName) {

		if (packageName == null)
			return false;

		PackageManager pm = AdSdk.INSTANCE.getApp().getPackageManager();
		Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
		return launchIntent != null;

	}

	/**
	 * 查询数据
	 */
	public List<AdReportInfo> queryAll() {
		SQLiteDatabase database = helper.openReadLink();
		List<AdReportInfo> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = database.query(AdReportDbHelper.TABLE_NAME_ACTION, null, null, null, null, null, null, null);
			// No orderBy is passed, so the list order is whatever SQLite returns; the getCount
			// check just ends the loop at once for an empty table.
			while (cursor.getCount() > 0 && cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, values);
				// Every column is read back as a string, so adDisplayType comes back as text
				// whatever type was stored, and _id is not copied.
				list.add(new AdReportInfo(values.getAsString("adKey"), values.getAsString("source"), values.getAsString("siteSet"), values.getAsString("reportAction"),
						values.getAsString("type"), values.getAsString("bundle"), values.getAsString("adDisplayType"),
						values.getAsString("descAd"), values.getAsString("material"), values.getAsString("scheme"), values.getAsString("downloadUrl"),
						values.getAsString("h5Local"), values.getAsString("adAppName"), values.getAsString("adAppBundle"), values.getAsString("adAppVersion"),
						values.getAsString("adAppCompany"), values.getAsString("uuid"), values.getAsString("time")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			helper.closeLink();
		}
		return list;
	}

	/**
	 * 查询数据
	 * 指定包名
	 */
	public AdReportInfo selectByPackageName(String pgm) {
		// Returns at most one record: the loop exits on the first matching row, so with duplicate
		// adAppBundle values the rest are ignored. No match, or an error, gives null.
		Cursor cursor = null;
		try {
			SQLiteDatabase database = helper.openReadLink();
			cursor = database.query(AdReportDbHelper.TABLE_NAME_ACTION, null, "adAppBundle=?", new String[]{pgm}, null, null, null, null);
			while (cursor.getCount() > 0 && cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, values);
				return new AdReportInfo(values.getAsString("adKey"), values.getAsString("source"), values.getAsString("siteSet"),
						values.getAsString("reportAction"), values.getAsString("type"), values.getAsString("bundle"),
						values.getAsString("adDisplayType"), values.getAsString("descAd"), values.getAsString("material"),
						values.getAsString("scheme"), values.getAsString("downloadUrl"), values.getAsString("h5Local"), values.getAsString("adAppName"), values.getAsString("adAppBundle"),
						values.getAsString("adAppVersion"), values.getAsString("adAppCompany"),
						values.getAsString("uuid"), values.getAsString("time"));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) cursor.close();
			helper.closeLink();
		}
		return null;
	}


	/**
	 * The field is static, so this swaps the helper for every caller of INSTANCE, and later
	 * closeLink calls close the new helper's handle instead.
	 */
	public void setHelper(AdReportDbHelper helper) {
		EventActionDao.helper = helper;
	}

	/**
	 * 更新数据
	 */
	public void updateByPackageName(AdReportInfo info) {
		try {
			SQLiteDatabase database = helper.openWriteLink();
			ContentValues values = new ContentValues();
			values.put("adKey", info.getAdKey());
			values.put("source", info.getSource());
			values.put("siteSet", info.getSiteSet());
			values.put("reportAction", info.getReportAction());
			values.put("type", info.getType());
			values.put("bundle", info.getBundle());
			values.put("adDisplayType", info.getAdDisplayType());
			values.put("descAd", info.getDescAd());
			values.put("material", info.getMaterial());
			values.put("scheme", info.getScheme());
			values.put("downloadUrl", info.getDownloadUrl());
			values.put("h5Local", info.getH5Local());
			values.put("adAppName", info.getAdAppName());
			values.put("adAppBundle", info.getAdAppBundle());
			values.put("adAppVersion", info.getAdAppVersion());
			values.put("adAppCompany", info.getAdAppCompany());
			values.put("uuid", info.getUuid());
			values.put("time", info.time);
			// Overwrites all columns of every row sharing info's adAppBundle. Because the match
			// uses that same value, this can't change a row's bundle, and if no row matches,
			// nothing is inserted.
			database.update(AdReportDbHelper.TABLE_NAME_ACTION, values, "adAppBundle=?", new String[]{info.getAdAppBundle()});
		} catch (Exception e) {
		} finally {
			helper.closeLink();
		}
	}

}
