/*
 * A title bar view that inflates its layout into itself and binds a back button, a centred title
 * and an optional text action on the right. The back button calls onBackPressed on the view's
 * context cast to Activity, so the bar must be inflated with an Activity context. The text action
 * stays hidden until setTextView gives it a label and a listener.
 */
package com.valmevex.app.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmevex.app.store.R;

public class IwTitleBar extends LinearLayout {

	private TextView tvTitle;
	private ImageButton btnBack;
	private TextView tvMgr;

	/**
	 * Kept so the back button can cast it to Activity.
	 */
	Context context;

	public IwTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot is true, so the inflated children belong to this LinearLayout and
		// initMemberVar can find them with findViewById.
		LayoutInflater.from(context).inflate(R.layout.layout_widget_title_bar, this, true);
		this.context = context;

		initMemberVar();
	}

	private void initMemberVar() {
		tvTitle = (TextView) findViewById(R.id.iw_title_text);
		btnBack = (ImageButton) findViewById(R.id.iw_title_back_btn);
		tvMgr = (TextView) findViewById(R.id.iw_title_mgr_tv);

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).onBackPressed();
			}
		});
	}

	public void setBackVisible(boolean visible) {
		if (btnBack != null) {
			btnBack.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setCenterTitle(String text) {
		tvTitle.setText(text);
	}

	/**
	 * Also makes the text visible, so callers need not call setVisibilityTv as well.
	 */
	public void setTextView(String text, OnClickListener listener) {
		tvMgr.setText(text);
		tvMgr.setOnClickListener(listener);
		tvMgr.setVisibility(View.VISIBLE);
	}

	/**
	 * Takes a View visibility constant such as View.GONE.
	 */
	public void setVisibilityTv(int visibility) {
		if (tvMgr != null) {
			tvMgr.setVisibility(visibility);
		}
	}
	
	public void setEnabledTv(boolean enabled){
		if (tvMgr != null) {
			tvMgr.setEnabled(enabled);
		}
	}
	
}
