/*
 * A banner carousel made of an AutoScrollViewPager and a row of dot indicators. setBannerList
 * replaces the banner list in place and calls updateData. updateData creates the adapter once,
 * rebuilds the dots only when the banner count changes, lights the dot for the current page and
 * starts auto-scroll when there is more than one banner. Page positions map to banners by position
 * modulo banner count, starting at 300. onPageSelected keeps the lit dot in step as pages change.
 */
package com.valmevex.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valmevex.app.model.BannerItem;
import com.valmevex.app.adapter.AdsPagerAdapter;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.store.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 广告轮播
 */
public class IwViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener {

	private AutoScrollViewPager viewPager;
	private LinearLayout ll_indicator;
	private Context context;
	/**
	 * One dot View per banner, in banner order.
	 */
	private List indicatorList = new ArrayList();
	/**
	 * Filled in place by setBannerList, so this list object never changes after construction.
	 */
	private List bannerList = new ArrayList();
	private RelativeLayout.LayoutParams bannerParams;
	private LinearLayout.LayoutParams indicatorParams;
	private AdsPagerAdapter adapter;
	private DisplayImageOptions bannerOptions;
	/**
	 * Banner count before the latest setBannerList; updateData compares it with the new count to
	 * decide whether to rebuild the dots.
	 */
	private int size;

	public IwViewPager(Context context) {
		super(context);
		this.context = context;
		initLayout();
	}

	public IwViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initLayout();
	}

	public void setBannerList(List bannerList) {
		// Read before clearing. The first call sees 0, so an empty first list builds no dots.
		size = this.bannerList.size();
		this.bannerList.clear();
		this.bannerList.addAll(bannerList);
		updateData();
	}

	public BannerItem getCurrentItem() {
		// The modulo divides by zero and throws ArithmeticException when the list is empty, so
		// call this only after at least one banner has been set.
		return (BannerItem) bannerList.get(viewPager.getCurrentItem() % bannerList.size());
	}

	private void initLayout() {

		LayoutInflater.from(context).inflate(R.layout.layout_vp_banner, this, true);
		ll_indicator = (LinearLayout) findViewById(R.id.ll_indicator);
		viewPager = (AutoScrollViewPager) findViewById(R.id.vp_ads);
		bannerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bannerParams.width = context.getResources().getDisplayMetrics().widthPixels;
		// Keeps a 1080:389 ratio to the screen width, e.g. 1080 px gives 389 px and 720 px gives
		// 720 * 389 / 1080 = 259 px after integer division.
		bannerParams.height = bannerParams.width * 389 / 1080;
		indicatorParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 6 dp converted to pixels, e.g. density 3.0 gives an 18 px square dot.
		indicatorParams.height = (int) (6 * context.getResources().getDisplayMetrics().density);
		indicatorParams.width = indicatorParams.height;
		viewPager.setLayoutParams(bannerParams);
		// Touching the banner stops auto-scroll.
		viewPager.setStopScrollWhenTouch(true);
		viewPager.addOnPageChangeListener(this);
		// Ignored while no adapter exists; updateData moves a pager still at 0 to 300 once banners
		// are set, and the highlighted dot is position % size, e.g. 300 % 4 = 0.
		viewPager.setCurrentItem(300);

		// Image options whose default drawable is iw_banner_bg_default.
		bannerOptions = MosApplication.getInstance().getDisplayOptions(R.drawable.iw_banner_bg_default);
	}

	private void updateData() {

		// The adapter is created on the first call only; later calls just notify it that
		// bannerList has changed.
		if (adapter == null) {
			adapter = new AdsPagerAdapter(context, bannerList, bannerOptions);
			viewPager.setAdapter(adapter);

		} else {
			adapter.notifyDataSetChanged();
		}

		// With an unchanged count the existing dots and their highlight stay as they are.
		if (bannerList.size() != size) {
			ll_indicator.removeAllViews();
			indicatorList.clear();
			for (int i = 0; i < bannerList.size(); i++) {
				View indicatorImg = new View(context);
				indicatorImg.setBackgroundResource(R.drawable.iw_indicator_dark);
				LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(indicatorParams);
				if (i != 0) {
					// A 4 dp gap before every dot except the first, e.g. 12 px at density 3.0.
					dotParams.leftMargin = (int) (4 * context.getResources().getDisplayMetrics().density);
				}
				indicatorImg.setLayoutParams(dotParams);
				indicatorList.add(indicatorImg);
				ll_indicator.addView(indicatorImg);
			}

			// No banner, no dot to light.
			if (bannerList.isEmpty()) {
				return;
			}
			// Position 0 means the pager has not moved yet, so it moves to the start position 300
			// and the highlight follows.
			if (viewPager.getCurrentItem() == 0) {
				viewPager.setCurrentItem(300, false);
				((View) indicatorList.get(300 % bannerList.size())).setBackgroundResource(R.drawable.iw_indicator_light);
			} else {
				((View) indicatorList.get(viewPager.getCurrentItem() % bannerList.size()))
						.setBackgroundResource(R.drawable.iw_indicator_light);
			}
		}

		// Auto-scroll is started only when there are at least two banners.
		if (bannerList.size() > 1) {
			viewPager.startAutoScroll();
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Lights only the dot at position % dot count and darkens the others, e.g. position 302 with 4
	 * dots lights dot 2.
	 */
	@Override
	public void onPageSelected(int position) {
		if (indicatorList != null) {
			for (int i = 0; i < indicatorList.size(); i++) {
				if (position % indicatorList.size() != i) {
					((View) indicatorList.get(i)).setBackgroundResource(R.drawable.iw_indicator_dark);
				} else {
					((View) indicatorList.get(i)).setBackgroundResource(R.drawable.iw_indicator_light);
				}
			}
		}
	}
}
