/*
 * Walks through the app screen by screen using AppHost. It starts the stub server and opens an
 * activity from the intent that AppHost.intentFor builds for the app.start property. For each
 * screen it lets 3000 ms pass, saves the screenshot, prints the texts of the decor view, then
 * moves to whatever activity AppHost.next() reports. The loop stops after twelve screens, or
 * sooner when no next activity exists.
 */
package com.valmevex.app;

import android.app.Activity;

import com.valmevex.app.store.R;
import com.valmevex.app.widget.ViewFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): runs the app from its launcher, or from the link or activity
 * named by -Dapp.start, follows each screen it opens, saves each as target/screens/NN-Name.png
 * and prints its visible texts. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void run() throws Exception {
        AppHost.startServer();
        Activity screen = AppHost.start(AppHost.intentFor(System.getProperty("app.start", "")));
        for (int n = 1; screen != null && n <= 12; n++) {
            AppHost.passTime(3000);
            // The two-digit counter keeps the files in visiting order when sorted by name; for
            // example, the third screen of class X is saved as 03-X.
            String name = String.format("%02d-%s", n, screen.getClass().getSimpleName());
            AppHost.screenshot(screen, new File("target/screens/" + name + ".png"));
            System.out.println("== " + name);
            for (String text : AppHost.texts(screen.getWindow().getDecorView())) {
                System.out.println("   " + text);
            }
            Activity next = AppHost.next();
            // The guide is looked up only when the screen started nothing on its own; without the
            // jump below the loop would end on it.
            ViewFlow guide = next == null ? (ViewFlow) screen.findViewById(R.id.viewflow) : null;
            if (guide != null) {
                // the guide waits for the user, who leaves it by paging past its last picture
                guide.setCurrentItem(guide.getAdapter().getCount() - 1);
                next = AppHost.next();
            }
            screen = next;
        }
        AppHost.stopServer();
    }
}
