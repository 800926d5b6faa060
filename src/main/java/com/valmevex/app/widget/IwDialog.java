/*
 * Builds three small modal dialogs from layouts with the DuomeDialog style, fills in their texts,
 * shows them and returns them. A tap is reported to DialogCallback as an int code, and the dialog
 * is dismissed only after the callback returns: 601 confirm, 602 cancel, 603 confirm with the
 * checkbox ticked, and 605 or 604 for the first or second item. Listeners are attached after show,
 * so the returned dialog is already visible. callBack is used on every tap and must not be null.
 */
package com.valmevex.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valmevex.app.callback.DialogCallback;
import com.valmevex.app.store.R;

public class IwDialog {

	
	/**
	 * The texts are set exactly as given, so the title, content and both button labels all come
	 * from the caller.
	 */
	public static Dialog show(Context context,String title, String content, String ok, String cancel, final DialogCallback callBack){
		final Dialog dialog = new Dialog(context, R.style.DuomeDialog);
		
		dialog.setContentView(R.layout.layout_dialog_warning);
		
		TextView tv_title = (TextView) dialog.findViewById(R.id.iw_dialog_title);
		TextView tv_content = (TextView) dialog.findViewById(R.id.iw_dialog_content);
		TextView tv_cancel = (TextView) dialog.findViewById(R.id.btn_cancel);
		TextView tv_ok = (TextView) dialog.findViewById(R.id.btn_ok);
		
		tv_title.setText(title);
		tv_ok.setText(ok);
		tv_cancel.setText(cancel);
		tv_content.setText(content);
		
		dialog.show();
		
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 601 is the confirm code in every dialog here.
				callBack.onDialogResult(601);
				dialog.dismiss();
			}
		});
		
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.onDialogResult(602);
				dialog.dismiss();
			}
		});
		
		return dialog;
	}
	
	/**
	 * Sets only the title and the cancel label, so the confirm label and the checkbox text come
	 * from layout_dialog_checkbox.
	 */
	public static Dialog showClear(Context context,String title, String content, String cancel, final DialogCallback callBack){
		final Dialog dialog = new Dialog(context, R.style.DuomeDialog);
		
		dialog.setContentView(R.layout.layout_dialog_checkbox);
		
		TextView tv_title = (TextView) dialog.findViewById(R.id.iw_dialog_title);
		TextView tv_cancel = (TextView) dialog.findViewById(R.id.btn_cancel);
		TextView tv_ok = (TextView) dialog.findViewById(R.id.btn_ok);
		final CheckBox cb = (CheckBox)dialog.findViewById(R.id.cb);
		tv_title.setText(title);
		tv_cancel.setText(cancel);
		
		dialog.show();
		
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A ticked box turns confirm into 603; an unticked one reports the plain 601, the
				// same code that show uses.
				if(cb.isChecked()){
					callBack.onDialogResult(603);
				}else{
					callBack.onDialogResult(601);
				}
				dialog.dismiss();
			}
		});
		
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.onDialogResult(602);
				dialog.dismiss();
			}
		});
		
		return dialog;
	}
	
	/**
	 * A two-choice dialog with no cancel button; item1 reports 605 and item2 reports 604, so the
	 * codes run opposite to the item order.
	 */
	public static Dialog userHead(Context context,String title, final DialogCallback callBack){
		final Dialog dialog = new Dialog(context, R.style.DuomeDialog);
		
		dialog.setContentView(R.layout.layout_userhead_dialog);
		
		TextView tv_item1 = (TextView) dialog.findViewById(R.id.item1);
		TextView tv_item2 = (TextView) dialog.findViewById(R.id.item2);
		TextView tv_title = (TextView) dialog.findViewById(R.id.iw_dialog_title);
		
		tv_title.setText(title);
		
		dialog.show();
		
		tv_item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.onDialogResult(605);
				dialog.dismiss();
			}
		});
		
		tv_item2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.onDialogResult(604);
				dialog.dismiss();
			}
		});
		
		return dialog;
	}
}
