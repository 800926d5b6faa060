/*
 * Supplies the data-access objects: one DownloadDao shared by every caller, and a new, field-less
 * instance of each other DAO per call.
 */
package com.valmevex.app.db;

/**
 * Hands out the app's DAOs.
 */
public class DaoFactory {

    private static final DownloadDao downloadDao = new DownloadDao();

    /** The download tasks (DownloadDao). */
    public static DownloadDao createDownloadDao() {
        return downloadDao;
    }

    public static IgnoreUpdateDao createIgnoreUpdateDao() {
        return new IgnoreUpdateDao();
    }

    public static LogDao createLogDao() {
        return new LogDao();
    }

    public static CollectInfoDao createCollectInfoDao() {
        return new CollectInfoDao();
    }
}
