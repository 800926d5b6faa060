/*
 * Runs the main screen: five layout fragments switched by a radio group, a header with an avatar
 * and a search box, and links to downloads, connectivity, login changes and app updates. onCreate
 * registers a content observer on the download task URI and binds the views. It then starts the
 * download service, registers this activity as a download listener and registers two broadcast
 * receivers. After that it may re-login with a saved token, shows the index fragment, clears saved
 * files if the launching intent asks, and checks for an update. onDestroy undoes the receivers,
 * observer and listener, and download callbacks are forwarded to the manage fragment.
 */
package com.valmevex.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmevex.app.model.AppUpdateEntry;
import com.valmevex.app.model.UpdateInfo;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.download.DownloadManager;
import com.valmevex.app.fragment.BaseMainFragment;
import com.valmevex.app.fragment.CategoryFragment;
import com.valmevex.app.fragment.IndexFragment;
import com.valmevex.app.fragment.ManageFragment;
import com.valmevex.app.fragment.OriginalFragment;
import com.valmevex.app.fragment.RankFragment;
import com.valmevex.app.listener.DownloadStateListener;
import com.valmevex.app.parser.UpdateParser;
import com.valmevex.app.service.ReportLogService;
import com.valmevex.app.store.R;
import com.valmevex.app.tasks.LoadMissionListTask;
import com.valmevex.app.tasks.TokenLoginTask;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.AppConfig;
import com.valmevex.app.util.ClickUtil;
import com.valmevex.app.util.FolderUtil;
import com.valmevex.app.util.SharedPreManager;
import com.valmevex.app.util.SignConfig;
import com.valmevex.app.util.ToastUtil;
import com.valmevex.app.util.UserUtil;
import com.valmevex.app.util.Utils;
import com.valmevex.app.widget.DialogUtils;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpTask;
import com.valmevex.common.http.NetUtils;
import com.valmevex.common.pool.ThreadManager;
import com.valmevex.common.util.Logger;
import com.valmevex.common.util.MD5Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

public class MainFragmentActivity extends BaseFragmentActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, DownloadStateListener {

    Dialog updateDialog;
    ProgressBar progressBar;
    TextView titleText;
    TextView subtitleText;
    public static final int TAB_INDEX = 1;
    // 排行
    public static final int TAB_RANK = 2;
    // 分类
    public static final int TAB_CATEGORY = 3;
    // 管理
    public static final int TAB_MANAGE = 6;

    private RelativeLayout searchLayout;

    private EditText searchText;

    private RadioGroup tabGroup;

    public int tabIndex;
    /**
     * True between the first Back press and the next; while true, a Back press finishes the
     * activity instead of showing the toast.
     */
    Boolean exitPending = false;

    IndexFragment indexFragment;
    RankFragment rankFragment;
    CategoryFragment categoryFragment;
    OriginalFragment originalFragment;
    ManageFragment manageFragment;
    ImageView userAvatar;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    private DownloadManager downloadManager;
    Bitmap userLogo;
    UpdateInfo updateInfo;
    /**
     * Taken from the launching intent's clearSavedFile extra in clearSavedFiles, and false when
     * the extra is absent.
     */
    private boolean clearSavedFile = false;

    public static final String ACTION_USER_CHANGED = "iw_user_changed";

    /**
     * Receivers and observer are built with this activity at field initialization, so they exist
     * before onCreate registers them; onDestroy unregisters each one.
     */
    private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver(this);
    private UserChangedReceiver userChangedReceiver = new UserChangedReceiver(this);
    MosApplication application = MosApplication.getInstance();
    private ContentObserver downloadObserver = new DownloadObserver(this,
            new Handler());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before setContentView; notifyForDescendants is true, so changes to any URI
        // below download_task also reach the observer.
        getContentResolver().registerContentObserver(
                Uri.parse("content://com.valmevex.app.sotre.mark.down.DownloadProvider/download_task"), true,
                downloadObserver);
        setContentView(R.layout.activity_index);
        initViews();
        // Must follow initViews, which assigns downloadManager; run earlier, registerListener
        // would be called on a null field.
        initDownloadManager();
        registerReceivers();
        // Log in again with the saved token when the same user is still signed in
        if (application.getPreferences().getInt("lastuser", 0) == UserUtil.getUser().getUserId()
                && UserUtil.getUser().getUserId() > 0) {
            // requestSign also returns without sending anything when the stored token is empty, so
            // a matching user id alone is not enough.
            requestSign();
        }
        // All five fragments come from the layout, so the other four are hidden in the same
        // transaction and only the index tab shows at start.
        showFragment(indexFragment);
        clearSavedFiles();
        // The check runs only with a network and while is_updateRunnable is false; onDestroy
        // stores false, so a later launch checks again.
        if (NetUtils.hasNetwork(this)
                && !SharedPreManager.getPreference("is_updateRunnable")) {
            checkUpdate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * An exception while unregistering is logged and swallowed, so teardown is not interrupted.
     */
    private void releaseDownloadManager() {
        try {
            downloadManager.unregisterListener(this);
        } catch (Exception e) {
            Log.e("MainActivity", e.getMessage());
        }
    }

    /**
     * Starts the download service and then registers this activity, so handleMessage and
     * updateProgress start receiving callbacks.
     */
    private void initDownloadManager() {
        DownloadManager.startService(this);
        downloadManager.registerListener(this);

    }

    /**
     * Fragments are looked up by id, so the layout must declare all five. The search box is
     * clickable but not focusable, so a tap reaches onClick and opens SearchActivity instead of
     * raising the keyboard.
     */
    private void initViews() {
        fragmentManager = this.getSupportFragmentManager();
        tabGroup = (RadioGroup) findViewById(R.id.rg_main);
        indexFragment = (IndexFragment) fragmentManager
                .findFragmentById(R.id.fg_index);
        rankFragment = (RankFragment) fragmentManager
                .findFragmentById(R.id.fg_rank);
        categoryFragment = (CategoryFragment) fragmentManager
                .findFragmentById(R.id.fg_category);
        manageFragment = (ManageFragment) fragmentManager
                .findFragmentById(R.id.fg_manage);
        originalFragment = (OriginalFragment) fragmentManager
                .findFragmentById(R.id.fg_original);
        tabGroup.setOnCheckedChangeListener(this);
        downloadManager = DownloadManager.getInstance(this);
        userAvatar = (ImageView) findViewById(R.id.ri_main_user);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
        searchText = (EditText) findViewById(R.id.et_value);
        searchText.setClickable(true);
        searchText.setFocusable(false);
        searchText.setFocusableInTouchMode(false);
        searchText.setHint(getString(R.string.app_name));
        userAvatar.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        searchText.setOnClickListener(this);
    }

    /**
     * One receiver listens for system connectivity changes, the other for the ACTION_USER_CHANGED
     * broadcast.
     */
    private void registerReceivers() {
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, wifiFilter);

        IntentFilter logFilter = new IntentFilter();
        logFilter.addAction(ACTION_USER_CHANGED);
        registerReceiver(userChangedReceiver, logFilter);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so each
     * call must pair with a registration.
     */
    private void unregisterReceivers() {
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        if (userChangedReceiver != null) {
            unregisterReceiver(userChangedReceiver);
        }
    }

    /**
     * Each call hides all five fragments and then shows the chosen one, so only one is visible;
     * hiding an already hidden fragment changes nothing. commit is asynchronous and runs on the
     * main thread later.
     */
    private void showFragment(BaseMainFragment fragment) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(indexFragment);
        fragmentTransaction.hide(rankFragment);
        fragmentTransaction.hide(categoryFragment);
        fragmentTransaction.hide(manageFragment);
        fragmentTransaction.hide(originalFragment);
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unknown id falls to default and leaves the current fragment shown.
        switch (checkedId) {
        case R.id.rb_main_index:
            showFragment(indexFragment);
            break;
        case R.id.rb_main_rank:
            showFragment(rankFragment);
            break;
        case R.id.rb_main_category:
            showFragment(categoryFragment);
            break;
        case R.id.rb_main_original:
            showFragment(originalFragment);
            break;
        case R.id.rb_main_manage:
            showFragment(manageFragment);
            break;
        default:
            break;
        }
    }

    /**
     * Binds the header views as initViews does. When the stored lastuser equals the current user
     * id, is positive and a token exists, it also sends the token login.
     */
    private void initViewsAndSign() {
        userAvatar = (ImageView) findViewById(R.id.ri_main_user);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
        searchText = (EditText) findViewById(R.id.et_value);
        searchText.setClickable(true);
        searchText.setFocusable(false);
        searchText.setFocusableInTouchMode(false);
        searchText.setHint(getString(R.string.app_name));
        userAvatar.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        searchText.setOnClickListener(this);
        int lastUser = application.getPreferences().getInt("lastuser", 0);
        if (lastUser == UserUtil.getUser().getUserId() && lastUser > 0) {
            String token = UserUtil.getUser().getToken();
            if (!TextUtils.isEmpty(token)) {
                // The digest covers app id, channel, token, app secret and SignConfig.SIGN_SUFFIX in
                // exactly this order. Any change of order or content gives a different sign.
                String sign = MD5Util.md5("YOUR_APP_ID" + AppConfig.CHANNEL + token
                        + "YOUR_APP_SECRET" + SignConfig.SIGN_SUFFIX);
                // The login carries sign, token, channel, app id and device number; the server
                // reply goes to signCallback.
                TokenLoginTask task = new TokenLoginTask(this);
                task.addParam("sign", sign);
                task.addParam("token", token);
                task.addParam("channel", AppConfig.CHANNEL);
                task.addParam("appid", "YOUR_APP_ID");
                task.addParam("deviceno",
                        Utils.getDeviceId(getApplicationContext()));
                task.setCallback(signCallback);
                task.execute();
            }
        }
    }

    /**
     * An intent with clearSavedFile set to true starts ClearFilesTask; without the extra nothing
     * runs.
     */
    private void clearSavedFiles() {
        Intent intent = getIntent();
        clearSavedFile = intent.getBooleanExtra("clearSavedFile", false);
        if (clearSavedFile) {
            new ClearFilesTask(this).start();
        }
    }

    /**
     * Avatar tap ignores fast double clicks and needs a network. A logged-in user goes to
     * UserCenterActivity, a known user id with login type 0 goes to LoginActivity, and anyone else
     * goes to PhoneLoginActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ri_main_user:
            if (ClickUtil.isFastDoubleClick()) {
                return;
            }
            if (!NetUtils.hasNetwork(getApplicationContext())) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.net_connect_failed), Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            if (UserUtil.getUser().isLogin()) {
                Intent intent = new Intent(getApplicationContext(),
                        UserCenterActivity.class);
                // The logo extra is added only when an avatar bitmap is held, so
                // UserCenterActivity may get none.
                if (userLogo != null) {
                    intent.putExtra("logo", userLogo);
                }
                startActivity(intent);
            } else {
                if (UserUtil.getUser().getUserId() > 0
                        && UserUtil.getUser().getLoginType() == 0) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    startActivity(new Intent(this, PhoneLoginActivity.class));
                }

            }
            break;
        case R.id.rl_search:
        // A tap on either the search panel or the text box opens SearchActivity.
        case R.id.et_value:
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // unregister listener;
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        if (userChangedReceiver != null) {
            unregisterReceiver(userChangedReceiver);
        }
        // Matches the registerContentObserver call in onCreate.
        getContentResolver().unregisterContentObserver(downloadObserver);
        try {
            downloadManager.unregisterListener(this);
        } catch (Exception e) {
            Log.e("MainActivity", e.getMessage());
        }
        // Resets the flag that onCreate reads, so the next launch may run the update check.
        SharedPreManager.storePreference("is_updateRunnable",false);
        super.onDestroy();
    }

    /**
     * Static, so it is shared across activity instances; it holds the 2.5 second timer that is
     * pending between the two Back presses.
     */
    private static Timer exitTimer = null;

    // Back must be pressed twice within 2.5 seconds to leave the app
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            switch (event.getAction()) {
            // Only the down event of Back is handled and consumed by returning true; the up event
            // and other keys pass on to super.
            case KeyEvent.ACTION_DOWN:
                if (!exitPending) {
                    exitPending = true;
                    ToastUtil.show(getApplicationContext(), getResources()
                            .getString(R.string.click_again_to_exit),
                            Toast.LENGTH_SHORT);
                    exitTimer = new Timer();
                    exitTimer.schedule(new ExitTimerTask(this), 2500);
                } else {
                    // Second press within the window: it starts ReportLogService, cancels the
                    // pending timer and finishes the activity.
                    Intent intent = new Intent(this, ReportLogService.class);
                    startService(intent);
                    exitTimer.cancel();
                    exitTimer = null;
                    finish();
                }
                return true;
            default:
                break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Does the same view binding and click setup as initViews, without the fragment lookup or the
     * download manager.
     */
    private void bindViews() {
        userAvatar = (ImageView) findViewById(R.id.ri_main_user);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
        searchText = (EditText) findViewById(R.id.et_value);
        searchText.setClickable(true);
        searchText.setFocusable(false);
        searchText.setFocusableInTouchMode(false);
        searchText.setHint(getString(R.string.app_name));
        userAvatar.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        searchText.setOnClickListener(this);
    }

    /**
     * Same two-press exit logic as the Back handling in dispatchKeyEvent.
     */
    private void exitOnBackPress() {
        if (!exitPending) {
            exitPending = true;
            ToastUtil.show(getApplicationContext(), getResources()
                    .getString(R.string.click_again_to_exit),
                    Toast.LENGTH_SHORT);
            exitTimer = new Timer();
            exitTimer.schedule(new ExitTimerTask(this), 2500);
        } else {
            Intent intent = new Intent(this, ReportLogService.class);
            startService(intent);
            exitTimer.cancel();
            exitTimer = null;
            finish();
        }
    }

    /**
     * Loads the avatar URL into userAvatar with display options built from ic_home_personal;
     * AvatarLoadListener receives the load events.
     */
    void loadUserLogo(String logoUrl) {
        ImageLoader.getInstance().displayImage(logoUrl, userAvatar,
                application.getDisplayOptions(R.drawable.ic_home_personal),
                new AvatarLoadListener(this));
    }

    /**
     * Created at field initialization, so it exists before onCreate can call requestSign.
     */
    private HttpCallback signCallback = new SignCallback(this);

    /**
     * Uses the same sign construction as initViewsAndSign, so a change to the digest must be made
     * in both places.
     */
    private void requestSign() {
        String token = UserUtil.getUser().getToken();
        if (!TextUtils.isEmpty(token)) {
            String sign = MD5Util.md5("YOUR_APP_ID" + AppConfig.CHANNEL + token
                    + "YOUR_APP_SECRET" + SignConfig.SIGN_SUFFIX);
            TokenLoginTask task = new TokenLoginTask(this);
            task.addParam("sign", sign);
            task.addParam("token", token);
            task.addParam("channel", AppConfig.CHANNEL);
            task.addParam("appid", "YOUR_APP_ID");
            task.addParam("deviceno",
                    Utils.getDeviceId(getApplicationContext()));
            task.setCallback(signCallback);
            task.execute();
        }
    }

    /**
     * Passes the application context, not this activity, to LoadMissionListTask.
     */
    void loadMissionList() {
        LoadMissionListTask.doLoadMission(getApplicationContext());
    }

    @Override
    public final void handleMessage(Message msg) {
        manageFragment.handleMessage(msg);
    }

    @Override
    public final void updateProgress(int progress) {
        manageFragment.updateProgress(progress);
    }

    /**
     * Receives the CHECK_VERSION_URL response after UpdateParser has parsed it.
     */
    private HttpCallback updateCallback = new UpdateCallback(this);

    // Asks the server whether a newer app version exists
    private void checkUpdate() {
        // The request carries the application's shared headers, and the task runs on the shared
        // HTTP thread pool, off the main thread.
        HttpRequest request = new HttpRequest();
        request.headers = application.getHeaders();
        request.url = ApiUrls.CHECK_VERSION_URL;
        request.parser = new UpdateParser();
        HttpTask task = new HttpTask(getApplicationContext(), request,
                updateCallback);
        ThreadManager.getInstance().getHttpPool().execute(task);
    }

    /**
     * Shows the entry's update text with OK and Cancel buttons. The text is left-aligned, and the
     * dialog cannot be cancelled, so the user must press a button handled by UpdateDialogListener.
     */
    void showUpdateDialog(AppUpdateEntry entry) {
        Dialog dialog = DialogUtils.show(this, getString(R.string.version_update),
                entry.getUpdateContent(), getString(R.string.ok),
                getString(R.string.cancel), new UpdateDialogListener(this,
                        entry));
        TextView textView = (TextView) dialog
                .findViewById(R.id.tv_dialog_content);
        textView.setGravity(Gravity.LEFT);
        dialog.setCancelable(false);
    }

    void downloadApk() {
        long available = FolderUtil.getSDAvailableSize();
        // Also refuses when updateInfo.size exactly equals the free space. updateInfo must already be
        // set before this method is called.
        if (updateInfo.size >= available) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.no_enough_space_on_sdcard), Toast.LENGTH_SHORT)
                    .show();
        } else {
            Uri resource = Uri.parse(updateInfo.downloadUrl);
            android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(
                    resource);
            // Every shared application header is copied onto the system download request; keys and
            // values are cast to String, so any other type throws ClassCastException.
            Iterator<?> iterator = MosApplication.getInstance().getHeaders()
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
                request.addRequestHeader((String) entry.getKey(),
                        (String) entry.getValue());
            }
            // Must name the same file that the download writes: external
            // storage root, download folder, updateInfo.fileName.
            String path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/"
                    + FolderUtil.getDownloadPath()
                    + "/" + updateInfo.fileName;
            File file = new File(path);
            // A file left under the same name is removed and the parent folders are created, so
            // the download is written to exactly the path saved below.
            if (file.exists()) {
                file.delete();
            }
            file.getParentFile().mkdirs();
            request.setDestinationUri(Uri.fromFile(file));
            request.setTitle(updateInfo.name);
            Logger.e("apk", "name = " + updateInfo.name);
            android.app.DownloadManager dm = (android.app.DownloadManager) getApplicationContext()
                    .getSystemService(DOWNLOAD_SERVICE);
            // enqueue returns the system download id. The id and path are stored in the update
            // preferences so they can be read later, and commit writes them at once.
            long id = dm.enqueue(request);
            getApplicationContext()
                    .getSharedPreferences("update", MODE_PRIVATE).edit()
                    .putLong("id", id).putString("path", path).commit();
        }
    }
}
