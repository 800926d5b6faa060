/*
 * Builds the settings screen: it fills four check boxes, a concurrent-download counter, the cache
 * size and the version label from stored values, then reacts to taps on each row. Row taps flip
 * the matching check box, and the check-box listeners handle the new state. The counter saves its
 * value to shared preferences and asks the DownloadManager to re-read it. The version row sends an
 * update check on the HTTP thread pool through the shared httpCallback. downloadApk and
 * showUpdateDialog then act on update data, and downloadApk needs updateInfo to be set before it
 * runs.
 */
package com.valmevex.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.download.DownloadManager;
import com.valmevex.app.model.AppUpdateEntry;
import com.valmevex.app.model.UpdateInfo;
import com.valmevex.app.parser.UpdateParser;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.ClickUtil;
import com.valmevex.app.util.FolderUtil;
import com.valmevex.app.util.SharedPreManager;
import com.valmevex.app.util.ToastUtil;
import com.valmevex.app.widget.DialogUtils;
import com.valmevex.app.widget.TitleBar;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpTask;
import com.valmevex.common.http.NetUtils;
import com.valmevex.common.pool.ThreadManager;
import com.valmevex.common.util.Logger;
import com.valmevex.common.util.SystemUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Map;

//设置页面
public class SettingActivity extends BaseActivity implements View.OnClickListener    {
	private RelativeLayout mClearLayout, mFeedbackLayout, mVersionCheckUpdateLayout, mUserAgreeLayout,
		mAboutUsLayout;
	TextView mCacheSizeText;
	private TextView mVersion, mSavepath, mTaskNumtv;
	private DownloadManager mDownloadManager;
	private CheckBox mWifiCheckBox, mMobileDataCheckBox, mDeletePkgCheckBox, mAutoinstallCheckBox;
	/**
	 * Allowed number of parallel downloads, stored as a string under "max_task_num". Starting from
	 * 1, 2 or 3, the minus and plus buttons keep it within that range.
	 */
	private int maxTaskNum;
	private Button mMinusbt, mPlusbt;
	/**
	 * Built and shown only when it is still null, so it is created once per activity and reused
	 * after that.
	 */
	Dialog progressDialog;
	private MosApplication application;

	/**
	 * A single callback instance that holds this activity handles the responses to every
	 * update-check request, whether it comes from onClick or requestUpdate.
	 */
	private HttpCallback httpCallback = new SettingCallback(this);
	/**
	 * downloadApk reads its size, downloadUrl, fileName and name fields, so this must be non-null
	 * before that method is called.
	 */
	UpdateInfo updateInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)   {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		// The views are filled from the saved settings before bindCheckListeners runs. Because of
		// that order, the setChecked calls that set the initial state fire no check listener.
		application = MosApplication.getInstance();
		
		//初始化view
		initViews();
		
		//绑定监听器
		bindCheckListeners();
	}
	
	/**
	 * 初始化View
	 */
	private void initViews() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
		//设置标题
		TextView tvTitle = titleBar.findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.setting));
		//获取Checkbox对象
		mWifiCheckBox = (CheckBox) findViewById(R.id.cb_wifi_arrow_right);
		mMobileDataCheckBox = (CheckBox) findViewById(R.id.cb_mobileData);
		mDeletePkgCheckBox = (CheckBox) findViewById(R.id.cb_deletePkg_arrow_right);
		mAutoinstallCheckBox = (CheckBox) findViewById(R.id.cb_autoinstall_arrow_right);		
		//设置Layout监听
		findViewById(R.id.rl_wifi_layout).setOnClickListener(this);
		findViewById(R.id.rl_mobileData_layout).setOnClickListener(this);
		findViewById(R.id.rl_autoinstall_layout).setOnClickListener(this);
		findViewById(R.id.rl_deletePkg_layout).setOnClickListener(this);
		//默认保存路径
		mSavepath = (TextView) findViewById(R.id.tv_savepath);
		mSavepath.setText(FolderUtil.getDownloadDir().getAbsolutePath());
		//获取控件
		mTaskNumtv = (TextView) findViewById(R.id.tv_task_num);

		// A missing or empty stored value falls back to 3. A stored value that is not a number
		// makes parseInt throw NumberFormatException.
		if(TextUtils.isEmpty(SharedPreManager.loadStringByTag("max_task_num"))) {
			maxTaskNum = 3;
		} else {
			maxTaskNum = Integer.parseInt(SharedPreManager.loadStringByTag("max_task_num"));
		}
		
		mMinusbt =(Button)findViewById(R.id.bt_m);
		mPlusbt =(Button)findViewById(R.id.bt_p);
		
		mMinusbt.setOnClickListener(this);  
        mPlusbt.setOnClickListener(this);
        // Disables the button that would step outside the range 1..3. With a value of 2, both
        // buttons stay enabled.
        if(maxTaskNum == 1) {
			mMinusbt.setEnabled(false);	
		} else if(maxTaskNum == 3) {
			mPlusbt.setEnabled(false);	
		}
        // Concatenating with an empty string turns the int into its text form, for example 3
        // becomes "3".
        mTaskNumtv.setText(""+maxTaskNum);
        
		//清楚缓存
		mClearLayout = (RelativeLayout) findViewById(R.id.rl_deleteCache_layout);
		mCacheSizeText = (TextView) findViewById(R.id.tv_cache_size);
		// The cache size is computed once when the screen is created.
		mCacheSizeText.setText(getCacheSizeText());
		mClearLayout.setOnClickListener(this);
		//意见反馈
		mFeedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback_layout);
		mFeedbackLayout.setOnClickListener(this);
		//版本号检测更新
		mVersionCheckUpdateLayout = (RelativeLayout) findViewById(R.id.rl_version_checkUpdate_layout);
		mVersionCheckUpdateLayout.setOnClickListener(this);
		mVersion = (TextView) findViewById(R.id.tv_version);
		mVersion.setText(getText(R.string.version) + SystemUtils.getVersionName(this));
		//使用条款
		mUserAgreeLayout = (RelativeLayout) findViewById(R.id.rl_userAgree_layout);
		mUserAgreeLayout.setOnClickListener(this);
		//关于我们
		mAboutUsLayout = (RelativeLayout) findViewById(R.id.rl_aboutUs_layout);
		mAboutUsLayout.setOnClickListener(this);
		
		//读取设置信息填充CheckBox
		mMobileDataCheckBox.setChecked(MosApplication.getInstance().getSettings().isMobileDataEnabled());
		mWifiCheckBox.setChecked(MosApplication.getInstance().getSettings().isWifiPromptEnabled());
		mAutoinstallCheckBox.setChecked(MosApplication.getInstance().getSettings().isAutoInstallEnabled());
		mDeletePkgCheckBox.setChecked(MosApplication.getInstance().getSettings().isDeletePackageEnabled());
		// The singleton is kept so the counter buttons can tell it to reload the saved limit.
		mDownloadManager = DownloadManager.getInstance(this);
	}
	
	/**
	 * 获取缓存字符串
	 */
	String getCacheSizeText()  {
		// This adds the sizes of the files under the app cache directory and under the image
		// loader's disk cache directory when that lies elsewhere, then formats the total.
		File imageCacheDir = ImageLoader.getInstance().getDiskCache().getDirectory();
		long cacheSize = FolderUtil.getSize(FolderUtil.getCacheDir());
		// Nesting is decided by path prefix. For example, a cache directory /a/cache and an image
		// directory /a/cache/img are counted once, while an image directory /a/img adds its own
		// size.
		if (!imageCacheDir.getAbsolutePath().startsWith(FolderUtil.getCacheDir().getAbsolutePath())) {
			cacheSize += FolderUtil.getSize(imageCacheDir);
		}
		// Formats the byte total into a readable unit for this context, for example 1536 bytes
		// shown in kilobytes.
		return Formatter.formatFileSize(SettingActivity.this, cacheSize);
	}
	
	/**
	 * 绑定4个状态checkbox监听
	 */
	private void bindCheckListeners(){
		// Each listener receives this activity, so it can reach the activity's state when a box
		// changes.
		mMobileDataCheckBox.setOnCheckedChangeListener(new MobileDataCheckListener(this));
		mWifiCheckBox.setOnCheckedChangeListener(new WifiCheckListener(this));
		mAutoinstallCheckBox.setOnCheckedChangeListener(new AutoInstallCheckListener(this));
		mDeletePkgCheckBox.setOnCheckedChangeListener(new DeletePkgCheckListener(this));
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.rl_wifi_layout:
				// A row tap toggles the box in code, so the listener bound in bindCheckListeners
				// runs exactly as it would for a tap on the box itself.
				mWifiCheckBox.setChecked(!mWifiCheckBox.isChecked());
				break;
			case R.id.rl_mobileData_layout:
				mMobileDataCheckBox.setChecked(!mMobileDataCheckBox.isChecked());
				
				break;
			case R.id.rl_autoinstall_layout:
				mAutoinstallCheckBox.setChecked(!mAutoinstallCheckBox.isChecked());
				break;
			case R.id.rl_deletePkg_layout:
				mDeletePkgCheckBox.setChecked(!mDeletePkgCheckBox.isChecked());
				break;
			case R.id.bt_m:
				// The new count is saved before updateMaxTaskNum is called, so the manager reads
				// the new value. For example, going from 3 to 2 re-enables plus, and going from 2
				// to 1 disables minus.
				maxTaskNum = maxTaskNum -1;
				SharedPreManager.saveStringByTag("max_task_num", String.valueOf(maxTaskNum));
				mDownloadManager.updateMaxTaskNum();
				if(maxTaskNum == 1){
					mMinusbt.setEnabled(false);
				}
				if(maxTaskNum == 2){
					mPlusbt.setEnabled(true);
				}
				mTaskNumtv.setText(""+maxTaskNum);
				break;
			case R.id.bt_p:
				// Same order as the minus case. For example, going from 1 to 2 re-enables minus,
				// and going from 2 to 3 disables plus.
				maxTaskNum = maxTaskNum +1;
				SharedPreManager.saveStringByTag("max_task_num", String.valueOf(maxTaskNum));
				mDownloadManager.updateMaxTaskNum();
				if(maxTaskNum == 2){
					mMinusbt.setEnabled(true);
				}
				if(maxTaskNum == 3){
					mPlusbt.setEnabled(false);
				}
				mTaskNumtv.setText(""+maxTaskNum);
				break;
			// Only asks for confirmation here; ClearCacheListener handles what the OK button does.
			case R.id.rl_deleteCache_layout:
				//如果点击了清除缓存
				DialogUtils.show(SettingActivity.this, 
						getString(R.string.clear_cache), 
						getString(R.string.are_you_sure_to_clear_all_cache), 
						getString(R.string.ok), 
						getString(R.string.cancel), 
						new ClearCacheListener(this));
				break;
			case R.id.rl_feedback_layout:
				//如果点击了意见反馈
				Intent intent = new Intent(this, FeedbackActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_version_checkUpdate_layout: 
				// Rapid repeated taps are ignored, so one burst of taps sends at most one check.
				// With no network, a toast appears and the method returns before any request is
				// built.
				if(!ClickUtil.isFastDoubleClick()) {
					if(!NetUtils.hasNetwork(this)) {
						ToastUtil.show(this, getString(R.string.net_connect_failed), Toast.LENGTH_SHORT);
						return;
					}
					// When the "is_updateRunnable" preference is true, only a toast appears and no
					// request is sent.
					boolean isNewVersionExist = SharedPreManager.getPreference("is_updateRunnable");
					if(isNewVersionExist) {
						Toast.makeText(this, getString(R.string.the_new_version_has_been_updated), Toast.LENGTH_SHORT).show();
					} else {
						if (progressDialog == null) {
							progressDialog = new Dialog(this, R.style.DuomeDialog);
							View v = View.inflate(this, R.layout.dialog_commit_progress, null);
							progressDialog.setContentView(v, new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							TextView hint = progressDialog.findViewById(R.id.tv_loading_text);
							hint.setText(R.string.please_wait);
							View bar = progressDialog.findViewById(R.id.loading_pb);
							bar.setVisibility(View.VISIBLE);
							progressDialog.show();
						}
						
						// The request carries the application's common headers, and UpdateParser
						// turns the response into the object that httpCallback receives.
						HttpRequest httpRequest = new HttpRequest();
						httpRequest.context = this;
						httpRequest.headers = application.getHeaders();
						httpRequest.url = ApiUrls.CHECK_VERSION_URL;
						httpRequest.parser = new UpdateParser();
						HttpTask httpTask = new HttpTask(this, httpRequest, httpCallback);
						// The request runs on the shared HTTP pool, off the UI thread.
						ThreadManager.getInstance().getHttpPool().execute(httpTask);
					}
				}
				break;
			case R.id.rl_userAgree_layout:
				//如果点击了使用条款
				Intent intent1 = new Intent(this, RuleServiceActivity.class);
				// Passes the value 203 as the "rule" extra to RuleServiceActivity unchanged.
				intent1.putExtra("rule", 203);
				startActivity(intent1);
				break;
			case R.id.rl_aboutUs_layout:
				//如果点击了关于我们
				Intent intent2 = new Intent(this, AboutActivity.class);
				startActivity(intent2);
				break;
		}
	}

    /**
     * Queues the update package with the system download service and saves the returned id and the
     * target path in the "update" preferences under the keys "id" and "path".
     */
    void downloadApk() {
		// 判断SD卡上是否有足够的空间
		long storageSpace = FolderUtil.getSDAvailableSize();
		// A size equal to the free space counts as not enough. For example, a size of 100 with 100
		// bytes free shows the toast and returns without downloading.
		if(updateInfo.size >= storageSpace) {
			Toast.makeText(this, getString(R.string.no_enough_space_on_sdcard), Toast.LENGTH_SHORT).show();
			return;
		}
    	Uri resource = Uri.parse(updateInfo.downloadUrl);
    	android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(resource);
    	//设置服务器请求时携带的请求头信息
    	for(Map.Entry<String,String> entry : MosApplication.getInstance().getHeaders().entrySet()) {
    		// Copies every application header onto the download request, so the package fetch
    		// sends the same headers as the API calls.
    		request.addRequestHeader(entry.getKey(), entry.getValue());
    	}
    	
    	// External storage root, then the download folder, then the file name.
    	String path = Environment.getExternalStorageDirectory().getAbsolutePath() + 
    			File.separator + FolderUtil.getDownloadPath() + 
    			File.separator + updateInfo.fileName;
    	File outFile = new File(path);
    	// Any older file with the same name is removed first, and the parent folders are created,
    	// so the destination path is ready before the request is enqueued.
    	if(outFile.exists()) outFile.delete();
    	outFile.getParentFile().mkdirs();
    	request.setDestinationUri(Uri.fromFile(outFile));
    	request.setTitle(updateInfo.name);
    	Logger.e("apk", "name = "+ updateInfo.name);
    	android.app.DownloadManager dm = (android.app.DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
    	// The id returned by enqueue identifies this download within the system service. commit()
    	// writes the id and the path synchronously before the method returns.
    	long downloadId = dm.enqueue(request);
    	getSharedPreferences("update", Context.MODE_PRIVATE).edit()
    		.putLong("id", downloadId)
    		.putString("path", path)
    		.commit();
    }
    
    /**
     * UpdateDialogListener receives the entry and handles the OK and Cancel buttons. The update
     * notes are the dialog's message text.
     */
    void showUpdateDialog(AppUpdateEntry appUpdateEntry) {
    	Dialog dialog = DialogUtils.show(this, getString(R.string.version_update), appUpdateEntry.getUpdateContent(), getString(R.string.ok), getString(R.string.cancel), new UpdateDialogListener(this, appUpdateEntry));
    	TextView tv = dialog.findViewById(R.id.tv_dialog_content);
    	// Left-aligns the update notes in the dialog's content view.
    	tv.setGravity(Gravity.LEFT);
    	// Makes the dialog non-cancelable, so the back key cannot dismiss it and the user must
    	// choose one of the buttons.
    	dialog.setCancelable(false);
    }
    
    /**
     * Sends the same update check as the version row, but without the network check, the
     * preference check or the progress dialog.
     */
    private void requestUpdate() {
    	HttpRequest httpRequest = new HttpRequest();
        httpRequest.context = this;
        httpRequest.headers = application.getHeaders();
        httpRequest.url = ApiUrls.CHECK_VERSION_URL;
        httpRequest.parser = new UpdateParser();
        HttpTask httpTask = new HttpTask(this, httpRequest, httpCallback);
        ThreadManager.getInstance().getHttpPool().execute(httpTask);
    }
}
