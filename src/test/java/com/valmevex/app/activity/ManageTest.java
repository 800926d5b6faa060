/*
 * Covers the manage screens. The uninstaller lists installed games and asks the system to remove
 * one. The package screen lists downloaded APK files and deletes them. Settings keep their
 * switches and the parallel download limit, and reach the update check and feedback. The mobile
 * data switch decides whether images load over a mobile network. Each test starts the server and
 * calls AppHost.reset first. Helpers press buttons until they disable, read checkbox state,
 * collect window texts, fake the active network and poll the image cache.
 */
package com.valmevex.app.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valmevex.app.AppHost;
import com.valmevex.app.store.R;
import com.valmevex.app.util.FolderUtil;
import com.valmevex.app.util.SharedPreManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManageTest {

    @Before
    public void start() {
        AppHost.startServer();
        AppHost.reset();
    }

    @Test
    public void uninstallListsTheGamesAndAsksTheSystemToRemoveOne() throws Exception {
        // The game is installed and settled before the screen opens so it appears in the installed
        // list.
        AppHost.install("com.valmevex.demo.game2", 3, "星际远征");
        AppHost.settle();
        Activity screen = AppHost.start(AppHost.intentFor("AppUninstallMgtActivity"));
        assertTrue(texts(screen).containsAll(Arrays.asList("软件卸载", "已安装游戏", "星际远征", "卸载")));

        screen.findViewById(R.id.bt_action).performClick();
        // The uninstall button starts ACTION_DELETE for package:<name>. The test removes the
        // package itself and sends the removed broadcast, after which the row disappears.
        Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.valmevex.demo.game2", uninstall.getDataString());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.valmevex.demo.game2");
        AppHost.packageChanged(Intent.ACTION_PACKAGE_REMOVED, "com.valmevex.demo.game2");
        AppHost.settle();
        assertFalse(texts(screen).contains("星际远征"));
    }

    @Test
    public void packagesListsTheApkFilesAndDeletesThem() throws Exception {
        // A 2048-byte file shows as 2 KB. The archive info registered for its path supplies the
        // label, and the version appears as "2.0  2 KB" with two spaces.
        File apk = new File(FolderUtil.getDownloadDir(), "game3.apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[2048]);
        out.close();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.valmevex.demo.game3";
        info.versionName = "2.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "三国霸业";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);

        Activity screen = AppHost.start(AppHost.intentFor("PackageMgtActivity"));
        assertTrue(texts(screen).containsAll(Arrays.asList("未安装的安装包", "三国霸业", "2.0  2 KB")));
        // Selecting all and then deleting removes both the file on disk and its row.
        screen.findViewById(R.id.cb_all).performClick();
        screen.findViewById(R.id.bt_delete).performClick();
        AppHost.settle();
        assertFalse(apk.exists());
        assertFalse(texts(screen).contains("三国霸业"));
    }

    @Test
    public void settingsKeepTheirSwitchesLimitTheTasksCheckTheVersionAndSendFeedback() throws Exception {
        // the server's settings give the first values; the cache row counts the files in the cache
        AppHost.settle();
        // setLength makes a 5,000,000,000-byte file without writing it. That size is beyond the
        // int range, so the cache row must sum sizes as long to match the formatted value.
        File cached = new File(FolderUtil.getCacheDir(), "pages/1.json");
        cached.getParentFile().mkdirs();
        RandomAccessFile file = new RandomAccessFile(cached, "rw");
        file.setLength(5000000000L);
        file.close();
        Activity settings = AppHost.start(AppHost.intentFor("SettingActivity"));
        assertEquals(Formatter.formatFileSize(settings, 5000000000L),
                ((TextView) settings.findViewById(R.id.tv_cache_size)).getText().toString());
        assertTrue(checked(settings, R.id.cb_wifi_arrow_right));
        assertFalse(checked(settings, R.id.cb_deletePkg_arrow_right));
        assertEquals("2", ((TextView) settings.findViewById(R.id.tv_task_num)).getText().toString());
        // The taps turn Wi-Fi-only off and package deletion on; the reopened screen shows the
        // flipped values, so they are persisted.
        settings.findViewById(R.id.rl_wifi_layout).performClick();
        settings.findViewById(R.id.rl_deletePkg_layout).performClick();
        // the number of parallel downloads stays within 1-3
        press(settings.findViewById(R.id.bt_m));
        assertEquals("1", SharedPreManager.loadStringByTag("max_task_num"));

        Activity again = AppHost.start(AppHost.intentFor("SettingActivity"));
        assertFalse(checked(again, R.id.cb_wifi_arrow_right));
        assertTrue(checked(again, R.id.cb_deletePkg_arrow_right));
        assertEquals("1", ((TextView) again.findViewById(R.id.tv_task_num)).getText().toString());
        press(again.findViewById(R.id.bt_p));
        assertEquals("3", ((TextView) again.findViewById(R.id.tv_task_num)).getText().toString());

        again.findViewById(R.id.rl_version_checkUpdate_layout).performClick();
        AppHost.settle();
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title);
        assertEquals("版本更新", title.getText().toString());
        // Free space is registered before the OK tap so the update download can be enqueued; its
        // request URI must end in store-2.apk.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        long id = again.getSharedPreferences("update", Context.MODE_PRIVATE).getLong("id", -1);
        DownloadManager system = (DownloadManager) again.getSystemService(Activity.DOWNLOAD_SERVICE);
        assertTrue(shadowOf(shadowOf(system).getRequest(id)).getUri().toString().endsWith("store-2.apk"));

        // Feedback reports accumulate, so the count before submitting is the index of the new
        // entry.
        int sent = AppHost.reports("feedback").length();
        again.findViewById(R.id.rl_feedback_layout).performClick();
        Activity feedback = AppHost.next();
        ((EditText) feedback.findViewById(R.id.et_content)).setText("下载很快，希望多些单机游戏");
        feedback.findViewById(R.id.bt_submit).performClick();
        AppHost.settle();
        assertEquals(sent + 1, AppHost.reports("feedback").length());
        assertEquals("下载很快，希望多些单机游戏", AppHost.reports("feedback").getJSONObject(sent).getString("content"));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void picturesComeOverMobileDataOnlyWhenTheSwitchAllowsIt() {
        // Both caches are cleared so a stale icon cannot make iconFetched succeed without a fetch.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        network(ConnectivityManager.TYPE_MOBILE);
        Activity settings = AppHost.start(AppHost.intentFor("SettingActivity"));
        // With the switch now off, the app page must not load the icon over mobile data within
        // 1000 ms, but must load it over Wi-Fi within 5000 ms.
        settings.findViewById(R.id.rl_mobileData_layout).performClick();
        assertFalse(checked(settings, R.id.cb_mobileData));
        AppHost.start(AppHost.intentFor("valmevex://appstore/app?id=2"));
        assertFalse(iconFetched(1000));

        network(ConnectivityManager.TYPE_WIFI);
        AppHost.start(AppHost.intentFor("valmevex://appstore/app?id=2"));
        assertTrue(iconFetched(5000));
    }

    private static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network with a connected one of the given type.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Whether the image loader has the app's icon from the server within the time. */
    private static boolean iconFetched(long millis) {
        // Advances 100 ms of simulated time per step, up to millis, and scans the memory cache
        // keys for the app-2 image path after each step.
        for (long t = 0; t < millis; t += 100) {
            AppHost.passTime(100);
            for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
                if (key.contains("/api/images/app-2")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Presses the button while it is enabled. */
    private static void press(View button) {
        // The five-click cap ends the loop even if the button never disables.
        for (int i = 0; i < 5 && button.isEnabled(); i++) {
            button.performClick();
        }
    }

    private static boolean checked(Activity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    private static List<String> texts(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }
}
