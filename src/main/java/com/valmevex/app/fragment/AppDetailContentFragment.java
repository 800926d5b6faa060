/*
 * Reads the AppInfo argument, fills the description, the update notes and a row of screenshot
 * thumbnails, and registers itself with DownloadManager under the app's md5 as the listener of
 * that task. The button's label and its click action come from the same order of checks: an
 * installed version at least as new opens the app, then the task status picks install, wait,
 * downloading, continue or retry, and with no status it offers update or download. onResume
 * rereads the status, handleMessage redraws on each change, and updateProgress writes the percent.
 * Every download start goes through onConfirm, either directly or from the Wi-Fi prompt.
 */
package com.valmevex.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valmevex.app.activity.DetailImageActivity;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.db.DaoFactory;
import com.valmevex.app.download.DownloadManager;
import com.valmevex.app.listener.DownloadStateListener;
import com.valmevex.app.model.AppInfo;
import com.valmevex.app.model.AppItem;
import com.valmevex.app.store.R;
import com.valmevex.app.util.Utils;
import com.valmevex.app.widget.DialogUtils;
import com.valmevex.common.http.NetUtils;

/**
 * The intro tab of the app detail (argument "app"): screenshots (a tap shows them full screen),
 * description, update notes, and the download button that follows the app's download task.
 */
public class AppDetailContentFragment extends Fragment implements View.OnClickListener,
        DialogUtils.ButtonListener, DownloadStateListener {

    private AppInfo app;
    private AppItem item;
    private Button downloadButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_detail_content, container, false);
        app = (AppInfo) getArguments().getSerializable("app");
        // item wraps the same app and is what onConfirm hands to addTask.
        item = new AppItem(app);
        ((TextView) view.findViewById(R.id.tv_description)).setText(app.getDescription());
        ((TextView) view.findViewById(R.id.tv_update_log)).setText(app.getUpdateLog());
        LinearLayout shots = (LinearLayout) view.findViewById(R.id.ll_shots);
        // Thumbnails are 96 dp wide: e.g. at density 3.0 that is 288 px, with a right gap of a
        // twelfth, 24 px.
        int width = (int) (96 * getResources().getDisplayMetrics().density);
        String[] images = app.getMediumImages();
        for (int i = 0; i < images.length; i++) {
            ImageView image = new ImageView(getActivity());
            image.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
            image.setPadding(0, 0, width / 12, 0);
            // The index tag tells onClick which screenshot was tapped, so the full-screen view
            // opens at it.
            image.setTag(i);
            image.setOnClickListener(this);
            ImageLoader.getInstance().displayImage(images[i], image,
                    MosApplication.getInstance().getDisplayOptions(R.drawable.ic_gameinfo_default));
            shots.addView(image);
        }
        downloadButton = (Button) view.findViewById(R.id.bt_download);
        downloadButton.setOnClickListener(this);
        // From here the task's status changes and progress for this md5 arrive in handleMessage
        // and updateProgress.
        DownloadManager.getInstance(getActivity()).setListener(app.getMd5(), this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the status on every resume, which also picks up changes in Utils.installedApps
        // made while the fragment was hidden.
        showStatus(DownloadManager.getTaskStatus(app.getMd5()));
    }

    /** The installed version, or -1. */
    private int installedVersion() {
        // A package missing from Utils.installedApps gives -1, below any non-negative version
        // code, so the checks treat it as not installed.
        AppItem installed = Utils.installedApps.get(app.getPackageName());
        return installed == null ? -1 : installed.getAppInfo().getVersionCode();
    }

    private void showStatus(int status) {
        int text;
        // Being installed at the same or a newer version wins over any task status: e.g. installed
        // 12 and store 12 shows open even when a finished download exists.
        if (installedVersion() >= app.getVersionCode()) {
            text = R.string.open;
        } else if (status == DownloadManager.STATUS_FINISHED) {
            text = R.string.install;
        } else if (status == DownloadManager.STATUS_WAITING) {
            text = R.string.wait;
        } else if (status == DownloadManager.STATUS_CONNECTING || status == DownloadManager.STATUS_DOWNLOADING) {
            text = R.string.downloading;
        } else if (status == DownloadManager.STATUS_PAUSED) {
            text = R.string.continue_text;
        } else if (status == DownloadManager.STATUS_FAILED) {
            text = R.string.retry;
        } else {
            // No known status: an older installed version (0 up to versionCode minus 1) offers
            // update, none offers download.
            text = installedVersion() >= 0 ? R.string.update : R.string.cm_download;
        }
        downloadButton.setText(text);
    }

    @Override
    public void onClick(View v) {
        // Anything but the button is a screenshot, whose tag holds its index.
        if (v != downloadButton) {
            Intent intent = new Intent(getActivity(), DetailImageActivity.class);
            intent.putExtra("largeImages", app.getLargeImages());
            intent.putExtra("mediumImages", app.getMediumImages());
            intent.putExtra("index", (Integer) v.getTag());
            startActivity(intent);
            return;
        }
        // The click repeats showStatus's order of checks, so the action always matches the label.
        int status = DownloadManager.getTaskStatus(app.getMd5());
        if (installedVersion() >= app.getVersionCode()) {
            Utils.startApk(getActivity(), app.getPackageName());
        } else if (status == DownloadManager.STATUS_FINISHED) {
            // The finished file's local path is looked up in the download database by md5.
            DownloadManager.install(getActivity(), DaoFactory.createDownloadDao().getLocalPathByMd5(getActivity(), app.getMd5()));
        } else if (status != DownloadManager.STATUS_WAITING && status != DownloadManager.STATUS_CONNECTING
                && status != DownloadManager.STATUS_DOWNLOADING) {
            // Waiting, connecting and downloading tasks ignore the click; any other status starts
            // the download. Off Wi-Fi with the prompt setting on, the dialog asks first and its
            // continue button calls onConfirm, since this fragment is the dialog's listener.
            if (!NetUtils.isWifiEnable(getActivity()) && MosApplication.getInstance().getSettings().isWifiPromptEnabled()) {
                DialogUtils.show(getActivity(), getString(R.string.warm_prompt),
                        getString(R.string.wifi_is_not_available_whether_continue),
                        getString(R.string.continue_download), getString(R.string.cancel), this);
            } else {
                // onConfirm never reads its dialog argument, so null is passed.
                onConfirm(null);
            }
        }
    }

    /** Starts the download (the Wi-Fi prompt's OK). */
    @Override
    public void onConfirm(Dialog dialog) {
        // The task is added with this fragment as listener and the string DETAIL as its last
        // argument.
        DownloadManager.getInstance(getActivity()).addTask(item, this, "DETAIL");
        Toast.makeText(getActivity(), R.string.begin_download, Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancelling the prompt adds no task and leaves the label as it is.
     */
    @Override
    public void onCancel(Dialog dialog) {
    }

    @Override
    public void handleMessage(Message msg) {
        // The check keeps a message that arrives before onCreateView has set the button from
        // failing.
        if (downloadButton != null) {
            showStatus(msg.what);
        }
    }

    @Override
    public void updateProgress(int progress) {
        // At 100 or more the label is not touched; e.g. 45 gives the downloading text, a space and
        // 45%.
        if (downloadButton != null && progress < 100) {
            downloadButton.setText(getString(R.string.downloading) + " " + progress + "%");
        }
    }
}
