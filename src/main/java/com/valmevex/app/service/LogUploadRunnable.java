/*
 * Uploads the events up to one timestamp, so events logged during the upload survive the delete.
 * The uploading flag is cleared and the service stopped after the try, even when an exception was
 * caught.
 */
package com.valmevex.app.service;

import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.FolderUtil;
import com.valmevex.common.util.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes the saved analytics events to a file and uploads it; the events are deleted once the
 * server took the file.
 */
public class LogUploadRunnable implements Runnable {

    private final ReportLogService service;

    public LogUploadRunnable(ReportLogService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            // now bounds both the read and the delete, so only the events written to the file are
            // removed; events stored after now stay for the next run.
            long now = System.currentTimeMillis();
            String log = service.logDao.readUntil(now);
            if (log.length() > 0) {
                File file = new File(FolderUtil.getCacheDir(), "lvan_" + now + ".log");
                FileOutputStream out = new FileOutputStream(file);
                out.write(log.getBytes("UTF-8"));
                out.close();
                // uploadFile deletes the file when the server took it
                if (InitService.uploadFile(file, ApiUrls.LOG_UPLOAD) && !file.exists()) {
                    service.logDao.deleteUntil(now);
                }
                // This second delete covers a failed upload, where the file is still there.
                file.delete();
            }
        } catch (Exception e) {
            Logger.e(ReportLogService.TAG, String.valueOf(e));
        }
        service.uploading = false;
        service.stopSelf();
    }
}
