/*
 * Shows messages through one shared Toast, so a new message replaces the text of the current one
 * instead of queuing another.
 */
package com.valmevex.app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 
 * Toast显示
 * 
 */
public class ToastUtil {

	private static Toast toast;

	/**
	 * 显示Toast信息
	 * 
	 * @param content
	 * @param length
	 */
	public static void show(Context context, String content, int length) {
		// The first caller's context and length stay with the Toast; later calls change only its
		// text.
		if (toast == null) {
			toast = Toast.makeText(context, content, length);
		} else {
			toast.setText(content);
		}
		toast.show();
	}

}
