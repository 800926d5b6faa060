/*
 * Reports app install and uninstall events to a server, one HTTP request per start command.
 * onStartCommand reads the package, event flag, version code, app id and name from the intent and
 * picks the install or uninstall report URL by flag. buildParams turns those values into a JSON
 * body, merging in the download record stored for the package and, after an install, the label and
 * version the system reports. The request runs on the shared HTTP thread pool, and its result goes
 * to the single callback the service holds.
 */
package com.valmevex.app.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.db.DaoFactory;
import com.valmevex.app.model.AppInfo;
import com.valmevex.app.parser.AppPostParser;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.Utils;
import com.valmevex.common.http.HttpRequestTask;
import com.valmevex.common.http.NetUtils;
import com.valmevex.common.http.RequestCallback;
import com.valmevex.common.http.RequestParams;
import com.valmevex.common.pool.ThreadManager;
import com.valmevex.common.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ACNService extends Service {
    /**
     * One callback, built with this service, receives the outcome of every report request.
     */
    private RequestCallback callback = new ACNRequestCallback(this);

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without a network the service stops and the event is dropped, not queued.
        if (NetUtils.hasNetwork(getApplicationContext())) {
            // A START_STICKY restart delivers a null intent, which lands here and sends nothing.
            if (intent != null) {
                // A missing "flag" extra reads as 0, which takes the default branch below: the
                // service stops and sends nothing. For vercode and appid, 0 is read by buildParams
                // as "not supplied".
                int flag = intent.getIntExtra("flag", 0);
                String pkg = intent.getStringExtra("pkg");
                int vercode = intent.getIntExtra("vercode", 0);
                int appid = intent.getIntExtra("appid", 0);
                String appName = intent.getStringExtra("app_name");
                // An empty or missing package name cannot be reported, so the service stops.
                if (TextUtils.isEmpty(pkg)) {
                    stopSelf();
                } else {
                    RequestParams task = new RequestParams();
                    // 1, 3: install events; 2, 4: uninstall events
                    switch (flag) {
                        case 1:
                        case 3:
                            task.url = ApiUrls.INSTALL_REPORT;
                            break;
                        case 2:
                        case 4:
                            task.url = ApiUrls.UNINSTALL_REPORT;
                            break;
                        default:
                            stopSelf();
                            // An unknown flag, such as 7, stops the service before any request is
                            // built.
                            return START_STICKY;
                    }
                    // buildParams returns null if a JSON put fails or, for flag 3, if the package
                    // is not installed; the request is still queued with that body.
                    task.body =  buildParams(pkg, flag, vercode, appid, appName);
                    task.context = getApplicationContext();
                    task.deviceId = Utils.getDeviceId(getApplicationContext());
                    task.parser = new AppPostParser();
                    task.method = 2;
                    HttpRequestTask request = new HttpRequestTask(this, task, callback);
                    ThreadManager.getInstance().getHttpPool().execute(request);
                }
            }
        } else {
            stopSelf();
        }
        return START_STICKY;
    }

    private void sendRequest(String pkg, int flag, int vercode, int appid, String appName) {
        RequestParams task = new RequestParams();
        switch (flag) {
            case 1:
            case 3:
                task.url = ApiUrls.INSTALL_REPORT;
                break;
            case 2:
            case 4:
                task.url = ApiUrls.UNINSTALL_REPORT;
                break;
            default:
                stopSelf();
                return;
        }
        task.body =  buildParams(pkg, flag, vercode, appid, appName);
        task.context = getApplicationContext();
        task.deviceId = Utils.getDeviceId(getApplicationContext());
        task.parser = new AppPostParser();
        task.method = 2;
        HttpRequestTask request = new HttpRequestTask(this, task, callback);
        ThreadManager.getInstance().getHttpPool().execute(request);
    }

    /**
     * Returns the body as a JSON string holding pkg and, for flags 1 to 4, a type naming the
     * event; the other keys come from the arguments and the download record for pkg, with a
     * precedence that differs per flag.
     */
    private String buildParams(String pkg, int flag, int vercode, int appid, String appName) {
        try {
            // app is null when the download DAO has no record for pkg; each use below checks for
            // that.
            AppInfo app = DaoFactory.createDownloadDao().findTaskByPackage(getApplicationContext(), pkg);
            JSONObject json = new JSONObject();
            json.put("pkg", pkg);
            switch(flag) {
                case 1: {
                    // Intent values win and the record is the fallback, with zero or empty values
                    // left out: vercode 0 and a record version of 57 sends "vercode":57, while 0
                    // with no record sends no vercode key.
                    if (vercode != 0) {
                        json.put("vercode", vercode);
                    } else {
                        if (app != null && app.getVersionCode() != 0) {
                            json.put("vercode", app.getVersionCode());
                        }
                    }

                    if (appid != 0) {
                        json.put("app_id", appid);
                    } else {
                        if (app != null && app.getAppId() != 0) {
                            json.put("app_id", app.getAppId());
                        }
                    }
                    if (!TextUtils.isEmpty(appName)) {
                        json.put("app_name", appName);
                    } else {
                        if (app != null && !TextUtils.isEmpty(app.getName())) {
                            json.put("app_name", app.getName());
                        }
                    }
                    json.put("type", "preInstall");
                    break;
                }
                case 2: {
                    // Here the record wins: its app_id and vercode are sent even when zero, the
                    // intent vercode only when there is no record, and the name only from the
                    // intent.
                    if (app != null) {
                        json.put("app_id", app.getAppId());
                        json.put("vercode", app.getVersionCode());
                    } else if (vercode != 0){
                        json.put("vercode", vercode);
                    }

                    if (!TextUtils.isEmpty(appName)) {
                        json.put("app_name", appName);
                    }
                    json.put("type", "preUninstall");
                    break;
                }
                case 3: {
                    if (app != null) {
                        json.put("app_id", app.getAppId());
                        // The downloaded APK may be deleted once installed, but only when
                        // Utils.checkPackage passes and the delete setting is on.
                        if (Utils.checkPackage(getApplicationContext(), pkg)) {
                            if (MosApplication.getInstance().getSettings().isDeletePackageEnabled()) {
                                Utils.delAPK(getApplicationContext(), pkg, app.getVersionCode());
                            }
                        }
                    }
                    // If getPackageInfo below throws NameNotFoundException, the keys put so far
                    // are discarded and null is returned.
                    json.put("type", "postInstall");
                    PackageManager pm = getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(pkg, 0);
                    String realAppName = pi.applicationInfo.loadLabel(pm).toString();
                    if (!TextUtils.isEmpty(realAppName)) {
                        json.put("app_name", realAppName);
                    }
                    // The sent version code is the one the system reports for the installed
                    // package, not an intent or record value.
                    int appVercode = getPackageManager().getPackageInfo(pkg, 0).versionCode;
                    json.put("vercode", appVercode);
                    break;
                }
                case 4: {
                    // Only the record supplies app_id and vercode; the intent vercode is ignored
                    // for this event.
                    if (app != null) {
                        json.put("app_id", app.getAppId());
                        json.put("vercode", app.getVersionCode());
                    }

                    if (!TextUtils.isEmpty(appName)) {
                        json.put("app_name", appName);
                    }
                    json.put("type", "postUninstall");
                    break;
                }
            }

            Logger.e("ACNService", "param = " + json.toString());
            return json.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
