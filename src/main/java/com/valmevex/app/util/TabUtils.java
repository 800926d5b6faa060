/*
 * Builds the top tab list from three parallel arrays, where index i gives one tab's tag, title and
 * icon. The loop runs to tabTitles.length, so the other two arrays must be at least that long.
 */
package com.valmevex.app.util;

import com.valmevex.app.model.TabItem;
import com.valmevex.app.store.R;

import java.util.ArrayList;
import java.util.List;

public class TabUtils {

	private static String[] tabTitles = { "新品", "网游", "单机", "最热" };

	private static int[] tabIcons = { R.drawable.ic_new, R.drawable.ic_online,
			R.drawable.ic_single, R.drawable.ic_hot };

	private static String[] tabTags = { "new", "online", "single-player",
			"hot" };

	public static List getTopTabs() {

		List list = new ArrayList();
		for (int i = 0; i < tabTitles.length; i++) {

			TabItem tab = new TabItem();
			tab.setTag(tabTags[i]);
			tab.setTitle(tabTitles[i]);
			tab.setIcon(tabIcons[i]);
			list.add(tab);
		}

		return list;
	}

}
