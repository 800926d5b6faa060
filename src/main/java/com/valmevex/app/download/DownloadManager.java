/*
 * Runs the download queue. addTask records the task and its thread row, then puts a ThreadInfo in
 * the waiting list. startWaiting moves entries into the running map and hands each to the HTTP
 * pool while fewer than maxTaskNum run. download works on a pool thread; when it ends, it removes
 * its entry and calls startWaiting again, so the queue drains slot by slot. The running and
 * waiting collections are guarded by the manager's monitor, and every listener call is posted to
 * the main looper.
 */
package com.valmevex.app.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.db.DaoFactory;
import com.valmevex.app.db.DownloadDao;
import com.valmevex.app.listener.DownloadStateListener;
import com.valmevex.app.model.AppInfo;
import com.valmevex.app.model.AppItem;
import com.valmevex.app.util.FolderUtil;
import com.valmevex.app.util.SharedPreManager;
import com.valmevex.app.util.Utils;
import com.valmevex.common.pool.ThreadManager;
import com.valmevex.common.util.Logger;
import com.valmevex.common.util.MD5Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's own download manager. Tasks (keyed by the APK's md5) wait until fewer than the
 * settings' number (1-3) run; each fetches its APK into the download folder, resuming by byte
 * range, and checks the md5. Status changes (512 added, 513 waiting, 519 connecting, 514
 * downloading, 515 paused, 516 downloaded, 517 failed) and progress go to the table, to
 * MosApplication's maps, to the listeners and as the broadcast "action.update.manage"; a
 * downloaded APK is installed at once when the auto-install setting is on.
 */
public class DownloadManager {

    public static final int STATUS_WAITING = 513;
    public static final int STATUS_DOWNLOADING = 514;
    public static final int STATUS_PAUSED = 515;
    public static final int STATUS_FINISHED = 516;
    public static final int STATUS_FAILED = 517;
    public static final int STATUS_CONNECTING = 519;

    private static DownloadManager instance;

    private final Context context;
    private final DownloadDao dao = DaoFactory.createDownloadDao();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DownloadStateListener> listeners = new CopyOnWriteArrayList<DownloadStateListener>();
    /**
     * At most one listener per task md5; a newer one replaces the older.
     */
    private final Map<String, DownloadStateListener> taskListeners = new ConcurrentHashMap<String, DownloadStateListener>();
    /**
     * Tasks now downloading, keyed by md5; read and changed only under the manager's lock.
     */
    private final Map<String, ThreadInfo> running = new HashMap<String, ThreadInfo>();
    private final List<ThreadInfo> waiting = new ArrayList<ThreadInfo>();
    private int maxTaskNum;

    private DownloadManager(Context context) {
        this.context = context;
        updateMaxTaskNum();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DownloadManager(app);
        }
        return instance;
    }

    /**
     * At the app's start: tasks that the last exit cut off wait paused, and the tasks' status and
     * progress are loaded into MosApplication's maps.
     */
    public static void startService(Context context) {
        DownloadManager manager = getInstance(context);
        synchronized (manager) {
            // Only when this process has nothing queued: rows still marked waiting, downloading or
            // connecting then belong to a run that ended, and they are paused so the user can
            // resume them.
            if (manager.running.isEmpty() && manager.waiting.isEmpty()) {
                ContentValues values = new ContentValues();
                values.put("status", STATUS_PAUSED);
                manager.dao.updateTaskRows(context, values, "status = ? OR status = ? OR status = ?",
                        new String[] { "513", "514", "519" });
            }
        }
        manager.dao.loadTaskCache(context);
    }

    /** The status of the task of the md5 (0 when there is none). */
    public static int getTaskStatus(String md5) {
        Integer status = md5 == null ? null : MosApplication.getInstance().statusMap.get(md5);
        return status == null ? 0 : status;
    }

    /** Starts the system's installer on the APK. */
    public static void install(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The Range header that resumes the thread, or null when it starts from its beginning. */
    static String rangeOf(ThreadInfo thread) {
        // Example: start 0 with 1000 bytes complete gives "bytes=1000-", which asks for everything
        // from byte 1000 to the end; with 0 complete the result is null and no header is sent.
        return thread.getCompleteSize() > 0 ? "bytes=" + (thread.getStartPos() + thread.getCompleteSize()) + "-" : null;
    }

    /** A listener of every task. */
    public void registerListener(DownloadStateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(DownloadStateListener listener) {
        listeners.remove(listener);
    }

    /** Has the listener hear the task of the md5, in place of the one it had. */
    public void setListener(String md5, DownloadStateListener listener) {
        taskListeners.put(md5, listener);
    }

    /** Reads the number of parallel downloads (1-3, default 3) again and starts what now fits. */
    public void updateMaxTaskNum() {
        String num = SharedPreManager.loadStringByTag("max_task_num");
        // Clamped to 1-3: "5" becomes 3, "0" becomes 1, and an empty or unset value gives 3.
        // Raising the limit starts queued tasks at once.
        maxTaskNum = TextUtils.isEmpty(num) ? 3 : Math.max(1, Math.min(3, Integer.parseInt(num)));
        startWaiting();
    }

    public void addTask(Context context, AppItem item, DownloadStateListener listener, String tag) {
        addTask(item, listener, tag);
    }

    /**
     * Queues the app's download: a new task, or the rest of a paused or failed one. The listener
     * (may be null) hears the task; the tag names the screen that started it.
     */
    public synchronized void addTask(AppItem item, DownloadStateListener listener, String tag) {
        AppInfo app = item.getAppInfo();
        String md5 = app.getMd5();
        // The listener is taken even when the task is already queued or running, so a screen can
        // reattach to it.
        if (listener != null) {
            taskListeners.put(md5, listener);
        }
        // A task already running or waiting is never queued twice.
        if (running.containsKey(md5) || find(md5) != null) {
            return;
        }
        // A stored path means an earlier task for this md5, whose partial file is resumed.
        // Otherwise the file is named package-md5.apk in the download folder and a task row is
        // created.
        String path = dao.getLocalPathByMd5(context, md5);
        if (TextUtils.isEmpty(path)) {
            path = new File(FolderUtil.getDownloadDir(), app.getPackageName() + "-" + md5 + ".apk").getPath();
            dao.insertTask(context, item, path);
        }
        item.setLocalPath(path);
        ThreadInfo thread = dao.getThreadInfo(context, app.getPackageName(), app.getSize(), app.getUrl(), md5, item);
        // A thread with nothing complete starts over, so any old thread rows for the md5 are
        // replaced by this one.
        if (thread.getCompleteSize() == 0) {
            dao.deleteThreadByMd5(context, md5);
            dao.insertThread(context, thread);
        }
        Logger.i("download", "add " + md5 + " from " + tag);
        waiting.add(thread);
        setStatus(thread, STATUS_WAITING);
        startWaiting();
    }

    /** Stops the app's task: a running one after its current read, any other at once. */
    public synchronized void pause(AppItem item) {
        String md5 = item.getAppInfo().getMd5();
        ThreadInfo thread = running.get(md5);
        if (thread != null) {
            // The download loop checks this flag before each read, so the pool thread stops after
            // its current buffer and reports paused itself.
            thread.setPaused(true);
            return;
        }
        thread = find(md5);
        waiting.remove(thread);
        // A task that is neither running nor waiting is still reported paused. A bare ThreadInfo
        // carrying only the md5 and item is enough, since setStatus uses nothing else.
        setStatus(thread != null ? thread : new ThreadInfo(null, 0, 0, 0, 0, null, md5, item), STATUS_PAUSED);
    }

    private ThreadInfo find(String md5) {
        for (ThreadInfo thread : waiting) {
            if (thread.getMd5().equals(md5)) {
                return thread;
            }
        }
        return null;
    }

    private synchronized void startWaiting() {
        // Fills free slots in queue order, always taking the first waiting entry; it is also
        // called after each download ends.
        while (running.size() < maxTaskNum && !waiting.isEmpty()) {
            final ThreadInfo thread = waiting.remove(0);
            running.put(thread.getMd5(), thread);
            ThreadManager.getInstance().getHttpPool().execute(new Runnable() {
                @Override
                public void run() {
                    download(thread);
                }
            });
        }
    }

    /** Fetches the rest of the thread's range into the task's file; runs on a pool thread. */
    void download(ThreadInfo thread) {
        String md5 = thread.getMd5();
        File file = new File(thread.getItem().getLocalPath());
        // Stays failed unless the loop ends in a pause or a matching md5; any IOException keeps
        // this value.
        int status = STATUS_FAILED;
        try {
            setStatus(thread, STATUS_CONNECTING);
            // A file shorter than the saved offset means the partial data was lost, so the range
            // starts again from the thread's start.
            if (file.length() < thread.getStartPos() + thread.getCompleteSize()) {
                thread.setCompleteSize(0);
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(thread.getUrl()).openConnection();
            String range = rangeOf(thread);
            if (range != null) {
                conn.setRequestProperty("Range", range);
            }
            int code = conn.getResponseCode();
            // Anything but 206 means the server ignored the range and is sending the whole file.
            // The count therefore restarts at 0, and the file is truncated to the start below.
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                thread.setCompleteSize(0);
            }
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            long length = conn.getContentLength();
            // With a known length, the total is what is complete plus what remains: for example,
            // 1000 done and 3000 sent gives 4000. Otherwise the app's stated size is used, at
            // least 1, so the division below is never by zero.
            long total = length > 0 ? thread.getCompleteSize() + length : Math.max(1, thread.getResSize());
            InputStream in = conn.getInputStream();
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            // Truncating to the resume point drops any bytes past it, so the file holds only data
            // counted in completeSize.
            out.setLength(thread.getStartPos() + thread.getCompleteSize());
            out.seek(thread.getStartPos() + thread.getCompleteSize());
            setStatus(thread, STATUS_DOWNLOADING);
            byte[] buffer = new byte[8192];
            int n;
            int progress = -1;
            while (!thread.isPaused() && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                thread.setCompleteSize(thread.getCompleteSize() + n);
                // Example: with total 4000, reaching 2000 bytes gives 50; the min keeps the value
                // from passing 100 if more bytes arrive.
                int now = (int) Math.min(100, thread.getCompleteSize() * 100 / total);
                if (now != progress) {
                    progress = now;
                    dao.updateProgressByMd5(context, md5, progress);
                    postProgress(md5, progress);
                }
            }
            out.close();
            in.close();
            conn.disconnect();
            if (thread.isPaused()) {
                status = STATUS_PAUSED;
            } else if (md5.equalsIgnoreCase(MD5Util.md5(file))) {
                status = STATUS_FINISHED;
            } else {
                // A mismatch deletes the file and zeroes the count, so the next attempt downloads
                // from the start; the status stays failed.
                file.delete();
                thread.setCompleteSize(0);
            }
        } catch (IOException e) {
            Logger.e("download", md5 + " " + e);
        }
        ContentValues values = new ContentValues();
        values.put("complete_size", thread.getCompleteSize());
        values.put("status", status);
        // The thread row keeps the final count, so a paused or failed task resumes from here.
        dao.updateThreadByMd5(context, md5, values);
        synchronized (this) {
            // Freed before reporting and calling startWaiting, so the slot counts as empty when
            // the next task is chosen, and a re-add from a listener is not ignored.
            running.remove(md5);
        }
        setStatus(thread, status);
        if (status == STATUS_FINISHED) {
            finished(thread.getItem());
        }
        startWaiting();
    }

    private void finished(final AppItem item) {
        if (item.getNewVersionCode() > 0) {
            // The key is the package name followed directly by the new version code; for example,
            // "a.b" and 12 give "a.b12".
            Utils.finishedUpdates.put(item.getAppInfo().getPackageName() + item.getNewVersionCode(), item);
        }
        if (MosApplication.getInstance().getSettings().isAutoInstallEnabled()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    install(context, item.getLocalPath());
                }
            });
        }
    }

    private void setStatus(ThreadInfo thread, int status) {
        dao.updateStatusByMd5(context, thread.getMd5(), status);
        final Message msg = Message.obtain(null, status, thread.getItem());
        // The task listener is read now, so a listener set after this call hears only later
        // updates.
        final DownloadStateListener taskListener = taskListeners.get(thread.getMd5());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (taskListener != null) {
                    taskListener.handleMessage(msg);
                }
                for (DownloadStateListener listener : listeners) {
                    listener.handleMessage(msg);
                }
                context.sendBroadcast(new Intent("action.update.manage"));
            }
        });
    }

    private void postProgress(final String md5, final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike setStatus, this looks up the task listener when the post runs.
                DownloadStateListener taskListener = taskListeners.get(md5);
                if (taskListener != null) {
                    taskListener.updateProgress(progress);
                }
                for (DownloadStateListener listener : listeners) {
                    listener.updateProgress(progress);
                }
            }
        });
    }
}
