/*
 * Holder for the views of one download row, found once by id, plus the md5 of the task the row now
 * shows.
 */
package com.valmevex.app.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmevex.app.store.R;

/**
 * The views of a row of the download screen, and the md5 of the task it shows.
 */
public class DownloadViewHolder {

    final TextView infoText;
    final ProgressBar progressBar;
    final TextView statusText;
    /**
     * Reassigned on each bind. Listeners compare against it to drop events for a task the row no
     * longer shows.
     */
    String md5;

    DownloadViewHolder(View row) {
        infoText = (TextView) row.findViewById(R.id.tv_info);
        progressBar = (ProgressBar) row.findViewById(R.id.pb_progress);
        statusText = (TextView) row.findViewById(R.id.bt_action);
    }
}
