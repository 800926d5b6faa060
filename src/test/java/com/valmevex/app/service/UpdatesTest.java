/*
 * Covers update handling. Installing an older game leads to one notification and a row on the
 * update screen. That row can be ignored, restored from the ignored list and updated through
 * update-all. A direct call to InitService.refreshUpdateList shows which server entries become
 * pending updates. State lives in static maps on Utils and in the ignore and download tables,
 * reset before each test.
 */
package com.valmevex.app.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ExpandableListView;

import com.valmevex.app.AppHost;
import com.valmevex.app.db.DaoFactory;
import com.valmevex.app.download.DownloadManager;
import com.valmevex.app.model.AppInfo;
import com.valmevex.app.model.AppItem;
import com.valmevex.app.model.AppUpdateEntry;
import com.valmevex.app.store.R;
import com.valmevex.app.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        AppHost.startServer();
        AppHost.reset();
    }

    @Test
    public void anOlderGameIsNotifiedListedIgnoredAndUpdated() throws Exception {
        // Version 1 of game1 is installed; the settle lets the app see the newer server version
        // and post one notification.
        AppHost.install("com.valmevex.demo.game1", 1, "龙城传奇");
        AppHost.settle();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        Activity screen = AppHost.start(AppHost.intentFor("AppUpdateMgtActivity"));
        assertTrue(texts(screen).containsAll(Arrays.asList("软件更新（1）", "龙城传奇", "更新", "全部更新")));
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.lv_uninstall);
        // Row 1 is the game below the group header. Clicking it expands the row to show its ignore
        // button.
        list.performItemClick(list.getChildAt(1), 1, 0);
        AppHost.settle();
        list.getChildAt(1).findViewById(R.id.bt_ignore).performClick();
        AppHost.settle();
        // Ignoring moves the update out of tasksMap into the ignored group and the ignore table.
        assertTrue(texts(screen).contains("已忽略（1）"));
        assertTrue(Utils.tasksMap.isEmpty());
        assertEquals(Arrays.asList("com.valmevex.demo.game1"), DaoFactory.createIgnoreUpdateDao().getIgnoredPackages());

        // The title button opens the ignored list. Cancelling the ignore there puts the game back
        // on the update screen.
        screen.findViewById(R.id.tv_title_mgr).performClick();
        Activity ignored = AppHost.next();
        assertTrue(texts(ignored).containsAll(Arrays.asList("已忽略（1）", "龙城传奇", "取消忽略")));
        ignored.findViewById(R.id.bt_action).performClick();
        AppHost.settle();
        assertTrue(texts(screen).contains("龙城传奇"));

        // Cancelling the update-all prompt starts nothing, so the update stays in tasksMap.
        // Confirming it downloads to the end and empties tasksMap.
        screen.findViewById(R.id.bt_update_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_cancel).performClick();
        AppHost.settle();
        assertEquals(1, Utils.tasksMap.size());
        screen.findViewById(R.id.bt_update_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        AppHost.settle();
        String md5 = AppHost.app(1).getMd5();
        assertEquals(DownloadManager.STATUS_FINISHED, DownloadManager.getTaskStatus(md5));
        assertTrue(Utils.tasksMap.isEmpty());
    }

    @Test
    public void theUpdateListSkipsIgnoredDownloadedInvalidAndUninstalledUpdates() {
        // The service is only created, not started, so refreshUpdateList can be fed a hand-made
        // list.
        InitService service = Robolectric.buildService(InitService.class).create().get();
        // Four installed packages, each with an icon. p9 and the empty name are not installed.
        for (String pkg : Arrays.asList("p1", "p2", "p3", "p4")) {
            AppItem installed = new AppItem(new AppInfo());
            installed.getAppInfo().setName(pkg);
            installed.setIcon(new ColorDrawable(0xff00ff00));
            Utils.installedApps.put(pkg, installed);
        }
        DaoFactory.createIgnoreUpdateDao().insert("p2");
        AppInfo task = new AppInfo();
        task.setUrl("http://localhost/p3.apk");
        task.setMd5("m3");
        DaoFactory.createDownloadDao().insertTask(context, new AppItem(task), "/nowhere/p3.apk");
        Utils.finishedUpdates.put("p45", new AppItem(task));

        // The list mixes several cases: a plain update p1, the ignored p2, p3 whose md5 has a
        // download task, two p4 entries (one at version 0), an empty name and the uninstalled p9.
        // Only p1 reaches tasksMap, p2 goes to ignoredUpdates, pendingMap holds four entries and
        // one notification is posted.
        service.refreshUpdateList(Arrays.asList(update("p1", 2), update("p2", 2), update("p3", 3), update("p4", 5),
                update("p4", 0), update("", 2), update("p9", 2)));

        assertEquals(Arrays.asList("p1"), Arrays.asList(Utils.tasksMap.keySet().toArray()));
        assertEquals(1, Utils.ignoredUpdates.size());
        assertEquals("p2", Utils.ignoredUpdates.get(0).getAppInfo().getPackageName());
        // every valid update of an installed game is known, handled or not
        assertEquals(4, Utils.pendingMap.size());
        List notified = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notified.size());
    }

    /**
     * URL and md5 follow from the package, so p3 gets m3, the md5 of the download task inserted
     * above.
     */
    private static AppUpdateEntry update(String pkg, int versionCode) {
        AppUpdateEntry entry = new AppUpdateEntry();
        entry.setPackageName(pkg);
        entry.setVersionCode(versionCode);
        entry.setDownloadUrl("http://localhost/" + pkg + ".apk");
        entry.setMd5("m" + pkg);
        return entry;
    }

    /**
     * Gathers every text shown under the activity's decor view.
     */
    private static List<String> texts(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }
}
