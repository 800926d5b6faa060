/*
 * Shows the splash screen: it starts location updates, in debug builds logs the screen size and
 * toasts which API environment is active, shows the app version, then posts a FlashRunnable to run
 * after splashDelay. isNewVersion compares the version name saved in shared preferences with the
 * running one.
 */
package com.valmevex.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import com.valmevex.app.store.R;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.AppConfig;
import com.valmevex.app.util.LocationManager;
import com.valmevex.app.util.SharedPreManager;
import com.valmevex.common.util.Logger;
import com.valmevex.common.util.SystemUtils;

@SuppressWarnings({ "rawtypes", "unused" })
public class FlashActivity extends BaseActivity {
   private TextView versionText;
   // Milliseconds the splash stays before FlashRunnable runs, so 1000 is one second.
   public static final int splashDelay = 1000;
   public static final String logTag = "fa_login";
   public Handler handler;
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_flash);
      //启动定位
      LocationManager.getInstance().startLocation();
      versionText = (TextView) findViewById(R.id.tv_ver);
      // Logs height x width x density under logTag, for example 1920 x 1080 x 3.0.
      if(AppConfig.DEBUG){
          Logger.v(logTag,getResources().getDisplayMetrics().heightPixels+" x "+getResources().getDisplayMetrics().widthPixels+" x "+getResources().getDisplayMetrics().density);
          // Values 0, 1 and 2 each pick their own label, and any other value falls through to the
          // production toast.
          switch (ApiUrls.ENVIRONMENT){
              //开发环境
              case 0: Toast.makeText(getApplicationContext(), getString(R.string.develop_enviroment), Toast.LENGTH_SHORT).show();
                 break;
               //测试环境
              case 1:Toast.makeText(getApplicationContext(), getString(R.string.test_enviroment), Toast.LENGTH_SHORT).show();
                 break;
              //沙盒环境
              case 2:Toast.makeText(getApplicationContext(), getString(R.string.sandbox_enviroment), Toast.LENGTH_SHORT).show();
                 break;
              //生产环境
              default:  Toast.makeText(getApplicationContext(), getString(R.string.production_enviroment), Toast.LENGTH_SHORT).show();//生产环境
          } 
      }
      versionText.setText(getText(R.string.version) + SystemUtils.getVersionName(getApplicationContext()));
      // Starts FlashRunnable after splashDelay on a Handler created on the main thread.
      new Handler().postDelayed(new FlashRunnable(this),splashDelay);
   }
   

	/**
	 * 保存的版本号为空或与当前版本不同时视为新版本
	 */
	public final boolean isNewVersion() {
		// Starts true, so if reading the preference throws, the exception is swallowed and the
		// launch counts as a new version.
		boolean newVersion = true;
		try {
			String version = SharedPreManager.loadStringByTag(com.valmevex.app.util.PrefKeys.LAST_VERSION);
			// The only case that returns false is a stored, non-empty name equal to the current
			// version name.
			if (version == null || version.length() == 0
					|| !version.equals(SystemUtils.getVersionName(this))) {
				newVersion = true;
			} else {
				newVersion = false;
			}
		} catch (Exception e) {

		}
		return newVersion;
	}
}
