/*
 * Records analytics events by passing each one to a new LogDao, which stores it with the current
 * time.
 */
package com.valmevex.app.collect;

import com.valmevex.app.db.DaoFactory;

/**
 * The app's analytics: each event is saved by LogDao until ReportLogService uploads the log.
 */
public class LvanAnalyticsAgent {

    /** Saves the event (e.g. "AS" share of an app) with its label (e.g. the app's id). */
    public static void onEvent(String eventId, String label) {
        DaoFactory.createLogDao().insert(eventId, label);
    }
}
