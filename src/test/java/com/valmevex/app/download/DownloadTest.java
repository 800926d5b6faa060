/*
 * Exercises the whole download path: the detail screen, DownloadManager and the download tables. A
 * fresh download is checked, installed and listed, and a kept partial task pauses and resumes.
 * Tasks run one at a time under a limit of one, each reporting its own status messages. A resume
 * fetches only the missing bytes, and the md5 of the whole file decides success. Each test starts
 * after AppHost.reset and a settle.
 */
package com.valmevex.app.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import com.valmevex.app.AppHost;
import com.valmevex.app.db.DaoFactory;
import com.valmevex.app.listener.DownloadStateListener;
import com.valmevex.app.model.AppInfo;
import com.valmevex.app.model.AppItem;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.FolderUtil;
import com.valmevex.app.util.SharedPreManager;
import com.valmevex.common.util.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        AppHost.startServer();
        AppHost.reset();
        AppHost.settle();
    }

    @Test
    public void detailDownloadsTheApkInstallsItAndTheScreenListsItDownloaded() throws Exception {
        // The detail screen is opened through its deep link for app 1, the same link a search
        // result row starts.
        Activity detail = AppHost.start(AppHost.intentFor("valmevex://appstore/app?id=1"));
        detail.findViewById(R.id.bt_download).performClick();
        // not on Wi-Fi: the prompt, then on with mobile data
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        AppHost.settle();

        // The finished file is named package-md5.apk in the download folder. Its md5 must equal
        // the one the server lists, so a partial or corrupted file fails here.
        AppInfo app = AppHost.app(1);
        File apk = new File(FolderUtil.getDownloadDir(), app.getPackageName() + "-" + app.getMd5() + ".apk");
        assertEquals(app.getMd5(), MD5Util.md5(apk));
        // Once the file is checked, an install intent is started without any tap: action VIEW, the
        // APK MIME type and the file's own path.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());

        // The manage screen shows the task under the downloaded heading with an install button,
        // and no downloading heading remains.
        Activity screen = AppHost.start(AppHost.intentFor("DownLoadManageActivity"));
        List<String> texts = AppHost.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("已下载", "龙城传奇", "安装")));
        assertFalse(texts.contains("正在下载"));
    }

    @Test
    public void aDownloadingRowPausesAndContinues() throws Exception {
        AppInfo app = AppHost.app(1);
        // Keeps the first 20000 bytes of the real APK, the way a cut-off download would leave
        // them.
        byte[] part = Arrays.copyOf(AppHost.getBytes(app.getUrl()), 20000);
        keepTask(app, part, DownloadManager.STATUS_DOWNLOADING);

        Activity screen = AppHost.start(AppHost.intentFor("DownLoadManageActivity"));
        assertTrue(AppHost.texts(screen.getWindow().getDecorView()).containsAll(Arrays.asList("正在下载", "龙城传奇", "暂停")));
        // On a downloading row the action button pauses the task. Its label turns to continue and
        // the stored status to paused.
        screen.findViewById(R.id.bt_action).performClick();
        AppHost.settle();
        assertEquals("继续", ((TextView) screen.findViewById(R.id.bt_action)).getText().toString());
        assertEquals(DownloadManager.STATUS_PAUSED, DownloadManager.getTaskStatus(app.getMd5()));

        // Continuing raises the mobile-data prompt again, as the detail screen did. Confirming it
        // lets the resume run to the end.
        screen.findViewById(R.id.bt_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        AppHost.settle();
        assertEquals(DownloadManager.STATUS_FINISHED, DownloadManager.getTaskStatus(app.getMd5()));
        assertTrue(AppHost.texts(screen.getWindow().getDecorView()).containsAll(Arrays.asList("已下载", "龙城传奇")));
    }

    @Test
    public void statusesFollowEachTaskWithinTheParallelLimit() throws Exception {
        // The limit is read from preferences only when updateMaxTaskNum is called, so it is saved
        // before that call.
        SharedPreManager.saveStringByTag("max_task_num", "1");
        DownloadManager manager = DownloadManager.getInstance(context);
        manager.updateMaxTaskNum();
        // Every status message is added to one list as appId:what, so one list keeps the order
        // across all four tasks.
        final List<String> seen = new ArrayList<String>();
        manager.registerListener(new DownloadStateListener() {
            @Override
            public void handleMessage(Message msg) {
                seen.add(((AppItem) msg.obj).getAppInfo().getAppId() + ":" + msg.what);
            }

            @Override
            public void updateProgress(int progress) {
            }
        });
        // App 3 points at an APK the server lacks, and app 4 has its real file but a made-up md5.
        // Both fail, at different steps: 3 gets three messages, while 4 gets the same third
        // message as 1 and 2 before its last one.
        AppInfo missing = AppHost.app(3);
        missing.setUrl(ApiUrls.APK_DOWNLOAD + "999.apk");
        AppInfo wrongMd5 = AppHost.app(4);
        wrongMd5.setMd5("0123456789abcdef0123456789abcdef");
        for (AppInfo app : Arrays.asList(AppHost.app(1), AppHost.app(2), missing, wrongMd5)) {
            manager.addTask(new AppItem(app), null, "TEST");
        }
        AppHost.settle();

        // statuses pulls each app's codes in the order heard. Apps 1 and 2 end on 516, apps 3 and
        // 4 on 517.
        assertEquals(Arrays.asList(513, 519, 514, 516), statuses(seen, 1));
        assertEquals(Arrays.asList(513, 519, 514, 516), statuses(seen, 2));
        assertEquals(Arrays.asList(513, 519, 517), statuses(seen, 3));
        assertEquals(Arrays.asList(513, 519, 514, 517), statuses(seen, 4));
        // one at a time: each starts once the one before has ended
        assertTrue(seen.indexOf("2:519") > seen.indexOf("1:516"));
        assertTrue(seen.indexOf("3:519") > seen.indexOf("2:516"));
        assertTrue(seen.indexOf("4:519") > seen.indexOf("3:517"));
        assertEquals(DownloadManager.STATUS_FINISHED, DownloadManager.getTaskStatus(AppHost.app(2).getMd5()));
        assertEquals(DownloadManager.STATUS_FAILED, DownloadManager.getTaskStatus(wrongMd5.getMd5()));
        // the file that fails the md5 check is not kept
        assertFalse(new File(DaoFactory.createDownloadDao().getLocalPathByMd5(context, wrongMd5.getMd5())).exists());
    }

    @Test
    public void resumeFetchesOnlyTheRestAndTheMd5ChecksTheWhole() throws Exception {
        // With nothing done, rangeOf gives no Range value. With 400 bytes done of 0 to 999, it
        // asks for byte 400 onward, open-ended.
        assertNull(DownloadManager.rangeOf(new ThreadInfo("p", 0, 999, 0, 1000, "u", "m", null)));
        assertEquals("bytes=400-", DownloadManager.rangeOf(new ThreadInfo("p", 0, 999, 400, 1000, "u", "m", null)));

        AppInfo app = AppHost.app(1);
        keepTask(app, Arrays.copyOf(AppHost.getBytes(app.getUrl()), 20000), DownloadManager.STATUS_PAUSED);
        // kept bytes that are not the file's start: the rest appended to them fails the md5 check
        AppInfo other = AppHost.app(2);
        // Zeros stand where the file's start should be, so the fetched tail is right but the whole
        // file's md5 is not.
        keepTask(other, new byte[20000], DownloadManager.STATUS_PAUSED);
        DownloadManager.getInstance(context).addTask(new AppItem(app), null, "TEST");
        DownloadManager.getInstance(context).addTask(new AppItem(other), null, "TEST");
        AppHost.settle();

        // Both tasks were queued together: the good prefix finishes with a matching md5, and the
        // zero prefix fails.
        assertEquals(DownloadManager.STATUS_FINISHED, DownloadManager.getTaskStatus(app.getMd5()));
        assertEquals(app.getMd5(), MD5Util.md5(new File(DaoFactory.createDownloadDao().getLocalPathByMd5(context, app.getMd5()))));
        assertEquals(DownloadManager.STATUS_FAILED, DownloadManager.getTaskStatus(other.getMd5()));
    }

    /**
     * Keeps the order the codes were heard in. The colon in the prefix stops id 1 from also
     * matching entries of id 11.
     */
    private static List<Integer> statuses(List<String> seen, int appId) {
        List<Integer> statuses = new ArrayList<Integer>();
        for (String s : seen) {
            if (s.startsWith(appId + ":")) {
                statuses.add(Integer.valueOf(s.substring(s.indexOf(':') + 1)));
            }
        }
        return statuses;
    }

    /** A task cut off with the part of its file kept, as an earlier run leaves it. */
    private void keepTask(AppInfo app, byte[] part, int status) throws Exception {
        // The part is written under the app id, not the package-md5 name a fresh download gets,
        // and the task row points to it. The thread row marks part.length bytes of the range 0 to
        // size-1 as done.
        String path = new File(FolderUtil.getDownloadDir(), app.getAppId() + ".part.apk").getPath();
        FileOutputStream out = new FileOutputStream(path);
        out.write(part);
        out.close();
        AppItem item = new AppItem(app);
        DaoFactory.createDownloadDao().insertTask(context, item, path);
        DaoFactory.createDownloadDao().insertThread(context, new ThreadInfo(app.getPackageName(), 0, app.getSize() - 1,
                part.length, app.getSize(), app.getUrl(), app.getMd5(), item));
        // The status is written after the task and thread rows, to put the task in the paused or
        // downloading state the caller asks for.
        DaoFactory.createDownloadDao().updateStatusByMd5(context, app.getMd5(), status);
    }
}
