/*
 * Uploads stored logs in the background: each start command with a network posts one report run to
 * the main-thread handler, and startUpload starts a single upload thread at a time.
 */
package com.valmevex.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.valmevex.app.db.DaoFactory;
import com.valmevex.app.db.LogDao;
import com.valmevex.common.http.NetUtils;
import com.valmevex.common.util.Logger;

/**
 * 日志上报服务
 */
public class ReportLogService extends Service {
    // tag
    protected static final String TAG = "IvrCacheService";

    LogDao logDao;

    /**
     * Guards startUpload; only set to true in this class.
     */
    boolean uploading = false;

    int counter = 1;


    private Handler handler = new Handler();

    private Runnable reportRunnable = new ReportRunnable(this);

    @Override
    public void onCreate() {
        logDao = DaoFactory.createLogDao();
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i(TAG, "onStartCommand");
        if (NetUtils.hasNetwork(this)) {
            handler.removeCallbacks(reportRunnable);
            // Removing first keeps at most one pending run, so repeated starts coalesce.
            handler.postDelayed(reportRunnable, 0);
        }
        return START_STICKY;
    }

    private void scheduleReport() {
        handler.removeCallbacks(reportRunnable);
        handler.postDelayed(reportRunnable, 0);
    }

    void startUpload(long diff) {
        Logger.i(TAG, "startUpload diff=" + diff);
        if (!uploading) {
            uploading = true;
            // A fresh thread per upload, not the shared HTTP pool.
            new Thread(new LogUploadRunnable(this)).start();
        }
    }
}
