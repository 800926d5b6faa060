/*
 * Drives a side menu: each row's click opens a screen, asks to clear the cache, marks a sign-in
 * label or checks for an app update. An update check runs automatically once the host activity
 * exists, if the network is up and the "is_updateRunnable" preference is false. It also runs
 * manually from its row, which shows a spinner dialog; updateCallback treats a non-null
 * updateDialog as the mark of a manual check. A VersionInfo response opens a confirm dialog:
 * confirming stores it in apkInfo and downloads the APK through DownloadManager on a new thread,
 * while declining sets the preference that stops later checks.
 */
package com.valmevex.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmevex.app.model.ApkDownloadInfo;
import com.valmevex.app.model.VersionInfo;
import com.valmevex.app.activity.AboutActivity;
import com.valmevex.app.activity.FavoriteFragmentActivity;
import com.valmevex.app.activity.FeedbackActivity;
import com.valmevex.app.activity.LoginActivity;
import com.valmevex.app.activity.PhoneLoginActivity;
import com.valmevex.app.activity.RuleServiceActivity;
import com.valmevex.app.activity.SettingActivity;
import com.valmevex.app.activity.UserCenterActivity;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.callback.DialogCallback;
import com.valmevex.app.parser.AppUpdateParser;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ApiConfig;
import com.valmevex.app.util.ClickUtil;
import com.valmevex.app.util.FolderUtil;
import com.valmevex.app.util.SharedPreManager;
import com.valmevex.app.util.ToastUtil;
import com.valmevex.app.util.UserUtil;
import com.valmevex.app.widget.IwDialog;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpResponse;
import com.valmevex.common.http.HttpTask;
import com.valmevex.common.http.NetUtils;
import com.valmevex.common.pool.ThreadManager;
import com.valmevex.common.util.Logger;
import com.valmevex.common.util.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class LeftFragment extends BaseFragment implements View.OnClickListener {
	private RelativeLayout userLayout;
	private RelativeLayout deleteCacheLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout checkUpdateLayout;
	private RelativeLayout userAgreeLayout;
	private RelativeLayout aboutUsLayout;
	private RelativeLayout collectLayout;
	private RelativeLayout settingLayout;
	private RelativeLayout signatureLayout;

	private TextView versionText;
	private ImageView userAvatar;
	private TextView userNameText;
	/**
	 * Set to the host activity in onActivityCreated; the update request, the dialogs and the
	 * download thread all use it, so none of them may run before that.
	 */
	Context context;
	/**
	 * Non-null only while a manual update check is pending; both completion and failure dismiss
	 * and clear it.
	 */
	Dialog updateDialog;
	Dialog progressDialog;
	ProgressBar downloadProgress;
	TextView progressText;
	TextView statusText;
	private TextView signatureName;
	boolean updating = false;
	private MosApplication application;
	private Bitmap avatarBitmap;
	/**
	 * Version picked in the update dialog, written on the UI thread just before the download
	 * thread reads it.
	 */
	ApkDownloadInfo apkInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_fragment_left, null);
		bindViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = this.getActivity();
		// The automatic check is skipped offline and after the user has declined an update, which
		// stores is_updateRunnable as true.
		if (NetUtils.hasNetwork(getActivity())
				&& !SharedPreManager.getPreference("is_updateRunnable")) {
			checkUpdate();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private HttpCallback updateCallback = new HttpCallback() {
		@Override
		public void onTaskStart() {
		}

		@Override
		public void onTaskComplete(HttpResponse response) {
			// Dismisses the manual-check spinner if there is one; an automatic check has none and
			// shows nothing unless a version arrives.
			if (updateDialog != null) {
				updateDialog.dismiss();
				updateDialog = null;
			}
			if (response.statusCode == 200) {
				Object data = response.data;
				// Only a parsed VersionInfo opens the prompt; any other status or data ends the
				// check without a message.
				if (data instanceof VersionInfo) {
					showUpdateDialog((VersionInfo) data);
				}
			}
			updating = false;
		}

		@Override
		public void onTaskFailure(String errorMsg) {
			// Only a manual check has a spinner, and only it tells the user that the check failed.
			if (updateDialog != null) {
				updateDialog.dismiss();
				updateDialog = null;
				ToastUtil.show(context, errorMsg, Toast.LENGTH_SHORT);
			}
			updating = false;
		}

		@Override
		public void onTaskCancelled() {
		}

	};

	private void showUpdateDialog(final VersionInfo vInfo) {
		IwDialog.show(context, getString(R.string.version_update),
				vInfo.getDescription(), getString(R.string.ok_text),
				getString(R.string.cancel), new DialogCallback() {

					@Override
					public void onDialogResult(int code) {
						// A result of 601 starts the download; any other result stores
						// is_updateRunnable, which turns off the automatic check and makes the
						// manual one show the already-updated message.
						if (code == 601) {
						apkInfo = vInfo;
						// downloadApk reads free space and deletes and creates files, so it runs
						// off the UI thread.
						new Thread() {
							@Override
							public void run() {
								downloadApk();
							}
						}.start();
						} else {
						SharedPreManager
								.storePreference("is_updateRunnable", true);
						}
					}
				}).setCancelable(false);
	}

	private void resetUserInfo() {
		userAvatar.setImageResource(R.drawable.ic_user_default_img);
		userNameText.setText(R.string.slidingmenu_login);
		this.avatarBitmap = null;
	}

	/**
	 * A null bitmap shows the default image; the bitmap, or null, is kept so the user-center
	 * intent can carry it as the logo extra.
	 */
	private void setUserAvatar(Bitmap bitmap) {
		if (bitmap == null) {
			userAvatar.setImageResource(R.drawable.ic_user_default_img);
		} else {
			userAvatar.setImageBitmap(bitmap);
		}
		this.avatarBitmap = bitmap;
	}

	private void refreshUserName() {
		if (UserUtil.getUser().isLogin()) {
			if (!TextUtils.isEmpty(UserUtil.getUser().getNickName())) {
				userNameText.setText(UserUtil.getUser().getNickName());
			}
		}
	}

	/**
	 * Runs from onCreateView, before context is set, so it calls getActivity() directly; it also
	 * stores application, whose headers checkUpdate needs.
	 */
	private void bindViews(View view) {
		application = MosApplication.getInstance();
		userLayout = (RelativeLayout) view.findViewById(R.id.user_layout);
		deleteCacheLayout = (RelativeLayout) view
				.findViewById(R.id.iw_deleteCache_layout);
		feedbackLayout = (RelativeLayout) view
				.findViewById(R.id.iw_feedback_layout);
		checkUpdateLayout = (RelativeLayout) view
				.findViewById(R.id.iw_version_checkUpdate_layout);
		userAgreeLayout = (RelativeLayout) view
				.findViewById(R.id.userAgree_layout);
		aboutUsLayout = (RelativeLayout) view.findViewById(R.id.aboutUs_layout);
		collectLayout = (RelativeLayout) view.findViewById(R.id.collect_layout);
		settingLayout = (RelativeLayout) view.findViewById(R.id.setting_layout);
		signatureLayout = (RelativeLayout) view
				.findViewById(R.id.signature_layout);
		versionText = (TextView) view.findViewById(R.id.iw_version_tv);
		signatureName = (TextView) view.findViewById(R.id.signature_name);
		userAvatar = (ImageView) view.findViewById(R.id.user_img);
		userNameText = (TextView) view.findViewById(R.id.user_name);
		// The nickname replaces the default label only for a logged-in user whose nickname is
		// non-empty.
		if (UserUtil.getUser().isLogin()) {
			if (!TextUtils.isEmpty(UserUtil.getUser().getNickName())) {
				userNameText.setText(UserUtil.getUser().getNickName());
			}
		}
		userLayout.setOnClickListener(this);
		deleteCacheLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		checkUpdateLayout.setOnClickListener(this);
		userAgreeLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		signatureLayout.setOnClickListener(this);
		versionText.setText(getText(R.string.iw_m_vername_str_fa)
				+ SystemUtils.getVersionName(getActivity()));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iw_deleteCache_layout:
			IwDialog.show(context, getString(R.string.iw_dialog_title_str_dw),
					getString(R.string.clear_tip), getString(R.string.ok_text),
					getString(R.string.cancel), new DialogCallback() {

						@Override
						public void onDialogResult(int code) {
							// On a result of 601 only a clear_cache broadcast is sent; the
							// clearing itself is done by whatever receives it.
							if (code == 601) {
							Intent intent = new Intent();
							intent.setAction("clear_cache");
							getActivity().sendBroadcast(intent);
							}
						}
					});

			break;
		case R.id.iw_feedback_layout:
			startActivity(new Intent(context, FeedbackActivity.class));
			break;
		case R.id.iw_version_checkUpdate_layout:
			// The checks run in order: rapid repeat clicks are ignored, then having no network
			// shows a toast, then a declined update shows the already-updated message instead of
			// checking.
			if (ClickUtil.isFastDoubleClick()) {
				return;
			}
			if (!NetUtils.hasNetwork(getActivity())) {
				ToastUtil.show(context, context.getString(R.string.net_error),
						Toast.LENGTH_SHORT);
				return;
			}
			if (SharedPreManager.getPreference("is_updateRunnable")) {
				Toast.makeText(
						context,
						context.getString(R.string.the_new_version_has_been_updated),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The spinner dialog is built only if none is pending, so a second click during a
			// check reuses it; its presence is also what makes updateCallback report a failure.
			if (updateDialog == null) {
				updateDialog = new Dialog(context, R.style.DuomeDialog);
				View dialogView = View.inflate(context,
						R.layout.layout_confirm_dialog, null);
				updateDialog
						.setContentView(dialogView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				updateDialog.findViewById(R.id.iw_loading_bar).setVisibility(
						View.VISIBLE);
				updateDialog.show();
			}
			updating = true;
			checkUpdate();
			break;
		case R.id.userAgree_layout:
			Intent userAgree = new Intent(getActivity(),
					RuleServiceActivity.class);
			userAgree.putExtra("rule", 203);
			startActivity(userAgree);
			break;
		case R.id.aboutUs_layout:
			Intent about = new Intent(getActivity(), AboutActivity.class);
			startActivity(about);
			break;
		case R.id.user_layout:
			// Here the network check comes before the double-click guard, the reverse of the
			// update row.
			if (!NetUtils.hasNetwork(getActivity())) {
				Toast.makeText(context, getString(R.string.net_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (ClickUtil.isFastDoubleClick()) {
				return;
			}
			// A logged-in user goes to the user center, with the stored avatar if one was set.
			// Otherwise a user with a positive id and login type 0 gets LoginActivity, and anyone
			// else, e.g. userId 0, gets PhoneLoginActivity.
			if (UserUtil.getUser().isLogin()) {
				Intent intent = new Intent(context, UserCenterActivity.class);
				if (this.avatarBitmap != null) {
					intent.putExtra("logo", this.avatarBitmap);
				}
				context.startActivity(intent);
			} else {
				if (UserUtil.getUser().getUserId() > 0
						&& UserUtil.getUser().getLoginType() == 0) {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, PhoneLoginActivity.class);
					context.startActivity(intent);
				}
			}

			break;
		case R.id.signature_layout:

			// Only the label changes; no request is made.
			signatureName.setText("已签到");
			break;
		case R.id.collect_layout:
			startActivity(new Intent(getActivity(), FavoriteFragmentActivity.class));
			break;
		case R.id.setting_layout:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		}
	}

	private void downloadApk() {
		long sdcardSize = FolderUtil.getSDAvailableSize();
		// Compares the APK size with the free space FolderUtil reports; because the test is >=, a
		// size exactly equal to the free space also counts as too large.
		if (apkInfo.size >= sdcardSize) {
			// This runs on a plain thread, so the toast is shown from the UI thread.
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context,
							getString(R.string.no_sufficient_space_on_sdcard),
							Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			Uri resource = Uri.parse(apkInfo.url);
			DownloadManager.Request request = new DownloadManager.Request(
					resource);
			// Copies the app's HTTP headers onto the download request, so the download carries the
			// same headers as API calls.
			for (Map.Entry<String, String> header : MosApplication
					.getInstance().getHeaders().entrySet()) {
				request.addRequestHeader(header.getKey(), header.getValue());
			}
			String downloadDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ FolderUtil.getDownloadPath();
			String path = downloadDir
					+ "/"
					+ apkInfo.fileName;
			File file = new File(path);
			// Canonical paths resolve segments such as .. in fileName; a name that lands outside
			// the download folder makes the method return without downloading and without telling
			// the user.
			if (!isInDirectory(new File(downloadDir), file)) {
				return;
			}
			// An existing file of the same name is removed before the download is enqueued to that
			// name.
			if (file.exists())
				file.delete();
			request.setDestinationInExternalPublicDir(
					FolderUtil.getDownloadPath(), apkInfo.fileName);
			request.setTitle(apkInfo.name);
			Logger.e("apk", "name = " + apkInfo.name);
			DownloadManager manager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			long downloadId = manager.enqueue(request);
			// commit() writes synchronously; this runs on the download thread, not the UI thread.
			SharedPreferences preferences = context.getSharedPreferences(
					"update", Context.MODE_PRIVATE);
			preferences.edit().putLong("id", downloadId).putString("path", path)
					.commit();
		}
	}

	/**
	 * True only for a file strictly below dir. The separator is appended so /x/dl does not match
	 * /x/dl2/a.apk, and dir itself is rejected. An IOException while resolving either path also
	 * gives false.
	 */
	private static boolean isInDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Uses application from bindViews and context from onActivityCreated, so it must not run
	 * before both are set; the result goes to updateCallback.
	 */
	private void checkUpdate() {
		HttpRequest request = new HttpRequest();
		request.context = getActivity();
		request.headers = application.getHeaders();
		request.url = ApiConfig.CHECK_UPDATE_URL;
		request.parser = new AppUpdateParser();
		HttpTask task = new HttpTask(context, request, updateCallback);
		ThreadManager.getInstance().getHttpPool().execute(task);
	}
}
