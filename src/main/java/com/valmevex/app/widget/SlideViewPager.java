/*
 * Banner carousel that inflates a layout holding an AutoScrollViewPager and a row of indicator
 * dots, and keeps the dots in step with the pager. setBannerList copies the given banners into the
 * internal list and calls updateData. updateData creates or refreshes the adapter, rebuilds the
 * dots when the banner count changed, and starts auto-scroll when there is more than one banner.
 * Pager positions map to banners by position modulo the banner count, which is why the pager is
 * parked at 300 rather than 0.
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

public class SlideViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener {

	private Context context;
	private LinearLayout ll_indicator;			//指示器容器
	private LinearLayout.LayoutParams indicatorParams;	//指示器布局模型
	private List indicatorList = new ArrayList();	//指示点集合
	private RelativeLayout.LayoutParams	params;	//viewpager 布局模型
	private AutoScrollViewPager viewPager;			//横向滑动轮播图
	private List bannerList = new ArrayList();		//轮播图信息
	private AdsPagerAdapter adapter;
	/**
	 * Count before the latest setBannerList; updateData rebuilds dots only when the new count
	 * differs, so a same-size update keeps the existing dots and highlight.
	 */
	private int size;		//更新前的轮播图数量
	private DisplayImageOptions bannerOpt;

	public SlideViewPager(Context context) {
		super(context);
		this.context = context;
		this.initLayout();
	}

	public SlideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.initLayout();
	}

	/**
	 * 设置轮播图信息
	 * @param bannerList
	 */
	public void setBannerList(List bannerList) {
		this.size = this.bannerList.size();
		this.bannerList.clear();
		this.bannerList.addAll(bannerList);
		this.updateData();
	}
	
	/**
	 * 获取轮播内容
	 * @return
	 */
	public BannerItem getCurrentItem(){
		// Requires at least one banner: with pager position 302 and 4 banners it returns item 2.
		return (BannerItem) bannerList.get(viewPager.getCurrentItem() % bannerList.size());
	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		LayoutInflater.from(context).inflate(R.layout.item_recommend_slides, this, true);
		ll_indicator = (LinearLayout) this.findViewById(R.id.ll_indicator);
		viewPager = (AutoScrollViewPager) this.findViewById(R.id.vp_ads);

		params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.width = context.getResources().getDisplayMetrics().widthPixels;
		// Keeps a 1080:389 aspect ratio using integer division: a 720 px wide screen gives 720 *
		// 389 / 1080 = 259 px.
		params.height = params.width * 389 / 1080;
		indicatorParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Dots are 6dp squares; each dot gets its own copy of these params.
		indicatorParams.height = (int) (6 * context.getResources()
				.getDisplayMetrics().density);
		indicatorParams.width = indicatorParams.height;
		viewPager.setLayoutParams(params);
		viewPager.setStopScrollWhenTouch(true);
		viewPager.addOnPageChangeListener(this);
		// Ignored while no adapter exists; updateData moves a pager still at 0 to 300 once banners
		// are set.
		viewPager.setCurrentItem(300);
		bannerOpt = MosApplication.getInstance().getDisplayOptions(R.drawable.ic_banner_default);
	}

	/**
	 * 更新展示数据
	 */
	private void updateData() {
		if (adapter == null) {
			adapter = new AdsPagerAdapter(context, bannerList , bannerOpt);
			viewPager.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		if (bannerList.size() != size) {
			ll_indicator.removeAllViews();
			indicatorList.clear();
			if (bannerList.size() <= 1) {
				ll_indicator.setVisibility(View.GONE);
			} else {
				ll_indicator.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < bannerList.size(); i++) {
				View view = new View(context);
				view.setBackgroundResource(R.drawable.ic_indicator_dark);
				// Each dot copies the 6dp square params; every dot after the first gets a 4dp left
				// margin, 12 px at density 3.
				LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(indicatorParams);
				if (i != 0)
					dotParams.leftMargin = (int) (4 * context
							.getResources().getDisplayMetrics().density);
				view.setLayoutParams(dotParams);
				indicatorList.add(view);
				ll_indicator.addView(view);
			}
			// No banner, no dot to light.
			if (bannerList.isEmpty()) {
				return;
			}
			// A pager at 0 jumps to 300 without animation and lights dot 300 % size, e.g. dot 0
			// for 4 banners or dot 6 for 7; otherwise the dot for the current position is lit.
			if (viewPager.getCurrentItem() == 0) {
				viewPager.setCurrentItem(300, false);
				((View) indicatorList.get(300 % bannerList.size()))
						.setBackgroundResource(R.drawable.ic_indicator_light);
			} else {
				((View) indicatorList.get(viewPager.getCurrentItem()
						% bannerList.size()))
						.setBackgroundResource(R.drawable.ic_indicator_light);
			}
		}
		// Runs on every update with more than one banner, even when the dots were not rebuilt.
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

	@Override
	public void onPageSelected(int position) {
		// indicatorList is never null, and when it is empty the loop body never runs, so position
		// % size is only computed with a non-zero size.
		if (indicatorList != null) {
			// 调整指示点的显示图标：第几个被选中了，就在指示布局中找到对应的指示点换成选中的图标
			for (int i = 0; i < indicatorList.size(); i++) {
				if (position % indicatorList.size() != i) {
					((View) indicatorList.get(i)).setBackgroundResource(R.drawable.ic_indicator_dark);
				} else {
					((View) indicatorList.get(i)).setBackgroundResource(R.drawable.ic_indicator_light);
				}
			}
		}
	}

}
