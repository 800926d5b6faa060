/*
 * Drives the app inside Robolectric for tests, through static methods only. A test calls reset and
 * startServer, starts a screen with start(intentFor(...)), then calls settle or passTime so the
 * main looper and the ThreadManager pool run. It then reads the outcome from texts, next and
 * reports. settle joins the two kinds of work, and every helper that acts on the app calls it. It
 * also starts the services the app asked for, since Robolectric only records those.
 */
package com.valmevex.app;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valmevex.app.model.AppInfo;
import com.valmevex.app.parser.AppParser;
import com.valmevex.app.receiver.ACNReceiver;
import com.valmevex.app.receiver.UpdateReceiver;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.Utils;
import com.valmevex.common.pool.ThreadManager;
import com.valmevex.stub.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: starts the API server stand-in, starts screens and services the way Android
 * would, lets the main looper and the pool's work run, and shows what a screen shows; it also
 * installs games, logs in, hands on the system's package broadcasts and reads what the server
 * recorded.
 */
public class AppHost {

    /**
     * Kept across tests in one JVM until stopServer, so later calls reuse the running server.
     */
    private static ApiServer server;

    /** Starts the server stand-in once, on the port that ApiUrls points at. */
    public static synchronized ApiServer startServer() {
        if (server == null) {
            // The port is read from ApiUrls.HOST, so the app's own requests reach this server; its
            // data comes from stubs/server/data.json.
            server = ApiServer.start(URI.create(ApiUrls.HOST).getPort(), "stubs/server/data.json");
        }
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper and waits for the pool until both are quiet (at most ~10 s). */
    public static void settle() {
        // The cast holds because Executors.newFixedThreadPool returns a ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadManager.getInstance().getHttpPool();
        // 400 rounds of at least 25 ms bound the wait. When they run out the method simply
        // returns, whether busy or not.
        for (int i = 0; i < 400; i++) {
            shadowOf(getMainLooper()).idle();
            // Services started by the tasks just run get created and given their start command
            // here, in each round.
            startServices();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            if (!busy && shadowOf(getMainLooper()).isIdle()) {
                // A pool task can finish and post to the main looper just after the check, so both
                // must still be quiet 20 ms later before returning.
                sleep(20);
                if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(getMainLooper()).isIdle()) {
                    return;
                }
            }
            sleep(25);
        }
    }

    /** Lets time pass on the main looper (delayed posts run), settling as it goes. */
    public static void passTime(long millis) {
        // Moves the clock in steps of at most 500 ms and settles after each one. For example, 1200
        // ms runs steps of 500, 500 and 200; a millis of 0 or less does nothing.
        for (long t = 0; t < millis; t += 500) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Math.min(500, millis - t)));
            settle();
        }
    }

    /** The intent for a link (scheme://...), an activity class name, or the launcher when empty. */
    public static Intent intentFor(String start) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        if (start == null || start.isEmpty()) {
            // setPackage limits the launcher match to this app's activities.
            return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        }
        if (start.contains("://")) {
            // A link goes to the activity whose intent filter takes it with the VIEW action.
            return new Intent(Intent.ACTION_VIEW, Uri.parse(start)).setPackage(pkg);
        }
        // A name without a dot is taken as a class in com.valmevex.app.activity: LoginActivity
        // becomes com.valmevex.app.activity.LoginActivity.
        String name = start.contains(".") ? start : "com.valmevex.app.activity." + start;
        return new Intent().setComponent(new ComponentName(pkg, name));
    }

    /** Starts the activity that Android would pick for the intent, and settles. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            // An implicit intent is resolved by the package manager as Android would, then made
            // explicit so buildActivity gets a class.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new IllegalArgumentException("no screen takes " + intent);
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent = new Intent(intent).setComponent(component);
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            // setup takes the activity through create, start and resume, and settle then lets its
            // first loads finish.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The next activity that the app started, started for real; null when none. */
    public static Activity next() {
        // The recorded intent is taken off the queue, so each started activity is returned only
        // once.
        Intent intent = nextStarted();
        return intent == null ? null : start(intent);
    }

    @SuppressWarnings("unchecked")
    private static void startServices() {
        Intent intent;
        // Drains every service start the app recorded; each service gets onCreate, then
        // onStartCommand with flags 0 and start id 1.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is gone or invisible hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; edit fields count as text views.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A window not yet laid out has size 0, and createBitmap rejects a zero size, so the
        // bitmap is at least 1 by 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller's thread can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /** Clears the update lists, the installed games and the screens registered with the receivers. */
    public static void reset() {
        // These lists and listener sets are static, so they outlive each test until they are
        // cleared here.
        Utils.tasksMap.clear();
        Utils.pendingMap.clear();
        Utils.ignoredUpdates.clear();
        Utils.finishedUpdates.clear();
        Utils.installedApps.clear();
        ACNReceiver.listeners.clear();
        UpdateReceiver.listeners.clear();
    }

    /** The system's broadcast that the package was added or removed, as ACNReceiver hears it. */
    public static void packageChanged(String action, String pkg) {
        // The data Uri is the package: scheme followed by the name, the form the system uses for
        // package broadcasts.
        new ACNReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(action, Uri.parse("package:" + pkg)));
    }

    /** Installs a game (not a system app) on the device. */
    public static void install(String pkg, int versionCode, String label) {
        // versionName is built from the code, so 3 gives 1.0.3. The ApplicationInfo flags stay 0,
        // so the package is not marked as a system app.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.versionName = "1.0." + versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static byte[] getBytes(String url) throws IOException {
        // readAllBytes needs Java 9 or later in the test JVM.
        InputStream in = new URL(url).openStream();
        byte[] bytes = in.readAllBytes();
        in.close();
        return bytes;
    }

    private static JSONObject getJson(String url) throws Exception {
        return new JSONObject(new String(getBytes(url), "UTF-8"));
    }

    /** The server's app (its detail). */
    public static AppInfo app(int id) throws Exception {
        // Reads the app detail from the server and parses it with the app's own AppParser, as the
        // app would.
        return (AppInfo) new AppParser().parse(getJson(ApiUrls.APP_DETAIL_URL + id));
    }

    /** The reports of the kind (install, uninstall, log, feedback) the server recorded. */
    public static JSONArray reports(String kind) throws Exception {
        // The server keeps what the app reported; kind selects the list, which is read from the
        // answer's data array.
        return getJson(ApiUrls.HOST + "/api/reports?kind=" + kind).getJSONArray("data");
    }

    /** Logs in through the login screen. */
    public static Activity login(String name, String password) {
        // Fills in the username and password, taps the login button, then settles so the login
        // request and whatever follows it have finished.
        Activity login = start(intentFor("LoginActivity"));
        ((EditText) login.findViewById(R.id.et_username)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        settle();
        return login;
    }

    /** Installs an app with no version or label on the device. */
    public static void install(String pkg) {
        // A version code of 0 makes the versionName 1.0.0.
        install(pkg, 0, null);
    }

    /** The next activity intent that the app started, not started; null when none. */
    public static Intent nextStarted() {
        // Robolectric hands over each recorded start once, oldest first, and removes it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
