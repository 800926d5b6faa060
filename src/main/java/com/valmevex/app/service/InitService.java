/*
 * Runs the app's start-up and periodic background work as a started service. Creating the service
 * queues an InitTask on the shared HTTP pool; each start command may then queue an update check at
 * most once per check interval, repeat the start-up requests after a network recovery, or register
 * the device, throttled by a timestamp kept in the "device" preferences. Results return through
 * callback objects that hold this service, and refreshUpdateList turns a server update list into
 * the shared Utils maps, a broadcast and a notification. Static helpers build the installed-apps
 * JSON and upload a file with a checksum.
 */
package com.valmevex.app.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.valmevex.app.activity.AppUpdateMgtActivity;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.db.DaoFactory;
import com.valmevex.app.model.AppInfo;
import com.valmevex.app.model.AppItem;
import com.valmevex.app.model.AppUpdateEntry;
import com.valmevex.app.parser.AppListParser;
import com.valmevex.app.parser.DeviceParser;
import com.valmevex.app.parser.SettingsParser;
import com.valmevex.app.receiver.UpdateReceiver;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.AppConfig;
import com.valmevex.app.util.FileUtil;
import com.valmevex.app.util.SignConfig;
import com.valmevex.app.util.Utils;
import com.valmevex.common.http.HttpRequestTask;
import com.valmevex.common.http.NetUtils;
import com.valmevex.common.http.RequestCallback;
import com.valmevex.common.http.RequestParams;
import com.valmevex.common.pool.ThreadManager;
import com.valmevex.common.util.Logger;
import com.valmevex.common.util.MD5Util;
import com.valmevex.common.util.MultipartHttpClient;
import com.valmevex.common.util.MultipartHttpsClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitService extends Service {

    /**
     * Opened in onCreate from the "device" preference file; holds the deviceId and deviceInterval
     * values the start-command logic reads.
     */
    SharedPreferences prefs;
    /**
     * Set to true before a device registration is queued and read to block a second one; it is not
     * reset in this class.
     */
    boolean updating = false;
    /**
     * Only read here, to block a second update check; it is not set in this class.
     */
    boolean running = false;

    /**
     * Minimum gap between update checks and between device registrations: one minute in debug
     * builds, 86,400,000 ms (24 hours) otherwise.
     */
    private static long checkInterval = AppConfig.DEBUG ? 60 * 1000L : 24 * 60 * 60 * 1000L;
    /**
     * Held only in memory, so it is 0 for each new service instance and the first start command
     * with a network queues a check.
     */
    private long lastCheckTime = 0L;
    private RequestCallback deviceCallback = new DeviceRequestCallback(this);
    RequestCallback appCallback = new AppUpdateCallback(this);

    @Override
    public void onCreate() {
        // Set before startTask queues work and before any start command can read it.
        prefs = getSharedPreferences("device", Context.MODE_PRIVATE);
        super.onCreate();
        startTask();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // In a release build, a check queued at time T blocks further checks until T + 86,400,000
        // ms.
        if (System.currentTimeMillis() - lastCheckTime > checkInterval && NetUtils.hasNetwork(getApplicationContext())) {
            if (!running) {
                // The timestamp is taken when the check is queued, not when it ends, so starts
                // arriving during a slow check do not queue another one even while running is
                // false.
                lastCheckTime = System.currentTimeMillis();
                ThreadManager.getInstance().getHttpPool().execute(checkRunnable);
            }
        }

        if (NetUtils.hasNetwork(getApplicationContext())) {
            // The recovery path needs a stored deviceId; a netrecover start without one falls
            // through to device registration instead.
            if (intent != null && intent.getBooleanExtra("netrecover", false) && !TextUtils.isEmpty(prefs.getString("deviceId", null))) {
                // The start-up requests are repeated only while no app config is loaded; once one
                // exists, a netrecover start does nothing here.
                if (MosApplication.getInstance().getAppConfig() == null) {
                    startTask();

                    requestAppConfig();

                    requestSettings();
                }
            } else {
                RequestParams task = new RequestParams();
                task.context = getApplicationContext();
                task.deviceId = Utils.getDeviceId(getApplicationContext());
                task.url = ApiUrls.DEVICE_REGISTER;
                task.parser = new DeviceParser();
                HttpRequestTask deviceRequest = new HttpRequestTask(this, task, deviceCallback);
                if (!updating) {
                    // With no stored deviceInterval the default 0 makes this true, so a first
                    // registration is queued; after a stored time t it waits until t plus the
                    // check interval.
                    if (prefs.getLong("deviceInterval", 0) + checkInterval < System.currentTimeMillis()) {
                        updating = true;
                        ThreadManager.getInstance().getHttpPool().execute(deviceRequest);
                    }
                }
            }
        }
        // START_NOT_STICKY: if the process is killed, the service is not restarted until another
        // start command arrives.
        return START_NOT_STICKY;
    }

    /**
     * Same throttled device registration as the else branch of onStartCommand, with no network
     * check.
     */
    private void requestDeviceInfo() {
        RequestParams task = new RequestParams();
        task.context = getApplicationContext();
        task.deviceId = Utils.getDeviceId(getApplicationContext());
        task.url = ApiUrls.DEVICE_REGISTER;
        task.parser =  new DeviceParser();
        HttpRequestTask deviceRequest = new HttpRequestTask(this, task, deviceCallback);
        if (!updating) {
            if (prefs.getLong("deviceInterval", 0) + checkInterval < System.currentTimeMillis()) {
                updating = true;
                ThreadManager.getInstance().getHttpPool().execute(deviceRequest);
            }
        }
    }

    /**
     * Queues a new InitTask on every call, from onCreate and from the netrecover path.
     */
    final void startTask() {
        ThreadManager.getInstance().getHttpPool().execute(new InitTask(this));
    }

    /**
     * The broadcast carries no extras; receivers of UpdateReceiver.ACTION have to read the shared
     * Utils state this class fills.
     */
    private void broadcastUpdate() {
        Intent intent = new Intent();
        intent.setAction(UpdateReceiver.ACTION);
        sendBroadcast(intent);
    }

    /**
     * Rebuilds the shared update state from a raw list of AppUpdateEntry objects. tasksMap and
     * ignoredUpdates are cleared and refilled, while pendingMap is only put into, keyed by package
     * name. An entry reaches the notification only if its download URL is not in the download DAO
     * and its package-plus-version key is not in finishedUpdates.
     */
    void refreshUpdateList(List updateList) {
        List<String> ignoreList = DaoFactory.createIgnoreUpdateDao().getIgnoredPackages();
        List<String> downloadUrls = DaoFactory.createDownloadDao().getDownloadUrls(getApplicationContext());
        Utils.tasksMap.clear();
        Utils.ignoredUpdates.clear();

        List<AppItem> mNotifyList = new ArrayList<AppItem>();

        for (int i = 0; i < updateList.size(); i++) {
            AppUpdateEntry update = (AppUpdateEntry) updateList.get(i);
            // Entries with version code 0 or no package name are skipped entirely.
            if (update.getVersionCode() == 0 || TextUtils.isEmpty(update.getPackageName())) {
                continue;
            }
            AppInfo info = new AppInfo();
            AppItem item = new AppItem(info);
            item.setNewVersionName(update.getVersionName());
            item.setNewVersionCode(update.getVersionCode());
            item.getAppInfo().setUpdateLog(update.getUpdateContent());
            item.getAppInfo().setAppId(update.getAppId());
            item.getAppInfo().setPackageName(update.getPackageName());
            item.getAppInfo().setStatus(6);
            item.getAppInfo().setUrl(update.getDownloadUrl());
            item.getAppInfo().setMd5(update.getMd5());
            item.getAppInfo().setSize(update.getFileSize());
            item.getAppInfo().setIconUrl(update.getIconUrl());
            item.getAppInfo().setBigIconUrl(update.getBigIconUrl());

            // Display name, current version and icon come from the installed entry for the same
            // package; an update of a package no longer installed is dropped.
            AppItem app = Utils.installedApps.get(update.getPackageName());
            if (app == null) {
                continue;
            }
            item.getAppInfo().setName(app.getAppInfo().getName());
            item.getAppInfo().setVersionCode(app.getAppInfo().getVersionCode());
            item.getAppInfo().setVersionName(app.getAppInfo().getVersionName());
            item.setIcon(app.getIcon());
            // pendingMap gets every valid entry for an installed package, including those left out
            // of tasksMap and the notification below.
            Utils.pendingMap.put(update.getPackageName(), item);

            //跳过已处理的更新
            if (!downloadUrls.contains(update.getDownloadUrl())) {
                // The key is the package name with the version code appended: package com.a.b at
                // version 12 gives com.a.b12.
                if (!Utils.finishedUpdates.containsKey(update.getPackageName()+update.getVersionCode())) {
                    //判断是否忽略更新
                    if (ignoreList.contains(update.getPackageName())) {
                        // An ignored update stays out of tasksMap but is still counted in the
                        // notification.
                        Utils.ignoredUpdates.add(item);
                    } else {
                        Utils.tasksMap.put(update.getPackageName(), item);
                    }
                    mNotifyList.add(item);
                }
            }
        }

        // Sent even when no entry qualifies, so receivers see the cleared maps.
        broadcastUpdate();

        if (mNotifyList.size() > 0) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());

            RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.view_notification_app_update);
            mRemoteViews.setTextViewText(R.id.tv_notificationTitle, mNotifyList.size() + "款游戏需要更新");
            // Cases fall through: with 3 items, case 3 fills icon 3, then icons 2 and 1, and hides
            // tv_etc. Counts above five take the default branch, which sets no icons and only
            // shows tv_etc; a count of 0 never gets here.
            switch (mNotifyList.size()) {
                case 5:
                    mRemoteViews.setImageViewBitmap(R.id.iv_icon5, Utils.drawableToBitmap(mNotifyList.get(4).getIcon()));
                    mRemoteViews.setViewVisibility(R.id.iv_icon5, View.VISIBLE);
                case 4:
                    mRemoteViews.setImageViewBitmap(R.id.iv_icon4, Utils.drawableToBitmap(mNotifyList.get(3).getIcon()));
                    mRemoteViews.setViewVisibility(R.id.iv_icon4, View.VISIBLE);
                case 3:
                    mRemoteViews.setImageViewBitmap(R.id.iv_icon3, Utils.drawableToBitmap(mNotifyList.get(2).getIcon()));
                    mRemoteViews.setViewVisibility(R.id.iv_icon3, View.VISIBLE);
                case 2:
                    mRemoteViews.setImageViewBitmap(R.id.iv_icon2, Utils.drawableToBitmap(mNotifyList.get(1).getIcon()));
                    mRemoteViews.setViewVisibility(R.id.iv_icon2, View.VISIBLE);
                case 1:
                    mRemoteViews.setImageViewBitmap(R.id.iv_icon1, Utils.drawableToBitmap(mNotifyList.get(0).getIcon()));
                    mRemoteViews.setViewVisibility(R.id.tv_etc, View.GONE);
                    break;
                default:
                    mRemoteViews.setViewVisibility(R.id.tv_etc, View.VISIBLE);
                    break;
            }

            Intent resultIntent = new Intent(getApplicationContext(), AppUpdateMgtActivity.class);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, 0);

            mBuilder.setContent(mRemoteViews)
                    .setContentIntent(resultPendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_simple_notification);

            mBuilder.setAutoCancel(true);
            // Fixed id 1, so each update notification replaces the previous one; tapping opens
            // AppUpdateMgtActivity and auto-cancel removes it.
            notificationManager.notify(1, mBuilder.build());
        }
    }

    /**
     * Builds the same notification as refreshUpdateList from a list of AppItem objects, without
     * filtering; an empty list still posts one, through the default branch, with a count of 0.
     */
    private void showUpdateNotification(List updateList) {
        NotificationManager notificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());

        RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.view_notification_app_update);
        mRemoteViews.setTextViewText(R.id.tv_notificationTitle, updateList.size() + "款游戏需要更新");
        switch (updateList.size()) {
            case 5:
                mRemoteViews.setImageViewBitmap(R.id.iv_icon5, Utils.drawableToBitmap(((AppItem)updateList.get(4)).getIcon()));
                mRemoteViews.setViewVisibility(R.id.iv_icon5, View.VISIBLE);
            case 4:
                mRemoteViews.setImageViewBitmap(R.id.iv_icon4, Utils.drawableToBitmap(((AppItem)updateList.get(3)).getIcon()));
                mRemoteViews.setViewVisibility(R.id.iv_icon4, View.VISIBLE);
            case 3:
                mRemoteViews.setImageViewBitmap(R.id.iv_icon3, Utils.drawableToBitmap(((AppItem)updateList.get(2)).getIcon()));
                mRemoteViews.setViewVisibility(R.id.iv_icon3, View.VISIBLE);
            case 2:
                mRemoteViews.setImageViewBitmap(R.id.iv_icon2, Utils.drawableToBitmap(((AppItem)updateList.get(1)).getIcon()));
                mRemoteViews.setViewVisibility(R.id.iv_icon2, View.VISIBLE);
            case 1:
                mRemoteViews.setImageViewBitmap(R.id.iv_icon1, Utils.drawableToBitmap(((AppItem)updateList.get(0)).getIcon()));
                mRemoteViews.setViewVisibility(R.id.tv_etc, View.GONE);
                break;
            default:
                mRemoteViews.setViewVisibility(R.id.tv_etc, View.VISIBLE);
                break;
        }

        Intent resultIntent = new Intent(getApplicationContext(), AppUpdateMgtActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, 0);

        mBuilder.setContent(mRemoteViews)
                .setContentIntent(resultPendingIntent)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_simple_notification);

        mBuilder.setAutoCancel(true);
        notificationManager.notify(1, mBuilder.build());
    }


    //[{"pkg":"p1","vercode":1,"app_name":"n1"},{"pkg":"p2","vercode":2,"app_name":"n2"}]
    static String buildInstalledAppsJson() {
        // Serialises each entry of Utils.installedApps in the shape shown above; an entry whose
        // JSON put fails is left out and the rest are kept.
        JSONArray array = new JSONArray();
        Iterator it = Utils.installedApps.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            AppItem item = Utils.installedApps.get(key);
            JSONObject json = new JSONObject();
            try {
                json.put("pkg", item.getAppInfo().getPackageName());
                json.put("vercode", item.getAppInfo().getVersionCode());
                json.put("app_name", item.getAppInfo().getName());
                array.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty map yields null rather than "[]".
        return array.length() == 0 ? null : array.toString();
    }

    /**
     * Uploads a file as a multipart form with a checksum, only while external storage is mounted;
     * otherwise returns false without reading the file. A true result means the submit finished
     * without an exception, not that the server accepted the file.
     */
    static boolean uploadFile(File file, String url) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                Logger.e("upload", "File = " + file.getAbsolutePath());
                // The whole file is read into memory because its contents are part of the checksum
                // input.
                String fileContent = FileUtil.getStringFromFile(file);
                // MD5 of app id, channel, file contents, secret and sign suffix, concatenated in
                // that order.
                String checkSum = MD5Util.md5("YOUR_APP_ID" + AppConfig.CHANNEL + fileContent + "YOUR_APP_SECRET" + SignConfig.SIGN_SUFFIX);
                String result = "";
                // The prefix test is case-sensitive: a URL beginning with HTTPS in capitals takes
                // the plain HTTP client.
                if (url.startsWith("https")) {
                    MultipartHttpsClient client = new MultipartHttpsClient(url, "utf-8");
                    client.addFile("file", file);
                    client.addParam("checksum", checkSum);
                    client.addParam("appid", "YOUR_APP_ID");
                    client.addParam("channel", AppConfig.CHANNEL);
                    result = client.submit();
                } else {
                    MultipartHttpClient client = new MultipartHttpClient(url, "utf-8");
                    client.addFile("file", file);
                    client.addParam("checksum", checkSum);
                    client.addParam("appid", "YOUR_APP_ID");
                    client.addParam("channel", AppConfig.CHANNEL);

                    result = client.submit();
                }

                Logger.e("upload", "result = " + result);
                if (!TextUtils.isEmpty(result)) {
                    if (isUploadSuccess(result)) {
                        // The file is deleted only after a success code; any other reply leaves it
                        // on disk.
                        file.delete();
                    }
                }

                // Reached even when the reply is empty or carries a failure code.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    // codes 200 and 413 are treated as success
    private static boolean isUploadSuccess(String result) {
        try {
            // A reply that is not JSON or has no code key counts as failure, so the file is kept.
            JSONObject object = new JSONObject(result);

            if (object.has("code")) {
                int code = object.getInt("code");
                return (code == 200 || code == 413);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fetches the app config through AppListParser; each call binds a new AppConfigCallback to
     * this service.
     */
    final void requestAppConfig() {
        RequestParams task = new RequestParams();
        task.context = getApplicationContext();
        task.deviceId = Utils.getDeviceId(getApplicationContext());
        task.url = ApiUrls.APP_CONFIG;
        task.parser = new AppListParser();
        HttpRequestTask configRequest = new HttpRequestTask(this, task, new AppConfigCallback(this));
        ThreadManager.getInstance().getHttpPool().execute(configRequest);
    }

    /**
     * Fetches settings through SettingsParser; each call binds a new SettingsCallback to this
     * service.
     */
    final void requestSettings() {
        RequestParams task = new RequestParams();
        task.context = getApplicationContext();
        task.deviceId = Utils.getDeviceId(getApplicationContext());
        task.url = ApiUrls.SETTINGS;
        task.parser = new SettingsParser();
        HttpRequestTask settingsRequest = new HttpRequestTask(this, task, new SettingsCallback(this));
        ThreadManager.getInstance().getHttpPool().execute(settingsRequest);
    }

    /**
     * Although declared last, this field is set with the other initialisers when the service is
     * constructed, so it exists before onStartCommand can queue it.
     */
    private Runnable checkRunnable = new UpdateCheckRunnable(this);
}
