/*
 * Shows the about screen: the app's label and version, read from the package manager, plus contact
 * details taken from the shared AppConfig.contactInfo when it has been set. onCreate binds the
 * views, fills each contact field, underlines the address text and then calls setAppInfo.
 */
package com.valmevex.app.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.valmevex.app.store.R;
import com.valmevex.app.util.AppConfig;
import com.valmevex.app.widget.TitleBar;

public class AboutActivity extends BaseActivity {

    private TextView versionText;
    private TextView appNameText;
    private TextView netAddressText;
	private TextView weixinText;
	private TextView phoneText;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TitleBar) findViewById(R.id.iw_title_panel)).setCenterTitle(getString(R.string.about_us));

        // 初始化
        versionText = (TextView) findViewById(R.id.tv_about_version);
        appNameText = (TextView) findViewById(R.id.tv_about_appname);
        netAddressText = (TextView) findViewById(R.id.tv_net_address_value);
		weixinText = (TextView) findViewById(R.id.tv_weixin_value);
		phoneText = (TextView) findViewById(R.id.tv_phone_value);

        // Each contact value replaces the layout's text only when it is non-empty. A null
        // contactInfo or a blank field leaves the default text from activity_about in place.
        if(AppConfig.contactInfo != null) {
            if(!TextUtils.isEmpty(AppConfig.contactInfo.getNetAddress())) {
                netAddressText.setText(AppConfig.contactInfo.getNetAddress());
            }
            if(!TextUtils.isEmpty(AppConfig.contactInfo.getWeixin())) {
                weixinText.setText(AppConfig.contactInfo.getWeixin());
            }
            if(!TextUtils.isEmpty(AppConfig.contactInfo.getPhone())) {
                phoneText.setText(AppConfig.contactInfo.getPhone());
            }
        }

        netAddressText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        
        setAppInfo();
    }

    /* 获取应用的名称和版本号 */
    private void setAppInfo() {
        PackageManager pm = getPackageManager();
        PackageInfo pi;
        // Both lookups use this app's own package name. The version line is the version_code
        // string followed directly by versionName. If a lookup throws, the stack trace is printed
        // and both views keep their layout text.
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), 0);
            appNameText.setText(pm.getApplicationLabel(ai));
            versionText.setText(getString(R.string.version_code) + pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
