/*
 * Holds app-wide state behind the static getInstance, which onCreate sets before anything else.
 * Startup makes the image loader refuse network fetches off Wi-Fi unless mobile data is allowed,
 * sets up the user and sharing, and starts InitService. Other code reads from it the request
 * headers and common parameters, the image display options, the lazily built settings and share
 * targets, and the shared download status and progress maps, which onTaskDeleted clears for one
 * task. Login screens register themselves so that finishActivities can close them together.
 */
package com.valmevex.app.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.valmevex.app.entity.ShareInfo;
import com.valmevex.app.model.UserAccount;
import com.valmevex.app.sdkshare.IwSharer;
import com.valmevex.app.service.InitService;
import com.valmevex.app.store.R;
import com.valmevex.app.util.AppConfig;
import com.valmevex.app.util.UserUtil;
import com.valmevex.app.util.Utils;
import com.valmevex.common.http.NetUtils;
import com.valmevex.common.util.SystemUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.sharesdk.wechat.friends.Wechat;

/**
 * The app: request headers and parameters, image options, the open login screens, the settings,
 * the download tasks' status and progress, the share targets. Its start starts InitService.
 */
public class MosApplication extends Application {

    /**
     * Set in onCreate and null before then, so getInstance only works once the application object
     * has been created.
     */
    private static MosApplication instance;

    /**
     * A single map reused by every getHeaders call, so all callers share the same instance.
     */
    private final Map<String, String> headers = new HashMap<String, String>();
    private final List<Activity> activities = new ArrayList<Activity>();
    private int requestTag;
    private Settings settings;
    private List<ShareInfo> shareInfos;

    /** The download tasks' status (512-519) and progress (percent), by md5. */
    public final Map<String, Integer> statusMap = new ConcurrentHashMap<String, Integer>();
    /**
     * Both maps are ConcurrentHashMaps, so reads such as MenuAdapter's count can run while they
     * change; neither accepts null keys or values.
     */
    public final Map<String, Integer> progressMap = new ConcurrentHashMap<String, Integer>();

    public static MosApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the image downloader below and the service started here can reach the
        // application.
        instance = this;
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new BaseImageDownloader(this) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        // Off Wi-Fi, pictures are fetched only when the user allows it; cached ones still show.
                        MosApplication app = getInstance();
                        if (!app.getSettings().isMobileDataEnabled() && !NetUtils.isWifiEnable(app)) {
                            // The exception makes the loader fail this load, so the view shows the
                            // failure image from getDisplayOptions.
                            throw new IOException("pictures are not loaded on mobile data");
                        }
                        return super.getStreamFromNetwork(imageUri, extra);
                    }
                }).build());
        UserUtil.initUser();
        IwSharer.init(this);
        startService(new Intent(this, InitService.class));
    }

    /** The headers every request carries; the shared map, with the current user's token. */
    public Map<String, String> getHeaders() {
        headers.put("X-Lvan-Channel", AppConfig.CHANNEL);
        headers.put("X-Lvan-Device", Utils.getDeviceId(this));
        headers.put("X-Lvan-Version", SystemUtils.getVersionName(this));
        UserAccount user = UserUtil.getUser();
        // When logged out the token is removed, so a previous user's token is not left in the
        // shared map.
        if (user.isLogin()) {
            headers.put("X-Lvan-Token", user.getToken());
        } else {
            headers.remove("X-Lvan-Token");
        }
        return headers;
    }

    /** The query parameters that list requests carry. */
    public Map<String, String> getCommonParams() {
        // A new map on each call, so a caller can add its own parameters without affecting anyone
        // else.
        Map<String, String> params = new HashMap<String, String>();
        params.put("channel", AppConfig.CHANNEL);
        params.put("deviceno", Utils.getDeviceId(this));
        return params;
    }

    public int getRequestTag() {
        return requestTag;
    }

    public SharedPreferences getPreferences() {
        return getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Image options that show the given picture while loading, for an empty url and on failure. */
    public DisplayImageOptions getDisplayOptions(int defaultImage) {
        // Built anew on each call; loaded images are cached both in memory and on disk.
        return new DisplayImageOptions.Builder().showImageOnLoading(defaultImage)
                .showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    /** Keeps an open login screen, so that a successful login can close them all. */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Closes the kept login screens. */
    public void finishActivities() {
        // Walks a copy, so removeActivity calls made while closing cannot change the list under
        // the loop.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }

    public Settings getSettings() {
        // Built on first use from the shared preferences and reused from then on.
        if (settings == null) {
            settings = new Settings(getPreferences());
        }
        return settings;
    }

    /** The server's app config; null until InitService has it. */
    public AppConfig.ContactInfo getAppConfig() {
        return AppConfig.contactInfo;
    }

    /** A download task (by md5 or file) was deleted: forgets it and tells the download screen. */
    public void onTaskDeleted(String key) {
        // Dropping the status also lowers the unfinished count that MenuAdapter shows.
        statusMap.remove(key);
        progressMap.remove(key);
        sendBroadcast(new Intent("action.down.app.delete"));
    }

    /** The WeChat platforms the app shares to. */
    public List<String> getWxApis() {
        return Collections.singletonList(Wechat.NAME);
    }

    /** The share menu's targets. */
    public List<ShareInfo> getShareInfos() {
        if (shareInfos == null) {
            String format = getString(R.string.share_format);
            String content = getString(R.string.share_content);
            // Built once on the first call; the fixed-size list keeps this order, which is the
            // order the menu shows.
            shareInfos = Arrays.asList(
                    new ShareInfo(102, getString(R.string.share_wechat), R.drawable.ic_share_wechat, format, content),
                    new ShareInfo(101, "QQ", R.drawable.ic_share_qq, format, content),
                    new ShareInfo(103, getString(R.string.share_weibo), R.drawable.ic_share_weibo, format, content),
                    new ShareInfo(104, getString(R.string.share_sms), R.drawable.ic_share_sms, format, content),
                    new ShareInfo(105, getString(R.string.share_copy), R.drawable.ic_share_copy, format, content),
                    new ShareInfo(106, getString(R.string.cm_qrcode), R.drawable.ic_share_qrcode, format, content));
        }
        return shareInfos;
    }
}
