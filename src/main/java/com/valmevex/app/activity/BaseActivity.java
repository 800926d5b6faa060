/*
 * Base activity that logs creation and destruction by class name and reports each pause and resume
 * to StatService. Subclasses that override onPause or onResume must call super, or their screens
 * drop out of those statistics.
 */
package com.valmevex.app.activity;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.valmevex.common.util.Logger;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.e("MainFragment", "add " + getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.v("BaseActivity", "Pause Activity Name = " +
				getClass().getSimpleName());
        // onPause and onResume report in matching pairs, so each visible period of a subclass is
        // counted.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.v("BaseActivity", "Resume Activity Name = " +
				getClass().getSimpleName());
        StatService.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.e("MainFragment", "remove " + getClass().getSimpleName());
    }
}
