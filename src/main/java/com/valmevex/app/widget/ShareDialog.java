/*
 * Shows a popup list of share targets taken from the application-wide list in MosApplication and
 * acts on the one the user taps. Each tap reads the ShareInfo at that position and switches on its
 * numeric type. Most codes first check connectivity, and some check that the target client is
 * installed, then hand a ShareContent built by getIwKeyShare to IwSharer. Code 106 opens
 * ShareQrcodeActivity instead. A failed check shows a toast and returns with the popup still open,
 * while every other path, unknown codes included, ends in dismiss.
 */
package com.valmevex.app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.valmevex.app.activity.ShareQrcodeActivity;
import com.valmevex.app.adapter.ShareInfoAdapter;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.entity.ShareInfo;
import com.valmevex.app.sdkshare.ShareContent;
import com.valmevex.app.sdkshare.IwSharer;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ToastUtil;
import com.valmevex.common.http.NetUtils;
import com.valmevex.common.util.SystemUtils;

import java.util.List;

public class ShareDialog extends PopupWindow implements AdapterView.OnItemClickListener {
	
	/**
	 * Used for resources, toasts, package lookups and starting activities; codes 104 and 105 cast
	 * it to Activity, so the dialog must be created from one.
	 */
	private Context context;
	private View view;
	private ListView lv_share;
	/**
	 * Picks the wording in getIwKeyShare: 0, 1 or 2; any other value leaves the share text unset.
	 */
	private int type = -1;
	private String title;
	private String url;
	
	private List shareInfos = MosApplication.getInstance().getShareInfos();
	/** 像素密度 */
	private float density;
	
	public ShareDialog(Context context, String title, String url, int type) {
		this.context=context;
		this.title = title;
		this.url = url;
		density = context.getResources().getDisplayMetrics().density;
		this.initShareDialog(context);
		this.type = type;
	}
	
	/**
	 * Sets up a focusable popup that closes on outside touches. The empty BitmapDrawable
	 * background is what lets older PopupWindow versions register those touches. It then inflates
	 * the list layout and binds shareInfos to it, so list positions match the indexes used in
	 * onItemClick.
	 */
	private void initShareDialog(Context context){
		// 关闭弹出窗体的动画
		setAnimationStyle(0);
		// 设置弹出窗体可获取焦点
		setFocusable(true); 
		// 设置点击外部可关闭
		setOutsideTouchable(true); 
		// 设置弹出窗体的背景
		setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		//实列化popupWindow
		view = LayoutInflater.from(context).inflate(R.layout.view_share_popup_list, null);
		lv_share = (ListView) view.findViewById(R.id.lv_share);
		lv_share.setAdapter(new ShareInfoAdapter(context, shareInfos));
		lv_share.setOnItemClickListener(this);
		setContentView(view);
		setHeight(LayoutParams.WRAP_CONTENT);
		setWidth(LayoutParams.WRAP_CONTENT);
	}
	
	public void show(View parent) {
		parent.measure(0, 0);
		// Offsets scale with density: at density 2.0 and a 96 px title bar, xoff = 20 and yoff =
		// 50 + 96 = 146 px, measured from the window's top-right corner.
		int xoff = (int) (10 * density);
		int yoff = (int) (25 * density) + context.getResources().getDimensionPixelSize(R.dimen.title_bar_height);
    	showAtLocation(parent, Gravity.TOP|Gravity.RIGHT, xoff, yoff);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		ShareInfo shareInfo = (ShareInfo) shareInfos.get(position);
		switch (shareInfo.getType()) {
		case 102:
			// Failed checks return before dismiss so the user can pick another target; for this
			// code installation is tested through ShareSDK's client check.
			if(!NetUtils.hasNetwork(context)){
				ToastUtil.show(context,context.getString(R.string.net_connect_failed),Toast.LENGTH_SHORT);
				return;
			}
			if(this.isInstalled(ShareContent.PLATFORM_WEIXIN)){
				IwSharer.getInstance().shareSend(context, false, ShareContent.PLATFORM_WEIXIN, getIwKeyShare(shareInfo));
			}else{
				ToastUtil.show(context,context.getString(R.string.weixin_not_installed),Toast.LENGTH_SHORT);
				return;
			}
			break;
		case 101://QQ需要特殊处理
			// This code tests installation by package name through PackageManager rather than
			// through ShareSDK.
			if(!NetUtils.hasNetwork(context)){
				ToastUtil.show(context,context.getString(R.string.net_connect_failed),Toast.LENGTH_SHORT);
				return;
			}
			//判断qq是否安装
			if(this.isInstalledByPkgName("com.tencent.mobileqq")){
				IwSharer.getInstance().shareSend(context, false, ShareContent.PLATFORM_QQ, getIwKeyShare(shareInfo));
			}else{
				ToastUtil.show(context,context.getString(R.string.qq_not_installed),Toast.LENGTH_SHORT);
				return;
			}
			break;
		case 103:
			if(!NetUtils.hasNetwork(context)){
				ToastUtil.show(context,context.getString(R.string.net_connect_failed),Toast.LENGTH_SHORT);
				return;
			}
			IwSharer.getInstance().shareSend(context, false, ShareContent.PLATFORM_WEIBO, getIwKeyShare(shareInfo));
			break;
		case 104:
			// SMS and copy need no network; only the text of the built content is used.
			IwSharer.getInstance().shareSMS((Activity)context, getIwKeyShare(shareInfo).getText());
			break;
		case 105:
			IwSharer.getInstance().copyText((Activity)context, getIwKeyShare(shareInfo).getText());
			break;
		case 106:
			if(!NetUtils.hasNetwork(context)){
				ToastUtil.show(context,context.getString(R.string.net_connect_failed),Toast.LENGTH_SHORT);
				return;
			}
			Intent intent = new Intent(context, ShareQrcodeActivity.class);
			intent.putExtra("qrcode", shareInfo.getQrcode());
			context.startActivity(intent);
			break;
		default:
			break;
		}
		dismiss();
	}
	
	/**
	 * 判断某个应用程序是否安装了 
	 * 
	 * @param pkgName 应用程序的包名
	 * @return 已安装返回 true
	 */
	private boolean isInstalledByPkgName(String pkgName){
		// getPackageInfo throws NameNotFoundException when the package is absent, so the flag
		// turns true only if the lookup succeeds.
		boolean isInstalled = false;
		try {
			context.getPackageManager().getPackageInfo(pkgName, 0);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isInstalled;
	}
	
	/**
	 * 判断平台客户端是否已安装
	 * @param type 平台名字
	 * @return
	 */
	public boolean isInstalled(String type){
		return ShareSDK.getPlatform(type).isClientValid();
	}
	
	/**
	 * 构建ShareUtils所需要的分享内容
	 * @param shareInfo
	 * @return
	 */
	private ShareContent getIwKeyShare(ShareInfo shareInfo){
		// The text is shareInfo's format filled with three values: a label for this.type, the
		// title and a closing phrase. For every code except 101, a space and the entry's content
		// follow. For code 103 the content also gains a trailing newline, so with type 1 the text
		// ends in a space, the content and "\n".
		ShareContent shareContent=new ShareContent();
		String content=shareInfo.getContent();
		if(shareInfo.getType()==103){
			content=content.concat("\n");
		}
		switch (this.type) {
		case 0:
			if(shareInfo.getType()==101){
				shareContent.setText(String.format(shareInfo.getFormat(),"游戏",title,"下载体验一下吧！"));
			}else{
				shareContent.setText(String.format(shareInfo.getFormat(),"游戏",title,"下载体验一下吧！")+" "+content);
			}			
			break;
		case 1:
			if(shareInfo.getType()==101){
				shareContent.setText(String.format(shareInfo.getFormat(),"游戏攻略",title,"看看吧！"));
			}else{
				shareContent.setText(String.format(shareInfo.getFormat(),"游戏攻略",title,"看看吧！")+" "+content);
			}			
			break;
		case 2:
			if(shareInfo.getType()==101){
				shareContent.setText(String.format(shareInfo.getFormat(),"资讯",title,"看看吧！"));
			}else{
				shareContent.setText(String.format(shareInfo.getFormat(),"资讯",title,"看看吧！")+" "+content);
			}			
			break;
		}
		shareContent.setTitle(title);
		shareContent.setSiteName(context.getResources().getString(R.string.app_name));
		// The target URL is left unset when url is null or empty; the other fields are set in
		// every case.
		if(!TextUtils.isEmpty(url)){
			shareContent.setTargetUrl(url);
		}
		shareContent.setSummary(content);
		shareContent.setComment(content);
		shareContent.prepare();
		shareContent.setSite(SystemUtils.getAppName(context));
		shareContent.setShareText(content);
		return shareContent;
	}
	
}
