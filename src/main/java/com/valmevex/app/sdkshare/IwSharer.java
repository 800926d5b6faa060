/*
 * Offers two ways to share content: Android chooser intents for text, a file or several images, an
 * SMS draft and a clipboard copy, and ShareSDK's OnekeyShare dialog filled from a ShareContent.
 * init starts ShareSDK and sets its connect and read timeouts. The instance methods go through a
 * singleton that holds the chooser title used by every chooser they open. The static OnekeyShare
 * paths attach a ShareCallback that receives the caller's context and the same ShareContent.
 */
package com.valmevex.app.sdkshare;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.store.R;
import com.valmevex.common.util.Logger;

import java.io.File;
import java.util.ArrayList;

public class IwSharer {
	/**
	 * Created on the first getInstance call and reused afterwards, so shareTitle is shared by all
	 * callers.
	 */
	private static IwSharer instance = null;
	/**
	 * Title shown on every chooser built here; only setShareTitle changes it.
	 */
	private String shareTitle = "分享到...";

	public static IwSharer getInstance() {
		if (instance == null) {
			instance = new IwSharer();
		}
		return instance;
	}

	private void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	/**
	 * Both timeouts are in milliseconds: 5 s to connect and 10 s to read.
	 */
	public static void init(Context context) {
		ShareSDK.initSDK(context);
		ShareSDK.setConnTimeout(5000);
		ShareSDK.setReadTimeout(10000);

	}

	/**
	 * The chooser gets type text/plain because no file is passed.
	 */
	public final void shareText(Activity context, String text) {
		startShareIntent(context, text, null);
	}

	private void shareFile(Activity context, File file) {
		startShareIntent(context, null, file);
	}

	private void shareTextAndFile(Activity context, String text, File file) {
		startShareIntent(context, text, file);
	}

	/**
	 * Each element of imageUris goes into EXTRA_STREAM as a parcelable, so the list is expected to
	 * hold Uri objects.
	 */
	private void shareMultipleImages(Activity context, ArrayList imageUris) {
		Intent multipleShareIntent = new Intent();
		multipleShareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		multipleShareIntent.setType("image/*");
		multipleShareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		context.startActivity(Intent.createChooser(multipleShareIntent, shareTitle));
	}
	
	/**
	 * The dialog is shown on the application context; context is only handed to ShareCallback. share
	 * must not be null. A null platform leaves the choice of platform to the user.
	 */
	public static void shareSend(final Context context, boolean silent, String platform, ShareContent share) {
		Logger.e("share", "share = "+share);
		OnekeyShare oks = new OnekeyShare();
		
		oks.setTitle(share.getTitle());
		oks.setTitleUrl(share.getTitleUrl());
		oks.setImageUrl(share.getImageUrl());
		oks.setText(share.getText());
		oks.setSite(share.getSite());
		oks.setSiteUrl(share.getSiteUrl());
		oks.setUrl(share.getUrl());
		// The silent flag is handed to OnekeyShare unchanged.
		oks.setSilent(silent);
		// The callback gets the caller's context even though the dialog itself is shown on the
		// application context below.
		oks.setCallback(new ShareCallback(context, share));
		if (platform != null) {
			oks.setPlatform(platform);
		}
		

		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		
		oks.show(MosApplication.getInstance());
	}
	
	public static void shareSMS(Activity context, String text){
		// An smsto: URI with no recipient lets the user pick one in the messaging app, with the
		// body already filled in.
		Uri smsUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
		// Messaging apps read the "sms_body" extra as the prefilled message text.
		sendIntent.putExtra("sms_body", text);
		// NEW_TASK is set because the messaging app opens as its own task.
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(sendIntent);
	}

	/** Puts the text on the clipboard and says so. */
	public final void copyText(Activity context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
		Toast.makeText(context, R.string.share_copied, Toast.LENGTH_SHORT).show();
	}

	private void startShareIntent(Activity context,String text, File file) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		if (file != null && file.exists() && file.isFile()) {
			shareIntent.setType("image/*");
			Uri uri = Uri.fromFile(file);
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);

		// These flags go on the target intent wrapped by the chooser, so they apply to the
		// activity the user picks.
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(Intent.createChooser(shareIntent, shareTitle));
	}

	/**
	 * Builds the same multi-image intent as shareMultipleImages but accepts any Context.
	 */
	private void shareImagesFromContext(Context context, ArrayList imageUris) {
		Intent multipleShareIntent = new Intent();
		multipleShareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		multipleShareIntent.setType("image/*");
		multipleShareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		context.startActivity(Intent.createChooser(multipleShareIntent, shareTitle));
	}
	
	/**
	 * Follows the same steps as shareSend: copies the ShareContent fields, attaches ShareCallback
	 * and sets the platform only when it is not null.
	 */
	private static void doShareSend(final Context context, boolean silent, String platform, ShareContent share) {
		Logger.e("share", "share = "+share);
		OnekeyShare oks = new OnekeyShare();
		
		oks.setTitle(share.getTitle());
		oks.setTitleUrl(share.getTitleUrl());
		oks.setImageUrl(share.getImageUrl());
		oks.setText(share.getText());
		oks.setSite(share.getSite());
		oks.setSiteUrl(share.getSiteUrl());
		oks.setUrl(share.getUrl());
		oks.setSilent(silent);
		oks.setCallback(new ShareCallback(context, share));
		if (platform != null) {
			oks.setPlatform(platform);
		}
		

		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		
		oks.show(MosApplication.getInstance());
	}
	/**
	 * Fills OnekeyShare with fixed sample values instead of a ShareContent and sets no callback.
	 */
	private static void showTestShare(boolean silent, String platform) {
		OnekeyShare oks = new OnekeyShare();
		oks.setAddress("12345678901");
		oks.setTitle("ceshi");
		oks.setTitleUrl("http://sharesdk.cn");
		oks.setText("ceshi");
		oks.setImageUrl("http://res.example/cpsapks/png/testkpk_1.6.6.007.png");
		oks.setUrl("http://www.sharesdk.cn");
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		
		oks.show(MosApplication.getInstance());
	}

}
