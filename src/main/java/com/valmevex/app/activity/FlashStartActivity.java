/*
 * Builds a swipeable guide screen: a ViewFlow pages through the images in featureImages by way of
 * FeatureImageAdapter. A CircleFlowIndicator follows the current page, and a FeatureSwitchListener
 * given this activity receives page switches. initViews repeats the same setup as onCreate.
 */
package com.valmevex.app.activity;

import android.os.Bundle;
import android.widget.RadioButton;

import com.valmevex.app.adapter.FeatureImageAdapter;
import com.valmevex.app.store.R;
import com.valmevex.app.widget.CircleFlowIndicator;
import com.valmevex.app.widget.ViewFlow;

/**
 * 引导界面
 */
public class FlashStartActivity extends BaseActivity {
	private ViewFlow viewFlow;
	RadioButton radioButton1, radioButton2, radioButton3;
	/**
	 * The three entries give three pages, and the last entry is 0 rather than a drawable resource
	 * id.
	 */
	private int[] featureImages = { R.drawable.bg_flash_first,
			R.drawable.bg_flash_second, 0, };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_feature_introduce);
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		FeatureImageAdapter adapter = new FeatureImageAdapter(this, this.featureImages);
		viewFlow.setAdapter(adapter);

		CircleFlowIndicator indic = new CircleFlowIndicator(this);
		viewFlow.setFlowIndicator(indic);
		radioButton1 = (RadioButton) findViewById(R.id.rb1);
		radioButton2 = (RadioButton) findViewById(R.id.rb2);
		radioButton3 = (RadioButton) findViewById(R.id.rb3);
		viewFlow.setOnViewSwitchListener(new FeatureSwitchListener(this));
	}

	/**
	 * Does the same work as onCreate does after setContentView, so each call fetches the views
	 * again and builds a new adapter and indicator.
	 */
	private void initViews() {
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		FeatureImageAdapter adapter = new FeatureImageAdapter(this, this.featureImages);
		viewFlow.setAdapter(adapter);

		CircleFlowIndicator indic = new CircleFlowIndicator(this);
		viewFlow.setFlowIndicator(indic);
		radioButton1 = (RadioButton) findViewById(R.id.rb1);
		radioButton2 = (RadioButton) findViewById(R.id.rb2);
		radioButton3 = (RadioButton) findViewById(R.id.rb3);
		viewFlow.setOnViewSwitchListener(new FeatureSwitchListener(this));
	}
}
