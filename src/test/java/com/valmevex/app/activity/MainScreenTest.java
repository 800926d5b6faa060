/*
 * Runs the store's main flows under Robolectric against the server that @Before starts. It covers
 * splash and guide, the home list with retry and paging, the banner pagers, the rank, category and
 * original tabs, the manage tab, the update download with double-back exit, and listener cleanup
 * on destroy. Static helpers find fragments by container id, count only data rows, and tap rows
 * past any header views, so row numbers refer to items. keepLogin posts to the login API to seed a
 * stored session and must run before startMain.
 */
package com.valmevex.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valmevex.app.AppHost;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.fragment.GameInfoFragment;
import com.valmevex.app.fragment.IndexFragment;
import com.valmevex.app.model.BannerItem;
import com.valmevex.app.model.UserAccount;
import com.valmevex.app.parser.LoginParser;
import com.valmevex.app.receiver.ACNReceiver;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.UserUtil;
import com.valmevex.app.widget.IwViewPager;
import com.valmevex.app.widget.SlideViewPager;
import com.valmevex.app.widget.ViewFlow;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void startServer() {
        AppHost.startServer();
    }

    @Test
    public void launchShowsVersionThenGuideOnFirstStartThenMain() {
        // An empty target opens the launch screen, which shows the version and moves on after 1000
        // ms of simulated time.
        Activity flash = AppHost.start(AppHost.intentFor(""));
        assertEquals("版本 1.0.0", text(flash.findViewById(R.id.tv_ver)));
        AppHost.passTime(1000);
        Activity guide = AppHost.next();
        assertTrue(guide instanceof FlashStartActivity);
        ViewFlow flow = (ViewFlow) guide.findViewById(R.id.viewflow);
        // Reaching the second page starts nothing; only the third page launches main and finishes
        // the guide.
        flow.setCurrentItem(1);
        assertNull(AppHost.nextStarted());
        flow.setCurrentItem(2);
        assertEquals(MainFragmentActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // A second launch goes straight to main, so the guide from the first start is not shown
        // again.
        AppHost.start(AppHost.intentFor(""));
        AppHost.passTime(1000);
        assertEquals(MainFragmentActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void homeRetriesThenPagesAndOpensAppsAndBanners() {
        // Starting main with the server stopped leaves the home fragment on the failure panel;
        // restarting the server and tapping refresh then loads the list.
        AppHost.stopServer();
        FragmentActivity main = startMain();
        IndexFragment index = (IndexFragment) fragment(main, R.id.fg_index);
        View home = index.getView();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_net_status_panel).getVisibility());
        assertEquals("网络连接失败，请检查网络后重试", text(home.findViewById(R.id.tv_refresh_warn)));

        AppHost.startServer();
        home.findViewById(R.id.bt_refresh).performClick();
        AppHost.passTime(500);
        PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.lv_recommend);
        // rows excludes header and footer views, so 20 and then 28 are item counts; the pull-up
        // call appends a further page of 8.
        assertEquals(20, rows(list));
        assertTrue(AppHost.texts(home).contains("龙城传奇"));
        index.onPullUpToRefresh(list);
        AppHost.settle();
        assertEquals(28, rows(list));

        tap(list, 1);
        assertEquals("valmevex://appstore/app?id=1", AppHost.nextStarted().getDataString());
        tap(list, 9);
        assertEquals("valmevex://appstore/collection?id=1", AppHost.nextStarted().getDataString());
    }

    @Test
    public void bannerSlidesTakeAnEmptyListAfterBanners() {
        // Setting two banners and then an empty list must leave no indicator children; both pager
        // widgets get the same sequence.
        List<BannerItem> banners = Arrays.asList(new BannerItem(), new BannerItem());
        SlideViewPager slides = new SlideViewPager(RuntimeEnvironment.getApplication());
        IwViewPager pager = new IwViewPager(RuntimeEnvironment.getApplication());
        slides.setBannerList(banners);
        pager.setBannerList(banners);
        slides.setBannerList(new ArrayList<BannerItem>());
        pager.setBannerList(new ArrayList<BannerItem>());
        assertEquals(0, ((ViewGroup) slides.findViewById(R.id.ll_indicator)).getChildCount());
        assertEquals(0, ((ViewGroup) pager.findViewById(R.id.ll_indicator)).getChildCount());
    }

    @Test
    public void tabsShowTheirListsAndOpenCategoriesAndArticles() {
        FragmentActivity main = startMain();
        // Each tab click is followed by 500 ms of simulated time so the fragment's request
        // finishes before its list is read.
        main.findViewById(R.id.rb_main_rank).performClick();
        AppHost.passTime(500);
        assertTrue(fragment(main, R.id.fg_rank).isVisible());
        assertEquals(20, rows(list(fragment(main, R.id.fg_rank).getView())));

        main.findViewById(R.id.rb_main_category).performClick();
        AppHost.passTime(500);
        View categories = fragment(main, R.id.fg_category).getView();
        assertTrue(AppHost.texts(categories).contains("角色扮演"));
        tap(list(categories), 0);
        // nextStarted yields only the intent, so it is handed to AppHost.start to get a running
        // category screen whose texts can be read.
        Activity games = AppHost.start(AppHost.nextStarted());
        assertTrue(games instanceof CategoryDetailFragmentActivity);
        List<String> texts = AppHost.texts(games.getWindow().getDecorView());
        assertTrue(texts.contains("角色扮演") && texts.contains("龙城传奇"));

        main.findViewById(R.id.rb_main_original).performClick();
        AppHost.passTime(500);
        View original = fragment(main, R.id.fg_original).getView();
        assertTrue(AppHost.texts(original).contains("龙城传奇新手攻略：十分钟上手"));
        tap(list(original), 0);
        Activity strategy = AppHost.next();
        assertTrue(strategy instanceof OriginalDetailActivity);
        assertTrue(AppHost.texts(strategy.getWindow().getDecorView())
                .contains("龙城传奇新手攻略：十分钟上手"));

        ViewPager pages = (ViewPager) original.findViewById(R.id.vp_main);
        pages.setCurrentItem(1);
        AppHost.passTime(500);
        // FragmentPagerAdapter tags its page fragments "android:switcher:<pager id>:<position>",
        // which is how the second page's fragment is found.
        Fragment page = fragment(main, R.id.fg_original).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_main + ":" + pages.getCurrentItem());
        assertTrue(page instanceof GameInfoFragment);
        tap(list(page.getView()), 0);
        Activity news = AppHost.next();
        assertTrue(news instanceof OriginalDetailActivity);
        assertTrue(AppHost.texts(news.getWindow().getDecorView()).contains("龙城传奇跨服战场今日开启"));
    }

    @Test
    public void manageTabLogsInAgainSignsInAndOpensItsEntries() {
        // The session must exist before main starts, which is why keepLogin runs ahead of
        // startMain.
        keepLogin("zhangsan", "123456");
        FragmentActivity main = startMain();
        main.findViewById(R.id.rb_main_manage).performClick();
        AppHost.passTime(500);
        View manage = fragment(main, R.id.fg_manage).getView();
        assertEquals("张三", text(manage.findViewById(R.id.tv_name)));
        Button signIn = (Button) manage.findViewById(R.id.bt_attendance);
        // Signing in awards 10 points, then the button reads as signed in and is disabled, so it
        // cannot be tapped twice.
        signIn.performClick();
        AppHost.settle();
        assertEquals("签到成功，获得10积分", ShadowToast.getTextOfLatestToast());
        assertEquals("已签到", signIn.getText().toString());
        assertFalse(signIn.isEnabled());
        manage.findViewById(R.id.bt_task).performClick();
        assertEquals(MissionListActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());

        // With activity checking on, starting an unresolvable screen fails; position 4 expects the
        // open-failure toast and no started intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        GridView grid = (GridView) manage.findViewById(R.id.gv_manage);
        // Targets match grid positions 0 to 6, and null marks the position expected to fail.
        Class<?>[] screens = {DownLoadManageActivity.class, AppUpdateMgtActivity.class,
                AppUninstallMgtActivity.class, PackageMgtActivity.class, null, SettingActivity.class,
                FavoriteFragmentActivity.class};
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(null, i, i);
            if (screens[i] == null) {
                assertEquals("打开失败", ShadowToast.getTextOfLatestToast());
                assertNull(AppHost.nextStarted());
            } else {
                assertEquals(screens[i].getName(), AppHost.nextStarted().getComponent().getClassName());
            }
        }
    }

    @Test
    public void aTokenTheServerRefusesAtStartShowsTheLoginEntry() {
        // Restarting the server after the login is expected to refuse the stored token, so main
        // starts logged out and shows the login/register entry.
        keepLogin("zhangsan", "123456");
        AppHost.stopServer();
        AppHost.startServer();
        FragmentActivity main = startMain();
        main.findViewById(R.id.rb_main_manage).performClick();
        AppHost.passTime(500);
        View manage = fragment(main, R.id.fg_manage).getView();
        assertEquals("登录/注册", text(manage.findViewById(R.id.tv_name)));
        assertFalse(UserUtil.getUser().isLogin());
    }

    @Test
    public void mainOffersTheNewVersionAndBackTwiceLeaves() {
        // Free space is registered before main starts, because the update dialog's OK tap enqueues
        // a download on external storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        FragmentActivity main = startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("版本更新", text(dialog.findViewById(R.id.tv_dialog_title)));
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        // The app keeps the download id and file path in the update preferences; the test reads
        // both back to match the completion broadcast.
        long id = main.getSharedPreferences("update", Context.MODE_PRIVATE).getLong("id", -1);
        DownloadManager system = (DownloadManager) main.getSystemService(Activity.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(system).getRequest(id);
        assertEquals(ApiUrls.APK_DOWNLOAD + "store-2.apk", shadowOf(request).getUri().toString());
        String path = main.getSharedPreferences("update", Context.MODE_PRIVATE).getString("path", null);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        AppHost.settle();
        assertNull(AppHost.nextStarted());
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppHost.settle();
        Intent install = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + path, install.getDataString());

        // The first back press only toasts and leaves main running; the second one finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }

    static FragmentActivity startMain() {
        return (FragmentActivity) AppHost.start(AppHost.intentFor("MainFragmentActivity"));
    }

    static Fragment fragment(FragmentActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentById(id);
    }

    static PullToRefreshListView list(View view) {
        return (PullToRefreshListView) view.findViewById(R.id.lv_list);
    }

    /**
     * Subtracts the header and footer views from the adapter count; for example, 22 entries with
     * one header and one footer give 20 rows.
     */
    static int rows(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        return view.getAdapter().getCount() - view.getHeaderViewsCount()
                - view.getFooterViewsCount();
    }

    /**
     * Offsetting by the header count makes row 0 the first data row.
     */
    static void tap(PullToRefreshListView list, int row) {
        ListView view = list.getRefreshableView();
        view.performItemClick(null, view.getHeaderViewsCount() + row, 0);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void closedScreensStopHearingDownloadsAndPackages() {
        // Both screens are set up and destroyed; afterwards, the download task table must have no
        // content observers and the download screen must be gone from ACNReceiver.listeners.
        ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        ActivityController<DownLoadManageActivity> manage = Robolectric.buildActivity(DownLoadManageActivity.class).setup();
        main.destroy();
        manage.destroy();
        Uri tasks = Uri.parse("content://com.valmevex.app.sotre.mark.down.DownloadProvider/download_task");
        assertTrue(shadowOf(main.get().getContentResolver()).getContentObservers(tasks).isEmpty());
        assertFalse(ACNReceiver.listeners.containsValue(manage.get()));
    }

    /** Keeps the user logged in, as a login before this start would have. */
    private static void keepLogin(String name, String password) {
        // Logs in over HTTP, then copies the id, name and token onto the shared user, saves it and
        // stores the id as lastuser, matching the state left by an earlier login.
        UserAccount login = login(name, password);
        UserAccount user = UserUtil.getUser();
        user.setUserId(login.getUserId());
        user.setUserName(login.getUserName());
        user.setToken(login.getToken());
        UserUtil.saveUser();
        MosApplication.getInstance().getPreferences().edit().putInt("lastuser", login.getUserId())
                .commit();
    }

    private static UserAccount login(String name, String password) {
        HttpRequest request = new HttpRequest();
        request.url = ApiUrls.LOGIN;
        request.method = 1;
        request.parser = new LoginParser();
        request.params = new HashMap<String, String>();
        request.params.put("username", name);
        request.params.put("password", password);
        // A one-element array lets the anonymous callback pass its result out, since captured
        // locals must be effectively final.
        final UserAccount[] user = new UserAccount[1];
        new HttpTask(RuntimeEnvironment.getApplication(), request, new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                user[0] = (UserAccount) obj;
            }
        }).run();
        shadowOf(getMainLooper()).idle();
        return user[0];
    }
}
