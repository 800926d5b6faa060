/*
 * Reads and writes two provider-backed tables: download tasks, one row per app download, and
 * download threads, which hold byte ranges. Most rows are matched by md5, some by package or by
 * status code. The md5-keyed status and progress writes, and insertTask, also copy their values
 * into the statusMap and progressMap kept on MosApplication, so callers can read state without a
 * query. loadTaskCache and findTaskByPackage read the download_task table straight from DBHelper's
 * database instead of going through DownloadProvider. Every method is synchronized, so calls on
 * one instance run one at a time.
 */
package com.valmevex.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.model.AppInfo;
import com.valmevex.app.model.AppItem;
import com.valmevex.app.download.DownloadProvider;
import com.valmevex.app.download.ThreadInfo;
import com.valmevex.common.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Has no fields. The lock behind each synchronized method is the DownloadDao instance itself, so
 * two separate instances do not exclude each other.
 */
public final class DownloadDao {
	/**
	 * Removes task rows only and leaves the md5's thread rows in place. The md5 is passed in the
	 * localPath slot, so a non-empty md5 makes deleteTaskRows call onTaskDeleted with that md5
	 * string.
	 */
	private synchronized void deleteTaskByMd5(Context context, String md5) {
		Logger.e("dao", "deleteTaskByMd5");
		final String[] selectionArgs = { md5 };
		deleteTaskRows(context, "md5 = ?", selectionArgs, md5);
	}
	
	/**
	 * Removes both the task rows and the thread rows for the md5, tasks first, so onTaskDeleted
	 * runs before the thread rows go. A null context or an empty md5 returns with nothing deleted.
	 */
	public final synchronized void deleteAppByMd5(Context context, String md5) {
		if (context == null || TextUtils.isEmpty(md5)) {
			return;
		}
		Logger.e("dao", "deleteAppByMd5");
		String[] selectionArgs = { md5 };
		deleteTaskRows(context, "md5 = ?", selectionArgs, md5);
		deleteThreadRows(context, "md5 = ?", selectionArgs);
	}
	
	/**
	 * Has no null or empty guard, unlike deleteAppByMd5. It touches only the thread table and
	 * fires no callback.
	 */
	public final synchronized void deleteThreadByMd5(Context context, String md5) {
		Logger.e("dao", "deleteThreadByMd5");
		String[] selectionArgs = { md5 };
		context.getContentResolver().delete(DownloadProvider.THREAD_CONTENT_URI, "md5 = ?", selectionArgs);
	}
	
	/**
	 * Deletes every task row with this package. The callback path is whatever the caller passes,
	 * so an empty localPath deletes the rows without notifying MosApplication.
	 */
	public final synchronized void deleteTaskByPackage(Context context, String appPackage, String localPath) {
		Logger.e("dao", "deleteTaskByPkg");
		String[] selectionArgs = { appPackage };
		deleteTaskRows(context, "package = ?", selectionArgs, localPath);
	}
	
	/**
	 * The status is bound as a string, for example "516". A null path means onTaskDeleted is never
	 * called, and statusMap and progressMap keep their entries.
	 */
	public final synchronized void deleteTaskByStatus(Context context, String status) {
		Logger.e("dao", "deleteTaskByStatus");
		String[] selectionArgs = { status };
		deleteTaskRows(context, "status = ?", selectionArgs, null);
	}
	
	/**
	 * Shared by every task delete. The provider delete runs first, then onTaskDeleted runs only
	 * when localPath is neither null nor empty. The in-memory maps are not changed here.
	 */
	private synchronized void deleteTaskRows(Context context, String selection, String[] selectionArgs, String localPath) {
		Logger.e("dao", "deleteTaskDataBySelection");
		context.getContentResolver().delete(DownloadProvider.TASK_CONTENT_URI, selection, selectionArgs);
		if (!TextUtils.isEmpty(localPath)) {
			MosApplication.getInstance().onTaskDeleted(localPath);
		}
	}
	
	private synchronized void deleteThreadRows(Context context, String selection, String[] selectionArgs) {
		Logger.e("dao", "deleteThreadDataBySelection");
		context.getContentResolver().delete(DownloadProvider.THREAD_CONTENT_URI, selection, selectionArgs);
	}
	
	/**
	 * The map entry is written after the update, whatever number of rows the update matched. A
	 * status for an md5 with no task row still lands in statusMap.
	 */
	public final synchronized void updateStatusByMd5(Context context, String md5, int status) {
		if (context == null || TextUtils.isEmpty(md5)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("status", status);
		context.getContentResolver().update(DownloadProvider.TASK_CONTENT_URI, values, "md5 = ?", new String[] { md5 });
		MosApplication.getInstance().statusMap.put(md5, status);
	}
	
	/**
	 * Writes every thread row for the md5, with no map mirror, because the maps track tasks only.
	 */
	public final synchronized void updateThreadStatusByMd5(Context context, String md5, int status) {
		if (context == null || TextUtils.isEmpty(md5)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("status", status);
		context.getContentResolver().update(DownloadProvider.THREAD_CONTENT_URI, values, "md5 = ?", new String[] { md5 });
	}
	
	/**
	 * Mirrors the new progress into progressMap the same way updateStatusByMd5 mirrors status.
	 */
	public final synchronized void updateProgressByMd5(Context context, String md5, int progress) {
		if (context == null || TextUtils.isEmpty(md5)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("progress", progress);
		context.getContentResolver().update(DownloadProvider.TASK_CONTENT_URI, values, "md5 = ?", new String[] { md5 });
		MosApplication.getInstance().progressMap.put(md5, progress);
	}
	
	/**
	 * Applies the caller's values to every thread row with this md5.
	 */
	public final synchronized void updateThreadByMd5(Context context, String md5, ContentValues values) {
		if (context == null || TextUtils.isEmpty(md5)) {
			return;
		}
		context.getContentResolver().update(DownloadProvider.THREAD_CONTENT_URI, values, "md5 = ?", new String[] { md5 });
	}
	
	/**
	 * Only the status key is mirrored into statusMap. A progress value in the same ContentValues
	 * reaches the database but not progressMap.
	 */
	public final synchronized void updateTaskByMd5(Context context, String md5, ContentValues values) {
		if (context == null || TextUtils.isEmpty(md5)) {
			return;
		}
		// getAsInteger gives null when status is absent, so the log then shows "status null".
		Logger.e("dao", "updateTaskByMd5 status " + values.getAsInteger("status"));
		context.getContentResolver().update(DownloadProvider.TASK_CONTENT_URI, values, "md5 = ?", new String[] { md5 });
		// The mirror is skipped when values has no status key or its value cannot be read as an
		// Integer.
		if (values.getAsInteger("status") != null) {
			MosApplication.getInstance().statusMap.put(md5, values.getAsInteger("status"));
		}
	}
	
	/**
	 * Any query failure is printed and turns into the empty-string result.
	 */
	public final synchronized String getPackageByMd5(Context context, String md5) {
		Cursor cursor = null;
		String appPackage = "";
		try {
			cursor = context.getContentResolver().query(DownloadProvider.TASK_CONTENT_URI, null, "md5 = ?", new String[] { md5 }, null);
			// A package is returned only when exactly one row matches. No match or duplicate md5 rows
			// both give an empty string.
			if (cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()) {
				appPackage = cursor.getString(cursor.getColumnIndex("package"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return appPackage;
	}
	
	public final synchronized String getLocalPathByMd5(Context context, String md5) {
		Cursor cursor = null;
		String path = "";
		try {
			cursor = context.getContentResolver().query(DownloadProvider.TASK_CONTENT_URI, null, "md5 = ?", new String[] { md5 }, null);
			// The same single-row rule as getPackageByMd5 applies: zero or several md5 matches
			// give "". The check order here does not change the outcome.
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
				path = cursor.getString(cursor.getColumnIndex("local_path"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}
	
	/**
	 * Reads the table, not progressMap. The result is -1 when no row matches or the query throws,
	 * and with duplicate md5 rows the first row's progress wins.
	 */
	public final synchronized int getProgressByMd5(Context context, String md5) {
		Cursor cursor = null;
		int progress = -1;
		try {
			cursor = context.getContentResolver().query(DownloadProvider.TASK_CONTENT_URI, null, "md5 = ?", new String[] { md5 }, null);
			if (cursor != null && cursor.moveToNext()) {
				progress = cursor.getInt(cursor.getColumnIndex("progress"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return progress;
	}
	
	/**
	 * Rows come newest first by _id. A row is skipped when its local_path file no longer exists.
	 */
	public final synchronized List listTasksByStatus(Context context, String status) {
		Cursor cursor = null;
		ArrayList list = new ArrayList();
		try {
			cursor = context.getContentResolver().query(DownloadProvider.TASK_CONTENT_URI, null, "status = ?", new String[] { status }, "_id desc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String resName = cursor.getString(cursor.getColumnIndex("name"));
					int appId = cursor.getInt(cursor.getColumnIndex("appid"));
					String appPackage = cursor.getString(cursor.getColumnIndex("package"));
					String versionName = cursor.getString(cursor.getColumnIndex("versionName"));
					int versionCode = cursor.getInt(cursor.getColumnIndex("versionCode"));
					String icon = cursor.getString(cursor.getColumnIndex("icon_url"));
					String resUrl = cursor.getString(cursor.getColumnIndex("url"));
					String resSize = cursor.getString(cursor.getColumnIndex("size"));
					String localPath = cursor.getString(cursor.getColumnIndex("local_path"));
					String md5 = cursor.getString(cursor.getColumnIndex("md5"));
					if (new File(localPath).exists()) {
						Logger.e("dao", "name = " + resName);
						AppInfo appInfo = new AppInfo();
						appInfo.setName(resName);
						appInfo.setAppId(appId);
						appInfo.setPackageName(appPackage);
						appInfo.setVersionName(versionName);
						appInfo.setVersionCode(versionCode);
						appInfo.setIconUrl(icon);
						// A null or non-numeric size throws NumberFormatException. The outer catch
						// then ends the loop, and the items built so far are returned.
						appInfo.setSize(Integer.parseInt(resSize));
						appInfo.setUrl(resUrl);
						appInfo.setMd5(md5);
						AppItem item = new AppItem(appInfo);
						item.setLocalPath(localPath);
						list.add(item);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	

	/**
	 * Takes positions from the first thread row for the md5. Package, total size, url and item
	 * come from the caller, because insertThread does not store package or total size.
	 */
	public final synchronized ThreadInfo getThreadInfo(Context context, String appPackage, long resSize, String resUrl, String appMd5, AppItem item) {
		Cursor cursor = null;
		ThreadInfo threadInfo = null;
		try {
			cursor = context.getContentResolver().query(DownloadProvider.THREAD_CONTENT_URI, null, "md5 = ?", new String[] { appMd5 }, null);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				int start_pos = cursor.getInt(cursor.getColumnIndex("start_pos"));
				int end_pos = cursor.getInt(cursor.getColumnIndex("end_pos"));
				int complete_size = cursor.getInt(cursor.getColumnIndex("complete_size"));
				threadInfo = new ThreadInfo(appPackage, start_pos, end_pos, complete_size, resSize, resUrl, appMd5, item);
			} else {
				// With no saved thread row, the range covers the whole file. For example, resSize
				// 1000 gives start 0, end 999 and complete 0.
				threadInfo = new ThreadInfo(appPackage, 0, resSize-1, 0, resSize, resUrl, appMd5, item);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception the caller gets null, not a fresh whole-file range.
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return threadInfo;
	}
	
	/**
	 * Passes the update straight to the provider. statusMap and progressMap are not touched, even
	 * when values carries status or progress.
	 */
	public final synchronized void updateTaskRows(Context context, ContentValues values, String selection, String[] selectionArgs) {
		context.getContentResolver().update(DownloadProvider.TASK_CONTENT_URI, values, selection, selectionArgs);
	}
	
	public final synchronized void updateThreadRows(Context context, ContentValues values, String selection, String[] selectionArgs) {
		context.getContentResolver().update(DownloadProvider.THREAD_CONTENT_URI, values, selection, selectionArgs);
	}
	
	/**
	 * A new task starts at progress 0 and status 512, and both maps are seeded with those same
	 * values under the app's md5.
	 */
	public final synchronized void insertTask(Context context, AppItem appItem, String localPath) {
		Logger.e("dao", "insertTaskData");
		ContentValues values = new ContentValues();
		values.put("name", appItem.getAppInfo().getName());
		values.put("package", appItem.getAppInfo().getPackageName());
		values.put("progress", 0);
		values.put("size", appItem.getAppInfo().getSize());
		values.put("status", 512);
		values.put("icon_url", appItem.getAppInfo().getIconUrl());
		values.put("url", appItem.getAppInfo().getUrl());
		values.put("local_path", localPath);
		values.put("versionName", appItem.getAppInfo().getVersionName());
		values.put("versionCode", appItem.getAppInfo().getVersionCode());
		values.put("appid", appItem.getAppInfo().getAppId());
		values.put("md5", appItem.getAppInfo().getMd5());
		context.getContentResolver().insert(DownloadProvider.TASK_CONTENT_URI, values);
		MosApplication.getInstance().progressMap.put(appItem.getAppInfo().getMd5(), 0);
		MosApplication.getInstance().statusMap.put(appItem.getAppInfo().getMd5(), 512);
	}
	
	/**
	 * Stores the range, url, status and md5 from the ThreadInfo. getThreadInfo later reads
	 * start_pos, end_pos and complete_size back.
	 */
	public final synchronized void insertThread(Context context, ThreadInfo thread) {
		ContentValues values = new ContentValues();
		values.put("start_pos", thread.getStartPos());
		values.put("end_pos", thread.getEndPos());
		values.put("complete_size", thread.getCompleteSize());
		values.put("url", thread.getUrl());
		values.put("status", thread.getStatus());
		values.put("md5", thread.getMd5());
		context.getContentResolver().insert(DownloadProvider.THREAD_CONTENT_URI, values);
	}
	
	/**
	 * Collects tasks at status 516 in provider order. Only package, url and md5 are filled on each
	 * AppInfo.
	 */
	private synchronized List listPendingTasks(Context context) {
		ArrayList list = new ArrayList();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(DownloadProvider.TASK_CONTENT_URI, null, "status = ?", new String[] { "516" }, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String appPackage = cursor.getString(cursor.getColumnIndex("package"));
					String resUrl = cursor.getString(cursor.getColumnIndex("url"));
					String md5 = cursor.getString(cursor.getColumnIndex("md5"));
					AppInfo appInfo = new AppInfo();
					appInfo.setPackageName(appPackage);
					appInfo.setUrl(resUrl);
					appInfo.setMd5(md5);
					list.add(appInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Counts tasks at 513, 519 or 514, a narrower set than countUnfinishedTasks, which also
	 * includes 515 and 517. It returns 0 on a null cursor or an exception.
	 */
	public final synchronized int countActiveTasks(Context context) {
		Cursor cursor;
		try {
			cursor = context.getContentResolver().query(DownloadProvider.TASK_CONTENT_URI, null, "status = ? OR status = ? OR status = ?", new String[] { "513", "519", "514" }, null);
			if (cursor == null) {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		// Reached only with a non-null cursor, which is closed here because this method has no
		// finally block.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	/**
	 * Uses the same five codes as listUnfinishedTasks. Unlike countActiveTasks, no match gives -1
	 * rather than 0: three matching rows return 3, zero rows return -1.
	 */
	public final synchronized int countUnfinishedTasks(Context context) {
		Cursor cursor = null;
		int count = -1;
		try {
			cursor = context.getContentResolver().query(DownloadProvider.TASK_CONTENT_URI, null, "status = ? OR status = ? OR status = ? OR status = ? OR status = ?", new String[] { "513", "519", "515", "517", "514" }, null);
			if (cursor != null && cursor.getCount() > 0) {
				count = cursor.getCount();
				// Returning inside try still runs the finally block, so the cursor is closed.
				return count;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * Newest first by _id. Unlike listTasksByStatus, rows are not filtered on whether the local
	 * file exists, and versionName is left unset.
	 */
	public final synchronized List listUnfinishedTasks(Context context) {
		Cursor cursor = null;
		ArrayList list = new ArrayList();
		try {
			cursor = context.getContentResolver().query(DownloadProvider.TASK_CONTENT_URI, null, "status = ? OR status = ? OR status = ? OR status = ? OR status = ?", new String[] { "513", "519", "515", "517", "514" }, "_id desc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String resName = cursor.getString(cursor.getColumnIndex("name"));
					String appPackage = cursor.getString(cursor.getColumnIndex("package"));
					String icon = cursor.getString(cursor.getColumnIndex("icon_url"));
					String resUrl = cursor.getString(cursor.getColumnIndex("url"));
					String resSize = cursor.getString(cursor.getColumnIndex("size"));
					int versionCode = cursor.getInt(cursor.getColumnIndex("versionCode"));
					String md5 = cursor.getString(cursor.getColumnIndex("md5"));
					String localPath = cursor.getString(cursor.getColumnIndex("local_path"));
					int appId = cursor.getInt(cursor.getColumnIndex("appid"));
					AppInfo appInfo = new AppInfo();
					appInfo.setAppId(appId);
					appInfo.setName(resName);
					appInfo.setVersionCode(versionCode);
					appInfo.setPackageName(appPackage);
					appInfo.setIconUrl(icon);
					appInfo.setMd5(md5);
					// As in listTasksByStatus, a bad size string aborts the loop through the
					// catch, and the list built so far is returned.
					appInfo.setSize(Integer.parseInt(resSize));
					appInfo.setUrl(resUrl);
					AppItem item = new AppItem(appInfo);
					item.setLocalPath(localPath);
					list.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Returns only the md5 of each task in the five-code set, in provider order.
	 */
	public final synchronized List listUnfinishedMd5s(Context context) {
		Cursor cursor = null;
		ArrayList list = new ArrayList();
		try {
			cursor = context.getContentResolver().query(DownloadProvider.TASK_CONTENT_URI, null, "status = ? OR status = ? OR status = ? OR status = ? OR status = ?", new String[] { "513", "519", "515", "517", "514" }, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String md5 = cursor.getString(cursor.getColumnIndex("md5"));
					list.add(md5);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Uses only the first row with this package. The AppInfo carries just url and md5, with the
	 * local path set on the item, and the result is null when no row matches.
	 */
	public final synchronized AppItem getTaskInfoByPackage(Context context, String appPackage) {
		Cursor cursor = null;
		AppItem item = null;
		try {
			cursor = context.getContentResolver().query(DownloadProvider.TASK_CONTENT_URI, null, "package = ?", new String[] { appPackage }, null);
			if (cursor != null && cursor.moveToFirst()) {
				String localPath = cursor.getString(cursor.getColumnIndex("local_path"));
				String resUrl = cursor.getString(cursor.getColumnIndex("url"));
				String md5 = cursor.getString(cursor.getColumnIndex("md5"));
				AppInfo appInfo = new AppInfo();
				appInfo.setUrl(resUrl);
				appInfo.setMd5(md5);
				item = new AppItem(appInfo);
				item.setLocalPath(localPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return item;
	}
	
	/**
	 * Walks every matching row and keeps the last one's path, unlike getLocalPathByMd5, which
	 * needs exactly one match. No match gives "".
	 */
	private synchronized String findLocalPathByMd5(Context context, String md5) {
		Cursor cursor = null;
		String localPath = "";
		try {
			cursor = context.getContentResolver().query(DownloadProvider.TASK_CONTENT_URI, null, "md5 = ?", new String[] { md5 }, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					localPath = cursor.getString(cursor.getColumnIndex("local_path"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return localPath;
	}
	
	// 1 if any task has one of the active statuses, else 2 if a task has status 516, else 0
	private synchronized int getDownloadState(Context context) {
		Cursor cursor = null;
		int downloadState = 0;
		try {
			cursor = context.getContentResolver().query(DownloadProvider.TASK_CONTENT_URI, null, "status = ?", new String[] { "516" }, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					downloadState = 2;
				} else {
					downloadState = 0;
				}
				// Closed here because the variable is reassigned next, and the finally block only
				// closes the cursor it holds last.
				cursor.close();
			}
			// This set leaves out 517, unlike countUnfinishedTasks. For example, one task at 516
			// and one at 514 yield 1.
			cursor = context.getContentResolver().query(DownloadProvider.TASK_CONTENT_URI, null, "status = ? OR status = ? OR status = ? OR status = ?", new String[] { "513", "519", "515", "514" }, null);
			if (cursor != null && cursor.moveToNext()) {
				downloadState = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return downloadState;
	}
	
	/**
	 * Has no catch, so a query error propagates after the finally block cleans up. Rows whose file
	 * is missing are skipped, but existing map entries for them are not removed.
	 */
	public final synchronized void loadTaskCache(Context context) {
		SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
		ReentrantLock lock = new ReentrantLock();
		boolean acquired = false;
		lock.lock();
		Cursor cursor = null;
		try {
			// The acquired flag ensures releaseReference is paired only with a reference that was
			// actually taken.
			db.acquireReference();
			acquired = true;
			cursor = db.rawQuery("select * from download_task", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String md5 = cursor.getString(cursor.getColumnIndex("md5"));
					int status = cursor.getInt(cursor.getColumnIndex("status"));
					int progress = cursor.getInt(cursor.getColumnIndex("progress"));
					String localpath = cursor.getString(cursor.getColumnIndex("local_path"));
					// A null local_path makes the File constructor throw, which aborts the whole
					// load.
					if (new File(localpath).exists()) {
						MosApplication.getInstance().statusMap.put(md5, status);
						MosApplication.getInstance().progressMap.put(md5, progress);
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (acquired) {
				db.releaseReference();
			}
			lock.unlock();
		}
	}
	
	/**
	 * Reads the first row with this package directly from the database. It fills appid, name,
	 * package, versionCode and versionName, and returns null when no row matches. Exceptions
	 * propagate to the caller.
	 */
	public final synchronized AppInfo findTaskByPackage(Context context, String appPackage) {
		SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
		ReentrantLock lock = new ReentrantLock();
		AppInfo appInfo = null;
		// The package is bound as an argument.
		String sql = "select * from download_task where package = ?";
		lock.lock();
		boolean acquired = false;
		Cursor cursor = null;
		try {
			db.acquireReference();
			acquired = true;
			cursor = db.rawQuery(sql, new String[] { appPackage });
			if (cursor != null && cursor.moveToFirst()) {
				appInfo = new AppInfo();
				appInfo.setAppId(cursor.getInt(cursor.getColumnIndex("appid")));
				appInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
				appInfo.setPackageName(cursor.getString(cursor.getColumnIndex("package")));
				appInfo.setVersionCode(cursor.getInt(cursor.getColumnIndex("versionCode")));
				appInfo.setVersionName(cursor.getString(cursor.getColumnIndex("versionName")));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (acquired) {
				db.releaseReference();
			}
			lock.unlock();
		}
		return appInfo;
	}

	/**
	 * The url of every task, so that the update check skips updates already downloading or
	 * downloaded.
	 */
	public final synchronized List<String> getDownloadUrls(Context context) {
		List<String> urls = new ArrayList<String>();
		// Requests only the url column, across every row whatever its status.
		Cursor cursor = context.getContentResolver().query(DownloadProvider.TASK_CONTENT_URI, new String[] { "url" }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 0 is url, since it is the only column in the projection.
				urls.add(cursor.getString(0));
			}
			cursor.close();
		}
		return urls;
	}
}
