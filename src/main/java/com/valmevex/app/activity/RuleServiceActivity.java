/*
 * Shows one of the bundled text documents, picked by the integer "rule" extra, under a matching
 * title. onCreate maps the code to a string resource for the title and an asset file for the body,
 * reads the asset into a string and puts both into the title bar and a scrollable text view.
 */
package com.valmevex.app.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.valmevex.app.store.R;
import com.valmevex.app.util.StringUtil;
import com.valmevex.app.widget.TitleBar;

import java.io.IOException;

/**
 * 功能:隐私政策、用户协议、服务条款
 */
public class RuleServiceActivity extends BaseActivity {

	private TitleBar titleBar;
	private TextView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule);
		contentView = (TextView) findViewById(R.id.tv_ruleContent);
		titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
		// ScrollingMovementMethod lets the TextView itself scroll long text without a surrounding
		// ScrollView.
		contentView.setMovementMethod(new ScrollingMovementMethod());

		String title = "";
		String content = "";
		// Defaults to 201, the privacy policy, when no extra is sent; a code outside 201 to 203
		// matches no case and leaves title and body empty.
		int ruleType = getIntent().getIntExtra("rule", 201);
		switch (ruleType) {
		case 201:
			title = getString(R.string.privacy_policy);
			try {
				content = StringUtil.inputStream2String(getAssets().open("iw_private.txt"));
				// Replaces each literal pair of characters backslash and n in the asset text, not
				// real line breaks, with a space; text typed as a\nb shows as "a b".
				content = content.replace("\\n", " ");
			} catch (IOException e) {
				// A failed read is only logged; content stays the empty string, so the page shows
				// the title with no body.
				e.printStackTrace();
			}
			break;
		case 202:
			title = getString(R.string.terms_of_service);
			try {
				content = StringUtil.inputStream2String(getAssets().open("iw_services.txt"));
				content = content.replace("\\n", " ");
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 203:
			title = getString(R.string.user_agreement);
			try {
				content = StringUtil.inputStream2String(getAssets().open("iw_services.txt"));
				content = content.replace("\\n", " ");
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}

		titleBar.setCenterTitle(title);
		contentView.setText(content);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void loadRule() {
		contentView = (TextView) findViewById(R.id.tv_ruleContent);
		titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
		contentView.setMovementMethod(new ScrollingMovementMethod());

		String title = "";
		String content = "";
		int ruleType = getIntent().getIntExtra("rule", 201);
		switch (ruleType) {
		case 201:
			title = getString(R.string.privacy_policy);
			try {
				content = StringUtil.inputStream2String(getAssets().open("iw_private.txt"));
				content = content.replace("\\n", " ");
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 202:
			title = getString(R.string.terms_of_service);
			try {
				content = StringUtil.inputStream2String(getAssets().open("iw_services.txt"));
				content = content.replace("\\n", " ");
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 203:
			title = getString(R.string.user_agreement);
			try {
				content = StringUtil.inputStream2String(getAssets().open("iw_services.txt"));
				content = content.replace("\\n", " ");
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}

		titleBar.setCenterTitle(title);
		contentView.setText(content);
	}

	public static int lastRule;

}
