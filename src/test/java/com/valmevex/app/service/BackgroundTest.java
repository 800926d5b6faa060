/*
 * Follows the app's background work in one test. The start-up service registers the device and
 * loads config. A package-added broadcast for a downloaded game deletes its APK and reports the
 * install. The exit service uploads the event log and empties it.
 */
package com.valmevex.app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.valmevex.app.AppHost;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.application.Settings;
import com.valmevex.app.collect.LvanAnalyticsAgent;
import com.valmevex.app.db.DaoFactory;
import com.valmevex.app.model.AppInfo;
import com.valmevex.app.model.AppItem;
import com.valmevex.app.util.AppConfig;
import com.valmevex.app.util.FolderUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theStartRegistersThenPackagesAreReportedAndTheLogIsUploadedOnExit() throws Exception {
        AppHost.startServer();
        AppHost.reset();
        // External storage is marked mounted before the settle that runs the start-up work.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the app's start runs InitService: device registration, app config, settings
        AppHost.settle();
        // After registration, the device id saved in the device preferences begins with D.
        assertTrue(context.getSharedPreferences("device", Context.MODE_PRIVATE).getString("deviceId", "").startsWith("D"));
        assertNotNull(AppConfig.contactInfo);

        // Each report count is taken before its step, so the checks look only at the report that
        // step adds.
        int installs = AppHost.reports("install").length();
        // its downloaded APK, to be deleted once installed
        MosApplication.getInstance().getSettings().put(Settings.DELETE_APK, true);
        File apk = new File(FolderUtil.getDownloadDir(), "game3.apk");
        apk.createNewFile();
        AppInfo task = new AppInfo();
        task.setPackageName("com.valmevex.demo.game3");
        task.setMd5("m3");
        // The task row ties the package and md5 to the APK path that must be removed after the
        // install.
        DaoFactory.createDownloadDao().insertTask(context, new AppItem(task), apk.getPath());
        AppHost.install("com.valmevex.demo.game3", 4, "三国霸业");
        // The package is installed before the broadcast, so its version code, 4, is there to be
        // reported.
        AppHost.packageChanged(Intent.ACTION_PACKAGE_ADDED, "com.valmevex.demo.game3");
        AppHost.settle();
        assertFalse(apk.exists());
        JSONArray reports = AppHost.reports("install");
        assertEquals(installs + 1, reports.length());
        assertEquals("com.valmevex.demo.game3", reports.getJSONObject(installs).getString("pkg"));
        assertEquals(4, reports.getJSONObject(installs).getInt("vercode"));

        int logs = AppHost.reports("log").length();
        // One event is logged so the log table has something to upload.
        LvanAnalyticsAgent.onEvent("AS", "1");
        // what the main screen does on exit
        context.startService(new Intent(context, ReportLogService.class));
        AppHost.settle();
        // the upload runs on a thread of its own
        for (int i = 0; i < 100 && DaoFactory.createLogDao().readUntil(Long.MAX_VALUE).length() > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(logs + 1, AppHost.reports("log").length());
        assertEquals("", DaoFactory.createLogDao().readUntil(Long.MAX_VALUE));
        // contactInfo is static, so it is cleared for later tests in the same JVM.
        AppConfig.contactInfo = null;
    }
}
