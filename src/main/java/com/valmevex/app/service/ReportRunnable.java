/*
 * Calls ReportLogService.startUpload with 0 when run, so a posted message can trigger the upload.
 */
package com.valmevex.app.service;

/**
 * ReportLogService's posted run: starts the log upload unless one runs.
 */
public class ReportRunnable implements Runnable {

    private final ReportLogService service;

    public ReportRunnable(ReportLogService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.startUpload(0);
    }
}
